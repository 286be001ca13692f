/*
 * Provides a single-selection list of titles in which one row gets a different background, with
 * its layout, view ids and drawables looked up at run time by name through UIUtil instead of
 * through generated R constants. Titles are added unfiltered with addTitle, setSelectItem picks
 * the row drawn as selected, and clear empties the list and deselects.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

public class ServerGroupList3Adapter extends BaseAdapter {

    private int selectItemIndex = -1;

    private Context context;

    private ArrayList<ListItem> list;

    public ServerGroupList3Adapter(Context mContext) {

        this.context = mContext;

        // Row 0 is selected right after construction; clear switches to -1, which no row matches.
        selectItemIndex = 0;

        list = new ArrayList<ListItem>();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;

        if (convertView == null) {
            // The layout and the two view ids are resolved from string names through UIUtil on
            // each inflation rather than from compile-time R constants.
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_listview_servergroup"), null);
            listItemView = new ListItemView();
            listItemView.TextTite = (TextView) convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
            listItemView.ImgBg = (ImageView) convertView.findViewById(UIUtil.getViewId(context, "ImageBg"));
            convertView.setTag(listItemView);
        } else {
            // On reuse, the holder saved in the tag supplies the views, so no name lookups run.
            listItemView = (ListItemView) convertView.getTag();
        }

        String title = list.get(position).getTitle();
        listItemView.TextTite.setText(title);

        // Only the background follows the selection; text color stays as the layout sets it.
        if (selectItemIndex == position) {
            listItemView.ImgBg.setBackgroundResource(UIUtil.getDrawableId(context, "st_image_087"));
        } else {
            listItemView.ImgBg.setBackgroundResource(UIUtil.getDrawableId(context, "st_image_088"));
        }
        return convertView;
    }

    public void setSelectItem(int selectItemIndex) {
        this.selectItemIndex = selectItemIndex;
    }

    /**
     * Stored as given, with no filtering, at a position equal to the count before the call.
     */
    public void addTitle(String title) {
        ListItem mListItem = new ListItem();
        mListItem.setTitle(title);
        list.add(mListItem);
    }

    public void clear() {
        selectItemIndex = -1;
        list.clear();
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
