/*
 * Fills the entries list from the intent in onCreate, optionally sorts it by index letter, and
 * only then runs initView. initView needs that order because updateOkTitle counts the entries.
 * Ticking flips the selected flag on each ISelect itself. The adapter, the count in the "确定" title
 * and the returned list all read that flag back, so they agree without a separate selection set.
 */
package com.bravinix.app.im.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.other.ReturnMenuItem;
import com.bravinix.app.im.contact.CharacterParser;
import com.bravinix.app.im.contact.SideBar;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 多选联系人页面。
 * <p>
 * Extras: "title" (String), "dataSource" (ArrayList of ISelect; items already selected start
 * ticked), "selectedEnabled" (default true; false locks the items that start ticked) and
 * "autoSort" (default true; sorts by the pinyin of the names with a letter index). "确定" returns
 * RESULT_OK with "selectedList", an ArrayList of every ticked item.
 */
public class SelectContactActivity extends ReturnActivity implements AdapterView.OnItemClickListener {

	private static final String SELECTED_LIST = "selectedList";

	private List<Entry> entries = new ArrayList<Entry>();
	private ListView listView;
	private SideBar sideBar;
	private TextView dialog;
	private SelectAdapter adapter;
	private ReturnMenuItem okItem;
	private boolean autoSort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_select_contact);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTitle(title != null ? title : "选择联系人");
		boolean selectedEnabled = intent.getBooleanExtra("selectedEnabled", true);
		// When the extra is absent, the overridable isAutoSortDefault decides, which lets a
		// subclass change the default without the caller passing the extra.
		autoSort = intent.getBooleanExtra("autoSort", isAutoSortDefault());

		Serializable data = intent.getSerializableExtra("dataSource");
		// A missing extra or one that is not a List gives an empty list, and elements that are not
		// ISelect are skipped.
		if (data instanceof List) {
			CharacterParser parser = CharacterParser.getInstance();
			for (Object o : (List<?>) data) {
				if (o instanceof ISelect) {
					ISelect item = (ISelect) o;
					Entry entry = new Entry();
					entry.item = item;
					// An item locks only if locking is asked for and it starts ticked: with
					// selectedEnabled false, a ticked item is locked and an unticked one stays
					// free.
					entry.locked = !selectedEnabled && item.isSelected();
					// The first pinyin letter, upper-cased: "张三" gives "zhangsan", so "Z". A name
					// starting with "1" gives "1", which fails the A-Z test and becomes "#", as
					// does a null or empty name (getSelling returns "#").
					String letter = parser.getSelling(item.getName()).substring(0, 1).toUpperCase();
					entry.letter = letter.matches("[A-Z]") ? letter : "#";
					entries.add(entry);
				}
			}
		}
		if (autoSort) {
			// "#" sorts after every letter, and Collections.sort is stable, so items with the same
			// letter keep their given order: B1, #, A, B2 becomes A, B1, B2, #.
			Collections.sort(entries, new Comparator<Entry>() {
				@Override
				public int compare(Entry e1, Entry e2) {
					boolean other1 = e1.letter.equals("#");
					boolean other2 = e2.letter.equals("#");
					if (other1 != other2) {
						return other1 ? 1 : -1;
					}
					return e1.letter.compareTo(e2.letter);
				}
			});
		}

		initView();
	}

	/**
	 * Whether the list is sorted when the caller does not say.
	 */
	protected boolean isAutoSortDefault() {
		return true;
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.im_select_lv);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		adapter = new SelectAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The index jumps to the first entry of a letter, which only makes sense when entries are
		// grouped by letter, so it is hidden without sorting.
		if (autoSort) {
			sideBar.setVisibility(View.VISIBLE);
			sideBar.setTextView(dialog);
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					// A letter with no entries leaves the list where it is.
					for (int i = 0; i < entries.size(); i++) {
						if (entries.get(i).letter.equals(s)) {
							listView.setSelection(i);
							break;
						}
					}
				}
			});
		} else {
			sideBar.setVisibility(View.GONE);
		}

		okItem = new ReturnMenuItem(this).show(ReturnMenuItem.ITEM_TITLE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ISelect> selectedList = new ArrayList<ISelect>();
				for (Entry entry : entries) {
					// Locked items stay ticked, so they are always part of the result.
					if (entry.item.isSelected()) {
						selectedList.add(entry.item);
					}
				}
				Intent result = new Intent();
				result.putExtra(SELECTED_LIST, selectedList);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		addMenuItem(okItem);
		// Sets the count for items that start ticked before any tap.
		updateOkTitle();
	}

	private void updateOkTitle() {
		int count = 0;
		for (Entry entry : entries) {
			if (entry.item.isSelected()) {
				count++;
			}
		}
		// With three ticked the title reads "确定(3)"; with none it is plain "确定".
		okItem.setTitle(count > 0 ? "确定(" + count + ")" : "确定");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entry entry = entries.get(position);
		// Taps on locked items are ignored here, and getView also disables their check box so they
		// look fixed.
		if (entry.locked) {
			return;
		}
		entry.item.setSelected(!entry.item.isSelected());
		adapter.notifyDataSetChanged();
		updateOkTitle();
	}

	/**
	 * A list item with its index letter and whether it may be unticked.
	 */
	private static class Entry {
		ISelect item;
		String letter;
		boolean locked;
	}

	private class SelectAdapter extends BaseAdapter {
		private final Context mContext;

		SelectAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position).item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.im_select_item, null);
				holder = new ViewHolder();
				holder.catalog = (TextView) convertView.findViewById(R.id.im_select_catalog);
				holder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_select_head);
				holder.name = (TextView) convertView.findViewById(R.id.im_select_name);
				holder.check = (CheckBox) convertView.findViewById(R.id.im_select_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Entry entry = entries.get(position);
			// With sorting, the letter shows above the first item of each letter group.
			if (autoSort && (position == 0 || !entries.get(position - 1).letter.equals(entry.letter))) {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(entry.letter);
			} else {
				holder.catalog.setVisibility(View.GONE);
			}
			// Shape and placeholders are set on every bind rather than once, since a recycled row
			// may come from any position.
			holder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
			holder.head.setErrorImageResId(R.drawable.im_avatar_default);
			holder.head.setImageUrl(NetImg.addDomain(entry.item.getImage()));
			holder.name.setText(entry.item.getName());
			holder.check.setChecked(entry.item.isSelected());
			holder.check.setEnabled(!entry.locked);
			return convertView;
		}
	}

	static final class ViewHolder {
		TextView catalog;
		MyNetworkImageView head;
		TextView name;
		CheckBox check;
	}
}
