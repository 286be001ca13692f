/*
 * Stores one server group's id, name, app id, location, notice text and four edition slots, each
 * slot holding a content string and an MD5 string in parallel arrays.
 */
package com.zalvidor.shentu.model;

public class ServerGroup {

    private int     id;
    private String  name;
    private String  appID;
    private int     location;
    private String  notice;
    /**
     * Both arrays are fixed at length 4, so the index passed to the edition accessors must be 0 to
     * 3 or an ArrayIndexOutOfBoundsException is thrown; unset slots read as null.
     */
    private String[]    editionContent = new String[4];
    private String[]    editionMd5 = new String[4];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    public String getNotice() {
        return notice;
    }
    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Content and MD5 for an index are set separately; nothing keeps them in step.
     */
    public void setEditionContent(int i, String str) {
        this.editionContent[i] = str;
    }

    public String getEditonContent(int i) {
        return this.editionContent[i];
    }

    public void setEditionMd5(int i, String str) {
        this.editionMd5[i] = str;
    }

    public String getEditionMd5(int i) {
        return this.editionMd5[i];
    }
}
