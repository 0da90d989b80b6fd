package com.cylalix.eduCloud;

public final class R {

	public static final class anim {
		public static final int camerafocus_anim = 0x7f04000f;
		public static final int loading_anim = 0x7f040016;
	}

	public static final class attr {
		public static final int asvMargin = 0x7f01001c;
		public static final int asvTextColor = 0x7f01001e;
		public static final int asv_title = 0x7f010017;
		public static final int cicleColor = 0x7f01001d;
		public static final int cicleWidth = 0x7f01001b;
		public static final int exampleColor = 0x7f010023;
		public static final int exampleDimension = 0x7f010022;
		public static final int exampleDrawable = 0x7f010024;
		public static final int exampleString = 0x7f010021;
		public static final int rmax = 0x7f0100e5;
		public static final int roundColor = 0x7f0100db;
		public static final int roundProgressColor = 0x7f0100dc;
		public static final int roundWidth = 0x7f0100dd;
		public static final int rtextColor = 0x7f0100e3;
		public static final int rtextSize = 0x7f0100e4;
		public static final int style = 0x7f0100e2;
		public static final int textIsDisplayable = 0x7f0100e1;
		public static final int score = 0x7f010018;
		public static final int textProgressSize = 0x7f010019;
		public static final int textTitleSize = 0x7f01001a;
	}

	public static final class color {
		public static final int a_line = 0x7f0b0000;
		public static final int a_v_line = 0x7f0b0001;
		public static final int bacground = 0x7f0b0003;
		public static final int black = 0x7f0b000b;
		public static final int black_alpha = 0x7f0b000e;
		public static final int black_alpha_30 = 0x7f0b000f;
		public static final int black_overlay = 0x7f0b0012;
		public static final int blue = 0x7f0b0014;
		public static final int blue_light = 0x7f0b0015;
		public static final int classitem_press = 0x7f0b0018;
		public static final int color_2BC8A0 = 0x7f0b001d;
		public static final int color_353535 = 0x7f0b0023;
		public static final int color_686868 = 0x7f0b002b;
		public static final int color_709b60 = 0x7f0b002c;
		public static final int color_F5F5F5 = 0x7f0b0037;
		public static final int color_FCFCFC = 0x7f0b0038;
		public static final int color_FF6C10 = 0x7f0b0039;
		public static final int color_a1a1a1 = 0x7f0b003a;
		public static final int color_d0d0d0 = 0x7f0b003e;
		public static final int color_gray_light = 0x7f0b0045;
		public static final int done_color = 0x7f0b005c;
		public static final int font_deep = 0x7f0b005e;
		public static final int font_gray = 0x7f0b0061;
		public static final int font_light = 0x7f0b0062;
		public static final int font_lighter = 0x7f0b0063;
		public static final int font_lighter2 = 0x7f0b0064;
		public static final int font_normal = 0x7f0b0065;
		public static final int gray = 0x7f0b006a;
		public static final int gray_bg = 0x7f0b006c;
		public static final int gray_deep = 0x7f0b006d;
		public static final int gray_light = 0x7f0b006e;
		public static final int green = 0x7f0b006f;
		public static final int green_d = 0x7f0b0072;
		public static final int hint = 0x7f0b0074;
		public static final int homework_bg = 0x7f0b0075;
		public static final int homeworkitem_press = 0x7f0b0076;
		public static final int input_border = 0x7f0b0077;
		public static final int line = 0x7f0b007c;
		public static final int listview_divier = 0x7f0b007e;
		public static final int login_text_color = 0x7f0b0082;
		public static final int month_color = 0x7f0b0085;
		public static final int noDone_color = 0x7f0b008a;
		public static final int possible_result_points = 0x7f0b008f;
		public static final int red = 0x7f0b0095;
		public static final int red_deep = 0x7f0b0096;
		public static final int result_view = 0x7f0b0097;
		public static final int share_gray = 0x7f0b00a6;
		public static final int tab_bg = 0x7f0b00aa;
		public static final int tab_green = 0x7f0b00ab;
		public static final int text_color = 0x7f0b00af;
		public static final int text_hint = 0x7f0b00b0;
		public static final int text_sub_color = 0x7f0b00b2;
		public static final int title_bg = 0x7f0b00bb;
		public static final int title_btn = 0x7f0b00bc;
		public static final int transparent = 0x7f0b00c3;
		public static final int viewfinder_frame = 0x7f0b00c8;
		public static final int viewfinder_laser = 0x7f0b00c9;
		public static final int viewfinder_mask = 0x7f0b00ca;
		public static final int weibo_light_gray = 0x7f0b00d3;
		public static final int white = 0x7f0b00d4;
		public static final int yellow = 0x7f0b00d8;
	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f080000;

		public static final int AppTheme = 0x7f080005;

		public static final int Loading = 0x7f080010;

		public static final int Widget_SeekBar_Normal = 0x7f08002e;

		public static final int dialog = 0x7f080032;

		public static final int radioButton = 0x7f08004a;
		public static final int radioButton_stu = 0x7f08004b;
	}

