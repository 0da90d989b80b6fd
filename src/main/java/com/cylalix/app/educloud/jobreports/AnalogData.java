/*
 * Builds hard-coded sample beans for the job report screens, with no network or storage access.
 * Each static method creates a new object graph on every call, fills it with literal strings, and
 * returns it. The methods share no state and can be called in any order. Every value, including
 * counts, rates and status codes, is a fixed literal. None of them is computed from the lists it
 * sits beside.
 */
package com.cylalix.app.educloud.jobreports;

import com.cylalix.app.educloud.arrangehomework.bean.ClassTeachingBean;
import com.cylalix.app.educloud.arrangehomework.bean.ClassTeachingListBean;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.jobreports.bean.JobCompletionBean;
import com.cylalix.app.educloud.jobreports.bean.JobCompletionListBean;
import com.cylalix.app.educloud.jobreports.bean.JobReportDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class AnalogData {
	/**
	 * Returns one completion bean that holds two name lists: four entries in userList and two in
	 * nonuserList. The num and nonNum values "4" and "2" are literals that agree with those list
	 * sizes only because exactly four and two entries are added. Adding or removing an entry needs
	 * a matching edit to the counts.
	 */
	public static JobCompletionBean getJobCompletion() {
		JobCompletionBean mJobCompletionBean = new JobCompletionBean();
		mJobCompletionBean.setResult("000000");
		mJobCompletionBean.setResultDesc("jjj");
		mJobCompletionBean.setNum("4");
		mJobCompletionBean.setNonNum("2");
		// Each JobCompletionListBean gets only a user name. Any other fields keep whatever
		// defaults the bean class gives them.
		List<JobCompletionListBean> notCorrectedUserList = new ArrayList<JobCompletionListBean>();
		JobCompletionListBean mJobCompletionListBean1 = new JobCompletionListBean();
		mJobCompletionListBean1.setUserName("張三");
		notCorrectedUserList.add(mJobCompletionListBean1);
		JobCompletionListBean mJobCompletionListBean2 = new JobCompletionListBean();
		mJobCompletionListBean2.setUserName("李四");
		notCorrectedUserList.add(mJobCompletionListBean2);
		JobCompletionListBean mJobCompletionListBean3 = new JobCompletionListBean();
		mJobCompletionListBean3.setUserName("王五");
		notCorrectedUserList.add(mJobCompletionListBean3);
		JobCompletionListBean mJobCompletionListBean4 = new JobCompletionListBean();
		mJobCompletionListBean4.setUserName("早六");
		notCorrectedUserList.add(mJobCompletionListBean4);
		mJobCompletionBean.setUserList(notCorrectedUserList);
		// This second list holds new bean instances that carry the first two names again. It
		// shares no objects with the first list, so changing an entry in one list does not affect
		// the other.
		List<JobCompletionListBean> notCorrectedUserList1 = new ArrayList<JobCompletionListBean>();

		JobCompletionListBean mJobCompletionListBean5 = new JobCompletionListBean();
		mJobCompletionListBean5.setUserName("張三");
		notCorrectedUserList1.add(mJobCompletionListBean5);
		JobCompletionListBean mJobCompletionListBean6 = new JobCompletionListBean();
		mJobCompletionListBean6.setUserName("李四");
		notCorrectedUserList1.add(mJobCompletionListBean6);
		mJobCompletionBean.setNonuserList(notCorrectedUserList1);
		return mJobCompletionBean;

	}

	/**
	 * Returns three report detail beans with identical header fields. They differ only in their
	 * topic lists. Each list has three TopicItems with ids "1", "2" and "3". The first list uses
	 * topic type "1" throughout, the second uses "2" throughout, and the third uses "4", "5" and
	 * "6", one per item. The header rates carry a "%" suffix, for example "80%", while topic rates
	 * are bare numbers such as "55". Code that parses both must handle each form.
	 */
	public static List<JobReportDetailsBean> getJobReportDetailsListData() {
		List<JobReportDetailsBean>  mJobReportDetailsList = new ArrayList<JobReportDetailsBean>();
		JobReportDetailsBean mJobReportDetailsBean1 = new JobReportDetailsBean();
		mJobReportDetailsBean1.setResult("000000");
		mJobReportDetailsBean1.setResultDesc("hhaha");
		mJobReportDetailsBean1.setSuccessRate("80%");
		mJobReportDetailsBean1.setPublicTime("2015/11/27");
		mJobReportDetailsBean1.setHomeworkName("小魚兒");
		// topicTotal is a literal and is not derived from the topic list below, which holds three
		// items.
		mJobReportDetailsBean1.setTopicTotal("12");
		mJobReportDetailsBean1.setCorrectedTotal("5");
		mJobReportDetailsBean1.setNosubmitTotal("12");
		mJobReportDetailsBean1.setSubjectiveRate("75%");
		mJobReportDetailsBean1.setObjectiveRate("20%");
		mJobReportDetailsBean1.setHomeworkstatus("1");
		// The list is built in full and then attached with setTopicList before the bean is added
		// to the result. Each bean gets its own list object.
		List<TopicItem> topicList = new ArrayList<TopicItem>();
		TopicItem mJobReportListBean1 = new TopicItem();
		mJobReportListBean1.setTopicId("1");
		mJobReportListBean1.setTopicType("1");
		mJobReportListBean1.setRate("55");
		topicList.add(mJobReportListBean1);
		TopicItem mJobReportListBean2 = new TopicItem();
		mJobReportListBean2.setTopicId("2");
		mJobReportListBean2.setTopicType("1");
		mJobReportListBean2.setRate("40");
		topicList.add(mJobReportListBean2);
		TopicItem mJobReportListBean3 = new TopicItem();
		mJobReportListBean3.setTopicId("3");
		mJobReportListBean3.setTopicType("1");
		mJobReportListBean3.setRate("70");
		topicList.add(mJobReportListBean3);
		mJobReportDetailsBean1.setTopicList(topicList);
		mJobReportDetailsList.add(mJobReportDetailsBean1);

		JobReportDetailsBean mJobReportDetailsBean2 = new JobReportDetailsBean();
		mJobReportDetailsBean2.setResult("000000");
		mJobReportDetailsBean2.setResultDesc("hhaha");
		mJobReportDetailsBean2.setSuccessRate("80%");
		mJobReportDetailsBean2.setPublicTime("2015/11/27");
		mJobReportDetailsBean2.setHomeworkName("小魚兒");
		mJobReportDetailsBean2.setTopicTotal("12");
		mJobReportDetailsBean2.setCorrectedTotal("5");
		mJobReportDetailsBean2.setNosubmitTotal("12");
		mJobReportDetailsBean2.setSubjectiveRate("75%");
		mJobReportDetailsBean2.setObjectiveRate("20%");
		mJobReportDetailsBean2.setHomeworkstatus("1");
		// Same ids as the first list, but each item uses type "2". The rates are 35, 90 and 80.
		List<TopicItem> topicList1 = new ArrayList<TopicItem>();
		TopicItem mJobReportListBean4 = new TopicItem();
		mJobReportListBean4.setTopicId("1");
		mJobReportListBean4.setTopicType("2");
		mJobReportListBean4.setRate("35");
		topicList1.add(mJobReportListBean4);
		TopicItem mJobReportListBean5 = new TopicItem();
		mJobReportListBean5.setTopicId("2");
		mJobReportListBean5.setTopicType("2");
		mJobReportListBean5.setRate("90");
		topicList1.add(mJobReportListBean5);
		TopicItem mJobReportListBean6 = new TopicItem();
		mJobReportListBean6.setTopicId("3");
		mJobReportListBean6.setTopicType("2");
		mJobReportListBean6.setRate("80");
		topicList1.add(mJobReportListBean6);
		mJobReportDetailsBean2.setTopicList(topicList1);
		mJobReportDetailsList.add(mJobReportDetailsBean2);
		
		JobReportDetailsBean mJobReportDetailsBean3 = new JobReportDetailsBean();
		mJobReportDetailsBean3.setResult("000000");
		mJobReportDetailsBean3.setResultDesc("hhaha");
		mJobReportDetailsBean3.setSuccessRate("80%");
		mJobReportDetailsBean3.setPublicTime("2015/11/27");
		mJobReportDetailsBean3.setHomeworkName("小魚兒");
		mJobReportDetailsBean3.setTopicTotal("12");
		mJobReportDetailsBean3.setCorrectedTotal("5");
		mJobReportDetailsBean3.setNosubmitTotal("12");
		mJobReportDetailsBean3.setSubjectiveRate("75%");
		mJobReportDetailsBean3.setObjectiveRate("20%");
		mJobReportDetailsBean3.setHomeworkstatus("1");
		// Only this list mixes topic types: ids 1, 2 and 3 map to types "4", "5" and "6".
		List<TopicItem> topicList2 = new ArrayList<TopicItem>();
		TopicItem mJobReportListBean7 = new TopicItem();
		mJobReportListBean7.setTopicId("1");
		mJobReportListBean7.setTopicType("4");
		mJobReportListBean7.setRate("35");
		topicList2.add(mJobReportListBean7);
		TopicItem mJobReportListBean8 = new TopicItem();
		mJobReportListBean8.setTopicId("2");
		mJobReportListBean8.setTopicType("5");
		mJobReportListBean8.setRate("90");
		topicList2.add(mJobReportListBean8);
		TopicItem mJobReportListBean9 = new TopicItem();
		mJobReportListBean9.setTopicId("3");
		mJobReportListBean9.setTopicType("6");
		mJobReportListBean9.setRate("80");
		topicList2.add(mJobReportListBean9);
		mJobReportDetailsBean3.setTopicList(topicList2);
		mJobReportDetailsList.add(mJobReportDetailsBean3);
		return mJobReportDetailsList;
	}
	
	/**
	 * Returns a class-teaching bean with five class entries. All five share classId "1",
	 * classTotal "50" and textBookId "2222", and differ only in className. A lookup or selection
	 * keyed on classId alone cannot tell them apart.
	 */
	public static ClassTeachingBean getClassTeaching()	{
		ClassTeachingBean  mClassTeachingBean=new ClassTeachingBean();
		mClassTeachingBean.setResult("000000");
		mClassTeachingBean.setResultDesc("jdjha");
		List<ClassTeachingListBean> classList=new ArrayList<ClassTeachingListBean>();
		ClassTeachingListBean  mClassTeachingListBean1=new ClassTeachingListBean();
		mClassTeachingListBean1.setClassId("1");
		mClassTeachingListBean1.setClassName("六年级（1）班");
		mClassTeachingListBean1.setClassTotal("50");
		mClassTeachingListBean1.setTextBookId("2222");
		classList.add(mClassTeachingListBean1);
		ClassTeachingListBean  mClassTeachingListBean2=new ClassTeachingListBean();
		mClassTeachingListBean2.setClassId("1");
		mClassTeachingListBean2.setClassName("六年级（2）班");
		mClassTeachingListBean2.setClassTotal("50");
		mClassTeachingListBean2.setTextBookId("2222");
		classList.add(mClassTeachingListBean2);
		ClassTeachingListBean  mClassTeachingListBean3=new ClassTeachingListBean();
		mClassTeachingListBean3.setClassId("1");
		mClassTeachingListBean3.setClassName("六年级（3）班");
		mClassTeachingListBean3.setClassTotal("50");
		mClassTeachingListBean3.setTextBookId("2222");
		classList.add(mClassTeachingListBean3);
		ClassTeachingListBean  mClassTeachingListBean4=new ClassTeachingListBean();
		mClassTeachingListBean4.setClassId("1");
		mClassTeachingListBean4.setClassName("六年级（4）班");
		mClassTeachingListBean4.setClassTotal("50");
		mClassTeachingListBean4.setTextBookId("2222");
		classList.add(mClassTeachingListBean4);
		ClassTeachingListBean  mClassTeachingListBean5=new ClassTeachingListBean();
		mClassTeachingListBean5.setClassId("1");
		mClassTeachingListBean5.setClassName("六年级（5）班");
		mClassTeachingListBean5.setClassTotal("50");
		mClassTeachingListBean5.setTextBookId("2222");
		classList.add(mClassTeachingListBean5);
		mClassTeachingBean.setClassList(classList);
		return mClassTeachingBean;
	}
	
	/**
	 * Returns six TopicItems that alternate between two shapes. One has status "3" and number "1"
	 * with no rate set. The other has status "6" and number "2" with rate "50". The status-"3"
	 * items leave rate at the TopicItem default.
	 */
	public static List<TopicItem> getMOni()	{
		List<TopicItem> mJobReportDetailsList=new ArrayList<TopicItem>();
		TopicItem kuaiClick=new TopicItem();
		kuaiClick.setTopicStatus("3");
		kuaiClick.setTopicNum("1");
		mJobReportDetailsList.add(kuaiClick);
		TopicItem many=new TopicItem();
		many.setTopicStatus("6");
		many.setTopicNum("2");
		many.setRate("50");
		mJobReportDetailsList.add(many);
		TopicItem kuaiClick1=new TopicItem();
		kuaiClick1.setTopicStatus("3");
		kuaiClick1.setTopicNum("1");
		mJobReportDetailsList.add(kuaiClick1);
		TopicItem many1=new TopicItem();
		many1.setTopicStatus("6");
		many1.setTopicNum("2");
		many1.setRate("50");
		mJobReportDetailsList.add(many1);
		TopicItem kuaiClick2=new TopicItem();
		kuaiClick2.setTopicStatus("3");
		kuaiClick2.setTopicNum("1");
		mJobReportDetailsList.add(kuaiClick2);
		TopicItem many2=new TopicItem();
		many2.setTopicStatus("6");
		many2.setTopicNum("2");
		many2.setRate("50");
		mJobReportDetailsList.add(many2);
		return mJobReportDetailsList;
	}
	/**
	 * Uses the same alternating status and number pattern as getMOni, and also sets subType. The
	 * subType cycles "31", "32", "33" across all six items, so it does not stay fixed per status.
	 * The status-"3" items get 31, 33 and 32, and the status-"6" items get 32, 31 and 33. Each
	 * subtype therefore appears once with each status.
	 */
	public static List<TopicItem> getMOniMedio()	{
		List<TopicItem> mJobReportDetailsList=new ArrayList<TopicItem>();
		TopicItem kuaiClick=new TopicItem();
		kuaiClick.setTopicStatus("3");
		kuaiClick.setTopicNum("1");
		kuaiClick.setSubType("31");
		mJobReportDetailsList.add(kuaiClick);
		TopicItem many=new TopicItem();
		many.setTopicStatus("6");
		many.setTopicNum("2");
		many.setRate("50");
		many.setSubType("32");
		mJobReportDetailsList.add(many);
		TopicItem kuaiClick1=new TopicItem();
		kuaiClick1.setTopicStatus("3");
		kuaiClick1.setTopicNum("1");
		kuaiClick1.setSubType("33");
		mJobReportDetailsList.add(kuaiClick1);
		TopicItem many1=new TopicItem();
		many1.setTopicStatus("6");
		many1.setTopicNum("2");
		many1.setRate("50");
		many1.setSubType("31");
		mJobReportDetailsList.add(many1);
		TopicItem kuaiClick2=new TopicItem();
		kuaiClick2.setTopicStatus("3");
		kuaiClick2.setTopicNum("1");
		kuaiClick2.setSubType("32");
		mJobReportDetailsList.add(kuaiClick2);
		TopicItem many2=new TopicItem();
		many2.setTopicStatus("6");
		many2.setTopicNum("2");
		many2.setRate("50");
		many2.setSubType("33");
		mJobReportDetailsList.add(many2);
		return mJobReportDetailsList;
	}
	
}
