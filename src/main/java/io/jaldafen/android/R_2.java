/*
 * Holds the integer resource identifiers that Android code in this package hands to the platform's
 * resource and view lookups. They are grouped into one nested holder class per resource kind:
 * animations, arrays, attributes, colors, drawables, fonts, view ids, layouts, strings, styles,
 * styleables and xml. Nothing changes at run time: every member is a static final constant, and
 * neither the outer class nor any nested class can be instantiated. The only links between classes
 * are in styleable, whose FloatingButton array repeats seven attr ids and whose index constants
 * point into that array, so those three places must change together. The values must agree with
 * the resources packaged in the app, since a lookup with a stale number reaches a different entry
 * or none at all.
 */
package io.jaldafen.android;

/**
 * Serves only as a namespace. The same short name can appear in two nested classes with different
 * values, as colorAccentImpl does in attr and color, so a caller must take the constant from the
 * class that matches the kind of lookup it makes.
 */
public final class R_2 {
    /**
     * Private so the holder is never instantiated; callers reach every constant through the static
     * nested classes.
     */
    private R_2() {
    }

    /**
     * Animation resource ids. An animation-loading or transition call takes an id from this class;
     * an id from another nested class names a different kind of resource and will not resolve as
     * an animation.
     */
    public static final class anim {
        /**
         * Like every int in this file, this is a constant variable, so code that uses it carries
         * the number itself rather than a reference to this field. Editing a value here only takes
         * effect in callers that are rebuilt along with it.
         */
        public static final int cq_no_animation = 2130771996;
        public static final int cq_popup_hide_anim = 2130771997;
        public static final int cq_popup_show_anim = 2130771998;
        public static final int hide_full_image_anim = 2130772004;
        public static final int show_full_image_anim = 2130772029;
        public static final int slide_in_down = 2130772030;
        public static final int slide_in_up = 2130772031;
        public static final int slide_out_down = 2130772032;
        public static final int slide_out_up = 2130772033;

        /**
         * Uses the same private-constructor pattern as every other nested holder here, because the
         * holders carry only static constants and never need instances.
         */
        private anim() {
        }
    }

    /**
     * Array resource ids, read through the platform's typed-array or string-array lookups instead
     * of single-value getters.
     */
    public static final class array {
        /**
         * These three entries share a prefix but have three distinct values (2130903044,
         * 2130903045, 2130903046), so they are three separate arrays. Code that needs one of them
         * must name it directly; it cannot get one from another by suffix.
         */
        public static final int com_google_android_gms_fonts_certs = 2130903044;
        public static final int com_google_android_gms_fonts_certs_dev = 2130903045;
        public static final int com_google_android_gms_fonts_certs_prod = 2130903046;
        public static final int preloaded_fonts = 2130903052;

        private array() {
        }
    }

    /**
     * Theme attribute ids. These do not hold values themselves: a value is found by resolving the
     * id against the current theme, so one attribute can yield different results under different
     * themes from the style class.
     */
    public static final class attr {
        /**
         * colorAccentImpl here is an attribute id, 2130968859, while color.colorAccentImpl is a
         * plain color id, 2131099732. Resolving the first goes through the theme; reading the
         * second goes straight to the color entry, so the two are not interchangeable.
         */
        public static final int colorAccentImpl = 2130968859;
        public static final int colorCountryCode = 2130968867;
        public static final int colorCountryName = 2130968868;
        public static final int colorDialogBkg = 2130968869;
        public static final int colorDialogBottomPanelBkg = 2130968870;
        public static final int colorDialogDescriptionText = 2130968871;
        public static final int colorDialogHintMessageText = 2130968872;
        public static final int colorDialogMessageText = 2130968873;
        public static final int colorDialogTitleText = 2130968874;
        public static final int colorDialogTopPanelBkg = 2130968875;
        public static final int colorErrorBkg = 2130968878;
        public static final int colorErrorDescriptionText = 2130968880;
        public static final int colorErrorTitleText = 2130968881;
        public static final int colorHistoryDialogsBkg = 2130968882;
        public static final int colorHistoryDialogsTitleText = 2130968883;
        public static final int colorHistoryDialogsTopPanelBkg = 2130968884;
        public static final int colorPrimaryDarkImpl = 2130968912;
        public static final int colorSearchCountryHint = 2130968921;
        public static final int colorSizeErrorBkg = 2130968927;
        public static final int colorSizeErrorButton = 2130968928;
        public static final int colorSizeErrorDescriptionText = 2130968929;
        public static final int colorSizeErrorTitleText = 2130968930;
        public static final int colorToBottomButtonBkg = 2130968947;
        public static final int colorUnreadCountText = 2130968948;
        /**
         * The seven attrs from cq_auto_hide_fab down to cq_visibility_background are copied by
         * value into styleable.FloatingButton in this same order. Changing any of these numbers
         * without changing that array breaks the mapping from index to attribute.
         */
        public static final int cq_auto_hide_fab = 2130968999;
        public static final int cq_icon_fab = 2130969000;
        public static final int cq_location_fab = 2130969001;
        public static final int cq_margin_fab = 2130969002;
        public static final int cq_notification_icon = 2130969003;
        public static final int cq_show_social_labels = 2130969004;
        public static final int cq_visibility_background = 2130969005;