	public static final class drawable {
		public static final int a_grey_line = 0x7f020009;
		public static final int a_scan = 0x7f02000a;
		public static final int all = 0x7f02001e;

		public static final int arrange_homework_d = 0x7f020038;

		public static final int arrange_homework_s = 0x7f020039;

		public static final int arrange_homework_u = 0x7f02003a;

		public static final int arrange_homework_z = 0x7f02003b;

		public static final int audio_finish_selector = 0x7f020042;

		public static final int audio_finish_unclick = 0x7f020043;

		public static final int audio_pause_off = 0x7f020044;

		public static final int audio_pause_on = 0x7f020045;
		public static final int audio_pause_selector = 0x7f020046;
		public static final int audio_play_selector = 0x7f020047;
		public static final int audio_record_back = 0x7f020048;
		public static final int audio_record_off = 0x7f020049;
		public static final int audio_record_on = 0x7f02004a;
		public static final int audio_record_play_off = 0x7f02004b;
		public static final int audio_record_play_on = 0x7f02004c;
		public static final int audio_record_selector = 0x7f02004d;
		public static final int audio_recore_finish_off = 0x7f02004e;
		public static final int audio_recore_finish_on = 0x7f02004f;
		public static final int btn_a_praise_selector = 0x7f0200a9;
		public static final int btn_archives_class_school_selector = 0x7f0200b4;
		public static final int btn_checked = 0x7f0200cd;
		public static final int btn_unchecked = 0x7f02012d;
		public static final int btntimercancel = 0x7f020142;
		public static final int btntimerok = 0x7f020143;
		public static final int button_boder = 0x7f020145;
		public static final int button_notify = 0x7f020146;
		public static final int button_notify_left = 0x7f020147;
		public static final int button_notify_right = 0x7f020148;
		public static final int button_selector = 0x7f02014a;
		public static final int button_tbboder = 0x7f02014b;
		public static final int camerafocus = 0x7f020154;
		public static final int checktext_fontcolor = 0x7f020185;
		public static final int class_no_tick = 0x7f0201a0;
		public static final int class_school_normal_bg = 0x7f0201a4;
		public static final int class_school_selected_bg = 0x7f0201a5;
		public static final int class_tick = 0x7f0201ab;
		public static final int classlistbg = 0x7f0201af;
		public static final int common_audio = 0x7f0201b7;
		public static final int common_image = 0x7f0201b8;
		public static final int common_video = 0x7f0201b9;
		public static final int complatetion_text_selector = 0x7f0201ba;
		public static final int correctdone = 0x7f0201c5;
		public static final int cut_1 = 0x7f0201c6;
		public static final int cut_2 = 0x7f0201c7;
		public static final int default_image = 0x7f0201cf;
		public static final int edit_round_bg = 0x7f02020b;
		public static final int expand_down = 0x7f020234;

		public static final int ic_a_more_s_down = 0x7f020284;

		public static final int ico_add = 0x7f0202e5;
		public static final int ico_analysis_checked = 0x7f0202e7;
		public static final int ico_analysis_unchecked = 0x7f0202e8;
		public static final int ico_arrow_d = 0x7f0202f9;
		public static final int ico_arrow_r = 0x7f0202fb;
		public static final int ico_arrow_u = 0x7f0202fd;
		public static final int ico_assignment_checked = 0x7f0202fe;
		public static final int ico_assignment_unchecked = 0x7f0202ff;
		public static final int ico_back = 0x7f020300;
		public static final int ico_loadanim = 0x7f020325;
		public static final int ico_loading_1 = 0x7f020327;
		public static final int ico_loading_10 = 0x7f020328;
		public static final int ico_loading_11 = 0x7f020329;
		public static final int ico_loading_12 = 0x7f02032a;
		public static final int ico_loading_2 = 0x7f02032b;
		public static final int ico_loading_3 = 0x7f02032c;
		public static final int ico_loading_4 = 0x7f02032d;
		public static final int ico_loading_5 = 0x7f02032e;
		public static final int ico_loading_6 = 0x7f02032f;
		public static final int ico_loading_7 = 0x7f020330;
		public static final int ico_loading_8 = 0x7f020331;
		public static final int ico_loading_9 = 0x7f020332;
		public static final int ico_mistakebooks = 0x7f020341;
		public static final int ico_more_edu = 0x7f020344;
		public static final int ico_pointanalysis = 0x7f02034d;
		public static final int ico_r_arrow = 0x7f020357;
		public static final int ico_sacn = 0x7f02035a;
		public static final int icon_a_c_num_bg = 0x7f02037d;
		public static final int icon_a_c_sound_bg = 0x7f02037e;
		public static final int icon_a_praise_disable = 0x7f0203a8;
		public static final int icon_a_praise_normal = 0x7f0203a9;
		public static final int icon_a_praise_pressed = 0x7f0203aa;
		public static final int icon_a_praise_star = 0x7f0203ab;
		public static final int icon_a_praise_star_disable = 0x7f0203ac;
		public static final int icon_ht00 = 0x7f020465;
		public static final int icon_ht01 = 0x7f020466;
		public static final int icon_ht02 = 0x7f020467;
		public static final int icon_ht03 = 0x7f020468;
		public static final int icon_ht04 = 0x7f020469;
		public static final int icon_ht05 = 0x7f02046a;
		public static final int icon_ht06 = 0x7f02046b;
		public static final int icon_ht07 = 0x7f02046c;
		public static final int icon_ht08 = 0x7f02046d;
		public static final int icon_ht09 = 0x7f02046e;
		public static final int icon_ht10 = 0x7f02046f;
		public static final int icon_video_record_1 = 0x7f02053b;
		public static final int icon_video_record_2 = 0x7f02053c;
		public static final int icon_video_scan_1 = 0x7f02053d;
		public static final int icon_video_scan_2 = 0x7f02053e;
		public static final int image = 0x7f02059c;
		public static final int install_ok_bg = 0x7f0205a1;
		public static final int job_reports_big_bg = 0x7f0205b2;
		public static final int job_reports_error = 0x7f0205b3;
		public static final int job_reports_rigth = 0x7f0205b4;
		public static final int job_reports_small_bg = 0x7f0205b5;
		public static final int list_selector = 0x7f0205c5;
		public static final int loading_bg = 0x7f0205d8;
		public static final int marking = 0x7f020665;
		public static final int navigationbarbg = 0x7f020673;
		public static final int next = 0x7f0206b1;
		public static final int no_marking = 0x7f0206b2;

