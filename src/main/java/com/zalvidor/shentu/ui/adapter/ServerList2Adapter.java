/*
 * Feeds an Android list view with server entries, each holding a title and new, recommended and
 * status flags, which are appended through addTitle and drawn by getView. Each inflated row keeps
 * a ListItemView holder in its tag, so the view lookups and default badge backgrounds are done
 * once per row, and later binds only reset text, visibility and images. The selected index is
 * shared state written by setSelectItem and clear and read on every bind. This class never calls
 * notifyDataSetChanged itself.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

public class ServerList2Adapter extends BaseAdapter {

	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted.
	 */
	private int mSelectItemIndex = -1;
	private Context mContext;
	private ArrayList<ListItem> mList;

	/**
	 * One row's data, kept in mList in insertion order.
	 */
	private class ListItem {
		private String title;

		private boolean isNew;
		private boolean isRecommend;
		private int status;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public boolean getIsNew() {
			return isNew;
		}

		public void setIsNew(boolean is) {
			isNew = is;
		}

		public boolean getIsRecommend() {
			return isRecommend;
		}

		public void setIsRecommend(boolean is) {
			isRecommend = is;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int value) {
			status = value;
		}
	}

	/**
	 * View holder kept in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ListItemView {
		TextView TextTite;
		ImageView ImgIsNew;
		ImageView ImgStatus;
		ImageView ImgIsRecommend;
		ImageView ImgBg;
	}

	public ServerList2Adapter(Context context) {
		mContext = context;

		// Starts with the first row selected, overriding the -1 initializer; only clear() brings
		// back the no-selection state.
		mSelectItemIndex = 0;
		mList = new ArrayList<ListItem>();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The id is the position itself, so an id refers to a different entry after clear() and new
	 * adds.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center3, null);
			listItemView = new ListItemView();

			listItemView.TextTite = (TextView) convertView.findViewById(R.id.TextTitle);
			listItemView.ImgBg = (ImageView) convertView.findViewById(R.id.ImageBg);
			listItemView.ImgIsNew = (ImageView) convertView.findViewById(R.id.ImageIsNew);
			// Default badge images are set only when a row is first inflated; the status image is
			// replaced again on every bind below.
			listItemView.ImgIsNew.setBackground(getBitMap(R.drawable.image02));
			listItemView.ImgStatus = (ImageView) convertView.findViewById(R.id.ImageStatus);
			listItemView.ImgStatus.setBackground(getBitMap(R.drawable.image03));

			listItemView.ImgIsRecommend = (ImageView) convertView.findViewById(R.id.ImageIsRecommand);
			listItemView.ImgIsRecommend.setBackground(getBitMap(R.drawable.image01));

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.TextTite.setText(mList.get(position).getTitle());

		// Visibility must be set in both branches because a recycled row may still show the
		// previous entry's badge.
		if (mList.get(position).getIsNew()) {
			listItemView.ImgIsNew.setVisibility(View.VISIBLE);
		} else {
			listItemView.ImgIsNew.setVisibility(View.INVISIBLE);
		}

		// Status 0 shows image03, 1 shows image05, and any other value shows image04, so status 2
		// or -1 both give image04.
		if (mList.get(position).status == 0) {
			listItemView.ImgStatus.setBackground(getBitMap(R.drawable.image03));
		} else if (mList.get(position).status == 1) {
			listItemView.ImgStatus.setBackground(getBitMap(R.drawable.image05));
		} else {
			listItemView.ImgStatus.setBackground(getBitMap(R.drawable.image04));
		}

		if (mList.get(position).getIsRecommend()) {
			listItemView.ImgIsRecommend.setVisibility(View.VISIBLE);
		} else {
			listItemView.ImgIsRecommend.setVisibility(View.INVISIBLE);
		}

		// Both branches use colorFont2, so only the background tells the selected row apart.
		if (mSelectItemIndex == position) {
			listItemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			listItemView.ImgBg.setBackground(getBitMap(R.drawable.image32));
		} else {
			listItemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			listItemView.ImgBg.setBackground(getBitMap(R.drawable.image31));
		}

		return convertView;
	}

	/**
	 * Delegates to UIUtil using this adapter's context.
	 */
	public BitmapDrawable getBitMap(int iamgeID) {
		return UIUtil.getBitMap(mContext, iamgeID);
	}

	/**
	 * Stores the index without a range check; a value of getCount() or more simply highlights no
	 * row.
	 */
	public void setSelectItem(int index) {
		mSelectItemIndex = index;
	}

	// 添加一个元素
	public void addTitle(String title, boolean isNew, int status, boolean isRecommend) {
		// The stored title is the output of Tools.StringFilter, not the raw argument.
		String temp = Tools.StringFilter(title);
		ListItem item = new ListItem();
		item.setTitle(temp);
		item.setIsNew(isNew);
		item.setIsRecommend(isRecommend);
		item.setStatus(status);
		mList.add(item);
	}

	/**
	 * Unlike the constructor, clearing leaves no row selected.
	 */
	public void clear() {
		mSelectItemIndex = -1;
		mList.clear();
	}
}
