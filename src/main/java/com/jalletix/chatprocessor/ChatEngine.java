/*
 * Runs the app's XMPP session and links it to the UI through numbered messages. Requests arrive in
 * handleMessage. Login and avatar fetches run on short-lived threads, while text and commands
 * become PMessage items on the outgoing queue. Smack callbacks in XmppListener add received
 * messages to the incoming queue and refresh PBuddyList. Both queues are shared with the
 * processors started by run(), and each add locks the list it adds to. Every answer to the UI goes
 * out through broadcastToClients.
 */
package com.jalletix.chatprocessor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.jalletix.conversation.PMessage;
import com.jalletix.drawithme.gtalk.MainActivity;
import com.jalletix.drawithme.gtalk.MainApplication;
import com.jalletix.drawithme.gtalk.PBuddy;
import com.jalletix.drawithme.gtalk.PBuddyList;
import com.jalletix.drawithme.gtalk.R;
import com.jalletix.utils.Log;
import com.jalletix.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * The XMPP side of the app. As a Handler it takes the UI's messages on the thread that made it;
 * run() starts the incoming and outgoing processors on threads of their own. Replies go to every
 * registered client through broadcastToClients.
 */
public class ChatEngine extends Handler implements Runnable
{
	private final String TAG = ChatEngine.class.getSimpleName();
	/** The resource this app signs in with, and by which it knows buddies running it. */
	public static final String RESOURCE = "jalletix";

	private Context mContext = null;
	private XMPPConnection mConnection = null;
	/**
	 * The processors reach these lists through the getters, so any reader should lock the same
	 * list object.
	 */
	private ArrayList<PMessage> mIncomingMessageQueue = new ArrayList<PMessage>();
	private ArrayList<PMessage> mOutgoingMessageQueue = new ArrayList<PMessage>();
	/** One chat a bare JID, so the processors always see the buddy's bare JID as participant. */
	private Hashtable<String, Chat> mChats = new Hashtable<String, Chat>();
	/**
	 * The same listener object serves chats, messages, the roster and the connection, so logout
	 * can remove exactly the connection listener that login added.
	 */
	private XmppListener mListener = new XmppListener();

	public ChatEngine(Context aContext)
	{
		mContext = aContext;
	}

	@Override
	public void run()
	{
		// The processors are Handlers, so they are made here once this thread has a Looper.
		Looper.prepare();
		// Both processors get this engine, which exposes the queues and broadcastToClients to
		// them.
		new Thread(new IncomingProcessor(this)).start();
		new Thread(new OutgoingProcessor(this)).start();
		// From here this thread only runs its message loop; nothing after this call runs until the
		// Looper quits.
		Looper.loop();
	}

