/*
 * Declares integer identifier constants in two nested holder classes, one for drawable-named
 * identifiers and one for string-named identifiers, with no methods or instance state. Most fields
 * are initialized with literals and are therefore compile-time constants. A few are blank finals
 * filled in by each holder's static block, and the Java compiler and class loader treat these
 * differently. Callers read a field by qualified name, such as
 * ResourceIds.DrawableIds.ic_cast_light, and pass the value on. Within each holder the values rise
 * strictly in declaration order, counting the statically assigned ones, so no two fields in a
 * holder share a value, and the two holders' ranges do not overlap.
 */
package android.support.v7.mediarouter;

/**
 * The outer class only namespaces the two nested holders. It declares no fields or methods of its
 * own, and being final it cannot be subclassed.
 */
public final class ResourceIds {

    /**
     * Holds identifiers whose names describe drawables, with values from 2131165186 to 2131165630
     * in ascending order and gaps where no field is declared. Fields with literal initializers are
     * constant variables, so javac copies their values into every class that references them.
     * Changing a number here means recompiling those callers, or they keep the old value.
     */
    public static final class DrawableIds {
        /**
         * First literal run: values step by exactly one per line through abc_text_cursor_material
         * at 2131165256. Inserting or renumbering a field inside the run must keep the order and
         * avoid colliding with a neighbour.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165186;
        public static final int abc_action_bar_item_background_material = 2131165187;
        public static final int abc_btn_borderless_material = 2131165188;
        public static final int abc_btn_check_material = 2131165189;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165190;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165191;
        public static final int abc_btn_colored_material = 2131165192;
        public static final int abc_btn_default_mtrl_shape = 2131165193;
        public static final int abc_btn_radio_material = 2131165194;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165195;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165196;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165197;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165198;
        public static final int abc_cab_background_internal_bg = 2131165199;
        public static final int abc_cab_background_top_material = 2131165200;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165201;
        public static final int abc_control_background_material = 2131165202;
        public static final int abc_dialog_material_background = 2131165203;
        public static final int abc_edit_text_material = 2131165204;
        public static final int abc_ic_ab_back_material = 2131165205;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165206;
        public static final int abc_ic_clear_material = 2131165207;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165208;
        public static final int abc_ic_go_search_api_material = 2131165209;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165210;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165211;
        public static final int abc_ic_menu_overflow_material = 2131165212;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165213;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165214;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165215;
        public static final int abc_ic_search_api_material = 2131165216;
        public static final int abc_ic_star_black_16dp = 2131165217;
        public static final int abc_ic_star_black_36dp = 2131165218;
        public static final int abc_ic_star_black_48dp = 2131165219;
        public static final int abc_ic_star_half_black_16dp = 2131165220;
        public static final int abc_ic_star_half_black_36dp = 2131165221;
        public static final int abc_ic_star_half_black_48dp = 2131165222;
        public static final int abc_ic_voice_search_api_material = 2131165223;
        public static final int abc_item_background_holo_dark = 2131165224;
        public static final int abc_item_background_holo_light = 2131165225;
        public static final int abc_list_divider_mtrl_alpha = 2131165226;
        public static final int abc_list_focused_holo = 2131165227;
        public static final int abc_list_longpressed_holo = 2131165228;
        public static final int abc_list_pressed_holo_dark = 2131165229;
        public static final int abc_list_pressed_holo_light = 2131165230;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165231;
        public static final int abc_list_selector_background_transition_holo_light = 2131165232;
        public static final int abc_list_selector_disabled_holo_dark = 2131165233;
        public static final int abc_list_selector_disabled_holo_light = 2131165234;
        public static final int abc_list_selector_holo_dark = 2131165235;
        public static final int abc_list_selector_holo_light = 2131165236;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165237;
        public static final int abc_popup_background_mtrl_mult = 2131165238;
        public static final int abc_ratingbar_indicator_material = 2131165239;
        public static final int abc_ratingbar_material = 2131165240;
        public static final int abc_ratingbar_small_material = 2131165241;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165242;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165243;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165244;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165245;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165246;
        public static final int abc_seekbar_thumb_material = 2131165247;
        public static final int abc_seekbar_tick_mark_material = 2131165248;
        public static final int abc_seekbar_track_material = 2131165249;
        public static final int abc_spinner_mtrl_am_alpha = 2131165250;
        public static final int abc_spinner_textfield_background_material = 2131165251;
        public static final int abc_switch_thumb_material = 2131165252;
        public static final int abc_switch_track_mtrl_alpha = 2131165253;
        public static final int abc_tab_indicator_material = 2131165254;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165255;
        public static final int abc_text_cursor_material = 2131165256;
        /**
         * The run restarts at 2131165263 after abc_text_cursor_material's 2131165256; no field in
         * this holder declares 2131165257 through 2131165262.
         */
        public static final int abc_textfield_activated_mtrl_alpha = 2131165263;
        public static final int abc_textfield_default_mtrl_alpha = 2131165264;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165265;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165266;
        public static final int abc_textfield_search_material = 2131165267;
        /**
         * Jumps from 2131165267 to 2131165406. The ic_ family below is not contiguous either:
         * ic_audiotrack_light at 2131165407 is followed by ic_cast_dark at 2131165409.
         */
        public static final int ic_audiotrack = 2131165406;
        public static final int ic_audiotrack_light = 2131165407;
        public static final int ic_cast_dark = 2131165409;
        public static final int ic_cast_disabled_light = 2131165410;
        public static final int ic_cast_grey = 2131165411;
        public static final int ic_cast_light = 2131165412;
        public static final int ic_cast_off_light = 2131165413;
        public static final int ic_cast_white = 2131165414;
        public static final int ic_close_dark = 2131165418;
        public static final int ic_close_light = 2131165419;
        /**
         * Blank final with no initializer here. Java requires the static block below to assign it
         * exactly once, and it sets 2131165420, one less than ic_collapse_00000. Because it is not
         * a constant variable, reading it from another class triggers initialization of
         * DrawableIds. Unlike the literal fields around it, it cannot serve as a case label in a
         * switch statement.
         */
        public static final int ic_collapse;
        /**
         * Sixteen numbered frames, 00000 to 00015, with consecutive values: frame n is 2131165421
         * + n, so frame 00015 is 2131165436.
         */
        public static final int ic_collapse_00000 = 2131165421;
        public static final int ic_collapse_00001 = 2131165422;
        public static final int ic_collapse_00002 = 2131165423;
        public static final int ic_collapse_00003 = 2131165424;
        public static final int ic_collapse_00004 = 2131165425;
        public static final int ic_collapse_00005 = 2131165426;
        public static final int ic_collapse_00006 = 2131165427;
        public static final int ic_collapse_00007 = 2131165428;
        public static final int ic_collapse_00008 = 2131165429;
        public static final int ic_collapse_00009 = 2131165430;
        public static final int ic_collapse_00010 = 2131165431;
        public static final int ic_collapse_00011 = 2131165432;
        public static final int ic_collapse_00012 = 2131165433;
        public static final int ic_collapse_00013 = 2131165434;
        public static final int ic_collapse_00014 = 2131165435;
        public static final int ic_collapse_00015 = 2131165436;
        /**
         * Same blank-final pattern as ic_collapse: the static block assigns 2131165441, one below
         * ic_expand_00000, and it cannot be a switch case label. No field declares 2131165437
         * through 2131165440, which lie between the last collapse frame and this field.
         */
        public static final int ic_expand;
        /**
         * Sixteen consecutive expand frames mirror the collapse run: frame n is 2131165442 + n,
         * giving 2131165457 for frame 00015.
         */
        public static final int ic_expand_00000 = 2131165442;
        public static final int ic_expand_00001 = 2131165443;
        public static final int ic_expand_00002 = 2131165444;
        public static final int ic_expand_00003 = 2131165445;
        public static final int ic_expand_00004 = 2131165446;
        public static final int ic_expand_00005 = 2131165447;
        public static final int ic_expand_00006 = 2131165448;
        public static final int ic_expand_00007 = 2131165449;
        public static final int ic_expand_00008 = 2131165450;
        public static final int ic_expand_00009 = 2131165451;
        public static final int ic_expand_00010 = 2131165452;
        public static final int ic_expand_00011 = 2131165453;
        public static final int ic_expand_00012 = 2131165454;
        public static final int ic_expand_00013 = 2131165455;
        public static final int ic_expand_00014 = 2131165456;
        public static final int ic_expand_00015 = 2131165457;
        /**
         * ic_media_pause and ic_media_play sit at 2131165465 and 2131165466, after a gap following
         * the last expand frame at 2131165457.
         */
        public static final int ic_media_pause = 2131165465;
        public static final int ic_media_play = 2131165466;
        /**
         * Twenty-three connecting frames, 00 to 22, each have a dark and a light variant,
         * interleaved with dark first. Frame n dark is 2131165467 + 2n and its light twin is one
         * higher. Trace: frame 10 dark = 2131165467 + 20 = 2131165487 and light = 2131165488,
         * matching the declarations.
         */
        public static final int ic_media_route_connecting_00_dark = 2131165467;
        public static final int ic_media_route_connecting_00_light = 2131165468;
        public static final int ic_media_route_connecting_01_dark = 2131165469;
        public static final int ic_media_route_connecting_01_light = 2131165470;
        public static final int ic_media_route_connecting_02_dark = 2131165471;
        public static final int ic_media_route_connecting_02_light = 2131165472;
        public static final int ic_media_route_connecting_03_dark = 2131165473;
        public static final int ic_media_route_connecting_03_light = 2131165474;
        public static final int ic_media_route_connecting_04_dark = 2131165475;
        public static final int ic_media_route_connecting_04_light = 2131165476;
        public static final int ic_media_route_connecting_05_dark = 2131165477;
        public static final int ic_media_route_connecting_05_light = 2131165478;
        public static final int ic_media_route_connecting_06_dark = 2131165479;
        public static final int ic_media_route_connecting_06_light = 2131165480;
        public static final int ic_media_route_connecting_07_dark = 2131165481;
        public static final int ic_media_route_connecting_07_light = 2131165482;
        public static final int ic_media_route_connecting_08_dark = 2131165483;
        public static final int ic_media_route_connecting_08_light = 2131165484;
        public static final int ic_media_route_connecting_09_dark = 2131165485;
        public static final int ic_media_route_connecting_09_light = 2131165486;
        public static final int ic_media_route_connecting_10_dark = 2131165487;
        public static final int ic_media_route_connecting_10_light = 2131165488;
        public static final int ic_media_route_connecting_11_dark = 2131165489;
        public static final int ic_media_route_connecting_11_light = 2131165490;
        public static final int ic_media_route_connecting_12_dark = 2131165491;
        public static final int ic_media_route_connecting_12_light = 2131165492;
        public static final int ic_media_route_connecting_13_dark = 2131165493;
        public static final int ic_media_route_connecting_13_light = 2131165494;
        public static final int ic_media_route_connecting_14_dark = 2131165495;
        public static final int ic_media_route_connecting_14_light = 2131165496;
        public static final int ic_media_route_connecting_15_dark = 2131165497;
        public static final int ic_media_route_connecting_15_light = 2131165498;
        public static final int ic_media_route_connecting_16_dark = 2131165499;
        public static final int ic_media_route_connecting_16_light = 2131165500;
        public static final int ic_media_route_connecting_17_dark = 2131165501;
        public static final int ic_media_route_connecting_17_light = 2131165502;
        public static final int ic_media_route_connecting_18_dark = 2131165503;
        public static final int ic_media_route_connecting_18_light = 2131165504;
        public static final int ic_media_route_connecting_19_dark = 2131165505;
        public static final int ic_media_route_connecting_19_light = 2131165506;
        public static final int ic_media_route_connecting_20_dark = 2131165507;
        public static final int ic_media_route_connecting_20_light = 2131165508;
        public static final int ic_media_route_connecting_21_dark = 2131165509;
        public static final int ic_media_route_connecting_21_light = 2131165510;
        public static final int ic_media_route_connecting_22_dark = 2131165511;
        public static final int ic_media_route_connecting_22_light = 2131165512;
        /**
         * Two single-variant fields sit at 2131165513 and 2131165514, between the connecting and
         * on runs, so both runs stay contiguous but are not adjacent.
         */
        public static final int ic_media_route_disabled_mono_dark = 2131165513;
        public static final int ic_media_route_off_mono_dark = 2131165514;
        /**
         * Twenty-three on frames use the same interleaving as the connecting run. Frame n dark is
         * 2131165515 + 2n, so frame 22 dark is 2131165559 and light is 2131165560.
         */
        public static final int ic_media_route_on_00_dark = 2131165515;
        public static final int ic_media_route_on_00_light = 2131165516;
        public static final int ic_media_route_on_01_dark = 2131165517;
        public static final int ic_media_route_on_01_light = 2131165518;
        public static final int ic_media_route_on_02_dark = 2131165519;
        public static final int ic_media_route_on_02_light = 2131165520;
        public static final int ic_media_route_on_03_dark = 2131165521;
        public static final int ic_media_route_on_03_light = 2131165522;
        public static final int ic_media_route_on_04_dark = 2131165523;
        public static final int ic_media_route_on_04_light = 2131165524;
        public static final int ic_media_route_on_05_dark = 2131165525;
        public static final int ic_media_route_on_05_light = 2131165526;
        public static final int ic_media_route_on_06_dark = 2131165527;
        public static final int ic_media_route_on_06_light = 2131165528;
        public static final int ic_media_route_on_07_dark = 2131165529;
        public static final int ic_media_route_on_07_light = 2131165530;
        public static final int ic_media_route_on_08_dark = 2131165531;
        public static final int ic_media_route_on_08_light = 2131165532;
        public static final int ic_media_route_on_09_dark = 2131165533;
        public static final int ic_media_route_on_09_light = 2131165534;
        public static final int ic_media_route_on_10_dark = 2131165535;
        public static final int ic_media_route_on_10_light = 2131165536;
        public static final int ic_media_route_on_11_dark = 2131165537;
        public static final int ic_media_route_on_11_light = 2131165538;
        public static final int ic_media_route_on_12_dark = 2131165539;
        public static final int ic_media_route_on_12_light = 2131165540;
        public static final int ic_media_route_on_13_dark = 2131165541;
        public static final int ic_media_route_on_13_light = 2131165542;
        public static final int ic_media_route_on_14_dark = 2131165543;
        public static final int ic_media_route_on_14_light = 2131165544;
        public static final int ic_media_route_on_15_dark = 2131165545;
        public static final int ic_media_route_on_15_light = 2131165546;
        public static final int ic_media_route_on_16_dark = 2131165547;
        public static final int ic_media_route_on_16_light = 2131165548;
        public static final int ic_media_route_on_17_dark = 2131165549;
        public static final int ic_media_route_on_17_light = 2131165550;
        public static final int ic_media_route_on_18_dark = 2131165551;
        public static final int ic_media_route_on_18_light = 2131165552;
        public static final int ic_media_route_on_19_dark = 2131165553;
        public static final int ic_media_route_on_19_light = 2131165554;
        public static final int ic_media_route_on_20_dark = 2131165555;
        public static final int ic_media_route_on_20_light = 2131165556;
        public static final int ic_media_route_on_21_dark = 2131165557;
        public static final int ic_media_route_on_21_light = 2131165558;
        public static final int ic_media_route_on_22_dark = 2131165559;
        public static final int ic_media_route_on_22_light = 2131165560;
        /**
         * Directly follows on_22_light at 2131165561; despite sharing the prefix, it is not part
         * of the numbered frame sequence.
         */
        public static final int ic_media_route_on_light = 2131165561;
        /**
         * The pause and play dark/light pairs occupy 2131165562 to 2131165565 consecutively,
         * continuing straight on from ic_media_route_on_light.
         */
        public static final int ic_pause_dark = 2131165562;
        public static final int ic_pause_light = 2131165563;
        public static final int ic_play_dark = 2131165564;
        public static final int ic_play_light = 2131165565;
        /**
         * Speaker and tv icons form two short runs, 2131165573–2131165576 and
         * 2131165582–2131165583. In the speaker run the value order is dark, group dark, group
         * light, light, so value order does not follow dark/light pairing.
         */
        public static final int ic_speaker_dark = 2131165573;
        public static final int ic_speaker_group_dark = 2131165574;
        public static final int ic_speaker_group_light = 2131165575;
        public static final int ic_speaker_light = 2131165576;
        public static final int ic_tv_dark = 2131165582;
        public static final int ic_tv_light = 2131165583;
        /**
         * Seventeen mr_ fields have consecutive values 2131165603 through 2131165619, one per
         * line. They are distinct from the similarly named ic_ fields above: mr_ic_cast_dark is
         * 2131165606, while ic_cast_dark is 2131165409.
         */
        public static final int mr_dialog_material_background_dark = 2131165603;
        public static final int mr_dialog_material_background_light = 2131165604;
        public static final int mr_ic_audiotrack_light = 2131165605;
        public static final int mr_ic_cast_dark = 2131165606;
        public static final int mr_ic_cast_light = 2131165607;
        public static final int mr_ic_close_dark = 2131165608;
        public static final int mr_ic_close_light = 2131165609;
        public static final int mr_ic_media_route_connecting_dark = 2131165610;
        public static final int mr_ic_media_route_connecting_light = 2131165611;
        public static final int mr_ic_media_route_mono_dark = 2131165612;
        public static final int mr_ic_media_route_mono_light = 2131165613;
        public static final int mr_ic_media_route_on_dark = 2131165614;
        public static final int mr_ic_media_route_on_light = 2131165615;
        public static final int mr_ic_pause_dark = 2131165616;
        public static final int mr_ic_pause_light = 2131165617;
        public static final int mr_ic_play_dark = 2131165618;
        public static final int mr_ic_play_light = 2131165619;
        /**
         * Last and highest drawable value, 2131165630, after a gap from 2131165619.
         */
        public static final int notification_template_icon_bg = 2131165630;

