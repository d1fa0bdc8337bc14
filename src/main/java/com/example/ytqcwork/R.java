package com.example.ytqcwork;

public final class R {
  private R() {}

  public static final class array {
    public static final int completion_status=0x7f030000;

    public static final int confirm_result=0x7f030001;

    public static final int discovery_state=0x7f030002;

    public static final int first_judge=0x7f030003;

    public static final int pcb_judge=0x7f030004;

    public static final int second_judge=0x7f030005;

    public static final int shaft_struct=0x7f030006;

    public static final int unqualified_reason=0x7f030007;

    public static final int zeren_danwei=0x7f030008;

    public static final int zerendanwei=0x7f030009;

    public static final int zerendengji=0x7f03000a;

    private array() {}
  }

  public static final class color {
    public static final int bg01=0x7f060021;

    public static final int bg02=0x7f060022;

    public static final int bg03=0x7f060023;

    public static final int bgcolor_end=0x7f060024;

    public static final int bgcolor_start=0x7f060025;

    public static final int bgcolor_stroke=0x7f060026;

    public static final int black=0x7f060027;

    public static final int blue=0x7f060028;

    public static final int bordercolor=0x7f060029;

    public static final int color1=0x7f060036;

    public static final int color10=0x7f060037;

    public static final int color11=0x7f060038;

    public static final int color2=0x7f060039;

    public static final int color3=0x7f06003a;

    public static final int color4=0x7f06003b;

    public static final int color5=0x7f06003c;

    public static final int color6=0x7f06003d;

    public static final int color7=0x7f06003e;

    public static final int color8=0x7f06003f;

    public static final int color9=0x7f060040;

    public static final int colorAccent=0x7f060041;

    public static final int colorPrimary=0x7f060042;

    public static final int colorPrimaryDark=0x7f060043;

    public static final int colorann=0x7f060044;

    public static final int contents_text=0x7f060045;

    public static final int cyan=0x7f060046;

    public static final int darkgray=0x7f060047;

    public static final int gray=0x7f060076;

    public static final int green=0x7f060077;

    public static final int grey=0x7f060078;

    public static final int lightblue=0x7f06007b;

    public static final int login_border_color=0x7f06007c;

    public static final int login_click_color=0x7f06007d;

    public static final int logincolor=0x7f06007e;

    public static final int off=0x7f06028a;

    public static final int on=0x7f06028b;

    public static final int papayawhip=0x7f06028c;

    public static final int plan_item_bgcolor=0x7f06028d;

    public static final int possible_result_points=0x7f06028e;

    public static final int red=0x7f060297;

    public static final int result_view=0x7f060298;

    public static final int transparent=0x7f0602a7;

    public static final int viewfinder_mask=0x7f0602a8;

    public static final int white=0x7f0602a9;

    private color() {}
  }

  public static final class dimen {
    public static final int button_width=0x7f070052;

    public static final int item_height=0x7f07009b;

    public static final int shadow_width=0x7f0702bc;

    public static final int sliding_menu_offset=0x7f0702bd;

    private dimen() {}
  }

  public static final class drawable {
    public static final int arrow_down=0x7f080078;

    public static final int arrow_right=0x7f080079;

    public static final int arrow_up=0x7f08007a;

    public static final int back=0x7f08007d;

    public static final int bg_bgcolor=0x7f08007e;

    public static final int bg_border=0x7f08007f;

    public static final int bg_corner=0x7f080080;

    public static final int bg_edittext=0x7f080081;

    public static final int bg_laycorner=0x7f080082;

    public static final int bg_title=0x7f080083;

    public static final int ic_launcher=0x7f080095;

    public static final int ic_launcher_background=0x7f080096;

    public static final int ic_launcher_foreground=0x7f080097;

    public static final int list_bg_bgcolor=0x7f0800a0;

    public static final int list_item_bg_bgcolor=0x7f0800a1;

    public static final int logo=0x7f0800a2;

