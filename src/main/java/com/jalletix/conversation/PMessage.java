package com.jalletix.conversation;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * One queue item of the chat engine: the chat it belongs to, and a packet and/or a text body.
 */
public class PMessage
{
	private Chat mChat;
	private Message mMessage;
	private String mTextMessage;

	public PMessage(Chat aChat, Message aMessage, String aTextMessage)
	{
		mChat = aChat;
		mMessage = aMessage;
		mTextMessage = aTextMessage;
	}

	public Chat getChat()
	{
		return mChat;
	}

	public Message getMessage()
	{
		return mMessage;
	}

	public String getTextMessage()
	{
		return mTextMessage;
	}
}
