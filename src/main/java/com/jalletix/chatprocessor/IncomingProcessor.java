/*
 * Takes incoming chat items one at a time from the parent engine's shared queue and turns each
 * into messages for the engine's clients. For each item, handleIncomingMessage forwards a
 * "command" property equal to 4113 as a 4113 message carrying the decoded "json" string and the
 * sender. It also stores any text body in ConversationManager and broadcasts a 4106 message naming
 * the sender. When no activity is live, it also sends a 4120 message to the parent through a
 * Messenger. The queue stays locked while an item is handled, so other code that locks the queue
 * waits until the item is done.
 */
package com.jalletix.chatprocessor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalletix.conversation.ConversationManager;
import com.jalletix.conversation.ConversationRowItem;
import com.jalletix.conversation.PMessage;
import com.jalletix.drawithme.gtalk.MainActivity;
import com.jalletix.drawithme.gtalk.MainApplication;
import com.jalletix.drawithme.gtalk.PBuddy;
import com.jalletix.drawithme.gtalk.PBuddyList;
import com.jalletix.drawithme.gtalk.R;
import com.jalletix.utils.Log;
import com.jalletix.utils.Utils;

import java.util.Calendar;

import org.jivesoftware.smack.Chat;

public class IncomingProcessor extends Handler implements Runnable
{
	private final String TAG = IncomingProcessor.class.getSimpleName();
	/**
	 * run() keeps polling only while this is true.
	 */
	Boolean bKeepRunning = true;
	ChatEngine _parent = null;
	Messenger _parentMessenger = null;
	
	
	public IncomingProcessor(ChatEngine aParent)
	{
		_parent = aParent;
		// The Messenger wraps the parent handler, so a message sent through it is handled by the
		// parent's handleMessage on the parent's looper thread.
		_parentMessenger = new Messenger(_parent);
	}
	
	/**
	 * Every message falls to default, so messages posted to this handler have no effect.
	 */
	@Override
	public void handleMessage(Message msg) {
	  switch(msg.what)
	  {
		  default:
			  break;
	  }
	}

