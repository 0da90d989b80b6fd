package net.cylalix.app.eyu;

    /**
     *******************************
     *Function:  资源索引
     *******************************
     */
public final class R{
	
	public static final class drawable{
		public static final int icon_work_extra_video = 2130838906;

		public static final int icon_work_extra_square_ppt = 2130838902;

		public static final int icon_work_extra_square_txt = 2130838903;

		public static final int icon_work_extra_square_xls = 2130838904;

		public static final int icon_work_extra_txt = 2130838905;

		public static final int icon_work_extra_xls = 2130838907;

		public static final int icon_work_extra_zip = 2130838908;

		public static final int icon_work_guidance_learn_task = 2130838909;

		public static final int icon_work_image_comment_check = 2130838910;

		public static final int icon_work_image_comment_uncheck = 2130838911;

		public static final int icon_work_image_praise_check = 2130838912;

		public static final int icon_work_image_praise_uncheck = 2130838913;

		public static final int icon_work_notify = 2130838914;

		public static final int icon_work_pic = 2130838915;

		public static final int icon_work_publish_audio = 2130838916;

		public static final int icon_work_publish_guide = 2130838917;

		public static final int icon_work_publish_pic = 2130838918;

		public static final int icon_work_publish_question = 2130838919;

		public static final int icon_work_publish_resources = 2130838920;

		public static final int icon_work_publish_video = 2130838921;

		public static final int icon_work_score_a = 2130838922;

		public static final int icon_work_score_b = 2130838923;

		public static final int icon_work_score_c = 2130838924;

		public static final int icon_work_score_d = 2130838925;

		public static final int icon_work_subject = 2130838926;

		public static final int icon_work_video = 2130838927;

		public static final int icon_work_warn = 2130838928;

		public static final int icon_wx_m_normal = 2130838929;

		public static final int icon_wx_m_pressed = 2130838930;

		public static final int icon_wx_normal = 2130838931;

		public static final int icon_wx_pressed = 2130838932;

		public static final int icon_x = 2130838933;

		public static final int icon_zone_btn = 2130838934;

		public static final int icon_zone_btn_d = 2130838935;

		public static final int icon_zone_filter = 2130838936;

		public static final int icon_zone_filter_up = 2130838937;

		public static final int icon_zone_more = 2130838938;

		public static final int icon_zone_user_bg = 2130838939;

		public static final int image = 2130838940;

		public static final int img_cancel = 2130838941;

		public static final int indicator_arrow = 2130838942;

		public static final int indicator_bg_bottom = 2130838943;

		public static final int indicator_bg_top = 2130838944;

		public static final int install_ok_bg = 2130838945;

		public static final int inteclass = 2130838946;

		public static final int inter_pop = 2130838947;

		public static final int interclasss_video_bg = 2130838948;

		public static final int item_background_holo_dark = 2130838949;

		public static final int item_background_holo_light = 2130838950;

		public static final int item_page_pic_bg = 2130838951;

		public static final int item_page_pic_select_bg = 2130838952;

		public static final int item_platfrom_bg = 2130838953;

		public static final int item_platfrom_normal_bg = 2130838954;

		public static final int item_platfrom_select_bg = 2130838955;

		public static final int iv_response_info_select = 2130838956;

		public static final int iv_stop_answer_select = 2130838957;

		public static final int iv_stu_rank_select = 2130838958;

		public static final int iv_upload_stop = 2130838959;

		public static final int iv_uploadfaild = 2130838960;

		public static final int iv_uploading = 2130838961;

		public static final int job_reports_big_bg = 2130838962;

		public static final int job_reports_error = 2130838963;

		public static final int job_reports_rigth = 2130838964;

		public static final int job_reports_small_bg = 2130838965;

		public static final int layout_select_bg = 2130838966;

		public static final int ling = 2130838967;

		public static final int list_focused_holo = 2130838968;

		public static final int list_gray_selector = 2130838969;

