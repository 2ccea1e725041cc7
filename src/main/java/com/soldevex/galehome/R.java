package com.soldevex.galehome;

public final class R {

    public static final class anim {
        public static final int appview_shake1 = 2130968576;
        public static final int appview_shake2 = 2130968577;
        public static final int appview_shake3 = 2130968578;
        public static final int appview_shake4 = 2130968579;
        public static final int appview_shake5 = 2130968580;
        public static final int draged_cell_hiden = 2130968581;
        public static final int draged_cell_show = 2130968582;
        public static final int fade = 2130968583;
        public static final int folder_hide = 2130968584;
        public static final int folder_show = 2130968585;
        public static final int hit_out = 2130968586;
        public static final int layout_random_fade = 2130968587;
        public static final int zoom_enter = 2130968588;
    }

    public static final class array {
        public static final int custom_bg_entries = 2131165184;
        public static final int custom_bg_entryvalus = 2131165185;
        public static final int gallery_animtype_entries = 2131165188;
        public static final int gallery_animtype_entryvalus = 2131165189;
        public static final int screen_sleep_entries = 2131165186;
        public static final int screen_sleep_entryvalus = 2131165187;
    }

    public static final class attr {
        public static final int backgroundColor = 2130771968;
        public static final int backgroundTransparent = 2130771970;
        public static final int textColor = 2130771969;
    }

    public static final class color {
        public static final int cell_layout_color = 2131230722;
        public static final int cell_name_color = 2131230720;
        public static final int cell_shadow_color = 2131230721;
    }

    public static final class drawable {
        public static final int bg = 2130837504;
        public static final int cell_cover = 2130837505;
        public static final int cell_folder_bg = 2130837506;
        public static final int cell_folder_focused_bg = 2130837507;
        public static final int currentscreen = 2130837508;
        public static final int favbg1 = 2130837509;
        public static final int folder_bg = 2130837510;
        public static final int folder_bunder_right_left = 2130837511;
        public static final int folder_bundle_bottm = 2130837512;
        public static final int folder_cover = 2130837513;
        public static final int folder_input_bg = 2130837514;
        public static final int folder_input_content = 2130837515;
        public static final int icon = 2130837516;
        public static final int killapp = 2130837517;
        public static final int namebg = 2130837518;
        public static final int normalscreen = 2130837519;
        public static final int refresh = 2130837520;
        public static final int screenbg_focus = 2130837521;
        public static final int shendian = 2130837522;
        public static final int sort = 2130837523;
        public static final int walkerdot_home_normal1 = 2130837524;
        public static final int walkerdot_home_normal2 = 2130837525;
        public static final int walkerdot_normal = 2130837526;
        public static final int walkerdot_normal1 = 2130837527;
        public static final int zoom_exit = 2130837528;
    }

    public static final class id {
        public static final int ScrollView = 2131361817;
        public static final int app = 2131361810;
        public static final int appIcon = 2131361811;
        public static final int cell_icon = 2131361794;
        public static final int cell_killBtn = 2131361795;
        public static final int cell_layout = 2131361792;
        public static final int cell_name = 2131361793;
        public static final int description = 2131361815;
        public static final int dialogseekbar_checkbox = 2131361796;
        public static final int dialogseekbar_seekbar = 2131361797;
        public static final int dialogseekbar_value = 2131361798;
        public static final int dragappview = 2131361809;
        public static final int favorite_rl = 2131361807;
        public static final int feedback_age_spinner = 2131361823;
        public static final int feedback_content = 2131361822;
        public static final int feedback_gender_spinner = 2131361824;
        public static final int feedback_submit = 2131361825;
        public static final int feedback_title = 2131361821;
        public static final int feedback_umeng_title = 2131361820;
        public static final int folder_bottom_img = 2131361803;
        public static final int folder_bound_left = 2131361800;
        public static final int folder_bound_right = 2131361802;
        public static final int folder_container = 2131361801;
        public static final int folder_input_edittext = 2131361805;
        public static final int folder_layout = 2131361799;
        public static final int folder_title = 2131361804;
        public static final int notification = 2131361813;
        public static final int progress_bar = 2131361816;
        public static final int progress_text = 2131361812;
        public static final int rootId = 2131361818;
        public static final int root_ly = 2131361806;
        public static final int screen_flag_ly = 2131361808;
        public static final int title = 2131361814;
        public static final int umengBannerTop = 2131361819;
    }

