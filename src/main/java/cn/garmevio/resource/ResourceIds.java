/*
 * Maps resource names to ids of this package's own R, one nested class per group, with each field
 * reading the same-named R field. A name that also appears in the other ResourceIds, such as
 * custom_titlebar_height, is read from each package's R separately. Groups overlap by type:
 * Drawable2 and drawable read R.drawable, Id and id read R.id, Layout2 and layout read R.layout,
 * String and string read R.string, and EventIds and Key read R.integer. Every value is an id,
 * resolved through Resources.
 */
package cn.garmevio.resource;

/**
 * 资源名到本包 R（aapt --extra-packages 生成的同一套资源）的映射：各内部类的成员取同名资源。
 */
public final class ResourceIds
{
	public static final class Anim
	{
		public static final int animated_slide_bottom_in = R.anim.animated_slide_bottom_in;
		public static final int animated_slide_bottom_out = R.anim.animated_slide_bottom_out;
	}

	/**
	 * Color resource ids, not ARGB values; resolve them through Resources before use.
	 */
	public static final class Color
	{
		public static final int app_bg_color = R.color.app_bg_color;
		public static final int circle_infomation_modify = R.color.circle_infomation_modify;
		public static final int opus_active_browse_text = R.color.opus_active_browse_text;
		public static final int opus_active_text = R.color.opus_active_text;
	}

	/**
	 * Dimension ids, resolved to pixels through Resources. Here name_size sits in Dimen, while the
	 * other ResourceIds keeps it in Dimens.
	 */
	public static final class Dimen
	{
		public static final int custom_titlebar_height = R.dimen.custom_titlebar_height;
		public static final int name_size = R.dimen.name_size;
	}

	/**
	 * Reads R.drawable, the same type as the lowercase drawable class below. A drawable name must
	 * be looked up in whichever of the two declares it.
	 */
	public static final class Drawable2
	{
		public static final int arrow_down = R.drawable.arrow_down;
		public static final int avatar_icon_default_bg = R.drawable.avatar_icon_default_bg;
		public static final int avatar_icon_default_bg4 = R.drawable.avatar_icon_default_bg4;
		public static final int back_btn_img_selector = R.drawable.back_btn_img_selector;
		public static final int circle_activity_camera_selector = R.drawable.circle_activity_camera_selector;
		public static final int circle_activity_camera_selector_jane = R.drawable.circle_activity_camera_selector_jane;
		public static final int circle_activity_join_selector = R.drawable.circle_activity_join_selector;
		public static final int circle_chat_guidefor_member = R.drawable.circle_chat_guidefor_member;
		public static final int circle_info_jion_selector = R.drawable.circle_info_jion_selector;
		public static final int circle_infomation_check_dot = R.drawable.circle_infomation_check_dot;
		public static final int circle_infomation_uncheck_dot = R.drawable.circle_infomation_uncheck_dot;
		public static final int circle_release_thread_guide = R.drawable.circle_release_thread_guide;
		public static final int framework_home_icon_white = R.drawable.framework_home_icon_white;
		public static final int guide_beauty_icon = R.drawable.guide_beauty_icon;
		public static final int guide_circle_icon = R.drawable.guide_circle_icon;
		public static final int guide_interphoto_icon = R.drawable.guide_interphoto_icon;
		public static final int guide_jane_icon = R.drawable.guide_jane_icon;
		public static final int guide_pmix_icon = R.drawable.guide_pmix_icon;
		public static final int ic_launcher_square = R.drawable.ic_launcher_square;
		public static final int indicate_1 = R.drawable.indicate_1;
		public static final int indicate_2 = R.drawable.indicate_2;
		public static final int master_round_icon = R.drawable.master_round_icon;
		public static final int opus_active_articles_count = R.drawable.opus_active_articles_count;
		public static final int opus_active_icon = R.drawable.opus_active_icon;
		public static final int opus_active_zan_count = R.drawable.opus_active_zan_count;
		public static final int opus_list_avatar_bg = R.drawable.opus_list_avatar_bg;
		public static final int opus_list_avatar_border = R.drawable.opus_list_avatar_border;
		public static final int opus_new_diszan_selector = R.drawable.opus_new_diszan_selector;
		public static final int opus_new_zan_selector = R.drawable.opus_new_zan_selector;
		public static final int post_opus_btn = R.drawable.post_opus_btn;
		public static final int post_page_reply_post_btn_nromal = R.drawable.post_page_reply_post_btn_nromal;
		public static final int progressbar_anim_dark = R.drawable.progressbar_anim_dark;
		public static final int publish_button_add_icon = R.drawable.publish_button_add_icon;
		public static final int share_fail_icon = R.drawable.share_fail_icon;
		public static final int share_success_icon = R.drawable.share_success_icon;
		public static final int user_female_icon = R.drawable.user_female_icon;
		public static final int user_male_icon = R.drawable.user_male_icon;
		public static final int user_page_gird_mode_btn_normal = R.drawable.user_page_gird_mode_btn_normal;
		public static final int user_page_gird_mode_btn_selected = R.drawable.user_page_gird_mode_btn_selected;
		public static final int user_page_list_mode_btn_normal = R.drawable.user_page_list_mode_btn_normal;
		public static final int user_page_list_mode_btn_selected = R.drawable.user_page_list_mode_btn_selected;
		public static final int video_loading_icon = R.drawable.video_loading_icon;
		public static final int voice_off_icon = R.drawable.voice_off_icon;
		public static final int voice_on_icon = R.drawable.voice_on_icon;
	}

