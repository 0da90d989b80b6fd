/*
 * Wraps one ClassDetailedInfo and prints it nested inside its own toString text.
 */
package com.cylalix.eschoolbag.service.model;

/**
 * 课堂基本信息
 * 
 */
public class ClassDetail {
    
    /**
     * The field has the same name as its type, so in expressions within this class that name means
     * the field, not the class.
     */
    ClassDetailedInfo ClassDetailedInfo;

    public ClassDetail(ClassDetailedInfo classDetailedInfo) {
        super();
        ClassDetailedInfo = classDetailedInfo;
    }

    public ClassDetailedInfo getClassDetailedInfo() {
        return ClassDetailedInfo;
    }

    public void setClassDetailedInfo(ClassDetailedInfo classDetailedInfo) {
        ClassDetailedInfo = classDetailedInfo;
    }

    @Override
    public String toString() {
        return "ClassDetail [ClassDetailedInfo=" + ClassDetailedInfo + "]";
    }
    
    
    
	

}
