/*
 * Builds a three-column server picker: recent logins on the left, server groups in the center and
 * the chosen group's servers on the right, each column's width set as a fraction of the screen
 * width. Every selection writes the server ID, name and resource type into static GlobalStatus
 * fields, then calls DataManager.initResourcePath and DownloadManager.changeServerID and clears
 * the highlight in the other columns. updateUI rebuilds all lists and makes a default pick,
 * preferring the first recent login. The start button checks the protocol checkbox and a nonzero
 * server ID, then either drops a stale recent entry or begins the download step.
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
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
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
import java.util.Map;

public class LayoutSingleServerList extends RelativeLayout {
    private Button btnStartGame;
    private ServerGroupListAdapter serverGroupListAdapter;
    private ServerListAdapter serverListAdapter;
    private ServerListAdapter loginListAdapter;
    private TextView textTipSelectAgent;
    private MainActivity mainActivity;
    /**
     * Group position used by refreshServerList and selectServer to fetch servers from
     * OEMServerList; only selectServerGroup changes it, and selectServer turns -1 into 0.
     */
    private int selectServerGroupIndex = 0;
    /**
     * clickCount and lastClickTime hold the hidden tap streak on the first group; lastClickTime 0
     * means no streak is running.
     */
    private int clickCount = 0;
    private long lastClickTime = 0L;
    private Context context;

    public LayoutSingleServerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflating with this as root attaches the XML children to this view, so the findViewById
        // calls in initView need this step to run first.
        LayoutInflater.from(context).
                inflate(R.layout.fragment_single_server_list, this);

        initView();
    }

    public void initView() {
        btnStartGame = (Button) findViewById(R.id.BtnStartGame2);
        btnStartGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartGameBtn();
            }
        });

        textTipSelectAgent = (TextView) findViewById(R.id.TextTipSelectAgent);

        RelativeLayout leftRelative = (RelativeLayout) findViewById(R.id.InnerLeftRelative);
        // The fractions add up to 0.91 of the width; on a 1920-pixel screen the columns become
        // 441, 614 and 691 pixels after truncation.
        setVisibleSize(leftRelative, 0.23, "left");

        RelativeLayout centerRelative = (RelativeLayout) findViewById(R.id.InnerCenterRelative);
        setVisibleSize(centerRelative, 0.32, "center");

        RelativeLayout rightRelative = (RelativeLayout) findViewById(R.id.InnerRightRelative);
        setVisibleSize(rightRelative, 0.36, "right");

        ListView ListViewLeft = (ListView) findViewById(R.id.ListViewLeft);
        loginListAdapter = new ServerListAdapter(context);
        ListViewLeft.setAdapter(loginListAdapter);
        loginListAdapter.clear();
        ListViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRecentloginServer(position);
            }
        });

        ListView ListViewCenter = (ListView) findViewById(R.id.ListViewCenter);
        serverGroupListAdapter = new ServerGroupListAdapter(context);
        ListViewCenter.setAdapter(serverGroupListAdapter);
        ListViewCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the first group four times in quick succession toggles the test servers
                if(position == 0) {
                    long curTime = System.currentTimeMillis();
                    // A tap within 1000 ms of the previous one, or the first tap of a streak,
                    // counts. A slower tap clears both fields without counting itself. Taps at 0,
                    // 400, 800 and 1200 ms reach four, but a 1500 ms gap resets the count to 0 and
                    // the next tap starts again at 1.
                    if(curTime - lastClickTime < 1000 || lastClickTime == 0) {
                        clickCount ++;
                        lastClickTime = curTime;

                        selectServerGroup(position);
                    } else {
                        lastClickTime = 0;
                        clickCount = 0;
                        selectServerGroup(position);
                    }

                    // On the fourth tap the flag is flipped, the group list is rebuilt from
                    // OEMServerList and group 0 is selected again, so this tap selects group 0
                    // twice.
                    if(clickCount == 4) {
                        lastClickTime = 0;
                        clickCount = 0;
                        boolean showTestServer = OEMServerList.getInstance().getShowTestSerever();
                        OEMServerList.getInstance().setShowTestSerever(!showTestServer);
                        refreshServerGroupList();
                        selectServerGroup(0);
                    }
                } else {
                    lastClickTime = 0;
                    clickCount = 0;
                    selectServerGroup(position);
                }
            }
        });

        ListView serverListView = (ListView) findViewById(R.id.ListViewRight);
        serverListAdapter = new ServerListAdapter(context);
        serverListView.setAdapter(serverListAdapter);
        serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServer(position);
            }
        });

        TextView tUserProtocol = (TextView) findViewById(R.id.LableUserProtocol);
        tUserProtocol.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font><font color='#fecb3c'>游戏用户服务协议</font>"));

        tUserProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
                userProtocolDialog.setDialogWindowAttr();
                userProtocolDialog.show();
            }
        });

        CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol);
        // The box starts checked; clickStartGameBtn stops with a toast while it is unchecked.
        box.setChecked(true);

        Button btnCenter = (Button) findViewById(R.id.BtnContact);
        btnCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
                serviceCenterDialog.setDialogWindowAttr();
                serviceCenterDialog.show();
            }
        });
    }

    public void setActivity(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    /**
     * Only the width changes. While DeviceUtil.sPixelWidth is 0 the XML width is kept. The cast
     * requires the view's parent to be a RelativeLayout.
     */
    private void setVisibleSize(View v, double scale, String tip) {
        LayoutParams params = (LayoutParams) v.getLayoutParams();

        if (DeviceUtil.sPixelWidth != 0) {
            double width = DeviceUtil.sPixelWidth * scale;
            params.width = (int) width;
            v.setLayoutParams(params);
        }
    }

    public void updateUI() {
        TextView TextVersionCode = (TextView) findViewById(R.id.LabelVersionCode);
        TextVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());
        TextView TextSoVersion = (TextView) findViewById(R.id.LabelSoVersion);
        String soName = SoInfo.getInstance().getName();
        TextSoVersion.setText("Nav v" + soName);

        // Clears any earlier pick; the default selection below sets a new ID when a server is
        // available.
        GlobalStatus.sServerID = 0;

        clearServerListView();
        serverGroupListAdapter.clear();
        refreshServerGroupList();

        refreshServerList();

        refreshRecentLoginList();

        loginListAdapter.setSelectItem(-1);
        loginListAdapter.notifyDataSetChanged();

        // A stored recent login wins; otherwise group 0 is chosen, and through it the group's
        // first server.
        if(RecentLoginServerList.getInstance().hasRecentServer()) {
            selectRecentloginServer(0);
        } else {
            selectServerGroup(0);
        }

        // The dialog opens on every updateUI until acceptance is stored. The cast requires this
        // view to have been inflated with an Activity context.
        if(!SharedPreference.getInstance().getAccptUserProtocol((Activity)getContext())) {
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
            userProtocolDialog.setDialogWindowAttr();
            userProtocolDialog.show();
        }
    }

    public void refreshRecentLoginList() {
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();

        // A null list leaves the left column as it was; each row's title comes from the
        // "ServerName" key.
        if (loginList != null) {
            loginListAdapter.clear();
            loginListAdapter.notifyDataSetChanged();

            for (int i = 0; i < loginList.size(); i++) {
                String title = loginList.get(i).get("ServerName");
                loginListAdapter.addTitle(title);
            }

            loginListAdapter.notifyDataSetChanged();
        }
    }

    public void selectRecentloginServer(int index) {
        ArrayList<Map<String, String>> loginList = RecentLoginServerList.getInstance().getArrayList();

        if (loginList != null) {

            // These are cleared first, so an index past the end leaves sServerID at 0, which
            // clickStartGameBtn rejects; sServerName is not cleared in that case.
            GlobalStatus.sServerID = 0;
            GlobalStatus.sResourceType = "";

            if (index < loginList.size()) {

                try {
                    GlobalStatus.sServerID = Integer.parseInt(loginList.get(index).get("ServerID"));
                    GlobalStatus.sServerName = loginList.get(index).get("ServerName");

                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    GlobalStatus.sServerID = 1;
                    GlobalStatus.sServerName = "";
                }


                // The resource type is read even when parsing failed.
                GlobalStatus.sResourceType = loginList.get(index).get("Res");

                // Called once the new ID, name and resource type are in place.
                DataManager.getInstance().initResourcePath();
                DownloadManager.getInstance().changeServerID();

                loginListAdapter.setSelectItem(index);
                loginListAdapter.notifyDataSetChanged();

                serverListAdapter.setSelectItem(-1);
                serverListAdapter.notifyDataSetChanged();

                serverGroupListAdapter.setSelectItem(-1);
                serverGroupListAdapter.notifyDataSetChanged();

                btnStartGame.setVisibility(VISIBLE);
            }
        }
    }

    public void selectServerGroup(int selectIndex) {

        // An index past the end, such as 0 on an empty group list, is ignored and nothing changes.
        if(serverGroupListAdapter.getCount() > selectIndex) {
            textTipSelectAgent.setVisibility(INVISIBLE);

            btnStartGame.setVisibility(VISIBLE);

            serverGroupListAdapter.setSelectItem(selectIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();

            // Empties the right column, shows the tip and hides the start button until
            // selectServer shows it again.
            clearServerListView();

            GlobalStatus.sServerID = 0;
            GlobalStatus.sGameID = "";

            selectServerGroupIndex = selectIndex;

            refreshServerList();

            // refreshServerList has already picked server 0 for a non-empty group; this call runs
            // for an empty group too, leaving sServerID at 0 while the button is shown.
            selectServer(0);
        }
    }

    public void refreshServerGroupList() {

        if(serverGroupListAdapter != null) {

            // Entries that are null are skipped, and the highlight is reset to the first row after
            // each rebuild.
            serverGroupListAdapter.clear();

            ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();

            for(int i = 0; i < serverGroups.size(); i++) {
                ServerGroup group = serverGroups.get(i);

                if(group != null) {
                    serverGroupListAdapter.addTitle(group.getName());
                }
            }

            serverGroupListAdapter.setSelectItem(0);
            serverGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ID and name are reset first, so a null list or an index out of range leaves ID 0 and an
     * empty name, while sResourceType keeps its old value. With three servers and index 5,
     * sServerID stays 0. A null entry returns early, before any highlight or path update.
     */
    public void selectServer(int serverIndex) {
        btnStartGame.setVisibility(VISIBLE);
        textTipSelectAgent.setVisibility(INVISIBLE);

        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";

        List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);

        if(servers != null) {
            if(servers.size() > serverIndex) {
                Server server = servers.get(serverIndex);
                if(server == null) {
                    return;
                }

                GlobalStatus.sServerID = server.getAreaId();
                GlobalStatus.sServerName = server.getName();
                GlobalStatus.sResourceType = server.getResType();
            }
        }

        if(selectServerGroupIndex == -1) {
            selectServerGroupIndex = 0;
        }

        serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
        serverGroupListAdapter.notifyDataSetInvalidated();

        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        // The right-column highlight is set even when the index was out of range.
        serverListAdapter.setSelectItem(serverIndex);
        serverListAdapter.notifyDataSetChanged();

        // Clearing the recent-login highlight keeps only the group and server columns marked.
        loginListAdapter.setSelectItem(-1);
        loginListAdapter.notifyDataSetChanged();
    }

    public void refreshServerList() {
        if(serverListAdapter != null) {
            serverListAdapter.clear();
            serverListAdapter.notifyDataSetChanged();

            // Fetches the group at selectServerGroupIndex. A null list is only logged, and a
            // non-empty list selects its first server, which writes the GlobalStatus fields.
            List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);

            if(servers != null) {

                for(int j = 0; j < servers.size(); j++) {
                    serverListAdapter.addTitle(servers.get(j).getName());
                }

                serverListAdapter.notifyDataSetChanged();

                if(servers.size() > 0) {
                    selectServer(0);
                }
            } else {
                Tools.log("servers = null");
            }
        }
    }

    /**
     * These setters let the owner set or reset the tap streak from outside.
     */
    public void setClickTime(long clickTime) {
        lastClickTime = clickTime;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void clearServerListView() {
        textTipSelectAgent.setVisibility(VISIBLE);

        btnStartGame.setVisibility(INVISIBLE);

        serverListAdapter.clear();
        serverListAdapter.notifyDataSetChanged();
    }

    /**
     * setActivity must have been called before a click, because the unchecked-box toast calls
     * mainActivity without a null check. sEnterGame is set before the server ID is checked.
     */
    public void clickStartGameBtn() {

        CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol);
        if(!box.isChecked()) {
            mainActivity.showToast("请勾选同意下方的服务协议，才可进入游戏哦");
            return;
        }

        GlobalStatus.sEnterGame = true;

        if (GlobalStatus.sServerID == 0) {
            if (mainActivity != null) {
                mainActivity.showToast("请先选择一个游戏版本");
            }
            return;
        }

        // A null lookup means the selected ID is not in the current server list: the recent entry
        // is removed through DataManager, the left column is rebuilt and an alert is shown.
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if(server == null) {
            DataManager.getInstance().deleteRecentServer();
            refreshRecentLoginList();

            if (mainActivity != null) {
                mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区，请在右侧服务器列表重新选区");
            }
        } else {
            // The button is hidden and the download step set to UPDATEINFO before the dialog opens
            // at zero progress for both bars.
            btnStartGame.setVisibility(INVISIBLE);

            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);

            if (mainActivity != null) {
                mainActivity.showDownloadResourceDialog();
                mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
            }
        }
    }
}
