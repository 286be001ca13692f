/*
 * Feeds a list view with entries that each carry a title, time, description and favorite, new and
 * hot flags. Callers fill it with addItem, choose a highlighted row with setSelectItem, and
 * register an onItemBtnListener that receives the position of any favorite button tapped.
 * changeFavoriteStatus only flips the stored flag, and the star changes on screen once getView
 * runs again for that row. getView reuses row views through a cached holder and sets every per-row
 * visual on each bind, since a recycled row may now show a different entry.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

public class AgentListAdapter extends BaseAdapter {

    /**
     * -1 means no row is highlighted; both the constructor and clear reset it to this.
     */
    private int mSelectItemIndex = -1;

    private Context mContext;

    private ArrayList<ListItem> mList;

    /**
     * Gets the favorite button of each newly inflated row; reused rows add nothing.
     */
    private ArrayList<Button> mBtnList;

    /**
     * Set through setOnItemBtnClickListener and called from the favorite button tap handler
     * attached in getView.
     */
    private onItemBtnListener mOnItemBtnListener;

    public AgentListAdapter(Context context) {

        this.mContext = context;

        mSelectItemIndex = -1;

        mList = new ArrayList<ListItem>();

        mBtnList = new ArrayList<Button>();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_agent, null);
            listItemView = new ListItemView();
            listItemView.TextTitle = (TextView) convertView.findViewById(R.id.TextTitle);
            listItemView.TextTime = (TextView) convertView.findViewById(R.id.TextTime);
            listItemView.TextDesc = (TextView) convertView.findViewById(R.id.TextDesc);
            listItemView.RelativeParent = (RelativeLayout) convertView.findViewById(R.id.RelativeParent);
            listItemView.BtnFavorite = (Button) convertView.findViewById(R.id.ImageStar);
            listItemView.ImageHot = (ImageView) convertView.findViewById(R.id.ImageHot);
            // Starts hidden; the code further down decides visibility for each entry.
            listItemView.ImageHot.setVisibility(View.INVISIBLE);
            convertView.setTag(listItemView);
            mBtnList.add(listItemView.BtnFavorite);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // The listener is attached again on every bind so that a recycled button reports the
        // position it shows now, not the one it was first inflated for.
        listItemView.BtnFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemBtnListener.onBtnClick(position);
            }

        });

        // Both branches set the star background so a reused button does not keep the previous
        // entry's state.
        if (mList.get(position).getFavorite()) {
            listItemView.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700001);
        } else {
            listItemView.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700000);
        }

        // Hot takes precedence over new, so an entry flagged both shows only the hot animation.
        if (mList.get(position).isHot) {
            listItemView.ImageHot.setVisibility(View.VISIBLE);
            listItemView.ImageHot.setBackgroundResource(R.drawable.animation_hot);
        }else if (mList.get(position).isNew) {
            listItemView.ImageHot.setVisibility(View.VISIBLE);
            listItemView.ImageHot.setBackgroundResource(R.drawable.animation_new);
        }
        else {
            listItemView.ImageHot.setVisibility(View.INVISIBLE);
        }

        // Entered only when the image was just given an animation background above, which is why
        // the cast to AnimationDrawable holds; setOneShot(false) makes the animation loop.
        if (mList.get(position).getHot() || mList.get(position).getNew()) {
            final AnimationDrawable anim = (AnimationDrawable) listItemView.ImageHot.getBackground();
            anim.setOneShot(false);
            // The start is posted to the queue of the thread running getView instead of being run
            // inline, because an AnimationDrawable started while its view is still being bound may
            // not begin playing; a Handler made with no arguments uses the current thread's
            // looper.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    anim.start();
                }
            });
        }

        String title = mList.get(position).getTitle();
        String lastestTime = mList.get(position).getTime();
        String descDetail = mList.get(position).getDesc();
        listItemView.TextTitle.setText(title);
        listItemView.TextTime.setText(lastestTime);
        listItemView.TextDesc.setText(descDetail);

        // Compares against the index from setSelectItem; -1 matches no row.
        if (mSelectItemIndex == position) {
            listItemView.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400109);
        } else {
            listItemView.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400108);
        }

        return convertView;
    }

    public void setSelectItem(int selectItemIndex){
        this.mSelectItemIndex = selectItemIndex;
    }

    /**
     * Appends to the end, so the new entry's position is the count before the call.
     */
    public void addItem(String title,String latestTime,String desc,boolean isFavorite,boolean isNew,boolean isHot){
        ListItem mListItem = new ListItem();
        mListItem.setTitle(title);
        mListItem.setTime(latestTime);
        mListItem.setDesc(desc);
        mListItem.setFavorite(isFavorite);
        mListItem.setNew(isNew);
        mListItem.setHot(isHot);


        mList.add(mListItem);
    }

    /**
     * Positions at or past the end are ignored; a negative position reaches mList.get, which
     * throws IndexOutOfBoundsException.
     */
    public void changeFavoriteStatus(int position) {
        if (position < mList.size()) {
            ListItem mListItem = mList.get(position);
            mListItem.setFavorite(!mListItem.getFavorite());
        }
    }

    private class ListItem {
        private String title;
        private String latestTime;
        private String desc;
        private boolean isFavorite;
        private boolean isNew;
        private boolean isHot;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return latestTime;
        }

        public void setTime(String latestTime) {
            this.latestTime = latestTime;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean getFavorite() {
            return isFavorite;
        }

        public void setFavorite(boolean isFavorite) {
            this.isFavorite = isFavorite;
        }

        public boolean getNew(){
            return isNew;
        }

        public void setNew(boolean isNew){
            this.isNew = isNew;
        }

        public boolean getHot(){
            return isHot;
        }

        public void setHot(boolean isHot){
            this.isHot = isHot;
        }
    }

    private class ListItemView {

        TextView TextTitle;

        TextView TextTime;

        TextView TextDesc;

        RelativeLayout RelativeParent;

        Button BtnFavorite;

        ImageView ImageHot;
    }

    /**
     * Callback for a tap on a row's favorite button, given that row's position.
     */
    public interface onItemBtnListener {
        void onBtnClick(int position);
    }

    public void setOnItemBtnClickListener(onItemBtnListener mOnItemBtnListener) {
        this.mOnItemBtnListener = mOnItemBtnListener;
    }

    /**
     * Only entries and selection are reset; the registered listener stays in place.
     */
    public void clear() {
        mSelectItemIndex = -1;
        mList.clear();
    }
}
