/*
 * Turns the server-group XML into Agent objects and sorts them into seven buckets by how each
 * start time relates to the current clock. parseXml reads each item element and fills an Agent
 * from its attributes. It hands the Agent to classifyAgent, then sorts every bucket by its
 * start-time string. After one successful parse, later calls return early. Callers pick a bucket
 * with getArrayList(index) and look agents up by ID in the bucket at curGroupIndex. A separate
 * path through insertToList keeps two latest-first lists with one entry per ID. One instance is
 * shared through getInstance.
 */
package com.zalvidor.shentu.db;

import android.text.TextUtils;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AgentList {

    /**
     * One hour in milliseconds (3,600,000); the half-hour, one-hour, three-hour and 48-hour bounds
     * below are built from it.
     */
    private final int oneHourMillis = 1000*60*60;
    /**
     * Set only after a parse finishes with no exception; while it is true, parseXml skips the file
     * and leaves the buckets as they are.
     */
    private boolean isParsed;
    /**
     * Entries whose start is not in the future, kept latest-first by insertToCommList;
     * getArrayList() returns this list object itself.
     */
    private ArrayList<Agent> mArrayList;
    /**
     * Entries whose start is still in the future, kept latest-first by insertToOverTimeList with
     * the same merge by ID.
     */
    private ArrayList<Agent> mOverTimeList;
    /**
     * The seven buckets that classifyAgent fills. The outer list is never resized after the
     * constructor, so indices 0 to 6 always exist.
     */
    private ArrayList<ArrayList<Agent>> agentGroupList;
    private static AgentList single = null;
    /**
     * agentGroupList分组:
     1.更新中(开服半小时内)
     2.即将开服(1小时内)
     3.已经开服(半小时到3小时内)
     4.今天稍后开服
     5.已经开服(今天3小时前)
     6.明天及以后开服
     7.今天之前开服
     **/
    public int curGroupIndex = 0;

    private  AgentList() {
        this.isParsed = false;
        mArrayList = new ArrayList<Agent>();
        mOverTimeList = new ArrayList<Agent>();
        agentGroupList = new ArrayList<ArrayList<Agent>>();
        for (int index = 0; index < 7; index++) {
            agentGroupList.add(new ArrayList<Agent>());
        }

    }

    /**
     * Creates the instance on the first call and returns that same object from then on, so the
     * parsed buckets and curGroupIndex are shared by every caller.
     */
    public static AgentList getInstance(){
        if(single == null){
            single = new AgentList();
        }
        return single;
    }

    /**
     * Returns the live bucket itself, or null when index is 7 or more; a negative index is not
     * checked and makes get throw.
     */
    public ArrayList<Agent> getArrayList(int index){
        ArrayList<Agent> arrLitst  = null;
        if(index < agentGroupList.size()){
            arrLitst = agentGroupList.get(index);
        }

        return arrLitst;
    }

    public ArrayList<Agent> getArrayList() {
        return mArrayList;
    }

    /**
     * Searches only the bucket at curGroupIndex and returns the first agent whose ID matches, or
     * null. An agent filed in another bucket is not found. TextUtils.equals treats two nulls as
     * equal.
     */
    public Agent getAgentByGameID(String gameID){
        Agent target = null;
        ArrayList<Agent>arrayList = agentGroupList.get(curGroupIndex);
        if (arrayList != null) {
            for(int i = 0; i < arrayList.size(); i++){
                if(TextUtils.equals(arrayList.get(i).getID(), gameID)){
                    target = arrayList.get(i);
                    break;
                }
            }
        }


        return target;
    }

    /**
     * True only when the start time parses and lies strictly after now. An unparsable time is
     * logged and counts as false.
     */
    private boolean checkDate(Agent agent){
        boolean isOverCurDate = false;

        String startTime = agent.getStartTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        try {
            startDate = df.parse(startTime);
            if (startDate != null) {
                long sTime = startDate.getTime();
                long curTime = System.currentTimeMillis();
                if(sTime > curTime)
                {
                    isOverCurDate = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isOverCurDate;
    }

    /**
     * Keeps mArrayList latest-first with one entry per ID. A same-ID entry is removed, and if its
     * start string sorts later, its start time, date and hour are first copied onto the new agent,
     * so the later opening wins. The agent then goes before the first entry with an earlier start.
     * For starts [C, B, A] with C > B > A, a start between C and B lands at index 1, and one
     * earlier than A is appended, as it is in an empty list.
     */
    private void insertToCommList(Agent agent){
        int alreadyIndex = -1;
        for (int i = 0 ; i < mArrayList.size() ; i++) {
            Agent tmpAgent = mArrayList.get(i);
            if (tmpAgent.getID().equals(agent.getID())) {
                alreadyIndex = i;

                // String order matches time order only when both starts are zero-padded yyyy-MM-dd
                // HH:mm:ss, the form formatTime builds. A month written as 9 would sort after 10.
                int result = tmpAgent.getStartTime().compareTo(agent.getStartTime());
                if (result > 0) {
                    //保留较晚的开服时间
                    agent.setStartTime(tmpAgent.getStartTime());
                    agent.setStartDate(tmpAgent.getStartDate());
                    agent.setStartHour(tmpAgent.getStartHour());
                }
                break;
            }
        }

        if (alreadyIndex >= 0) {
            mArrayList.remove(alreadyIndex);
        }

        int realIndex = mArrayList.size();
        for (int i = 0 ; i < mArrayList.size() ; i++) {
            Agent tmpAgent = mArrayList.get(i);
            int result = tmpAgent.getStartTime().compareTo(agent.getStartTime());
            //小于则准备插入
            if (result < 0) {
                realIndex = i;
                break;
            }
        }
        // Only agents routed here get the hot check; future agents that go to insertToOverTimeList
        // skip it.
        checkHot(agent);
        mArrayList.add(realIndex,agent);
    }

    /**
     * Same removal, merge and latest-first insertion as insertToCommList, but on mOverTimeList and
     * without the hot check.
     */
    private void insertToOverTimeList(Agent agent){
        int alreadyIndex = -1;
        for (int i = 0 ; i < mOverTimeList.size() ; i++) {
            Agent tmpAgent = mOverTimeList.get(i);
            if (tmpAgent.getID().equals(agent.getID())) {
                alreadyIndex = i;
                int result = tmpAgent.getStartTime().compareTo(agent.getStartTime());
                if (result > 0) {
                    //保留较晚的开服时间
                    agent.setStartTime(tmpAgent.getStartTime());
                    agent.setStartDate(tmpAgent.getStartDate());
                    agent.setStartHour(tmpAgent.getStartHour());
                }
                break;
            }
        }

        if (alreadyIndex >= 0) {
            mOverTimeList.remove(alreadyIndex);
        }

        int realIndex = mOverTimeList.size();
        for (int i = 0 ; i < mOverTimeList.size() ; i++) {
            Agent tmpAgent = mOverTimeList.get(i);
            int result = tmpAgent.getStartTime().compareTo(agent.getStartTime());
            //小于则准备插入
            if (result < 0) {
                realIndex = i;
                break;
            }
        }

        mOverTimeList.add(realIndex,agent);
    }

    /**
     * Routes one agent by checkDate: a future start goes to mOverTimeList and any other start to
     * mArrayList. A future agent whose ID is already in mArrayList is dropped. A non-future agent
     * is always inserted and replaces any entry with the same ID.
     */
    private void insertToList(Agent agent){

        boolean isOverCurDate = checkDate(agent);
        boolean hasSameAgent = false;
        for (int i = 0 ; i < mArrayList.size() ; i++) {
            Agent tmpAgent = mArrayList.get(i);
            if (tmpAgent.getID().equals(agent.getID()) && isOverCurDate) {
                hasSameAgent = true;
                break;
            }
        }

        if (!hasSameAgent) {
            if (isOverCurDate) {
                insertToOverTimeList(agent);
            }else{
                insertToCommList(agent);
            }
        }

    }

    /**
     * Sets isHot when the start lies between 48 hours before now (12 × 4 × oneHourMillis =
     * 172,800,000 ms) and 17280000 ms after now, both ends included. It never clears the flag, and
     * it leaves the flag alone when the start does not parse.
     */
    private void checkHot(Agent agent){
        String startTime = agent.getStartTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        try {
            startDate = df.parse(startTime);
            if (startDate != null) {
                long sTime = startDate.getTime();
                long curTime = System.currentTimeMillis();
                if((sTime + (12*oneHourMillis*4)) >= curTime  && (sTime - 17280000L) <= curTime)
                {
                    agent.setIsHot(true);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }



    public String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/temp/AgentList.xml";
    }

    /**
     * Rewrites sourceTime into zero-padded yyyy-MM-dd HH:mm:ss form and stores the date, the hour
     * and the joined start on the agent. For example, "YYYY/3/5 10:7:9" becomes "YYYY/03/05
     * 10:07:09", and the input's own separators are kept.
     */
    public void formatTime(String sourceTime,Agent agent){
        String startTime = sourceTime;
        String startDate = "";
        String startHour = "";

        String[] subs = startTime.split(" ");
        // 19 is the length of the full padded form, which is only split at the space. In either
        // branch, input with no space leaves the date and hour empty, so the stored start becomes
        // a single space.
        if (startTime.length() != 19) {
            //格式不对
            if (subs.length > 1) {
                startDate = subs[0];
                if (startDate.length() != 10) {
                    // Reads the date separator at index 4, after a four-digit year; a date part
                    // shorter than five characters makes substring throw.
                    String splitChar = startDate.substring(4, 5);
                    String[] dates = startDate.split(splitChar);
                    if (dates.length > 2) {
                        String year = dates[0];
                        String month = dates[1];
                        String day = dates[2];
                        if (month.length() == 1) {
                            month = "0" + month;
                        }
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        startDate = year + splitChar + month + splitChar + day;
                    }
                }
                startHour = subs[1];
                if (startHour.length() != 8) {
                    // Reads the time separator at index 2, after a two-digit hour.
                    String splitChar = startHour.substring(2, 3);
                    String[] dates = startHour.split(splitChar);
                    if (dates.length > 2) {
                        String hour = dates[0];
                        String min = dates[1];
                        String second = dates[2];
                        if (hour.length() == 1) {
                            hour = "0" + hour;
                        }
                        if (min.length() == 1) {
                            min = "0" + min;
                        }
                        if (second.length() == 1) {
                            second = "0" + second;
                        }
                        startHour = hour + splitChar + min + splitChar + second;
                    }
                }
            }
        } else {
            if (subs.length > 1) {
                startDate = subs[0];
                startHour = subs[1];
            }
        }
        agent.setStartDate(startDate);
        agent.setStartHour(startHour);
        // Overwrites the agent's start with the padded form, so later string comparisons and date
        // parsing see it.
        String startFormatTime = startDate + " " + startHour;
        agent.setStartTime(startFormatTime);

    }

    /**
     * Files the agent in the first bucket whose window contains its start and sets isHot for
     * buckets 0 to 4; buckets 5 and 6 leave the flag unchanged. Every bound is strict, so a start
     * exactly equal to now matches no branch and the agent is left out. An unparsable start is
     * logged and is also left out.
     */
    public void classifyAgent(Agent agent){
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = df.parse(agent.getStartTime());
            if (startDate != null) {
                long agentTime = startDate.getTime();
                long curTime = System.currentTimeMillis();
                // Shifts now by the raw UTC offset and truncates it to whole days. With a +8 h
                // offset and now at 02:00 UTC (10:00 local), this gives local midnight as if it
                // were UTC.
                long todayMillis = (curTime + TimeZone.getDefault().getRawOffset())/(24*60*60*1000)*(24*60*60*1000);
                // Subtracting the offset again gives the real instant of local midnight; in the +8
                // h example, that is 16:00 UTC the day before. getRawOffset leaves daylight saving
                // out.
                long localZoneTimeMillis = todayMillis - (long) TimeZone.getDefault().getRawOffset();
                long nextDayLocalZoneTime = localZoneTimeMillis + 24*60*60*1000 - 1;
                // The tests run in order and the first match wins. A start 20 minutes from now
                // that falls after local midnight still goes to bucket 1, because that test comes
                // before the test for bucket 5.
                if(agentTime < curTime && agentTime > (curTime - (oneHourMillis/2)))
                {
                    //更新中
                    agent.setIsHot(true);
                    agentGroupList.get(0).add(agent);
                }else if(agentTime > curTime && (agentTime < (curTime + (oneHourMillis)))){
                    //一小时里要开服  即将开服
                    agent.setIsHot(true);
                    agentGroupList.get(1).add(agent);
                }else if (agentTime < (curTime - (oneHourMillis/2)) && agentTime > (curTime-(3*oneHourMillis))){
                    //已经开服 3小时内
                    agent.setIsHot(true);
                    agentGroupList.get(2).add(agent);
                }else if (agentTime > (curTime+(oneHourMillis)) && agentTime < nextDayLocalZoneTime){
                    //其他
                    agent.setIsHot(true);
                    agentGroupList.get(3).add(agent);
                }else if (agentTime > localZoneTimeMillis && agentTime < (curTime-(3*oneHourMillis))){
                    //已经开服 3小时前
                    agent.setIsHot(true);
                    agentGroupList.get(4).add(agent);
                }else if (agentTime > nextDayLocalZoneTime) {
                    //明天开服的
                    agentGroupList.get(5).add(agent);
                }else if(agentTime < localZoneTimeMillis) {
                    //已经开服
                    agentGroupList.get(6).add(agent);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    private void printList(String desc,ArrayList<Agent> list){
        Tools.log("**** " + desc + "******");
        for (int i=0; i < list.size();i++) {
            Tools.log("id = " + list.get(i).getID()  + " name = " + list.get(i).getName() + " startTime = " + list.get(i).getStartTime() + " byname = " + list.get(i).getBrief());
        }
    }

    /**
     * Earliest start first, by plain string comparison of the start times; newAgent reverses the
     * order in sortListDesc.
     */
    private void sortListAsce(ArrayList<Agent> list){
        Collections.sort(list, new Comparator<Agent>() {
            @Override
            public int compare(Agent agent, Agent newAgent) {
                return agent.getStartTime().compareTo(newAgent.getStartTime());
            }
        });
    }
    private void sortListDesc(ArrayList<Agent> list){
        Collections.sort(list, new Comparator<Agent>() {
            @Override
            public int compare(Agent agent, Agent newAgent) {
                return newAgent.getStartTime().compareTo(agent.getStartTime());
            }
        });
    }

    /**
     * Returns true on success, or at once if an earlier call already succeeded; any exception
     * gives false.
     */
    public boolean parseXml(File file) {
        // Once a parse has succeeded, a different file passed in is ignored.
        if (isParsed) {
            return true;
        }
        try (InputStream is = new FileInputStream(file)) {
            XmlPullParserFactory factoty = XmlPullParserFactory.newInstance();
            factoty.setNamespaceAware(true);

            XmlPullParser pullParser = factoty.newPullParser();
            pullParser.setInput(is, "UTF-8");
            int evenType = pullParser.getEventType();
            // Clearing first means a retry after a failed parse starts from empty buckets and does
            // not add duplicates to what the failed attempt left.
            mArrayList.clear();
            for (ArrayList<Agent> group : agentGroupList) {
                group.clear();
            }
            while (evenType != XmlPullParser.END_DOCUMENT) {
                switch (evenType) {
                    case XmlPullParser.START_TAG: {
                        String tag = pullParser.getName();
                        if (tag.equals("item")) {
                            Agent agent = new Agent();
                            // Attributes are read with no namespace; getAttributeValue returns
                            // null for a missing attribute, and that null is stored.
                            String value = pullParser.getAttributeValue(null, "GroupID");
                            agent.setID(value);
                            value = pullParser.getAttributeValue(null, "GroupName");
                            agent.setName(value);
                            value = pullParser.getAttributeValue(null, "StartTime");
                            // StartTime is stored as written; formatTime is not applied on this
                            // path, so classification and sorting see the raw string.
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
                            // isNew is set only for exactly "1"; otherwise it is left untouched,
                            // whereas isTest below is always written.
                            if("1".equals(value)){
                                agent.setIsNew(true);
                            }

                            value = pullParser.getAttributeValue(null, "IsTest");
                            agent.setIsTest("1".equals(value));
                            //分类并设置hot新服信息
                            classifyAgent(agent);
                        }
                        break;
                    }
                    default:
                        break;
                }
                evenType = pullParser.next();
            }

            this.isParsed = true;
        }  catch (IOException e) {
            Tools.printExceptionInfo(e);
            Tools.log("agent list io exception");
            return false;
        } catch (XmlPullParserException e) {
            Tools.log("agent list xml pull parser exception");
            Tools.printExceptionInfo(e);
            return false;
        } catch (Exception e){
            Tools.printExceptionInfo(e);
            Tools.log("agent list exception");
            return false;
        }

        //点正在更新中的排序
        sortListDesc(agentGroupList.get(0));
        if(agentGroupList.get(1).size() > 1) {
            //即将开服的 升序
            sortListAsce(agentGroupList.get(1));
        }

        if(agentGroupList.get(2).size() > 1){
            //已经开服还3小时内的 降序
            sortListDesc(agentGroupList.get(2));
        }

        if(agentGroupList.get(3).size() > 1){
            //其他时间段的升序
            sortListAsce(agentGroupList.get(3));
        }

        //已经开服 3小时以上
        if(agentGroupList.get(4).size() > 1){
            sortListDesc(agentGroupList.get(4));
        }

        //明天开服
        if(agentGroupList.get(5).size() > 1){
            sortListAsce(agentGroupList.get(5));
        }

        //今天之前已经开服
        if(agentGroupList.get(6).size() > 1){
            sortListDesc(agentGroupList.get(6));
        }

        return true;

    }
}
