/*
 * Holds two sets of string codes. The first set is the push and notify heads numbered 0 to 6. The
 * second set is task codes that are powers of two, so several tasks can share one bit mask.
 * teacherCom turns such a mask into a Chinese prompt that lists the active tasks and asks whether
 * to close them.
 */
package com.cylalix.eschoolbag.teachercontroller.controll;

public class TeacherCommandHead {

    public static String  BoardPush="0";
    public static String  StudentWritingPush="1";
    public static String  MainStatusNotify="2";
    public static String  WritingCollectStatusNotify="3";
    public static String  BoardInitSizeNotify="4";
    public static String  CurrentBoardIndexNotify="5";
    public static String  InsertBoardIndexNotify="6";

    public static String None = "0";                       //没有任务
    public static String AnswerObjectiveQuestion = " 1";   //客观题回答
    public static String ClassTest = "2";                  //课堂测试
    public static String TeacherShow = "4";                //教师演示
    public static String StudentScreenMonitor = "8";       //学生屏幕监控
    public static String StudentShow = "16";                //学生演示
    public static String MediaShare = "32";                  //多媒体共享
    public static String AnswerSubjectiveQuestion = "64";    //主观题回答
    public static String RemoteLockScreen = "128";           //远程锁屏
    public static String AppOper = "256";                   //应用操作
    public static String ProjectorOper ="512";                //投影仪操作
    public static String FileSend="1024";                    //文件发送
    public static String RemoteControlled="2048";             //被其他移动讲台远程控制


    /**
     * Tests each bit in state against code and appends the label at the same index, followed by a
     * comma. For example, code 6 has bits 2 and 4 set, so the class test and teacher show labels
     * are both added, in ascending bit order. state[0] is 0 and never matches, so code 0 gives a
     * prompt with an empty task list.
     */
    public static String teacherCom(int code) {
        String sta = "";
        int[] state = {0, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048};
        String str[] = {"", "客观题回答", " 课堂测试", "教师演示 ", "学生屏幕监控 ", "学生演示 ", " 多媒体共享", " 主观题回答", "远程锁屏 ", " AppOpre"
                , " 投影仪操作", " 文件发送", "被其他移动讲台远程控制 "};
        // state and str are parallel arrays, so index i in each must describe the same task and
        // both must keep the same length.
        for (int i = 0; i < state.length; i++) {
            if ((state[i] & code) > 0) {
                sta += str[i] + ",";
            }
        }
        return "教师端正在" + sta + "是否关闭？";

    }


}
