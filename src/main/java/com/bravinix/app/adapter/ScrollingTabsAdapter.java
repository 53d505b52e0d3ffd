/*
 * Builds one inflated Button per tab position for a tab strip, labelled from a name array. There
 * are two modes. Built from article item infos, each tab gets the shared click listener and its
 * ItemInfo as tag. Built from plain names, the tab is tagged with its Integer position and gets no
 * listener.
 */
package com.bravinix.app.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.campus.ArticlePage;

import java.util.ArrayList;

public class ScrollingTabsAdapter implements TabAdapter
{
	private final FragmentActivity activity;
	private final String[] tabName;
	private final View.OnClickListener listener;
	private final ArrayList<ArticlePage.ItemInfo> itemInfos;

	public ScrollingTabsAdapter(FragmentActivity act, View.OnClickListener listener,
			ArrayList<ArticlePage.ItemInfo> itemInfos)
	{
		this.activity = act;
		this.listener = listener;
		this.itemInfos = itemInfos;
		// Names are copied out of itemInfos in order, so tabName[i] always matches
		// itemInfos.get(i).
		tabName = new String[itemInfos.size()];
		for (int i = 0; i < tabName.length; i++)
			tabName[i] = itemInfos.get(i).name;
	}

	public ScrollingTabsAdapter(FragmentActivity act, View.OnClickListener listener,
			String[] tabName)
	{
		this.activity = act;
		this.listener = listener;
		this.tabName = tabName;
		// A null itemInfos marks the name-only mode that getView checks for.
		this.itemInfos = null;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position)
	{
		Button tab = (Button) activity.getLayoutInflater().inflate(
				R.layout.tabs, null);
		// A position at or past the tab count still returns an inflated button, but with no text
		// and no tag; e.g. with 3 names, position 3 yields a blank tab.
		if (position < (itemInfos == null ? tabName.length : itemInfos.size()))
		{
			tab.setText(tabName[position]);
			if (itemInfos != null)
			{
				tab.setOnClickListener(listener);
				tab.setTag(itemInfos.get(position));
			}
			else
			{
				tab.setTag(Integer.valueOf(position));
			}

		}
		return tab;
	}
}
