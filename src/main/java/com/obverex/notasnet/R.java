package com.obverex.notasnet;

public final class R {

    public static final class color {
        public static int Gris = 2131034112;
        public static int Transparente = 2131034113;
        public static int back_button = 2131034143;
        public static int background = 2131034144;
        public static int background_ico_menu = 2131034147;
        public static int background_web = 2131034150;
        public static int bars = 2131034151;
        public static int blanco = 2131034152;
        public static int blancosub = 2131034153;
        public static int blancot = 2131034154;
        public static int blancotrans = 2131034155;
        public static int caldroid_333 = 2131034164;
        public static int caldroid_555 = 2131034165;
        public static int caldroid_black = 2131034166;
        public static int caldroid_darker_gray = 2131034167;
        public static int caldroid_gray = 2131034168;
        public static int caldroid_holo_blue_dark = 2131034169;
        public static int caldroid_holo_blue_light = 2131034170;
        public static int caldroid_light_red = 2131034171;
        public static int caldroid_lighter_gray = 2131034172;
        public static int caldroid_middle_gray = 2131034173;
        public static int caldroid_sky_blue = 2131034174;
        public static int caldroid_transparent = 2131034175;
        public static int caldroid_white = 2131034176;
        public static int colorAccent = 2131034181;
        public static int colorBlank = 2131034182;
        public static int colorPrimary = 2131034183;
        public static int colorPrimaryDark = 2131034184;
        public static int default_background = 2131034185;
        public static int default_text = 2131034186;
        public static int disable_background = 2131034204;
        public static int divider = 2131034205;
        public static int fondoOpaco = 2131034208;
        public static int gray = 2131034211;
        public static int grey = 2131034212;
        public static int gris = 2131034213;
        public static int line_spacing = 2131034216;
        public static int redT144 = 2131034266;
        public static int saturday_background = 2131034269;
        public static int saturday_text = 2131034270;
        public static int select_background = 2131034275;
        public static int sunday_background = 2131034276;
        public static int sunday_text = 2131034277;
        public static int transparent = 2131034286;
        public static int white = 2131034290;
        public static int white2 = 2131034291;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_back = 2131165279;
        public static int circular = 2131165280;
        public static int custom_progressbar = 2131165281;
        public static int ic_action_name = 2131165288;
        public static int ic_launcher_background = 2131165289;
        public static int ic_launcher_foreground = 2131165290;
        public static int ic_left_arrow = 2131165291;
        public static int ic_stat_name = 2131165295;
        public static int launcher_round = 2131165296;
        public static int nnet_logo_splash = 2131165300;
        public static int splash = 2131165313;

        private drawable() {
        }
    }

    public static final class id {
        public static int background = 2131230785;
        public static int bar = 2131230786;
        public static int btn_back = 2131230791;
        public static int progressBar = 2131230882;
        public static int txt_view = 2131230968;
        public static int webview = 2131230981;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_external_link = 2131427356;
        public static int activity_main = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_round = 2131492867;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int default_notification_channel_id = 2131558434;
        public static int default_notification_channel_name = 2131558435;
        public static int default_web_client_id = 2131558436;
        public static int firebase_database_url = 2131558440;
        public static int gcm_defaultSenderId = 2131558441;
        public static int google_api_key = 2131558442;
        public static int google_app_id = 2131558443;
        public static int google_crash_reporting_api_key = 2131558444;
        public static int google_storage_bucket = 2131558445;
        public static int project_id = 2131558453;
        public static int title_activity_scanner = 2131558456;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131623942;
        public static int AppTheme_NoActionBar = 2131623943;
        public static int SplashTheme = 2131624167;
        public static int SplashTheme2 = 2131624168;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131755008;
        public static int provider_paths = 2131755009;

        private xml() {
        }
    }

    private R() {
    }
}