        private attr() {
        }
    }

    /**
     * Color resource ids, read directly without a theme lookup, unlike the attr ids above that
     * share some of these names.
     */
    public static final class color {
        /**
         * Same name as attr.colorAccentImpl but a different value and a different kind of
         * resource; see the note on that attribute.
         */
        public static final int colorAccentImpl = 2131099732;
        public static final int colorAdminNameText = 2131099733;
        public static final int colorAlertDialogMessage = 2131099734;
        public static final int colorAlertDialogTitle = 2131099735;
        public static final int colorBadgeBkg = 2131099736;
        public static final int colorBadgeText = 2131099737;
        public static final int colorBkgTouchOutside = 2131099738;
        public static final int colorBottomSheetBkg = 2131099739;
        public static final int colorButton = 2131099740;
        public static final int colorButtonToBottomDialogFAB = 2131099741;
        public static final int colorButtonToBottomDialogFABDark = 2131099742;
        public static final int colorCqNotify = 2131099743;
        public static final int colorCqPhonePrefix = 2131099744;
        public static final int colorDialogBkg = 2131099745;
        public static final int colorErrorLoadImageText = 2131099746;
        public static final int colorFacebookBkg = 2131099747;
        public static final int colorFbMainBkg = 2131099748;
        public static final int colorFloatButtonBkg = 2131099749;
        public static final int colorFullImageBkg = 2131099750;
        public static final int colorInputBarHintText = 2131099751;
        public static final int colorInputBarText = 2131099752;
        public static final int colorInputBorder = 2131099753;
        public static final int colorLabelBkg = 2131099754;
        public static final int colorLabelText = 2131099755;
        public static final int colorPrimaryDarkImpl = 2131099756;
        public static final int colorProgressBar = 2131099757;
        public static final int colorReconnectText = 2131099758;
        public static final int colorRedTextItemMenuBottomSheet = 2131099759;
        public static final int colorSeparator = 2131099760;
        public static final int colorSnackBarBan = 2131099761;
        public static final int colorSnackBarTextBan = 2131099762;
        public static final int colorTelegramBkg = 2131099763;
        public static final int colorTextItemMenuBottomSheet = 2131099764;
        public static final int colorTitleError = 2131099765;
        public static final int colorViberBkg = 2131099766;
        public static final int colorVkBkg = 2131099767;
        public static final int colorWhatsappBkg = 2131099768;
        /**
         * color_error_load_image_text (2131099769) and colorErrorLoadImageText (2131099746) are
         * two separate entries despite their similar names, and the same holds for
         * color_full_image_bkg and colorFullImageBkg. Editing the resource behind one leaves the
         * other unchanged.
         */
        public static final int color_error_load_image_text = 2131099769;
        public static final int color_full_image_bkg = 2131099770;

        private color() {
        }
    }

