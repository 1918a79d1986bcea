package com.sysato;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131820574;
        public static int default_web_client_id = 2131820612;
        public static int gcm_defaultSenderId = 2131820622;
        public static int google_api_key = 2131820623;
        public static int google_app_id = 2131820624;
        public static int google_crash_reporting_api_key = 2131820625;
        public static int google_storage_bucket = 2131820626;
        public static int project_id = 2131820750;
        public static int test_banner_ad_unit_id = 2131820765;

        private string() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131623936;

        private navigation() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }

    public static final class style {
        public static int Base_Theme_SysaTo = 2131886200;
        public static int MyTextStyle = 2131886391;
        public static int Theme_SysaTo = 2131886712;

        private style() {
        }
    }

    public static final class raw {
        public static int krishna = 2131755009;
        public static int radha = 2131755010;
        public static int radhajapnew = 2131755011;
        public static int radhaji28name = 2131755012;

        private raw() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int about_team = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int fragment_about = 2131427378;
        public static int fragment_audio_list = 2131427379;
        public static int fragment_home = 2131427380;
        public static int fragment_home_one = 2131427381;
        public static int fragment_leaderboard = 2131427382;
        public static int fragment_privacy_policy = 2131427383;
        public static int fragment_profile = 2131427384;
        public static int item_audio = 2131427387;
        public static int item_leaderboard = 2131427388;
        public static int item_top_user = 2131427389;
        public static int native_ad_layout = 2131427442;
        public static int native_ad_layout_jap = 2131427443;
        public static int speech_recognizer_fragment = 2131427454;

        private layout() {
        }
    }

    public static final class id {
        public static int adContainerBottom = 2131230791;
        public static int adContainerTop = 2131230792;
        public static int ad_app_icon = 2131230793;
        public static int ad_body = 2131230794;
        public static int ad_call_to_action = 2131230795;
        public static int ad_headline = 2131230796;
        public static int ad_media = 2131230797;
        public static int audioBottomImage = 2131230814;
        public static int audioName = 2131230815;
        public static int audioRecyclerView = 2131230816;
        public static int bottomNavigation = 2131230830;
        public static int btnJap = 2131230840;
        public static int btnLogout = 2131230841;
        public static int btnMic = 2131230842;
        public static int btnPrivacy = 2131230843;
        public static int btnSignIn = 2131230844;
        public static int btnSoundToggle = 2131230845;
        public static int btnStartJaap = 2131230846;
        public static int btnStartJaapVoice = 2131230847;
        public static int container = 2131230874;
        public static int imgMember1 = 2131230977;
        public static int imgPremanand = 2131230978;
        public static int imgProfile = 2131230979;
        public static int imgUser = 2131230980;
        public static int main = 2131231006;
        public static int nativeAdContainer = 2131231066;
        public static int playButton = 2131231124;
        public static int recyclerView = 2131231133;
        public static int titleText = 2131231242;
        public static int tvCount = 2131231259;
        public static int tvJapaCount = 2131231260;
        public static int tvName = 2131231261;
        public static int tvWelcome = 2131231262;
        public static int txtAbout = 2131231264;
        public static int txtAboutTwo = 2131231265;
        public static int txtCount = 2131231266;
        public static int txtEmail = 2131231267;
        public static int txtIntro1 = 2131231268;
        public static int txtName = 2131231269;
        public static int txtName1 = 2131231270;
        public static int txtNow = 2131231271;
        public static int txtRecognized = 2131231272;
        public static int txtRole1 = 2131231273;
        public static int txtStatus = 2131231274;
        public static int txtTitle = 2131231275;
        public static int txtToday = 2131231276;
        public static int txtTotal = 2131231277;
        public static int userName = 2131231283;
        public static int userScore = 2131231284;

        private id() {
        }
    }

    public static final class drawable {
        public static int arrow_right = 2131165307;
        public static int baseline_admin_panel_settings_24 = 2131165310;
        public static int baseline_arrow_back_24 = 2131165311;
        public static int baseline_keyboard_arrow_right_24 = 2131165312;
        public static int baseline_logout_24 = 2131165313;
        public static int bg_header = 2131165314;
        public static int bg_yellow_gradient = 2131165315;
        public static int circle_bg = 2131165324;
        public static int ic_account = 2131165351;
        public static int ic_audio = 2131165353;
        public static int ic_explore = 2131165362;
        public static int ic_home = 2131165363;
        public static int ic_launcher_background = 2131165365;
        public static int ic_launcher_foreground = 2131165366;
        public static int ic_leeder = 2131165367;
        public static int ic_logout = 2131165368;
        public static int ic_message = 2131165372;
        public static int ic_notification = 2131165377;
        public static int ic_profile = 2131165381;
        public static int ic_user_placeholder = 2131165383;
        public static int jap_button_bg = 2131165385;
        public static int pause_button = 2131165460;
        public static int play_button = 2131165461;
        public static int premandji = 2131165462;
        public static int radha = 2131165463;
        public static int rounded_bg = 2131165464;
        public static int stop_button = 2131165465;
        public static int toggle_background = 2131165467;

        private drawable() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int darkyellow = 2131034175;
        public static int ic_launcher_background = 2131034224;
        public static int white = 2131034903;

        private color() {
        }
    }
}
