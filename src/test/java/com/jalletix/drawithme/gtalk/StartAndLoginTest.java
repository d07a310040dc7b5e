/*
 * Checks where starting and logging in land. Starting shows a Network Alert dialog and stays on
 * page 0, a first login opens the profile page 2, and loginWithProfile opens the buddy list page
 * 3. The right menu's first item opens the board on page 5.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartAndLoginTest extends AppTest
{
	@Test
	public void startShowsNetworkAlertThenLoginPage() throws Exception
	{
		assertNotNull(MainApplication.mPaint);
		start();
		assertEquals("Network Alert", org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(0, activity.mPager.getCurrentItem());
	}

	@Test
	public void firstLoginGoesToProfilePage() throws Exception
	{
		login();
		assertEquals(2, activity.mPager.getCurrentItem());
	}

	@Test
	public void laterLoginGoesToBuddyList() throws Exception
	{
		loginWithProfile();
		assertEquals(3, activity.mPager.getCurrentItem());
	}

	@Test
	public void drawAloneFromRightMenu() throws Exception
	{
		start();
		tapMenuItem(activity.findViewById(R.id.rightmenu), 0);
		assertEquals(5, activity.mPager.getCurrentItem());
	}
}
