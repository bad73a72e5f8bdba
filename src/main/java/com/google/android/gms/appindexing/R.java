package com.google.android.gms.appindexing;

public final class R {
    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 2131099664;
        public static final int common_android_wear_update_text = 2131099665;
        public static final int common_android_wear_update_title = 2131099666;
        public static final int common_google_play_services_api_unavailable_text = 2131099667;
        public static final int common_google_play_services_enable_button = 2131099668;
        public static final int common_google_play_services_enable_text = 2131099669;
        public static final int common_google_play_services_enable_title = 2131099670;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099671;
        public static final int common_google_play_services_install_button = 2131099672;
        public static final int common_google_play_services_install_text_phone = 2131099673;
        public static final int common_google_play_services_install_text_tablet = 2131099674;
        public static final int common_google_play_services_install_title = 2131099675;
        public static final int common_google_play_services_invalid_account_text = 2131099676;
        public static final int common_google_play_services_invalid_account_title = 2131099677;
        public static final int common_google_play_services_needs_enabling_title = 2131099678;
        public static final int common_google_play_services_network_error_text = 2131099679;
        public static final int common_google_play_services_network_error_title = 2131099680;
        public static final int common_google_play_services_notification_needs_update_title = 2131099681;
        public static final int common_google_play_services_notification_ticker = 2131099682;
        public static final int common_google_play_services_sign_in_failed_text = 2131099683;
        public static final int common_google_play_services_sign_in_failed_title = 2131099684;
        public static final int common_google_play_services_unknown_issue = 2131099685;
        public static final int common_google_play_services_unsupported_text = 2131099686;
        public static final int common_google_play_services_unsupported_title = 2131099687;
        public static final int common_google_play_services_update_button = 2131099688;
        public static final int common_google_play_services_update_text = 2131099689;
        public static final int common_google_play_services_update_title = 2131099690;
        public static final int common_google_play_services_updating_text = 2131099691;
        public static final int common_google_play_services_updating_title = 2131099692;
        public static final int common_open_on_phone = 2131099693;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099726;
        public static final int auth_google_play_services_client_google_display_name = 2131099727;
        public static final int common_signin_button_text = 2131099728;
        public static final int common_signin_button_text_long = 2131099729;
        public static final int create_calendar_message = 2131099730;
        public static final int create_calendar_title = 2131099731;
        public static final int decline = 2131099732;
        public static final int store_picture_message = 2131099733;
        public static final int store_picture_title = 2131099734;
        public static final int accept = 2131099725;
    }

    public static final class attr {
        public static final int imageAspectRatio = 2130771994;
        public static final int imageAspectRatioAdjust = 2130771993;
        public static final int circleCrop = 2130771995;
        public static final int cameraZoom = 2130772001;
        public static final int zOrderOnTop = 2130772010;
        public static final int ambientEnabled = 2130772012;
        public static final int cameraTargetLat = 2130771998;
        public static final int useViewLifecycle = 2130772009;
        public static final int cameraBearing = 2130771997;
        public static final int uiZoomGestures = 2130772008;
        public static final int mapType = 2130771996;
        public static final int uiMapToolbar = 2130772011;
        public static final int cameraTargetLng = 2130771999;
        public static final int cameraTilt = 2130772000;
        public static final int uiCompass = 2130772003;
        public static final int uiScrollGestures = 2130772005;
        public static final int liteMode = 2130772002;
        public static final int uiZoomControls = 2130772007;
        public static final int adSize = 2130771979;
        public static final int adSizes = 2130771980;
        public static final int uiTiltGestures = 2130772006;
        public static final int uiRotateGestures = 2130772004;
        public static final int adUnitId = 2130771981;
    }

    public static final class drawable {
        public static final int common_ic_googleplayservices = 2130837564;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837567;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837568;
        public static final int common_signin_btn_icon_disabled_light = 2130837569;
        public static final int common_signin_btn_icon_light = 2130837572;
        public static final int common_signin_btn_icon_normal_light = 2130837574;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837579;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837580;
        public static final int common_signin_btn_text_focus_light = 2130837583;
        public static final int common_signin_btn_text_light = 2130837584;
        public static final int common_signin_btn_text_normal_dark = 2130837585;
        public static final int powered_by_google_dark = 2130837617;
        public static final int powered_by_google_light = 2130837618;
        public static final int common_signin_btn_icon_disabled_dark = 2130837566;
        public static final int common_signin_btn_text_pressed_dark = 2130837587;
        public static final int common_full_open_on_phone = 2130837563;
        public static final int common_signin_btn_icon_normal_dark = 2130837573;
        public static final int common_signin_btn_icon_pressed_light = 2130837576;
        public static final int common_signin_btn_text_disabled_dark = 2130837578;
        public static final int common_signin_btn_text_pressed_light = 2130837588;
        public static final int common_signin_btn_text_normal_light = 2130837586;
        public static final int common_signin_btn_text_disabled_light = 2130837581;
        public static final int common_signin_btn_icon_pressed_dark = 2130837575;
        public static final int common_signin_btn_icon_dark = 2130837565;
        public static final int common_signin_btn_icon_focus_light = 2130837571;
        public static final int common_signin_btn_text_focus_dark = 2130837582;
        public static final int common_signin_btn_icon_focus_dark = 2130837570;
    }

    public static final class id {
        public static final int none = 2131427330;
        public static final int adjust_height = 2131427328;
        public static final int hybrid = 2131427331;
        public static final int adjust_width = 2131427329;
        public static final int normal = 2131427332;
        public static final int terrain = 2131427334;
        public static final int satellite = 2131427333;
    }

    public static final class color {
        public static final int common_signin_btn_text_light = 2131230752;
        public static final int common_signin_btn_default_background = 2131230745;
        public static final int common_signin_btn_dark_text_pressed = 2131230744;
        public static final int common_signin_btn_light_text_default = 2131230746;
        public static final int common_signin_btn_dark_text_default = 2131230741;
        public static final int common_signin_btn_text_dark = 2131230751;
        public static final int common_action_bar_splitter = 2131230740;
        public static final int common_signin_btn_light_text_pressed = 2131230749;
        public static final int common_signin_btn_light_text_focused = 2131230748;
        public static final int common_signin_btn_light_text_disabled = 2131230747;
        public static final int common_signin_btn_dark_text_focused = 2131230743;
        public static final int common_signin_btn_dark_text_disabled = 2131230742;
    }

    public static final class raw {
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361793;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131165218;
    }

    public static final class styleable {
        public static final int AdsAttrs_adUnitId = 2;
        public static final int AdsAttrs_adSizes = 1;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int[] LoadingImageView = new int[] { 2130771993, 2130771994, 2130771995 };
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int[] AdsAttrs = new int[] { 2130771979, 2130771980, 2130771981 };
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int AdsAttrs_adSize = 0;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] MapAttrs = new int[] { 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012 };
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_cameraTargetLat = 2;
    }
}
