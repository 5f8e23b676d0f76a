package uz.tezkortaxi.driver;

public final class R {
    private R() {}

    public static final class color {
        public static int background        = 2131034142;
        public static int card              = 2131034161;
        public static int primary           = 2131034881;
        public static int primary_dark      = 2131034882;
        public static int primary_light     = 2131034885;
        public static int accent            = 2131034137;
        public static int success           = 2131034898;
        public static int success_dark      = 2131034899;
        public static int success_light     = 2131034900;
        public static int warning           = 2131034912;
        public static int warning_dark      = 2131034913;
        public static int warning_light     = 2131034914;
        public static int danger            = 2131034177;
        public static int danger_light      = 2131034178;
        public static int text_primary      = 2131034908;
        public static int text_secondary    = 2131034909;
        public static int text_hint         = 2131034907;
        public static int white             = 2131034915;
        public static int divider           = 2131034221;
        public static int zone_tile_on      = 2131034917;
        public static int zone_tile_off     = 2131034916;
        public static int badge_ekonom_bg   = 2131034147;
        public static int badge_ekonom_text = 2131034148;
        public static int badge_long_bg     = 2131034149;
        public static int badge_long_text   = 2131034150;
        private color() {}
    }

    public static final class drawable {
        public static int bg_tile_gold          = 2131165318;
        public static int bg_tile_purple        = 2131165320;
        public static int bg_tile_blue          = 2131165317;
        public static int bg_tile_gray          = 2131165319;
        public static int bg_badge              = 2131165305;
        public static int bg_timer_panel        = 2131165321;
        public static int bg_taximeter_panel    = 2131165316;
        public static int bg_route_dot_green    = 2131165314;
        public static int bg_route_dot_red      = 2131165315;
        public static int bg_zone_count         = 2131165322;
        public static int btn_primary_bg        = 2131165327;
        public static int ic_power_button_glossy = 2131165379;
        public static int ic_power_glyph        = 2131165380;
        public static int ic_history            = 2131165368;
        public static int ic_taxi               = 2131165383;
        public static int ic_road               = 2131165381;
        public static int ic_launcher_background = 2131165370;
        public static int ic_launcher_foreground = 2131165371;
        public static int ic_car                = 2131165365;
        public static int bg_btn_login_gradient = 2131165306;
        public static int bg_dialog_panel       = 2131165307;
        public static int bg_icon_circle        = 2131165308;
        public static int bg_login_gradient     = 2131165309;
        public static int bg_mic_circle         = 2131165310;
        public static int bg_phone_row          = 2131165311;
        public static int bg_profile_card       = 2131165312;
        public static int bg_pulse_ring         = 2131165313;
        public static int progress_bar_color    = 2131165456;
        public static int shape_power_highlight = 2131165457;
        public static int shape_power_red       = 2131165458;
        public static int shape_power_ring      = 2131165459;
        private drawable() {}
    }

    public static final class id {
        public static int card_bubble          = 2131230856;

        public static int nav_orders            = 2131231072;
        public static int nav_trips             = 2131231073;
        public static int nav_history           = 2131231070;
        public static int fragment_container    = 2131230955;
        public static int gps_off_overlay       = 2131230962;
        public static int btn_enable_gps        = 2131230832;

        public static int recycler_view         = 2131231140;

        public static int swipe_refresh         = 2131231234;

        public static int header_layout         = 2131230969;
        public static int status_strip          = 2131231228;
        public static int header_info           = 2131230968;
        public static int tv_callsign           = 2131231292;
        public static int tv_status_label       = 2131231341;
        public static int tv_balance            = 2131231289;

        public static int status_bg_location     = 2131231222;
        public static int status_sms            = 2131231227;
        public static int status_call           = 2131231223;
        public static int status_battery        = 2131231221;
        public static int status_location       = 2131231225;
        public static int status_notif          = 2131231226;
        public static int status_fullscreen      = 2131231224;
        public static int row_bg_location        = 2131231151;
        public static int row_sms               = 2131231158;
        public static int row_call              = 2131231152;
        public static int row_battery           = 2131231150;
        public static int row_location          = 2131231156;
        public static int row_notif             = 2131231157;
        public static int row_fullscreen         = 2131231154;

        public static int btn_orders_back       = 2131230841;

        /** Taximeter */
        public static int timer_layout          = 2131231272;
        public static int tv_timer_clock        = 2131231352;
        public static int tv_timer_label        = 2131231354;
        public static int tv_timer_cost         = 2131231353;
        public static int taximeter_layout      = 2131231253;
        public static int tv_taximeter_price    = 2131231346;
        public static int tv_taximeter_dist     = 2131231344;
        public static int tv_taximeter_wait     = 2131231347;
        public static int tv_taximeter_bonus    = 2131231343;
        public static int tv_taximeter_extra     = 2131231345;
        public static int btn_hard_cancel       = 2131230833;
        public static int btn_soft_cancel       = 2131230846;
        public static int standard_info_layout      = 2131231214;
        public static int screen_zones         = 2131231168;
        public static int screen_zone_orders   = 2131231167;
        public static int recycler_zones        = 2131231142;
        public static int recycler_zone_orders = 2131231141;
        public static int tv_zone_count         = 2131231363;
        public static int tv_zone_title         = 2131231366;
        public static int tile_bg               = 2131231270;
        public static int iv_tile_icon          = 2131230993;
        public static int tv_tile_icon          = 2131231349;
        public static int tv_tile_label         = 2131231350;

