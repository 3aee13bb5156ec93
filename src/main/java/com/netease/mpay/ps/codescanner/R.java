package com.netease.mpay.ps.codescanner;

public final class R {
    public static final class style {
        public static final int NeteaseMpayCodeScanner_AlertDialog = 2131755832;
        public static final int NeteaseMpayCodeScanner_AlertDialog2 = 2131755833;
        public static final int NeteaseMpayCodeScanner_Login_ProgressDialog = 2131755834;
    }
    public static final class string {
        public static final int netease_mpay_ps_codescanner__attention = 2131689757;
        public static final int netease_mpay_ps_codescanner__cancel = 2131689758;
        public static final int netease_mpay_ps_codescanner__confirmed = 2131689759;
        public static final int netease_mpay_ps_codescanner__in_login_progress = 2131689760;
        public static final int netease_mpay_ps_codescanner__in_progress = 2131689761;
        public static final int netease_mpay_ps_codescanner__login_block = 2131689762;
        public static final int netease_mpay_ps_codescanner__login_cannot_support_cold_start = 2131689763;
        public static final int netease_mpay_ps_codescanner__login_confirms = 2131689764;
        public static final int netease_mpay_ps_codescanner__login_qrcode_confirm = 2131689765;
        public static final int netease_mpay_ps_codescanner__login_qrcode_scan_nopay = 2131689766;
        public static final int netease_mpay_ps_codescanner__login_qrcode_scan_retry = 2131689767;
        public static final int netease_mpay_ps_codescanner__login_retry = 2131689768;
        public static final int netease_mpay_ps_codescanner__network_err_client_protocol = 2131689769;
        public static final int netease_mpay_ps_codescanner__network_err_cmwap_bad_network = 2131689770;
        public static final int netease_mpay_ps_codescanner__network_err_data_parsing = 2131689771;
        public static final int netease_mpay_ps_codescanner__network_err_fetchurl_others = 2131689772;
        public static final int netease_mpay_ps_codescanner__network_err_illegal_param = 2131689773;
        public static final int netease_mpay_ps_codescanner__network_err_invalid_url_address = 2131689774;
        public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate = 2131689775;
        public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate_date_error = 2131689776;
        public static final int netease_mpay_ps_codescanner__network_err_param_encoding = 2131689777;
        public static final int netease_mpay_ps_codescanner__network_err_request_method = 2131689778;
        public static final int netease_mpay_ps_codescanner__network_err_server_read = 2131689779;
        public static final int netease_mpay_ps_codescanner__network_err_server_status = 2131689780;
        public static final int netease_mpay_ps_codescanner__retry = 2131689781;
        public static final int netease_mpay_ps_codescanner__scan_err_payment_uid = 2131689782;
        public static final int netease_mpay_ps_codescanner__scan_err_qrcode = 2131689783;
        public static final int netease_mpay_ps_codescanner__scancode_login_message = 2131689784;
        public static final int netease_mpay_ps_codescanner__scancode_login_remember_login_info = 2131689785;
        public static final int netease_mpay_ps_codescanner__scancode_login_title = 2131689786;
    }
    public static final class layout {
        public static final int netease_mpay_ps_codescanner__alerter = 2131493044;
        public static final int netease_mpay_ps_codescanner__auth = 2131493045;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog = 2131493046;
        public static final int netease_mpay_ps_codescanner__login_progress_dialog = 2131493047;
        public static final int netease_mpay_ps_codescanner__qrcode_login_checkbox_content = 2131493048;
    }
    public static final class id {
        public static final int netease_mpay_ps_codescanner__alert_footer = 2131296847;
        public static final int netease_mpay_ps_codescanner__alert_message = 2131296848;
        public static final int netease_mpay_ps_codescanner__alert_negative = 2131296849;
        public static final int netease_mpay_ps_codescanner__alert_positive = 2131296850;
        public static final int netease_mpay_ps_codescanner__alert_selector = 2131296851;
        public static final int netease_mpay_ps_codescanner__alert_title = 2131296852;
        public static final int netease_mpay_ps_codescanner__btn_divider = 2131296853;
        public static final int netease_mpay_ps_codescanner__button_dividing_line = 2131296854;
        public static final int netease_mpay_ps_codescanner__cancel = 2131296855;
        public static final int netease_mpay_ps_codescanner__confirm = 2131296856;
        public static final int netease_mpay_ps_codescanner__loading = 2131296857;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog = 2131296858;
        public static final int netease_mpay_ps_codescanner__login_text = 2131296859;
        public static final int netease_mpay_ps_codescanner__qrcode_login_checkbox_content = 2131296860;
        public static final int netease_mpay_ps_codescanner__remember_login_info = 2131296861;
        public static final int netease_mpay_ps_codescanner__remember_selected = 2131296862;
        public static final int netease_mpay_ps_codescanner__remember_unselected = 2131296863;
    }
    public static final class drawable {
        public static final int netease_mpay_ps_codescanner__alert_dialog_background = 2131231041;
        public static final int netease_mpay_ps_codescanner__alert_dialog_left_button = 2131231042;
        public static final int netease_mpay_ps_codescanner__alert_dialog_left_button_state_pressed = 2131231043;
        public static final int netease_mpay_ps_codescanner__alert_dialog_right_button = 2131231044;
        public static final int netease_mpay_ps_codescanner__alert_dialog_right_button_state_pressed = 2131231045;
        public static final int netease_mpay_ps_codescanner__alert_dialog_single_button = 2131231046;
        public static final int netease_mpay_ps_codescanner__alert_dialog_single_button_state_pressed = 2131231047;
        public static final int netease_mpay_ps_codescanner__btn_02 = 2131231048;
        public static final int netease_mpay_ps_codescanner__btn_03 = 2131231049;
        public static final int netease_mpay_ps_codescanner__icon_checkbox_selected = 2131231050;
        public static final int netease_mpay_ps_codescanner__icon_checkbox_unselected = 2131231051;
        public static final int netease_mpay_ps_codescanner__img_bg_02 = 2131231060;
        public static final int netease_mpay_ps_codescanner__img_btn_02_normal = 2131231052;
        public static final int netease_mpay_ps_codescanner__img_btn_02_pressed = 2131231053;
        public static final int netease_mpay_ps_codescanner__img_btn_03_normal = 2131231054;
        public static final int netease_mpay_ps_codescanner__img_btn_03_pressed = 2131231055;
        public static final int netease_mpay_ps_codescanner__img_checkbox_selected_normal = 2131231056;
        public static final int netease_mpay_ps_codescanner__img_checkbox_selected_pressed = 2131231057;
        public static final int netease_mpay_ps_codescanner__img_checkbox_unselected_normal = 2131231058;
        public static final int netease_mpay_ps_codescanner__img_checkbox_unselected_pressed = 2131231059;
    }
    public static final class dimen {
        public static final int netease_mpay_ps_codescanner__alert_dialog_button_height = 2131165737;
        public static final int netease_mpay_ps_codescanner__btn_height = 2131165738;
        public static final int netease_mpay_ps_codescanner__btn_width = 2131165739;
        public static final int netease_mpay_ps_codescanner__dialog_max_text_height = 2131165740;
        public static final int netease_mpay_ps_codescanner__dialog_min_text_height = 2131165741;
        public static final int netease_mpay_ps_codescanner__dialog_width = 2131165742;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_button_margin_top = 2131165743;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_corner = 2131165744;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_margin_top = 2131165745;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_text = 2131165746;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_left = 2131165747;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_right = 2131165748;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_top = 2131165749;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_title_text = 2131165750;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_width = 2131165751;
        public static final int netease_mpay_ps_codescanner__login_panel_padding_horizontal = 2131165752;
        public static final int netease_mpay_ps_codescanner__login_panel_padding_vertical = 2131165753;
        public static final int netease_mpay_ps_codescanner__login_scancode_err_dialog_width = 2131165754;
        public static final int netease_mpay_ps_codescanner__login_text_normal = 2131165755;
        public static final int netease_mpay_ps_codescanner__space_10 = 2131165756;
        public static final int netease_mpay_ps_codescanner__space_15 = 2131165757;
        public static final int netease_mpay_ps_codescanner__space_2 = 2131165758;
        public static final int netease_mpay_ps_codescanner__space_20 = 2131165759;
        public static final int netease_mpay_ps_codescanner__space_5 = 2131165760;
        public static final int netease_mpay_ps_codescanner__text_size_13 = 2131165761;
        public static final int netease_mpay_ps_codescanner__text_size_15 = 2131165762;
    }
    public static final class color {
        public static final int netease_mpay_ps_codescanner__alert_background_color = 2131099921;
        public static final int netease_mpay_ps_codescanner__alert_button_font_color = 2131099922;
        public static final int netease_mpay_ps_codescanner__alert_divider_color = 2131099923;
        public static final int netease_mpay_ps_codescanner__alert_message_color = 2131099924;
        public static final int netease_mpay_ps_codescanner__background_color_black_transparent_09 = 2131099925;
        public static final int netease_mpay_ps_codescanner__button_white_background_pressed_color = 2131099926;
        public static final int netease_mpay_ps_codescanner__color_black_transparent_09 = 2131099927;
        public static final int netease_mpay_ps_codescanner__color_gray_66 = 2131099928;
        public static final int netease_mpay_ps_codescanner__color_green = 2131099929;
        public static final int netease_mpay_ps_codescanner__color_white = 2131099930;
        public static final int netease_mpay_ps_codescanner__font_color_gray = 2131099931;
    }
}
