/*
 * Keeps recently used servers as a newest-first list of string maps and stores them in
 * RecentLoginServerList.xml under the writable path. Every map uses the keys GameID, GroupName,
 * StartTime, GroupDir, OEMUrl, ServerID, ServerName, Res and AppID; addMap, updateMap, parseXml
 * and saveXml all work on this key set. hasRecentServer calls parseXml, which loads the file once
 * and clears the list first. The ServerID lookups return an index that AdjustIndexToFirst and
 * deleteMap act on, and saveXml writes the list back.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RecentLoginServerList {
	/**
	 * Created lazily by getInstance and then shared by all callers.
	 */
	private static RecentLoginServerList instance = null;
	
	private RecentLoginServerList(){
		
	}
	
	public static RecentLoginServerList getInstance(){
		if(instance == null){
			instance = new RecentLoginServerList();
		}
		return instance;
	}
	
	
	/**
	 * Package-visible. Its entries are HashMaps built by addMap or parseXml, and index 0 is the
	 * newest.
	 */
	ArrayList<Map<String, String>> mGameArrayList = new ArrayList<Map<String, String>>();  // 最近登录服务器列表
	/**
	 * Set only after an existing file has been read without an IOException or
	 * XmlPullParserException.
	 */
	private boolean isParsedXml = false;  //只允许一次解析

	/**获取最近登录的服务器列表**/
	public ArrayList<Map<String, String>> getArrayList() {
		return mGameArrayList;
	}
	
	/**
	 * The containsKey check skips maps without a ServerID. Returns the first matching index, or -1
	 * when there is no match.
	 */
	public int getServerIndex(String serverID) {
		for (int i = 0; i < mGameArrayList.size(); i++) {
			if (mGameArrayList.get(i).containsKey("ServerID") && mGameArrayList.get(i).get("ServerID").equals(serverID)) {
				return i;
			}
		}
		return -1;
	}
	
	/**从最近登陆服务器列表中，根据传进来的参数找到数组对应的列，并返回下标**/
	public int getServerIndex(String serverID, String serverName) {
		// Unlike the one-argument form, this calls equals on the stored values directly, so every
		// map must hold non-null ServerID and ServerName values. Both must match, and the first
		// such index is returned, or -1.
		for (int i = 0; i < mGameArrayList.size(); i++) {
			Map<String, String> tmpMap = mGameArrayList.get(i);
			if (tmpMap.get("ServerID").equals(serverID)) {  //ServerID
				if(tmpMap.get("ServerName").equals(serverName)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**把排在第index位置的服务器提到数组的第一位**/
	public void AdjustIndexToFirst(int index) {
		// index must be from 0 to size-1, or ArrayList throws. Example: [A,B,C] with index 2
		// becomes [C,A,B].
		Map<String, String> tempMap = mGameArrayList.get(index);
		mGameArrayList.remove(index);
		mGameArrayList.add(0, tempMap);
	}
	
	
	/**删除序号是index的那个map**/
	public void deleteMap(int index){
		// Only the upper bound is checked: an index at or past the end is ignored, but a negative
		// one such as -1 still reaches remove.
		if(mGameArrayList.size() > index){
			mGameArrayList.remove(index);
		}
	}
	/**
	 * 更新列表中的map
	 * @param selectGameID
	 * @param groupName
	 * @param startTime
	 * @param groupDir
	 * @param oemUrl
	 * @param serverID
	 * @param serverName
	 * @param serverRes
	 * @param appID
	 * 更新选定的服务器信息map
	 */
	public void updateMap(String selectGameID, String groupName, String startTime, String groupDir, String oemUrl, String serverID, String serverName, String serverRes, String appID){
		// Uses the same ServerID and ServerName match as getServerIndex(String, String). With no
		// match nothing is changed and nothing is added, and a matched entry keeps its position.
		int index = -1;
		for(int i=0; i< mGameArrayList.size(); i++){
			Map<String, String> tmpMap = mGameArrayList.get(i);
			if(tmpMap.get("ServerID").equals(serverID)){
				if(tmpMap.get("ServerName").equals(serverName)){
					index = i;
					break;
				}
			}
		}
		if(index != -1){
			Map<String, String> tmpMap = mGameArrayList.get(index);
			tmpMap.put("GameID", selectGameID);
			tmpMap.put("GroupName", groupName);
			tmpMap.put("StartTime", startTime);
			tmpMap.put("GroupDir", groupDir);
			tmpMap.put("OEMUrl", oemUrl);
			// ServerID and ServerName are rewritten with the values they were just matched on, so
			// they stay the same.
			tmpMap.put("ServerID", serverID);
			tmpMap.put("ServerName", serverName);
			tmpMap.put("Res", serverRes);
			tmpMap.put("AppID", appID);
		}
		
	}
	
	/**
	 * 把新的服务器信息放在列表第1位
	 * @param selectGameID
	 * @param groupName
	 * @param startTime
	 * @param groupDir
	 * @param oemUrl
	 * @param serverID
	 * @param serverName
	 * @param serverRes
	 * @param appID
	 */
	public void addMap( String selectGameID, String groupName, String startTime, String groupDir, String oemUrl, String serverID, String serverName, String serverRes, String appID){
		// Removes at most one entry per call, and only when the size is above 10. Example: with 11
		// entries, index 10 is dropped and the new map goes to index 0, leaving 11. With 10
		// entries, nothing is dropped and the size becomes 11. addMap does not check for
		// duplicates.
		if(mGameArrayList.size() > 10){
			mGameArrayList.remove(10);
		}
		Map<String, String> latestMap = new HashMap<String, String>();
		
		latestMap.put("GameID",  selectGameID);
		latestMap.put("GroupName", groupName);
		latestMap.put("StartTime", startTime);
		latestMap.put("GroupDir", groupDir);
		latestMap.put("OEMUrl", oemUrl);
		latestMap.put("ServerID", serverID);
		latestMap.put("ServerName", serverName);
		latestMap.put("Res", serverRes);
		latestMap.put("AppID", appID);
		
		mGameArrayList.add(0, latestMap);
	} 
	
	public String getPath(){
		// parseXml, isFileExist and saveXml all use this one path.
		return MainApplication.getInstance().getWritablePath() + "/RecentLoginServerList.xml";
	}
	
	/**
	 * 判断最近登录服务器文件是否存在
	 * @return boolean
	 */
	private boolean isFileExist(){
		String path = getPath();
		File f = new File(path);
		return f.exists();
	}
	
	
	/**是否有最近登录的服务器**/
	public boolean hasRecentServer() { 
		// Returns true only when the file exists and the list is non-empty after parseXml. After
		// the first parse, this reflects in-memory changes rather than the file.
		if(isFileExist()){
			parseXml();
			if(mGameArrayList.size() > 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 解析RecentLoginServerList.xml文件
	 */
	public void parseXml(){
		// Parses once; after a successful parse, later calls keep the current list.
		if(!isParsedXml){
			try{
				File file = new File(getPath());
				if(file.exists()){
					try (InputStream inputStream = new FileInputStream(file)) {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(inputStream, "UTF8");
						int eventType = xpp.getEventType();
						// Cleared only after the file has opened, so when no file exists the list
						// keeps what addMap put into it.
						mGameArrayList.clear();
					
						while(eventType != XmlPullParser.END_DOCUMENT){
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								String tag = xpp.getName();	
								// getAttributeValue returns null for an absent attribute, so a
								// missing attribute is stored as a null value under its key.
								if(tag.equals("item")){
									Map<String, String> latestMap = new HashMap<String, String>();
									String gameID = xpp.getAttributeValue(null, "GameID");
									latestMap.put("GameID", gameID);
								
									String groupName = xpp.getAttributeValue(null, "GroupName");
									latestMap.put("GroupName", groupName);
								
									String startTime = xpp.getAttributeValue(null, "StartTime");
									latestMap.put("StartTime", startTime);
								
									String groupDir = xpp.getAttributeValue(null, "GroupDir");
									latestMap.put("GroupDir", groupDir);
								
									String oemUrl = xpp.getAttributeValue(null, "OEMUrl");
									latestMap.put("OEMUrl", oemUrl);
								
									String serverID = xpp.getAttributeValue(null, "ServerID");
									latestMap.put("ServerID", serverID);
								
									String serverName = xpp.getAttributeValue(null, "ServerName");
									latestMap.put("ServerName", serverName);
								
									String res = xpp.getAttributeValue(null, "Res");
									latestMap.put("Res", res);
								
									String appID = xpp.getAttributeValue(null, "AppID");
									latestMap.put("AppID", appID);
								
									mGameArrayList.add(latestMap);
								}
							}
							}
						
							eventType = xpp.next();
						}
						// Other runtime exceptions are not caught here and reach the caller,
						// leaving the flag false.
						isParsedXml = true;
					}
				}
			} catch (IOException e) {
				Tools.printExceptionInfo(e);
			} catch (XmlPullParserException e) {
				Tools.printExceptionInfo(e);
			}
		}
	}
	
	
	public void saveXml(){
		try {
			String path = getPath();
			// The file is truncated and then rewritten from the current list.
			File f  = FileUtil.createFile(path);
			try (FileOutputStream os = new FileOutputStream(f)) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlSerializer xmlSerializer = factory.newSerializer();
				xmlSerializer.setOutput(os, "UTF8");
				xmlSerializer.startDocument("UTF8", true);
				xmlSerializer.startTag(null, "root");
				xmlSerializer.attribute("", "desc", "");
				xmlSerializer.attribute("", "ver", "1");

				xmlSerializer.startTag(null, "group");
				// parseXml ignores the root and group attributes and reads only item tags.
				xmlSerializer.attribute("", "name", "RecentAgentlist");
				xmlSerializer.attribute("", "desc", "");
			
				// Maps are written in list order, so a later parse restores the newest-first
				// order.
				for(int i=0; i < mGameArrayList.size(); i++){
					Map<String, String> latestMap = mGameArrayList.get(i);
					xmlSerializer.startTag(null, "item");
					xmlSerializer.attribute("", "GameID", latestMap.get("GameID"));
					xmlSerializer.attribute("", "GroupName", latestMap.get("GroupName"));
					xmlSerializer.attribute("", "StartTime", latestMap.get("StartTime"));
					xmlSerializer.attribute("", "GroupDir", latestMap.get("GroupDir"));
					xmlSerializer.attribute("", "OEMUrl", latestMap.get("OEMUrl"));
					xmlSerializer.attribute("", "ServerID", latestMap.get("ServerID"));
					xmlSerializer.attribute("", "ServerName", latestMap.get("ServerName"));
					xmlSerializer.attribute("", "Res", latestMap.get("Res"));
					// AppID is the only attribute skipped when its value is null; parseXml then
					// reads it back as null.
					if (latestMap.get("AppID") != null) {
						xmlSerializer.attribute("", "AppID", latestMap.get("AppID"));
					}
					xmlSerializer.endTag(null, "item");
				}
		
				xmlSerializer.endTag(null, "group");
				xmlSerializer.endTag(null, "root");
				xmlSerializer.endDocument();
				os.flush();
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		
	}

}
