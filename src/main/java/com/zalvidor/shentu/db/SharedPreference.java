/*
 * Stores and reads the app's small settings as strings in one private SharedPreferences file,
 * through a lazily created single instance. Every getter and setter goes through getStringForKey
 * and setStringForKey, which open that file from the given Activity on each call, so the instance
 * caches no values. Flags are kept as the strings "1" and "0". Each getter supplies its own
 * default for an absent key: mostly "0" for versions, sizes and MD5 values, and "" for ids and the
 * notice MD5.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference
{
    /**
     * Created on the first getInstance call; the class holds no other state.
     */
    private static SharedPreference instance = null;

    private SharedPreference()
    {

    }

    public static SharedPreference getInstance()
    {
        if(instance == null)
        {
            instance = new SharedPreference();
        }
        return instance;
    }

    public String getSoVersion(Activity app)
    {
        return getStringForKey(app, "so_version", "0");
    }

    public void setSoVersion(Activity app, String version)
    {
        setStringForKey(app, "so_version", version);
    }

    public String getSoName(Activity app)
    {
        return getStringForKey(app, "so_name", "0");
    }

    public void setSoName(Activity app, String name)
    {
        setStringForKey(app, "so_name", name);
    }

    public String getTestSoVersion(Activity app)
    {
        return getStringForKey(app, "test_so_version", "0");
    }

    public void setTestSoVersion(Activity app, String version)
    {
        setStringForKey(app, "test_so_version", version);
    }

    public String getTestSoName(Activity app)
    {
        return getStringForKey(app, "test_so_name", "0");
    }

    public void setTestSoName(Activity app, String name)
    {
        setStringForKey(app, "test_so_name", name);
    }

    public String getResVersion(Activity app)
    {
        return getStringForKey(app, "res_version", "0");
    }

    public void setResVersion(Activity app, String version)
    {
        setStringForKey(app, "res_version", version);
    }

    public String getAgentID(Activity app)
    {
        return getStringForKey(app, "agent_id", "");
    }

    public void setAgentID(Activity app, String id)
    {
        setStringForKey(app, "agent_id", id);
    }

    public String getClientVersion(Activity app)
    {
        return getStringForKey(app, "client_version", "");
    }

    public void setClientVersion(Activity app, String version)
    {
        setStringForKey(app, "client_version", version);
    }

    /**
     * Only the exact string "1" counts as true, so a missing key (default "0") or any other stored
     * text reads as false.
     */
    public boolean isDownresUnzip(Activity app)
    {
        String isUnzipString = getStringForKey(app, "downres_unzip", "0");
        return isUnzipString.equals("1");
    }

    /**
     * Writes "1" or "0" so that isDownresUnzip, which tests for "1", reads the flag back
     * unchanged.
     */
    public void setDownresIsUnzip(Activity app, boolean isUnzip)
    {
        if(isUnzip)
        {
            setStringForKey(app, "downres_unzip", "1");
        }
        else
        {
            setStringForKey(app, "downres_unzip", "0");
        }
    }

    public boolean isResUnzip(Activity app)
    {
        String isUnzipString = getStringForKey(app, "res_unzip", "0");
        return isUnzipString.equals("1");
    }

    public void setResIsUnzip(Activity app, boolean isUnzip)
    {
        if(isUnzip)
        {
            setStringForKey(app, "res_unzip", "1");
        }
        else
        {
            setStringForKey(app, "res_unzip", "0");
        }
    }

    private String getStringForKey(Activity app, String key, String defaultValue) {
        // The file name and MODE_PRIVATE are the same in both helpers, so every key in this class
        // lives in one file that only this app can read.
        SharedPreferences sp = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; if the key holds a non-string value,
        // getString throws ClassCastException.
        return sp.getString(key, defaultValue);
    }
    private void setStringForKey(Activity app, String key, String value) {
        SharedPreferences sp = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, value);

        // commit writes synchronously and returns whether it succeeded; that result is not passed
        // back, so callers get no signal of a failed write.
        editor.commit();
    }

    public String getSoSize(Activity app)
    {
        return getStringForKey(app, "so_size", "0");
    }

    public void setSoSize(Activity app, String size)
    {
        setStringForKey(app, "so_size", size);
    }

    public String getSoMD5(Activity app)
    {
        return getStringForKey(app, "so_md5", "0");
    }

    public void setSoMD5(Activity app, String md5)
    {
        setStringForKey(app, "so_md5", md5);
    }

    /**
     * Uses the same "1"/"0" encoding as the unzip flags; an absent key means not accepted.
     */
    public boolean getAccptUserProtocol(Activity app)
    {
        return getStringForKey(app, "user_protocol", "0").equals("1");
    }

    public void setAcceptUserProtocol(Activity app, boolean bAcceptUserProtocol)
    {
        if(bAcceptUserProtocol)
        {
            setStringForKey(app, "user_protocol", "1");
        }
        else
        {
            setStringForKey(app, "user_protocol", "0");
        }
    }

    /**
     * The caller chooses the key, so a key such as "so_md5" or "st-uuid" would overwrite the value
     * owned by another accessor in the same file.
     */
    public void setEditionMD5(Activity app, String key, String md5)
    {
        setStringForKey(app, key, md5);
    }

    /**
     * Returns "0" when nothing was stored under key, the same default as getSoMD5 but not the ""
     * of getNoticeMD5.
     */
    public String getEditionMd5(Activity app, String key)
    {
        return getStringForKey(app, key, "0");
    }

    public void setNoticeMD5(Activity app, String md5) {
        setStringForKey(app, "notice_md5", md5);
    }

    public String getNoticeMD5(Activity app) {
        return getStringForKey(app, "notice_md5", "");
    }

    public void setUUID(Activity app, String uuid) {
        setStringForKey(app, "st-uuid", uuid);
    }

    public String getUUID(Activity app) {
        return getStringForKey(app, "st-uuid", "");
    }
}
