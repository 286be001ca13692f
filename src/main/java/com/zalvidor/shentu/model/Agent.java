/*
 * Holds one agent record as a mutable bean whose fields are read and written only through paired
 * getters and setters, with no validation and no values derived from other fields.
 */
package com.zalvidor.shentu.model;

public class Agent {

    /**
     * All string fields start as empty strings, so getters return "" rather than null until a
     * setter runs; setters store whatever they receive, including null.
     */
    private String mName    = "";
    private String mID      = "";
    private String mOemUrl  = "";
    private String mGroupDir  = "";

    /**
     * Start time, date and hour are independent strings: setting one never updates the others, so
     * callers must keep them consistent themselves.
     */
    private String mStartTime   = "";
    private String mStartDate   = "";
    private String mStartHour   = "";
    private String mDesc    = "";
    private String mBrief   = "";
    /**
     * The three flags default to false until set.
     */
    private boolean mIsHot  = false;
    private boolean mIsNew  = false;
    private boolean mIsTest = false;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        this.mID = id;
    }

    public String getOemUrl() {
        return mOemUrl;
    }

    public void setOemUrl(String url) {
        this.mOemUrl = url;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String time) {
        this.mStartTime = time;
    }

    public String getGroupDir() { return mGroupDir; }
    public void setGroupDir(String groupDir) { this.mGroupDir = groupDir; }

    public String getStartDate() { return mStartDate; }
    public void setStartDate(String date) { this.mStartDate = date; }

    public String getStartHour() { return mStartHour; }
    public void setStartHour(String hour) { this.mStartHour = hour; }


    public String getDesc() { return mDesc; }
    public void setDesc(String desc) { this.mDesc = desc; }

    public String getBrief() { return mBrief; }
    public void setBrief(String brief) { this.mBrief = brief; }

    public boolean getIsHot() { return mIsHot; }
    public void setIsHot(boolean isHot) { this.mIsHot = isHot; }

    public boolean getIsNew() { return mIsNew; }
    public void setIsNew(boolean isNew) { this.mIsNew = isNew; }

    public boolean getIsTest() { return mIsTest; }
    public void setIsTest(boolean isTest) { this.mIsTest = isTest; }
}
