/*
 * Two-pane server picker: the left list shows OEM server groups and the right list shows the
 * servers of the selected group. Selecting a server writes its area ID, name and resource type
 * into GlobalStatus, rebuilds resource paths and notifies DownloadManager. The start button checks
 * the agreement box and the selection, then starts the UPDATEINFO download step. updateUI runs the
 * chain refreshServerGroupList, selectServerGroup(0), refreshServerList, selectServer(0),
 * preselecting the first server of the first group when one exists. setActivity must be called
 * before any button click, since clicks report through the stored MainActivity.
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
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupList2Adapter;
import com.zalvidor.shentu.ui.adapter.ServerList2Adapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级列表，不折叠：大区在左，所选大区的服务器在右
 */
public class LayoutSingleServerList2 extends RelativeLayout {
    private Button btnStartGame;
    private ServerGroupList2Adapter serverGroupListAdapter;
    private ServerList2Adapter serverListAdapter;
    private TextView textTipSelectAgent;
    private MainActivity mainActivity;
    /**
     * Index into OEMServerList's groups. Adapter rows are added in OEM list order, so list
     * positions map straight to OEM indexes.
     */
    private int selectServerGroupIndex = 0;

    public LayoutSingleServerList2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout's views as children here, so
        // initView can find them.
        LayoutInflater.from(context).inflate(R.layout.fragment_single_server_list2, this);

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

        // Example: on a 1920-pixel-wide screen the middle panel becomes 614 pixels (1920 × 0.32 =
        // 614.4, truncated).
        setVisibleSize(findViewById(R.id.InnerCenterRelative), 0.32);

