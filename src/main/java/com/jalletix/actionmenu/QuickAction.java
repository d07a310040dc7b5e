/*
 * Builds a popup list of tappable rows, one inflated row per ActionItem, and shows it below an
 * anchor view. Each row keeps the position and action id it had when added, and a tap passes both
 * to the current listener before closing the popup.
 */
package com.jalletix.actionmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalletix.drawithme.gtalk.R;

/**
 * A popup menu of ActionItems shown at an anchor view. Only the vertical layout (orientation 1)
 * is used. A tap reports the item's position and id, then closes the popup.
 */
public class QuickAction
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private PopupWindow window;
	private LayoutInflater inflater;
	private ViewGroup tracks;
	private OnActionItemClickListener listener;
	private int count = 0;

	public QuickAction(Context context, int orientation)
	{
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// Passing true makes the popup focusable, so it takes focus and the back key closes it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background set and outside touches allowed, a tap outside the popup closes it.
		window.setBackgroundDrawable(new ColorDrawable(0xff303030));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action)
	{
		View container = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		// A row with no icon or no title hides that view, so a text-only row leaves no empty icon
		// space.
		if (action.getIcon() != null)
			img.setImageDrawable(action.getIcon());
		else
			img.setVisibility(View.GONE);
		if (action.getTitle() != null && action.getTitle().length() > 0)
			text.setText(action.getTitle());
		else
			text.setVisibility(View.GONE);

		// Read before the increment below, so the first row reports 0 and the second 1, matching
		// their order in tracks.
		final int pos = count;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is read at tap time, so it can be set after the items are added.
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, actionId);
				window.dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		tracks.addView(container);
		count++;
	}

	public int count()
	{
		return count;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	public void show(View anchor)
	{
		window.showAsDropDown(anchor);
	}
}
