/*
 * Talks to the app's chat engine through MainApplication.chatEngineMessenger, with no activity.
 * Each request is an Android Message whose data holds string pairs, and its replyTo handler copies
 * every answer into heard. engineLogin sets the server statics and sends 4096 and then 4101. The
 * tests then wait for answer codes, read what bob's Smack connection receives, and push packets
 * straight into the engine's queues.
 */
package com.jalletix.drawithme.gtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.jalletix.conversation.ConversationManager;
import com.jalletix.conversation.PMessage;
import com.jalletix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;

public class ChatEngineTest extends AppTest
{
	/**
	 * Copies of every reply in arrival order. Replies are handled on the main looper, so they
	 * appear only while waitFor or idle lets it run.
	 */
	final List<Message> heard = new ArrayList<Message>();

	void send(int what, String... keyValues) throws Exception
	{
		// keyValues alternates keys and values, so an odd count would index past the end. For
		// example, send(4104, "jid", BOB, "msg", "yes") puts jid and msg into the data bundle.
		Message message = Message.obtain(null, what);
		for (int i = 0; i < keyValues.length; i += 2)
			message.getData().putString(keyValues[i], keyValues[i + 1]);
		message.replyTo = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				heard.add(Message.obtain(msg));
			}
		});
		MainApplication.chatEngineMessenger.send(message);
	}

	/**
	 * Returns the data of the first reply with that code, or null if none has come yet, so it can
	 * serve as a wait condition.
	 */
	Bundle heard(int what)
	{
		for (Message message : heard)
			if (message.what == what)
				return message.getData();
		return null;
	}

	void engineLogin(String password) throws Exception
	{
		// The engine reads these statics, and resetStatics clears them before each test.
		MainApplication.serverName = "127.0.0.1";
		MainApplication.serverPort = PORT;
		send(4096);
		send(4101, "nickname", ALICE, "password", password);
		// Waits for either of the two codes; each test then asserts which one came.
		waitFor(() -> heard(4103) != null || heard(4108) != null);
	}

	@Test
	public void refusedLoginAnswers4103() throws Exception
	{
		engineLogin("wrong");
		// A wrong password must give 4103 and no 4108, and must leave the engine logged out.
		assertTrue(heard(4103) != null && heard(4108) == null);
		assertFalse(MainApplication.chatEngine.isLoggedIn());
	}

	@Test
	public void commandsTravelBothWays() throws Exception
	{
		engineLogin("alicepass");
		peer();
		// The id holds quotes and a space, so the round trip shows encodeString and decodeString
		// keep the JSON exact.
		String json = "{\"command\":\"line\",\"id\":\"a \\\"b\\\"\"}";
		send(4113, "jid", BOB, "json", json);
		idle();
		// Blocks for up to 10 s on bob's side; the command property must arrive as the integer
		// 4113.
		org.jivesoftware.smack.packet.Message packet = (org.jivesoftware.smack.packet.Message) fromAlice.nextResult(10000);
		assertEquals(4113, packet.getProperty("command"));
		assertEquals(json, Utils.decodeString((String) packet.getProperty("json")));
		// The other direction: bob's command must reach the reply handler with his bare JID and
		// the decoded JSON.
		peerCommand("{\"command\":\"cleardrawingboard\"}");
		waitFor(() -> heard(4113) != null);
		assertEquals(BOB, heard(4113).getString("jid"));
		assertEquals("{\"command\":\"cleardrawingboard\"}", heard(4113).getString("json"));
	}

	@Test
	public void presenceOnAppResourceAsksForProfile() throws Exception
	{
		engineLogin("alicepass");
		// bob signs in on a web resource rather than jalletix.
		XMPPConnection web = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", PORT, "localhost"));
		web.connect();
		web.login("bob", "bobpass", "web");
		waitFor(() -> heard(4102) != null);
		web.disconnect();
		// After the web resource leaves, 4110 names bob while 4111 is still absent.
		waitFor(() -> heard(4110) != null);
		assertEquals(BOB, heard(4110).getString("jid"));
		assertNull(heard(4111));
		peer();
		waitFor(() -> heard(4111) != null);
		assertEquals(BOB, heard(4111).getString("jid"));
		// 4111 comes only once bob is on jalletix, the resource peer() logs in with, and it
		// carries profile set to true.
		assertTrue(heard(4111).getBoolean("profile"));
	}

	@Test
	public void processorsGoOnAfterNoticeWithoutScreenAndFailedSend() throws Exception
	{
		engineLogin("alicepass");
		peer();
		// The incoming messages below are handled with mDateClient cleared.
		MainApplication.mDateClient = null;
		// a notice from the server's own JID, which has no "@"
		org.jivesoftware.smack.packet.Message notice = new org.jivesoftware.smack.packet.Message();
		notice.setBody("maintenance at noon");
		// The add is synchronized on the queue itself, so it does not interleave with other code
		// that locks the same object.
		synchronized (MainApplication.chatEngine.getIncomingMessageQueue())
		{
			MainApplication.chatEngine.getIncomingMessageQueue().add(new PMessage(peer.getChatManager().createChat("localhost", null), notice, null));
		}
		// a text queued on a connection that has dropped
		synchronized (MainApplication.chatEngine.getOutgoingMessageQueue())
		{
			// The chat comes from a connection that never connected, so sending "lost" from the
			// outgoing queue fails.
			MainApplication.chatEngine.getOutgoingMessageQueue().add(new PMessage(new XMPPConnection("localhost").getChatManager().createChat(BOB, null), null, "lost"));
		}
		peerText("still there?");
		// bob's text and alice's reply must still pass through after the notice and the failed
		// send.
		waitFor(() -> ConversationManager.getInstance().getConversation(BOB) != null);
		send(4104, "jid", BOB, "msg", "yes");
		idle();
		// The first chat packet bob reads within 10 s must be the reply.
		assertEquals("yes", ((org.jivesoftware.smack.packet.Message) fromAlice.nextResult(10000)).getBody());
	}
}
