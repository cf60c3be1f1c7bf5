package com.velrivex.common.serverapi;

// Environment name constants and endpoint URL constants: base addresses, and path and
// HTTP method pairs for the server API calls.
public class ServiceUtils {
	public static final String RELEASE_ENVIROMENT = "prod";
	public static final String BETA_ENVIROMENT = "beta";
	public static final String DEV_ENVIROMENT = "devl";

	public static final String[] URL_CC_COIN = { "/public/index.php?r=WebView/CCCoinExplain", "GET" };//【任务】CC币说明 url
	public static final String[] URL_CC_CARD = { "/public/index.php?r=WebView/CCCardExplain", "GET" };//【任务】CC福利卡说明 url

	private static final String URL_DEVL = "http://dev.appserver.example/garnefen/circle/api/devl";
	private static final String URL_BETA = "http://dev.appserver.example/garnefen/circle/api/beta";
	private static final String URL_PROD = "http://api.appserver.example/circle/api/prod";
	public static final String URL_THIRD_STATIS = "/public/app_tongji.php";					//第三方用户统计
	public static final String URL_UPDATE_NO_WIFI = "/public/app_update.php";
	private static final String URL_APP_KEEPALIVE = "http://task.partner.example/mobile_app/customer/mobile_switch.php";		//app保活 url
	private static final String URL_GET_TT_SERVICE_LIST = "http://task.partner.example/mobile_app/task/get_service_list.php";	//tt地区化下拉列表 url

	private static final String URL_GET_QRCODEPAGE = "http://task.partner.example/mobile_app/customer/get_qrcode_list.php";		//【任务】获取二维码页面 url
	private static final String URL_GET_QRCODE_VAIUE = "http://task.partner.example/mobile_app/customer/code_processing.php";	//【任务】二维码结果值 url

