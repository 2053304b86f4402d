package com.galsatix.jsjklibrary;

public final class R {

	private R() {
	}

	public static final class anim {
		public static final int anim_progressing = 0x7f01000a;

		private anim() {
		}
	}

	public static final class attr {
		public static final int font = 0x7f0300a7;
		public static final int fontProviderAuthority = 0x7f0300a9;
		public static final int fontProviderCerts = 0x7f0300aa;
		public static final int fontProviderFetchStrategy = 0x7f0300ab;
		public static final int fontProviderFetchTimeout = 0x7f0300ac;
		public static final int fontProviderPackage = 0x7f0300ad;
		public static final int fontProviderQuery = 0x7f0300ae;
		public static final int fontStyle = 0x7f0300af;
		public static final int fontWeight = 0x7f0300b0;

		private attr() {
		}
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f040000;

		private bool() {
		}
	}

	public static final class color {
		public static final int cl_048fd6 = 0x7f05002d;
		public static final int cl_222222 = 0x7f050030;
		public static final int cl_333333 = 0x7f050033;
		public static final int cl_666666 = 0x7f050038;
		public static final int cl_90999999 = 0x7f05003a;
		public static final int cl_99000000 = 0x7f05003b;
		public static final int cl_999999 = 0x7f05003c;
		public static final int cl_ce9d49 = 0x7f050042;
		public static final int cl_d9d9d9 = 0x7f050043;
		public static final int cl_ededed = 0x7f050044;
		public static final int cl_efefef = 0x7f050045;
		public static final int cl_f4f4f4 = 0x7f050049;
		public static final int cl_f65e1f = 0x7f05004a;
		public static final int cl_ffffff = 0x7f05004d;
		public static final int gray_e7 = 0x7f05007d;
		public static final int main_color = 0x7f050084;
		public static final int notification_action_color_filter = 0x7f050093;
		public static final int notification_icon_bg_color = 0x7f050094;
		public static final int notification_material_background_media_default_color = 0x7f050095;
		public static final int primary_text_default_material_dark = 0x7f05009a;
		public static final int ripple_material_light = 0x7f05009f;
		public static final int secondary_text_default_material_dark = 0x7f0500a0;
		public static final int secondary_text_default_material_light = 0x7f0500a1;

		private color() {
		}
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f06004a;
		public static final int activity_vertical_margin = 0x7f06004b;
		public static final int compat_button_inset_horizontal_material = 0x7f06004c;
		public static final int compat_button_inset_vertical_material = 0x7f06004d;
		public static final int compat_button_padding_horizontal_material = 0x7f06004e;
		public static final int compat_button_padding_vertical_material = 0x7f06004f;
		public static final int compat_control_corner_material = 0x7f060050;
		public static final int dp_20 = 0x7f06007b;
		public static final int notification_action_icon_size = 0x7f06008c;
		public static final int notification_action_text_size = 0x7f06008d;
		public static final int notification_big_circle_margin = 0x7f06008e;
		public static final int notification_content_margin_start = 0x7f06008f;
		public static final int notification_large_icon_height = 0x7f060090;
		public static final int notification_large_icon_width = 0x7f060091;
		public static final int notification_main_column_padding_top = 0x7f060092;
		public static final int notification_media_narrow_margin = 0x7f060093;
		public static final int notification_right_icon_size = 0x7f060094;
		public static final int notification_right_side_padding_top = 0x7f060095;
		public static final int notification_small_icon_background_padding = 0x7f060096;
		public static final int notification_small_icon_size_as_large = 0x7f060097;
		public static final int notification_subtext_size = 0x7f060098;
		public static final int notification_top_pad = 0x7f060099;
		public static final int notification_top_pad_large_text = 0x7f06009a;
		public static final int pix_1px = 0x7f06009b;
		public static final int pix_20px = 0x7f06009c;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int notification_action_background = 0x7f070198;
		public static final int notification_bg = 0x7f070199;
		public static final int notification_bg_low = 0x7f07019a;
		public static final int notification_bg_low_normal = 0x7f07019b;
		public static final int notification_bg_low_pressed = 0x7f07019c;
		public static final int notification_bg_normal = 0x7f07019d;
		public static final int notification_bg_normal_pressed = 0x7f07019e;
		public static final int notification_icon_background = 0x7f07019f;
		public static final int notification_template_icon_bg = 0x7f0701a0;
		public static final int notification_template_icon_low_bg = 0x7f0701a1;
		public static final int notification_tile_bg = 0x7f0701a2;
		public static final int notify_panel_notification_icon_bg = 0x7f0701a3;
		public static final int progress_dialog_background = 0x7f0701a5;
		public static final int titilebar_imgview_selector = 0x7f0701d5;

