/*
 * Bundles one student's submission fields: student ID, answer text, score, board index, image
 * bytes, a time split into hours, minutes and seconds, and a group index.
 */
package com.cylalix.eschoolbag.service.model.command;

/*
 * 学生端发送的作答数据
 */
public class SendCommand<T> {
	// 选中的学生ID
	String SelectedStudentId;
	// 答案
	String CorrectAnswer;
	// 分数
	int Score;
	// 当前切换板书标识
	int BoardIndex;
	// 图片转的byte数据
	byte[] ImageBytes;
	// 小时
	int Hour;
	// 分钟
	int Min;
	// 秒
	int Sec;
	// 当前抢答组编号
	int GroupIndex;

	/**
	 * The no-argument constructor leaves the strings and the byte array null and every int at 0.
	 */
	public SendCommand() {

	}

	public SendCommand(String selectedStudentId, String correctAnswer,
			int score, int boardIndex, byte[] imageBytes, int hour, int min,
			int sec, int groupIndex) {
		SelectedStudentId = selectedStudentId;
		CorrectAnswer = correctAnswer;
		Score = score;
		BoardIndex = boardIndex;
		// The byte array is stored by reference, so later edits by the caller change this
		// command's image data.
		ImageBytes = imageBytes;
		Hour = hour;
		Min = min;
		Sec = sec;
		GroupIndex = groupIndex;
	}

}
