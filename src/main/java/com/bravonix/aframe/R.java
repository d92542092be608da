package com.bravonix.aframe;

public final class R {
	public static final class attr {
		/**
		 * Custom padding which is chosen to be behind the
		 * ABOVE view when the ABOVE view is slid to the RIGHT.
		 */
		public static final int behindOffset = 0x7f010003;

		/**
		 * How much to scale the BEHIND view.
		 */
		public static final int behindScrollScale = 0x7f010005;

		/**
		 * How wide the BEHIND view will be.
		 */
		public static final int behindWidth = 0x7f010004;

		/**
		 * The border color of the View
		 */
		public static final int border_color = 0x7f010010;
		/**
		 * Specifies the width of the border.
		 */
		public static final int border_width = 0x7f01000f;
		/**
		 * Specifies the radius for the corners of the rectangle.
		 */
		public static final int corner_radius = 0x7f01000e;
		/**
		 * Specifies the alpha of the fading in the FULL layout mode.
		 * Ranges from [0,1].
		 */
		public static final int fadeDegree = 0x7f01000b;
		/**
		 * Specifies whether the FULL layout mode should fade the background
		 * of the ABOVE view.
		 */
		public static final int fadeEnabled = 0x7f01000a;
		/**
		 * The backgroud of the mutable regions in the View
		 */
		public static final int mutate_background = 0x7f010011;
		/**
		 * If set to true, the image is drawn as an oval.
		 */
		public static final int oval = 0x7f010012;

		/**
		 * In what ways the sliding menu can slide
		 */
		public static final int mode = 0x7f010000;
		/**
		 * The layout of the ABOVE view.
		 */
		public static final int viewAbove = 0x7f010001;
		/**
		 * The layout of the BEHIND view.
		 */
		public static final int viewBehind = 0x7f010002;

		/**
		 * Drawable to draw on top of the content when the ABOVE view
		 * is offset.
		 */
		public static final int selectorDrawable = 0x7f01000d;
		/**
		 * Should the selected BehindMode fade in when it is selected?
		 */
		public static final int selectorEnabled = 0x7f01000c;

		/**
		 * Drawable used for the shadow.
		 */
		public static final int shadowDrawable = 0x7f010008;
		/**
		 * How wide is the shadow?
		 */
		public static final int shadowWidth = 0x7f010009;

		/**
		 * What border around the ABOVE view will allow touch events.
		 */
		public static final int touchModeAbove = 0x7f010006;
		/**
		 * What border around the BEHIND view will allow touch events.
		 */
		public static final int touchModeBehind = 0x7f010007;

		/**
		 * 缩放
		 */
		public static final int tile_mode = 0x7f010013;
		/**
		 * 水平缩放
		 */
		public static final int tile_mode_x = 0x7f010014;
		/**
		 * 垂直缩放
		 */
		public static final int tile_mode_y = 0x7f010015;


		public static final int shape = 0x7f010016;		public static final int svg_raw_resource = 0x7f010017;	}

	public static final class color {
		/**
		 * The color of the Transparent
		 */
		public static final int transparent = 0x7f070000;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f020027;
		public static final int push = 0x7f020079;
	}

