/*
 * Integer command codes grouped by feature: navigation, video, live stream, board sending, voting,
 * screen sharing and monitoring, answers, PPT, awards, timers, picking and image upload. Only the
 * first ten are final constants; the rest are plain static ints, which can be reassigned at
 * runtime and cannot serve as switch case labels. Comparison keeps literal copies of a subset of
 * these values (1 through 153, 553 and 570–572), so renumbering a field here does not change that
 * list.
 */
package com.cylalix.eschoolbag.service;

public class CommandProtocol  {
	/**
	 * Codes 600–616 and 700–702 are compile-time constants, so their values are inlined into code
	 * that uses them.
	 */
	public static final int PreviousEdu = 600;
	public static final int NextEdu = 601;

	public static final int StartVideo = 610;
	public static final int PauseVideo = 611;
	public static final int ResumeVideo = 612;
	public static final int StopVideo = 613;
	public static final int MaximizeVideo = 614;
	public static final int MinimizeVidel = 615;
	public static final int SelectVideo = 616;
	
	public static final int StartLiveStream = 700;
	public static final int EndLiveStream = 701;
	public static final int LiveSetting = 702;
	
	
		
	/**
	 * From here on fields are not final; a runtime change to one is seen by every reader of the
	 * field, while Comparison's literal list keeps the old number.
	 */
	public static int SendBoardToAllStudents  = 1;
	public static int StartWritingCollect  = 2;
	public static int ZoomInWriting  = 3;
	public static int StopWritingCollect  = 4;
	public static int SwitchWritingQuestionIndex  = 5;
	public static int WorksComparation  = 6;
	public static int OpenWorkWindow  = 7;
	public static int HideWorkWindow  = 8;
	/**
	 * Numbering jumps between features, e.g. from 8 to 10 and from 25 to 30; 9 is not used.
	 */
	public static int StartInteractiveVote  = 10;
	public static int WatchVoteDetail  = 11;
	public static int WatchVoteDetailByGroup  = 12;
	public static int WatchVoteDetailByPersonal  = 13;
	public static int WatchVoteDetailBySelectItem  = 14;
	public static int WatchVoteDetailByShowAnswer  = 15;
	public static int WatchVoteDetailByHideAnswer  = 16;
	public static int OpenSetVoteAnswer  = 20;
	public static int SwitchVoteSelectItemType2Digital  = 21;
	public static int SwitchVoteSelectItemType2Alphabet  = 22;

	public static int SetVoteAnswer  = 23;
	public static int SetVoteScore  = 24;
	public static int StopInteractiveVote  = 25;
	public static int StatisticalAnalysis  = 30;
	public static int StatisticalAnalysisBySelection  = 31;

	public static int StatisticalAnalysisByGroupCorrectRate  = 32;
	public static int StudentScoreRanking  = 40;
	public static int StudentScoreRankingByGroup  = 41;
	public static int StudentScoreRankingByPersonal  = 42;
	public static int InteractiveVoteOnceAgain  = 50;
	public static int SetTime  = 60;

	public static int SetTimeIn2Min  = 61;
	public static int SetTimeIn3Min  = 62;
	public static int SetTimeIn5Min  = 63;
	public static int SetTimeIn10Min  = 64;
	public static int SetTimeInfinite  = 65;
	public static int HideInteractiveVoteToolBar  = 70;
	public static int ShowInteractiveVoteToolBar  = 71;
	public static int HideMoreWindow  = 80;
	public static int ShowMoreWindow  = 81;
	public static int OpenSendBoardToSelectedStudents  = 90;
	public static int CloseSendBoardToSelectedStudents  = 91;
	public static int SendBoardToSelectedStudents  = 92;
	public static int StartTeacherScreenShare  = 100;
	public static int StopTeacherScreenShare  = 101;
	public static int StartStudentScreenMonitor  = 110;
	public static int SwitchSelectedStudentToBigType  = 111;
	public static int SwitchAllStudentsToSmallType  = 112;
	public static int StopStudentScreenMonitor  = 113;
	public static int StartStudentScreenShare  = 120;
	public static int StopStudentScreenShare  = 121;
	public static int LockStudentScreen  = 130;
	public static int RestoreStudentScreen  = 131;
	public static int RebootStudents  = 140;
	public static int ShutdownStudents  = 141;
	public static int StartUniqueAnswer  = 150;
	public static int UniqueAnswerOnceAgain  = 151;
	public static int StopUniqueAnswer  = 152;
	public static int StartUniqueView  = 153;
	/**
	 * CloseWindow takes 553, right after the pick-person codes 550–552 rather than beside the
	 * unique-answer codes 150–153, and is still in Comparison's list.
	 */
	public static int CloseWindow  = 553;
	
	

	/* 图片浏览*/
	public static int EnlargePicture  = 160;
	/**
	 * Picture browse codes 160 and 161 are not in Comparison's list, nor are the answer, PPT,
	 * award, timer, pick, video-info, upload and board-index codes below.
	 */
	public static int StopPictureBrowse  = 161;
	
	

	/* 发起答题与统计*/
	public static int OpenStudentAnswer  = 580;
	public static int SetAnswerMode  = 581;
	public static int StartStudentAnswer  = 582;
	public static int StopStudentAnswer  = 583;
	public static int SetStudentAnswer  = 584;
	public static int StudentAnswerAgain  = 585;
	public static int CheckStudentAnswerCount  = 586;
	public static int CloseStudentAnswer  = 587;
	public static int CheckAnswerDetail  = 588;
	public static int CheckAnswerCompare  = 589;
	
	public static int OpenPPT  = 590;
	public static int SwitchPPTPage  = 591;
	public static int ClosePPT  = 592;
	public static int PrePPTStep  = 593;
	public static int NextPPTStep  = 594;
	
	public static int OpenGroupAwards  = 500;
	public static int AddOneGroup  = 501;
	public static int RemoveOneGroup  = 502;
	public static int AddAwardForSelectedGroup  = 503;
	public static int RemoveAwardForSelectedGroup  = 504;
	public static int CloseGroupAwards  = 505;
	
	public static int OpenCountdownTimer  = 520;
	public static int CountdownTimerResume  = 521;
	public static int CountdownTimerPause  = 522;
	public static int CountdownTimerStop  = 523;
	public static int CloseCountdownTimer  = 524;
	public static int OpenTimerView  = 525;
	public static int PositiveTimerResume  = 526;
	public static int PositiveTimerPause  = 527;
	
	/**
	 * The timer block runs 520 to 529: countdown codes at 520–524, OpenTimerView and the
	 * PositiveTimer codes at 525–527, and screen size at 528–529.
	 */
	public static int TimerFullScreen  = 528;
	public static int TimerNormalScreen  = 529;
	
	public static int OpenPickPerson  = 550;
	public static int StartPick  = 551;
	public static int ClosePickPerson  = 552;
	
	public static int SendVideoInfo  = 560;
	public static int CanleVideoLoade  = 561;
	
	public static int MapToBoard  = 570;
	public static int LeftNavigate  = 571;
	public static int RightNavigate  = 572;
	
	/**
	 * Codes 400, 410 and 411 are declared last but lie below the 500s blocks; only the values
	 * matter, not declaration order.
	 */
	public static int UploadImage  = 400;
	public static int SwitchBoardIndex  = 410;
	public static int RequestUpdateBoard  = 411;	
	
}
