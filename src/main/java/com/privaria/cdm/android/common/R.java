package com.privaria.cdm.android.common;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int default_img=0x7f02006e;
        public static final int ee_1=0x7f020076;
        public static final int ee_10=0x7f020077;
        public static final int ee_11=0x7f020078;
        public static final int ee_12=0x7f020079;
        public static final int ee_13=0x7f02007a;
        public static final int ee_14=0x7f02007b;
        public static final int ee_15=0x7f02007c;
        public static final int ee_16=0x7f02007d;
        public static final int ee_17=0x7f02007e;
        public static final int ee_18=0x7f02007f;
        public static final int ee_19=0x7f020080;
        public static final int ee_2=0x7f020081;
        public static final int ee_20=0x7f020082;
        public static final int ee_21=0x7f020083;
        public static final int ee_22=0x7f020084;
        public static final int ee_23=0x7f020085;
        public static final int ee_24=0x7f020086;
        public static final int ee_25=0x7f020087;
        public static final int ee_26=0x7f020088;
        public static final int ee_27=0x7f020089;
        public static final int ee_28=0x7f02008a;
        public static final int ee_29=0x7f02008b;
        public static final int ee_3=0x7f02008c;
        public static final int ee_30=0x7f02008d;
        public static final int ee_31=0x7f02008e;
        public static final int ee_32=0x7f02008f;
        public static final int ee_33=0x7f020090;
        public static final int ee_34=0x7f020091;
        public static final int ee_35=0x7f020092;
        public static final int ee_4=0x7f020093;
        public static final int ee_5=0x7f020094;
        public static final int ee_6=0x7f020095;
        public static final int ee_7=0x7f020096;
        public static final int ee_8=0x7f020097;
        public static final int ee_9=0x7f020098;
        public static final int empty_image_big=0x7f020099;
        public static final int empty_image_small=0x7f02009a;
    }
    public static final class id {
        public static final int TimePicker=0x7f09005a;
        public static final int apply=0x7f090059;
        public static final int head_contentLayout=0x7f0900e4;
        public static final int head_progressBar=0x7f0900e5;
        public static final int head_tipsTextView=0x7f0900e6;
        public static final int startDatePicker=0x7f090058;
    }
    public static final class layout {
        public static final int custom_date_dialog=0x7f030018;
        public static final int custom_time_dialog=0x7f030019;
        public static final int pull_chat_list_head=0x7f030039;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int changepwd_fail=0x7f060003;
        public static final int changepwd_sucess=0x7f060004;
        public static final int create_document_fail=0x7f06001c;
        public static final int create_patient_fail=0x7f060011;
        public static final int create_patient_success=0x7f060012;
        public static final int delete_fail=0x7f060016;
        public static final int delete_patient_fail=0x7f060013;
        public static final int delete_patient_success=0x7f060014;
        public static final int delete_success=0x7f060015;
        public static final int get_fail=0x7f06001a;
        public static final int get_patient_fail=0x7f06000d;
        public static final int get_patient_success=0x7f06000e;
        public static final int get_pin_fail=0x7f060006;
        public static final int get_pin_success=0x7f060007;
        public static final int get_success=0x7f06001b;
        public static final int get_user_profile_fail=0x7f060008;
        public static final int get_user_profile_success=0x7f060009;
        public static final int getfollowlist_failed=0x7f060017;
        public static final int login_fail=0x7f060005;
        public static final int network_fail=0x7f06000c;
        public static final int operate_fail=0x7f06001f;
        public static final int operate_success=0x7f06001e;
        public static final int register_fail=0x7f060001;
        public static final int register_sucess=0x7f060002;
        public static final int rest_error_code_1001=0x7f060021;
        public static final int rest_error_code_1002=0x7f060022;
        public static final int rest_error_code_1003=0x7f060023;
        public static final int rest_error_code_1004=0x7f060024;
        public static final int rest_error_code_1005=0x7f060025;
        public static final int rest_error_code_1006=0x7f060026;
        public static final int rest_error_code_1007=0x7f060027;
        public static final int rest_error_code_1008=0x7f060028;
        public static final int rest_error_code_1009=0x7f060029;
        public static final int rest_error_code_2001=0x7f06002a;
        public static final int rest_error_code_2002=0x7f06002b;
        public static final int rest_error_code_2003=0x7f06002c;
        public static final int rest_error_code_2004=0x7f06002d;
        public static final int rest_error_code_2005=0x7f06002e;
        public static final int rest_error_code_2006=0x7f06002f;
        public static final int rest_error_code_2007=0x7f060030;
        public static final int rest_error_code_2101=0x7f060031;
        public static final int rest_error_code_2102=0x7f060032;
        public static final int rest_error_code_2103=0x7f060033;
        public static final int rest_error_code_2105=0x7f060034;
        public static final int rest_error_code_2106=0x7f060035;
        public static final int rest_error_code_2107=0x7f060036;
        public static final int rest_error_code_2109=0x7f060037;
        public static final int rest_error_code_2110=0x7f060038;
        public static final int rest_error_code_2111=0x7f060039;
        public static final int rest_error_code_2112=0x7f06003a;
        public static final int rest_error_code_2202=0x7f06003b;
        public static final int rest_error_code_2203=0x7f06003c;
        public static final int rest_error_code_2205=0x7f06003d;
        public static final int rest_error_code_2206=0x7f06003e;
        public static final int rest_error_code_2207=0x7f06003f;
        public static final int rest_error_code_2208=0x7f060040;
        public static final int rest_error_code_401=0x7f060020;
        public static final int rest_error_code_6010=0x7f060041;
        public static final int rest_error_code_6011=0x7f060042;
        public static final int rest_error_code_6012=0x7f060043;
        public static final int rest_error_code_6013=0x7f060044;
        public static final int save_fail=0x7f060018;
        public static final int save_success=0x7f060019;
        public static final int update_document_fail=0x7f06001d;
        public static final int update_patient_fail=0x7f06000f;
        public static final int update_patient_success=0x7f060010;
        public static final int update_user_profile_fail=0x7f06000a;
        public static final int update_user_profile_success=0x7f06000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
}
