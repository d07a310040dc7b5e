/*
 * Exercises the chat page through the UI, with alice in the app and bob on his Smack connection.
 * The tests cover sending from the input, receiving into the open conversation, the
 * pending-message star for a buddy other than the one shown, and the dialog shown when bob goes
 * offline. Views are driven with performClick, then the tests wait until packets from the server
 * have been handled on the main looper.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.jalletix.conversation.ConversationManager;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

public class ChatTest extends AppTest
{
	/**
	 * The message list on the conversation page, whose rows texts() reads.
	 */
	View chat()
	{
		return activity.findViewById(R.id.chat);
	}

	/** bob, on the app, sends a male profile: his rows get the sex icon, his top bar the share button. */
	void bobSendsProfile() throws Exception
	{
		BuddyProfile profile = new BuddyProfile();
		profile.mSex = "M";
		peerCommand(profile.toJSON());
		// Waiting for the stored profile keeps later steps from racing the command.
		waitFor(() -> PBuddyList.getBuddyList().getBuddy(BOB).getProfile() != null);
	}

	@Test
	public void sendTextShowsRowAndReachesBob() throws Exception
	{
		loginWithProfile();
		peer();
		openBob();
		EditText input = (EditText) activity.findViewById(R.id.input);
		View send = activity.findViewById(R.id.sendMessage);
		// Pressing send with an empty input must create no conversation.
		send.performClick();
		idle();
		assertNull(ConversationManager.getInstance().getConversation(BOB));
		input.setText("hello bob");
		send.performClick();
		idle();
		assertTrue(texts(chat()).contains("hello bob"));
		// After a real send the row shows in the chat and the input is cleared.
		assertEquals("", input.getText().toString());
		Message message;
		// Packets with no body, such as profile commands, are skipped until the first text
		// arrives.
		while ((message = (Message) fromAlice.nextResult(10000)).getBody() == null)
			;
		// The empty send came first: had it gone out, bob's first text would be empty.
		assertEquals("hello bob", message.getBody());
	}

	@Test
	public void receiveTextOpensChatVibratesAndNotifiesWithoutScreen() throws Exception
	{
		loginWithProfile();
		peer();
		bobSendsProfile();
		peerText("hi alice");
		// An incoming text must move the pager to page 4 with bob's conversation open.
		waitFor(() -> activity.mPager.getCurrentItem() == 4 && texts(chat()).contains("hi alice"));
		assertEquals(BOB, activity.mCurrentJID);
		// The row's image view is shown for bob, whose profile arrived just before.
		assertEquals(View.VISIBLE, chat().findViewById(R.id.image).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShareboard).getVisibility());
		// The vibrator shadow keeps the last duration asked for: 500 ms.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// With mDateClient cleared, the next text must appear as exactly one notification carrying
		// its body.
		MainApplication.mDateClient = null;
		peerText("anyone?");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		assertEquals("anyone?", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void messageFromOtherBuddyLightsStarThatOpensIt() throws Exception
	{
		loginWithProfile();
		peer();
		bobSendsProfile();
		// Points the open conversation at another JID, so bob's text can only mark him as pending.
		activity.mCurrentJID = "carol@localhost";
		activity.mPager.setCurrentItem(4);
		idle();
		peerText("psst");
		waitFor(() -> ConversationManager.getInstance().getPendingConversationBuddies().contains(BOB));
		View star = activity.findViewById(R.id.newMsgOtherBuddy);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertEquals("carol@localhost", activity.mCurrentJID);
		// The star's menu holds one row per pending buddy; tapping bob's row opens his
		// conversation and empties the pending set.
		android.view.ViewGroup menu = openMenu(star);
		assertEquals("bob\n", texts(menu));
		menu.getChildAt(0).performClick();
		waitFor(() -> ConversationManager.getInstance().getPendingConversationBuddies().isEmpty());
		assertEquals(BOB, activity.mCurrentJID);
		assertEquals(4, activity.mPager.getCurrentItem());
		assertTrue(texts(chat()).contains("psst"));
	}

	@Test
	public void buddyLeftDialogClosesConversation() throws Exception
	{
		loginWithProfile();
		peer();
		openBob();
		peerText("bye");
		waitFor(() -> texts(chat()).contains("bye"));
		// bob's only resource leaves while the conversation is open; the dialog must appear and
		// the input must hide.
		peer.disconnect();
		String title = activity.getString(R.string.dlg_buddy_left_title);
		// The wait matches on the title because latestDialog may return an older dialog until the
		// new one shows.
		waitFor(() -> title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.input).getVisibility());
		// Confirming removes the conversation and returns the pager to page 3.
		dialog.findViewById(R.id.btnYES).performClick();
		idle();
		assertNull(ConversationManager.getInstance().getConversation(BOB));
		assertEquals(3, activity.mPager.getCurrentItem());
	}
}
