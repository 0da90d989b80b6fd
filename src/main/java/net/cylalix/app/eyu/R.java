package net.cylalix.app.eyu;

public final class R {
	public static final class styleable {
		public static final int[] EcoGallery = { 0x7f010049, 0x7f01004a,
				0x7f01004b, 0x7f01004c };
		public static final int[] EmptyView = { 0x7f01004d, 0x7f01004e,
				0x7f01004f, 0x7f010050 };
		public static final int[] FlowLayout = { 0x7f010051, 0x7f010052 };
		public static final int[] FlowLayout_LayoutParams = { 0x7f010053,
				0x7f010054 };
		public static final int[] Gallery = { 0x7f010049, 0x7f010055,
				0x7f010056, 0x7f010057 };
		public static final int[] Gallery_page = { 0x7f010058, 0x7f010059,
				0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e };
		public static final int[] HorizontalListView = { 0x010100e0,
				0x01010129, 0x010103a5, 0x7f01005f };
		public static final int[] IndexBar = { 0x7f010060, 0x7f010061,
				0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066 };
		public static final int[] LinePageIndicator = { 0x010100d4,
				0x7f010006, 0x7f01000f, 0x7f010012, 0x7f010014, 0x7f010067,
				0x7f010068 };
		public static final int[] LinearListView = { 0x010100b2, 0x7f010069 };
		public static final int[] LoadingListView = { 0x7f01006a };
		public static final int[] MyCircleProgress = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003 };
		public static final int[] NumberPicker = { 0x7f01006b, 0x7f01006c,
				0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
				0x7f010072, 0x7f010073, 0x7f010074 };
		public static final int[] NumberProgressBar = { 0x7f010075,
				0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a,
				0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f,
				0x7f010080 };
		public static final int[] NumberProgressThemes = { 0x7f010081 };
		public static final int[] PagerSlidingTabStrip = { 0x7f010082,
				0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087,
				0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c,
				0x7f01008d };
		public static final int[] ParallaxScroll = { 0x7f01008e, 0x7f01008f,
				0x7f010090, 0x7f010091, 0x7f010092 };
		public static final int[] ProgressWheel = { 0x7f010093, 0x7f010094,
				0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099,
				0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e,
				0x7f01009f, 0x7f0100a0 };
		public static final int[] PtrClassicHeader = { 0x7f0100a1 };
		public static final int[] PtrFrameLayout = { 0x7f0100a2, 0x7f0100a3,
				0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8,
				0x7f0100a9 };
		public static final int[] PullToRefresh = { 0x7f0100aa, 0x7f0100ab,
				0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0,
				0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5,
				0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba,
				0x7f0100bb, 0x7f0100bc };
		public static final int[] RecyclerView = { 0x010100c4, 0x7f0100bd,
				0x7f0100be, 0x7f0100bf, 0x7f0100c0 };
		public static final int[] RippleBackground = { 0x7f0100c1, 0x7f0100c2,
				0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7 };
		public static final int[] RoundCornerProgress = { 0x7f0100c8,
				0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd,
				0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2,
				0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6, 0x7f0100d7,
				0x7f0100d8, 0x7f0100d9, 0x7f0100da };
		public static final int[] RoundImageView = { 0x7f010005, 0x7f01000e,
				0x7f010013 };
		public static final int[] RoundImageViewByXfermode = { 0x7f010005,
				0x7f01000e, 0x7f010013 };
		public static final int[] RoundProgressBar = { 0x7f0100db,
				0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df, 0x7f0100e0,
				0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5 };
		public static final int[] RoundedImageView = { 0x0101011d, 0x7f0100e6,
				0x7f0100e7, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea, 0x7f0100eb,
				0x7f0100ec, 0x7f0100ed };
		public static final int[] ShimmerView = { 0x7f0100ee };
		public static final int[] SubsamplingScaleImageView = { 0x7f0100ef,
				0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4,
				0x7f0100f5 };
		public static final int[] SwipeBackLayout = { 0x7f0100f6, 0x7f0100f7,
				0x7f0100f8, 0x7f0100f9, 0x7f0100fa };
		public static final int[] SwipeLayout = { 0x7f0100fb, 0x7f0100fc,
				0x7f0100fd, 0x7f0100fe };
		public static final int[] SwipeListView = { 0x7f0100ff, 0x7f010100,
				0x7f010101, 0x7f010102, 0x7f010103, 0x7f010104, 0x7f010105,
				0x7f010106, 0x7f010107, 0x7f010108, 0x7f010109, 0x7f01010a };
		public static final int[] TagFlowLayout = { 0x7f01010b, 0x7f01010c,
				0x7f01010d };
		public static final int[] Themes = { 0x7f01010e };
		public static final int[] TipRadioButton = { 0x7f01010f, 0x7f010110 };
		public static final int[] TitlePageIndicator = { 0x010100d4,
				0x7f01000f, 0x7f010111, 0x7f010112, 0x7f010113, 0x7f010114,
				0x7f010115, 0x7f010116, 0x7f010117, 0x7f010118, 0x7f010119,
				0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d };
		public static final int[] TwoWayAbsListView = { 0x7f01011e,
				0x7f01011f, 0x7f010120, 0x7f010121, 0x7f010122, 0x7f010123,
				0x7f010124, 0x7f010125, 0x7f010126 };
		public static final int[] TwoWayGridView = { 0x7f010049, 0x7f010127,
				0x7f010128, 0x7f010129, 0x7f01012a, 0x7f01012b, 0x7f01012c,
				0x7f01012d };
		public static final int[] UnderlinePageIndicator = { 0x010100d4,
				0x7f01000f, 0x7f01012e, 0x7f01012f, 0x7f010130 };
		public static final int[] ViewPagerIndicator = { 0x7f010131,
				0x7f010132, 0x7f010133, 0x7f010134, 0x7f010135, 0x7f010136 };
		public static final int[] mycheckbox = { 0x7f010137, 0x7f010138,
				0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c, 0x7f01013d };
		public static final int[] opt_view = { 0x7f01013e, 0x7f01013f };
		public static final int[] ratio_imageview = { 0x7f010140, 0x7f010141 };
	}

	public static final class style {
		public static final int ActionSheet = 0x7f080001;
		public static final int ActionSheetAnimation = 0x7f080002;
		public static final int ActionSheetPopCenter = 0x7f080003;
		public static final int Animation_Dialog = 0x7f080004;
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080005;
		public static final int BaseDialog = 0x7f080006;
		public static final int ButtonStyle = 0x7f080007;
		public static final int CPB = 0x7f080008;
		public static final int CircularProgressBar = 0x7f080009;
		public static final int Default = 0x7f08000a;
		public static final int Default_SwipeBack = 0x7f08000b;
		public static final int Default_SwipeBack_Archives_NoTitleBar = 0x7f08000c;
		public static final int Default_SwipeBack_NoTitleBar = 0x7f08000d;
		public static final int DialogStyleNoBackground = 0x7f08000e;
		public static final int DialogTransparent = 0x7f08000f;
		public static final int Loading = 0x7f080010;
		public static final int NPWidget = 0x7f080011;
		public static final int NPWidget_Holo_Light_NumberPicker = 0x7f080012;
		public static final int NPWidget_Holo_NumberPicker = 0x7f080013;
		public static final int NPWidget_NumberPicker = 0x7f080014;
		public static final int NewLoading = 0x7f080015;
		public static final int NumberProgressBar_Beauty_Red = 0x7f080016;
		public static final int NumberProgressBar_Default = 0x7f080017;
		public static final int NumberProgressBar_Funny_Orange = 0x7f080018;
		public static final int NumberProgressBar_Grace_Yellow = 0x7f080019;
		public static final int NumberProgressBar_Passing_Green = 0x7f08001a;
		public static final int NumberProgressBar_Relax_Blue = 0x7f08001b;
		public static final int NumberProgressBar_Twinkle_Night = 0x7f08001c;
		public static final int NumberProgressBar_Warning_Red = 0x7f08001d;
		public static final int ResourcesChapterDialog = 0x7f08001e;
		public static final int ResourcesChapterDialogAnimation = 0x7f08001f;
		public static final int ResourcesExpandDialogDown = 0x7f080020;
		public static final int ResourcesExpandDialogDownAnimation = 0x7f080021;
		public static final int ResourcesExpandDialogUp = 0x7f080022;
		public static final int ResourcesExpandDialogUpAnimation = 0x7f080023;
		public static final int Style_Dialog_Button = 0x7f080024;
		public static final int SwipeBackLayout = 0x7f080025;
		public static final int TextAppearance_TabPageIndicator = 0x7f080026;
		public static final int ThemeDialog = 0x7f08002c;
		public static final int Theme_Light_CustomDialog = 0x7f080027;
		public static final int Theme_Light_FullScreenDialogAct = 0x7f080028;
		public static final int Theme_PageIndicatorDefaults = 0x7f080029;
		public static final int Theme_SmoothProgressBarDefaults = 0x7f08002a;
		public static final int Theme_VoiceDialog_Translate = 0x7f08002b;
		public static final int Widget = 0x7f08002d;
		public static final int Widget_SeekBar_Normal = 0x7f08002e;
		public static final int Widget_TabPageIndicator = 0x7f08002f;
		public static final int WindowAnimation_Default = 0x7f080030;
		public static final int actAnimation = 0x7f080031;
		public static final int dialog = 0x7f080032;
		public static final int dialogWindowAnim = 0x7f080033;
		public static final int dialog_opt_board = 0x7f080034;
		public static final int dialog_opt_board_button = 0x7f080035;
		public static final int dialog_opt_board_button_icon = 0x7f080036;
		public static final int dialog_opt_board_button_layout = 0x7f080037;
		public static final int dialog_opt_board_button_text = 0x7f080038;
		public static final int dialog_tran = 0x7f080039;
		public static final int dialog_untran = 0x7f08003a;
		public static final int dot_style = 0x7f08003b;
		public static final int exam_num1 = 0x7f08003c;
		public static final int exam_num2 = 0x7f08003d;
		public static final int exam_num3 = 0x7f08003e;
		public static final int exam_num4 = 0x7f08003f;
		public static final int main_popwindow_anim_style = 0x7f080040;
		public static final int photo_popwindow_anim_style = 0x7f080041;
		public static final int player_progressBarStyleHorizontal = 0x7f080042;
		public static final int pop_anim_style = 0x7f080043;
		public static final int popup_set = 0x7f080044;
		public static final int popup_set_icon = 0x7f080045;
		public static final int popup_set_layout = 0x7f080046;
		public static final int popup_set_text = 0x7f080047;
		public static final int popwindow_anim_style = 0x7f080048;
		public static final int popwindow_r_l_anim_style = 0x7f080049;
		public static final int radioButton = 0x7f08004a;
		public static final int radioButton_stu = 0x7f08004b;
		public static final int resources_multiselect_popwindow_anim_style = 0x7f08004c;
		public static final int text_link = 0x7f08004d;
	}

	public static final class string {
		public static final int UMAppUpdate = 0x7f06004f;
		public static final int UMBreak_Network = 0x7f060050;
		public static final int UMDialog_InstallAPK = 0x7f060051;
		public static final int UMGprsCondition = 0x7f060052;
		public static final int UMIgnore = 0x7f060053;
		public static final int UMNewVersion = 0x7f060054;
		public static final int UMNotNow = 0x7f060055;
		public static final int UMTargetSize = 0x7f060056;
		public static final int UMToast_IsUpdating = 0x7f060057;
		public static final int UMUpdateCheck = 0x7f06006a;
		public static final int UMUpdateContent = 0x7f060058;
		public static final int UMUpdateNow = 0x7f060059;
		public static final int UMUpdateSize = 0x7f06005a;
		public static final int UMUpdateTitle = 0x7f06005b;
		public static final int activities_checkin = 0x7f06006b;
		public static final int activities_rules = 0x7f06006c;
		public static final int activities_total = 0x7f06006d;
		public static final int add_grade = 0x7f06006e;
		public static final int add_receive_person = 0x7f06006f;
		public static final int after_say = 0x7f060070;
		public static final int app_android_diandi100 = 0x7f060071;
		public static final int app_android_jiaxiaobang = 0x7f060072;
		public static final int app_cancel = 0x7f060073;
		public static final int app_choose_class = 0x7f060074;
		public static final int app_choose_content = 0x7f060075;
		public static final int app_choose_members = 0x7f060076;
		public static final int app_choose_object = 0x7f060077;
		public static final int app_choose_subject = 0x7f060078;
		public static final int app_choose_subtime = 0x7f060079;
		public static final int app_class = 0x7f06007a;
		public static final int app_class_notify = 0x7f06007b;
		public static final int app_class_theme = 0x7f06007c;
		public static final int app_copyright_diandi100 = 0x7f06007d;
		public static final int app_copyright_jiaxiaobang = 0x7f06007e;
		public static final int app_create_notice_failed = 0x7f06007f;
		public static final int app_create_notice_success = 0x7f060080;
		public static final int app_et_time = 0x7f060081;
		public static final int app_file_empty = 0x7f060082;
		public static final int app_guide = 0x7f060083;
		public static final int app_has_push = 0x7f060084;
		public static final int app_history = 0x7f060085;
		public static final int app_homework_detail = 0x7f060086;
		public static final int app_homework_notify = 0x7f060087;
		public static final int app_homework_press_record = 0x7f060088;
		public static final int app_homework_record_tips = 0x7f060089;
		public static final int app_homework_select_time = 0x7f06008a;
		public static final int app_hw_confirm_fail = 0x7f06008b;
		public static final int app_hw_confirm_success = 0x7f06008c;
		public static final int app_hw_content = 0x7f06008d;
		public static final int app_hw_create_fail = 0x7f06008e;
		public static final int app_hw_create_success = 0x7f06008f;
		public static final int app_hw_et = 0x7f060090;
		public static final int app_hw_has_confirm = 0x7f060091;
		public static final int app_hw_preview = 0x7f060092;
		public static final int app_hw_sub_time = 0x7f060093;
		public static final int app_hw_submit = 0x7f060094;
		public static final int app_hw_time = 0x7f060095;
		public static final int app_hw_tips = 0x7f060096;
		public static final int app_input_content = 0x7f060097;
		public static final int app_input_time_lenght = 0x7f060098;
		public static final int app_input_time_lenght_error = 0x7f060099;
		public static final int app_introduce_diandi100 = 0x7f06009a;
		public static final int app_introduce_jiaxiaobang = 0x7f06009b;
		public static final int app_name = 0x7f06009c;
		public static final int app_not_support_online_preview = 0x7f06009d;
		public static final int app_notice_list = 0x7f06009e;
		public static final int app_notice_title = 0x7f06009f;
		public static final int app_ok = 0x7f0600a0;
		public static final int app_parent_comfirm = 0x7f0600a1;
		public static final int app_parent_comfirm1 = 0x7f0600a2;
		public static final int app_publish = 0x7f0600a3;
		public static final int app_publish_failed = 0x7f0600a4;
		public static final int app_publish_success = 0x7f0600a5;
		public static final int app_publish_time = 0x7f0600a6;
		public static final int app_push_notice_failed = 0x7f0600a7;
		public static final int app_push_notice_success = 0x7f0600a8;
		public static final int app_result_detail = 0x7f0600a9;
		public static final int app_result_list = 0x7f0600aa;
		public static final int app_result_notify = 0x7f0600ab;
		public static final int app_save = 0x7f0600ac;
		public static final int app_school_notify = 0x7f0600ad;
		public static final int app_send = 0x7f0600ae;
		public static final int app_send_class = 0x7f0600af;
		public static final int app_send_class1 = 0x7f0600b0;
		public static final int app_send_class_notice = 0x7f0600b1;
		public static final int app_send_homework = 0x7f0600b2;
		public static final int app_send_object = 0x7f0600b3;
		public static final int app_send_people = 0x7f0600b4;
		public static final int app_send_time = 0x7f0600b5;
		public static final int app_send_time1 = 0x7f0600b6;
		public static final int app_subject = 0x7f0600b7;
		public static final int app_subject1 = 0x7f0600b8;
		public static final int app_submit_time = 0x7f0600b9;
		public static final int app_sync_resouce = 0x7f0600ba;
		public static final int app_sync_teach = 0x7f0600bb;
		public static final int app_teach = 0x7f0600bc;
		public static final int app_teach_add_comment_failed = 0x7f0600bd;
		public static final int app_teach_add_comment_succeed = 0x7f0600be;
		public static final int app_teach_col = 0x7f0600bf;
		public static final int app_teach_comment_count = 0x7f0600c0;
		public static final int app_teach_comment_empty = 0x7f0600c1;
		public static final int app_teach_daliy = 0x7f0600c2;
		public static final int app_teach_hot = 0x7f0600c3;
		public static final int app_teach_method = 0x7f0600c4;
		public static final int app_teach_people = 0x7f0600c5;
		public static final int app_teach_praise_failed = 0x7f0600c6;
		public static final int app_teach_praise_not_exist = 0x7f0600c7;
		public static final int app_teach_praise_succeed = 0x7f0600c8;
		public static final int app_teach_qq = 0x7f0600c9;
		public static final int app_teach_qq_zone = 0x7f0600ca;
		public static final int app_teach_send_fail = 0x7f0600cb;
		public static final int app_teach_share_fail = 0x7f0600cc;
		public static final int app_teach_sina = 0x7f0600cd;
		public static final int app_teach_sub_fail = 0x7f0600ce;
		public static final int app_teach_sub_successed = 0x7f0600cf;
		public static final int app_teach_tt = 0x7f0600d0;
		public static final int app_teach_unsub_fail = 0x7f0600d1;
		public static final int app_teach_unsub_successed = 0x7f0600d2;
		public static final int app_teach_wx = 0x7f0600d3;
		public static final int app_teach_wx_moment = 0x7f0600d4;
		public static final int app_teach_zone = 0x7f0600d5;
		public static final int app_teacher_extra = 0x7f0600d6;
		public static final int app_title = 0x7f0600d7;
		public static final int app_title_empty = 0x7f0600d8;
		public static final int app_type = 0x7f0600d9;
		public static final int app_type_empty = 0x7f0600da;
		public static final int app_ver = 0x7f0600db;
		public static final int app_version = 0x7f0600dc;
		public static final int app_view_more = 0x7f0600dd;
		public static final int app_view_more_new = 0x7f0600de;
		public static final int app_xd = 0x7f0600df;
		public static final int app_xk = 0x7f0600e0;
		public static final int archives_add_praise_failed = 0x7f0600e1;
		public static final int archives_add_praise_succeed = 0x7f0600e2;
		public static final int archives_bg_template = 0x7f0600e3;
		public static final int archives_class = 0x7f0600e4;
		public static final int archives_comments_no_empty = 0x7f0600e5;
		public static final int archives_delete_archives = 0x7f0600e6;
		public static final int archives_delete_fail = 0x7f0600e7;
		public static final int archives_group = 0x7f0600e8;
		public static final int archives_ignore = 0x7f0600e9;
		public static final int archives_loading_finish = 0x7f0600ea;
		public static final int archives_log = 0x7f0600eb;
		public static final int archives_log_detail = 0x7f0600ec;
		public static final int archives_log_empty = 0x7f0600ed;
		public static final int archives_no_comment = 0x7f0600ee;
		public static final int archives_pic = 0x7f0600ef;
		public static final int archives_pic_empty = 0x7f0600f0;
		public static final int archives_press_record = 0x7f0600f1;
		public static final int archives_publish = 0x7f0600f2;
		public static final int archives_publish_failed = 0x7f0600f3;
		public static final int archives_publish_not_exist = 0x7f0600f4;
		public static final int archives_publish_succeed = 0x7f0600f5;
		public static final int archives_range = 0x7f0600f6;
		public static final int archives_range_all = 0x7f0600f7;
		public static final int archives_range_all_tip = 0x7f0600f8;
		public static final int archives_range_class = 0x7f0600f9;
		public static final int archives_range_class_tip = 0x7f0600fa;
		public static final int archives_range_myself = 0x7f0600fb;
		public static final int archives_record = 0x7f0600fc;
		public static final int archives_sc = 0x7f0600fd;
		public static final int archives_school = 0x7f0600fe;
		public static final int archives_section = 0x7f0600ff;
		public static final int archives_send = 0x7f060100;
		public static final int archives_tag = 0x7f060101;
		public static final int assignment_for_class = 0x7f060102;
		public static final int assignment_for_myself = 0x7f060103;
		public static final int back = 0x7f060104;
		public static final int bind_QQ = 0x7f060105;
		public static final int bluetooth = 0x7f060000;
		public static final int board_downloading = 0x7f060106;
		public static final int btn_homework_selectall = 0x7f060107;
		public static final int btn_homework_unselectall = 0x7f060108;
		public static final int btn_press_person = 0x7f060109;
		public static final int bury_templete = 0x7f06010a;
		public static final int camera_no_permission = 0x7f06010b;
		public static final int cancel = 0x7f060001;
		public static final int cancel_login_btn = 0x7f06010c;
		public static final int cancel_record_tips = 0x7f06010d;
		public static final int cancle = 0x7f06010e;
		public static final int cancle_upload = 0x7f06010f;
		public static final int caution = 0x7f060110;
		public static final int change_phone = 0x7f060111;
		public static final int change_phone_hint = 0x7f060112;
		public static final int change_phone_verification = 0x7f060113;
		public static final int chat_members = 0x7f060114;
		public static final int check_history_message = 0x7f060115;
		public static final int check_version = 0x7f060116;
		public static final int child_answer = 0x7f060117;
		public static final int child_answer_rate = 0x7f060118;
		public static final int choose_person = 0x7f060119;
		public static final int click_circle_setting_time = 0x7f06011a;
		public static final int close = 0x7f06011b;
		public static final int close_window_tip = 0x7f06011c;
		public static final int common_problem = 0x7f06011d;
		public static final int confirm_login_btn = 0x7f06011e;
		public static final int confirm_login_tip = 0x7f06011f;
		public static final int confirm_login_tip2 = 0x7f060120;
		public static final int connect_teacher = 0x7f060121;
		public static final int contact_group = 0x7f060122;
		public static final int contact_is_selected = 0x7f060123;
		public static final int contact_parent = 0x7f060124;
		public static final int contact_public_pub = 0x7f060125;
		public static final int contact_teacher = 0x7f060126;
		public static final int contact_tel_content = 0x7f060127;
		public static final int continue_choose_person = 0x7f060128;
		public static final int continue_quick_answer = 0x7f060129;
		public static final int contrast = 0x7f06012a;
		public static final int cpb_default_rotation_speed = 0x7f06012b;
		public static final int cpb_default_sweep_speed = 0x7f06012c;
		public static final int cube_ptr_hours_ago = 0x7f06012d;
		public static final int cube_ptr_last_update = 0x7f06012e;
		public static final int cube_ptr_minutes_ago = 0x7f06012f;
		public static final int cube_ptr_pull_down = 0x7f060130;
		public static final int cube_ptr_pull_down_to_refresh = 0x7f060131;
		public static final int cube_ptr_refresh_complete = 0x7f060132;
		public static final int cube_ptr_refreshing = 0x7f060133;
		public static final int cube_ptr_release_to_refresh = 0x7f060134;
		public static final int cube_ptr_seconds_ago = 0x7f060135;
		public static final int decode_qrcode_fail = 0x7f060136;
		public static final int default_time = 0x7f060137;
		public static final int define_roundedimageview = 0x7f060138;
		public static final int del_members = 0x7f060139;
		public static final int dig_templete = 0x7f06013a;
		public static final int douban = 0x7f060002;
		public static final int dropbox = 0x7f060003;
		public static final int email = 0x7f060004;
		public static final int end = 0x7f06013b;
		public static final int errcode_cancel = 0x7f06013c;
		public static final int errcode_deny = 0x7f06013d;
		public static final int errcode_success = 0x7f06013e;
		public static final int errcode_unknown = 0x7f06013f;
		public static final int evernote = 0x7f060005;
		public static final int exam_caution = 0x7f060140;
		public static final int exit_hint = 0x7f060141;
		public static final int facebook = 0x7f060006;
		public static final int facebookmessenger = 0x7f060007;
		public static final int feedback_content_commit = 0x7f060142;
		public static final int feedback_content_pic = 0x7f060143;
		public static final int feedback_content_tel = 0x7f060144;
		public static final int feedback_content_tel_desc = 0x7f060145;
		public static final int feedback_content_tips = 0x7f060146;
		public static final int feedback_content_title = 0x7f060147;
		public static final int feedback_des = 0x7f060148;
		public static final int feedback_des_tel = 0x7f060149;
		public static final int find_new_version = 0x7f06014a;
		public static final int finish = 0x7f060008;
		public static final int flickr = 0x7f060009;
		public static final int forget_pwd = 0x7f06014b;
		public static final int foursquare = 0x7f06000a;
		public static final int goback = 0x7f06014c;
	}

}
