package jp.co.sydatra.ebook;

public final class R {
    private R() {}

    public static final class bool {
        public static int browseVersion=2131034114;
        public static int useAppWidget=2131034117;
        private bool() {}

    }

    public static final class color {
        public static int appcolor=2131099684;
        public static int library_bookshelf_icon=2131099800;
        public static int main=2131100240;
        public static int main_clear=2131100241;
        public static int main_clearer=2131100242;
        public static int main_clearest=2131100243;
        public static int main_weak=2131100244;
        public static int notification_back=2131100467;
        public static int viewer_appendix_button_back_blue=2131100530;
        public static int viewer_appendix_button_back_green=2131100531;
        public static int viewer_appendix_button_back_orange=2131100532;
        public static int viewer_appendix_button_back_red=2131100533;
        public static int viewer_appendix_button_back_sky=2131100534;
        public static int viewer_appendix_button_back_violet=2131100535;
        public static int viewer_appendix_section_back=2131100536;
        private color() {}

    }

    public static final class drawable {
        public static int alert=2131230850;
        public static int appwidget_white_corner=2131230851;
        public static int appwidget_white_right=2131230852;
        public static int bgtile=2131230869;
        public static int bookshelf_side_header=2131230878;
        public static int cover_template=2131230970;
        public static int ic_catalog=2131231036;
        public static int ic_launcher=2131231049;
        public static int ic_notice=2131231059;
        public static int ic_play_arrow_24dp=2131231060;
        public static int ic_store=2131231066;
        public static int logo=2131231080;
        public static int splash_logo=2131231195;
        public static int store=2131231200;
        public static int store_series=2131231208;
        private drawable() {}

    }