		public static final int notifybg = 0x7f0206b7;

		public static final int pai_1 = 0x7f0206c7;
		public static final int pai_2 = 0x7f0206c8;
		public static final int pai_album = 0x7f0206c9;
		public static final int pai_cancel_1 = 0x7f0206ca;
		public static final int pai_cancel_2 = 0x7f0206cb;
		public static final int pai_confirm_1 = 0x7f0206cc;
		public static final int pai_confirm_2 = 0x7f0206cd;
		public static final int pai_light_1 = 0x7f0206ce;
		public static final int pai_light_2 = 0x7f0206cf;
		public static final int pause = 0x7f0206d1;

		public static final int pic_work_icon = 0x7f0206d9;
		public static final int play = 0x7f0206dc;
		public static final int pop_chat = 0x7f0206e9;
		public static final int pop_qrcode_href = 0x7f0206eb;
		public static final int pop_qrcode_ie = 0x7f0206ec;
		public static final int pop_qrcode_qq = 0x7f0206ed;
		public static final int pop_right = 0x7f0206ee;
		public static final int pregress_btn = 0x7f0206f6;

		public static final int publishhomework = 0x7f020701;

		public static final int radiobutton_analysis = 0x7f020710;

		public static final int radiobutton_assignment = 0x7f020711;

		public static final int radiobutton_dispatch = 0x7f020712;

		public static final int radiobutton_dispatch_default = 0x7f020713;

		public static final int radiobutton_textcolor = 0x7f020714;

		public static final int rbcompletionbg = 0x7f020715;
		public static final int rbcompletionbg_check = 0x7f020716;

		public static final int rbhomework_left = 0x7f020717;
		public static final int rbhomework_left_check = 0x7f020718;

		public static final int rbhomework_right = 0x7f020719;
		public static final int rbhomework_right_check = 0x7f02071a;
		public static final int record_dot = 0x7f020725;
		public static final int resource_bg = 0x7f020739;
		public static final int scanning_aarrangement = 0x7f020769;
		public static final int seek = 0x7f020776;
		public static final int seek_bkg = 0x7f020777;
		public static final int seekbar_horizontal = 0x7f02077e;

		public static final int selector_analysis = 0x7f020784;
		public static final int selector_analysis_1 = 0x7f020785;
		public static final int selector_btn_bg = 0x7f020789;
		public static final int selector_btnselectall = 0x7f02078b;
		public static final int selector_classlist = 0x7f02078c;
		public static final int selector_cut = 0x7f02078d;
		public static final int selector_defbtn = 0x7f02078e;
		public static final int selector_deftextbtn = 0x7f02078f;
		public static final int selector_deftextcolor = 0x7f020790;

		public static final int selector_hwlist = 0x7f020792;
		public static final int selector_hwradiobtnleft = 0x7f020793;
		public static final int selector_hwradiobtnright = 0x7f020794;

		public static final int selector_pai = 0x7f020798;
		public static final int selector_pai_cancel = 0x7f020799;
		public static final int selector_pai_conform = 0x7f02079a;
		public static final int selector_pai_light = 0x7f02079b;
		public static final int selector_publishassignment = 0x7f02079c;

