/*
 * Carries one server's identifiers, name, type strings and flags as a mutable bean that can be
 * built empty and filled by setters, or filled at once by the nine-argument constructor. No field
 * is checked or derived from another.
 */
package com.zalvidor.shentu.model;

public class Server {

    private int ipID;
    private int areaID;
    private int groupID;
    private String name;
    private String resType;
    private String clientNo;
    private boolean isNew;
    private boolean isRecommend;
    private int status;

    /**
     * Leaves ints at 0, booleans false and strings null until setters run.
     */
    public Server() {

    }

    /**
     * Arguments are positional and three share the type int, so swapping ipId, areaId and groupId
     * at a call site compiles silently; the same holds for the three strings and the two booleans.
     */
    public Server(int ipId, int areaId, int groupId, String name, String resType, String clientNo, boolean isNew, boolean isRecomend, int status) {
        this.ipID           = ipId;
        this.areaID         = areaId;
        this.name           = name;
        this.groupID         = groupId;
        this.resType        = resType;
        this.clientNo       = clientNo;
        this.isNew          = isNew;
        this.isRecommend    = isRecomend;
        this.status         = status;
    }

    public int getIpId() {
        return ipID;
    }

    public void setIpId(int ipId) {
        this.ipID = ipId;
    }

    public int getAreaId() {
        return areaID;
    }

    public void setAreaId(int areaId) {
        this.areaID = areaId;
    }

    public int getGroupId() {
        return groupID;
    }

    public void setGroupId(int groupId) {
        this.groupID = groupId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientNo() {
        return clientNo;
    }

    public void setClientNo(String clientNo) {
        this.clientNo = clientNo;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * This getter and setIsRecommand below are the accessors for the isRecommend field.
     */
    public boolean getIsRecommand() {
        return isRecommend;
    }

    public void setIsRecommand(boolean isRecommand) {
        this.isRecommend = isRecommand;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