		private drawable() {
		}
	}

	public static final class id {
		public static final int action0 = 0x7f08000a;
		public static final int action_container = 0x7f080012;
		public static final int action_divider = 0x7f080014;
		public static final int action_image = 0x7f080015;
		public static final int action_text = 0x7f08001b;
		public static final int actions = 0x7f08001c;
		public static final int ad_rl = 0x7f08001f;
		public static final int adv_pager = 0x7f080024;
		public static final int async = 0x7f08002a;
		public static final int blocking = 0x7f080030;
		public static final int cancel_action = 0x7f08003e;
		public static final int chronometer = 0x7f08004a;
		public static final int end_padder = 0x7f08006d;
		public static final int fl_content = 0x7f08007d;
		public static final int fl_content_base = 0x7f08007e;
		public static final int fl_title_more = 0x7f080080;
		public static final int fl_title_text_image_more = 0x7f080081;
		public static final int forever = 0x7f080084;
		public static final int icon = 0x7f0800c2;
		public static final int icon_group = 0x7f0800c3;
		public static final int imgview_loading_progress = 0x7f0800e9;
		public static final int info = 0x7f0800ff;
		public static final int italic = 0x7f080100;
		public static final int iv_back = 0x7f080103;
		public static final int iv_image_more = 0x7f080115;
		public static final int iv_more = 0x7f08011b;
		public static final int line1 = 0x7f080139;
		public static final int line3 = 0x7f08013a;
		public static final int ll_bottom = 0x7f080140;
		public static final int ll_titlebar = 0x7f08014a;
		public static final int ll_view_group = 0x7f08014c;
		public static final int media_actions = 0x7f08015a;
		public static final int normal = 0x7f080162;
		public static final int notification_background = 0x7f080163;
		public static final int notification_main_column = 0x7f080164;
		public static final int notification_main_column_container = 0x7f080165;
		public static final int right_icon = 0x7f08017d;
		public static final int right_side = 0x7f08017f;
		public static final int rlayout_common_title = 0x7f0801f9;
		public static final int scrollView = 0x7f08022a;
		public static final int status_bar_latest_event_content = 0x7f08024e;
		public static final int text = 0x7f080253;
		public static final int text2 = 0x7f080254;
		public static final int time = 0x7f08025a;
		public static final int title = 0x7f08025b;
		public static final int tv_loading_progress_prompty = 0x7f08029f;
		public static final int tv_more = 0x7f0802ab;
		public static final int tv_text_more = 0x7f0802e9;
		public static final int tv_title = 0x7f0802ea;
		public static final int viewGroup2 = 0x7f080304;
		public static final int view_underline = 0x7f08031a;

		private id() {
		}
	}

	public static final class integer {
		public static final int cancel_button_image_alpha = 0x7f090004;
		public static final int status_bar_notification_info_maxnum = 0x7f09000a;

		private integer() {
		}
	}