		public static final int selector_textcolor_btn = 0x7f0207a0;
		public static final int selector_tg_bg = 0x7f0207a1;
		public static final int selector_topic = 0x7f0207a2;
		public static final int selector_topicitem = 0x7f0207a3;
		public static final int selector_uploadhomework = 0x7f0207a4;
		public static final int shape_topic_media = 0x7f0207b4;
		public static final int shape_topic_normal = 0x7f0207b5;
		public static final int shape_topic_nosubmit = 0x7f0207b6;
		public static final int shape_topic_submit = 0x7f0207b7;
		public static final int shape_xlistview_headeranim = 0x7f0207b8;
		public static final int share = 0x7f0207b9;
		public static final int single = 0x7f0207be;
		public static final int student_r = 0x7f0207e0;
		public static final int student_right = 0x7f0207e1;
		public static final int student_semi = 0x7f0207e2;
		public static final int student_wrroy = 0x7f0207e3;
		public static final int subjecttitle_bg = 0x7f0207ee;
		public static final int textcolor_hwradiobtn = 0x7f02083b;
		public static final int timebase_focus = 0x7f020849;
		public static final int timebase_normal = 0x7f02084a;
		public static final int titlebtn_selector = 0x7f020850;
		public static final int titledown = 0x7f020851;
		public static final int titledown_press = 0x7f020852;
		public static final int toolbarbg = 0x7f020853;
		public static final int topicback = 0x7f020855;
		public static final int upload_roundprogress_bg = 0x7f020879;
		public static final int uploadhomework = 0x7f02087c;
		public static final int uploadhwbg = 0x7f02087d;
		public static final int video = 0x7f02087f;
		public static final int video_play = 0x7f02088b;
		public static final int voice = 0x7f020892;
		public static final int voice_pause = 0x7f020895;
		public static final int voice_play = 0x7f020896;
		public static final int wheel_val = 0x7f0208a3;
		public static final int work_menu_bg = 0x7f0208b9;
		public static final int xlistview_arrow = 0x7f0208d3;
	}

