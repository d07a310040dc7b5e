/*
 * Robolectric tests of login and the profile page. Bad input and a refused login give toasts and
 * keep the pager on page 0. Reopening while logged in returns to the login page with the last user
 * id. A saved profile is stored, sent as a command and shown again after a new login.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalletix.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest
{
	/**
	 * Fills both fields, taps login, calls idle, then returns the latest toast's text.
	 */
	String tryLogin(String user, String password)
	{
		((EditText) activity.findViewById(R.id.userId)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginErrorsGiveToasts() throws Exception
	{
		// Points the login at the local test server instead of the JID's domain; see
		// ChatEngine.login.
		MainApplication.serverName = "127.0.0.1";
		MainApplication.serverPort = PORT;
		start();
		// A user id without a domain gives the nickname restriction toast.
		assertEquals(activity.getString(R.string.txt_nickname_restriction), tryLogin("alice", "alicepass"));
		assertEquals("Password cannot be empty", tryLogin(ALICE, ""));
		assertEquals(0, activity.mPager.getCurrentItem());
		EditText password = activity.findViewById(R.id.password);
		password.setText("wrong");
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The refused login answers from ChatEngine's login thread, so the test polls for the
		// toast instead of reading it once.
		waitFor(() -> "Please choose different nick name".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MainApplication.chatEngine.isLoggedIn());
	}

	@Test
	public void logoutShowsLoginPage() throws Exception
	{
		login();
		// The app reopened while logged in: the offline alert leads to the login page, which offers the last user id.
		start();
		assertEquals(ALICE, ((EditText) activity.findViewById(R.id.userId)).getText().toString());
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals(0, activity.mPager.getCurrentItem());
		assertFalse(MainApplication.chatEngine.isLoggedIn());
	}

	@Test
	public void saveProfileStoresSendsAndShowsIt() throws Exception
	{
		login();
		peer();
		activity.findViewById(R.id.radioMale).performClick();
		((SeekBar) activity.findViewById(R.id.distance)).setProgress(30);
		activity.findViewById(R.id.btnSave).performClick();
		// Saving moves the pager to page 3.
		assertEquals(3, activity.mPager.getCurrentItem());
		// The profile is stored under the preference key "profile" and parsed back here.
		BuddyProfile saved = new BuddyProfile(Utils.getInstance(activity).retrieve("profile"));
		assertEquals("M", saved.getSex());
		assertEquals(30, saved.getDistance());
		assertEquals("M", nextCommand("profile").getString("sex"));
		MainApplication.chatEngine.logout();
		login();
		// After logging in again, left menu item 0 opens page 2, which shows the stored values.
		tapMenuItem(activity.findViewById(R.id.leftmenu), 0);
		assertEquals(2, activity.mPager.getCurrentItem());
		assertTrue(((CompoundButton) activity.findViewById(R.id.radioMale)).isChecked());
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.distance)).getProgress());
	}
}
