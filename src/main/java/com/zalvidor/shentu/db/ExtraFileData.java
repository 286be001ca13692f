/*
 * Extra-resource variant of OfficialFileData. Its file-list and diff URLs append fixed paths to
 * inherited urlList entries, and its local path is keyed by the selected server ID.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.constants.GlobalStatus;

/**
 * 扩展资源：地址是更新服务器地址 + "/" + 区号
 */
public class ExtraFileData extends OfficialFileData {

    @Override
    public String getFileDataUrl(int index) {
        return index < urlList.size() ? urlList.get(index) + "/filllist.txt" : "";
    }

    @Override
    public String getDiffFileUrl(int index) {
        return index < urlList.size() ? urlList.get(index) + getDiffFilePath() : "";
    }

    @Override
    public String getPath() {
        // For sServerID 7 this gives "/extra/7/filllist.txt", inside the sExtraPath folder that
        // DataManager builds.
        return "/extra/" + GlobalStatus.sServerID + "/filllist.txt";
    }

    /** 换了服务器，地址和列表都要重新来 */
    public void init() {
        urlList.clear();
        diffList.clear();
    }
}
