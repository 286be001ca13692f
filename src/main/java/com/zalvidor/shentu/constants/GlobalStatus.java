/*
 * Holds mutable static fields shared across the app for the chosen server, download settings,
 * network state and resource directories. Nothing here synchronises access, and the four path
 * fields stay null until some code assigns them.
 */
package com.zalvidor.shentu.constants;

public class GlobalStatus {
    public static int sServerID = 0;
    public static String sServerName = "";
    public static String sGameID = "";
    public static String sResourceType = "resource2";
    public static boolean sAllowDownload = true;
    public static String sUpdateInfoURL = "";
    public static String sOemURL = "";
    public static boolean sEnterGame = false;
    public static String WechatAPPID = "YOUR_WECHAT_APP_ID";/*微信的 AppID*/
    public static float sNetworkDalay = 0.0f;
    public static boolean sNetworkCanUse = false;//当前网络是否可用
    public static String sGroupAppID = "";
    public static String sOfficialResourcePath;/*官方资源路径*/
    public static String sDownResourcePath;/*下载过来的assets文件夹所在目录*/
    public static String sOfficialPath;/*assets文件夹所在目录*/
    public static String sExtraPath;/*扩展资源文件夹所在的目录*/
    public static boolean isEncryptServerList = false;/*是否加密serverlist.xml文件*/
}