	private static final String URL_HEAD_PAST = "/public/index.php?r=";
	private static final String URL_APP_KEEPALIVE_WIFI = "http://task-wifi.partner.example/mobile_app/customer/mobile_switch.php";	//WIFI环境下app保活 url
	private static final String URL_GET_TT_SERVICE_LIST_WIFI = "http://task-wifi.partner.example/mobile_app/task/get_service_list.php";	//WIFI环境下tt地区化下拉列表 url
	private static final String URL_GET_QRCODEPAGE_WIFI = "http://task-wifi.partner.example/mobile_app/customer/get_qrcode_list.php";	//WIFI环境下【任务】获取二维码页面 url
	private static final String URL_GET_QRCODE_VAIUE_WIFI = "http://task-wifi.partner.example/mobile_app/customer/code_processing.php";//WIFI环境下【任务】二维码结果值 url
	private static final String URL_POST_TENGXUN_LONGIN = "http://203.0.113.9:19100/login";	//【语聊】 腾讯IM聊天室登陆
	public static final String URL_AGREEMENT[] = {"/public/index.php?r=WebView/CircleProtocolV2", "GET"};    //用户协议 URL
	//WIFI环境下接口
	private static final String[] URL_GET_OPUS_WIFI = { "/public/index.php?r=article/friendsTimeline", "GET" };			//获取话题 url
	private static final String[] URL_GET_MY_OPUS_WIFI = { "/public/index.php?r=article/myTimeline", "GET" };			//获取自己话题 url
	private static final String[] URL_GET_HOT_OPUS_WIFI = { "/public/index.php?r=article/userShow", "GET" };			//获取某人话题 url
	private static final String[] URL_GET_LOGIN_USER_WIFI = { "/public/index.php?r=User/LoginUserInfo", "GET" };		//登陆者信息 url
	private static final String[] URL_GET_MY_PAGE_WIFI = { "/public/index.php?r=User/UserInfoById", "GET" };			//自己个人信息页 url
	private static final String[] URL_GET_SOMEONE_PAGE_WIFI = { "/public/index.php?r=UserVisitor/MasterDetail", "GET" };	//某人信息页 url
	private static final String[] URL_GET_ALL_CIRCLE_LIST_WIFI = { "/public/index.php?r=quan/getAllList", "GET" };		//某人加入的圈子列表 url
	private static final String[] URL_GET_REPLAY_LIST_WIFI = { "/public/index.php?r=quanThread/getReplyList", "GET" };		//回复列表 url
	private static final String[] URL_GET_MY_CIRCLE_LIST_WIFI = { "/public/index.php?r=quan/getMyList", "GET" };		//自己创建的圈子列表 url
	private static final String[] URL_GET_CIRCLE_MEMBER_LIST_WIFI = { "/public/index.php?r=quan/getMember", "GET" };	//圈子成员列表 url
	private static final String[] URL_SET_CIRCLE_MANAGER_WIFI = { "/public/index.php?r=quan/setManager", "GET" };		//设置管理员 url
	private static final String[] URL_CANCEL_CIRCLE_MANAGER_WIFI = { "/public/index.php?r=quan/cancelManager", "GET" };//取消管理员 url
	private static final String[] URL_REMOVE_CIRCLE_MEMBER_WIFI = { "/public/index.php?r=quan/getOut", "GET" };			//踢人 url
	private static final String[] URL_GET_CIRCLE_CHECK_MEMBER_LIST_WIFI = { "/public/index.php?r=quan/MemAuditList", "GET" };//成员审核列表 url 
	private static final String[] URL_POST_MEMBER_UNPASS_WIFI = { "/public/index.php?r=quan/MemberUnPass", "POST" };		//拒绝申请 url 
	private static final String[] URL_POST_MEMBER_PASS_WIFI = { "/public/index.php?r=quan/MemberPass", "POST" };			//接受申请 url 
	private static final String[] URL_GET_CIRCLE_DETAIL_WIFI = { "/public/index.php?r=quan/details", "GET" };			//圈子详情 url 
	private static final String[] URL_GET_CIRCLE_AND_THREAD_LIST_WIFI = { "/public/index.php?r=quan/detailPages", "GET" };//圈子详情及帖子列表 url 
	private static final String[] URL_GET_CIRCLE_INFOMATION_WIFI = { "/public/index.php?r=quan/moreData", "GET" };		//圈子简介 url 
	private static final String[] URL_GET_CIRCLE_COLLECT_THREAD = { "/public/index.php?r=quanThread/CollectList", "GET" };//我收藏过的帖子列表
	private static final String[] URL_GET_CIRCLE_MY_THREAD = { "/public/index.php?r=quanThread/myThreads", "GET" };//我发布过的帖子列表
	private static final String[] URL_GET_LIST_WIFI = { "/public/index.php?r=quanThread/getList", "GET" };				//获取全部标签帖子列表 url 
	private static final String[] URL_GET_HOT_POSTS_LIST_WIFI = { "/public/index.php?r=quanThread/getHotList", "GET" };//话题帖子排序(热门) url 
	private static final String[] URL_GET_HOT_BY_TAG_WIFI = { "/public/index.php?r=quanThread/getHotListWithTag", "GET" };//获取单个标签热门 url 
	private static final String[] URL_GET_ALL_HOT_BY_TAG_WIFI = { "/public/index.php?r=quanThread/getHotListWithTags", "GET" };//获取全部标签热门 url 
	private static final String[] URL_GET_CIRCLE_STATE_WIFI = { "/public/index.php?r=quan/getJoinMsgState", "GET" };	//获取入圈子设置 url 
	private static final String[] URL_SET_CIRCLE_STATE_WIFI = { "/public/index.php?r=quan/setJoinMsgState", "GET" };	//设置入圈子设置 url 
	private static final String[] URL_POSTS_DETAIL_WIFI = { "/public/index.php?r=quanThread/details", "GET" };			//帖子详情 url 
	private static final String[] URL_GET_MAIN_AND_REPLAY_INFO_WIFI = { "/public/index.php?r=quanThread/detailPages", "GET" };//获取帖子主回复及回复列表 url 
	private static final String[] URL_GET_REPLY_POST_LIST_WIFI = { "/public/index.php?r=quanThread/getPostList", "GET" };//分页获取回复列表 url 
	private static final String[] URL_GET_DETAIL_REPLY_LIST_WIFI = { "/public/index.php?r=quanThread/GetDetailsList", "GET" };//获取楼中楼列表 url 
	private static final String[] URL_POST_DELETE_REPLAY_WIFI = { "/public/index.php?r=quanThread/destroy", "POST" };	//删除回复 url 
	private static final String[] URL_POST_MODIFY_CIRCLE = { "/public/index.php?r=quan/edit", "POST" };					//修改圈子 url 
	private static final String[] URL_POST_Like_NOTE_WIFI = { "/public/index.php?r=quanThread/incrThreadLike", "POST" };//话题点赞 url 
	private static final String[] URL_POST_COLLECT_THREAD_WIFI = { "/public/index.php?r=quanThread/CollectThread", "POST" };//收藏话题url 
	private static final String[] URL_POST_CANCEL_COLLECT_THREAD_WIFI = { "/public/index.php?r=quanThread/CancelCollect", "POST" };//取消收藏话题url
	private static final String[] URL_POST_THREAD_TOP_WIFI = { "/public/index.php?r=quanThread/SetTop", "POST" };		//话题置顶url 
	private static final String[] URL_POST_CANCEL_THREAD_TOP_WIFI = { "/public/index.php?r=quanThread/CancelTop", "POST" };//取消话题置顶url 
	private static final String[] URL_POST_DISLike_NOTE_WIFI = { "/public/index.php?r=quanThread/decrThreadLike", "POST" };//取消点过的赞 url 
	private static final String[] URL_POST_DELETE_NOTE_WIFI = { "/public/index.php?r=quanThread/destroy", "POST" };		//删除帖子 url 
	private static final String[] URL_GET_JION_CIRCLE = { "/public/index.php?r=quan/join", "GET" };						//加入圈子 url 
	private static final String[] URL_POST_COMPLAIN_CIRCLE = { "/public/index.php?r=WebView/Complain", "POST" };			//举报圈子/话题 url 

