package com.netease.messiah;

/**  自动生成的包装类 */
public final class R {
    /** 构造函数 */
    private R() {
    }

    public static final class anim {
        /** 渐隐 */
        public static int gradually_hide = 2130771997;

        /** 渐显 */
        public static int gradually_show = 2130771998;

        /** 构造函数 */
        private anim() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099724;
        public static int messiah_color_black = 2131099737;

        private color() {}
    }

    public static final class drawable {
        public static int backbtn = 2131230807;
        public static int black = 2131230808;
        public static int crop__divider = 2131230817;
        public static int crop__ic_cancel = 2131230818;
        public static int crop__ic_done = 2131230819;
        public static int crop__selectable_background = 2131230820;
        public static int crop__texture = 2131230821;
        public static int crop__tile = 2131230822;
        public static int delete = 2131230823;
        public static int engine_splash = 2131230830;
        public static int ic_launcher = 2131230831;
        public static int ic_launcher_background = 2131230832;
        public static int logo_splash = 2131230836;
        public static int logo_splash1 = 2131230837;
        public static int logo_splash2 = 2131230838;
        public static int logo_splash_all = 2131230839;
        public static int logo_splash_health = 2131230840;
        public static int netease_mpay__assistant_background = 2131230844;
        public static int notify_large_icon = 2131230856;
        public static int notify_small_icon = 2131230858;
        public static int round_icon = 2131230859;
        public static int sdk_startup_logo = 2131230860;
        public static int skip_button = 2131230861;
        public static int skip_button_down = 2131230862;
        public static int skip_button_style = 2131230863;
        public static int square_icon = 2131230864;
        public static int uni_gm_back = 2131230882;
        public static int uni_gm_c = 2131230883;
        public static int uni_gm_c_p = 2131230884;
        public static int uni_gm_c_s = 2131230885;
        public static int uni_gm_close = 2131230886;
        public static int uni_gm_f_alert_dialog_bg = 2131230887;
        public static int uni_gm_f_baoxiang = 2131230888;
        public static int uni_gm_f_close = 2131230889;
        public static int uni_gm_f_expand_bg = 2131230890;
        public static int uni_gm_f_icon = 2131230891;
        public static int uni_gm_f_icon_press = 2131230892;
        public static int uni_gm_f_jingling = 2131230893;
        public static int uni_gm_f_libao = 2131230894;
        public static int uni_gm_f_luntan = 2131230895;
        public static int uni_gm_f_red = 2131230896;
        public static int uni_gm_f_xiaoxi = 2131230897;
        public static int uni_gm_f_zhuanshu = 2131230898;
        public static int uni_gm_l_b = 2131230899;
        public static int uni_gm_l_b_p = 2131230900;
        public static int uni_gm_l_b_s = 2131230901;
        public static int uni_gm_l_q = 2131230902;
        public static int uni_gm_l_q_p = 2131230903;
        public static int uni_gm_l_q_s = 2131230904;
        public static int uni_gm_p_b = 2131230905;
        public static int uni_gm_p_b_p = 2131230906;
        public static int uni_gm_p_b_s = 2131230907;
        public static int uni_gm_p_q = 2131230908;
        public static int uni_gm_p_q_p = 2131230909;
        public static int uni_gm_p_q_s = 2131230910;
        public static int uni_gm_r = 2131230911;
        public static int uni_gm_r_p = 2131230912;
        public static int uni_gm_r_s = 2131230913;

        private drawable() {}
    }

    public static final class id {
        public static int amap = 2131296319;
        public static int button = 2131296333;
        public static int button1 = 2131296334;
        public static int clear_txt = 2131296345;
        public static int edit_text = 2131296370;
        public static int img_splash = 2131296395;
        public static int layout = 2131296402;
        public static int linearlayout = 2131296406;
        public static int patchprogress = 2131296434;
        public static int patchrepair = 2131296435;
        public static int patchtip = 2131296436;
        public static int relativeLayout = 2131296443;
        public static int rootLayout = 2131296447;
        public static int surfaceView1 = 2131296492;
        public static int textView = 2131296512;

        private id() {}
    }

    public static final class layout {
        public static int amapview = 2131492892;
        public static int inputview = 2131492912;
        public static int inputview2 = 2131492913;
        public static int splashdialog = 2131492934;
        public static int splashlogo = 2131492935;
        public static int videoview = 2131492947;
        public static int webview = 2131492948;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {}
    }

    public static final class raw {
        public static int notify1 = 2131623936;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int backButton = 2131689502;
        public static int messiah_cancel = 2131689525;
        public static int messiah_clear = 2131689526;
        public static int messiah_confirm = 2131689527;
        public static int messiah_exit_btn = 2131689528;
        public static int messiah_exit_content = 2131689529;
        public static int messiah_exit_title = 2131689530;
        public static int messiah_pick_from_camera = 2131689531;
        public static int messiah_pick_from_library = 2131689532;
        public static int messiah_pick_image = 2131689533;
        public static int messiah_resume = 2131689534;
        public static int push_permission_goto = 2131689541;
        public static int push_permission_refused = 2131689542;
        public static int push_permission_request = 2131689543;
        public static int skipButton = 2131689545;

        private string() {}
    }

    public static final class style {
        public static int MessiahAlertDialogStyle = 2131755214;
        public static int MessiahCompatAlertDialogStyle = 2131755215;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131755352;

        private style() {}
    }

    public static final class xml {
        public static int filepaths = 2131886080;

        private xml() {}
    }
}
