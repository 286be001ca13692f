/*
 * Holds a list of server-info strings and a name-to-value map of website entries, loaded from and
 * saved to res/Setting/ServerList.xml under the writable path. parseXml reads the file once
 * through decrypt, which accepts plain XML or content starting with "YPK1", which it
 * Base64-decodes and passes through RC4Base. vec elements fill the server list, and data elements
 * inside the group named website fill the map. saveXml writes a fixed document layout from the two
 * collections and, when GlobalStatus.isEncryptServerList is set, calls encrypt to rewrite the file
 * in the prefixed form that decrypt reads.
 */
package com.zalvidor.shentu.db;

import android.util.Base64;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.RC4;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ServerList {
	/**
	 * Created lazily by getInstance and then shared by all callers.
	 */
	private static ServerList instance = null;
	/**
	 * Raw value strings from vec elements; they are stored as read and not split.
	 */
	private ArrayList<String> mServerInfos  = new ArrayList<String>();
	/**
	 * Keys come from the name attribute of data elements in the website group.
	 */
	private Map<String, String> mWebsiteMap = new HashMap<String, String>();
	/**
	 * Set only after an existing file has been parsed without an IOException or
	 * XmlPullParserException.
	 */
	private boolean mIsParsedXml = false;
	
	private ServerList() {

	}
	
	public static ServerList getInstance() {
		if (null == instance) {
			instance = new ServerList();
		}
		return instance;
	}
	
	/**
	 * Clears only the server strings; the website map keeps its entries.
	 */
	public void clearSerInfo() {
		mServerInfos.clear();
	}
	
	/**
	 * Adds or replaces an entry; it reaches the file on the next saveXml.
	 */
	public void changeMapValue(String key, String value) {
		mWebsiteMap.put(key, value);
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String getMapValue(String key) {
		return mWebsiteMap.get(key);
	}
	
	/**
	 * 解析ServerList.xml文件
	 */
	public void parseXml() {
		if(!mIsParsedXml){
			try{
				String path = MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml"; 
				File file = new File(path);
				if(file.exists()){
					// decrypt returns null if reading the file fails, because it swallows its
					// exceptions.
					InputStream inputStream = decrypt(file);  //修改之后可以加密，又可以无加密
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(inputStream, "UTF-8");
					//接着走已经解密的xml数据
					int eventType = xpp.getEventType();
					// True from the start of a group named website until the next group end tag,
					// so only data elements inside that group reach the map.
					boolean isWebSite = false;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG: {
							String tag = xpp.getName();	
							// Appended without a duplicate check, and the list is not cleared
							// first, so entries already present stay ahead of the file's entries.
							if (tag.equals("vec")) {
								mServerInfos.add(xpp.getAttributeValue(null, "value"));
							}else if (tag.equals("group")) {
								if ("website".equals(xpp.getAttributeValue(null, "name"))) {
									isWebSite = true;
								}
							}else if ("data".equals(tag) && isWebSite == true) {
								String key = xpp.getAttributeValue(null, "name");
								String value =xpp.getAttributeValue(null, "value");
								mWebsiteMap.put(key, value);
							}
							break;
                        }
                        case XmlPullParser.END_TAG:
                        	if (xpp.getName().equalsIgnoreCase("group")) {
								isWebSite = false;
							}
                            break;
                        default:
                            break;
                        }
						eventType = xpp.next();
					}
					// Not set when the file is missing, so a later call tries again.
					mIsParsedXml = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void saveXml() {
		try {
			Tools.log("save ServerList");
			String path = MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml";
			File f = FileUtil.createFile(path);
			FileOutputStream os = new FileOutputStream(f);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer xmlSerializer = factory.newSerializer();
			xmlSerializer.setOutput(os, "utf-8");
			xmlSerializer.startDocument("utf-8", true);
			//1.先写global
			xmlSerializer.startTag(null, "root");
				xmlSerializer.attribute("", "desc", "服务器列表");
				xmlSerializer.attribute("", "ver", "1");
				// The global block is fixed text written on every save and does not depend on
				// either collection.
				xmlSerializer.startTag(null, "global");
					xmlSerializer.startTag(null, "data");
						xmlSerializer.attribute("", "type", "include");
						xmlSerializer.attribute("", "name", "wtypes.h");
						xmlSerializer.attribute("", "desc", "");
					xmlSerializer.endTag(null, "data");
					
					xmlSerializer.startTag(null, "data");
						xmlSerializer.attribute("", "type", "include");
						xmlSerializer.attribute("", "name", "GlobalDefs.h");
						xmlSerializer.attribute("", "desc", "");
					xmlSerializer.endTag(null, "data");
					
					xmlSerializer.startTag(null, "data");
						xmlSerializer.attribute("", "type", "include");
						xmlSerializer.attribute("", "name", "ClassInfo.h");
						xmlSerializer.attribute("", "desc", "");
					xmlSerializer.endTag(null, "data");
					
					xmlSerializer.startTag(null, "data");
						xmlSerializer.attribute("", "type", "includestd");
						xmlSerializer.attribute("", "name", "string");
						xmlSerializer.attribute("", "desc", "");
					xmlSerializer.endTag(null, "data");
					
					xmlSerializer.startTag(null, "data");
						xmlSerializer.attribute("", "type", "using");
						xmlSerializer.attribute("", "name", "std::string");
						xmlSerializer.attribute("", "desc", "");
					xmlSerializer.endTag(null, "data");
					
				xmlSerializer.endTag(null, "global");
					
				//2.再写class
				xmlSerializer.startTag(null, "class");
					xmlSerializer.attribute("", "classfile", "GameServerList.h");
					xmlSerializer.attribute("", "name", "GameServerList");
					xmlSerializer.attribute("", "desc", "");
						
					//ServerList
					xmlSerializer.startTag(null, "group");
						xmlSerializer.attribute("", "name", "ServerList");
						xmlSerializer.attribute("", "desc","");
								
						xmlSerializer.startTag(null, "data");
							xmlSerializer.attribute("", "type", "vector");
							xmlSerializer.attribute("", "eref", "string");
							xmlSerializer.attribute("", "name", "m_ServerInfo");
							xmlSerializer.attribute("", "value", "");
							xmlSerializer.attribute("", "desc", "");
						
								// An empty list writes one placeholder vec, so the file always has
								// at least one vec and the next parse yields at least one server
								// string.
								if (mServerInfos.size() > 0) {
									for(int i=0;i< mServerInfos.size();i++){
										xmlSerializer.startTag(null, "vec");
											xmlSerializer.attribute("", "value",mServerInfos.get(i));
										xmlSerializer.endTag(null, "vec");
									}
								}
								else {
									xmlSerializer.startTag(null, "vec");
										xmlSerializer.attribute("", "value","无|127.0.0.1|9002|1");
									xmlSerializer.endTag(null, "vec");
								}
						xmlSerializer.endTag(null, "data");
					xmlSerializer.endTag(null, "group");
						
					//website group
					xmlSerializer.startTag(null, "group");
						xmlSerializer.attribute("", "name", "website");
						xmlSerializer.attribute("", "desc","网站");
						
				       // Iterates a HashMap, whose key order is not defined, so the order of data
				       // elements can change between saves. A null value is written as an empty
				       // string.
				       for (String key : mWebsiteMap.keySet()) {
				    	    xmlSerializer.startTag(null, "data");
							xmlSerializer.attribute("", "type", "string");
							xmlSerializer.attribute("", "name", key);
							if (mWebsiteMap.get(key) != null) {
								xmlSerializer.attribute("", "value", mWebsiteMap.get(key));
							}
							else {
								xmlSerializer.attribute("", "value", "");
							}
							xmlSerializer.attribute("", "desc", "");
							xmlSerializer.endTag(null, "data");
				         }
				        
				      
					xmlSerializer.endTag(null, "group");
					
				xmlSerializer.endTag(null, "class");
			xmlSerializer.endTag(null, "root");
			xmlSerializer.endDocument();
			os.flush();
			// The stream is closed before encrypt reopens the same file to read back the plain
			// XML.
			os.close();
			if(GlobalStatus.isEncryptServerList){  //此处是系统配置,所以选择是否加密
				encrypt();
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		
	}
	
	/**读取ServerList.xml, 以YPK1开头的内容先解密, 否则直接返回文件流**/
	InputStream decrypt(File file) {
		InputStream stream = null;
		
		try{
			StringBuilder buffer = new StringBuilder();                  
			FileInputStream in = new FileInputStream(file);					                
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				buffer.append("\n"); 
				line = reader.readLine();
				
			}
			reader.close();
			in.close();
			
			// Content under four characters makes substring throw; the empty catch then makes
			// decrypt return null.
			if (buffer.substring(0, 4).equals("YPK1")) {
				Tools.log(" derypte serverlist.xml");
				//1.去掉换行和制表符后先base64解码, 再RC4解密
				String key = "iUevgrbXn6A6SA6nVsvP6BbURNCJU2nWqTn95tHnwsMv86BS6AXHRn6KrNvj6gpKWYyIQtJ3ZbvK";
				// The text after the marker has its newlines and tabs removed and is
				// Base64-decoded with flag 0 (DEFAULT). The bytes are then passed to RC4Base with
				// the same key string that encrypt uses.
				byte[] strRc4 = RC4.RC4Base( Base64.decode(buffer.substring(4).replace("\n", "").replace("\t", ""), 0),key);   
				//2.用解密后的数据生成输入流
				stream = new ByteArrayInputStream(strRc4);
			}else{
				Tools.log("serverlist not crypt");
				// Plain files are reopened as a fresh stream from the start, because the reader
				// above has already reached the end.
				stream = new FileInputStream(file);
			}
			
		}catch(Exception err){
		}
		return stream;
	}
	
	/**
	 * Reads back the plain XML that saveXml just wrote, runs it through RC4Base, Base64-encodes
	 * the result with DEFAULT flags and removes the line breaks the encoder adds. It then prefixes
	 * "YPK1" and overwrites the file. getBytes uses the platform default charset.
	 */
	void encrypt() {
		try {
			String path = MainApplication.getInstance().getWritablePath() + "/res/Setting/ServerList.xml";
			File file = new File(path);
			// Does nothing when the file is missing.
			if(file.exists()){
				StringBuffer buffer = new StringBuffer();
				InputStream is = new FileInputStream(path);					                
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = reader.readLine();  //直接获取的xml, 没有加密
				while (line != null) {
					buffer.append(line);
					buffer.append("\n"); 
					line = reader.readLine();
					
				}
				reader.close();
				is.close();
				
				//1.进行RC4加密
				String key = "iUevgrbXn6A6SA6nVsvP6BbURNCJU2nWqTn95tHnwsMv86BS6AXHRn6KrNvj6gpKWYyIQtJ3ZbvK";
				String after = Base64.encodeToString(RC4.RC4Base(buffer.toString().getBytes(), key), 0).replace("\n", "");
				after = "YPK1" + after; //添加上加密标志
				//2.再写入文件
				File f = new File(path);
				FileOutputStream os = new FileOutputStream(f);
				// The encrypted content is written as one line; decrypt would strip newlines in
				// any case.
				os.write(after.getBytes());
				os.close();
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
	}
	
	/**
	 * Returns the live list, so a caller's changes are what saveXml writes.
	 */
	public ArrayList<String> getServerInfos() {
		return mServerInfos;
	}

	/**
	 * Stores the given list itself, so the caller's later changes to that list show up here.
	 */
	public void setServerInfos(ArrayList<String> serverInfos) {
		this.mServerInfos = serverInfos;
	}
	
}
