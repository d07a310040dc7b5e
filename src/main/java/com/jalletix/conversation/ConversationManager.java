/*
 * Keeps in-memory message history per jid, plus a list of jids that have pending conversations.
 * Both live in static collections reached through one lazily created instance. Rows are appended
 * per jid, and the stored lists are handed out directly, not as copies.
 */
package com.jalletix.conversation;

import java.util.ArrayList;
import java.util.Hashtable;

public class ConversationManager 
{
	private static ConversationManager mInstance = null;
	private static Hashtable<String,ArrayList<ConversationRowItem>> mConversationTable = new Hashtable<String,ArrayList<ConversationRowItem>>();
	private static ArrayList<String> mNewBuddies = new ArrayList<String>();
	
	private ConversationManager()
	{
		
	}
	
	/**
	 * Only the history is cleared; the pending list keeps its jids.
	 */
	public void reset()
	{
		mConversationTable.clear();
	}
	
	public static ConversationManager getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new ConversationManager();
		}
		return mInstance;
	}
	
	public ArrayList<String> getPendingConversationBuddies()
	{
		return mNewBuddies;
	}
	
	/**
	 * The check ignores case, so "Abc" is not added when "abc" is already present.
	 */
	public void addPendingConversationBuddy(String jid)
	{
		boolean bExists = false;
		for(String str:mNewBuddies)
		{
			if(str.equalsIgnoreCase(jid))
			{
				bExists = true;
			}
		}
		if(bExists == false)
		{
			mNewBuddies.add(jid);
		}
	}
	
	public void removeFromPendingList(String jid)
	{
		// This removes the first entry equal to jid, compared with case.
		mNewBuddies.remove(jid);
	}
	
	
	/**
	 * The first row for a jid creates its list. Later rows are appended to the stored list, and
	 * put stores that same list again.
	 */
	public void addConversation(String jid, ConversationRowItem rowItem)
	{
		ArrayList<ConversationRowItem> history = mConversationTable.get(jid);
		if(history == null)
		{
			history = new ArrayList<ConversationRowItem>();
		}
		history.add(rowItem);
		mConversationTable.put(jid,history);
	}
	
	public void removeConversation(String jid)
	{
		if(jid != null)
		{
			mConversationTable.remove(jid);
		}
	}
	
	/**
	 * This returns the stored list itself, or null when the jid is null or has no rows.
	 */
	public ArrayList<ConversationRowItem> getConversation(String jid)
	{
		if(jid != null)
		{
			return mConversationTable.get(jid);
		}
		return null;
	}
}