	private static final String[] URL_GET_QUIT_CIRCLE = { "/public/index.php?r=quan/quit", "GET" };						//退出圈子 url 
	private static final String[] URL_POSTS_ESTABLISH_CIRCLE = { "/public/index.php?r=quan/create", "POST" };				//创建圈子 url 
	private static final String[] URL_GET_CIRCLE_TAGS = { "/public/index.php?r=quan/tags", "GET" };						//圈子标签 url 
	private static final String[] URL_GET_OPUS_LIKE_WIFI = { "/public/index.php?r=article/like", "GET" };				//话题点赞 url 
	private static final String[] URL_GET_OPUS_DISLIKE_WIFI = { "/public/index.php?r=article/dislike", "GET" };			//话题点踩 url 
	private static final String[] URL_GET_USER_EDIT_WIFI = { "/public/index.php?r=User/EditUserInfo", "GET" };			//修改用户基本信息 url 
	private static final String[] URL_GET_TAG_LIST_WIFI = { "/public/index.php?r=UserTags/TagsConfigListWithUser", "GET" };//标签列表 url 
	private static final String[] URL_ADD_USER_TAG_WIFI = { "/public/index.php?r=User/AddUserTag", "GET" };				//添加个人标签 url 
	private static final String[] URL_DELETE_USER_TAG_WIFI = { "/public/index.php?r=User/DelUserTag", "GET" };			//删除个人标签 url 
	private static final String[] URL_GET_STYLE_LIST_WIFI = { "/public/index.php?r=UserStyle/UserStyleList", "GET" };	//个人风格标签列表 url 
	private static final String[] URL_CREATE_OUPS_WIFI = { "/public/index.php?r=article/create", "POST" };				//创建话题 url 
	private static final String[] URL_GET_FRAMEWORK_UPLOAD_URL_WIFI = { "/public/index.php?r=common/getuploadurls", "GET" };//获取地址框架 url 
	private static final String[] URL_UPLOAD_USER_AVATAR_WIFI = { "http://upload.imagehost.example/ultra_upload_service/jane/app_set_user_icon_api.php", "POST" };//上传头像 url 
	private static final String[] URL_UPLOAD_FILE_WIFI = { "http://203.0.113.16:9000/image_upload.cgi", "POST" };			//上传图片 url 
	private static final String[] URL_GET_ALIYUN_TOKEN = { "/public/index.php?r=Common/AliyunOSSToken", "GET" };			//阿里云token
	private static final String[] URL_ALIYUN_UPLOAD_STATIS = { "/public/index.php?r=common/AliyunUploadStatus", "GET" };	//阿里云统计
	private static final String[] URL_GET_OPUS_TAGS_LIST_WIFI = { "/public/index.php?r=article/tags", "GET" };			//话题标签列表 url 