		public static final int list_inset_line = 2130838970;

		public static final int list_inset_line2 = 2130838971;

		public static final int list_inset_line3 = 2130838972;

		public static final int list_inset_line4 = 2130838973;

		public static final int list_inset_line5 = 2130838974;

		public static final int list_inset_line6 = 2130838975;

		public static final int list_inset_line7 = 2130838976;

		public static final int list_item_check_bg = 2130838977;

		public static final int list_longpressed_holo = 2130838978;

		public static final int list_pressed_holo_dark = 2130838979;

		public static final int list_pressed_holo_light = 2130838980;

		public static final int list_selector = 2130838981;

		public static final int list_selector_1 = 2130838982;

		public static final int list_selector_2 = 2130838983;

		public static final int list_selector_background_transition_holo_dark = 2130838984;

		public static final int list_selector_background_transition_holo_light = 2130838985;

		public static final int list_selector_disabled_holo_dark = 2130838986;

		public static final int list_selector_disabled_holo_light = 2130838987;

		public static final int list_selector_tag = 2130838988;

		public static final int list_trans_selector = 2130838989;

		public static final int list_transpanrent_selector = 2130838990;

		public static final int list_weibo_selector = 2130838991;

		public static final int load_quick_normal = 2130838992;

		public static final int loading = 2130838993;

		public static final int loading_1 = 2130838994;

		public static final int loading_2 = 2130838995;

		public static final int loading_3 = 2130838996;

		public static final int loading_4 = 2130838997;

		public static final int loading_agin = 2130838998;

		public static final int loading_anim = 2130838999;

		public static final int loading_bg = 2130839000;

		public static final int loading_quick = 2130839001;

		public static final int loadingicon = 2130839002;

		public static final int login_back_normal = 2130839003;

		public static final int login_back_press = 2130839004;

		public static final int login_bind_btn_selector = 2130839005;

		public static final int login_btn = 2130839006;

		public static final int login_help1 = 2130839007;

		public static final int login_help2 = 2130839008;

		public static final int login_help3 = 2130839009;

		public static final int login_help_close = 2130839010;

		public static final int login_help_close_normal = 2130839011;

		public static final int login_help_close_press = 2130839012;

		public static final int login_input_rounded_bg = 2130839013;

		public static final int login_photo_bg = 2130839014;

		public static final int login_poplist_bg = 2130839015;

		public static final int login_user_default = 2130839016;

		public static final int logo_bluetooth = 2130839017;

		public static final int logo_douban = 2130839018;

		public static final int logo_dropbox = 2130839019;

		public static final int logo_email = 2130839020;

		public static final int logo_evernote = 2130839021;

		public static final int logo_facebook = 2130839022;

		public static final int logo_facebookmessenger = 2130839023;

		public static final int logo_flickr = 2130839024;

		public static final int logo_foursquare = 2130839025;

		public static final int logo_googleplus = 2130839026;

		public static final int logo_instagram = 2130839027;

		public static final int logo_instapaper = 2130839028;

		public static final int logo_kaixin = 2130839029;

		public static final int logo_kakaostory = 2130839030;

		public static final int logo_kakaotalk = 2130839031;

		public static final int logo_line = 2130839032;

		public static final int logo_linkedin = 2130839033;

		public static final int logo_mingdao = 2130839034;

		public static final int logo_neteasemicroblog = 2130839035;

		public static final int logo_pinterest = 2130839036;

		public static final int logo_pocket = 2130839037;

		public static final int logo_qq = 2130839038;

		public static final int logo_qzone = 2130839039;

		public static final int logo_renren = 2130839040;

		public static final int logo_shortmessage = 2130839041;

		public static final int logo_sinaweibo = 2130839042;

		public static final int logo_sohumicroblog = 2130839043;

		public static final int logo_sohusuishenkan = 2130839044;

		public static final int logo_tencentweibo = 2130839045;

		public static final int logo_tumblr = 2130839046;