    /**
     * Drawable ids for images, icons and shape backgrounds. An image or background setter takes
     * one of these, and passing a color or layout id in its place does not resolve to a drawable.
     */
    public static final class drawable {
        public static final int admin_icon_bkg = 2131230858;
        public static final int bkg_close_last_message_button = 2131230916;
        public static final int cq_badge_bkg = 2131230974;
        public static final int cq_circle_white_bkg = 2131230975;
        public static final int cq_close_pop_up_bkg = 2131230976;
        public static final int cq_input_bkg = 2131230977;
        public static final int cq_label_bkg = 2131230978;
        public static final int cq_online_indicator = 2131230979;
        public static final int cq_popup_bkg = 2131230980;
        public static final int cq_powered_by_popup_bkg = 2131230981;
        public static final int cq_ripple_effect = 2131230982;
        public static final int cq_ripple_rectangle_effect = 2131230983;
        public static final int cq_send_message_bkg = 2131230984;
        /**
         * The ic_cq_ run has consecutive values from 2131231235 to 2131231268, but that is a fact
         * of the current resource table, not a rule. Code must name each drawable instead of
         * adding an offset to the first one.
         */
        public static final int ic_cq_arrow_down = 2131231235;
        public static final int ic_cq_attach_file = 2131231236;
        public static final int ic_cq_back_arrow = 2131231237;
        public static final int ic_cq_chevron_down = 2131231238;
        public static final int ic_cq_close_green_24dp = 2131231239;
        public static final int ic_cq_close_white_12dp = 2131231240;
        public static final int ic_cq_close_white_24dp = 2131231241;
        public static final int ic_cq_content_copy_gray_24dp = 2131231242;
        public static final int ic_cq_dehaze_green_24dp = 2131231243;
        public static final int ic_cq_delete_red_24dp = 2131231244;
        public static final int ic_cq_edit = 2131231245;
        public static final int ic_cq_facebook = 2131231246;
        public static final int ic_cq_file = 2131231247;
        public static final int ic_cq_instagram = 2131231248;
        public static final int ic_cq_lib_back_arrow = 2131231249;
        public static final int ic_cq_lib_save_image = 2131231250;
        public static final int ic_cq_lib_share = 2131231251;
        public static final int ic_cq_logo_carrot = 2131231252;
        public static final int ic_cq_message = 2131231253;
        public static final int ic_cq_message_1 = 2131231254;
        public static final int ic_cq_message_white_24dp = 2131231255;
        public static final int ic_cq_notification = 2131231256;
        public static final int ic_cq_ofline = 2131231257;
        public static final int ic_cq_online = 2131231258;
        public static final int ic_cq_photo = 2131231259;
        public static final int ic_cq_refresh = 2131231260;
        public static final int ic_cq_search = 2131231261;
        public static final int ic_cq_send_24dp = 2131231262;
        public static final int ic_cq_send_message = 2131231263;
        public static final int ic_cq_smiles_grey_24 = 2131231264;
        public static final int ic_cq_telegram = 2131231265;
        public static final int ic_cq_viber = 2131231266;
        public static final int ic_cq_vk = 2131231267;
        public static final int ic_cq_whatsapp = 2131231268;
        public static final int ic_grey_circle_placrholder = 2131231335;
        public static final int ic_launcher_lib_background = 2131231357;
        public static final int ic_launcher_lib_foreground = 2131231358;
        public static final int ic_logo_dashly = 2131231372;
        public static final int toolbar_dropshadow = 2131232076;

        private drawable() {
        }
    }

    /**
     * Font resource ids. The values jump from 2131296257 to 2131296259, so they are not positions
     * in a list and must not be computed from one another.
     */
    public static final class font {
        public static final int roboto = 2131296256;
        public static final int roboto_medium = 2131296257;
        public static final int roboto_thin = 2131296259;

        private font() {
        }
    }