        static {
            // Runs once when DrawableIds is initialized, which happens on first access to a
            // non-constant field. Reading only literal-initialized fields does not trigger it,
            // because those values were inlined at compile time. Each blank final must be assigned
            // here exactly once: dropping an assignment is a compile error, and so is assigning
            // twice.
            ic_collapse = 2131165420;
            // 2131165441 keeps ic_expand just below ic_expand_00000 (2131165442), preserving the
            // holder's strictly ascending order.
            ic_expand = 2131165441;
        }
    }

    /**
     * Holds identifiers named for strings, ranging from 2131755009 to 2131755295. This range is
     * disjoint from DrawableIds, so a value from one holder never equals a value from the other.
     * The same compile-time inlining applies to its literal fields.
     */
    public static final class StringIds {
        /**
         * Thirty-one consecutive values, 2131755009 to 2131755039, one per line through
         * abc_toolbar_collapse_description.
         */
        public static final int abc_action_bar_home_description = 2131755009;
        public static final int abc_action_bar_home_description_format = 2131755010;
        public static final int abc_action_bar_home_subtitle_description_format = 2131755011;
        public static final int abc_action_bar_up_description = 2131755012;
        public static final int abc_action_menu_overflow_description = 2131755013;
        public static final int abc_action_mode_done = 2131755014;
        public static final int abc_activity_chooser_view_see_all = 2131755015;
        public static final int abc_activitychooserview_choose_application = 2131755016;
        public static final int abc_capital_off = 2131755017;
        public static final int abc_capital_on = 2131755018;
        public static final int abc_font_family_body_1_material = 2131755019;
        public static final int abc_font_family_body_2_material = 2131755020;
        public static final int abc_font_family_button_material = 2131755021;
        public static final int abc_font_family_caption_material = 2131755022;
        public static final int abc_font_family_display_1_material = 2131755023;
        public static final int abc_font_family_display_2_material = 2131755024;
        public static final int abc_font_family_display_3_material = 2131755025;
        public static final int abc_font_family_display_4_material = 2131755026;
        public static final int abc_font_family_headline_material = 2131755027;
        public static final int abc_font_family_menu_material = 2131755028;
        public static final int abc_font_family_subhead_material = 2131755029;
        public static final int abc_font_family_title_material = 2131755030;
        public static final int abc_search_hint = 2131755031;
        public static final int abc_searchview_description_clear = 2131755032;
        public static final int abc_searchview_description_query = 2131755033;
        public static final int abc_searchview_description_search = 2131755034;
        public static final int abc_searchview_description_submit = 2131755035;
        public static final int abc_searchview_description_voice = 2131755036;
        public static final int abc_shareactionprovider_share_with = 2131755037;
        public static final int abc_shareactionprovider_share_with_application = 2131755038;
        public static final int abc_toolbar_collapse_description = 2131755039;
        /**
         * The second run starts at 2131755217 after a gap from 2131755039 and continues through
         * mr_user_route_category_name at 2131755232. Four of its members are assigned in the
         * static block rather than here.
         */
        public static final int mr_button_content_description = 2131755217;
        public static final int mr_chooser_searching = 2131755218;
        public static final int mr_chooser_title = 2131755219;
        public static final int mr_controller_album_art = 2131755220;
        public static final int mr_controller_casting_screen = 2131755221;
        public static final int mr_controller_close_description = 2131755222;
        /**
         * Blank final assigned 2131755223 in the static block, filling the slot between
         * mr_controller_close_description (2131755222) and mr_controller_disconnect (2131755224).
         * As a non-constant it is read at run time and cannot be a switch case label.
         */
        public static final int mr_controller_collapse_group;
        public static final int mr_controller_disconnect = 2131755224;
        /**
         * Assigned 2131755225 in the static block, between mr_controller_disconnect at 2131755224
         * and mr_controller_no_info_available at 2131755226.
         */
        public static final int mr_controller_expand_group;
        public static final int mr_controller_no_info_available = 2131755226;
        public static final int mr_controller_no_media_selected = 2131755227;
        public static final int mr_controller_pause = 2131755228;
        public static final int mr_controller_play = 2131755229;
        public static final int mr_controller_stop = 2131755230;
        /**
         * The two remaining blank finals take the two values right after mr_controller_stop
         * (2131755230): 2131755231 for this field and 2131755232 for the next.
         */
        public static final int mr_system_route_name;
        public static final int mr_user_route_category_name;
        /**
         * Highest string value, 2131755295, after a gap from 2131755232.
         */
        public static final int status_bar_notification_info_overflow = 2131755295;

        static {
            // Runs once, on first initialization of StringIds, such as the first access to one of
            // the four blank finals. Accessing only literal fields does not run it. The four
            // assignments may appear in any order, but each field must be assigned exactly once or
            // compilation fails.
            mr_controller_collapse_group = 2131755223;
            mr_controller_expand_group = 2131755225;
            // These two values extend the mr_ run contiguously past mr_controller_stop: 2131755230
            // + 1 and 2131755230 + 2.
            mr_system_route_name = 2131755231;
            mr_user_route_category_name = 2131755232;
        }
    }


}