		public static final int logo_twitter = 2130839047;

		public static final int logo_vkontakte = 2130839048;

		public static final int logo_wechat = 2130839049;

		public static final int logo_wechatfavorite = 2130839050;

		public static final int logo_wechatmoments = 2130839051;

		public static final int logo_whatsapp = 2130839052;

		public static final int logo_yixin = 2130839053;

		public static final int logo_yixinmoments = 2130839054;

		public static final int logo_youdao = 2130839055;

		public static final int logout_btn = 2130839056;

		public static final int main_activity_ico = 2130839057;

		public static final int main_answer = 2130839058;

		public static final int main_answer_normal = 2130839059;

		public static final int main_answer_press = 2130839060;

		public static final int main_article_selector = 2130839061;

		public static final int main_chengji_ico = 2130839062;

		public static final int main_chengji_ico_gray = 2130839063;
		
		public static final int main_chengji_selector = 2130839064;

		public static final int main_class_ico = 2130839065;

		public static final int main_class_ico_gray = 2130839066;

		public static final int main_demo = 2130839067;

		public static final int main_demo_normal = 2130839068;

		public static final int main_demo_press = 2130839069;

		public static final int main_fcj_ico = 2130839070;

		public static final int main_fdt_ico = 2130839071;

		public static final int main_feedback_ico = 2130839072;

		public static final int main_feedback_ico_gray = 2130839073;

		public static final int main_feedback_new_ico = 2130839074;

		public static final int main_fql_ico = 2130839075;

		public static final int main_fxx_ico = 2130839076;

		public static final int main_interclass_icon = 2130839077;

		public static final int main_jiaozi_ico = 2130839078;

		public static final int main_jsfz_ico = 2130839079;

		public static final int main_jzyf_ico = 2130839080;

		public static final int main_liveplayer = 2130839081;

		public static final int main_liveplayer_normal = 2130839082;

		public static final int main_liveplayer_press = 2130839083;

		public static final int main_lock = 2130839084;

		public static final int main_lock_end = 2130839085;

		public static final int main_lock_end_normal = 2130839086;

		public static final int main_lock_end_press = 2130839087;

		public static final int main_lock_normal = 2130839088;

		public static final int main_lock_press = 2130839089;

		public static final int main_lzy_ico = 2130839090;

		public static final int main_movie_selector = 2130839091;

		public static final int main_noti_center_ico = 2130839092;

		public static final int main_noti_center_ico_new = 2130839093;

		public static final int main_pic = 2130839094;

		public static final int main_pic_normal = 2130839095;

		public static final int main_pic_press = 2130839096;

		public static final int main_picture_selector = 2130839097;

		public static final int main_pop_bg = 2130839098;

		public static final int main_ppt = 2130839099;

		public static final int main_ppt_end_controll = 2130839100;

		public static final int main_ppt_end_controll_normal = 2130839101;

		public static final int main_ppt_end_controll_press = 2130839102;

		public static final int main_ppt_normal = 2130839103;

		public static final int main_ppt_press = 2130839104;

		public static final int main_random = 2130839105;

		public static final int main_random_end = 2130839106;

		public static final int main_random_end_normal = 2130839107;

		public static final int main_random_end_press = 2130839108;

		public static final int main_random_normal = 2130839109;

		public static final int main_random_press = 2130839110;

		public static final int main_score = 2130839111;

		public static final int main_score_normal = 2130839112;

		public static final int main_score_press = 2130839113;

		public static final int main_subnumber_ico = 2130839114;

		public static final int main_subnumbert_ico = 2130839115;

		public static final int main_survey_icon = 2130839116;

		public static final int main_syn_class_ico = 2130839117;

		public static final int main_sys_ico = 2130839118;

		public static final int main_sys_ico_gray = 2130839119;

		public static final int main_teacher_bg = 2130839120;

		public static final int main_teacher_photo = 2130839121;