    /**
     * View ids for finding views inside the layouts listed below. A lookup finds a view only
     * within a tree that declares the id, and in any other tree it yields null.
     */
    public static final class id {
        /**
         * The upper-case names are ordinary view ids like the rest of this class; their letter
         * case has no meaning to a lookup.
         */
        public static final int BOTTOM_LEFT = 2131361794;
        public static final int BOTTOM_RIGHT = 2131361795;
        public static final int TOP_LEFT = 2131361810;
        public static final int TOP_RIGHT = 2131361811;
        /**
         * These three ids happen to be consecutive (2131361905 to 2131361907). They are still
         * separate constants, so any code that loops over them should list all three by name
         * instead of deriving them from the first.
         */
        public static final int admin_1_image_view = 2131361905;
        public static final int admin_2_image_view = 2131361906;
        public static final int admin_3_image_view = 2131361907;
        public static final int admin_name_text_view = 2131361909;
        public static final int admins_container = 2131361910;
        public static final int app_bar = 2131361955;
        public static final int app_name_text_view = 2131361957;
        public static final int attach_file_image_button = 2131361984;
        public static final int back_image_button = 2131362013;
        public static final int badge_button_to_bottom_text_view = 2131362017;
        public static final int bottom_bar = 2131362039;
        public static final int bubble_unread_conversations_count_text_view = 2131362064;
        public static final int buttons_bar = 2131362080;
        public static final int calendly_web_view = 2131362086;
        public static final int close_calendly_button = 2131362172;
        public static final int close_error_dialog_button = 2131362173;
        public static final int close_image_button = 2131362175;
        public static final int close_last_message_button = 2131362176;
        public static final int close_popup_btn = 2131362177;
        public static final int collapsing_toolbar = 2131362185;
        public static final int constraintLayout = 2131362228;
        public static final int container_web_view = 2131362237;
        public static final int controls_bottom_container = 2131362252;
        public static final int controls_top_container = 2131362255;
        public static final int copy_text_button = 2131362259;
        public static final int copy_text_icon_image_view = 2131362260;
        public static final int copy_text_title_text_view = 2131362261;
        public static final int countries_recycler_view = 2131362273;
        public static final int country_code_text_view = 2131362274;
        public static final int country_flag_text_view = 2131362275;
        public static final int country_name_text_view = 2131362276;
        public static final int country_view_container = 2131362277;
        public static final int create_new_conversation_button = 2131362279;
        public static final int delete_message_button = 2131362315;
        public static final int delete_message_icon_image_view = 2131362316;
        public static final int delete_message_title_text_view = 2131362317;
        public static final int description_text_view = 2131362327;
        public static final int dialog_act_root_container = 2131362343;
        public static final int dialog_web_view = 2131362363;
        /**
         * dialog_web_view and dialog_web_view_stub are distinct ids, 2131362363 and 2131362364. A
         * view found under one cannot be found under the other.
         */
        public static final int dialog_web_view_stub = 2131362364;
        public static final int dialogs_list_activity_root_container = 2131362365;
        public static final int error_container = 2131362471;
        public static final int error_container_conversation_list = 2131362472;
        public static final int error_message_cl_text_view = 2131362474;
        public static final int error_title_cl_text_view = 2131362475;
        public static final int fab_main = 2131362540;
        public static final int fab_main_card_view = 2131362541;
        public static final int fab_main_text_view = 2131362542;
        public static final int fb_button = 2131362559;
        public static final int fb_card_view = 2131362560;
        public static final int fb_text_view = 2131362561;
        public static final int full_image_main_container = 2131362652;
        public static final int full_image_view = 2131362653;
        public static final int icon_admin_card = 2131362707;
        public static final int icon_admin_image_view = 2131362708;
        public static final int input_message_edit_text = 2131362764;
        public static final int instagram_button = 2131362766;
        public static final int instagram_card_view = 2131362767;
        public static final int instagram_text_view = 2131362768;
        public static final int label_card = 2131362846;
        public static final int label_text_view = 2131362847;
        public static final int ll_bottom_sheet_content_container = 2131362893;
        public static final int load_image_pb = 2131362894;
        public static final int load_progress_bar = 2131362895;
        public static final int load_progress_bar_container = 2131362896;
        public static final int main_bkg_view = 2131362912;
        public static final int main_container = 2131362913;
        public static final int main_popup_scroll = 2131362914;
        public static final int message_error_text_view = 2131362975;
        public static final int message_image_error_text_view = 2131362976;
        public static final int message_text_view = 2131362977;
        public static final int old_android_separator = 2131363095;
        public static final int open_dialogs_image_button = 2131363103;
        public static final int phone_prefix = 2131363172;
        public static final int phone_prefix_arrow = 2131363173;
        public static final int phone_prefix_first_symbol = 2131363174;
        public static final int phone_prefix_flag = 2131363175;
        public static final int popup_web_view = 2131363190;
        public static final int popup_web_view_container = 2131363191;
        public static final int powered_by_main_cl = 2131363198;
        public static final int powered_by_popup_tv = 2131363199;
        public static final int reload_button_text_view = 2131363295;
        public static final int repeat_button = 2131363303;
        public static final int repeat_icon_image_view = 2131363304;
        public static final int repeat_title_text_view = 2131363305;
        public static final int root_layout = 2131363362;
        public static final int save_image_button = 2131363378;
        public static final int search_country_container = 2131363415;
        public static final int search_country_edit_text = 2131363416;
        public static final int search_icon_image_view = 2131363423;
        public static final int send_message_image_button = 2131363464;
        public static final int separator_view = 2131363468;
        public static final int share_image_button = 2131363479;
        public static final int smiles_image_button = 2131363504;
        public static final int telegram_button = 2131363629;
        public static final int telegram_card_view = 2131363630;
        public static final int telegram_text_view = 2131363632;
        public static final int title_calendly_LL = 2131363678;
        public static final int title_error_text_view = 2131363683;
        public static final int title_image_error_text_view = 2131363684;
        public static final int title_text_view = 2131363687;
        public static final int to_bottom_fab = 2131363689;
        public static final int toolbar = 2131363694;
        public static final int top_bar = 2131363704;
        public static final int touch_outside = 2131363709;
        public static final int viber_button = 2131363786;
        public static final int viber_card_view = 2131363787;
        public static final int viber_text_view = 2131363788;
        public static final int vk_button = 2131363823;
        public static final int vk_card_view = 2131363824;
        public static final int vk_text_view = 2131363825;
        public static final int vs_for_content_bottom_sheet = 2131363829;
        public static final int web_view = 2131363843;
        public static final int web_view_container = 2131363844;
        public static final int whatsapp_button = 2131363849;
        public static final int whatsapp_card_view = 2131363850;
        public static final int whatsapp_text_view = 2131363851;
        public static final int xxxx = 2131363879;

