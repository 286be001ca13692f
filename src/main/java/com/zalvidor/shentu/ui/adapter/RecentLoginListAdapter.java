/*
 * Supplies an expandable list of group titles, each with an optional list of child titles. Groups
 * are appended with addGroupItem and children are attached by group index with addChildItem, which
 * pads skipped indices with null so the two lists line up. The count methods treat a null or
 * absent child list as empty. The highlighted child is a (group, child) pair set by setSelectItem
 * and drawn with its own background in getChildView.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;
import java.util.List;

public class RecentLoginListAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Together with mSelectChildIndex this names the highlighted child; -1 in either field matches
     * nothing.
     */
    private int mSelectGroupIndex = -1;

    private int mSelectChildIndex = -1;

    private List<String> mGroupList;

    /**
     * Indexed in parallel with mGroupList; an entry is null for a group that addChildItem skipped
     * over.
     */
    private List<List<String>> mChildList;

    public RecentLoginListAdapter (Context context) {

        mContext = context;

        mSelectGroupIndex = -1;

        mSelectChildIndex = -1;

        mGroupList = new ArrayList<String>();

        mChildList = new ArrayList<List<String>>();

    }

    public int getGroupCount() {
        return mGroupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        // Returns 0 both for groups past the end of mChildList and for null entries; for example,
        // after addChildItem(3, list) on an empty adapter, groups 0 to 2 report 0 children.
        return mChildList.size()>groupPosition&&mChildList.get(groupPosition)!=null?mChildList.get(groupPosition).size():0;
    }

    public Object getGroup(int groupPosition) {
        // An out-of-range position yields the Integer 0 instead of a title, and getGroupView then
        // shows it as the text "0" through String.valueOf.
        return mGroupList.size()>groupPosition?mGroupList.get(groupPosition):0;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group or child index is past the end, and getChildView then shows
        // it as the text "null".
        return mChildList.size()>groupPosition&&mChildList.get(groupPosition).size()>childPosition?mChildList.get(groupPosition).get(childPosition):null;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        GroupHolder groupHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_parent, null);
            groupHolder = new GroupHolder();
            groupHolder.TextTitle = (TextView) convertView.findViewById(R.id.TextParent);
            groupHolder.ImageIndicator = (ImageView) convertView.findViewById(R.id.ImageIndicator);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        groupHolder.TextTitle.setText(String.valueOf(getGroup(groupPosition)));

        // The expand indicator is hidden for groups without children; otherwise it switches
        // between two images by expanded state.
        if (getChildrenCount(groupPosition) == 0) {
            groupHolder.ImageIndicator.setVisibility(View.INVISIBLE);
        } else {
            groupHolder.ImageIndicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                groupHolder.ImageIndicator.setBackgroundResource(R.drawable.launcher_1851400099);
            } else {
                groupHolder.ImageIndicator.setBackgroundResource(R.drawable.launcher_1851400098);
            }
        }

        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ItemHolder itemHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandablelistview_child, null);
            itemHolder = new ItemHolder();
            itemHolder.TextTitle = (TextView) convertView.findViewById(R.id.TextChild);
            itemHolder.ImageBg = (ImageView) convertView.findViewById(R.id.ImageBgChild);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        itemHolder.TextTitle.setText(String.valueOf(getChild(groupPosition, childPosition)));

        // Both indices must match, and the else branch resets the background because convert views
        // are reused across children.
        if (mSelectGroupIndex == groupPosition &&
                mSelectChildIndex == childPosition) {
            itemHolder.ImageBg.setBackgroundResource(R.drawable.launcher_1851400092);
        } else {
            itemHolder.ImageBg.setBackgroundResource(R.drawable.launcher_1851400093);
        }

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setSelectItem(int groupPosition,int childPosition){
        this.mSelectGroupIndex = groupPosition;
        this.mSelectChildIndex = childPosition;
    }

    public void addGroupItem(String title){
        mGroupList.add(title);
    }

    /**
     * Example: with one list stored, addChildItem(3, x) has curSize 1, adds null at indices 1 and
     * 2, then inserts x at index 3; addChildItem(0, y) just replaces index 0.
     */
    public void addChildItem(int groupIndex, List<String> item_list){
        int curSize = mChildList.size();
        if(curSize<groupIndex){
            for(int i=curSize;i<groupIndex;i++){
                mChildList.add(null);
            }
        }
        // curSize is the size before padding, so a new index falls through to add(groupIndex,
        // ...), and after padding that index is exactly the end of the list.
        if(groupIndex < curSize){
            mChildList.set(groupIndex, item_list);
        }else{
            mChildList.add(groupIndex, item_list);
        }
    }

    /**
     * The selection fields keep their values; only setSelectItem changes them.
     */
    public void clear() {
        mGroupList.clear();
        mChildList.clear();
    }

    private class GroupHolder {

        private TextView TextTitle;

        private ImageView ImageIndicator;

    }

    private class  ItemHolder {

        private TextView TextTitle;

        private ImageView ImageBg;
    }
}