    public static final class id {
        public static int apache=2131296345;
        public static int appbar=2131296346;
        public static int appbar_newbooks=2131296355;
        public static int appwidget_empty=2131296362;
        public static int appwidget_list=2131296363;
        public static int appwidget_recent_frame=2131296364;
        public static int appwidget_recent_item=2131296365;
        public static int appwidget_recent_item_author=2131296366;
        public static int appwidget_recent_item_back=2131296367;
        public static int appwidget_recent_item_button_preorder=2131296368;
        public static int appwidget_recent_item_button_sample=2131296369;
        public static int appwidget_recent_item_image=2131296370;
        public static int appwidget_recent_item_publisher=2131296371;
        public static int appwidget_recent_item_title=2131296372;
        public static int appwidget_refresh=2131296373;
        public static int appwidget_stack=2131296374;
        public static int appwidget_store=2131296375;
        public static int author=2131296380;
        public static int author_kana=2131296381;
        public static int bottomsheet_parent=2131296455;
        public static int btm_notification_history=2131296517;
        public static int btn_before_dialog_close=2131296522;
        public static int build=2131296527;
        public static int buttonSend=2131296529;
        public static int button_forgotten_password=2131296543;
        public static int button_guest=2131296545;
        public static int button_inquiry=2131296546;
        public static int button_login=2131296547;
        public static int button_register=2131296555;
        public static int button_register_membership=2131296556;
        public static int checkbox_download_status=2131296576;
        public static int checkbox_login=2131296577;
        public static int checkbox_notification_campaign=2131296578;
        public static int checkbox_notification_digitized=2131296579;
        public static int checkbox_notification_forthcoming=2131296580;
        public static int checkbox_notification_recommended=2131296581;
        public static int checkbox_notification_reserve=2131296582;
        public static int checkbox_notification_sequel=2131296583;
        public static int checkbox_use_notification=2131296584;
        public static int chkCheckBox=2131296586;
        public static int editTextMail=2131296689;
        public static int edittext_account=2131296695;
        public static int edittext_password=2131296696;
        public static int empty=2131296699;
        public static int ipa=2131296806;
        public static int layout_buttons=2131296816;
        public static int layout_other=2131296819;
        public static int logo=2131296982;
        public static int notification_history_list_toolbar=2131297102;
        public static int notification_list_item_date=2131297103;
        public static int notification_list_item_image=2131297104;
        public static int notification_list_item_message=2131297105;
        public static int notification_list_item_play=2131297106;
        public static int notification_list_item_title=2131297107;
        public static int other_author=2131297130;
        public static int other_author_expandable=2131297131;
        public static int other_license=2131297132;
        public static int pass_check_login=2131297146;
        public static int preference_notification_border1=2131297165;
        public static int preference_notification_border2=2131297166;
        public static int preference_notification_border3=2131297167;
        public static int preference_notification_border4=2131297168;
        public static int preference_notification_border5=2131297169;
        public static int preference_notification_border6=2131297170;
        public static int preference_notification_campaign=2131297171;
        public static int preference_notification_check_campaign=2131297172;
        public static int preference_notification_check_linear1=2131297173;
        public static int preference_notification_check_linear2=2131297174;
        public static int preference_notification_check_linear4=2131297175;
        public static int preference_notification_check_linear6=2131297176;
        public static int preference_notification_check_recommended=2131297177;
        public static int preference_notification_check_reserve=2131297178;
        public static int preference_notification_digitized=2131297179;
        public static int preference_notification_download=2131297180;
        public static int preference_notification_forthcoming=2131297181;
        public static int preference_notification_recommended=2131297182;
        public static int preference_notification_reserve=2131297183;
        public static int preference_notification_sequel=2131297184;
        public static int preference_notification_text1=2131297185;
        public static int preference_notification_text2=2131297186;
        public static int preference_notification_text_campaign=2131297187;
        public static int preference_notification_text_digitized=2131297188;
        public static int preference_notification_text_forthcoming=2131297189;
        public static int preference_notification_text_recommended=2131297190;
        public static int preference_notification_text_reserve=2131297191;
        public static int preference_notification_text_sequel=2131297192;
        public static int progress_before_loading=2131297231;
        public static int renderer_versions=2131297247;
        public static int lansatra_license=2131297251;
        public static int textViewDescription=2131297451;
        public static int textView_before_loading=2131297452;
        public static int text_login=2131297459;
        public static int title=2131297472;
        public static int title_kana=2131297474;
        public static int version=2131297503;
        public static int viewer_appendix_author=2131297537;
        public static int viewer_appendix_author_notification=2131297538;
        public static int viewer_appendix_author_other_list=2131297539;
        public static int viewer_appendix_author_recyclerview=2131297540;
        public static int viewer_appendix_before_wait=2131297541;
        public static int viewer_appendix_button_author=2131297542;
        public static int viewer_appendix_button_close=2131297543;
        public static int viewer_appendix_button_close_book=2131297544;
        public static int viewer_appendix_button_close_rewind=2131297545;
        public static int viewer_appendix_button_reset=2131297546;
        public static int viewer_appendix_button_series=2131297547;
        public static int viewer_appendix_info_title=2131297548;
        public static int viewer_appendix_next_button_action=2131297549;
        public static int viewer_appendix_next_button_add_wishlist=2131297550;
        public static int viewer_appendix_next_button_added_wishlist=2131297551;
        public static int viewer_appendix_next_button_go_sample=2131297552;
        public static int viewer_appendix_next_button_store_stopped=2131297553;
        public static int viewer_appendix_next_image_cover=2131297554;
        public static int viewer_appendix_next_progress=2131297555;
        public static int viewer_appendix_other_author=2131297556;
        public static int viewer_appendix_other_author_button=2131297557;
        public static int viewer_appendix_rate_button_store=2131297558;
        public static int viewer_appendix_rate_button_tweet=2131297559;
        public static int viewer_appendix_rate_header=2131297560;
        public static int viewer_appendix_rate_stars=2131297561;
        public static int viewer_appendix_rate_text_explain=2131297562;
        public static int viewer_appendix_section_next=2131297563;
        public static int viewer_appendix_section_next_explain=2131297564;
        public static int viewer_appendix_section_next_title=2131297565;
        public static int viewer_appendix_section_notification=2131297566;
        public static int viewer_appendix_section_rate=2131297567;
        public static int viewer_appendix_section_reset=2131297568;
        private id() {}

    }

    public static final class layout {
        public static int activity_root=2131492892;
        public static int appbar_notification_history_list=2131492895;
        public static int appwidget_loading=2131492896;
        public static int appwidget_recents=2131492897;
        public static int appwidget_recents_item=2131492898;
        public static int appwidget_recents_small=2131492899;
        public static int login=2131493026;
        public static int media_unmounted=2131493046;
        public static int notification_history_bottomsheet=2131493087;
        public static int notification_history_list_item=2131493088;
        public static int openin_dialog=2131493104;
        public static int preference_about=2131493106;
        public static int preference_checkbox=2131493112;
        public static int preference_notification=2131493127;
        public static int preference_register_request=2131493131;
        public static int preference_reminder=2131493132;
        public static int viewer_appendix=2131493174;
        public static int viewer_appendix_other_author_item=2131493175;
        private layout() {}

    }

