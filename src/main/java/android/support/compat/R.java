package android.support.compat;

public final class R {
    public static final class attr {
        public static final int font = 2130772282;
        public static final int fontProviderAuthority = 2130772275;
        public static final int fontProviderCerts = 2130772278;
        public static final int fontProviderFetchStrategy = 2130772279;
        public static final int fontProviderFetchTimeout = 2130772280;
        public static final int fontProviderPackage = 2130772276;
        public static final int fontProviderQuery = 2130772277;
        public static final int fontStyle = 2130772281;
        public static final int fontWeight = 2130772283;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624088;
        public static final int ripple_material_light = 2131624115;
        public static final int secondary_text_default_material_light = 2131624117;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131361894;
        public static final int compat_button_inset_vertical_material = 2131361895;
        public static final int compat_button_padding_horizontal_material = 2131361896;
        public static final int compat_button_padding_vertical_material = 2131361897;
        public static final int compat_control_corner_material = 2131361898;
        public static final int notification_action_icon_size = 2131362349;
        public static final int notification_action_text_size = 2131362350;
        public static final int notification_big_circle_margin = 2131362351;
        public static final int notification_content_margin_start = 2131361818;
        public static final int notification_large_icon_height = 2131362352;
        public static final int notification_large_icon_width = 2131362353;
        public static final int notification_main_column_padding_top = 2131361819;
        public static final int notification_media_narrow_margin = 2131361820;
        public static final int notification_right_icon_size = 2131362354;
        public static final int notification_right_side_padding_top = 2131361816;
        public static final int notification_small_icon_background_padding = 2131362355;
        public static final int notification_small_icon_size_as_large = 2131362356;
        public static final int notification_subtext_size = 2131362357;
        public static final int notification_top_pad = 2131362358;
        public static final int notification_top_pad_large_text = 2131362359;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837631;
        public static final int notification_bg = 2130837632;
        public static final int notification_bg_low = 2130837633;
        public static final int notification_bg_low_normal = 2130837634;
        public static final int notification_bg_low_pressed = 2130837635;
        public static final int notification_bg_normal = 2130837636;
        public static final int notification_bg_normal_pressed = 2130837637;
        public static final int notification_icon_background = 2130837638;
        public static final int notification_tile_bg = 2130837639;
        public static final int notify_panel_notification_icon_bg = 2130837640;
        public static final int notification_template_icon_bg = 2130837684;
        public static final int notification_template_icon_low_bg = 2130837685;
    }

    public static final class id {
        public static final int action_container = 2131755559;
        public static final int action_divider = 2131755566;
        public static final int action_image = 2131755560;
        public static final int action_text = 2131755561;
        public static final int actions = 2131755574;
        public static final int blocking = 2131755103;
        public static final int chronometer = 2131755570;
        public static final int forever = 2131755104;
        public static final int icon = 2131755154;
        public static final int icon_group = 2131755575;
        public static final int info = 2131755571;
        public static final int italic = 2131755105;
        public static final int line1 = 2131755022;
        public static final int line3 = 2131755023;
        public static final int normal = 2131755066;
        public static final int notification_background = 2131755572;
        public static final int notification_main_column = 2131755568;
        public static final int notification_main_column_container = 2131755567;
        public static final int right_icon = 2131755573;
        public static final int right_side = 2131755569;
        public static final int text = 2131755034;
        public static final int text2 = 2131755035;
        public static final int time = 2131755518;
        public static final int title = 2131755038;
        public static final int async = 2131755102;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131558410;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131296276;
    }

    public static final class layout {
        public static final int notification_template_icon_group = 2130968737;
        public static final int notification_action = 2130968728;
        public static final int notification_action_tombstone = 2130968729;
        public static final int notification_template_part_chronometer = 2130968741;
        public static final int notification_template_part_time = 2130968742;
        public static final int notification_template_custom_big = 2130968736;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification_Info = 2131427472;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427645;
        public static final int TextAppearance_Compat_Notification_Time = 2131427475;
        public static final int TextAppearance_Compat_Notification_Title = 2131427477;
        public static final int Widget_Compat_NotificationActionText = 2131427480;
        public static final int TextAppearance_Compat_Notification = 2131427471;
        public static final int Widget_Compat_NotificationActionContainer = 2131427479;
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;

        static {
            int[] attrs = new int[6];
            attrs[0] = 2130772275;
            attrs[1] = 2130772276;
            attrs[2] = 2130772277;
            attrs[3] = 2130772278;
            attrs[4] = 2130772279;
            attrs[5] = 2130772280;
            FontFamily = attrs;
            attrs = new int[3];
            attrs[0] = 2130772281;
            attrs[1] = 2130772282;
            attrs[2] = 2130772283;
            FontFamilyFont = attrs;
        }
    }
}
