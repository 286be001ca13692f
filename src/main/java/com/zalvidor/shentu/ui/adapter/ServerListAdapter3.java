/*
 * Feeds an Android grid or list with server entries holding a title, new and recommended flags and
 * a status, appended through addTitle and bound in getView. Layout, view ids and drawables are
 * found by name at runtime through UIUtil instead of R constants. Each inflated row keeps a
 * ListItemView holder in its tag. getView works out each badge from the entry's flags, then hides
 * all three badges, so only the title and the selection background show. The selected index comes
 * from setSelectItem, starts at 0 and is reset to -1 by clear.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

public class ServerListAdapter3 extends BaseAdapter {

	/**
	 * Highlighted row index; -1 matches no position.
	 */
	private int selectItemIndex = -1;
	private Context context;
	private ArrayList<ListItem> list;

	public ServerListAdapter3(Context context) {
		this.context = context;

		// The first row starts selected, overriding the -1 initializer.
		selectItemIndex = 0;
		list = new ArrayList<ListItem>();
	}


	public int getCount() {
		return list.size();
	}


	public Object getItem(int position) {
		return list.get(position);
	}


	/**
	 * The id is the position, so ids do not follow an entry across clear() and new adds.
	 */
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			// Layout and view ids are looked up by name through UIUtil, so renaming those
			// resources breaks this lookup at runtime and not at compile time.
			convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_gridview_adapter"), null);
			listItemView = new ListItemView();

			listItemView.TextTite = (TextView) convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
			listItemView.ImgBg = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageBg"));

			listItemView.ImgIsNew = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageIsNew"));
			// Default badge images are applied only when a row is first inflated.
			listItemView.ImgIsNew.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_002")));

			listItemView.ImgStatus = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageStatus"));
			listItemView.ImgStatus.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_003")));

			listItemView.ImgIsRecommend = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageIsRecommand"));
			listItemView.ImgIsRecommend.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_001")));

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.TextTite.setText(list.get(position).getTitle());

		if (list.get(position).getIsNew()) {
			listItemView.ImgIsNew.setVisibility(View.VISIBLE);
		} else {
			listItemView.ImgIsNew.setVisibility(View.INVISIBLE);
		}

		// Status 0 picks st_image_003, 1 picks st_image_005, and any other value picks
		// st_image_004.
		if (list.get(position).status == 0) {
			listItemView.ImgStatus.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_003")));
		} else if (list.get(position).status == 1) {
			listItemView.ImgStatus.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_005")));
		} else {
			listItemView.ImgStatus.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_004")));
		}

		if (list.get(position).getIsRecommend()) {
			listItemView.ImgIsRecommend.setVisibility(View.VISIBLE);
		} else {
			listItemView.ImgIsRecommend.setVisibility(View.INVISIBLE);
		}

		// These three calls come after the flag checks and override them, so every row ends with
		// all badges invisible, whatever its flags.
		listItemView.ImgIsRecommend.setVisibility(View.INVISIBLE);
		listItemView.ImgStatus.setVisibility(View.INVISIBLE);
		listItemView.ImgIsNew.setVisibility(View.INVISIBLE);

		// The selected row gets st_image_091 and every other row st_image_092; text color is never
		// set here, so it stays as the layout defines it.
		if (selectItemIndex == position) {
			listItemView.ImgBg.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_091")));
		} else {
			listItemView.ImgBg.setBackground(UIUtil.getBitMap(context, UIUtil.getDrawableId(context, "st_image_092")));
		}

		return convertView;
	}

	/**
	 * No range check; an index outside the list highlights nothing.
	 */
	public void setSelectItem(int index) {
		selectItemIndex = index;
	}

	public void addTitle(String title, boolean isNew, int status, boolean isRecommend) {
		// The stored title is the output of Tools.StringFilter, not the raw argument.
		String temp = Tools.StringFilter(title);
		ListItem item = new ListItem();
		item.setTitle(temp);
		item.setIsNew(isNew);
		item.setIsRecommend(isRecommend);
		item.setStatus(status);
		list.add(item);
	}

	/**
	 * Clearing also drops the selection to -1.
	 */
	public void clear() {
		selectItemIndex = -1;
		list.clear();
	}

	/**
	 * One entry's data; status is compared against 0 and 1 in getView.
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
	 * View holder stored as each row's tag.
	 */
	private class ListItemView {
		TextView TextTite;
		ImageView ImgIsNew;
		ImageView ImgStatus;
		ImageView ImgIsRecommend;
		ImageView ImgBg;
	}
}
