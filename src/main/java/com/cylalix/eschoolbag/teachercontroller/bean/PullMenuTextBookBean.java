/*
 * Describes one textbook entry: an id, a name, a removable flag, and a subject id and name. Each
 * is stored and returned exactly as given.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class PullMenuTextBookBean {
   private String textBookId;
   private String textBookName;
   private boolean canRemvoe;
   private String subjectId;
   private String subjectName;

   /**
    * With this constructor, canRemvoe stays false and every string stays null.
    */
   public PullMenuTextBookBean(){}

   /**
    * Sets only the id, name and flag. subjectId and subjectName stay null until their setters run.
    */
   public PullMenuTextBookBean(String textBookId, String textBookName, boolean canRemvoe){
	   this.textBookId = textBookId;
	   this.textBookName = textBookName;
	   this.canRemvoe = canRemvoe;
   }

  public String getTextBookName() {
	return textBookName;
  }

  public void setTextBookName(String textBookName) {
	this.textBookName = textBookName;
  }


  /**
   * Uses the is prefix because the field is a boolean. The spelling canRemvoe is the same in the
   * field, getter, setter and toString.
   */
  public boolean isCanRemvoe() {
	return canRemvoe;
  }

  public void setCanRemvoe(boolean canRemvoe) {
	this.canRemvoe = canRemvoe;
  }
	public String getTextBookId() {
		return textBookId;
	}

	public void setTextBookId(String textBookId) {
		this.textBookId = textBookId;
	}

	public String  getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String  getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
  @Override
	public String toString() {
		return "PullMenuTextBookBean [textBookId=" + textBookId
				+ ", textBookName=" + textBookName + ", canRemvoe=" + canRemvoe
				+ ", subjectId=" + subjectId + ", subjectName=" + subjectName
				+ "]";
	}
}
