/*
 * Parses the zone and server list XML into shared singleton state and answers queries over it.
 * Server entries get their group id from the group element that precedes them. Getters such as the
 * group and server ones filter that state through the showTestServer flag at call time, so a group
 * index depends on the flag's value when it is used. Encrypted lists go through ServerList's
 * decrypt first, and the stream it returns is then passed to parseXML.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * OemServerList.xml：区服列表
 */
public class OEMServerList {
    /**
     * Lazily created and then shared, so parsed lists outlive the caller that parsed them.
     */
    private static OEMServerList instance = null;

    /**
     * Each data element's name to its value; a repeated name keeps the last value read.
     */
    private Map<String, String> mapInfo = new HashMap<String, String>();
    private ArrayList<String> updateInfoUrlList = new ArrayList<String>();
    private ArrayList<String> updateServerUrlList = new ArrayList<String>();
    /**
     * Keyed by the ip element's id, so a duplicate id keeps the later entry, and a missing id maps
     * to 0.
     */
    private Map<Integer, ServerIP> serverIPMap = new HashMap<Integer, ServerIP>();
    /**
     * Groups in file order, including groups that end up with no listed servers.
     */
    private ArrayList<ServerGroup> groupList = new ArrayList<ServerGroup>();
    private ArrayList<Server> serverList = new ArrayList<Server>();
    /** 是否显示测试服（clientno不为"0"的服） */
    private boolean showTestServer = false;

    private OEMServerList() {
    }

    public static OEMServerList getInstance() {
        if (instance == null) {
            instance = new OEMServerList();
        }
        return instance;
    }

    /** 以YPK1开头的是加密的列表，和ServerList.xml一样解密 */
    public InputStream decryptOemServerList(File file) {
        return ServerList.getInstance().decrypt(file);
    }

