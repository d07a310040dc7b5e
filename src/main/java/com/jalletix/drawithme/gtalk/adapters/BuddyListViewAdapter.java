/*
 * Feeds a list widget with one row per buddy from the shared PBuddyList, reading it afresh on
 * every call. getCount, getItem and getView all index the same buddy array, where each position
 * maps to a JID and then to a PBuddy. getView recycles row views through a ViewHolder kept in the
 * view's tag. It then resets and refills the name, location, gender, avatar, presence text, status
 * icon and draw icon, so no value from a previously shown buddy survives.
 */
package com.jalletix.drawithme.gtalk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalletix.drawithme.gtalk.BuddyProfile;
import com.jalletix.drawithme.gtalk.PBuddy;
import com.jalletix.drawithme.gtalk.PBuddyList;
import com.jalletix.drawithme.gtalk.R;
import com.jalletix.utils.Log;

import org.jivesoftware.smack.packet.Presence;

public class BuddyListViewAdapter extends BaseAdapter {

	private final String TAG = BuddyListViewAdapter.class.getSimpleName();
	
	private LayoutInflater 	mInflater = null;
	Context mContext = null;
	
	public BuddyListViewAdapter(Context aCtx) {
		mContext = aCtx;
		mInflater = LayoutInflater.from(aCtx);
	}
	
	@Override
	public int getCount() {
		return PBuddyList.getBuddyList().getBuddyCount();
	}

	@Override
	public Object getItem(int index) {
		// Returns the JID at that position, not the PBuddy object; getView resolves the buddy from
		// this JID through getBuddy.
		return PBuddyList.getBuddyList().getBuddies()[index];
	}

	@Override
	public long getItemId(int index) {
		// The id is the position itself, so it does not follow a buddy if the order of the list
		// changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String jid = PBuddyList.getBuddyList().getBuddies()[position];
		PBuddy data = PBuddyList.getBuddyList().getBuddy(jid);

		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			// The row is inflated without a parent. The holder is tagged before its fields are
			// filled, and the else branch reads it back when this view is recycled.
			convertView = mInflater.inflate(R.layout.buddy_list_row, null);
			convertView.setTag(holder);
			
			holder.mName = (TextView)convertView.findViewById(R.id.jid);
			holder.mLocation   = (TextView)convertView.findViewById(R.id.location);
			holder.mGenderText = (TextView)convertView.findViewById(R.id.gender);
			holder.mAvatar = (ImageView)convertView.findViewById(R.id.avatar);
			holder.mPresence = (TextView)convertView.findViewById(R.id.txtStatus);
			holder.mStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
			holder.mDrawIcon = (ImageView)convertView.findViewById(R.id.imgDraw);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.mName.setText(data.getName());
		// Cleared first because a recycled row may still show the previous buddy's address; it
		// stays empty unless a usable address is found below.
		holder.mLocation.setText(mContext.getResources().getString(R.string.empty_string));
		
		String txtSex = mContext.getResources().getString(R.string.empty_string);
		
		//update profile if any
		BuddyProfile bp = data.getProfile();
		if(bp != null) {
			
			//sex
			if(bp.getSex()!=null) {
			    // Only "M" in any case gives the male label; any other non-null value, such as
			    // "X", gives the female one, and a null sex keeps the empty default.
			    if(bp.getSex().equalsIgnoreCase("M"))
			    	txtSex = mContext.getResources().getString(R.string.txt_list_row_gender_m);
			    else 
			    	txtSex = mContext.getResources().getString(R.string.txt_list_row_gender_f);
			}
			
			//location
			if(bp.getAddress()!=null) {
				Log.d(TAG, "Address: " + bp.getAddress());
				// An address stored as the text "null" counts as absent and leaves the location
				// empty.
				if(bp.getAddress() != null && !bp.getAddress().equalsIgnoreCase("null"))
					holder.mLocation.setText(bp.getAddress());
			
			} else 
				holder.mLocation.setText("");
		}
		
		holder.mGenderText.setText(txtSex);
		//avatar
		if(data.getAvatarBitmap() != null) {
			// The avatar is made visible in both branches; without a bitmap it falls back to the
			// generic profile drawable.
			holder.mAvatar.setVisibility(View.VISIBLE);
			holder.mAvatar.setImageBitmap(data.getAvatarBitmap());
		} else {
			holder.mAvatar.setVisibility(View.VISIBLE);
			holder.mAvatar.setImageResource(R.drawable.profile);
		}
		
		//availability text
		// Reset first, as the location is: a buddy with no presence, or one that isn't available,
		// shows its email and the offline icon.
		holder.mPresence.setText(data.getEmail());
		holder.mStatus.setImageResource(R.drawable.buddy_offline);
		Presence p = data.getPresence();
		if(p != null) {
			// A null or empty status message falls back to the email, so a status of "" shows the
			// buddy's email.
			String txt = data.getPresence().getStatus();
			if(txt != null && txt.length() > 0){
				holder.mPresence.setText(txt);
			} else {
				holder.mPresence.setText(data.getEmail());
			}
			
			// Available with a null, chat or available mode shows the available icon; away and xa
			// the away icon, dnd the busy one.
			if(data.getPresence().getType() == Presence.Type.available) {
				
				//availability icon
				Presence.Mode m = data.getPresence().getMode();
				
				if(m != null) {
					if(m == Presence.Mode.away || m == Presence.Mode.xa)
						holder.mStatus.setImageResource(R.drawable.buddy_away);
					else if(m == Presence.Mode.dnd)
						holder.mStatus.setImageResource(R.drawable.buddy_busy);				
					else 
						holder.mStatus.setImageResource(R.drawable.buddy_available);	
				} else {
					
					//Available status
					holder.mStatus.setImageResource(R.drawable.buddy_available);
				}
			}
			
		}
		
		//draw icon
		String resource = data.getResource();
		if(resource != null){
			// The draw icon shows only when the resource equals "jalletix" ignoring case. A null or
			// any other resource hides it.
			if(resource.compareToIgnoreCase("jalletix") == 0) {
				holder.mDrawIcon.setVisibility(View.VISIBLE);
			} else 
				holder.mDrawIcon.setVisibility(View.GONE);
		} else 
			holder.mDrawIcon.setVisibility(View.GONE);
		
		// Returns the recycled view when one was passed in, otherwise the freshly inflated row.
		return convertView;
	}
	
	/**
	 * Caches a row's child views so the findViewById lookups run only when the row is first
	 * inflated.
	 */
	static class ViewHolder
    {
		TextView mName;
		TextView mLocation;
		TextView mGenderText;
		ImageView mAvatar;
		TextView mPresence;
		ImageView mStatus;
		ImageView mDrawIcon;
    }

}
