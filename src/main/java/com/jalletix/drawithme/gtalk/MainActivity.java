/*
 * Runs a six-page chat and shared-drawing client on one ViewPager: login, loading, profile, buddy
 * list, chat and drawing board. The pages' views are built lazily by
 * ChatNavigationAdapter.instantiateItem, which also stores them into this activity's fields (join
 * button, conversation list, input box, drawing board), so most methods work only after their page
 * has been shown once. The activity talks to a chat engine through Android Messages: it sends
 * requests to MainApplication.chatEngineMessenger, and the Handler behind mMessenger takes replies
 * and the activity's own posted messages, switches pages, refreshes adapters and runs JSON
 * commands from buddies, including the share-drawing handshake. State is shared through
 * MainApplication statics (profile, paint, draw color, buddy list adapter) and through
 * mCurrentJID, the buddy that chat, drawing and sent commands act on. Startup waits on an internet
 * check whose callback dismisses the progress dialog and picks the first real page.
 */
package com.jalletix.drawithme.gtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jalletix.actionmenu.ActionItem;
import com.jalletix.actionmenu.QuickAction;
import com.jalletix.conversation.ConversationManager;
import com.jalletix.conversation.ConversationRowItem;
import com.jalletix.drawingboard.ColorPickerDialog;
import com.jalletix.drawingboard.DrawingBoard;
import com.jalletix.drawingboard.DrawingHistoryManager;
import com.jalletix.drawingboard.PLine;
import com.jalletix.drawithme.gtalk.adapters.BuddyListViewAdapter;
import com.jalletix.drawithme.gtalk.adapters.ConversationListViewAdapter;
import com.jalletix.gallery.DrawingGallery;
import com.jalletix.utils.Constants;
import com.jalletix.utils.InternetAvailabilityCheck;
import com.jalletix.utils.Log;
import com.jalletix.utils.OnInternetStatusChangeListener;
import com.jalletix.utils.PLocationManager;
import com.jalletix.utils.ReverseGeocodingTask;
import com.jalletix.utils.Settings;
import com.jalletix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
	ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener, ColorPickerDialog.OnColorChangedListener,
	OnInternetStatusChangeListener
{
	int oldMainBackground = R.drawable.main_background;
    private final String TAG = MainActivity.class.getSimpleName();
	    
    /**
     * The pencil's color and stroke width are kept here while the eraser is active, so the pencil
     * button and colorChanged can restore them. Both are read from MainApplication when the
     * activity is constructed.
     */
    int lastColor = MainApplication.drawColor;
    float lastStrokeSize = MainApplication.mPaint.getStrokeWidth();

    ProgressDialog progressDialog = null;
    ChatViewPager mPager = null;
    ImageButton mJoinButton = null;
    ListView mBuddyListView = null;
    ImageView conversationViewAvatar = null;
    TextView mCurrentConversationTitle = null;
    /**
     * Buddy that the chat page, drawing board, top bar and outgoing commands target. The empty
     * string means no buddy; selecting the buddy list page resets it to "".
     */
    String mCurrentJID = "";

    EditText mInputText = null;

    EditText nickName = null;
    EditText password = null;

    ListView mConvList = null;
    ConversationListViewAdapter mConvAdapter = null;
    ArrayList<String> mConvArray = null;

    DrawingBoard mDrawView = null;

    /**
     * Text for the loading page. It is set before switching to page 1 and is read both when that
     * page is inflated and each time it is selected.
     */
    String progressMessage = "Loading...";
    TextView progressMessageTextView = null;

    ImageButton mBtnHome;
    ImageButton btnRightMenu;
    ImageButton btnLeftMenu;
    Button mBtnMinus;
    Button mBtnPlus;
    ImageButton mBtnShareboard;

    Button mBtnReminder;
    Button mNewMsgFromOtherBuddy;

    ImageButton mBtnClearBoard;
    ImageButton mBtnChangeColor;
    ImageButton btnErase;
    ImageButton btnPencil;

    ReverseGeocodingTask addressResolver = null;

    /**
     * Keeps register and unregister to one send per state change. If the send throws, the flag
     * stays unchanged, so the next lifecycle call tries again.
     */
    boolean registered = false;
    RelativeLayout adLayout = null;

	SeekBar mProfileDistance = null;
	
    public String getCurrentBuddyJID()
    {
	return mCurrentJID;
    }


    public BuddyProfile getProfile()
    {
	return MainApplication.mProfile;
    }

    /**
     * Shows the input box only for a known buddy or for a jid that splits into exactly two parts
     * around "@". For example, "a@b" gives two parts and stays visible, while "room" (one part)
     * and "a@b@c" (three parts) hide it. Nothing happens until the chat page has been inflated and
     * mInputText is set.
     */
    void updateConversationView(String jid)
    {
	if (mInputText != null)
	{
	    PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(jid);
	    if (aBuddy == null)
	    {
		String arr[] = jid.split("@");
		if (arr.length != 2)
		    mInputText.setVisibility(View.GONE);
		else
		    mInputText.setVisibility(View.VISIBLE);
	    }
	    else
		mInputText.setVisibility(View.VISIBLE);
	    if (mConvList != null)
		mConvList.invalidate();
	}
    }

    private String serverIp = null;

    private String serverPort = null;

    /**
     * Sends message 4096 to the chat engine with replyTo set to mMessenger, which is how engine
     * replies reach the Handler below. It is called from onCreate and onResume.
     */
    void register()
    {
	if (!registered)
	{
	    Message registerMessage = Message.obtain(null, 4096);
	    registerMessage.replyTo = mMessenger;
	    try
	    {
		MainApplication.chatEngineMessenger.send(registerMessage);
		registered = true;
	    }
	    catch (RemoteException e)
	    {
		Log.d(TAG, e.getMessage());
	    }
	}
    }

    /**
     * Counterpart of register. It sends 4097 with the same replyTo and is called from onPause and
     * onStop. The flag makes the second of those two calls a no-op.
     */
    void unregister()
    {
	if (registered)
	{
	    Message unregisterMessage = Message.obtain(null, 4097);
	    unregisterMessage.replyTo = mMessenger;
	    try
	    {
		MainApplication.chatEngineMessenger.send(unregisterMessage);
		registered = false;
	    }
	    catch (RemoteException e)
	    {
		Log.d(TAG, e.getMessage());
	    }
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	// Remove title and notification bar
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.main);

	// ReverseGeocodingTask receives mMessenger, which is already built because field initializers
	// run before onCreate.
	adLayout = (RelativeLayout) findViewById(R.id.adLayout);
	PreferenceManager.setDefaultValues(MainActivity.this, R.xml.settings, false);
	addressResolver = new ReverseGeocodingTask(this, mMessenger);

	MainApplication.tracker.startNewSession("UA-00000000-0", 30, this);

	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	// Screen size is stored in MainApplication statics. resetCanvas uses it to size the drawing
	// board, and sendMyProfile uses it to tell buddies this device's size.
	MainApplication.setScreenWidth(windowManager.getDefaultDisplay().getWidth());
	MainApplication.setScreenHeight(windowManager.getDefaultDisplay().getHeight());

	Log.d(TAG, "Screen size " + MainApplication.getScreenWidth() + "x" + MainApplication.getScreenHeight());
	
	DisplayMetrics outMetrics = new DisplayMetrics ();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Display density is published to MainApplication.PIXEL_DENSITY for code outside this
        // class.
        MainApplication.PIXEL_DENSITY = outMetrics.density;
	
	Log.d(TAG, "Density="+ outMetrics.density);

	ChatNavigationAdapter adapter = new ChatNavigationAdapter();
	mPager = (ChatViewPager) findViewById(R.id.chatpager);
	mPager.invalidate();
	mPager.setAnimationCacheEnabled(false);
	
	mPager.setAdapter(adapter);
	// Paging is turned off on the pager. Every page change in this class goes through
	// setCurrentItem, with page numbers 0 to 5 matching ChatNavigationAdapter.
	mPager.setPagingEnabled(false);
	
	mPager.setOnPageChangeListener(this);
	// The pager consumes the four D-pad keys by returning true and passes every other key on.
	// onKeyDown and onKeyUp do the same at activity level.
	mPager.setOnKeyListener(new View.OnKeyListener()
	{
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event)
	    {
		boolean bHandled = false;	
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		    bHandled = true;
		    Log.d(TAG, "mPager onKeyUp1 " + keyCode);
		    break;
		default:
		    break;
		}
		return bHandled;
	    }
	});
	
	
	// This dialog stays up until onInternetStatusChange dismisses it once the check started at the
	// end of onCreate reports back.
	progressDialog = ProgressDialog.show(this, "Please wait!!!", "Internet connection check is in progress...");
	// mDateClient points at this activity while it is visible. onStop clears it and onResume sets
	// it again.
	MainApplication.mDateClient = this;

	// An optional config.txt holds colon-separated fields: the server address, the port and an
	// optional room. It is used only when the first field passes Utils.isValidIPAddress. The
	// second field is parsed as the port, and a third field, if present, replaces
	// MainApplication.ROOM.
	String data = Utils.getInstance(this).loadFileInString("config.txt");
	if ((data != null) && (data.length() > 0))
	{
	    String[] strArr = data.split(":");
	    if (Utils.isValidIPAddress(strArr[0]))
	    {
		MainApplication.serverName = serverIp = strArr[0];
		MainApplication.serverPort = Integer.parseInt(serverPort = strArr[1]);
		if ((strArr.length > 2) && (strArr[2] != null))
		{
		    MainApplication.ROOM = strArr[2];
		}
	    }
	}

	// Registration happens before the engine can be asked for anything, so replies such as login
	// success reach this activity.
	register();

	mBtnHome = (ImageButton) findViewById(R.id.btnMyProfile);

	btnRightMenu = (ImageButton) findViewById(R.id.rightmenu);
	btnRightMenu.setOnClickListener(this);

	btnLeftMenu = (ImageButton) findViewById(R.id.leftmenu);
	btnLeftMenu.setOnClickListener(this);

	mBtnPlus = (Button) findViewById(R.id.btnPlus);
	mBtnMinus = (Button) findViewById(R.id.btnMinus);
	mBtnShareboard = (ImageButton) findViewById(R.id.btnShareboard);
	mNewMsgFromOtherBuddy = (Button) findViewById(R.id.newMsgOtherBuddy);

	if (mBtnHome != null)
	    mBtnHome.setOnClickListener(this);

	if (mBtnPlus != null)
	    mBtnPlus.setOnClickListener(this);
	if (mBtnMinus != null)
	    mBtnMinus.setOnClickListener(this);

	if (mNewMsgFromOtherBuddy != null)
	    mNewMsgFromOtherBuddy.setOnClickListener(this);

	if (mBtnShareboard != null)
	    mBtnShareboard.setOnClickListener(this);

	// end of buttons

	setEnabledTopBar(false);
	// setEnabledTopBar calls setEnabled on mBtnHome, mBtnPlus, mBtnMinus and mBtnShareboard, so it
	// has to run after those findViewById lookups above.
	setEnableDrawingBar(false);

	// A profile saved earlier under "profile" by the Save button is restored. The same key being
	// absent is what makes handlers 4100 and 4108 open the profile page.
	String profile = Utils.getInstance(this).retrieve("profile");
	if (profile != null)
	{
	    MainApplication.mProfile = new BuddyProfile(profile);
	}
	progressMessage = "Validating internet connection";
	// The loading page shows "Validating internet connection" until the internet check callback
	// moves on.
	mPager.setCurrentItem(1);

	// If the engine in MainApplication is still logged in from a previous activity, the buddy list
	// gets a new adapter and is shown at once.
	if (MainApplication.chatEngine.isLoggedIn())
	{
	    MainApplication.mBuddyListAdapter = new BuddyListViewAdapter(this);
	    mPager.setCurrentItem(3);
	    hideKeyboard();
	}

	PLocationManager.getInstance().start(this, (MainApplication) getApplication());
	// The check probes "google.com". Its result comes back through onPreExecute and
	// onInternetStatusChange.
	new InternetAvailabilityCheck(this).execute("google.com");
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	// When background mode is off in the settings, leaving the screen shuts the whole app down.
	// onStop also logs out in that case.
	unregister();
	if (!Utils.getInstance(this).isBackgroundEnabled())
	{
	    MainApplication.terminateAppInternal();
	}
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	register();
	MainApplication.mDateClient = this;
	if (mBuddyListView != null)
	    MainApplication.mBuddyListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop()
    {
	super.onStop();
	unregister();
	// Engine callbacks lose their mDateClient target while stopped. onResume restores it.
	MainApplication.mDateClient = null;
	MainApplication.tracker.stopSession();
	if (!Utils.getInstance(this).isBackgroundEnabled())
	{
	    MainApplication.chatEngine.logout();
	    MainApplication.terminateAppInternal();
	}
    }

    /**
     * Posts 4115 to this activity's own Handler, which switches the new-message button between the
     * star_on and star_off icons. The button is hidden right here when no buddy has pending
     * messages.
     */
    public void updateNewMsgStatus()
    {
	// if you get new messages from someone else
	Message update = Message.obtain(null, 4115);
	try
	{
	    mMessenger.send(update);
	}
	catch (RemoteException e1)
	{
	    Log.d(TAG, e1.getMessage());
	}
	int size = ConversationManager.getInstance().getPendingConversationBuddies().size();
	if ((size == 0) && (mNewMsgFromOtherBuddy != null))
	    mNewMsgFromOtherBuddy.setVisibility(View.GONE);
    }

    /**
     * Does nothing when MainApplication reports no network. A login request (4101 with "nickname"
     * and "password") is sent only when the password is non-empty and Utils.isValidEmail accepts
     * the email. The join button stays disabled until handler 4108 re-enables it, or until the
     * send throws. The loading page then shows "Connecting...".
     */
    void login()
    {
	hideKeyboard();
	if (((MainApplication) getApplication()).isNetworkReachable())
	{
	    String email = ((EditText) findViewById(R.id.userId)).getText().toString();
	    String passwordText = ((EditText) findViewById(R.id.password)).getText().toString();
	    if (passwordText == null)
	    {
		Toast.makeText(this, "Password cannot be empty", Toast.LENGTH_SHORT).show();
	    }
	    else if ((passwordText != null) && ((passwordText.length() == 0)))
	    {
		Toast.makeText(this, "Password cannot be empty", Toast.LENGTH_SHORT).show();
	    }
	    else
	    {
		if (email == null)
		{
		    Toast.makeText(this, "email cannot be empty", Toast.LENGTH_SHORT).show();
		}
		if ((email != null) && ((email.length() == 0)))
		{
		    Toast.makeText(this, "email cannot be empty", Toast.LENGTH_SHORT).show();
		}
		// The login request is built only in this else branch, so it depends solely on
		// Utils.isValidEmail. The earlier null and empty checks only show a toast.
		if ((email != null) && !Utils.isValidEmail(email))
		{
		    Toast.makeText(this, getResources().getString(R.string.txt_nickname_restriction), Toast.LENGTH_SHORT).show();
		}
		else
		{
		    mJoinButton.setEnabled(false);
		    Message loginBlind = Message.obtain(null, 4101);
		    Bundle bundle = new Bundle();
		    bundle.putString("nickname", email);
		    bundle.putString("password", passwordText);
		    loginBlind.setData(bundle);
		    try
		    {
			MainApplication.chatEngineMessenger.send(loginBlind);
		    }
		    catch (RemoteException e)
		    {
			mJoinButton.setEnabled(true);
			Log.d(TAG, e.getMessage());
		    }
		    progressMessage = "Connecting...";
		    mPager.setCurrentItem(1, true);
		}
	    }
	}
    }

    void hideKeyboard()
    {
	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	View view = getCurrentFocus();
	// getCurrentFocus is null when no view has focus; in that case the keyboard is left as it is
	// and only a log line is written.
	if ((inputManager != null) && (view != null))
	{
	    inputManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	else
	{
	    Log.d(TAG, "No live UI");
	}
    }

    @Override
    public void onClick(View v)
    {

	// handle all button clicks
	switch (v.getId())
	{
	// Contents of the left menu depend on the page. The buddy list (3) offers My Profile (id 12),
	// and the drawing board (5) offers Save (9) and Gallery (11). On other pages the menu is empty
	// and count() keeps it from showing.
	case R.id.leftmenu:
	{
	    QuickAction quickAction = new QuickAction(this, 1);
	    if (mPager.getCurrentItem() == 3)
	    {

		Drawable profileIcon = getResources().getDrawable(R.drawable.profile);
		profileIcon.setBounds(0, 0, 30, 30);
		ActionItem nextItem = new ActionItem(12, getString(R.string.txt_label_MyProfile), profileIcon);
		quickAction.addActionItem(nextItem);

	    }
	    if (mPager.getCurrentItem() == 5)
	    {
		ActionItem nextItem;

		nextItem = new ActionItem(9, getString(R.string.menu_save), getResources().getDrawable(android.R.drawable.ic_menu_save));
		quickAction.addActionItem(nextItem);

		nextItem = new ActionItem(11, getString(R.string.menu_gallery), getResources().getDrawable(
			android.R.drawable.ic_menu_gallery));
		quickAction.addActionItem(nextItem);
	    }
	    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
	    {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId)
		{
		    switch (actionId)
		    {
		    case 12:
		    {
			Log.d(TAG, "launch profile");
			mPager.setCurrentItem(2);
			break;
		    }
		    case 9:
		    {
			Log.d(TAG, "save board");
			saveDrawingToDisk();
			break;
		    }
		    case 10:
		    {
			Log.d(TAG, "clear board");
			clearDrawingBoard();
			break;
		    }
		    case 11:
		    {
			Log.d(TAG, "launch gallery");
			launchGallery();
			break;
		    }
		    }
		}

	    });
	    if (quickAction.count() > 0)
	    {
		quickAction.show(v);
	    }

	    break;
	}
	// The same button logs in or logs out. When the engine is already logged in, it logs out,
	// returns to page 0 and clears the user-id field.
	case R.id.btnLogin:
	{
	    if (!MainApplication.chatEngine.isLoggedIn())
	    {
		login();
	    }
	    else
	    {
		mJoinButton.setOnClickListener(this);
		mJoinButton.setEnabled(false);
		mJoinButton.setImageResource(android.R.drawable.sym_action_chat);
		MainApplication.chatEngine.logout();
		mPager.setCurrentItem(0);
		mJoinButton.setEnabled(true);
		EditText userId = ((EditText) findViewById(R.id.userId));
		userId.setText("");
	    }
	    break;
	}
	case R.id.btnMyProfile:
	{
	    mPager.setCurrentItem(2);
	    break;
	}
	// The own profile goes out first, then the startdrawingboard command. The buddy answers with
	// startdrawingboardsupported or startdrawingboardrejected, which handler 4113 processes.
	case R.id.btnShareboard:
	{
	    sendMyProfile(mCurrentJID);
	    MainApplication.sendCommand(mCurrentJID, "{\"command\":\"startdrawingboard\"}");
	    Toast.makeText(this, "Share request sent", Toast.LENGTH_LONG).show();
	    break;
	}
	case R.id.btnColor:
	{
	    Log.d(TAG, "Change color");
	    showColorPicker();
	    break;
	}
	case R.id.btnClearBoard:
	{
	    Log.d(TAG, "clear board");
	    clearDrawingBoard();
	    break;
	}
	// Lists buddies with unread messages. Each action id is the buddy's index in the pending list:
	// a buddy on file gets the male icon for sex "M", the female icon for any other sex, and the
	// unknown icon when it has no profile. Unknown jids show the jid itself with the unknown icon.
	case R.id.newMsgOtherBuddy:
	{
	    QuickAction quickAction = new QuickAction(this, 1);
	    int index = 0;
	    ArrayList<String> pendingBuddies = ConversationManager.getInstance().getPendingConversationBuddies();
	    if (pendingBuddies != null)
	    {
		for (String buddy : pendingBuddies)
		{
		    ActionItem nextItem = null;
		    PBuddy abuddy = PBuddyList.getBuddyList().getBuddy(buddy);
		    int resId = R.drawable.unknown;
		    String displayName = buddy;
		    if (abuddy != null)
		    {
			if (abuddy.profile != null)
			{
			    if ((abuddy.profile.mSex != null) && (abuddy.profile.mSex.equalsIgnoreCase("M")))
				resId = R.drawable.male;
			    else
				resId = R.drawable.female;
			}
			displayName = abuddy.name;
		    }
		    nextItem = new ActionItem(index, displayName, getResources().getDrawable(resId));
		    quickAction.addActionItem(nextItem);
		    index++;
		}
		if (index > 0)
		{
		    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		    {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
			    // The click handler reads the pending list again and uses actionId as an index
			    // into it. The list therefore has to keep the same order between showing the menu
			    // and the tap.
			    ArrayList<String> pending = ConversationManager.getInstance().getPendingConversationBuddies();
			    if (pending != null)
			    {
				String jid = pending.get(actionId);
				mCurrentJID = jid;

				mPager.setCurrentItem(4);
				if (mCurrentConversationTitle != null)
				{
				    PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(jid);
				    if (aBuddy != null)
				    {
					mCurrentConversationTitle.setText(aBuddy.name);
				    }
				    else
				    {
					mCurrentConversationTitle.setText(mCurrentJID);
				    }
				}
				// Message 4107 goes to this activity's own Handler. It sets the current buddy,
				// takes it off the pending list and refreshes the new-message icon.
				Message msg = Message.obtain(null, 4107);
				Bundle bundle = new Bundle();
				bundle.putString("jid", jid);
				msg.setData(bundle);
				try
				{
				    mMessenger.send(msg);
				}
				catch (RemoteException e)
				{
				    Log.d(TAG, e.getMessage());
				}
			    }
			}
		    });
		    quickAction.show(v);
		}
	    }
	    break;
	}
	case R.id.rightmenu:
	{

	    QuickAction quickAction = new QuickAction(this, 1);
	    // "Draw alone" is hidden while the drawing board is already shown. The other entries are
	    // always present.
	    if (mPager.getCurrentItem() != 5)
	    {

		ActionItem nextItem = new ActionItem(0, getString(R.string.menu_draw_alone), getResources().getDrawable(
			android.R.drawable.ic_menu_edit));
		quickAction.addActionItem(nextItem);
	    }

	    ActionItem nextItem = new ActionItem(5, getString(R.string.menu_share), getResources().getDrawable(
		    android.R.drawable.ic_menu_share));
	    quickAction.addActionItem(nextItem);

	    nextItem = new ActionItem(3, getString(R.string.menu_help), getResources().getDrawable(
		    android.R.drawable.ic_menu_help));
	    quickAction.addActionItem(nextItem);

	    nextItem = new ActionItem(4, getString(R.string.menu_about), getResources().getDrawable(
		    android.R.drawable.ic_menu_info_details));
	    quickAction.addActionItem(nextItem);
	    
	    nextItem = new ActionItem(13, getString(R.string.menu_settings), getResources().getDrawable(R.drawable.ic_menu_preferences));
	    quickAction.addActionItem(nextItem);


	    // More apps entry, shown as an icon only
	    Drawable play = getResources().getDrawable(R.drawable.en_app_rgb_wo_45);
	    // This entry has an empty caption, so only its icon is shown.
	    nextItem = new ActionItem(8, "", play);
	    quickAction.addActionItem(nextItem);

	    nextItem = new ActionItem(2, getString(R.string.menu_exit), getResources().getDrawable(
		    android.R.drawable.ic_menu_close_clear_cancel));
	    quickAction.addActionItem(nextItem);

	    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
	    {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId)
		{
		    switch (actionId)
		    {
		    case 0:
		    {
			// Opens the board with whatever mCurrentJID already holds. From the buddy list that is
			// "", so no buddy is drawn with.
			mPager.setCurrentItem(5);
			break;
		    }
		    case 2:
		    {
			MainApplication.terminateAppInternal();
			break;
		    }
		    case 3:
		    {
			Intent aboutIntent = new Intent(MainActivity.this, Help.class);
			try
			{
			    startActivity(aboutIntent);
			}
			catch (Exception e)
			{
			    Log.d(TAG, "Unable to launch help activity");
			}
			break;
		    }
		    case 5:
		    {
			Utils.getInstance(MainActivity.this).share("DrawithMe - Express yourself",
				"Draw anything, anywhere, with anyone, express yourself via drawing, download now DrawithMe " + "https://play.google.com/store/apps/details?id=com.example.drawithme");
			break;
		    }
		    case 4:
		    {
			Intent aboutIntent = new Intent(MainActivity.this, About.class);
			try
			{
			    startActivity(aboutIntent);
			}
			catch (Exception e)
			{
			    Log.d(TAG, "Unable to launch about activity");
			}
			break;
		    }
		    case 8:
		    {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.more_apps_uri)));
			startActivity(intent);
			break;
		    }

		    case 13:
		    {
			Intent settingsIntent = new Intent(MainActivity.this, Settings.class);
			try
			{
			    startActivity(settingsIntent);
			}
			catch (Exception e)
			{
			    Log.d(TAG, "Unable to launch settings activity");
			}
			break;
		    }
		    }
		}
	    });
	    quickAction.show(v);
	    break;
	}
	// Save builds a completely new profile. Sex comes from the radio group and distance from the
	// seek bar. Latitude and longitude start at 50.0, and positives and negatives start at 100.
	// sendMyProfile later replaces the coordinates whenever a location fix exists.
	case R.id.btnSave:
	{
	    MainApplication.mProfile = new BuddyProfile();
	    
	    if (R.id.radioMale == ((RadioGroup) findViewById(R.id.radioSex)).getCheckedRadioButtonId())
	    {
		MainApplication.mProfile.mSex = "M";
	    }
	    else
	    {
		MainApplication.mProfile.mSex = "F";
	    }

	    MainApplication.mProfile.distance = mProfileDistance.getProgress();
	    MainApplication.mProfile.mLongitude = MainApplication.mProfile.mLatitude = 50.0d;
	    MainApplication.mProfile.mPositives = MainApplication.mProfile.mNegatives = 100;
	    // Saving under "profile" means handlers 4100 and 4108 skip the profile page on later
	    // logins.
	    Utils.getInstance(this).save("profile", MainApplication.mProfile.toJSON());
	    mPager.setCurrentItem(3, true);
	    String[] buddies = PBuddyList.getBuddyList().getBuddies();
	    // The new profile is pushed to every buddy on the "jalletix" resource.
	    for (String buddy : buddies)
	    {
		String res = PBuddyList.getBuddyList().getBuddy(buddy).getResource();
		if ((res != null) && (res.compareToIgnoreCase("jalletix") == 0))
		    sendMyProfile(buddy);
	    }
	    break;
	}

	}
	return;
    }

    /**
     * Tapping a buddy makes it the current buddy. The own profile is sent to it if its resource
     * matches the fixed name, and the engine is asked with 4124 for its avatar when none is held.
     * 4107 is then posted to the own Handler, which opens the chat page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

	String jid = (String) parent.getItemAtPosition(position);
	mCurrentJID = jid;

	PBuddy buddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);

	// getBuddy is expected to return a buddy here because the jid comes straight from the buddy
	// list adapter.
	String res = buddy.getResource();
	if ((res != null) && (res.compareToIgnoreCase("jalletix") == 0))
	    sendMyProfile(mCurrentJID);

	if (buddy.getAvatarBitmap() == null)
	{
	    Message updateMessage = Message.obtain(null, 4124);
	    Bundle bundle = new Bundle();
	    bundle.putString("jid", mCurrentJID);
	    updateMessage.setData(bundle);
	    try
	    {
		MainApplication.chatEngineMessenger.send(updateMessage);
	    }
	    catch (RemoteException e)
	    {
		Log.d(TAG, e.getMessage());
	    }
	}

	Message msg = Message.obtain(null, 4107);
	Bundle bundle = new Bundle();
	bundle.putString("jid", jid);
	msg.setData(bundle);
	try
	{
	    mMessenger.send(msg);
	}
	catch (RemoteException e)
	{
	    Log.d(TAG, e.getMessage());
	}
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
	setEnabledTopBar(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    /**
     * While a scroll passes position 4, the input box's visibility is recomputed for the current
     * buddy.
     */
    @Override
    public void onPageScrolled(int position, float arg1, int arg2)
    {
	switch (position)
	{
	case 4:
	    updateConversationView(mCurrentJID);
	    break;
	default:
	    break;
	}
    }

    /**
     * The window title becomes "<app name> with <name>", using the buddy's name when it is known
     * and the raw jid otherwise. Without a current buddy it is just the app name.
     */
    void updateCurrentTitle()
    {
	if (mCurrentJID != null && mCurrentJID.length() > 0)
	{
	    PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);
	    String title = mCurrentJID;
	    if (aBuddy != null)
	    {
		title = aBuddy.name;
	    }
	    setTitle(getResources().getString(R.string.app_name) + " with " + title);
	}
	else
	{
	    setTitle(getResources().getString(R.string.app_name));
	}
    }

    @Override
    public void onPageSelected(int which)
    {
	// Every page change first hides the drawing bar and the new-message button. Each case below
	// turns back on only what its page needs.
	setEnableDrawingBar(false);
	if (mNewMsgFromOtherBuddy != null)
	    mNewMsgFromOtherBuddy.setVisibility(View.GONE);
	switch (which)
	{
	// The login listeners set here are the same ones that instantiateItem installs when page 0 is
	// inflated, so they are set again each time the page is selected. The last user id saved by
	// handler 4108 fills the nickname field.
	case 0: // login screen
	{
	    MainApplication.tracker.trackPageView("/LoginScreen");
	    if (mJoinButton != null && nickName != null)
	    {
		String userid = Utils.getInstance(this).retrieve("LASTUSERID");
		if (userid != null && userid.length() > 0)
		{
		    nickName.setText(userid);
		}
		mJoinButton.setEnabled(true);
		mJoinButton.setClickable(true);
		password.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int arg1, KeyEvent event)
		    {
			// On Enter, log in
			boolean bHandled = false;
			if ((arg1 == EditorInfo.IME_ACTION_SEARCH) || (arg1 == EditorInfo.IME_ACTION_DONE)
				|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
			{
			    bHandled = true;
			    login();
			}
			return (bHandled);
		    }
		});

		nickName.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int arg1, KeyEvent event)
		    {
			// On Enter, move focus to the password field
			boolean bHandled = false;
			if ((arg1 == EditorInfo.IME_ACTION_SEARCH) || (arg1 == EditorInfo.IME_ACTION_DONE)
				|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
			{
			    bHandled = true;
			    password.requestFocus();
			}
			return (bHandled);
		    }
		});
	    }

	    break;
	}
	case 1: // waiting screen
	{
	    MainApplication.tracker.trackPageView("/LoginScreen");
	    mNewMsgFromOtherBuddy.setVisibility(View.GONE);
	    if (progressMessageTextView != null)
	    {
		progressMessageTextView.setText(progressMessage);
	    }
	    break;
	}
	case 2: // profile screen
	{
	    MainApplication.tracker.trackPageView("/ProfileScreen");
	    break;
	}
	case 3: // buddy list screen
	{
	    // Selecting the list before its views and adapter exist does nothing. Otherwise the
	    // current buddy is cleared and the list refreshed.
	    if ((mBuddyListView == null) || (mNewMsgFromOtherBuddy == null) || (MainApplication.mBuddyListAdapter == null))
		break;
	    MainApplication.tracker.trackPageView("/BuddyListScreen");
	    mNewMsgFromOtherBuddy.setVisibility(View.GONE);
	    setEnabledTopBar(false);
	    mCurrentJID = "";
	    MainApplication.mBuddyListAdapter.notifyDataSetChanged();
	    mBuddyListView.setOnItemClickListener(this);
	    mBuddyListView.setOnItemSelectedListener(this);
	    break;
	}
	case 4: // chat screen
	{
	    // The chat case needs the conversation adapter, which instantiateItem creates, and stops
	    // early without it.
	    if ((mNewMsgFromOtherBuddy == null) || (mConvAdapter == null))
		break;
	    MainApplication.tracker.trackPageView("/ConversationScreen");
	    mNewMsgFromOtherBuddy.setVisibility(View.VISIBLE);
	    setEnabledTopBar(true);
	    PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);
	    if (aBuddy != null)
	    {
		mCurrentConversationTitle.setText(aBuddy.name);
		setTitle(getResources().getString(R.string.app_name) + " with " + aBuddy.name);
		if (aBuddy.getAvatarBitmap() != null)
		{
		    conversationViewAvatar.setImageBitmap(aBuddy.getAvatarBitmap());
		    conversationViewAvatar.setVisibility(View.VISIBLE);
		}
		else
		{
		    conversationViewAvatar.setVisibility(View.GONE);
		}
	    }
	    else
	    {
		mCurrentConversationTitle.setText(mCurrentJID);
		setTitle(getResources().getString(R.string.app_name) + " with " + mCurrentJID);
	    }

	    if (mConvAdapter == null)
	    {
		mConvAdapter = new ConversationListViewAdapter(this);
		mConvList.setAdapter(mConvAdapter);
	    }
	    else
	    {
		mConvAdapter.notifyDataSetChanged();
	    }
	    break;
	}
	case 5: // drawing screen
	{
	    if ((mNewMsgFromOtherBuddy == null) || (mDrawView == null))
		break;
	    MainApplication.tracker.trackPageView("/DrawingScreen");
	    mNewMsgFromOtherBuddy.setVisibility(View.VISIBLE);
	    setEnabledTopBar(false);
	    setEnableDrawingBar(true);
	    // The board replays MainApplication.mLines each time it is selected, so strokes drawn
	    // earlier survive leaving the page.
	    if (MainApplication.mLines.size() > 0)
	    {
		for (PLine aLine : MainApplication.mLines)
		    mDrawView.drawLine(aLine);
	    }
	    break;
	}

	// getCount returns 6, so this branch is reached only if a position outside 0 to 5 is ever
	// selected.
	default:
	    MainApplication.tracker.trackPageView("/UnknownScreen");
	    mNewMsgFromOtherBuddy.setVisibility(View.GONE);
	    setEnabledTopBar(false);
	    break;
	}
	// Runs after every case, so the title always ends up matching mCurrentJID.
	updateCurrentTitle();
    }

    /**
     * Back goes from chat (4) to the list (3). From the profile page (2) it goes to chat when a
     * current buddy jid is longer than two characters, otherwise to the list. From the board (5)
     * it goes to chat when connected and a buddy is set, telling that buddy with
     * drawing_offscreen; with no buddy it goes to the list, and with no connection to the login
     * page. On any other page, conversations are reset and the activity finishes.
     */
    @Override
    public void onBackPressed()
    {
	if (mPager.getCurrentItem() == 4)
	{
	    mPager.setCurrentItem(3);
	}
	else if (mPager.getCurrentItem() == 2)
	{
	    if (mCurrentJID.length() > 2)
		mPager.setCurrentItem(4);
	    else
		mPager.setCurrentItem(3);
	}
	else if (mPager.getCurrentItem() == 5)
	{
	    if (MainApplication.chatEngine.isConnected())
	    {
		if (mCurrentJID.length() > 0)
		{
		    mPager.setCurrentItem(4);
		    PBuddy buddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);
		    if (buddy != null)
		    {
			MainApplication.sendCommand(mCurrentJID, "{\"command\":\"drawing_offscreen\"}");
		    }
		}
		else
		{
		    mPager.setCurrentItem(3);
		}
	    }
	    else
	    {
		mPager.setCurrentItem(0);
	    }
	}
	else
	{
	    mConvAdapter = null;
	    ConversationManager.getInstance().reset();
	    finish();
	    super.onBackPressed();
	}
    }

    /**
     * The drawing bar and the title share the same space: showing one hides the other.
     */
    public void setEnableDrawingBar(Boolean aFlag)
    {
	if (!aFlag)
	{
	    findViewById(R.id.drawingBar).setVisibility(View.GONE);
	    findViewById(R.id.title).setVisibility(View.VISIBLE);
	}
	else
	{
	    findViewById(R.id.title).setVisibility(View.GONE);
	    findViewById(R.id.drawingBar).setVisibility(View.VISIBLE);
	}
    }

    /**
     * Enables or disables the chat buttons and shows or hides the top bar. The share-board and
     * profile buttons appear only when the current buddy has a profile whose app id matches a
     * fixed string, ignoring case; otherwise the title takes their place. The new-message button
     * is hidden when nothing is pending.
     */
    public void setEnabledTopBar(Boolean aFlag)
    {
	mBtnHome.setEnabled(aFlag);

	mBtnPlus.setEnabled(aFlag);
	mBtnMinus.setEnabled(aFlag);
	mBtnShareboard.setEnabled(aFlag);

	int size = ConversationManager.getInstance().getPendingConversationBuddies().size();

	if ((size == 0) && (mNewMsgFromOtherBuddy != null))
	    mNewMsgFromOtherBuddy.setVisibility(View.GONE);

	if (!aFlag)
	{
	    findViewById(R.id.topBar).setVisibility(View.GONE);
	    findViewById(R.id.title).setVisibility(View.VISIBLE);
	}
	else
	{
	    View view = findViewById(R.id.topBar);
	    view.setVisibility(View.VISIBLE);
	    view.bringToFront();
	    PBuddy buddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);
	    if (buddy != null)
	    {
		if (buddy.getProfile() != null && (buddy.getProfile().getAppId().equalsIgnoreCase("examplestudio")))
		{
		    findViewById(R.id.btnShareboard).setVisibility(View.VISIBLE);
		    findViewById(R.id.btnMyProfile).setVisibility(View.VISIBLE);
		    findViewById(R.id.title).setVisibility(View.GONE);
		}
		else
		{
		    findViewById(R.id.title).setVisibility(View.VISIBLE);
		    findViewById(R.id.btnShareboard).setVisibility(View.GONE);
		    findViewById(R.id.btnMyProfile).setVisibility(View.GONE);
		}
	    }
	    else
	    {
		findViewById(R.id.title).setVisibility(View.VISIBLE);
		findViewById(R.id.btnShareboard).setVisibility(View.GONE);
		findViewById(R.id.btnMyProfile).setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Message 4109 asks the engine for the buddy list. It is sent after login success.
     */
    void updateBuddyList()
    {
	Message updateMessage = Message.obtain(null, 4109);
	try
	{
	    MainApplication.chatEngineMessenger.send(updateMessage);
	}
	catch (RemoteException e)
	{
	    Log.d(TAG, e.getMessage());
	}
    }

    public class NavigationPage
    {
	View mPage;
	int mPageId;
    }

    /**
     * Supplies the pager's six pages. instantiateItem inflates the layout for each position and
     * binds its widgets into MainActivity fields. destroyItem removes the view again, so the
     * widgets are rebound whenever the page is re-created.
     */
    public class ChatNavigationAdapter extends PagerAdapter
    {

	public ArrayList<NavigationPage> mList = new ArrayList<NavigationPage>();

	@Override
	public int getCount()
	{
	    // Six pages: 0 login, 1 loading, 2 profile, 3 buddy list, 4 chat, 5 drawing board,
	    // matching the numbers used throughout the activity.
	    return (6);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
	    return (view == ((View) object));
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
	    int resId;
	    LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    switch (position)
	    {
	    case 0:
	    {
		resId = R.layout.login_view;
		break;
	    }
	    case 1:
	    {
		resId = R.layout.loading;
		break;
	    }
	    case 2:
	    {
		resId = R.layout.my_profile;
		break;
	    }
	    case 3:
	    {
		resId = R.layout.buddy_list_view;
		break;
	    }
	    case 4:
	    {
		resId = R.layout.chatwindow;
		break;
	    }
	    case 5:
	    {
		resId = R.layout.drawingboard;
		break;
	    }

	    default:
	    {
		resId = R.layout.login_view;
		break;
	    }
	    }

	    // The layout is inflated with no parent and inserted at index 0 of the pager.
	    // isViewFromObject then matches it because the returned object is this same view.
	    View view = inflater.inflate(resId, null);
	    ((ViewPager) container).addView(view, 0);

	    if (position == 0)
	    {
		mJoinButton = (ImageButton) view.findViewById(R.id.btnLogin);
		mJoinButton.setOnClickListener(MainActivity.this);
		AdView adView = (AdView) view.findViewById(R.id.adView);
		password = (EditText) view.findViewById(R.id.password);
		password.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int arg1, KeyEvent event)
		    {
			// On Enter, log in
			boolean bHandled = false;
			if ((arg1 == EditorInfo.IME_ACTION_SEARCH) || (arg1 == EditorInfo.IME_ACTION_DONE)
				|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
			{
			    bHandled = true;
			    login();
			}
			return (bHandled);
		    }
		});

		nickName = (EditText) view.findViewById(R.id.userId);
		nickName.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int arg1, KeyEvent event)
		    {
			// On Enter, move focus to the password field
			boolean bHandled = false;
			if ((arg1 == EditorInfo.IME_ACTION_SEARCH) || (arg1 == EditorInfo.IME_ACTION_DONE)
				|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
			{
			    bHandled = true;
			    password.requestFocus();
			}
			return (bHandled);
		    }
		});
		nickName.setSingleLine(true);
		mJoinButton.setOnClickListener(MainActivity.this);
	    }
	    else if (position == 2)
	    {
		AdView adView = (AdView) view.findViewById(R.id.adView);
		if (Utils.isAdsEnabled())
		{
		    adView.loadAd(new AdRequest());
		    adView.setVisibility(View.VISIBLE);
		}
		else
		{
		    adView.setVisibility(View.GONE);
		}

		mProfileDistance = (SeekBar) view.findViewById(R.id.distance);
		// The saved profile fills in the sex radio and the distance bar. Without a profile, the
		// layout's defaults stay.
		if (MainApplication.mProfile != null)
		{
		    if (MainApplication.mProfile.mSex.equalsIgnoreCase("M"))
		    {
			RadioButton rp = (RadioButton) view.findViewById(R.id.radioMale);
			rp.setChecked(true);
		    }
		    else
		    {
			RadioButton rp = (RadioButton) view.findViewById(R.id.radioFemale);
			rp.setChecked(true);
		    }
		    int distance = MainApplication.mProfile.getDistance();
		    mProfileDistance.setProgress(distance);
		}

		ImageButton btnSaveProfile = (ImageButton) view.findViewById(R.id.btnSave);
		btnSaveProfile.setOnClickListener(MainActivity.this);
	    }
	    else if (position == 3)
	    {

		AdView adView = (AdView) view.findViewById(R.id.adView);
		if (Utils.isAdsEnabled())
		{
		    adView.loadAd(new AdRequest());
		    adView.setVisibility(View.VISIBLE);
		}
		else
		{
		    adView.setVisibility(View.GONE);
		}

		mBuddyListView = (ListView) view.findViewById(android.R.id.list);
		mBuddyListView.setDivider(null);

		// The buddy list adapter lives in MainApplication, so it is created only when missing and
		// is reused across page re-creation.
		if (MainApplication.mBuddyListAdapter == null)
		    MainApplication.mBuddyListAdapter = new BuddyListViewAdapter(MainActivity.this);

		mBuddyListView.setEmptyView(view.findViewById(android.R.id.empty));
		mBuddyListView.setAdapter(MainApplication.mBuddyListAdapter);
		mBuddyListView.setOnItemClickListener(MainActivity.this);
		mBuddyListView.setOnItemSelectedListener(MainActivity.this);
	    }
	    else if (position == 4)
	    {

		AdView adView = (AdView) view.findViewById(R.id.adView);
		if (Utils.isAdsEnabled())
		{
		    adView.loadAd(new AdRequest());
		    adView.setVisibility(View.VISIBLE);
		}
		else
		{
		    adView.setVisibility(View.GONE);
		}

		mCurrentConversationTitle = (TextView) view.findViewById(R.id.name);
		conversationViewAvatar = (ImageView) view.findViewById(R.id.avatar);

		mConvList = (ListView) view.findViewById(R.id.chat);
		// Always-scroll transcript mode combined with stacking from the bottom keeps the newest
		// message in view as rows are added.
		mConvList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mConvList.setStackFromBottom(true);
		mConvList.setDivider(null);

		mConvAdapter = new ConversationListViewAdapter(MainActivity.this);
		mConvList.setAdapter(mConvAdapter);

		mInputText = (EditText) view.findViewById(R.id.input);
		ImageButton sendMessageButton = (ImageButton) view.findViewById(R.id.sendMessage);
		sendMessageButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			sendTextMessage();
		    }
		});

		PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);

		if (aBuddy != null)
		{
		    mCurrentConversationTitle.setText(aBuddy.name);
		}

		mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		    {
			boolean bHandled = false;
			// Both the Done and Next keyboard actions send the typed text.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
			{
			    bHandled = true;
			    sendTextMessage();
			}
			return (bHandled);
		    }

		});

		mInputText.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
			boolean bHandled = false;
			// Enter key-down is consumed here, so the field does not receive it. Sending happens
			// through the editor action listener above.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
			{
			    // Keep focus in the input field on Enter
			    bHandled = true;
			    mInputText.requestFocus();
			}
			return (bHandled);
		    }
		});
	    }
	    else if (position == 5)
	    {

		AdView adView = (AdView) view.findViewById(R.id.adView);
		if (Utils.isAdsEnabled())
		{
		    adView.loadAd(new AdRequest());
		    adView.setVisibility(View.VISIBLE);
		}
		else
		{
		    adView.setVisibility(View.GONE);
		}

		mDrawView = (DrawingBoard) view.findViewById(R.id.myview);
		mDrawView.setMainApp((MainApplication) getApplication());
		// The board is sized by resetCanvas before any line is drawn, using mCurrentJID as it is
		// when the page is inflated.
		resetCanvas();
		// These buttons are looked up on the activity, not on the inflated page view.
		mBtnClearBoard = (ImageButton) findViewById(R.id.btnClearBoard);
		mBtnChangeColor = (ImageButton) findViewById(R.id.btnColor);
		btnErase = (ImageButton) findViewById(R.id.btnErase);

		btnPencil = (ImageButton) findViewById(R.id.btnPencil);
		btnPencil.setOnLongClickListener(new View.OnLongClickListener()
		{
		    @Override
		    public boolean onLongClick(View v)
		    {
			showPencilOptions(v);
			return (true);
		    }
		});

		btnPencil.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			{
			    // Tapping the pencil ends erasing: it restores the saved color and width and turns
			    // anti-aliasing and dithering back on before offering widths.
			    MainApplication.drawColor = lastColor;
			    MainApplication.mPaint.setAntiAlias(true);
			    MainApplication.mPaint.setDither(true);
			    MainApplication.mPaint.setStrokeWidth(lastStrokeSize);
			}
			showPencilOptions(v);
		    }
		});

		mBtnClearBoard.setOnClickListener(MainActivity.this);
		mBtnChangeColor.setOnClickListener(MainActivity.this);
		btnErase.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			// The eraser paints in the board color at width 25 with smoothing off. The pencil
			// state is saved only when not already erasing, so a second tap does not overwrite it
			// with eraser values.
			if (MainApplication.drawColor != Constants.GREENBOARD_COLOR)
			{
			    lastColor = MainApplication.drawColor;
			    MainApplication.drawColor = Constants.GREENBOARD_COLOR;
			    lastStrokeSize = MainApplication.mPaint.getStrokeWidth();
			    MainApplication.mPaint.setStrokeWidth(25f);
			    MainApplication.mPaint.setAntiAlias(false);
			    MainApplication.mPaint.setDither(false);
			}

		    }
		});
	    }
	    else if (position == 1)
	    {
		AdView adView = (AdView) view.findViewById(R.id.adView);
		if (Utils.isAdsEnabled())
		{
		    adView.loadAd(new AdRequest());
		    adView.setVisibility(View.VISIBLE);
		}
		else
		{
		    adView.setVisibility(View.GONE);
		}

		progressMessageTextView = (TextView) view.findViewById(R.id.progressMessage);
		progressMessageTextView.setText(progressMessage);
	    }
	    return (view);
	}

	/**
	 * Each width caption becomes a menu item whose action id is the width cast to int, so a
	 * fractional width such as 2.5 would be applied as 2. The chosen width is also kept as
	 * lastStrokeSize for the pencil button.
	 */
	void showPencilOptions(View v)
	{
	    QuickAction quickAction = new QuickAction(MainActivity.this, 1);
	    for (int idx = 0; idx < Constants.LINE_WIDTH_CAPTION.length; idx++)
	    {
		ActionItem nextItem = new ActionItem((int) Constants.LINE_WIDTH[idx], Constants.LINE_WIDTH_CAPTION[idx]);
		quickAction.addActionItem(nextItem);
	    }
	    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
	    {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId)
		{
		    MainApplication.mPaint.setStrokeWidth(actionId);
		    lastStrokeSize = actionId;
		}
	    });
	    quickAction.show(v);
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
	    ((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState()
	{
	    // Returning null means the pager keeps no adapter state across recreation.
	    return (null);
	}
    }

    /**
     * Returns silently for a null jid, a jid not in the buddy list, or when no own profile exists.
     * Otherwise it copies the latest location into the profile and clears its address, adds this
     * screen's size, and sends the JSON with the target jid to the engine as 4113.
     */
    void sendMyProfile(String to)
    {
	if (to == null)
	    return;
	PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(to);
	if (aBuddy == null)
	    return;

	Message cmdMessage = Message.obtain(null, 4113);
	Bundle bundle = new Bundle();
	if (MainApplication.mProfile != null)
	{
	    Location curLoc = PLocationManager.getInstance().getCurrentLocation();
	    if (curLoc != null)
	    {
		MainApplication.mProfile.mLatitude = curLoc.getLatitude();
		MainApplication.mProfile.mLongitude = curLoc.getLongitude();
		MainApplication.mProfile.mAddress = null;
	    }

	    MainApplication.mProfile.screenWidth = MainApplication.getScreenWidth();
	    RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.titleBar);
	    // TITLE_BAR_HEIGHT is refreshed here and again in resetCanvas from the title bar's layout
	    // height.
	    MainApplication.TITLE_BAR_HEIGHT = titleBarLayout.getLayoutParams().height;
	    MainApplication.mProfile.screenHeight = MainApplication.getScreenHeight();
	    

	    String json = MainApplication.mProfile.toJSON();
	    Log.d(TAG, "MY PROFILE=" + json);
	    bundle.putString("json", json);
	    bundle.putString("jid", to);
	    cmdMessage.setData(bundle);
	    try
	    {
		MainApplication.chatEngineMessenger.send(cmdMessage);
	    }
	    catch (RemoteException e)
	    {
		Log.d(TAG, e.getMessage());
	    }
	}
    }

    /**
     * This handler is bound to the thread that constructs the activity. It takes replies from the
     * engine, which gets this messenger through replyTo, and also messages the activity posts to
     * itself, such as 4107 and 4115.
     */
    private Messenger mMessenger = new Messenger(new Handler()
    {

	@Override
	public void handleMessage(Message msg)
	{
	    switch (msg.what)
	    {
	    case 4098: // show buddy list
		mPager.setCurrentItem(3);
		break;
	    case 4099: // close
		finish();
		break;
	    case 4100: // show profile
		if (Utils.getInstance(MainActivity.this).retrieve("profile") == null)
		{
		    mPager.setCurrentItem(2, true);
		}
		else
		{
		    mPager.setCurrentItem(3);
		}
		break;
	    case 4102: // refresh buddy list
	    {
		if (mBuddyListView != null)
		    MainApplication.mBuddyListAdapter.notifyDataSetChanged();
		// The whole buddy list is walked, and the own profile is sent to each buddy whose resource
		// matches the fixed name, ignoring case.
		String[] buddies = PBuddyList.getBuddyList().getBuddies();
		for (String buddy : buddies)
		{
		    String res = PBuddyList.getBuddyList().getBuddy(buddy).getResource();
		    if ((res != null) && (res.compareToIgnoreCase("jalletix") == 0))
			sendMyProfile(buddy);
		}
		break;
	    }
	    case 4103: // login failed
		Toast.makeText(MainActivity.this, "Please choose different nick name", Toast.LENGTH_LONG).show();
		finish();
		break;
	    // Only jids containing "@" are handled. In chat with the same buddy, the list is
	    // refreshed. In chat with another buddy, that buddy goes on the pending list and the star
	    // lights up. From any other page, the activity jumps to chat with the sender. Vibration
	    // and sound follow the settings. Any exception is logged and swallowed.
	    case 4106: // new message notification
	    {
		try
		{
		    Bundle bundle = msg.getData();
		    String jid = bundle.getString("jid");
		    String displayName = jid;
		    PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(jid);
		    if (aBuddy != null)
			displayName = aBuddy.name;
		    if (jid != null && jid.contains("@"))
		    {
			if (mPager.getCurrentItem() == 4)
			{
			    if (jid.equalsIgnoreCase(mCurrentJID))
			    {
				mCurrentConversationTitle.setText(displayName);
				if (mConvAdapter == null)
				{
				    mConvAdapter = new ConversationListViewAdapter(MainActivity.this);
				    mConvList.setAdapter(mConvAdapter);
				}
				else
				{
				    mConvAdapter.notifyDataSetChanged();
				}
				updateConversationView(jid);
			    }
			    else
			    {
				// Add it
				mNewMsgFromOtherBuddy.setVisibility(View.VISIBLE);
				mNewMsgFromOtherBuddy.setBackgroundResource(android.R.drawable.star_on);
				ConversationManager.getInstance().addPendingConversationBuddy(jid);
			    }
			}
			else
			{

			    // The jump happens from any page, including the drawing board.
			    mCurrentJID = jid;
			    mPager.setCurrentItem(4);

			    mCurrentConversationTitle.setText(displayName);
			    // Immediately add this buddy to conversation view
			    if (mConvAdapter == null)
			    {
				mConvAdapter = new ConversationListViewAdapter(MainActivity.this);
				mConvList.setAdapter(mConvAdapter);
			    }
			    else
			    {
				mConvAdapter.notifyDataSetChanged();
			    }
			    updateConversationView(jid);
			}
			if (Utils.getInstance(MainActivity.this).isVibrateEnabled())
			    Utils.getInstance(MainActivity.this).vibrate(500);
			if (Utils.getInstance(MainActivity.this).isSoundEnabled())
			    Utils.getInstance(MainActivity.this).playSoundAlert();
		    }
		}
		catch (Exception e)
		{
		    Log.d(TAG, e.getMessage());
		}
		break;
	    }
	    // Opens chat with the given jid, removes it from the pending list and refreshes the star
	    // icon. It calls mConvAdapter directly, so the chat page must already have been inflated.
	    case 4107: // update current conversation buddy
	    {
		Bundle bundle = msg.getData();
		String jid = bundle.getString("jid");
		mCurrentJID = jid;
		updateConversationView(jid);
		mConvAdapter.notifyDataSetChanged();
		ConversationManager.getInstance().removeFromPendingList(jid);
		updateNewMsgStatus();
		if (mPager.getCurrentItem() != 4)
		    mPager.setCurrentItem(4);
		break;
	    }
	    case 4108: // login success
	    {
		// The nickname saved here is what page 0 puts back into the user-id field next time.
		Utils.getInstance(MainActivity.this).save("LASTUSERID", nickName.getText().toString());
		mJoinButton.setEnabled(true);
		mJoinButton.setClickable(true);
		if (Utils.getInstance(MainActivity.this).retrieve("profile") == null)
		{
		    mPager.setCurrentItem(2, true);
		}
		else
		{
		    mPager.setCurrentItem(3);
		}
		// With login confirmed, the buddy list is requested right away.
		updateBuddyList();
		break;
	    }
	    case 4110: // buddy left conversation
	    {
		if (mBuddyListView != null)
		    MainApplication.mBuddyListAdapter.notifyDataSetChanged();

		Bundle bundle = msg.getData();
		String jid = bundle.getString("jid");
		updateConversationView(jid);
		handleBuddyLeftConversation(jid);
		break;
	    }
	    case 4111: // send profile to buddy
	    {
		Bundle bundle = msg.getData();
		String jid = bundle.getString("jid");
		// Besides refreshing the list, the own profile is sent back only when the engine sets the
		// "profile" flag.
		boolean sendProfile = bundle.getBoolean("profile");
		if (mBuddyListView != null)
		    MainApplication.mBuddyListAdapter.notifyDataSetChanged();
		if (sendProfile)
		    sendMyProfile(jid);
		break;
	    }
	    case 4112: // update buddy profile for jid
	    {
		Bundle bundle = msg.getData();
		String jid = bundle.getString("jid");
		PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(jid);
		if (aBuddy != null)
		{
		    PBuddyList.getBuddyList().updateBuddy(aBuddy);
		}
		break;
	    }
	    // Commands arrive as JSON with a "command" field. If the field is missing or the JSON is
	    // malformed, JSONException is thrown, logged and the message dropped. Matching ignores
	    // case.
	    case 4113: // handle command
	    {
		Bundle bundle = msg.getData();
		String jid = bundle.getString("jid");
		String json = bundle.getString("json");
		try
		{

		    JSONObject jsonObj = new JSONObject(json);
		    String cmd = jsonObj.getString("command");
		    if (cmd.equalsIgnoreCase("profile"))
		    {
			if ((jid != null) && (json != null))
			{
			    PBuddy buddy = PBuddyList.getBuddyList().getBuddy(jid);
			    if (buddy != null)
			    {
				Log.d(TAG, jid + " PROFILE " + json);
				buddy.profile = new BuddyProfile(json);
				PBuddyList.getBuddyList().updateBuddy(buddy);
				if (mBuddyListView != null)
				{
				    MainApplication.mBuddyListAdapter.notifyDataSetChanged();
				    // With the buddy's profile now known, the top bar is refreshed so the share
				    // and profile buttons can appear in an open chat.
				    if ((mPager.getCurrentItem() == 4) && (jid.equalsIgnoreCase(mCurrentJID)))
				    {
					setEnabledTopBar(true);
				    }
				}
			    }
			}
		    }
		    else if (cmd.equalsIgnoreCase("line"))
		    {
			if ((jid != null) && (json != null))
			{
			    // Lines are accepted only from the current buddy. They are recorded in its drawing
			    // history, marked incoming, and drawn immediately only while the board is on
			    // screen.
			    if (jid.equalsIgnoreCase(mCurrentJID))
			    {
				PLine aNewLine = new PLine(json);
				aNewLine.incoming = true;
				DrawingHistoryManager.getInstance().addLine(mCurrentJID, aNewLine);
				if (mPager.getCurrentItem() == 5)
				    mDrawView.drawLine(aNewLine);
			    }
			}
		    }
		    else if (cmd.equalsIgnoreCase("drawingboard"))
		    {
			// Final step of the share handshake on the receiving side: after accepting, the board
			// opens when the requester confirms with drawingboard.
			mCurrentJID = jid;
			mPager.setCurrentItem(5);
		    }
		    else if (cmd.equalsIgnoreCase("cleardrawingboard"))
		    {
			mCurrentJID = jid;
			// The board is cleared in history for this buddy and on screen. Whatever lines remain
			// in history are then drawn again.
			DrawingHistoryManager.getInstance().clearDrawing(mCurrentJID, true);
			if (mPager.getCurrentItem() == 5)
			{
			    resetCanvas();
			}
			if (mPager.getCurrentItem() == 5)
			{
			    ArrayList<PLine> lines = DrawingHistoryManager.getInstance().getLines(mCurrentJID);
			    if ((lines != null) && (lines.size() > 0))
			    {
				for (PLine line : lines)
				    mDrawView.drawLine(line);
			    }
			}
		    }
		    else if (cmd.equalsIgnoreCase("startdrawingboard"))
		    {
			// Handles a share request. handleShareDrawingRequest decides whether to ask the user.
			handleShareDrawingRequest(jid);
		    }
		    else if (cmd.equalsIgnoreCase("startdrawingboardsupported"))
		    {
			// The buddy accepted this device's share request. The board opens, drawingboard is
			// sent back so the buddy opens its board, and the stored lines are replayed.
			mPager.setCurrentItem(5);
			MainApplication.sendCommand(mCurrentJID, "{\"command\":\"drawingboard\"}");
			ArrayList<PLine> lines = DrawingHistoryManager.getInstance().getLines(mCurrentJID);
			if ((lines != null) && (lines.size() > 0))
			{
			    for (PLine aLine : lines)
				mDrawView.drawLine(aLine);
			}
		    }
		    else if (cmd.equalsIgnoreCase("startdrawingboardrejected"))
		    {
			// The name shown is the jid without any resource: "a@b/phone" shows "a@b".
			Toast.makeText(MainActivity.this,
				getResources().getString(R.string.txt_draw_with_me_request_denied) + " by " + jid.split("/")[0],
				Toast.LENGTH_LONG).show();
		    }
		    else if (cmd.equalsIgnoreCase("drawing_offscreen"))
		    {
			// Shows an alert only when this device is on the board and the buddy who left it is
			// known.
			if (mPager.getCurrentItem() == 5)
			{
			    PBuddy buddy = PBuddyList.getBuddyList().getBuddy(jid);
			    if (buddy != null)
			    {
				MainApplication.chatEngine.displayAlert(getString(R.string.notice_drawing_offscreen), "Ok", false);
			    }
			}
		    }
		}
		catch (JSONException e)
		{
		    Log.d(TAG, e.getMessage());
		}
		break;
	    }
	    case 4114: // buddy profile received
	    {
		Bundle bundle = msg.getData();
		String jid = bundle.getString("jid");
		String json = bundle.getString("json");
		if ((jid != null) && (json != null))
		{
		    PBuddy buddy = PBuddyList.getBuddyList().getBuddy(jid);
		    if (buddy != null)
		    {
			buddy.profile = new BuddyProfile(json);
			PBuddyList.getBuddyList().updateBuddy(buddy);
			if (mBuddyListView != null)
			    MainApplication.mBuddyListAdapter.notifyDataSetChanged();
		    }
		}
		break;
	    }
	    case 4115: // new message indicator
	    {
		// The star is on while any buddy has unread messages, otherwise off.
		if (ConversationManager.getInstance().getPendingConversationBuddies().size() > 0)
		{
		    mNewMsgFromOtherBuddy.setBackgroundResource(android.R.drawable.star_on);
		}
		else
		{
		    mNewMsgFromOtherBuddy.setBackgroundResource(android.R.drawable.star_off);
		}
		break;
	    }
	    case 4117: // display dialog
	    {
		Bundle bundle = msg.getData();
		final String alertMessage = bundle.getString("ALERTMSG");
		final String btnCaption = bundle.getString("CAPTION");
		final Boolean flag = bundle.getBoolean("ACTION");
		// The alert is shown through runOnUiThread with the text, button caption and action flag
		// taken from the bundle.
		runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {
			Utils.getInstance(MainActivity.this).displayAlert(alertMessage, btnCaption, flag);
		    }
		});
		break;
	    }
	    case 4123: // show login screen
		mPager.setCurrentItem(0);
		break;
	    default:
		super.handleMessage(msg);
	    }
	}
    });

    /**
     * A request is asked about when this device is not on the board, or is on the board with a
     * different buddy; both dialogs behave the same. When the board is already open with the same
     * buddy, it is accepted without asking. Accepting sets mCurrentJID and sends
     * startdrawingboardsupported; refusing sends startdrawingboardrejected.
     */
    void handleShareDrawingRequest(final String jid)
    {
	final Dialog dlg = new Dialog(MainActivity.this);
	String titleStr = getResources().getString(R.string.dlg_buddy_sharedrawing_request_title);
	// Same jid form as the refusal toast: the jid without any resource is appended to the title.
	titleStr = titleStr + " " + jid.split("/")[0];
	dlg.setTitle(titleStr);
	dlg.setCancelable(false);
	dlg.setContentView(R.layout.dialog_yes_no_drawwithme);
	// This later call wins, so the dialog can be cancelled. Cancelling sends no answer to the
	// buddy.
	dlg.setCancelable(true);

	if (mPager.getCurrentItem() != 5)
	{
	    dlg.findViewById(R.id.btnYES).setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    dlg.dismiss();
		    mCurrentJID = jid;
		    MainApplication.sendCommand(jid, "{\"command\":\"startdrawingboardsupported\"}");
		}
	    });

	    dlg.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener()
	    {

		@Override
		public void onClick(View v)
		{
		    dlg.dismiss();
		    MainApplication.sendCommand(jid, "{\"command\":\"startdrawingboardrejected\"}");
		}

	    });

	    dlg.show();
	}
	else if (mPager.getCurrentItem() == 5 && (!mCurrentJID.equalsIgnoreCase(jid)))
	{
	    dlg.findViewById(R.id.btnYES).setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    dlg.dismiss();
		    mCurrentJID = jid;
		    MainApplication.sendCommand(jid, "{\"command\":\"startdrawingboardsupported\"}");
		}
	    });

	    dlg.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener()
	    {

		@Override
		public void onClick(View v)
		{
		    dlg.dismiss();
		    MainApplication.sendCommand(jid, "{\"command\":\"startdrawingboardrejected\"}");
		}

	    });
	    dlg.show();
	}
	else if (mPager.getCurrentItem() == 5 && (mCurrentJID.equalsIgnoreCase(jid)))
	{
	    mCurrentJID = jid;
	    MainApplication.sendCommand(jid, "{\"command\":\"startdrawingboardsupported\"}");
	}
    }

    /**
     * Acts only when the leaving buddy is the current one and the page is chat or the board. On
     * chat the input box is hidden at once. Choosing Yes in either dialog drops the conversation
     * and returns to the buddy list, and on the board it also clears both of the buddy's drawing
     * histories.
     */
    void handleBuddyLeftConversation(String jid)
    {
	if (jid.equalsIgnoreCase(mCurrentJID))
	{
	    if (mPager.getCurrentItem() == 4)
	    {
		mInputText.setVisibility(View.GONE);
		final Dialog dlg = new Dialog(MainActivity.this);
		dlg.setTitle(R.string.dlg_buddy_left_title);
		dlg.setContentView(R.layout.dialog_yes_no_buddyleft);
		dlg.setCancelable(true);
		dlg.findViewById(R.id.btnYES).setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			dlg.dismiss();
			ConversationManager.getInstance().removeConversation(mCurrentJID);
			mCurrentJID = null;
			mPager.setCurrentItem(3);
		    }
		});
		dlg.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener()
		{

		    @Override
		    public void onClick(View v)
		    {
			dlg.dismiss();
		    }

		});
		dlg.show();
	    }
	    else if (mPager.getCurrentItem() == 5)
	    {
		final Dialog dlg = new Dialog(MainActivity.this);
		dlg.setTitle(R.string.dlg_buddy_left_title);
		dlg.setContentView(R.layout.dialog_yes_no_buddyleft);
		dlg.setCancelable(true);
		dlg.findViewById(R.id.btnYES).setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
			dlg.dismiss();

			ConversationManager.getInstance().removeConversation(mCurrentJID);

			DrawingHistoryManager.getInstance().clearDrawing(mCurrentJID, true);
			DrawingHistoryManager.getInstance().clearDrawing(mCurrentJID, false);

			mCurrentJID = "";
			mPager.setCurrentItem(3);
		    }
		});
		dlg.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener()
		{

		    @Override
		    public void onClick(View v)
		    {
			dlg.dismiss();
		    }

		});
		dlg.show();
	    }
	}
    }

    /**
     * Returns the smaller of a and b, or b when they are equal.
     */
    int getSmallest(int a, int b)
    {
	int out = 0;
	if (a < b)
	    out = a;
	else
	    out = b;
	return out;
    }

    /**
     * The board is sized to the smaller width and height of this screen and the current buddy's
     * reported screen, so both sides draw on the same area; the title bar height is then
     * subtracted. For example, own 480x800 and buddy 320x480 with a 48 px title bar give a 320x432
     * board, centred with 7 px side margins and a 10 px bottom margin. Without a buddy profile,
     * the own screen size is used.
     */
    void resetCanvas()
    {
	PBuddy buddy = PBuddyList.getBuddyList().getBuddy(mCurrentJID);
	int screenWidth = MainApplication.getScreenWidth();
	int screenHeight = MainApplication.getScreenHeight();

	if (buddy != null)
	{
	    BuddyProfile buddyProfile = buddy.getProfile();
	    if (buddyProfile != null)
	    {
		screenWidth = getSmallest(buddyProfile.getScreenWidth(), MainApplication.getScreenWidth());
		screenHeight = getSmallest(buddyProfile.getScreenHeight(), MainApplication.getScreenHeight());
	    }
	}
	RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.titleBar);
	MainApplication.TITLE_BAR_HEIGHT = titleBarLayout.getLayoutParams().height;
	Log.d(TAG, "TITLEBAR_HEIGHT=" + MainApplication.TITLE_BAR_HEIGHT);
	screenHeight = screenHeight - MainApplication.TITLE_BAR_HEIGHT;

	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
	rl.addRule(RelativeLayout.CENTER_IN_PARENT);
	rl.leftMargin = 7;
	rl.rightMargin = 7;
	rl.bottomMargin = 10;
	mDrawView.setLayoutParams(rl);
	mDrawView.clearBoard(screenWidth, screenHeight);

    }

    /**
     * Clears this buddy's local history with the false flag and tells the buddy to clear with
     * cleardrawingboard. The canvas is then reset, and on the board page any lines left in history
     * are redrawn.
     */
    void clearDrawingBoard()
    {
	DrawingHistoryManager.getInstance().clearDrawing(mCurrentJID, false);
	MainApplication.sendCommand(mCurrentJID, "{\"command\":\"cleardrawingboard\"}");
	if (mDrawView != null)
	{
	    resetCanvas();
	}

	if (mPager.getCurrentItem() == 5)
	{
	    ArrayList<PLine> lines = DrawingHistoryManager.getInstance().getLines(mCurrentJID);
	    if ((lines != null) && (lines.size() > 0))
	    {
		for (PLine line : lines)
		    mDrawView.drawLine(line);
	    }
	}
    }

    /**
     * Captures the board through its drawing cache and writes it as a PNG named with the current
     * time in milliseconds. Nothing is saved and no message appears when the media folder does not
     * exist. A failed compress shows a toast, while an IO error is only logged.
     */
    void saveDrawingToDisk()
    {
	mDrawView.setDrawingCacheEnabled(true);
	mDrawView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	Bitmap b = mDrawView.getDrawingCache();
	File folder = new File(Utils.getMediaPath());

	if (folder.exists())
	{
	    File imagePath = new File(folder, "DrawithMe_" + System.currentTimeMillis() + ".png");
	    Log.d(TAG, "Image saved at " + imagePath);
	    try (FileOutputStream outfile = new FileOutputStream(imagePath))
	    {
		boolean result = b.compress(Bitmap.CompressFormat.PNG, 95, outfile);
		if (result)
		    Toast.makeText(this, "Drawing saved at " + imagePath, Toast.LENGTH_SHORT).show();
		else
		    Toast.makeText(this, "Drawing could not be saved.", Toast.LENGTH_SHORT).show();
	    }
	    catch (IOException e)
	    {
		Log.d(TAG, e.getMessage());
	    }
	}
	// Clean memory
	mDrawView.setDrawingCacheEnabled(false);
    }

    void showColorPicker()
    {
	// The dialog opens on the current draw color and reports the choice through colorChanged.
	ColorPickerDialog colorDlg = new ColorPickerDialog(this, this, MainApplication.drawColor);
	colorDlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode)
	{
	// Returning from request 8201 restarts location updates, so a fix can be picked up if GPS was
	// just enabled.
	case 8201: // GPS enable request
	{
	    PLocationManager.getInstance().start(this, (MainApplication) getApplication());
	    break;
	}
	}
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
	super.onConfigurationChanged(configuration);
	Log.d(TAG, "Orientation changed " + configuration.orientation);
    }

    /**
     * Dismisses the startup dialog. With internet available, it shows the buddy list if the engine
     * is logged in and the login page otherwise. Without internet, an alert offers offline use and
     * goes to the login page when confirmed.
     */
    @Override
    public void onInternetStatusChange(boolean available)
    {
	Log.d(TAG, "internet check stopped");
	progressDialog.dismiss();
	if (available)
	{
	    Log.d(TAG, "internet available");
	    if (MainApplication.chatEngine.isLoggedIn())
	    {
		mPager.setCurrentItem(3);
		int count = PBuddyList.getBuddyList().getBuddyCount();
		Log.d(TAG, "buddy count " + count);
	    }
	    else
	    {
		mPager.setCurrentItem(0);
	    }
	}
	else
	{
	    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle("Network Alert");
	    alertDialog.setMessage("Internet is not available, still you can use this application and draw in offline mode");
	    alertDialog.setIcon(R.drawable.icon72);
	    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
	    {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		    alertDialog.dismiss();
		    mPager.setCurrentItem(0);
		}
	    });
	    alertDialog.show();
	    Log.d(TAG, "INTERNET NOT AVAILABLE");
	}
    }

    @Override
    public void onPreExecute()
    {
	this.setProgressBarIndeterminateVisibility(true);
	Log.d(TAG, "internet check started");
    }

    /**
     * D-pad keys are consumed here and in onKeyUp, matching the pager's key listener; every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	boolean bHandled = false;
	switch (keyCode)
	{
	case KeyEvent.KEYCODE_DPAD_DOWN:
	case KeyEvent.KEYCODE_DPAD_UP:
	case KeyEvent.KEYCODE_DPAD_LEFT:
	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    bHandled = true;
	    Log.d(TAG, "onKeyDown1 " + keyCode);
	    break;
	default:
	    bHandled = super.onKeyDown(keyCode, event);
	    break;
	}
	return bHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
	boolean bHandled = false;
	switch (keyCode)
	{
	case KeyEvent.KEYCODE_DPAD_DOWN:
	case KeyEvent.KEYCODE_DPAD_UP:
	case KeyEvent.KEYCODE_DPAD_LEFT:
	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    bHandled = true;
	    Log.d(TAG, "onKeyUp1 " + keyCode);
	    break;
	default:
	    bHandled = super.onKeyUp(keyCode, event);
	    break;
	}
	return bHandled;
    }

    /**
     * A chosen color ends erasing: smoothing is restored and, when lastColor is not 0, so is the
     * saved pencil width. For example, after the eraser set width 25, picking red brings back the
     * earlier width. The chosen color then becomes lastColor for the pencil button.
     */
    @Override
    public void colorChanged(int color)
    {
	MainApplication.drawColor = color;
	MainApplication.mPaint.setAntiAlias(true);
	MainApplication.mPaint.setDither(true);
	if (lastColor != 0)
	    MainApplication.mPaint.setStrokeWidth(lastStrokeSize);
	lastColor = color;
    }

    void launchGallery()
    {
	Intent launchGallery = new Intent(MainActivity.this, DrawingGallery.class);
	try
	{
	    startActivity(launchGallery);
	}
	catch (Exception e)
	{
	    Log.d(TAG, "Unable to launch gallery");
	    e.printStackTrace();
	}
    }

    /**
     * Empty input is ignored. The outgoing row is added to the conversation and the list refreshed
     * before the send, so the message appears locally even if sending throws. The send is 4104
     * with jid, text and the row. The input box is cleared in both cases.
     */
    void sendTextMessage()
    {
	String msgText = mInputText.getText().toString();

	if (msgText.length() > 0)
	{
	    Message msg = Message.obtain(null, 4104);
	    Bundle bundle = new Bundle();
	    String to = mCurrentJID;
	    bundle.putString("jid", to);
	    bundle.putString("msg", msgText);
	    msg.setData(bundle);

	    try
	    {
		ConversationRowItem rowItem = new ConversationRowItem();
		rowItem.setIncoming(false);
		rowItem.setText(msgText);
		rowItem.setJid(to);
		// set sex
		rowItem.setSexResId(R.drawable.unknown);
		if (MainApplication.mProfile != null)
		{
		    if (MainApplication.mProfile.getSex() != null)
		    {
			if (MainApplication.mProfile.getSex().equalsIgnoreCase("M"))
			    rowItem.setSexResId(R.drawable.male);
			else
			    rowItem.setSexResId(R.drawable.female);
		    }
		}
		rowItem.setTime(Calendar.getInstance().getTimeInMillis());
		bundle.putParcelable("com.jalletix.conversation.ConversationRowItem", rowItem);
		ConversationManager.getInstance().addConversation(to, rowItem);
		mConvAdapter.notifyDataSetChanged();
		MainApplication.chatEngineMessenger.send(msg);
	    }
	    catch (RemoteException e)
	    {
		Log.d(TAG, e.getMessage());
	    }
	    mInputText.setText("");
	}
    }
}
