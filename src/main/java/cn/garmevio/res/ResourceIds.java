/*
 * Maps resource names to ids of this package's R through nested classes. Each field reads the R
 * field of the same name. Several nested classes read the same R type (Dimen and Dimens; Drawable,
 * Drawable2 and drawable; Id and id; Layout2 and layout), so the class a name sits in only groups
 * it and does not change its value. The values are ids, and the actual color, size, number or text
 * must be resolved through Resources.
 */
package cn.garmevio.res;

/**
 * 资源名到本包 R（aapt --extra-packages 生成的同一套资源）的映射：各内部类的成员取同名资源。
 */
public final class ResourceIds
{
	public static final class Anim
	{
		public static final int anim_alpha_in = R.anim.anim_alpha_in;
		public static final int anim_alpha_out = R.anim.anim_alpha_out;
	}

	/**
	 * Holds a color resource id, not an ARGB value. Resolve it through Resources before drawing
	 * with it.
	 */
	public static final class Color
	{
		public static final int opus_view_count_text = R.color.opus_view_count_text;
	}

	/**
	 * A dimension id. The size in pixels comes from Resources at run time.
	 */
	public static final class Dimen
	{
		public static final int custom_titlebar_height = R.dimen.custom_titlebar_height;
	}

	/**
	 * Reads the same R.dimen type as Dimen. A name must be looked up in the class that declares
	 * it, so name_size is only reachable here.
	 */
	public static final class Dimens
	{
		public static final int custom_nickname_width = R.dimen.custom_nickname_width;
		public static final int name_size = R.dimen.name_size;
	}

	/**
	 * Drawable, Drawable2 and the lowercase drawable class all read R.drawable. They differ only
	 * in which names they expose.
	 */
	public static final class Drawable
	{
		public static final int opus_post_read_icon = R.drawable.opus_post_read_icon;
		public static final int opus_softtext = R.drawable.opus_softtext;
	}

	public static final class Drawable2
	{
		public static final int arrow_down = R.drawable.arrow_down;
		public static final int avatar_icon_default_bg = R.drawable.avatar_icon_default_bg;
		public static final int circle_activity_camera_selector_jane = R.drawable.circle_activity_camera_selector_jane;
		public static final int ic_launcher_square = R.drawable.ic_launcher_square;
		public static final int master_round_icon = R.drawable.master_round_icon;
		public static final int opus_follow_bg = R.drawable.opus_follow_bg;
		public static final int opus_mysecret_icon = R.drawable.opus_mysecret_icon;
		public static final int opus_topic_pulish_camera_icon_selector = R.drawable.opus_topic_pulish_camera_icon_selector;
		public static final int opus_topic_pulish_selector = R.drawable.opus_topic_pulish_selector;
		public static final int user_female_icon = R.drawable.user_female_icon;
		public static final int user_male_icon = R.drawable.user_male_icon;
	}

	/**
	 * Each field is the id of an integer resource, not the number itself; read the number with
	 * Resources.getInteger. Names containing Chinese characters are ordinary Java identifiers and
	 * must match the resource names exactly.
	 */
	public static final class EventIds
	{
		public static final int 圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友 = R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友;
		public static final int 圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间 = R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间;
		public static final int 圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友 = R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友;
		public static final int 圈子首页_圈子主页_帖子主页_单层楼_点更多_微博 = R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博;
		public static final int 圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈 = R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈;
		public static final int 好朋友_详情页_点击发布人的头像 = R.integer.好朋友_详情页_点击发布人的头像;
		public static final int 好朋友_详情页_点分享 = R.integer.好朋友_详情页_点分享;
		public static final int 被别人访问的主页_关注 = R.integer.被别人访问的主页_关注;
		public static final int 话题列表_参与按钮 = R.integer.话题列表_参与按钮;
		public static final int 遇见_帖子_点击发布用户头像_昵称 = R.integer.遇见_帖子_点击发布用户头像_昵称;
		public static final int 遇见_帖子_点击帖子 = R.integer.遇见_帖子_点击帖子;
		public static final int 遇见_帖子_点击话题标签 = R.integer.遇见_帖子_点击话题标签;
		public static final int 遇见_搜索_点击用户 = R.integer.遇见_搜索_点击用户;
		public static final int 遇见页_用户秀_点击发布人的头像 = R.integer.遇见页_用户秀_点击发布人的头像;
	}