	/**
	 * Ids of integer resources, not the numbers themselves; Resources.getInteger returns the
	 * value. Key below reads the same R.integer type.
	 */
	public static final class EventIds
	{
		public static final int 圈子_圈子内页_圈子管理按钮 = R.integer.圈子_圈子内页_圈子管理按钮;
		public static final int 圈子主页_发帖按钮 = R.integer.圈子主页_发帖按钮;
		public static final int 圈子首页_圈子主页 = R.integer.圈子首页_圈子主页;
		public static final int 圈子首页_圈子主页_加入圈子 = R.integer.圈子首页_圈子主页_加入圈子;
		public static final int 圈子首页_圈子主页_帖子主页_单层楼_点头像 = R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像;
		public static final int 好朋友_点击自己的头像_我的秀 = R.integer.好朋友_点击自己的头像_我的秀;
		public static final int 好朋友_点击自己的头像_我的秀_九宫格显示 = R.integer.好朋友_点击自己的头像_我的秀_九宫格显示;
		public static final int 好朋友_点击自己的头像_我的秀_单列显示 = R.integer.好朋友_点击自己的头像_我的秀_单列显示;
		public static final int 好朋友_点击自己的头像_我的秀_发布照片 = R.integer.好朋友_点击自己的头像_我的秀_发布照片;
		public static final int 好朋友_详情页_点击发布人的头像 = R.integer.好朋友_详情页_点击发布人的头像;
		public static final int 好朋友_详情页_点赞 = R.integer.好朋友_详情页_点赞;
		public static final int 遇见_活动_点击发布用户头像_昵称 = R.integer.遇见_活动_点击发布用户头像_昵称;
		public static final int 遇见_活动_点击活动 = R.integer.遇见_活动_点击活动;
		public static final int 遇见_活动_点击活动标签 = R.integer.遇见_活动_点击活动标签;
		public static final int 遇见页_用户秀_点击发布人的头像 = R.integer.遇见页_用户秀_点击发布人的头像;
	}

