/*
 * Holds one conversation row: jid, direction, text, time and an icon resource id. Each setter
 * stores the field and also a string copy of it in a map. Parceling writes only that map, as a
 * count followed by key/value strings. Reading it back rebuilds the fields by parsing the entries.
 * Extra keys added with put travel through the parcel along with the rest.
 */
package com.jalletix.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ConversationRowItem implements Parcelable 
{
	String jid;
	Boolean incoming;
	String text;
	long time;
	int sexResId;
	/**
	 * The map mirrors each field set through a setter, in string form under the field's name, plus
	 * any entries added with put.
	 */
	private HashMap<String,String> map  = new HashMap<String,String>();
	
	public ConversationRowItem()
	{
		
	}

	public ConversationRowItem(Parcel in) 
	{
		readFromParcel(in);
	}

	public String getJid() 
	{ 
		return jid;
	}  
	
	public void setJid(String jid) 
	{ 
		this.jid = jid;
		map.put("jid", jid);

	} 
	
	public Boolean getIncoming() 
	{ 
		return incoming;
		
	} 
	
	public void setIncoming(Boolean incoming)
	{
		this.incoming = incoming;
		map.put("incoming", ""+incoming);
	}  

	public void setText(String text) 
	{ 
		this.text = text;
		map.put("text", text);
	}

	public void setTime(long time) 
	{ 
		this.time = time;
		map.put("time", ""+time);
	}  

	public void setSexResId(int sexResId) 
	{ 
		this.sexResId = sexResId;
		map.put("sexResId", ""+sexResId);
	}  
	
	public String getJID() 
	{ 
		return jid;
	}  
	
	public Boolean isIncoming() 
	{ 
		return incoming;
	} 
	
	public String getText() 
	{ 
		return text;
	} 
	
	public long getTime() 
	{ 
		return time;
	} 
	
	public int getSexResId() 
	{ 
		return sexResId;
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// Entries are written in the HashMap's iteration order; the reader looks values up by key,
		// so order does not matter.
		dest.writeInt(map.size());
		for (String s : map.keySet())
		{
			dest.writeString(s);
			dest.writeString(map.get(s));
		}
	}
	
	public void readFromParcel(Parcel in)
	{
		int count = in.readInt();
        for (int i = 0; i < count; i++) {
            map.put(in.readString(), in.readString());
        }
        
        jid = map.get("jid");
        // A missing "incoming" entry reads as false.
        incoming = Boolean.parseBoolean(map.get("incoming"));
        text = map.get("text");
        // Long.parseLong and Integer.parseInt throw NumberFormatException on null, so a parcel
        // whose row never had setTime or setSexResId called cannot be read.
        time = Long.parseLong(map.get("time"));
        sexResId = Integer.parseInt(map.get("sexResId"));
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		public ConversationRowItem createFromParcel(Parcel in) 
		{
			return new ConversationRowItem(in);
		}

		public ConversationRowItem[] newArray(int size) 
		{
			return new ConversationRowItem[size];
		}
	};

	public String get(String key) 
	{
		return map.get(key);
	}

	public void put(String key,String value) 
	{
		map.put(key, value);
	}
}
