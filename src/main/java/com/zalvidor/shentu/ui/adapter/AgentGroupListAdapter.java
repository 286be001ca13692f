/*
 * Backs a left-hand list whose first two rows are fixed header titles and whose later rows are
 * titles appended by addTitle with a fixed suffix. getView inflates or reuses a row, fills in its
 * title, and colors the row by whether its position equals the selected index set through
 * setSelectItem. clear puts back the two fixed rows and drops the selection, so callers add new
 * titles after clearing.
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

public class AgentGroupListAdapter extends BaseAdapter {

    /**
     * Starts at 2, so before any setSelectItem call the first appended title (position 2, after
     * the two fixed rows) is drawn as selected; clear later sets it to -1, which matches no row.
     */
    private int mSelectItemIndex = 2;

    private Context mContext;

    private ArrayList<ListItem> mList;

    public AgentGroupListAdapter(Context context) {

        this.mContext = context;

        mList = new ArrayList<ListItem>();

        // The two fixed rows take positions 0 and 1, ahead of any title added later.
        ListItem mListItem0 = new ListItem();
        mListItem0.setTitle("最近登录");
        mList.add(mListItem0);

        ListItem mListItem1 = new ListItem();
        mListItem1.setTitle("我的收藏");
        mList.add(mListItem1);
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

        // A row is inflated only when no recycled view is supplied; the holder cached in the tag
        // spares findViewById lookups when a view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_left, null);
            listItemView = new ListItemView();
            listItemView.textView = (TextView) convertView.findViewById(R.id.TextTitle);
            listItemView.ImageBg = (ImageView)convertView.findViewById(R.id.ImageBg);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        String title = mList.get(position).getTitle();
        listItemView.textView.setText(title);

        // Both branches set color and background because a recycled row may still carry the other
        // state.
        if (mSelectItemIndex == position) {
            listItemView.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
            listItemView.ImageBg.setBackgroundResource(R.drawable.launcher_1851400102);
        } else {
            listItemView.textView.setTextColor(mContext.getResources().getColor(R.color.colorFont6));
            listItemView.ImageBg.setBackgroundResource(R.drawable.launcher_1851400101);
        }

        return convertView;
    }

    public void setSelectItem(int selectItemIndex){
        this.mSelectItemIndex = selectItemIndex;
    }

    /**
     * Appends at the end, so with the two fixed rows the first call lands at position 2.
     */
    public void addTitle(String title){
        ListItem mListItem = new ListItem();
        mListItem.setTitle(title+"(开区)");
        mList.add(mListItem);
    }

    public void clear() {
        mList.clear();
        // -1 matches no position, so no row is highlighted until setSelectItem is called again.
        mSelectItemIndex = -1;
        ListItem mListItem0 = new ListItem();
        mListItem0.setTitle("最近登录");
        mList.add(mListItem0);

        ListItem mListItem1 = new ListItem();
        mListItem1.setTitle("我的收藏");
        mList.add(mListItem1);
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

        TextView textView;

        ImageView ImageBg;

    }
}