	/**
	 * View ids for findViewById. back and finish also appear in the lowercase id class, and both
	 * copies hold identical values because they read the same R.id fields.
	 */
	public static final class Id
	{
		public static final int abstract_tv = R.id.abstract_tv;
		public static final int action_bar_back = R.id.action_bar_back;
		public static final int action_bar_home = R.id.action_bar_home;
		public static final int action_bar_progress = R.id.action_bar_progress;
		public static final int action_bar_title = R.id.action_bar_title;
		public static final int action_more = R.id.action_more;
		public static final int actionbarprogress = R.id.actionbarprogress;
		public static final int active_browse_articles_icon = R.id.active_browse_articles_icon;
		public static final int active_browse_zan_count = R.id.active_browse_zan_count;
		public static final int activity_info = R.id.activity_info;
		public static final int activity_item = R.id.activity_item;
		public static final int activity_title = R.id.activity_title;
		public static final int activity_tv_publish_summary = R.id.activity_tv_publish_summary;
		public static final int all_check_btn = R.id.all_check_btn;
		public static final int announcement_content = R.id.announcement_content;
		public static final int announcement_title = R.id.announcement_title;
		public static final int appbar_layout = R.id.appbar_layout;
		public static final int article_num_tv = R.id.article_num_tv;
		public static final int autoplay_firstframe = R.id.autoplay_firstframe;
		public static final int autoplay_surfaceview = R.id.autoplay_surfaceview;
		public static final int avatar_beauty_merge_user_info = R.id.avatar_beauty_merge_user_info;
		public static final int avatar_circle_merge_user_info = R.id.avatar_circle_merge_user_info;
		public static final int back = R.id.back;
		public static final int cancel_merge_user_info = R.id.cancel_merge_user_info;
		public static final int care_layout = R.id.care_layout;
		public static final int ciecle_replay_actionbar_layout = R.id.ciecle_replay_actionbar_layout;
		public static final int circle_add_thread_iv_new = R.id.circle_add_thread_iv_new;
		public static final int circle_big_icon = R.id.circle_big_icon;
		public static final int circle_creater = R.id.circle_creater;
		public static final int circle_detail_circlename = R.id.circle_detail_circlename;
		public static final int circle_icon_frame = R.id.circle_icon_frame;
		public static final int circle_info_back_new = R.id.circle_info_back_new;
		public static final int circle_info_detail_head = R.id.circle_info_detail_head;
		public static final int circle_info_guide_layout = R.id.circle_info_guide_layout;
		public static final int circle_info_title_new = R.id.circle_info_title_new;
		public static final int circle_note_bg_new = R.id.circle_note_bg_new;
		public static final int circle_note_default_tv = R.id.circle_note_default_tv;
		public static final int circle_shop_icon = R.id.circle_shop_icon;
		public static final int circle_shop_icon_bg = R.id.circle_shop_icon_bg;
		public static final int circle_summary = R.id.circle_summary;
		public static final int circle_tv_toolbar = R.id.circle_tv_toolbar;
		public static final int contenimgcontainer = R.id.contenimgcontainer;
		public static final int cover_image = R.id.cover_image;
		public static final int creator_icon = R.id.creator_icon;
		public static final int creator_layout = R.id.creator_layout;
		public static final int delete_btn = R.id.delete_btn;
		public static final int edit = R.id.edit;
		public static final int finish = R.id.finish;
		public static final int gif_icon_layout = R.id.gif_icon_layout;
		public static final int home = R.id.home;
		public static final int horizantal_icon_layout = R.id.horizantal_icon_layout;
		public static final int img_icon_layout = R.id.img_icon_layout;
		public static final int img_icon_num = R.id.img_icon_num;
		public static final int iv_contentimage = R.id.iv_contentimage;
		public static final int kol = R.id.kol;
		public static final int label = R.id.label;
		public static final int layout_appbar = R.id.layout_appbar;
		public static final int layout_coordinator = R.id.layout_coordinator;
		public static final int layout_smiley_dots = R.id.layout_smiley_dots;
		public static final int like_num = R.id.like_num;
		public static final int main_title = R.id.main_title;
		public static final int meetmore_actionbar = R.id.meetmore_actionbar;
		public static final int meetmore_pullrefreshlayout = R.id.meetmore_pullrefreshlayout;
		public static final int meetmore_recyclerview = R.id.meetmore_recyclerview;
		public static final int member_num_tv = R.id.member_num_tv;
		public static final int note_acbar_new = R.id.note_acbar_new;
		public static final int opus_active_browse_zan_icon = R.id.opus_active_browse_zan_icon;
		public static final int opus_active_icon = R.id.opus_active_icon;
		public static final int opus_num = R.id.opus_num;
		public static final int opus_topic_avatar = R.id.opus_topic_avatar;
		public static final int opus_topic_new_bottom_container = R.id.opus_topic_new_bottom_container;
		public static final int opus_topic_new_post_summary = R.id.opus_topic_new_post_summary;
		public static final int opus_topic_new_videoplayicon = R.id.opus_topic_new_videoplayicon;
		public static final int opus_topic_post_title = R.id.opus_topic_post_title;
		public static final int opus_topic_zan = R.id.opus_topic_zan;
		public static final int opusdetailshowview_image_content_id = R.id.opusdetailshowview_image_content_id;
		public static final int post_icon_layout = R.id.post_icon_layout;
		public static final int progress_bar = R.id.progress_bar;
		public static final int progress_cancel_opus = R.id.progress_cancel_opus;
		public static final int progress_content_opus = R.id.progress_content_opus;
		public static final int progress_imageview01_opus = R.id.progress_imageview01_opus;
		public static final int progress_imageview02_opus = R.id.progress_imageview02_opus;
		public static final int progress_imageview03_opus = R.id.progress_imageview03_opus;
		public static final int progress_layout_opus = R.id.progress_layout_opus;
		public static final int progress_re_release_opus = R.id.progress_re_release_opus;
		public static final int progress_state_opus = R.id.progress_state_opus;
		public static final int progress_video_play_icon = R.id.progress_video_play_icon;
		public static final int rang_time = R.id.rang_time;
		public static final int rang_time_layout = R.id.rang_time_layout;
		public static final int read_detail = R.id.read_detail;
		public static final int read_detail_icon = R.id.read_detail_icon;
		public static final int read_detail_layout = R.id.read_detail_layout;
		public static final int relativeLayout1 = R.id.relativeLayout1;
		public static final int return_app = R.id.return_app;
		public static final int say_hello_rv = R.id.say_hello_rv;
		public static final int sex = R.id.sex;
		public static final int share_finish_dialog_icon = R.id.share_finish_dialog_icon;
		public static final int share_finish_dialog_layout = R.id.share_finish_dialog_layout;
		public static final int share_finish_dialog_text = R.id.share_finish_dialog_text;
		public static final int smiley_bottom_bar1 = R.id.smiley_bottom_bar1;
		public static final int stay_app = R.id.stay_app;
		public static final int tab_layout = R.id.tab_layout;
		public static final int titleText = R.id.titleText;
		public static final int title_merge_user_info = R.id.title_merge_user_info;
		public static final int toolbar_tab = R.id.toolbar_tab;
		public static final int tv_blank_opus = R.id.tv_blank_opus;
		public static final int upload_progressbar_opus = R.id.upload_progressbar_opus;
		public static final int user_icon = R.id.user_icon;
		public static final int user_name = R.id.user_name;
		public static final int user_opus_page_flayout_id = R.id.user_opus_page_flayout_id;
		public static final int user_state = R.id.user_state;
		public static final int username = R.id.username;
		public static final int userpage_ivpulish_id = R.id.userpage_ivpulish_id;
		public static final int vertical_icon = R.id.vertical_icon;
		public static final int vertical_icon_layout = R.id.vertical_icon_layout;
		public static final int viewpager_circle_detail_information = R.id.viewpager_circle_detail_information;
		public static final int viewpager_hot_newly = R.id.viewpager_hot_newly;
		public static final int viewpager_smiley_view2 = R.id.viewpager_smiley_view2;
		public static final int without_opus_notice_banner = R.id.without_opus_notice_banner;
		public static final int without_opus_notice_layout = R.id.without_opus_notice_layout;
	}