        public static int tv_order_id           = 2131231320;

        /** Login */
        public static int et_callsign           = 2131230936;
        public static int et_password           = 2131230937;
        public static int btn_login             = 2131230834;
        public static int btn_register          = 2131230844;

        public static int tv_price              = 2131231324;
        public static int tv_service            = 2131231340;
        public static int tv_route              = 2131231336;
        public static int tv_from               = 2131231309;
        public static int tv_to                 = 2131231355;
        public static int tv_passengers         = 2131231323;

        public static int tv_total_orders       = 2131231359;
        public static int tv_total_earned       = 2131231358;

        public static int swipe_refresh_profile = 2131231236;
        public static int btn_profile_back      = 2131230843;
        public static int btn_logout            = 2131230835;
        public static int tv_driver_name        = 2131231302;
        public static int phones_layout         = 2131231124;

        /** Dialog */
        public static int tv_confirm_title      = 2131231294;
        public static int tv_confirm_message    = 2131231293;
        public static int btn_confirm_no        = 2131230824;
        public static int btn_confirm_yes       = 2131230825;
        public static int btn_close             = 2131230823;
        public static int btn_contact_dispatcher_mic = 2131230826;

        public static int tv_order_ids          = 2131231321;

        public static int tv_zone_orders_empty   = 2131231365;
        public static int swipe_refresh_home     = 2131231235;
        public static int btn_zone_back          = 2131230850;
        public static int btn_zone_refresh       = 2131230851;

        public static int btn_continue          = 2131230827;

        public static int rv_voice_messages = 2131231161;
        public static int tv_empty = 2131231306;

        public static int tv_dc_title = 2131231301;
        public static int btn_yes = 2131230849;
        public static int btn_map = 2131230836;
        public static int tv_duration = 2131231303;
        public static int tv_today_orders = 2131231357;
        public static int tv_total_price = 2131231360;
        public static int ll_bonus_row = 2131231007;
        public static int tv_bonus_amount = 2131231290;
        public static int tv_bonus_note = 2131231291;
        public static int divider_bonus = 2131230913;
        public static int ll_wait_row = 2131231009;
        public static int tv_wait_info = 2131231362;
        public static int tv_wait_cost = 2131231361;
        public static int ll_extra_services_row = 2131231008;
        public static int tv_extra_services_amount = 2131231308;
        public static int btn_dismiss = 2131230830;
        public static int progress_bar = 2131231130;
        public static int tv_dc_empty = 2131231297;

        public static int btn_accept_offer = 2131230820;
        public static int btn_action1 = 2131230821;
        public static int btn_action2 = 2131230822;
        public static int btn_dc_close = 2131230828;
        public static int btn_dc_mic = 2131230829;
        public static int btn_dv_back = 2131230831;
        public static int btn_mic = 2131230837;
        public static int btn_no = 2131230838;
        public static int btn_offer_accept = 2131230839;
        public static int btn_offer_reject = 2131230840;
        public static int btn_play = 2131230842;
        public static int btn_reject_offer = 2131230845;
        public static int btn_start_taximeter_no = 2131230847;
        public static int btn_start_taximeter_yes = 2131230848;
        public static int nav_long = 2131231071;
        public static int orders_top_bar = 2131231109;
        public static int pulse_ring_1 = 2131231133;
        public static int pulse_ring_2 = 2131231134;
        public static int recycler_home_menu = 2131231138;
        public static int recycler_offers = 2131231139;
        public static int row_dispatcher_phone = 2131231153;
        public static int row_voice_message = 2131231159;
        public static int rv_dc_recent = 2131231160;
        public static int swipe_refresh_zone_orders = 2131231237;
        public static int swipe_refresh_zones = 2131231238;
        public static int tv_badge = 2131231288;
        public static int tv_countdown = 2131231295;
        public static int tv_date = 2131231296;
        public static int tv_dc_message = 2131231298;
        public static int tv_dc_status = 2131231299;
        public static int tv_dc_timer = 2131231300;
        public static int tv_dv_status = 2131231304;
        public static int tv_dv_timer = 2131231305;
        public static int tv_error = 2131231307;
        public static int tv_icon = 2131231310;
        public static int tv_main_bonus = 2131231311;
        public static int tv_main_extra = 2131231312;
        public static int tv_main_price = 2131231313;
        public static int tv_net_price = 2131231314;
        public static int tv_offer_comment = 2131231315;
        public static int tv_offer_gone = 2131231316;
        public static int tv_offer_price = 2131231317;
        public static int tv_offer_route = 2131231318;
        public static int tv_offer_title = 2131231319;
        public static int tv_orders_title = 2131231322;
        public static int tv_profile_balance = 2131231325;
        public static int tv_profile_callsign = 2131231326;
        public static int tv_profile_car = 2131231327;
        public static int tv_profile_commission_total = 2131231328;
        public static int tv_profile_created = 2131231329;
        public static int tv_profile_name = 2131231330;
        public static int tv_profile_phone = 2131231331;
        public static int tv_profile_plate = 2131231332;
        public static int tv_profile_service = 2131231333;
        public static int tv_profile_status = 2131231334;
        public static int tv_profile_tariff = 2131231335;
        public static int tv_row_icon = 2131231337;
        public static int tv_row_label = 2131231338;
        public static int tv_row_number = 2131231339;
        public static int tv_tariff_mode = 2131231342;
        public static int tv_tile_badge = 2131231348;
        public static int tv_time = 2131231351;
        public static int tv_today_earned = 2131231356;
        public static int tv_zone_name = 2131231364;
        public static int tv_zones_empty = 2131231367;
        public static int tv_zones_label = 2131231368;
        private id() {}
    }