        private id() {
        }
    }

    /**
     * Layout ids passed to inflation or content-view calls. Inflating one builds a view tree whose
     * children carry the id constants above.
     */
    public static final class layout {
        /**
         * Each name here is a separate layout file with its own value. Views found through the id
         * class exist only after the layout that declares them has been inflated.
         */
        public static final int activity_bottom_sheet_base_sdk = 2131558428;
        public static final int activity_calendly = 2131558429;
        public static final int activity_dialog_new = 2131558432;
        public static final int activity_history_dialogs = 2131558433;
        public static final int activity_list_dialogs_new = 2131558434;
        public static final int activity_push_tap = 2131558437;
        public static final int carrot_web_view_layout = 2131558442;
        public static final int content_bottom_sheet_countries = 2131558446;
        public static final int content_bottom_sheet_error_sending_message = 2131558447;
        public static final int content_bottom_sheet_tap_normal_message = 2131558448;
        public static final int country_view_holder = 2131558449;
        public static final int error_size_alert_dialog_sdk = 2131558579;
        public static final int fab_layout = 2131558596;
        public static final int full_image_view_layout = 2131558630;
        public static final int header_dialog = 2131558631;
        public static final int popup_layout = 2131559087;
        /**
         * popup_layout and popup_layout_temp are two separate layouts (2131559087 and 2131559088);
         * inflating one does not include the views of the other.
         */
        public static final int popup_layout_temp = 2131559088;
        public static final int stub_web_view_layout = 2131559346;

        private layout() {
        }
    }

    /**
     * String resource ids. The text behind each id is chosen for the device configuration at
     * lookup time, so it should be fetched by id when needed rather than kept as text from one
     * lookup.
     */
    public static final class string {
        public static final int ban_user_message = 2131886545;
        public static final int bot_answer_email_hint = 2131886546;
        public static final int bot_answer_hint = 2131886547;
        public static final int bot_answer_name_hint = 2131886548;
        public static final int bot_answer_phone_hint = 2131886549;
        public static final int button_load_error_str = 2131886557;
        public static final int copy_text_done_message = 2131887668;
        public static final int copy_text_error_message = 2131887669;
        public static final int copy_text_message = 2131887670;
        public static final int cq_choose_time_calendly_title = 2131887672;
        public static final int cq_lib_download_error = 2131887673;
        public static final int cq_lib_save_success = 2131887674;
        public static final int cq_lib_share_intent_title = 2131887675;
        public static final int cq_lib_something_wrong = 2131887676;
        public static final int cq_search_hint = 2131887677;
        public static final int cq_your_data_is_saved = 2131887678;
        /**
         * The value is only the id of a string entry; whatever that entry holds is read at run
         * time through the string lookup, not from this number.
         */
        public static final int def_admin_icon_url = 2131887709;
        public static final int delete_message = 2131887715;
        public static final int delete_message_error_message = 2131887716;
        public static final int empty_conversation_list_message = 2131887729;
        public static final int empty_conversation_list_title = 2131887730;
        public static final int error_cancel_button = 2131887738;
        public static final int error_file_size_message = 2131887739;
        public static final int error_file_size_title = 2131887740;
        public static final int error_image_size_message = 2131887742;
        public static final int error_image_size_title = 2131887743;
        public static final int facebook_base_url_str = 2131887945;
        public static final int fake_start_uri_for_image = 2131887946;
        public static final int file_not_found = 2131887948;
        public static final int file_str = 2131887949;
        public static final int history_dialogs_title = 2131888064;
        public static final int image_str = 2131888066;
        public static final int incorrect_file_type_message = 2131888068;
        public static final int incorrect_file_type_title = 2131888069;
        public static final int input_message_hint_text = 2131888138;
        public static final int instagram_base_url_str = 2131888139;
        public static final int message_air_mode_error_str = 2131889038;
        public static final int message_load_error_str = 2131889039;
        public static final int message_load_other_error_str = 2131889040;
        public static final int open_chat = 2131889536;
        public static final int plese_vote_operator = 2131889543;
        public static final int popup_powered_by_start_text = 2131889544;
        public static final int repeat = 2131889761;
        public static final int repeat_message_error_message = 2131889762;
        public static final int telegram_base_url_str = 2131889891;
        public static final int title_air_mode_error_str = 2131889996;
        public static final int title_load_error_str = 2131889997;
        public static final int title_load_other_error_str = 2131889998;
        public static final int viber_app_name_str = 2131890001;
        public static final int viber_base_url_str = 2131890002;
        public static final int viber_play_google_url_str = 2131890003;
        public static final int vk_base_url_str = 2131890015;
        public static final int whatsapp_base_url_str = 2131890030;
        public static final int write_to_fb = 2131890031;
        public static final int write_to_instagram = 2131890032;
        public static final int write_to_tg = 2131890033;
        public static final int write_to_viber = 2131890034;
        public static final int write_to_vk = 2131890035;
        public static final int write_to_whatsapp = 2131890036;
        public static final int ws_tag = 2131890037;
        public static final int ws_time = 2131890038;

