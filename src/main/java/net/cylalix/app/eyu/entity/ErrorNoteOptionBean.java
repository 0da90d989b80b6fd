/*
 * Builds the answer options of a SingleSubjectItem question, either as beans for display or as a
 * Gson array. Option text comes from opt_1 to opt_4 by position and letters come from the A–K
 * table. The "t4" type is the exception and gets two fixed options. The three-argument form also
 * marks which options are correct from the item's answer string and which one is selected.
 */
package net.cylalix.app.eyu.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorNoteOptionBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String content;
	private String orderABC;
	private String isRight;
	private String selected;
	/**
	 * Position-to-letter table: index 0 is "A", index 3 is "D".
	 */
	static String[] letter={"A","B","C","D","E","F","G","H","I","J","K"};

	public String getContent() {
		return content;
	}
	
	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrderABC() {
		return orderABC;
	}
	public void setOrderABC(String orderABC) {
		this.orderABC = orderABC;
	}
	
	public static ArrayList<ErrorNoteOptionBean> paserBean(SingleSubjectItem item){
		String type = item.getQ_type_code();
		ArrayList<ErrorNoteOptionBean> options = new ArrayList<ErrorNoteOptionBean>();
		// Type "t4" ignores optCount and makes exactly two options, 对 (right) as A and 错 (wrong)
		// as B.
		if(type.equals("t4")){
			for(int i=0;i<2;i++){
				ErrorNoteOptionBean bean = new ErrorNoteOptionBean();
				String content = i==0?"对":"错";
				bean.setContent(content);
				String orderABC = letter[i];
				bean.setOrderABC(orderABC);
				options.add(bean);
			}
		}else{
			int optCount = item.getOptCount();
			for(int i=0;i<optCount;i++){
				ErrorNoteOptionBean bean = new ErrorNoteOptionBean();
				String content = "";
				// Only the first four positions have text; a fifth option gets empty content but
				// still the letter "E".
				if(i==0)
					content = item.getOpt_1();
				else if(i==1)
					content = item.getOpt_2();
				else if(i==2)
					content = item.getOpt_3();
				else if(i==3)
					content = item.getOpt_4();
				
				bean.setContent(content);
				String orderABC = letter[i];
				bean.setOrderABC(orderABC);
				options.add(bean);
			}
		}
		
		return options;
	}
	
	/**
	 * Uses the same positions as paserBean, but returns JSON objects with "content" and
	 * "orderABC"; past the fourth option both are empty strings, and no isRight or selected is
	 * written.
	 */
	public static JsonArray paserBeanSubject(SingleSubjectItem item){
		
		JsonArray optionArry = new JsonArray();
		int optCount = item.getOptCount();
		for(int i=0;i<optCount;i++){
			JsonObject optionObj = new JsonObject();
			String content = "";
			String orderABC = "";
			if(i==0){
				content = item.getOpt_1();
				orderABC = "A";
			}
			else if(i==1){
				content = item.getOpt_2();
				orderABC = "B";
			}
			else if(i==2){
				content = item.getOpt_3();
				orderABC = "C";
			}
			else if(i==3){
				content = item.getOpt_4();
				orderABC = "D";
			}
			optionObj.addProperty("content", content);
			optionObj.addProperty("orderABC", orderABC);
			optionArry.add(optionObj);
		}
		
		return optionArry;
	}
	
	public static ArrayList<ErrorNoteOptionBean> paserBeanSubject(SingleSubjectItem item,boolean isCheck,int checkIndex){
		ArrayList<ErrorNoteOptionBean> options = new ArrayList<ErrorNoteOptionBean>();
		String r_answer = item.getR_answer();
		int optCount = item.getOptCount();
		for(int i=0;i<optCount;i++){
			ErrorNoteOptionBean bean = new ErrorNoteOptionBean();
			String content = "";
			if(i==0)
				content = item.getOpt_1();
			else if(i==1)
				content = item.getOpt_2();
			else if(i==2)
				content = item.getOpt_3();
			else if(i==3)
				content = item.getOpt_4();
			
			bean.setContent(content);
			String orderABC = letter[i];
			bean.setOrderABC(orderABC);
			
			// Letters are matched as substrings, so an answer of "AC" marks A and C right ("1")
			// and every other option "0".
			if(r_answer.contains(orderABC))
				bean.setIsRight("1");
			else
				bean.setIsRight("0");
			// Only the option at checkIndex can be selected, and only when isCheck is true. For
			// example, checkIndex 1 with isCheck true gives B "1" and all others "0"; an index
			// outside the options leaves all unselected.
			if(i==checkIndex){
				if(isCheck)
					bean.setSelected("1");
				else
					bean.setSelected("0");
			}else
				bean.setSelected("0");
			
			options.add(bean);
		}
		
		return options;
	}
	
}