    public static final int menu1=0x7f0800b8;

    public static final int menu2=0x7f0800b9;

    public static final int menu20=0x7f0800ba;

    public static final int menu3=0x7f0800bb;

    public static final int menu4=0x7f0800bc;

    public static final int menu5=0x7f0800bd;

    public static final int menu8=0x7f0800be;

    public static final int menu_check1=0x7f0800bf;

    public static final int menu_check2=0x7f0800c0;

    public static final int menu_check3=0x7f0800c1;

    public static final int menu_check4=0x7f0800c2;

    public static final int menu_dn=0x7f0800c3;

    public static final int menu_up1=0x7f0800c4;

    public static final int menu_up2=0x7f0800c5;

    public static final int progress_bar=0x7f0800f8;

    public static final int save=0x7f0800f9;

    public static final int save1=0x7f0800fa;

    public static final int selector_a_button=0x7f0800fb;

    public static final int selector_login_button=0x7f0800fc;

    public static final int shape_bt_bg=0x7f0800fd;

    public static final int shape_bt_blue=0x7f0800fe;

    public static final int shape_bt_clear=0x7f0800ff;

    public static final int shape_bt_gray=0x7f080100;

    public static final int shape_bt_green=0x7f080101;

    public static final int shape_bt_orange=0x7f080102;

    public static final int shape_bt_white=0x7f080103;

    public static final int shape_bt_yellow=0x7f080104;

    public static final int shape_dialog_round=0x7f080105;

    public static final int shape_title_round=0x7f080106;

    public static final int upload_button=0x7f08010a;

    private drawable() {}
  }

  public static final class id {
    public static final int agree_level=0x7f090048;

    public static final int bad_code=0x7f090059;

    public static final int bt_add=0x7f090065;

    public static final int bt_add1=0x7f090066;

    public static final int bt_all=0x7f090067;

    public static final int bt_bad_item=0x7f090068;

    public static final int bt_cancel=0x7f090069;

    public static final int bt_choose=0x7f09006a;

    public static final int bt_clear=0x7f09006b;

    public static final int bt_confirm=0x7f09006c;

    public static final int bt_delete=0x7f09006d;

    public static final int bt_download=0x7f09006e;

    public static final int bt_export=0x7f09006f;

    public static final int bt_level=0x7f090070;

    public static final int bt_level1=0x7f090071;

    public static final int bt_level2=0x7f090072;

    public static final int bt_level3=0x7f090073;

    public static final int bt_level4=0x7f090074;

    public static final int bt_level5=0x7f090075;

    public static final int bt_login=0x7f090076;

    public static final int bt_lost_pwd=0x7f090077;

    public static final int bt_part=0x7f090078;

    public static final int bt_photo1=0x7f090079;

    public static final int bt_photo2=0x7f09007a;

    public static final int bt_register=0x7f09007b;

    public static final int bt_save=0x7f09007c;

    public static final int bt_search=0x7f09007d;

    public static final int bt_set=0x7f09007e;

    public static final int bt_sign=0x7f09007f;

    public static final int bt_status=0x7f090080;

    public static final int bt_test=0x7f090081;

    public static final int bt_upgrade=0x7f090082;

    public static final int bt_upload=0x7f090083;

    public static final int cb=0x7f09008a;

    public static final int cb_all=0x7f09008b;

    public static final int cb_remember=0x7f09008c;

    public static final int cb_show=0x7f09008d;

    public static final int data_unit=0x7f0900b0;

    public static final int disagree_reason=0x7f0900c4;

    public static final int discovery_object=0x7f0900c5;

    public static final int discovery_objectName=0x7f0900c6;

    public static final int discovery_objectPhone=0x7f0900c7;

    public static final int dn_a0=0x7f0900c9;

    public static final int dn_a100=0x7f0900ca;

    public static final int dn_a110=0x7f0900cb;

    public static final int dn_a30=0x7f0900cc;