		public static final int main_timer = 2130839122;

		public static final int main_timer_normal = 2130839123;

		public static final int main_timer_press = 2130839124;

		public static final int main_video = 2130839125;

		public static final int main_video_normal = 2130839126;

		public static final int main_video_press = 2130839127;

		public static final int main_vie = 2130839128;

		public static final int main_vie_end = 2130839129;

		public static final int main_vie_end_normal = 2130839130;

		public static final int main_vie_end_press = 2130839131;

		public static final int main_vie_normal = 2130839132;

		public static final int main_vie_press = 2130839133;

		public static final int main_view = 2130839134;

		public static final int main_view_normal = 2130839135;

		public static final int main_view_press = 2130839136;

		public static final int main_xdt_ico = 2130839137;

		public static final int main_zone_ico = 2130839138;

		public static final int main_zuoye_ico = 2130839139;

		public static final int main_zuoye_ico_gray = 2130839140;

		public static final int marking = 2130839141;

		public static final int me_wenzhang = 2130839142;

		public static final int me_xiangce = 2130839143;

		public static final int menu_notify = 2130839144;

		public static final int more_bg = 2130839145;

		public static final int more_class_notify = 2130839146;

		public static final int more_color_select = 2130839147;

		public static final int more_homework_notify = 2130839148;

		public static final int more_me = 2130839149;

		public static final int more_score_notify = 2130839150;

		public static final int more_sync_res = 2130839151;

		public static final int more_teacher_extra = 2130839152;

		public static final int moredots = 2130839153;

		public static final int msg_state_failed = 2130839154;

		public static final int navigationbarbg = 2130839155;

		public static final int netdisk_addtag_text_bg = 2130839156;

		public static final int netdisk_addtag_text_color = 2130839157;

		public static final int netdisk_bg_addtag_activated = 2130839158;

		public static final int netdisk_bg_addtag_normal = 2130839159;

		public static final int netdisk_bg_tag_activated = 2130839160;

		public static final int netdisk_bg_tag_normal = 2130839161;

		public static final int netdisk_detail_icon_download = 2130839162;

		public static final int netdisk_detail_icon_download_open = 2130839163;

		public static final int netdisk_detail_icon_edit = 2130839164;

		public static final int netdisk_detail_icon_more = 2130839165;

		public static final int netdisk_detail_icon_pushclass = 2130839166;

		public static final int netdisk_detail_image_back_icon = 2130839167;

		public static final int netdisk_detail_image_more_icon = 2130839168;

		public static final int netdisk_flag_01 = 2130839169;

		public static final int netdisk_flag_02 = 2130839170;

		public static final int netdisk_flag_03 = 2130839171;

		public static final int netdisk_flag_03_checked = 2130839172;

		public static final int netdisk_flag_04 = 2130839173;

		public static final int netdisk_flag_edit = 2130839174;

		public static final int netdisk_resources_expand_dialog_btn_bottom_selector = 2130839175;

		public static final int netdisk_resources_expand_dialog_btn_middle_selector = 2130839176;

		public static final int netdisk_resources_expand_dialog_btn_up_selector = 2130839177;

		public static final int netdisk_resources_list_item_file_bg = 2130839178;

		public static final int netdisk_resources_list_item_more_default = 2130839179;

		public static final int netdisk_resources_list_item_more_press = 2130839180;

		public static final int netdisk_resources_list_item_more_selector = 2130839181;

		public static final int netdisk_resources_more_dialog_corners_bg = 2130839182;

		public static final int netdisk_resources_suspension_btn = 2130839183;

		public static final int netdisk_resources_suspension_btn_down = 2130839184;

		public static final int netdisk_resources_suspension_btn_up = 2130839185;

		public static final int netdisk_resources_video_unread = 2130839186;

		public static final int netdisk_tag_bg = 2130839187;

		public static final int netdisk_tag_bg_newtag = 2130839188;

		public static final int netdisk_tag_bg_rounded_editview = 2130839189;