        ListView listViewCenter = (ListView) findViewById(R.id.ListViewCenter);
        serverGroupListAdapter = new ServerGroupList2Adapter(getContext());
        listViewCenter.setAdapter(serverGroupListAdapter);
        listViewCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectServerGroup(position);
            }
        });

        ListView serverListView = (ListView) findViewById(R.id.ListViewRight);
        serverListAdapter = new ServerList2Adapter(getContext());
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
        // The agreement box starts checked, and clickStartGameBtn reads its state on every click.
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

    private void setVisibleSize(View v, double scale) {
        // The view's parent must be a RelativeLayout, since the params are cast to
        // RelativeLayout's LayoutParams.
        LayoutParams params = (LayoutParams) v.getLayoutParams();
        // A width of 0 means DeviceUtil has no screen size yet, so the width from the XML is kept.
        if (DeviceUtil.sPixelWidth != 0) {
            params.width = (int) (DeviceUtil.sPixelWidth * scale);
            v.setLayoutParams(params);
        }
    }

    public void updateUI() {
        TextView textVersionCode = (TextView) findViewById(R.id.LabelVersionCode);
        textVersionCode.setText("App v" + AppInfo.getInstance().getVersionName());
        TextView textSoVersion = (TextView) findViewById(R.id.LabelSoVersion);
        textSoVersion.setText("Nav v" + SoInfo.getInstance().getName());

        // Clears any earlier selection, so a start click made before a server is selected is
        // rejected.
        GlobalStatus.sServerID = 0;

        refreshServerGroupList();
        // Does nothing when there are no groups, leaving the server pane and start button as they
        // were.
        selectServerGroup(0);

        // The view's context must be an Activity for this cast. The dialog opens on each updateUI
        // until acceptance is stored.
        if (!SharedPreference.getInstance().getAccptUserProtocol((Activity) getContext())) {
            UserProtocolDialog userProtocolDialog = new UserProtocolDialog(getContext());
            userProtocolDialog.setDialogWindowAttr();
            userProtocolDialog.show();
        }
    }

    public void refreshServerGroupList() {
        serverGroupListAdapter.clear();

        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        for (int i = 0; i < serverGroups.size(); i++) {
            serverGroupListAdapter.addTitle(serverGroups.get(i).getName());
        }

        // Only the highlight moves to row 0. selectServerGroupIndex and the server pane change
        // only through selectServerGroup.
        serverGroupListAdapter.setSelectItem(0);
        serverGroupListAdapter.notifyDataSetChanged();
    }

    public void selectServerGroup(int selectIndex) {
        // Positions come from list clicks or 0, so only the upper bound is checked.
        if (selectIndex >= serverGroupListAdapter.getCount()) {
            return;
        }

        selectServerGroupIndex = selectIndex;
        serverGroupListAdapter.setSelectItem(selectIndex);
        serverGroupListAdapter.notifyDataSetChanged();

        // Cleared so a server chosen in the previous group cannot carry over to this group.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";

        ServerGroup sGroup = OEMServerList.getInstance().getServerGroup(selectIndex);
        if (sGroup != null) {
            // When there is no group at that index, the previous app ID stays in place.
            GlobalStatus.sGroupAppID = sGroup.getAppID();
        }

        refreshServerList();
    }

    public void refreshServerList() {
        serverListAdapter.clear();

        List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);
        if (servers != null) {
            for (int j = 0; j < servers.size(); j++) {
                Server server = servers.get(j);
                // Rows are added in list order, so a click position is also the index passed to
                // selectServer.
                serverListAdapter.addTitle(server.getName(), server.getIsNew(), server.getStatus(), server.getIsRecommand());
            }
        }
        serverListAdapter.notifyDataSetChanged();

        if (servers != null && servers.size() > 0) {
            // Picks the first server at once, so a non-empty group always has a server selected.
            selectServer(0);
        } else {
            // An empty group shows the tip and hides the start button, leaving sServerID at 0.
            textTipSelectAgent.setVisibility(VISIBLE);
            btnStartGame.setVisibility(INVISIBLE);
        }
    }

    public void selectServer(int serverIndex) {
        // The list is looked up again rather than cached, so it always matches the current group.
        List<Server> servers = OEMServerList.getInstance().getSereverListByGroupIndex(selectServerGroupIndex);
        if (servers == null || servers.size() <= serverIndex) {
            return;
        }

        Server server = servers.get(serverIndex);
        GlobalStatus.sServerID = server.getAreaId();
        GlobalStatus.sServerName = server.getName();
        GlobalStatus.sResourceType = server.getResType();

        // Must follow the GlobalStatus writes above, since the paths are built from the new server
        // ID and resource type.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        serverListAdapter.setSelectItem(serverIndex);
        serverListAdapter.notifyDataSetChanged();

        textTipSelectAgent.setVisibility(INVISIBLE);
        btnStartGame.setVisibility(VISIBLE);
    }

    public void clickStartGameBtn() {
        CheckBox box = (CheckBox) findViewById(R.id.CheckBoxUserProtocol);
        if (!box.isChecked()) {
            mainActivity.showToast("请勾选同意下方的服务协议，才可进入游戏哦");
            return;
        }

        // Set before the server check, so it is true even when the click is then rejected for
        // lacking a server.
        GlobalStatus.sEnterGame = true;

        if (GlobalStatus.sServerID == 0) {
            mainActivity.showToast("请先选择一个游戏版本");
            return;
        }

        // The ID came from the OEM list at selection time; null here means the list no longer
        // contains it.
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (server == null) {
            DataManager.getInstance().deleteRecentServer();
            // With the NULL alert type, neither button exits the app or starts a download.
            mainActivity.showAlertDialog(Constants.AlertDialogType.NULL, "该区已经被合并至其他区，请在右侧服务器列表重新选区");
        } else {
            // Hidden so it cannot be pressed again while the download runs.
            btnStartGame.setVisibility(INVISIBLE);

            DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);

            mainActivity.showDownloadResourceDialog();
            // Both progress bars start at 0, with the first-stage labels.
            mainActivity.updateDownloadResourceDialog("正在下载版本文件", "进度：", 0, "更新阶段：更新官方资料", "进度：", 0);
        }
    }
}
