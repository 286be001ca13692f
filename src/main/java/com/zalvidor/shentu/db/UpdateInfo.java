/*
 * Reads update settings from an XML file of data elements, each with name and value attributes,
 * into one lazily created instance whose getters expose them. parseXML reads the file only until
 * one parse completes. After that, further calls return at once, even with a different path. Until
 * then, every getter returns its initial "" or false.
 */
package com.zalvidor.shentu.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//更新用
public class UpdateInfo
{
    private static UpdateInfo single = null;

    /**
     * Filled from the data entry named m_VerFileMd5; the other string fields match their m_ names
     * in parseXML one to one.
     */
    private String mMD5 = "";
    private String mPatchDirUrl = "";
    private String mFullResUrl = "";
    private String mMainMd5Dir = "";
    /**
     * Only ever set to true, by an entry whose value is exactly "true"; any other value leaves it
     * unchanged.
     */
    private boolean mUpdateResByMpk = false;
    private boolean mIsParsedXml = false;
    private String mAPKFileData2Md5 = "";
    private String mAPKFileData3Md5 = "";

    private UpdateInfo()
    {

    }

    public static UpdateInfo getInstance()
    {
        if(single == null)
        {
            single = new UpdateInfo();
        }
        return single;
    }

    public String getMD5() { return mMD5; }

    public String getPatchDirUrl() { return mPatchDirUrl; }

    public String getFullResUrl()
    {
        return mFullResUrl;
    }

    public String getMainMd5Dir()
    {
        return mMainMd5Dir;
    }

    public boolean isUpdateResByMpk()
    {
        return mUpdateResByMpk;
    }

    public String getAPKFileData2MD5()
    {
        return mAPKFileData2Md5;
    }

    public String getAPKFileData3MD5()
    {
        return mAPKFileData3Md5;
    }

    public void parseXML(String path)
    {
        if(!mIsParsedXml) {
            File versionFile = new File(path);
            try (InputStream xmlInputStream = new FileInputStream(versionFile)) {
                XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
                xmlFactoty.setNamespaceAware(true);
                XmlPullParser xmlParser = xmlFactoty.newPullParser();
                xmlParser.setInput(xmlInputStream, "UTF-8");
                int evenType = xmlParser.getEventType();
                while (evenType != XmlPullParser.END_DOCUMENT) {
                    switch (evenType) {
                        case XmlPullParser.START_TAG:
                            String tagName = xmlParser.getName();
                            // Elements other than data, and data entries with an unlisted name,
                            // are skipped; a name repeated later overwrites the earlier value.
                            if (tagName.equals("data")) {

                                String name = xmlParser.getAttributeValue(null, "name");
                                // getAttributeValue gives null for a missing attribute, and the
                                // string branches below store that null as is.
                                String value = xmlParser.getAttributeValue(null, "value");
                                if (name.equals("m_VerFileMd5")) {
                                    mMD5 = value;
                                } else if (name.equals("m_strPatchDirUrl")) {
                                    mPatchDirUrl = value;
                                } else if (name.equals("m_strFullResDir")) {
                                    mFullResUrl = value;
                                } else if (name.equals("m_strMainMD5Dir")) {
                                    mMainMd5Dir = value;
                                } else if (name.equals("m_APKFileData2MD5")) {
                                    mAPKFileData2Md5 = value;
                                } else if (name.equals("m_APKFileData3MD5")){
                                    mAPKFileData3Md5 = value;
                                } else if (name.equals("m_bUpdateResByMPK")) {
                                    if (value.equals("true")) {
                                        mUpdateResByMpk = true;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    evenType = xmlParser.next();
                }
                // Set only when the document was read to the end; on IOException or
                // XmlPullParserException the flag stays false, and fields set before the failure
                // keep their values.
                mIsParsedXml = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }
}
