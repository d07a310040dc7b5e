package com.jalletix.drawithme.gtalk;

import android.graphics.Bitmap;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A roster entry: its JID, the name PBuddyList gives it, the profile it sent, its best presence
 * and its vCard photo.
 */
public class PBuddy
{
	String email;
	String name;
	BuddyProfile profile;
	public Presence presence;
	public Bitmap avatar;

	public PBuddy(String aEmail)
	{
		email = aEmail;
	}

	public String getName()
	{
		return name;
	}

	public String getEmail()
	{
		return email;
	}

	public BuddyProfile getProfile()
	{
		return profile;
	}

	/**
	 * The resource of the current presence, null while none is known.
	 */
	public String getResource()
	{
		return (presence == null) ? null : StringUtils.parseResource(presence.getFrom());
	}

	public Presence getPresence()
	{
		return presence;
	}

	public Bitmap getAvatarBitmap()
	{
		return avatar;
	}
}