	public static final class id {
		public static final int app_logo = 0x7f0b006b;
		public static final int app_logo_province = 0x7f0b006c;
		public static final int app_name = 0x7f0b006d;
		public static final int app_name_title = 0x7f0b006a;
		public static final int app_need_size = 0x7f0b0070;
		public static final int app_progress = 0x7f0b0071;
		public static final int app_size = 0x7f0b006f;
		public static final int app_version = 0x7f0b006e;
		public static final int circle = 0x7f0b0018;
		public static final int clamp = 0x7f0b0015;
		public static final int click_down = 0x7f0b007d;
		public static final int click_down_img = 0x7f0b007e;
		public static final int click_upload = 0x7f0b0072;
		public static final int close = 0x7f0b0099;
		public static final int down_click_linearLayout = 0x7f0b0078;
		public static final int downlaod_progress_horizontal = 0x7f0b00e5;
		public static final int download_app_name = 0x7f0b00e3;
		public static final int download_app_version = 0x7f0b00e4;
		public static final int download_layout = 0x7f0b00df;
		public static final int fullscreen = 0x7f0b0012;
		public static final int getui_notification__style2_title = 0x7f0b0035;
		public static final int getui_notification_bg = 0x7f0b002d;
		public static final int getui_notification_date = 0x7f0b002f;
		public static final int getui_notification_download_content = 0x7f0b0039;
		public static final int getui_notification_download_progressbar = 0x7f0b003a;
		public static final int getui_notification_icon = 0x7f0b002e;
		public static final int getui_notification_icon2 = 0x7f0b0030;
		public static final int getui_notification_style1 = 0x7f0b0031;
		public static final int getui_notification_style1_content = 0x7f0b0033;
		public static final int getui_notification_style1_title = 0x7f0b0032;
		public static final int getui_notification_style2 = 0x7f0b0034;
		public static final int getui_notification_style3 = 0x7f0b0036;
		public static final int getui_notification_style3_content = 0x7f0b0037;
		public static final int getui_notification_style4 = 0x7f0b0038;
		public static final int left = 0x7f0b0010;
		public static final int m_background = 0x7f0b0069;
		public static final int manage_app = 0x7f0b007a;
		public static final int margin = 0x7f0b0013;
		public static final int maybe = 0x7f0b007f;
		public static final int maybe_list = 0x7f0b0080;
		public static final int mirror = 0x7f0b0016;
		public static final int next_time = 0x7f0b007c;
		public static final int none = 0x7f0b0014;
		public static final int notification_background = 0x7f0b00d2;
		public static final int notification_diffsize = 0x7f0b00dc;
		public static final int notification_fullsize = 0x7f0b00db;
		public static final int notification_icon = 0x7f0b00d4;
		public static final int notification_layout = 0x7f0b00d3;
		public static final int notification_name = 0x7f0b00d8;
		public static final int notification_right = 0x7f0b00d5;
		public static final int notification_right_left = 0x7f0b00d6;
		public static final int notification_right_top_left = 0x7f0b00d7;
		public static final int notification_right_under_left = 0x7f0b00da;
		public static final int notification_update_icon = 0x7f0b00dd;
		public static final int notification_update_text = 0x7f0b00de;
		public static final int notification_version = 0x7f0b00d9;
		public static final int other_operation = 0x7f0b0079;
		public static final int recommend_lin1 = 0x7f0b0081;
		public static final int repeat = 0x7f0b0017;
		public static final int right = 0x7f0b0011;
		public static final int setup_app_name = 0x7f0b00e7;
		public static final int setup_app_version = 0x7f0b00e8;
		public static final int setup_icon = 0x7f0b00ea;
		public static final int setup_layout = 0x7f0b00e6;
		public static final int setup_message = 0x7f0b00e9;
		public static final int setup_text = 0x7f0b00eb;
		public static final int status = 0x7f0b00e0;
		public static final int status1 = 0x7f0b0085;
		public static final int status2 = 0x7f0b008b;
		public static final int status3 = 0x7f0b0091;
		public static final int status4 = 0x7f0b0097;
		public static final int status_img = 0x7f0b00e1;
		public static final int status_txt = 0x7f0b00e2;
		public static final int svg = 0x7f0b001a;		public static final int rectangle = 0x7f0b0019;
		public static final int update = 0x7f0b0074;
		public static final int update_msg = 0x7f0b0075;
		public static final int update_msg1 = 0x7f0b0076;
		public static final int update_msg2 = 0x7f0b0077;
		public static final int upload_status = 0x7f0b0073;
		public static final int wifi_download = 0x7f0b007b;
		
		//首页推荐安装
		public static final int recommend_logo1=0x7f0b0082;//图标
		public static final int recommend1=0x7f0b0086;//应用名称
		public static final int recommend_pro1=0x7f0b0084;//下载进度
		public static final int recommend_logo2=0x7f0b0088;
		public static final int recommend2=0x7f0b008c;
		public static final int recommend_pro2=0x7f0b008a;
		public static final int recommend_logo3=0x7f0b008e;
		public static final int recommend3=0x7f0b0092;
		public static final int recommend_pro3=0x7f0b0090;
		public static final int recommend_logo4=0x7f0b0094;
		public static final int recommend4=0x7f0b0098;
		public static final int recommend_pro4=0x7f0b0096;
        