	/**
	 * A single R.integer id, the same resource type as EventIds, kept under its own class name.
	 */
	public static final class Key
	{
		public static final int 活动详情页_点击立即参与 = R.integer.活动详情页_点击立即参与;
	}

	/**
	 * Layout ids for inflation. cut_video is only reachable through the lowercase layout class.
	 */
	public static final class Layout2
	{
		public static final int action_bar = R.layout.action_bar;
		public static final int activity_info_172 = R.layout.activity_info_172;
		public static final int announcement_layout = R.layout.announcement_layout;
		public static final int circle_detail_info_activity_item_community = R.layout.circle_detail_info_activity_item_community;
		public static final int circle_detail_info_tab = R.layout.circle_detail_info_tab;
		public static final int circle_detail_infomation170 = R.layout.circle_detail_infomation170;
		public static final int circle_info_and_note_bar_new = R.layout.circle_info_and_note_bar_new;
		public static final int circle_note_default_tv = R.layout.circle_note_default_tv;
		public static final int meetmore_page = R.layout.meetmore_page;
		public static final int merge_user_info_view = R.layout.merge_user_info_view;
		public static final int opus_topic_uptodate_itemview = R.layout.opus_topic_uptodate_itemview;
		public static final int opus_upload_progress_bar = R.layout.opus_upload_progress_bar_lib; // 库里的同名布局：进度条为 HorizontalProgressBar（应用的是 ProgressBar）
		public static final int page_sayhellolist = R.layout.page_sayhellolist;
		public static final int sharefinishdialog = R.layout.sharefinishdialog;
		public static final int video_preview_title_bar = R.layout.video_preview_title_bar;
		public static final int view_smiley2 = R.layout.view_smiley2;
	}