	private static final String[] URL_GET_FRIEND_CARE_LIST_WIFI = { "/public/index.php?r=Friend/GetFriendList", "GET" };	//关注列表 url 
	private static final String[] URL_ADD_FOLLOW_WIFI = { "/public/index.php?r=Friend/Follow", "GET" };					//添加关注 url 
	private static final String[] URL_DELETE_FOLLOW_WIFI = { "/public/index.php?r=Friend/UnFollow", "GET" };			//删除关注 url 
	private static final String[] URL_GET_FANS_LIST_WIFI = { "/public/index.php?r=Friend/GetFanList", "GET" };			//获取粉丝列表 url 
	private static final String[] URL_GET_VERIFY_CODE_WIFI = { "/public/index.php?r=MessageVerify/SendPhoneVerifyCode", "POST" };//注册获取验证码 url 
	private static final String[] URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI = { "/public/index.php?r=MessageVerify/SendFindVerifyCode", "POST" };//找回密码获取验证码 url 
	private static final String[] URL_GET_RESET_PASSWORD_WIFI = { "/public/index.php?r=OAuth/find", "POST" };			//重置密码 url 
	private static final String[] URL_MOBILE_REGISTER_WIFI = { "/public/index.php?r=OAuth/Register", "POST" };			//注册 url 
	private static final String[] URL_LOGIN_WIFI = { "/public/index.php?r=OAuth/Login", "POST" };						//登陆 url 
	private static final String[] URL_REFRESH_TOKEN_WIFI = { "/public/index.php?r=OAuth/RefreshToken", "POST" };		//刷新btoken url 
	private static final String[] URL_CREATE_COMMENT_WIFI = { "/public/index.php?r=articleCmt/create", "POST" };		//创建评论 url 
	private static final String[] URL_GET_COMMENT_LIST_WIFI = { "/public/index.php?r=articleCmt/getList", "GET" };		//评论列表 url 
	private static final String[] URL_GET_OPUS_DETAIL_WIFI = { "/public/index.php?r=article/details", "GET" };			//话题详情 url 
	private static final String[] URL_GET_OPUS_DETAIL_PAGE_WIFI = { "/public/index.php?r=article/detailPage", "POST" };	//话题详情页 url 
	private static final String[] URL_DELETE_OPUS_WIFI = { "/public/index.php?r=article/destroy", "GET" };				//删除话题 url 
	private static final String[] URL_DELETE_COMMENT_WIFI = { "/public/index.php?r=articleCmt/destroy", "GET" };		//删除话题评论 url 
	private static final String[] URL_ADD_IMAGE_WIFI = { "/public/index.php?r=UserDefaultAlbum/AddImg", "POST" };		//添加封家图 url 
	private static final String[] URL_DELETE_IMAGE_WIFI = { "/public/index.php?r=UserDefaultAlbum/DelImg", "GET" };	//删除封家图 url 
	private static final String[] URL_USER_IMAGE_LIST_WIFI = { "/public/index.php?r=UserDefaultAlbum/Imgs", "GET" };	//某人封家列表 url 
	private static final String[] URL_GET_FOLLOW_STATE_WIFI = { "/public/index.php?r=Friend/FollowStateUI", "GET" };	//获取文字对应的关注状态 url 
	private static final String[] URL_USER_BY_TAG_WIFI = { "/public/index.php?r=UserTags/GetUsersByTag", "GET" };		//根据标签获取用户 url 
	private static final String[] URL_ADD_TAGS_WIFI = { "/public/index.php?r=User/BulkAddUserTag", "GET" };			//批量添加标签 url 
	private static final String[] URL_ADD_TAGS_NEW_WIFI = { "/public/index.php?r=User/AddUserTagWithBoth", "GET" };//批量添加标签 url 
	private static final String[] URL_GET_HOME_TAGS_WIFI = { "/public/index.php?r=UserTags/GetTagsOnHome", "GET" };	//获取首页标签 url 
	private static final String[] URL_GET_REGISTER_TAG_LIST_WIFI = { "/public/index.php?r=UserTags/GetTagsOnReg", "GET" };//获取注册标签 url 
	private static final String[] URL_GET_REGISTER_TAG_LIST_NEW_WIFI = { "/public/index.php?r=UserTags/GetTagsOnRegWithBoth", "GET" };//获取注册标签 url 
	private static final String[] URL_REQ_CHANGE_PWD_WIFI = { "/public/index.php?r=OAuth/ChangePasswd", "GET" };		//修改密码 url 
	private static final String[] URL_GET_FANS_COUNT_WIFI = { "/public/index.php?r=Friend/GetFansNum", "GET" };		//获取粉丝数 url 
	private static final String[] URL_GET_OPUS_CMT_COUNT_WIFI = { "/public/index.php?r=articleCmt/stat", "GET" };			//获取话题评论数 url 
	private static final String[] URL_CREATE_POST_WIFI = { "/public/index.php?r=quanThread/create", "POST" };				//创建帖子 url 
	private static final String[] URL_DELETE_POST_WIFI = { "/public/index.php?r=quanThread/destroy", "POST" };				//删除帖子 url 
	private static final String[] URL_CREATE_REPLY_POST_WIFI = { "/public/index.php?r=quanThread/createPost", "POST" };		//回复帖子 url 
	private static final String[] URL_TO_VISIT_USER_WIFI = { "/public/index.php?r=UserVisitor/VisitorAct", "GET" };			//访问某人 url 
	private static final String[] URL_GET_VISIT_SUM_WIFI = { "/public/index.php?r=UserVisitor/VisitStat", "GET" };			//获取访问数 url 
	private static final String[] URL_GET_VISITOR_LIST_WIFI = { "/public/index.php?r=UserVisitor/VisitsDetail", "GET" };	//获取访问列表 url
	private static final String[] URL_GET_USER_TAG_LIST_WIFI = { "/public/index.php?r=User/GetUserTags", "GET" };				//获取用户标签 url 