    public static final class mipmap {
        public static int ic_launcher=2131689472;
        public static int ic_launcher_background=2131689473;
        public static int ic_launcher_foreground=2131689474;
        private mipmap() {}

    }

    public static final class raw {
        public static int ebook_app_clt=2131820545;
        public static int ebook_app_clt_stg=2131820546;
        public static int ebook_clt_0=2131820547;
        public static int ebook_clt_1=2131820548;
        private raw() {}

    }

    public static final class string {
        public static int app_fullname=2131886116;
        public static int app_name=2131886118;
        public static int app_preference_name=2131886120;
        public static int bottomsheet_newbooks=2131886152;
        public static int bottomsheet_notification_dialog_login_massage=2131886153;
        public static int bottomsheet_notification_dialog_newbook_info_title=2131886154;
        public static int bottomsheet_notification_history_title=2131886155;
        public static int com_google_firebase_crashlytics_mapping_file_id=2131886249;
        public static int defaultBookShelfName=2131886276;
        public static int default_web_client_id=2131886278;
        public static int email_address_call_center=2131886296;
        public static int email_address_call_center_ecommerce=2131886297;
        public static int firebase_database_url=2131886389;
        public static int gcm_defaultSenderId=2131886432;
        public static int google_api_key=2131886438;
        public static int google_app_id=2131886439;
        public static int google_crash_reporting_api_key=2131886440;
        public static int google_storage_bucket=2131886441;
        public static int guest_login=2131886442;
        public static int library_secret_password_former_opinion=2131886761;
        public static int login_message=2131886858;
        public static int memory_error=2131886912;
        public static int other_error=2131887029;
        public static int preference_general_about_application=2131887069;
        public static int preference_general_personalinfo=2131887072;
        public static int preference_register_request=2131887157;
        public static int preference_register_request_complete=2131887158;
        public static int project_id=2131887186;
        public static int register_address=2131887192;
        public static int register_membership=2131887193;
        public static int sample=2131887202;
        public static int store_password_input=2131887403;
        public static int store_password_title=2131887404;
        public static int viewer_appendix_action_back_bookshelf=2131887474;
        public static int viewer_appendix_action_buy=2131887475;
        public static int viewer_appendix_action_download=2131887476;
        public static int viewer_appendix_action_download_error=2131887477;
        public static int viewer_appendix_action_downloading=2131887478;
        public static int viewer_appendix_action_gocloud=2131887479;
        public static int viewer_appendix_action_read=2131887480;
        public static int viewer_appendix_action_request_download=2131887481;
        public static int viewer_appendix_closebook=2131887482;
        public static int viewer_appendix_getting_deta=2131887483;
        public static int viewer_appendix_notification_author=2131887484;
        public static int viewer_appendix_notification_author_other=2131887485;
        public static int viewer_appendix_notification_series=2131887486;
        public static int viewer_appendix_notification_setting=2131887487;
        public static int viewer_appendix_readingpoint_alert=2131887488;
        public static int viewer_appendix_readingpoint_message=2131887489;
        public static int viewer_appendix_readingpoint_setting=2131887490;
        public static int viewer_appendix_section_before=2131887491;
        public static int viewer_appendix_section_next=2131887492;
        public static int viewer_appendix_section_rate=2131887493;
        public static int viewer_appendix_section_rate_message=2131887494;
        public static int viewer_appendix_subtitle_buy=2131887495;
        public static int viewer_appendix_subtitle_download=2131887496;
        public static int viewer_appendix_subtitle_gocloud=2131887497;
        public static int viewer_appendix_subtitle_read=2131887498;
        public static int viewer_appendix_subtitle_unreleased=2131887499;
        public static int viewer_appendix_subtitle_unreleased_before=2131887500;
        public static int viewer_appendix_tweetbutton=2131887501;
        public static int viewer_appendix_view_rating=2131887502;
        private string() {}

    }

    public static final class xml {
        public static int agreement=2132082688;
        public static int appwidget_provider=2132082689;
        public static int network_security_config=2132082693;
        public static int preferences=2132082694;
        private xml() {}

    }
}