    public static final class layout {
        public static int activity_main         = 2131427357;
        public static int activity_login        = 2131427356;
        public static int activity_permissions  = 2131427359;
        public static int activity_offer_overlay = 2131427358;

        /** Haydovchi uchun ekranlar */
        public static int fragment_orders       = 2131427385;
        public static int fragment_trips        = 2131427387;
        public static int fragment_history      = 2131427383;
        public static int fragment_profile      = 2131427386;
        public static int fragment_zone_orders  = 2131427388;
        public static int fragment_dispatcher_voice = 2131427382;
        public static int fragment_home         = 2131427384;

        /** List items */
        public static int item_offer            = 2131427393;
        public static int item_order            = 2131427394;
        public static int item_trip             = 2131427396;
        public static int item_history          = 2131427391;
        public static int item_home_tile        = 2131427392;
        public static int item_zone_tile        = 2131427398;

        /** Dialog */
        public static int dialog_accept_order   = 2131427376;
        public static int dialog_cancel_order   = 2131427377;
        public static int dialog_confirm        = 2131427378;
        public static int dialog_receipt        = 2131427380;
        public static int dialog_start_taximeter = 2131427381;

        public static int item_voice_message = 2131427397;
        public static int item_phone_row = 2131427395;

        public static int dialog_dispatcher_contact = 2131427379;
        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 2131623936;
        public static int ic_launcher_round = 2131623937;
        private mipmap() {}
    }

    public static final class raw {
        public static int ovoz_1               = 2131755009;
        public static int silence              = 2131755010;
        public static int taklif_signal        = 2131755011;
        public static int yangi_buyurtma_ovozi = 2131755012;
        private raw() {}
    }

    public static final class string {
        public static int app_name              = 2131820572;
        public static int tab_orders            = 2131820764;
        public static int tab_trips             = 2131820765;
        public static int tab_history           = 2131820762;
        public static int login_title           = 2131820642;
        public static int login_subtitle        = 2131820641;
        public static int hint_callsign         = 2131820636;
        public static int hint_password         = 2131820637;
        public static int btn_login             = 2131820584;
        public static int btn_register          = 2131820586;
        public static int confirm_cancel        = 2131820619;
        public static int confirm_logout        = 2131820621;
        public static int loading               = 2131820640;
        public static int no_orders             = 2131820746;
        public static int no_trips              = 2131820747;
        public static int no_history            = 2131820743;
        public static int balance_label         = 2131820574;
        public static int error_occurred        = 2131820624;
        public static int no_internet           = 2131820744;
        public static int btn_arrived           = 2131820581;
        public static int confirm_accept        = 2131820618;
        public static int confirm_complete      = 2131820620;
        public static int google_api_key        = 2131820631;
        public static int btn_start             = 2131820588;
        public static int trip_completed        = 2131820766;
        public static int free_time             = 2131820629;
        public static int project_id            = 2131820754;
        public static int google_crash_reporting_api_key = 2131820633;
        public static int btn_cancel            = 2131820582;
        public static int btn_complete          = 2131820583;
        public static int btn_pause             = 2131820585;
        public static int btn_resume            = 2131820587;
        public static int gcm_defaultSenderId   = 2131820630;
        public static int google_app_id         = 2131820632;
        public static int google_storage_bucket = 2131820634;
        public static int no_long               = 2131820745;
        public static int parking_pause         = 2131820748;
        public static int tab_long              = 2131820763;
        public static int waiting_client        = 2131820767;
        private string() {}
    }

    public static final class style {
        public static int AppTheme       = 2131886091;
        public static int AppTheme_Login = 2131886092;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2132017152;
        private xml() {}
    }
}