	private static final String[] URL_GET_ALL_SIGNAL_TAG_LIST_WIFI = { "/public/index.php?r=UserTags/TagsConfigListWithUser", "GET" };//单身标签获取所有标签 url 
	private static final String[] URL_GET_HOMEPAGE_BANNER_WIFI = { "/public/index.php?r=homePage/getBanner", "GET" };//获取首页广告条 url 
	private static final String[] URL_CREATE_CIRCLE_REPLY_WIFI = { "/public/index.php?r=quanThread/createReply", "POST" };	//楼中楼回复 url 
	private static final String[] URL_DELETE_CIRCLE_REPLY_WIFI = { "/public/index.php?r=quanThread/stopPost", "GET" };		//删除楼中楼回复 url 
	private static final String[] URL_LIKE_CIRCLE_REPLY_WIFI = { "/public/index.php?r=quanThread/incrPostLike", "POST" };	//回复点赞 url 
	private static final String[] URL_DISLIKE_CIRCLE_REPLY_WIFI = { "/public/index.php?r=quanThread/decrPostLike", "POST" };//取消回复点赞 url 
	private static final String[] URL_POST_LOCATION_WIFI = { "/public/index.php?r=Lbs/SubmitUserLocation", "POST" };		//提交用户位置 url 
	private static final String[] URL_GET_TAG_INFO_LIST_WIFI = { "/public/index.php?r=UserTags/GetTagInfo", "GET" };		//获取标签 url 
	private static final String[] URL_GET_USER_LOCATION_LIST_WIFI = { "/public/index.php?r=Lbs/NearUser", "GET" };			//获取所在地点用户列表 url 
	private static final String[] URL_GET_LIKE_WIFI = { "/public/index.php?r=Notice/getAllLikeList", "GET" };				//赞列表 url 
	private static final String[] URL_GET_CIRCLE_NOTICE_WIFI = { "/public/index.php?r=notice/aboutQuanList", "GET" };		//圈子通知列表 url 
	private static final String[] URL_GET_SYSTEM_MSG_WIFI = { "/public/index.php?r=Notice/systemSmsList", "GET" };			//系统通知列表 url 
	private static final String[] URL_GET_REPLAY_MSG_WIFI = { "/public/index.php?r=Notice/getAllPostList", "GET" };		//回复通知列表 url 
	private static final String[] URL_GET_SHOW_NOTICE_MSG_WIFI = { "/public/index.php?r=notice/aboutArtList", "GET" };	//话题通知列表 url 
	private static final String[] URL_POST_SET_READ_WIFI = { "/public/index.php?r=Notice/setRead", "POST" };				//设置已读信息 url 
	private static final String[] URL_POST_SET_READ_BY_TYPE_WIFI = { "/public/index.php?r=notice/setReadByType", "POST" };	//按类型设置已读信息 url 
	private static final String[] URL_GET_NOTIC_COUNT_WIFI = { "/public/index.php?r=notice/unreadCount", "GET" };			//消息各项数量 url 
	private static final String[] URL_GET_CUPID_COUNT_WIFI = { "/public/index.php?r=cupid/getUser", "GET" };				//获取丘比特数据 url 
	private static final String[] URL_GET_DISLIKE_COUNT_WIFI = { "/public/index.php?r=cupid/dislike", "POST" };			//丘比特模式点踩 url 
	private static final String[] URL_DELETTE_CIRCLE_MEMBER_WIFI = { "/public/index.php?r=quan/getOut", "POST" };			//圈子设置踢人 url 
	private static final String[] URL_GET_FOLLOW_COUNT_WIFI = { "/public/index.php?r=Friend/GetFriendsNum", "GET" };		//获取关注数量 url 
	private static final String[] URL_GET_SEARCH_DATA_COUNT_WIFI = { "/public/index.php?r=search/all", "POST" };			//综合搜索 url 
	private static final String[] URL_GET_SEARCH_TAG_COUNT_WIFI = { "/public/index.php?r=search/tag", "POST" };				//依据标签搜索 url 
	private static final String[] URL_CREATE_PRIVATE_TAG_WIFI = { "/public/index.php?r=User/CreatePrivateUserTag", "POST" };//创建私有标签 url 
	private static final String[] URL_OPEN_PRIVATE_TAG_WIFI = { "/public/index.php?r=User/OpenUserPrivateTag", "POST" };	//开放私有标签 url 
	private static final String[] URL_CLOSE_PRIVATE_TAG_WIFI = { "/public/index.php?r=User/CloseUserPrivateTag", "POST" };//关闭私有标签 url 