	/**
	 * Inside ResourceIds this class shadows java.lang.String, so text-typed code in this file must
	 * spell out java.lang.String. The fields are string ids for Resources.getString.
	 */
	public static final class String
	{
		public static final int Ta的作品or我的作品_Ta的作品or我的作品页面_点击九宫格显示 = R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击九宫格显示;
		public static final int Ta的作品or我的作品_Ta的作品or我的作品页面_点击列表显示 = R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击列表显示;
		public static final int Ta的作品or我的作品_Ta的作品or我的作品页面_点击发布 = R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击发布;
		public static final int Ta的作品or我的作品_Ta的作品or我的作品页面_点击返回 = R.string.Ta的作品or我的作品_Ta的作品or我的作品页面_点击返回;
		public static final int activity = R.string.activity;
		public static final int activity_immediately_join = R.string.activity_immediately_join;
		public static final int activity_post_opus_firstly = R.string.activity_post_opus_firstly;
		public static final int can_not_load_the_photo = R.string.can_not_load_the_photo;
		public static final int cancel = R.string.cancel;
		public static final int circle_has_closed = R.string.circle_has_closed;
		public static final int complete = R.string.complete;
		public static final int creator = R.string.creator;
		public static final int ensure = R.string.ensure;
		public static final int have_not_installed_app_market = R.string.have_not_installed_app_market;
		public static final int is_cancel_post_thread = R.string.is_cancel_post_thread;
		public static final int join_circle = R.string.join_circle;
		public static final int join_circle_failed = R.string.join_circle_failed;
		public static final int join_circle_succeed = R.string.join_circle_succeed;
		public static final int meetmore_edit_recommend = R.string.meetmore_edit_recommend;
		public static final int my_opus_private_dialog_btn_text = R.string.my_opus_private_dialog_btn_text;
		public static final int my_opus_private_dialog_msg = R.string.my_opus_private_dialog_msg;
		public static final int my_opus_private_dialog_tips = R.string.my_opus_private_dialog_tips;
		public static final int my_page_title_edit_text = R.string.my_page_title_edit_text;
		public static final int network_dead_try_again = R.string.network_dead_try_again;
		public static final int network_disconnected = R.string.network_disconnected;
		public static final int network_error = R.string.network_error;
		public static final int network_suck = R.string.network_suck;
		public static final int platform_guide_text_beauty = R.string.platform_guide_text_beauty;
		public static final int please_wait = R.string.please_wait;
		public static final int post_success = R.string.post_success;
		public static final int post_thread = R.string.post_thread;
		public static final int sayhellolist_all_check = R.string.sayhellolist_all_check;
		public static final int sayhellolist_delete_cancel = R.string.sayhellolist_delete_cancel;
		public static final int sayhellolist_delete_toast = R.string.sayhellolist_delete_toast;
		public static final int select_photo_error = R.string.select_photo_error;
		public static final int thread = R.string.thread;
		public static final int update_beauty_app = R.string.update_beauty_app;
		public static final int 个人空间_个人空间页面_点击回到APP首页 = R.string.个人空间_个人空间页面_点击回到APP首页;
		public static final int 圈子主页_圈子主页页面_点击切换帖子列表 = R.string.圈子主页_圈子主页页面_点击切换帖子列表;
		public static final int 圈子主页_圈子主页页面_点击切换活动列表 = R.string.圈子主页_圈子主页页面_点击切换活动列表;
		public static final int 圈子主页_圈子主页页面_点击加入圈子 = R.string.圈子主页_圈子主页页面_点击加入圈子;
		public static final int 圈子主页_圈子主页页面_点击发帖 = R.string.圈子主页_圈子主页页面_点击发帖;
		public static final int 圈子主页_圈子主页页面_点击回到APP首页 = R.string.圈子主页_圈子主页页面_点击回到APP首页;
		public static final int 圈子主页_圈子主页页面_点击圈子头像 = R.string.圈子主页_圈子主页页面_点击圈子头像;
		public static final int 圈子主页_圈子主页页面_点击圈子管理 = R.string.圈子主页_圈子主页页面_点击圈子管理;
		public static final int 圈子主页_圈子主页页面_点击返回 = R.string.圈子主页_圈子主页页面_点击返回;
		public static final int 活动_活动所在页面_活动_点击发布用户头像_昵称 = R.string.活动_活动所在页面_活动_点击发布用户头像_昵称;
		public static final int 活动_活动所在页面_活动_点击活动 = R.string.活动_活动所在页面_活动_点击活动;
		public static final int 活动_活动所在页面_活动_点击活动标签 = R.string.活动_活动所在页面_活动_点击活动标签;
		public static final int 活动_活动详情_最新页面_点击查看作品 = R.string.活动_活动详情_最新页面_点击查看作品;
		public static final int 活动_活动详情页面_点击分享活动 = R.string.活动_活动详情页面_点击分享活动;
		public static final int 活动_活动详情页面_点击回到APP首页 = R.string.活动_活动详情页面_点击回到APP首页;
		public static final int 活动_活动详情页面_点击最新 = R.string.活动_活动详情页面_点击最新;
		public static final int 活动_活动详情页面_点击查详情 = R.string.活动_活动详情页面_点击查详情;
		public static final int 活动_活动详情页面_点击立即参与 = R.string.活动_活动详情页面_点击立即参与;
		public static final int 活动_活动详情页面_点击精选 = R.string.活动_活动详情页面_点击精选;
		public static final int 活动_活动详情页面_点击返回 = R.string.活动_活动详情页面_点击返回;
		public static final int 秀_秀所在页面_秀_点击发布用户头像_昵称 = R.string.秀_秀所在页面_秀_点击发布用户头像_昵称;
		public static final int 秀_秀所在页面_秀_点击活动标签 = R.string.秀_秀所在页面_秀_点击活动标签;
		public static final int 聊天_打招呼_编辑页面_取消全选 = R.string.聊天_打招呼_编辑页面_取消全选;
		public static final int 聊天_打招呼_编辑页面_点击全选 = R.string.聊天_打招呼_编辑页面_点击全选;
		public static final int 聊天_打招呼_编辑页面_点击删除 = R.string.聊天_打招呼_编辑页面_点击删除;
		public static final int 聊天_打招呼_编辑页面_点击完成 = R.string.聊天_打招呼_编辑页面_点击完成;
		public static final int 聊天_打招呼_聊天_打招呼页面_点击编辑 = R.string.聊天_打招呼_聊天_打招呼页面_点击编辑;
		public static final int 聊天_打招呼_聊天_打招呼页面_点击返回 = R.string.聊天_打招呼_聊天_打招呼页面_点击返回;
		public static final int 遇见_更多_遇见_更多页面_点击返回 = R.string.遇见_更多_遇见_更多页面_点击返回;
		public static final int 页面_关心_关心_秀页面 = R.string.页面_关心_关心_秀页面;
		public static final int 页面_圈子_圈子页面 = R.string.页面_圈子_圈子页面;
		public static final int 页面_我的_Ta的作品or我的作品页面 = R.string.页面_我的_Ta的作品or我的作品页面;
		public static final int 页面_活动详情页面_活动详情页面 = R.string.页面_活动详情页面_活动详情页面;
		public static final int 页面_话题主页_话题主页页面 = R.string.页面_话题主页_话题主页页面;
		public static final int 页面_遇见_遇见_更多页面 = R.string.页面_遇见_遇见_更多页面;
		public static final int 页面_遇见_遇见页面 = R.string.页面_遇见_遇见页面;
	}

	/**
	 * Reads R.drawable again, separate from Drawable2 only by class name.
	 */
	public static final class drawable
	{
		public static final int publish_continue_btn = R.drawable.publish_continue_btn;
	}

	/**
	 * Reads R.id again. back and finish here equal the entries of the same name in Id.
	 */
	public static final class id
	{
		public static final int back = R.id.back;
		public static final int cutviedeoview = R.id.cutviedeoview;
		public static final int finish = R.id.finish;
		public static final int pageTitle = R.id.pageTitle;
		public static final int titleBar = R.id.titleBar;
	}

	/**
	 * Reads R.layout, the same type as Layout2.
	 */
	public static final class layout
	{
		public static final int cut_video = R.layout.cut_video;
	}

	/**
	 * Reads R.string, the same type as String. Its one field is reachable only through this
	 * lowercase class.
	 */
	public static final class string
	{
		public static final int 秀发布_编辑视频页面_点击完成 = R.string.秀发布_编辑视频页面_点击完成;
	}
}