    public static final int dn_a40=0x7f0900cd;

    public static final int dn_a45=0x7f0900ce;

    public static final int dn_a50=0x7f0900cf;

    public static final int dn_a60=0x7f0900d0;

    public static final int dn_s0=0x7f0900d1;

    public static final int dn_s100=0x7f0900d2;

    public static final int dn_s110=0x7f0900d3;

    public static final int dn_s30=0x7f0900d4;

    public static final int dn_s40=0x7f0900d5;

    public static final int dn_s45=0x7f0900d6;

    public static final int dn_s50=0x7f0900d7;

    public static final int dn_s60=0x7f0900d8;

    public static final int dn_v0=0x7f0900d9;

    public static final int dn_v100=0x7f0900da;

    public static final int dn_v110=0x7f0900db;

    public static final int dn_v30=0x7f0900dc;

    public static final int dn_v40=0x7f0900dd;

    public static final int dn_v45=0x7f0900de;

    public static final int dn_v50=0x7f0900df;

    public static final int dn_v60=0x7f0900e0;

    public static final int duty_grade=0x7f0900ea;

    public static final int duty_level=0x7f0900eb;

    public static final int duty_unit=0x7f0900ec;

    public static final int ed_input=0x7f0900f1;

    public static final int elv_item=0x7f0900f4;

    public static final int elv_plan=0x7f0900f5;

    public static final int et=0x7f0900fc;

    public static final int et_current_data=0x7f0900fd;

    public static final int et_data=0x7f0900fe;

    public static final int et_end=0x7f0900ff;

    public static final int et_id=0x7f090100;

    public static final int et_name=0x7f090101;

    public static final int et_no=0x7f090102;

    public static final int et_object=0x7f090103;

    public static final int et_password=0x7f090104;

    public static final int et_phone=0x7f090105;

    public static final int et_reason=0x7f090106;

    public static final int et_reason1=0x7f090107;

    public static final int et_reason2=0x7f090108;

    public static final int et_reason3=0x7f090109;

    public static final int et_reason4=0x7f09010a;

    public static final int et_reason5=0x7f09010b;

    public static final int et_reason6=0x7f09010c;

    public static final int et_remark=0x7f09010d;

    public static final int et_site=0x7f09010e;

    public static final int et_start=0x7f09010f;

    public static final int et_supporter=0x7f090110;

    public static final int et_units=0x7f090111;

    public static final int et_user=0x7f090112;

    public static final int first_judge=0x7f09011b;

    public static final int fl_fragment=0x7f090122;

    public static final int gv=0x7f090131;

    public static final int iv_arrow=0x7f090146;

    public static final int iv_back=0x7f090147;

    public static final int iv_expand=0x7f090148;

    public static final int iv_icon=0x7f090149;

    public static final int iv_next=0x7f09014a;

    public static final int iv_save=0x7f09014b;

    public static final int iv_sp=0x7f09014c;

    public static final int lineChart=0x7f090156;

    public static final int ll_child=0x7f09015a;

    public static final int ll_item=0x7f09015b;

    public static final int ll_last_check=0x7f09015c;

    public static final int ll_main=0x7f09015d;

    public static final int ll_part_check=0x7f09015e;

    public static final int ll_parts_replace=0x7f09015f;

    public static final int ll_remedy_project=0x7f090160;

    public static final int login_btn=0x7f090161;

    public static final int login_id=0x7f090162;

    public static final int lv_add=0x7f090163;

    public static final int lv_child=0x7f090164;

    public static final int lv_plan=0x7f090165;

    public static final int lv_popup=0x7f090166;

    public static final int lv_remedy=0x7f090167;

    public static final int lv_show=0x7f090168;

    public static final int mLoad=0x7f09016a;

    public static final int message=0x7f090185;

    public static final int negative=0x7f0901ae;

    public static final int pb=0x7f0901c9;

    public static final int positive=0x7f0901ce;

    public static final int progressBar=0x7f0901d1;