	private static final String[] URL_GET_SEARCH_USER_COUNT_WIFI = { "/public/index.php?r=search/user", "POST" };			//依据用户名称搜索 url  
	private static final String[] URL_GET_SEARCH_QUAN_COUNT_WIFI = { "/public/index.php?r=search/quan", "POST" };			//依据圈子名称搜索 url  
	private static final String[] URL_GET_AUDIOCHAT_LOGIN = { "/public/index.php?r=groupchat/join", "GET" };				//【语聊】 登陆 url  
	private static final String[] URL_GET_AUDIOCHAT_CHANGETOPIC = { "/public/index.php?r=groupchat/changeTheme", "GET" };	//【语聊】 修改房间话题 url  
	private static final String[] URL_GET_AUDIOCHAT_EXIT = { "/public/index.php?r=groupchat/logout", "GET" };				//【语聊】 退出 url  
	private static final String[] URL_CLEAR_USER_LOCATION_COUNT_WIFI = { "/public/index.php?r=Lbs/CleanUserLocation", "POST" };//清除用户位置 url  
	private static final String[] URL_GET_LIKE_COUNT_WIFI = { "/public/index.php?r=cupid/like", "POST" };					//丘比特模式点赞 url  
	private static final String[] URL_GET_CITY_LIST_WIFI = { "/public/index.php?r=common/getCityList", "GET" };			//获取城市列表 url  
	private static final String[] URL_GET_CREDIT_LIST_WIFI = { "/public/index.php?r=Credit/CreditList", "GET" };			//积分信息 url  
	private static final String[] URL_GET_RECEIVE_CREDIT_WIFI = { "/public/index.php?r=Credit/GetCredit", "GET" };			//领取积分 url 
	private static final String[] URL_GET_USEABLE_CREDIT_WIFI = { "/public/index.php?r=Credit/QueryCredit", "GET" };		//查询积分 url 
	private static final String[] URL_WX_LOGIN_WIFI = { "/public/index.php?r=TPOAuth/WeiXinLogin", "POST" };				//微信登陆接口 url  
	private static final String[] URL_GET_IM_TOKEN_WIFI = { "/public/index.php?r=common/getImToken", "GET" };				//获取chat token url  
	private static final String[] URL_QQ_LOGIN_WIFI = { "/public/index.php?r=TPOAuth/QQLogin", "POST" };					//qq登陆接口 url 
	private static final String[] URL_SINA_LOGIN_WIFI = { "/public/index.php?r=TPOAuth/SinaLogin", "POST" };				//sina登陆接口 url 
	private static final String[] URL_GET_SEARCH_THREAD_COUNT_WIFI = { "/public/index.php?r=search/thread", "POST" };		//帖子搜索接口 url 
	private static final String[] URL_GET_HOT_OPUS_TOPIC_WIFI = { "/public/index.php?r=article/HotTags", "POST" };		//热门话题接口 url 
	private static final String[] URL_GET_OPUS_BY_TOPIC_WIFI = { "/public/index.php?r=article/getListByTopic", "POST" };//依据话题进行搜索 url 
	private static final String[] URL_DELETE_FANS_WIFI = { "/public/index.php?r=Friend/RmFan", "POST" };					//删除粉丝接口 url
	private static final String[] URL_GET_BLACKLIST_WIFI = { "/public/index.php?r=User/BlockList", "POST" };				//黑名单列表接口 url
	private static final String[] URL_PULL_TO_BLACK_WIFI = { "/public/index.php?r=User/AtBlock", "POST" };					//拉黑接口 url
	private static final String[] URL_REMOVE_BLACKLIST_WIFI = { "/public/index.php?r=User/UnBlock", "POST" };				//解除拉黑接口 url
	private static final String[] URL_BIND_PHONE_WIFI = { "/public/index.php?r=User/BindMobile", "POST" };					//绑定手机号接口 url
	private static final String[] URL_GET_BIND_PHONE_CODE_WIFI = { "/public/index.php?r=MessageVerify/SendBindMobileVerifyCode", "POST" };//获取绑定手机号验证码接口 url
	private static final String[] URL_MATCH_LIST_DATA_WIFI = { "/public/index.php?r=cupid/getEachLiker","GET"};			//【丘比特】 获取配对列表
}