	public static final class layout {
		public static final int activity_base = 0x7f0a001b;
		public static final int activity_base_scrollview = 0x7f0a001c;
		public static final int fragment_base = 0x7f0a0050;
		public static final int notification_action = 0x7f0a005e;
		public static final int notification_action_tombstone = 0x7f0a005f;
		public static final int notification_media_action = 0x7f0a0060;
		public static final int notification_media_cancel_action = 0x7f0a0061;
		public static final int notification_template_big_media = 0x7f0a0062;
		public static final int notification_template_big_media_custom = 0x7f0a0063;
		public static final int notification_template_big_media_narrow = 0x7f0a0064;
		public static final int notification_template_big_media_narrow_custom = 0x7f0a0065;
		public static final int notification_template_custom_big = 0x7f0a0066;
		public static final int notification_template_icon_group = 0x7f0a0067;
		public static final int notification_template_lines_media = 0x7f0a0068;
		public static final int notification_template_media = 0x7f0a0069;
		public static final int notification_template_media_custom = 0x7f0a006a;
		public static final int notification_template_part_chronometer = 0x7f0a006b;
		public static final int notification_template_part_time = 0x7f0a006c;
		public static final int progress_dialog = 0x7f0a006f;
		public static final int progress_error_dialog = 0x7f0a0070;
		public static final int progress_success_dialog = 0x7f0a0071;
		public static final int view_ad_cycle = 0x7f0a007b;
		public static final int view_titlebar = 0x7f0a008d;

		private layout() {
		}
	}

	public static final class mipmap {
		public static final int ic_progress = 0x7f0b0000;
		public static final int ic_progress_error = 0x7f0b0001;
		public static final int ic_progress_success = 0x7f0b0002;
		public static final int ic_titlebar_back = 0x7f0b0003;

		private mipmap() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0d002a;
		public static final int prompty_signing = 0x7f0d0068;
		public static final int prompty_signing_success = 0x7f0d0069;
		public static final int status_bar_notification_info_overflow = 0x7f0d006e;
		public static final int toast_car_no_not_correct = 0x7f0d007b;
		public static final int toast_cellphon_no_wrong = 0x7f0d007c;
		public static final int toast_name_can_not_null = 0x7f0d007d;
		public static final int toast_name_is_too_long = 0x7f0d007e;
		public static final int toast_null_car_no = 0x7f0d007f;
		public static final int toast_phone_no_is_empty = 0x7f0d0080;
		public static final int toast_uninstall_baidu_map_app = 0x7f0d0081;

		private string() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0e0007;
		public static final int AppTheme = 0x7f0e0009;
		public static final int TextAppearance_Compat_Notification = 0x7f0e0109;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0e010a;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e010b;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e010c;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e010d;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0e010e;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0e010f;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e0110;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0111;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e0112;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0e018a;
		public static final int Widget_Compat_NotificationActionText = 0x7f0e018b;
		public static final int font_12sp = 0x7f0e019c;
		public static final int font_14sp = 0x7f0e019d;
		public static final int font_16sp = 0x7f0e019e;
		public static final int font_18sp = 0x7f0e019f;
		public static final int font_20sp = 0x7f0e01a0;
		public static final int font_24sp = 0x7f0e01a2;
		public static final int item_font_middle = 0x7f0e01a3;
		public static final int progress_dialog = 0x7f0e01aa;
		public static final int titlebar_back_arrow = 0x7f0e01ac;
		public static final int titlebar_font = 0x7f0e01ad;
		public static final int titlebar_layout_style = 0x7f0e01af;
		public static final int titlebar_right_icon = 0x7f0e01b2;
		public static final int titlebar_right_txt_image_icon = 0x7f0e01b3;
		public static final int view_underline = 0x7f0e01b6;
		public static final int view_webview_title_underline = 0x7f0e01b7;

		private style() {
		}
	}

	public static final class styleable {
		public static final int[] FontFamily = { 0x7f0300a9, 0x7f0300aa, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = { 0x7f0300a7, 0x7f0300af, 0x7f0300b0 };
		public static final int FontFamilyFont_font = 0;
		public static final int FontFamilyFont_fontStyle = 1;
		public static final int FontFamilyFont_fontWeight = 2;

		private styleable() {
		}
	}
}
