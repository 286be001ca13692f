/*
 * Associates a numeric id with one IP and port string, defaulting to 0 and an empty string; the
 * string is stored unparsed.
 */
package com.zalvidor.shentu.model;

public class ServerIP {

    private int     mID     = 0;
    private String  mIPPorts = "";

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        this.mID = id;
    }

    public String getIpPorts() {
        return mIPPorts;
    }

    public void setIpPorts(String ipPorts) {
        this.mIPPorts = ipPorts;
    }
}
