/*
 * Drives the buddy list's first row and the conversation view's top bar through bob's presence,
 * vCard and profile. alice logs in through the app and bob through his own Smack connection. Each
 * test logs in with a saved profile, brings bob online, then waits on the row's TextView texts or
 * on views the app updates. The waits are needed because those updates reach the views through the
 * main looper.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;

public class BuddyListTest extends AppTest
{
	/**
	 * Fetched again on each call rather than kept, so every wait sees the child the list view
	 * holds at that moment.
	 */
	View row()
	{
		return activity.mBuddyListView.getChildAt(0);
	}

	/**
	 * Robolectric records the resource a drawable was created from, which lets the icon be
	 * compared with R.drawable ids.
	 */
	int statusIcon()
	{
		return shadowOf(((ImageView) row().findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowShowsBobsPresence() throws Exception
	{
		loginWithProfile();
		peer();
		// The row has four TextViews. The second shows bob's JID while he has no status text, and
		// the third stays empty until his profile arrives; the last test shows it becoming Male.
		waitFor(() -> texts(row()).equals("bob\nbob@localhost\n\n\n"));
		assertEquals(R.drawable.buddy_available, statusIcon());
		assertEquals(View.VISIBLE, row().findViewById(R.id.imgDraw).getVisibility());
		// An away presence at priority 0 with status text: the second line must switch to the text
		// and the icon to away.
		peer.sendPacket(new Presence(Presence.Type.available, "drawing", 0, Presence.Mode.away));
		waitFor(() -> texts(row()).startsWith("bob\ndrawing\n"));
		assertEquals(R.drawable.buddy_away, statusIcon());
		// bob also online elsewhere, with a higher priority: no draw icon
		XMPPConnection phone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", PORT, "localhost"));
		phone.connect();
		phone.login("bob", "bobpass", "phone");
		// Priority 1 ranks above the jalletix resource's 0, and the draw icon must then hide.
		phone.sendPacket(new Presence(Presence.Type.available, null, 1, null));
		waitFor(() -> row().findViewById(R.id.imgDraw).getVisibility() == View.GONE);
		phone.disconnect();
		// With both resources gone, the second line falls back to the JID and the icon to offline.
		peer.disconnect();
		waitFor(() -> texts(row()).startsWith("bob\nbob@localhost\n"));
		assertEquals(R.drawable.buddy_offline, statusIcon());
	}

	@Test
	public void openBobShowsTitleInputAndAvatar() throws Exception
	{
		loginWithProfile();
		peer();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 PNG is saved as bob's vCard avatar, and its width of 4 is checked after the
		// reopening.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		VCard card = new VCard();
		card.setAvatar(png.toByteArray());
		card.save(peer);
		openBob();
		assertEquals("bob", activity.mCurrentConversationTitle.getText().toString());
		assertEquals(View.VISIBLE, activity.mInputText.getVisibility());
		// the photo fetched on the first opening shows on the next
		waitFor(() -> PBuddyList.getBuddyList().getBuddy(BOB).getAvatarBitmap() != null);
		// Going back makes openBob pass through the buddy list again, this time with the avatar
		// already fetched.
		activity.onBackPressed();
		openBob();
		assertEquals(View.VISIBLE, activity.conversationViewAvatar.getVisibility());
		assertEquals(4, ((BitmapDrawable) activity.conversationViewAvatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void bobsProfileUpdatesBuddyAndTopBar() throws Exception
	{
		loginWithProfile();
		peer();
		openBob();
		// The share button is hidden until bob's profile command arrives; that command must show
		// it and the profile button.
		assertEquals(View.GONE, activity.findViewById(R.id.btnShareboard).getVisibility());
		BuddyProfile profile = new BuddyProfile();
		profile.mSex = "M";
		peerCommand(profile.toJSON());
		waitFor(() -> activity.findViewById(R.id.btnShareboard).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMyProfile).getVisibility());
		assertEquals("M", PBuddyList.getBuddyList().getBuddy(BOB).getProfile().getSex());
		activity.onBackPressed();
		// Back on the list, the row's third line now holds the caption for the sex in the profile.
		waitFor(() -> texts(row()).equals("bob\nbob@localhost\nMale\n\n"));
	}
}
