package com.parse;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int font = 2130903226;
    public static final int fontProviderAuthority = 2130903229;
    public static final int fontProviderCerts = 2130903230;
    public static final int fontProviderFetchStrategy = 2130903231;
    public static final int fontProviderFetchTimeout = 2130903232;
    public static final int fontProviderPackage = 2130903233;
    public static final int fontProviderQuery = 2130903234;
    public static final int fontStyle = 2130903235;
    public static final int fontWeight = 2130903237;
  }

  public static final class bool {
    private bool() {
    }

    public static final int abc_action_bar_embed_tabs = 2130968576;
  }

  public static final class color {
    private color() {
    }

    public static final int notification_action_color_filter = 2131034186;
    public static final int notification_icon_bg_color = 2131034187;
    public static final int ripple_material_light = 2131034198;
    public static final int secondary_text_default_material_light = 2131034200;
  }

  public static final class dimen {
    private dimen() {
    }

    public static final int compat_button_inset_horizontal_material = 2131100387;
    public static final int compat_button_inset_vertical_material = 2131100388;
    public static final int compat_button_padding_horizontal_material = 2131100389;
    public static final int compat_button_padding_vertical_material = 2131100390;
    public static final int compat_control_corner_material = 2131100391;
    public static final int notification_action_icon_size = 2131100418;
    public static final int notification_action_text_size = 2131100419;
    public static final int notification_big_circle_margin = 2131100420;
    public static final int notification_content_margin_start = 2131100421;
    public static final int notification_large_icon_height = 2131100422;
    public static final int notification_large_icon_width = 2131100423;
    public static final int notification_main_column_padding_top = 2131100424;
    public static final int notification_media_narrow_margin = 2131100425;
    public static final int notification_right_icon_size = 2131100426;
    public static final int notification_right_side_padding_top = 2131100427;
    public static final int notification_small_icon_background_padding = 2131100428;
    public static final int notification_small_icon_size_as_large = 2131100429;
    public static final int notification_subtext_size = 2131100430;
    public static final int notification_top_pad = 2131100431;
    public static final int notification_top_pad_large_text = 2131100432;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int notification_action_background = 2131165544;
    public static final int notification_bg = 2131165545;
    public static final int notification_bg_low = 2131165546;
    public static final int notification_bg_low_normal = 2131165547;
    public static final int notification_bg_low_pressed = 2131165548;
    public static final int notification_bg_normal = 2131165549;
    public static final int notification_bg_normal_pressed = 2131165550;
    public static final int notification_icon_background = 2131165551;
    public static final int notification_template_icon_bg = 2131165552;
    public static final int notification_template_icon_low_bg = 2131165553;
    public static final int notification_tile_bg = 2131165554;
    public static final int notify_panel_notification_icon_bg = 2131165555;
  }

  public static final class id {
    private id() {
    }

    public static final int action_container = 2131230832;
    public static final int action_divider = 2131230834;
    public static final int action_image = 2131230835;
    public static final int action_text = 2131230841;
    public static final int actions = 2131230842;
    public static final int async = 2131230848;
    public static final int blocking = 2131230852;
    public static final int chronometer = 2131230866;
    public static final int forever = 2131230896;
    public static final int icon = 2131230908;
    public static final int icon_group = 2131230909;
    public static final int info = 2131230916;
    public static final int italic = 2131230918;
    public static final int line1 = 2131230922;
    public static final int line3 = 2131230923;
    public static final int normal = 2131230938;
    public static final int notification_background = 2131230939;
    public static final int notification_main_column = 2131230940;
    public static final int notification_main_column_container = 2131230941;
    public static final int right_icon = 2131230960;
    public static final int right_side = 2131230961;
    public static final int tag_transition_group = 2131231010;
    public static final int text = 2131231013;
    public static final int text2 = 2131231014;
    public static final int time = 2131231023;
    public static final int title = 2131231024;
  }

  public static final class integer {
    private integer() {
    }

    public static final int status_bar_notification_info_maxnum = 2131296260;
  }

  public static final class layout {
    private layout() {
    }

    public static final int notification_action = 2131427378;
    public static final int notification_action_tombstone = 2131427379;
    public static final int notification_template_custom_big = 2131427380;
    public static final int notification_template_icon_group = 2131427381;
    public static final int notification_template_part_chronometer = 2131427382;
    public static final int notification_template_part_time = 2131427383;
  }

  public static final class string {
    private string() {
    }

    public static final int status_bar_notification_info_overflow = 2131623979;
  }

  public static final class style {
    private style() {
    }

    public static final int TextAppearance_Compat_Notification = 2131689709;
    public static final int TextAppearance_Compat_Notification_Info = 2131689710;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689711;
    public static final int TextAppearance_Compat_Notification_Time = 2131689712;
    public static final int TextAppearance_Compat_Notification_Title = 2131689713;
    public static final int Widget_Compat_NotificationActionContainer = 2131689821;
    public static final int Widget_Compat_NotificationActionText = 2131689822;
  }

  public static final class styleable {
    private styleable() {
    }

    /**
     * Attributes that can be used with a FontFamilyFont.
     */
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903226, 2130903235, 2130903236, 2130903237, 2130903424};

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     * @attr name android:font
     */
    public static final int FontFamilyFont_android_font = 0;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     * @attr name android:fontWeight
     */
    public static final int FontFamilyFont_android_fontWeight = 1;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     * @attr name android:fontStyle
     */
    public static final int FontFamilyFont_android_fontStyle = 2;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     * @attr name android:ttcIndex
     */
    public static final int FontFamilyFont_android_ttcIndex = 3;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     * @attr name android:fontVariationSettings
     */
    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    /**
     * <p>This symbol is the offset where the {@link R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_font = 5;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_fontStyle = 6;

    /**
     * <p>This symbol is the offset where the {@code fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_fontVariationSettings = 7;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_fontWeight = 8;

    /**
     * <p>This symbol is the offset where the {@code ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static final int FontFamilyFont_ttcIndex = 9;

    /**
     * Attributes that can be used with a FontFamily.
     */
    public static final int[] FontFamily = {2130903229, 2130903230, 2130903231, 2130903232, 2130903233, 2130903234};

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontProviderAuthority}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static final int FontFamily_fontProviderAuthority = 0;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontProviderCerts}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static final int FontFamily_fontProviderCerts = 1;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontProviderFetchStrategy}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static final int FontFamily_fontProviderFetchStrategy = 2;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontProviderFetchTimeout}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static final int FontFamily_fontProviderFetchTimeout = 3;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontProviderPackage}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static final int FontFamily_fontProviderPackage = 4;

    /**
     * <p>This symbol is the offset where the {@link R.attr#fontProviderQuery}
     * attribute's value can be found in the {@link #FontFamily} array.
     */
    public static final int FontFamily_fontProviderQuery = 5;
  }
}