	@Override
	public void handleMessage(Message msg)
	{
		final Bundle data = msg.getData();
		switch (msg.what)
		{
		case 4096: // register
			// broadcastToClients walks mClients from other threads, so every change is made under
			// its lock.
			synchronized (MainApplication.mClients)
			{
				MainApplication.mClients.add(msg.replyTo);
			}
			break;
		case 4097: // unregister
			synchronized (MainApplication.mClients)
			{
				MainApplication.mClients.remove(msg.replyTo);
			}
			break;
		// Connecting and signing in do network I/O, which would block the handler's thread for the
		// whole login.
		case 4101: // login, off this thread
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					login(data.getString("nickname"), data.getString("password"));
				}
			}).start();
			break;
		case 4104: // send text
			// While not connected, the text is dropped and no reply is sent; see send.
			send(data.getString("jid"), null, data.getString("msg"));
			break;
		case 4109: // refresh buddies
			// Skipped while logged out, because updateBuddies reads mConnection's roster.
			if (isLoggedIn())
			{
				updateBuddies();
				broadcastToClients(Message.obtain(null, 4102));
			}
			break;
		case 4113: // send command
		{
			org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
			// The command code travels as a packet property, and the JSON is sent as Base64 of its
			// UTF-8 bytes; no text body is set.
			packet.setProperty("command", 4113);
			packet.setProperty("json", Utils.encodeString(data.getString("json")));
			send(data.getString("jid"), packet, null);
			break;
		}
		case 4120: // status-bar notification
			showNotification(data.getString("jid"), data.getString("BLINDDATE_MESSAGE"));
			break;
		case 4124: // fetch avatar, off this thread
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					fetchAvatar(data.getString("jid"));
				}
			}).start();
			break;
		default:
			// Codes not listed fall through to Handler's default, which does nothing with them.
			super.handleMessage(msg);
		}
	}

	/**
	 * Connects to MainApplication.serverName / serverPort when set, else to the JID's own domain,
	 * and answers 4108 once the roster is in PBuddyList, or 4103 when refused.
	 */
	void login(String aUserId, String aPassword)
	{
		String service = StringUtils.parseServer(aUserId);
		String host = (MainApplication.serverName != null) ? MainApplication.serverName : service;
		int port = (MainApplication.serverPort != 0) ? MainApplication.serverPort : 5222;
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(host, port, service));
		try
		{
			connection.connect();
			connection.login(StringUtils.parseName(aUserId), aPassword, RESOURCE);
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
			// Disconnecting also drops a socket left open when connect worked but login was
			// refused.
			connection.disconnect();
			broadcastToClients(Message.obtain(null, 4103));
			return;
		}
		// Chats belong to the connection that made them, so chats of an earlier session are
		// forgotten before new ones are made.
		mChats.clear();
		connection.getChatManager().addChatListener(mListener);
		connection.addConnectionListener(mListener);
		connection.getRoster().addRosterListener(mListener);
		// Published only after the listeners are attached; until here isConnected and isLoggedIn
		// still report on the previous connection, or false.
		mConnection = connection;
		// Emptied before refilling, so buddies of an earlier account don't remain.
		PBuddyList.getBuddyList().reset();
		updateBuddies();
		broadcastToClients(Message.obtain(null, 4108));
	}

	public void logout()
	{
		final XMPPConnection connection = mConnection;
		// Cleared first, so isLoggedIn turns false at once and presenceChanged ignores callbacks
		// that arrive during the disconnect.
		mConnection = null;
		if (connection != null)
		{
			// A logout is no dropped connection: the login page is not asked for.
			connection.removeConnectionListener(mListener);
			// Disconnecting does network I/O, so it runs off the caller's thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					connection.disconnect();
				}
			}).start();
		}
	}

	public boolean isConnected()
	{
		XMPPConnection connection = mConnection;
		return (connection != null) && connection.isConnected();
	}

	public boolean isLoggedIn()
	{
		XMPPConnection connection = mConnection;
		// A connection that is open but not yet authenticated counts as connected, not as logged
		// in.
		return (connection != null) && connection.isAuthenticated();
	}

	public ArrayList<PMessage> getIncomingMessageQueue()
	{
		return mIncomingMessageQueue;
	}

	public ArrayList<PMessage> getOutgoingMessageQueue()
	{
		return mOutgoingMessageQueue;
	}

	public void displayAlert(String message, String caption, boolean flag)
	{
		Message alert = Message.obtain(null, 4117);
		Bundle bundle = new Bundle();
		bundle.putString("ALERTMSG", message);
		bundle.putString("CAPTION", caption);
		bundle.putBoolean("ACTION", flag);
		alert.setData(bundle);
		broadcastToClients(alert);
	}

	/**
	 * Sends a copy of msg to every registered client; a client that can't be reached is dropped.
	 */
	public void broadcastToClients(Message msg)
	{
		synchronized (MainApplication.mClients)
		{
			// Walking backwards means removing index i shifts only entries already visited; a
			// forward walk would skip the client after each removed one.
			for (int i = MainApplication.mClients.size() - 1; i >= 0; i--)
			{
				try
				{
					// Each client gets its own copy made by Message.obtain(msg), and the caller
					// keeps the original.
					MainApplication.mClients.get(i).send(Message.obtain(msg));
				}
				catch (RemoteException e)
				{
					MainApplication.mClients.remove(i);
				}
			}
		}
	}

	private void send(String jid, org.jivesoftware.smack.packet.Message packet, String text)
	{
		// Nothing is queued while disconnected, and the caller isn't told.
		if (isConnected())
		{
			PMessage item = new PMessage(getChat(jid), packet, text);
			synchronized (mOutgoingMessageQueue)
			{
				mOutgoingMessageQueue.add(item);
			}
		}
	}

	private Chat getChat(String jid)
	{
		String bareJid = StringUtils.parseBareAddress(jid);
		// The lookup and the put happen under one lock because send and processMessage run on
		// different threads; otherwise both could create a chat for the same JID.
		synchronized (mChats)
		{
			Chat chat = mChats.get(bareJid);
			if (chat == null)
			{
				// No message listener is passed here; XmppListener.chatCreated attaches one when
				// the chat manager reports the new chat.
				chat = mConnection.getChatManager().createChat(bareJid, null);
				mChats.put(bareJid, chat);
			}
			return chat;
		}
	}

	/**
	 * Puts every roster entry into PBuddyList with its best presence, keeping known buddies'
	 * profiles and avatars.
	 */
	private void updateBuddies()
	{
		// Needs a live connection; callers check isLoggedIn first or call this right after login
		// sets mConnection.
		Roster roster = mConnection.getRoster();
		for (RosterEntry entry : roster.getEntries())
		{
			updateBuddy(roster, entry.getUser());
		}
	}

	private PBuddy updateBuddy(Roster roster, String jid)
	{
		String bareJid = StringUtils.parseBareAddress(jid);
		// An existing PBuddy is reused, so its name, profile and avatar survive the refresh.
		PBuddy buddy = PBuddyList.getBuddyList().getBuddy(bareJid);
		if (buddy == null)
		{
			buddy = new PBuddy(bareJid);
		}
		// The roster gives one best presence across all of the bare JID's resources.
		buddy.presence = roster.getPresence(bareJid);
		PBuddyList.getBuddyList().updateBuddy(buddy);
		return buddy;
	}

	private void fetchAvatar(String jid)
	{
		PBuddy buddy = PBuddyList.getBuddyList().getBuddy(jid);
		try
		{
			VCard vCard = new VCard();
			// Loading the vCard is a network round trip, run on its own thread from handleMessage;
			// any failure is only logged.
			vCard.load(mConnection, StringUtils.parseBareAddress(jid));
			byte[] avatar = vCard.getAvatar();
			// Clients hear 4102 only when a known buddy's vCard carried a photo.
			if ((buddy != null) && (avatar != null))
			{
				// decodeByteArray gives null for bytes it can't decode, which clears any earlier
				// avatar.
				buddy.avatar = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
				broadcastToClients(Message.obtain(null, 4102));
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, e.getMessage());
		}
	}

	private void showNotification(String jid, String text)
	{
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens MainActivity.
		PendingIntent pending = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), 0);
		Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.icon72)
				.setContentTitle(jid).setContentText(text).setContentIntent(pending).setAutoCancel(true).build();
		// The id is fixed, so each new notification replaces the one shown; auto-cancel removes it
		// once tapped.
		manager.notify(4120, notification);
	}

	/**
	 * Smack's callbacks: every chat hands its messages to the incoming queue under the chat of the
	 * bare JID; presence changes update PBuddyList and the clients; a dropped connection shows the
	 * login page.
	 */
	private class XmppListener implements ChatManagerListener, MessageListener, RosterListener, ConnectionListener
	{
		@Override
		public void chatCreated(Chat chat, boolean createdLocally)
		{
			// Every chat, whether opened here or by the buddy, gets this listener, so its messages
			// reach processMessage.
			chat.addMessageListener(this);
		}

		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message)
		{
			// The queue item carries the engine's own chat for the bare JID, not the chat Smack
			// opened.
			PMessage item = new PMessage(getChat(chat.getParticipant()), message, null);
			synchronized (mIncomingMessageQueue)
			{
				mIncomingMessageQueue.add(item);
			}
		}

		@Override
		public void presenceChanged(Presence presence)
		{
			// Read once into a local, because logout or a dropped connection can null mConnection
			// while this runs.
			XMPPConnection connection = mConnection;
			if (connection == null)
				return;
			PBuddy buddy = updateBuddy(connection.getRoster(), presence.getFrom());
			broadcastToClients(Message.obtain(null, 4102));
			Message update = null;
			Bundle bundle = new Bundle();
			bundle.putString("jid", buddy.getEmail());
			if (presence.isAvailable() && RESOURCE.equalsIgnoreCase(StringUtils.parseResource(presence.getFrom())))
			{
				update = Message.obtain(null, 4111);
				bundle.putBoolean("profile", true);
			}
			else if (!buddy.getPresence().isAvailable())
			{
				// Sent only when the buddy's best presence is unavailable. If bob's phone goes
				// offline while his RESOURCE session stays on, nothing is sent beyond 4102.
				update = Message.obtain(null, 4110);
			}
			if (update != null)
			{
				update.setData(bundle);
				broadcastToClients(update);
			}
		}

		@Override
		public void entriesAdded(Collection<String> addresses)
		{
			// Posted to this Handler as 4109 instead of refreshing here, so updateBuddies runs on
			// the handler's thread.
			sendEmptyMessage(4109);
		}

		@Override
		public void entriesUpdated(Collection<String> addresses)
		{
			sendEmptyMessage(4109);
		}

		@Override
		public void entriesDeleted(Collection<String> addresses)
		{
			// Removed here because updateBuddies only adds and updates entries; deleted ones would
			// otherwise stay in PBuddyList.
			for (String jid : addresses)
			{
				PBuddyList.getBuddyList().removeBuddy(StringUtils.parseBareAddress(jid));
			}
			sendEmptyMessage(4109);
		}

		@Override
		public void connectionClosedOnError(Exception e)
		{
			Log.d(TAG, e.getMessage());
			// Clearing the connection makes isLoggedIn false. logout removes this listener first,
			// so this runs only for drops that logout didn't cause.
			mConnection = null;
			broadcastToClients(Message.obtain(null, 4123));
		}

		@Override
		public void connectionClosed()
		{
		}

		@Override
		public void reconnectingIn(int seconds)
		{
		}

		@Override
		public void reconnectionSuccessful()
		{
		}

		@Override
		public void reconnectionFailed(Exception e)
		{
		}
	}
}
