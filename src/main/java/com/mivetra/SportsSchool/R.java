package com.mivetra.SportsSchool;

/** Application-specific resources */
public final class R {

	public static final class attr {
	}

	public static final class drawable {
		public static final int app_banner = 2130837504;
		public static final int app_icon = 2130837505;
		public static final int ic_launcher = 2130837506;
		public static final int qr_pay_circual_background = 2130837507;
		public static final int unity_static_splash = 2130837508;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131165184;

		public static final int AppTheme = 2131165185;

		public static final int ASBaseTheme = 2131165186;

		public static final int Theme_Global_background = 2131165187;

		public static final int UnityThemeSelector = 2131165188;

		public static final int BaseUnityTheme = 2131165189;

		public static final int UnityThemeSelector_Translucent = 2131165190;

	}

	public static final class string {
		public static final int app_name = 2131099648;
		public static final int qr_pay_hint = 2131099649;
		public static final int qr_pay_hint_success = 2131099650;
		public static final int game_view_content_description = 2131099651;
	}

	public static final class raw {
		public static final int channel = 2131034112;
		public static final int tvsdk = 2131034113;
	}

	public static final class mipmap {
		public static final int ic_launcher = 2130903040;
		public static final int pay_result_fail = 2130903041;
		public static final int pay_result_ok = 2130903042;
		public static final int qr_pay_background = 2130903043;
	}

	public static final class layout {
		public static final int activity_pay_result = 2130968576;
		public static final int activity_qr_pay = 2130968577;
		public static final int main = 2130968578;
	}

	public static final class id {
		public static final int qr_pay_price = 2131361792;
		public static final int qr_pay_result = 2131361793;
		public static final int qr_pay_order_no = 2131361794;
		public static final int tv_qr_pay_hint = 2131361795;
		public static final int qr_pay_image = 2131361796;
		public static final int webView = 2131361797;
		public static final int button = 2131361798;
	}

	public static final class dimen {
		public static final int pay_result_image_height = 2131230720;
		public static final int pay_result_image_width = 2131230721;
		public static final int qr_image_background_height = 2131230722;
		public static final int qr_image_background_margin_top = 2131230723;
		public static final int qr_image_background_width = 2131230724;
		public static final int qr_image_height = 2131230725;
		public static final int qr_image_margin_top = 2131230726;
		public static final int qr_image_width = 2131230727;
		public static final int qr_pay_hint_text_size = 2131230728;
		public static final int qr_pay_order_hint_margin_top = 2131230729;
		public static final int qr_pay_order_no_margin_top = 2131230730;
		public static final int qr_pay_order_no_text_size = 2131230731;
		public static final int qr_pay_price_margin_top = 2131230732;
		public static final int qr_pay_price_text_size = 2131230733;
	}

	public static final class color {
		public static final int global_background = 2131296256;
		public static final int global_black = 2131296257;
		public static final int qr_pay_cyan = 2131296258;
		public static final int qr_pay_grey = 2131296259;
		public static final int qr_pay_yellow = 2131296260;
	}

}
