/*
 * Lazily built singleton that reads assets/Config.xml. parseXml walks the pull-parser events,
 * collecting every clientVersionUrl value split on ';' and the trimmed userProtocol text. The
 * getters then serve those cached values. Until a parse succeeds, the URL count is 0 and the
 * protocol is an empty string.
 */
package com.zalvidor.shentu.db;

import android.content.Context;

import com.zalvidor.shentu.util.Tools;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * assets/Config.xml：客户端版本文件地址和用户协议
 */
public class Config {
    private static Config instance = null;

    private boolean isParsedXml = false;
    private ArrayList<String> clientVersionUrlList = new ArrayList<String>();
    private String userProtocol = "";

    private Config() {
    }

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /** 解析assets/Config.xml，只解析一次 */
    public synchronized void parseXml(Context context) {
        // The method is synchronized together with this flag, so concurrent callers read the file
        // at most once after a success.
        if (isParsedXml) {
            return;
        }
        try {
            InputStream is = context.getAssets().open("Config.xml");
            XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlFactoty.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            int evenType = xmlParser.getEventType();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                if (evenType == XmlPullParser.START_TAG) {
                    String tagName = xmlParser.getName();
                    if (tagName.equals("clientVersionUrl")) {
                        // Each clientVersionUrl element appends to the list, so several elements
                        // or several ';'-separated entries accumulate in document order.
                        Tools.splitUrlToList(xmlParser.nextText(), clientVersionUrlList);
                    } else if (tagName.equals("userProtocol")) {
                        userProtocol = xmlParser.nextText().trim();
                    }
                }
                evenType = xmlParser.next();
            }
            is.close();
            // Set only after the whole document is read. An exception leaves it false, so a later
            // call reads the file again and appends to any entries collected before the failure.
            isParsedXml = true;
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public String getClientVersionURL() {
        return getClientVersionURL(0);
    }

    public String getClientVersionURL(int index) {
        // The index must not be negative. An index at or past the end yields an empty string
        // instead of throwing; e.g. with two URLs, index 2 gives "".
        return index < clientVersionUrlList.size() ? clientVersionUrlList.get(index) : "";
    }

    public int getClientVersionUrlNum() {
        return clientVersionUrlList.size();
    }

    public String getUserProtocol() {
        return userProtocol;
    }
}