    public static final class layout {
        public static final int cell_layout = 2130903040;
        public static final int dialogseekbar_preference = 2130903041;
        public static final int folder_layout = 2130903042;
        public static final int main = 2130903043;
        public static final int umeng_download_notification = 2130903044;
        public static final int umeng_feedback = 2130903045;
    }

    public static final class raw {
        public static final int appinfos = 2131099648;
    }

    public static final class string {
        public static final int about_applehome = 2131296297;
        public static final int app_name = 2131296257;
        public static final int btn_agree = 2131296273;
        public static final int btn_disagree = 2131296274;
        public static final int cantremovelastfav = 2131296316;
        public static final int findnomarket = 2131296295;
        public static final int findnoqsb = 2131296272;
        public static final int hello = 2131296256;
        public static final int key_closeBT = 2131296307;
        public static final int key_closeGPRS = 2131296305;
        public static final int key_closeWIFI = 2131296306;
        public static final int key_custom_bg = 2131296299;
        public static final int key_display_settings = 2131296310;
        public static final int key_double_launcher = 2131296300;
        public static final int key_feedback = 2131296304;
        public static final int key_onekeysave_energy = 2131296311;
        public static final int key_screen_brightness = 2131296309;
        public static final int key_screen_sleep_time = 2131296308;
        public static final int key_set_systembg = 2131296303;
        public static final int key_single_process = 2131296301;
        public static final int key_swicthanimtype = 2131296313;
        public static final int key_update = 2131296302;
        public static final int key_use_systembg = 2131296298;
        public static final int key_wireless_settings = 2131296312;
        public static final int menu_app_settings = 2131296269;
        public static final int menu_appswall = 2131296325;
        public static final int menu_commentary = 2131296326;
        public static final int menu_marketcommentary = 2131296260;
        public static final int menu_onekey_powersave = 2131296270;
        public static final int menu_refresh = 2131296271;
        public static final int menu_search = 2131296267;
        public static final int menu_share = 2131296259;
        public static final int menu_sort = 2131296266;
        public static final int menu_sortbycustdef = 2131296265;
        public static final int menu_sortbyfreq = 2131296264;
        public static final int menu_sortbyname = 2131296261;
        public static final int menu_sortbysize = 2131296262;
        public static final int menu_sortbytime = 2131296263;
        public static final int menu_sys_settings = 2131296268;
        public static final int settings = 2131296258;
        public static final int share_subject = 2131296322;
        public static final int share_text = 2131296323;
        public static final int share_title = 2131296324;
        public static final int sortbycustomdef = 2131296321;
        public static final int sortbyinsttime = 2131296319;
        public static final int sortbyname = 2131296317;
        public static final int sortbypkgsize = 2131296318;
        public static final int sortbyusedrate = 2131296320;
        public static final int sum_display_settings = 2131296281;
        public static final int sum_feedback = 2131296288;
        public static final int sum_off_double_launcher = 2131296284;
        public static final int sum_off_single_process = 2131296278;
        public static final int sum_on_double_launcher = 2131296283;
        public static final int sum_on_single_process = 2131296277;
        public static final int switchtolaunchermode = 2131296315;
        public static final int title_about = 2131296293;
        public static final int title_app_setting = 2131296290;
        public static final int title_bg_setting = 2131296292;
        public static final int title_choose_animtype = 2131296296;
        public static final int title_choose_switch_anim = 2131296314;
        public static final int title_display_settings = 2131296280;
        public static final int title_double_launcher = 2131296282;
        public static final int title_feedback = 2131296287;
        public static final int title_launcher_mode = 2131296291;
        public static final int title_onekeysave_energy = 2131296275;
        public static final int title_save_energy_setting = 2131296289;
        public static final int title_set_systembg = 2131296285;
        public static final int title_single_process = 2131296276;
        public static final int title_swicth_anim = 2131296294;
        public static final int title_update = 2131296286;
        public static final int title_wireless_settings = 2131296279;
    }

    public static final class styleable {
        public static final int net_youmi_android_AdView_backgroundColor = 0;
        public static final int net_youmi_android_AdView_backgroundTransparent = 2;
        public static final int net_youmi_android_AdView_textColor = 1;
        public static final int[] net_youmi_android_AdView = {R.attr.backgroundColor, R.attr.textColor, R.attr.backgroundTransparent};
    }

    public static final class xml {
        public static final int settings = 2131034112;
    }
}
