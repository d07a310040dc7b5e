package com.jalletix.drawithme.gtalk;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int grow_from_bottom=0x7f040001;
        public static final int grow_from_bottomleft_to_topright=0x7f040002;
        public static final int grow_from_bottomright_to_topleft=0x7f040003;
        public static final int grow_from_top=0x7f040004;
        public static final int grow_from_topleft_to_bottomright=0x7f040005;
        public static final int grow_from_topright_to_bottomleft=0x7f040006;
        public static final int pump_bottom=0x7f040007;
        public static final int pump_top=0x7f040008;
        public static final int rail=0x7f040009;
        public static final int shrink_from_bottom=0x7f04000a;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000b;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000c;
        public static final int shrink_from_top=0x7f04000d;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000e;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000f;
    }
    public static final class attr {
        public static final int actionbarCompatItemHomeStyle=0x7f010002;
        public static final int actionbarCompatItemStyle=0x7f010001;
        public static final int actionbarCompatProgressIndicatorStyle=0x7f010003;
        public static final int actionbarCompatTitleStyle=0x7f010000;
        public static final int borderDrawable=0x7f010005;
        public static final int maskDrawable=0x7f010004;
    }
    public static final class color {
        public static final int actionbar_title_color=0x7f070000;
        public static final int black=0x7f070002;
        public static final int transparent=0x7f070003;
        public static final int white=0x7f070001;
    }
    public static final class dimen {
        public static final int actionbar_compat_button_home_width=0x7f080002;
        public static final int actionbar_compat_button_width=0x7f080001;
        public static final int actionbar_compat_height=0x7f080000;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int actionbar_shadow=0x7f020002;
        public static final int aqua=0x7f020003;
        public static final int arrow_down=0x7f020004;
        public static final int arrow_up=0x7f020005;
        public static final int bubble_green=0x7f020006;
        public static final int bubble_yellow=0x7f020007;
        public static final int buddy_available=0x7f020008;
        public static final int buddy_away=0x7f020009;
        public static final int buddy_busy=0x7f02000a;
        public static final int buddy_list_item_background=0x7f02000b;
        public static final int buddy_offline=0x7f02000c;
        public static final int canvas_background=0x7f02000d;
        public static final int color_icon=0x7f02000e;
        public static final int drawithgtalk_512=0x7f02000f;
        public static final int en_app_rgb_wo_45=0x7f020010;
        public static final int eraser=0x7f020011;
        public static final int female=0x7f020012;
        public static final int glow_button=0x7f020013;
        public static final int gradient=0x7f020014;
        public static final int graph_paper=0x7f020015;
        public static final int ic_action_refresh=0x7f020016;
        public static final int ic_action_search=0x7f020017;
        public static final int ic_action_share=0x7f020018;
        public static final int ic_home=0x7f020019;
        public static final int ic_menu_delete=0x7f02001a;
        public static final int ic_menu_edit=0x7f02001b;
        public static final int ic_menu_gallery=0x7f02001c;
        public static final int ic_menu_home=0x7f02001d;
        public static final int ic_menu_more=0x7f02001e;
        public static final int ic_menu_moreoverflow=0x7f02001f;
        public static final int ic_menu_moreoverflow_normal_holo_light=0x7f020020;
        public static final int ic_menu_pencil=0x7f020021;
        public static final int ic_menu_preferences=0x7f020022;
        public static final int ic_menu_save=0x7f020023;
        public static final int ic_menu_share=0x7f020024;
        public static final int ic_menu_start_conversation=0x7f020025;
        public static final int icon72=0x7f020026;
        public static final int main_background=0x7f020027;
        public static final int male=0x7f020028;
        public static final int message_incoming=0x7f020029;
        public static final int message_outgoing=0x7f02002a;
        public static final int orange=0x7f02002b;
        public static final int popup=0x7f02002c;
        public static final int profile=0x7f02002d;
        public static final int save_button=0x7f02002e;
        public static final int save_button_gradient=0x7f02002f;
        public static final int textview_background=0x7f020030;
        public static final int titlebar_background=0x7f020031;
        public static final int unknown=0x7f020032;
    }
    public static final class id {
        public static final int CustomDialogLayout=0x7f090028;
        public static final int RelativeLayout=0x7f09003d;
        public static final int RelativeLayout1=0x7f090005;
        public static final int actionbar_compat=0x7f090000;
        public static final int actionbar_compat_item_refresh=0x7f090003;
        public static final int actionbar_compat_item_refresh_progress=0x7f090002;
        public static final int actionbar_compat_title=0x7f090001;
        public static final int adLayout=0x7f09000b;
        public static final int adView=0x7f09000c;
        public static final int arrow_down=0x7f090057;
        public static final int arrow_up=0x7f090056;
        public static final int avatar=0x7f090011;
        public static final int btnClearBoard=0x7f090032;
        public static final int btnColor=0x7f090031;
        public static final int btnErase=0x7f090030;
        public static final int btnLogin=0x7f09001d;
        public static final int btnLogin2=0x7f09003e;
        public static final int btnMinus=0x7f090020;
        public static final int btnMyProfile=0x7f09001e;
        public static final int btnNO=0x7f09002c;
        public static final int btnPencil=0x7f09002f;
        public static final int btnPlus=0x7f09001f;
        public static final int btnSave=0x7f090054;
        public static final int btnShareboard=0x7f090021;
        public static final int btnYES=0x7f09002b;
        public static final int buddyListHeader=0x7f090019;
        public static final int button_container=0x7f090026;
        public static final int chat=0x7f090023;
        public static final int chat_time=0x7f09001b;
        public static final int chatpager=0x7f090047;
        public static final int customDialogButtonOk=0x7f09002a;
        public static final int customDlgtextMessage=0x7f090029;
        public static final int data=0x7f090009;
        public static final int distance=0x7f09004e;
        public static final int drawingBar=0x7f09002d;
        public static final int drawingboardlayout=0x7f090033;
        public static final int drawinglayout=0x7f090035;
        public static final int gallery=0x7f090037;
        public static final int gallery_container=0x7f090036;
        public static final int gender=0x7f090013;
        public static final int helpView=0x7f09000a;
        public static final int image=0x7f090018;
        public static final int imageView1=0x7f090044;
        public static final int imageview_container=0x7f090038;
        public static final int imgDraw=0x7f090017;
        public static final int imgStatus=0x7f090016;
        public static final int input=0x7f090024;
        public static final int iv_icon=0x7f09000d;
        public static final int jid=0x7f090014;
        public static final int leftmenu=0x7f090007;
        public static final int linearLayout1=0x7f09004f;
        public static final int location=0x7f090012;
        public static final int loginWrapper=0x7f090042;
        public static final int mDistance=0x7f090058;
        public static final int menu_refresh=0x7f090004;
        public static final int menuprofile=0x7f090059;
        public static final int message=0x7f09001a;
        public static final int myview=0x7f090034;
        public static final int name=0x7f090022;
        public static final int newMsgOtherBuddy=0x7f090045;
        public static final int password=0x7f090043;
        public static final int picture=0x7f090039;
        public static final int profileTitle=0x7f090049;
        public static final int progressBar1=0x7f09003b;
        public static final int progressMessage=0x7f09003c;
        public static final int radioFemale=0x7f09004b;
        public static final int radioMale=0x7f09004c;
        public static final int radioSex=0x7f09004a;
        public static final int relativeLayout=0x7f09000f;
        public static final int rightmenu=0x7f090046;
        public static final int scroller=0x7f09003a;
        public static final int sendMessage=0x7f090027;
        public static final int serverAddress=0x7f090040;
        public static final int serverPort=0x7f09003f;
        public static final int share=0x7f09002e;
        public static final int textView1=0x7f090008;
        public static final int textView2=0x7f09004d;
        public static final int textView3=0x7f090050;
        public static final int textView4=0x7f090051;
        public static final int textView5=0x7f090052;
        public static final int textView6=0x7f090053;
        public static final int title=0x7f090048;
        public static final int titleBar=0x7f090006;
        public static final int titleWrapper=0x7f090025;
        public static final int topBar=0x7f09001c;
        public static final int tracks=0x7f090055;
        public static final int tv_title=0x7f09000e;
        public static final int txtStatus=0x7f090015;
        public static final int userId=0x7f090041;
        public static final int wrapper=0x7f090010;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int action_item_horizontal=0x7f030001;
        public static final int action_item_vertical=0x7f030002;
        public static final int actionbar_compat=0x7f030003;
        public static final int buddy_list_row=0x7f030004;
        public static final int buddy_list_view=0x7f030005;
        public static final int chat_row_incoming=0x7f030006;
        public static final int chat_row_outgoing=0x7f030007;
        public static final int chat_toolbar=0x7f030008;
        public static final int chatwindow=0x7f030009;
        public static final int custom_alert_dialog=0x7f03000a;
        public static final int dialog_yes_no_buddyleft=0x7f03000b;
        public static final int dialog_yes_no_drawwithme=0x7f03000c;
        public static final int drawing_toolbar=0x7f03000d;
        public static final int drawingboard=0x7f03000e;
        public static final int drawingbrowser=0x7f03000f;
        public static final int gallery=0x7f030010;
        public static final int help=0x7f030011;
        public static final int horiz_separator=0x7f030012;
        public static final int loading=0x7f030013;
        public static final int login_view=0x7f030014;
        public static final int main=0x7f030015;
        public static final int my_profile=0x7f030016;
        public static final int popup_horizontal=0x7f030017;
        public static final int popup_vertical=0x7f030018;
        public static final int self_profile=0x7f030019;
        public static final int settings=0x7f03001a;
        public static final int title=0x7f03001b;
    }
    public static final class menu {
        public static final int main_menu=0x7f0c0000;
    }
    public static final class raw {
        public static final int imrcv=0x7f060000;
    }
    public static final class string {
        public static final int ad_id=0x7f0a003c;
        public static final int app_name=0x7f0a0002;
        public static final int btn_label_join=0x7f0a000d;
        public static final int btn_label_leave=0x7f0a000e;
        public static final int dlg_accept=0x7f0a0005;
        public static final int dlg_buddy_left_text=0x7f0a0008;
        public static final int dlg_buddy_left_title=0x7f0a0007;
        public static final int dlg_buddy_sharedrawing_request_text=0x7f0a000a;
        public static final int dlg_buddy_sharedrawing_request_title=0x7f0a0009;
        public static final int dlg_no=0x7f0a0004;
        public static final int dlg_reject=0x7f0a0006;
        public static final int dlg_yes=0x7f0a0003;
        public static final int drawing_board=0x7f0a0020;
        public static final int empty_gallery_label=0x7f0a0039;
        public static final int empty_string=0x7f0a0000;
        public static final int error_txt_network_location_service_provider_disabled=0x7f0a0024;
        public static final int hello=0x7f0a0001;
        public static final int hint_nickname=0x7f0a0027;
        public static final int hint_server_address=0x7f0a0026;
        public static final int hint_server_port=0x7f0a0025;
        public static final int menu_about=0x7f0a0028;
        public static final int menu_clear=0x7f0a002e;
        public static final int menu_draw_alone=0x7f0a002c;
        public static final int menu_erase=0x7f0a002d;
        public static final int menu_exit=0x7f0a002f;
        public static final int menu_gallery=0x7f0a0031;
        public static final int menu_get_moreapps=0x7f0a002b;
        public static final int menu_help=0x7f0a0029;
        public static final int menu_moreapps=0x7f0a003a;
        public static final int menu_save=0x7f0a0030;
        public static final int menu_settings=0x7f0a0032;
        public static final int menu_share=0x7f0a002a;
        public static final int more_apps_uri=0x7f0a003b;
        public static final int notice_drawing_offscreen=0x7f0a003d;
        public static final int picture=0x7f0a0036;
        public static final int select_intro=0x7f0a0037;
        public static final int settings_bg_color_confirm=0x7f0a0034;
        public static final int settings_bg_color_dialog=0x7f0a0033;
        public static final int settings_default_color_confirm=0x7f0a0035;
        public static final int show_intro=0x7f0a0038;
        public static final int txt_distance_100km=0x7f0a001b;
        public static final int txt_distance_10km=0x7f0a0019;
        public static final int txt_distance_50km=0x7f0a001a;
        public static final int txt_distance_5km=0x7f0a0018;
        public static final int txt_draw_with_me_request_denied=0x7f0a0021;
        public static final int txt_label_Home=0x7f0a000b;
        public static final int txt_label_Invite=0x7f0a000f;
        public static final int txt_label_Minus=0x7f0a0012;
        public static final int txt_label_MyProfile=0x7f0a000c;
        public static final int txt_label_Plus=0x7f0a0011;
        public static final int txt_label_Reminder=0x7f0a0010;
        public static final int txt_label_distance_scale=0x7f0a0017;
        public static final int txt_label_draw_with_me=0x7f0a0013;
        public static final int txt_label_female=0x7f0a0015;
        public static final int txt_label_male=0x7f0a0014;
        public static final int txt_label_myprofile_title=0x7f0a0016;
        public static final int txt_list_row_gender_f=0x7f0a001e;
        public static final int txt_list_row_gender_m=0x7f0a001d;
        public static final int txt_list_row_gender_na=0x7f0a001f;
        public static final int txt_message_hint=0x7f0a0023;
        public static final int txt_nickname_restriction=0x7f0a0022;
        public static final int txt_save_profile=0x7f0a001c;
    }
    public static final class style {
        public static final int Animations=0x7f0b0000;
        public static final int Animations_PopDownMenu=0x7f0b0001;
        public static final int Animations_PopDownMenu_Center=0x7f0b0002;
        public static final int Animations_PopDownMenu_Left=0x7f0b0003;
        public static final int Animations_PopDownMenu_Reflect=0x7f0b0005;
        public static final int Animations_PopDownMenu_Right=0x7f0b0004;
        public static final int Animations_PopUpMenu=0x7f0b0006;
        public static final int Animations_PopUpMenu_Center=0x7f0b0007;
        public static final int Animations_PopUpMenu_Left=0x7f0b0008;
        public static final int Animations_PopUpMenu_Reflect=0x7f0b000a;
        public static final int Animations_PopUpMenu_Right=0x7f0b0009;
    }
    public static final class styleable {
        public static final int[] AppTheme={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int AppTheme_actionbarCompatTitleStyle=0;
        public static final int AppTheme_actionbarCompatItemStyle=1;
        public static final int AppTheme_actionbarCompatItemHomeStyle=2;
        public static final int AppTheme_actionbarCompatProgressIndicatorStyle=3;
        public static final int[] BezelImageView={
            0x7f010004, 0x7f010005
        };
        public static final int BezelImageView_borderDrawable=1;
        public static final int BezelImageView_maskDrawable=0;
        public static final int[] PicGallery={
            0x0101004c
        };
        public static final int PicGallery_android_galleryItemBackground=0;
    }
    public static final class xml {
        public static final int settings=0x7f050000;
    }
}