        private string() {
        }
    }

    /**
     * Style and theme ids, applied to activities, dialogs or single views. A theme from this class
     * is what gives values to the attr ids above when they are resolved.
     */
    public static final class style {
        public static final int CarrotInputMessageEditTextStyle = 2131951948;
        public static final int CarrotProgressBar = 2131951949;
        /**
         * The light and dark pairs are separate style entries with their own values, so switching
         * between them means passing a different id; the attr ids resolved under each theme stay
         * the same.
         */
        public static final int DarkCqSdkBottomSheetTheme = 2131951955;
        public static final int DarkCqSdkTheme = 2131951956;
        public static final int DialogAlert = 2131951959;
        public static final int DialogAnimationFade = 2131951960;
        public static final int FullScreenDialog = 2131952015;
        public static final int LightCqSdkBottomSheetTheme = 2131952054;
        public static final int LightCqSdkTheme = 2131952055;
        public static final int NoDialogAnimation = 2131952077;
        public static final int Translucent = 2131952558;
        public static final int closePopUpImageButtonStyle = 2131952945;
        public static final int popUpStyle = 2131952951;

        private style() {
        }
    }

    /**
     * Groups of attr ids that a custom view declaration reads together, each with index constants
     * into its group.
     */
    public static final class styleable {
        /**
         * Lists the attr ids that a FloatingButton declaration reads, in the order that fixes
         * their positions. The array equals attr.cq_auto_hide_fab through
         * attr.cq_visibility_background, 2130968999 to 2130969005. Passing it to
         * obtainStyledAttributes gives a TypedArray whose slot i holds the value for
         * FloatingButton[i].
         */
        public static final int[] FloatingButton = {2130968999, 2130969000, 2130969001, 2130969002,
                2130969003, 2130969004, 2130969005};
        /**
         * Each index constant here is a position in FloatingButton, not an attribute id. For
         * example, FloatingButton_cq_margin_fab is 3, and FloatingButton[3] is 2130969002, which
         * is attr.cq_margin_fab, so reading the typed array at index 3 gives the value for that
         * attribute, or the caller's default when it is unset.
         */
        public static final int FloatingButton_cq_auto_hide_fab = 0;
        public static final int FloatingButton_cq_icon_fab = 1;
        public static final int FloatingButton_cq_location_fab = 2;
        public static final int FloatingButton_cq_margin_fab = 3;
        public static final int FloatingButton_cq_notification_icon = 4;
        public static final int FloatingButton_cq_show_social_labels = 5;
        /**
         * The last index is 6, one less than the array length of 7. Indexing FloatingButton itself
         * at 7 or beyond throws ArrayIndexOutOfBoundsException, so a new attribute needs both a
         * new array slot and a new index constant.
         */
        public static final int FloatingButton_cq_visibility_background = 6;

        private styleable() {
        }
    }

    /**
     * Ids of xml resources, read with the platform's xml resource lookup instead of being inflated
     * as layouts.
     */
    public static final class xml {
        public static final int provider_paths = 2132082693;

        private xml() {
        }
    }
}
