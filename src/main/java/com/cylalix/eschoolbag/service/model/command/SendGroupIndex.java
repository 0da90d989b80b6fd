/*
 * Carries a group index and that group's current score as two ints, both set by the constructor.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * 
 * 学生抢答选中组开始倒计时后发送的组的信息
 */
public class SendGroupIndex<T> {
	int GroupIndex;
	int CurrentGroupScore;

	public SendGroupIndex(int groupIndex, int currentGroupScore) {
		super();
		GroupIndex = groupIndex;
		CurrentGroupScore = currentGroupScore;
	}

}
