/*
 * Holds the app's server endpoints as constants and has no behavior of its own. Most endpoints are
 * two-element String arrays: a full URL at index 0 and an HTTP method name at index 1. Most of
 * those URLs are built from one shared prefix made of a base host, the prod path segment and an
 * index script that takes the route in its r= query parameter. A second group are plain Strings in
 * pairs, a default-host URL and a wifi-host URL with the same path. Environment name strings and a
 * mutable current-environment field sit beside them as shared static state.
 */
package com.gardenix.common.serverapi;

/**
 * Server environment names and the endpoint URL constants used for API requests.
 */
public class ServiceUtils {
	/**
	 * These two are plain Strings with no method element, unlike the arrays below. They point
	 * outside the shared route prefix, so changes to URL_PAST1 or URL_PAST2 do not reach them.
	 */
	public static final String MYPAGE_RECOMMEND = "http://api.app-server.example/x_men/wap/public/index.php";
	public static final String URL_AGREEMENT = "http://wap.app-server.example/index.php?r=index/circleProtocol";

	/**
	 * These three names label server environments; the release name spells the same text as the
	 * URL_PAST2 path segment.
	 */
	public static final String BETA_ENVIROMENT = "beta";
	public static final String DEV_ENVIROMENT = "devl";
	public static final String RELEASE_ENVIROMENT = "prod";

	/**
	 * Public, static and not final, so any class can reassign it and every reader in the process
	 * sees the change. It starts as the beta name.
	 */
	public static String currentEnviroment = BETA_ENVIROMENT;
	
	/**
	 * URL_PAST1, URL_PAST2 and URL_PAST3 are joined in that order to form every shared route
	 * prefix below: base host, then the environment path segment, then the index script with an
	 * open r= query. All three are compile-time constants, so the joined strings are folded when
	 * the class is compiled.
	 */
	private static final String URL_PAST1 = "https://api.app-server.example/";
	private static final String URL_PAST2 = "prod";
	private static final String URL_PAST3 = "/public/index.php?r=";
	/**
	 * This equals the prefix that each route array below spells out again as URL_PAST1 + URL_PAST2
	 * + URL_PAST3. Editing the three parts changes both this and the arrays, but writing a route
	 * with URL_HEAD_PAST instead gives the same text.
	 */
	private static final String URL_HEAD_PAST = URL_PAST1 + URL_PAST2 + URL_PAST3;