	void handleIncomingMessage(Chat chat, org.jivesoftware.smack.packet.Message packet)
	{
		Message updateBuddy = Message.obtain(null,4112);
		Bundle updateBundle = new Bundle();
		
		
		if(chat.getParticipant() != null)
		{
			// A participant without "@" is not treated as a buddy jid. Its body is shown in a
			// dialog instead, posted to the UI thread because dialogs must be built and shown
			// there. With no live UI it is only notified, as below.
			if(chat.getParticipant().contains("@"))
			{
				updateBundle.putString("jid", chat.getParticipant());
				updateBuddy.setData(updateBundle);
			}
			else
			{
				final String jid = chat.getParticipant();
				final String text = packet.getBody();
				final MainActivity client = MainApplication.mDateClient;
				
				//display message, when a UI is live;
				if(client != null)
				client.runOnUiThread(new Runnable() {
		            
		            public void run() {
		            	
		            	        AlertDialog alertDialog = new AlertDialog.Builder(
		            	        		client).create();

		            	        // Setting Dialog Title
		            	        alertDialog.setTitle(jid);

		            	        // Setting Dialog Message
		            	        alertDialog.setMessage(text);

		            	        // Setting OK Button
		            	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
		            	            // The empty listener still gives the dialog an Ok button, and
		            	            // tapping a dialog button dismisses the dialog.
		            	            public void onClick(DialogInterface dialog, int which) {
		            	            }
		            	        });
		            	        alertDialog.show();   		
		            }
		        });
			}
		}
		
		/*Did the message carry properties*/
		if(packet.getPropertyNames().size() > 0)
		{
			// The command must be an Integer equal to 4113; any other type or value is ignored, as
			// is a "json" property that is not a String.
			Object xCmd = packet.getProperty("command");
			if(xCmd instanceof Integer && ((Integer)xCmd).intValue() == 4113)
			{
				Object jsonProperty = packet.getProperty("json");
				String json = (jsonProperty instanceof String) ? (String)jsonProperty : null;
				if(json != null)
				{
					
					Message incomingCommand = Message.obtain(null,4113);
					Bundle incomingCommandBundle = new Bundle();
					
					// Clients get the result of Utils.decodeString, not the raw property value.
					String decodedJson = Utils.decodeString(json);
					incomingCommandBundle.putString("json", decodedJson);
					incomingCommandBundle.putString("jid", chat.getParticipant());
					//Send to clients of chat Engine
					incomingCommand.setData(incomingCommandBundle);
					_parent.broadcastToClients(incomingCommand);
					
				}
			}
		}
		
		// The body is checked apart from the properties, so one packet can lead to both a 4113 and
		// a 4106 broadcast.
		if(packet.getBody() != null)
		{
			ConversationRowItem rowItem = new ConversationRowItem();
			rowItem.setIncoming(true);
			rowItem.setText(packet.getBody());
			rowItem.setJid(chat.getParticipant());
			rowItem.setTime(Calendar.getInstance().getTimeInMillis());
			// The unknown icon stays unless the buddy has a profile with a non-null sex. "M" in
			// any case gives male, and any other value, even an empty one, gives female. For
			// example, "m" gives male and "F" gives female.
			rowItem.setSexResId(R.drawable.unknown);
			PBuddy aBuddy = PBuddyList.getBuddyList().getBuddy(rowItem.getJid());
			
			if(aBuddy != null)
			{
				if(aBuddy.getProfile() != null)
				{
					if(aBuddy.getProfile().getSex() != null)
					{
						if(aBuddy.getProfile().getSex().equalsIgnoreCase("M"))
						{
							rowItem.setSexResId(R.drawable.male);
						}
						else
						{
							rowItem.setSexResId(R.drawable.female);
						}
					}
				}
			}
			// History is keyed by the exact participant string, so each distinct jid string gets
			// its own list.
			ConversationManager.getInstance().addConversation(rowItem.getJid(), rowItem);
			
			Message msg = Message.obtain(null,4106);
			Bundle bundle = new Bundle();
			
			// The 4106 message carries only the jid; the text is stored in ConversationManager
			// under that jid.
			bundle.putString("jid", chat.getParticipant());
			msg.setData(bundle);
			_parent.broadcastToClients(msg);
		
			//if there is no live UI then notify via notification
			if(MainApplication.mDateClient == null)
			{
				Log.d(TAG , "There is no live UI");
				String nameToDisplay;
				// The buddy's name is used when the sender is on the buddy list; otherwise the jid
				// is used.
				if(aBuddy != null)
				{
					nameToDisplay = aBuddy.getName();
				}
				else
				{
					nameToDisplay = rowItem.getJid();
				}
				Log.d(TAG, nameToDisplay);
				Message message = Message.obtain(null,4120);
				Bundle notificationBundle = new Bundle();
				notificationBundle.putString("jid", chat.getParticipant());
				notificationBundle.putString("BLINDDATE_MESSAGE", rowItem.getText());
				message.setData(notificationBundle);
				try {
					// The message goes to the parent's handler, not to the clients. If send throws
					// RemoteException, it is only logged and the message is lost.
					_parentMessenger.send(message);
				} catch (RemoteException e) {					
					Log.d(TAG, e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			while(bKeepRunning == true)
			{
				// The queue is locked for both handling and removal, so the item stays at the head
				// of the queue until handling returns.
				synchronized (_parent.getIncomingMessageQueue()) 
				{
					if(_parent.getIncomingMessageQueue().size() > 0)
					{ 
						PMessage item = _parent.getIncomingMessageQueue().get(0);
						this.handleIncomingMessage(item.getChat(),item.getMessage());
						_parent.getIncomingMessageQueue().remove(0);
					}
				}
				// The sleep is outside the lock, so producers can add items between polls, which
				// are at least 10 ms apart.
				Thread.sleep(10);
			}
		}
		catch(InterruptedException exp)
		{
			// An interrupt, whether it comes during the sleep or elsewhere, ends the loop for
			// good.
			Log.d(TAG, exp.getMessage());
		}
	}
}
