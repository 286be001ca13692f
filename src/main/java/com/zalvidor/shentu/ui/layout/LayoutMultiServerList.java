/*
 * A two-pane server picker: the left list shows server groups, the right list shows the servers of
 * the selected group, and a start button begins the resource download. A refresh flows downward:
 * refreshServerGroupList rebuilds the groups and selects group 0, refreshServerList refills the
 * servers, and selectServer(0) writes the chosen server into GlobalStatus and notifies DataManager
 * and DownloadManager. Every list update is posted through mainActivity.runOnUiThread, so those
 * methods do nothing until setActivity has been called. The fields selectGroupIndex, clickCount
 * and lastClickTime are shared by the handlers; the counters track a hidden five-tap gesture on
 * the first group that toggles test servers in OEMServerList.
 */
package com.zalvidor.shentu.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LayoutMultiServerList extends RelativeLayout {

    private MainActivity mainActivity;
    private ServerListAdapter serverListAdapter;
    private ServerGroupListAdapter serverGroupListAdapter;

    /**
     * Group index used by refreshServerList and selectServer to fetch servers from OEMServerList;
     * it is reset to 0 on every group refresh.
     */
    private int selectGroupIndex = 0;

    /**
     * Tap streak on group row 0. Any other button or list click resets both counters, so only
     * uninterrupted taps on that row count.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;

    private Context context;

    public LayoutMultiServerList(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Inflating with this view as root attaches the layout's children here, which the
        // findViewById calls in initView depend on, so it must come first.
        LayoutInflater.from(context).inflate(R.layout.fragment_multi_server_list, this);
        initView();
    }

    public void initView(){
        Button BtnBack = findViewById(R.id.BtnBack);
        BtnBack.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                clickCount = 0;
                lastClickTime = 0;
                // Leaving the screen turns test servers off again, so the hidden toggle lasts only
                // until Back is pressed.
                OEMServerList.getInstance().setShowTestSerever(false);
                if(mainActivity != null){
                    mainActivity.showLayout(Constants.LayoutType.AGNET_LIST);
                }
            }
        });

        Button BtnStartGame = findViewById(R.id.BtnStartGame);
        BtnStartGame.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                clickCount = 0;
                lastClickTime = 0;
                clickStartGameBtn();
            }
        });

        RelativeLayout leftRelative = findViewById(R.id.InnerLeftRelative);
        // The panes take 40% and 60% of the screen width; see setVisibleSize for the arithmetic.
        setVisibleSize(leftRelative, 0.4, "left");
        RelativeLayout rightRelative = findViewById(R.id.InnerCenterRelative);
        setVisibleSize(rightRelative, 0.6, "right");

        ListView ListViewLeft = findViewById(R.id.ListViewLeft);
        serverGroupListAdapter = new ServerGroupListAdapter(context);
        ListViewLeft.setAdapter(serverGroupListAdapter);
        serverGroupListAdapter.clear();

        ListViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0){
                    long ct = System.currentTimeMillis();
                    // A tap that comes 1000 ms or more after a previous tap ends the streak and is
                    // neither counted nor used to select the group. The next tap starts again at
                    // 1. Example: taps at 0, 300, 600, 900 and 1200 ms reach a count of 5. If the
                    // gap before the fourth tap is 1100 ms, the counters drop to 0 instead.
                    if((ct - lastClickTime) >= 1000 && lastClickTime != 0){
                        lastClickTime = 0;
                        clickCount = 0;
                    }else{
                        clickCount++;
                        lastClickTime = ct;
                        selectGroup(position);
                    }

                    // five quick taps on the first group toggle the test servers
                    if(clickCount == 5){
                        // Counters are cleared first so a sixth tap starts a new streak. After the
                        // flag flips, the group list is rebuilt from OEMServerList and group 0 is
                        // selected again.
                        lastClickTime = 0;
                        clickCount = 0;
                        boolean showTestServer = OEMServerList.getInstance().getShowTestSerever();
                        OEMServerList.getInstance().setShowTestSerever(!showTestServer);

                        refreshServerGroupList();
                    }

                }else{
                    // Tapping any other group breaks the streak and simply selects that group.
                    lastClickTime = 0;
                    clickCount = 0;
                    selectGroup(position);
                }
            }
        });

        ListView ListViewCenter = findViewById(R.id.ListViewCenter);
        serverListAdapter = new ServerListAdapter(context);
        ListViewCenter.setAdapter(serverListAdapter);

        ListViewCenter.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServer(position);
                lastClickTime = 0;
                clickCount = 0;
            }
        });

        TextView tUserProtocol = findViewById(R.id.LabelUserProtocol3);
        // Two colored HTML spans: a light-grey agreement sentence followed by a gold link label
        // for the user service agreement; tapping the label opens UserProtocolDialog.
        tUserProtocol.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font><font color='#fecb3c'>游戏用户服务协议</font>"));
        tUserProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                userProtocolDialog.setDialogWindowAttr();
                userProtocolDialog.show();
            }
        });

        CheckBox checkbox = (CheckBox) findViewById(R.id.CheckBoxUserProtocol3);
        // The agreement box starts ticked, and clickStartGameBtn refuses to proceed if the user
        // unticks it.
        checkbox.setChecked(true);

        Button btnCenter = findViewById(R.id.BtnContact);
        btnCenter.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
                serviceCenterDialog.setDialogWindowAttr();
                serviceCenterDialog.show();
            }
        });
    }

    /**
     * The cast throws ClassCastException for any Activity that is not a MainActivity.
     */
    public void setActivity(Activity activity){
        this.mainActivity = (MainActivity)activity;
    }

    /**
     * Lets outside code set or clear the tap-streak state.
     */
    public void setClickTime(long clickTime){
        lastClickTime = clickTime;
    }

    public void setClickCount(int clickCount){
        this.clickCount = clickCount;
    }

    /**
     * Sets the view's width to a fraction of DeviceUtil.sPixelWidth, truncated to an int. With
     * 1920 px, 0.4 gives 768 and 0.6 gives 1152. When sPixelWidth is 0, the layout width is left
     * as inflated. The view's layout params must be RelativeLayout.LayoutParams for the cast to
     * succeed.
     */
    private void setVisibleSize(View v, double scale, String tip){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if(DeviceUtil.sPixelWidth != 0){
            double width = DeviceUtil.sPixelWidth * scale;
            params.width = (int)width;
            v.setLayoutParams(params);
        }
    }

    public void selectGroup(final int selectIndex){
        if(null != mainActivity){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectGroupIndex = selectIndex;
                    // The index is stored before refreshServerList reads it. When this already
                    // runs on the UI thread, runOnUiThread runs the nested action at once, so the
                    // server list is refilled before the group highlight changes.
                    refreshServerList();
                    serverGroupListAdapter.setSelectItem(selectIndex);
                    serverGroupListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void selectServer(final int selectIndex){
        if(null != mainActivity && null != serverListAdapter){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectGroupIndex);
                    // Guards against an index past the end of the current group's list; in that
                    // case the globals and the highlight stay untouched.
                    if(servers == null || servers.size() <= selectIndex){
                        return;
                    }
                    Server server = servers.get(selectIndex);
                    if(server == null){
                        return;
                    }

                    // The server's area id and resource type are written to GlobalStatus before
                    // the data and download managers are told about the change. clickStartGameBtn
                    // later requires sServerID to be nonzero.
                    GlobalStatus.sServerID = server.getAreaId();
                    GlobalStatus.sResourceType = server.getResType();
                    DataManager.getInstance().initResourcePath();
                    DownloadManager.getInstance().changeServerID();
                    serverListAdapter.setSelectItem(selectIndex);
                    serverListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void refreshServerGroupList(){
        if(null != mainActivity){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serverGroupListAdapter.clear();
                    ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
                    for(int i=0;i<serverGroups.size();i++){
                        ServerGroup sGroup = serverGroups.get(i);
                        if(sGroup == null){
                            continue;
                        }
                        serverGroupListAdapter.addTitle(sGroup.getName());
                    }

                    // Each rebuild resets the highlight and selectGroupIndex to the first group,
                    // dropping any earlier choice.
                    serverGroupListAdapter.setSelectItem(0);
                    serverGroupListAdapter.notifyDataSetChanged();
                    selectGroupIndex = 0;
                    refreshServerList();

                    // The agreement dialog opens on each group refresh until SharedPreference
                    // reports it accepted. The context is cast to Activity for that lookup.
                    boolean accept = SharedPreference.getInstance().getAccptUserProtocol((Activity)getContext());
                    if(!accept){
                        UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                        userProtocolDialog.setDialogWindowAttr();
                        userProtocolDialog.show();
                    }
                }
            });
        }
    }

    public void refreshServerList(){
        if(null != mainActivity){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(serverListAdapter != null){
                        // Clearing and notifying first empties the visible list even when the new
                        // group returns null.
                        serverListAdapter.clear();
                        serverListAdapter.notifyDataSetChanged();
                        List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectGroupIndex);
                        if(servers != null){
                            for(int j=0;j<servers.size();j++){
                                Server server = servers.get(j);
                                if(server == null){
                                    continue;
                                }
                                serverListAdapter.addTitle(server.getName());
                            }
                            serverListAdapter.notifyDataSetChanged();
                            // The first server of a non-empty group is selected automatically, so
                            // the global server id follows the group. For an empty or null group,
                            // the previous sServerID stays in place.
                            if(servers.size() > 0){
                                selectServer(0);
                            }
                        }else{
                            Tools.log("servers = null");
                        }
                    }
                }
            });
        }
    }

    public void clickStartGameBtn(){
        CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol3);
        if(!box.isChecked()){
            mainActivity.showToast("请勾选同意下方的服务协议，才可进入游戏哦");
            return;
        }

        // sEnterGame is set before the id check, so it stays true even when the toast below is
        // shown instead.
        GlobalStatus.sEnterGame = true;
        // The download starts only when a server id is nonzero and a game id is present. The step
        // is set to UPDATEINFO, and the progress dialog opens at 0% with text saying the version
        // file is downloading. Otherwise a toast asks the user to pick a game version.
        if(GlobalStatus.sServerID !=0 && GlobalStatus.sGameID.isEmpty() == false){
            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
            if(null != mainActivity){
                mainActivity.showDownloadResourceDialog();
                mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
            }
        }else{
            if(null != mainActivity){
                mainActivity.showToast("请先选择一个游戏版本");
            }
        }
    }
}