		public static final int netdisk_tag_bg_search_editview = 2130839190;

		public static final int netdisk_tag_normal = 2130839191;

		public static final int netdisk_tag_normal_newtag = 2130839192;

		public static final int netdisk_tag_pressed = 2130839193;

		public static final int netdisk_tag_pressed_newtag = 2130839194;

		public static final int netdisk_tag_text_bg = 2130839195;

		public static final int netdisk_tag_text_color = 2130839196;

		public static final int new_group_add_bg = 2130839197;

		public static final int new_group_delete_bg = 2130839198;

		public static final int new_group_minus_bg = 2130839199;

		public static final int new_ic_gray_btn_bg = 2130839200;

		public static final int new_ic_show_pic_add_bg = 2130839201;

		public static final int new_ic_stu_rank_answer_select = 2130839202;

		public static final int new_ic_stu_rank_start_bg = 2130839203;

		public static final int new_ic_stu_rank_stop_bg = 2130839204;

		public static final int new_ic_works_left_bg = 2130839205;

		public static final int new_ic_works_right_bg = 2130839206;

		public static final int new_icon_camcre_press = 2130839207;

		public static final int new_icon_download_press = 2130839208;

		public static final int new_icon_upload_press = 2130839209;

		public static final int new_pause_time_bg = 2130839210;

		public static final int new_pause_video = 2130839211;

		public static final int new_pause_video_press = 2130839212;

		public static final int new_play_video = 2130839213;

		public static final int new_play_video_press = 2130839214;

		public static final int new_start_time_bg = 2130839215;

		public static final int new_stop_time_bg = 2130839216;

		public static final int next = 2130839217;

		public static final int no_marking = 2130839218;

		public static final int no_media = 2130839219;

		public static final int no_permission_class = 2130839220;

		public static final int nomorefeeds = 2130839221;

		public static final int notify_work_icon = 2130839222;

		public static final int notifybg = 2130839223;

		public static final int noupdate_btn_selector = 2130839224;

		public static final int np_numberpicker_selection_divider = 2130839225;

		public static final int offline_camcre_normal = 2130839226;

		public static final int offline_camcre_press = 2130839227;

		public static final int offline_camcre_select = 2130839228;

		public static final int offline_pull_arrow_normal = 2130839229;

		public static final int offline_pull_arrow_press = 2130839230;

		public static final int offline_text_option = 2130839231;

		public static final int offline_video_normal = 2130839232;

		public static final int offline_video_press = 2130839233;

		public static final int offline_video_select = 2130839234;

		public static final int ok_select_xml = 2130839235;

		public static final int other_info_chat = 2130839236;

		public static final int other_info_phone = 2130839237;

		public static final int overlay_bg = 2130839238;

		public static final int pai_1 = 2130839239;

		public static final int pai_2 = 2130839240;

		public static final int pai_album = 2130839241;

		public static final int pai_cancel_1 = 2130839242;

		public static final int pai_cancel_2 = 2130839243;

		public static final int pai_confirm_1 = 2130839244;

		public static final int pai_confirm_2 = 2130839245;

		public static final int pai_light_1 = 2130839246;

		public static final int pai_light_2 = 2130839247;

		public static final int password_box = 2130839248;

		public static final int pause = 2130839249;

		public static final int pause_btn_bg = 2130839250;

		public static final int pause_btn_normal = 2130839251;

		public static final int pause_btn_select = 2130839252;

		public static final int phone_icon = 2130839253;

		public static final int photo_anim = 2130839254;

		public static final int pic_retake_off = 2130839255;

		public static final int pic_retake_on = 2130839256;

		public static final int pic_work_icon = 2130839257;

		public static final int pick_text_color = 2130839258;

		public static final int pin = 2130839259;

		public static final int play = 2130839260;

		public static final int play_animation = 2130839261;

		public static final int play_next_btn = 2130839262;

