package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalletix.conversation.ConversationManager;
import com.jalletix.drawingboard.DrawingHistoryManager;
import com.jalletix.utils.Utils;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its manifest declares it, against the local XMPP server (README): the app
 * signs in as alice, and a plain Smack connection plays bob, the peer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest
{
	static final String ALICE = "alice@localhost";
	static final String BOB = "bob@localhost";
	/** The local server's port: 5222 as .ci/run starts it. */
	static final int PORT = Integer.getInteger("xmpp.port", 5222);

	protected MainActivity activity;
	protected XMPPConnection peer;
	protected PacketCollector fromAlice;

	@Before
	public void resetStatics()
	{
		// Static state outlives a test.
		MainApplication.mClients.clear();
		MainApplication.mBuddyListAdapter = null;
		MainApplication.mProfile = null;
		MainApplication.serverName = null;
		MainApplication.serverPort = 0;
		MainApplication.drawColor = Color.WHITE;
		MainApplication.mLines.clear();
		PBuddyList.getBuddyList().reset();
		ConversationManager.getInstance().reset();
		ConversationManager.getInstance().getPendingConversationBuddies().clear();
		DrawingHistoryManager.getInstance().reset();
	}

	@After
	public void logout()
	{
		MainApplication.chatEngine.logout();
		if (peer != null)
			peer.disconnect();
	}

	/** Waits, letting the main looper run, until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher activity past the internet check; offline here, so its alert is confirmed. */
	MainActivity start() throws Exception
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !activity.progressDialog.isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return activity;
	}

	/** config.txt points the app at the local server; then alice logs in. */
	MainActivity login() throws Exception
	{
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("config.txt", 0))
		{
			out.write(("127.0.0.1:" + PORT).getBytes());
		}
		start();
		((EditText) activity.findViewById(R.id.userId)).setText(ALICE);
		((EditText) activity.findViewById(R.id.password)).setText("alicepass");
		activity.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> activity.mPager.getCurrentItem() > 1);
		return activity;
	}

	/** Logs in with a saved profile, so that the app sends it to buddies on its resource. */
	MainActivity loginWithProfile() throws Exception
	{
		BuddyProfile profile = new BuddyProfile();
		profile.mSex = "F";
		Utils.getInstance(RuntimeEnvironment.getApplication()).save("profile", profile.toJSON());
		return login();
	}

	/** bob online on the app's resource; what alice sends him is collected. */
	XMPPConnection peer() throws Exception
	{
		peer = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", PORT, "localhost"));
		peer.connect();
		fromAlice = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		peer.login("bob", "bobpass", "jalletix");
		waitFor(() -> PBuddyList.getBuddyList().getBuddy(BOB) != null
				&& PBuddyList.getBuddyList().getBuddy(BOB).getPresence().isAvailable());
		return peer;
	}

	/** bob sends a command in the wire format. */
	void peerCommand(String json)
	{
		Message message = new Message(ALICE + "/jalletix", Message.Type.chat);
		message.setProperty("command", 4113);
		message.setProperty("json", Utils.encodeString(json));
		peer.sendPacket(message);
	}

	void peerText(String text)
	{
		Message message = new Message(ALICE + "/jalletix", Message.Type.chat);
		message.setBody(text);
		peer.sendPacket(message);
	}

	/** The next command from alice to bob whose "command" is the one named (10 s at most). */
	JSONObject nextCommand(String command) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			idle();
			Message message = (Message) fromAlice.nextResult(100);
			if (message != null && message.getProperty("json") != null)
			{
				JSONObject json = new JSONObject(Utils.decodeString((String) message.getProperty("json")));
				if (json.getString("command").equals(command))
					return json;
			}
		}
		throw new AssertionError("no " + command + " from alice");
	}

	/** Opens the conversation with bob from the buddy list, as a tap does. */
	void openBob() throws Exception
	{
		activity.mBuddyListView.performItemClick(null, 0, 0);
		waitFor(() -> activity.mPager.getCurrentItem() == 4);
	}

	/** The text of every TextView under a view. */
	static String texts(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder builder = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				builder.append(texts(((ViewGroup) view).getChildAt(i)));
		return builder.toString();
	}

	static Dialog latestDialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the quick-action menu of a button; the menu's rows, in order. */
	static ViewGroup openMenu(View button)
	{
		button.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
	}

	/** Taps the menu row at that position, as a user does. */
	static void tapMenuItem(View button, int position)
	{
		openMenu(button).getChildAt(position).performClick();
		idle();
	}
}
