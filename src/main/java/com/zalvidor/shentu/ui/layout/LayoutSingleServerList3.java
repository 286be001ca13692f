/*
 * Drives a login screen panel that lists server groups, the servers of the chosen group or the
 * recently used servers, four announcement pages per group, and a start button. Selection state
 * lives in the static GlobalStatus fields, which other code reads when the game starts. Picking a
 * group runs selectServerGroup, then refreshServerList, then selectServer, which writes the chosen
 * server into GlobalStatus and refreshes the download paths. The recent-login mode reuses the same
 * grid, and isShowRecent tells selectServer which list a grid position refers to. setActivity must
 * be called before any path that shows a toast or download dialog, and updateUI expects
 * OEMServerList to be filled already.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.MarqueeTextView;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupList3Adapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter3;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayoutSingleServerList3 extends RelativeLayout {
    private MainActivity mainActivity;
    /**
     * When true, grid positions index RecentLoginServerList entries rather than the current
     * group's servers, and selectServer branches on it.
     */
    private boolean isShowRecent = false;
    private ServerListAdapter3 serverListAdapter;
    private ServerGroupList3Adapter serverGroupListAdapter;
    /**
     * A value of -1 means the recent-login view is shown with no group highlighted, and
     * showEditionContent refuses to open while it is negative.
     */
    private int selectServerGroupIndex = 0;
    private Button btnRecentLogin;
    /**
     * touchCount and touchTime count rapid taps for the hidden test-server toggle in onTouchEvent.
     */
    private int touchCount = 0;
    private long touchTime = 0;

    /**
     * Listeners are wired during construction, so mainActivity stays null until setActivity runs.
     */
    public LayoutSingleServerList3(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.st_fragment_single_server_list3, this);
        initView();
    }

    /**
     * The cast fails with ClassCastException for any activity that is not a MainActivity.
     */
    public void setActivity(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    public void initView() {
        RelativeLayout leftRelative = (RelativeLayout) findViewById(R.id.RL);
        // Sizes the side panel from the cached screen size, for example 1920x1080 gives (int)345.6
        // = 345 by (int)885.6 = 885 pixels, and it leaves the layout untouched while
        // DeviceUtil.sPixelWidth is still 0.
        setViewPercent(leftRelative, 0.18, 0.82);

        final RelativeLayout centerRelative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RC"));

        //设置右侧板项宽度
        RelativeLayout rigthRelative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RR"));
        setViewPercent(rigthRelative, 0.18, 0.82);

        RelativeLayout centerBottomRelative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RLC"));

        // Each row of this list is a server group title, and a tap routes its position to
        // selectServerGroup.
        ListView ListViewCenter = (ListView) findViewById(UIUtil.getViewId(getContext(), "ListViewLeftBottom"));
        serverGroupListAdapter = new ServerGroupList3Adapter(getContext());
        ListViewCenter.setAdapter(serverGroupListAdapter);
        ListViewCenter.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServerGroup(position);
            }
        });

        GridView gridViewBottom = (GridView) findViewById(UIUtil.getViewId(getContext(), "GridViewServer"));
        serverListAdapter = new ServerListAdapter3(getContext());
        gridViewBottom.setAdapter(serverListAdapter);
        serverListAdapter.clear();
        gridViewBottom.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServer(position);
            }
        });
        // The transparent selector hides the default press highlight, so only the adapter's own
        // selected item is marked.
        gridViewBottom.setSelector(new ColorDrawable(Color.TRANSPARENT));
        final Button btnStartGame = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnStartGame3"));
        btnStartGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartGameBtn();
            }
        });

        // Buttons Btn0 to Btn3 map by position to these titles and to edition content indexes 0 to
        // 3 of the selected group, and the loop copies both into final locals for the listeners.
        final String[] titles = {"开合区计划", "版本更新记录", "玩家封号规则", "版本与攻略"};
        for (int i = 0; i < 4; i++) {
            final String title = titles[i];
            final int index = i;
            final Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditionContent(title, index);
                }
            });
        }

        // Btn4 lies outside the edition range and opens the service centre dialog instead.
        Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + 4));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
                serviceCenterDialog.setDialogWindowAttr();
                serviceCenterDialog.show();
            }
        });

        // Switches to recent mode: it clears the chosen server, deselects every group, shows the
        // server panel RC over the content panel RLC, and refills the grid from the recent list,
        // which selects its first entry when one exists.
        btnRecentLogin = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
        btnRecentLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditionBtn();

                GlobalStatus.sServerID = 0;
                GlobalStatus.sGameID = "";

                selectServerGroupIndex = -1;
                serverGroupListAdapter.setSelectItem(-1);
                serverGroupListAdapter.notifyDataSetChanged();
                btnRecentLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_102"));

                RelativeLayout relative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RC"));
                relative.setVisibility(View.VISIBLE);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RLC"));
                relativeLayout.setVisibility(View.INVISIBLE);

                isShowRecent = true;
                refreshRecentLoginServerList();
            }
        });

        // 用户协议
        TextView tUserProtocol = (TextView) findViewById(R.id.LabelUserProtocol3);
        tUserProtocol.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font><font color='#fecb3c'>游戏用户服务协议</font>"));
        tUserProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                userProtocolDialog.setDialogWindowAttr();
                userProtocolDialog.show();
            }
        });
        // Starts checked, and clickStartGameBtn blocks entry while it is unchecked.
        CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol3);
        box.setChecked(true);
    }

    /**
     * Sets only the width, as a fraction of the screen width, so a scale of 0.5 on a 1280-pixel
     * screen gives 640.
     */
    private void setVisibleSize(View v, double scale, String tag) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (DeviceUtil.sPixelWidth != 0) {
            double width = DeviceUtil.sPixelWidth * scale;
            params.width = (int) width;
            v.setLayoutParams(params);
        }
    }

    private void setViewPercent(View v, double ratioX, double ratioY) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (DeviceUtil.sPixelWidth != 0) {
            double width = DeviceUtil.sPixelWidth * ratioX;
            params.width = (int) width;
            double height = DeviceUtil.sPixelHeight * ratioY;
            params.height = (int) height;
            v.setLayoutParams(params);
        }
    }

    /**
     * Height-only counterpart of setViewPercent, with the same sPixelWidth guard.
     */
    private void setViewPercentY(View v, double ratioY) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (DeviceUtil.sPixelWidth != 0) {
            double height = DeviceUtil.sPixelHeight * ratioY;
            params.height = (int) height;
            v.setLayoutParams(params);
        }
    }

    /**
     * Rebuilds the group list, then opens on the recent-login view when any recent server exists
     * and on group 0 otherwise, and finally shows version labels and the protocol dialog.
     */
    public void updateUI() {
        refreshServerGroupList();

        if (RecentLoginServerList.getInstance().hasRecentServer()) {
            selectServerGroupIndex = -1;
            serverGroupListAdapter.setSelectItem(-1);
            serverGroupListAdapter.notifyDataSetChanged();
            btnRecentLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_102"));
            RelativeLayout relative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RC"));
            relative.setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RLC"));
            relativeLayout.setVisibility(View.INVISIBLE);
            isShowRecent = true;
            refreshRecentLoginServerList();
        } else {
            refreshServerList();
            selectServerGroup(0);
        }

        showOrHideTips();

        //显示版本号
        TextView TextVersionCode = (TextView) findViewById(UIUtil.getViewId(getContext(), "LabelAppVersion3"));
        TextVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());
        TextView TextSoVersion = (TextView) findViewById(UIUtil.getViewId(getContext(), "LabelSoVersion3"));
        String soName = SoInfo.getInstance().getName();
        TextSoVersion.setText("Nav v" + soName);

        //用户协议弹框
        if(SharedPreference.getInstance().getAccptUserProtocol((Activity) getContext()) == false) {
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
            userProtocolDialog.setDialogWindowAttr();
            userProtocolDialog.show();
        }
    }

    /**
     * The panel swap runs before the range check, so an out-of-range index still shows the server
     * panel but leaves all selection state unchanged.
     */
    public void selectServerGroup(int selectIndex) {
        RelativeLayout relative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RC"));
        relative.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RLC"));
        relativeLayout.setVisibility(View.INVISIBLE);

        if (selectIndex < 0 || serverGroupListAdapter.getCount() <= selectIndex) {
            return;
        }

        serverGroupListAdapter.setSelectItem(selectIndex);
        serverGroupListAdapter.notifyDataSetInvalidated();

        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";
        selectServerGroupIndex = selectIndex;

        // Records the group's app id only when that index exists in the group list and its entry
        // is not null.
        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        if ((serverGroups != null) && (serverGroups.size() > selectIndex)) {
            ServerGroup sGroup = serverGroups.get(selectIndex);
            if (sGroup != null) {
                GlobalStatus.sGroupAppID = sGroup.getAppID();
            }
        }

        // Must be cleared before refreshServerList, because selectServer reads the group's list
        // only when isShowRecent is false.
        isShowRecent = false;
        refreshServerList();
        // Runs even when the group has no servers, and then leaves sServerID at 0 with grid
        // position 0 marked.
        selectServer(0);
        btnRecentLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_101"));
        clearEditionBtn();

        showOrHideTips();

        // Puts the group name in the marquee notice.
        if (selectServerGroupIndex >= 0) {
            ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex);
            if (sg != null) {
                showNotice(sg.getName());
            }
        } else {
            showNotice("");
        }
    }

    /**
     * Reloads group titles from OEMServerList, skipping null groups, and resets the highlight to
     * row 0 and the recent button to its normal image without changing selectServerGroupIndex.
     */
    public void refreshServerGroupList() {
        if (serverGroupListAdapter != null) {
            serverGroupListAdapter.clear();

            ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
            for (int i = 0; i < serverGroups.size(); i++) {
                ServerGroup group = serverGroups.get(i);
                if (group != null) {
                    serverGroupListAdapter.addTitle(group.getName());
                }
            }

            serverGroupListAdapter.setSelectItem(0);
            serverGroupListAdapter.notifyDataSetChanged();

            btnRecentLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_101"));
        }
    }

    /**
     * Clears the id and name first, so any failed lookup leaves sServerID at 0, which
     * clickStartGameBtn reports as no selection.
     */
    public void selectServer(int serverIndex) {
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";
        if (isShowRecent) {
            ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
            if (loginList == null) {
                return;
            }

            if (serverIndex < loginList.size()) {
                // ServerID is stored as a string and parsed here, and a non-numeric value throws
                // NumberFormatException.
                GlobalStatus.sServerID = Integer.parseInt(loginList.get(serverIndex).get("ServerID"));
                GlobalStatus.sServerName = loginList.get(serverIndex).get("ServerName");

                // A server missing from OEMServerList keeps its id from the recent list, so
                // clicking start later reaches the merged-server branch of clickStartGameBtn.
                Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (server != null) {
                    GlobalStatus.sResourceType = server.getResType();

                    ServerGroup serverGroup =
                            OEMServerList.getInstance().getServerGroupById(server.getGroupId());
                    if (serverGroup != null) {
                        GlobalStatus.sGroupAppID = serverGroup.getAppID();
                    }
                }
            }
        } else {
            List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);
            if (servers != null && servers.size() > serverIndex) {
                Server server = servers.get(serverIndex);
                if (server == null) {
                    return;
                }

                GlobalStatus.sServerID = server.getAreaId();
                GlobalStatus.sServerName = server.getName();
                GlobalStatus.sResourceType = server.getResType();
            }

            // Selecting inside group mode after the recent view turns -1 into 0, so the group
            // highlight always points at a real row.
            if (selectServerGroupIndex == -1) {
                selectServerGroupIndex = 0;
            }

            serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();
        }

        // Runs after every selection, including one that left sServerID at 0, so the resource path
        // and download state follow the current id.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        // The grid highlight is set even when the index matched no server.
        serverListAdapter.setSelectItem(serverIndex);
        serverListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the server panel with one announcement page of the selected group, highlights its
     * button, and stores its md5 so the new-content marker for that page goes away.
     */
    public void showEditionContent(String title, int index) {
        if (selectServerGroupIndex < 0) {
            mainActivity.showToast("请先选择版本");
            return;
        }

        RelativeLayout relative = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RC"));
        relative.setVisibility(View.INVISIBLE);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RLC"));
        relativeLayout.setVisibility(View.VISIBLE);

        // getServerGroup is dereferenced directly, so selectServerGroupIndex must name an existing
        // group here.
        String content = OEMServerList.getInstance()
                .getServerGroup(selectServerGroupIndex).getEditonContent(index);

        final TextView textContent = (TextView) findViewById(UIUtil.getViewId(getContext(), "textContent"));
        textContent.setText(Html.fromHtml(content));

        TextView textTitle = (TextView) findViewById(UIUtil.getViewId(getContext(), "textTitle"));
        textTitle.setText(title);

        clearEditionBtn();
        Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + String.valueOf(index)));
        btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_095"));

        //保存下md5信息
        saveTipsMD5(index);
        showOrHideTips();
    }

    /**
     * Fills the grid with one cell per recent entry, each with its flags taken from OEMServerList
     * when the server still exists, then selects the first cell and shows the recent-login notice
     * only when the list is non-empty.
     */
    public void refreshRecentLoginServerList() {
        if (serverListAdapter != null) {
            serverListAdapter.clear();
            ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();
            if (loginList != null) {
                for (int i = 0; i < loginList.size(); i++) {
                    int serverId = Integer.parseInt(loginList.get(i).get("ServerID"));
                    Server server = OEMServerList.getInstance().getServerById(serverId);
                    if (server != null) {
                        serverListAdapter.addTitle(loginList.get(i).get("ServerName"),
                                        server.getIsNew(), server.getStatus(), server.getIsRecommand());
                    } else { // 已合并的区也列出，点击的格子与最近登录列表下标一致
                        serverListAdapter.addTitle(loginList.get(i).get("ServerName"), false, 0, false);
                    }
                }
                serverListAdapter.notifyDataSetChanged();

                if (loginList.size() > 0) {
                    selectServer(0);
                    showNotice("最近登录");
                }
            }
        }
    }

    /**
     * A tip for page i shows only when the page has content, the server md5 is non-empty, and it
     * differs from the stored md5 under key groupId-i; for example, for group 7 page 2 with stored
     * abc and server abd, key 7-2 differs and the tip shows until saveTipsMD5 stores abd.
     */
    public void showOrHideTips() {
        ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex);
        if (sg == null) {
            for (int i = 0; i < 4; i++) {
                ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "imageTip" + String.valueOf(i)));
                iv.setVisibility(View.INVISIBLE);
            }
        } else {
            String groupId = String.valueOf(sg.getId());
            for (int i = 0; i < 4; i++) {
                ImageView iv = (ImageView) findViewById(UIUtil.getViewId(getContext(), "imageTip" + String.valueOf(i)));
                if (sg.getEditonContent(i).isEmpty()) {
                    iv.setVisibility(View.INVISIBLE);
                } else {
                    String key = groupId + "-" + String.valueOf(i);
                    String saveMd5 = SharedPreference.getInstance().getEditionMd5((Activity) getContext(), key);
                    String serverMd5 = sg.getEditionMd5(i);
                    if ((serverMd5 == null) || serverMd5.isEmpty()) {
                        iv.setVisibility(View.INVISIBLE);
                    } else if (saveMd5.equals(serverMd5)) {
                        iv.setVisibility(View.INVISIBLE);
                    } else {
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Uses the same groupId-index key format as showOrHideTips, and both must stay in step or
     * viewed tips never clear.
     */
    public void saveTipsMD5(int editionIndex) {
        if (selectServerGroupIndex >= 0) {
            ServerGroup sg = OEMServerList.getInstance().getServerGroup(selectServerGroupIndex);
            String md5 = sg.getEditionMd5(editionIndex);
            String key = sg.getId() + "-" + editionIndex;
            SharedPreference.getInstance().setEditionMD5((Activity) getContext(), key, md5);
        }
    }

    /**
     * Loads the non-null servers of the selected group into the grid and selects the first one. A
     * null list only logs and leaves the grid empty.
     */
    public void refreshServerList() {
        if (serverListAdapter != null) {
            serverListAdapter.clear();
            List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);
            if (servers != null) {
                for (int j = 0; j < servers.size(); j++) {
                    Server server = servers.get(j);
                    if (server != null) {
                        serverListAdapter.addTitle(server.getName(), server.getIsNew(),
                                server.getStatus(), server.getIsRecommand());
                    }
                }
                serverListAdapter.notifyDataSetChanged();

                if (servers.size() > 0) {
                    selectServer(0);
                }
            } else {
                Tools.log("servers = null");
            }
        }
    }

    /**
     * The checks run in a fixed order: protocol agreement first, then a non-zero server id, then
     * the server's presence in OEMServerList.
     */
    public void clickStartGameBtn() {
        CheckBox box = (CheckBox)findViewById(R.id.CheckBoxUserProtocol3);
        if(!box.isChecked()){
            mainActivity.showToast("请勾选同意下方的服务协议，才可进入游戏哦");
            return;
        }
        if (GlobalStatus.sServerID == 0) {
            mainActivity.showToast("请先选择一个游戏版本");
            return;
        }

        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (server == null) {
            // Rebuilding the recent grid after DataManager.deleteRecentServer lets the grid show
            // that change before the alert asks for another choice.
            DataManager.getInstance().deleteRecentServer();
            refreshRecentLoginServerList();
            mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区，请重新选区");
        } else {
            // Marks the game as entering, sets the download step to UPDATEINFO, and opens the
            // progress dialog with both progress values at 0.
            GlobalStatus.sEnterGame = true;
            Tools.log("server id = " +GlobalStatus.sServerID + " name = " + GlobalStatus.sServerName);
            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
            mainActivity.showDownloadResourceDialog();
            mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
        }
    }

    /**
     * Resets all four edition buttons to their normal image, and showEditionContent then
     * highlights the chosen one.
     */
    private void clearEditionBtn() {
        for (int i = 0; i < 4; i++) {
            Button btn = (Button) findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_094"));
        }
    }

    /**
     * The marquee is enabled on every call, and null or empty text clears the notice instead of
     * parsing it as HTML.
     */
    private void showNotice(String notice) {
        MarqueeTextView tv = (MarqueeTextView)findViewById(UIUtil.getViewId(getContext(), "textNotice"));
        tv.setMarqueeEnable(true);
        if ((notice == null) || notice.isEmpty()) {
            tv.setText("");
        } else {
            tv.setText(Html.fromHtml(notice));
        }
    }

    /**
     * Counts presses on this layout itself, so presses that a child view handles are not counted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long curTime = System.currentTimeMillis();
                // A press within 2000 ms of the previous one extends the streak, and touchTime 0
                // makes the first press count too. Presses at 0, 500, 1200, 1900 and 2600 ms reach
                // 5, while a 2500 ms gap restarts the count at 1.
                if ((curTime - touchTime) < 2000 || touchTime == 0) {
                    ++touchCount;
                    touchTime = curTime;
                } else {
                    touchCount = 1;
                    touchTime = curTime;
                }

                // Five quick taps toggle the visibility of test servers
                if (touchCount >= 5) {
                    touchCount = 0;
                    touchTime = 0;

                    boolean showTestServer = OEMServerList.getInstance().getShowTestSerever();
                    OEMServerList.getInstance().setShowTestSerever(!showTestServer);

                    refreshServerGroupList();
                    selectServerGroup(0);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }

        // Only ACTION_DOWN matters, so whether later events of the gesture arrive does not affect
        // the counter.
        return super.onTouchEvent(event);
    }

}