	/**
	 * View ids from R.id, as passed to findViewById. The lowercase id class below reads the same
	 * R.id type.
	 */
	public static final class Id
	{
		public static final int all_info_list = R.id.all_info_list;
		public static final int appbarlayout = R.id.appbarlayout;
		public static final int back_btn = R.id.back_btn;
		public static final int btn_cancel = R.id.btn_cancel;
		public static final int cancelBtn = R.id.cancelBtn;
		public static final int clearText = R.id.clearText;
		public static final int coordinatorlayout = R.id.coordinatorlayout;
		public static final int cover_image = R.id.cover_image;
		public static final int delete_btn = R.id.delete_btn;
		public static final int head_layout = R.id.head_layout;
		public static final int input_edittext = R.id.input_edittext;
		public static final int inputlist = R.id.inputlist;
		public static final int level = R.id.level;
		public static final int listbgk = R.id.listbgk;
		public static final int master_sign = R.id.master_sign;
		public static final int opus_post_icon = R.id.opus_post_icon;
		public static final int opus_topic_featured_head = R.id.opus_topic_featured_head;
		public static final int opus_topic_featured_recyclerview = R.id.opus_topic_featured_recyclerview;
		public static final int opus_topic_pullrefreshlayout = R.id.opus_topic_pullrefreshlayout;
		public static final int opus_topic_tv_pulish_summary = R.id.opus_topic_tv_pulish_summary;
		public static final int opus_topic_viewpager = R.id.opus_topic_viewpager;
		public static final int opusdetailshowview_alayout_id = R.id.opusdetailshowview_alayout_id;
		public static final int opusdetailshowview_image_content_id = R.id.opusdetailshowview_image_content_id;
		public static final int pic = R.id.pic;
		public static final int searchText = R.id.searchText;
		public static final int searchTitleBar = R.id.searchTitleBar;
		public static final int search_bar_layout = R.id.search_bar_layout;
		public static final int searchtopicbar = R.id.searchtopicbar;
		public static final int sex = R.id.sex;
		public static final int share_icon = R.id.share_icon;
		public static final int sign = R.id.sign;
		public static final int tab_layout = R.id.tab_layout;
		public static final int title_text = R.id.title_text;
		public static final int titlebar_bg = R.id.titlebar_bg;
		public static final int titlebar_title = R.id.titlebar_title;
		public static final int topic_title = R.id.topic_title;
		public static final int tv_summary = R.id.tv_summary;
		public static final int tv_title = R.id.tv_title;
		public static final int username = R.id.username;
		public static final int view_count = R.id.view_count;
		public static final int without_info = R.id.without_info;
	}

	/**
	 * Layout ids from R.layout, as passed to setContentView or a LayoutInflater. The lowercase
	 * layout class reads the same type.
	 */
	public static final class Layout2
	{
		public static final int all_info_top = R.layout.all_info_top;
		public static final int community_search = R.layout.community_search;
		public static final int opus_topic_page_172 = R.layout.opus_topic_page_172;
		public static final int page_topic_featured_page = R.layout.page_topic_featured_page;
		public static final int search_list_top_user_item = R.layout.search_list_top_user_item;
		public static final int search_topic = R.layout.search_topic;
		public static final int search_topic_item = R.layout.search_topic_item;
		public static final int thread_bottom_layout = R.layout.thread_bottom_layout;
		public static final int topic_item = R.layout.topic_item;
	}

	/**
	 * Inside ResourceIds this nested class shadows java.lang.String, so code in this file that
	 * needs the text type must write java.lang.String in full. The fields are string resource ids,
	 * turned into text with Resources.getString.
	 */
	public static final class String
	{
		public static final int activity_immediately_join = R.string.activity_immediately_join;
		public static final int cancel = R.string.cancel;
		public static final int default_topic_summary = R.string.default_topic_summary;
		public static final int featured = R.string.featured;
		public static final int follow = R.string.follow;
		public static final int follow_success = R.string.follow_success;
		public static final int network_dead_try_again = R.string.network_dead_try_again;
		public static final int opus_topic_post_opus_firstly = R.string.opus_topic_post_opus_firstly;
		public static final int secret_only_me = R.string.secret_only_me;
		public static final int up_to_date = R.string.up_to_date;
		public static final int 帖子_帖子所在页面_帖子_点击发布用户头像_昵称 = R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称;
		public static final int 帖子_帖子所在页面_帖子_点击帖子 = R.string.帖子_帖子所在页面_帖子_点击帖子;
		public static final int 活动_活动所在页面_活动_点击活动标签 = R.string.活动_活动所在页面_活动_点击活动标签;
		public static final int 秀_秀所在页面_点击关注 = R.string.秀_秀所在页面_点击关注;
		public static final int 秀_秀所在页面_秀_点击发布用户头像_昵称 = R.string.秀_秀所在页面_秀_点击发布用户头像_昵称;
		public static final int 话题_话题主页页面_点击最新 = R.string.话题_话题主页页面_点击最新;
		public static final int 话题_话题主页页面_点击精选 = R.string.话题_话题主页页面_点击精选;
		public static final int 话题主页_话题主页页面_点击参与 = R.string.话题主页_话题主页页面_点击参与;
		public static final int 话题主页_话题主页页面_点击返回 = R.string.话题主页_话题主页页面_点击返回;
		public static final int 页面_关心_关心_秀页面 = R.string.页面_关心_关心_秀页面;
		public static final int 页面_我的_Ta的作品or我的作品页面 = R.string.页面_我的_Ta的作品or我的作品页面;
		public static final int 页面_活动详情页面_活动详情页面 = R.string.页面_活动详情页面_活动详情页面;
		public static final int 页面_话题主页_话题主页页面 = R.string.页面_话题主页_话题主页页面;
		public static final int 页面_遇见_遇见_更多页面 = R.string.页面_遇见_遇见_更多页面;
		public static final int 页面_遇见_遇见页面 = R.string.页面_遇见_遇见页面;
	}

	/**
	 * Another R.drawable group, kept apart from Drawable and Drawable2 only by its class name.
	 */
	public static final class drawable
	{
		public static final int framework_dot_gray2 = R.drawable.framework_dot_gray2;
		public static final int framework_dot_light2 = R.drawable.framework_dot_light2;
	}

	/**
	 * Reads R.id, the same type as Id; sv is only exposed here.
	 */
	public static final class id
	{
		public static final int sv = R.id.sv;
	}

	/**
	 * Reads R.layout, the same type as Layout2.
	 */
	public static final class layout
	{
		public static final int activity_videoplayer = R.layout.activity_videoplayer;
	}
}
