/*
 * Works out which resource files still need downloading by comparing a downloaded catalog, where
 * each line is path|size|md5, with the local list under the writable path. calcDiffFileList fills
 * diffList, and a download loop then reads its head through the getters and removes it with
 * removeItemFromDiffList. saveLocalList writes a new local list that takes catalog entries for
 * files no longer in diffList and keeps old local entries for those still pending. URLs combine a
 * base address with directories taken from UpdateInfo.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 官方资源：按目录（每行 路径|大小|md5）和本地列表算出差异文件
 */
public class OfficialFileData {
    /** 资源地址 */
    protected ArrayList<String> urlList = new ArrayList<String>();
    /** 差异列表：还要下载的文件 */
    protected ArrayList<FileDetailInfo> diffList = new ArrayList<FileDetailInfo>();

    /**
     * Duplicate base addresses are ignored, so the count and indexes cover distinct URLs in
     * insertion order.
     */
    public void addUrl(String url) {
        if (!urlList.contains(url)) {
            urlList.add(url);
        }
    }

    public int getUrlNum() {
        return urlList.size();
    }

    /** 目录文件的地址 */
    public String getFileDataUrl(int index) {
        if (index >= urlList.size()) {
            return "";
        }
        return urlList.get(index) + "/" + UpdateInfo.getInstance().getMainMd5Dir() + "/full.txt";
    }

    /** 差异文件的地址 */
    public String getDiffFileUrl(int index) {
        if (index >= urlList.size()) {
            return "";
        }
        // Built from the current head of diffList, so it changes after each
        // removeItemFromDiffList; with an empty diff list it ends at the full-resource part.
        return urlList.get(index) + "/" + UpdateInfo.getInstance().getFullResUrl() + getDiffFilePath();
    }

    /** 本地列表相对可写目录的路径 */
    public String getPath() {
        // Depends on GlobalStatus.sResourceType, so changing the resource type points to a
        // different local list.
        return "/" + GlobalStatus.sResourceType + "/full.txt";
    }

    /** 读取目录：路径 -> 文件信息，保持文件里的顺序 */
    private ArrayList<FileDetailInfo> readCatalog(File file) {
        ArrayList<FileDetailInfo> list = new ArrayList<FileDetailInfo>();
        // A missing file reads as an empty list, so with no local list every catalog entry counts
        // as a difference.
        if (file == null || !file.exists()) {
            return list;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines with fewer than three fields are skipped. A non-numeric size throws, which
                // ends reading but keeps the entries already read.
                String[] items = line.trim().split("\\|");
                if (items.length < 3) {
                    continue;
                }
                FileDetailInfo info = new FileDetailInfo();
                info.setPath(items[0].trim());
                info.setSize(Integer.parseInt(items[1].trim()));
                info.setMd5(items[2].trim());
                list.add(info);
            }
            reader.close();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        return list;
    }

    private Map<String, FileDetailInfo> toMap(ArrayList<FileDetailInfo> list) {
        Map<String, FileDetailInfo> map = new HashMap<String, FileDetailInfo>();
        for (FileDetailInfo info : list) {
            // A repeated path keeps the last entry read.
            map.put(info.getPath(), info);
        }
        return map;
    }

    /** 目录里md5和本地列表不同或本地没有的文件 */
    public void calcDiffFileList(File catalog) {
        diffList.clear();
        // The local list is re-read on every call, so its state on disk at call time decides the
        // result.
        Map<String, FileDetailInfo> localMap = toMap(readCatalog(new File(MainApplication.getInstance().getWritablePath() + getPath())));
        for (FileDetailInfo info : readCatalog(catalog)) {
            FileDetailInfo local = localMap.get(info.getPath());
            // Example: catalog a.png|10|x and b.png|20|y, with local a.png|10|x only, gives
            // diffList [b.png]; a changed md5 for a.png would add it too. Size differences alone
            // don't count.
            if (local == null || !local.getMd5().equals(info.getMd5())) {
                diffList.add(info);
            }
        }
    }

    public boolean isDiffListEmpty() {
        return diffList.isEmpty();
    }

    public FileDetailInfo getInfoFromDiffList() {
        // The head is the next file to download; null means nothing is left.
        return diffList.isEmpty() ? null : diffList.get(0);
    }

    public String getDiffFilePath() {
        return diffList.isEmpty() ? "" : diffList.get(0).getPath();
    }

    public String getDiffFileMD5() {
        return diffList.isEmpty() ? "" : diffList.get(0).getMd5();
    }

    public void removeItemFromDiffList() {
        if (!diffList.isEmpty()) {
            // Removes the head, so the path, md5 and URL getters move on to the next file.
            diffList.remove(0);
        }
    }

    public long calcDownSumSize() {
        // Summed as long, so totals past the int range stay correct.
        long sum = 0;
        for (FileDetailInfo info : diffList) {
            sum += info.getSize();
        }
        return sum;
    }

    /**
     * 写本地列表：目录里已下载的文件记目录的信息，还没下载的保留本地原来的记录
     */
    private boolean saveLocalList(File catalog, File local) {
        Map<String, FileDetailInfo> localMap = toMap(readCatalog(local));
        Map<String, FileDetailInfo> notDownMap = toMap(diffList);
        ArrayList<FileDetailInfo> catalogList = readCatalog(catalog);
        // An empty or unreadable catalog returns false and leaves the local file unchanged.
        if (catalogList.isEmpty()) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (FileDetailInfo info : catalogList) {
                // A file still in diffList keeps its old local record. When the local list has no
                // record for it, info becomes null and the line is left out, so that file still
                // shows as a difference next time.
                if (notDownMap.containsKey(info.getPath())) {
                    info = localMap.get(info.getPath());
                }
                if (info != null) {
                    sb.append(info.getPath()).append("|").append(info.getSize()).append("|").append(info.getMd5()).append("\n");
                }
            }
            // The local file is overwritten whole, in catalog order; local entries missing from
            // the catalog are dropped.
            try (FileOutputStream os = new FileOutputStream(local)) {
                os.write(sb.toString().getBytes("UTF-8"));
            }
            return true;
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        return false;
    }

    /** 全部下载完：目录成为本地列表 */
    public boolean saveNotDownFile(File catalog, File local) {
        // Called once diffList is empty, so every catalog entry is written and the catalog becomes
        // the local list.
        return saveLocalList(catalog, local);
    }

    /** 下载失败：本地列表记下已经下载好的文件，重试时只下载剩下的 */
    public boolean saveComplteDownFile(File catalog, File local) {
        // The same write as above. Entries still in diffList keep their old local state, so the
        // next calcDiffFileList finds only those again.
        return saveLocalList(catalog, local);
    }
}
