package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903279;
        public static final int fontProviderAuthority = 2130903281;
        public static final int fontProviderCerts = 2130903282;
        public static final int fontProviderFetchStrategy = 2130903283;
        public static final int fontProviderFetchTimeout = 2130903284;
        public static final int fontProviderPackage = 2130903285;
        public static final int fontProviderQuery = 2130903286;
        public static final int fontStyle = 2130903287;
        public static final int fontVariationSettings = 2130903288;
        public static final int fontWeight = 2130903289;
        public static final int ttcIndex = 2130903547;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034290;
        public static final int notification_icon_bg_color = 2131034291;
        public static final int ripple_material_light = 2131034303;
        public static final int secondary_text_default_material_light = 2131034305;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099746;
        public static final int compat_button_inset_vertical_material = 2131099747;
        public static final int compat_button_padding_horizontal_material = 2131099748;
        public static final int compat_button_padding_vertical_material = 2131099749;
        public static final int compat_control_corner_material = 2131099750;
        public static final int compat_notification_large_icon_max_height = 2131099751;
        public static final int compat_notification_large_icon_max_width = 2131099752;
        public static final int notification_action_icon_size = 2131099861;
        public static final int notification_action_text_size = 2131099862;
        public static final int notification_big_circle_margin = 2131099863;
        public static final int notification_content_margin_start = 2131099864;
        public static final int notification_large_icon_height = 2131099865;
        public static final int notification_large_icon_width = 2131099866;
        public static final int notification_main_column_padding_top = 2131099867;
        public static final int notification_media_narrow_margin = 2131099868;
        public static final int notification_right_icon_size = 2131099869;
        public static final int notification_right_side_padding_top = 2131099870;
        public static final int notification_small_icon_background_padding = 2131099871;
        public static final int notification_small_icon_size_as_large = 2131099872;
        public static final int notification_subtext_size = 2131099873;
        public static final int notification_top_pad = 2131099874;
        public static final int notification_top_pad_large_text = 2131099875;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165368;
        public static final int notification_bg = 2131165369;
        public static final int notification_bg_low = 2131165370;
        public static final int notification_bg_low_normal = 2131165371;
        public static final int notification_bg_low_pressed = 2131165372;
        public static final int notification_bg_normal = 2131165373;
        public static final int notification_bg_normal_pressed = 2131165374;
        public static final int notification_icon_background = 2131165375;
        public static final int notification_template_icon_bg = 2131165376;
        public static final int notification_template_icon_low_bg = 2131165377;
        public static final int notification_tile_bg = 2131165378;
        public static final int notify_panel_notification_icon_bg = 2131165379;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230794;
        public static final int action_divider = 2131230796;
        public static final int action_image = 2131230797;
        public static final int action_text = 2131230803;
        public static final int actions = 2131230804;
        public static final int async = 2131230815;
        public static final int blocking = 2131230819;
        public static final int chronometer = 2131230847;
        public static final int forever = 2131230914;
        public static final int icon = 2131230927;
        public static final int icon_group = 2131230928;
        public static final int info = 2131230976;
        public static final int italic = 2131230978;
        public static final int line1 = 2131230987;
        public static final int line3 = 2131230988;
        public static final int normal = 2131231044;
        public static final int notification_background = 2131231045;
        public static final int notification_main_column = 2131231046;
        public static final int notification_main_column_container = 2131231047;
        public static final int right_icon = 2131231078;
        public static final int right_side = 2131231079;
        public static final int tag_transition_group = 2131231128;
        public static final int tag_unhandled_key_event_manager = 2131231129;
        public static final int tag_unhandled_key_listeners = 2131231130;
        public static final int text = 2131231131;
        public static final int text2 = 2131231132;
        public static final int time = 2131231142;
        public static final int title = 2131231143;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296271;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427421;
        public static final int notification_action_tombstone = 2131427422;
        public static final int notification_template_custom_big = 2131427429;
        public static final int notification_template_icon_group = 2131427430;
        public static final int notification_template_part_chronometer = 2131427434;
        public static final int notification_template_part_time = 2131427435;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624068;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689775;
        public static final int TextAppearance_Compat_Notification_Info = 2131689776;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689778;
        public static final int TextAppearance_Compat_Notification_Time = 2131689781;
        public static final int TextAppearance_Compat_Notification_Title = 2131689783;
        public static final int Widget_Compat_NotificationActionContainer = 2131689954;
        public static final int Widget_Compat_NotificationActionText = 2131689955;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {2130903281, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903279, 2130903287, 2130903288, 2130903289, 2130903547};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