		public static final int play_pre_btn = 2130839263;

		public static final int player_next_normal = 2130839264;

		public static final int player_next_pressed = 2130839265;

		public static final int player_prev_normal = 2130839266;

		public static final int player_prev_pressed = 2130839267;

		public static final int player_seek_thumb = 2130839268;

		public static final int player_seekbar_horizontal = 2130839269;

		public static final int pop9 = 2130839270;

		public static final int pop9pop = 2130839271;

		public static final int pop_bg = 2130839272;

		public static final int pop_chat = 2130839273;

		public static final int pop_qrcode = 2130839274;

		public static final int pop_qrcode_href = 2130839275;

		public static final int pop_qrcode_ie = 2130839276;

		public static final int pop_qrcode_qq = 2130839277;

		public static final int pop_right = 2130839278;

		public static final int pop_right_for_group = 2130839279;

		public static final int pop_right_pressed = 2130839280;

		public static final int pop_right_pressed_for_group = 2130839281;

		public static final int pop_transparency = 2130839282;

		public static final int pop_work = 2130839283;

		public static final int poppop = 2130839284;

		public static final int praise_name_selector = 2130839285;

		public static final int pregress_btn = 2130839286;

		public static final int pro_seekbar = 2130839287;

		public static final int progress_thumb = 2130839288;

		public static final int progressbar = 2130839289;

		public static final int progressbar_bg = 2130839290;

		public static final int progressbar_blue_bg = 2130839291;

		public static final int ptr_rotate = 2130839292;

		public static final int ptr_rotate_arrow = 2130839293;

		public static final int public_num_btn_sub = 2130839294;

		public static final int public_num_sub_off = 2130839295;

		public static final int public_num_sub_on = 2130839296;

		public static final int publishhomework = 2130839297;

		public static final int pulltorefresh_down_arrow = 2130839298;

		public static final int pulltorefresh_ptr_flip = 2130839299;

		public static final int pulltorefresh_ptr_reverse_flip = 2130839300;

		public static final int pulltorefresh_up_arrow = 2130839301;

		public static final int pvisitor_emptyview = 2130839302;

		public static final int qrcode_border_bg = 2130839303;

		public static final int quick_answer_bg = 2130839304;

		public static final int quick_answer_bg_alpha = 2130839305;

		public static final int qunliao_selector = 2130839306;

		public static final int radio_def_selector = 2130839307;

		public static final int radio_selector = 2130839308;

		public static final int radiobtn_rounded_center = 2130839309;

		public static final int radiobtn_rounded_left = 2130839310;

		public static final int radiobtn_rounded_right = 2130839311;

		public static final int radiobutton_analysis = 2130839312;

		public static final int radiobutton_assignment = 2130839313;

		public static final int radiobutton_dispatch = 2130839314;

		public static final int radiobutton_dispatch_default = 2130839315;

		public static final int radiobutton_textcolor = 2130839316;

		public static final int rbcompletionbg = 2130839317;

		public static final int rbcompletionbg_check = 2130839318;

		public static final int rbhomework_left = 2130839319;

		public static final int rbhomework_left_check = 2130839320;

		public static final int rbhomework_right = 2130839321;

		public static final int rbhomework_right_check = 2130839322;

		public static final int read_message_def = 2130839323;

		public static final int read_message_selected = 2130839324;

		public static final int receive_img_def_icon = 2130839325;

		public static final int receive_press = 2130839326;

		public static final int receive_upload_bg = 2130839327;

		public static final int reco_center_on = 2130839328;

		public static final int reco_microphone_icon = 2130839329;

		public static final int recognition_on_out = 2130839330;

		public static final int record_animation = 2130839331;

		public static final int record_animation2 = 2130839332;

		public static final int record_dot = 2130839333;

		public static final int red_bg = 2130839334;

		public static final int red_spot = 2130839335;

		public static final int reddot = 2130839336;

		public static final int reddot2 = 2130839337;

	}

}