	public static final class id {
		public static final int FILL = 0x7f0c002c;
		public static final int STROKE = 0x7f0c002d;
		public static final int archives_pan = 0x7f0c02fa;
		public static final int as_complete = 0x7f0c03bf;
		public static final int assignmentList = 0x7f0c053f;
		public static final int assignment_list = 0x7f0c0621;
		public static final int audio_chronometer = 0x7f0c009d;
		public static final int barcode_image_view = 0x7f0c0371;
		public static final int bottomRg = 0x7f0c084e;
		public static final int bottom_line = 0x7f0c05f6;
		public static final int btnCancel = 0x7f0c0747;
		public static final int btnOK = 0x7f0c074a;
		public static final int btnStartStop = 0x7f0c079a;
		public static final int btn_album = 0x7f0c00bd;
		public static final int btn_cancel = 0x7f0c00a9;
		public static final int btn_conform = 0x7f0c00d1;
		public static final int btn_light = 0x7f0c00bb;
		public static final int btn_pai = 0x7f0c00bc;
		public static final int btn_play = 0x7f0c01b9;
		public static final int btn_record = 0x7f0c01af;
		public static final int btn_submit = 0x7f0c01c8;
		public static final int btn_upload = 0x7f0c0195;
		public static final int btnchat = 0x7f0c0732;
		public static final int btnname = 0x7f0c0733;
		public static final int calssChart = 0x7f0c081e;
		public static final int cancel = 0x7f0c0066;
		public static final int captureimage = 0x7f0c014a;
		public static final int checkbox_selectall = 0x7f0c062a;
		public static final int chronometer = 0x7f0c01ae;
		public static final int classListView = 0x7f0c081f;
		public static final int classid = 0x7f0c062b;
		public static final int condition1 = 0x7f0c0814;
		public static final int condition1Content = 0x7f0c0816;
		public static final int condition1Name = 0x7f0c0815;
		public static final int condition2 = 0x7f0c0817;
		public static final int condition2Content = 0x7f0c0819;
		public static final int condition2Name = 0x7f0c0818;
		public static final int conditionItemName = 0x7f0c0826;
		public static final int condition_name = 0x7f0c0824;
		public static final int condition_value = 0x7f0c0825;
		public static final int content = 0x7f0c0065;
		public static final int contents_supplement_text_view = 0x7f0c0378;
		public static final int contents_text_view = 0x7f0c0377;
		public static final int correctCount = 0x7f0c0625;
		public static final int correctStatus = 0x7f0c0622;
		public static final int current = 0x7f0c079c;
		public static final int delitem = 0x7f0c0191;
		public static final int divider1 = 0x7f0c010a;
		public static final int divider2 = 0x7f0c0110;
		public static final int empty_layout = 0x7f0c00f4;
		public static final int empty_layout_for_student = 0x7f0c053e;
		public static final int expandableList = 0x7f0c0095;
		public static final int finishBtn = 0x7f0c009e;
		public static final int fl_answer_question = 0x7f0c010f;
		public static final int fl_choose = 0x7f0c0109;
		public static final int fl_multimedia = 0x7f0c0115;
		public static final int fl_topic = 0x7f0c035d;
		public static final int flowlayout = 0x7f0c0197;
		public static final int fly_container = 0x7f0c00c9;
		public static final int format_text_view = 0x7f0c0372;
		public static final int fragment_analysis = 0x7f0c00d4;
		public static final int fragment_assignment = 0x7f0c00d3;
		public static final int fragmentlist = 0x7f0c00d2;
		public static final int gridview = 0x7f0c0009;
		public static final int hasData = 0x7f0c0813;
		public static final int hour = 0x7f0c083a;
		public static final int id_timer = 0x7f0c0098;
		public static final int imageview = 0x7f0c0194;
		public static final int imageview_des = 0x7f0c00be;
		public static final int img = 0x7f0c08f8;
		public static final int img_layout = 0x7f0c01e6;
		public static final int img_preview = 0x7f0c00d0;
		public static final int img_thumb = 0x7f0c01b8;
		public static final int iv_flag = 0x7f0c0555;
		public static final int iv_flag1 = 0x7f0c055a;
		public static final int iv_icon_r = 0x7f0c0100;
		public static final int iv_right_no = 0x7f0c03c0;
		public static final int iv_rigth = 0x7f0c0104;
		public static final int iv_student_r = 0x7f0c035b;
		public static final int ivscanqrcode = 0x7f0c0916;
		public static final int knowLedgeName = 0x7f0c0827;
		public static final int layout_progresstext = 0x7f0c086d;
		public static final int layout_right = 0x7f0c084d;
		public static final int leftBtn = 0x7f0c007a;
		public static final int leftBtn2 = 0x7f0c0057;
		public static final int leftBtn3 = 0x7f0c0086;
		public static final int leftLayout = 0x7f0c0843;
		public static final int leftText = 0x7f0c084c;
		public static final int lessonTitle = 0x7f0c0629;
		public static final int linearLayout1 = 0x7f0c0857;
		public static final int linerlayoutTip = 0x7f0c0196;
		public static final int listView1 = 0x7f0c0091;
		public static final int listView_class = 0x7f0c0749;
		public static final int listView_homework = 0x7f0c074c;
		public static final int ll_class_school = 0x7f0c0844;
		public static final int ll_spider = 0x7f0c081a;
		public static final int ll_voice = 0x7f0c0799;
		public static final int lly_answer_questions = 0x7f0c010e;
		public static final int lly_arrange_homeworik_detail_item = 0x7f0c035c;
		public static final int lly_choose_student = 0x7f0c03be;
		public static final int lly_commint = 0x7f0c0096;
		public static final int lly_multimedia = 0x7f0c0114;
		public static final int lly_multiple_choice = 0x7f0c0108;
		public static final int lly_wei_tijiao = 0x7f0c0556;
		public static final int lly_yi_tijiao = 0x7f0c055b;
		public static final int loadImg = 0x7f0c0659;
		public static final int loadTv = 0x7f0c065a;
		public static final int mListView = 0x7f0c07a1;
		public static final int main = 0x7f0c0284;
		public static final int meta_text_view = 0x7f0c0376;
		public static final int meta_text_view_label = 0x7f0c0375;
		public static final int mins = 0x7f0c083b;
		public static final int mistakebooks = 0x7f0c053d;
		public static final int name = 0x7f0c0205;
		public static final int nextitem = 0x7f0c0192;
		public static final int noData = 0x7f0c0823;
		public static final int nothing = 0x7f0c0812;
		public static final int notifyinfo = 0x7f0c0198;
		public static final int notifymsg = 0x7f0c0746;
		public static final int notifywindow = 0x7f0c0745;
		public static final int otherResImg = 0x7f0c07a2;
		public static final int pbDuration = 0x7f0c079b;
		public static final int playBtn = 0x7f0c0798;
		public static final int pointanalysis = 0x7f0c053c;
		public static final int popupwindow_class = 0x7f0c0748;
		public static final int popupwindow_homework = 0x7f0c074b;
		public static final int popupwindow_hwnotify = 0x7f0c0744;
		public static final int preview_view = 0x7f0c00c0;
		public static final int previtem = 0x7f0c0190;
		public static final int progressText_current = 0x7f0c086e;
		public static final int progressText_total = 0x7f0c086f;
		public static final int publishtime = 0x7f0c061e;
		public static final int publishtitle = 0x7f0c0620;
		public static final int rate = 0x7f0c0828;
		public static final int rbAnalysis = 0x7f0c0851;
		public static final int rbAssignment = 0x7f0c084f;
		public static final int rbPulishAssignment = 0x7f0c0850;
		public static final int rb_group = 0x7f0c00c6;
		public static final int rb_pigai = 0x7f0c00c8;
		public static final int rb_selfhw = 0x7f0c084b;
		public static final int rb_teacherhw = 0x7f0c084a;
		public static final int rb_tijiao = 0x7f0c00c7;
		public static final int recordBtn = 0x7f0c0099;
		public static final int refreshbyself = 0x7f0c08de;
		public static final int refreshbyself_teacher = 0x7f0c08dc;
		public static final int relativeLayout = 0x7f0c009b;
		public static final int reportContentView = 0x7f0c00f7;
		public static final int resImg = 0x7f0c07a5;
		public static final int resourceImg = 0x7f0c0797;
		public static final int resourceName = 0x7f0c07a3;
		public static final int resourceTitle = 0x7f0c079e;
		public static final int result_button_view = 0x7f0c0379;
		public static final int result_view = 0x7f0c0370;
		public static final int result_webview = 0x7f0c014b;
		public static final int rghomework = 0x7f0c0849;
		public static final int rightBtn = 0x7f0c00f1;
		public static final int rightBtn2 = 0x7f0c0087;
		public static final int rightBtn3 = 0x7f0c0845;
		public static final int rightBtn4 = 0x7f0c0846;
		public static final int rl_video = 0x7f0c0796;
		public static final int rly_Objective = 0x7f0c0105;
		public static final int rly_Subjective = 0x7f0c010b;
		public static final int rly_answer_situation = 0x7f0c0103;
		public static final int rly_big_title = 0x7f0c035a;
		public static final int rly_completion = 0x7f0c00fe;
		public static final int rly_multimedia = 0x7f0c0111;
		public static final int rly_tijiao = 0x7f0c0557;
		public static final int rly_wei_tijao = 0x7f0c0553;
		public static final int roundProgressBar = 0x7f0c0870;
		public static final int scroll_parent = 0x7f0c07a4;
		public static final int set = 0x7f0c083c;
		public static final int share = 0x7f0c07a0;
		public static final int skbProgress = 0x7f0c07a6;
		public static final int spiderwebchart = 0x7f0c081d;
		public static final int statusView = 0x7f0c0623;
		public static final int status_view = 0x7f0c037a;
		public static final int student = 0x7f0c081c;
		public static final int studentChart = 0x7f0c0820;
		public static final int studentListView = 0x7f0c0822;
		public static final int studentName = 0x7f0c0821;
		public static final int subjecttitle = 0x7f0c061f;
		public static final int submitCount = 0x7f0c0624;
		public static final int surfaceview = 0x7f0c00ba;
		public static final int text2 = 0x7f0c08dd;
		public static final int text_status = 0x7f0c009c;
		public static final int text_workwarn = 0x7f0c0917;
		public static final int timeDivider = 0x7f0c061c;
		public static final int time_text_view = 0x7f0c0374;
		public static final int timeicon = 0x7f0c061d;
		public static final int title = 0x7f0c0063;
		public static final int title_bar = 0x7f0c0079;
		public static final int title_layout = 0x7f0c0053;
		public static final int toolbar = 0x7f0c00d5;
		public static final int topicIndex = 0x7f0c018c;
		public static final int topicNavigtionbar = 0x7f0c018f;
		public static final int topicNum = 0x7f0c0189;
		public static final int topicTitlebar = 0x7f0c0188;
		public static final int topicTotal = 0x7f0c018b;
		public static final int topicType = 0x7f0c018a;
		public static final int total = 0x7f0c079d;
		public static final int tv_answer_questions = 0x7f0c010d;
		public static final int tv_class = 0x7f0c0253;
		public static final int tv_comfor_buzhi = 0x7f0c0097;
		public static final int tv_corrected_topic = 0x7f0c00fd;
		public static final int tv_flag = 0x7f0c00fb;
		public static final int tv_homeworkname = 0x7f0c00f8;
		public static final int tv_multimedia = 0x7f0c0113;
		public static final int tv_multimedia_correct = 0x7f0c0112;
		public static final int tv_multiple_choice_value = 0x7f0c0107;
		public static final int tv_name = 0x7f0c0241;
		public static final int tv_next = 0x7f0c0093;
		public static final int tv_nosubmittotal = 0x7f0c0101;
		public static final int tv_num = 0x7f0c0203;
		public static final int tv_number = 0x7f0c03c1;
		public static final int tv_objective_correct = 0x7f0c010c;
		public static final int tv_publictime = 0x7f0c00fc;
		public static final int tv_rigth = 0x7f0c00f9;
		public static final int tv_rigth_rate = 0x7f0c00fa;
		public static final int tv_school = 0x7f0c029c;
		public static final int tv_subjective_correct = 0x7f0c0106;
		public static final int tv_subjectname = 0x7f0c035e;
		public static final int tv_wancheng = 0x7f0c00ff;
		public static final int tv_wei_tijiao = 0x7f0c0090;
		public static final int tv_wei_tijiao_number = 0x7f0c0554;
		public static final int tv_yi_tijiao = 0x7f0c0558;
		public static final int tv_yi_tijiao_number = 0x7f0c0559;
		public static final int tvclassitem = 0x7f0c0626;
		public static final int tvemptyMsg = 0x7f0c018e;
		public static final int tvextmsg = 0x7f0c074d;
		public static final int tvlessonitem = 0x7f0c0628;
		public static final int tvsubjectitem = 0x7f0c0627;
		public static final int type_text_view = 0x7f0c0373;
		public static final int uintTitle = 0x7f0c062e;
		public static final int ulistview = 0x7f0c0838;
		public static final int upload = 0x7f0c08f9;
		public static final int uploadBtn = 0x7f0c009a;
		public static final int username = 0x7f0c062d;
		public static final int usertype = 0x7f0c062c;
		public static final int view1 = 0x7f0c0092;
		public static final int view2 = 0x7f0c0102;
		public static final int viewBottom = 0x7f0c082a;
		public static final int viewCount = 0x7f0c079f;
		public static final int viewTop = 0x7f0c0829;
		public static final int view_pager = 0x7f0c0054;
		public static final int viewfinder_view = 0x7f0c00c1;
		public static final int volumeView = 0x7f0c009f;
		public static final int warn_layout = 0x7f0c0094;
		public static final int webView1 = 0x7f0c0149;
		public static final int webviewPager = 0x7f0c018d;
		public static final int webview_result = 0x7f0c01c7;
		public static final int wholeClass = 0x7f0c081b;
		public static final int wv_icon = 0x7f0c055f;
		public static final int xlistview_footer_content = 0x7f0c0939;
		public static final int xlistview_footer_hint_textview = 0x7f0c093b;
		public static final int xlistview_footer_progressbar = 0x7f0c093a;
		public static final int xlistview_header_anim = 0x7f0c093f;
		public static final int xlistview_header_content = 0x7f0c093c;
		public static final int xlistview_header_hint_textview = 0x7f0c0941;
		public static final int xlistview_header_progressbar = 0x7f0c093d;
		public static final int xlistview_header_text = 0x7f0c0940;
		public static final int xlistview_header_time = 0x7f0c0942;
		public static final int xlistview_imageanim = 0x7f0c093e;
	}

