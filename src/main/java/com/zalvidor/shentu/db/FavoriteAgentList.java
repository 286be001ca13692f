/*
 * Keeps an in-memory list of Agent entries, most recent first and matched by ID, and mirrors it to
 * an XML file under the application's writable path. parseXml loads the file into the list.
 * addAgent, removeAgent and isSaved edit and query that list, and saveXml rewrites the whole file
 * from it. The list is held by a lazily created singleton, and changes reach disk only when
 * saveXml is called.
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
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @class FavoriteAgentList
 * @function 收藏的区服 
 */
public class FavoriteAgentList 
{
	/**
	 * Created lazily by the first getInstance call.
	 */
	private static FavoriteAgentList instance = null;
	/**
	 * Set only after a whole document parses without an exception. Nothing in this class sets it
	 * back to false, so once it is true, later parseXml calls never reread the file.
	 */
	private boolean mIsParsedXml = false;
	
	/**
	 * Ordered most recent first. addAgent keeps each ID at most once, but parseXml adds whatever
	 * item elements the file holds.
	 */
	private ArrayList<Agent> mArrayList = new ArrayList<Agent>();

	private FavoriteAgentList(){
		
	}
	
	public static FavoriteAgentList getInstance() {
		if (instance == null) {
			instance = new FavoriteAgentList();
		}
		
		return instance;
	}
	
	/**
	 * Returns the live list itself, so a caller's changes edit the favorites directly.
	 */
	public ArrayList<Agent> getArrayList() {
		return mArrayList;
	}
	
	/**
	 * Moves the entry to the front. Any entry with the same ID is removed, then the given object
	 * is inserted at index 0. For example, [A, B, C] plus a new B gives [B, A, C], holding the new
	 * B's fields.
	 */
	public void addAgent(final Agent agent) {
		int index = -1;

		for (int i = 0; i < mArrayList.size(); i++) {
			if (agent.getID().equals(mArrayList.get(i).getID())) {
				index = i;
				break;
			}
		}
		
		if (index != -1) {
			mArrayList.remove(index);
		}
		
		mArrayList.add(0, agent);		
	}
	
	/**
	 * Removes only the first entry whose ID matches. Nothing happens when no ID matches.
	 */
	public void removeAgent(final Agent agent) {
		int index = -1;

		for (int i = 0; i < mArrayList.size(); i++) {
			if (agent.getID().equals(mArrayList.get(i).getID())) {
				index = i;
				break;
			}
		}
		
		if (index != -1) {
			mArrayList.remove(index);
		}
	}
	
	/**
	 * Compares IDs only, so an Agent whose other fields differ still counts as saved.
	 */
	public boolean isSaved(final Agent agent) {
		boolean isSaved = false;
		for (int i = 0; i < mArrayList.size(); i++) {
			if (agent.getID().equals(mArrayList.get(i).getID())) {
				isSaved = true;
				break;
			}
		}
		
		return isSaved;
	}
	
	public String getPath() {
		return MainApplication.getInstance().getWritablePath() + "/FavoriteAgentList.xml";
	}
	
	public boolean isFileExist() {
		String path = getPath();
		File f = new File(path);
		boolean bExistRes = f.exists();
		
		return bExistRes;
	}
	
	public void printList() {
		for (int i = 0; i < mArrayList.size(); i++) {
			Tools.log("id = " + mArrayList.get(i).getID() + " name = " + mArrayList.get(i).getName());
		}
	}
	
