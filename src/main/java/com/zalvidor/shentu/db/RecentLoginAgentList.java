/*
 * Keeps a most-recent-first list of Agent records in memory and mirrors it to
 * RecentLoginAgentList.xml under the application's writable path. One shared instance holds the
 * list. parseXml fills the list from the file, addAgent moves or inserts an agent at the head, and
 * saveXml rewrites the whole file from the list. parseXml clears the list before reading, so
 * agents added before the first successful parse are replaced by the file's contents; call it
 * before addAgent.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 最近登陆游戏列表(用来显示历史游戏表)
 */
public class RecentLoginAgentList {
	/**
	 * Created lazily by getInstance and then returned to every caller.
	 */
	private static RecentLoginAgentList instance = null;
	/**
	 * Set only after a complete, exception-free parse of an existing file; while it is false, each
	 * parseXml call reads the file again.
	 */
	private boolean mIsParsedXml = false;
	/**
	 * Index 0 is always the agent most recently passed to addAgent.
	 */
	private ArrayList<Agent> mArrayList = new ArrayList<Agent>(); 
	
	private RecentLoginAgentList(){
	}
	
	public static RecentLoginAgentList getInstance(){
		if(instance == null){
			instance = new RecentLoginAgentList();
		}
		return instance;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes are what saveXml later
	 * writes.
	 */
	public ArrayList<Agent> getArrayList() {
		return mArrayList;
	}
	
	/**
	 * 修改历史游戏表列，把最新的登录游戏，放在第1位
	 * @param agent
	 */
	public void addAgent(Agent agent){
		//1.遍历找到列数，并将其删除
		int index = -1;
		// Matches on getID, so agent.getID() must not be null. Only the first match is removed.
		// Example: [A,B,C] with addAgent(B) finds index 1, removes B and reinserts it, giving
		// [B,A,C].
		for(int i=0; i<mArrayList.size(); i++){
			if( agent.getID().equals(mArrayList.get(i).getID()) ){
				index = i;
				break;
			}
		}
		// An index of -1 means the agent is new, so the list grows by one; no size limit is
		// applied here.
		if(index != -1){
			mArrayList.remove(index);
		}
		//2.把这一列放在第1位
		mArrayList.add(0, agent);
	}
	
	public String getPath(){
		// parseXml, isFileExist and saveXml all use this one path.
		return MainApplication.getInstance().getWritablePath() + "/RecentLoginAgentList.xml";
	}
	
	/**
	 * 判断最近登录列表文件是否存在
	 * @return boolean
	 */
	public boolean isFileExist(){
		String path = getPath();
		File f = new File(path);
		return f.exists();
	}
	
	public void parseXml(){
		// Once a parse has succeeded, later calls keep the in-memory list, including changes made
		// after that parse.
		if(!mIsParsedXml){
			try{
				File file = new File(getPath());
				if(file.exists()){
					try (InputStream inputStream = new FileInputStream(file)) {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(inputStream, "utf-8");
						int eventType = xpp.getEventType();
						// Cleared only after the file has opened and the parser is set up, so a
						// missing file leaves the current list as it is.
						mArrayList.clear();
						while(eventType != XmlPullParser.END_DOCUMENT){
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								String tag = xpp.getName();	
								// Only item start tags create agents; root and group tags are
								// passed over, so their nesting does not affect the result.
								if(tag.equals("item")){
									Agent agent = new Agent();
									//GroupID ,对应于AgentID
									String groupID = xpp.getAttributeValue(null, "GroupID");
									agent.setID(groupID);
									String groupName = xpp.getAttributeValue(null, "GroupName");
									agent.setName(groupName);
									String startTime = xpp.getAttributeValue(null, "StartTime");
									agent.setStartTime(startTime);
									String groupDir = xpp.getAttributeValue(null, "GroupDir");
									agent.setGroupDir(groupDir);
									String oemUrl = xpp.getAttributeValue(null, "OEMUrl");
									agent.setOemUrl(oemUrl);
								
									String desc = xpp.getAttributeValue(null, "GameDesc");
									agent.setDesc(desc);
									String brief = xpp.getAttributeValue(null, "Byname");
									agent.setBrief(brief);
									String isNew = xpp.getAttributeValue(null, "AbleNew"); //AbleNew字段是1,表示新
									// An absent AbleNew attribute leaves isNew untouched. "1" sets
									// true, and any other value, such as "0", sets false.
									if (isNew != null) {
										if (isNew.equals("1")) {
											agent.setIsNew(true);
										} else {
											agent.setIsNew(false);
										}
									}
									mArrayList.add(agent);
								}
							}
							}
						
							eventType = xpp.next();
						}
						// If an exception stops the loop, the flag stays false and the list keeps
						// the items read so far; the next call clears it and retries.
						mIsParsedXml = true;
					}
				}
			} catch (IOException e) {
				Tools.log("agent list io exception");
				Tools.printExceptionInfo(e);
			} catch (XmlPullParserException e) {
				Tools.log("agent list xml pull parser exception");
				Tools.printExceptionInfo(e);
			} catch (Exception e){
				Tools.log("agent list exception");
				Tools.printExceptionInfo(e);
			}
		}
	}
	
	
	public void saveXml(){
		try {
			String path = getPath();
			File f  = FileUtil.createFile(path); 
			Tools.log("start write recent agent list");
			// FileOutputStream truncates the file, so afterwards it holds only the current list.
			try (FileOutputStream os = new FileOutputStream(f)) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlSerializer xmlSerializer = factory.newSerializer();
				xmlSerializer.setOutput(os, "utf-8");
				xmlSerializer.startDocument("utf-8", true);
				xmlSerializer.startTag(null, "root");
				xmlSerializer.attribute("", "desc", "最近登录列表");
				xmlSerializer.attribute("", "ver", "1");

				xmlSerializer.startTag(null, "group");
				xmlSerializer.attribute("", "name", "RecentAgentlist");
				xmlSerializer.attribute("", "desc", "");
			
				// Items are written in list order, so parseXml later rebuilds the same
				// most-recent-first order.
				for(int i=0; i < mArrayList.size(); i++){
					Agent agent = mArrayList.get(i);
					xmlSerializer.startTag(null, "item");
					xmlSerializer.attribute("", "GroupID", agent.getID());
					xmlSerializer.attribute("", "GroupName", agent.getName());
					xmlSerializer.attribute("", "StartTime", agent.getStartTime());
					xmlSerializer.attribute("", "GroupDir", agent.getGroupDir());
					xmlSerializer.attribute("", "OEMUrl", agent.getOemUrl());
					xmlSerializer.attribute("", "GameDesc", agent.getDesc());
					xmlSerializer.attribute("", "Byname", agent.getBrief());
					// AbleNew is always written as "1" or "0", the two values parseXml maps back
					// to true and false.
					boolean isNew = agent.getIsNew();
					if (isNew) {
						xmlSerializer.attribute("", "AbleNew", "1");
					} else {
						xmlSerializer.attribute("", "AbleNew", "0");
					}
					xmlSerializer.endTag(null, "item");
				}
			
		
				xmlSerializer.endTag(null, "group");
				xmlSerializer.endTag(null, "root");
				xmlSerializer.endDocument();
				os.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


}
