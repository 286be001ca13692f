/*
 * Holds the parsed contents of the client version file: a version code, an agent list URL and
 * three URL lists. parseXML fills the shared singleton state, and the getters read it afterwards,
 * so they return zero, "" or empty until a parse succeeds. isNeedUpgrade and getVersionName
 * compare with or read the installed package's own version. On a multi-zone platform, the OEM
 * server list URLs come from the chosen zone in GlobalStatus and not from the file.
 */
package com.zalvidor.shentu.db;

import android.content.pm.PackageInfo;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ClientVersion.xml：最新客户端版本和各个更新地址
 */
public class AppInfo {
    /**
     * Created lazily on first getInstance call, and shared by every caller afterwards.
     */
    private static AppInfo instance = null;

    /**
     * Stays 0 when the file has no verCode tag, so isNeedUpgrade is then false for any installed
     * version.
     */
    private int verCode = 0;
    private String agentListUrl = "";
    /**
     * Filled by Tools.splitUrlToList from the tag text, so one tag can yield several URLs, and a
     * repeated tag appends more.
     */
    private ArrayList<String> appUrlList = new ArrayList<String>();
    private ArrayList<String> soVersionUrlList = new ArrayList<String>();
    private ArrayList<String> oemUrlList = new ArrayList<String>();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * Results land in the fields and not in a return value, and a failure is only logged.
     */
    public void parseXML(File file) {
        // Fields are reset before parsing, so a missing or unreadable file leaves defaults rather
        // than the previous parse's values.
        verCode = 0;
        agentListUrl = "";
        appUrlList.clear();
        soVersionUrlList.clear();
        oemUrlList.clear();
        try (InputStream xmlInputStream = new FileInputStream(file)) {
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlFactoty.newPullParser();
            xmlParser.setInput(xmlInputStream, "UTF-8");
            int evenType = xmlParser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if (tagName.equals("verCode")) {
                        // A non-numeric verCode throws into the catch below, which stops the
                        // parse; tags before it keep their values and later ones stay at the
                        // defaults.
                        verCode = Integer.parseInt(xmlParser.nextText().trim());
                    } else if (tagName.equals("appUrl")) {
                        Tools.splitUrlToList(xmlParser.nextText(), appUrlList);
                    } else if (tagName.equals("soVersionUrl")) {
                        Tools.splitUrlToList(xmlParser.nextText(), soVersionUrlList);
                    } else if (tagName.equals("agentListUrl")) {
                        agentListUrl = xmlParser.nextText().trim();
                    } else if (tagName.equals("oemServerListUrl")) {
                        Tools.splitUrlToList(xmlParser.nextText(), oemUrlList);
                    }
                }
                // Advancing here after nextText is fine, because nextText leaves the parser on the
                // END_TAG, which the loop then skips.
                evenType = xmlParser.next();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Returns null when the package lookup throws, and the two callers below treat that null as
     * "no upgrade" and "".
     */
    private PackageInfo getPackageInfo() {
        try {
            MainApplication app = MainApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        return null;
    }

    /** 版本文件里的版本号比安装的客户端新 */
    public boolean isNeedUpgrade() {
        PackageInfo info = getPackageInfo();
        // Example: file verCode 12 with installed versionCode 10 gives true; an equal or lower
        // file value gives false.
        return info != null && verCode > info.versionCode;
    }

    /** 安装的客户端的版本名 */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    private String getUrl(ArrayList<String> list, int index) {
        // An index at or past the end gives "" instead of throwing, so callers can loop up to the
        // Num getters or probe beyond them.
        return index < list.size() ? list.get(index) : "";
    }

    public String getAppUrl(int index) {
        return getUrl(appUrlList, index);
    }

    public int getAppUrlNum() {
        return appUrlList.size();
    }

    public String getSoVersionUrl(int index) {
        return getUrl(soVersionUrlList, index);
    }

    public int getSoVersionUrlNum() {
        return soVersionUrlList.size();
    }

    public String getAgentListUrl() {
        return agentListUrl;
    }

    /** 多区平台用所选分区的区服列表地址，否则用版本文件里的 */
    private ArrayList<String> getOemUrlList() {
        // The list is rebuilt from GlobalStatus.sOemURL on each call, so it follows the zone
        // selected at call time.
        if (Constants.CUR_PLATFORM == Constants.PlatformType.multi) {
            ArrayList<String> list = new ArrayList<String>();
            Tools.splitUrlToList(GlobalStatus.sOemURL, list);
            return list;
        }
        return oemUrlList;
    }

    public String getOemSvrLstUrl(int index) {
        return getUrl(getOemUrlList(), index);
    }

    /**
     * On a multi-zone platform this splits sOemURL again, so the count matches what
     * getOemSvrLstUrl sees for the same zone.
     */
    public int getOemNum() {
        return getOemUrlList().size();
    }
}