    private int getIntAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty attribute reads as 0; a non-numeric one throws NumberFormatException,
        // which parseXML catches, so the whole parse returns false.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private String getAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /** 解析列表，流为空、格式错误或没有服务器时返回false */
    public boolean parseXML(InputStream inputStream) {
        // Clearing runs before the null check, so a null stream still wipes the previous list.
        mapInfo.clear();
        updateInfoUrlList.clear();
        updateServerUrlList.clear();
        serverIPMap.clear();
        groupList.clear();
        serverList.clear();
        if (inputStream == null) {
            return false;
        }
        // The try-with-resources closes the caller's stream on both success and failure.
        try (inputStream) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "UTF-8");
            // The most recent group element, which later edition and server tags attach to; those
            // tags before any group are ignored.
            ServerGroup group = null;
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (tag.equals("data")) {
                        mapInfo.put(getAttribute(xpp, "name"), getAttribute(xpp, "value"));
                    } else if (tag.equals("updateinfo")) {
                        Tools.splitUrlToList(getAttribute(xpp, "url"), updateInfoUrlList);
                    } else if (tag.equals("updateserver")) {
                        Tools.splitUrlToList(getAttribute(xpp, "url"), updateServerUrlList);
                    } else if (tag.equals("ip")) {
                        ServerIP serverIP = new ServerIP();
                        serverIP.setId(getIntAttribute(xpp, "id"));
                        serverIP.setIpPorts(getAttribute(xpp, "value"));
                        serverIPMap.put(serverIP.getId(), serverIP);
                    } else if (tag.equals("group")) {
                        group = new ServerGroup();
                        group.setId(getIntAttribute(xpp, "id"));
                        group.setName(getAttribute(xpp, "name"));
                        group.setAppID(getAttribute(xpp, "appid"));
                        group.setLocation(getIntAttribute(xpp, "location"));
                        group.setNotice(getAttribute(xpp, "notice"));
                        // Four edition slots are preset to "", so indexes the file leaves out read
                        // as empty rather than stale.
                        for (int i = 0; i < 4; i++) {
                            group.setEditionContent(i, "");
                            group.setEditionMd5(i, "");
                        }
                        groupList.add(group);
                    } else if (tag.equals("edition") && group != null) {
                        int index = getIntAttribute(xpp, "index");
                        String md5 = getAttribute(xpp, "md5");
                        // nextText runs before the range check, so the parser consumes the
                        // element's text even when the index is dropped.
                        String content = xpp.nextText();
                        // Only indexes 0 to 3 are stored. For example, index 5 is read and
                        // ignored, and a missing index counts as 0.
                        if (index >= 0 && index < 4) {
                            group.setEditionContent(index, content.trim());
                            group.setEditionMd5(index, md5);
                        }
                    } else if (tag.equals("server") && group != null) {
                        // The group id comes from the enclosing group, not from an attribute. new
                        // and recommend are true only for the exact string "1", so "true" or "01"
                        // read as false.
                        serverList.add(new Server(getIntAttribute(xpp, "ipid"), getIntAttribute(xpp, "areaid"),
                                group.getId(), getAttribute(xpp, "name"), getAttribute(xpp, "res"),
                                getAttribute(xpp, "clientno"), "1".equals(xpp.getAttributeValue(null, "new")),
                                "1".equals(xpp.getAttributeValue(null, "recommend")), getIntAttribute(xpp, "status")));
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            // Entries parsed before the error stay in the lists even though the result is false.
            return false;
        }
        // A well-formed list that has groups but no server elements still counts as a failure.
        return serverList.size() > 0;
    }

    /** 列表里的信息：groupstyle、qq、wx、mainurl，没有的返回"" */
    public String getMapInfo(String key) {
        String value = mapInfo.get(key);
        return value == null ? "" : value;
    }

    public int getUpdateInfoNum() {
        return updateInfoUrlList.size();
    }

    public String getUpdateInfoUrl(int index) {
        // An index at or past the end gives "" instead of throwing.
        return index < updateInfoUrlList.size() ? updateInfoUrlList.get(index) : "";
    }

    public int getUpdateServerNum() {
        return updateServerUrlList.size();
    }

    public String getUpdateServerUrl(int index) {
        return index < updateServerUrlList.size() ? updateServerUrlList.get(index) : "";
    }

    /** 下载列表时的STFlag头：设备的uuid，第一次生成后保存 */
    public String getOemServerListHttpHeader() {
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        // The stored UUID is reused across launches. Only an empty stored value makes a new random
        // UUID, which is saved before it is returned.
        String uuid = SharedPreference.getInstance().getUUID(activity);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreference.getInstance().setUUID(activity, uuid);
        }
        return uuid;
    }

    public void setShowTestSerever(boolean show) {
        showTestServer = show;
    }

    public boolean getShowTestSerever() {
        return showTestServer;
    }

    /** 测试服只在打开显示测试服时列出 */
    private boolean isListed(Server server) {
        // Example: with the flag off, a server with clientno "0" is listed, while "1" or "" is
        // hidden; with the flag on, every server is listed.
        return showTestServer || "0".equals(server.getClientNo());
    }

    /** 有可显示服务器的大区，按文件顺序 */
    public ArrayList<ServerGroup> getServerGroups() {
        // Recomputed on each call by scanning every server for each group. The break adds a group
        // once, at its file position, as soon as one listed server refers to it. Example: group 1
        // with only test servers and group 2 with a clientno "0" server give [group 2] while the
        // flag is off.
        ArrayList<ServerGroup> groups = new ArrayList<ServerGroup>();
        for (ServerGroup group : groupList) {
            for (Server server : serverList) {
                if (server.getGroupId() == group.getId() && isListed(server)) {
                    groups.add(group);
                    break;
                }
            }
        }
        return groups;
    }

    public ServerGroup getServerGroup(int index) {
        ArrayList<ServerGroup> groups = getServerGroups();
        // An index outside the filtered list, including a negative one, gives null.
        return index >= 0 && index < groups.size() ? groups.get(index) : null;
    }

    /** 第index个大区里可显示的服务器 */
    public ArrayList<Server> getSereverListByGroupIndex(int index) {
        // The index counts only groups with listed servers, so it must come from getServerGroups
        // taken under the same flag value.
        ServerGroup group = getServerGroup(index);
        if (group == null) {
            return null;
        }
        ArrayList<Server> servers = new ArrayList<Server>();
        // Servers stay in file order, and their groups are matched by id, so servers of two groups
        // sharing an id both appear.
        for (Server server : serverList) {
            if (server.getGroupId() == group.getId() && isListed(server)) {
                servers.add(server);
            }
        }
        return servers;
    }

    public ServerGroup getServerGroupById(int id) {
        // Searches every group, not only the ones getServerGroups lists, and returns the first id
        // match.
        for (ServerGroup group : groupList) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    /** 按区号找服务器，测试服也算，没有返回null */
    public Server getServerById(int areaId) {
        // The first server in file order with this area id wins when ids repeat.
        for (Server server : serverList) {
            if (server.getAreaId() == areaId) {
                return server;
            }
        }
        return null;
    }

    /** 服务器的ipid指向的地址："ip:port;ip:port" */
    public ServerIP getServerIP(int ipId) {
        // Returns null when no ip element had this id, including the case where the list was never
        // parsed.
        return serverIPMap.get(ipId);
    }
}