	public static final class layout {
		public static final int activity_arrange_homework = 0x7f03000e;
		public static final int activity_arrange_homework_detai = 0x7f03000f;
		public static final int activity_assignment_preview = 0x7f030010;
		public static final int activity_audio_play = 0x7f030011;
		public static final int activity_audio_rec = 0x7f030012;
		public static final int activity_camera1 = 0x7f030018;
		public static final int activity_capture_edu = 0x7f03001a;
		public static final int activity_completion_hap = 0x7f03001d;
		public static final int activity_cut = 0x7f030021;
		public static final int activity_educloud = 0x7f030022;
		public static final int activity_job_reports = 0x7f030029;
		public static final int activity_preview = 0x7f030031;
		public static final int activity_qrcode_web_work_detail = 0x7f030036;
		public static final int activity_recognize = 0x7f030037;
		public static final int activity_result = 0x7f030038;
		public static final int activity_topicdetail = 0x7f030047;
		public static final int activity_upload_edu = 0x7f03004a;
		public static final int activity_video_record = 0x7f030050;
		public static final int activity_video_upload = 0x7f030052;
		public static final int activity_webview = 0x7f030055;
		public static final int arrange_homework_detail_item = 0x7f030118;
		public static final int arrange_homework_item = 0x7f030119;
		public static final int capture = 0x7f030122;
		public static final int checkbox_topic = 0x7f030139;
		public static final int class_completion = 0x7f030147;
		public static final int fragment_analysis = 0x7f0301d0;
		public static final int fragment_assginment = 0x7f0301d1;
		public static final int fragment_submission = 0x7f0301d6;
		public static final int framgment_submission_item = 0x7f0301d9;
		public static final int layout_assignmentitem = 0x7f030221;
		public static final int layout_classitem = 0x7f030222;
		public static final int layout_homeworkitem = 0x7f030223;
		public static final int layout_lessonitem = 0x7f030224;
		public static final int layout_testuseritem = 0x7f030226;
		public static final int layout_unititem = 0x7f030227;
		public static final int loading = 0x7f03023a;
		public static final int loading_bg = 0x7f03023b;
		public static final int pop = 0x7f030287;
		public static final int pop_adapter = 0x7f030288;
		public static final int popup_window_capturenotify = 0x7f030295;
		public static final int popup_window_classlist = 0x7f030298;
		public static final int popup_window_deltopicnotify = 0x7f030299;
		public static final int popup_window_homeworklist = 0x7f03029a;
		public static final int popup_window_qrcode = 0x7f03029c;
		public static final int popup_window_submitnotify = 0x7f03029e;
		public static final int rich_scan_resource = 0x7f0302ce;
		public static final int rich_scan_resource_item = 0x7f0302cf;
		public static final int rich_scan_resource_new = 0x7f0302d0;
		public static final int show_image = 0x7f0302ef;
		public static final int students_analysis_first = 0x7f0302f7;
		public static final int students_analysis_first_item = 0x7f0302f8;
		public static final int students_analysis_second = 0x7f0302f9;
		public static final int students_analysis_second_condition = 0x7f0302fa;
		public static final int students_analysis_second_condition_item = 0x7f0302fb;
		public static final int students_analysis_second_item = 0x7f0302fc;
		public static final int students_analysis_wrong_question = 0x7f0302fd;
		public static final int students_analysis_wrong_question_content = 0x7f0302fe;
		public static final int students_analysis_wrong_question_title = 0x7f0302ff;
		public static final int test = 0x7f03030e;
		public static final int timepick = 0x7f030311;
		public static final int title_bar = 0x7f030314;
		public static final int title_bar_educloud = 0x7f030315;
		public static final int title_bar_my = 0x7f030316;
		public static final int title_bar_new = 0x7f030317;
		public static final int title_bar_simple = 0x7f030318;
		public static final int toolbar_student_layout = 0x7f030319;
		public static final int topic_model_grid = 0x7f03031b;
		public static final int upload_roundprogressbar_edu = 0x7f030322;
		public static final int voice_play = 0x7f03032b;
		public static final int work_empty_layout = 0x7f030350;
		public static final int work_empty_layout_for_student = 0x7f030351;
		public static final int work_img_preview = 0x7f030365;
		public static final int work_nopermission_layout = 0x7f030373;
		public static final int xlistview_footer = 0x7f030386;
		public static final int xlistview_header = 0x7f030387;
	}

