/*
 * Carries three public values, a flag and two module numbers, with no accessors or checks. The
 * no-argument constructor leaves them false, 0 and 0, and toString prints all three.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.io.Serializable;

public class MutualBean implements Serializable{
	
	public boolean IsMutual;
	public int RunningModule;
	public int ToStartModule;
	
	public MutualBean() {
		super();
	}
	public MutualBean(boolean IsMutual, int RunningModule, int ToStartModule) {
		super();
		this.IsMutual = IsMutual;
		this.RunningModule = RunningModule;
		this.ToStartModule = ToStartModule;
	}
	public String toString() {
		return "RequestDetail [IsMutual=" + IsMutual + ",RunningModule=" + RunningModule
			+",ToStartModule="+ToStartModule+"]";
	}
}