	/**
	 * Both constants use host plus environment segment but skip URL_PAST3, so they hit standalone
	 * scripts under the public directory rather than the r= router. They are plain Strings with no
	 * method element.
	 */
	public final static String URL_THIRD_STATIS = URL_PAST1 + URL_PAST2 + "/public/app_tongji.php";
	public final static String URL_UPDATE_NO_WIFI = URL_PAST1 + URL_PAST2 + "/public/app_update.php";
	/**
	 * Each array pairs the routed URL (index 0) with a method name (index 1). For this entry,
	 * index 0 is the shared prefix followed by article/friendsTimeline as the r= value, and index
	 * 1 is GET. Because the array is private, only this class can read or change its elements.
	 */
	private static final String URL_GET_OPUS_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/friendsTimeline", "GET" };
	private static final String URL_GET_MY_OPUS_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/myTimeline","GET" };
	private static final String URL_GET_HOT_OPUS_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/userShow","GET" };
	private static final String URL_GET_LOGIN_USER_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/LoginUserInfo", "GET" };
	private static final String URL_GET_MY_PAGE_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/UserInfoById", "GET" };
	/**
	 * The quan/ routes from here on cover circle lists, members, details and tags, while
	 * quanThread/ routes cover thread lists, details and replies. Each pairs its URL with GET or
	 * POST as written.
	 */
	private static final String URL_GET_ALL_CIRCLE_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/getAllList", "GET" };
	private static final String URL_GET_REPLAY_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/getReplyList", "GET" };
	private static final String URL_GET_MY_CIRCLE_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/getMyList", "GET" };
	private static final String URL_GET_CIRCLE_MEMBER_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/getMember", "GET" };
	private static final String URL_GET_CIRCLE_DETAIL_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/details", "GET" };
	private static final String URL_GET_CIRCLE_COLLECT_THREAD[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/CollectList", "GET" };
	private static final String URL_GET_CIRCLE_MY_THREAD[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/myThreads", "GET" };
	private static final String URL_GET_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/getList", "GET" };
	private static final String URL_GET_HOT_POSTS_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/getHotList", "GET" };
	private static final String URL_POSTS_DETAIL_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/details", "GET" };
	private static final String URL_GET_REPLY_POST_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/getPostList", "GET" };
	private static final String URL_GET_DETAIL_REPLY_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/GetDetailsList", "GET" };
	/**
	 * Three arrays map to the same quanThread/destroy route with POST: this one, the one for
	 * deleting a note and the one for deleting a post. Any change to that route has to be made in
	 * all three.
	 */
	private static final String URL_POST_DELETE_REPLAY_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/destroy", "POST" };
	/**
	 * This and URL_POST_Like_NOTE_WIFI both map to quanThread/incrThreadLike with POST. The cancel
	 * entry below and URL_POST_DISLike_NOTE_WIFI likewise share quanThread/decrThreadLike.
	 */
	private static final String URL_POST_LIKE_RETHREAD_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/incrThreadLike", "POST" };
	private static final String URL_POST_LIKE_CANCEL_RETHREAD_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/decrThreadLike", "POST" };
	private static final String URL_POST_Like_NOTE_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/incrThreadLike", "POST" };
	private static final String URL_POST_COLLECT_THREAD_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/CollectThread", "POST" };
	private static final String URL_POST_CANCEL_COLLECT_THREAD_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/CancelCollect", "POST" };
	private static final String URL_POST_THREAD_TOP_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/SetTop", "POST" };
	private static final String URL_POST_CANCEL_THREAD_TOP_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/CancelTop", "POST" };
	private static final String URL_POST_DISLike_NOTE_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/decrThreadLike", "POST" };
	private static final String URL_POST_DELETE_NOTE_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/destroy", "POST" };
	/**
	 * Join and quit carry GET as their method string, while complain and create carry POST. A
	 * caller that reads index 1 sends whichever is stored here.
	 */
	private static final String URL_GET_JION_CIRCLE[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/join", "GET" };
	private static final String URL_POST_COMPLAIN_CIRCLE[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "WebView/Complain", "POST" };
	private static final String URL_GET_QUIT_CIRCLE[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/quit", "GET" };
	private static final String URL_POSTS_ESTABLISH_CIRCLE[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/create", "POST" };
	private static final String URL_GET_CIRCLE_TAGS[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "quan/tags", "GET" };

	/**
	 * The routes from here to the upload entries cover article likes, user profile edits, tag and
	 * style lists, article creation and the upload-URL lookup. Each uses the shared prefix, and
	 * most carry GET.
	 */
	private static final String URL_GET_OPUS_LIKE_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/like", "GET" };
	private static final String URL_GET_OPUS_DISLIKE_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/dislike", "GET" };
	private static final String URL_GET_USER_EDIT_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/EditUserInfo", "GET" };
	private static final String URL_GET_TAG_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserTags/TagsConfigList", "GET" };
	private static final String URL_ADD_USER_TAG_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/AddUserTag", "GET" };
	private static final String URL_DELETE_USER_TAG_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/DelUserTag", "GET" };
	private static final String URL_GET_STYLE_LIST_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserStyle/UserStyleList", "GET" };
	private static final String URL_CREATE_OUPS_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/create", "GET" };
	private static final String URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "common/getuploadurls", "GET" };
	/**
	 * Unlike the routed entries, the avatar and file upload arrays hold complete URLs on their own
	 * hosts over plain HTTP, and the file upload one names a numeric address and port. Editing
	 * URL_PAST1 or URL_PAST2 leaves both untouched.
	 */
	private static final String URL_UPLOAD_USER_AVATAR_WIFI[] = { "http://imgup.upload-host.example/ultra_upload_service/jane/app_set_user_icon_api.php", "POST" };
	private static final String URL_UPLOAD_FILE_WIFI[] = { "http://203.0.113.16:9000/image_upload.cgi", "POST" };
	/**
	 * The storage token and upload-status routes go back to the shared prefix with GET.
	 */
	private static final String URL_GET_ALIYUN_TOKEN[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "Common/AliyunOSSToken", "GET" };
	private static final String URL_ALIYUN_UPLOAD_STATIS[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "common/AliyunUploadStatus", "GET" };

	private static final String URL_GET_OPUS_TAGS_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/tags", "GET"};
	private static final String URL_GET_FRIEND_CARE_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "Friend/GetFriendList", "GET"};
	private static final String URL_ADD_FOLLOW_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "Friend/Follow", "GET"};
	private static final String URL_DELETE_FOLLOW_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "Friend/UnFollow", "GET"};
	private static final String URL_GET_FANS_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "Friend/GetFanList", "GET"};
	/**
	 * The verify-code, password reset, register, login, token refresh and change-password routes
	 * all carry POST, so their parameters go in the request body rather than the query string.
	 */
	private static final String URL_GET_VERIFY_CODE_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "MessageVerify/SendPhoneVerifyCode", "POST"};	
	private static final String URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "MessageVerify/SendFindVerifyCode", "POST"};
	private static final String URL_GET_RESET_PASSWORD_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "OAuth/find", "POST"};
	private static final String URL_MOBILE_REGISTER_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "OAuth/Register", "POST"};
	private static final String URL_LOGIN_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "OAuth/Login", "POST"};
	private static final String URL_REFRESH_TOKEN_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "OAuth/RefreshToken", "POST"};
	/**
	 * Article comment routes sit under articleCmt/, and creating or deleting a comment carries GET
	 * here.
	 */
	private static final String URL_CREATE_COMMENT_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "articleCmt/create", "GET"};
	private static final String URL_GET_COMMENT_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "articleCmt/getList", "GET"};
	private static final String URL_GET_OPUS_DETAIL_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/details","GET" };
	private static final String URL_DELETE_OPUS_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "article/destroy", "GET"};
	private static final String URL_DELETE_COMMENT_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "articleCmt/destroy", "GET"};
	/**
	 * Adding an album image carries POST, while deleting it and listing images carry GET.
	 */
	private static final String URL_ADD_IMAGE_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserDefaultAlbum/AddImg", "POST"};
	private static final String URL_DELETE_IMAGE_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserDefaultAlbum/DelImg", "GET"};
	private static final String URL_USER_IMAGE_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserDefaultAlbum/Imgs", "GET"};
	private static final String URL_GET_FOLLOW_STATE_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "Friend/FollowStateUI", "GET"};
	private static final String URL_USER_BY_TAG_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserTags/GetUsersByTag", "GET"};
	private static final String URL_ADD_TAGS_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/BulkAddUserTag", "GET"};
	private static final String URL_GET_HOME_TAGS_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserTags/GetTagsOnHome", "GET"};
	private static final String URL_GET_REGISTER_TAG_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserTags/GetTagsOnReg", "GET"};
	private static final String URL_REQ_CHANGE_PWD_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "OAuth/ChangePasswd", "POST"};
	private static final String URL_GET_FANS_COUNT_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "Friend/GetFansNum", "GET" };
	private static final String URL_GET_OPUS_CMT_COUNT_WIFI[] = { URL_PAST1 + URL_PAST2 + URL_PAST3 + "articleCmt/stat", "GET" };
	/**
	 * Creating a thread and creating a reply post carry POST. Deleting a thread reuses the
	 * quanThread/destroy route noted above.
	 */
	private static final String URL_CREATE_POST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/create", "POST"};
	private static final String URL_DELETE_POST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/destroy", "POST"};
	private static final String URL_CREATE_REPLY_POST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/createPost", "POST"};
	/**
	 * The visitor routes record a visit and read visit totals and visitor details, all with GET.
	 */
	private static final String URL_TO_VISIT_USER_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserVisitor/VisitorAct", "GET"};
	private static final String URL_GET_VISIT_SUM_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserVisitor/VisitStat", "GET"};
	private static final String URL_GET_VISITOR_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "UserVisitor/VisitsDetail", "GET"};
	private static final String URL_GET_USER_TAG_LIST_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "User/GetUserTags", "GET"};
	/**
	 * Creating and stopping a circle reply carry GET, while liking and unliking a reply
	 * (incrPostLike and decrPostLike) carry POST. This differs from the thread-level like routes,
	 * which use incrThreadLike and decrThreadLike.
	 */
	private static final String URL_CREATE_CIRCLE_REPLY_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/createReply", "GET"};
	private static final String URL_DELETE_CIRCLE_REPLY_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/stopPost", "GET"};
	private static final String URL_LIKE_CIRCLE_REPLY_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/incrPostLike", "POST"};
	private static final String URL_DISLIKE_CIRCLE_REPLY_WIFI[] = {URL_PAST1 + URL_PAST2 + URL_PAST3 + "quanThread/decrPostLike", "POST"};

	/**
	 * From here on, entries are plain Strings with no method element, so callers supply the HTTP
	 * method. Most come in pairs whose only difference is the host: one default host and one wifi
	 * host with identical paths. Nothing in this class picks between the two.
	 */
	private static final String URL_GET_LOCATION = "http://mobile.service-host.example/mobile_app/event/get_location.php";
	private static final String URL_GET_LOCATION_WIFI = "http://mobile-wifi.service-host.example/mobile_app/event/get_location.php";
	private static final String URL_GET_LOCATION_BYGPS = "http://mobile.service-host.example/mobile_app/event/get_location_by_gps.php";
	private static final String URL_GET_LOCATION_BYGPS_WIFI = "http://mobile-wifi.service-host.example/mobile_app/event/get_location_by_gps.php";
	
	/**
	 * The page-show config, task service list and the task submit, cancel, delete and review URLs
	 * follow the same default/wifi pairing under event/ and task/ paths.
	 */
	private static final String URL_GET_SHOWPAGECONF = "http://mobile.service-host.example/mobile_app/event/check_page_show.php";
	private static final String URL_GET_SHOWPAGECONF_WIFI = "http://mobile-wifi.service-host.example/mobile_app/event/check_page_show.php";
	private static final String URL_GET_TT_SERVICE_LIST = "http://mobile.service-host.example/mobile_app/task/get_service_list.php";
	private static final String URL_GET_TT_SERVICE_LIST_WIFI = "http://mobile-wifi.service-host.example/mobile_app/task/get_service_list.php";
	private static final String URL_POST_TT_ANSWER = "http://mobile.service-host.example/mobile_app/task/submit_request.php";
	private static final String URL_POST_TT_ANSWER_WIFI = "http://mobile-wifi.service-host.example/mobile_app/task/submit_request.php";
	private static final String URL_POST_TT_CANCEL = "http://mobile.service-host.example/mobile_app/task/cancel_request.php";
	private static final String URL_POST_TT_CANCEL_WIFI = "http://mobile-wifi.service-host.example/mobile_app/task/cancel_request.php";
	private static final String URL_POST_TT_DEL_REQUEST = "http://mobile.service-host.example/mobile_app/task/del_request.php";
	private static final String URL_POST_TT_DEL_REQUEST_WIFI = "http://mobile-wifi.service-host.example/mobile_app/task/del_request.php";
	private static final String URL_POST_TT_ADD_REVIEW = "http://mobile.service-host.example/mobile_app/task/add_review_act.php";
	private static final String URL_POST_TT_ADD_REVIEW_WIFI = "http://mobile-wifi.service-host.example/mobile_app/task/add_review_act.php";
	/**
	 * The operator message list URL is paired like the others.
	 */
	private static final String URL_GET_OPERATE_MSGLIST = "http://mobile.service-host.example/mobile_app/customer/msg_list_operate.php";
	private static final String URL_GET_OPERATE_MSGLIST_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/msg_list_operate.php";
	/**
	 * This login URL has no wifi twin and names a numeric address and port directly, so it is
	 * unaffected by either service host.
	 */
	private static final String URL_POST_TENGXUN_LONGIN = "http://203.0.113.9:19100/login";
	/**
	 * The search-tag pair sits under event/ and differs from the hot-tag search pair further down,
	 * which sits under customer/.
	 */
	private static final String URL_SEARCH_TAG = "http://mobile.service-host.example/mobile_app/event/search_tag.php";
	private static final String URL_SEARCH_TAG_WIFI = "http://mobile-wifi.service-host.example/mobile_app/event/search_tag.php";
	
	/**
	 * The follow-setting and trade-point pairs use the same two-host scheme. The follow route here
	 * lives on the service host, apart from the Friend/Follow route in the array group.
	 */
	private static final String URL_SET_FOLLOE = "http://mobile.service-host.example/mobile_app/user/set_user_follow.php";
	private static final String URL_SET_FOLLOE_WIFI = "http://mobile-wifi.service-host.example/mobile_app/user/set_user_follow.php";
	private static final String URL_GET_PANDINGMSG = "http://mobile.service-host.example/mobile_app/customer/trade_point.php";
	private static final String URL_GET_PANDINGMSG_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/trade_point.php";
	
	/**
	 * The QR code processing and chat permission pairs follow the same scheme.
	 */
	private static final String URL_GET_QRCODE_VAIUE = "http://mobile.service-host.example/mobile_app/customer/code_processing.php";
	private static final String URL_GET_QRCODE_VAIUE_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/code_processing.php";
	private static final String URL_GET_CHAT_PERMISSION = "http://mobile.service-host.example/mobile_app/user/check_chat_pass.php";
	private static final String URL_GET_CHAT_PERMISSION_WIFI = "http://mobile-wifi.service-host.example/mobile_app/user/check_chat_pass.php";
	
	private static final String URL_GET_SEARCH_TAG = "http://mobile.service-host.example/mobile_app/customer/search_hot_tags.php";
	private static final String URL_GET_SEARCH_TAG_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/search_hot_tags.php";
	
	/**
	 * The QR code list URL is distinct from the code-processing URL above, though both live under
	 * customer/.
	 */
	private static final String URL_GET_QRCODEPAGE = "http://mobile.service-host.example/mobile_app/customer/get_qrcode_list.php";
	private static final String URL_GET_QRCODEPAGE_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/get_qrcode_list.php";
	
	/**
	 * The logout, balance and keepalive pairs each have a default and wifi form with matching
	 * paths.
	 */
	private static final String URL_LOGOUT = "http://mobile.service-host.example/mobile_app/customer/logout.php";
	private static final String URL_LOGOUT_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/logout.php";
	private static final String URL_GET_BALANCE = "http://mobile.service-host.example/mobile_app/user/get_balance.php";
	private static final String URL_GET_BALANCE_WIFI = "http://mobile-wifi.service-host.example/mobile_app/user/get_balance.php";
	private final static String URL_APP_KEEPALIVE = "http://mobile.service-host.example/mobile_app/customer/mobile_switch.php";
	private final static String URL_APP_KEEPALIVE_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/mobile_switch.php";
	/**
	 * The goods-card, trade comment, user edit and share callback pairs keep the same default/wifi
	 * pattern. Some are declared private static final and others private final static, which the
	 * language treats identically.
	 */
	private static final String URL_POST_SEND_GOODSCARD = "http://mobile.service-host.example/mobile_app/customer/chat_send_goods.php";
	private final static String URL_POST_SEND_GOODSCARD_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/chat_send_goods.php";
	private static final String URL_POST_TRADE_COMMENT = "http://mobile.service-host.example/mobile_app/customer/trade_appraise.php";
	private static final String URL_POST_TRADE_COMMENT_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/trade_appraise.php";
	private static final String URL_POST_EDIT_USERINFO = "http://mobile.service-host.example/mobile_app/customer/buyer_user_edit.php";
	private static final String URL_POST_EDIT_USERINFO_WIFI = "http://mobile-wifi.service-host.example/mobile_app/customer/buyer_user_edit.php";
	private static final String URL_POST_SHARE_RESULT = "http://mobile.service-host.example/mobile_app/share/share_callback.php";
	private static final String URL_POST_SHARE_RESULT_WIFI = "http://mobile-wifi.service-host.example/mobile_app/share/share_callback.php";

	/**
	 * The merchant verify-code send and check pairs use the same two-host scheme.
	 */
	private static final String URL_GET_VERITY = "http://mobile.service-host.example/mobile_app/merchant/sent_verify_code.php";
	private static final String URL_GET_VERITY_WIFI = "http://mobile-wifi.service-host.example/mobile_app/merchant/sent_verify_code.php";
	private static final String URL_CHECK_VERITY = "http://mobile.service-host.example/mobile_app/merchant/verify_phone_code.php";
	private static final String URL_CHECK_VERITY_WIFI = "http://mobile-wifi.service-host.example/mobile_app/merchant/verify_phone_code.php";
	/**
	 * The registration and password reset pages use HTTPS on a separate pay host and have no wifi
	 * variant. They are distinct from the OAuth/Register and OAuth/find routes above.
	 */
	private static final String URL_REG_HTTPS = "https://pay.service-host.example/customer/reg.php";
	private static final String URL_RESET_PWD_HTTPS = "https://pay.service-host.example/customer/reset.php";
}
