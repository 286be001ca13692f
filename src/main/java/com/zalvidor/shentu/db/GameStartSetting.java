/*
 * Holds the game's start-up settings in a lazily created singleton and stores them as XML in
 * res/GameStartSetting.xml under the writable path. parse overwrites fields from data elements
 * whose name attribute matches a known key; a missing file or key leaves the field defaults below
 * in place. save rebuilds the whole file, with fixed header elements and then one data element per
 * setting, and returns whether it finished. setGridWidth and setPackageName change values that the
 * next save writes out.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GameStartSetting {
	private static GameStartSetting instance = null;
	
	/**
	 * Defaults, used when the file or a key is absent. The yes/no settings are kept as the strings
	 * read from the file, such as "true".
	 */
	private int mResourceType = 0;
	private String mSaveLoginName = "true";
	private String mLoginName = "";
	private String mIsFullScreen = "true";
	private int mScreenSizeIndex = 2;
	private String mUseSkinFrame = "true";
	private int mTerrainWidth = 2;
	private int mTerrainHeight = 4;
	private int mGridWidth = 48;
	private String mPackage = "";
	private String mWXToken = "";
	private int mLastloginAccoutType = 0;
	
	private GameStartSetting() {			
	}
	
	public static GameStartSetting getInstance() {
		if(instance == null) {
			instance = new GameStartSetting();
		}
				
		return instance;
	}
	
	public String getLoginName(){
		return mLoginName;
	}
	
	public void setGridWidth(int gridWidth) {
		mGridWidth = gridWidth;
	}
	
	public void setPackageName(String packageName) {
		mPackage = packageName;
	}
	
	/**
	 * Does nothing when the file does not exist. Each recognised key replaces one field, and a key
	 * repeated later in the file wins.
	 */
	public void parse() {
		try {
			String path = MainApplication.getInstance().getWritablePath()+"/res/GameStartSetting.xml";
			File file = new File(path);
			
			if(file.exists()) {			
				try (InputStream inputStream = new FileInputStream(file)) {
					XmlPullParserFactory XMLFactory = XmlPullParserFactory.newInstance();
					XMLFactory.setNamespaceAware(true);
					XmlPullParser pullParser = XMLFactory.newPullParser();
					pullParser.setInput(inputStream, "UTF-8");       //为Pull解释器设置要解析的XML数据
					int event = pullParser.getEventType();
			
					while (event != XmlPullParser.END_DOCUMENT) {
						switch(event){
						case XmlPullParser.START_DOCUMENT:					
							break;
			
						case XmlPullParser.START_TAG:
							String tag = pullParser.getName();
							// Matches data elements at any depth. The include and using entries
							// that save writes in the global section carry names that match no key
							// below, so they are skipped.
							if (tag.equals("data")) {									
								String type = pullParser.getAttributeValue(null, "name");
								String value = pullParser.getAttributeValue(null, "value");
							
								// Integer keys go through Integer.parseInt. A non-numeric value
								// throws NumberFormatException, which neither catch below handles,
								// so it reaches the caller, and fields set earlier in the same
								// pass keep their new values.
								if(type.equals("m_ResourceType")) {
									mResourceType = Integer.parseInt(value);
								} else if(type.equals("m_SaveLoginName")) {
									mSaveLoginName = value;
								} else if(type.equals("m_LoginName")) {
									mLoginName = value;					
								} else if(type.equals("m_ScreenSizeIndex")) {
									mScreenSizeIndex = Integer.parseInt(value);
								} else if(type.equals("m_IsFullScreen")) {
									mIsFullScreen = value;
								} else if(type.equals("m_UseSkinFrame")) {
									mUseSkinFrame = value;
								} else if(type.equals("m_TerrainWidth")) {
									mTerrainWidth = Integer.parseInt(value);
								} else if(type.equals("m_TerrainHeight")) {
									mTerrainHeight = Integer.parseInt(value);
								} else if(type.equals("m_GridWidth")) {
									mGridWidth = Integer.parseInt(value);
								} else if(type.equals("m_Package")) {
									mPackage = value;
								} else if(type.equals("m_WXToken")) {
									mWXToken = value;
								} else if(type.equals("m_LastLoginAccoutType")) {
									mLastloginAccoutType = Integer.parseInt(value);
								}
							}					
							break;
			
						case XmlPullParser.END_TAG:
							break;
						}
			
						event = pullParser.next();  //进入下一个元素
					}	
				}
			}		
		} catch (IOException e) {
			// On an I/O or XML error, the fields keep whatever values were set before the failure.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the document is ended, flushed and closed without an exception. Any
	 * exception is printed and gives false.
	 */
	public boolean save() {
		try {		
			String path = MainApplication.getInstance().getWritablePath()+"/res/GameStartSetting.xml";
			File file = FileUtil.createFile(path);		
			FileOutputStream os = new FileOutputStream(file);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlSerializer xmlSerializer = factory.newSerializer();
	        xmlSerializer.setOutput(os, "utf-8");
	        xmlSerializer.startDocument("UTF8", true);
	        xmlSerializer.startTag(null, "root");
	        xmlSerializer.attribute("", "desc", "游戏初始化");
	        xmlSerializer.attribute("", "ver", "1");
	        xmlSerializer.startTag(null, "global");
	        
	        // The global section and the class attributes are fixed text that does not depend on
	        // any field.
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "include");
	        xmlSerializer.attribute("", "name", "wtypes.h");
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "include");
	        xmlSerializer.attribute("", "name", "ClassInfo.h");
	        xmlSerializer.attribute("", "desc", "类自生成所需");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "includestd");
	        xmlSerializer.attribute("", "name", "string");
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "using");
	        xmlSerializer.attribute("", "name", "std::string");
	        xmlSerializer.attribute("", "desc", "使用std中的名字string");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.endTag(null, "global");
	        xmlSerializer.startTag(null, "class");
	        
	        xmlSerializer.attribute("", "classfile", "GameStartSetting.h");
	        xmlSerializer.attribute("", "name", "GameStartSetting");
	        xmlSerializer.attribute("", "desc", "");
	        
	        xmlSerializer.startTag(null, "group");
	        xmlSerializer.attribute("", "name", "StartSetting");
	        xmlSerializer.attribute("", "desc", "");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "int");
	        xmlSerializer.attribute("", "name", "m_ResourceType");
	        xmlSerializer.attribute("", "value", String.valueOf(mResourceType));
	        xmlSerializer.attribute("", "desc", "读取方式");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "bool");
	        xmlSerializer.attribute("", "name", "m_SaveLoginName");
	        // String.valueOf writes a null field as the text "null", which parse would then read
	        // back as that string.
	        xmlSerializer.attribute("", "value", String.valueOf(mSaveLoginName));
	        xmlSerializer.attribute("", "desc", "保存登录名");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "string");
	        xmlSerializer.attribute("", "name", "m_LoginName");
	        xmlSerializer.attribute("", "value", String.valueOf(mLoginName));
	        xmlSerializer.attribute("", "desc", "保存登录名");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "int");
	        xmlSerializer.attribute("", "name", "m_ScreenSizeIndex");
	        // The screen size index, full-screen and skin-frame entries are written with fixed
	        // values, not from their fields. A parse followed by a save therefore sets them in the
	        // file to "0", "true" and "true".
	        xmlSerializer.attribute("", "value", "0");
	        xmlSerializer.attribute("", "desc", "分辨率");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "bool");
	        xmlSerializer.attribute("", "name", "m_IsFullScreen");
	        xmlSerializer.attribute("", "value", "true");
	        xmlSerializer.attribute("", "desc", "是否全屏");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "bool");
	        xmlSerializer.attribute("", "name", "m_UseSkinFrame");
	        xmlSerializer.attribute("", "value", "true");
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "int");
	        xmlSerializer.attribute("", "name", "m_TerrainWidth");
	        xmlSerializer.attribute("", "value", String.valueOf(mTerrainWidth));
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "int");
	        xmlSerializer.attribute("", "name", "m_TerrainHeight");
	        xmlSerializer.attribute("", "value", String.valueOf(mTerrainHeight));
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "int");
	        xmlSerializer.attribute("", "name", "m_GridWidth");
	        xmlSerializer.attribute("", "value", String.valueOf(mGridWidth));
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "string");
	        xmlSerializer.attribute("", "name", "m_Package");
	        // mPackage and mWXToken are passed directly, unlike the fields above that are wrapped
	        // in String.valueOf.
	        xmlSerializer.attribute("", "value", mPackage);
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "string");
	        xmlSerializer.attribute("", "name", "m_WXToken");
	        xmlSerializer.attribute("", "value", mWXToken);
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.startTag(null, "data");
	        xmlSerializer.attribute("", "type", "int");
	        xmlSerializer.attribute("", "name", "m_LastLoginAccoutType");
	        xmlSerializer.attribute("", "value", String.valueOf(mLastloginAccoutType));
	        xmlSerializer.attribute("", "desc", "");
	        xmlSerializer.endTag(null, "data");
	        
	        xmlSerializer.endTag(null, "group");
	        xmlSerializer.endTag(null, "class");	        
	        xmlSerializer.endTag(null, "root");
	        xmlSerializer.endDocument();
	        os.flush();
            // The stream is closed before true is returned, so the written data is in the file
            // when the caller sees success.
            os.close(); 
            
            return true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return false;
	}

	/**
	 * Lists the first nine settings only. The package, token and last account type are left out.
	 */
	@Override
	public String toString() {
		return "GameStartSetting [mResourceType=" + mResourceType
				+ ", mSaveLoginName=" + mSaveLoginName + ", mLoginName="
				+ mLoginName + ", mIsFullScreen=" + mIsFullScreen
				+ ", mScreenSizeIndex=" + mScreenSizeIndex + ", mUseSkinFrame="
				+ mUseSkinFrame + ", mTerrainWidth=" + mTerrainWidth
				+ ", mTerrainHeight=" + mTerrainHeight + ", mGridWidth="
				+ mGridWidth + "]";
	}
}