    public static final int rb=0x7f0901d6;

    public static final int save=0x7f0901df;

    public static final int sch_checked=0x7f0901e4;

    public static final int sch_last_modify=0x7f0901e5;

    public static final int sch_oper=0x7f0901e6;

    public static final int sch_progress=0x7f0901e7;

    public static final int sch_row2=0x7f0901e8;

    public static final int sch_row3=0x7f0901e9;

    public static final int sch_row_cust=0x7f0901ea;

    public static final int sch_row_date=0x7f0901eb;

    public static final int sch_row_mfg=0x7f0901ec;

    public static final int second_judge=0x7f09020b;

    public static final int sp_after=0x7f09021e;

    public static final int sp_first=0x7f09021f;

    public static final int sp_grade=0x7f090220;

    public static final int sp_left=0x7f090221;

    public static final int sp_n=0x7f090222;

    public static final int sp_result=0x7f090223;

    public static final int sp_right=0x7f090224;

    public static final int sp_second=0x7f090225;

    public static final int sp_state=0x7f090226;

    public static final int sp_x=0x7f090227;

    public static final int sp_y=0x7f090228;

    public static final int tablet_cancel=0x7f090242;

    public static final int tablet_clear=0x7f090243;

    public static final int tablet_ok=0x7f090244;

    public static final int tablet_view=0x7f090245;

    public static final int tb=0x7f090253;

    public static final int title=0x7f090265;

    public static final int tv=0x7f090274;

    public static final int tv1=0x7f090275;

    public static final int tv10=0x7f090276;

    public static final int tv2=0x7f090277;

    public static final int tv3=0x7f090278;

    public static final int tv4=0x7f090279;

    public static final int tv5=0x7f09027a;

    public static final int tv6=0x7f09027b;

    public static final int tv7=0x7f09027c;

    public static final int tv8=0x7f09027d;

    public static final int tv9=0x7f09027e;

    public static final int tv_address=0x7f09027f;

    public static final int tv_amount=0x7f090280;

    public static final int tv_another_coder=0x7f090281;

    public static final int tv_apply_date=0x7f090282;

    public static final int tv_bad_code=0x7f090283;

    public static final int tv_check=0x7f090284;

    public static final int tv_code=0x7f090285;

    public static final int tv_contacts=0x7f090286;

    public static final int tv_content=0x7f090287;

    public static final int tv_crash=0x7f090288;

    public static final int tv_current_time=0x7f090289;

    public static final int tv_customer=0x7f09028a;

    public static final int tv_date=0x7f09028b;

    public static final int tv_delivery_date=0x7f09028c;

    public static final int tv_file=0x7f09028d;

    public static final int tv_id=0x7f09028e;

    public static final int tv_item=0x7f09028f;

    public static final int tv_item1=0x7f090290;

    public static final int tv_item2=0x7f090291;

    public static final int tv_l=0x7f090292;

    public static final int tv_last_data=0x7f090293;

    public static final int tv_last_time=0x7f090294;

    public static final int tv_main=0x7f090295;

    public static final int tv_material_no=0x7f090296;

    public static final int tv_mfg=0x7f090297;

    public static final int tv_modify=0x7f090298;

    public static final int tv_name=0x7f090299;

    public static final int tv_name1=0x7f09029a;

    public static final int tv_name2=0x7f09029b;

    public static final int tv_no=0x7f09029c;

    public static final int tv_num=0x7f09029d;

    public static final int tv_phone=0x7f09029e;

    public static final int tv_photo=0x7f09029f;

    public static final int tv_plan=0x7f0902a0;

    public static final int tv_point=0x7f0902a1;

    public static final int tv_point1=0x7f0902a2;

    public static final int tv_point2=0x7f0902a3;

    public static final int tv_point3=0x7f0902a4;

    public static final int tv_point4=0x7f0902a5;

    public static final int tv_point5=0x7f0902a6;

    public static final int tv_point6=0x7f0902a7;

