package com.talvolin.elsevier.piyp;

public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a PullToRefresh.
         * <p/>
         * Includes the following attributes:
         * <p/>
         * <p>Attributes</p>
         * <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><td><b>Attribute</b></td><td><b>Description</b></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrAdapterViewBackground</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrAnimationStyle</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrDrawable</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrDrawableBottom</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrDrawableEnd</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrDrawableStart</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrDrawableTop</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrHeaderBackground</code></td><td>A drawable to use as the background of the Header and Footer Loading Views</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrHeaderSubTextColor</code></td><td>Text Color of the Header and Footer Loading Views Sub Header</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrHeaderTextAppearance</code></td><td>Default text appearance for Control View.</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrHeaderTextColor</code></td><td>Text Color of the Header and Footer Loading Views</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrListViewExtrasEnabled</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrMode</code></td><td>Mode in which the Pull-to-Refresh becomes enabled</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrOverScroll</code></td><td>Boolean controlling whether Over-Scroll is enabled</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrRefreshableViewBackground</code></td><td>A drawable to use as the background of the Refreshable View</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrRotateDrawableWhilePulling</code></td><td>Whether the Drawable should be continually rotated as you pull. This only
         * takes effect when using the 'Rotate' Animation Style.</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrScrollingWhileRefreshingEnabled</code></td><td></td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrShowIndicator</code></td><td>Whether the indicator overlay(s) should be used</td></tr>
         * <tr><td><code><th>com.talvolin.elsevier.piyp:ptrSubHeaderTextAppearance</code></td><td>Default text appearance for Text Sub Header.</td></tr>
         * </table>
         *
         * @see #PullToRefresh_ptrAdapterViewBackground
         * @see #PullToRefresh_ptrAnimationStyle
         * @see #PullToRefresh_ptrDrawable
         * @see #PullToRefresh_ptrDrawableBottom
         * @see #PullToRefresh_ptrDrawableEnd
         * @see #PullToRefresh_ptrDrawableStart
         * @see #PullToRefresh_ptrDrawableTop
         * @see #PullToRefresh_ptrHeaderBackground
         * @see #PullToRefresh_ptrHeaderSubTextColor
         * @see #PullToRefresh_ptrHeaderTextAppearance
         * @see #PullToRefresh_ptrHeaderTextColor
         * @see #PullToRefresh_ptrListViewExtrasEnabled
         * @see #PullToRefresh_ptrMode
         * @see #PullToRefresh_ptrOverScroll
         * @see #PullToRefresh_ptrRefreshableViewBackground
         * @see #PullToRefresh_ptrRotateDrawableWhilePulling
         * @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
         * @see #PullToRefresh_ptrShowIndicator
         * @see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh = new int[]{
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrAdapterViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrAdapterViewBackground
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrAnimationStyle}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrAnimationStyle
         */
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrDrawable}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrDrawable
         */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrDrawableBottom}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrDrawableBottom
         */
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrDrawableEnd}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrDrawableEnd
         */
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrDrawableStart}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrDrawableStart
         */
        public static final int PullToRefresh_ptrDrawableStart = 7;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrDrawableTop}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrDrawableTop
         */
        public static final int PullToRefresh_ptrDrawableTop = 17;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrHeaderBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>A drawable to use as the background of the Header and Footer Loading Views
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderBackground
         */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrHeaderSubTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Text Color of the Header and Footer Loading Views Sub Header
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderSubTextColor
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrHeaderTextAppearance}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Default text appearance for Control View.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrHeaderTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Text Color of the Header and Footer Loading Views
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderTextColor
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrListViewExtrasEnabled}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrListViewExtrasEnabled
         */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrMode}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Mode in which the Pull-to-Refresh becomes enabled
         *
         * @attr name com.talvolin.elsevier.piyp:ptrMode
         */
        public static final int PullToRefresh_ptrMode = 4;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrOverScroll}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Boolean controlling whether Over-Scroll is enabled
         *
         * @attr name com.talvolin.elsevier.piyp:ptrOverScroll
         */
        public static final int PullToRefresh_ptrOverScroll = 9;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrRefreshableViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>A drawable to use as the background of the Refreshable View
         *
         * @attr name com.talvolin.elsevier.piyp:ptrRefreshableViewBackground
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrRotateDrawableWhilePulling}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Whether the Drawable should be continually rotated as you pull. This only
         * takes effect when using the 'Rotate' Animation Style.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrRotateDrawableWhilePulling
         */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrScrollingWhileRefreshingEnabled}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrScrollingWhileRefreshingEnabled
         */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrShowIndicator}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Whether the indicator overlay(s) should be used
         *
         * @attr name com.talvolin.elsevier.piyp:ptrShowIndicator
         */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /**
         * <p>This symbol is the offset where the {@link com.talvolin.elsevier.piyp.R.attr#ptrSubHeaderTextAppearance}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         *
         * <p>Default text appearance for Text Sub Header.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrSubHeaderTextAppearance
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }

    public static final class style {
        public static final int Else4 = 2131361792;
        public static final int Else4_Text = 2131361793;
        public static final int Else4_Widget = 2131361794;
        public static final int Else4_Widget_Button = 2131361796;
        public static final int Else4_Widget_Button_Text = 2131361797;
        public static final int Else4_Widget_ListView = 2131361795;
        public static final int Else4_Widget_RadioButton = 2131361802;
        public static final int Else4_Widget_hint_text = 2131361800;
        public static final int Else4_Widget_small_title = 2131361798;
        public static final int Else4_Widget_text = 2131361799;
        public static final int Else4_Widget_url_link = 2131361801;
        public static final int ElsevierTheme = 2131361803;
    }

    public static final class raw {
        public static final int beep = 0x7f050000;
    }

    public static final class string {
        /**
         * ************************** Pull To Refresh ******************************
         */
        public static final int pull_to_refresh_pull_label = 0x7f080000;
        public static final int pull_to_refresh_refreshing_label = 0x7f080002;
        public static final int pull_to_refresh_release_label = 0x7f080001;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f080003;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f080005;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f080004;
        public static final int com_crashlytics_android_build_id = 0x7f080006;
        public static final int deployment_stage = 0x7f080007;
        public static final int google_api_key = 0x7f080008;
        public static final int debug_communication = 0x7f080009;
        public static final int debug_server = 0x7f08000a;
        public static final int debug_database = 0x7f08000b;
        public static final int flurry_enabled = 0x7f08000c;
        public static final int config_scheme = 0x7f08000d;
        public static final int config_infix = 0x7f08000e;
        public static final int config_host = 0x7f08000f;
        public static final int config_path = 0x7f080010;
        public static final int app_name = 0x7f080011;
        public static final int scan_label_a = 0x7f080012;
        public static final int scan_label_b = 0x7f080013;
        /**
         * ************************** Home Activity ******************************
         */
        public static final int home_tab_abstracts = 0x7f080015;
        public static final int home_tab_events = 0x7f080014;
        public static final int home_tab_scan = 0x7f080016;
        public static final int home_tab_settings = 0x7f080017;
        public static final int home_tab_current_events = 0x7f080018;
        public static final int home_tab_past_events = 0x7f080019;
        public static final int abstracts_icon_description = 0x7f08001a;
        public static final int abstract_details_contact = 0x7f08001c;
        public static final int abstract_details_share_poster = 0x7f08001b;
        public static final int abstract_details_send_email = 0x7f08001d;
        public static final int abstract_details_download_poster = 0x7f08001e;
        public static final int abstract_details_view_poster = 0x7f08001f;
        public static final int abstract_details_msg_no_pdf = 0x7f080020;
        public static final int abstract_details_share_subject = 0x7f080021;
        public static final int abstract_details_share_text = 0x7f080022;
        public static final int abstract_details_send_subject = 0x7f080023;
        public static final int abstract_details_send_text = 0x7f080024;
        public static final int abstracts_empty_title = 0x7f080025;
        public static final int abstracts_empty_text = 0x7f080026;
        public static final int abstracts_loading = 0x7f080027;
        public static final int events_loading = 0x7f080028;
        public static final int toast_no_network = 0x7f080029;
        public static final int toast_event_does_not_exist = 0x7f08002a;
        public static final int toast_db_empty = 0x7f08002b;
        public static final int toast_wrong_qr = 0x7f08002c;
        public static final int menu_item_edit = 0x7f08002d;
        public static final int menu_item_star = 0x7f08002e;
        public static final int menu_item_unstar = 0x7f08002f;
        public static final int menu_item_share = 0x7f080030;
        public static final int menu_item_send = 0x7f080031;
        public static final int menu_item_refresh = 0x7f080032;
        /**
         * ************************** Scan Activity ******************************
         */
        public static final int title_quick_skan = 0x7f080033;
        public static final int btn_scan = 0x7f080034;
        public static final int hint_code = 0x7f080035;
        public static final int text_or = 0x7f080036;
        public static final int ok = 0x7f080037;
        /**
         * ************************** Settings Activity ******************************
         */
        public static final int txt_url_elsevier = 0x7f080038;
        public static final int txt_url_talvolin = 0x7f080039;
        public static final int txt_app_name = 0x7f08003a;
        public static final int txt_version = 0x7f08003b;
        public static final int txt_some_text_about_app = 0x7f08003c;
        public static final int btn_feedback = 0x7f08003d;
        public static final int text_feedback_url = 0x7f08003e;
        public static final int text_feedback_subject = 0x7f08003f;
        public static final int text_feedback = 0x7f080040;
        public static final int text_app_version = 0x7f080041;
        public static final int text_android_version = 0x7f080042;
        public static final int text_device_version = 0x7f080043;
        public static final int text_select_mail = 0x7f080044;
        public static final int toast_error_code_empty = 0x7f080045;
        public static final int toast_error_code = 0x7f080046;
        public static final int toast_error_code_no_poster = 0x7f080047;
        public static final int menu_item_delete = 0x7f080048;
        public static final int menu_item_back = 0x7f080049;
        public static final int txt_empty_events = 0x7f08004a;
        public static final int txt_empty_events2 = 0x7f08004b;
        public static final int dlg_pdf_title = 0x7f08004c;
        public static final int dlg_pdf_body = 0x7f08004d;
        public static final int dlg_downloaderror_title = 0x7f08004e;
        public static final int dlg_downloaderror_body = 0x7f08004f;
        public static final int dlg_btn_cancel = 0x7f080050;
        public static final int dlg_btn_download = 0x7f080051;
        public static final int dlg_url_title = 0x7f080052;
        public static final int dlg_url_body_a = 0x7f080053;
        public static final int dlg_url_body_b = 0x7f080054;
        public static final int btn_yes = 0x7f080055;
        public static final int btn_no = 0x7f080056;
        public static final int btn_ok = 0x7f080057;
        public static final int dlg_update_title = 0x7f080058;
        public static final int dlg_update_ok = 0x7f080059;
        public static final int dlg_update_cancel = 0x7f08005a;
        public static final int search_hint_events = 0x7f08005b;
        public static final int search_hint_abstracts = 0x7f08005c;
        public static final int events_empty_title = 0x7f08005d;
        public static final int events_empty = 0x7f08005e;
        public static final int events_abstracts_empty_title = 0x7f08005f;
        public static final int events_abstracts_empty = 0x7f080060;
        public static final int made_by = 0x7f080061;
    }

    public static final class menu {
        public static final int menu_abstract_details = 0x7f0b0000;
        public static final int menu_abstracts = 0x7f0b0001;
        public static final int menu_event_abstracts = 0x7f0b0002;
        public static final int menu_events = 0x7f0b0003;
    }

    public static final class layout {
        public static final int ac_abstract_details = 0x7f030000;
        public static final int ac_capture = 0x7f030001;
        public static final int ac_home = 0x7f030002;
        public static final int ac_splash = 0x7f030003;
        public static final int fr_abstracts = 0x7f030004;
        public static final int fr_event_abstracts = 0x7f030005;
        public static final int fr_events = 0x7f030006;
        public static final int fr_scan = 0x7f030007;
        public static final int fr_settings = 0x7f030008;
        public static final int li_abstract = 0x7f030009;
        public static final int li_event = 0x7f03000a;
        public static final int li_event_header = 0x7f03000b;
        public static final int li_favourite = 0x7f03000c;
        public static final int pull_to_refresh_header_horizontal = 0x7f03000d;
        public static final int pull_to_refresh_header_vertical = 0x7f03000e;
        public static final int v_footer = 0x7f03000f;
        public static final int v_tab = 0x7f030010;
    }

    public static final class id {
        public static final int manualOnly = 0x7f060004;
        public static final int pullFromStart = 0x7f060001;
        public static final int pullFromEnd = 0x7f060002;
        public static final int both = 0x7f060003;
        public static final int disabled = 0x7f060000;
        public static final int pullDownFromTop = 0x7f060005;
        public static final int pullUpFromBottom = 0x7f060006;
        public static final int rotate = 0x7f060007;
        public static final int flip = 0x7f060008;
        public static final int webview = 0x7f06000a;
        public static final int scrollview = 0x7f06000b;
        public static final int auto_focus = 0x7f06000c;
        public static final int decode = 0x7f06000d;
        public static final int decode_failed = 0x7f06000e;
        public static final int decode_succeeded = 0x7f06000f;
        public static final int launch_product_query = 0x7f060010;
        public static final int quit = 0x7f060011;
        public static final int restart_preview = 0x7f060012;
        public static final int return_scan_result = 0x7f060013;
        public static final int search_book_contents_failed = 0x7f060014;
        public static final int search_book_contents_succeeded = 0x7f060015;
        public static final int txt_abstract_title = 0x7f060016;
        public static final int flip_smart_button = 0x7f060017;
        public static final int pb_download_indeterminate = 0x7f060019;
        public static final int pb_download = 0x7f06001a;
        public static final int txt_download_poster = 0x7f060018;
        public static final int txt_view_poster = 0x7f06001c;
        public static final int txt_download_percentage = 0x7f06001b;
        public static final int img_abstract_icon = 0x7f060046;
        public static final int gridview = 0x7f060009;
        public static final int tabsLayout = 0x7f060056;
        public static final int menu_item_star = 0x7f060059;
        public static final int pager = 0x7f060020;
        public static final int img_shadow = 0x7f060023;
        public static final int list_abstracts = 0x7f060022;
        public static final int rb_current_events = 0x7f060032;
        public static final int rb_past_events = 0x7f060033;
        public static final int shadow = 0x7f060035;
        public static final int list_events = 0x7f060034;
        public static final int txt_title_quick_scan = 0x7f060039;
        public static final int container = 0x7f060027;
        public static final int txt_app_name = 0x7f060040;
        public static final int link_talvolin = 0x7f060044;
        public static final int et_code = 0x7f06003c;
        public static final int link_elsevier = 0x7f06003e;
        public static final int txt_or = 0x7f06003b;
        public static final int btn_ok = 0x7f06003d;
        public static final int shadow1 = 0x7f060055;
        public static final int img_tab_icon = 0x7f060057;
        public static final int layout_name_abstract = 0x7f06004e;
        public static final int txt_abstract_authors = 0x7f06004a;
        public static final int txt_event_name = 0x7f06004b;
        public static final int txt_event_place_n_date = 0x7f06004c;
        public static final int txt_month_name = 0x7f06004d;
        public static final int progress = 0x7f060047;
        public static final int pnl_empty_abstracts = 0x7f06002e;
        public static final int pnl_empty_events = 0x7f060036;
        public static final int empty_text = 0x7f06002d;
        public static final int empty_title = 0x7f06002c;
        public static final int search_box_rl = 0x7f060028;
        public static final int search_box_img = 0x7f060029;
        public static final int search_box = 0x7f06002a;
        public static final int img_photo = 0x7f060024;
        public static final int swtch_content = 0x7f060021;
        public static final int search_box_line = 0x7f06002b;
        public static final int pull_to_refresh_image = 0x7f060051;
        public static final int pull_to_refresh_progress = 0x7f060052;
        public static final int pull_to_refresh_text = 0x7f060053;
        public static final int pull_to_refresh_sub_text = 0x7f060054;
        public static final int fl_inner = 0x7f060050;
        public static final int btn_feedback = 0x7f060043;
        public static final int btn_scan_poster = 0x7f06003a;
        public static final int check = 0x7f06004f;
        public static final int link_poster_pocket = 0x7f060042;
        public static final int logo_elsevier = 0x7f06003f;
        public static final int menu_item_back = 0x7f06005f;
        public static final int menu_item_delete = 0x7f06005e;
        public static final int menu_item_edit = 0x7f06005d;
        public static final int menu_item_refresh = 0x7f060061;
        public static final int menu_item_refresh_abstr = 0x7f060060;
        public static final int menu_item_send = 0x7f06005c;
        public static final int menu_item_share = 0x7f06005b;
        public static final int menu_item_unstar = 0x7f06005a;
        public static final int pnl_abstract_icon = 0x7f060045;
        public static final int preview_view = 0x7f06001e;
        public static final int rg_event_type = 0x7f060031;
        public static final int txt_abstract_description = 0x7f06001d;
        public static final int txt_abstract_name = 0x7f060049;
        public static final int txt_abstract_scan_info = 0x7f060048;
        public static final int txt_abstracts_empty_text = 0x7f060026;
        public static final int txt_abstracts_empty_title = 0x7f060025;
        public static final int txt_empty_abstracts = 0x7f06002f;
        public static final int txt_empty_abstracts2 = 0x7f060030;
        public static final int txt_empty_events = 0x7f060037;
        public static final int txt_empty_events2 = 0x7f060038;
        public static final int txt_tab_title = 0x7f060058;
        public static final int txt_version_name = 0x7f060041;
        public static final int viewfinder_view = 0x7f06001f;
    }

    public static final class drawable {
        public static final int action_close = 0x7f020000;
        public static final int action_search = 0x7f020001;
        public static final int afl_logo = 0x7f020002;
        public static final int bg_list_shadow = 0x7f020003;
        public static final int bg_logos = 0x7f020004;
        public static final int bg_logos_selected = 0x7f020005;
        public static final int bg_page = 0x7f020006;
        public static final int bg_page_tile = 0x7f020007;
        public static final int bg_splash = 0x7f020008;
        public static final int bg_splash_tile = 0x7f020009;
        public static final int bg_url_talvolin = 0x7f02000a;
        public static final int bg_urls = 0x7f02000b;
        public static final int btn_blue = 0x7f02000c;
        public static final int btn_blue_default = 0x7f02000d;
        public static final int btn_blue_pressed = 0x7f02000e;
        public static final int btn_ok = 0x7f02000f;
        public static final int btn_ok_default = 0x7f020010;
        public static final int btn_ok_pressed = 0x7f020011;
        public static final int btn_pk_pressed = 0x7f020012;
        public static final int btn_stroke = 0x7f020013;
        public static final int default_ptr_flip = 0x7f020014;
        public static final int default_ptr_rotate = 0x7f020015;
        public static final int edit_code_text_box = 0x7f020016;
        public static final int edittext_bg = 0x7f020017;
        public static final int elsevier_logo = 0x7f020018;
        public static final int event_tab = 0x7f020019;
        public static final int fallback_abstract = 0x7f02001a;
        public static final int ic_abstract = 0x7f02001b;
        public static final int ic_edit_poster = 0x7f02001c;
        public static final int ic_events = 0x7f02001d;
        public static final int ic_launcher = 0x7f02001e;
        public static final int ic_menu_edit = 0x7f02001f;
        public static final int ic_menu_refresh = 0x7f020020;
        public static final int ic_menu_send = 0x7f020021;
        public static final int ic_menu_share = 0x7f020022;
        public static final int ic_menu_star = 0x7f020023;
        public static final int ic_menu_unstar = 0x7f020024;
        public static final int ic_scanner = 0x7f020025;
        public static final int ic_settings = 0x7f020026;
        public static final int ic_tab_abstract_active = 0x7f020027;
        public static final int ic_tab_abstract_inactive = 0x7f020028;
        public static final int ic_tab_events_active = 0x7f020029;
        public static final int ic_tab_events_inactive = 0x7f02002a;
        public static final int ic_tab_scanner_active = 0x7f02002b;
        public static final int ic_tab_scanner_inactive = 0x7f02002c;
        public static final int ic_tab_settings_active = 0x7f02002d;
        public static final int ic_tab_settings_inactive = 0x7f02002e;
        public static final int im_splash_logo = 0x7f02002f;
        public static final int indicator_arrow = 0x7f020030;
        public static final int indicator_bg_bottom = 0x7f020031;
        public static final int indicator_bg_top = 0x7f020032;
        public static final int li_divider = 0x7f020033;
        public static final int li_selector = 0x7f020034;
        public static final int list_header = 0x7f020035;
        public static final int my_posters_empty = 0x7f020036;
        public static final int star_icon = 0x7f020037;
        public static final int tab = 0x7f020038;
        public static final int tab_event_active = 0x7f020039;
        public static final int tab_event_inactive = 0x7f02003a;
        public static final int tab_inactive = 0x7f02003b;
        public static final int tab_selected = 0x7f02003c;
        public static final int tab_text_color = 0x7f02003d;
        public static final int tabline = 0x7f02003e;
        public static final int thumb_abstract = 0x7f02003f;
        public static final int titlebar = 0x7f020040;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 0x7f070003;
        public static final int header_footer_top_bottom_padding = 0x7f070004;
        public static final int text_size_list = 0x7f070005;
        public static final int tab_icon_size = 0x7f070006;
        public static final int indicator_corner_radius = 0x7f070001;
        public static final int indicator_internal_padding = 0x7f070002;
        public static final int indicator_right_padding = 0x7f070000;
        public static final int arrow_margin = 0x7f070008;
        public static final int progress_bar_size = 0x7f070007;
        public static final int btn_margin_top = 0x7f07000b;
        public static final int small_title_size = 0x7f070009;
        public static final int text_size = 0x7f07000a;
        public static final int page_padding_qr_code = 0x7f07000c;
        public static final int btn_padding = 0x7f07000d;
        public static final int view_or_margin = 0x7f07000e;
        public static final int btn_code_size = 0x7f070010;
        public static final int hint_size = 0x7f07000f;
        public static final int hint_padding = 0x7f070011;
        public static final int btn_ok_margin = 0x7f070012;
        public static final int text_size_link = 0x7f070013;
        public static final int text_size_scan_label = 0x7f070014;
        public static final int text_size_scan_info = 0x7f070015;
    }

    public static final class color {
        public static final int contents_text = 0x7f090000;
        public static final int elsevier_orange = 0x7f090001;
        public static final int elsevier_black = 0x7f090002;
        public static final int elsevier_grey = 0x7f090003;
        public static final int encode_view = 0x7f090004;
        public static final int help_button_view = 0x7f090005;
        public static final int help_view = 0x7f090006;
        public static final int possible_result_points = 0x7f090007;
        public static final int result_image_border = 0x7f090008;
        public static final int result_minor_text = 0x7f090009;
        public static final int result_points = 0x7f09000a;
        public static final int result_text = 0x7f09000b;
        public static final int result_view = 0x7f09000c;
        public static final int sbc_header_text = 0x7f09000d;
        public static final int sbc_header_view = 0x7f09000e;
        public static final int sbc_list_item = 0x7f09000f;
        public static final int sbc_layout_view = 0x7f090010;
        public static final int sbc_page_number_text = 0x7f090011;
        public static final int sbc_snippet_text = 0x7f090012;
        public static final int share_text = 0x7f090013;
        public static final int status_text = 0x7f090014;
        public static final int transparent = 0x7f090015;
        public static final int viewfinder_frame = 0x7f090016;
        public static final int viewfinder_laser = 0x7f090017;
        public static final int viewfinder_mask = 0x7f090018;
    }

    public static final class attr {
        /**
         * <p>A drawable to use as the background of the Refreshable View
         *
         * @attr name com.talvolin.elsevier.piyp:ptrRefreshableViewBackground
         */
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        /**
         * <p>A drawable to use as the background of the Header and Footer Loading Views
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderBackground
         */
        public static final int ptrHeaderBackground = 0x7f010001;
        /**
         * <p>Text Color of the Header and Footer Loading Views
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderTextColor
         */
        public static final int ptrHeaderTextColor = 0x7f010002;
        /**
         * <p>Text Color of the Header and Footer Loading Views Sub Header
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderSubTextColor
         */
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        /**
         * <p>Mode in which the Pull-to-Refresh becomes enabled
         *
         * @attr name com.talvolin.elsevier.piyp:ptrMode
         */
        public static final int ptrMode = 0x7f010004;
        /**
         * <p>Whether the indicator overlay(s) should be used
         *
         * @attr name com.talvolin.elsevier.piyp:ptrShowIndicator
         */
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableEnd = 0x7f010008;
        /**
         * <p>Boolean controlling whether Over-Scroll is enabled
         *
         * @attr name com.talvolin.elsevier.piyp:ptrOverScroll
         */
        public static final int ptrOverScroll = 0x7f010009;
        /**
         * <p>Default text appearance for Control View.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrHeaderTextAppearance
         */
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        /**
         * <p>Default text appearance for Text Sub Header.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrSubHeaderTextAppearance
         */
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
        public static final int ptrAnimationStyle = 0x7f01000c;
        /**
         * @attr name com.talvolin.elsevier.piyp:ptrScrollingWhileRefreshingEnabled
         */
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        /**
         * <p>Whether the Drawable should be continually rotated as you pull. This only
         * takes effect when using the 'Rotate' Animation Style.
         *
         * @attr name com.talvolin.elsevier.piyp:ptrRotateDrawableWhilePulling
         */
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrDrawableBottom = 0x7f010012;
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f040000;
        public static final int slide_in_from_top = 0x7f040001;
        public static final int slide_out_to_bottom = 0x7f040002;
        public static final int slide_out_to_top = 0x7f040003;
    }
}