		public static final int recommend_lin2=0x7f0b0087;//应用下载的layout
		public static final int recommend_lin3=0x7f0b008d;
		public static final int recommend_lin4=0x7f0b0093;		
		
		public static final int rec_install1=0x7f0b0083;//应用完全下载后显示的图片
		public static final int rec_install2=0x7f0b0089;
		public static final int rec_install3=0x7f0b008f;
		public static final int rec_install4=0x7f0b0095;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int getui_notification = 0x7f030006;
		public static final int increment_popup_dialog = 0x7f03000e;
		public static final int notification_inc = 0x7f030025;
	}

	public static final class string {
		public static final int app_name = 0x7f080000;
		public static final int hello_world = 0x7f080001;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a CustomShapeImageView.
		 * These attributes are meant to be used in the CustomShapeImageView layout.
		 *
		 * @attr R.styleable.CustomShapeImageView_shape
		 * 要显示的图形
		 * @attr R.styleable.CustomShapeImageView_svg_raw_resource
		 * svg文件的位置
		 */
		public static final int[] CustomShapeImageView = {
			0x7f010016, 0x7f010017
		};
		public static final int CustomShapeImageView_shape = 0;
		public static final int CustomShapeImageView_svg_raw_resource = 1;
		
		/**
		 * Attributes that can be used with a RoundedImageView.
		 * These attributes are meant to be used in the RoundedImageView layout XML file.
		 *
		 * @attr R.styleable.RoundedImageView_android_scaleType
		 * This is the ScaleType of the ImageView. Normal ImageView behavior is supported.
		 *
		 * @attr R.styleable.RoundedImageView_corner_radius
		 */
		public static final int RoundedImageView_android_scaleType = 0;
		 public static final int[] RoundedImageView = {
		
		    0x0101011d, 0x7f01000e, 0x7f01000f, 0x7f010010,
		
		    0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
		
		    0x7f010015
		
		};

        public static final int RoundedImageView_border_color = 3;

        public static final int RoundedImageView_border_width = 2;

        public static final int RoundedImageView_corner_radius = 1;

        public static final int RoundedImageView_mutate_background = 4;

        public static final int RoundedImageView_oval = 5;

        public static final int RoundedImageView_tile_mode = 6;

        public static final int RoundedImageView_tile_mode_x = 7;

        public static final int RoundedImageView_tile_mode_y = 8;
		
		/**
		 * Attributes that can be used with a SlidingMenu.
		 * These attributes are meant to be used in your layout XML
		 * file, so you can set some of the properties of the
		 * SlidingMenu.
		 *
		 * @attr R.styleable.SlidingMenu_mode
		 * SlidingMenu中的菜单在左边还是右边
		 * @attr R.styleable.SlidingMenu_viewAbove
		 * @attr R.styleable.SlidingMenu_viewBehind
		 * @attr R.styleable.SlidingMenu_behindOffset
		 * The margin between the side of the screen and the ABOVE view when the BEHIND view is shown.
		 * @attr R.styleable.SlidingMenu_behindWidth
		 * @attr R.styleable.SlidingMenu_behindScrollScale
		 * @attr R.styleable.SlidingMenu_touchModeAbove
		 * @attr R.styleable.SlidingMenu_touchModeBehind
		 * @attr R.styleable.SlidingMenu_shadowDrawable
		 * The drawable used as the shadow between the ABOVE and BEHIND views.
		 * @attr R.styleable.SlidingMenu_shadowWidth
		 * @attr R.styleable.SlidingMenu_fadeEnabled
		 * @attr R.styleable.SlidingMenu_fadeDegree
		 * How much will the FULL layout mode fade the background of the ABOVE view?  Ranges from [0,1].
		 * @attr R.styleable.SlidingMenu_selectorEnabled
		 * @attr R.styleable.SlidingMenu_selectorDrawable
		 */
		public static final int[] SlidingMenu = {
				0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
				0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
				0x7f01000c, 0x7f01000d
		};
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
	}
}
