/*
 * Describes one file by path, size, MD5 and status through plain accessors; nothing is
 * initialised, so strings read null and numbers 0 until set.
 */
package com.zalvidor.shentu.model;

public class FileDetailInfo {

    private String mPath;
    /**
     * Held as an int, so a size above Integer.MAX_VALUE cannot be represented.
     */
    private int mSize;
    private String mMD5;
    private int mStatus;

    public String getPath() { return mPath; }
    public void setPath(String path) { this.mPath = path; }

    public int getSize() { return mSize; }
    public void setSize(int size) { this.mSize = size; }

    public String getMd5() { return mMD5; }
    public void setMd5(String md5) { this.mMD5 = md5; }

    public int getStatus() { return mStatus; }
    public void setStatus(int status) { this.mStatus = status; }
}