    public static final int tv_product_name=0x7f0902a8;

    public static final int tv_progress=0x7f0902a9;

    public static final int tv_prompt=0x7f0902aa;

    public static final int tv_r=0x7f0902ab;

    public static final int tv_remark=0x7f0902ac;

    public static final int tv_result=0x7f0902ad;

    public static final int tv_safety_coder=0x7f0902ae;

    public static final int tv_seq=0x7f0902af;

    public static final int tv_show=0x7f0902b0;

    public static final int tv_specifications=0x7f0902b1;

    public static final int tv_status=0x7f0902b2;

    public static final int tv_sync_time=0x7f0902b3;

    public static final int tv_system=0x7f0902b4;

    public static final int tv_title=0x7f0902b5;

    public static final int tv_type=0x7f0902b6;

    public static final int tv_unit=0x7f0902b7;

    public static final int tv_version=0x7f0902b8;

    public static final int up_a0=0x7f0902bd;

    public static final int up_a100=0x7f0902be;

    public static final int up_a110=0x7f0902bf;

    public static final int up_a30=0x7f0902c0;

    public static final int up_a40=0x7f0902c1;

    public static final int up_a45=0x7f0902c2;

    public static final int up_a50=0x7f0902c3;

    public static final int up_a60=0x7f0902c4;

    public static final int up_s0=0x7f0902c5;

    public static final int up_s100=0x7f0902c6;

    public static final int up_s110=0x7f0902c7;

    public static final int up_s30=0x7f0902c8;

    public static final int up_s40=0x7f0902c9;

    public static final int up_s45=0x7f0902ca;

    public static final int up_s50=0x7f0902cb;

    public static final int up_s60=0x7f0902cc;

    public static final int up_v0=0x7f0902cd;

    public static final int up_v100=0x7f0902ce;

    public static final int up_v110=0x7f0902cf;

    public static final int up_v30=0x7f0902d0;

    public static final int up_v40=0x7f0902d1;

    public static final int up_v45=0x7f0902d2;

    public static final int up_v50=0x7f0902d3;

    public static final int up_v60=0x7f0902d4;

    public static final int user_btn=0x7f0902d6;

    public static final int view_m=0x7f0902d8;

    public static final int web1=0x7f0902e1;

    public static final int web_view=0x7f0902e2;

    private id() {}
  }

  public static final class layout {
    public static final int activity_add_project=0x7f0c001c;

    public static final int activity_add_project_window=0x7f0c001d;

    public static final int activity_add_remedy=0x7f0c001e;

    public static final int activity_add_remedy_window=0x7f0c001f;

    public static final int activity_check_signature=0x7f0c0020;

    public static final int activity_check_tab=0x7f0c0021;

    public static final int activity_choose_type_window=0x7f0c0022;

    public static final int activity_crash=0x7f0c0023;

    public static final int activity_detail=0x7f0c0024;

    public static final int activity_guide=0x7f0c0025;

    public static final int activity_help=0x7f0c0026;

    public static final int activity_login=0x7f0c0027;

    public static final int activity_main=0x7f0c0028;

    public static final int activity_part_check=0x7f0c0029;

    public static final int activity_primary=0x7f0c002a;

    public static final int activity_project_service=0x7f0c002b;

    public static final int activity_project_window=0x7f0c002c;

    public static final int activity_pwd_web=0x7f0c002d;

    public static final int activity_sheet_dn=0x7f0c002e;

    public static final int activity_splash=0x7f0c002f;

    public static final int activity_upgrade=0x7f0c0030;

    public static final int activity_web_detect=0x7f0c0031;

    public static final int custom_alert_dialog=0x7f0c0032;

    public static final int custom_alert_et_dialog=0x7f0c0033;

    public static final int dialog_pb_circle=0x7f0c0044;

    public static final int dialog_pb_horizontal=0x7f0c0045;

    public static final int dialog_project=0x7f0c0046;

