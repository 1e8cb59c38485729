package jp.co.sydatra.lansatra;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int lansaTraColorAccent = 2131100485;
        public static int lansaTraColorDetailBackground = 2131100486;
        public static int lansaTraColorOrigin = 2131100487;
        public static int lansaTraColorPrimary = 2131100488;
        public static int lansaTraColorPrimaryDark = 2131100489;
        public static int lansaTraColorText = 2131100490;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165270;
        public static int activity_vertical_margin = 2131165271;
        public static int fab_margin = 2131165339;
    }

    public static final class drawable {
        private drawable() {}

        public static int RFTranslucentParameter = 2131230760;
        public static int bg_dialog = 2131230865;
        public static int bg_primary_light = 2131230867;
        public static int bg_title = 2131230868;
        public static int bt_dialog_positive = 2131230883;
        public static int btn_bg_primary_dark = 2131230884;
    }

    public static final class id {
        private id() {}

        public static int btn_1 = 2131296519;
        public static int btn_2 = 2131296520;
        public static int btn_3 = 2131296521;
        public static int btn_close = 2131296523;
        public static int btn_downLoad = 2131296524;
        public static int btn_push = 2131296525;
        public static int button_gif_play = 2131296544;
        public static int button_play = 2131296552;
        public static int content_main = 2131296607;
        public static int controller_play = 2131296610;
        public static int detail_base_background = 2131296637;
        public static int dialog_video_over_view = 2131296662;
        public static int dialog_video_view = 2131296663;
        public static int image_01 = 2131296786;
        public static int image_02 = 2131296787;
        public static int image_03 = 2131296788;
        public static int image_04 = 2131296789;
        public static int image_gif = 2131296794;
        public static int image_item = 2131296795;
        public static int main_frame = 2131296985;
        public static int main_view_frame = 2131296986;
        public static int notif_play = 2131297100;
        public static int progressBar = 2131297225;
        public static int push_app_name = 2131297234;
        public static int push_image_area = 2131297235;
        public static int push_massage = 2131297236;
        public static int push_text = 2131297237;
        public static int push_text2 = 2131297238;
        public static int push_title = 2131297239;
        public static int reserve_title_view = 2131297249;
        public static int textView = 2131297450;
        public static int video_frame = 2131297506;
        public static int viewer_appendix_section_next_explain = 2131297564;
    }

    public static final class layout {
        private layout() {}

        public static int content_main = 2131492921;
        public static int dialog_layout = 2131492940;
        public static int image_area_gif = 2131492951;
        public static int image_area_horizntal = 2131492952;
        public static int image_area_one = 2131492953;
        public static int image_area_square = 2131492954;
        public static int image_area_vertical = 2131492955;
        public static int image_area_video = 2131492956;
        public static int image_area_wifi_confirm = 2131492957;
        public static int image_item = 2131492959;
        public static int notification_layout = 2131493089;
        public static int notification_layout_ex1 = 2131493090;
        public static int translicent_layout = 2131493169;
    }

    public static final class string {
        private string() {}

        public static int app_library_corporation_name = 2131886117;
        public static int btn_close = 2131886225;
        public static int btn_detail = 2131886226;
        public static int btn_download_confirm = 2131886227;
        public static int btn_ok = 2131886228;
        public static int btn_start_application = 2131886229;
        public static int massage_notifcation_open = 2131886883;
        public static int massage_notifcation_open_ditail = 2131886884;
        public static int massage_notifcation_open_line = 2131886885;
        public static int massage_notifcation_open_play = 2131886886;
        public static int notifcation_channel_info = 2131887022;
    }

    public static final class style {
        private style() {}

        public static int Theme_RFTranslucentBackground = 2131952332;
    }
}
