package com.zalvidor.shentu.constants;

public final class Constants {
    /* 配置区域 BEGIN */
    public static final boolean IS_DEBUG_MODE = false;
    public static final boolean IS_AUTO_UPDATE = true;
    /**
     * File name of the native library.
     */
    public static final String NATIVE_SO_NAME = "libcocos2dcpp.so";

    /**
     * Ends with "file=Android/", so this is a prefix to which a file name is appended, not a
     * complete URL.
     */
    public static final String LOG_UPLOAD_URL = "http://update.example/mobilebugreport.do?file=Android/";

    // 目前使用的平台
    public static final PlatformType CUR_PLATFORM = PlatformType.single;
    /**
     * CUR_PLATFORM picks one of these; adding a value leaves the current selection unchanged.
     */
    public enum PlatformType {
        multi, single, yqw
    }

    /* 配置区域 END */

    public static final int DIALOG_ALERT = 1;
    public static final int DIALOG_LOADING = 2;
    public static final int DIALOG_DOWNLOAD_RES = 3;
    public static final int DIALOG_DOWNLOAD_APP = 4;
    public static final int DIALOG_REPAIR = 5;

    /**
     * Ordinals match the DIALOG_* ints: ALERT is 1 and REPAIR is 5, with NULL taking 0. Inserting
     * or reordering values breaks that match.
     */
    public enum DialogType {
        NULL, ALERT, /*弹出提示框*/
        LOADING, /*加载中*/
        DOWNLOAD_RES, /*下载资源中*/
        DOWNLOAD_APP, /*下载app版本中*/
        REPAIR, /*修复中*/
    };

    public enum AlertDialogType {
        NULL, EXIT, /*退出游戏*/
        DOWNLOAD_NEXT, /*跳过继续下载*/
        RETRY_DOWNLOAD, /*重试下载*/
        OK_EXIT, /*确定退出*/
        CONTINUE, /*继续*/
    };

    public enum LayoutType {
        NO, /*页面*/
        AGNET_LIST,  /*分区列表*/
        MULTI_SERVER_LIST,  /*多区列表*/
        SINGLE_SELECT_SERVER, /*单选区服第一页*/
        SINGLE_SELECT_SERVER2, /*单选区服第二页*/
        SINGLE_SELECT_SERVER3, /*单选开始游戏按钮*/
    };

    /**
     * Values are declared in update-stage order with NULL at ordinal 0. Reordering changes every
     * later value's ordinal().
     */
    public enum DownloadStep {
        NULL, /*正在下载校验文件最新版本*/
        CLIENT_VERSION, /*正在获取客户端版本*/
        APP, /*更新APP版本*/
        NATIVE_SO_VERSION, /*正在获取客户端SO版本*/
        NATIVE_SO, /*更新NATIVE_SO*/
        AGENT_LIST, /*正在下载分区列表*/
        OEMSERVERLIST, /*正在下载区服列表*/
        UPDATEINFO, /*正在下载oemserverlist里指定的UpdateInfo.xml*/
        OFFICIAL_CATALOG, /*正在下载官方资源目录*/
        EXTRA_CATALOG, /*正在下载扩展目录列表*/
        OFFICIAL_FILES, /*正在更新官方文件*/
        EXTRA_FILES, /*正在更新扩展文件*/
        TEST_SO_VERSION, /*正在获取测试用SO版本*/
        TEST_SO, /*更新测试用SO文件*/
        FINISH, /*下载结束*/
    };

    /**
     * NULL at ordinal 0 means no error. The SO, official, extra and test SO groups each repeat the
     * same failure kinds: list download, file download, missing file, MD5, and the two size
     * checks.
     */
    public enum ErrorCode {
        NULL,
        CLIENT_VERSION_DOWN, /*客户端版本下载失败*/
        APP_DOWN, /*更新APP失败*/
        SO_XML_DOWN, /*SO文件版本下载失败*/
        SO_DOWN, /*SO文件下载失败*/
        SO_NOT_EXIST, /*SO文件不存在*/
        SO_MD5, /*SO文件MD5校验失败*/
        SO_SIZE_SERVER_NOT_EQUAL_LIST, /*SO文件与列表里的大小不相等*/
        SO_SIZE_SERVER_NOT_EQUAL_DOWN, /*SO文件与服务器的大小不相等*/
        UNZIP, /*解压资源失败*/
        LINK_NOT_EXIST, /*外网链接不存在*/
        FILE_SAVE, /*文件保存失败*/
        AGENT_LIST_DOWN, /*获取分区列表失败*/
        OEMSERVERLIST_DOWN, /*获取区服列表失败*/
        OEMSERVERLIST_SIZE_ZERO, /*区服列表里内容为空*/
        OEMSERVERLIST_UPDATEINFO, /*区服列表下载指定的UpdateInfo失败*/
        UPDATEINFO_DOWN, /*下载UpdateInfo失败*/
        OFFICIAL_LIST_DOWN, /*官方资源列表下载失败*/
        OFFICIAL_DOWN, /*官方资源更新失败*/
        OFFICIAL_NOT_EXIST, /*官方资源文件不存在*/
        OFFICIAL_MD5, /*官方资源MD5校验失败*/
        OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST, /*官方资源与列表里的大小不相等*/
        OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN, /*官方资源与服务器的大小不相等*/
        EXTRA_LIST_DOWN, /*扩展资源列表下载失败*/
        EXTRA_DOWN, /*扩展资源更新失败*/
        EXTRA_NOT_EXIST, /*扩展资源文件不存在*/
        EXTRA_MD5, /*扩展资源MD5校验失败*/
        EXTRA_SIZE_SERVER_NOT_EQUAL_LIST, /*扩展资源与列表里的大小不相等*/
        EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN, /*扩展资源与服务器的大小不相等*/
        UNZIP_DOWNRES, /*解压DOWNRES资源失败*/
        UNZIP_RES, /*解压RES资源失败*/
        NO_NET, /*断网了*/
        TEST_SO_XML_DOWN, /*测试SO版的xml下载错误*/
        TEST_SO_DOWN, /*测试SO文件下载失败*/
        TEST_SO_NOT_EXIST, /*测试SO文件不存在*/
        TEST_SO_MD5, /*测试SO文件MD5校验失败*/
        TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST, /*测试SO文件与列表里的大小不相等*/
        TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN, /*测试SO文件与服务器的大小不相等*/
    };
}
