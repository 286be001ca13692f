/*
 * Lists server-group titles, passed through Tools.StringFilter on the way in, and gives one
 * selected row its own text color and background. Titles are appended with addTitle, the
 * highlighted position is set with setSelectItem, and getView builds or reuses each row and draws
 * it in one of two states. Backgrounds are obtained through UIUtil.getBitMap each time a row is
 * bound.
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

public class ServerGroupList2Adapter extends BaseAdapter {

    private int mSelectItemIndex = -1;

    private Context mContext;

    private ArrayList<ListItem> mList;

    public ServerGroupList2Adapter(Context mContext) {

        this.mContext = mContext;

        // Row 0 is selected after construction, while clear sets -1 so that nothing is highlighted
        // after a reset.
        mSelectItemIndex = 0;

        mList = new ArrayList<ListItem>();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center2, null);
            listItemView = new ListItemView();
            listItemView.TextTite = (TextView) convertView.findViewById(R.id.TextTitle);
            listItemView.ImgBg = (ImageView) convertView.findViewById(R.id.ImageBg);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        String title = mList.get(position).getTitle();
        listItemView.TextTite.setText(title);

        // Text color and background are both set in each branch because recycled rows keep their
        // previous look.
        if (mSelectItemIndex == position) {
            listItemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
            // The background is fetched through getBitMap as a BitmapDrawable rather than set by
            // resource id with setBackgroundResource.
            listItemView.ImgBg.setBackground(getBitMap(R.drawable.image44));
        } else {
            listItemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont7));
            listItemView.ImgBg.setBackground(getBitMap(R.drawable.image42));
        }

        return convertView;
    }

    public void setSelectItem(int selectItemIndex) {
        this.mSelectItemIndex = selectItemIndex;
    }

    public void addTitle(String title) {
        // The stored title is the filtered text, so getView shows what StringFilter returned, not
        // the raw argument.
        String filterTitle =  Tools.StringFilter(title);
        ListItem mListItem = new ListItem();
        mListItem.setTitle(filterTitle);
        mList.add(mListItem);
    }

    public void clear() {
        mSelectItemIndex = -1;
        mList.clear();
    }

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

    /**
     * Passes this adapter's context on to UIUtil.getBitMap along with the drawable id.
     */
    public BitmapDrawable getBitMap(int iamgeID){
        return UIUtil.getBitMap(mContext, iamgeID);
    }
}