    public static final int expand_check_plan_child=0x7f0c0047;

    public static final int expand_check_plan_parent=0x7f0c0048;

    public static final int expand_item_icon=0x7f0c0049;

    public static final int expand_item_txt=0x7f0c004a;

    public static final int fragment_bad_export=0x7f0c004b;

    public static final int fragment_balance=0x7f0c004c;

    public static final int fragment_blank=0x7f0c004d;

    public static final int fragment_choose_type=0x7f0c004e;

    public static final int fragment_collect=0x7f0c004f;

    public static final int fragment_instrument=0x7f0c0050;

    public static final int fragment_last_check=0x7f0c0051;

    public static final int fragment_part=0x7f0c0052;

    public static final int fragment_part_change=0x7f0c0053;

    public static final int fragment_part_check=0x7f0c0054;

    public static final int fragment_pcb=0x7f0c0055;

    public static final int fragment_project=0x7f0c0056;

    public static final int fragment_question=0x7f0c0057;

    public static final int fragment_reason=0x7f0c0058;

    public static final int fragment_relate_data=0x7f0c0059;

    public static final int fragment_remedy_project=0x7f0c005a;

    public static final int fragment_shaft_struct=0x7f0c005b;

    public static final int fragment_sheet=0x7f0c005c;

    public static final int fragment_sign=0x7f0c005d;

    public static final int fragment_special=0x7f0c005e;

    public static final int item_check_tab=0x7f0c005f;

    public static final int item_lv_part_check_add=0x7f0c0060;

    public static final int item_part_check=0x7f0c0061;

    public static final int item_part_check_add=0x7f0c0062;

    public static final int item_question=0x7f0c0063;

    public static final int layout_check_item=0x7f0c0064;

    public static final int layout_check_item_parent=0x7f0c0065;

    public static final int layout_footer_view=0x7f0c0066;

    public static final int layout_instrument=0x7f0c0067;

    public static final int layout_item_content=0x7f0c0068;

    public static final int layout_item_file=0x7f0c0069;

    public static final int layout_item_remedy=0x7f0c006a;

    public static final int layout_last_check=0x7f0c006b;

    public static final int layout_last_check_title=0x7f0c006c;

    public static final int layout_part_change=0x7f0c006d;

    public static final int layout_part_check_add=0x7f0c006e;

    public static final int layout_part_check_title=0x7f0c006f;

    public static final int layout_pcb=0x7f0c0070;

    public static final int layout_popup_et=0x7f0c0071;

    public static final int layout_popup_file=0x7f0c0072;

    public static final int layout_popup_judge=0x7f0c0073;

    public static final int layout_popup_reason=0x7f0c0074;

    public static final int layout_popup_utils=0x7f0c0075;

    public static final int layout_relate_data=0x7f0c0076;

    public static final int layout_remedy_project=0x7f0c0077;

    public static final int layout_remedy_project2=0x7f0c0078;

    public static final int layout_remedy_project_add=0x7f0c0079;

    public static final int layout_remedy_project_title=0x7f0c007a;

    public static final int layout_title=0x7f0c007b;

    public static final int list_item_checkbox=0x7f0c007c;

    public static final int list_item_radiobutton=0x7f0c007d;

    public static final int list_item_textview=0x7f0c007e;

    public static final int lv_check_item_child=0x7f0c007f;

    public static final int lv_check_item_child1=0x7f0c0080;

    public static final int lv_check_item_parent=0x7f0c0081;

    public static final int lv_check_item_parent1=0x7f0c0082;

    public static final int lv_project_add=0x7f0c0083;

    public static final int lv_project_child=0x7f0c0084;

    public static final int lv_project_child01=0x7f0c0085;

    public static final int lv_project_parent=0x7f0c0086;

    public static final int lv_project_parent01=0x7f0c0087;

    public static final int menu_detail=0x7f0c009b;

    public static final int menu_plan=0x7f0c009c;

