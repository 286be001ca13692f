/*
 * Holds the native library update description read from a version XML file: version code and name,
 * base download URLs, and per-CPU-type size and MD5 values, all kept in one lazily created
 * instance. parseXML fills the fields and lists. The URL getters then append the CPU type and
 * library file name to each base, and getSize and getMD5 look up the maps by CPU type. Local paths
 * are built under the writable path, and their directories are created on request.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoInfo
{
    private static SoInfo instance = null;

    private int version = 0;
    private String name = "";
    private String url = "";
    /**
     * Set only after a parse reaches the end of the document without an exception; while it is
     * false, each parseXML call reads the file again.
     */
    private boolean isParsedXml = false;
    private String path = "";
    private String versionPath = "";

    /**
     * Never reassigned in this class, so every URL, path and map lookup uses "armeabi-v7a".
     */
    private String cpuType = "armeabi-v7a";
    private String testSoUrl = "";

    private ArrayList<String> urlList = new ArrayList<String>();
    private ArrayList<String> testSoUrlList = new ArrayList<>();

    // key是CpuType
    private Map<String, String> sizeMap = new HashMap<String, String>();
    private Map<String, String> md5Map = new HashMap<String, String>();

    private SoInfo()
    {
    }

    public static SoInfo getInstance()
    {
        if(instance == null)
        {
            instance = new SoInfo();
        }
        return instance;
    }

    public String getCpuType()
    {
        return cpuType;
    }

    public String getName()
    {
        return name;
    }

    public int getVersion()
    {
        return version;
    }

    public String getUrl()
    {
        // Plain concatenation, so the base must end with a separator: a base of "a/b/" gives
        // "a/b/armeabi-v7a/libcocos2dcpp.so".
        return url + getCpuType() + "/libcocos2dcpp.so";
    }

    public int getUrlNum(){
        return urlList.size();
    }

    public String getUrl(int index){
        // An index at or past the list size returns ""; a negative index reaches ArrayList.get and
        // throws IndexOutOfBoundsException.
        if(index < urlList.size())return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
        else return "";
    }
    public String getSoPath()
    {
        // Computed, and its directory created, only on the first call; later calls return the
        // cached path.
        if(path.equals(""))
        {
            String dirPath = MainApplication.getInstance().getWritablePath() + "/so/" + getCpuType();
            FileUtil.createDir(dirPath);
            path = dirPath + "/libcocos2dcpp.so";
        }
        return path;
    }

    /**
     * Unlike getSoPath, this is rebuilt and createDir is called on every call.
     */
    public String getSoCachePath(){
            String dirPath = MainApplication.getInstance().getWritablePath() + "/cache/" + getCpuType();
            FileUtil.createDir(dirPath);
            return dirPath + "/libcocos2dcpp.so";
    }

    public String getVersionPath()
    {
        if(versionPath.equals(""))
        {
            String dirPath = MainApplication.getInstance().getWritablePath() + "/so/";
            FileUtil.createDir(dirPath);
            versionPath = dirPath + "SoVerion.xml";
        }

        return versionPath;
    }

    // 根据CPU类型获取so大小
    public int getSize(String cpuType)
    {
        // A present key holds the raw size attribute, so a missing or non-numeric attribute makes
        // Integer.parseInt throw NumberFormatException; an unknown CPU type gives 0.
        return sizeMap.containsKey(cpuType) ? Integer.parseInt(sizeMap.get(cpuType)) : 0;
    }

    public int getSize()
    {
        return getSize(getCpuType());
    }

    public String getMD5(String cpuType)
    {
        return md5Map.containsKey(cpuType) ? md5Map.get(cpuType) : "";
    }

    public String getMD5()
    {
        return getMD5(getCpuType());
    }

    public  String getTestSoUrl(){
        return testSoUrl;
    }

    public  int getTestSoUrlNum(){
        return testSoUrlList.size();
    }

    public  String getTestSoUrl(int index){
        return index < testSoUrlList.size() ? testSoUrlList.get(index) : "";
    }

    public void parseXML(File versionPath)
    {
        if(!isParsedXml)
        {
            try (InputStream xmlInputStream = new FileInputStream(versionPath))
            {
                XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
                xmlFactoty.setNamespaceAware(true);
                XmlPullParser xmlParser = xmlFactoty.newPullParser();
                xmlParser.setInput(xmlInputStream, "UTF-8");
                int evenType = xmlParser.getEventType();
                boolean isSize = false;
                while (evenType != XmlPullParser.END_DOCUMENT)
                {
                    switch (evenType)
                    {
                        case XmlPullParser.START_TAG:
                            String tagName = xmlParser.getName();
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() at the loop bottom moves past it.
                            if (tagName.equals("soVerCode"))
                            {
                                version = Integer.parseInt(xmlParser.nextText());
                            }
                            else if (tagName.equals("soVerName"))
                            {
                                name = xmlParser.nextText();
                            }
                            else if (tagName.equals("soUrl"))
                            {
                                url = xmlParser.nextText();
                            }
                            else if (tagName.equals("testUrl")){
                                testSoUrl = xmlParser.nextText();
                            }
                            else if(tagName.equals("info"))
                            {
                                // isSize is never reset, so every later start tag not matched
                                // above, nested in info or not, is read as a CPU-type entry.
                                isSize = true;
                            }
                            else if(isSize)
                            {
                                String md5 = xmlParser.getAttributeValue(null, "md5");
                                String size = xmlParser.getAttributeValue(null, "size");
                                // The tag name is the map key, so an element armeabi-v7a with md5
                                // and size attributes becomes the entry for
                                // getSize("armeabi-v7a"); a repeated tag overwrites the earlier
                                // values.
                                sizeMap.put(tagName, size);
                                md5Map.put(tagName, md5);
                                Tools.log(tagName + " = " + md5 + "   " + size);
                            }
                            break;
                        default:
                            break;
                    }
                    evenType = xmlParser.next();
                }
                isParsedXml = true;
            } catch (XmlPullParserException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // Runs even when parsing failed, rebuilding both lists from whatever url and testSoUrl
            // hold; clearing first stops a repeated call from appending the same entries twice.
            urlList.clear();
            Tools.splitUrlToList(url, urlList);
            testSoUrlList.clear();
            Tools.splitUrlToList(testSoUrl, testSoUrlList);
        }
    }
}
