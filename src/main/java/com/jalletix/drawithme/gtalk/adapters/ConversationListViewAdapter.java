/*
 * Feeds a chat list with the messages that ConversationManager holds for the buddy MainActivity
 * currently shows. It looks the conversation up again on each call, so switching buddies changes
 * the rows. getView picks an incoming or outgoing layout per message and binds the text, an
 * optional image and the time.
 */
package com.jalletix.drawithme.gtalk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletix.conversation.ConversationManager;
import com.jalletix.conversation.ConversationRowItem;
import com.jalletix.drawithme.gtalk.MainActivity;
import com.jalletix.drawithme.gtalk.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConversationListViewAdapter extends BaseAdapter {
	
	private LayoutInflater 	mInflater = null;
	Context mContext = null;
	MainActivity mActivity = null;

	public ConversationListViewAdapter(MainActivity aCtx) {
		mActivity = aCtx;
		mContext = mActivity;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		ArrayList<ConversationRowItem> data = ConversationManager.getInstance().getConversation(mActivity.getCurrentBuddyJID());
		
		int nCount = 0;
		// No conversation for the current buddy gives an empty list.
		if(data == null)
			nCount = 0;
		else if(data != null)
			nCount = data.size();
		
		return nCount;
	}

	@Override
	public Object getItem(int position) {		
		// Reads the same conversation as getCount, so valid positions are those below that count.
		return ConversationManager.getInstance().getConversation(mActivity.getCurrentBuddyJID()).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationRowItem data = ConversationManager.getInstance().getConversation(mActivity.getCurrentBuddyJID()).get(position);
		
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
			
		// A fresh row is inflated on every call because incoming and outgoing messages use
		// different layouts. A recycled view only lends its holder, which is re-tagged on the new
		// row and pointed at its children.
		if(data.isIncoming() == true) {
			convertView = mInflater.inflate(R.layout.chat_row_incoming, null);
		} else {
			convertView = mInflater.inflate(R.layout.chat_row_outgoing, null);
		}

		//Tag for data binding
		convertView.setTag(holder);
		
		//Message
		holder.mText = (TextView)convertView.findViewById(R.id.message);		
		holder.mImage = (ImageView)convertView.findViewById(R.id.image);
		holder.mTime = (TextView)convertView.findViewById(R.id.chat_time);
		
		holder.mText.setText(data.getText());
		
		//Image
		if(data.getSexResId() == R.drawable.unknown) 
			holder.mImage.setVisibility(View.GONE);
		else {			
			// The unknown drawable marks a message without an image and hides the view; any other
			// resource id is shown.
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mImage.setImageResource(data.getSexResId());
		}
		
			//Time
		Date d = new Date(data.getTime());
		// Uses the device's time format, so the same timestamp shows as 12- or 24-hour time per
		// the user's setting.
		DateFormat format = android.text.format.DateFormat.getTimeFormat(mContext);
		holder.mTime.setText(format.format(d));
		
		return convertView;
	}
	
	static class ViewHolder
    {
		TextView  mText;
		ImageView mImage;
		TextView  mTime;
		WebView   data;
    }

}
