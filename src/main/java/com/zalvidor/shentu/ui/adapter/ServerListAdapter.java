/*
 * Feeds an Android list view with plain title rows added through addTitle. Each inflated row
 * stores a ListItemView holder in its tag, and every bind sets the title, then picks text color
 * and background by comparing the row position with the selected index. The selected index is set
 * by setSelectItem, starts at 0 and is reset to -1 by clear.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

	private int mSelectItemIndex = -1;
	private Context mContext;
	/**
	 * Titles in insertion order; the list position is also the row id.
	 */
	private ArrayList<ListItem> mList;

	private class ListItem {
		private String title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	private class ListItemView {
		TextView TextTite;
		ImageView ImgBg;
	}

	public ServerListAdapter(Context context) {
		mContext = context;

		// The first row starts selected; after clear() no row is.
		mSelectItemIndex = 0;
		mList = new ArrayList<ListItem>();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center, null);
			listItemView = new ListItemView();

			listItemView.TextTite = (TextView) convertView.findViewById(R.id.TextTitle);
			listItemView.ImgBg = (ImageView) convertView.findViewById(R.id.ImageBg);

			convertView.setTag(listItemView);
		} else {
			// The tag is always a ListItemView, because rows inflated above are tagged before they
			// are returned.
			listItemView = (ListItemView) convertView.getTag();
		}

		if (mList.size() <= position) {
			return null;
		}

		String title = mList.get(position).getTitle();
		listItemView.TextTite.setText(title);

		// The selected row gets colorFont2 and one background, other rows colorFont6 and another;
		// both are set each time because rows are recycled.
		if (mSelectItemIndex == position) {
			listItemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			listItemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400107);
		} else {
			listItemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont6));
			listItemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400106);
		}

		return convertView;
	}

	public void setSelectItem(int index) {
		mSelectItemIndex = index;
	}

	// 添加一个元素
	public void addTitle(String title) {
		// The title is stored as given, with no filtering.
		ListItem item = new ListItem();
		item.setTitle(title);
		mList.add(item);
	}

	public void clear() {
		mSelectItemIndex = -1;
		mList.clear();
	}
}
