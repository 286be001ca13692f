/*
 * Lazily created singleton of steps run before entering the game. It checks whether the native
 * library files need downloading and derives resource folders from the selected server. It also
 * writes the selected server into ServerList, the recent-server list and the recent-agent list.
 * Every method reads the selection from GlobalStatus, so callers must set sServerID, sServerName
 * and sResourceType first. Each save method parses its store before changing it, so unrelated
 * entries survive.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 进入游戏前要保存的数据
 */
public class DataManager {
	private static DataManager instance = null;

	private DataManager() {
	}

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/** so版本和上次下载的不同，或者so文件不存在 */
	public boolean isUpgradeSo(Activity activity) {
		String version = String.valueOf(SoInfo.getInstance().getVersion());
		// Example: SoInfo version 12 against a stored "12" with the file present gives false; a
		// stored "11" or a deleted file gives true.
		return !version.equals(SharedPreference.getInstance().getSoVersion(activity))
				|| !new File(SoInfo.getInstance().getSoPath()).exists();
	}

	/** 测试so版本和上次下载的不同，或者测试so文件不存在 */
	public boolean isUpgradeTestSo(Activity activity) {
		String version = String.valueOf(TestSoInfo.getInstance().getVersion());
		return !version.equals(SharedPreference.getInstance().getTestSoVersion(activity))
				|| !new File(TestSoInfo.getInstance().getSoPath()).exists();
	}

	/** 根据所选服务器设置资源路径（native层读取） */
	public void initResourcePath() {
		String writablePath = MainApplication.getInstance().getWritablePath();
		GlobalStatus.sOfficialPath = writablePath;
		GlobalStatus.sOfficialResourcePath = writablePath + "/res";
		GlobalStatus.sDownResourcePath = writablePath + "/" + GlobalStatus.sResourceType;
		// Example: writable path P, sResourceType "hd" and sServerID 7 give P/res, P/hd and
		// P/extra/7.
		GlobalStatus.sExtraPath = writablePath + "/extra/" + GlobalStatus.sServerID;
	}

	public void saveGameStartSetting() {
		// Parsing first keeps the settings already stored, so only the package name changes before
		// the save.
		GameStartSetting.getInstance().parse();
		GameStartSetting.getInstance().setPackageName(MainApplication.getInstance().getPackageName());
		GameStartSetting.getInstance().save();
	}

	/** 把所选服务器的地址写进ServerList.xml：名字|ip|端口|区号 */
	public void saveServerList() {
		ServerList.getInstance().parseXml();
		Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
		// A server ID missing from the OEM list leaves the stored ServerList untouched.
		if (server == null) {
			return;
		}
		ArrayList<String> serverInfos = new ArrayList<String>();
		ServerIP serverIP = OEMServerList.getInstance().getServerIP(server.getIpId());
		if (serverIP != null) {
			String[] ipPorts = serverIP.getIpPorts().split(";");
			for (int i = 0; i < ipPorts.length; i++) {
				String[] ipPort = ipPorts[i].trim().split(":");
				if (ipPort.length == 2) {
					// Example: ipPorts "hostA:8000; hostB:8001" yields "Name|hostA|8000|areaId"
					// and "Name|hostB|8001|areaId". An entry without exactly one ':' is skipped.
					serverInfos.add(server.getName() + "|" + ipPort[0] + "|" + ipPort[1] + "|" + server.getAreaId());
				}
			}
		}
		// A null ServerIP still reaches this save, writing an empty server list.
		ServerList.getInstance().setServerInfos(serverInfos);
		ServerList.getInstance().saveXml();
	}

	/** 所选服务器放到最近登录列表的第一位 */
	public void updateRecentServerList() {
		RecentLoginServerList recentList = RecentLoginServerList.getInstance();
		recentList.parseXml();

		String groupName = "";
		// When the server or its group is not found, this keeps the app ID already in GlobalStatus
		// and an empty group name.
		String appID = GlobalStatus.sGroupAppID;
		Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
		if (server != null) {
			ServerGroup group = OEMServerList.getInstance().getServerGroupById(server.getGroupId());
			if (group != null) {
				groupName = group.getName();
				appID = group.getAppID();
			}
		}
		String serverID = String.valueOf(GlobalStatus.sServerID);
		String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String oemUrl = AppInfo.getInstance().getOemSvrLstUrl(0);

		// Matches on both ID and name. A hit refreshes that entry and moves it to the front;
		// otherwise a new entry is added.
		int index = recentList.getServerIndex(serverID, GlobalStatus.sServerName);
		if (index != -1) {
			recentList.updateMap(GlobalStatus.sGameID, groupName, startTime, "", oemUrl, serverID,
					GlobalStatus.sServerName, GlobalStatus.sResourceType, appID);
			recentList.AdjustIndexToFirst(index);
		} else {
			recentList.addMap(GlobalStatus.sGameID, groupName, startTime, "", oemUrl, serverID,
					GlobalStatus.sServerName, GlobalStatus.sResourceType, appID);
		}
		recentList.saveXml();
	}

	/** 从最近登录列表里删除所选服务器（已被合区） */
	public void deleteRecentServer() {
		RecentLoginServerList recentList = RecentLoginServerList.getInstance();
		recentList.parseXml();
		int index = recentList.getServerIndex(String.valueOf(GlobalStatus.sServerID));
		// The store is saved only when an entry was actually removed.
		if (index != -1) {
			recentList.deleteMap(index);
			recentList.saveXml();
		}
	}

	/** 多区平台：记录最近进入的分区 */
	public void saveRecentAgentList() {
		RecentLoginAgentList.getInstance().addAgent(AgentList.getInstance().getAgentByGameID(GlobalStatus.sGameID));
		RecentLoginAgentList.getInstance().saveXml();
	}
}