	/**
	 * Fills the list with one Agent per item element, copying the same attribute names that
	 * saveXml writes.
	 */
	public void parseXml() {
		if (mIsParsedXml == true) {
			return;
		}
		try {
			File file = new File(getPath());
			
			if (file.exists()) {
				try (InputStream inputStream = new FileInputStream(file)) {
					XmlPullParserFactory XMLFactory = XmlPullParserFactory.newInstance();
					XMLFactory.setNamespaceAware(true);
					XmlPullParser pullParser = XMLFactory.newPullParser();
					pullParser.setInput(inputStream,"utf-8");       //为Pull解释器设置要解析的XML数据
					int event = pullParser.getEventType();
					// The list is cleared only after the file has opened and the parser is set up.
					// When the file is missing, the current list stays as it is.
					mArrayList.clear();
				
					while (event != XmlPullParser.END_DOCUMENT){
						switch(event){
							case XmlPullParser.START_DOCUMENT:	
								break;
							case XmlPullParser.START_TAG:
								String tag = pullParser.getName();
								// Matches item elements at any depth, so the root and group
								// wrappers written by saveXml are skipped.
								if (tag.equals("item")) {
									Agent agent = new Agent();
									String value;
								
									value = pullParser.getAttributeValue(null, "GroupID");
									agent.setID(value);
								
									value = pullParser.getAttributeValue(null, "GroupName");
									agent.setName(value);
								
									value = pullParser.getAttributeValue(null, "StartTime");
									agent.setStartTime(value);
								
									value = pullParser.getAttributeValue(null, "GroupDir");
									agent.setGroupDir(value);
								
									value = pullParser.getAttributeValue(null, "OEMUrl");
									agent.setOemUrl(value);
								
									value = pullParser.getAttributeValue(null, "GameDesc");
									agent.setDesc(value);
								
									value = pullParser.getAttributeValue(null, "Byname");
									agent.setBrief(value);
								
									value = pullParser.getAttributeValue(null, "AbleNew");
									// Only the exact text "1" marks an entry as new; any other
									// value clears the flag.
									if (value.equals("1")) {
										agent.setIsNew(true);									
									} else {
										agent.setIsNew(false);
									}
								
									mArrayList.add(agent);
								}					
							
								break;
							case XmlPullParser.END_TAG:
								break;				
						}
						event = pullParser.next();  //进入下一个元素
					}	
					// When a failure happens partway, the list may hold only the items read so
					// far, and this flag stays false so the next call tries again.
					mIsParsedXml = true;
				}
			}			
		} catch (IOException e) {
			Tools.log("agent list io exception");
			StringWriter errors = new StringWriter();
	        e.printStackTrace(new PrintWriter(errors));
			Tools.log(errors.toString());
		} catch (XmlPullParserException e) {
			Tools.log("agent list xml pull parser exception");
			StringWriter errors = new StringWriter();
	        e.printStackTrace(new PrintWriter(errors));
			Tools.log(errors.toString());
		} catch (Exception e) {
			Tools.log("agent list exception");
			StringWriter errors = new StringWriter();
	        e.printStackTrace(new PrintWriter(errors));
			Tools.log(errors.toString());
		}
	}
	
	/**
	 * Writes root, then group, then one item per entry in list order. Its attribute names match
	 * those parseXml reads, so a save followed by a parse gives back the same order and fields.
	 */
	public void saveXml() {
		try {
			String path = getPath();
			File file = FileUtil.createFile(path);
			Tools.log("start write recent agent list");
		
			try (FileOutputStream os = new FileOutputStream(file)) {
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
	        
		        for (int i = 0; i < mArrayList.size(); i++) {
		        	Agent agent = mArrayList.get(i);
		            xmlSerializer.startTag(null, "item");

		            xmlSerializer.attribute("", "GroupID", agent.getID());
		            xmlSerializer.attribute("", "GroupName", agent.getName());
		            xmlSerializer.attribute("", "StartTime", agent.getStartTime());
		            xmlSerializer.attribute("", "GroupDir", agent.getGroupDir());
		            xmlSerializer.attribute("", "OEMUrl", agent.getOemUrl());
		            xmlSerializer.attribute("", "GameDesc", agent.getDesc());
		            xmlSerializer.attribute("", "Byname", agent.getBrief());
	            
		            // Stored as "1" or "0", which is the form parseXml turns back into a boolean.
		            boolean isNew = agent.getIsNew();
		            if (isNew == true) {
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
        	// Failures are only printed, and the caller gets no result that shows the save failed.
        	e.printStackTrace();
        }
	}
}
