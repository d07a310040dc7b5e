package com.jalletix.chatprocessor;

import android.os.Handler;
import android.os.Message;

import com.jalletix.conversation.PMessage;
import com.jalletix.utils.Log;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

/**
 * Drains the engine's outgoing queue on its own thread, sending each item's text and/or packet to
 * its chat.
 */
public class OutgoingProcessor extends Handler implements Runnable
{

	private final String TAG = OutgoingProcessor.class.getSimpleName();
	Boolean bKeepRunning = true;
	ChatEngine _parent = null;
	
	public OutgoingProcessor(ChatEngine aParent)
	{
		_parent = aParent;
	}
	
	@Override
	public void handleMessage(Message msg) {
	  switch(msg.what)
	  {
		  // Stops the loop after its current pass. start() only resets the flag, so run() must be
		  // entered again to resume.
		  case 4118://stop the processing loop
		  {
			  bKeepRunning = false;
			  break;
		  }
		  default:
			  break;
	  }
	}
	
	public void stop()
	{
		bKeepRunning = false;
	}
	
	public void start()
	{
		bKeepRunning = true;
	}
	
	@Override
	public void run()
	{
		try
		{
			while(bKeepRunning == true)
			{
				synchronized (_parent.getOutgoingMessageQueue())
				{
					if(_parent.getOutgoingMessageQueue().size() > 0)
					{ 
						PMessage item = _parent.getOutgoingMessageQueue().get(0);
						Chat chat = item.getChat();
						if(chat != null)
						{
							if(item.getTextMessage() != null)
							{
								chat.sendMessage(item.getTextMessage());
							}
							if(item.getMessage() != null)
							{
								chat.sendMessage(item.getMessage());
							}
						}
						// Items with a null chat are dropped unsent. An exception from sendMessage
						// leaves the loop with the item still at the head of the queue.
						_parent.getOutgoingMessageQueue().remove(0);
					}
				}
				Thread.sleep(10);				
			}

		} catch (XMPPException e) {
			Log.d(TAG,e.getMessage());
		} catch (InterruptedException e) {
			Log.d(TAG,e.getMessage());
		}
		catch(Exception exp)
		{
			Log.d(TAG,exp.getMessage());			
		}
	}
}