	public static final class raw {
		public static final int test = 0x7f050006;
	}

	public static final class string {
		public static final int app_cancel = 0x7f060073;

		public static final int app_name = 0x7f06009c;

		public static final int app_ok = 0x7f0600a0;

		public static final int app_version = 0x7f0600dc;

		public static final int archives_school = 0x7f0600fe;

		public static final int assignment_for_class = 0x7f060102;

		public static final int assignment_for_myself = 0x7f060103;

		public static final int btn_homework_selectall = 0x7f060107;

		public static final int btn_homework_unselectall = 0x7f060108;

		public static final int cancel = 0x7f060001;

		public static final int finish = 0x7f060008;

		public static final int homework_detail = 0x7f06015a;

		public static final int homework_endtime = 0x7f06015b;

		public static final int homework_status_correct = 0x7f06015c;

		public static final int homework_status_noallcorrect = 0x7f06015d;

		public static final int homework_status_noallsubmit = 0x7f06015e;

		public static final int homework_status_nocorrect = 0x7f06015f;

		public static final int homework_status_nosubmit = 0x7f060160;

		public static final int homework_submittime = 0x7f060161;

		public static final int hello_blank_fragment = 0x7f060156;
		public static final int job_reports_answer_questions = 0x7f060167;
		public static final int job_reports_answer_situation = 0x7f060168;
		public static final int job_reports_completion = 0x7f060169;
		public static final int job_reports_multimedia = 0x7f06016a;
		public static final int job_reports_multiple_choice = 0x7f06016b;

