/*
 * Singleton registry of chat buddies keyed by bare JID, backed by static maps that every caller
 * shares. addBuddy and updateBuddy set each buddy's name and email before storing it, the read
 * methods use whichever map drawOnly selects, and removal clears an entry from both maps. Most
 * methods lock on the single instance.
 */
package com.jalletix.drawithme.gtalk;

import com.jalletix.utils.Log;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Two maps keyed by bare JID: every buddy, and only those whose resource is "jalletix". drawOnly
 * picks which map the reads use.
 */
public class PBuddyList
{

	private static PBuddyList mInstance = null;
	private final String TAG = PBuddyList.class.getSimpleName();
	private static Hashtable<String, PBuddy> mBuddyHash = new Hashtable<String, PBuddy>();
	private static Hashtable<String, PBuddy> mDrawBuddyHash = new Hashtable<String, PBuddy>();
	private static boolean drawOnly = false;

	private PBuddyList ()
	{

	}

	public void setDrawOnlyBuddies(boolean drawOnly) {
		PBuddyList.drawOnly = drawOnly;
	}


	public synchronized void reset() {
		mBuddyHash.clear();
		mDrawBuddyHash.clear();

	}


	public static synchronized PBuddyList getBuddyList()
	{
		if (mInstance == null)
		{
			mInstance = new PBuddyList();
		}

		return mInstance;

	}

	public PBuddy getBuddy(String jid)
	{
		synchronized (this) {
			PBuddy buddy = null;

			if (jid != null) {
				String [] tokens = jid.split("/");
				if (drawOnly) {
				buddy = mDrawBuddyHash.get(tokens[0]);
				} else {
					buddy = mBuddyHash.get(tokens[0]);
				}
			}

			return buddy;

		}
	}

	public void addBuddy(PBuddy aBuddy)
	{
		synchronized (this) {
			String [] tokens;
			tokens = aBuddy.email.split("@");
			aBuddy.name = tokens[0];
			
			
			tokens = aBuddy.email.split("/");
			
			aBuddy.email = tokens[0];
			
			
			mBuddyHash.put(tokens[0], aBuddy);

			if (aBuddy.getResource() != null) {
				if (aBuddy.getResource().compareToIgnoreCase("jalletix") == 0) {
					mDrawBuddyHash.put(tokens[0], aBuddy);
				}
			}
			

		}

	}

	public void updateBuddy(PBuddy aBuddy)
	{
		synchronized (this) {
			if (aBuddy != null)
			{
				if (aBuddy.email != null)
				{
					String [] tokens;
					tokens = aBuddy.email.split("@");
					aBuddy.name = tokens[0];
					
					
					
					
					tokens = aBuddy.email.split("/");
					
					aBuddy.email = tokens[0];
					mBuddyHash.put(tokens[0], aBuddy);

					if (aBuddy.getResource() != null) {
						if (aBuddy.getResource().compareToIgnoreCase("jalletix") == 0) {
			
							mDrawBuddyHash.put(tokens[0], aBuddy);
						}
					}

				}
			}
			else {
				Log.d(TAG, "Buddy is null");
			}

		}
	}

	public int getBuddyCount()
	{
		int count = 0;
		 if (drawOnly) {
		count = mDrawBuddyHash.size();
		 } else {
		 count = mBuddyHash.size();
		 }

		return count;
	}

	/**
	 * The jid is used as the key unchanged, so it must already be bare, unlike in getBuddy.
	 */
	public void removeBuddy(String jid)
	{
		synchronized (this) {
			mBuddyHash.remove(jid);
			mDrawBuddyHash.remove(jid);

		}
	}

	public void removeAll()
	{
		synchronized (this) {
			mBuddyHash.clear();
			mDrawBuddyHash.clear();

		}
	}

	/**
	 * Returns the keys of the selected map sorted alphabetically; an empty map gives an empty
	 * array.
	 */
	public String[] getBuddies()
	{
		synchronized (this) {
			String[] buddyArray = null;
			if(drawOnly) {
				buddyArray = mDrawBuddyHash.keySet().toArray(new String[0]);
				Arrays.sort(buddyArray);

			} else {
				buddyArray = mBuddyHash.keySet().toArray(new String[0]);
				Arrays.sort(buddyArray);
			}
			return buddyArray;
		}
	}

}