    private layout() {}
  }

  public static final class menu {
    public static final int toobar=0x7f0e0000;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f0f0000;

    public static final int ic_launcher_round=0x7f0f0001;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name=0x7f11001c;

    public static final int back=0x7f11001e;

    public static final int bad_item_export=0x7f11001f;

    public static final int bad_item_show=0x7f110020;

    public static final int balance_current=0x7f110021;

    public static final int cancel=0x7f110028;

    public static final int car=0x7f110029;

    public static final int choose_type=0x7f11002d;

    public static final int collect_no_save=0x7f11002f;

    public static final int confirm=0x7f110030;

    public static final int delete=0x7f110031;

    public static final int download_data=0x7f110032;

    public static final int electricity_a=0x7f110033;

    public static final int exit=0x7f110036;

    public static final int field=0x7f11003a;

    public static final int function_test=0x7f11003b;

    public static final int hello_blank_fragment=0x7f11003c;

    public static final int instrument=0x7f11003f;

    public static final int last_check=0x7f110041;

    public static final int login=0x7f110042;

    public static final int lostpwd=0x7f110043;

    public static final int machine_room=0x7f11004f;

    public static final int machine_room_dn=0x7f110050;

    public static final int machine_room_up=0x7f110051;

    public static final int net_data_error=0x7f1100a6;

    public static final int net_error_retry=0x7f1100a7;

    public static final int newuser=0x7f1100a8;

    public static final int parts_replace=0x7f1100a9;

    public static final int password=0x7f1100aa;

    public static final int password_hint=0x7f1100ab;

    public static final int pcb_no=0x7f1100b1;

    public static final int photo_1=0x7f1100b2;

    public static final int photo_2=0x7f1100b3;

    public static final int photo_completed=0x7f1100b4;

    public static final int pit=0x7f1100b5;

    public static final int please_wait=0x7f1100b6;

    public static final int question_maintain=0x7f1100b7;

    public static final int relate_data=0x7f1100b8;

    public static final int remark=0x7f1100b9;

    public static final int remedy_project=0x7f1100ba;

    public static final int retry_later=0x7f1100bb;

    public static final int save=0x7f1100bc;

    public static final int save_auto=0x7f1100bd;

    public static final int save_ok=0x7f1100be;

    public static final int save_pwd=0x7f1100bf;

    public static final int search=0x7f1100c0;

    public static final int shaft=0x7f1100c5;

    public static final int shaft_struct=0x7f1100c6;

    public static final int sheet_check=0x7f1100c7;

    public static final int show_pwd=0x7f1100c8;

    public static final int sign=0x7f1100cb;

    public static final int site_condition=0x7f1100cc;

    public static final int special_function=0x7f1100cd;

    public static final int speed_m=0x7f1100ce;

    public static final int support_units=0x7f1100d0;

    public static final int supporter=0x7f1100d1;

    public static final int take_photo1=0x7f1100d2;

    public static final int take_photo2=0x7f1100d3;

    public static final int unqualified_reason=0x7f1100d4;

    public static final int upgrade=0x7f1100d5;

    public static final int upload_data=0x7f1100d6;

    public static final int user=0x7f1100d7;

    public static final int user_hint=0x7f1100d8;

    public static final int voltage_v=0x7f1100d9;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme=0x7f120009;

    public static final int ButtonBlue22sp=0x7f12011a;

    public static final int DialogTheme=0x7f12011e;

    public static final int StyleDialog=0x7f120187;

    public static final int StyleShapeClear=0x7f120188;

    public static final int StyleShapeWhite=0x7f120189;

    public static final int WindowActivity=0x7f120450;

    public static final int listText_style=0x7f120451;

    public static final int list_Text_style=0x7f120452;

    public static final int text_button_style=0x7f120453;

    public static final int title_style=0x7f120454;

    private style() {}
  }

  public static final class xml {
    public static final int provider_paths=0x7f140000;

    private xml() {}
  }

}