		public static final int mic_no_volume = 0x7f060193;

		public static final int mic_time_short = 0x7f060198;

		public static final int msg_nonetwork = 0x7f06019b;

		public static final int network_offline = 0x7f06019e;

		public static final int no = 0x7f0601a1;

		public static final int publishassignment_text = 0x7f0601b6;
		public static final int repai = 0x7f0601c2;

		public static final int scan_text = 0x7f0601c6;
		public static final int scan_tips = 0x7f0601c7;
		public static final int scanqrcode = 0x7f0601c8;

		public static final int settings_class = 0x7f060203;
		public static final int submitassignment_text = 0x7f060233;

		public static final int title_analysis_student = 0x7f060243;

		public static final int title_analysis_teacher = 0x7f060244;

		public static final int title_assignment = 0x7f060245;

		public static final int todayhomework = 0x7f060246;

		public static final int upload = 0x7f06024a;

		public static final int xlistview_footer_hint_normal = 0x7f06025b;

		public static final int xlistview_footer_hint_ready = 0x7f06025c;

		public static final int xlistview_header_hint_loading = 0x7f06025d;

		public static final int xlistview_header_hint_normal = 0x7f06025e;

		public static final int xlistview_header_hint_ready = 0x7f06025f;

		public static final int xlistview_header_last_time = 0x7f060260;

		public static final int yes = 0x7f060261;
	}

	public static final class styleable {

		public static final int[] AssginmentScormView = { 0x7f010017,
				0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
				0x7f01001d, 0x7f01001e };

		public static final int AssginmentScormView_asvMargin = 5;

		public static final int AssginmentScormView_asvTextColor = 7;

		public static final int AssginmentScormView_asv_title = 0;

		public static final int AssginmentScormView_cicleColor = 6;

		public static final int AssginmentScormView_cicleWidth = 4;

		public static final int AssginmentScormView_score = 1;

		public static final int AssginmentScormView_textProgressSize = 2;

		public static final int AssginmentScormView_textTitleSize = 3;

		public static final int[] CircleImageView = { 0x7f010021, 0x7f010022,
				0x7f010023, 0x7f010024 };

		public static final int CircleImageView_exampleColor = 2;

		public static final int CircleImageView_exampleDimension = 1;

		public static final int CircleImageView_exampleDrawable = 3;

		public static final int CircleImageView_exampleString = 0;

		public static final int[] RoundProgressBar = { 0x7f0100db, 0x7f0100dc,
				0x7f0100dd, 0x7f0100de, 0x7f0100df, 0x7f0100e0, 0x7f0100e1,
				0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5 };

		public static final int RoundProgressBar_rmax = 10;

		public static final int RoundProgressBar_roundColor = 0;

		public static final int RoundProgressBar_roundProgressColor = 1;

		public static final int RoundProgressBar_roundWidth = 2;

		public static final int RoundProgressBar_rtextColor = 8;

		public static final int RoundProgressBar_rtextSize = 9;

		public static final int RoundProgressBar_style = 7;

		public static final int RoundProgressBar_textIsDisplayable = 6;

	}
}
