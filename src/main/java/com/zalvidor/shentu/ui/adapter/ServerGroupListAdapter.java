/*
 * Backs a list of server-group titles in which the row at the selected index gets a different
 * background. Titles are appended in order by addTitle, setSelectItem moves the highlight, and
 * getView inflates or recycles a row, writes the title and picks one of two backgrounds.
 * setSelectItem does not notify the list, so a new selection shows only once rows are bound again.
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

public class ServerGroupListAdapter extends BaseAdapter {

    private int mSelectItemIndex = -1;

    private Context mContext;

    private ArrayList<ListItem> mList;

    public ServerGroupListAdapter(Context mContext) {

        this.mContext = mContext;

        // Row 0 starts selected; after clear the index is -1 and no row is highlighted until
        // setSelectItem.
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

        // Rows are inflated only when no recycled view is supplied; the holder in the tag keeps
        // the lookups to one per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center, null);
            listItemView = new ListItemView();
            listItemView.TextTite = (TextView) convertView.findViewById(R.id.TextTitle);
            listItemView.ImgBg = (ImageView) convertView.findViewById(R.id.ImageBg);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        String title = mList.get(position).getTitle();
        listItemView.TextTite.setText(title);

        // Each branch sets the background because a recycled row may have been the selected one.
        if (mSelectItemIndex == position) {
            listItemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400109);
        } else {
            listItemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400108);
        }
        return convertView;
    }

    public void setSelectItem(int selectItemIndex) {
        this.mSelectItemIndex = selectItemIndex;
    }

    /**
     * The title is stored as given, with no filtering, at a position equal to the count before the
     * call.
     */
    public void addTitle(String title) {
        ListItem mListItem = new ListItem();
        mListItem.setTitle(title);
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
}
