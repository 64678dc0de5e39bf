package com.caldalin.webtrekksdk;

public final class R {
	public static final class attr {
		public static final int adSize = 0x7f020022;
		public static final int adSizes = 0x7f020023;
		public static final int adUnitId = 0x7f020024;
		public static final int circleCrop = 0x7f020049;
		public static final int imageAspectRatio = 0x7f0200aa;
		public static final int imageAspectRatioAdjust = 0x7f0200ab;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f06008d;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f080004;
	}
	public static final class layout {
		public static final int custom_notification= 0x7f09003a;
	}
	public static final class id {
      public static final int none = 0x7f0700d0;
		public static final int adjust_height = 0x7f07001d;
		public static final int adjust_width = 0x7f07001e;

		public static final int custom_notification = 0x7f070070;
		public static final int notifiation_image = 0x7f0700d2;
		public static final int notification_text = 0x7f0700d6;
		public static final int notification_title = 0x7f0700d7;
	}
	public static final class raw {
		public static final int caldalin_config = 0x7f0b0000;
	}
	public static final class string {
		public static final int common_google_play_services_enable_button = 0x7f0c0035;
		public static final int common_google_play_services_enable_text = 0x7f0c0036;
		public static final int common_google_play_services_enable_title = 0x7f0c0037;
		public static final int common_google_play_services_install_button = 0x7f0c0038;
		public static final int common_google_play_services_install_title = 0x7f0c003a;
		public static final int common_google_play_services_notification_ticker = 0x7f0c003c;
		public static final int common_google_play_services_unknown_issue = 0x7f0c003d;
		public static final int common_google_play_services_unsupported_text = 0x7f0c003e;
		public static final int common_google_play_services_update_button = 0x7f0c003f;
		public static final int common_google_play_services_update_text = 0x7f0c0040;
		public static final int common_google_play_services_update_title = 0x7f0c0041;
		public static final int common_google_play_services_updating_text = 0x7f0c0042;
		public static final int common_open_on_phone = 0x7f0c0044;
		public static final int common_signin_button_text = 0x7f0c0045;
		public static final int common_signin_button_text_long = 0x7f0c0046;
	}
	public static final class style {
		public static final int NotificationText=0x7f0d00b5;
		public static final int NotificationTitle=0x7f0d00b6;
		public static final int Theme_IAPTheme = 0x7f0d012f;
	}
	public static final class styleable {
		public static final int[] AdsAttrs = {
			0x7f020022,
 		0x7f020023,
 		0x7f020024
		};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = {
		0x7f020049,
		0x7f0200aa,
 		0x7f0200ab
		};
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
	}
}
