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
		while(bKeepRunning == true)
		{
			try
			{
				synchronized (_parent.getOutgoingMessageQueue())
				{
					if(_parent.getOutgoingMessageQueue().size() > 0)
					{ 
						// Taken off the queue before it is sent: an item that fails to send is
						// dropped, and the loop goes on with the next.
						PMessage item = _parent.getOutgoingMessageQueue().remove(0);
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
						// Items with a null chat are dropped unsent.
					}
				}
				Thread.sleep(10);				
			} catch (XMPPException e) {
				Log.d(TAG,e.getMessage());
			} catch (InterruptedException e) {
				// Interruption ends the loop for good.
				Log.d(TAG,e.getMessage());
				break;
			}
			catch(Exception exp)
			{
				Log.d(TAG,exp.getMessage());			
			}
		}
	}
}
