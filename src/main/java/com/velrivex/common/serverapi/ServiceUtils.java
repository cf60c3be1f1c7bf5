package com.velrivex.common.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.IsShowData;
import com.garnefen.circle.Link;
import com.garnefen.circle.PLog;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;
import com.velrivex.common.aliyun.PutObjectSamples;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendbytag.CupidData;
import com.velrivex.common.friendbytag.CupidMatchListData;
import com.velrivex.common.friendbytag.SearchData;
import com.velrivex.common.meetpage.CircleTopicListAdapter;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mqtt_v2.utils.ProtocolFormatUtils;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo.AudioChatChangeTopicInfo;
import com.velrivex.common.serverapi.PageDataInfo.CityInfo;
import com.velrivex.common.serverapi.PageDataInfo.CreditInfo;
import com.velrivex.common.serverapi.PageDataInfo.CupidDatas;
import com.velrivex.common.serverapi.PageDataInfo.MyCircleData;
import com.velrivex.common.serverapi.PageDataInfo.MyCircleInfo;
import com.velrivex.common.serverapi.PageDataInfo.NoticCountData;
import com.velrivex.common.serverapi.PageDataInfo.ReplayPageInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultChangInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.common.serverapi.PageDataInfo.RoleInfo;
import com.velrivex.common.serverapi.PageDataInfo.SystemMsgInfo;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.common.serverapi.PageDataInfo.ZanPageInfo;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.utils.Base64;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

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
	private static final String[] URL_REQ_CHANGE_PWD_WIFI = { "/public/index.php?r=OAuth/ChangePasswd", "POST" };		//修改密码 url 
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

    private static final String[] URL_LIKE_LIST_DATA_WIFI = {"/public/index.php?r=cupid/getMyLiker", "GET"};
    private static final String[] URL_IS_SHOW_DATA_WIFI = {"/public/index.php?r=TPOAuth/IsShow", "GET"};
    private static final String[] URL_IS_SHOW_SOME_DATA_WIFI = {"/public/index.php?r=AppUiConfig/Params", "GET"};
    private static final String[] URL_GET_PAGE_STEP = {"/public/index.php?r=TPOAuth/FillInPageStep", "GET"};
    private static final String[] URL_REQ_SUGGEST_WIFI = {"/public/index.php?r=complain/suggest", "POST"};
    private static final String[] URL_GET_UIMINE_WIFI = {"/public/index.php?r=UiMine/Index", "GET"};
    private static final String[] URL_GET_SETTING_PAGE_WIFI = {"/public/index.php?r=WebView/UserSettingPage", "GET"};
    private static final String[] URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI = {"/public/index.php?r=WebView/GroupChat", "GET"};
    private static final String[] URL_GET_PERMISSION_LIST_WIFI = {"/public/index.php?r=User/RoleResource", "POST"};
    private static final String[] URL_GET_GROUPCHAT_LIST_WIFI = {"/public/index.php?r=quanChat/getQuanChatIDByUser",
            "GET"};
    private static final String[] URL_GET_GROUPCHAT_INFO_WIFI = {"/public/index.php?r=quanChat/getQuanChatInfo", "GET"};
    private static final String[] URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI = {"/public/index.php?r=quan/getAllListWithTag",
            "GET"};
    private static final String[] URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI = {"/public/index.php?r=quan/getListByTag", "GET"};
    private static final String[] URL_EXIT_QUAN_NAME_WIFI = {"/public/index.php?r=quan/existQuanName", "POST"};
    private static final String[] URL_CUPID_CLEAN_LIST_COUNT_WIFI = {"/public/index.php?r=cupid/cleanList", "POST"};
    private static final String[] URL_GET_MY_CIRCLE_WIFI = {"/public/index.php?r=quan/getMyListOrderByType", "GET"};
    private static final String[] URL_POST_JION_CHECK_CHAT_WIFI = {"/public/index.php?r=quanChat/setChatCheck", "POST"};
    private static final String[] URL_GET_INVITE_MEMBER_WIFI = {"/public/index.php?r=quanChat/getInviteMemberList",
            "GET"};
    private static final String[] URL_POST_CREATE_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/createQuanChat",
            "POST"};
    private static final String[] URL_GET_QUAN_SNS_LIST_WIFI = {"/public/index.php?r=notice/quanSmsList", "GET"};
    private static final String[] URL_POST_REMOVE_QUAN_CHAT_WIFI = {"/public/index.php?r=quanChat/removeQuanChat",
            "POST"};
    private static final String[] URL_GET_INVITED_MEMBER_LIST_WIFI = {"/public/index.php?r=quanChat/getInvitedMemberList",
            "GET"};
    private static final String[] URL_POST_REMOVE_QUAN_CHAT_MEMBER_WIFI = {"/public/index.php?r=quanChat/tickQuanChatMember",
            "POST"};
    private static final String[] URL_POST_REQ_JION_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/applyJoinQuanChat",
            "POST"};
    private static final String[] URL_POST_QUIT_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/setJoinQuanChatStatus",
            "POST"};
    private static final String[] URL_POST_MEMBER_QUIT_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/memberQuitQuanChat",
            "POST"};
    private static final String[] URL_POST_SET_INDEXT = {"/public/index.php?r=UserOption/SetDefHome", "POST"};
    private static final String[] URL_GET_CIRCLE_QA = {"/public/index.php?r=lts/web/Feedback/Index", "GET"};
    private static final String[] URL_POST_DEL_NOTICE = {"/public/index.php?r=notice/delNotice", "POST"};
    private static final String[] URL_POST_CLEAN_SUMMARY_CAUTION = {"/public/index.php?r=quan/cleanSummaryCaution",
            "POST"};
    private static final String[] URL_POST_INVITE_CHAT_MEMBER = {"/public/index.php?r=quanChat/inviteChatMember",
            "POST"};
    private static final String[] URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI = {"/public/index.php?r=quanChat/setApplyQuanChatStatus",
            "POST"};
    private static final String[] URL_GET_SEARCH_INVITE_MEMBER_WIFI = {"/public/index.php?r=quanChat/searchInviteMemberList",
            "GET"};
    private static final String[] URL_GET_MARKET_URL_WIFI = {"http://cdn.example/myapp/mtmpfile/MobileAPI/Recommend/app_list.php?ctype=beautycamera_android&os=android&id=000000000000000&version=3.1.7",
            "GET"};
    private static String mHomePageHotOpusCacheName = "hotOpus.json";
    private static String mHomePageHotPostCacheName = "hotPost.json";
    private static String mHomePageBannerCacheName = "Banner.json";
    private static String mLoginUserInfoCacheName = "mypage.json";
    private static String mFriendOpusCacheName = "friendpage.json";
    private static String mHotpageCacheName = "hotpage.json";
    private static String mFindPageCacheName = "findPage.json";
    private static String mLocationCacheName = "location.json";
    private static String mHotBannerCacheName = "banner.json";
    private static String mMyPageCacheName = "mypage.json";
    private static String mEditPageCacheName = "edituser.json";
    private static String mIndexPageCacheName = "indexpage.json";
    private static String mPaiIndexPageCacheName = "paiindex.json";
    private static String mPaiBannerCacheName = "paibanner.json";
    private static String mIndexpageInfo311 = "indexPage310.json";
    private static String mSearchClassify = "searchcalssify.json";
    private static String mAllCirclepageCache = "allCirclepage.json";
    private static String mMyCirclepageCache = "myCirclepage.json";
    private static boolean refreshingToken = false;
    public static String CLOUD_BASE_URL = "http://cdn.example/myapp/mtmpfile/MobileAPI/Recommend/app_list.php";

    @Deprecated
    private static String getServiceJson(String url, JSONObject paramJson) {
        JSONObject postJson = new JSONObject();
        try {
            if (paramJson == null) {
                paramJson = new JSONObject();
            }
            if (!paramJson.has("user_id")) {
                paramJson.put("user_id", Configure.getLoginUid());
            }
            if (!paramJson.has("location_id")) {
                paramJson.put("location_id", Configure.getLocationId());
            }
            if (!paramJson.has("access_token")) {
                paramJson.put("access_token", Configure.getLoginToken());
            }
            // sign code is a slice of the MD5 of the salted parameters
            String param = "SIGN_PREFIX_" + paramJson.toString() + "_SIGN_SUFFIX";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);
            postJson.put("version", Utils.getAppVersionNoSuffix(AppContext.activity()));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "your_app_name");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonString = postJson.toString();
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("req", jsonString));
        PLog.out("dev", "发送参数    url--" + url);
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(url, "POST", params, null, null, null);
        PLog.out("dev", "返回--url " + url + ":" + result);
        if (result != null && result.length() > 3409) {
            PLog.out("dev", result.substring(3409));
        }
        if (result != null) {
            result = checkResult(result, url, null, paramJson);
        }
        return result;
    }

    private static String checkResult(String result, String url, String mon, JSONObject paramJson) {
        String mResult = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {

                    int resultCode = mJsonObject.getInt("code");
                    switch (resultCode) {
                        case 205:
                            PLog.out("dev", "token 过期");
                            if (refreshingToken == false) {
                                PLog.out("dev", "更新token");
                                mResult = refreshTokenAndRetry(url, mon, paramJson);
                            } else {
                                mResult = result;
                            }
                            break;
                        case 200:
                            JSONQuery jq = new JSONQuery(result);
                            int code = jq.getInt("data.status.code");
                            final String msg = jq.getString("data.status.msg");
                            if (code == 700) {
                                AppContext.activity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XAlien.main.serverShutdown(msg);
                                    }
                                });
                            } else {
                                mResult = result;
                            }
                            break;
                        case 216:
                        case 217:
                            if (Configure.isLogin()) {
                                XAlien.main.logout(Configure.getLoginUid(), "", "", 2, null);
                            }
                            break;

                        default:
                            mResult = result;
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mResult;
    }

    public static boolean sendAppKeepalive(JSONObject paramsJson) {
        boolean isOk = false;
        String url = "http://api.example/mobile_app/customer/mobile_switch.php";
        if (Utils.isWifi()) {
            url = "http://api-wifi.example/mobile_app/customer/mobile_switch.php";
        }
        String result = getServiceJson(url, paramsJson);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
                    if (mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mJson = new JSONObject(mDataJsonStr);
                            if (mJson.has("result")) {
                                isOk = mJson.getString("result").equalsIgnoreCase("OK") ? true : false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }

    public synchronized static String refreshTokenAndRetry(String url, String mon, JSONObject paramJson) {
        ConfigInfo configInfo = Configure.getConfigInfo(false);
        if (configInfo != null) {
            String token = configInfo.strToken;
            String refreshToken = configInfo.strRefreshToken;

            String mTokenExpirein = configInfo.strTokenExpireIn;

            Long curTime = System.currentTimeMillis() / 1000;
            PLog.out("dev", "更新mTokenExpirein:" + mTokenExpirein + "--curTime:" + curTime);
            boolean isOutTime = true;
            if (mTokenExpirein != null && mTokenExpirein.length() > 0) {
                Long mTokenExpireinlong = 0L;
                try {
                    mTokenExpireinlong = Long.valueOf(mTokenExpirein);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
                isOutTime = mTokenExpireinlong < curTime ? true : false;
            }
            if (isOutTime == false && refreshingToken == true) {
                if (paramJson != null) {
                    try {
                        paramJson.put("access_token", Configure.getConfigInfo(false).strToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return getServiceJSON(url, paramJson, mon);
            }

            if (token != null && token.length() > 0 && Configure.getLoginUid() != null && Configure.getLoginUid().length() > 0) {
                PLog.out("dev", "更新Token");
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("refresh_token", refreshToken);
                    postJson.put("user_id", Configure.getLoginUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PageDataInfo.TokenInfo mToken = refreshToken(postJson);
                if (mToken != null) {
                    if (mToken.code == 200) {//成功
                        ConfigInfo mconfigInfo = Configure.getConfigInfo(false);
                        mconfigInfo.strToken = mToken.token;
                        mconfigInfo.strTokenExpireIn = mToken.tokenExpireIn;
                        mconfigInfo.strRefreshToken = mToken.refreshToken;
                        Configure.saveConfig(AppContext.activity());
                        if (paramJson != null) {
                            try {
                                paramJson.put("access_token", mToken.token);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return getServiceJSON(url, paramJson, mon);
                    }
                }
            }
        }

        return null;
    }

    public static PageDataInfo.ResultMessage decodeResultMessage(String result) {
        PageDataInfo.ResultMessage mTips = null;
        if (!TextUtils.isEmpty(result)) {
            mTips = new PageDataInfo.ResultMessage();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
                    if (mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mJson = new JSONObject(mDataJsonStr);
                            if (mJson.has("status")) {
                                JSONObject statusJson = mJson.getJSONObject("status");
                                if (statusJson.has("msg")) {
                                    mTips.msg = statusJson.getString("msg");
                                }

                                if (statusJson.has("code")) {
                                    mTips.code = statusJson.getInt("code");
                                }
                            }
                            if (mJson.has("result")) {
                                mTips.result = mJson.getInt("result");
                            }
                        }
                    } else {
                        mTips = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mTips;
    }

    public static PageDataInfo.LoginInfo decodeLoginResult(String result) {
        PageDataInfo.LoginInfo mLoginInfo = null;
        if (!TextUtils.isEmpty(result)) {
            mLoginInfo = new PageDataInfo.LoginInfo();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    if (resultCode == 200) {
                        if (mJsonObject.has("data")) {
                            JSONQuery jsonQuery = new JSONQuery(mJsonObject);
                            String mDataJsonStr = mJsonObject.getString("data");
                            if (!TextUtils.isEmpty(mDataJsonStr)) {
                                JSONObject mJson = new JSONObject(mDataJsonStr);
                                if (mJson.has("status")) {
                                    JSONObject mStatusJson = mJson.getJSONObject("status");
                                    if (mStatusJson.has("msg")) {
                                        mLoginInfo.msg = mStatusJson.getString("msg");
                                    }
                                    if (mStatusJson.has("code")) {
                                        mLoginInfo.code = mStatusJson.getInt("code");
                                        if (mLoginInfo.code != 0) {
                                            return mLoginInfo;
                                        }
                                    }


                                    mLoginInfo.attach = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");

                                }

                                if (mLoginInfo.code == 0 && mJson.has("result")) {
                                    JSONObject mResultJson = mJson.getJSONObject("result");

                                    if (mResultJson.has("access_token")) {
                                        mLoginInfo.token = mResultJson.getString("access_token");
                                    }

                                    if (mResultJson.has("expire_time")) {
                                        mLoginInfo.tokenExp = mResultJson.getString("expire_time");
                                    }

                                    if (mResultJson.has("refresh_token")) {
                                        mLoginInfo.refreshToken = mResultJson.getString("refresh_token");
                                    }

                                    if (mResultJson.has("user_id")) {
                                        mLoginInfo.userId = mResultJson.getString("user_id");
                                    }

                                    if (mResultJson.has("sub")) {
                                        final JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
                                        mLoginInfo.sig = jq.getString("tencent_token.sig");
                                        mLoginInfo.appid = jq.getString("tencent_token.appid");
                                        mLoginInfo.acctype = jq.getString("tencent_token.acctype");
                                        mLoginInfo.appid3rd = jq.getString("tencent_token.appid3rd");
                                        mLoginInfo.icon = jq.getString("tencent_token.user_info.avatar");
                                        mLoginInfo.sex = jq.getString("tencent_token.user_info.sex");
                                        mLoginInfo.birthday_year = jq.getString("tencent_token.user_info.birthday_year");
                                        mLoginInfo.birthday_month = jq.getString("tencent_token.user_info.birthday_month");
                                        mLoginInfo.birthday_day = jq.getString("tencent_token.user_info.birthday_day");
                                        mLoginInfo.nickname = jq.getString("tencent_token.user_info.nickname");
                                        mLoginInfo.is_bind_qq = jq.getString("tencent_token.bind_state.tp.is_bind_qq");
                                        mLoginInfo.is_bind_weixin_open = jq.getString("tencent_token.bind_state.tp.is_bind_weixin_open");
                                        mLoginInfo.is_bind_sina = jq.getString("tencent_token.bind_state.tp.is_bind_sina");
                                        mLoginInfo.mobile = jq.getString("tencent_token.bind_state.mobile.login_mobile");
                                        mLoginInfo.zone_num = jq.getString("tencent_token.bind_state.mobile.zone_num");
                                        mLoginInfo.defhome = jq.getString("options.defhome");

                                        JSONObject jsonObject = (JSONObject) jq.get("user_info");
                                        if (jsonObject.has("user_idents")) {
                                            JSONObject user_idents = jsonObject.getJSONObject("user_idents");
                                            if (user_idents.has("kol")) {
                                                mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
                                            }
                                        }
                                        JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
                                        if (jsonObject1 != null && jsonObject1.has("p_flag")) {
                                            mLoginInfo.p_flag = jsonObject1.getString("p_flag");
                                        }
                                        if (jsonObject1 != null && jsonObject1.has("t_flag")) {
                                            mLoginInfo.t_flag = jsonObject1.getString("t_flag");
                                        }
                                        if (jsonObject1 != null && jsonObject1.has("m_flag")) {
                                            mLoginInfo.m_flag = jsonObject1.getString("m_flag");
                                        }
                                        if (jsonObject1 != null && jsonObject1.has("add_tag_popup_flag")) {
                                            mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");
                                        }

                                        mLoginInfo.rule = jq.getString("resource_auth.rule");
                                        JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
                                        if (list != null) {
                                            int length = list.length;
                                            for (int i = 0; i < length; i++) {
                                                PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
                                                mLoginInfo.mPermissionList.add(info);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            System.out.println("11111112");
                            mLoginInfo = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLoginInfo;
    }


    public static PageDataInfo.QRCodeInfo getQRcodeParser(JSONObject paramsJson) {
        String url = "http://api.example/mobile_app/customer/code_processing.php";
        if (Utils.isWifi()) {
            url = "http://api-wifi.example/mobile_app/customer/code_processing.php";
        }
        String result = getServiceJson(url, paramsJson);
        return decodeQRCodeInfo(result);
    }

    /**
     * 二维码详情解析。
     */
    private static PageDataInfo.QRCodeInfo decodeQRCodeInfo(String result) {
        PageDataInfo.QRCodeInfo mInfo = null;
        if (!TextUtils.isEmpty(result)) {
            mInfo = new PageDataInfo.QRCodeInfo();
            JSONQuery mReqQuery = new JSONQuery(result);
            if (mReqQuery.getInt("code") == 200) {
                mInfo.code = mReqQuery.getInt("data.code");
                mInfo.msg = mReqQuery.getString("data.msg");
                String url = mReqQuery.getString("data.url");
                mInfo.mLink = Link.parseUrl(url);
            }
        }
        return mInfo;
    }


    public static PageDataInfo.QRCodePageInfo getQRCodePageInfo(JSONObject paramsJson) {
        String url = "http://api.example/mobile_app/customer/get_qrcode_list.php";
        if (Utils.isWifi()) {
            url = "http://api-wifi.example/mobile_app/customer/get_qrcode_list.php";
        }
        String result = getServiceJson(url, paramsJson);
        return decodeQRCodePageInfo(result);
    }



	private static PageDataInfo.QRCodePageInfo decodeQRCodePageInfo(String result) {
		PageDataInfo.QRCodePageInfo mPageInfo = null;
		if(!TextUtils.isEmpty(result)) {
			mPageInfo = new PageDataInfo.QRCodePageInfo();
			try {
				JSONQuery mReqQuery = new JSONQuery(result);
				if(mReqQuery.getInt("code") == 200) {
					mPageInfo.mTongjiInfo = decodeTongjiInfo(mReqQuery.getJSONQuery("data"));
					mPageInfo.nickname = mReqQuery.getString("data.nickname");
					mPageInfo.icon = mReqQuery.getString("data.icon");
					mPageInfo.userId = mReqQuery.getString("data.user_id");
					mPageInfo.tilte = mReqQuery.getString("data.title");
					JSONQuery[] mItemQuerys  = mReqQuery.getJSONQueryArray("data.list");
					if(mItemQuerys != null) {
						ArrayList<PageDataInfo.QRCodeItemInfo> mItems = new ArrayList<PageDataInfo.QRCodeItemInfo>();
						for(JSONQuery mItemQuery: mItemQuerys) {
							PageDataInfo.QRCodeItemInfo mItemInfo = new PageDataInfo.QRCodeItemInfo();
							mItemInfo.name = mItemQuery.getString("name");
							mItemInfo.type = mItemQuery.getInt("type");
							mItemInfo.time = mItemQuery.getString("time");
							JSONQuery[] mTicketQuerys = mItemQuery.getJSONQueryArray("tickets");
							if(mTicketQuerys != null) {
								ArrayList<PageDataInfo.QRCodeTicket> mTickets = new ArrayList<PageDataInfo.QRCodeTicket>();
								for(JSONQuery mTicketQuery:mTicketQuerys) {
									PageDataInfo.QRCodeTicket mTicket = new PageDataInfo.QRCodeTicket();
									mTicket.name = mTicketQuery.getString("name");
									mTicket.numberCode = mTicketQuery.getString("number_code");
									mTicket.QRCodeUrl = mTicketQuery.getString("qrcode");
									mTickets.add(mTicket);
								}
								mItemInfo.mQRCodeTickets = mTickets;
							}
							mItems.add(mItemInfo);
						}
						mPageInfo.mQRCodeItemInfos = mItems;
					}
				}
				
			} catch (Exception e) {}
		}
		return mPageInfo;
	}

	/**
	 * 获取TT服务列表
	 */
	public static PageDataInfo.ServicePageInfo getTTServiceList(JSONObject paramsJson) {
		String url = "http://yp.vendor-two.example/mobile_app/task/get_service_list.php";
		if(Utils.isWifi()) {
			url = "http://yp-wifi.vendor-two.example/mobile_app/task/get_service_list.php";
		}
		String result = getServiceJson(url, paramsJson);
		return decodeServiceData(result);
	}

	private static PageDataInfo.ServicePageInfo decodeServiceData(String result) {
		PageDataInfo.ServicePageInfo mPageInfo = null;
		if(!TextUtils.isEmpty(result)) {
			mPageInfo = new PageDataInfo.ServicePageInfo();
			JSONQuery mReqJson = new JSONQuery(result);
			if(mReqJson.getInt("code") == 200) {
				mPageInfo.mTongjiInfo = decodeTongjiInfo(mReqJson.getJSONQuery("data"));
				JSONQuery[] mListJson = mReqJson.getJSONQueryArray("data.service_list");
				if(mListJson != null) {
					ArrayList<PageDataInfo.ServiceItem> mServiceItems = new ArrayList<PageDataInfo.ServiceItem>();
					for(JSONQuery mItem:mListJson) {
						PageDataInfo.ServiceItem mServItem = new PageDataInfo.ServiceItem();
						mServItem.serviceId = mItem.getString("service_id");
						mServItem.title = mItem.getString("service_name");
						mServItem.describe = mItem.getString("service_desc");
						mServItem.icon = mItem.getString("cover_img");
						mServItem.canPublish = mItem.getInt("is_submit") == 1;
						String linkStr = mItem.getString("url");
						if(linkStr != null && linkStr.length() > 0) {
							mServItem.link = Link.parseUrl(linkStr);
						}
						mServiceItems.add(mServItem);
					}
					mPageInfo.mServiceItems = mServiceItems;
				}
			}
		}
		return mPageInfo;
	}
	
	private static TongjiModeInfo decodeTongjiInfo(JSONQuery jsonObj)
	{
		if(jsonObj != null)
		{
			return decodeTongjiInfo(jsonObj.mJson);
		}
		return null;
	}


	
	private static TongjiModeInfo decodeTongjiInfo(JSONObject jsonObj)
	{
		TongjiModeInfo mTJInfo = null;
		
		if(jsonObj != null)
		{
			try {
				
				if(jsonObj.has("mid") || jsonObj.has("pid") ||
						jsonObj.has("dmid") || jsonObj.has("vid") || jsonObj.has("jid") || jsonObj.has("rm"))
				{
					mTJInfo = new TongjiModeInfo();
				}
				
				if(jsonObj.has("mid")){
					mTJInfo.mid = jsonObj.getString("mid");
				}
				if(jsonObj.has("pid")){
					mTJInfo.pid = jsonObj.getString("pid");
				}
				if(jsonObj.has("dmid")){
					mTJInfo.did = jsonObj.getString("dmid");
				}
				if(jsonObj.has("vid")){
					mTJInfo.vid = jsonObj.getString("vid");
				}
				if(jsonObj.has("jid")){
					mTJInfo.jid = jsonObj.getString("jid");
				}
				if(jsonObj.has("rm")) {
					mTJInfo.rm = jsonObj.getString("rm");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mTJInfo = null;
			}
		}
		
		return mTJInfo;
	}
	

	
	public static void saveJsonToFile(String jsonStr, String cacheName)
	{
		String dir = Utils.getSdcardPath() + "/XAlien/local/pagecache" + File.separator + Configure.getConfigInfo().apiEnvironment + File.separator + Configure.getLoginUid();

		System.out.println("dir->"+dir);
		File fDir = new File(dir);
		if(!fDir.exists())
			fDir.mkdirs();

		String file = dir + "/" + cacheName;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(jsonStr.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}
	
	public static String getFileJson(String cacheName)
	{
		String dir = Utils.getSdcardPath() + "/XAlien/local/pagecache" + File.separator + Configure.getConfigInfo().apiEnvironment+ File.separator + Configure.getLoginUid();

		File fDir = new File(dir);
		if(!fDir.exists())
			fDir.mkdirs();
		
		String file = dir + "/"+cacheName;
		try {
			byte[] buffer = new byte[10240];
			FileInputStream fis = new FileInputStream(file);
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while((len = fis.read(buffer))!=-1){
				bos.write(buffer, 0, len);
			}
			
			String result = new String(bos.toByteArray());
			
			try{
				bos.close();
				fis.close();
			}catch(Exception e){}
			
			return result;
		} catch (Exception e) {
		}
		
		return null;
	}

	public static String getUrlByEnvironment(String orgUrl) {
		String url = "https://api.vendor-one.example/circle/api/prod" + orgUrl;
		String currentEnviroment = Configure.getConfigInfo().apiEnvironment;
		if(currentEnviroment.equals("beta")) {
			url = "https://tw.vendor-one.example/garnefen/circle/api/beta" + orgUrl;
		}
		else if(currentEnviroment.equals("devl")) {
			url = "https://tw.vendor-one.example/garnefen/circle/api/devl" + orgUrl;
		}
		return url;
	}

	@Deprecated
	public static String getUrlByEnvironmentV120(String orgUrl) {
		String url = orgUrl;
		String currentEnviroment = Configure.getConfigInfo().apiEnvironment;
		if(currentEnviroment.equals("beta")) {
			url = orgUrl.replace("prod", "beta");
		}
		else if(currentEnviroment.equals("devl")) {
			url = orgUrl.replace("prod", "devl");
		}
		return url;
	}
	
	public static String getServiceJSON(String url, JSONObject paramJson, String mon) {
		return getServiceJSON(url, paramJson, mon, true);
	}
	
	public static String getServiceJSON(String url, JSONObject paramJson, String mon, boolean needLogin) {

		JSONObject postJson = new JSONObject();
		try {
			if(needLogin)
			{
				if(!paramJson.has("user_id")) {
					paramJson.put("user_id", Configure.getLoginUid());
				}
				
				if(!paramJson.has("access_token")) {
					paramJson.put("access_token", Configure.getLoginToken());
				}
				
			}
			String param = "poco_"+paramJson.toString()+"_app";
			String signStr = Utils.md5sum(param);
			String signCode = signStr.substring(5, signStr.length()-8);
			postJson.put("version", Utils.getAppVersionNoSuffix(AppContext.activity()));
			postJson.put("os_type", "android");
			postJson.put("ctime", System.currentTimeMillis());
			postJson.put("app_name", "x_star_app_android");
			postJson.put("is_enc", 0);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String jsonString = postJson.toString();

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("req", jsonString));
		
		String urlByEnvironment = getUrlByEnvironment(url);
		Log.d("urlTag","url--->"+urlByEnvironment);
		PLog.out("request", "发送参数    url--"+urlByEnvironment);
		
		HttpExecutor httpExecutor = new HttpExecutor();
		String result = httpExecutor.openUrl2(urlByEnvironment, mon, params, null, null, null);
		PLog.out("respLog", "返回--url "+urlByEnvironment+":"+result);
		if(result!=null && result.length()>3409) {
			PLog.out("respLog", result.substring(3409));
		}
		if(result != null) {
			result = checkResult(result, url, mon, paramJson);
			if(needLogin && Configure.isLogin()) {
				// 检查连接
				MQTTChat.getInstance().checkAndConnectServer();
			}
		}

		return result;
	}
	public static  String getLink(String url, JSONObject paramJson, String mon){
		JSONObject postJson = new JSONObject();
		try {
				if(!paramJson.has("user_id")) {
					paramJson.put("user_id", Configure.getLoginUid());
				}
				
				if(!paramJson.has("access_token")) {
					paramJson.put("access_token", Configure.getLoginToken());
				}
			String param = "poco_"+paramJson.toString()+"_app";
			String signStr = Utils.md5sum(param);
			String signCode = signStr.substring(5, signStr.length()-8);
			postJson.put("version", Utils.getAppVersionNoSuffix(AppContext.activity()));
			postJson.put("os_type", "android");
			postJson.put("ctime", System.currentTimeMillis());
			postJson.put("app_name", "x_star_app_android");
			postJson.put("is_enc", 0);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String jsonString = postJson.toString();
		
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("req", jsonString));
		
		url = getUrlByEnvironment(url);
		Log.d("urlTag","url--->"+url);
		PLog.out("request", "发送参数    url--"+url);
		if(params!=null)
		{
			if (!url.contains("?")) {  
				url += "?";  
         } else {  
        	 if(!url.endsWith("&"))  
         		url += "&";  
         }  
			try {
				
				for(int i=0; i<params.size(); i++)
				{
					Pair<String, String> pair = params.get(i); 
					if(i != 0)
						url += "&";

					url += pair.first + "=" + Base64.encode(pair.second.getBytes());
				}
			} catch (Exception e) {}
			}
		return url;
	}
	
	public static String getServiceJSON(Context context, String url, JSONObject paramJson, String mon) {

		JSONObject postJson = new JSONObject();
		try {
			if(!paramJson.has("user_id")) {
				paramJson.put("user_id", Configure.getLoginUid());
			}
			
			if(!paramJson.has("access_token")) {
				paramJson.put("access_token", Configure.getLoginToken());
			}
			
			String param = "poco_"+paramJson.toString()+"_app";
			String signStr = Utils.md5sum(param);
			String signCode = signStr.substring(5, signStr.length()-8);
			postJson.put("version", Utils.getAppVersionNoSuffix(context));
			postJson.put("os_type", "android");
			postJson.put("ctime", System.currentTimeMillis());
			postJson.put("app_name", "x_star_app_android");
			postJson.put("is_enc", 0);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String jsonString = postJson.toString();

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("req", jsonString));
		
		String urlByEnvironment = getUrlByEnvironment(url);
		Log.d("urlTag","url--->"+urlByEnvironment);
		PLog.out("request", "发送参数    url--"+urlByEnvironment);
		HttpExecutor httpExecutor = new HttpExecutor();
		String result = httpExecutor.openUrl2(urlByEnvironment, mon, params, null, null, null);
		PLog.out("respLog", "返回--url "+url+":"+result);
		if(result!=null && result.length()>3409) {
			PLog.out("respLog", result.substring(3409));
		}
		if(result != null)
			result = checkResult(result, url, mon, paramJson);

		return result;
	}

	/**
	 * 我的作品
	 */
	public static PageDataInfo.FriendsOpusListInfo getMyOpusListInfo(JSONObject paramsJson){
		String url = URL_GET_MY_OPUS_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_MY_OPUS_WIFI[1]);
		Log.i("opusLog", "myopus result--> " + result);
		return decodeOpusListData(result);

	}

	/**
    解析我发布的作品列表信息
     @param result：服务端返回的json数据
     */
    private static PageDataInfo.MyOpusListInfo docodeMyOpusListData(String result) {
        PageDataInfo.MyOpusListInfo mListInfo = null;

        if (!TextUtils.isEmpty(result)) {
            mListInfo = new PageDataInfo.MyOpusListInfo();
            mListInfo.mMyOpusList = new ArrayList<PageDataInfo.OpusInfo>();

            try {
                JSONObject mJsonObject = new JSONObject(result);

                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    // The top-level code must be 200 or the result is null. A response with no
                    // "code" key at all still yields a non-null info with an empty list.
                    if (resultCode == 200) {

                        if (mJsonObject.has("data")) {
                            // Nested values are read with getString and parsed again, so the
                            // server may send them either as JSON objects or as JSON-encoded
                            // strings.
                            String mDataJsonStr = mJsonObject.getString("data");
                            JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
                            if (mJsonObject1.has("status") && !TextUtils.isEmpty(mJsonObject1.getString("status"))) {
                                JSONObject statusObj = new JSONObject(mJsonObject1.getString("status"));

                                if (statusObj.has("code")) {
                                    // This inner status code is kept separate from the top-level
                                    // 200 check. A 200 response can still carry a non-success
                                    // status here.
                                    mListInfo.code = statusObj.getInt("code");
                                }
                                if (statusObj.has("msg")) {
                                    mListInfo.msg = statusObj.getString("msg");
                                }
                            }
                            
                            if (mJsonObject1.has("result")) {
                                mDataJsonStr = mJsonObject1.getString("result");
                                if (!TextUtils.isEmpty(mDataJsonStr)) {
                                    JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);

                                    for (int j = 0; j < jsonLocationArray.length(); j++) {
                                        // Each element must be a JSON object. Anything else,
                                        // including JSON null, throws and ends parsing of the
                                        // remaining works.
                                        JSONObject mOpusJson = (JSONObject) jsonLocationArray.opt(j);
                                        PageDataInfo.OpusInfo mInfo = new PageDataInfo.OpusInfo();
                                        if (mOpusJson.has("art_id")) {
                                            mInfo.artId = mOpusJson.getString("art_id");
                                        }
                                        if (mOpusJson.has("user_id")) {
                                            mInfo.userId = mOpusJson.getString("user_id");
                                        }
                                        if (mOpusJson.has("content")) {
                                            // The same content string feeds both the topic links
                                            // and the plain text, so both stay in step with one
                                            // source value.
                                            mInfo.linkMap = ReqData.getTopicListFromString(mOpusJson.getString("content"));
                                            mInfo.textContent = ReqData.getContentFromString(mOpusJson.getString("content"));
                                        }

                                        if (mOpusJson.has("cover_img_url")) {                                            
                                        	mInfo.bigImage = mOpusJson.getString("cover_img_url");
                                        }

                                        if (mOpusJson.has("source_img_url")) {
                                            mInfo.source_img_url = mOpusJson.getString("source_img_url");
                                        }
                                        
                                        if (mOpusJson.has("cover_img_url_145")) {
                                            mInfo.smallImage = mOpusJson.getString("cover_img_url_145");
                                        }
                                        
                                        if (mOpusJson.has("add_time")) {
                                            mInfo.releaseTime = mOpusJson.getString("add_time");
                                        }
                                        
                                        if (mOpusJson.has("tags")) {
                                            if (!TextUtils.isEmpty(mOpusJson.getString("tags"))) {
                                                // The tag list is created only when "tags" is
                                                // non-empty. A missing or empty value leaves opusTag
                                                // unset instead of an empty list.
                                                mInfo.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();
                                                JSONArray tagArr = new JSONArray(mOpusJson.getString("tags"));
                                                
                                                for (int i = 0; i < tagArr.length(); i++) {
                                                    PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
                                                    JSONObject tagObj = (JSONObject) tagArr.opt(i);

                                                    if (tagObj.has("id")) {
                                                        tagInfo.tagId = tagObj.getString("id");
                                                    }
                                                    if (tagObj.has("name")) {
                                                        tagInfo.tagName = tagObj.getString("name");
                                                    }

                                                    mInfo.opusTag.add(tagInfo);
                                                }
                                            }
                                        }
                                        
                                        if (mOpusJson.has("user_info")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("user_info"));
                                            mInfo.userInfo = new PageDataInfo.UserInfo();

                                            if (mUserInfoJson.has("nickname")) {
                                                mInfo.userInfo.userName = mUserInfoJson.getString("nickname");
                                            }
                                            if (mUserInfoJson.has("sex")) {
                                                mInfo.userInfo.gender = mUserInfoJson.getString("sex");
                                            }
                                            if (mUserInfoJson.has("level")) {
                                                mInfo.userInfo.level = mUserInfoJson.getString("level");
                                            }
                                            if (mUserInfoJson.has("avatar")) {
                                                mInfo.userInfo.picture = mUserInfoJson.getString("avatar");
                                            }
                                        }
                                        
                                        if (mOpusJson.has("share_info")) { //解析share_info对象
                                            // An empty share_info leaves shareInfo unset. This
                                            // lets readers tell "no share data" from a share
                                            // object with no fields.
                                            if (!TextUtils.isEmpty(mOpusJson.getString("share_info"))) {
                                                mInfo.shareInfo = new PageDataInfo.ShareInfo2();
                                                JSONObject mShareInfoObj = new JSONObject(mOpusJson.getString("share_info"));
                                                
                                                if (mShareInfoObj.has("type")) {
                                                    mInfo.shareInfo.type = mShareInfoObj.getString("type");
                                                }
                                                if (mShareInfoObj.has("share_img_url")) {
                                                    mInfo.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
                                                }
                                                if (mShareInfoObj.has("avatar")) {
                                                    mInfo.shareInfo.avatar = mShareInfoObj.getString("avatar");
                                                }
                                                if (mShareInfoObj.has("other_text")) {
                                                    mInfo.shareInfo.other_text = mShareInfoObj.getString("other_text");
                                                }
                                                if (mShareInfoObj.has("other_title")) {
                                                    mInfo.shareInfo.other_title = mShareInfoObj.getString("other_title");
                                                }
                                                if (mShareInfoObj.has("nickname")) {
                                                    mInfo.shareInfo.name = mShareInfoObj.getString("nickname");
                                                }
                                                if (mShareInfoObj.has("content")) {
                                                    mInfo.shareInfo.content = mShareInfoObj.getString("content");
                                                }


                                                if (mShareInfoObj.has("qr_code_info")) {    //解析qrcode_info对象
                                                    // The QR block is nested inside share_info, so it is
                                                    // read only when share_info itself is non-empty.
                                                    if (!TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))) {
                                                        mInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();                                                        
                                                        JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
                                                        
                                                        if (mQrObj.has("version")) {
                                                            mInfo.shareInfo.qr_code_info.version = mQrObj.getString("version");
                                                        }
                                                        if (mQrObj.has("qr_code_url")) {
                                                            mInfo.shareInfo.qr_code_info.qr_code_url =  mQrObj.getString("qr_code_url");
                                                        }
                                                        if (mQrObj.has("app_name")) {
                                                            mInfo.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
                                                        }
                                                        if (mQrObj.has("text1")) {
                                                            mInfo.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
                                                        }
                                                        if (mQrObj.has("text2")) {
                                                            mInfo.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
                                                        }
                                                    }                                                    
                                                }                                                
                                            }                                            
                                        }

                                        if (mOpusJson.has("reply")) {

                                            if (!TextUtils.isEmpty(mOpusJson.getString("reply"))) {
                                                // Comments follow the tag rule: a missing or empty
                                                // "reply" leaves cmtInfo unset.
                                                mInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
                                                JSONArray replyArr = new JSONArray(mOpusJson.getString("reply"));

                                                for (int i = 0; i < replyArr.length(); i++) {
                                                    JSONObject replyObj = (JSONObject) replyArr.opt(i);
                                                    PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();

                                                    if (replyObj.has("art_id")) {
                                                        cInfo.artId = replyObj.getString("art_id");
                                                    }
                                                    if (replyObj.has("user_id")) {
                                                        cInfo.userId = replyObj.getString("user_id");
                                                    }
                                                    if (replyObj.has("cmt_id")) {
                                                        cInfo.cmtId = replyObj.getString("cmt_id");
                                                    }
                                                    if (replyObj.has("nickname")) {
                                                        cInfo.nickName = replyObj.getString("nickname");
                                                    }
                                                    if (replyObj.has("content")) {
                                                        cInfo.content = replyObj.getString("content");
                                                    }
                                                    
                                                    if (replyObj.has("type")) {
                                                        cInfo.type = replyObj.getString("type");
                                                    }
                                                    if (replyObj.has("avatar")) {
                                                        cInfo.icon = replyObj.getString("avatar");
                                                    }
                                                    if (replyObj.has("url")) {
                                                        cInfo.url = replyObj.getString("url");
                                                    }
                                                    if (replyObj.has("background")) {
                                                        // This is the only reply field read as an int. A
                                                        // string value that is not numeric throws and aborts
                                                        // the whole list.
                                                        cInfo.background = replyObj.getInt("background");
                                                    }

                                                    mInfo.cmtInfo.add(cInfo);
                                                }
                                            }
                                        }

                                        if (mOpusJson.has("stats")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("stats"));

                                            if (mUserInfoJson.has("like_count")) {
                                                mInfo.likeCount = mUserInfoJson.getString("like_count");
                                            }
                                            if (mUserInfoJson.has("cmt_count")) {
                                                mInfo.commentCount = mUserInfoJson.getString("cmt_count");
                                            }
                                            if (mUserInfoJson.has("hit_count")) {
                                                mInfo.shareCount = mUserInfoJson.getString("hit_count");
                                            }
                                        }

                                        if (mOpusJson.has("actions")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("actions"));
                                            
                                            if (mUserInfoJson.has("is_like")) {
                                                // is_like is read as an int. A non-numeric value
                                                // aborts parsing the same way.
                                                mInfo.isLike = mUserInfoJson.getInt("is_like");
                                            }
                                        }

                                        mListInfo.mMyOpusList.add(mInfo);
                                    }
                                }
                            }
                        } 
                    } else {
                        // Dropping the object discards the empty list built above, so callers see
                        // null for any non-200 response.
                        mListInfo = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mListInfo;
    }

	/**
	 * Returns null when the cache file is missing or empty; the decoder is only called on
	 * non-empty text.
	 */
	public static PageDataInfo.FriendsOpusListInfo getCacheFriendsOpusData() {
		String mJsonStr = getFileJson(mFriendOpusCacheName);
		PageDataInfo.FriendsOpusListInfo mFriendsOpusList = null;
		if (mJsonStr != null && mJsonStr.length() > 0) {
			mFriendsOpusList = decodeOpusListData(mJsonStr);
		}

		return mFriendsOpusList;
	}

    /**
     获取好友主页作品列表
     @param paramsJson 请求参数
     */
    public static PageDataInfo.FriendsOpusListInfo getFriendsOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_WIFI[1]);
        Log.i("lgh", "  url:  " + url + "   getFriendsOpusListInfo  result:" + result);
        
        // The raw result is decoded first and cached only after it proves valid. A failed or
        // malformed response never replaces the cached copy.
        PageDataInfo.FriendsOpusListInfo mFriendsOpusList = ServiceUtils.decodeOpusListData(result);
        if (mFriendsOpusList != null && mFriendsOpusList.code == 0) {
            // An empty page is not written, so the last non-empty friends timeline stays available
            // offline.
            if (mFriendsOpusList.mFriendsOpusList.size() > 0) {
                saveJsonToFile(result, mFriendOpusCacheName);
            }
        }

        return mFriendsOpusList;
    }

	/**
	 获取热门作品列表，第一页请求成功时写入缓存
	 */
	public static PageDataInfo.FriendsOpusListInfo getHotOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_HOT_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_OPUS_WIFI[1]);

		PageDataInfo.FriendsOpusListInfo mHotOpusList = ServiceUtils.decodeOpusListData(result);
		// If "page" is missing or not an int, the index stays 0 and the response is not cached.
		int currentPageIndex = 0;
		try {
			currentPageIndex = paramsJson.getInt("page");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 只缓存第一页的数据
			if (mHotOpusList != null && mHotOpusList.code == 0) {
				// Only page 1 is cached, so later pages never overwrite the first screen's offline
				// data. Unlike the friends list, an empty first page is still written.
				if (currentPageIndex == 1) {
					saveJsonToFile(result, mHomePageHotOpusCacheName);
				}
			}

        return mHotOpusList;
	}

	/**
	 获取首页热门作品的缓存数据（仅第一页）
	 */
	public static PageDataInfo.FriendsOpusListInfo getCacheHotOpusListInfo() {
		// Returns null when nothing has been cached yet or the file is empty.
		String mJsonStr = getFileJson(mHomePageHotOpusCacheName);
		PageDataInfo.FriendsOpusListInfo mHotOpusList = null;
		if (mJsonStr != null && mJsonStr.length() > 0) {
			mHotOpusList = decodeOpusListData(mJsonStr);
        }
        return mHotOpusList;
    }

	/**
	 * These are static helpers. Each public call sends paramsJson to one endpoint and turns the JSON
	 * reply into model objects, and the private decoders hold the parsing rules.
	 */
    
    /**
     * Parse opus list data
     */
    private static PageDataInfo.FriendsOpusListInfo decodeOpusListData(
            String result){
        PageDataInfo.FriendsOpusListInfo mListInfo = null;
        // Null or empty input returns null without parsing.
        if(result != null && !TextUtils.isEmpty(result)){
            // The list exists before parsing starts, so any parse failure after this point still
            // returns this object, possibly with some items, rather than null.
            mListInfo = new PageDataInfo.FriendsOpusListInfo();
            mListInfo.mFriendsOpusList = new ArrayList<PageDataInfo.OpusInfo>();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                String mDataJsonStr;
                if(mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    if (resultCode == 200) {
                        
                        // With a 200 code but no "data", the list comes back empty and code and
                        // msg are not set.
                        if (mJsonObject.has("data")) {
                            // "data" is read as text and parsed again. This accepts it either as a
                            // nested object or as a string holding JSON.
                            mDataJsonStr = mJsonObject.getString("data");
                            JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
                            if (mJsonObject1.has("status")
                                    && !TextUtils.isEmpty(mJsonObject1
                                            .getString("status"))) {
                                JSONObject statusObj = new JSONObject(
                                        mJsonObject1.getString("status"));
                                if (statusObj.has("code")) {
                                    // The list's code and msg come only from data.status, not from
                                    // the top-level code checked above.
                                    mListInfo.code = statusObj.getInt("code");
                                }
                                if (statusObj.has("msg")) {
                                    mListInfo.msg = statusObj.getString("msg");
                                }
                            }
                            if (mJsonObject1.has("result")) {
                                mDataJsonStr = mJsonObject1.getString("result");
                                // An empty "result" still returns the status fields with an empty
                                // opus list.
                                if (TextUtils.isEmpty(mDataJsonStr)) {
                                    return mListInfo;
                                }
                                JSONArray jsonLocationArray = new JSONArray(
                                        mDataJsonStr);
                                // Fields read with getInt (come_from_id, cover_img_islong,
                                // is_like, background) throw on non-numeric text. That drops the
                                // current item and every item after it.
                                for (int j = 0; j < jsonLocationArray.length(); j++) {
                                    // The cast assumes every element is an object. A JSON null or
                                    // a scalar element throws ClassCastException, which the outer
                                    // catch swallows, ending the loop with only the earlier items
                                    // kept.
                                    JSONObject mOpusJson = (JSONObject) jsonLocationArray
                                            .opt(j);
                                    PageDataInfo.OpusInfo mInfo = new PageDataInfo.OpusInfo();
                                    if (mOpusJson.has("user_id")) {
                                        mInfo.userId = mOpusJson
                                                .getString("user_id");
                                    }
                                    if (mOpusJson.has("art_id")) {
                                        mInfo.artId = mOpusJson
                                                .getString("art_id");
                                    }
                                    if (mOpusJson.has("content")) {
                                        mInfo.contentSource = mOpusJson
                                                .getString("content");
                                    }
                                    if (mOpusJson.has("cover_img_url")) {
                                        mInfo.bigImage = mOpusJson
                                                .getString("cover_img_url");
                                    }
                                    if (mOpusJson.has("source_img_url")) {
                                        // This inner catch confines a malformed image array to
                                        // this one field. imgUrls stays unset and the rest of the
                                        // item still parses.
                                        try {
                                            JSONArray imgArr = new JSONArray(
                                                    mOpusJson.getString("source_img_url"));
                                            mInfo.imgUrls = new String[imgArr
                                                    .length()];
                                            for (int i = 0; i < imgArr.length(); i++) {
                                                // Each entry is stored as its text form, so a nested
                                                // object becomes its JSON text and a JSON null
                                                // becomes "null".
                                                mInfo.imgUrls[i] = imgArr.get(i).toString();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (mOpusJson.has("cover_img_url_145")) {
                                        mInfo.smallImage = mOpusJson
                                                .getString("cover_img_url_145");
                                    }
                                    if (mOpusJson.has("add_time")) {
                                        mInfo.releaseTime = mOpusJson
                                                .getString("add_time");
                                    }
                                    if (mOpusJson.has("come_from_id")) {
                                        mInfo.come_from_id = mOpusJson
                                                .getInt("come_from_id");
                                    }
                                    if (mOpusJson.has("come_from_str")) {
                                        mInfo.come_from_str = mOpusJson
                                                .getString("come_from_str");
                                    }
                                    if (mOpusJson.has("title")) {
                                        mInfo.title = mOpusJson.getString("title");
                                    }
                                    // Android's getString returns the text "null" for a JSON null.
                                    // getInt would throw on it and abort the rest of the list, so
                                    // a null height or width is skipped and the field keeps its
                                    // default.
                                    if (mOpusJson.has("cover_img_height") && !"null".equals(mOpusJson.getString("cover_img_height"))) {
                                        mInfo.height = mOpusJson.getInt("cover_img_height");
                                    }
                                    if (mOpusJson.has("cover_img_width") && !"null".equals(mOpusJson.getString("cover_img_width"))) {
                                        mInfo.width = mOpusJson.getInt("cover_img_width");
                                    }
                                    if (mOpusJson.has("cover_img_islong")) {
                                        mInfo.isLongImage = mOpusJson.getInt("cover_img_islong");   
                                    }
                                    if (mOpusJson.has("location_info")) {
                                        JSONQuery loc = new JSONQuery(mOpusJson.getString("location_info"));
                                        mInfo.loca_summary = loc.getString("loca_summary");
                                        mInfo.longitude = loc.getString("longitude");
                                        mInfo.latitude = loc.getString("latitude");
                                        mInfo.loca_description = loc.getString("loca_description");
                                    }
                                    // The tags, reply and share blocks skip an empty string value.
                                    // When they are absent or empty, opusTag, cmtInfo and
                                    // shareInfo stay null rather than empty.
                                    if (mOpusJson.has("tags")
                                            && !TextUtils
                                                    .isEmpty(mOpusJson
                                                            .getString("tags"))) {
                                        // The tag list is created before the array is parsed, so a
                                        // malformed "tags" value leaves opusTag empty and non-null
                                        // when the item itself is lost.
                                        mInfo.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();

                                        JSONArray tagArr = new JSONArray(
                                                mOpusJson.getString("tags"));
                                        for (int i = 0; i < tagArr.length(); i++) {
                                            PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
                                            JSONObject tagObj = (JSONObject) tagArr
                                                    .opt(i);
                                            if (tagObj.has("id")) {
                                                tagInfo.tagId = tagObj
                                                        .getString("id");
                                            }
                                            if (tagObj.has("name")) {
                                                tagInfo.tagName = tagObj
                                                        .getString("name");
                                            }

                                            mInfo.opusTag.add(tagInfo);
                                        }
                                    }
                                    if (mOpusJson.has("user_info")) {
                                        mInfo.userInfo = new PageDataInfo.UserInfo();
                                        JSONObject mUserInfoJson = new JSONObject(
                                                mOpusJson.getString("user_info"));
                                        // The nickname and avatar are copied both to the flat item
                                        // fields and to userInfo, so both places must be kept in
                                        // step.
                                        if (mUserInfoJson.has("nickname")) {
                                            mInfo.username = mUserInfoJson
                                                    .getString("nickname");
                                            mInfo.userInfo.nickName = mUserInfoJson
                                                    .getString("nickname");
                                        }
                                        if (mUserInfoJson.has("avatar")) {
                                            mInfo.userImage = mUserInfoJson
                                                    .getString("avatar");
                                            mInfo.userInfo.picture = mUserInfoJson
                                                    .getString("avatar");
                                        }
                                        if (mUserInfoJson.has("realname")) {
                                            mInfo.userInfo.realName = mUserInfoJson
                                                    .getString("realname");
                                        }
                                        if (mUserInfoJson.has("sex")) {
                                            mInfo.userInfo.gender = mUserInfoJson
                                                .getString("sex");
                                        }
                                        if (mUserInfoJson.has("user_name")) {
                                            mInfo.userInfo.userName = mUserInfoJson
                                                    .getString("user_name");
                                        }
                                        if (mUserInfoJson.has("avatar")) {
                                            mInfo.userImage = mUserInfoJson
                                                    .getString("avatar");
                                            mInfo.userInfo.picture = mUserInfoJson
                                                    .getString("avatar");
                                        }
                                        
                                        if (mUserInfoJson.has("user_idents")) {
                                            JSONQuery qkol = new JSONQuery(mUserInfoJson.getString("user_idents"));
                                            mInfo.userInfo.isKol = qkol.getInt("kol");
                                        }
                                    }
                                    // The counts are kept as strings, exactly as sent, and
                                    // hit_count is what fills shareCount.
                                    if (mOpusJson.has("stats")) {
                                        JSONObject mUserInfoJson = new JSONObject(
                                                mOpusJson.getString("stats"));
                                        if (mUserInfoJson.has("like_count")) {
                                            mInfo.likeCount = mUserInfoJson
                                                    .getString("like_count");
                                        }
                                        if (mUserInfoJson.has("cmt_count")) {
                                            mInfo.commentCount = mUserInfoJson
                                                    .getString("cmt_count");
                                        }
                                        if (mUserInfoJson.has("hit_count")) {
                                            mInfo.shareCount = mUserInfoJson
                                                    .getString("hit_count");
                                        }
                                    }
                                    if (mOpusJson.has("actions")) {
                                        JSONObject mUserInfoJson = new JSONObject(
                                                mOpusJson.getString("actions"));
                                        if (mUserInfoJson.has("is_like")) {
                                            mInfo.isLike = mUserInfoJson
                                                    .getInt("is_like");
                                        }
                                    }
                                    if (mOpusJson.has("share_info")
                                            && !TextUtils
                                                    .isEmpty(mOpusJson
                                                            .getString("share_info"))) {
                                        mInfo.shareInfo = new PageDataInfo.ShareInfo2();
                                        JSONObject mShareInfoObj = new JSONObject(
                                                mOpusJson.getString("share_info"));
                                        if (mShareInfoObj.has("type")) {
                                            mInfo.shareInfo.type = mShareInfoObj
                                                    .getString("type");
                                        }
                                        if (mShareInfoObj.has("share_img_url")) {
                                            mInfo.shareInfo.share_img_url = mShareInfoObj
                                                    .getString("share_img_url");
                                        }
                                        if (mShareInfoObj.has("avatar")) {
                                            mInfo.shareInfo.avatar = mShareInfoObj
                                                    .getString("avatar");
                                        }
                                        if (mShareInfoObj.has("nickname")) {
                                            mInfo.shareInfo.name = mShareInfoObj
                                                    .getString("nickname");
                                        }
                                        if (mShareInfoObj.has("other_text")) {
                                            mInfo.shareInfo.other_text = mShareInfoObj
                                                    .getString("other_text");
                                        }
                                        if (mShareInfoObj.has("other_title")) {
                                            mInfo.shareInfo.other_title = mShareInfoObj
                                                    .getString("other_title");
                                        }
                                        if (mShareInfoObj.has("content")) {
                                            mInfo.shareInfo.content = mShareInfoObj
                                                    .getString("content");
                                        }
                                        // The QR block is only built when qr_code_info is present
                                        // and non-empty; otherwise qr_code_info stays null.
                                        if (mShareInfoObj.has("qr_code_info")
                                                && !TextUtils
                                                        .isEmpty(mShareInfoObj
                                                                .getString("qr_code_info"))) {
                                            mInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
                                            JSONObject mQrObj = new JSONObject(
                                                    mShareInfoObj.getString("qr_code_info"));
                                            if (mQrObj.has("version")) {
                                                mInfo.shareInfo.qr_code_info.version = mQrObj
                                                        .getString("version");
                                            }
                                            if (mQrObj.has("qr_code_url")) {
                                                mInfo.shareInfo.qr_code_info.qr_code_url = mQrObj
                                                        .getString("qr_code_url");
                                            }
                                            
                                            if (mQrObj.has("app_name")) {
                                                mInfo.shareInfo.qr_code_info.app_name = mQrObj
                                                        .getString("app_name");
                                            }
                                            if (mQrObj.has("text1")) {
                                                mInfo.shareInfo.qr_code_info.text1 = mQrObj
                                                        .getString("text1");
                                            }
                                            if (mQrObj.has("text2")) {
                                                mInfo.shareInfo.qr_code_info.text2 = mQrObj
                                                        .getString("text2");
                                            }
                                        }
                                    }
                                    if (mOpusJson.has("reply")
                                            && !TextUtils
                                                    .isEmpty(mOpusJson
                                                            .getString("reply"))) {
                                        // As with tags, cmtInfo is allocated before "reply" is
                                        // parsed as an array.
                                        mInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();

                                        JSONArray replyArr = new JSONArray(
                                                mOpusJson.getString("reply"));
                                        // The replies use the same cast as the opus loop, so a
                                        // non-object reply aborts the whole list through the outer
                                        // catch.
                                        for (int i = 0; i < replyArr.length(); i++) {
                                            JSONObject replyObj = (JSONObject) replyArr
                                                    .opt(i);
                                            PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
                                            if (replyObj.has("art_id")) {
                                                cInfo.artId = replyObj
                                                        .getString("art_id");
                                            }
                                            if (replyObj.has("user_id")) {
                                                cInfo.userId = replyObj
                                                        .getString("user_id");
                                            }
                                            if (replyObj.has("cmt_id")) {
                                                cInfo.cmtId = replyObj
                                                        .getString("cmt_id");
                                            }
                                            if (replyObj.has("nickname")) {
                                                cInfo.nickName = replyObj
                                                        .getString("nickname");
                                            }
                                            if (replyObj.has("content")) {
                                                cInfo.content = replyObj
                                                        .getString("content");
                                            }
                                            if (replyObj.has("type")) {
                                                cInfo.type = replyObj
                                                    .getString("type");
                                            }
                                            if (replyObj.has("avatar")) {
                                                cInfo.icon = replyObj
                                                        .getString("avatar");
                                            }
                                            if (replyObj.has("background")) {
                                                cInfo.background = replyObj
                                                .getInt("background");
                                            }
                                            if (replyObj.has("url")) {
                                                cInfo.url = replyObj
                                                .getString("url");
                                            }
                                            if (replyObj.has("from_control_num")) {
                                         cInfo.from_control_num = replyObj
                                        .getString("from_control_num");  
                                            }
                                            
                                            mInfo.cmtInfo.add(cInfo);
                                        }
                                    }
                                    // The item is appended only after every field has parsed, so
                                    // an exception anywhere inside it drops that item entirely.
                                    // The outer catch then stops the loop, and the items appended
                                    // before it are still returned.
                                    mListInfo.mFriendsOpusList.add(mInfo);
                                }
                            }
                        }
                    }else{
                        // A response whose top-level code is not 200 yields null. A response with
                        // no "code" key at all yields an empty, non-null list, so callers can tell
                        // these two cases apart.
                        mListInfo = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mListInfo;
    }

    // Join Circle
    public static CircleInfo.YONSuccessInfo jionCircle(JSONObject paramsJson) {
        // Join, quit and establish share one pattern: send the params to the endpoint's path with
        // its method, then decode the yes/no result.
        String url = URL_GET_JION_CIRCLE[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_JION_CIRCLE[1]);
        return decodeYonResultInfo(result);
    }

    // Quit Circle
    public static CircleInfo.YONSuccessInfo quitCircle(JSONObject paramsJson) {
        String url = URL_GET_QUIT_CIRCLE[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_QUIT_CIRCLE[1]);
        return decodeYonResultInfo(result);
    }
    
    /**
     * To search tag
     */
    public static ArrayList<PageDataInfo.InterestTagInfo> getTags(JSONObject paramsJson) {
        String url = URL_GET_CIRCLE_TAGS[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_CIRCLE_TAGS[1]);
        
        // The full raw response is logged at info level under the "circletag" tag before it is
        // decoded.
        Log.i("circletag", "tags--->" + result);
        return decodeCircleTagsData(result);
    }
    
   
    /**
     * To parse tag datas
     */
    private static ArrayList<PageDataInfo.InterestTagInfo> decodeCircleTagsData(
            String result){
        // Null means the body, "data" or "result" was missing or empty. A "result" of "[]" gives
        // an empty, non-null list.
        ArrayList<PageDataInfo.InterestTagInfo> datas = null;
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject mJsonObject = new JSONObject(result);
                    // No "code" check is made here, so any response carrying data.result is parsed
                    // whatever its status.
                    if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))){
                        // Unlike the opus parser, which re-parses "data" from its string form,
                        // getJSONObject requires "data" to be a real object. A string value
                        // throws, and null is returned.
                        JSONObject dataJson = mJsonObject.getJSONObject("data");
                        if (dataJson.has("result") && !TextUtils.isEmpty(dataJson.getString("result"))){
                            datas = new ArrayList<PageDataInfo.InterestTagInfo>();
                            JSONArray tagJsonArray =new JSONArray(dataJson.getString("result"));
                            int arrayLen = tagJsonArray.length();
                            for(int i = 0; i < arrayLen;i++){
                                // Only JSONException is caught below. A non-object element here
                                // raises ClassCastException, which escapes this method and getTags
                                // to the caller.
                                JSONObject circleJson = (JSONObject)tagJsonArray.opt(i);
                                PageDataInfo.InterestTagInfo info = new PageDataInfo.InterestTagInfo();
                                // The tag is added before its fields are read. If a later read
                                // throws, the partly filled tag stays in the list that is returned
                                // after the catch.
                                datas.add(info);
                                
                                // Circle tags carry their id in "qtag_id". Opus tags use "id" for
                                // the same tagId field.
                                if(circleJson.has("qtag_id") && !TextUtils.isEmpty(circleJson.getString("qtag_id"))){
                                    info.tagId = circleJson.getString("qtag_id");
                                }
                                
                                if(circleJson.has("name") && !TextUtils.isEmpty(circleJson.getString("name"))){
                                    info.tagName = circleJson.getString("name");
                                }
                                // img_url and logo are copied even when empty, unlike the id and
                                // name above them.
                                if(circleJson.has("img_url")){
                                    info.bgIcon = circleJson.getString("img_url");
                                }
                                if(circleJson.has("logo")){
                                    info.preIcon = circleJson.getString("logo");
                                }
                                
                            }
                  
                        }
                            
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    
       return datas;
        
    }
    
    // Establish Circle
    public static CircleInfo.YONSuccessInfo establishCircle(JSONObject paramsJson) {
        String url = URL_POSTS_ESTABLISH_CIRCLE[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_POSTS_ESTABLISH_CIRCLE[1]);
        return decodeYonResultInfo(result);
    }
    
    

    /**
     * Get cache user info
     */
    public static MyInfo getCacheLoginUserInfo() {
        String fileJson = ServiceUtils.getFileJson(mLoginUserInfoCacheName);
        MyInfo info = null;
        // A missing or empty cache file gives null without calling the decoder.
        if (fileJson != null && fileJson.length() > 0){
            info = decodeMyPageData(fileJson);
        }
        return info;
    }
    
    /**
     * Get Login user info or user-friends info
     */
    public static MyInfo getLoginUserInfo(JSONObject paramsJson) {
        String url = URL_GET_LOGIN_USER_WIFI[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_LOGIN_USER_WIFI[1]);
        // The full response body and the login uid are written to the debug log.
        Log.d("lgh","url-->" + url + "  userid:" + Configure.getLoginUid() + "result--->" + result);
        return decodeMyPageData(result);
    }
    
    /**
     * This uses the same decoder as getLoginUserInfo, so both return the same MyInfo shape. Only
     * the endpoint differs.
     */
    public static MyInfo getMyPageInfo(JSONObject paramsJson){
        String url = URL_GET_MY_PAGE_WIFI[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_MY_PAGE_WIFI[1]);
        Log.d("lgh","url-->" + url + " userid:" + Configure.getLoginUid() + "  result-->" + result);
        return decodeMyPageData(result);
    }

	/**
	 * Static helpers that fetch account and reply-list data through getServiceJSON and turn the JSON
	 * replies into MyInfo and CircleInfo models.
	 */

	/**
	 * Returns null when the input is null or empty, or when any parse step throws. A reply whose
	 * top-level "code" is missing or not 200 still returns a new, empty MyInfo, so a non-null
	 * result does not mean success.
	 */
	private static MyInfo decodeMyPageData(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				MyInfo mInfos = new MyInfo();
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200) {
						// 解析data json数据
						if (mJsonObject.has("data")) {
							// "data" is read with getString and parsed again. This accepts both a
							// nested object and an object sent as a JSON-encoded string, because
							// getString turns a nested JSONObject into its text.
							String mDataJsonStr = mJsonObject.getString("data");
							JSONObject mJsonObject1 = new JSONObject(
									mDataJsonStr);
							JSONQuery query = new JSONQuery(mJsonObject1);
							// status.code and status.msg describe the inner request result. They
							// are separate from the top-level HTTP-style code already checked to
							// be 200.
							mInfos.code = query.getInt("status.code");
							mInfos.msg = query.getString("status.msg");

							// 解析result json数据
							if (mJsonObject1.has("result")
									&& !TextUtils.isEmpty(mJsonObject1
											.getString("result"))) {
								// Every field below is optional. A missing key leaves the MyInfo
								// default in place instead of failing the parse.
								mDataJsonStr = mJsonObject1.getString("result");
								JSONObject jsonLocationArray = new JSONObject(
										mDataJsonStr);
								if (jsonLocationArray.has("my_show_num")) {
									mInfos.mShowCount = jsonLocationArray
											.getString("my_show_num");
								}

								if (jsonLocationArray.has("friend_num")) {
									mInfos.mCareCount = jsonLocationArray
											.getString("friend_num");
								}

								if (jsonLocationArray.has("fans_num")) {
									mInfos.mFansCount = jsonLocationArray
											.getString("fans_num");
								}

								if (jsonLocationArray.has("new_fans_num")) {
									mInfos.newFansCount = jsonLocationArray
											.getInt("new_fans_num");
								}

								if (jsonLocationArray.has("is_popup")) {
									mInfos.is_popup = jsonLocationArray
											.getInt("is_popup");
								}
								
								if (jsonLocationArray.has("state_with_me")) {
									JSONQuery staQuery = new JSONQuery(
											jsonLocationArray.getString("state_with_me"));
									// Only 0 and 1 are mapped. Any other value leaves isShield at
									// its default.
									if(staQuery.getInt("im_shield_state")==0){
										mInfos.isShield = false;
									}else if(staQuery.getInt("im_shield_state")==1){
										mInfos.isShield = true;
									}
								}

								if (jsonLocationArray.has("tags")
										&& !TextUtils.isEmpty(jsonLocationArray
												.getString("tags"))) {
								}

								if (jsonLocationArray.has("co_like_tags")
										&& !TextUtils
												.isEmpty(jsonLocationArray
														.getString("co_like_tags"))) {
									JSONArray tagArr = new JSONArray(
											jsonLocationArray
													.getString("co_like_tags"));
									for (int i = 0; i < tagArr.length(); i++) {
										// Each tag element is converted to text and parsed again,
										// so every element must be a JSON object. A string or
										// number element throws, and the whole method returns
										// null.
										JSONObject tagObj = new JSONObject(tagArr
												.opt(i).toString());
										PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
										if (tagObj.has("id")) {
											userTag.tagId = tagObj
													.getString("id");
										}
										if (tagObj.has("tag_name")) {
											userTag.tagName = tagObj
													.getString("tag_name");
										}
										if (tagObj.has("tag_img")) {
											userTag.tagimg = tagObj
													.getString("tag_img");
										}
										mInfos.common_like_tags.add(userTag);
									}
								}

								// 解析个人信息数据
								mInfos.mInfo = new PageDataInfo.UserInfo();
								if (jsonLocationArray.has("user_id")) {
									mInfos.mInfo.userId = jsonLocationArray
											.getString("user_id");
								}
								if (jsonLocationArray.has("user_name")) {
									mInfos.mInfo.userName = jsonLocationArray
											.getString("user_name");
								}
								if (jsonLocationArray.has("nickname")) {
									mInfos.mInfo.nickName = jsonLocationArray
											.getString("nickname");
								}
								if (jsonLocationArray.has("realname")) {
									mInfos.mInfo.realName = jsonLocationArray
											.getString("realname");
								}
								if (jsonLocationArray.has("mobile")) {
									mInfos.mInfo.mobile = jsonLocationArray
											.getString("mobile");
								}
								if (jsonLocationArray.has("sex")) {
									mInfos.mInfo.gender = jsonLocationArray
											.getString("sex");
								}
								if (jsonLocationArray.has("user_level")) {
									mInfos.mInfo.level = jsonLocationArray
											.getString("user_level");
								}
								if (jsonLocationArray.has("location_id")) {
									mInfos.mInfo.locationId = jsonLocationArray
											.getString("location_id");
								}
								if (jsonLocationArray.has("location_name")) {
									mInfos.mInfo.locationName = jsonLocationArray
											.getString("location_name");
								}
								// Only the parts that are present are joined. For example, year
								// 1990, month 5 and day 3 give "1990-5-3", year 1990 alone gives
								// "1990-", and no parts at all give "".
								String birthDate = "";
								if (jsonLocationArray.has("birthday_year")) {
									mInfos.mInfo.year = jsonLocationArray
											.getString("birthday_year");
									birthDate += jsonLocationArray
											.getString("birthday_year") + "-";
								}
								if (jsonLocationArray.has("birthday_month")) {
									mInfos.mInfo.mouth = jsonLocationArray
											.getString("birthday_month");
									birthDate += jsonLocationArray
											.getString("birthday_month") + "-";
								}
								if (jsonLocationArray.has("birthday_day")) {
									mInfos.mInfo.day = jsonLocationArray
											.getString("birthday_day");
									birthDate += jsonLocationArray
											.getString("birthday_day");
								}
								mInfos.mInfo.birthday = birthDate;
								if (jsonLocationArray.has("signature")) {
									mInfos.mInfo.motto = jsonLocationArray
											.getString("signature");
								}
								if (jsonLocationArray.has("blood_type")) {
									mInfos.mInfo.bloodType = jsonLocationArray
											.getString("blood_type");
								}
								if (jsonLocationArray.has("dream")) {
									mInfos.mInfo.wish = jsonLocationArray
											.getString("dream");
								}
								if (jsonLocationArray.has("style")) {
									mInfos.mInfo.style = jsonLocationArray
											.getString("style");
								}
								if (jsonLocationArray.has("job")) {
									mInfos.mInfo.job = jsonLocationArray
											.getString("job");
								}
								if (jsonLocationArray.has("user_idents")) {
									JSONQuery q = new JSONQuery(jsonLocationArray.getString("user_idents"));
									mInfos.mInfo.isKol = q.getInt("kol");
								}
								// 解析积分信息
								if (jsonLocationArray.has("credit")
										&& !TextUtils
												.isEmpty(jsonLocationArray
														.getString("credit"))) {
									JSONObject creObj = new JSONObject(
											jsonLocationArray
													.getString("credit"));
									// ccInfo is created only when "credit" is present and
									// non-empty; otherwise it keeps its prior value.
									mInfos.ccInfo = new PageDataInfo.CreditInfo();
									if (creObj.has("user_id")) {
										mInfos.ccInfo.userId = creObj
												.getString("user_id");
									}
									if (creObj.has("useable_credit")) {
										mInfos.ccInfo.useableCredit = creObj
												.getString("useable_credit");
									}
									if (creObj.has("total_credit")) {
										mInfos.ccInfo.total_credit_value = creObj
												.getString("total_credit");
									}
									if (creObj.has("cc_level")) {
										mInfos.ccInfo.ccLevel = creObj
												.getString("cc_level");
									}
								}

								if (jsonLocationArray.has("my_styles")) {
									String styles = jsonLocationArray
											.getString("my_styles");
									if (!TextUtils.isEmpty(styles)) {
										JSONArray imgsArray = new JSONArray(
												styles);

										for (int j = 0; j < imgsArray.length(); j++) {
											// toString accepts any element type here, unlike the
											// String casts used for img_shows and imgs.
											mInfos.styles.add(imgsArray.opt(j)
													.toString());
										}
									}
								}

								// 解析图片数据
								if (jsonLocationArray.has("img_shows")) {
									String imgs = jsonLocationArray
											.getString("img_shows");
									if (!TextUtils.isEmpty(imgs)) {
										mInfos.imgPagers = new ArrayList<String>();
										JSONArray imgsArray = new JSONArray(
												imgs);

										for (int j = 0; j < imgsArray.length(); j++) {
											// Each element must be a JSON string. Any other type
											// throws ClassCastException, which is caught below, so
											// the whole decode returns null.
											mInfos.imgPagers.add((String) imgsArray.opt(j));
										}
									}
								}
								if (jsonLocationArray.has("imgs")) {
									String imgs = jsonLocationArray
											.getString("imgs");
									if (!TextUtils.isEmpty(imgs)) {
										mInfos.imgs = new ArrayList<String>();
										JSONArray imgsArray = new JSONArray(
												imgs);
										for (int j = 0; j < imgsArray.length(); j++) {
											mInfos.imgs.add((String) imgsArray
													.opt(j));
										}
									}
								}
								// 资料中的头像
								if (jsonLocationArray.has("avatar")) {
									mInfos.mInfo.picture = jsonLocationArray
											.getString("avatar");
								}
								// 资料中的背景
								if (jsonLocationArray.has("background")) {
									mInfos.mInfo.background = jsonLocationArray
											.getString("background");
								}
								// 解析访问数据
								if (jsonLocationArray.has("visitor_list")) {
									String imgs = jsonLocationArray
											.getString("visitor_list");
									if (!TextUtils.isEmpty(imgs)) {
										mInfos.mVisitors = new ArrayList<PageDataInfo.VisitorInfo>();
										JSONArray imgsArray = new JSONArray(
												imgs);
										for (int j = 0; j < imgsArray.length(); j++) {
											// Each visitor element must be a JSON object, or the
											// cast throws and the method returns null.
											JSONObject mOpusJson = (JSONObject) imgsArray
													.opt(j);
											PageDataInfo.VisitorInfo userInfo = new PageDataInfo.VisitorInfo();
											if (mOpusJson.has("guid")) {
												userInfo.userId = mOpusJson
														.getString("guid");
											}

											if (mOpusJson.has("avatar")) {
												userInfo.icon = mOpusJson
														.getString("avatar");
											}

											if (mOpusJson.has("update_at")) {
												userInfo.accessTime = mOpusJson
														.getString("update_at");
											}

											mInfos.mVisitors.add(userInfo);
										}
									}
								}
							}
						}
					}
				}
				// Reached when parsing succeeds, including when "code" was not 200.
				return mInfos;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Fetches another user's profile page and decodes it. The result is null when the reply code
	 * is not 200 or when parsing fails before the model is created.
	 */
	public static MyInfo getSomeOneInfo(JSONObject paramsJson) {
		String url = URL_GET_SOMEONE_PAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_SOMEONE_PAGE_WIFI[1]);
		Log.d("someone_info", "getSomeOneInfo  result-->" + result);
		return decodeSomeOneInfo(result);
	}

	/**
	 * The model is assigned before the fields are read. An exception after line 328 therefore
	 * returns a partly filled MyInfo, not null.
	 */
	private static MyInfo decodeSomeOneInfo(String result) {
		MyInfo mInfo = null;
		try {
			JSONQuery query = new JSONQuery(result);
			// Only a top-level code of exactly 200 leads to building a model.
			if (query.getInt("code") != 200)
				mInfo = null;
			else {
				mInfo = new MyInfo();
				mInfo.code = query.getInt("data.status.code");
				mInfo.msg = query.getString("data.status.msg");
				JSONQuery q = new JSONQuery(query.getString("data.result"));
				mInfo.mInfo = new PageDataInfo.UserInfo();
				mInfo.mInfo.userId = q.getString("user_info_reform.user_id");
				// userName and nickName both take the nickname value; this reply carries no
				// separate user name.
				mInfo.mInfo.userName = q.getString("user_info_reform.nickname");
				mInfo.mInfo.nickName = q.getString("user_info_reform.nickname");
				mInfo.mInfo.gender = q.getString("user_info_reform.sex");
				mInfo.mInfo.year = q
						.getString("user_info_reform.birthday_year");
				mInfo.mInfo.mouth = q
						.getString("user_info_reform.birthday_month");
				mInfo.mInfo.locationId = q
						.getString("user_info_reform.location_id");
				mInfo.mInfo.picture = q.getString("user_info_reform.user_icon");
				mInfo.mInfo.motto = q.getString("user_info_reform.signature");
				mInfo.mInfo.locationName = q
						.getString("user_info_reform.location_name");
				mInfo.mInfo.level = q.getString("user_info_reform.user_level");
				mInfo.mInfo.isKol = q.getInt("user_info_reform.user_idents.kol");
				mInfo.mInfo.kol_remark = q.getString("user_info_reform.user_idents.kol_remark");
				mInfo.mFansCount = q.getString("user_info_reform.fans_num");
				mInfo.my_show_num = q.getInt("user_info_reform.my_show_num");
				mInfo.my_quan_num = q.getInt("user_info_reform.my_quan_num");
				mInfo.is_popup = q.getInt("user_info_reform.is_popup");
				
				// Any value other than 0 counts as shielded. This differs from decodeMyPageData,
				// which maps only 0 and 1.
				int shield = q.getInt("user_info_reform.state_with_me.im_shield_state");
				if(shield ==0){
					mInfo.isShield = false;
				}else {
					mInfo.isShield = true;
				}

				// 状态
				mInfo.followState = new PageDataInfo.FollowStateInfo();
				mInfo.followState.status = q.getString("ui_info.follow_state");
				mInfo.followState.state_text = q
						.getString("ui_info.follow_state_detail.state_text");
				mInfo.followState.destate_text = q
						.getString("ui_info.follow_state_detail.destate_text");
				mInfo.followState.state_seq = q
						.getString("ui_info.follow_state_detail.state_seq");
				mInfo.followState.state = q
						.getString("ui_info.follow_state_detail.state");
				mInfo.followState.destate = q
						.getString("ui_info.follow_state_detail.destate");
				mInfo.followState.explain = q
						.getString("ui_info.follow_state_detail.explain");
				mInfo.followState.uiText = q.getString("ui_info.ui.text");

				// 作品封面
				if (!TextUtils.isEmpty(q.getString("art_info"))) {
					// art_info is parsed only when its text is non-empty. Each element is
					// converted to text and queried on its own.
					JSONArray arr = new JSONArray(q.getString("art_info"));
					int length = arr.length();
					mInfo.showImgs = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						// Only the cover image URL of each work is kept.
						JSONQuery q1 = new JSONQuery(arr.opt(i).toString());
						mInfo.showImgs.add(q1.getString("cover_img_url"));
					}
				}
				// 圈子
				if (!TextUtils.isEmpty(q.getString("quan_info"))) {
					JSONArray arr = new JSONArray(q.getString("quan_info"));
					int length = arr.length();
					mInfo.circleImgs = new ArrayList<PageDataInfo.CircleImagesInfo>();
					for (int i = 0; i < length; i++) {
						JSONQuery cQ = new JSONQuery(arr.opt(i).toString());
						PageDataInfo.CircleImagesInfo c = new PageDataInfo.CircleImagesInfo();
						c.quan_id = cQ.getString("quan_id");
						c.name = cQ.getString("name");
						c.quan_icon = cQ.getString("quan_icon");
						mInfo.circleImgs.add(c);
					}
				}
				// 图片
				if (!TextUtils.isEmpty(q.getString("user_info_reform.img_shows"))) {
					JSONArray arr = new JSONArray(q.getString("user_info_reform.img_shows"));
					int length = arr.length();
					for (int i = 0; i < length; i++) {
						mInfo.imgPagers.add(arr.opt(i).toString());
					}
				}
				if (!TextUtils.isEmpty(q.getString("user_info_reform.imgs"))) {
					JSONArray arr = new JSONArray(q.getString("user_info_reform.imgs"));
					int length = arr.length();
					for (int i = 0; i < length; i++) {
						mInfo.imgs.add(arr.opt(i).toString());
					}
				}

				if (!TextUtils.isEmpty(q
						.getString("user_info_reform.co_like_tags"))) {
					JSONArray arr = new JSONArray(q.getString("user_info_reform.co_like_tags"));
					int length = arr.length();
					for (int i = 0; i < length; i++) {
						JSONQuery q1 = new JSONQuery(arr.opt(i).toString());
						PageDataInfo.UserTag tag = new PageDataInfo.UserTag();
						tag.tagId = q1.getString("id");
						tag.tagName = q1.getString("tag_name");
						tag.tagimg = q1.getString("tag_img");
						tag.type = q1.getString("type");
						mInfo.common_like_tags.add(tag);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInfo;
	}

	/**
	 * Fetches the replies of a thread, logs the raw reply, and decodes it.
	 */
	public static CircleInfo.ReplayNoteInfos getRepalyListInfo(JSONObject paramsJson) {
		String url = URL_GET_REPLAY_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_REPLAY_LIST_WIFI[1]);
		Log.i("reply_list","threadReplayInfo:"+result);
		return decodeRepalyListInfo(result);
	}

	/**
	 * Always returns a non-null holder built from the raw text. Only JSONException is caught, so
	 * other runtime exceptions reach the caller.
	 */
	public static CircleInfo.ReplayNoteInfos decodeRepalyListInfo(String result) {
		CircleInfo.ReplayNoteInfos datas = new CircleInfo.ReplayNoteInfos(result);
		// When the result is null or empty, the holder is returned with its infos left as the
		// constructor set them.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")){
							if (!TextUtils.isEmpty(jsonObject1.getString("result"))) {
								// infos is replaced only when data.result is non-empty. After a
								// JSONException, it keeps the replies added before the failure.
								datas.infos = new ArrayList<CircleInfo.ReplayNoteInfo>();

								JSONArray circleJsonArray = new JSONArray(
										jsonObject1.getString("result"));
								int arrayLen = circleJsonArray.length();
								for (int i = 0; i < arrayLen; i++) {
									// Each element of result must be a JSON object. Otherwise the
									// cast throws ClassCastException, which is not caught here.
									JSONObject circleJson = (JSONObject) circleJsonArray.opt(i);
									CircleInfo.ReplayNoteInfo info = new CircleInfo.ReplayNoteInfo();
									if (circleJson.has("post_id")) {
										info.post_id = circleJson.getString("post_id");
									}
									if (circleJson.has("thread_id")) {
										info.thread_id = circleJson.getString("thread_id");
									}
									if (circleJson.has("quan_id")) {
										info.circle_id = circleJson.getString("quan_id");
									}
									if (circleJson.has("user_id")) {
										info.user_id = circleJson.getString("user_id");
									}
									if (circleJson.has("status")) {
										info.status = circleJson.getString("status");
									}
									if (circleJson.has("to_post_id")) {
										info.to_post_id = circleJson.getString("to_post_id");
									}
									if (circleJson.has("group_id")) {
										info.group_id = circleJson.getString("group_id");
									}
									if (circleJson.has("floor")) {
										info.floor = circleJson.getString("floor");
									}
									if (circleJson.has("add_time")) {
										info.re_time = circleJson.getString("add_time");
									}
									if (circleJson.has("like_count")) {
										info.re_zan = circleJson.getString("like_count");
									}
									if (circleJson.has("content")) {
										info.re_content = circleJson.getString("content");
									}
									// Nickname, avatar and kol come from the nested userinfo and
									// user_idents objects, each of which may be a nested object or
									// JSON text.
									if (circleJson.has("userinfo")&&!TextUtils.isEmpty(circleJson.getString("userinfo"))) {
										JSONObject userObj = new JSONObject(circleJson.getString("userinfo"));
										if (userObj.has("nickname")) {
											info.re_user_name= userObj.getString("nickname");
										}
										if (userObj.has("avatar")) {
											info.re_user_img= userObj.getString("avatar");
										}
										if (userObj.has("user_idents")) {
											JSONObject idenJson = new JSONObject(userObj.getString("user_idents"));
											if (idenJson.has("kol")) {
												info.kol= idenJson.getInt("kol");
											}
										}
									}
									
									if (circleJson.has("actions")&&!TextUtils.isEmpty(circleJson.getString("actions"))) {
										JSONObject likeObj = new JSONObject(circleJson.getString("actions"));
										if (likeObj.has("is_like")) {
											info.isLike= likeObj.getInt("is_like");
										}
										if (likeObj.has("is_del")) {
											info.is_del= likeObj.getString("is_del");
										}
									}
									// The quoted post is decoded with the same keys as a reply,
									// but from its userinfo only the nickname is read.
									if (circleJson.has("to_post_info")&&!TextUtils.isEmpty(circleJson.getString("to_post_info"))) {
										info.to_post_info = new CircleInfo.ReplayNoteInfo();
										JSONObject postObj = new JSONObject(circleJson.getString("to_post_info"));

										if (postObj.has("post_id")) {
											info.to_post_info.post_id = postObj.getString("post_id");
										}
										if (postObj.has("thread_id")) {
											info.to_post_info.thread_id = postObj.getString("thread_id");
										}
										if (postObj.has("quan_id")) {
											info.to_post_info.circle_id = postObj.getString("quan_id");
										}
										if (postObj.has("user_id")) {
											info.to_post_info.user_id = postObj.getString("user_id");
										}
										if (postObj.has("status")) {
											info.to_post_info.status = postObj.getString("status");
										}
										if (postObj.has("to_post_id")) {
											info.to_post_info.to_post_id = postObj.getString("to_post_id");
										}
										if (postObj.has("group_id")) {
											info.to_post_info.group_id = postObj.getString("group_id");
										}
										if (postObj.has("floor")) {
											info.to_post_info.floor = postObj.getString("floor");
										}
										if (postObj.has("add_time")) {
											info.to_post_info.re_time = postObj.getString("add_time");
										}
										if (postObj.has("like_count")) {
											info.to_post_info.re_zan = postObj.getString("like_count");
										}
										if (postObj.has("content")) {
											info.to_post_info.re_content = postObj.getString("content");
										}
										if (postObj.has("userinfo")&&!TextUtils.isEmpty(postObj.getString("userinfo"))) {
											JSONObject postUserInfoObj = new JSONObject(postObj.getString("userinfo"));
											if (postUserInfoObj.has("nickname")) {
												info.to_post_info.re_user_name= postUserInfoObj.getString("nickname");
											}
										}
									}

									// Replies are added in the order of the server array.
									datas.infos.add(info);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	/**
	 * Circle-related service calls that fetch, decode, cache and update circle, hot-post,
	 * thread and circle message state data.
	 */

    public static ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> getHotPostsListInfo(final JSONObject paramsJson) {
        // Each endpoint array holds the path at index 0 and the HTTP method at index 1.
        String url = URL_GET_HOT_POSTS_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_POSTS_LIST_WIFI[1]);
        ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> decodeHotPostsData = null;

        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeHotPostsData != null && decodeHotPostsData.size() > 0 && page == 1) {
            saveJsonToFile(result, mHomePageHotPostCacheName);
        }
        return decodeHotPostsData;
    }

    /**
     * Reads only the local cache. Returns null when getFileJson gives null or an empty string, so
     * callers need a fallback until getMyCircleListInfo has cached a code-0 response.
     */
    public static CircleInfo.NCirclePageInfo getCacheMyCirclePageData() {
        String cacheJson = getFileJson(mMyCirclepageCache);
        CircleInfo.NCirclePageInfo info = null;
        if (cacheJson != null && cacheJson.length() > 0) {
            info = decodeMyCircleData(cacheJson);
        }
        return info;
    }

    /**
     * Fetches the user's circle list. Only when the decoded code is 0 does it overwrite
     * myCirclepage.json, the file getCacheMyCirclePageData reads; any other code returns the
     * decoded info and leaves the cache as it was.
     */
    public static CircleInfo.NCirclePageInfo getMyCircleListInfo(JSONObject paramsJson) {
        String url = URL_GET_MY_CIRCLE_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_MY_CIRCLE_LIST_WIFI[1]);

        CircleInfo.NCirclePageInfo info = decodeMyCircleData(result);
        if (info != null) {
            if (info.code == 0) {
                saveJsonToFile(result, mMyCirclepageCache);
            }
        }
        return info;
    }

    /**
     * Any exception is caught and the partly filled object is returned. info.infos then holds only
     * the entries read before the failure, and can_create, text and btn_text may keep their
     * defaults. The result is null only when the NCirclePageInfo constructor itself throws.
     */
    private static CircleInfo.NCirclePageInfo decodeMyCircleData(String result) {
        CircleInfo.NCirclePageInfo info = null;

        try {
            info = new CircleInfo.NCirclePageInfo(result);
            JSONQuery query = new JSONQuery(info.result);

            // The list items are re-read as strings one by one; a failure on any item ends the
            // loop for all the items after it.
            JSONArray arr = new JSONArray(query.getString("list"));
            info.infos = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONQuery q = new JSONQuery(arr.opt(i).toString());
                CircleInfo.CirclePageInfo cinfo = new CircleInfo.CirclePageInfo();
                cinfo.circle_page_id = q.getString("quan_id");
                cinfo.circleName = q.getString("name");
                cinfo.circle_img_path = q.getString("quan_icon");
                cinfo.post_count = q.getInt("thread_num");
                cinfo.post_count = q.getInt("thread_count");
                cinfo.user_count = q.getString("user_count");
                cinfo.thread_unread = q.getString("thread_unread");

                info.infos.add(cinfo);

            }

            info.can_create = query.getInt("can_create");
            info.text = query.getString("text");
            // A dotted path in the same form as the "data.result.list" keys read elsewhere in this
            // class.
            info.btn_text = query.getString("btn.text");


        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * Only a non-empty first page (page == 1) is written to hotPost.json. A missing or non-integer
     * "page" leaves page at 0, so nothing is cached.
     */
    public static List<CircleInfo.ContainHotThreadInfo> getHotByTag(final JSONObject paramsJson) {
        String url = URL_GET_HOT_BY_TAG_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_BY_TAG_WIFI[1]);

        List<CircleInfo.ContainHotThreadInfo> decodeHotPostsData = decodeHotByTag(result);
        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeHotPostsData != null && decodeHotPostsData.size() > 0 && page == 1) {
            saveJsonToFile(result, mHomePageHotPostCacheName);
        }

        return decodeHotPostsData;
    }

    /**
     * Returns null for an empty response, a code other than 200 or an empty data.result, and an
     * empty list when data.result has no list. A group's hotInfos stays null when hot_thread
     * yields no array or an empty one. Entries are added before their fields are set, so a parse
     * error returns the groups built so far, the last possibly partial.
     */
    private static List<CircleInfo.ContainHotThreadInfo> decodeHotByTag(final String result) {
        List<CircleInfo.ContainHotThreadInfo> infos = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);

                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {


                        infos = new ArrayList<>();

                        JSONQuery[] arr = jq.getJSONQueryArray("data.result.list");

                        if (arr != null && arr.length > 0) {

                            for (JSONQuery hotJson : arr) {

                                CircleInfo.ContainHotThreadInfo info = new CircleInfo.ContainHotThreadInfo();
                                infos.add(info);
                                info.qtag_id = hotJson.getString("qtag_id");
                                info.tag_name = hotJson.getString("name");

                                JSONQuery[] arrJson = hotJson.getJSONQueryArray("hot_thread");
                                if (arrJson != null && arrJson.length > 0) {
                                    info.hotInfos = new ArrayList<>();
                                    for (JSONQuery jsonInfo : arrJson) {
                                        CircleInfo.HotThreadInfo hotInfo = new CircleInfo.HotThreadInfo();
                                        info.hotInfos.add(hotInfo);
                                        hotInfo.topic_id = jsonInfo.getString("thread_id");

                                        hotInfo.quan_id = jsonInfo.getString("quan_id");
                                        hotInfo.userId = jsonInfo.getString("user_id");
                                        hotInfo.followId = jsonInfo.getString("follow_id");
                                        hotInfo.postCount = jsonInfo.getString("post_count");
                                        hotInfo.likeCount = jsonInfo.getString("like_count");

                                        hotInfo.view_count = jsonInfo.getString("view_count");
                                        hotInfo.isTop = jsonInfo.getString("is_top");
                                        hotInfo.addTime = jsonInfo.getString("add_time");
                                        hotInfo.title = jsonInfo.getString("title");
                                        hotInfo.summary = jsonInfo.getString("summary");
                                        hotInfo.content = jsonInfo.getString("content");
                                        hotInfo.come_from = jsonInfo.getString("come_from");
                                        hotInfo.circleIcon = jsonInfo.getString("quan_icon");
                                        hotInfo.thread_img_url = jsonInfo.getString("thread_img_url");


                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;
    }


    /**
     * Fetches the full tag list and keeps only the groups whose qtag_id matches id. Nothing is
     * cached here.
     */
    public static CircleInfo.ContainHotThreadInfo getSingleHotByTag(final JSONObject paramsJson, String id) {
        String url = URL_GET_ALL_HOT_BY_TAG_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_ALL_HOT_BY_TAG_WIFI[1]);

        CircleInfo.ContainHotThreadInfo decodeHotPostsData = decodeSingleHotByTag(result, id);

        return decodeHotPostsData;


    }

    /**
     * Never returns null: with no match, a failed request or a parse error, the result is an empty
     * ContainHotThreadInfo. Only tag_name and hotInfos are filled from a match, and qtag_id is
     * left unset. A later group with the same id overwrites tag_name, and also hotInfos when it
     * has threads.
     */
    private static CircleInfo.ContainHotThreadInfo decodeSingleHotByTag(final String result, String id) {
        CircleInfo.ContainHotThreadInfo infos = new CircleInfo.ContainHotThreadInfo();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);
                Log.e("htpid", result);
                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        JSONQuery[] list = jq.getJSONQueryArray("data.result.list");

                        if (list != null && list.length > 0) {
                            for (JSONQuery hotJson : list) {

                                String qtag_id = hotJson.getString("qtag_id");
                                if (qtag_id.equals(id) || qtag_id == id) {

                                    infos.tag_name = hotJson.getString("name");

                                    JSONQuery[] arrJson = hotJson.getJSONQueryArray("hot_thread");
                                    if (arrJson != null && arrJson.length > 0) {
                                        infos.hotInfos = new ArrayList<>();
                                        for (JSONQuery jsonInfo : arrJson) {
                                            CircleInfo.HotThreadInfo hotInfo = new CircleInfo.HotThreadInfo();
                                            infos.hotInfos.add(hotInfo);
                                            hotInfo.topic_id = jsonInfo.getString("thread_id");

                                            hotInfo.quan_id = jsonInfo.getString("quan_id");
                                            hotInfo.userId = jsonInfo.getString("user_id");
                                            hotInfo.followId = jsonInfo.getString("follow_id");
                                            hotInfo.postCount = jsonInfo.getString("post_count");
                                            hotInfo.likeCount = jsonInfo.getString("like_count");

                                            hotInfo.view_count = jsonInfo.getString("view_count");
                                            hotInfo.isTop = jsonInfo.getString("is_top");
                                            hotInfo.addTime = jsonInfo.getString("add_time");
                                            hotInfo.title = jsonInfo.getString("title");
                                            hotInfo.summary = jsonInfo.getString("summary");
                                            hotInfo.content = jsonInfo.getString("content");
                                            hotInfo.come_from = jsonInfo.getString("come_from");
                                            hotInfo.circleIcon = jsonInfo.getString("quan_icon");
                                            hotInfo.thread_img_url = jsonInfo.getString("thread_img_url");


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;

    }


    /**
     * Same request as getSingleHotByTag, but this keeps every tag group. It writes the same
     * hotPost.json as getHotByTag, so whichever of the two last loaded a non-empty page 1 defines
     * the cache. getCacheHotPostsListInfo decodes that file with decodeHotByTag, which reads the
     * same data.result.list and hot_thread shape.
     */
    public static List<CircleInfo.ContainHotThreadInfo> getHotThreadPageTagList(final JSONObject paramsJson) {
        String url = URL_GET_ALL_HOT_BY_TAG_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_ALL_HOT_BY_TAG_WIFI[1]);

        List<CircleInfo.ContainHotThreadInfo> decodeHotPostsData = decodeHotThreadPageTagList(result);

        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeHotPostsData != null && decodeHotPostsData.size() > 0 && page == 1) {
            saveJsonToFile(result, mHomePageHotPostCacheName);
        }

        return decodeHotPostsData;
    }


    /**
     * Unlike decodeHotByTag, this gives every group a non-null hotInfos, which is empty when
     * hot_thread has no entries. The null and empty-list returns follow the same rules as
     * decodeHotByTag.
     */
    private static List<CircleInfo.ContainHotThreadInfo> decodeHotThreadPageTagList(final String result) {
        List<CircleInfo.ContainHotThreadInfo> infos = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);

                if (jq.getInt("code") == 200) {
                    Log.e("result", result);
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        infos = new ArrayList<>();

                        JSONQuery[] list = jq.getJSONQueryArray("data.result.list");
                        if (list != null && list.length > 0) {
                            for (JSONQuery l : list) {
                                CircleInfo.ContainHotThreadInfo info = new CircleInfo.ContainHotThreadInfo();
                                infos.add(info);
                                info.qtag_id = l.getString("qtag_id");
                                info.tag_name = l.getString("name");
                                info.hotInfos = new ArrayList<>();
                                JSONQuery[] hotThreadlist = l.getJSONQueryArray("hot_thread");
                                if (hotThreadlist != null && hotThreadlist.length > 0) {
                                    for (JSONQuery hl : hotThreadlist) {
                                        CircleInfo.HotThreadInfo hti = new CircleInfo.HotThreadInfo();
                                        info.hotInfos.add(hti);
                                        hti.topic_id = hl.getString("thread_id");

                                        hti.quan_id = hl.getString("quan_id");
                                        hti.userId = hl.getString("user_id");
                                        hti.followId = hl.getString("follow_id");
                                        hti.postCount = hl.getString("post_count");
                                        hti.likeCount = hl.getString("like_count");

                                        hti.view_count = hl.getString("view_count");
                                        hti.isTop = hl.getString("is_top");
                                        hti.addTime = hl.getString("add_time");
                                        hti.title = hl.getString("title");
                                        hti.summary = hl.getString("summary");
                                        hti.content = hl.getString("content");
                                        hti.come_from = hl.getString("come_from");
                                        hti.circleIcon = hl.getString("quan_icon");
                                        hti.thread_img_url = hl.getString("thread_img_url");

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;
    }

    //获取圈子接收消息状态
    public static int getCircleState(final JSONObject paramsJson) {
        // Returns -1 whenever the state cannot be read, including an empty response or a code
        // other than 200.
        String url = URL_GET_CIRCLE_STATE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_STATE_WIFI[1]);
        int state = -1;
        state = decodeCircleState(result);
        return state;
    }

    private static int decodeCircleState(final String result) {
        int state = -1;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);

                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        state = jq.getInt("data.result.join_msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    //修改圈子接收消息状态
    public static int setCircleState(final JSONObject paramsJson) {
        String url = URL_SET_CIRCLE_STATE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_SET_CIRCLE_STATE_WIFI[1]);
        String state = "-1";
        state = decodeSetCircleState(result);
        // decodeSetCircleState yields "0" for an empty response, a code other than 200, an empty
        // data.result or a parse error. It yields "-1" when set_join_msg is empty, and otherwise
        // the server's string. So 0 can mean either a failure or a server value of 0. A
        // non-numeric string makes Integer.parseInt throw NumberFormatException out of this
        // method.
        int s = Integer.parseInt(state);

        Log.e("set", s + "");
        return s;
    }

    /**
     * The early returns inside the try bypass the "0" default; only the paths that fall through
     * reach it.
     */
    private static String decodeSetCircleState(final String result) {
        String state = "0";
        if (!TextUtils.isEmpty(result)) {

            try {
                JSONQuery jq = new JSONQuery(result);
                Log.e("setcirclestate", result);

                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        String setJoinMsg = jq.getString("data.result.set_join_msg");
                        Log.e("ss", setJoinMsg);
                        if (!setJoinMsg.isEmpty()) {
                            return setJoinMsg;
                        }
                        return "-1";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * An offline read of the hot-post cache. Null when getFileJson gives null or an empty string,
     * and otherwise the same null and empty rules as decodeHotByTag.
     */
    public static List<CircleInfo.ContainHotThreadInfo> getCacheHotPostsListInfo() {
        String fileJson = getFileJson(mHomePageHotPostCacheName);

        List<CircleInfo.ContainHotThreadInfo> decodeHotPostsData = null;
        if (fileJson != null && fileJson.length() > 0) {
            decodeHotPostsData = decodeHotByTag(fileJson);
        }

        return decodeHotPostsData;
    }

    /**
     * Reads the banner only from Banner.json and makes no request, so the result is whatever was
     * last saved under that name.
     */
    public static PageDataInfo.HomePageBanner getHomeTopicDatas() {
        String fileJson = getFileJson(mHomePageBannerCacheName);

        PageDataInfo.HomePageBanner decodeHomePageBanner = null;
        if (fileJson != null && fileJson.length() > 0) {
            decodeHomePageBanner = decodeHomePageBanner(fileJson);
        }

        return decodeHomePageBanner;
    }


    /**
     * Fetches the user's own threads; nothing is cached.
     */
    public static List<CircleInfo.MyThreadInfo> getMyThread(JSONObject paramsJson) {
        String url = URL_GET_CIRCLE_MY_THREAD[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_MY_THREAD[1]);

        return decodeMyThreadData(result);
    }

    /**
     * Returns null when result is null, code is missing or not 200, or data or result is absent.
     * "data" and "result" are re-parsed from their string forms, and result must be a JSON array.
     * A parse error part way through returns the threads decoded so far.
     */
    private static List<CircleInfo.MyThreadInfo> decodeMyThreadData(String result) {
        List<CircleInfo.MyThreadInfo> infos = null;
        if (result != null) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("code")) {
                    int code = resultJson.getInt("code");

                    if (code == 200) {
                        if (resultJson.has("data")) {
                            JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                            if (dataJson.has("result")) {
                                infos = new ArrayList<>();


                                JSONArray threadJson = new JSONArray(dataJson.getString("result"));


                                for (int i = 0; i < threadJson.length(); i++) {

                                    // The cast expects every element to be an object. Anything
                                    // else throws ClassCastException, which the outer catch
                                    // swallows, ending the list at that element.
                                    JSONObject myJson = (JSONObject) threadJson.opt(i);
                                    CircleInfo.MyThreadInfo info = new CircleInfo.MyThreadInfo();
                                    infos.add(info);

                                    // Each field is set only when its key is present, so absent
                                    // keys keep MyThreadInfo's defaults.
                                    if (myJson.has("follow_id"))
                                        info.follow_id = myJson.getString("follow_id");
                                    if (myJson.has("thread_id"))
                                        info.thread_id = myJson.getString("thread_id");
                                    if (myJson.has("quan_id"))
                                        info.quan_id = myJson.getString("quan_id");
                                    if (myJson.has("user_id"))
                                        info.user_id = myJson.getString("user_id");
                                    if (myJson.has("title"))
                                        info.title = myJson.getString("title");
                                    if (myJson.has("content"))
                                        info.content = myJson.getString("content");
                                    if (myJson.has("come_from"))
                                        info.come_from = myJson.getString("come_from");

                                    // myImgInfos is non-null for every thread that gets this far,
                                    // even one without custom_data.
                                    info.myImgInfos = new ArrayList<>();
                                    if (myJson.has("custom_data")) {
                                        JSONObject customJson = new JSONObject(myJson.getString("custom_data"));
                                        if (customJson.has("img_info")) {

                                            JSONObject imgJson = new JSONObject(customJson.getString("img_info"));

                                            if (imgJson.has("data")) {
                                                JSONArray dataArr = new JSONArray(imgJson.getString("data"));
                                                for (int j = 0; j < dataArr.length(); j++) {

                                                    JSONObject imageJson = (JSONObject) dataArr.opt(j);
                                                    CircleInfo.CircleImageInfo info2 = new CircleInfo.CircleImageInfo();

                                                    // The image is added before size145 is checked, so
                                                    // an entry without size145 still appears, with url,
                                                    // width and height at their defaults.
                                                    info.myImgInfos.add(info2);
                                                    if (imageJson.has("size145")) {

                                                        JSONObject size145Json = new JSONObject(imageJson.getString("size145"));

                                                        if (size145Json.has("url"))
                                                            info2.url = size145Json.getString("url");
                                                        if (size145Json.has("width"))
                                                            info2.width = size145Json.getInt("width");
                                                        if (size145Json.has("height"))
                                                            info2.height = size145Json.getInt("height");

                                                    }


                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }


                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infos;
    }

    /**
     * 圈子收藏帖子
     */
    public static List<CircleInfo.CollectThreadInfo> getCircleCollectThread(JSONObject paramsJson) {
        // Decoding is left to decodeCollectThreadData; nothing is cached here.
        String url = URL_GET_CIRCLE_COLLECT_THREAD[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_COLLECT_THREAD[1]);

        return decodeCollectThreadData(result);
    }

	/**
	 * Each URL constant is a pair: index 0 is the request path and index 1 is the HTTP method passed
	 * to getServiceJSON. The decoders accept a response only when its top-level "code" is 200.
	 */

	// 解析收藏帖子列表
	private static List<CircleInfo.CollectThreadInfo> decodeCollectThreadData(
			String result) {
		// Stays null unless the response has code 200 and a data.result entry. An empty result
		// array gives an empty list, not null.
		List<CircleInfo.CollectThreadInfo > infos = null;
		try {
			if(result!=null){
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code") && resultJson.getInt("code") == 200) {
					if(resultJson.has("data")){
						// Nested values are read with getString and parsed again, so each level
						// may arrive either as a JSON object or array, or as a string holding one.
						JSONObject dataJson = new JSONObject(resultJson.getString("data"));
						if(dataJson.has("result")){
							infos = new ArrayList<CircleInfo.CollectThreadInfo>();
							JSONArray arrJson = new JSONArray(dataJson.getString("result"));
							for (int i = 0; i < arrJson.length(); i++) {
								CircleInfo.CollectThreadInfo info = new CircleInfo.CollectThreadInfo();
								// The item is added before its fields are read. If parsing fails
								// part-way, the returned list still holds this partly filled entry
								// and every earlier one.
								infos.add(info);
								// A non-object element, including JSON null, fails the cast, and
								// the ClassCastException ends decoding through the catch below.
								JSONObject collectJson = (JSONObject) arrJson.opt(i);
								if(collectJson.has("thread_id")){
									info.thread_id = collectJson.getString("thread_id");
								}
								if(collectJson.has("quan_id")){
									info.quan_id = collectJson.getString("quan_id");
								}
								if(collectJson.has("user_id")){
									info.user_id = collectJson.getString("user_id");
								}
								if(collectJson.has("status")){
									info.status = collectJson.getInt("status");
								}
								if(collectJson.has("type")){
								}
								if(collectJson.has("post_count")){
									info.post_count = collectJson.getString("post_count");
								}
								if(collectJson.has("like_count")){
									info.like_count = collectJson.getString("like_count");
								}
								if(collectJson.has("view_count")){
									info.view_count = collectJson.getString("view_count");
								}
								// Any is_top value other than 1 leaves is_top at its default.
								if(collectJson.has("is_top")){
									int top = collectJson.getInt("is_top");
									if(top == 1){
										info.is_top = true;
									}
								}
								if(collectJson.has("add_time")){
									info.add_time = collectJson.getString("add_time");
								}
								if(collectJson.has("title")){
									info.title = collectJson.getString("title");
								}
								if(collectJson.has("content")){
									info.content = collectJson.getString("content");
								}
								if(collectJson.has("come_from")){
									info.come_from = collectJson.getString("come_from");
								}
								// Always set, so callers get an empty image list rather than null
								// when custom_data or its images are missing.
								info.imgInfos = new ArrayList<CircleInfo.CircleImageInfo>();
								if(collectJson.has("custom_data")){
									JSONObject customJson = new JSONObject(collectJson.getString("custom_data"));
									if(customJson.has("img_info")){
										JSONObject imgJson = new JSONObject(customJson.getString("img_info"));
										if(imgJson.has("data")){
											JSONArray imgArrJson = new JSONArray(imgJson.getString("data"));
											for(int j=0;j<imgArrJson.length();j++){
												JSONObject imageJson = (JSONObject) imgArrJson.opt(j);
												CircleInfo.CircleImageInfo imageInfo = new CircleInfo.CircleImageInfo();
												info.imgInfos.add(imageInfo);
												// Only the size145 variant is read. An image without
												// it stays in the list with no url or size.
												if(imageJson.has("size145")){
													JSONObject size145Json = new JSONObject(imageJson.getString("size145"));
													if(size145Json.has("url")){
														imageInfo.url = size145Json.getString("url");
													}
													if(size145Json.has("width")){
														imageInfo.width = size145Json.getInt("width");
													}
													if(size145Json.has("height")){
														imageInfo.height = size145Json.getInt("height");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is swallowed, and the method returns whatever was built so far, which
			// may be null or a partial list.
			e.printStackTrace();
		} 
		return infos;
	}
	
	
	private static  CircleInfo.CirclePageInfo  decodeCircleDetailData(String result) {
		// Null unless code is 200 and data.result exists. Missing keys leave their fields at
		// defaults.
		CircleInfo.CirclePageInfo info = null;
		try {
			if(result!=null){
				JSONObject resultObject = new JSONObject(result);
				if (resultObject.has("code") && resultObject.getInt("code") == 200) {
					if(resultObject.has("data")){
						JSONObject dataObject = new JSONObject(resultObject.getString("data"));
						if(dataObject.has("result")){
							info = new CircleInfo.CirclePageInfo();
							JSONObject jsonObject = new JSONObject(dataObject.getString("result"));
							if(jsonObject.has("name")){
								info.circleName = jsonObject.getString("name");
							}
							if(jsonObject.has("quan_icon")){
								info.circle_img_path = jsonObject.getString("quan_icon");
							}
							if(jsonObject.has("join_quan_status")){
								info.join_quan_status = jsonObject.getString("join_quan_status");
							}
							if(jsonObject.has("tag")){
								info.tag = jsonObject.getString("tag");
							}
							if(jsonObject.has("user_count")){
								// user_count must be numeric in the response and is stored as
								// text, e.g. 12 becomes "12".
								info.user_count=String.valueOf(jsonObject.getInt("user_count"));
							}
							if(jsonObject.has("thread_count")){
								info.thread_count=jsonObject.getInt("thread_count");
							}
							if(jsonObject.has("join_check")){
								info.join_check=jsonObject.getInt("join_check");
							}
							if(jsonObject.has("add_time")){
								info.add_time = jsonObject.getString("add_time");
							}
							if(jsonObject.has("update_time")){
								info.update_time = jsonObject.getString("update_time");
							}
							if(jsonObject.has("main_thread_count")){
								info.main_thread_count = jsonObject.getInt("main_thread_count");
							}
							if(jsonObject.has("follow_thread_count")){
								info.follow_thread_count = jsonObject.getInt("follow_thread_count");
							}
							if(jsonObject.has("post_count")){
								info.post_count = jsonObject.getInt("post_count");
							}
							if(jsonObject.has("can_name_edit")){
								info.can_name_edit = jsonObject.getInt("can_name_edit");
							}
							if(jsonObject.has("is_creater")){
								info.is_creater = jsonObject.getInt("is_creater");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are swallowed, and the partly filled info, or null, is returned.
			e.printStackTrace();
		} 
		return info;
	}
	
	// 圈子 圈子
	public static CircleInfo.CircleInfoAndList getCircleInfoAndList(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_AND_THREAD_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_AND_THREAD_LIST_WIFI[1]);
		return decodeCircleAndList(result);
	}

	private static CircleInfo.CircleInfoAndList decodeCircleAndList(
			String result) {
		
		// Null only for an empty response. Any other response yields an object that keeps the raw
		// text, and circleInfo stays null unless code is 200 and data.status.code is 0.
		CircleInfo.CircleInfoAndList mCircleInfos = null;
		if (!TextUtils.isEmpty(result)) {
			
			mCircleInfos = new CircleInfo.CircleInfoAndList(result);
			
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			
			if (code == 200) {
				int code_other = jq.getInt("data.status.code");
				if (code_other == 0) {// 正确
					
					mCircleInfos.circleInfo = new CircleInfo.CirclePageInfo();
					
					// 圈子信息
					mCircleInfos.circleInfo.circle_page_id = jq.getString("data.result.quan_info.quan_id");
					mCircleInfos.circleInfo.summary_caution = jq.getInt("data.result.quan_info.summary_caution");	
					mCircleInfos.circleInfo.user_id = jq.getString("data.result.quan_info.user_id");
					mCircleInfos.circleInfo.circleName = jq.getString("data.result.quan_info.name");
					mCircleInfos.circleInfo.summary = jq.getString("data.result.quan_info.summary");
					mCircleInfos.circleInfo.qtag_id = jq.getString("data.result.quan_info.qtag_id");
					mCircleInfos.circleInfo.tag = jq.getString("data.result.quan_info.tag_name");
					mCircleInfos.circleInfo.cover_img_url = jq.getString("data.result.quan_info.cover_img_url");
					mCircleInfos.circleInfo.circle_img_path = jq.getString("data.result.quan_info.quan_icon");
					
					// 圈子人数
					mCircleInfos.circleInfo.user_count = jq.getString("data.result.quan_info.user_count");
					mCircleInfos.circleInfo.createrInfo = new CircleInfo.CircleMemberInfo();
					// 圈主名
					mCircleInfos.circleInfo.createrInfo.name = jq.getString("data.result.quan_info.nickname");
					// 贴子数
					String threadCount = jq.getString("data.result.quan_info.thread_count");
					// Empty text leaves thread_count unchanged. Non-numeric text throws
					// NumberFormatException, which is not caught here.
					if (!TextUtils.isEmpty(threadCount))
						mCircleInfos.circleInfo.thread_count = Integer.valueOf(threadCount);
					//是否要审核
					mCircleInfos.circleInfo.join_check = jq.getInt("data.result.quan_info.b_join_check");
					//加入圈子状态,小于0时不设置
					int quanStatus = jq.getInt("data.result.quan_info.join_quan_status");
					if (quanStatus >= 0) {
						mCircleInfos.circleInfo.join_quan_status = String.valueOf(quanStatus);
					}
					//身份
					mCircleInfos.circleInfo.identity = jq.getInt("data.result.quan_info.identity");
					
					
					// chat_info is only read on the success path, so mChatInfo is null whenever
					// circleInfo is.
					mCircleInfos.mChatInfo = new PageDataInfo.CircleChatInfo(result);
					mCircleInfos.mChatInfo.unique_key = jq.getString("data.result.chat_info.unique_key");
					mCircleInfos.mChatInfo.in_chat = jq.getInt("data.result.chat_info.in_chat");
					mCircleInfos.mChatInfo.can_apply = jq.getInt("data.result.chat_info.can_apply");
					mCircleInfos.mChatInfo.b_ban = jq.getInt("data.result.chat_info.b_ban");
					// The chat identity is copied from quan_info, not chat_info, so both objects
					// carry the same value.
					mCircleInfos.mChatInfo.identity = jq.getInt("data.result.quan_info.identity");
					//是否要审核
					mCircleInfos.mChatInfo.join_check = jq.getInt("data.result.chat_info.join_check");
					mCircleInfos.mChatInfo.applyTime = jq.getInt("data.result.chat_info.ap_times");
					
					// 帖子列表
					JSONQuery[] arr = jq.getJSONQueryArray("data.result.thread_list");
					// threadInfos stays null, not empty, when the list is missing or has no
					// entries.
					if (arr != null && arr.length > 0) {
						mCircleInfos.threadInfos = new ArrayList<CircleInfo.CircleNoteInfo>();
						for (JSONQuery arrJson : arr) {
							CircleInfo.CircleNoteInfo threadInfo = new CircleInfo.CircleNoteInfo();
							// thread_id and user_info.user_id go through Integer.valueOf. A
							// non-numeric value throws out of this method, and the partly decoded
							// result is lost.
							mCircleInfos.threadInfos.add(threadInfo);
							// thread id
							threadInfo.thread_id = Integer.valueOf(arrJson.getString("thread_id"));
							// 帖子名称
							threadInfo.circleNote_title = arrJson.getString("title");
							// 发表人id
							threadInfo.user_id = Integer.valueOf(arrJson.getString("user_info.user_id"));
							// 发表人名字
							threadInfo.user_name = arrJson.getString("user_info.nickname");
							//性别
							threadInfo.user_sex = arrJson.getString("user_info.sex");
							// 发表人头像
							threadInfo.user_avatar = arrJson.getString("user_info.avatar");
							//是不是KOL
							threadInfo.kol = arrJson.getInt("user_info.user_idents.kol");
							// 评论数
							threadInfo.follow_count = arrJson.getString("follow_count");
							// 浏览数
							threadInfo.view_count = arrJson.getString("view_count");
							// 是否顶部
							String is_top = arrJson.getString("is_top");
							// Only the exact text "1" marks a thread as top.
							if ("1".equals(is_top)) {
								threadInfo.mIstop = true;
							}
							// 时间
							threadInfo.add_time = arrJson.getString("add_time");
							
							// 帖子图片
							JSONArray imgarr = arrJson.getJSONArray("img_array");
							// content_img stays null when a thread has no images.
							if (imgarr != null && imgarr.length() > 0) {
								threadInfo.content_img = new ArrayList<CircleInfo.CircleImageInfo>();
								for (int i = 0; i < imgarr.length(); i++) {
									CircleInfo.CircleImageInfo imgInfo = new CircleInfo.CircleImageInfo();
									// Each img_array element must be a string URL. Any other
									// element type fails the cast and throws out of this method.
									threadInfo.content_img.add(imgInfo);
									// 图片url
									imgInfo.url = (String) imgarr.opt(i);
								}
							}
						}
					}
					
					mCircleInfos.circleInfo.hasShop = jq.getInt("data.result.store.have_store");
				}
			}
		}
		return mCircleInfos;
	}
	
	// 圈子 圈子
	public static  CircleInfo.CirclePageInfo getCircleInfo(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_DETAIL_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_DETAIL_WIFI[1]);
		return decodeCircleDetailData(result);
	}
	
	// 圈子 圈子详情
	public static  CircleInfo.CirclePageInfo getCircleInfomation(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_INFOMATION_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_INFOMATION_WIFI[1]);
		return decodeCircleInfomation(result);
	}
	
	private static CircleInfo.CirclePageInfo decodeCircleInfomation(String result) {
		CircleInfo.CirclePageInfo info = null;
		if (!TextUtils.isEmpty(result)) {
			
			// The whole response body goes to the log at info level.
			Log.i("circletag", "CirclePageInfo----->" + result);
			
			JSONQuery jq = new JSONQuery(result);
			//圈子信息
			int code = jq.getInt("code");
			
			if (code == 200) {// 正确
				int code_other = jq.getInt("data.status.code");
				if (code_other == 0) {
					
					// Null unless code is 200 and data.status.code is 0.
					info = new CircleInfo.CirclePageInfo();
					
					//圈子信息
					info.circle_page_id = jq.getString("data.result.quan_info.quan_id");
					info.user_id = jq.getString("data.result.quan_info.user_id");
					info.circleName = jq.getString("data.result.quan_info.name");
					info.qtag_id = jq.getString("data.result.quan_info.qtag_id");
					info.tag = jq.getString("data.result.quan_info.tag_name");
					info.cover_img_url = jq.getString("data.result.quan_info.cover_img_url");
					info.circle_img_path = jq.getString("data.result.quan_info.quan_icon");
					info.user_count = jq.getString("data.result.quan_info.user_count");
					// The counts here and the creater user_id below are converted with
					// Integer.valueOf without an emptiness check. Empty or non-numeric text throws
					// NumberFormatException to the caller.
					info.thread_count = Integer.valueOf(jq.getString("data.result.quan_info.thread_count"));
					info.follow_thread_count =  Integer.valueOf(jq.getString("data.result.quan_info.follow_thread_count"));
					info.post_count =  Integer.valueOf(jq.getString("data.result.quan_info.post_count"));
					info.join_check = jq.getInt("data.result.quan_info.b_join_check");
					info.name_edit = jq.getInt("data.result.quan_info.name_edit");
					info.tag_edit = jq.getInt("data.result.quan_info.tag_edit");
					info.add_time = jq.getString("data.result.quan_info.add_time");
					info.summary = jq.getString("data.result.quan_info.summary");
					
					CircleInfo.CircleMemberInfo createrInfo = new CircleInfo.CircleMemberInfo();
					info.createrInfo = createrInfo;
					createrInfo.id = Integer.valueOf(jq.getString("data.result.creater_info.user_id"));
					
					// 圈主信息
					createrInfo.name = jq.getString("data.result.creater_info.nickname");
					createrInfo.img_url = jq.getString("data.result.creater_info.user_icon");
					
					// 店铺信息
					info.storeName = jq.getString("data.result.store.store_name");
					info.address = jq.getString("data.result.store.address");
					info.longitude = jq.getString("data.result.store.longitude");
					info.latitude = jq.getString("data.result.store.latitude");
					info.tel = jq.getString("data.result.store.tel");
				}
			}
		}
		return info;
	}
	
	// 获取圈子成员列表信息
	public static CircleInfo.CircleMemberContainer getMemberListInfo(
			JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_MEMBER_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_MEMBER_LIST_WIFI[1]);
		return decodeCircleMemberData(result);
	}

	public static CircleInfo.CircleMemberContainer decodeCircleMemberData(String result) {
		// Never returns null. On a missing, empty or failed response the caller gets an empty
		// container with null fields.
		CircleInfo.CircleMemberContainer cmc = new CircleInfo.CircleMemberContainer();
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")) {
					if (jsonObject.getInt("code") == 200) {
						if (jsonObject.has("data")
								&& !TextUtils
										.isEmpty(jsonObject.getString("data"))) {
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("data"));
							if (jsonObject1.has("result")
									&& !TextUtils.isEmpty(jsonObject1
											.getString("result"))) {
								JSONObject jsonObject2 = new JSONObject(
										jsonObject1.getString("result"));
								if (jsonObject2.has("count")) {
									cmc.count = jsonObject2.getString("count");
								}
								if(jsonObject2.has("manager_count")){
									// managerNum is static, so it is shared by every container. A
									// response without manager_count keeps the value from the
									// previous response.
									CircleInfo.CircleMemberContainer.managerNum = jsonObject2.getInt("manager_count");
								}
								
								if (jsonObject2.has("list")
										&& !TextUtils.isEmpty(jsonObject2
												.getString("list"))) {
									cmc.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
									JSONArray circleJsonArray = new JSONArray(
											jsonObject2.getString("list"));
									int arrayLen = circleJsonArray.length();
									for (int i = 0; i < arrayLen; i++) {
										// A non-object element throws ClassCastException, which
										// the JSONException catch below does not handle, so it
										// reaches the caller.
										JSONObject circleJson = (JSONObject) circleJsonArray
												.opt(i);
										CircleInfo.CircleMemberInfo info = new CircleInfo.CircleMemberInfo();
										cmc.infos.add(info);
										if (circleJson.has("user_id")) {
											info.id = circleJson
													.getInt("user_id");
										}
										if (circleJson.has("identity")) {
											info.type = circleJson
													.getInt("identity");
										}
										if (circleJson.has("nickname")) {
											info.name = circleJson
													.getString("nickname");
										}
										if (circleJson.has("sex")) {
											info.user_sex = circleJson
													.getString("sex");
										}
										if (circleJson.has("avatar")) {
											info.img_url = circleJson
													.getString("avatar");
										}
										if (circleJson.has("add_time")) {
											info.add_time = circleJson
													.getString("add_time");
										}
										if (circleJson
												.has("main_thread_count")) {
											info.main_thread_count = circleJson
													.getString("main_thread_count");
										}
										if (circleJson
												.has("follow_thread_count")) {
											info.follow_thread_count = circleJson
													.getString("follow_thread_count");
										}
										if (circleJson.has("post_count")) {
											info.post_count = circleJson
													.getString("post_count");
										}

										if (circleJson.has("user_idents")) {
											JSONObject user_idents = new JSONObject(
													circleJson.getString("user_idents"));
											// If user_idents exists without kol, getInt throws
											// JSONException. Decoding then stops, and the
											// container is returned with the members read so far.
											info.kol = user_idents.getInt("kol");
										}
										
										// UI 增加、移除管理员的信息
										if (circleJson.has("actions")
												&& !TextUtils
														.isEmpty(circleJson
																.getString("actions"))) {
											// ui stays null when actions is missing or empty.
											// "manager" maps to ui.add and "sub" maps to ui.sub.
											info.ui = new CircleInfo.CirCleMemberUi();
											JSONObject uiObj = new JSONObject(
													circleJson.getString("actions"));
											if (uiObj.has("manager"))
												info.ui.add = uiObj
														.getInt("manager");
											if (uiObj.has("sub"))
												info.ui.sub = uiObj
														.getInt("sub");
										}
									}
								}

								if (jsonObject2.has("share_info")
										&& !TextUtils
												.isEmpty(jsonObject2
														.getString("share_info"))) {
									cmc.shareInfo = new PageDataInfo.ShareInfo3();
									JSONObject mShareInfoObj = new JSONObject(
											jsonObject2
													.getString("share_info"));
									if (mShareInfoObj.has("type")) {
										cmc.shareInfo.type = mShareInfoObj
												.getString("type");
									}
									// creater, avatar and summary are stored on the container
									// itself, not on shareInfo.
									if (mShareInfoObj.has("creater")) {
										cmc.creater = mShareInfoObj
												.getString("creater");
									}
									if (mShareInfoObj.has("avatar")) {
										cmc.creatrAvatar = mShareInfoObj
												.getString("avatar");
									}
									if (mShareInfoObj.has("summary")) {
										cmc.summary = mShareInfoObj
												.getString("summary");
									}
									if (mShareInfoObj.has("share_img_url")) {
										cmc.shareInfo.share_img_url = mShareInfoObj
												.getString("share_img_url");
									}
									if (mShareInfoObj.has("title")) {
										cmc.shareInfo.title = mShareInfoObj
												.getString("title");
									}
									if (mShareInfoObj.has("other_text")) {
										cmc.shareInfo.other_text = mShareInfoObj
												.getString("other_text");
									}
									if (mShareInfoObj.has("other_title")) {
										cmc.shareInfo.other_title = mShareInfoObj
												.getString("other_title");
									}
									if (mShareInfoObj.has("quan_name")) {
										cmc.shareInfo.quan_name = mShareInfoObj
												.getString("quan_name");
									}
									if (mShareInfoObj.has("content")) {
										cmc.shareInfo.content = mShareInfoObj
												.getString("content");
									}
									if (mShareInfoObj.has("qr_code_info")
											&& !TextUtils
													.isEmpty(mShareInfoObj
															.getString("qr_code_info"))) {
										cmc.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
										JSONObject mQrObj = new JSONObject(
												mShareInfoObj
														.getString("qr_code_info"));
										if (mQrObj.has("qr_code_url")) {
											cmc.shareInfo.qr_code_info.qr_code_url = mQrObj
													.getString("qr_code_url");
										}
										if (mQrObj.has("app_name")) {
											cmc.shareInfo.qr_code_info.app_name = mQrObj
													.getString("app_name");
										}
										if (mQrObj.has("text1")) {
											cmc.shareInfo.qr_code_info.text1 = mQrObj
													.getString("text1");
										}
										if (mQrObj.has("text2")) {
											cmc.shareInfo.qr_code_info.text2 = mQrObj
													.getString("text2");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught here. The container is returned with whatever was
			// filled before the failure.
			e.printStackTrace();
		}
		return cmc;
	}
	
	public static String setCircleManager(JSONObject paramsJson) {
		String result = getServiceJSON(URL_SET_CIRCLE_MANAGER_WIFI[0], paramsJson, URL_SET_CIRCLE_MANAGER_WIFI[1]);
		return decodeSetCircle(result);
	}
	/**
	 * Returns "0" when data.status.code is 0, and data.status.msg for codes 10001 to 10004. It
	 * returns null for an empty response, a top-level code other than 200, or any other status
	 * code.
	 */
	private static String decodeSetCircle(String result) {
		String msg = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			if (code == 200) {
				int statusCode = jq.getInt("data.status.code");
				if (statusCode == 0) {
					msg = "0";
				} else if (statusCode == 10001 || statusCode == 10002
						|| statusCode == 10003 || statusCode == 10004) {
					msg = jq.getString("data.status.msg");
				}
			}
		}
		return msg;
	}

	/**
	 * 
	 * @param paramsJson
	 * @return 0 取消成功 ，其他：对应错误码内容（提示内容）
	 */
	public static String cancelCircleManager(JSONObject paramsJson) {
		// Besides "0" and a message, the result can be null for an empty response or a status
		// outside 0 and 10001 to 10004.
		String url = URL_CANCEL_CIRCLE_MANAGER_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_CANCEL_CIRCLE_MANAGER_WIFI[1]);
		return decodeCancelCircle(result);
	}

	/**
	 * Follows the same rule as decodeSetCircle: "0" on success, the server message for 10001 to
	 * 10004, and null otherwise.
	 */
	private static String decodeCancelCircle(String result) {
		String msg = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			if (code == 200) {
				int statusCode = jq.getInt("data.status.code");
				if (statusCode == 0) {
					msg = "0";
				} else if (statusCode == 10001 || statusCode == 10002
						|| statusCode == 10003 || statusCode == 10004) {
					msg = jq.getString("data.status.msg");
				}
			}
		}
		return msg;
	}

	/**
	 * 
	 * @param paramsJson
	 * @return 0 删除成功 ，其他：对应错误码内容（提示内容）
	 */
	public static String removeCircleManager(JSONObject paramsJson) {
		String url = URL_REMOVE_CIRCLE_MEMBER_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_REMOVE_CIRCLE_MEMBER_WIFI[1]);
		Log.e("removeManager", "" + result);
		return decodeRemoveCircle(result);
	}

	/**
	 * Follows the same rule as decodeCancelCircle, so callers must handle null as well as "0" and
	 * a message.
	 */
	private static String decodeRemoveCircle(String result) {
		String msg = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			if (code == 200) {
				int statusCode = jq.getInt("data.status.code");
				if (statusCode == 0) {
					msg = "0";
				} else if (statusCode == 10001 || statusCode == 10002
						|| statusCode == 10003 || statusCode == 10004) {
					msg = jq.getString("data.status.msg");
				}
			}
		}
		return msg;
	}

	/**
	 * 获取圈子审核成员列表
	 * 
	 * @param paramsJson
	 */
	public static List<CircleInfo.CircleMemberInfo> getCircleCheckMember(
			JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_CHECK_MEMBER_LIST_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_CHECK_MEMBER_LIST_WIFI[1]);
		return decodeCheckMembers(result);
	}

	/**
	 * Returns null unless code is 200 and data.result is present. An empty result array gives an
	 * empty list, not null. The list is created before the array is parsed, so a JSONException
	 * part way through returns the members read so far.
	 */
	private static List<CircleInfo.CircleMemberInfo> decodeCheckMembers(
			String result) {
		List<CircleInfo.CircleMemberInfo> infos = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// code
				if (jsonObject.has("code")) {
					if (jsonObject.getInt("code") == 200) {
						// data
						if (jsonObject.has("data")
								&& !TextUtils.isEmpty(jsonObject
										.getString("data"))) {
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("data"));
							// result
							if (jsonObject1.has("result")
									&& !TextUtils.isEmpty(jsonObject1
											.getString("result"))) {
								// Created only after code 200 and a non-empty result are
								// confirmed. Up to this point a null return means the response
								// carried no member list.
								infos = new ArrayList<CircleInfo.CircleMemberInfo>();
								JSONArray circleJsonArray = new JSONArray(
										jsonObject1.getString("result"));
								JSONObject circleJson = null;
								int arrayLen = circleJsonArray.length();
								CircleInfo.CircleMemberInfo info = null;
								for (int i = 0; i < arrayLen; i++) {
									circleJson = (JSONObject) circleJsonArray
											.opt(i);
									info = new CircleInfo.CircleMemberInfo();
									// The entry is added before its fields are read, so a member
									// with missing keys stays in the list with default values.
									infos.add(info);
									if (circleJson.has("user_id")) {
										info.id = circleJson.getInt("user_id");
									}
									if (circleJson.has("user_name")) {
										info.name = circleJson
												.getString("user_name");
									}
									if (circleJson.has("avatar")) {
										info.img_url = circleJson
												.getString("avatar");
									}
									if (circleJson.has("add_time")) {
										info.add_time = circleJson
												.getString("add_time");
									}
									if (circleJson.has("reason")) {
										info.apply_reason = circleJson
												.getString("reason");
									}
									if (circleJson.has("quan_id")) {
										info.circle_id = circleJson
												.getString("quan_id");
									}
									if (circleJson.has("sex")) {
										info.user_sex = circleJson
												.getString("sex");
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * 圈子成员审核不通过接口
	 * 
	 * @param paramsJson
	 */
	public static CircleInfo.YONSuccessInfo memberUnpass(JSONObject paramsJson) {
		String url = URL_POST_MEMBER_UNPASS_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_POST_MEMBER_UNPASS_WIFI[1]);
		return decodeYonResultInfo(result);
	}

	/**
	 * Uses the same decoder as memberUnpass, so the pass and unpass results are read the same way.
	 */
	public static CircleInfo.YONSuccessInfo memberPass(JSONObject paramsJson) {
		String url=URL_POST_MEMBER_PASS_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_POST_MEMBER_PASS_WIFI[1]);
		return decodeYonResultInfo(result);
	}

	public static CircleInfo.CircleTopicInfo getPostsDetailInfo(
			JSONObject paramsJson) {
		String url = URL_POSTS_DETAIL_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POSTS_DETAIL_WIFI[1]);
		return decodePostsDetailData(result);
	}
	/**
	 * Returns null when the response is empty, fails to parse at the top level, has no code 200 or
	 * has no data. Once data is present an info object is always returned, even if result is
	 * missing, so a caller may get one with only code set. A JSONException after that point keeps
	 * the fields read so far and still returns the partly filled object.
	 */
	private static CircleInfo.CircleTopicInfo decodePostsDetailData(
			String result) {
		CircleInfo.CircleTopicInfo info = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// code
				if (jsonObject.has("code")) {
					if (jsonObject.getInt("code") == 200) {
						// data
						if (jsonObject.has("data")
								&& !TextUtils.isEmpty(jsonObject
										.getString("data"))) {
							// From here on a non-null info is returned, so a null result means
							// only that the response itself was unusable.
							info = new CircleInfo.CircleTopicInfo();
							JSONObject dataObject = new JSONObject(
									jsonObject.getString("data"));
							// status
							if (dataObject.has("status")) {
								JSONObject statusJson = new JSONObject(
										dataObject.getString("status"));
								if (statusJson.has("code")) {
									info.code = statusJson.getInt("code");
								}
							}
							// result
							if (dataObject.has("result")
									&& !TextUtils.isEmpty(dataObject
											.getString("result"))) {
								JSONObject resultJson = new JSONObject(
										dataObject.getString("result"));
								// thread_id
								if (resultJson.has("thread_id")) {
									info.topic_id = resultJson
											.getString("thread_id");
									// post_id is taken from thread_id, so both hold the same
									// value.
									info.post_id = info.topic_id;
								}
								// css
								if (resultJson.has("css"))
									info.htmlCss = resultJson.getString("css");
								// quan_id
								if (resultJson.has("quan_id"))
									info.quan_id = resultJson
											.getString("quan_id");
								// quan_icon
								if (resultJson.has("quan_icon"))
									info.quan_icon = resultJson
											.getString("quan_icon");
								// user_id
								if (resultJson.has("user_id"))
									info.user_id = resultJson.getInt("user_id");
								// status
								if (resultJson.has("status"))
									info.status = resultJson.getString("status");
								// add_time
								if (resultJson.has("add_time"))
									info.topic_relese_time = resultJson
											.getString("add_time");
								// post_count
								if (resultJson.has("post_count"))
									info.post_count = resultJson
											.getString("post_count");
								// like_count
								if (resultJson.has("like_count"))
									info.topic_praise_num = resultJson
											.getString("like_count");
								// title
								if (resultJson.has("title"))
									info.topic_title = resultJson
											.getString("title");
								// is_top
								if (resultJson.has("is_top")) {
									String isTop = resultJson
											.getString("is_top");
									// Only the string "1" sets is_top. Any other value leaves it
									// at its default.
									if ("1".equals(isTop)) {
										info.is_top = true;
									}
								}
								// content
								if (resultJson.has("content")) {
									info.topic_content = resultJson
											.getString("content");
								}
								if (resultJson.has("summary")) {
								}
								// quan_name
								if (resultJson.has("quan_name")) {
									info.quan_name = resultJson
											.getString("quan_name");
								}
								// share
								if (resultJson.has("share")) {
									JSONObject shareJson = new JSONObject(
											resultJson.getString("share"));
									// thread_detail
									if (shareJson.has("thread_detail")) {
										info.thread_detail = shareJson
												.getString("thread_detail");
									}
									// one_thread
									if (shareJson.has("one_thread")) {
										info.one_thread = shareJson
												.getString("one_thread");
									}
								}
								// custom_data
								if (resultJson.has("custom_data")
										&& !TextUtils.isEmpty(resultJson
												.getString("custom_data"))) {
									// Unlike the nested objects read through new
									// JSONObject(getString(...)), getJSONObject needs custom_data
									// to be a JSON object. A JSON text stored as a string throws
									// here.
									JSONObject customJson = resultJson
											.getJSONObject("custom_data");
									// 内容图片
									if (customJson.has("img_info")
											&& !TextUtils.isEmpty(customJson
													.getString("img_info"))) {
										JSONObject imgUrlJson = new JSONObject(
												customJson
														.getString("img_info"));
										if (imgUrlJson.has("data")) {
											JSONArray imgDatas = new JSONArray(
													imgUrlJson
															.getString("data"));
											JSONObject imgData = null;
											CircleInfo.CircleImageInfo data = null;
											info.content_img_data = new ArrayList<CircleInfo.CircleImageInfo>();
											for (int j = 0; j < imgDatas
													.length(); j++) {
												imgData = (JSONObject) imgDatas
														.opt(j);
												data = new CircleInfo.CircleImageInfo();
												// The entry is added before size440 is checked, so
												// an image without size440 stays in the list with no
												// url and default width and height.
												info.content_img_data
														.add(data);
												// The url_nocdn of the size440 variant becomes the
												// image url, with its width and height.
												if (imgData.has("size440")) {
													JSONObject size440Object = new JSONObject(
															imgData.getString("size440"));
													if (size440Object
															.has("url_nocdn")) {
														data.url = size440Object
																.getString("url_nocdn");
													}
													if (size440Object
															.has("width")) {
														data.width = size440Object
																.getInt("width");
													}
													if (size440Object
															.has("height")) {
														data.height = size440Object
																.getInt("height");
													}
												}
											}
										}
										if (imgUrlJson.has("count")) {
										}
									}
									// 内容图片来源
									if (customJson.has("img_source")) {
										JSONArray imgsourceJson = new JSONArray(
												customJson
														.getString("img_source"));
										// imgSource is set only for a non-empty array. An empty or
										// absent array leaves it unset.
										if (imgsourceJson != null
												&& imgsourceJson.length() > 0) {
											info.imgSource = new String[imgsourceJson
													.length()];
											for (int k = 0; k < imgsourceJson
													.length(); k++) {
												info.imgSource[k] = imgsourceJson
														.optString(k);
											}
										}
									}
								}
								// 发帖人信息
								if (resultJson.has("userinfo")
										&& !TextUtils.isEmpty(resultJson
												.getString("userinfo"))) {
									JSONObject userJson = new JSONObject(
											resultJson.getString("userinfo"));
									// avatar
									if (userJson.has("avatar"))
										info.topic_user_img_url = userJson
												.getString("avatar");
									// nickname
									if (userJson.has("nickname"))
										info.topic_nickname = userJson
												.getString("nickname");
									// level
									if (userJson.has("level"))
										info.level = userJson.getString("level");
									// sex
									if (userJson.has("sex"))
										info.sex = userJson.getString("sex");
								}
								// actions
								if (resultJson.has("actions")) {
									JSONObject actionsObject = new JSONObject(
											resultJson.getString("actions"));
									if (actionsObject.has("is_like")) {
										info.is_like = actionsObject
												.getString("is_like");
									}
									if (actionsObject.has("can_top")) {
										int canTop = actionsObject
												.getInt("can_top");
										// Only 1 sets the flag. Here and for is_collect, 0 or any
										// other number leaves the default.
										if (canTop == 1) {
											info.can_top = true;
										}
									}
									if (actionsObject.has("is_collect")) {
										int collect = actionsObject
												.getInt("is_collect");
										if (collect == 1) {
											info.is_collect = true;
										}
									}
									if(actionsObject.has("is_del")){
										info.is_del=actionsObject.getInt("is_del");
									}
								}
								// share_info
								if (resultJson.has("share_info")) {
									// Both holders are created whenever share_info exists, even if
									// thread_detail or one_thread is absent, so their fields may
									// stay unset.
									info.tDInfo = new CircleInfo.ThreadDetailInfo();
									info.oTInfo = new CircleInfo.OneThreadInfo();
									JSONObject shareJson = new JSONObject(
											resultJson.getString("share_info"));
									// thread_detail
									if (shareJson.has("thread_detail")) {
										JSONObject tdJson = new JSONObject(
												shareJson.getString("thread_detail"));
										// type
										if (tdJson.has("type")) {
											info.tDInfo.td_type = tdJson
													.getString("type");
										}
										// title
										if (tdJson.has("title")) {
											info.tDInfo.td_title = tdJson
													.getString("title");
										}
										// content
										if (tdJson.has("content")) {
											info.tDInfo.td_content = tdJson
													.getString("content");
										}
										// share_url
										if (tdJson.has("share_url")) {
											info.tDInfo.td_share_url = tdJson
													.getString("share_url");
										}
										// share_img_url
										if (tdJson.has("share_img_url")) {
											info.tDInfo.td_share_img_url = tdJson
													.getString("share_img_url");
										}
										// other_title
										if (tdJson.has("other_title")) {
											info.tDInfo.td_other_title = tdJson
													.getString("other_title");
										}
										// other_text
										if (tdJson.has("other_text")) {
											info.tDInfo.td_other_text = tdJson
													.getString("other_text");
										}
									}
									// one_thread
									if (shareJson.has("one_thread")) {
										JSONObject otJson = new JSONObject(
												shareJson.getString("one_thread"));
										// type
										if (otJson.has("type")) {
											info.oTInfo.ot_type = otJson
													.getString("type");
										}
										// title
										if (otJson.has("title")) {
											info.oTInfo.ot_title = otJson
													.getString("title");
										}
										// content
										if (otJson.has("content")) {
											info.oTInfo.ot_content = otJson
													.getString("content");
										}
										// share_url
										if (otJson.has("share_url")) {
											info.oTInfo.ot_share_url = otJson
													.getString("share_url");
										}
										// share_img_url
										if (otJson.has("share_img_url")) {
											info.oTInfo.ot_share_img_url = otJson
													.getString("share_img_url");
										}
										// other_title
										if (otJson.has("other_title")) {
											info.oTInfo.ot_other_title = otJson
													.getString("other_title");
										}
										// other_text
										if (otJson.has("other_text")) {
											info.oTInfo.ot_other_text = otJson
													.getString("other_text");
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	public static CircleInfo.MainAndReplayThread getMainAndReplay(JSONObject paramsJson) {
		String url=URL_GET_MAIN_AND_REPLAY_INFO_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_MAIN_AND_REPLAY_INFO_WIFI[1]);

		return decodeMainAndReplayData(result);
	}

	/**
	 * Each URL_ array holds the request path at index 0 and the HTTP method at index 1, and both are
	 * passed to getServiceJSON. The delete-reply and delete-note entries point at the same path.
	 */
	/**
	 * Returns null for an empty response or a top-level code other than 200. Otherwise it returns
	 * an object whose mainInfo and rePlayInfos are never null, even when the thread data is
	 * absent.
	 */
	private static CircleInfo.MainAndReplayThread decodeMainAndReplayData(String result){
		CircleInfo.MainAndReplayThread info = null;
		if(!TextUtils.isEmpty(result)){
			JSONQuery jq = new JSONQuery(result);
			if(jq.getInt("code")== 200){
				// From here on info is non-null, even if every nested field below is missing. The
				// server status code and message are kept in codeInfo.
				info = new CircleInfo.MainAndReplayThread();
				info.codeInfo = new CircleInfo.YONSuccessInfo();
				info.codeInfo.code = jq.getInt("data.status.code");
				info.codeInfo.message = jq.getString("data.status.msg");
				info.htmlCss = jq.getString("data.result.css");
				info.js = jq.getString("data.result.js");
				info.mainInfo = new CircleInfo.CircleTopicInfo();
				// rePlayInfos starts empty, so an empty post_thread_list yields an empty list
				// rather than null.
				info.rePlayInfos = new ArrayList<CircleInfo.ReplyListInfo>();
				//小圈
				if(!TextUtils.isEmpty(jq.getString("data.result.quan_info"))){
					info.mainInfo.quan_id = jq.getString("data.result.quan_info.quan_id");
					info.mainInfo.quan_name = jq.getString("data.result.quan_info.name");
					info.mainInfo.quan_icon = jq.getString("data.result.quan_info.quan_icon");
				}
				//主贴
				String mainStr = jq.getString("data.result.main_thread");
				if(!TextUtils.isEmpty(mainStr) && mainStr.length() > 0){
					String useridStr = jq.getString("data.result.main_thread.user_info.user_id");
					if(!TextUtils.isEmpty(useridStr)){
						// Integer.valueOf throws NumberFormatException for a non-numeric user_id,
						// and nothing in this method catches it.
						info.mainInfo.user_id = Integer.valueOf(useridStr);
					}
					info.mainInfo.topic_nickname = jq.getString("data.result.main_thread.user_info.nickname");
					info.mainInfo.topic_user_img_url = jq.getString("data.result.main_thread.user_info.avatar");
					info.mainInfo.sex = jq.getString("data.result.main_thread.user_info.sex");
					info.mainInfo.topic_id = jq.getString("data.result.main_thread.thread_id");
					info.mainInfo.topic_title = jq.getString("data.result.main_thread.title");
					info.mainInfo.topic_relese_time = jq.getString("data.result.main_thread.add_time");
					info.mainInfo.post_count = jq.getString("data.result.main_thread.post_count");
					info.mainInfo.topic_praise_num = jq.getString("data.result.main_thread.like_count");
					info.mainInfo.kol = jq.getInt("data.result.main_thread.user_info.user_idents.kol");
					String top = jq.getString("data.result.main_thread.is_top");
					// Only "1" and "0" change is_top. Any other value, or a missing key, leaves
					// the default.
					if(top != null){
						//0:为不置顶，1：置顶
						if(top.equals("1")){
							info.mainInfo.is_top = true;
						} else if(top.equals("0")){
							info.mainInfo.is_top = false;
						}
					}
					info.mainInfo.topic_content = jq.getString("data.result.main_thread.content");
					//主贴图片
					JSONArray imgarr = jq.getJSONArray("data.result.main_thread.img_source");
					if(imgarr != null && imgarr.length() > 0){
						info.mainInfo.imgSource = new String[imgarr.length()];
						for(int i =0; i< imgarr.length(); i++){
							// The cast assumes every img_source element is a JSON string. Any
							// other element type throws ClassCastException.
							info.mainInfo.imgSource[i] = (String)imgarr.opt(i);
						}
					}
					info.mainInfo.more = jq.getInt("data.result.main_thread.reply_list.more");
					JSONQuery[] mainReJq = jq.getJSONQueryArray("data.result.main_thread.reply_list.data");
					if(mainReJq!= null && mainReJq.length > 0){
						// mainReplayInfos is only allocated when replies exist, so readers must
						// handle null.
						info.mainInfo.mainReplayInfos = new ArrayList<CircleInfo.ReplayNoteInfo>();
						for(JSONQuery mainJq: mainReJq){
							CircleInfo.ReplayNoteInfo mainReplayInfo = new CircleInfo.ReplayNoteInfo();
							info.mainInfo.mainReplayInfos.add(mainReplayInfo);
							mainReplayInfo.user_id = mainJq.getString("user_info.user_id");
							mainReplayInfo.re_user_sex = mainJq.getString("user_info.sex");
							mainReplayInfo.re_user_name = mainJq.getString("user_info.nickname");
							mainReplayInfo.re_user_img = mainJq.getString("user_info.avatar");
							mainReplayInfo.is_main_thread_user = mainJq.getInt("user_info.is_main_thread_user");
							mainReplayInfo.post_id = mainJq.getString("post_id");
							mainReplayInfo.re_content = mainJq.getString("content");
							// to_post_info is filled only when the reply targets another post.
							// Otherwise it stays null.
							if(!TextUtils.isEmpty(mainJq.getString("to_post_info"))){
								mainReplayInfo.to_post_info = new CircleInfo.ReplayNoteInfo();
								mainReplayInfo.to_post_info.user_id = mainJq.getString("to_post_info.user_id");
								mainReplayInfo.to_post_info.re_user_sex = mainJq.getString("to_post_info.sex");
								mainReplayInfo.to_post_info.re_user_name = mainJq.getString("to_post_info.nickname");
								mainReplayInfo.to_post_info.re_user_img = mainJq.getString("to_post_info.avatar");
								mainReplayInfo.to_post_info.is_main_thread_user = mainJq.getInt("to_post_info.is_main_thread_user");
							}
						}
					}
					int like = jq.getInt("data.result.main_thread.actions.is_like");
					//0: 未点赞 1: 已点赞
					if(like>=0){
						info.mainInfo.is_like = String.valueOf(like);
					}
					int collect = jq.getInt("data.result.main_thread.actions.is_collect");
					//0: 未收藏， 1：收藏
					if(collect == 1){
						info.mainInfo.is_collect = true;
					} else if(collect == 0){
						info.mainInfo.is_collect = false;
					}
					int cantop = jq.getInt("data.result.main_thread.actions.can_top");
					//0: 不能置顶，1：可以置顶
					if(cantop == 1){
						info.mainInfo.can_top = true;
					} else if(cantop == 0){
						info.mainInfo.can_top = false;
					}
					//0: 不能删除，1：可以删除
				
					info.mainInfo.is_del = jq.getInt("data.result.main_thread.actions.can_del");
					
					if(!TextUtils.isEmpty("data.result.main_thread.share_detail")){
						info.mainInfo.tDInfo = new CircleInfo.ThreadDetailInfo();
						info.mainInfo.tDInfo.td_type = jq.getString("data.result.main_thread.share_detail.type");
						info.mainInfo.tDInfo.td_title = jq.getString("data.result.main_thread.share_detail.title");
						info.mainInfo.tDInfo.td_content = jq.getString("data.result.main_thread.share_detail.content");
						info.mainInfo.tDInfo.td_other_title = jq.getString("data.result.main_thread.share_detail.other_title");
						info.mainInfo.tDInfo.td_other_text = jq.getString("data.result.main_thread.share_detail.other_text");
						info.mainInfo.tDInfo.td_share_url = jq.getString("data.result.main_thread.share_detail.share_url");
						info.mainInfo.tDInfo.td_share_img_url = jq.getString("data.result.main_thread.share_detail.share_img_url");
					}
					if(!TextUtils.isEmpty("data.result.main_thread.share_info_one")){
						info.mainInfo.oTInfo = new CircleInfo.OneThreadInfo();
						info.mainInfo.oTInfo.ot_type = jq.getString("data.result.main_thread.share_info_one.type");
						info.mainInfo.oTInfo.ot_title = jq.getString("data.result.main_thread.share_info_one.title");
						info.mainInfo.oTInfo.ot_content = jq.getString("data.result.main_thread.share_info_one.content");
						info.mainInfo.oTInfo.ot_other_title = jq.getString("data.result.main_thread.share_info_one.other_title");
						info.mainInfo.oTInfo.ot_other_text = jq.getString("data.result.main_thread.share_info_one.other_text");
						info.mainInfo.oTInfo.ot_share_url = jq.getString("data.result.main_thread.share_info_one.share_url");
						info.mainInfo.oTInfo.ot_share_img_url = jq.getString("data.result.main_thread.share_info_one.share_img_url");
					}
				}
				//回复列表
				JSONQuery[] postArr = jq.getJSONQueryArray("data.result.post_thread_list");
				if(postArr != null && postArr.length > 0){
					for(JSONQuery postJq:postArr){
						CircleInfo.ReplyListInfo replayInfo = new CircleInfo.ReplyListInfo();
						// Each entry is added to the list before it is filled, which is fine
						// because the list holds the same reference.
						info.rePlayInfos.add(replayInfo);
						replayInfo.user_id = postJq.getString("user_info.user_id");
						replayInfo.username = postJq.getString("user_info.nickname");
						replayInfo.topic_user_img_url = postJq.getString("user_info.avatar");
						replayInfo.sex = postJq.getString("user_info.sex");
						replayInfo.topic_id = postJq.getString("thread_id");
						replayInfo.topic_relese_time = postJq.getString("add_time");
						replayInfo.topic_content = postJq.getString("content_text");
						replayInfo.post_count = postJq.getString("post_count");
						replayInfo.topic_praise_num  = postJq.getString("like_count");
						replayInfo.kol = postJq.getInt("user_info.user_idents.kol");
						replayInfo.imgCount = postJq.getString("img_count");
						
						// firstImg is always created, even when the post has no first_img, so its
						// fields may be empty or default.
						replayInfo.firstImg = new CircleInfo.CircleImageInfo();
						replayInfo.firstImg.url = postJq.getString("first_img.l640");
						replayInfo.firstImg.width = postJq.getInt("first_img.width");
						replayInfo.firstImg.height = postJq.getInt("first_img.height");
						
						JSONQuery[] replayImageArr = postJq.getJSONQueryArray("img");
						if(replayImageArr != null && replayImageArr.length > 0){
							// imageSouce and re_img are index-aligned: slot i holds the "source"
							// URL and the "s260" URL of the same image. For three images both hold
							// three entries.
							replayInfo.imageSouce = new String[replayImageArr.length];
							replayInfo.re_img = new ArrayList<CircleInfo.CircleImageInfo>();
							for(int i = 0 ; i< replayImageArr.length; i++){
								JSONQuery imgjq = replayImageArr[i];
								replayInfo.imageSouce[i] = imgjq.getString("source");
								CircleInfo.CircleImageInfo circleImageInfo = new CircleInfo.CircleImageInfo();
								replayInfo.re_img.add(circleImageInfo);
								circleImageInfo.url = imgjq.getString("s260");
							}
						}
						replayInfo.more  = postJq.getInt("reply_list.more");
						JSONQuery[] replaydata = postJq.getJSONQueryArray("reply_list.data");
						if(replaydata != null && replaydata.length > 0){
							// postInfos stays null when the post has no nested replies.
							replayInfo.postInfos = new ArrayList<CircleInfo.ReplayNoteInfo>();
							for(JSONQuery replayJq : replaydata){
								CircleInfo.ReplayNoteInfo postInfo = new CircleInfo.ReplayNoteInfo();
								replayInfo.postInfos.add(postInfo);
								postInfo.user_id = replayJq.getString("user_info.user_id");
								postInfo.re_user_name = replayJq.getString("user_info.nickname");
								postInfo.re_user_sex = replayJq.getString("user_info.sex");
								postInfo.re_user_img = replayJq.getString("user_info.avatar");
								postInfo.is_main_thread_user = replayJq.getInt("user_info.is_main_thread_user");
								postInfo.post_id = replayJq.getString("post_id");
								postInfo.re_content = replayJq.getString("content");
								if(!TextUtils.isEmpty(replayJq.getString("to_post_info"))){
									postInfo.to_post_info = new CircleInfo.ReplayNoteInfo();
									postInfo.to_post_info.user_id = replayJq.getString("to_post_info.user_id");
									postInfo.to_post_info.re_user_sex = replayJq.getString("to_post_info.sex");
									postInfo.to_post_info.re_user_name = replayJq.getString("to_post_info.nickname");
									postInfo.to_post_info.re_user_img = replayJq.getString("to_post_info.avatar");
									postInfo.to_post_info.is_main_thread_user = replayJq.getInt("to_post_info.is_main_thread_user");
								}
							}
						}
						replayInfo.is_like = postJq.getInt("actions.is_like");
						replayInfo.is_del = postJq.getInt("actions.can_del");
						// otInfo is always created, whether or not share_info_one is present.
						replayInfo.otInfo = new CircleInfo.OneThreadInfo();
						replayInfo.otInfo.ot_type = postJq.getString("share_info_one.type");
						replayInfo.otInfo.ot_title = postJq.getString("share_info_one.title");
						replayInfo.otInfo.ot_content = postJq.getString("share_info_one.content");
						replayInfo.otInfo.ot_other_title = postJq.getString("share_info_one.other_title");
						replayInfo.otInfo.ot_other_text = postJq.getString("share_info_one.other_text");
						replayInfo.otInfo.ot_share_url = postJq.getString("share_info_one.share_url");
						replayInfo.otInfo.ot_share_img_url = postJq.getString("share_info_one.share_img_url");
					}
				}
			}
		}
		return info;
	}
	/**
	 *删除回复 
	 */
	public static CircleInfo.YONSuccessInfo deleteReplay(JSONObject paramsJson){
		String url = URL_POST_DELETE_REPLAY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_DELETE_REPLAY_WIFI[1]);
		// Logs the raw server response under "circletag".
		Log.i("circletag", "deleteReplay--->"+ result);
		return decodeYonResultInfo(result);
		 
	}
	/**
	 * 修改圈子
	 */
	public static CircleInfo.YONSuccessInfo modifyCircle(JSONObject paramsJson){
		String url = URL_POST_MODIFY_CIRCLE[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_MODIFY_CIRCLE[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 取消收藏
	 */
	public static CircleInfo.YONSuccessInfo cancelCollectThread(JSONObject paramsJson){
		String url = URL_POST_CANCEL_COLLECT_THREAD_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_CANCEL_COLLECT_THREAD_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 收藏
	 */
	public static CircleInfo.YONSuccessInfo collectThread(JSONObject paramsJson){
		String url = URL_POST_COLLECT_THREAD_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_COLLECT_THREAD_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 置顶
	 */
	public static CircleInfo.YONSuccessInfo setThreadTop(JSONObject paramsJson){
		String url = URL_POST_THREAD_TOP_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_THREAD_TOP_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 取消置顶
	 */
	public static CircleInfo.YONSuccessInfo cancleThreadTop(JSONObject paramsJson){
		String url = URL_POST_CANCEL_THREAD_TOP_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_CANCEL_THREAD_TOP_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * yon 返回的结果解码
	 */
	private static CircleInfo.YONSuccessInfo decodeYonResultInfo(String result){
		CircleInfo.YONSuccessInfo info = null;
		// Returns null when result is null, is not JSON, or its top-level code is not 200.
		if(result !=null){
			try {
				JSONObject resultJson = new JSONObject(result);
				// JSON parse failures and missing keys are caught below and turn into a null or
				// partly filled result.
				if(resultJson.has("code") && resultJson.getInt("code") == 200){
					if(resultJson.has("data")){
						info = new CircleInfo.YONSuccessInfo();
						// info is created before "data" is parsed, so if "data" or "status" is not
						// a JSON object, the caught exception leaves a non-null info with default
						// code and message. Callers cannot tell this apart from a response that
						// had no status.
						JSONObject dataObject = new JSONObject(resultJson.getString("data"));
						if(dataObject.has("status")){
							JSONObject statusObject = new JSONObject(dataObject.getString("status"));
							if(statusObject.has("code")){
								info.code = statusObject.getInt("code");
							}
							if(statusObject.has("msg")){
								info.message = statusObject.getString("msg");
							}
						}
						if(dataObject.has("result")){
							// result is kept as a raw string, so a nested object arrives as JSON
							// text.
							info.result = dataObject.getString("result");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	/**
	 * 点赞记录
	 */
	public static CircleInfo.YONSuccessInfo incrThreadLike(JSONObject paramsJson){
		String url = URL_POST_Like_NOTE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_Like_NOTE_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 取消点赞记录
	 */
	public static CircleInfo.YONSuccessInfo decrThreadLike(JSONObject paramsJson){
		String url = URL_POST_DISLike_NOTE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_DISLike_NOTE_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 删除记录
	 */
	public static CircleInfo.YONSuccessInfo deleteNote(JSONObject paramsJson){
		String url = URL_POST_DELETE_NOTE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_DELETE_NOTE_WIFI[1]);
		// Logs the raw server response under "circletag".
		Log.i("circletag", "deleteNoteInfo-------->"+ result);
		return decodeYonResultInfo(result);
	}
	/**
	 * 点赞接口
	 */
	public static PageDataInfo.ResultMessage postLikeOpus(JSONObject paramsJson){
		String url = URL_GET_OPUS_LIKE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_LIKE_WIFI[1]);
		// Logs the raw server response under "abc".
		Log.i("abc","zan result-->"+ result);
		return decodeLikeAndDislikeResult(result);
	}
	/**
	 * Returns null unless the top-level code is 200 and "data" is non-empty. The status fields and
	 * result are then read through JSONQuery.
	 */
	public  static PageDataInfo.ResultMessage  decodeLikeAndDislikeResult(String result){
		PageDataInfo.ResultMessage info = null;
		if(result != null && !TextUtils.isEmpty(result)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code")== 200){
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
						info = new PageDataInfo.ResultMessage();
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						info.code = query.getInt("status.code");
						info.msg = query.getString("status.msg");
						info.text1 = query.getString("result");
					}
				}
            } catch (JSONException e) {
	            e.printStackTrace();
            }
		}
		return info;
	}
	/**
	 * 取消点赞接口
	 */
	public static PageDataInfo.ResultMessage postDisLikeOpus(JSONObject paramsJson){
		String url = URL_GET_OPUS_DISLIKE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DISLIKE_WIFI[1]);
		return decodeLikeAndDislikeResult(result);
	}
	public static PageDataInfo.ResultMessage reqEditUserInfo(JSONObject paramsJson){
		String url = URL_GET_USER_EDIT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_USER_EDIT_WIFI[1]);
		return decodeEditUserResultData(result);
	}
	private static PageDataInfo.ResultMessage decodeEditUserResultData(String result){
		PageDataInfo.ResultMessage msg = null;
		if(result != null && !TextUtils.isEmpty(result)){
			   JSONObject jsonObject;
	            try {
		            jsonObject = new JSONObject(result);
		            if(jsonObject.has("code") && jsonObject.getInt("code") == 200
		            		&& jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
		            	JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
		            	// msg is only created when status is present and non-empty. Otherwise the
		            	// caller gets null even on code 200.
		            	if(jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))){
		            		msg = new PageDataInfo.ResultMessage();
		            		 JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
		            		 if(jsonObject2.has("code")){
		            			 msg.code = jsonObject2.getInt("code") ;
		            		 }
		            		 if(jsonObject2.has("msg")){
		            			 msg.msg = jsonObject2.getString("msg");
		            		 }
		            		 if(jsonObject2.has("dynamic")){
		            			 // msg already holds code and msg at this point. If "dynamic"
		            			 // lacks "attach" or "uri_of_auth_deny", getJSONObject or
		            			 // getString throws, the exception is caught, and msg is returned
		            			 // without attach.
		            			 msg.attach = jsonObject2.getJSONObject("dynamic").getJSONObject("attach").getString("uri_of_auth_deny");
		            		 }
		            	}
		            }
	            } catch (JSONException e) {
		            e.printStackTrace();
	            }
		 }
		return msg;
	}
public static PageDataInfo.TagList getTagList(JSONObject paramsJson){
	String url = URL_GET_TAG_LIST_WIFI[0];
	String result = getServiceJSON(url, paramsJson, URL_GET_TAG_LIST_WIFI[1]);
	return decodeTagListRes(result);
}

    /**
     * Returns null for an empty reply or malformed JSON, and an empty list for a reply without
     * code 200. Each top-level tag may carry its child tags in secondTags, which stay null when
     * there is no "items".
     */
    private static PageDataInfo.TagList decodeTagListRes(String result) {
        if (result == null || TextUtils.isEmpty(result))
            return null;
        PageDataInfo.TagList mList = new PageDataInfo.TagList();
        mList.mLikeTagList = new ArrayList<PageDataInfo.UserTag>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                    if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
                        JSONArray firstTagArr = new JSONArray(jsonObject1.getString("result"));
                        for (int i = 0; i < firstTagArr.length(); i++) {
                            JSONObject mTagJson = (JSONObject) firstTagArr.opt(i);
                            PageDataInfo.UserTag mTag = new PageDataInfo.UserTag();
                            if (mTagJson.has("utag_id")) {
                                mTag.tagId = mTagJson.getString("utag_id");
                                Log.i("abc", "utag_id:" + mTagJson.getString("utag_id"));
                            }
                            if (mTagJson.has("name")) {
                                mTag.tagName = mTagJson.getString("name");
                            }
                            if (mTagJson.has("img")) {
                                mTag.tagimg = mTagJson.getString("img");
                            }
                            if (mTagJson.has("private")) {
                                mTag.isPrivate = mTagJson.getString("private");
                            }
                            // "items" is read as a string and parsed again, so it works whether
                            // the server sends a nested array or its text.
                            if (mTagJson.has("items") && !TextUtils.isEmpty(mTagJson.getString("items"))) {
                                mTag.secondTags = new ArrayList<PageDataInfo.UserTag>();
                                JSONArray secondTagArr = new JSONArray(mTagJson.getString("items"));
                                for (int j = 0; j < secondTagArr.length(); j++) {
                                    JSONObject mSecondTagJson = (JSONObject) secondTagArr.opt(j);
                                    PageDataInfo.UserTag mSecondTag = new PageDataInfo.UserTag();
                                    if (mSecondTagJson.has("utag_id")) {
                                        mSecondTag.tagId = mSecondTagJson.getString("utag_id");
                                    }
                                    if (mSecondTagJson.has("name")) {
                                        mSecondTag.tagName = mSecondTagJson.getString("name");
                                    }
                                    if (mSecondTagJson.has("img")) {
                                        mSecondTag.tagimg = mSecondTagJson.getString("img");
                                    }
                                    if (mSecondTagJson.has("private")) {
                                        mSecondTag.isPrivate = mSecondTagJson.getString("private");
                                    }
                                    mTag.secondTags.add(mSecondTag);
                                }
                            }
                            mList.mLikeTagList.add(mTag);
                        }
                    }
                }
            }
            return mList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PageDataInfo.StyleList getStyleList() {
        JSONObject paramsJson = new JSONObject();
        String url = URL_GET_STYLE_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_STYLE_LIST_WIFI[1]);
        return decodeStyleListRes(result);
    }

    private static PageDataInfo.StyleList decodeStyleListRes(String result) {
        return null;
    }

    public static PageDataInfo.ResultMessage submitNewOpus(JSONObject paramsJson) {
        String url = URL_CREATE_OUPS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_CREATE_OUPS_WIFI[1]);
        Log.i("lgh", "paramsJson:" + paramsJson + "    submitNewOpus result-->" + result);
        return decodeNuwOpusRes(result);
    }

    /**
     * Returns null unless the reply has code 200 and a non-empty "data". The result fields come
     * from nested paths inside "data".
     */
    private static PageDataInfo.ResultMessage decodeNuwOpusRes(String result) {
        PageDataInfo.ResultMessage rm = null;
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONQuery query = new JSONQuery(jsonObject.getString("data"));
                        rm = new PageDataInfo.ResultMessage();
                        rm.code = query.getInt("status.code");
                        rm.msg = query.getString("status.msg");
                        rm.text1 = query.getString("status.dynamic.attach.thapp_S2C_dialog.back_button_text");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rm;
    }

    public static PageDataInfo.FrameWorkUploadUrls getFrameWorkUploadUrls(JSONObject paramsJson) {

        PageDataInfo.FrameWorkUploadUrls urls = null;
        String url = URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[1]);
        if (!TextUtils.isEmpty(result)) {
            urls = new PageDataInfo.FrameWorkUploadUrls();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                // With a missing "code" or a code other than 200, an empty non-null object is
                // returned. Null comes back only for an empty reply or for code 200 without
                // "data". If parsing fails partway, the partly filled object is returned.
                if (mJsonObject.has("code")) {
                    if (mJsonObject.getInt("code") == 200) {
                        if (mJsonObject.has("data")) {
                            String mDataJsonStr = mJsonObject.getString("data");
                            if (!TextUtils.isEmpty(mDataJsonStr)) {
                                JSONObject mJson = new JSONObject(mDataJsonStr);
                                if (mJson.has("status")) {
                                    JSONObject statusJson = mJson.getJSONObject("status");
                                    if (statusJson.has("msg")) {
                                        urls.msg = statusJson.getString("msg");
                                    }
                                    if (statusJson.has("code")) {
                                        urls.code = statusJson.getInt("code");
                                    }
                                }
                                if (mJson.has("result")) {
                                    JSONObject resultJSONObject = mJson.getJSONObject("result");
                                    if (resultJSONObject.has("upload_file_url")) {
                                        urls.upload_file_url = resultJSONObject.getString("upload_file_url");
                                    }
                                    if (resultJSONObject.has("upload_image_url")) {
                                        urls.upload_image_url = resultJSONObject.getString("upload_image_url");
                                    }
                                    if (resultJSONObject.has("upload_user_icon_url")) {
                                        urls.upload_user_icon_url = resultJSONObject.getString("upload_user_icon_url");
                                    }
                                    if (resultJSONObject.has("upload_user_icon_url_wifi")) {
                                        urls.upload_user_icon_url_wifi = resultJSONObject.getString("upload_user_icon_url_wifi");
                                    }

                                }
                            }

                        } else {
                            urls = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return urls;


    }


    @Deprecated
    public static PageDataInfo.UploadAvatar postUserIcon(JSONObject paramsJson, String uploadKey, String filePath, String contentType, HttpExecutor.HttpProgressListener listener) {
        JSONObject jsonObject = new JSONObject();
        // The URL lookup is sent an empty parameter object. The caller's paramsJson only goes with
        // the upload itself.
        PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
        String result = null;
        PageDataInfo.UploadAvatar avatar = null;
        if (frameWorkUploadUrls != null && !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url)) {
            String url = frameWorkUploadUrls.upload_user_icon_url;
            ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<>();
            HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
            postFile.name = uploadKey;
            postFile.file = filePath;
            postFile.fileContentType = contentType;
            postFiles.add(postFile);
            result = postFilesToService(url, paramsJson, postFiles, listener);
            avatar = decodeUpIconResultMessage(result);
        }

        return avatar;
    }

    /**
     * Returns null only for an empty reply. A reply that is not code 200, or that fails to parse,
     * gives an UploadAvatar with its fields left at defaults.
     */
    public static PageDataInfo.UploadAvatar decodeUpIconResultMessage(String result) {

        PageDataInfo.UploadAvatar mTip = null;
        if (!TextUtils.isEmpty(result)) {
            mTip = new PageDataInfo.UploadAvatar();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200 && mJsonObject.has("data")) {
                    String mDataJsonStr = mJsonObject.getString("data");
                    if (!TextUtils.isEmpty(mDataJsonStr)) {
                        JSONObject mJson = new JSONObject(mDataJsonStr);
                        if (mJson.has("ret_msg")) {
                            mTip.msg = mJson.getString("ret_msg");
                        }
                        if (mJson.has("ret_code")) {
                            mTip.code = mJson.getInt("ret_code");
                        }
                        if (mJson.has("ret_data")) {
                            JSONObject verifyCodeJs = mJson.getJSONObject("ret_data");
                            if (verifyCodeJs != null && verifyCodeJs.has("user_id")) {
                                mTip.userId = verifyCodeJs.getInt("user_id");
                            }
                            if (verifyCodeJs != null && verifyCodeJs.has("user_icon")) {
                                mTip.userIconUrl = verifyCodeJs.getString("user_icon");
                            }

                        }

                    }
                }
            } catch (JSONException e) {
            }

        }

        return mTip;
    }

    public static String postFilesToService(String url, JSONObject paramsJson, ArrayList<HttpExecutor.PostFile> files,
                                            HttpExecutor.HttpProgressListener listener) {
        JSONObject postJson = new JSONObject();
        try {
            // A null parameter object is replaced with an empty one, so the sign and the "param"
            // field are always built from a real object.
            if (paramsJson == null) {
                paramsJson = new JSONObject();
            }
            // The signature is an MD5 over the parameter JSON wrapped in fixed prefix and suffix
            // text. For a 32-character digest, the substring keeps characters 5 to 23, which is 19
            // characters. paramsJson must not change between signing here and being put under
            // "param" below, or the signed text and the sent text will differ.
            String param = "poco_" + paramsJson.toString() + "_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);

            postJson.put("version", Utils.getAppVersionNoSuffix(AppContext.activity()));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "sns_xmen_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);

            postJson.put("param", paramsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonString = postJson.toString();
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("req", jsonString));
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                HttpExecutor.PostFile file = files.get(i);
            }
        }

        HttpExecutor httpExecutor = new HttpExecutor();

        // The request envelope goes in a single form field named "req", and the files are sent
        // alongside it in the same POST.
        return httpExecutor.openUrl2(url, "POST", params, files, null, listener);
    }

    /*
    * Uploads the user icon to the rui xun upload server and returns the file url on success.*/
    public static String postUserIconVerRuixin(JSONObject paramsJson, String uploadKey, String filePath, String contentType, HttpExecutor.HttpProgressListener listener) {
        String s = null;
        String url,url_normal = Configure.getupload_user_icon_url();
        String url_wifi = Configure.getupload_user_icon_url_wifi();
        // Both configured URLs are needed. If either is empty, both are taken from the server
        // lookup, and the method returns null when that lookup gives no pair.
        if (TextUtils.isEmpty(url_normal)||TextUtils.isEmpty(url_wifi)) {
            JSONObject jsonObject = new JSONObject();
            PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
            if (frameWorkUploadUrls != null &&
                    !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url)&&
                    !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url_wifi)) {
                url_normal = frameWorkUploadUrls.upload_user_icon_url;
                url_wifi = frameWorkUploadUrls.upload_user_icon_url_wifi;
            }else
                return s;
        }
        JSONObject tempjs = new JSONObject();
        // For "a/b.jpg" this gives "jpg". With no dot, lastIndexOf returns -1, the start index
        // becomes 0, and the whole path is used as the extension.
        try {tempjs.put("file_ext",filePath.substring(filePath.lastIndexOf(".")+1,filePath.length()));
        } catch (JSONException e) {e.printStackTrace();
        }
        PageDataInfo.IMTokenInfo info = getIMTokenInfo(tempjs);
        if (info==null||TextUtils.isEmpty(info.tokenAll)||TextUtils.isEmpty(info.file_name))
            return s;
        // The token is stored before the upload because postFilesToServiceVerRuixin reads its
        // credentials back from Configure.
        Configure.setImTokenAll(info.tokenAll);
        url = url_normal;
        if (Utils.isWifi())
            url = url_wifi;
        HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
        postFile.name = uploadKey;
        postFile.file = filePath;
        postFile.fileName = info.file_name;
        postFile.fileContentType = contentType;
        String result = postFilesToServiceVerRuixin(url,paramsJson, postFile, listener);
        PageDataInfo.UploadAvatar res = decodeUpIconResultMessageVerRuixin(result);
        if (res==null)
            return s;
        // A file URL is returned only when the upload reply has code 0. Every other path returns
        // null.
        if (res.code==0)
            s  = info.file_url;
        return s;
    }

    public static PageDataInfo.UploadAvatar decodeUpIconResultMessageVerRuixin(String result) {
        PageDataInfo.UploadAvatar mTip = null;
        if (!TextUtils.isEmpty(result)) {
            mTip = new PageDataInfo.UploadAvatar();
            JSONQuery mJsonObject = new JSONQuery(result);
            mTip.code = mJsonObject.getInt("code");
            mTip.msg = mJsonObject.getString("message");
        }
        return mTip;
    }

    public static String postFilesToServiceVerRuixin(String urlStr, JSONObject paramsJson, HttpExecutor.PostFile file, HttpExecutor.HttpProgressListener listener) {
        String url;
        // The query string takes its credentials from the stored token, which may be refreshed
        // first. The caller has to have stored a token before this runs.
        JSONQuery jq = new JSONQuery(getIMTokenUsable());
        url = urlStr+"?identify="+jq.get("identify")+
                "&expire="+jq.get("expire")+
                "&access_key="+jq.getString("access_key")+
                "&access_token="+jq.getString("access_token");
        long time = System.currentTimeMillis()/1000;
        JSONObject requestJO = new JSONObject();
        JSONObject fileJsonObject = new JSONObject();
        try {
            fileJsonObject.put("key", file.fileName);
            requestJO.put("time",time);
            // The signed string is unescaped in the same way as the "data" field below, so the
            // signature covers the key text as it appears in the body. The same seconds value is
            // signed and sent as "time".
            String paramStr = StringEscapeUtils.unescapeJava(fileJsonObject.toString());
            requestJO.put("sign", ProtocolFormatUtils.getPocoUploadSHA1Str(time, paramStr));
            requestJO.put("params", fileJsonObject);
        } catch (JSONException e) { e.printStackTrace();}
        ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<>();
        postFiles.add(file);
        ArrayList<Pair<String,String>> params=new ArrayList<>();
        // Only "data" is sent as a form field. The file itself goes as the one multipart part,
        // named by uploadKey.
        params.add(new Pair<>("data",StringEscapeUtils.unescapeJava(requestJO.toString())));
        HttpExecutor httpExecutor = new HttpExecutor();
        return httpExecutor.openUrl2(url, "POST", params, postFiles, null, listener);
    }

    private static String getIMTokenUsable() {
        String s = "";
        try {
            JSONObject authJson = new JSONObject(Configure.getImTokenAll());
            if (authJson != null) {
                long expire = 0;
                if (authJson.has("expire"))
                    expire = Long.valueOf(authJson.getString("expire"));
                long currentTime = System.currentTimeMillis()/1000;
                long timeLim = expire - currentTime;
                // refresh the token when it expires within an hour
                if (timeLim < 3600) {
                    JSONObject postJson = new JSONObject();
                    PageDataInfo.IMTokenInfo info = getIMTokenInfo(postJson);
                    if (info!=null)
                        Configure.setImTokenAll(info.tokenAll);
                }
                s=(Configure.getImTokenAll());
            }
        } catch (JSONException e) {e.printStackTrace();}
        return s;
    }

    @Deprecated
    public static PageDataInfo.UploadFile postUserPortfolioV2(JSONObject paramsJson,
                                                              ArrayList<String> files, HttpExecutor.HttpProgressListener listener) {
        return postFileToPoco(paramsJson, files, listener);
    }

    @Deprecated
    public static PageDataInfo.UploadFile postFileToPoco(JSONObject paramsJson,
                                                              ArrayList<String> files, HttpExecutor.HttpProgressListener listener) {
        PageDataInfo.UploadFile file;
        // An empty or null file list returns an UploadFile with code 10 and makes no network call.
        // When no image upload URL is available, the method returns null.
        if (files==null||files.size()<=0) {
            file = new PageDataInfo.UploadFile();
            file.code = 10;
        }else {
            JSONObject jsonObject = new JSONObject();
            PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
            if (frameWorkUploadUrls != null && !TextUtils.isEmpty(frameWorkUploadUrls.upload_image_url)) {
                String url = frameWorkUploadUrls.upload_image_url;

                // The time stamp and random number are shared by all files in one call, and the
                // index i tells them apart. For random 42, file 1 and path "/sdcard/x.jpg", the
                // name is the 14-digit time followed by "421x.jpg". The random part is not
                // zero-padded, so its length varies from 1 to 4 digits.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String strDate = df.format(new Date());
                // A fixed locale keeps the digits in ASCII whatever the device locale is.
                String strRand = String.format(Locale.CHINA, "%d", ((int) (Math.random() * 10000)));

                ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    String filePath = files.get(i);
                    String strFileName;
                    if (filePath.lastIndexOf("/") != -1)
                        strFileName = strDate + strRand + i +
                                filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    else
                        strFileName = strDate + strRand + i;
                    HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
                    postFile.name = "upFile";
                    postFile.file = filePath;
                    postFile.fileName = strFileName;
                    postFiles.add(postFile);
                }
                String result = postFilesToServiceV2(url, paramsJson, postFiles, listener);
                file = decodeUpPortfolioMessageV2(result);
            } else {
                file = null;
            }
        }
        return file;

    }

	/**
	 * Each URL_ constant is a pair: index 0 is the path and index 1 is the HTTP method passed to
	 * getServiceJSON.
	 */
	/**
	 * 阿里云图片上传类
	 *
	 * @param files 图片路径
	 * @return AliyunUploadPhotoResultInfo
	 */
	public static PageDataInfo.AliyunUploadPhotoResultInfo uploadPhotoToAliyun(String files) {
		// The result has three states. Code 10 means the path was empty. A set portfolioUrl means
		// the upload succeeded. Null means the token was incomplete or the upload failed.
		PageDataInfo.AliyunUploadPhotoResultInfo resultUploadFire = null;
		if (TextUtils.isEmpty(files)) { // 文件不存在
			resultUploadFire = new PageDataInfo.AliyunUploadPhotoResultInfo();
			resultUploadFire.code = 10; //文件不存在或图片文件路径错误导致上传失败
		} else {
			String filePath = files;
			// lastIndexOf gives -1 when there is no dot, so the whole path becomes the "extension"
			// and then falls back to jpg. For example, "/sdcard/IMG.PNG" gives "png", while
			// "/sdcard/photo" and "/a.b/photo" both end up as "jpg".
			String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
			//后缀名目前有jpg/jpeg/png/gif四种
			if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")) {
				fileExt = "jpg";
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("file_ext", fileExt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//获取阿里云参数数据
			final PageDataInfo.AliyunInfo aliyunInfo = getAliyunInfo(jsonObject);
			// All four credential fields must be non-empty before a client is built. Otherwise the
			// method returns null without reporting.
			if (aliyunInfo != null && !TextUtils.isEmpty(aliyunInfo.access_key_id) &&
					!TextUtils.isEmpty(aliyunInfo.access_key_secret) &&
					!TextUtils.isEmpty(aliyunInfo.security_token) &&
					!TextUtils.isEmpty(aliyunInfo.bucket_name)) { // aliyunInfo获取成功且返回Token相关信息完整
				OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
					@Override
					public OSSFederationToken getFederationToken() {
						long expiration = System.currentTimeMillis() / 1000;
						return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, expiration);
					}
				};
				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
				conf.setSocketTimeout(15 * 1000); // socket超时15秒
				conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
				conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
				OSSLog.enableLog(); // enables OSS log
				// The server sends the endpoint as a bare host, and the scheme is added here.
				final OSSClient oss = new OSSClient(AppContext.activity().getApplicationContext(), "https://" + aliyunInfo.endpoint, credentialProvider, conf);
				String fileName = aliyunInfo.file_name;
				// The fallback name is 14 timestamp digits, then 0 to 9999 with no zero padding,
				// then the original extension with its dot and case. For example, "x.PNG" with
				// random 42 gives the timestamp, then "42.PNG". This extension is not the
				// normalised fileExt sent to the server.
				if (TextUtils.isEmpty(fileName)) { // 没有指定图片名称，以时间戳和随机数组成图片名称
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					String strDate = df.format(new Date());
					String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));
					if (filePath.lastIndexOf(".") != -1) {
						fileName = strDate + strRand + filePath.substring(filePath.lastIndexOf("."), filePath.length());
					} else {
						fileName = strDate + strRand;
					}
				}
				PutObjectSamples.AliyunUploadStatisInfo statisInfo = new PutObjectSamples(oss, aliyunInfo.bucket_name, fileName, filePath).putObjectFromLocalFile();
				//图片上传成功或者上传失败都上报上传结果
				JSONObject aliyunStatisParams = new JSONObject();
				// The report is sent whether the upload succeeded or failed. State 1 means success
				// and 2 means failure. On failure, "common" joins both exception messages, and
				// string concatenation turns a null message into "null".
				try {
					aliyunStatisParams.put("state", statisInfo.success ? 1 : 2);
					aliyunStatisParams.put("url", aliyunInfo.file_url);
					aliyunStatisParams.put("user_id", Configure.getLoginUid());
					aliyunStatisParams.put("token", aliyunInfo.security_token);
					aliyunStatisParams.put("request_id", statisInfo.success ? statisInfo.requestId : "no request_id when upload failed");
					aliyunStatisParams.put("common", statisInfo.success ? "success" : statisInfo.clientExceptionMessage + " " + statisInfo.serviceExceptionMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendAliyunUploadState(aliyunStatisParams);
				if (statisInfo.success) { //上传成功
					// The returned URL is the server's file_url, not anything built from the local
					// fileName.
					resultUploadFire = new PageDataInfo.AliyunUploadPhotoResultInfo();
					resultUploadFire.portfolioUrl = aliyunInfo.file_url;
				}
			}
		}
		return resultUploadFire;
	}

	/**
	 * 上报图片上传结果
	 */
	public static void sendAliyunUploadState(JSONObject params) {
		String url = URL_ALIYUN_UPLOAD_STATIS[0];
		String result = getServiceJSON(url, params, URL_ALIYUN_UPLOAD_STATIS[1]);
		Log.v("aliyunStatis", "aliyunStatis--->" + result);
	}
	/**
	 * 获取阿里云相关信息
	 *
	 * @param paramsJson 提交给服务器的参数
	 *                   例：{"file_ext":"jpg"}
	 * @return
	 */
	public static PageDataInfo.AliyunInfo getAliyunInfo(JSONObject paramsJson) {
		PageDataInfo.AliyunInfo aliyunInfo = null;
		String url = URL_GET_ALIYUN_TOKEN[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_ALIYUN_TOKEN[1]);
		// Returns null when the response is empty or its result field is empty.
		if (!TextUtils.isEmpty(result)) {
			aliyunInfo = new PageDataInfo.AliyunInfo(result);
			try {
				if (!TextUtils.isEmpty(aliyunInfo.result)) {
					JSONObject resultJSONObject = new JSONObject(aliyunInfo.result);
					if (resultJSONObject.has("access_key_id")) {
						aliyunInfo.access_key_id = resultJSONObject.getString("access_key_id");
					}
					if (resultJSONObject.has("access_key_secret")) {
						aliyunInfo.access_key_secret = resultJSONObject.getString("access_key_secret");
					}
					if (resultJSONObject.has("security_token")) {
						aliyunInfo.security_token = resultJSONObject.getString("security_token");
					}
					if (resultJSONObject.has("expire_in")) {
						aliyunInfo.expire_in = resultJSONObject.getString("expire_in");
					}
					if (resultJSONObject.has("bucket_name")) {
						aliyunInfo.bucket_name = resultJSONObject.getString("bucket_name");
					}
					if (resultJSONObject.has("file_name")) {
						aliyunInfo.file_name = resultJSONObject.getString("file_name");
					}
					if (resultJSONObject.has("endpoint")) {
						aliyunInfo.endpoint = resultJSONObject.getString("endpoint");
					}
					if (resultJSONObject.has("img_endpoint")) {
						aliyunInfo.img_endpoint = resultJSONObject.getString("img_endpoint");
					}
					if (resultJSONObject.has("file_url")) { // 图片url
						aliyunInfo.file_url = resultJSONObject.getString("file_url");
					}
					if (resultJSONObject.has("file_url_thumbnail")) { // 图片缩略图 wxh
						aliyunInfo.file_url_thumbnail = resultJSONObject.getString("file_url_thumbnail");
					}
					if (resultJSONObject.has("file_url_thumbnail_640")) {
						aliyunInfo.file_url_thumbnail_640 = resultJSONObject.getString("file_url_thumbnail_640");
					}
					if (resultJSONObject.has("file_base_name_arr")) {
						JSONArray jsonArray = resultJSONObject.getJSONArray("file_base_name_arr");
						// Reading stops at the first empty or missing entry, so ["a","","c"] keeps
						// only "a". The same rule applies to file_base_name_url_arr.
						for (int i = 0, length = jsonArray.length(); i < length; i++) {
							String name = jsonArray.optString(i);
							if (!TextUtils.isEmpty(name)) {
								aliyunInfo.file_base_name_arr.add(name);
							} else {
								break;
							}
						}
					}
					if (resultJSONObject.has("file_base_name_url_arr")) {
						JSONArray jsonArray = resultJSONObject.getJSONArray("file_base_name_url_arr");
						for (int i = 0, length = jsonArray.length(); i < length; i++) {
							String name = jsonArray.optString(i);
							if (!TextUtils.isEmpty(name)) {
								aliyunInfo.file_base_name_url_arr.add(name);
							} else {
								break;
							}
						}
					}
				} else {
					aliyunInfo = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return aliyunInfo;
	}

	@Deprecated
	public static PageDataInfo.UploadFile decodeUpPortfolioMessageV2(String result) {
		PageDataInfo.UploadFile resultPortfolioMessage = null;
		if (!TextUtils.isEmpty(result)){
			// A non-empty response always yields an object, even when parsing fails. Only the
			// first element of each URL array is kept.
			resultPortfolioMessage = new PageDataInfo.UploadFile();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")){
					resultPortfolioMessage.code = mJsonObject.getInt("code");
				}
				if(mJsonObject.has("message")){
					resultPortfolioMessage.msg = mJsonObject.getString("message");
				}
				if (mJsonObject.has("url")){  // 返回文件的服务器路径集合1
					resultPortfolioMessage.portfolioUrl = mJsonObject.getJSONArray("url").optString(0);
				}
				if (mJsonObject.has("url_nocdn")){ // 返回文件的服务器路径集合2
					resultPortfolioMessage.coverImgUrl = mJsonObject.getJSONArray("url_nocdn").optString(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultPortfolioMessage;
	}

	@Deprecated
	public static String postFilesToServiceV2(String url, JSONObject paramsJson,
			ArrayList<HttpExecutor.PostFile> files, HttpExecutor.HttpProgressListener listener) {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// All parameters travel as one form field, "params", holding the JSON text. paramsJson
		// must not be null.
		params.add(new Pair<String, String>("params", paramsJson.toString()));
		HttpExecutor httpExecutor = new HttpExecutor();
		return httpExecutor.openUrl2(url, "POST", params, files, null, listener);
	}

	// 领取/获取阿里云信息 结束

	/**
	 * 关心列表加载
	 *
	 * @param paramsJson
	 * @return
	 */
	public static PageDataInfo.CareList getFriendCareListInfo(JSONObject paramsJson) {
		String url = URL_GET_FRIEND_CARE_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FRIEND_CARE_LIST_WIFI[1]);
		return decodeFriendCareListRes(result);
	}


	/**
	 * 获取兴趣标签列表
	 * @param paramsJson
	 * @return
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> getOpusTagsList(JSONObject paramsJson){
		String url = URL_GET_OPUS_TAGS_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_TAGS_LIST_WIFI[1]);
		return decodeOpusTagsDatas(result);
	}

	/**
	 * 获取兴趣标签列表 数据解析
	 * @param result
	 * @return
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> decodeOpusTagsDatas(String result){
		ArrayList<PageDataInfo.InterestTagInfo> datas = null;
		if (!TextUtils.isEmpty(result)){
			try {
				JSONObject mJsonObject = new JSONObject(result);
				//假如有数据 继续
				if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
					// Here "data" must be a nested JSON object; a JSON-encoded string in its place
					// throws and the method returns null. The care list parser below accepts
					// either form.
					JSONObject dataJson = mJsonObject.getJSONObject("data");
					//假如有体 继续
					if (dataJson.has("result") && !TextUtils.isEmpty(dataJson.getString("result"))) {
						// The list is created before the loop. A present but empty result gives an
						// empty list, while a missing data or result gives null.
						datas = new ArrayList<PageDataInfo.InterestTagInfo>();
						JSONArray tagJsonArray = new JSONArray(dataJson.getString("result"));
						int arrayLen = tagJsonArray.length();
						for (int i = 0; i < arrayLen; i++){
							JSONObject circleJson = (JSONObject) tagJsonArray.opt(i);
							PageDataInfo.InterestTagInfo info = new PageDataInfo.InterestTagInfo();
							// Each entry is added before its fields are filled. A parse error
							// partway returns the entries read so far, including a partly filled
							// last one.
							datas.add(info);
							if (circleJson.has("atag_id") && !TextUtils.isEmpty(circleJson.getString("atag_id"))){
								info.tagId = circleJson.getString("atag_id");
							}
							if (circleJson.has("name") && !TextUtils.isEmpty(circleJson.getString("name"))){
								info.tagName = circleJson.getString("name");
							}
							if (circleJson.has("img_url")) {
								info.bgIcon = circleJson.getString("img_url");
							}
							if (circleJson.has("logo")) {
								info.preIcon = circleJson.getString("logo");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	/**
	 * 关心列表数据解析
	 *
	 * @param result
	 * @return
	 */
	private static PageDataInfo.CareList decodeFriendCareListRes(String result) {
		if (!TextUtils.isEmpty(result)) {
			PageDataInfo.CareList mCareList = new PageDataInfo.CareList();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// Any code other than 200, or a missing data or result, returns a CareList whose
				// mCareList is still null. Only an empty input or a JSON error returns null.
				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
						// Parsing getString output accepts "data" either as a nested object or as
						// a JSON-encoded string.
						JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));
						if (mJsonObject1.has("result") && !TextUtils.isEmpty(mJsonObject1.getString("result"))) {
							JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));
							//假如数据部分存在并且不为空 继续
							mCareList.mCareList = new ArrayList<PageDataInfo.FriendInfo>();
							for (int i = 0; i < mLocationArr.length(); i++) {
								JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
								PageDataInfo.FriendInfo mInfo = new PageDataInfo.FriendInfo();
								//uid
								if (mLocationJson.has("user_id")) {
									mInfo.userId = mLocationJson.getString("user_id");
								}
								//头像地址
								if (mLocationJson.has("avatar")) {
									mInfo.userIcon = mLocationJson.getString("avatar");
								}
								//用户昵称
								if (mLocationJson.has("nickname")) {
									mInfo.nickname = mLocationJson.getString("nickname");
								}
								//用户签名
								if (mLocationJson.has("signature")) {
									mInfo.signature = mLocationJson.getString("signature");
								}
								//用户性别
								if (mLocationJson.has("sex")) {
									mInfo.userSex = mLocationJson.getString("sex");
								}
								//用户等级
								if (mLocationJson.has("user_level")) {
									// user_level must be numeric. A non-numeric value throws, and
									// the whole list becomes null.
									mInfo.userLv = mLocationJson.getInt("user_level");
								}
								//关注状态
								if (mLocationJson.has("follow_state")) {
									mInfo.state = mLocationJson.getString("follow_state");
								}
								// ui is parsed the same way, so it may be an object or a
								// JSON-encoded string. Only its text field is read.
								if (mLocationJson.has("ui") && !TextUtils.isEmpty(mLocationJson.getString("ui"))) {
									JSONObject uiJson = new JSONObject(mLocationJson.getString("ui"));
									if (uiJson.has("text")) {
										mInfo.text = uiJson.getString("text");
									}
								}
								mCareList.mCareList.add(mInfo);
							}
						}
					}
				}

				return mCareList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 取消关注
	 *
	 * @param paramsJson 参数Json string
	 * @return ResultMessage
	 */
	public static PageDataInfo.ResultMessage toCancelCare(JSONObject paramsJson) {

		String url = URL_DELETE_FOLLOW_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_FOLLOW_WIFI[1]);
		return decodeAddCareRes(result);

	}


	/**
	 * 取消关心 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static boolean decodeCancelCareRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result") && (jsonObject1.getString("result").equals("1"))) {
							return true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/*添加关注API*/

	/**
	 * 添加关注
	 *
	 * @param paramsJson 参数Json string
	 * @return ResultMessage
	 */
	public static PageDataInfo.ResultMessage toAddCare(JSONObject paramsJson) {
		String url = URL_ADD_FOLLOW_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_ADD_FOLLOW_WIFI[1]);
		Log.i("lgh", "resultjijiajia1:" + result);
		return decodeAddCareRes(result);

	}

	/**
	 * 添加关心 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static PageDataInfo.ResultMessage decodeAddCareRes(String result) {
		// Returns a message only when code is 200 and data is non-empty; every other outcome
		// returns null.
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						PageDataInfo.ResultMessage msg = new PageDataInfo.ResultMessage();
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						msg.code = query.getInt("status.code");
						msg.msg = query.getString("status.msg");
						msg.text1 = query.getString("result");
						return msg;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/*添加标签API*/

	/**
	 * 添加标签
	 *
	 * @param paramsJson 参数Json string
	 * @return boolean
	 */
	public static boolean toAddTag(JSONObject paramsJson) {
		String url = URL_ADD_USER_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_ADD_USER_TAG_WIFI[1]);
		return decodeAddTagRes(result);
	}

	/**
	 * 添加标签 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static boolean decodeAddTagRes(String result) {
		System.out.println("添加tag-result->" + result);
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						// org.json getString turns a numeric 1 into "1", so result may arrive as 1
						// or "1". Any other value counts as failure.
						if (jsonObject1.has("result") && (jsonObject1.getString("result").equals("1"))) {
							return true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/*删除标签API*/

	/**
	 * 删除标签
	 *
	 * @param paramsJson 参数Json string
	 * @return EditTagInfo
	 */
	public static PageDataInfo.EditTagInfo toDeleteTag(JSONObject paramsJson) {
		String url = URL_DELETE_USER_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_USER_TAG_WIFI[1]);
		return decodeDeleteTagRes(result);
	}

	/**
	 * 删除标签 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static PageDataInfo.EditTagInfo decodeDeleteTagRes(String result) {
		System.out.println("删除标签->" + result);
		PageDataInfo.EditTagInfo out = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			// An object is returned for any non-empty input. msg can be filled even when the
			// delete fails.
			out = new PageDataInfo.EditTagInfo();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("status")) {
							JSONObject object = new JSONObject(jsonObject1.getString("status"));
							if (object.has("msg")) {
								out.msg = object.getString("msg");
							}
						}
						if (jsonObject1.has("result") && (jsonObject1.getString("result").equals("1"))) {
							out.isSuccess = true;
							return out;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This line is reached on every path except the "1" result, including a JSON error.
			out.isSuccess = false;
		}
		return out;
	}

	/*粉丝API*/

	/**
	 * 粉丝列表
	 *
	 * @param paramsJson 参数Json string
	 * @return FansList
	 */
	public static PageDataInfo.FansList getFansListInfo(JSONObject paramsJson) {
		String url = URL_GET_FANS_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FANS_LIST_WIFI[1]);
		return decodeFansListRes(result);
	}

	/**
	 * Calls the server APIs and decodes the JSON replies into data objects.
	 */

    /**
     * Returns null only for an empty reply or a JSONException. A reply whose code is not 200, or
     * that lacks data or result, still yields a FansList, but its mFansList stays null, so callers
     * must check both.
     */
    private static PageDataInfo.FansList decodeFansListRes(String result) {
        if (TextUtils.isEmpty(result) == false) {
            PageDataInfo.FansList mFansList = new PageDataInfo.FansList();

            try {
                JSONObject mJsonObject = new JSONObject(result);

                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
                    if (mJsonObject.has("data") && (TextUtils.isEmpty(mJsonObject.getString("data")) == false)) {
                        // getString turns a nested object back into its JSON text, so data parses
                        // the same whether the server sends an object or a string holding one.
                        JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));

                        if (mJsonObject1.has("result") && (TextUtils.isEmpty(mJsonObject1.getString("result")) == false)) {
                            JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));

                            mFansList.mFansList = new ArrayList<PageDataInfo.FriendInfo>();

                            for (int i = 0; i < mLocationArr.length(); i++) {
                                // Each element is expected to be a JSON object; the cast does not
                                // check this.
                                JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
                                PageDataInfo.FriendInfo mInfo = new PageDataInfo.FriendInfo();

                                if (mLocationJson.has("user_id")) {
                                    mInfo.userId = mLocationJson.getString("user_id");
                                }
                                if (mLocationJson.has("avatar")) {
                                    mInfo.userIcon = mLocationJson.getString("avatar");
                                }
                                if (mLocationJson.has("nickname")) {
                                    mInfo.nickname = mLocationJson.getString("nickname");
                                }
                                if (mLocationJson.has("signature")) {
                                    mInfo.signature = mLocationJson.getString("signature");
                                }
                                if (mLocationJson.has("sex")) {
                                    mInfo.userSex = mLocationJson.getString("sex");
                                }
                                if (mLocationJson.has("user_level")) {
                                    // getInt also accepts a numeric string such as "3". Any other
                                    // value throws, and the catch below then drops the whole list,
                                    // not just this entry.
                                    mInfo.userLv = mLocationJson.getInt("user_level");
                                }
                                
                                if (mLocationJson.has("follow_state")) {
                                    mInfo.state = mLocationJson.getString("follow_state");
                                }
                                
                                // Only the text field of ui is kept; text stays unset when ui is
                                // absent or empty.
                                if (mLocationJson.has("ui") && (TextUtils.isEmpty(mLocationJson.getString("ui")) == false)) {
                                    JSONObject uiJson = new JSONObject(mLocationJson.getString("ui"));
                                    
                                    if(uiJson.has("text")){
                                        mInfo.text = uiJson.getString("text");
                                    }
                                }
                                
                                mFansList.mFansList.add(mInfo);
                            }
                        }
                    }
                }

                // Reached even when the code is not 200, so a failed request still returns a
                // non-null list object.
                return mFansList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the count as a string, exactly as the server sent it, or null on any failure;
     * callers convert it themselves.
     */
    public static String getFansCount(JSONObject paramsJson) {
        String url = URL_GET_FANS_COUNT_WIFI[0];

        String result = getServiceJSON(url, paramsJson, URL_GET_FANS_COUNT_WIFI[1]);

        return decodeGetFansCountRes(result);
    }
    
    private static String decodeGetFansCountRes(String result) {
        if ((result != null) && (TextUtils.isEmpty(result) == false)) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("code") && jsonObject.getInt("code")==200) {
                    if (jsonObject.has("data") && (TextUtils.isEmpty(jsonObject.getString("data")) == false)) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                        // getString coerces the value, so a numeric result such as 12 comes back
                        // as "12".
                        if (jsonObject1.has("result")) {
                            return jsonObject1.getString("result");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
	
	public static PageDataInfo.ResultMessage getVerityCodeVerSns(JSONObject paramsJson) {
		String url = URL_GET_VERIFY_CODE_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_VERIFY_CODE_WIFI[1], false);
		
		Log.d("cgfstag", "result--->" + result);

		return decodeResultMessage(result);
	}
	
	/**
	 * 注册，返回sns数据
	 */
	public static PageDataInfo.LoginInfo mobileRegisterVerSns(JSONObject paramsJson) {
		String url = URL_MOBILE_REGISTER_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_MOBILE_REGISTER_WIFI[1], false);
		
		// the reply holds login data, so only its length is logged
		Log.d("cgfstag", "result--->" + (result != null ? result.length() : 0));

		return ServiceUtils.decodeLoginResult(result);
	}
	
	/**
	 * 登录接口，返回sns数据
	 */
	public static PageDataInfo.LoginInfo login(JSONObject paramsJson) {
		String url = URL_LOGIN_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_LOGIN_WIFI[1], false);
		
		// the reply holds login data, so only its length is logged
		Log.d("cgfstag", "loginresult--->" + (result != null ? result.length() : 0));

		return ServiceUtils.decodeLoginResult(result);
	}
	
	public static PageDataInfo.ResultMessage getFindPasswordVerityCode(JSONObject paramsJson) {
		String url = URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[1]);

		return decodeResultMessage(result);
	}	
	
	/**
	 * The reset-password reply goes through the same decoder as register and login, so it must
	 * share their reply layout.
	 */
	public static PageDataInfo.LoginInfo getResetPassword(JSONObject paramsJson) {
		String url = URL_GET_RESET_PASSWORD_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_RESET_PASSWORD_WIFI[1]);

		return decodeLoginResult(result);
	}
	
	
	/** 发表评论 */
	public static PageDataInfo.CreateCmtResult toCreateComment(JSONObject paramsJson) {
		String url = URL_CREATE_COMMENT_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_CREATE_COMMENT_WIFI[1]);

		Log.i("lgh", "cmt result-->" + result);
		return decodeCreateCommentRes(result);
	}
	
	/**
	 * Returns null for an empty reply or when the constructor throws. Every Exception is caught,
	 * so if a later read fails, the object comes back holding only the fields set before that
	 * read.
	 */
	public static PageDataInfo.CreateCmtResult decodeCreateCommentRes(String result) {
		PageDataInfo.CreateCmtResult cmtres = null;
		if ((result != null) && (TextUtils.isEmpty(result) == false)) {
			try {
				cmtres = new PageDataInfo.CreateCmtResult(result);
				// cmtId and background are read only when the constructor leaves a non-empty
				// result; otherwise they keep their defaults.
				if (TextUtils.isEmpty(cmtres.result) == false) {
					JSONQuery query = new JSONQuery(cmtres.result);
					cmtres.cmtId = query.getString("cmt_id");
                    cmtres.background = query.getInt("background");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cmtres;
	}
	
	public static PageDataInfo.CommentList getCommentList(JSONObject paramsJson) {
		String url = URL_GET_COMMENT_LIST_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_COMMENT_LIST_WIFI[1]);

		return decodeCommentListRes(result);
	}
	

	
	/**
	 * Follows the same null rules as decodeFansListRes. It returns null only for empty input or a
	 * JSONException. Otherwise it returns a CommentList whose mCommentList stays null unless code
	 * is 200 and data.result is non-empty.
	 */
	private static PageDataInfo.CommentList decodeCommentListRes(String result) {
		
		if (TextUtils.isEmpty(result) == false) {
			PageDataInfo.CommentList mCommentList = new PageDataInfo.CommentList();

			try {
				JSONObject mJsonObject = new JSONObject(result);

				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data") && (TextUtils.isEmpty(mJsonObject.getString("data")) == false )) {
						// As in decodeFansListRes, data may arrive as a nested object or as a
						// string holding one; both parse here.
						JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));

						if (mJsonObject1.has("result") && (TextUtils.isEmpty(mJsonObject1.getString("result")) == false)) {
							JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));

							mCommentList.mCommentList = new ArrayList<PageDataInfo.CmtInfo>();

							for (int i = 0; i < mLocationArr.length(); i++) {
								JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
								PageDataInfo.CmtInfo mInfo = new PageDataInfo.CmtInfo();

								if (mLocationJson.has("user_id")) {
									mInfo.userId = mLocationJson.getString("user_id");
								}
								if (mLocationJson.has("avatar")) {
									mInfo.icon = mLocationJson.getString("avatar");
								}
								if (mLocationJson.has("art_id")) {
									mInfo.artId = mLocationJson.getString("art_id");
								}
								if (mLocationJson.has("cmt_id")) {
									mInfo.cmtId = mLocationJson.getString("cmt_id");
								}
								if (mLocationJson.has("content")) {
									mInfo.content = mLocationJson.getString("content");
								}
								if (mLocationJson.has("url")) {
									mInfo.url = mLocationJson.getString("url");
								}
								if (mLocationJson.has("add_time")) {
									mInfo.cmtTime = mLocationJson.getString("add_time");
								}
								
								if (mLocationJson.has("nickname")) {
									mInfo.nickName = mLocationJson.getString("nickname");
								}
								
								// Unlike ui and to_cmt_info, this key is not tested for an empty
								// value before it is parsed.
								if(mLocationJson.has("user_idents")){							
									JSONQuery iconFlagQuery = new JSONQuery(mLocationJson.getString("user_idents"));
									mInfo.kol = iconFlagQuery.getInt("kol");
								}
								
								if(mLocationJson.has("type")){
									mInfo.type = mLocationJson.getString("type");
								}
								
								//根据ui对象，构建界面的布局
								if (mLocationJson.has("ui") && (TextUtils.isEmpty(mLocationJson.getString("ui")) == false)) {
		                            JSONObject uiObj = new JSONObject(mLocationJson.getString("ui"));
		                            
		                            if(uiObj.has("del_btn") && (TextUtils.isEmpty(uiObj.getString("del_btn")) == false)){
                                        // uiCtl stays null for comments without a non-empty
                                        // del_btn, so readers of delBtnStatus must check it first.
                                        mInfo.uiCtl = new PageDataInfo.UiCtl();
		                                JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
		                                
		                                if(btnObj.has("is_show_status")){
		                                    mInfo.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
		                                }
                                        
                                        if(btnObj.has("name")){
                                            mInfo.uiCtl.delBtnName = btnObj.getString("name");
                                        }
		                            }
		                        }
								
								//解析to_cmt_info
                                if(mLocationJson.has("to_cmt_info") && (TextUtils.isEmpty(mLocationJson.getString("to_cmt_info")) == false)){
                                    // toCmtInfo is set only when to_cmt_info is present and
                                    // non-empty; otherwise it stays null.
                                    mInfo.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
                                    
                                    JSONObject toCmtInfoObj = new JSONObject(mLocationJson.getString("to_cmt_info"));
                                    if(toCmtInfoObj.has("cmt_id")){
                                        mInfo.toCmtInfo.cmtId = toCmtInfoObj.getString("cmt_id");
                                    }
                                    
                                    if(toCmtInfoObj.has("user_id")){
                                        mInfo.toCmtInfo.userId = toCmtInfoObj.getString("user_id");
                                    }
                                    
                                    if(toCmtInfoObj.has("nickname")){
                                        mInfo.toCmtInfo.nickName = toCmtInfoObj.getString("nickname");
                                    }
                                    
                                    if(toCmtInfoObj.has("content")){
                                        mInfo.toCmtInfo.content = toCmtInfoObj.getString("content");
                                    }
                                    
                                    if(toCmtInfoObj.has("add_time")){
                                        mInfo.toCmtInfo.cmtTime = toCmtInfoObj.getString("add_time");
                                    }
                                }
								
								mCommentList.mCommentList.add(mInfo);

							}
						}
					}
				}

				return mCommentList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage deleteOpus(JSONObject paramsJson) {
		String url = URL_DELETE_OPUS_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_DELETE_OPUS_WIFI[1]);

		return decodeDeleteOpusRes(result);
	}
	
	/**
	 * Returns null unless the outer code is 200. On success, code and msg come from data.status,
	 * so a 200 reply can still carry a failing inner code. No empty check is made, so an empty
	 * reply ends up in the catch and yields null.
	 */
	private static PageDataInfo.ResultMessage decodeDeleteOpusRes(String result) {
		PageDataInfo.ResultMessage rm = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
				JSONQuery query = new JSONQuery(jsonObject.getString("data"));
				rm = new PageDataInfo.ResultMessage();
				rm.code = query.getInt("status.code");
				rm.msg = query.getString("status.msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rm;
	}
	
	
	public static PageDataInfo.OpusDetailData getOpusDetailPageData(JSONObject paramsJson) {
		String url = URL_GET_OPUS_DETAIL_PAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DETAIL_PAGE_WIFI[1]);
		return decodeOpusDetailPageDataRes(result);
	}
	
	/**
	 * Catches every Exception and returns whatever was filled before the failure. An error while
	 * reading article can leave opusInfo half set and cmtInfos null, even when cmt_list was
	 * present.
	 */
	private static PageDataInfo.OpusDetailData decodeOpusDetailPageDataRes(String result) {
		PageDataInfo.OpusDetailData data = null;
		
		try{
			if(TextUtils.isEmpty(result)){
				data = null;
			}else{
				data = new PageDataInfo.OpusDetailData(result);
				// data.result must hold the JSON text of an object; its article and cmt_list keys
				// are both optional.
				JSONObject artObj = new JSONObject(data.result);
				if (artObj.has("article") && (TextUtils.isEmpty(artObj.getString("article")) == false)) {
					data.opusInfo = new PageDataInfo.OpusInfo();
					JSONQuery aq = new JSONQuery(artObj.getString("article"));
                    data.opusInfo.artId = aq.getString("art_id");
                    data.opusInfo.userId = aq.getString("user_id");
                    data.opusInfo.releaseTime = aq.getString("add_time");
                    data.opusInfo.bigImage = aq.getString("cover_img_url");
                    data.opusInfo.smallImage = aq.getString("cover_img_url_145");
                    data.opusInfo.come_from_str = aq.getString("come_from_str");
                    data.opusInfo.come_from_id = aq.getInt("come_from_id");
                    data.opusInfo.isLongImage = aq.getInt("cover_img_islong");
                    data.opusInfo.width = aq.getInt("cover_img_width");
                    data.opusInfo.height = aq.getInt("cover_img_height");
                    data.opusInfo.textContent = aq.getString("content");
                    data.opusInfo.likeCount = aq.getString("stats.like_count");
                    data.opusInfo.commentCount = aq.getString("stats.cmt_count");
                    data.opusInfo.shareCount = aq.getString("stats.hit_count");
                    data.opusInfo.isLike = aq.getInt("actions.is_like");
                    
					// Unlike the comment lists, the opus always gets a UiCtl, with delBtnStatus
					// taken from actions.is_del.
					data.opusInfo.uiCtl = new PageDataInfo.UiCtl();
					data.opusInfo.uiCtl.delBtnStatus = aq.getString("actions.is_del");
                    
                    // user_info is only tested for emptiness here; each of its fields is then read
                    // by its own path.
                    if(TextUtils.isEmpty(aq.getString("user_info")) == false){
                        data.opusInfo.userInfo = new PageDataInfo.UserInfo();
                        data.opusInfo.userInfo.userName = aq.getString("user_info.nickname");
                        data.opusInfo.userInfo.nickName = aq.getString("user_info.nickname");
                        data.opusInfo.userInfo.gender = aq.getString("user_info.sex");
                        data.opusInfo.userInfo.picture = aq.getString("user_info.avatar");
                        data.opusInfo.userInfo.isKol = aq.getInt("user_info.user_idents.kol");
                        
                        data.opusInfo.userImage = aq.getString("user_info.avatar");
                        data.opusInfo.username = aq.getString("user_info.nickname");
                    }
                    
                    if(TextUtils.isEmpty(aq.getString("source_img_url")) == false){
                        JSONArray imgArr = new JSONArray(aq.getString("source_img_url"));
                        // The array is sized to the JSON array, so "[]" gives a zero-length
                        // imgUrls. It stays null only when the string itself is empty.
                        data.opusInfo.imgUrls = new String[imgArr.length()];
                        for(int i=0; i<imgArr.length(); i++){
                            // toString keeps non-string entries as their JSON text; for example, a
                            // number 5 becomes "5".
                            data.opusInfo.imgUrls[i] = imgArr.get(i).toString();
                        }
                    }
                    
                    if(TextUtils.isEmpty(aq.getString("img_url_640")) == false){
                        JSONArray imgArr = new JSONArray(aq.getString("img_url_640"));
                        // Same sizing rule as imgUrls: "[]" gives a zero-length array, and an
                        // empty string leaves it null.
                        data.opusInfo.imgUrls_640s = new String[imgArr.length()];
                        for(int i=0; i<imgArr.length(); i++){
                            data.opusInfo.imgUrls_640s[i] = imgArr.get(i).toString();
                        }
                    }
                    
                    if(TextUtils.isEmpty(aq.getString("location_info")) == false){
                        data.opusInfo.loca_summary = aq.getString("location_info.loca_summary");
                        data.opusInfo.longitude = aq.getString("location_info.longitude");
                        data.opusInfo.latitude = aq.getString("location_info.latitude");
                        data.opusInfo.loca_description = aq.getString("location_info.loca_description");
                    }
					
					if(TextUtils.isEmpty(aq.getString("share_info")) == false){
						data.opusInfo.shareInfo = new PageDataInfo.ShareInfo2();
						data.opusInfo.shareInfo.type = aq.getString("share_info.type");
						data.opusInfo.shareInfo.other_title = aq.getString("share_info.other_title");
						data.opusInfo.shareInfo.other_text = aq.getString("share_info.other_text");
						data.opusInfo.shareInfo.share_img_url = aq.getString("share_info.share_img_url");
						data.opusInfo.shareInfo.avatar = aq.getString("share_info.avatar");
						data.opusInfo.shareInfo.name = aq.getString("share_info.nickname");
						data.opusInfo.shareInfo.content = aq.getString("share_info.content");
						
						if(TextUtils.isEmpty(aq.getString("share_info.qr_code_info")) == false){
							data.opusInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
							data.opusInfo.shareInfo.qr_code_info.qr_code_url = aq.getString("share_info.qr_code_info.qr_code_url");
							data.opusInfo.shareInfo.qr_code_info.app_name = aq.getString("share_info.qr_code_info.app_name");
							data.opusInfo.shareInfo.qr_code_info.text1 = aq.getString("share_info.qr_code_info.text1");
							data.opusInfo.shareInfo.qr_code_info.text2 = aq.getString("share_info.qr_code_info.text2");
						}
					}
                    
                    if(TextUtils.isEmpty(aq.getString("reply")) == false){
                        
                        // A reply that is not a JSON array throws here and lands in the outer
                        // catch, which also skips cmt_list below.
                        JSONArray replyArr = new JSONArray(aq.getString("reply"));
                        data.opusInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
                        
                        for(int i=0; i<replyArr.length(); i++){
                            // Each reply entry is turned back into text so JSONQuery can read it
                            // by path. Reply entries set no cmtTime, kol, uiCtl or toCmtInfo,
                            // unlike cmt_list entries.
                            JSONQuery repQuery = new JSONQuery(replyArr.opt(i).toString());
                            PageDataInfo.CmtInfo info = new PageDataInfo.CmtInfo();
                            
                            info.artId = repQuery.getString("art_id");
                            info.userId = repQuery.getString("user_id");
                            info.nickName = repQuery.getString("nickname");
                            info.cmtId = repQuery.getString("cmt_id");
                            info.content = repQuery.getString("content");
                            info.url = repQuery.getString("url");
                            info.type = repQuery.getString("type");
                            info.icon = repQuery.getString("avatar");
                            info.background = repQuery.getInt("background");
                            data.opusInfo.cmtInfo.add(info);
                        }
                    }
				}
				
				// cmt_list is read whether or not article was present, so comments can be returned
				// without opusInfo.
				if (artObj.has("cmt_list") && (TextUtils.isEmpty(artObj.getString("cmt_list")) == false)) {
					data.cmtInfos = new ArrayList<PageDataInfo.CmtInfo>();
					JSONArray cmtArrs = new JSONArray(artObj.getString("cmt_list"));
					for(int i=0; i<cmtArrs.length(); i++){
						PageDataInfo.CmtInfo info = new PageDataInfo.CmtInfo();
						JSONQuery cmtq = new JSONQuery(cmtArrs.opt(i).toString());
						info.artId = cmtq.getString("art_id");
						info.userId = cmtq.getString("user_id");
						info.nickName = cmtq.getString("nickname");
						info.cmtId = cmtq.getString("cmt_id");
						info.content = cmtq.getString("content");
						info.cmtTime = cmtq.getString("add_time");
						info.url = cmtq.getString("url");
						info.type = cmtq.getString("type");
						info.icon = cmtq.getString("avatar");
						info.background = cmtq.getInt("background");
						// Read as an int; a non-numeric kol stops the loop through the outer catch
						// and leaves the list holding only earlier entries.
						info.kol = cmtq.getInt("user_idents.kol");
						
                        //根据ui对象，构建界面的布局
						if(TextUtils.isEmpty(cmtq.getString("action")) == false){
                            info.uiCtl = new PageDataInfo.UiCtl();
                            info.uiCtl.delBtnStatus = cmtq.getString("action.del");
                        }
                        
                        if(TextUtils.isEmpty(cmtq.getString("to_cmt_info")) == false){
                            info.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
                            
                            info.toCmtInfo.userId = cmtq.getString("to_cmt_info.user_id");
                            info.toCmtInfo.cmtId = cmtq.getString("to_cmt_info.cmt_id");
                            info.toCmtInfo.nickName = cmtq.getString("to_cmt_info.nickname");
                            info.toCmtInfo.content = cmtq.getString("to_cmt_info.content");
                            info.toCmtInfo.cmtTime = cmtq.getString("to_cmt_info.add_time");
                        }

						data.cmtInfos.add(info);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static PageDataInfo.OpusInfo getOpusDetail(JSONObject paramsJson) {
		String url = URL_GET_OPUS_DETAIL_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DETAIL_WIFI[1]);

		return decodeOpusDetailRes(result);
	}


	
	/**
	 * Returns null for null or empty input and for any exception, including a ClassCastException
	 * from a non-object tag or reply entry. One malformed field therefore discards every field
	 * already read. A well-formed reply whose envelope code is not 200 still returns an OpusInfo,
	 * with all fields left at their defaults.
	 */
	private static PageDataInfo.OpusInfo decodeOpusDetailRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			PageDataInfo.OpusInfo mInfos = new PageDataInfo.OpusInfo();

			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						// Nested sections are read with getString and parsed again. This accepts
						// both an embedded object and a string that holds JSON text, because
						// getString on an object yields its JSON text.
						String mDataJsonStr = mJsonObject.getString("data");
						JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);

						// The envelope code of 200 only means the request reached the server. The
						// outcome of the operation itself is in data.status.code and
						// data.status.msg.
						if (mJsonObject1.has("status")
								&& !TextUtils.isEmpty(mJsonObject1.getString("status"))) {
							JSONObject statusObj = new JSONObject(mJsonObject1.getString("status"));

							if (statusObj.has("code")) {
								mInfos.code =  statusObj.getInt("code");
							}
							if (statusObj.has("msg")) {
								mInfos.msg =  statusObj.getString("msg");
							}
						}
						
						if (mJsonObject1.has("result")) {
							mDataJsonStr = mJsonObject1.getString("result");
							if (!TextUtils.isEmpty(mDataJsonStr)) {
								JSONObject jsonLocationObj = new JSONObject(mDataJsonStr);
								
								if (jsonLocationObj.has("art_id")) {
									mInfos.artId =  jsonLocationObj.getString("art_id");
								}
								if (jsonLocationObj.has("user_id")) {
									mInfos.userId =  jsonLocationObj.getString("user_id");
								}
								if (jsonLocationObj.has("content")) {
									mInfos.contentSource =  jsonLocationObj.getString("content");
								}
								if (jsonLocationObj.has("cover_img_url")) {
									mInfos.bigImage =  jsonLocationObj.getString("cover_img_url");
								}
								if (jsonLocationObj.has("source_img_url")) {
									// An absent key leaves imgUrls null, while an empty array
									// gives a zero-length array. toString keeps non-string entries
									// as their JSON text.
									JSONArray imgArr = new JSONArray(jsonLocationObj.getString("source_img_url"));
									mInfos.imgUrls = new String[imgArr.length()];
									for (int i = 0; i < imgArr.length(); i++) {
										mInfos.imgUrls[i] = imgArr.get(i).toString();
									}
								}
								if (jsonLocationObj.has("cover_img_height")) {
									mInfos.height =  jsonLocationObj.getInt("cover_img_height");
								}
								if (jsonLocationObj.has("cover_img_width")) {
									mInfos.width =  jsonLocationObj.getInt("cover_img_width");
								}
								if (jsonLocationObj.has("cover_img_islong")) {
									mInfos.isLongImage =  jsonLocationObj.getInt("cover_img_islong");
								}
								if (jsonLocationObj.has("img_url_640")) {
									JSONArray imgArr = new JSONArray(jsonLocationObj.getString("img_url_640"));
									mInfos.imgUrls_640s = new String[imgArr.length()];
									for (int i = 0; i < imgArr.length(); i++) {
										mInfos.imgUrls_640s[i] = imgArr.get(i).toString();
									}
								}
								if (jsonLocationObj.has("cover_img_url_145")) {
									mInfos.smallImage =  jsonLocationObj.getString("cover_img_url_145");
								}
								if (jsonLocationObj.has("add_time")) {
									mInfos.releaseTime =  jsonLocationObj.getString("add_time");
								}

								if (jsonLocationObj.has("come_from_id")) {
									// getInt also accepts a numeric string such as "3". A
									// non-numeric value throws and aborts the decode.
									mInfos.come_from_id =  jsonLocationObj.getInt("come_from_id");
								}

								if (jsonLocationObj.has("come_from_str")) {
									mInfos.come_from_str =  jsonLocationObj.getString("come_from_str");
								}

								if (jsonLocationObj.has("location_info")) {
									JSONQuery loc = new JSONQuery(jsonLocationObj.getString("location_info"));
									mInfos.loca_summary = loc.getString("loca_summary");
									mInfos.longitude = loc.getString("longitude");
									mInfos.latitude = loc.getString("latitude");
									mInfos.loca_description = loc.getString("loca_description");
								}


								if (jsonLocationObj.has("tags")
										&& !TextUtils.isEmpty(jsonLocationObj.getString("tags"))) {
									// The list exists, possibly empty, only when tags is present
									// and non-empty. Otherwise opusTag stays null.
									mInfos.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();
									
									JSONArray tagArr = new JSONArray(jsonLocationObj.getString("tags"));
									for (int i = 0; i< tagArr.length();i++) {
										PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
										
										JSONObject tagObj = (JSONObject)tagArr.opt(i);
										if (tagObj.has("id")) {
											tagInfo.tagId = tagObj.getString("id");
										}
										if (tagObj.has("name")) {
											tagInfo.tagName = tagObj.getString("name");
										}
										mInfos.opusTag.add(tagInfo);
									}	
								}
								if(jsonLocationObj.has("share_info") && !TextUtils.isEmpty(jsonLocationObj.getString("share_info"))){
									mInfos.shareInfo = new PageDataInfo.ShareInfo2();
									
									// shareInfo is created before its keys are read, so an empty
									// share_info object still yields a non-null shareInfo.
									JSONObject mShareInfoObj = new JSONObject(jsonLocationObj.getString("share_info"));
									if(mShareInfoObj.has("type"))
										mInfos.shareInfo.type = mShareInfoObj.getString("type");
									if(mShareInfoObj.has("share_img_url"))
										mInfos.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
									if(mShareInfoObj.has("avatar"))
										mInfos.shareInfo.avatar = mShareInfoObj.getString("avatar");
									if(mShareInfoObj.has("nickname"))
										mInfos.shareInfo.name = mShareInfoObj.getString("nickname");
									if(mShareInfoObj.has("other_text"))
										mInfos.shareInfo.other_text = mShareInfoObj.getString("other_text");
									if(mShareInfoObj.has("other_title"))
										mInfos.shareInfo.other_title = mShareInfoObj.getString("other_title");
									if(mShareInfoObj.has("content"))
										mInfos.shareInfo.content = mShareInfoObj.getString("content");
									
									if(mShareInfoObj.has("qr_code_info") && !TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))){
										mInfos.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
										
										JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
										if(mQrObj.has("version"))
											mInfos.shareInfo.qr_code_info.version = mQrObj.getString("version");
										if(mQrObj.has("qr_code_url"))
											mInfos.shareInfo.qr_code_info.qr_code_url = mQrObj.getString("qr_code_url");
										if(mQrObj.has("app_name"))
											mInfos.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
										if(mQrObj.has("text1"))
											mInfos.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
										if(mQrObj.has("text2"))
											mInfos.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
									}
								}
								if(jsonLocationObj.has("reply") && !TextUtils.isEmpty(jsonLocationObj.getString("reply"))){
									mInfos.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
									
									JSONArray replyArr = new JSONArray(jsonLocationObj.getString("reply"));
									for (int i = 0; i< replyArr.length();i++) {
										JSONObject replyObj = (JSONObject)replyArr.opt(i);
										PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
										if(replyObj.has("art_id"))
											cInfo.artId = replyObj.getString("art_id");
										if(replyObj.has("user_id"))
											cInfo.userId = replyObj.getString("user_id");
										if(replyObj.has("cmt_id"))
											cInfo.cmtId = replyObj.getString("cmt_id");
										// Keys missing from a reply leave those CmtInfo fields at
										// their defaults. The entry is still added, so list order
										// matches the server array.
										if(replyObj.has("nickname"))
											cInfo.nickName = replyObj.getString("nickname");
										if(replyObj.has("content"))
											cInfo.content = replyObj.getString("content");
										if(replyObj.has("type"))
											cInfo.type = replyObj.getString("type");
										if(replyObj.has("avatar"))
											cInfo.icon = replyObj.getString("avatar");
										if(replyObj.has("background"))
											cInfo.background = replyObj.getInt("background");
										mInfos.cmtInfo.add(cInfo);
									}
								}
								if(jsonLocationObj.has("user_info") && !TextUtils.isEmpty(jsonLocationObj.getString("user_info"))){
									JSONObject tagObj = new JSONObject(jsonLocationObj.getString("user_info"));
									// userInfo is created whenever user_info is non-empty.
									// nickname and avatar are stored on the opus itself, not in
									// userInfo.
									mInfos.userInfo = new PageDataInfo.UserInfo();
									if (tagObj.has("nickname")) {
										mInfos.username = tagObj.getString("nickname");
									}
									if (tagObj.has("avatar")) {
										mInfos.userImage = tagObj.getString("avatar");
									}
									if (tagObj.has("sex")) {
										mInfos.userInfo.gender = tagObj.getString("sex");
									}
									if (tagObj.has("level")) {
										mInfos.userInfo.level = tagObj.getString("level");
									}
									if (tagObj.has("user_idents")) {
										JSONQuery q = new JSONQuery(tagObj.getString("user_idents"));
										// If user_idents has no kol key, isKol receives whatever
										// JSONQuery.getInt returns for a missing path.
										mInfos.userInfo.isKol = q.getInt("kol");
									}
								}
								
								if(jsonLocationObj.has("stats") && !TextUtils.isEmpty(jsonLocationObj.getString("stats"))){
									JSONObject statsObj = new JSONObject(jsonLocationObj.getString("stats"));
									if(statsObj.has("like_count"))
										mInfos.likeCount = statsObj.getString("like_count");
									if(statsObj.has("cmt_count"))
										mInfos.commentCount = statsObj.getString("cmt_count");
									if(statsObj.has("hit_count"))
										mInfos.shareCount = statsObj.getString("hit_count");
								}
								
								if(jsonLocationObj.has("actions")){
									JSONObject mUserInfoJson = new JSONObject(jsonLocationObj.getString("actions"));
									if (mUserInfoJson.has("is_like")) {
										mInfos.isLike = mUserInfoJson.getInt("is_like");
									}
								}
								
								// uiCtl exists only when ui is non-empty. delBtn fields stay at
								// defaults unless del_btn is present and non-empty.
								if(jsonLocationObj.has("ui") && !TextUtils.isEmpty(jsonLocationObj.getString("ui"))){
									mInfos.uiCtl = new PageDataInfo.UiCtl();
									JSONObject uiObj = new JSONObject(jsonLocationObj.getString("ui"));
									if(uiObj.has("del_btn") && !TextUtils.isEmpty(uiObj.getString("del_btn"))){
										JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
										if(btnObj.has("is_show_status"))
											mInfos.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
										if(btnObj.has("name"))
											mInfos.uiCtl.delBtnName = btnObj.getString("name");
									}
								}
							}
						}
					}
				}
				// This line is reached only when no exception was thrown.
				return mInfos;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage deleteComment(JSONObject paramsJson) {
		String url = URL_DELETE_COMMENT_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_DELETE_COMMENT_WIFI[1]);
		return decodeDeleteCommentRes(result);
	}

	/**
	 * Returns null unless the envelope code is 200 and data is non-empty. A missing status still
	 * yields a message with default code and msg. Only JSONException is caught.
	 */
	private static PageDataInfo.ResultMessage decodeDeleteCommentRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					jsonObject = new JSONObject(jsonObject.getString("data"));

					PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
					if (jsonObject.has("status")
							&& !TextUtils.isEmpty(jsonObject
									.getString("status"))) {
						JSONObject statusObject = new JSONObject(
								jsonObject.getString("status"));
						if (statusObject.has("code"))
							message.code = statusObject.getInt("code");
						if (statusObject.has("msg"))
							message.msg = statusObject.getString("msg");
					}

					return message;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage addImgToDefaultAlbum(JSONObject paramsJson) {
		String url = URL_ADD_IMAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_ADD_IMAGE_WIFI[1]);
		return decodeaddImgToDefaultAlbumRes(result);
	}

	/**
	 * This decoder is shared by addImgToDefaultAlbum and deleteImage, which return the same
	 * envelope. The dotted paths are resolved by JSONQuery. text1 carries the raw result value.
	 */
	private static PageDataInfo.ResultMessage decodeaddImgToDefaultAlbumRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();

					JSONQuery query = new JSONQuery(
							jsonObject.getString("data"));
					message.code = query.getInt("status.code");
					message.msg = query.getString("status.msg");
					message.text1 = query.getString("result");

					return message;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage deleteImage(JSONObject paramsJson) {
		String url = URL_DELETE_IMAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_DELETE_IMAGE_WIFI[1]);
		return decodeaddImgToDefaultAlbumRes(result);
	}
	
	public static List<String> getUserAlbumImageList(JSONObject paramsJson) {
		String url = URL_USER_IMAGE_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_USER_IMAGE_LIST_WIFI[1]);
		return decodeUserAlbumImageListRes(result);
	}
	
	/**
	 * Returns null when the code is not 200, data is empty, result is absent, or parsing fails. An
	 * empty result array gives an empty list.
	 */
	private static List<String> decodeUserAlbumImageListRes(String result) {
		
		List<String> imgs = null;
		
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {

					jsonObject = new JSONObject(jsonObject.getString("data"));
					
					if (jsonObject.has("result")
							&& !TextUtils.isEmpty(jsonObject.getString("result"))) { 
						JSONArray resArr = new JSONArray(jsonObject.getString("result"));  
						imgs =  new ArrayList<String>();
						for(int i = 0; i < resArr.length(); i++) {
							// getString converts non-string elements to text rather than throwing.
							imgs.add(resArr.getString(i));
						}
					}
				}
				return imgs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * refreshingToken is true only while this call runs. The finally block clears it on the
	 * non-200 early return and on exceptions. Line 383 clears it when the result is empty and the
	 * try block never runs.
	 */
	public static PageDataInfo.TokenInfo refreshToken(JSONObject paramsJson) {
		refreshingToken = true;
		PageDataInfo.TokenInfo mTokenInfo = null;
		String url = URL_REFRESH_TOKEN_WIFI[0];
		String result = getServiceJSON(url, paramsJson,URL_REFRESH_TOKEN_WIFI[1]);
		
		if(!TextUtils.isEmpty(result)){
			try {
				JSONQuery mJsonObject = new JSONQuery(result);
				// A non-200 code returns null before any TokenInfo is built. msg comes from the
				// top-level message key, not from data.status.
				if(mJsonObject.getInt("code") != 200) {
					return null;
				}
				mTokenInfo = new PageDataInfo.TokenInfo();
				mTokenInfo.code = mJsonObject.getInt("code");
				mTokenInfo.msg = mJsonObject.getString("message");
				// An empty access_token leaves token at its default. expire_time and refresh_token
				// are assigned regardless.
				if(!TextUtils.isEmpty(mJsonObject.getString("data.result.access_token")))
					mTokenInfo.token = mJsonObject.getString("data.result.access_token");
				mTokenInfo.tokenExpireIn = mJsonObject.getString("data.result.expire_time");
				mTokenInfo.refreshToken = mJsonObject.getString("data.result.refresh_token");
				
			} catch (Exception e) {
				e.printStackTrace();
				mTokenInfo = null;
			}finally{
				refreshingToken = false;
			}
		}
		refreshingToken = false;
		return mTokenInfo;
	}
	
	public static PageDataInfo.FollowStateInfo getFollowState(JSONObject paramsJson) {
		String url = URL_GET_FOLLOW_STATE_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_GET_FOLLOW_STATE_WIFI[1]);
		Log.i("lgh", "" + result);
		return decodeFollowStateres(result);
	}

	/**
	 * info is built before the input check but is discarded for null or empty input, which returns
	 * null. Any other envelope code than 200 returns the empty info.
	 */
	private static PageDataInfo.FollowStateInfo decodeFollowStateres(String result) {
		PageDataInfo.FollowStateInfo info = new PageDataInfo.FollowStateInfo();
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					
					jsonObject = new JSONObject(jsonObject.getString("data"));
					if (jsonObject.has("result")
							&& !TextUtils.isEmpty(jsonObject.getString("result"))) { 
						
						jsonObject = new JSONObject(jsonObject.getString("result"));
						if (jsonObject.has("follow_state")){
							info.status = jsonObject.getString("follow_state");
						}
						if(jsonObject.has("follow_state_detail")){
							// These six keys are read without has() checks. If any one is missing,
							// getString throws JSONException and the whole decode returns null.
							// Unlike the other sections, follow_state_detail must be a JSON
							// object, not JSON text in a string.
							JSONObject mFollowOBJ = jsonObject.getJSONObject("follow_state_detail");
							
							info.state_text = mFollowOBJ.getString("state_text");
							info.destate_text = mFollowOBJ.getString("destate_text");
							info.state_seq = mFollowOBJ.getString("state_seq");
							info.state = mFollowOBJ.getString("state");
							info.destate = mFollowOBJ.getString("destate");
							info.explain = mFollowOBJ.getString("explain");
						}
						
						if(jsonObject.has("ui") && !TextUtils.isEmpty(jsonObject.getString("ui"))){
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("ui"));
							if(jsonObject2.has("text")){
								info.uiText = jsonObject2.getString("text");
							}
							if(jsonObject2.has("text2")){
								info.uiFansText = jsonObject2.getString("text2");
							}
						}
					}
				}
				return info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public static ArrayList<foodieData> getUserByTag(JSONObject paramsJson) {
		String url = URL_USER_BY_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_USER_BY_TAG_WIFI[1]);
		return docodeUserDataByTag(result);
	}

	/**
	 * Static request helpers. Each pairs a path constant with a response decoder, and each decoder
	 * reports failure as null or false instead of throwing.
	 */


    /**
     * Parses a user list out of the response. Returns null when the body is empty, "code" is
     * missing or not 200, "data" is missing or empty, or any step throws. Returns an empty list
     * when "data" has no "result" key, and otherwise one entry per array element, in array order.
     */
    private static ArrayList<foodieData> docodeUserDataByTag(String result) {

        ArrayList<foodieData> out = null;
        // The full response body is written to stdout.
        System.out.println("GetOneTag-result->" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");

                    if (resultCode == 200) {
                        if (mJsonObject.has("data")) {
                            String mDataJsonStr = mJsonObject.getString("data");
                            if (TextUtils.isEmpty(mDataJsonStr)) {
                                return null;
                            }

                            JSONObject mDataJson = new JSONObject(mDataJsonStr);

                            if (mDataJson.has("result")) {
                                out = new ArrayList<foodieData>();
                                JSONArray mResultArray = mDataJson
                                        .getJSONArray("result");
                                int len = mResultArray.length();
                                for (int i = 0; i < len; i++) {

                                    foodieData data = new foodieData();
                                    // The entry is added before its fields are filled, so if
                                    // parsing stops part way the entry is already in the list. The
                                    // catch below then drops the whole list anyway.
                                    out.add(data);
                                    // optJSONObject yields null for a non-object element, and the
                                    // has() call below then throws. The catch turns that into a
                                    // null result for the whole list.
                                    JSONObject dataJSONObject = mResultArray
                                            .optJSONObject(i);

                                    if (dataJSONObject.has("uid")) {
                                        data.userId = dataJSONObject.getString("uid");
                                    }
                                    if (dataJSONObject.has("user_idents")){
                                        JSONObject user_idents = dataJSONObject.getJSONObject("user_idents");
                                        if (user_idents.has("kol")){
                                            // "kol" must be numeric. It is read as an int and then
                                            // stored as its decimal string, so 1 becomes "1".
                                            data.kol = String.valueOf(user_idents.getInt("kol"));
                                        }
                                    }
                                    if (dataJSONObject.has("nickname")) {
                                        data.username = dataJSONObject
                                                .getString("nickname");
                                    }
                                    if (dataJSONObject.has("sex")) {
                                        data.sex = dataJSONObject.getString("sex");
                                    }
                                    if (dataJSONObject.has("signature")) {
                                        data.sign = dataJSONObject
                                                .getString("signature");
                                    }
                                    if (dataJSONObject.has("username")){
                                        // This runs after "nickname", so when both keys are
                                        // present "username" ends up in data.username.
                                        data.username = dataJSONObject.getString("username");
                                    }
                                    if (dataJSONObject.has("user_level")){
                                        data.level = dataJSONObject.getString("user_level");
                                    }
                                    if (dataJSONObject.has("location_name")){
                                        data.location_name = dataJSONObject.getString("location_name");
                                    }
                                    if (dataJSONObject.has("is_popup")){
                                        data.is_popup = dataJSONObject.getString("is_popup");
                                    }
                                    if(dataJSONObject.has("follow_state")){
                                        String status = dataJSONObject.getString("follow_state");
                                        data.follow_state = status;
                                        // "follow" and "both" set attention_state to true, and
                                        // "fans" and "none" set it to false. Any other value
                                        // leaves attention_state at the default of the new object.
                                        if("follow".equals(status)){
                                            data.attention_state = true;
                                        }
                                        if("both".equals(status)){
                                            data.attention_state = true;
                                        }
                                        if("fans".equals(status)){
                                            data.attention_state = false;
                                        }
                                        if("none".equals(status)){
                                            data.attention_state = false;
                                        }
                                    }
                                    if (dataJSONObject.has("ui")){
                                        // The cast throws if "ui" is not an object, and "text"
                                        // must exist inside it. Either failure makes the whole
                                        // result null.
                                        JSONObject jsonObject = (JSONObject) dataJSONObject.get("ui");
                                        data.text = jsonObject.getString("text");
                                    }
                                    if (dataJSONObject.has("img_show")) {
                                        JSONArray mImgArray = dataJSONObject
                                                .getJSONArray("img_show");
                                        int imgLen = mImgArray.length();
                                        data.imagedata = new String[imgLen];
                                        for (int j = 0; j < imgLen; j++) {
                                            data.imagedata[j] = mImgArray
                                                    .optString(j);
                                        }
                                    }
                                    // All six keys are read with getString, so an object that
                                    // lacks any of them makes the whole list null rather than a
                                    // partly filled detail.
                                    if (dataJSONObject
                                            .has("follow_state_detail")) {
                                        JSONObject mFollowOBJ = dataJSONObject
                                                .getJSONObject("follow_state_detail");
                                        data.follow_state_detail = new PageDataInfo.FollowDetail();
                                        data.follow_state_detail.state_text = mFollowOBJ
                                                .getString("state_text");
                                        data.follow_state_detail.destate_text = mFollowOBJ
                                                .getString("destate_text");
                                        data.follow_state_detail.state_seq = mFollowOBJ
                                                .getString("state_seq");
                                        data.follow_state_detail.state = mFollowOBJ
                                                .getString("state");
                                        data.follow_state_detail.destate = mFollowOBJ
                                                .getString("destate");
                                        data.follow_state_detail.explain = mFollowOBJ
                                                .getString("explain");
                                    }
                                    if (dataJSONObject.has("tags")) {
                                        JSONArray mTagsArray = dataJSONObject
                                                .getJSONArray("tags");
                                        data.tags = new ArrayList<PageDataInfo.UserTag>();
                                        int tagsLen = mTagsArray.length();
                                        // Each tag needs both "id" and "tag_name"; a missing one
                                        // throws and voids the whole list.
                                        for (int j = 0; j < tagsLen; j++) {
                                            JSONObject tagJSONObject = mTagsArray
                                                    .optJSONObject(j);
                                            PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
                                            userTag.tagId = tagJSONObject
                                                    .getString("id");
                                            userTag.tagName = tagJSONObject
                                                    .getString("tag_name");
                                            data.tags.add(userTag);
                                        }
                                    }

                                }
                            }

                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception discards the entries already built, so callers never get a partial
                // list.
                out = null;
            }
        }
        return out;
    }

	/**
	 * 添加用户标签
	 */
    public static PageDataInfo.ResultMessage addTagsNew(JSONObject paramsJson){

        String url = URL_ADD_TAGS_NEW_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_ADD_TAGS_NEW_WIFI[1]);
        Log.d("abcstag","result--->" + result);
        return docodeAddTagsResult(result);
    }

    public static PageDataInfo.ResultMessage addTags(JSONObject paramsJson) {

		String url = URL_ADD_TAGS_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_ADD_TAGS_WIFI[1]);
        Log.d("abcstag","result--->" + result);
		return docodeAddTagsResult(result);
	}

    /**
     * Returns null for an empty body, a non-200 code, a missing or empty "data", or any exception.
     * When "code" is missing entirely, or 200 comes with no "data", the result is also null
     * because out is never assigned.
     */
    private static PageDataInfo.ResultMessage docodeAddTagsResult(String result) {
        PageDataInfo.ResultMessage out = null;
        if (!TextUtils.isEmpty(result)) {
            try {

                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int code = mJsonObject.getInt("code");

                    if (code == 200) {
                        if (mJsonObject.has("data")) {
                            String mDataJsonStr = mJsonObject
                                    .getString("data");
                            if (TextUtils.isEmpty(mDataJsonStr)) {
                                return null;
                            }

                            JSONObject mDataJson = new JSONObject(
                                    mDataJsonStr);
                            out = new PageDataInfo.ResultMessage();
                            // "status" is required here and is read as a string, then parsed
                            // again. This accepts a nested object as well as a JSON text string,
                            // but a missing key throws and yields null.
                            JSONObject jsonObject =  new JSONObject(mDataJson.getString("status"));
                            if (jsonObject.has("code")) {
                                out.code = jsonObject.getInt("code");
                            }
                            if (jsonObject.has("msg")) {
                                out.msg = jsonObject.getString("msg");
                            }
                            // Only the deny URI is pulled from dynamic.attach; other keys in that
                            // object are ignored.
                            if (jsonObject.has("dynamic")) {
                                jsonObject = jsonObject.getJSONObject("dynamic");
                                if (jsonObject.has("attach")) {
                                    jsonObject = jsonObject.getJSONObject("attach");
                                    if (jsonObject.has("uri_of_auth_deny")) {
                                        out.attach = jsonObject.getString("uri_of_auth_deny");
                                    }
                                }
                            }

                        }

                    } else {
                        System.out.println("2");
                        // out is still null at this point, so a non-200 code returns null.
                        return out;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("1");
                return null;
            }
        }
        return out;
    }
	
	/**
	 * 首页获取标签
	 */
	public static ArrayList<PageDataInfo.HomePageTagData> getHomePageTagsService(JSONObject paramsJson) {

		String url = URL_GET_HOME_TAGS_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_HOME_TAGS_WIFI[1]);
		return docodeHomePageTagsResult(result);
	}

	/**
	 * Returns null on an empty body, a non-200 or missing code, an empty "data", or an exception.
	 * Returns an empty list when "data" has no "result", and returns null when 200 comes with no
	 * "data".
	 */
	private static ArrayList<PageDataInfo.HomePageTagData> docodeHomePageTagsResult(String result) {
		ArrayList<PageDataInfo.HomePageTagData> out = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int code = mJsonObject.getInt("code");

					if (code == 200) {
						if (mJsonObject.has("data")) {
							String mDataJsonStr = mJsonObject
									.getString("data");
							if (TextUtils.isEmpty(mDataJsonStr)) {
								return null;
							}

							JSONObject mDataJson = new JSONObject(
									mDataJsonStr);
							if (mDataJson.has("result")) {
								out = new ArrayList<PageDataInfo.HomePageTagData>();
								JSONArray resultJSONArray = mDataJson
										.getJSONArray("result");
								int len = resultJSONArray.length();
								for (int i = 0; i < len; i++) {
									// A non-object element gives null here and makes has() throw.
									// The catch then returns null for the whole call.
									JSONObject tagJSONObject = resultJSONArray.optJSONObject(i);
									PageDataInfo.HomePageTagData tagData = new PageDataInfo.HomePageTagData();
									out.add(tagData);
									if (tagJSONObject.has("utag_id")) {
										tagData.tagId = tagJSONObject
												.getString("utag_id");
									}

									if (tagJSONObject.has("name")) {
										tagData.tagName = tagJSONObject
												.getString("name");
									}

									if (tagJSONObject.has("tag_img")) {
										tagData.tag_img = tagJSONObject
												.getString("tag_img");
									}
									
								}
							}

						}

					} else {
						return out;
					}

				} else {
					return out;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return out;
	}

	
	/**
	 * 注册时获取标签
	 */
	public static PageDataInfo.RegisterPageTagInfo getRegisterTagList(JSONObject paramsJson) {

		String url = URL_GET_REGISTER_TAG_LIST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_REGISTER_TAG_LIST_WIFI[1]);
		Log.i("abcstag","result--->"+result);

		System.out.println("获取注册标签->" + result );

		return decodeResisterTagList(result);
	}

	/**
	 * Returns null unless the top-level code is 200. The tag list and UI fields are filled only
	 * when data.status.code is 0, so callers must check code before reading RegisterTags.
	 */
	private static PageDataInfo.RegisterPageTagInfo decodeResisterTagList(String result) {
		PageDataInfo.RegisterPageTagInfo mList = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jsonQuery = new JSONQuery(result);

			if (jsonQuery.getInt("code") == 200) {
				mList = new PageDataInfo.RegisterPageTagInfo();
				mList.code = jsonQuery.getInt("data.status.code");
				mList.msg = jsonQuery.getString("data.status.msg");
				
				if (mList.code == 0) {
					
					//"data.result.ui"
					mList.title = jsonQuery.getString("data.result.ui.title");
					mList.select = jsonQuery.getInt("data.result.ui.rules.select");
					
					//"data.result.tags"
					JSONQuery[] tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags");
					// A new list is created even if the tags array is empty, so on status code 0
					// RegisterTags is never null.
					mList.RegisterTags = new ArrayList<PageDataInfo.RegisterPageTagData>();
					for(JSONQuery itemJsonQuery : tagsJsonQuery){
						PageDataInfo.RegisterPageTagData tagData = new PageDataInfo.RegisterPageTagData();
						mList.RegisterTags.add(tagData);
						//"data.result.tags.name", "data.result.tags.utag_id","data.result.tags.tag_img","data.result.tags.style.id"
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
                        tagData.style_id = itemJsonQuery.getString("utag_id");
                        tagData.tag_img = itemJsonQuery.getString("tag_img");
						tagData.style_id = itemJsonQuery.getString("style.id");
					}
				}
				
			}
			
		}
		return mList;
	}

	public static PageDataInfo.RegisterPageTagInfoNew getRegisterTagListnew(JSONObject paramsJson) {

		String url = URL_GET_REGISTER_TAG_LIST_NEW_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_REGISTER_TAG_LIST_NEW_WIFI[1]);
		Log.i("abcstag","result--->"+result);

		System.out.println("获取注册标签->" + result );

		return decodeResisterTagListnew(result);
	}

	/**
	 * Same rules as the single-list decoder, except that tags are split into the "like" and "im"
	 * arrays. Both lists are built only when data.status.code is 0.
	 */
	private static PageDataInfo.RegisterPageTagInfoNew decodeResisterTagListnew(String result) {
		PageDataInfo.RegisterPageTagInfoNew mList = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jsonQuery = new JSONQuery(result);

			if (jsonQuery.getInt("code") == 200) {
				mList = new PageDataInfo.RegisterPageTagInfoNew();
				mList.code = jsonQuery.getInt("data.status.code");
				mList.msg = jsonQuery.getString("data.status.msg");

				if (mList.code == 0) {

					//"data.result.ui"
					mList.title = jsonQuery.getString("data.result.ui.title");
					mList.select = jsonQuery.getInt("data.result.ui.rules.select");

					//"data.result.tags.like"
					JSONQuery[] tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags.like");
					mList.mIlike = new ArrayList<PageDataInfo.RegisterPageTagData>();
					for(JSONQuery itemJsonQuery : tagsJsonQuery){
						PageDataInfo.RegisterPageTagData tagData = new PageDataInfo.RegisterPageTagData();
						mList.mIlike.add(tagData);
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
						tagData.tag_img = itemJsonQuery.getString("tag_img");
					}

					//"data.result.tags.im"
					tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags.im");
					mList.mIam = new ArrayList<PageDataInfo.RegisterPageTagData>();
					for(JSONQuery itemJsonQuery : tagsJsonQuery){
						PageDataInfo.RegisterPageTagData tagData = new PageDataInfo.RegisterPageTagData();
						mList.mIam.add(tagData);
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
						tagData.tag_img = itemJsonQuery.getString("tag_img");
					}
				}

			}

		}
		return mList;
	}


	public static PageDataInfo.ResultMessage reqChangePassword(JSONObject paramsJson) {
		String url = URL_REQ_CHANGE_PWD_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_REQ_CHANGE_PWD_WIFI[1]);

		return decodeChangePasswordRes(result);
	}

	/**
	 * Returns null on an empty body, a non-200 code, or a missing or empty "data". Only
	 * JSONException is caught here, and a parse failure after the message is created still returns
	 * that partly filled message.
	 */
	private static PageDataInfo.ResultMessage decodeChangePasswordRes(String result) {
		PageDataInfo.ResultMessage mResultMessage = null;

		if (null == result || TextUtils.isEmpty(result)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {

				if (jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					JSONQuery jQuery = new JSONQuery(
							jsonObject.getString("data"));

					mResultMessage = new PageDataInfo.ResultMessage();

					mResultMessage.code = jQuery.getInt("status.code");

					mResultMessage.msg = jQuery.getString("status.msg");

					// The popup text sits under status.dynamic.attach and is copied into text1.
					mResultMessage.text1 = jQuery
							.getString("status.dynamic.attach.req_after_popup_msg");

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultMessage;
	}


	/**
	 * 获取作品评论数量
	 */
	public static String getOpusCmtCount(JSONObject paramsJson) {
		String url = URL_GET_OPUS_CMT_COUNT_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_OPUS_CMT_COUNT_WIFI[1]);
		return decodeOpusCmtCountRes(result);
	}

	/**
	 * Returns the count as the server's string, or null whenever any level is missing or empty, or
	 * parsing fails. "data" and "result" are each read as strings and parsed again.
	 */
	private static String decodeOpusCmtCountRes(String result) {
		String opusCmtCount = null;

		if (null == result || TextUtils.isEmpty(result)) {
			return opusCmtCount;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.has("code") || jsonObject.getInt("code") != 200) {
				return opusCmtCount;
			}

			if (!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))) {
				return opusCmtCount;
			}

			JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

			if (!jsonObject1.has("result") || TextUtils.isEmpty(jsonObject1.getString("result"))) {
				return opusCmtCount;
			}

			// "result" must itself be a JSON object text; a plain value throws and the method
			// returns null.
			JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));

			if (!jsonObject2.has("count")) {
				return opusCmtCount;
			}

			opusCmtCount = jsonObject2.getString("count");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  opusCmtCount;
	}


	/**
	 * 发微薄
	 */
	public static PageDataInfo.CreatePost postCreatePost(JSONObject paramsJson) {
		String url = URL_CREATE_POST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_CREATE_POST_WIFI[1]);
		Log.i("xyztag","postCreatePost--------------------->"+result);
		return decodeCreatePostResult(result);
	}

	/**
	 * Unlike the other decoders, this returns a non-null CreatePost with default fields on a
	 * missing or non-200 code, an empty "data", or an exception. It returns null only for an empty
	 * body, or for a 200 response with no "data" key.
	 */
	public static PageDataInfo.CreatePost decodeCreatePostResult(String result){
		PageDataInfo.CreatePost mTips = null;
		if (!TextUtils.isEmpty(result)) {
			mTips = new PageDataInfo.CreatePost();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")
						&& mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data")) {
						String mDataJsonStr = mJsonObject.getString("data");
						if (TextUtils.isEmpty(mDataJsonStr)) {
							// An empty "data" gives back the empty object, not null.
							return mTips;
						}
						JSONObject mJson= new JSONObject(mDataJsonStr);

						if (mJson.has("status")){

							JSONObject statusJson = mJson.getJSONObject("status");
							if (statusJson.has("msg")){
								mTips.msg = statusJson.getString("msg");
							}
							if (statusJson.has("code")){
								mTips.code = statusJson.getInt("code");
							}
						}

						if (mJson.has("result")){
							JSONObject resultJSON = mJson.getJSONObject("result");
							if (resultJSON.has("thread_id")){
								mTips.thread_id = resultJSON.getString("thread_id");
							}
						}
					}else{
						// A 200 response with no "data" key gives null, so callers can tell it
						// apart from a failed code.
						mTips = null;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mTips;
	}



	public static PageDataInfo.ResultMessage postDeletePost(JSONObject paramsJson) {
		String url = URL_DELETE_POST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_DELETE_POST_WIFI[1]);
		return decodeResultMessage(result);
	}

	/**
	 * 回复微薄
	 */
	public static PageDataInfo.ResultMessage postCreateReplyPost(JSONObject paramsJson) {
		String url = URL_CREATE_REPLY_POST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_CREATE_REPLY_POST_WIFI[1]);
		return decodeResultMessage(result);
	}

	/**
	 * 访客统计，浏览个人主页
	 */
	public static boolean toVisitUser(JSONObject paramsJson) {
		String url = URL_TO_VISIT_USER_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_TO_VISIT_USER_WIFI[1]);

		return decodeToVisitUserRes(result);
	}

	/**
	 * Returns true only for code 200 and a data.result that reads as the string "true". A JSON
	 * boolean true also passes, since getString converts it to "true". Everything else, including
	 * parse errors, returns false.
	 */
	private static boolean decodeToVisitUserRes(String result) {

		if (null == result || TextUtils.isEmpty(result)) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);

			if (!jsonObject.has("code") || jsonObject.getInt("code") != 200) {
				return false;
			}

			if (!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))) {
				return false;
			}

			JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
			if (!jsonObject1.has("result") || !jsonObject1.getString("result").equals("true")) {
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 获取浏览我的访客量统计
	 */
	public static PageDataInfo.VisitSum getVisitSumStatistic(JSONObject paramsJson){
		String url = URL_GET_VISIT_SUM_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_VISIT_SUM_WIFI[1]);

		return decodeGetVisitSumStatisticRes(result);
	}

	/**
	 * Each URL_ constant is a two-element array: index 0 is the request path and index 1 is the HTTP
	 * method. The public methods pass both to getServiceJSON and then hand the raw text to a matching
	 * decoder.
	 */

	/**
	 * Returns null when the input is empty, the outer code is not 200, "data" is missing or empty,
	 * or parsing fails. The visit counts sit under "result" and the status under "status", both
	 * inside "data".
	 */
	private static PageDataInfo.VisitSum decodeGetVisitSumStatisticRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			// getString coerces a nested object to its JSON text, so reparsing it works whether
			// "data" arrives as an object or as a JSON-encoded string. The same pattern is used in
			// every decoder below.
			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));
				JSONQuery query = new JSONQuery(jsonObject);
				PageDataInfo.VisitSum visitSum = new PageDataInfo.VisitSum();
				visitSum.code = query.getInt("status.code");
				visitSum.msg = query.getString("status.msg");
				visitSum.today = query.getString("result.today");
				visitSum.all = query.getString("result.all");
				return visitSum;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static List<PageDataInfo.VisitorList> getVisitorList(JSONObject paramsJson)
	{
		String url = URL_GET_VISITOR_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_VISITOR_LIST_WIFI[1]);
		return decodeGetVisitorListRes(result);
	}

	/**
	 * The result is null only for empty input or a JSONException. A non-200 code or a missing
	 * "result" gives an empty list, so callers can tell a failed parse from a reply with no
	 * visitors.
	 */
	private static List<PageDataInfo.VisitorList> decodeGetVisitorListRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;

		List<PageDataInfo.VisitorList> list = new ArrayList<PageDataInfo.VisitorList>();

		try
		{
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));

				if (jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result")))
				{
					JSONArray resArr = new JSONArray(jsonObject.getString("result"));
					for (int i = 0; i < resArr.length(); i++)
					{
						PageDataInfo.VisitorList visitorList = new PageDataInfo.VisitorList();
						// The cast assumes every entry is an object. A non-object entry throws
						// ClassCastException, which is not caught by the JSONException handler.
						JSONObject listObj = (JSONObject) resArr.opt(i);

						if (listObj.has("date_title"))
							visitorList.dataTitle = listObj.getString("date_title");
						if (listObj.has("visitor_list") && !TextUtils.isEmpty(listObj.getString("visitor_list")))
						{
							visitorList.list = new ArrayList<PageDataInfo.VisitorInfo>();
							JSONArray visitorArr = new JSONArray(listObj.getString("visitor_list"));
							for (int j = 0; j < visitorArr.length(); j++)
							{
								PageDataInfo.VisitorInfo visitorInfo = new PageDataInfo.VisitorInfo();

								JSONObject visitorObj = (JSONObject) visitorArr.opt(j);

								if (visitorObj.has("guid")) {
									visitorInfo.userId = visitorObj.getString("guid");
								}

								if (visitorObj.has("tl"))
									visitorInfo.dateStr = visitorObj.getString("tl");
								if (visitorObj.has("nickname"))
									visitorInfo.nickName = visitorObj.getString("nickname");
								if (visitorObj.has("signature"))
									visitorInfo.sign = visitorObj.getString("signature");
								if (visitorObj.has("sex"))
									visitorInfo.sex = visitorObj.getString("sex");
								if (visitorObj.has("user_level"))
									visitorInfo.userLv = visitorObj.getString("user_level");
								if (visitorObj.has("avatar"))
									visitorInfo.icon = visitorObj.getString("avatar");//头像
								// Unlike the fields around it, user_idents is read without a has()
								// check. A visitor without it throws, and the whole call then
								// returns null instead of a partial list.
								JSONQuery query = new JSONQuery(visitorObj.getString("user_idents"));//kol身份
								visitorInfo.kol = query.getInt("kol");
								if (visitorObj.has("time_str"))
									visitorInfo.timeStr = visitorObj.getString("time_str");
								visitorList.list.add(visitorInfo);
							}
						}
						// A day group is added even when it has no "visitor_list". In that case
						// its list field stays unset rather than empty.
						list.add(visitorList);
					}
					return list;
				}
			}
			return list;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static PageDataInfo.TagList getusertags(JSONObject paramsJson)
	{
		String url = URL_GET_USER_TAG_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_USER_TAG_LIST_WIFI[1]);
		Log.i("wxf", "用户tag  result-->" + result);
		return decodeUserTagListRes(result);
	}

	/**
	 * 用户标签
	 * **/
	private static PageDataInfo.TagList decodeUserTagListRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;

		// All four lists are created before parsing. The result is therefore never null for
		// non-empty input, and its lists are never null, even on a bad code or a parse error.
		PageDataInfo.TagList mList = new PageDataInfo.TagList();
		mList.mLikeTagList = new ArrayList<PageDataInfo.UserTag>();
		mList.mImTagList = new ArrayList<PageDataInfo.UserTag>();
		mList.mDIYImTagList = new ArrayList<PageDataInfo.UserTag>();
		mList.mDIYLikeTagList = new ArrayList<PageDataInfo.UserTag>();
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));

				if (jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result")))
				{
					jsonObject = new JSONObject(jsonObject.getString("result"));
					// "like" is read without a has() check, while "im" and "private_create" are
					// optional. If "like" is missing, parsing stops here and every later list and
					// count stays empty or unset.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("like"));
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
						PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
						if (mTagJson.has("id"))
							userTag.tagId = mTagJson.getString("id");
						if (mTagJson.has("tag_name"))
							userTag.tagName = mTagJson.getString("tag_name");
						if (mTagJson.has("tag_img"))
							userTag.tagimg = mTagJson.getString("tag_img");
						if (mTagJson.has("type"))
							userTag.type = mTagJson.getString("type");
						if (mTagJson.has("private"))
							userTag.isPrivate = mTagJson.getString("private");
						mList.mLikeTagList.add(userTag);// 用户标签数据
					}
					if (jsonObject.has("im")) {
						jsonArray = new JSONArray(jsonObject.getString("im"));
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
							PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
							if (mTagJson.has("id"))
								userTag.tagId = mTagJson.getString("id");
							if (mTagJson.has("tag_name"))
								userTag.tagName = mTagJson.getString("tag_name");
							if (mTagJson.has("tag_img"))
								userTag.tagimg = mTagJson.getString("tag_img");
							if (mTagJson.has("type"))
								userTag.type = mTagJson.getString("type");
							if (mTagJson.has("private"))
								userTag.isPrivate = mTagJson.getString("private");
							mList.mImTagList.add(userTag);
						}
					}
					if (jsonObject.has("private_create")) {
						// Inside "private_create", "like" is likewise required and "im" optional.
						JSONObject obj = jsonObject.getJSONObject("private_create");
						//私有 like数组
						jsonArray = new JSONArray(obj.getString("like"));
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
							PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
							if (mTagJson.has("id"))
								userTag.tagId = mTagJson.getString("id");
							if (mTagJson.has("tag_name"))
								userTag.tagName = mTagJson.getString("tag_name");
							if (mTagJson.has("tag_img"))
								userTag.tagimg = mTagJson.getString("tag_img");
							if (mTagJson.has("type"))
								userTag.type = mTagJson.getString("type");
							if (mTagJson.has("private"))
								userTag.isPrivate = mTagJson.getString("private");
							mList.mDIYLikeTagList.add(userTag);
						}
						//私有 im数组
						if (obj.has("im")) {
							jsonArray = new JSONArray(obj.getString("im"));
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
								PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
								if (mTagJson.has("id"))
									userTag.tagId = mTagJson.getString("id");
								if (mTagJson.has("tag_name"))
									userTag.tagName = mTagJson.getString("tag_name");
								if (mTagJson.has("tag_img"))
									userTag.tagimg = mTagJson.getString("tag_img");
								if (mTagJson.has("type"))
									userTag.type = mTagJson.getString("type");
								if (mTagJson.has("private"))
									userTag.isPrivate = mTagJson.getString("private");
								mList.mDIYImTagList.add(userTag);
							}
						}

					}
					// The counts are read after all lists, so any exception while filling the
					// lists leaves them at their defaults. The catch block swallows the error and
					// returns whatever was filled so far.
					if(jsonObject.has("like_more_num_txt")){
						mList.like_more_num_txt = jsonObject.getString("like_more_num_txt");
					}
					if(jsonObject.has("im_more_num_txt")){
						mList.im_more_num_txt = jsonObject.getString("im_more_num_txt");
					}
					if(jsonObject.has("like_more_num")){
						mList.like_more_num = jsonObject.getInt("like_more_num");
					}
					if(jsonObject.has("im_more_num")){

						mList.im_more_num = jsonObject.getInt("im_more_num");
					}
				}
			}
		}catch (Exception e){

		}
		return mList;
	}

	public static PageDataInfo.ResultMessage createReply(JSONObject paramsJson)
	{
		String url = URL_CREATE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CREATE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}

	/**
	 * This decoder is shared by create, delete, like and dislike. It returns null on empty input,
	 * a non-200 code or a parse error. A message whose fields keep their defaults means "status"
	 * was absent.
	 */
	private static PageDataInfo.ResultMessage decodeCreateReplyRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));
				PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();

				if (jsonObject.has("status") && !TextUtils.isEmpty(jsonObject.getString("status")))
				{
					jsonObject = new JSONObject(jsonObject.getString("status"));
					if (jsonObject.has("code"))
						message.code = jsonObject.getInt("code");
					if (jsonObject.has("msg"))
						message.msg = jsonObject.getString("msg");
				}
				return message;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static PageDataInfo.ResultMessage deleteReply(JSONObject paramsJson)
	{
		String url = URL_DELETE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_CIRCLE_REPLY_WIFI[1]);
		// Delete reuses the create-reply decoder because both replies carry the same status block.
		return decodeCreateReplyRes(result);
	}

	/**
	 * 点赞
	 * **/
	public static PageDataInfo.ResultMessage postLikeReply(JSONObject paramsJson)
	{
		String url = URL_LIKE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_LIKE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}

	/**
	 * 取消点赞
	 * **/
	public static PageDataInfo.ResultMessage postDisLikeReply(JSONObject paramsJson)
	{
		String url = URL_DISLIKE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DISLIKE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}

	/**
	 * 地址信息提交
	 * **/
	public static PageDataInfo.ResultMessage postLocationService(JSONObject paramsJson)
	{
		String url = URL_POST_LOCATION_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_LOCATION_WIFI[1]);
		return decodeResultMessage(result);
	}


    /** 
     * 获取tag详情
     * **/
    public static PageDataInfo.TagInfo gettaginfo(JSONObject paramsJson)
    {
        String url = URL_GET_TAG_INFO_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_TAG_INFO_LIST_WIFI[1]);
        return decodeTagInfoListRes(result);
    }
    /**
     * 获取话题详情
     * **/
    private static PageDataInfo.TagInfo decodeTagInfoListRes(String result)
    {
        if (null == result || TextUtils.isEmpty(result))
            return null;

        PageDataInfo.TagInfo tagInfo = new PageDataInfo.TagInfo();
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
            {
                jsonObject = new JSONObject(jsonObject.getString("data"));

                if (jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result")))
                {
                    jsonObject = new JSONObject(jsonObject.getString("result"));
                    if (jsonObject.has("tag_follow_num"))
                        tagInfo.carenum = jsonObject.getString("tag_follow_num");
                    if (jsonObject.has("tag_img"))
                        tagInfo.tagimg = jsonObject.getString("tag_img");
                }
            }
        }catch (Exception e){

        }
        return tagInfo;
    }

    /**
	 * 获取附近的人
	 * **/
	public static ArrayList<foodieData> getUserByLocation(JSONObject paramsJson){
		String url = URL_GET_USER_LOCATION_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_USER_LOCATION_LIST_WIFI[1]);
		return docodeUserDataByLocation(result);
	}

	/**
	 * 解晰附近的人数据
	 * **/
	private static ArrayList<foodieData> docodeUserDataByLocation(String result)
	{
		if (!TextUtils.isEmpty(result))
		{
			try
			{
				JSONObject mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode != 200) {
						return null;
					}else if(mJsonObject.has("data")){
						ArrayList<foodieData> out=new ArrayList<foodieData>();
						String mDataJsonStr = mJsonObject.getString("data");
						if(TextUtils.isEmpty(mDataJsonStr))return null;
						JSONObject mDataJson = new JSONObject(mDataJsonStr);
                        if(mDataJson.has("status")){
                            JSONObject mstatus = mDataJson.getJSONObject("status");
                            if(mstatus.has("code")){
                                int mcode = mstatus.getInt("code");
                                // A non-zero status code is returned as a one-element list holding
                                // only code and msg. Real entries always carry code 0, which is
                                // how callers can tell the two apart.
                                if(mcode!=0){
                                	foodieData data=new foodieData();
                                	data.code=mcode;
                                    data.msg=mstatus.getString("msg");
                                    out.add(data);
                                	return out;
                                }

                            }
                        }
						if(mDataJson.has("result")){
							JSONArray mResultArray = mDataJson.getJSONArray("result");
							int j=mResultArray.length();


							for(int i=0;i<j;i++){
								foodieData data=new foodieData();
								// The entry is added before its fields are filled. This is
								// harmless because any exception while filling it discards the
								// whole list and returns null.
								data.code=0;
								out.add(data);
								JSONObject dataJSONObject = mResultArray.optJSONObject(i);
								if(dataJSONObject.has("xy_distance")){
									data.distance=dataJSONObject.getString("xy_distance");
								}
								if(dataJSONObject.has("uid")){
									data.userId=dataJSONObject.getString("uid");
								}
								if(dataJSONObject.has("user_idents")){
									// user_idents is optional here, but when present it must be an
									// object, and "kol" must be numeric. The number is stored as a
									// string, for example 1 becomes "1".
									JSONObject user_idents = dataJSONObject.getJSONObject("user_idents");
									if(user_idents.has("kol")){
										data.kol=String.valueOf(user_idents.getInt("kol"));
									}
								}
								if(dataJSONObject.has("sex")){
									data.sex=dataJSONObject.getString("sex");
								}
								if(dataJSONObject.has("nickname")){
									data.username=dataJSONObject.getString("nickname");
								}
								if(dataJSONObject.has("signature")){
									data.sign=dataJSONObject.getString("signature");
								}
								if(dataJSONObject.has("user_level")){
									data.level=dataJSONObject.getString("user_level");
								}
								if(dataJSONObject.has("is_popup")){
									data.is_popup=dataJSONObject.getString("is_popup");
								}
								if(dataJSONObject.has("follow_state")){
									String status=dataJSONObject.getString("follow_state");
									data.follow_state=status;
									// "follow" and "both" mark the user as followed; "fans" and
									// "none" do not. Any other value keeps the follow_state text
									// and leaves attention_state at its default.
									if("follow".equals(status)){
										data.attention_state=true;
									}
									if("both".equals(status)){
										data.attention_state=true;
									}
									if("fans".equals(status)){
										data.attention_state=false;
									}
									if("none".equals(status)){
										data.attention_state=false;
									}
								}
								if(dataJSONObject.has("ui")){
									// When "ui" is present it must be an object with a "text" key,
									// or the whole call returns null.
									JSONObject jsonObject = (JSONObject) dataJSONObject.get("ui");
									data.text=jsonObject.getString("text");
								}
								if(dataJSONObject.has("img_show")){
									JSONArray mImgArray = dataJSONObject.getJSONArray("img_show");
									int imgLen = mImgArray.length();
									// The array is sized to the JSON array, so an empty "img_show"
									// yields a zero-length array, not null.
									data.imagedata=new String[imgLen];
									for(int j2=0;j2<imgLen;j2++){
										data.imagedata[j2] = mImgArray.optString(j2);
									}
								}
								if(dataJSONObject.has("follow_state_detail")){
									JSONObject mFollowOBJ = dataJSONObject.getJSONObject("follow_state_detail");
									data.follow_state_detail=new PageDataInfo.FollowDetail();
									// Every field of follow_state_detail is required once the
									// object is present. A missing key aborts the whole list.
									data.follow_state_detail.state_text=mFollowOBJ.getString("state_text");
									data.follow_state_detail.destate_text=mFollowOBJ.getString("destate_text");
									data.follow_state_detail.state_seq=mFollowOBJ.getString("state_seq");
									data.follow_state_detail.state=mFollowOBJ.getString("state");
									data.follow_state_detail.destate=mFollowOBJ.getString("destate");
									data.follow_state_detail.explain=mFollowOBJ.getString("explain");

								}
                                if(dataJSONObject.has("tags")){
                                    JSONArray mTagsArray = dataJSONObject.getJSONArray("tags");
                                    data.tags = new ArrayList<PageDataInfo.UserTag>();
                                    int tagsLen = mTagsArray.length();
                                    for(int j2=0;j2<tagsLen;j2++){
                                        JSONObject tagJSONObject = mTagsArray.optJSONObject(j2);
                                        PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
                                        // Each tag must have both "id" and "tag_name". Only those
                                        // two fields are kept.
                                        userTag.tagId = tagJSONObject.getString("id");
                                        userTag.tagName = tagJSONObject.getString("tag_name");
                                        data.tags.add(userTag);
                                    }

                                }
							}
							return out;
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**获取系统通知数据*/
	public static List<PageDataInfo.SystemMsgInfo> getSystemMsg(JSONObject paramsJson)
	{
		String url = URL_GET_SYSTEM_MSG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_SYSTEM_MSG_WIFI[1]);
		return docodeSystemMsgData(result);
	}

	/**
	 * Builds the list only when the top-level code is 200, so any other code or unparseable text
	 * returns null. An empty or missing result gives an empty list.
	 */
	private static List<SystemMsgInfo> docodeSystemMsgData(String jsondata) {
		List<SystemMsgInfo> infos = null;
		if (jsondata != null) {
			try {
				JSONObject jobject = new JSONObject(jsondata);
				if (jobject.has("code") && jobject.getInt("code") == 200) {
					infos = new ArrayList<SystemMsgInfo>();
					if (jobject.has("data")) {
						// Reading data as a string and re-parsing it accepts both a nested object
						// and a string that holds JSON, because Android's getString coerces
						// objects to text.
						jobject = new JSONObject(jobject.getString("data"));
						if (jobject.has("result")) {
							if (!TextUtils.isEmpty(jobject.getString("result"))) {
								JSONArray jobjectarr = new JSONArray(jobject.getString("result"));
								for (int i = 0; i < jobjectarr.length(); i++) {
									// A non-object entry throws ClassCastException. The catch
									// below then returns the entries already added.
									JSONObject jobject2 = (JSONObject) jobjectarr.get(i);
									SystemMsgInfo info = new SystemMsgInfo();
									// The item is added before its fields are read, so a failure
									// partway through leaves a partly filled last entry in the
									// list.
									infos.add(info);
									if (jobject2.has("notice_id")) {
										info.notice_id = jobject2.getString("notice_id");
									}
									if (jobject2.has("to_user_id")) {
										info.to_user_id = jobject2.getString("to_user_id");
									}
									if (jobject2.has("send_user_id")) {
										info.send_user_id = jobject2.getString("send_user_id");
									}
									if (jobject2.has("type")) {
										info.type = jobject2.getString("type");
									}
									if (jobject2.has("title")) {
										info.title = jobject2.getString("title");
									}
									if (jobject2.has("is_read")) {
										info.is_read = jobject2.getString("is_read");
									}
									if (jobject2.has("add_time")) {
										info.add_time = jobject2.getString("add_time");
									}

									if (jobject2.has("extra_data")) {
										JSONObject mJsonObject = new JSONObject(jobject2.getString("extra_data"));
										if (mJsonObject.has("comment")) {
											info.comment = mJsonObject.getString("comment");
										}
										if (mJsonObject.has("main")) {
											mJsonObject = new JSONObject(mJsonObject.getString("main"));
											if (mJsonObject.has("thread_id")) {
												info.thread_id = mJsonObject.getString("thread_id");
											}
											if (mJsonObject.has("user_id")) {
												info.user_id = mJsonObject.getString("user_id");
											}
											if (mJsonObject.has("title")) {
												info.mainTitle = mJsonObject.getString("title");
											}
											if (mJsonObject.has("content")) {
												info.content = mJsonObject.getString("content");
											}
											if (mJsonObject.has("img")) {
												info.img = mJsonObject.getString("img");
											}
										}
									}
									if (jobject2.has("userinfo")) {
										JSONObject mUserObject = new JSONObject(jobject2.getString("userinfo"));
										if (mUserObject.has("nickname")) {
											info.nickname = mUserObject.getString("nickname");
										}
										if (mUserObject.has("avatar")) {
											info.avatar = mUserObject.getString("avatar");
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	
	/**
	 * Like notices come back in the ZanPageInfo shape. A null response gives null, and any other
	 * failure gives an empty or partial list.
	 */
	public static List<ZanPageInfo> getZanMsg(JSONObject param) {
		String url = URL_GET_LIKE_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_LIKE_WIFI[1]);
		return docodeZanMsgData(jsondata);
	}
	/**
	 * Circle notices use the same item shape as replies, so they share docodeReplayMsgData.
	 */
	public static List<ReplayPageInfo> getCircleNoticeMsg(JSONObject param) {
		String url = URL_GET_CIRCLE_NOTICE_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_CIRCLE_NOTICE_WIFI[1]);
		return docodeReplayMsgData(jsondata);
	}

	private static List<ZanPageInfo> docodeZanMsgData(String jsondata) {
		List<ZanPageInfo> infos = null;
		if (jsondata != null) {
			try {
				// Unlike docodeSystemMsgData, the list is created before the code check, so a
				// non-200 response gives an empty list, not null.
				infos = new ArrayList<ZanPageInfo>();
				JSONObject jobject = new JSONObject(jsondata);
				if (jobject.has("code") && jobject.getInt("code") == 200) {
					if (jobject.has("data")) {
						jobject = new JSONObject(jobject.getString("data"));
						if (jobject.has("result")) {
							if (!TextUtils.isEmpty(jobject.getString("result"))) {
								JSONArray jobjectarr = new JSONArray(jobject.getString("result"));
								for (int i = 0; i < jobjectarr.length(); i++) {
									JSONObject jobject2 = (JSONObject) jobjectarr.get(i);
									ZanPageInfo info = new ZanPageInfo();
									infos.add(info);
									if (jobject2.has("notice_id")) {
										info.notice_id = jobject2.getString("notice_id");
									} else {
										// An entry without notice_id stays in the list with all
										// its other fields unset, because it was added before this
										// check.
										continue;
									}
									if (jobject2.has("to_user_id")) {
										info.to_user_id = jobject2.getString("to_user_id");
									}
									if (jobject2.has("send_user_id")) {
										info.send_user_id = jobject2.getString("send_user_id");
									}
									if (jobject2.has("type")) {
										info.type = jobject2.getString("type");
									}
									if (jobject2.has("title")) {
										info.title = jobject2.getString("title");
									}
									if (jobject2.has("is_read")) {
										info.is_read = jobject2.getString("is_read");
									}
                                    if (jobject2.has("source_exist")) {
                                        // getInt throws when source_exist is not numeric, which
                                        // ends parsing for the remaining entries.
                                        info.source_exist = jobject2.getInt("source_exist");
                                    }
									if (jobject2.has("extra_data")) {
										JSONObject mJsonObject = new JSONObject(jobject2.getString("extra_data"));
										if (mJsonObject.has("comment")) {
											info.re_content_str = mJsonObject.getString("comment");
										}
										if (mJsonObject.has("comment_type")) {
											info.comment_type = mJsonObject.getString("comment_type");
										}
										if (mJsonObject.has("main")) {
											mJsonObject = new JSONObject(mJsonObject.getString("main"));
											if (mJsonObject.has("id")) {
												info.content_id = mJsonObject.getString("id");
											}
											if (mJsonObject.has("content")) {
												info.content_str = mJsonObject.getString("content");
											}
											if (mJsonObject.has("img")) {
												info.content_url = mJsonObject.getString("img");
											}
											if (mJsonObject.has("assist_id")) {
												info.assist_id = mJsonObject.getString("assist_id");
											}
										}
									}
									if (jobject2.has("add_time")) {
										info.add_time = jobject2.getString("add_time");
									}
									if (jobject2.has("userinfo")) {
										JSONObject mUserObject = new JSONObject(jobject2.getString("userinfo"));
										if (mUserObject.has("nickname")) {
											info.user_name = mUserObject.getString("nickname");
										}
										if (mUserObject.has("avatar")) {
											info.user_img_url = mUserObject.getString("avatar");
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	/**
	 * Both read-marking calls return the same response shape, so they share one decoder.
	 */
	public static ResultChangInfo setReadByType(JSONObject param) {
		String url = URL_POST_SET_READ_BY_TYPE_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_POST_SET_READ_BY_TYPE_WIFI[1]);
		return docodeSetReadData(jsondata);
	}
	public static ResultChangInfo setRead(JSONObject param) {
		String url = URL_POST_SET_READ_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_POST_SET_READ_WIFI[1]);
		return docodeSetReadData(jsondata);
	}
	private static ResultChangInfo docodeSetReadData(String jsondata) {
		ResultChangInfo info = null;
		if (jsondata != null) {
			try {
				JSONObject jobject = new JSONObject(jsondata);
				// The outer code is the response envelope. The status code inside data is stored
				// separately in info.code. The result is null unless the envelope code is 200.
				if (jobject.has("code") && jobject.getInt("code") == 200 ) {
					info = new ResultChangInfo();
					if(jobject.has("data")){
						jobject = new JSONObject(jobject.getString("data"));
						if(jobject.has("status")){
							JSONObject mState = new JSONObject(jobject.getString("status"));
							if(mState.has("code")){
								info.code = mState.getInt("code");
							}
							if(mState.has("msg")){
								info.message = mState.getString("msg");
							}
						}
						if(jobject.has("result")){
							info.result = jobject.getString("result");
						}
					}
				}
			}catch (JSONException e) {
				// Only JSONException is caught here. Any other exception reaches the caller.
				e.printStackTrace();
			}
		}
		return info;
	}
	public static List<ReplayPageInfo> getReplayMsg(JSONObject param) {
		String url = URL_GET_REPLAY_MSG_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_REPLAY_MSG_WIFI[1]);
		return docodeReplayMsgData(jsondata);
	}
	/**
	 * Show notices share the reply item shape and decoder.
	 */
	public static List<ReplayPageInfo> getShowNoticeMsg(JSONObject param) {
		String url = URL_GET_SHOW_NOTICE_MSG_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_SHOW_NOTICE_MSG_WIFI[1]);
		return docodeReplayMsgData(jsondata);
	}
	private static List<ReplayPageInfo> docodeReplayMsgData(String jsondata) {
		List<ReplayPageInfo> mDatas = null;
		if (null != jsondata && !TextUtils.isEmpty(jsondata)) {
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				// This decoder does not check the top-level code. Any response with a non-empty
				// data.result is decoded.
				if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
					if (jsonObject2.has("result") && !TextUtils.isEmpty(jsonObject2.getString("result"))) {
						mDatas = new ArrayList<ReplayPageInfo>();

						// Here result must be a real JSON array, unlike the other decoders, which
						// re-parse it from a string.
						JSONArray array = jsonObject2.getJSONArray("result");
						final int len = array.length();
						for (int i = 0; i < len; i++) {
							ReplayPageInfo tagItemData = new ReplayPageInfo();
							mDatas.add(tagItemData);
							
							// optJSONObject yields null for a non-object entry. The exception that
							// follows is swallowed, and the entries before it are kept.
							JSONObject jsonObject3 = array.optJSONObject(i);
							if (jsonObject3.has("notice_id")) {
								tagItemData.notice_id = jsonObject3.getString("notice_id");
							}
							if (jsonObject3.has("uid")) {
								tagItemData.uid = jsonObject3.getString("uid");
							}
							if (jsonObject3.has("to_user_id")) {
								tagItemData.to_user_id = jsonObject3.getString("to_user_id");
							}
							if (jsonObject3.has("send_user_id")) {
								tagItemData.send_user_id = jsonObject3.getString("send_user_id");
							}
							if (jsonObject3.has("type")) {
								tagItemData.type = jsonObject3.getString("type");
							}
							if (jsonObject3.has("title")) {
								tagItemData.title = jsonObject3.getString("title");
							}
							if (jsonObject3.has("is_read")) {
								tagItemData.is_read = jsonObject3.getString("is_read");
							}
                            if (jsonObject3.has("source_exist")) {
                                tagItemData.source_exist = jsonObject3.getInt("source_exist");
                            }
							//主区域跳转时链接
							if (jsonObject3.has("main_area_link")) {
								tagItemData.main_link = jsonObject3.getString("main_area_link");
							}
							if (jsonObject3.has("extra_data")) {
								JSONObject mJsonObject = new JSONObject(jsonObject3.getString("extra_data"));
								if (mJsonObject.has("comment")) {
									tagItemData.re_content_str = mJsonObject.getString("comment");
								}
								if (mJsonObject.has("comment_url")) {
									tagItemData.comment_url = mJsonObject.getString("comment_url");
								}								
								if (mJsonObject.has("comment_type")) {
									tagItemData.comment_type = mJsonObject.getString("comment_type");
								}								
								if (mJsonObject.has("comment_area_link")) {
									tagItemData.comment_link = mJsonObject.getString("comment_area_link");
								}
								if (mJsonObject.has("main")) {
									mJsonObject = new JSONObject(mJsonObject.getString("main"));
									if (mJsonObject.has("id")) {
										tagItemData.content_id = mJsonObject.getString("id");
									}
									if (mJsonObject.has("content")) {
										tagItemData.content_str = mJsonObject.getString("content");
									}
									if (mJsonObject.has("img")) {
										tagItemData.content_url = mJsonObject.getString("img");
									}
									if (mJsonObject.has("assist_id")) {
										tagItemData.assist_id = mJsonObject.getString("assist_id");
									}
								}
							}
							
						
							if (jsonObject3.has("add_time")) {
								tagItemData.add_time = jsonObject3.getString("add_time");
							}
							if (jsonObject3.has("userinfo")) {
								JSONObject mUserObject = new JSONObject(jsonObject3.getString("userinfo"));
								if (mUserObject.has("nickname")) {
									tagItemData.user_name = mUserObject.getString("nickname");
								}
								if (mUserObject.has("avatar")) {
									tagItemData.user_img_url = mUserObject.getString("avatar");
								}
								if (mUserObject.has("user_idents")) {
									// kol is read from the nested user_idents object, and it must
									// be numeric.
									JSONObject uj = new JSONObject(mUserObject.getString("user_idents"));
									if(uj.has("kol")){
										tagItemData.kol = uj.getInt("kol");
									}
								}
							}
							
						}
						
					}
				}
			}catch (Exception e) {
			}
		}
		return mDatas;
	}



	public static NoticCountData getNoticCountService(JSONObject jsonObject) {
		String url = URL_GET_NOTIC_COUNT_WIFI[0];
		String jsondata = getServiceJSON(url, jsonObject, URL_GET_NOTIC_COUNT_WIFI[1]);
		return decodeNoticCount(jsondata);
	}
	
	private static NoticCountData decodeNoticCount(String jsondata) {
		NoticCountData mList = null;
		if(!TextUtils.isEmpty(jsondata)){
			JSONQuery jq = new JSONQuery(jsondata);
			// Counts are filled only for code 200 with a non-empty data.result. Otherwise the
			// result is null.
			if (jq.getInt("code") == 200 && !TextUtils.isEmpty((jq.getString(("data.result"))))) {
				mList = new NoticCountData();
				mList.uid = jq.getString("data.result.uid");
				mList.like_unread = jq.getInt("data.result.like_unread");
				// Each flag is true only for a positive count. For example, like_unread 3 gives
				// like_new true, and 0 gives false.
				mList.like_new = mList.like_unread > 0;
				mList.reply_unread = jq.getInt("data.result.reply_unread");
				mList.reply_new = mList.reply_unread > 0;
				mList.system_unread = jq.getInt("data.result.system_unread");
				mList.system_new = mList.system_unread > 0;
				mList.cupid = jq.getInt("data.result.cupid");
				mList.cupid_new = mList.cupid > 0;
				// The total unread count has no matching flag.
				mList.unread = jq.getInt("data.result.unread");
				// Several server keys differ from the field names: visitor, art_unread,
				// quan_unread and quan_msg_unread.
				mList.visitor_unread = jq.getInt("data.result.visitor");
				mList.visitor_new = mList.visitor_unread > 0;
				mList.show_unread = jq.getInt("data.result.art_unread");
				mList.show_new = mList.show_unread > 0;
				mList.circle_unread = jq.getInt("data.result.quan_unread");
				mList.circle_new = mList.circle_unread > 0;
				mList.circle_notice_unread = jq.getInt("data.result.quan_msg_unread");
				mList.circle_notic_new = mList.circle_notice_unread > 0;

				return mList;
			}
		}
		return mList;
	}
	public static CupidDatas getcupiddata(JSONObject jsonObject) {
		String url = URL_GET_CUPID_COUNT_WIFI[0];
		String jsondata = getServiceJSON(url, jsonObject, URL_GET_CUPID_COUNT_WIFI[1]);
		return decodecupiddata(jsondata);
	}
	
	/**
	 *  获取解析cubid的数据
	 */
	private static CupidDatas decodecupiddata(String jsondata) {
		CupidDatas mList = null;
		if(!TextUtils.isEmpty(jsondata)){
			try{
				JSONObject jsonObject = new JSONObject(jsondata);
				// The outcomes are: null for empty input, a non-200 code or a parse failure; a
				// single error entry for a non-zero status code; otherwise the list.
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
						jsonObject = new JSONObject(jsonObject.getString("data"));
						if(jsonObject.has("status") && !TextUtils.isEmpty(jsonObject.getString("status"))){//错误码
							//成功后要进入详细解析
							JSONObject sobject = jsonObject.getJSONObject("status"); 
							if(sobject.has("code")){								
								//出错误时，交给提示信息
								CupidData cupidData = new CupidData();
								// A status code of 0 falls through to the result parsing below.
								if(sobject.getInt("code") != 0){
									System.out.println("sobject.getInt(code)->"+sobject.getInt("code"));
									// The error case returns one entry with isgetinfo false, so
									// callers can tell it apart from real users and show the
									// server message.
									mList = new CupidDatas();
									cupidData.isgetinfo =false;
									cupidData.result_message = sobject.getString("msg");
									mList.cupidDatalist.add(cupidData);
									return mList;
								}				
							}	
						}
						if(jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result"))){
							jsonObject = jsonObject.getJSONObject("result");
							if(jsonObject.has("list") && !TextUtils.isEmpty(jsonObject.getString("list"))){								
								JSONArray jobjectarr = jsonObject.getJSONArray("list"); 
								// mList exists only from here. If result has no non-empty list,
								// mList stays null.
								mList = new CupidDatas();
								for(int i = 0; i < jobjectarr.length(); i ++){
									CupidData cupidData = new CupidData();//new是在这里进行的
									cupidData.isgetinfo = true;//接收信息成功....如果是没有查到数据，就不是true
									JSONObject jobject = jobjectarr.optJSONObject(i);
									if(jobject.has("uid")){
										cupidData.uid = jobject.getString("uid");
									}
									if (jobject.has("user_idents")) {
										JSONObject user_idents = jobject.getJSONObject("user_idents");
										if (user_idents.has("kol")) {
											// kol is stored as text, converted from the integer
											// the server sends.
											cupidData.kol = String.valueOf(user_idents.getInt("kol"));
										}
									}
									if(jobject.has("nickname")){
										cupidData.nickname = jobject.getString("nickname");
									}
									if(jobject.has("sex")){
										cupidData.sex = jobject.getString("sex");
									}
									if(jobject.has("location_id")){
										cupidData.location_id = jobject.getString("location_id");
									}
									if(jobject.has("location_name")){
										cupidData.location_name = jobject.getString("location_name");
									}
									if(jobject.has("signature")){
										cupidData.signature = jobject.getString("signature");
									}
									if(jobject.has("level")){
										cupidData.level = jobject.getString("level");
									}
									if(jobject.has("follow_state")){
										cupidData.follow_state = jobject.getString("follow_state");
									}
									if(jobject.has("state")){
										cupidData.state = jobject.getString("state");
									}
									if(jobject.has("operate")){
										cupidData.operate = jobject.getString("operate");
									}
									if(jobject.has("operate_text")){
										cupidData.operate_text = jobject.getString("operate_text");
									}
									//图片组
									if(jobject.has("img_show")){
										JSONArray mImgArray = jobject.getJSONArray("img_show");
										final int imgLen = mImgArray.length();
										// An empty img_show gives a zero-length array. An absent
										// key leaves the field unset.
										cupidData.img_show = new String[imgLen];
										for (int j = 0; j < imgLen; j++) {
											cupidData.img_show[j] = mImgArray.optString(j); 
										}
									}
									//相同标签组
									if(jobject.has("sametags")){
										JSONArray mTagsArray = jobject.getJSONArray("sametags");
										cupidData.sametags = new ArrayList<UserTag>();
										final int tagsLen = mTagsArray.length();
										for (int j = 0; j < tagsLen; j++) {
											JSONObject tagJSONObject = mTagsArray.optJSONObject(j);
											UserTag userTag = new UserTag();
											// Every tag needs id, tag_name and tag_img. A missing
											// key throws, the current user is not added, and the
											// users added before it are returned.
											userTag.tagId = tagJSONObject.getString("id");
											userTag.tagName = tagJSONObject.getString("tag_name");
											userTag.tagimg = tagJSONObject.getString("tag_img");
											cupidData.sametags.add(userTag);
										}
									}
									mList.cupidDatalist.add(cupidData);
								}									
							}
							if(jsonObject.has("text_show")){
								mList.text_show = jsonObject.getString("text_show");
							}
							if(jsonObject.has("text")){
								mList.text = jsonObject.getString("text");
							}
						}
					}
					
				}				
			}catch (Exception e) {
			}			
		}else{
			// Empty or null input returns null without attempting to parse.
			return mList;
		}
		return mList;
	}

	public static String withoutinterest(JSONObject jsonObject) {
		String url = URL_GET_DISLIKE_COUNT_WIFI[0];
		String jsondata = getServiceJSON(url, jsonObject, URL_GET_DISLIKE_COUNT_WIFI[1]);
		return decodewithoutinterest(jsondata);
	}

	/**
	 * Service request helpers for circle member removal, follow counts, search results
	 * (tags, users, circles, threads) and audio chat login, with decoders for their JSON replies.
	 */


    /**
     * Reduces a reply to one string. It returns the "message" text when is_hit is 1, the literal
     * "success" when is_hit is 0, and null for any other is_hit value, an empty reply, a code
     * other than 200, a missing section or a parse error.
     */
    private static String decodewithoutinterest(String result){
        boolean empty = TextUtils.isEmpty(result);
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                // getInt throws when is_hit is absent or not numeric, so such
                                // replies also end in the catch and return null.
                                int ishit = jsonObject2.getInt("is_hit");
                                if(ishit==1)
                                    return jsonObject2.getString("message");
                                if(ishit==0)
                                    return "success";
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Sends the member-removal request. The reply is passed whole to decodeYonResultInfo, so any
     * status checking happens there.
     */
    public static CircleInfo.YONSuccessInfo toDeleteCircleMember(JSONObject paramsJson){
        String url = URL_DELETTE_CIRCLE_MEMBER_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_DELETTE_CIRCLE_MEMBER_WIFI[1]);
        return decodeYonResultInfo(result);
    }

    /**
     * Fetches the follow count. The raw reply goes to decodeGetFansCountRes, which produces the
     * returned string.
     */
    public static String getFollowCount(JSONObject paramsJson){
        String url = URL_GET_FOLLOW_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_FOLLOW_COUNT_WIFI[1]);
        return decodeGetFansCountRes(result);
    }

    /**
     * Runs a tag-only search and returns the decoded list. It returns null rather than an empty
     * list when the request or decoding fails.
     */
    public static ArrayList<PageDataInfo.UserTag> getuserTagsdata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_TAG_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_TAG_COUNT_WIFI[1]);
        return decodeGetuserTagsdata(result);
    }

    /**
     * Decodes the path code=200 -> data -> result -> tag -> data[] into UserTag entries. It
     * returns null for an empty reply, a non-200 code, a missing section or a parse error. It
     * returns an empty list only when tag.data is present and is an empty array.
     */
    private static ArrayList<PageDataInfo.UserTag>  decodeGetuserTagsdata(String result){
        boolean empty = TextUtils.isEmpty(result);
        ArrayList<PageDataInfo.UserTag> userTags = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        // getString returns nested objects as their JSON text, and the next line
                        // parses that text again. This accepts "data" either as a real object or
                        // as a string that holds JSON.
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                if(jsonObject2.has("tag")){
                                    JSONObject tagobj = new JSONObject(jsonObject2.getString("tag"));
                                    if(tagobj.has("data")){
                                        String mDataJsonStr = tagobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            // A non-empty tag.data that is not a JSON array throws
                                            // here. The whole call then returns null instead of an
                                            // empty list.
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            userTags = new ArrayList<PageDataInfo.UserTag>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                // This cast assumes every element is an object. A
                                                // JSON null or a primitive element throws
                                                // ClassCastException, the catch swallows it, and
                                                // every tag parsed so far is lost.
                                                JSONObject tag = (JSONObject) jsonLocationArray.opt(j);
                                                PageDataInfo.UserTag usertag = new PageDataInfo.UserTag();
                                                // A missing key leaves the UserTag field at its
                                                // default. Entries are added even when they have no
                                                // id.
                                                if(tag.has("utag_id"))
                                                    usertag.tagId = tag.getString("utag_id");
                                                if(tag.has("name"))
                                                    usertag.tagName = tag.getString("name");
                                                if(tag.has("tag_img"))
                                                    usertag.tagimg = tag.getString("tag_img");
                                                userTags.add(usertag);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // This is still null whenever any required section was absent, so callers must
                // null-check before iterating.
                return userTags;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Runs a user-only search. It uses the same null-on-failure rules as the tag search.
     */
    public static ArrayList<foodieData> getuserdata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_USER_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_USER_COUNT_WIFI[1]);
        return decodeGetuserdata(result);
    }

    /**
     * Same nesting and failure rules as the tag decoder, but it reads result.user.data into
     * foodieData. Unlike the combined search, it does not read user_idents.
     */
    private static ArrayList<foodieData>  decodeGetuserdata(String result){
        boolean empty = TextUtils.isEmpty(result);
        ArrayList<foodieData> users = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                if(jsonObject2.has("user")){
                                    JSONObject userobj = new JSONObject(jsonObject2.getString("user"));
                                    if(userobj.has("data")){
                                        String mDataJsonStr = userobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users = new ArrayList<foodieData>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                JSONObject user = (JSONObject) jsonLocationArray.opt(j);
                                                foodieData users1 = new foodieData();
                                                if(user.has("user_id"))
                                                    users1.userId = user.getString("user_id");
                                                if(user.has("nickname"))
                                                    users1.username = user.getString("nickname");
                                                if(user.has("sex"))
                                                    users1.sex = user.getString("sex");
                                                if(user.has("signature"))
                                                    users1.sign = user.getString("signature");
                                                if(user.has("level"))
                                                    users1.level = user.getString("level");
                                                if(user.has("avatar"))
                                                    users1.avatar = user.getString("avatar");
                                                users.add(users1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return users;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Runs a circle-only search. It uses the same null-on-failure rules as the other single-type
     * searches.
     */
    public static ArrayList<CircleInfo.Circlemessage>getquandata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_QUAN_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_QUAN_COUNT_WIFI[1]);
        return decodeGetquandata(result);
    }

    /**
     * Same nesting and failure rules as the tag decoder, but it reads result.quan.data into
     * Circlemessage entries.
     */
    private static ArrayList<CircleInfo.Circlemessage>  decodeGetquandata(String result){
        boolean empty = TextUtils.isEmpty(result);
        ArrayList<CircleInfo.Circlemessage> quans = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                if(jsonObject2.has("quan")){
                                    JSONObject quanobj = new JSONObject(jsonObject2.getString("quan"));
                                    if(quanobj.has("data")){
                                        String mDataJsonStr = quanobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            quans = new ArrayList<CircleInfo.Circlemessage>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                JSONObject quan = (JSONObject) jsonLocationArray.opt(j);
                                                CircleInfo.Circlemessage circlemessage = new CircleInfo.Circlemessage();
                                                if(quan.has("quan_id"))
                                                    circlemessage.quan_id = quan.getString("quan_id");
                                                if(quan.has("cat_id"))
                                                    circlemessage.cat_id = quan.getString("cat_id");
                                                if(quan.has("name"))
                                                    circlemessage.name = quan.getString("name");
                                                if(quan.has("summary"))
                                                    circlemessage.summary = quan.getString("summary");
                                                if(quan.has("content"))
                                                    circlemessage.content = quan.getString("content");
                                                if(quan.has("quan_icon"))
                                                    circlemessage.quan_icon = quan.getString("quan_icon");
                                                quans.add(circlemessage);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return quans;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Runs the combined search, which returns tags, users, circles and threads together in one
     * SearchData.
     */
    public static SearchData getsearchdata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_DATA_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_DATA_COUNT_WIFI[1]);
        return decodeGetsearchdata(result);
    }

    /**
     * Each section (tag, user, quan, thread) is optional. An exception in any section, even the
     * last one, makes the whole method return null, so sections decoded earlier are discarded too.
     */
    private static SearchData  decodeGetsearchdata(String result){
        boolean empty = TextUtils.isEmpty(result);
        SearchData users = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                // SearchData is created as soon as "result" exists. A result with
                                // none of the four sections therefore yields a non-null SearchData
                                // whose lists stay null, not empty.
                                users = new SearchData();
                                if(jsonObject2.has("tag")){
                                    JSONObject tagobj = new JSONObject(jsonObject2.getString("tag"));
                                    if(tagobj.has("data")) {
                                        String mDataJsonStr = tagobj.getString("data");
                                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.tags = new ArrayList<PageDataInfo.UserTag>();
                                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                                JSONObject tag = (JSONObject) jsonLocationArray.opt(j);
                                                PageDataInfo.UserTag usertag = new PageDataInfo.UserTag();
                                                if (tag.has("utag_id"))
                                                    usertag.tagId = tag.getString("utag_id");
                                                if (tag.has("name"))
                                                    usertag.tagName = tag.getString("name");
                                                if (tag.has("tag_img"))
                                                    usertag.tagimg = tag.getString("tag_img");
                                                users.tags.add(usertag);
                                            }
                                        }
                                    }
                                    // The more-flag is only assigned when actions.more is present.
                                    // Otherwise moretag keeps whatever default SearchData gives
                                    // it.
                                    if(tagobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(tagobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            // Only the exact text "1" means more results exist. A
                                            // numeric 1 also passes because getString renders it
                                            // as "1", while values such as "true" or "2" count as
                                            // false.
                                            if("1".equals(ACObject.getString("more"))){
                                                users.moretag = true;
                                            }else{
                                                users.moretag = false;
                                            }
                                        }
                                    }
                                }
                                if(jsonObject2.has("user")){
                                    JSONObject tagobj = new JSONObject(jsonObject2.getString("user"));
                                    if(tagobj.has("data")) {
                                        String mDataJsonStr = tagobj.getString("data");
                                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.users = new ArrayList<foodieData>();
                                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                                JSONObject user = (JSONObject) jsonLocationArray.opt(j);
                                                foodieData users1 = new foodieData();
                                                if (user.has("user_id"))
                                                    users1.userId = user.getString("user_id");
                                                // getJSONObject throws if user_idents is present but
                                                // is not an object, and that discards the entire
                                                // search result.
                                                if (user.has("user_idents")) {
                                                    JSONObject userIdents = user.getJSONObject("user_idents");
                                                    if (userIdents.has("kol")) {
                                                        // getInt accepts a number or a numeric string, so a
                                                        // "1" in the reply also becomes "1" here. A
                                                        // non-numeric kol throws and drops the whole result.
                                                        users1.kol = String.valueOf(userIdents.getInt("kol"));
                                                    }
                                                }
                                                if (user.has("nickname"))
                                                    users1.username = user.getString("nickname");
                                                if (user.has("sex"))
                                                    users1.sex = user.getString("sex");
                                                if (user.has("signature"))
                                                    users1.sign = user.getString("signature");
                                                if (user.has("level"))
                                                    users1.level = user.getString("level");
                                                if (user.has("avatar"))
                                                    users1.avatar = user.getString("avatar");
                                                users.users.add(users1);
                                            }
                                        }
                                    }
                                    // The user section reuses the same "more" rule: moreuser
                                    // becomes true only for "1".
                                    if(tagobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(tagobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            if("1".equals(ACObject.getString("more"))){
                                                users.moreuser = true;
                                            }else{
                                                users.moreuser = false;
                                            }
                                        }
                                    }
                                }
                                if(jsonObject2.has("quan")) {
                                    JSONObject quanobj = new JSONObject(jsonObject2.getString("quan"));
                                    if (quanobj.has("data")) {
                                        String mDataJsonStr = quanobj.getString("data");
                                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.quans = new ArrayList<CircleInfo.Circlemessage>();
                                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                                JSONObject quan = (JSONObject) jsonLocationArray.opt(j);
                                                CircleInfo.Circlemessage circlemessage = new CircleInfo.Circlemessage();
                                                if (quan.has("quan_id"))
                                                    circlemessage.quan_id = quan.getString("quan_id");
                                                if (quan.has("cat_id"))
                                                    circlemessage.cat_id = quan.getString("cat_id");
                                                if (quan.has("name"))
                                                    circlemessage.name = quan.getString("name");
                                                if (quan.has("summary"))
                                                    circlemessage.summary = quan.getString("summary");
                                                if (quan.has("content"))
                                                    circlemessage.content = quan.getString("content");
                                                if (quan.has("quan_icon"))
                                                    circlemessage.quan_icon = quan.getString("quan_icon");
                                                users.quans.add(circlemessage);
                                            }
                                        }
                                    }
                                    // The circle section follows the same "more" rule for
                                    // morequan.
                                    if(quanobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(quanobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            if("1".equals(ACObject.getString("more"))){
                                                users.morequan = true;
                                            }else{
                                                users.morequan = false;
                                            }
                                        }
                                    }
                                }
                                // Thread counts such as post_count and view_count are kept as
                                // strings, so numeric values arrive in their JSON text form.
                                if(jsonObject2.has("thread")){
                                    JSONObject threadobj = new JSONObject(jsonObject2.getString("thread"));
                                    if(threadobj.has("data")){
                                        String mDataJsonStr = threadobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.threads = new ArrayList<CircleInfo.MyThreadInfomation>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                JSONObject thread = (JSONObject) jsonLocationArray.opt(j);
                                                CircleInfo.MyThreadInfomation mythread = new CircleInfo.MyThreadInfomation();
                                                if(thread.has("thread_id"))
                                                    mythread.thread_id = thread.getString("thread_id");
                                                if(thread.has("quan_id"))
                                                    mythread.quan_id = thread.getString("quan_id");
                                                if(thread.has("user_id"))
                                                    mythread.user_id = thread.getString("user_id");
                                                if(thread.has("post_count"))
                                                    mythread.post_count = thread.getString("post_count");
                                                if(thread.has("like_count"))
                                                    mythread.like_count = thread.getString("like_count");
                                                if(thread.has("view_count"))
                                                    mythread.view_count = thread.getString("view_count");
                                                if(thread.has("title"))
                                                    mythread.title = thread.getString("title");
                                                if(thread.has("summary"))
                                                    mythread.summary = thread.getString("summary");
                                                if(thread.has("content"))
                                                    mythread.content = thread.getString("content");
                                                users.threads.add(mythread);
                                            }
                                        }
                                    }
                                    // The thread section follows the same "more" rule for
                                    // morethread.
                                    if(threadobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(threadobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            if("1".equals(ACObject.getString("more"))){
                                                users.morethread = true;
                                            }else{
                                                users.morethread = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // On this path the result is null only when code is not 200 or "data" or "result"
                // is missing. A non-null result may still have null lists.
                return users;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Joins an audio chat room. The result is null only when the reply is empty. Any non-empty
     * reply produces an info object, even one with a non-200 code, so callers must inspect
     * info.code before using other fields.
     */
    public static PageDataInfo.AudioChatLoginInfo audioChatLogin(JSONObject paramsJson) {
        PageDataInfo.AudioChatLoginInfo info = null;

        String url = URL_GET_AUDIOCHAT_LOGIN[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_LOGIN[1]);
        if (!TextUtils.isEmpty(result)) {
            // The constructor receives the raw reply, and resultStr is set again below only on the
            // 200 path.
            info = new PageDataInfo.AudioChatLoginInfo(result);
            JSONQuery jq = new JSONQuery(result);

            // For a non-200 outer code, info keeps the constructor's defaults and none of the
            // status fields below are set.
            if (jq.getInt("code") == 200) {
                // -1 is the fallback passed for a missing status code, and it keeps such a reply
                // off the success branch below.
                info.code = jq.getInt("data.status.code", -1);
                info.msg = jq.getString("data.status.msg");
                info.resultStr = result;

                // A status code of 0 is the only case in which room, cloud login, role and topic
                // data are read.
                if (info.code == 0) {
                    // The login uid is read once so that each role below can be compared with it.
                    // If it is null, every seated role, including the user's own, goes to
                    // otherRoles.
                    String myId = Configure.getLoginUid();

                    info.countdownForChangeTopic = jq.getInt("data.result.countdown");
                    info.roomId = jq.getString("data.result.room_id");
                    // 登入云相关
                    info.tencentSig = jq.getString("data.result.sub.tencent.sig");
                    info.tencentAppId = jq.getString("data.result.sub.tencent.appid");
                    info.tencentAppId3rd = jq.getString("data.result.sub.tencent.appid3rd");
                    info.tencentAccType = jq.getString("data.result.sub.tencent.acctype");

                    // This id picks the current topic out of the topics list below. If no topic
                    // matches, info.topic is left unassigned by this method.
                    String topicId = jq.getString("data.result.curr_theme_id");
                    JSONQuery[] roles = jq.getJSONQueryArray("data.result.userinfo");
                    if (roles != null) {
                        for (JSONQuery jsonRole : roles) {
                            PageDataInfo.RoleInfo roleInfo = new PageDataInfo.RoleInfo();

                            roleInfo.icon = jsonRole.getString("avatar");
                            roleInfo.name = jsonRole.getString("role");
                            // The -1 fallback for a missing seat means such roles are dropped by
                            // the seat check below.
                            roleInfo.site = jsonRole.getInt("seat", -1);
                            roleInfo.id = jsonRole.getString("user_id");
                            // Only a kol value of exactly 1 marks the role as a KOL. A missing
                            // value falls back to 0.
                            roleInfo.isKol = jsonRole.getInt("user_idents.kol", 0) == 1;

                            // Only seated roles are kept
                            if (roleInfo.site >= 0) {
                                // The user's own seated role is kept apart from the others. If the
                                // uid appears in more than one seated entry, the last one wins.
                                if (myId != null && myId.equals(roleInfo.id)) {
                                    info.myRoleInfo = roleInfo;
                                } else {
                                    info.otherRoles.add(roleInfo);
                                }
                            }
                        }
                    }

                    JSONQuery[] topics = jq.getJSONQueryArray("data.result.topics");
                    if (topics != null) {
                        for (JSONQuery jsonTopic : topics) {
                            PageDataInfo.TopicInfo topic = new PageDataInfo.TopicInfo();

                            topic.title = jsonTopic.getString("name");
                            topic.id = jsonTopic.getString("theme_id");

                            // Topics without a theme_id are neither listed nor eligible as the
                            // current topic.
                            if (topic.id != null) {
                                info.topics.add(topic);
                                // Should several topics share the current id, the last one in the
                                // array becomes info.topic.
                                if (topic.id.equals(topicId)) {
                                    info.topic = topic;
                                }
                            }
                        }
                    }

                }
            }
        }

        // Returning a partly filled info is intended: its code and msg carry the server's status
        // even when the room fields were not read.
        return info;
    }

	/**
	 * Returns null when the request yields nothing or the top-level code is not 200. Otherwise an
	 * object is always returned, with code taken from data.status.code, or -1 if absent. The
	 * countdown, room, topic and role fields are filled only when that inner code is 0.
	 */
	public static AudioChatChangeTopicInfo audioChatChangeTopic(JSONObject paramsJson){
		AudioChatChangeTopicInfo chatInfo = null;
		String url = URL_GET_AUDIOCHAT_CHANGETOPIC[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_CHANGETOPIC[1]);
		if (result != null) {
			JSONQuery jq = new JSONQuery(result);
			if (jq.getInt("code") == 200) {
				chatInfo = new AudioChatChangeTopicInfo();
				chatInfo.code = jq.getInt("data.status.code", -1);
				chatInfo.msg = jq.getString("data.status.msg");
				chatInfo.resultStr = result;
				if (chatInfo.code == 0) {
					RoleInfo info;
					String myId = Configure.getLoginUid();
					chatInfo.countdownForChangeTopic = jq.getInt("data.result.countdown");
					chatInfo.roomId = jq.getString("data.result.room_id");
					chatInfo.topicId = jq.getString("data.result.curr_theme_id");
					JSONQuery[] jsonRoles = jq.getJSONQueryArray("data.result.userinfo");
					if (jsonRoles != null) {
						for (JSONQuery jsonRole : jsonRoles) {
							info = new RoleInfo();
							info.icon = jsonRole.getString("avatar");
							info.name = jsonRole.getString("role");
							info.site = jsonRole.getInt("seat", -1);
							info.id = jsonRole.getString("user_id");
							info.isKol = jsonRole.getInt("user_idents.kol", 0) == 1;
							// A missing seat reads as -1, so roles without a seat are dropped
							// before they can be matched to the logged-in user.
							if (info.site < 0)
								continue;
							// Without a login uid, every seated role goes to otherRoles. If
							// several entries carry the user's uid, the last one ends up in
							// myRoleInfo.
							if (myId != null && myId.equals(info.id)) {
								chatInfo.myRoleInfo = info;
							} else {
								chatInfo.otherRoles.add(info);
							}
						}
					}
				}
			}
		}
		return chatInfo;
	}

    /**
     * 语音群聊安全退出
     */
    public static ResultMessage audioChatLogOut(JSONObject paramsJson) {
        String url = URL_GET_AUDIOCHAT_EXIT[0];
        // This is the only request here that passes the extra true argument to getServiceJSON.
        String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_EXIT[1], true);
        return decodeResultMessage(result);
    }

    /**
     * 清除一次定位
     */
    public static String clearuserlocation(JSONObject paramsJson) {
        String url = URL_CLEAR_USER_LOCATION_COUNT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_CLEAR_USER_LOCATION_COUNT_WIFI[1]);
        return decodeClearuserlocation(result);
    }

    /**
     * Returns only data.status.msg. The result is null on empty input, a top-level code other than
     * 200, a missing data or status entry, or any parse error, since exceptions are swallowed.
     */
    private static String decodeClearuserlocation(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        // Reading data with getString and parsing it again accepts data both as a
                        // nested object and as a JSON-encoded string, because getString on an
                        // object yields its JSON text. The other decoders here follow the same
                        // pattern.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("status")) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
                            return jsonObject2.getString("msg");
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }
	public static com.velrivex.common.friendbytag.CupidData.cupidstate interest(JSONObject paramsJson){
		String url = URL_GET_LIKE_COUNT_WIFI [0];
		String result = getServiceJSON(url, paramsJson, URL_GET_LIKE_COUNT_WIFI[1]);
		return decodeinterest(result);
	}

	/**
	 * state, text_show and text are all required. If any is missing, getString throws and the
	 * method returns null rather than a partly filled cupidstate.
	 */
	private static com.velrivex.common.friendbytag.CupidData.cupidstate decodeinterest(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result")) {
							com.velrivex.common.friendbytag.CupidData.cupidstate cstate= new com.velrivex.common.friendbytag.CupidData.cupidstate();
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							cstate.state=jsonObject2.getString("state");
							cstate.text_show=jsonObject2.getString("text_show");
							cstate.text=jsonObject2.getString("text");
							return cstate;
						}
					}
				}
			} catch (Exception e) {
				Log.i("wxf","exception");
			}
		}
		return null;
	}

    /**
     * 获取地区码
     */
    public static List<CityInfo> getCityList(JSONObject paramsJson) {
        String url = URL_GET_CITY_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CITY_LIST_WIFI[1]);
        return decodeCity(result);
    }

    /**
     * Decodes at most three levels of regions; a child array below the third level is ignored. An
     * empty result array gives an empty list. Any malformed element, such as one that is not an
     * object, discards the whole list and returns null.
     */
    private static List<CityInfo> decodeCity(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("result")) {
                            List<CityInfo> list = new ArrayList<CityInfo>();
                            JSONArray cityArray = new JSONArray(jsonObject1.getString("result"));
                            CityInfo Info = null;
                            for (int i = 0; i < cityArray.length(); i++) {
                                JSONObject mCityJson = (JSONObject) cityArray.opt(i);
                                Info = new CityInfo();
                                if (mCityJson.has("location_id"))
                                    Info.locationId = mCityJson.getString("location_id");
                                if (mCityJson.has("location_name"))
                                    Info.locationName = mCityJson.getString("location_name");
                                if (mCityJson.has("parent_id"))
                                    Info.parentId = mCityJson.getString("parent_id");
                                if (mCityJson.has("root_id"))
                                    Info.rootId = mCityJson.getString("root_id");
                                if (mCityJson.has("child")) {
                                    // An empty child value leaves childs null rather than an empty
                                    // list, so code reading childs has to handle null.
                                    if (!TextUtils.isEmpty(mCityJson.getString("child"))) {
                                        Info.childs = new ArrayList<>();
                                        JSONArray mCityChildArray = new JSONArray(mCityJson.getString("child"));
                                        CityInfo Info2 = null;
                                        for (int j = 0; j < mCityChildArray.length(); j++) {
                                            JSONObject mChildCityJson = (JSONObject) mCityChildArray.opt(j);
                                            Info2 = new CityInfo();
                                            if (mChildCityJson.has("location_id"))
                                                Info2.locationId = mChildCityJson.getString("location_id");
                                            if (mChildCityJson.has("location_name"))
                                                Info2.locationName = mChildCityJson.getString("location_name");
                                            if (mChildCityJson.has("parent_id"))
                                                Info2.parentId = mChildCityJson.getString("parent_id");
                                            if (mChildCityJson.has("root_id"))
                                                Info2.rootId = mChildCityJson.getString("root_id");
                                            if (mChildCityJson.has("child")) {
                                                if (!TextUtils.isEmpty(mChildCityJson.getString("child"))) {
                                                    Info2.childs = new ArrayList<>();
                                                    JSONArray mChildCityChildArray = new JSONArray(mChildCityJson.getString("child"));
                                                    CityInfo Info3 = null;
                                                    for (int k = 0; k < mChildCityChildArray.length(); k++) {
                                                        JSONObject mChildCityChildCityJson = (JSONObject) mChildCityChildArray.opt(k);
                                                        Info3 = new CityInfo();
                                                        if (mChildCityChildCityJson.has("location_id"))
                                                            Info3.locationId = mChildCityChildCityJson.getString("location_id");
                                                        if (mChildCityChildCityJson.has("location_name"))
                                                            Info3.locationName = mChildCityChildCityJson.getString("location_name");
                                                        if (mChildCityChildCityJson.has("parent_id"))
                                                            Info3.parentId = mChildCityChildCityJson.getString("parent_id");
                                                        if (mChildCityChildCityJson.has("root_id"))
                                                            Info3.rootId = mChildCityChildCityJson.getString("root_id");
                                                        Info2.childs.add(Info3);
                                                    }
                                                }
                                            }
                                            Info.childs.add(Info2);
                                        }
                                    }
                                }
                                list.add(Info);
                            }
                            return list;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

	
	public static ArrayList<MQTTChatUser> getChatUserInfos(JSONObject paramsJson){
		return null;
	}
	
	public static ArrayList<MQTTChatMsg> getMsgHistory(JSONObject paramsJson){
		return null;
	}
	
	/**
     * 投诉
     */
    public static String complain(JSONObject paramsJson) {
        // Uses getLink instead of getServiceJSON and returns the raw response without decoding.
        String url = URL_POST_COMPLAIN_CIRCLE[0];
        return getLink(url, paramsJson, URL_POST_COMPLAIN_CIRCLE[1]);
    }
    
    /**
     * 获取我的圈子
     */
    public static MyCircleData getMyCircle(JSONObject paramsJson) {
        String url = URL_GET_MY_CIRCLE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_MY_CIRCLE_WIFI[1]);
        return decodeGetMyCircleRes(result);
    }

    /**
     * Builds MyCircleData from the raw response first, then fills circleDatas from list.create and
     * then list.join. Exceptions are caught only after construction, so a caller can get a partly
     * filled result: if the join array fails to parse, only the created circles remain. Null comes
     * back only when the constructor itself throws.
     */
    public static MyCircleData decodeGetMyCircleRes(String result) {

        MyCircleData data = null;
        try {
            data = new MyCircleData(result);
            JSONQuery query = new JSONQuery(data.result);

            // list.create and list.join are read as JSON text and parsed again; if either is
            // missing or not an array, the exception ends decoding at that point.
            JSONArray arr = new JSONArray(query.getString("list.create"));
            data.circleDatas = new ArrayList<>();
            int i = 0;
            for (i = 0; i < arr.length(); i++) {
                JSONQuery q = new JSONQuery(arr.opt(i).toString());
                MyCircleInfo cinfo = new MyCircleInfo();
                cinfo.quan_id = q.getString("quan_id");
                cinfo.name = q.getString("name");

                cinfo.summary = q.getString("summary");
              
                cinfo.quan_icon = q.getString("quan_icon");
                cinfo.cover_img_url = q.getString("cover_img_url");
                cinfo.thread_count = q.getInt("thread_count");
                cinfo.user_count = q.getInt("user_count");
                cinfo.is_creater = q.getInt("is_creater");
                // isMaster records which list the entry came from, true for list.create. It is set
                // independently of the is_creater value sent by the server.
                cinfo.isMaster = true;
                data.circleDatas.add(cinfo);
            }

            JSONArray arr1 = new JSONArray(query.getString("list.join"));
            for (i = 0; i < arr1.length(); i++) {
                JSONQuery q = new JSONQuery(arr1.opt(i).toString());
                MyCircleInfo cinfo = new MyCircleInfo();
                cinfo.quan_id = q.getString("quan_id");
                cinfo.name = q.getString("name");
                cinfo.summary = q.getString("summary");
                cinfo.quan_icon = q.getString("quan_icon");
                cinfo.cover_img_url = q.getString("cover_img_url");
                cinfo.thread_count = q.getInt("thread_count");
                cinfo.user_count = q.getInt("user_count");
                cinfo.is_creater = q.getInt("is_creater");
                // Joined circles are appended after all created ones and marked false.
                cinfo.isMaster = false;
                data.circleDatas.add(cinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return data;
    }

    /**
     * 获取金币列表
     */
    public static List<CreditInfo> getCreditList(JSONObject paramsJson) {
        String url = URL_GET_CREDIT_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CREDIT_LIST_WIFI[1]);
        return decodeCreditListRes(result);
    }

    /**
     * Every field is optional, and absent keys keep the CreditInfo defaults. A missing or empty
     * result gives null, while an empty array gives an empty list.
     */
    private static List<CreditInfo> decodeCreditListRes(String result) {
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
                            List<CreditInfo> list = new ArrayList<CreditInfo>();
                            JSONArray jsonArray = new JSONArray(jsonObject1.getString("result"));
                            CreditInfo info = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject mCreditJson = (JSONObject) jsonArray.opt(i);
                                info = new CreditInfo();
                                if (mCreditJson.has("user_id")) {
                                    info.userId = mCreditJson.getString("user_id");
                                }
                                if (mCreditJson.has("act_id")) {
                                    info.actId = mCreditJson.getString("act_id");
                                }
                                if (mCreditJson.has("receive_id")) {
                                    info.receive_id = mCreditJson.getString("receive_id");
                                }
                                if (mCreditJson.has("operator_id")) {
                                    info.operatorId = mCreditJson.getString("operator_id");
                                }
                                if (mCreditJson.has("credit_value")) {
                                    info.creditValue = mCreditJson.getString("credit_value");
                                }
                                if (mCreditJson.has("total_credit_value")) {
                                    info.total_credit_value = mCreditJson.getString("total_credit_value");
                                }
                                if (mCreditJson.has("notice_content")) {
                                    info.notice_content = mCreditJson.getString("notice_content");
                                }
                                if (mCreditJson.has("is_get")) {
                                    info.is_get = mCreditJson.getString("is_get");
                                }
                                if (mCreditJson.has("add_time")) {
                                    info.add_time = mCreditJson.getString("add_time");
                                }
                                list.add(info);
                            }
                            return list;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * 领取金币
     */
    public static ResultMessageV2 toReceiveCredit(JSONObject paramsJson) {
        String url = URL_GET_RECEIVE_CREDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_RECEIVE_CREDIT_WIFI[1]);
        return decodeReceiveCreditRes(result);
    }

    /**
     * An empty response skips construction and returns null. A parse failure inside the
     * constructor is logged and also yields null.
     */
    private static ResultMessageV2 decodeReceiveCreditRes(String result) {
        ResultMessageV2 res = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                res = new ResultMessageV2(result);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return res;
    }

    /**
     * 查询金币余额
     */
    public static CreditInfo getUseableCredit(JSONObject paramsJson) {
        String url = URL_GET_USEABLE_CREDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_USEABLE_CREDIT_WIFI[1]);
        return decodeUseableCreditRes(result);
    }

    /**
     * Reads the balance object from data.result. total_credit is stored in total_credit_value, the
     * same field the credit list fills from its own total_credit_value key.
     */
    private static CreditInfo decodeUseableCreditRes(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                            CreditInfo info = new CreditInfo();
                            if (jsonObject2.has("user_id")) {
                                info.userId = jsonObject2.getString("user_id");
                            }
                            if (jsonObject2.has("useable_credit")) {
                                info.useableCredit = jsonObject2.getString("useable_credit");
                            }
                            if (jsonObject2.has("total_credit")) {
                                info.total_credit_value = jsonObject2.getString("total_credit");
                            }
                            if (jsonObject2.has("cc_level")) {
                                info.ccLevel = jsonObject2.getString("cc_level");
                            }
                            if (jsonObject2.has("card_e_url")) {
                                info.cccardExplain = jsonObject2.getString("card_e_url");
                            }
                            if (jsonObject2.has("coin_e_url")) {
                                info.cccoinExplain = jsonObject2.getString("coin_e_url");
                            }
                            return info;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

	/**
	 * 提交手机号和验证码进行绑定
	 */
	public static ResultMessage bindPhone(JSONObject paramsJson) {
		String url = URL_BIND_PHONE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_BIND_PHONE_WIFI[1]);
		return decodebindPhoneRes(result);
	}

	/**
	 * A message is returned whenever data is present, even if status is missing; code and msg then
	 * keep their defaults. An empty response, a top-level code other than 200, or any parse error
	 * gives null.
	 */
	private static ResultMessage decodebindPhoneRes(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						ResultMessage message = new ResultMessage();
						if (jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))) {
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
							if (jsonObject2.has("code")) {
								message.code = jsonObject2.getInt("code");
							}
							if (jsonObject2.has("msg")) {
								message.msg = jsonObject2.getString("msg");
							}
							// When dynamic is present, it must contain attach.uri_of_auth_deny.
							// Otherwise the exception discards the code and msg already read, and
							// the method returns null.
							if (jsonObject2.has("dynamic")) {
								JSONObject fast=jsonObject2.getJSONObject("dynamic");
								message.attach = fast.getJSONObject("attach").getString("uri_of_auth_deny");
							}
						}
						return message;
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 获取绑定手机验证码
	 */
	public static ResultMessage getBindVerifyCode(JSONObject paramsJson) {
		String url = URL_GET_BIND_PHONE_CODE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_BIND_PHONE_CODE_WIFI[1]);
		return decodegetBindVerifyCodeRes(result);
	}

	/**
	 * Paths are relative to data. code and msg come from data.status, text2 from the popup message
	 * under status.dynamic.attach, and text1 from data.result.
	 */
	private static ResultMessage decodegetBindVerifyCodeRes(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						ResultMessage message = new ResultMessage();
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						message.code = query.getInt("status.code");
						message.msg = query.getString("status.msg");
						message.text2 = query.getString("status.dynamic.attach.req_after_popup_msg");
						message.text1 = query.getString("result");
						return message;
					}
				}
			} catch (Exception e) {

			}
		}
		return null;
	}
    /**
     * 提建议
     */
    public static ResultMessageV2 reqSuggest(JSONObject paramsJson) {
        String url = URL_REQ_SUGGEST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_REQ_SUGGEST_WIFI[1]);
        return decodeResultNoraml(result);
    }

    /**
     * Unlike decodeReceiveCreditRes, the response goes to the constructor even when null or empty,
     * so the outcome for those inputs depends on ResultMessageV2.
     */
    public static ResultMessageV2 decodeResultNoraml(String result) {
        ResultMessageV2 rm = null;
        try {
            rm = new ResultMessageV2(result);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return rm;
    }
    
    /**
     * Decodes the cached copy in mypage.json with the same decoder as the network call. Null or
     * empty file content returns null without decoding.
     */
    public static MyInfo getCacheUiMine() {
        MyInfo mine = null;
        String data = getFileJson(mLoginUserInfoCacheName);
        if (data != null && data.length() > 0) {
            mine = decodeUiMineRes(data);
        }
        return mine;
    }

    /**
     * 获取个人页信息
     */
    public static MyInfo getUiMine(JSONObject paramsJson) {
        // The response is decoded as is; this method does not write the cache read by
        // getCacheUiMine.
        String url = URL_GET_UIMINE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_UIMINE_WIFI[1]);
        return decodeUiMineRes(result);
    }

	/**
	 * Static helpers for server responses; the shown member turns the "mine" page response into a
	 * MyInfo.
	 */
	
	/**
	 * Parses the "mine" user page response from a JSON string into a MyInfo object,
	 * and caches the raw response when it belongs to the logged-in user.
	 */
	private static MyInfo  decodegetUiMineRes(String result){
		// Null or empty input is rejected before JSON parsing and yields null.
		if(!TextUtils.isEmpty(result)){
			// Any exception inside this block is swallowed and the method returns null. That
			// covers malformed JSON, a nested value that is not object text, a failed cast and a
			// non-numeric getInt. Fields already parsed are then discarded along with the partly
			// built MyInfo.
			try{
				JSONObject 	jsonObject = new JSONObject(result);
				// Only a response whose code is 200 and that contains data is parsed. getInt also
				// accepts the code sent as the string "200". Any other response falls through to
				// the final null.
				if(jsonObject!=null && jsonObject.has("code") && jsonObject.getInt("code")==200&&jsonObject.has("data")){
					  // An empty data string returns null before any nested parsing is attempted.
					  if(TextUtils.isEmpty(jsonObject.getString("data"))){
						  return null;
					  }
					  // Every nested level is fetched with getString and parsed again. This
					  // accepts both a nested object and a string holding JSON text, because
					  // getString returns an object's JSON text. Anything else, such as a JSON
					  // null or a bare number, makes the constructor throw.
					  JSONObject 	jsonData= new JSONObject(jsonObject.getString("data"));
					  // If result or result.mine is missing or empty, no MyInfo is built and the
					  // method ends with null.
					  if(jsonData!=null && jsonData.has("result") && !TextUtils.isEmpty(jsonData.getString("result"))){
						  JSONObject      jsonResult = new JSONObject(jsonData.getString("result"));
						  if(jsonResult!=null && jsonResult.has("mine") && !TextUtils.isEmpty(jsonResult.getString("mine"))){
							    // MyInfo is created only once result.mine is present and
							    // non-empty. From here on it is returned even when mine has
							    // neither data nor element, leaving its sub-objects null.
							    MyInfo   mInfo = new MyInfo();
							    JSONObject      jsonmine = new JSONObject(jsonResult.getString("mine"));
							    if(jsonmine!=null && jsonmine.has("data") && !TextUtils.isEmpty(jsonmine.getString("data"))){
							    	// The user object is created whenever mine.data is non-empty,
							    	// even if userinfo is missing. In that case userId and the
							    	// other user fields keep their defaults.
							    	mInfo.mInfo = new PageDataInfo.UserInfo();
							    	   JSONObject      jsondata = new JSONObject(jsonmine.getString("data"));
							           if(jsondata!=null && jsondata.has("userinfo") && !TextUtils.isEmpty(jsondata.getString("userinfo"))){
							        	   JSONObject      jsonUserInfo = new JSONObject(jsondata.getString("userinfo"));
							        	   // user_id must be read before the cache check just
							        	   // below, so the comparison uses this response's id.
							        	   // getString turns a numeric id into text, so 123
							        	   // becomes "123" and is compared as a string.
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("user_id")){
							        		   mInfo.mInfo.userId = jsonUserInfo.getString("user_id");
							        	   }
										 	/**
										 	 * 保存登录用户的信息
										 	 */
							        	    if(result != null && result.length() > 0 && mInfo.mInfo.userId.equals(Configure.getLoginUid())) {
												// The whole raw response string is cached, not just
												// the userinfo part, and only when this page's user
												// id equals Configure.getLoginUid(). Viewing another
												// user's page leaves the cache file unchanged. The
												// file is written before the remaining fields are
												// parsed, so a later exception can still make the
												// method return null after the cache has already
												// been replaced.
												saveJsonToFile(result, mLoginUserInfoCacheName);

											}
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("nickname")){
							        		   mInfo.mInfo.nickName = jsonUserInfo.getString("nickname");
							        	   }	
							        	   
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("user_name")){
							        		   // The user_name value is stored in the mobile field.
							        		   mInfo.mInfo.mobile = jsonUserInfo.getString("user_name");
							        	   }	   

							        	   if(jsonUserInfo!=null && jsonUserInfo.has("sex")){
							        		   mInfo.mInfo.gender = jsonUserInfo.getString("sex");
							        	   }	
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("user_level")){
							        		   mInfo.mInfo.level = jsonUserInfo.getString("user_level");
							        	   }	
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("location_id")){
							        		   mInfo.mInfo.locationId =  jsonUserInfo.getString("location_id");
							        	   }	
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("location_name")){
							        		   mInfo.mInfo.locationName= jsonUserInfo.getString("location_name");
							        	   }	
							        	   // The birthday is joined from whichever parts exist,
							        	   // copied as-is with no zero padding. Year 1990, month 5
							        	   // and day 3 give "1990-5-3". With no month it gives
							        	   // "1990-3", and with no parts at all it gives "".
							        	   String bitrh = "";
							        	   
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("birthday_year")){
							        		   mInfo.mInfo.year = jsonUserInfo.getString("birthday_year");
								        	   bitrh +=jsonUserInfo.getString("birthday_year")+"-";
							        	   }	
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("birthday_month")){
							        		   mInfo.mInfo.mouth = jsonUserInfo.getString("birthday_month");
								        	   bitrh +=jsonUserInfo.getString("birthday_month")+"-";
							        	   }	
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("birthday_day")){
							        		   mInfo.mInfo.day = jsonUserInfo.getString("birthday_day");
								        	   bitrh +=jsonUserInfo.getString("birthday_day");
							        	   }	
							        	   // birthday is always assigned once userinfo exists, so
							        	   // it is "" rather than unset when the server sends no
							        	   // birthday fields.
							        	   mInfo.mInfo.birthday = bitrh;
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("signature")){
							        		   mInfo.mInfo.motto = jsonUserInfo.getString("signature");
							        	   }	
							        	   if(jsonUserInfo!=null && jsonUserInfo.has("signature_placeholder")){
							        		   mInfo.mInfo.motto_default = jsonUserInfo.getString("signature_placeholder");
							        	   }	
							           }	
									   
									   // The key is read as "criedit". ccInfo is created only when
									   // that block is non-empty, so it stays null otherwise.
									   if(jsondata!=null && jsondata.has("criedit")  && !TextUtils.isEmpty(jsondata.getString("criedit"))){
										   JSONObject      jsonCriedit = new JSONObject(jsondata.getString("criedit"));
										   mInfo.ccInfo = new PageDataInfo.CreditInfo();
										   if(jsonCriedit!=null && jsonCriedit.has("user_id")){
											   mInfo.ccInfo.userId = jsonCriedit.getString("user_id");
										   }

										   if(jsonCriedit!=null && jsonCriedit.has("useable_credit")){
											   mInfo.ccInfo.useableCredit = jsonCriedit.getString("useable_credit");
										   }

										   if(jsonCriedit!=null && jsonCriedit.has("total_credit")){
											   mInfo.ccInfo.total_credit_value = jsonCriedit.getString("total_credit");
										   }

										   // cc_level overwrites the level set from user_level
										   // above, because the credit block runs after the
										   // userinfo block. If the two blocks are reordered,
										   // user_level wins instead.
										   if(jsonCriedit!=null && jsonCriedit.has("cc_level")){
											   mInfo.mInfo.level = jsonCriedit.getString("cc_level");
											   mInfo.ccInfo.ccLevel = jsonCriedit.getString("cc_level");
										   }

									   }
							           
							           // The photo block is optional. Without it, picture,
							           // imgPagers and imgs keep their defaults.
							           if(jsondata!=null && jsondata.has("photo") && !TextUtils.isEmpty(jsondata.getString("photo"))){
							        	      JSONObject      jsonphoto = new JSONObject(jsondata.getString("photo"));
							        	      if(jsonphoto!=null && jsonphoto.has("avatar")){
							        	    	  mInfo.mInfo.picture = jsonphoto.getString("avatar");
							        	      }
							        	      if(jsonphoto!=null && jsonphoto.has("album")){
							        	    	  String    opuimgs = jsonphoto.getString("album");
							        	  	     if(!TextUtils.isEmpty(opuimgs)) {
							        	  	    	 // A non-empty album replaces imgPagers with a new
							        	  	    	 // list. "[]" yields an empty list, while a missing
							        	  	    	 // or empty value leaves the field untouched. Each
							        	  	    	 // entry must be a JSON string: any other entry makes
							        	  	    	 // the cast throw, and the whole method returns null.
							        	  	    	 mInfo.imgPagers  =new  ArrayList<String>();
							        	  	    	 JSONArray jsonimgs  = new JSONArray(opuimgs);
							        	  	    	 for(int j = 0; j < jsonimgs.length(); j++) {
							        	  	    		 mInfo.imgPagers.add((String)jsonimgs.opt(j)) ;
							        	  	    	 }
							        	  	      }
							        	      }
							        	        
							        	      if(jsonphoto!=null && jsonphoto.has("album_mixed")){
							        	    	  String     opuimgs = jsonphoto.getString("album_mixed");
							        	  	     if(!TextUtils.isEmpty(opuimgs)) {
							        	  	    	 // album_mixed fills imgs under the same rules as
							        	  	    	 // album: a new list each time, string entries only,
							        	  	    	 // and an empty list for "[]".
							        	  	    	 mInfo.imgs =new  ArrayList<String>();
							        	  	    	 JSONArray jsonimgs  = new JSONArray(opuimgs);
							        	  	    	 for(int j = 0; j < jsonimgs.length(); j++) {
							        	  	    		 mInfo.imgs.add((String)jsonimgs.opt(j)) ;
							        	  	    	 }
							        	  	      }
							        	      }	
							        }
									  if(jsondata!=null && jsondata.has("article") && !TextUtils.isEmpty(jsondata.getString("article"))){
						        	      JSONObject      jsonarticle = new JSONObject(jsondata.getString("article"));
						        	      if(jsonarticle!=null && jsonarticle.has("num")){
						        	    	  mInfo.mShowCount = jsonarticle.getString("num");
						        	      }
						        	}
									  if(jsondata!=null && jsondata.has("friend") && !TextUtils.isEmpty(jsondata.getString("friend"))){
						        	      JSONObject      jsonfriend = new JSONObject(jsondata.getString("friend"));
						        	      if(jsonfriend!=null && jsonfriend.has("friend_statval")){
						        	    	  // The follow and fan counts are kept as the server's
						        	    	  // text, such as "12". Only newfans_statval is read
						        	    	  // as an int.
						        	    	  mInfo.mCareCount = jsonfriend.getString("friend_statval");
						        	      }	
						        	      if(jsonfriend!=null && jsonfriend.has("fans_statval")){
						        	    	  mInfo.mFansCount = jsonfriend.getString("fans_statval");
						        	      }	

									      if (jsonfriend != null && jsonfriend.has("newfans_statval")) {
										      // getInt accepts a number or a numeric string such
										      // as "5". Any other value throws, and the catch then
										      // discards the whole result.
										      mInfo.newFansCount = jsonfriend.getInt("newfans_statval");
									      }
						        	}
									
									// Unlike the other sections, the has() test here does not
									// check emptiness; the check on the next lines does. An empty
									// value leaves mVisitors unset, while "[]" gives an empty
									// list.
									if(jsondata != null && jsondata.has("visitor")){
										String opuimgs = jsondata.getString("visitor");
										if(!TextUtils.isEmpty(opuimgs)){
											mInfo.mVisitors  =new  ArrayList<PageDataInfo.VisitorInfo>();
											JSONArray jsonvisitors  = new JSONArray(opuimgs);
											for(int j = 0; j < jsonvisitors.length(); j++) {
												 // Every visitor entry must be a JSON object or the
												 // cast throws. One VisitorInfo is added per entry
												 // even when none of its keys exist, so the list
												 // length always matches the array length.
												 JSONObject  mOpusJson = (JSONObject)jsonvisitors.opt(j) ;
												 PageDataInfo.VisitorInfo userInfo = new PageDataInfo.VisitorInfo();
												 if(mOpusJson != null && mOpusJson.has("guid")){
													 userInfo.userId = mOpusJson.getString("guid");
												  }
												 if(mOpusJson != null && mOpusJson.has("avatar")){
													 userInfo.icon = mOpusJson.getString("avatar");
												  }
												 if(mOpusJson != null && mOpusJson.has("update_at")){
													 userInfo.accessTime = mOpusJson.getString("update_at");
												  }
												 mInfo.mVisitors.add(userInfo);
											}
										}
									}
								}
								
								// The element section depends only on mine, not on mine.data. It
								// is parsed even when the data block is missing.
								if(jsonmine!=null && jsonmine.has("element") && !TextUtils.isEmpty(jsonmine.getString("element"))){
									// The container is created whenever element is present. Each
									// entry below stays null unless its own key holds a non-empty
									// value, so callers must check each one.
									mInfo.element  = new PageDataInfo.UiMineElement();
									JSONObject jsonelement = new JSONObject(jsonmine.getString("element"));
									// Every element entry follows the same pattern. An optional
									// widget carries type, text and icon, and an optional intent
									// carries target_type, target_address and use_api. Each
									// sub-object is allocated only when its key is non-empty, and
									// each field is set only when its key exists.
									if(jsonelement!=null && jsonelement.has("editUser") && !TextUtils.isEmpty(jsonelement.getString("editUser"))){
										mInfo.element.editUser  = new PageDataInfo.UiElement();
										JSONObject jsoneleObject = new JSONObject(jsonelement.getString("editUser"));
										if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
											mInfo.element.editUser.uiWidget = new  PageDataInfo.UiWidget();
											JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
												mInfo.element.editUser.uiWidget.type= jsonuiwidgetOb.getString("type");
											}
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
												mInfo.element.editUser.uiWidget.text= jsonuiwidgetOb.getString("text");
							        		}
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
												mInfo.element.editUser.uiWidget.icon= jsonuiwidgetOb.getString("icon");
											}
										}
										
										if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
											mInfo.element.editUser.uiIntent = new PageDataInfo.UiIntent();
											JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
											if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
												mInfo.element.editUser.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
											}
											if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
												mInfo.element.editUser.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
											}
											if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
												mInfo.element.editUser.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
											}
										}
									
									}
								// The key is matched exactly as "atricle", which is also the field
								// name here.
								if(jsonelement!=null && jsonelement.has("atricle") && !TextUtils.isEmpty(jsonelement.getString("atricle"))){
									mInfo.element.atricle  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("atricle"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.atricle.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.atricle.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.atricle.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.atricle.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.atricle.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.atricle.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.atricle.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.atricle.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								}
								if(jsonelement!=null && jsonelement.has("follow") && !TextUtils.isEmpty(jsonelement.getString("follow"))){
									mInfo.element.follow  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("follow"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.follow.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.follow.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.follow.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.follow.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.follow.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.follow.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.follow.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.follow.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								
								}
								
								if(jsonelement!=null && jsonelement.has("fans") && !TextUtils.isEmpty(jsonelement.getString("fans"))){
									mInfo.element.fans  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("fans"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.fans.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.fans.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.fans.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.fans.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.fans.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.fans.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.fans.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.fans.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								}

							if(jsonelement!=null && jsonelement.has("visitor") && !TextUtils.isEmpty(jsonelement.getString("visitor"))){
								mInfo.element.visitor  = new PageDataInfo.UiElement();
								JSONObject jsoneleObject = new JSONObject(jsonelement.getString("visitor"));
								if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
									mInfo.element.visitor.uiWidget = new  PageDataInfo.UiWidget();
									JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
									if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
										mInfo.element.visitor.uiWidget.type= jsonuiwidgetOb.getString("type");
									}
									if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
										mInfo.element.visitor.uiWidget.text= jsonuiwidgetOb.getString("text");
								    }
									if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
										mInfo.element.visitor.uiWidget.icon= jsonuiwidgetOb.getString("icon");
									}
								}

								if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
									mInfo.element.visitor.uiIntent = new PageDataInfo.UiIntent();
									JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
									if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
										mInfo.element.visitor.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
									}
									if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
										mInfo.element.visitor.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
									}
									if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
										mInfo.element.visitor.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
									}
								}


							}
								if(jsonelement!=null && jsonelement.has("mineTags") && !TextUtils.isEmpty(jsonelement.getString("mineTags"))){
									mInfo.element.mineTags  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("mineTags"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.mineTags.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.mineTags.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.mineTags.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.mineTags.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.mineTags.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.mineTags.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.mineTags.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.mineTags.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								
								}
								
								if(jsonelement!=null && jsonelement.has("mineFav") && !TextUtils.isEmpty(jsonelement.getString("mineFav"))){
									mInfo.element.mineFav  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("mineFav"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.mineFav.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.mineFav.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.mineFav.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.mineFav.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.mineFav.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.mineFav.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.mineFav.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.mineFav.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								
								}
								
								if(jsonelement!=null && jsonelement.has("minePost") && !TextUtils.isEmpty(jsonelement.getString("minePost"))){
									mInfo.element.minePost  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("minePost"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.minePost.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.minePost.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.minePost.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.minePost.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.minePost.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.minePost.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.minePost.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.minePost.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								
								}
								
								if(jsonelement!=null && jsonelement.has("mineCredit") && !TextUtils.isEmpty(jsonelement.getString("mineCredit"))){
									mInfo.element.mineCredit  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("mineCredit"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.mineCredit.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.mineCredit.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.mineCredit.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.mineCredit.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.mineCredit.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.mineCredit.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.mineCredit.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.mineCredit.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								
								}
								if(jsonelement!=null && jsonelement.has("setting") && !TextUtils.isEmpty(jsonelement.getString("setting"))){
									mInfo.element.setting  = new PageDataInfo.UiElement();
									JSONObject jsoneleObject = new JSONObject(jsonelement.getString("setting"));
									if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
										mInfo.element.setting.uiWidget = new  PageDataInfo.UiWidget();
										JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
											mInfo.element.setting.uiWidget.type= jsonuiwidgetOb.getString("type");
										}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
											mInfo.element.setting.uiWidget.text= jsonuiwidgetOb.getString("text");
						        		}
										if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
											mInfo.element.setting.uiWidget.icon= jsonuiwidgetOb.getString("icon");
										}
									}
									
									if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
										mInfo.element.setting.uiIntent = new PageDataInfo.UiIntent();
										JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
											mInfo.element.setting.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
											mInfo.element.setting.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
										}
										if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
											mInfo.element.setting.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
										}
									}
								
								
								}
									
									if(jsonelement!=null && jsonelement.has("share") && !TextUtils.isEmpty(jsonelement.getString("share"))){
										mInfo.element.share  = new PageDataInfo.UiElement();
										JSONObject jsoneleObject = new JSONObject(jsonelement.getString("share"));
										if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
											mInfo.element.share.uiWidget = new  PageDataInfo.UiWidget();
											JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
												mInfo.element.share.uiWidget.type= jsonuiwidgetOb.getString("type");
											}
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
												mInfo.element.share.uiWidget.text= jsonuiwidgetOb.getString("text");
							        		}
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
												mInfo.element.share.uiWidget.icon= jsonuiwidgetOb.getString("icon");
											}
										}
										
										if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
											mInfo.element.share.uiIntent = new PageDataInfo.UiIntent();
											JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
											if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
												mInfo.element.share.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
											}
											if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
												mInfo.element.share.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
											}
											if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
												mInfo.element.share.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
											}
										}
									}
									if(jsonelement!=null && jsonelement.has("sharePage") && !TextUtils.isEmpty(jsonelement.getString("sharePage"))){
										// sharePage uses SharePageUi rather than UiElement.
										// Besides widget and intent it can carry a nested element
										// holding one entry per share channel.
										mInfo.element.sharePage  = new PageDataInfo.SharePageUi();
										JSONObject jsoneleObject = new JSONObject(jsonelement.getString("sharePage"));
										if(jsoneleObject!=null && jsoneleObject.has("widget") && !TextUtils.isEmpty(jsoneleObject.getString("widget"))){
											mInfo.element.sharePage.uiWidget = new  PageDataInfo.UiWidget();
											JSONObject jsonuiwidgetOb = new JSONObject(jsoneleObject.getString("widget"));
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
												mInfo.element.sharePage.uiWidget.type= jsonuiwidgetOb.getString("type");
											}
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
												mInfo.element.sharePage.uiWidget.text= jsonuiwidgetOb.getString("text");
							        		}
											if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
												mInfo.element.sharePage.uiWidget.icon= jsonuiwidgetOb.getString("icon");
											}
										}
										
										if(jsoneleObject!=null && jsoneleObject.has("intent") && !TextUtils.isEmpty(jsoneleObject.getString("intent"))){
											mInfo.element.sharePage.uiIntent = new PageDataInfo.UiIntent();
											JSONObject jsonuiintentOb = new JSONObject(jsoneleObject.getString("intent"));
											if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
												mInfo.element.sharePage.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
											}
											if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
												mInfo.element.sharePage.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
											}
											if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
												mInfo.element.sharePage.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
											}
										}
										
										if(jsoneleObject!=null && jsoneleObject.has("element") && !TextUtils.isEmpty(jsoneleObject.getString("element"))){
											mInfo.element.sharePage.uiElement = new PageDataInfo.SharePageElement();
											JSONObject jsonSharePageObject = new JSONObject(jsoneleObject.getString("element"));
											// This channel is read from the key "weixinO" and
											// stored in the field weixinQ.
											if(jsonSharePageObject!=null && jsonSharePageObject.has("weixinO") && !TextUtils.isEmpty(jsonSharePageObject.getString("weixinO"))){
												mInfo.element.sharePage.uiElement.weixinQ = new PageDataInfo.UiElement();
												JSONObject jsonShareEleObject = new JSONObject(jsonSharePageObject.getString("weixinO"));
												if(jsonShareEleObject!=null && jsonShareEleObject.has("widget") && !TextUtils.isEmpty(jsonShareEleObject.getString("widget"))){
													mInfo.element.sharePage.uiElement.weixinQ.uiWidget = new  PageDataInfo.UiWidget();
													JSONObject jsonuiwidgetOb = new JSONObject(jsonShareEleObject.getString("widget"));
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
														mInfo.element.sharePage.uiElement.weixinQ.uiWidget.type= jsonuiwidgetOb.getString("type");
													}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
														mInfo.element.sharePage.uiElement.weixinQ.uiWidget.text= jsonuiwidgetOb.getString("text");
									        		}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
														mInfo.element.sharePage.uiElement.weixinQ.uiWidget.icon= jsonuiwidgetOb.getString("icon");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("intent") && !TextUtils.isEmpty(jsonShareEleObject.getString("intent"))){
													mInfo.element.sharePage.uiElement.weixinQ.uiIntent = new PageDataInfo.UiIntent();
													JSONObject jsonuiintentOb = new JSONObject(jsonShareEleObject.getString("intent"));
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
														mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
														mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
														mInfo.element.sharePage.uiElement.weixinQ.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
													}
												}
												
												// Only the share channels carry an extra block,
												// holding title, text and link. It follows the same
												// rule: it is allocated only when non-empty, and
												// each field is set only when present.
												if(jsonShareEleObject!=null && jsonShareEleObject.has("extra") && !TextUtils.isEmpty(jsonShareEleObject.getString("extra"))){
													mInfo.element.sharePage.uiElement.weixinQ.uiExtra = new PageDataInfo.UiExtra( );
													JSONObject jsonExtraObject = new JSONObject(jsonShareEleObject.getString("extra"));
													if(jsonExtraObject!=null && jsonExtraObject.has("title")){
														mInfo.element.sharePage.uiElement.weixinQ.uiExtra.title =  jsonExtraObject.getString("title");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("text")){
														mInfo.element.sharePage.uiElement.weixinQ.uiExtra.text=  jsonExtraObject.getString("text");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("link")){
														mInfo.element.sharePage.uiElement.weixinQ.uiExtra.link=  jsonExtraObject.getString("link");
													}
												}
											}
											// Read from "weixinF" into weixinF, using the same
											// widget, intent and extra layout as the channel
											// above.
											if(jsonSharePageObject!=null && jsonSharePageObject.has("weixinF") && !TextUtils.isEmpty(jsonSharePageObject.getString("weixinF"))){
												mInfo.element.sharePage.uiElement.weixinF = new PageDataInfo.UiElement();
												JSONObject jsonShareEleObject = new JSONObject(jsonSharePageObject.getString("weixinF"));
												if(jsonShareEleObject!=null && jsonShareEleObject.has("widget") && !TextUtils.isEmpty(jsonShareEleObject.getString("widget"))){
													mInfo.element.sharePage.uiElement.weixinF.uiWidget = new  PageDataInfo.UiWidget();
													JSONObject jsonuiwidgetOb = new JSONObject(jsonShareEleObject.getString("widget"));
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
														mInfo.element.sharePage.uiElement.weixinF.uiWidget.type= jsonuiwidgetOb.getString("type");
													}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
														mInfo.element.sharePage.uiElement.weixinF.uiWidget.text= jsonuiwidgetOb.getString("text");
									        		}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
														mInfo.element.sharePage.uiElement.weixinF.uiWidget.icon= jsonuiwidgetOb.getString("icon");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("intent") && !TextUtils.isEmpty(jsonShareEleObject.getString("intent"))){
													mInfo.element.sharePage.uiElement.weixinF.uiIntent = new PageDataInfo.UiIntent();
													JSONObject jsonuiintentOb = new JSONObject(jsonShareEleObject.getString("intent"));
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
														mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
														mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
														mInfo.element.sharePage.uiElement.weixinF.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("extra") && !TextUtils.isEmpty(jsonShareEleObject.getString("extra"))){
													mInfo.element.sharePage.uiElement.weixinF.uiExtra = new PageDataInfo.UiExtra( );
													JSONObject jsonExtraObject = new JSONObject(jsonShareEleObject.getString("extra"));
													if(jsonExtraObject!=null && jsonExtraObject.has("title")){
														mInfo.element.sharePage.uiElement.weixinF.uiExtra.title =  jsonExtraObject.getString("title");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("text")){
														mInfo.element.sharePage.uiElement.weixinF.uiExtra.text=  jsonExtraObject.getString("text");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("link")){
														mInfo.element.sharePage.uiElement.weixinF.uiExtra.link=  jsonExtraObject.getString("link");
													}
												}
											}
											// Read from the key "sina" and stored in the field
											// weibo.
											if(jsonSharePageObject!=null && jsonSharePageObject.has("sina") && !TextUtils.isEmpty(jsonSharePageObject.getString("sina"))){
												mInfo.element.sharePage.uiElement.weibo = new PageDataInfo.UiElement();
												JSONObject jsonShareEleObject = new JSONObject(jsonSharePageObject.getString("sina"));
												if(jsonShareEleObject!=null && jsonShareEleObject.has("widget") && !TextUtils.isEmpty(jsonShareEleObject.getString("widget"))){
													mInfo.element.sharePage.uiElement.weibo.uiWidget = new  PageDataInfo.UiWidget();
													JSONObject jsonuiwidgetOb = new JSONObject(jsonShareEleObject.getString("widget"));
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
														mInfo.element.sharePage.uiElement.weibo.uiWidget.type= jsonuiwidgetOb.getString("type");
													}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
														mInfo.element.sharePage.uiElement.weibo.uiWidget.text= jsonuiwidgetOb.getString("text");
									        		}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
														mInfo.element.sharePage.uiElement.weibo.uiWidget.icon= jsonuiwidgetOb.getString("icon");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("intent") && !TextUtils.isEmpty(jsonShareEleObject.getString("intent"))){
													mInfo.element.sharePage.uiElement.weibo.uiIntent = new PageDataInfo.UiIntent();
													JSONObject jsonuiintentOb = new JSONObject(jsonShareEleObject.getString("intent"));
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
														mInfo.element.sharePage.uiElement.weibo.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
														mInfo.element.sharePage.uiElement.weibo.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
														mInfo.element.sharePage.uiElement.weibo.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("extra") && !TextUtils.isEmpty(jsonShareEleObject.getString("extra"))){
													mInfo.element.sharePage.uiElement.weibo.uiExtra = new PageDataInfo.UiExtra( );
													JSONObject jsonExtraObject = new JSONObject(jsonShareEleObject.getString("extra"));
													if(jsonExtraObject!=null && jsonExtraObject.has("title")){
														mInfo.element.sharePage.uiElement.weibo.uiExtra.title =  jsonExtraObject.getString("title");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("text")){
														mInfo.element.sharePage.uiElement.weibo.uiExtra.text=  jsonExtraObject.getString("text");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("link")){
														mInfo.element.sharePage.uiElement.weibo.uiExtra.link=  jsonExtraObject.getString("link");
													}
												}
												
											}
											// Read from the key "qq" and stored in the field qqF.
											if(jsonSharePageObject!=null && jsonSharePageObject.has("qq") && !TextUtils.isEmpty(jsonSharePageObject.getString("qq"))){
												mInfo.element.sharePage.uiElement.qqF = new PageDataInfo.UiElement();
												JSONObject jsonShareEleObject = new JSONObject(jsonSharePageObject.getString("qq"));
												if(jsonShareEleObject!=null && jsonShareEleObject.has("widget") && !TextUtils.isEmpty(jsonShareEleObject.getString("widget"))){
													mInfo.element.sharePage.uiElement.qqF.uiWidget = new  PageDataInfo.UiWidget();
													JSONObject jsonuiwidgetOb = new JSONObject(jsonShareEleObject.getString("widget"));
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
														mInfo.element.sharePage.uiElement.qqF.uiWidget.type= jsonuiwidgetOb.getString("type");
													}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
														mInfo.element.sharePage.uiElement.qqF.uiWidget.text= jsonuiwidgetOb.getString("text");
									        		}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
														mInfo.element.sharePage.uiElement.qqF.uiWidget.icon= jsonuiwidgetOb.getString("icon");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("intent") && !TextUtils.isEmpty(jsonShareEleObject.getString("intent"))){
													mInfo.element.sharePage.uiElement.qqF.uiIntent = new PageDataInfo.UiIntent();
													JSONObject jsonuiintentOb = new JSONObject(jsonShareEleObject.getString("intent"));
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
														mInfo.element.sharePage.uiElement.qqF.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
														mInfo.element.sharePage.uiElement.qqF.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
														mInfo.element.sharePage.uiElement.qqF.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("extra") && !TextUtils.isEmpty(jsonShareEleObject.getString("extra"))){
													mInfo.element.sharePage.uiElement.qqF.uiExtra = new PageDataInfo.UiExtra( );
													JSONObject jsonExtraObject = new JSONObject(jsonShareEleObject.getString("extra"));
													if(jsonExtraObject!=null && jsonExtraObject.has("title")){
														mInfo.element.sharePage.uiElement.qqF.uiExtra.title =  jsonExtraObject.getString("title");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("text")){
														mInfo.element.sharePage.uiElement.qqF.uiExtra.text=  jsonExtraObject.getString("text");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("link")){
														mInfo.element.sharePage.uiElement.qqF.uiExtra.link=  jsonExtraObject.getString("link");
													}
												}
												
											}
											// Read from the key "qzone" and stored in the field
											// qqZ.
											if(jsonSharePageObject!=null && jsonSharePageObject.has("qzone") && !TextUtils.isEmpty(jsonSharePageObject.getString("qzone"))){
												mInfo.element.sharePage.uiElement.qqZ = new PageDataInfo.UiElement();
												JSONObject jsonShareEleObject = new JSONObject(jsonSharePageObject.getString("qzone"));
												if(jsonShareEleObject!=null && jsonShareEleObject.has("widget") && !TextUtils.isEmpty(jsonShareEleObject.getString("widget"))){
													mInfo.element.sharePage.uiElement.qqZ.uiWidget = new  PageDataInfo.UiWidget();
													JSONObject jsonuiwidgetOb = new JSONObject(jsonShareEleObject.getString("widget"));
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("type")){
														mInfo.element.sharePage.uiElement.qqZ.uiWidget.type= jsonuiwidgetOb.getString("type");
													}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("text")){
														mInfo.element.sharePage.uiElement.qqZ.uiWidget.text= jsonuiwidgetOb.getString("text");
									        		}
													if(jsonuiwidgetOb!=null && jsonuiwidgetOb.has("icon")){
														mInfo.element.sharePage.uiElement.qqZ.uiWidget.icon= jsonuiwidgetOb.getString("icon");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("intent") && !TextUtils.isEmpty(jsonShareEleObject.getString("intent"))){
													mInfo.element.sharePage.uiElement.qqZ.uiIntent = new PageDataInfo.UiIntent();
													JSONObject jsonuiintentOb = new JSONObject(jsonShareEleObject.getString("intent"));
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_type")){
														mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_type =  jsonuiintentOb.getString("target_type");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("target_address")){
														mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_address=  jsonuiintentOb.getString("target_address");
													}
													if(jsonuiintentOb!=null && jsonuiintentOb.has("use_api")){
														mInfo.element.sharePage.uiElement.qqZ.uiIntent.use_api=  jsonuiintentOb.getString("use_api");
													}
												}
												
												if(jsonShareEleObject!=null && jsonShareEleObject.has("extra") && !TextUtils.isEmpty(jsonShareEleObject.getString("extra"))){
													mInfo.element.sharePage.uiElement.qqZ.uiExtra = new PageDataInfo.UiExtra( );
													JSONObject jsonExtraObject = new JSONObject(jsonShareEleObject.getString("extra"));
													if(jsonExtraObject!=null && jsonExtraObject.has("title")){
														mInfo.element.sharePage.uiElement.qqZ.uiExtra.title =  jsonExtraObject.getString("title");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("text")){
														mInfo.element.sharePage.uiElement.qqZ.uiExtra.text=  jsonExtraObject.getString("text");
													}
													if(jsonExtraObject!=null && jsonExtraObject.has("link")){
														mInfo.element.sharePage.uiElement.qqZ.uiExtra.link=  jsonExtraObject.getString("link");
													}
												}
												
											}
										}
									}
							     
							    } 
							    // Reached only when result.mine was non-empty. The result may
							    // still be partly filled.
							    return mInfo;
						    }
					    } 
				}
			}catch(Exception e){
				
			}
		}
		
		// Returned for empty input, a non-200 code, missing data, result or mine, or any exception
		// thrown while parsing.
		return null;
	}

    /**
     * Decodes the "mine" page response into a MyInfo. Every value is read by a dotted path through
     * JSONQuery, and most paths start with "data.result.mine". Returns null on a non-200 top-level
     * code. If any lookup throws later, it returns whatever was filled so far.
     */
    private static MyInfo decodeUiMineRes(String result) {
        MyInfo mInfo = null;
        try {
            JSONQuery mJsonQuery = new JSONQuery(result);
            // The top-level "code" must be 200 before anything is built. Any other value returns
            // null right away, with no cache write and no MyInfo. A null from this method can mean
            // either this rejection or a failure before line 19.
            if(mJsonQuery.getInt("code") != 200){
                return null;
            }
            mInfo = new MyInfo();
            // This status code and msg come from "data.status". It is a separate level from the
            // top-level "code" checked above, and it is stored without any check.
            mInfo.code = mJsonQuery.getInt("data.status.code");
            mInfo.msg = mJsonQuery.getString("data.status.msg");
            mInfo.mInfo = new PageDataInfo.UserInfo();
            mInfo.mInfo.userName = mJsonQuery.getString("data.result.mine.data.userinfo.user_name");
            mInfo.mInfo.userId = mJsonQuery.getString("data.result.mine.data.userinfo.user_id");
            // The raw response is passed to saveJsonToFile only when the decoded user_id equals
            // Configure.getLoginUid(). Another user's page therefore never replaces the cached
            // "mypage.json". This runs before the rest of the fields are read, so the cache is
            // written even if a later lookup throws. If userId is null, equals throws here and the
            // catch returns an object holding only code, msg, userName and userId.
            if(result!=null&&result.length()>0&& mInfo.mInfo.userId.equals(Configure.getLoginUid())){
                saveJsonToFile(result,mLoginUserInfoCacheName);
            }
            mInfo.mInfo.nickName = mJsonQuery.getString("data.result.mine.data.userinfo.nickname");
            mInfo.mInfo.gender = mJsonQuery.getString("data.result.mine.data.userinfo.sex");
            mInfo.mInfo.motto = mJsonQuery.getString("data.result.mine.data.userinfo.signature");
            mInfo.mInfo.motto_default = mJsonQuery.getString("data.result.mine.data.userinfo.signature_placeholder");
            mInfo.mInfo.year = mJsonQuery.getString("data.result.mine.data.userinfo.birthday_year");
            mInfo.mInfo.mouth = mJsonQuery.getString("data.result.mine.data.userinfo.birthday_month");
            mInfo.mInfo.day = mJsonQuery.getString("data.result.mine.data.userinfo.birthday_day");
            // Built by plain concatenation with no padding or validation. For example, year
            // "1990", mouth "5" and day "3" give "1990-5-3". A null part appears as the text
            // "null" in the result.
            mInfo.mInfo.birthday = mInfo.mInfo.year + "-"
                    + mInfo.mInfo.mouth + "-" + mInfo.mInfo.day;
            mInfo.mInfo.locationId = mJsonQuery.getString("data.result.mine.data.userinfo.location_id");
            mInfo.mInfo.locationName = mJsonQuery.getString("data.result.mine.data.userinfo.location_name");
            mInfo.mInfo.picture = mJsonQuery.getString("data.result.mine.data.photo.avatar");
            mInfo.mInfo.background = mJsonQuery.getString("data.result.mine.data.photo.avatar");
            // The same "article.num" key is read twice: as a string for display here and as an int
            // on the next line. Both must stay in step if the key changes.
            mInfo.mShowCount = mJsonQuery.getString("data.result.mine.data.article.num");
            mInfo.my_show_num = mJsonQuery.getInt("data.result.mine.data.article.num");
            mInfo.mFansCount = mJsonQuery.getString("data.result.mine.data.friend.fans_statval");
            mInfo.mCareCount = mJsonQuery.getString("data.result.mine.data.friend.friend_statval");
            mInfo.newFansCount = mJsonQuery.getInt("data.result.mine.data.friend.newfans_statval");

            // isKol is read as an int from "user_idents.kol", while kol_remark on the next line is
            // read as a string.
            mInfo.mInfo.isKol = mJsonQuery.getInt("data.result.mine.data.userinfo.user_idents.kol");
            mInfo.mInfo.kol_remark = mJsonQuery.getString("data.result.mine.data.userinfo.user_idents.kol_remark");

            // "album" is read as a string and parsed again as a JSONArray. If that value is
            // missing or not an array, the constructor throws. "album_mixed", the credit block and
            // all UI elements are then never filled. Items are appended in array order.
            JSONArray imgPagerArray = new JSONArray(mJsonQuery.getString("data.result.mine.data.photo.album"));
            for (int index = 0; index < imgPagerArray.length(); index++) {
                // Each entry is turned into text with toString, so non-string entries such as
                // objects or numbers are added in their JSON text form.
                String imgPager = imgPagerArray.opt(index).toString();
                mInfo.imgPagers.add(imgPager);
            }
            // Same rule as the album loop. Entries are appended to imgs in order, and a value that
            // is not an array aborts the rest of the decode.
            JSONArray imgsArray = new JSONArray(mJsonQuery.getString("data.result.mine.data.photo.album_mixed"));
            for (int index = 0; index < imgsArray.length(); index++) {
                String img = imgsArray.opt(index).toString();
                mInfo.imgs.add(img);
            }/** credit **/
            // Credit values come from the "criedit" key as spelled in the response. The Java field
            // names differ from the keys: total_credit_value reads "total_credit" and add_time
            // reads "update_time".
            mInfo.ccInfo = new PageDataInfo.CreditInfo();
            mInfo.ccInfo.userId = mJsonQuery.getString("data.result.mine.data.criedit.user_id");
            mInfo.ccInfo.useableCredit = mJsonQuery.getString("data.result.mine.data.criedit.useable_credit");
            mInfo.ccInfo.total_credit_value = mJsonQuery.getString("data.result.mine.data.criedit.total_credit");
            mInfo.ccInfo.ccLevel = mJsonQuery.getString("data.result.mine.data.criedit.cc_level");
            // The user's level is the same "cc_level" value as ccInfo.ccLevel, copied into the
            // user info as well.
            mInfo.mInfo.level = mJsonQuery.getString("data.result.mine.data.criedit.cc_level");
            mInfo.ccInfo.add_time = mJsonQuery.getString("data.result.mine.data.criedit.update_time");
            /** myCenterPageElement **/
            mInfo.element = new PageDataInfo.UiMineElement();

            // Each UI element has the same shape: a widget (type, text, icon) and an intent
            // (target_type, target_address, use_api). Each is read from "element.<name>.widget"
            // and "element.<name>.intent". Every holder object is created before its fields are
            // set. Dropping a "new" line makes the following assignments throw and ends the
            // decode.
            mInfo.element.editUser = new PageDataInfo.UiElement();
                mInfo.element.editUser.uiWidget = new PageDataInfo.UiWidget();
                mInfo.element.editUser.uiWidget.type = mJsonQuery.getString("data.result.mine.element.editUser.widget.type");
                mInfo.element.editUser.uiWidget.text = mJsonQuery.getString("data.result.mine.element.editUser.widget.text");
                mInfo.element.editUser.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.editUser.widget.icon");
                mInfo.element.editUser.uiIntent = new PageDataInfo.UiIntent();
                mInfo.element.editUser.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.editUser.intent.target_type");
                mInfo.element.editUser.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.editUser.intent.target_address");
                mInfo.element.editUser.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.editUser.intent.use_api");

            // The key is spelled "atricle" both in the field and in the path, and the two must
            // match.
            mInfo.element.atricle = new PageDataInfo.UiElement();
            mInfo.element.atricle.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.atricle.uiWidget.type = mJsonQuery.getString("data.result.mine.element.atricle.widget.type");
            mInfo.element.atricle.uiWidget.text = mJsonQuery.getString("data.result.mine.element.atricle.widget.text");
            mInfo.element.atricle.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.atricle.widget.icon");
            mInfo.element.atricle.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.atricle.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.atricle.intent.target_type");
            mInfo.element.atricle.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.atricle.intent.target_address");
            mInfo.element.atricle.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.atricle.intent.use_api");

            mInfo.element.follow = new PageDataInfo.UiElement();
            mInfo.element.follow.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.follow.uiWidget.type = mJsonQuery.getString("data.result.mine.element.follow.widget.type");
            mInfo.element.follow.uiWidget.text = mJsonQuery.getString("data.result.mine.element.follow.widget.text");
            mInfo.element.follow.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.follow.widget.icon");
            mInfo.element.follow.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.follow.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.follow.intent.target_type");
            mInfo.element.follow.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.follow.intent.target_address");
            mInfo.element.follow.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.follow.intent.use_api");

            mInfo.element.fans = new PageDataInfo.UiElement();
            mInfo.element.fans.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.fans.uiWidget.type = mJsonQuery.getString("data.result.mine.element.fans.widget.type");
            mInfo.element.fans.uiWidget.text = mJsonQuery.getString("data.result.mine.element.fans.widget.text");
            mInfo.element.fans.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.fans.widget.icon");
            mInfo.element.fans.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.fans.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.fans.intent.target_type");
            mInfo.element.fans.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.fans.intent.target_address");
            mInfo.element.fans.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.fans.intent.use_api");

            mInfo.element.mineFav = new PageDataInfo.UiElement();
            mInfo.element.mineFav.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.mineFav.uiWidget.type = mJsonQuery.getString("data.result.mine.element.mineFav.widget.type");
            mInfo.element.mineFav.uiWidget.text = mJsonQuery.getString("data.result.mine.element.mineFav.widget.text");
            mInfo.element.mineFav.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.mineFav.widget.icon");
            mInfo.element.mineFav.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.mineFav.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.mineFav.intent.target_type");
            mInfo.element.mineFav.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.mineFav.intent.target_address");
            mInfo.element.mineFav.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.mineFav.intent.use_api");

            mInfo.element.minePost = new PageDataInfo.UiElement();
            mInfo.element.minePost.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.minePost.uiWidget.type = mJsonQuery.getString("data.result.mine.element.minePost.widget.type");
            mInfo.element.minePost.uiWidget.text = mJsonQuery.getString("data.result.mine.element.minePost.widget.text");
            mInfo.element.minePost.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.minePost.widget.icon");
            mInfo.element.minePost.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.minePost.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.minePost.intent.target_type");
            mInfo.element.minePost.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.minePost.intent.target_address");
            mInfo.element.minePost.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.minePost.intent.use_api");

            mInfo.element.mineQuan = new PageDataInfo.UiElement();
            mInfo.element.mineQuan.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.mineQuan.uiWidget.type = mJsonQuery.getString("data.result.mine.element.mineQuan.widget.type");
            mInfo.element.mineQuan.uiWidget.text = mJsonQuery.getString("data.result.mine.element.mineQuan.widget.text");
            mInfo.element.mineQuan.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.mineQuan.widget.icon");
            mInfo.element.mineQuan.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.mineQuan.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.mineQuan.intent.target_type");
            mInfo.element.mineQuan.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.mineQuan.intent.target_address");
            mInfo.element.mineQuan.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.mineQuan.intent.use_api");

            mInfo.element.mineCredit = new PageDataInfo.UiElement();
            mInfo.element.mineCredit.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.mineCredit.uiWidget.type = mJsonQuery.getString("data.result.mine.element.mineCredit.widget.type");
            mInfo.element.mineCredit.uiWidget.text = mJsonQuery.getString("data.result.mine.element.mineCredit.widget.text");
            mInfo.element.mineCredit.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.mineCredit.widget.icon");
            mInfo.element.mineCredit.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.mineCredit.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.mineCredit.intent.target_type");
            mInfo.element.mineCredit.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.mineCredit.intent.target_address");
            mInfo.element.mineCredit.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.mineCredit.intent.use_api");

            mInfo.element.setting = new PageDataInfo.UiElement();
            mInfo.element.setting.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.setting.uiWidget.type = mJsonQuery.getString("data.result.mine.element.setting.widget.type");
            mInfo.element.setting.uiWidget.text = mJsonQuery.getString("data.result.mine.element.setting.widget.text");
            mInfo.element.setting.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.setting.widget.icon");
            mInfo.element.setting.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.setting.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.setting.intent.target_type");
            mInfo.element.setting.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.setting.intent.target_address");
            mInfo.element.setting.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.setting.intent.use_api");

            mInfo.element.share = new PageDataInfo.UiElement();
            mInfo.element.share.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.share.uiWidget.type = mJsonQuery.getString("data.result.mine.element.share.widget.type");
            mInfo.element.share.uiWidget.text = mJsonQuery.getString("data.result.mine.element.share.widget.text");
            mInfo.element.share.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.share.widget.icon");
            mInfo.element.share.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.share.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.share.intent.target_type");
            mInfo.element.share.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.share.intent.target_address");
            mInfo.element.share.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.share.intent.use_api");

            mInfo.element.support = new PageDataInfo.UiElement();
            mInfo.element.support.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.support.uiWidget.type = mJsonQuery.getString("data.result.mine.element.support.widget.type");
            mInfo.element.support.uiWidget.text = mJsonQuery.getString("data.result.mine.element.support.widget.text");
            mInfo.element.support.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.support.widget.icon");
            mInfo.element.support.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.support.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.support.intent.target_type");
            mInfo.element.support.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.support.intent.target_address");
            mInfo.element.support.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.support.intent.use_api");

            // sharePage uses SharePageUi instead of UiElement. Besides its own widget and intent,
            // it holds a nested SharePageElement with one entry per share channel.
            mInfo.element.sharePage = new PageDataInfo.SharePageUi();
            mInfo.element.sharePage.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.sharePage.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.widget.type");
            mInfo.element.sharePage.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.widget.text");
            mInfo.element.sharePage.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.widget.icon");
            mInfo.element.sharePage.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.sharePage.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.intent.target_type");
            mInfo.element.sharePage.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.intent.target_address");
            mInfo.element.sharePage.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.intent.use_api");
            mInfo.element.sharePage.uiElement = new PageDataInfo.SharePageElement();
                // The field names on SharePageElement differ from the JSON keys they are read
                // from. weixinQ reads "weixinO", weibo reads "sina", qqF reads "qq" and qqZ reads
                // "qzone". Renaming a field or a key must keep this mapping.
                mInfo.element.sharePage.uiElement.weixinQ  = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.widget.type");
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.widget.text");
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.widget.icon");
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.intent.target_type");
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.intent.target_address");
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.intent.use_api");
                    // Share channel entries also carry an extra block (title, text, link) read
                    // from "extra" next to widget and intent. The plain elements above have no
                    // such block.
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.extra.title");
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.extra.text");
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.extra.link");
                mInfo.element.sharePage.uiElement.weixinF  = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.widget.type");
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.widget.text");
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.widget.icon");
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.intent.target_type");
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.intent.target_address");
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.intent.use_api");
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.extra.title");
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.extra.text");
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.extra.link");
                mInfo.element.sharePage.uiElement.weibo = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.weibo.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.weibo.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.widget.type");
                    mInfo.element.sharePage.uiElement.weibo.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.widget.text");
                    mInfo.element.sharePage.uiElement.weibo.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.widget.icon");
                    mInfo.element.sharePage.uiElement.weibo.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.weibo.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.intent.target_type");
                    mInfo.element.sharePage.uiElement.weibo.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.intent.target_address");
                    mInfo.element.sharePage.uiElement.weibo.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.intent.use_api");
                    mInfo.element.sharePage.uiElement.weibo.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.weibo.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.extra.title");
                    mInfo.element.sharePage.uiElement.weibo.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.extra.text");
                    mInfo.element.sharePage.uiElement.weibo.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.extra.link");
                mInfo.element.sharePage.uiElement.qqF = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.qqF.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.qqF.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.widget.type");
                    mInfo.element.sharePage.uiElement.qqF.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.widget.text");
                    mInfo.element.sharePage.uiElement.qqF.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.widget.icon");
                    mInfo.element.sharePage.uiElement.qqF.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.qqF.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.intent.target_type");
                    mInfo.element.sharePage.uiElement.qqF.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.intent.target_address");
                    mInfo.element.sharePage.uiElement.qqF.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.intent.use_api");
                    mInfo.element.sharePage.uiElement.qqF.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.qqF.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.extra.title");
                    mInfo.element.sharePage.uiElement.qqF.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.extra.text");
                    mInfo.element.sharePage.uiElement.qqF.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.extra.link");
                mInfo.element.sharePage.uiElement.qqZ = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.widget.type");
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.widget.text");
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.widget.icon");
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.intent.target_type");
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.intent.target_address");
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.intent.use_api");
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.extra.title");
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.extra.text");
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.extra.link");



        } catch (Exception e) {
            // Every failure ends here and is only printed. If the failure happens after line 19,
            // the caller gets a partly filled MyInfo, not null. The fields assigned before the
            // failing lookup keep their values and the later ones stay at their defaults. Callers
            // cannot tell a full decode from a partial one by the return value alone.
            e.printStackTrace();
        }
        return mInfo;
    }

	public static PageDataInfo.TengxunLoginInfo postLogin(JSONObject paramsJson)
	{
		String url = "http://203.0.113.9:19100/login";
		final String result = getResult(url, paramsJson);

		return decodeLoginInfo(result);
	}
	
	/**
	 * 	"tencent":{"code":0,"msg":"","sig":"","acctype":"","appid3rd":"","appid":"","accid":""}
		accid 设备制定的不用解析
	 */
	private static PageDataInfo.TengxunLoginInfo decodeLoginInfo(String result)
	{
		PageDataInfo.TengxunLoginInfo mLoginInfo = null;
		if (!TextUtils.isEmpty(result)) {
			final JSONQuery mReqQuery = new JSONQuery(result);
			mReqQuery.getJSONArray("tencent");
			final JSONQuery mJSONQuery = mReqQuery.getJSONQuery("tencent");
			if(mJSONQuery==null){
				mLoginInfo = null;
			}else{
				mLoginInfo = new PageDataInfo.TengxunLoginInfo();		
				mLoginInfo.code = mJSONQuery.getInt("code");
				mLoginInfo.userSig = mJSONQuery.getString("sig");
				mLoginInfo.accounttype = mJSONQuery.getInt("acctype");
				mLoginInfo.appid3rd = mJSONQuery.getInt("appid3rd");
				mLoginInfo.appid = mJSONQuery.getInt("appid");
				PLog.out("aa", "mLoginInfo.code===" + mLoginInfo.code + "-----------mLoginInfo.accounttype==" +
							   mLoginInfo.accounttype + "--------------mLoginInfo.appid3rd==" +
							   mLoginInfo.appid3rd);
			}
		}		

		return mLoginInfo;
	}
	
	
	// Posts {"ctime", "sign_code", "param"} where sign_code is cut from the md5 of the salted params and time
	private static String getResult(String url, JSONObject paramJson)
	{
		if(paramJson==null)
			paramJson= new JSONObject();

		long ctime = (new Date()).getTime()/1000;
		
		String param = "yueyue_" + paramJson.toString() + "_chatroom_" + ctime ;
		
		String signStr = Utils.md5sum(param);
		String signCode = signStr.substring(5, signStr.length()-8);
		
		JSONObject postJson = new JSONObject();
		HttpExecutor http = new HttpExecutor();
		try {
			postJson.put("ctime", ctime);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PLog.out("dev_chat", "url:" + url + ":\n" + postJson.toString());
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair("req", postJson.toString()));
		String result = http.openUrl(url, "POST", params, null, false, null);
		PLog.out("dev_chat", "url:" + url + ":\n" + result);
		return result;
	}
	
	public static PageDataInfo.WXLoginInfo WXlogin(JSONObject paramsJson){
		String url = URL_WX_LOGIN_WIFI[0];

		final String result = getServiceJSON(url, paramsJson, URL_WX_LOGIN_WIFI[1], false);

		return ServiceUtils.decodeWXLoginResult(result);
	}

  		public static PageDataInfo.WXLoginInfo decodeWXLoginResult(String result) {
			PageDataInfo.WXLoginInfo mLoginInfo = null;
			if (!TextUtils.isEmpty(result)) {
				mLoginInfo = new PageDataInfo.WXLoginInfo();
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(result);
					if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode == 200){
						if(mJsonObject.has("data")){

							    JSONQuery jsonQuery = new JSONQuery(mJsonObject);

								String mDataJsonStr = mJsonObject.getString("data");
								if (!TextUtils.isEmpty(mDataJsonStr)) {

									JSONObject mJson = new JSONObject(mDataJsonStr);
									if(mJson.has("status")){
										JSONObject mStatusJson = mJson.getJSONObject("status");
										if(mStatusJson.has("msg")){
											mLoginInfo.msg = mStatusJson.getString("msg");
										}
										if(mStatusJson.has("code")){
											mLoginInfo.code = mStatusJson.getInt("code");

											if(mLoginInfo.code!=0)
												return mLoginInfo;
										}
										mLoginInfo.attach = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");

									}
									if(mLoginInfo.code == 0&&mJson.has("result")){
										JSONObject mResultJson = mJson.getJSONObject("result");
										if(mResultJson.has("user_id")){
											mLoginInfo.user_id = mResultJson.getInt("user_id");
										}
										if(mResultJson.has("access_token")){
											mLoginInfo.access_token =  mResultJson.getString("access_token");
										}
										if(mResultJson.has("expire_time")){
											mLoginInfo.expire_time =  mResultJson.getInt("expire_time");
										}
										if(mResultJson.has("refresh_token")){
											mLoginInfo.refresh_token =  mResultJson.getString("refresh_token");
										}
										if(mResultJson.has("sub")){
											JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
											mLoginInfo.tencent = jq.getString("tencent");
											mLoginInfo.sig = jq.getString("sig");
											mLoginInfo.appid = jq.getString("appid");
											mLoginInfo.acctype = jq.getString("acctype");
											mLoginInfo.appid3rd = jq.getString("appid3rd");

											mLoginInfo.user_info = jq.getString("user_info");
											mLoginInfo.defhome = jq.getString("options.defhome");

											JSONObject jsonObject = (JSONObject) jq.get("user_info");
											if(jsonObject.has("avatar")){
												mLoginInfo.avatar = jsonObject.getString("avatar");
											}
											if (jsonObject.has("user_idents")) {
												JSONObject user_idents = jsonObject.getJSONObject("user_idents");
												if (user_idents.has("kol")) {
													mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
												}
											}
											if(jsonObject.has("nickname")){
												mLoginInfo.nickname = jsonObject.getString("nickname");
											}
											if(jsonObject.has("is_first_login")){
												mLoginInfo.is_first_login = jsonObject.getInt("is_first_login");
											}
											if(jsonObject.has("birthday_year")){
												mLoginInfo.birthday_year = jsonObject.getString("birthday_year");
											}
											if(jsonObject.has("birthday_month")){
												mLoginInfo.birthday_month = jsonObject.getString("birthday_month");
											}
											if(jsonObject.has("birthday_day")){
												mLoginInfo.birthday_day = jsonObject.getString("birthday_day");
											}
											if(jsonObject.has("sex")){
												mLoginInfo.sex = jsonObject.getString("sex");
											}

											JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
											if (jsonObject1.has("p_flag")) {
												mLoginInfo.p_flag = jsonObject1.getString("p_flag");
											}
											if (jsonObject1.has("t_flag")) {
												mLoginInfo.t_flag = jsonObject1.getString("t_flag");
											}
											if (jsonObject1.has("add_tag_popup_flag")) {
												mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");
											}

											JSONObject jObject = (JSONObject) jq.get("bind_state");
											if (jObject.has("mobile")) {
												jObject = jObject.getJSONObject("mobile");
												mLoginInfo.login_mobile = jObject.getString("login_mobile");
												mLoginInfo.zone_num = jObject.getString("zone_num");
											}

											mLoginInfo.rule = jq.getString("resource_auth.rule");
											JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
											if(list!=null){
												int length = list.length;
												for(int i=0;i<length;i++){
													PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
													mLoginInfo.mPermissionList.add(info);
												}
											}
										}
									}
								}
						} else {
							mLoginInfo = null;
						}
					}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return mLoginInfo;
		}

	
	public static PageDataInfo.IMTokenInfo getIMTokenInfo(JSONObject paramsJson){
		PageDataInfo.IMTokenInfo imTokenInfo = null;
		String url = URL_GET_IM_TOKEN_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_IM_TOKEN_WIFI[1]);
		Log.d("imToken", "result--->"+ result);
		if (!TextUtils.isEmpty(result)) {
			JSONQuery mJsonObject;
			try {
				mJsonObject = new JSONQuery(result);
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					imTokenInfo = new PageDataInfo.IMTokenInfo();
					imTokenInfo.code = mJsonObject.getInt("data.status.code");
					imTokenInfo.msg = mJsonObject.getString("data.status.msg");
					
					
					JSONObject tokenJsonObject = new JSONObject();
					tokenJsonObject.put("access_token", mJsonObject.getString("data.result.data.access_token"));
                    tokenJsonObject.put("expire", mJsonObject.getString("data.result.data.expire_in"));
                    tokenJsonObject.put("identify", mJsonObject.getString("data.result.data.identify"));
                    tokenJsonObject.put("access_key", mJsonObject.getString("data.result.data.access_key"));
					
                    imTokenInfo.tokenAll = tokenJsonObject.toString();
                    imTokenInfo.file_name = mJsonObject.getString("data.result.data.file_name");
                    imTokenInfo.file_url = mJsonObject.getString("data.result.data.file_url");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imTokenInfo;
	}
	
	public static PageDataInfo.IMTokenInfo getIMTokenInfo(Context context, JSONObject paramsJson){
		PageDataInfo.IMTokenInfo imTokenInfo = null;
		String url = URL_GET_IM_TOKEN_WIFI[0];
		String result = getServiceJSON(context, url, paramsJson, URL_GET_IM_TOKEN_WIFI[1]);
		Log.d("imToken", "result--->"+ result);
		if (!TextUtils.isEmpty(result)) {
			JSONQuery mJsonObject;
			try {
				mJsonObject = new JSONQuery(result);
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					imTokenInfo = new PageDataInfo.IMTokenInfo();
					imTokenInfo.code = mJsonObject.getInt("data.status.code");
					imTokenInfo.msg = mJsonObject.getString("data.status.msg");
					
					
					JSONObject tokenJsonObject = new JSONObject();
					tokenJsonObject.put("access_token", mJsonObject.getString("data.result.data.access_token"));
                    tokenJsonObject.put("expire", mJsonObject.getString("data.result.data.expire_in"));
                    tokenJsonObject.put("identify", mJsonObject.getString("data.result.data.identify"));
                    tokenJsonObject.put("access_key", mJsonObject.getString("data.result.data.access_key"));
					
                    imTokenInfo.tokenAll = tokenJsonObject.toString();
                    imTokenInfo.file_name = mJsonObject.getString("data.result.data.file_name");
                    imTokenInfo.file_url = mJsonObject.getString("data.result.data.file_url");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imTokenInfo;
	}
			
	public static PageDataInfo.WXLoginInfo QQlogin(JSONObject paramsJson){
		String url = URL_QQ_LOGIN_WIFI[0];

		final String result = getServiceJSON(url, paramsJson, URL_QQ_LOGIN_WIFI[1], false);

		return ServiceUtils.decodeQQLoginResult(result);
	}
	public static PageDataInfo.WXLoginInfo decodeQQLoginResult(String result) {
		System.out.println("result--->"+result);
		PageDataInfo.WXLoginInfo mLoginInfo = null;
		if (!TextUtils.isEmpty(result)) {
			mLoginInfo = new PageDataInfo.WXLoginInfo();
			JSONObject mJsonObject;
			try {
				mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					if(mJsonObject.has("data")){

						JSONQuery jsonQuery = new JSONQuery(mJsonObject);

							String mDataJsonStr = mJsonObject.getString("data");
							if (!TextUtils.isEmpty(mDataJsonStr)) {

								JSONObject mJson = new JSONObject(mDataJsonStr);
								if(mJson.has("status")){
									JSONObject mStatusJson = mJson.getJSONObject("status");
									if(mStatusJson.has("msg")){
										mLoginInfo.msg = mStatusJson.getString("msg");
									}
									if(mStatusJson.has("code")){
										mLoginInfo.code = mStatusJson.getInt("code");

										if(mLoginInfo.code!=0)
											return mLoginInfo;
									}
									mLoginInfo.attach = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");

								}
								if(mLoginInfo.code == 0&&mJson.has("result")){
									JSONObject mResultJson = mJson.getJSONObject("result");
									if(mResultJson.has("user_id")){
										mLoginInfo.user_id = mResultJson.getInt("user_id");
									}
									if(mResultJson.has("access_token")){
										mLoginInfo.access_token =  mResultJson.getString("access_token");
									}
									if(mResultJson.has("expire_time")){
										mLoginInfo.expire_time =  mResultJson.getInt("expire_time");
									}
									if(mResultJson.has("refresh_token")){
										mLoginInfo.refresh_token =  mResultJson.getString("refresh_token");
									}
									if(mResultJson.has("sub")){
										JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
										mLoginInfo.tencent = jq.getString("tencent");
										mLoginInfo.sig = jq.getString("sig");
										mLoginInfo.appid = jq.getString("appid");
										mLoginInfo.acctype = jq.getString("acctype");
										mLoginInfo.appid3rd = jq.getString("appid3rd");

										mLoginInfo.user_info = jq.getString("user_info");
										mLoginInfo.defhome = jq.getString("options.defhome");

										JSONObject jsonObject = (JSONObject) jq.get("user_info");
										if(jsonObject.has("avatar")){
											mLoginInfo.avatar = jsonObject.getString("avatar");
										}
										if (jsonObject.has("user_idents")) {
											JSONObject user_idents = jsonObject.getJSONObject("user_idents");
											if (user_idents.has("kol")) {
												mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
											}
										}
										if(jsonObject.has("nickname")){
											mLoginInfo.nickname = jsonObject.getString("nickname");
										}
										if(jsonObject.has("is_first_login")){
											mLoginInfo.is_first_login = jsonObject.getInt("is_first_login");
										}
										if(jsonObject.has("birthday_year")){
											mLoginInfo.birthday_year = jsonObject.getString("birthday_year");
										}
										if(jsonObject.has("birthday_month")){
											mLoginInfo.birthday_month = jsonObject.getString("birthday_month");
										}
										if(jsonObject.has("birthday_day")){
											mLoginInfo.birthday_day = jsonObject.getString("birthday_day");
										}
										if(jsonObject.has("sex")){
											mLoginInfo.sex = jsonObject.getString("sex");
										}

										JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
										if (jsonObject1.has("p_flag")) {
											mLoginInfo.p_flag = jsonObject1.getString("p_flag");
										}
										if (jsonObject1.has("t_flag")) {
											mLoginInfo.t_flag = jsonObject1.getString("t_flag");
										}
										if (jsonObject1.has("add_tag_popup_flag")) {
											mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");
										}

										JSONObject jObject = (JSONObject) jq.get("bind_state");
										if (jObject.has("mobile")) {
											jObject = jObject.getJSONObject("mobile");
											mLoginInfo.login_mobile = jObject.getString("login_mobile");
											mLoginInfo.zone_num = jObject.getString("zone_num");
										}

										mLoginInfo.rule = jq.getString("resource_auth.rule");
										JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
										if(list!=null){
											int length = list.length;
											for(int i=0;i<length;i++){
												PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
												mLoginInfo.mPermissionList.add(info);
											}
										}
									}
								}
							}
					} else {
						mLoginInfo = null;
					}
				}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return mLoginInfo;
	}
			
	public static PageDataInfo.WXLoginInfo Sinalogin(JSONObject paramsJson){
		String url = URL_SINA_LOGIN_WIFI[0];

		final String result = getServiceJSON(url, paramsJson, URL_SINA_LOGIN_WIFI[1], false);

		return ServiceUtils.decodeSinaLoginResult(result);
	}
    
    /**
     * 新浪微博登陆
     *
     * @param jsonString 服务端返回的结果
     */
    public static PageDataInfo.WXLoginInfo decodeSinaLoginResult(String jsonString) {
        // Returns null for an empty response or for a code-200 response without "data". For any
        // other top-level code, the object from line 47 comes back with default fields, so callers
        // must check more than non-null.
        PageDataInfo.WXLoginInfo mLoginInfo = null;

        if (!TextUtils.isEmpty(jsonString)) {
            // Created before parsing. If an exception is thrown part way through, the catch keeps
            // this object, and whatever fields were already filled are returned.
            mLoginInfo = new PageDataInfo.WXLoginInfo();
            try {
                JSONObject mJsonObject = new JSONObject(jsonString);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");

                    if (resultCode == 200) {
                        if (mJsonObject.has("data")) {
                            // Built over the outer object, so paths given to it start with
                            // "data.", unlike the lookups on mJson below.
                            JSONQuery jsonQuery = new JSONQuery(mJsonObject);
                            String mDataJsonStr = mJsonObject.getString("data");

                            if (!TextUtils.isEmpty(mDataJsonStr)) {
                                JSONObject mJson = new JSONObject(mDataJsonStr);
                                if (mJson.has("status")) {
                                    JSONObject mStatusJson = mJson.getJSONObject("status");
                                    if (mStatusJson.has("msg"))
                                        mLoginInfo.msg = (mStatusJson.getString("msg"));
                                    if (mStatusJson.has("code")) {
                                        mLoginInfo.code = (mStatusJson.getInt("code"));
                                        // A non-zero status code returns early with only msg and
                                        // code set. The token and user fields stay unfilled.
                                        if (mLoginInfo.code != 0) {
                                            return mLoginInfo;
                                        }
                                    }
                                    mLoginInfo.attach = (jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny"));
                                }
                                // The result block is read only while code is still 0. If "status"
                                // is absent, code keeps its initial value.
                                if (mLoginInfo.code == 0 && mJson.has("result")) {
                                    JSONObject mResultJson = mJson.getJSONObject("result");
                                    if (mResultJson.has("user_id"))
                                        mLoginInfo.user_id = (mResultJson.getInt("user_id"));
                                    if (mResultJson.has("access_token"))
                                        mLoginInfo.access_token = (mResultJson.getString("access_token"));
                                    if (mResultJson.has("expire_time"))
                                        mLoginInfo.expire_time = (mResultJson.getInt("expire_time"));
                                    if (mResultJson.has("refresh_token"))
                                        mLoginInfo.refresh_token = (mResultJson.getString("refresh_token"));
                                    if (mResultJson.has("sub")) {
                                        JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
                                        mLoginInfo.tencent = (jq.getString("tencent"));
                                        mLoginInfo.sig = (jq.getString("sig"));
                                        mLoginInfo.appid = (jq.getString("appid"));
                                        mLoginInfo.acctype = (jq.getString("acctype"));
                                        mLoginInfo.appid3rd = (jq.getString("appid3rd"));
                                        // user_info is kept both as raw text here and as an object
                                        // read field by field below.
                                        mLoginInfo.user_info = (jq.getString("user_info"));
                                        mLoginInfo.defhome = (jq.getString("options.defhome"));
                                        // The cast throws if user_info is not a JSON object. The
                                        // outer catch then stops all parsing, so user_flags,
                                        // bind_state and the permission list are left unset.
                                        JSONObject jsonObject = (JSONObject) jq.get("user_info");
                                        if (jsonObject.has("avatar"))
                                            mLoginInfo.avatar = jsonObject.getString("avatar");
                                        if (jsonObject.has("user_idents")) {
                                            JSONObject user_idents = jsonObject.getJSONObject("user_idents");
                                            if (user_idents.has("kol"))
                                                mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
                                        }
                                        if (jsonObject.has("nickname"))
                                            mLoginInfo.nickname = jsonObject.getString("nickname");
                                        if (jsonObject.has("is_first_login"))
                                            mLoginInfo.is_first_login = jsonObject.getInt("is_first_login");
                                        if (jsonObject.has("birthday_year"))
                                            mLoginInfo.birthday_year = jsonObject.getString("birthday_year");
                                        if (jsonObject.has("birthday_month"))
                                            mLoginInfo.birthday_month = jsonObject.getString("birthday_month");
                                        if (jsonObject.has("birthday_day"))
                                            mLoginInfo.birthday_day = jsonObject.getString("birthday_day");
                                        if (jsonObject.has("sex"))
                                            mLoginInfo.sex = jsonObject.getString("sex");

                                        // Same rule as user_info: a missing or non-object
                                        // user_flags ends parsing through the outer catch.
                                        JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
                                        if (jsonObject1.has("p_flag"))
                                            mLoginInfo.p_flag = jsonObject1.getString("p_flag");
                                        if (jsonObject1.has("t_flag"))
                                            mLoginInfo.t_flag = jsonObject1.getString("t_flag");
                                        if (jsonObject1.has("add_tag_popup_flag"))
                                            mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");

                                        JSONObject jObject = (JSONObject) jq.get("bind_state");
                                        if (jObject.has("mobile")) {
                                            // jObject is reassigned to the nested mobile object.
                                            // Both keys below must exist, or getString throws and
                                            // parsing stops.
                                            jObject = jObject.getJSONObject("mobile");
                                            mLoginInfo.login_mobile = jObject.getString("login_mobile");
                                            mLoginInfo.zone_num = (jObject.getString("zone_num"));
                                        }
                                        //授权列表解析
                                        mLoginInfo.rule = jq.getString("resource_auth.rule");

                                        final JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");

                                        if (list != null) {
                                            int length = list.length;
                                            for (int i = 0; i < length; i++) {
                                                // Permissions are appended in server order. The list
                                                // is not cleared first, so entries add to whatever
                                                // mPermissionList already holds.
                                                PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
                                                mLoginInfo.mPermissionList.add(info);
                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            mLoginInfo = null;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLoginInfo;
    }


    /**
     * 查找帖子数据
     *
     * @Title: getthreadsdata
     */
    public static ArrayList<CircleInfo.MyThreadInfomation> getthreadsdata(JSONObject paramsJson) {
        String url = URL_GET_SEARCH_THREAD_COUNT_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_GET_SEARCH_THREAD_COUNT_WIFI[1]);
        return decodeGetthreadsdata(resT);

    }

    /**
     * 得到查找帖子数据
     *
     * @Title: decodeGetthreadsdata
     */
    private static ArrayList<CircleInfo.MyThreadInfomation> decodeGetthreadsdata(String result) {
        // Returns null for an empty response, a non-200 code, missing or empty "data", or any
        // parse error.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    int resultCode = jsonObject.getInt("code");

                    // Past this check the result can still be null, since threads is only created
                    // when result.thread.data is present and non-empty.
                    if (resultCode == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        ArrayList<CircleInfo.MyThreadInfomation> threads = null;
                        if (jsonObject1.has("result")) {
                            // Each level is fetched as a string and parsed again, so it is
                            // accepted whether the server nests it as an object or as JSON text.
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                            if (jsonObject2.has("thread")) {
                                JSONObject tagobj = new JSONObject(jsonObject2.getString("thread"));
                                if (tagobj.has("data")) {
                                    String mDataJsonStr = tagobj.getString("data");
                                    if (!TextUtils.isEmpty(mDataJsonStr)) {
                                        JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                        threads = new ArrayList<CircleInfo.MyThreadInfomation>();
                                        for (int j = 0; j < jsonLocationArray.length(); j++) {
                                            // A non-object element makes the cast throw. The catch
                                            // then returns null, dropping the threads already
                                            // parsed.
                                            JSONObject thread = (JSONObject) jsonLocationArray.opt(j);
                                            CircleInfo.MyThreadInfomation mthread = new CircleInfo.MyThreadInfomation();
                                            // Every field is kept as a string, even counts and
                                            // ids. Absent keys leave the field at its default.
                                            if (thread.has("thread_id"))
                                                mthread.thread_id = thread.getString("thread_id");
                                            if (thread.has("quan_id"))
                                                mthread.quan_id = thread.getString("quan_id");
                                            if (thread.has("user_id"))
                                                mthread.user_id = thread.getString("user_id");
                                            if (thread.has("post_count"))
                                                mthread.post_count = thread.getString("post_count");
                                            if (thread.has("like_count"))
                                                mthread.like_count = thread.getString("like_count");
                                            if (thread.has("view_count"))
                                                mthread.view_count = thread.getString("view_count");
                                            if (thread.has("title"))
                                                mthread.title = thread.getString("title");
                                            if (thread.has("summary"))
                                                mthread.summary = thread.getString("summary");
                                            if (thread.has("content"))
                                                mthread.content = thread.getString("content");
                                            threads.add(mthread);

                                        }
                                    }
                                }
                            }
                        }
                        return threads;
                    }
                }
            } catch (Exception e) {
                // Any parse failure gives null, the same as a missing result.
                return null;
            }
        }
        return null;
    }

    
	/**
	 * 获取热门话题
	 * */
	public static CircleInfo.OpusTopic getHotOpusTopic(JSONObject params) {
		String url = URL_GET_HOT_OPUS_TOPIC_WIFI[0];
		String result = getServiceJSON(url, params, URL_GET_HOT_OPUS_TOPIC_WIFI[1]);
		return decodeHotOpusTopicRes(result);
	}

	/**
	 * 解析热门话题
	 * */
	private static CircleInfo.OpusTopic decodeHotOpusTopicRes(String res) {
		try {
	        JSONQuery query = new JSONQuery(res);
	        // Any code other than 200 yields null before "data" is looked at.
	        if (query.getInt("code")!=200)
	        	return null;
	        if(!TextUtils.isEmpty(query.getString("data"))) {
	        	CircleInfo.OpusTopic topic = new CircleInfo.OpusTopic();
	        	// The inner status code and message are copied without being checked. The caller
	        	// decides what a non-zero code means.
	        	topic.code = query.getInt("data.status.code");
	        	topic.msg = query.getString("data.status.msg");
	        	// When data.result is empty, topics stays unset rather than becoming an empty
	        	// list.
	        	if (!TextUtils.isEmpty(query.getString("data.result"))) {
	        		JSONArray arr = new JSONArray(query.getString("data.result"));	        		
	        		topic.topics = new ArrayList<String>();
	        		for (int i = 0; i < arr.length(); i++) {
	        			topic.topics.add(arr.getString(i));
	        		}
	        	}
	        	return topic;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on an exception or on empty "data".
		return null;
	}
	
	/**
	 * 话题下的帖子
	 * */
	public static PageDataInfo.FriendsOpusListInfo getOpusListByTopic(JSONObject params) {
		String url = URL_GET_OPUS_BY_TOPIC_WIFI[0];
		String result = getServiceJSON(url, params, URL_GET_OPUS_BY_TOPIC_WIFI[1]);
		// Logs the full raw response at info level under the "lgh" tag. The other "lgh" log calls
		// below do the same.
		Log.i("lgh", "getOpusListByTopic-->"+result);
		return decodeOpusListData(result);
	}
	
	/**
     * 解析匹配数据
     */
    private static ArrayList<CupidMatchListData> docodeMatchlistdata(String paramsJson) {
        // Prints the raw server response to standard output.
        System.out.println("match-result-" + paramsJson);
        ArrayList<CupidMatchListData> datas = null;
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject mJsonObject = new JSONObject(paramsJson);
                if (mJsonObject.has("code")) {
                    int resulCode = mJsonObject.getInt("code");
                    if (resulCode == 200 && mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mDataJson = new JSONObject(mDataJsonStr);
                            if (mDataJson.has("result")) {
                                // The list exists before the loop. If an entry throws, the empty
                                // catch falls through to line 329, which returns the entries
                                // parsed so far instead of null.
                                datas = new ArrayList<>();
                                JSONArray mResultArray = mDataJson.getJSONArray("result");
                                int len = mResultArray.length();

                                //解析各项数据
                                for (int i = 0; i < len; i++) {
                                    CupidMatchListData data = new CupidMatchListData();
                                    // optJSONObject gives null for a non-object entry. The has()
                                    // call on it then throws, which cuts the list short as
                                    // described above.
                                    JSONObject jsonObject = mResultArray.optJSONObject(i);
                                    if (jsonObject.has("user_id"))
                                        data.user_id = jsonObject.getString("user_id");
                                    if (jsonObject.has("user_idents")) {
                                        JSONObject user_idents = jsonObject.getJSONObject("user_idents");
                                        if (user_idents.has("kol"))
                                            data.kol = String.valueOf(user_idents.getInt("kol"));
                                    }
                                    if (jsonObject.has("nickname"))
                                        data.nickname = jsonObject.getString("nickname");
                                    if (jsonObject.has("sex"))
                                        data.sex = jsonObject.getString("sex");
                                    if (jsonObject.has("avatar"))
                                        data.avatar = jsonObject.getString("avatar");
                                    if (jsonObject.has("time"))
                                        data.time = jsonObject.getString("time");
                                    if (jsonObject.has("is_unread"))
                                        data.is_unread = jsonObject.getString("is_unread");
                                    datas.add(data);
                                }
                                return datas;
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
        // Null unless "result" was reached. Otherwise a possibly partial list.
        return datas;
    }
    
    /**
     * 双向喜欢获取
     */
    public static ArrayList<CupidMatchListData> getMatchlistdata(JSONObject paramsJson) {
        String url = URL_MATCH_LIST_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_MATCH_LIST_DATA_WIFI[1]);
        return docodeMatchlistdata(resT);
    }
    
    /**
     * 拉某人至黑名单
     */
    public static PageDataInfo.ResultMessage pullToBlack(JSONObject paramsJson) {
        String url = URL_PULL_TO_BLACK_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_PULL_TO_BLACK_WIFI[1]);
        Log.i("lgh", "pullToBlack-->"+result);
        return decodeMessageResult(result);
    }

    /**
     * Does not check the top-level code. Any response that parses gives a message, and code falls
     * back to -1 when data.status.code is absent.
     */
    public static PageDataInfo.ResultMessage decodeMessageResult(String res) {
    	PageDataInfo.ResultMessage message = null;
        try {
            JSONQuery query = new JSONQuery(res);
            message = new PageDataInfo.ResultMessage();
            message.code = query.getInt("data.status.code", -1);
            message.msg = query.getString("data.status.msg");
            message.text1 = query.getString("data.result");
        } catch (Exception e) {
            // Only an exception from the query makes the result null.
            message = null;
        }
        return message;
    }
    
    /**
     * 移除黑名单
     */
    public static PageDataInfo.ResultMessage removeBlack(JSONObject paramsJson) {
        String url = URL_REMOVE_BLACKLIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_REMOVE_BLACKLIST_WIFI[1]);
        Log.i("lgh", "removeBlack-->"+result);
        return decodeMessageResult(result);
    }
    
    /**
     * 我喜欢的获取
     */
    public static ArrayList<CupidMatchListData> getLikelistdata(JSONObject paramsJson) {
        String url = URL_LIKE_LIST_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_LIKE_LIST_DATA_WIFI[1]);
        return docodeMatchlistdata(resT);
    }

    /**
     * 获取黑名单列表
     */
    public static List<PageDataInfo.BlackListInfo> getBlackList(JSONObject paramsJson) {
        String url = URL_GET_BLACKLIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_BLACKLIST_WIFI[1]);
        Log.i("lgh", "getBlackList-->"+result);
        return decodeBlickListRes(result);
    }
    
    /**
     * Returns null for an empty response, a non-200 code, a non-zero data.status.code, or a JSON
     * error while reading the array. An empty imshield array gives an empty list.
     */
    public static List<PageDataInfo.BlackListInfo> decodeBlickListRes(String res) {
		if (!TextUtils.isEmpty(res)) {
			JSONQuery query = new JSONQuery(res);
			if (query.getInt("code") == 200) {
				int code = query.getInt("data.status.code");
				// A non-zero inner status code means failure here, so no partial list is returned.
				if(code != 0) return null;
				List<PageDataInfo.BlackListInfo> list = new ArrayList<PageDataInfo.BlackListInfo>();
				String liststr = query.getString("data.result.imshield");
				try {
			        JSONArray jsonArr = new JSONArray(liststr);
			        for(int i = 0; i < jsonArr.length(); i++) {
			        	// Each element is turned back into text so it can be wrapped in its own
			        	// query object.
			        	JSONQuery q = new JSONQuery(jsonArr.opt(i).toString());
			        	PageDataInfo.BlackListInfo info = new PageDataInfo.BlackListInfo();
			        	info.user_id = q.getString("user_id");
			        	info.nickname = q.getString("nickname");
			        	info.sex = q.getString("sex");
			        	info.user_icon = q.getString("user_icon");
			        	info.location_name = q.getString("location_name");
		        		info.signature = q.getString("signature");
		        		list.add(info);
			        }
			        return list;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
		return null;
    }
    
    
    /**
     * 删除已关注的粉丝
     */
    public static PageDataInfo.ResultMessage deleteFans(JSONObject paramsJson) {
        String url = URL_DELETE_FANS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_DELETE_FANS_WIFI[1]);
        Log.i("lgh", "deleteFans-->"+result);
        return decodeDeleteFansRes(result);
    }

    /**
     * 解析删除粉丝的结果
     */
	public static PageDataInfo.ResultMessage decodeDeleteFansRes(String res) {
		// Returns null only for an empty response or a non-200 code. A failed delete still returns
		// a message, so callers must check its code.
		if (!TextUtils.isEmpty(res)) {
			JSONQuery query = new JSONQuery(res);
			if (query.getInt("code") == 200) {
				PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
				message.code = query.getInt("data.status.code");
				message.msg = query.getString("data.status.msg");
				return message;
			}
		}		
		return null;
	}
	
	/** 
     * getisshowstring(获取第三方登录的开关数据) 
     * @param paramsJson 请求参数
     * @return 开关值
     */  
    public static String getisshowstring(JSONObject paramsJson){
        String url = URL_IS_SHOW_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_IS_SHOW_DATA_WIFI[1]);
        return decodeisshowstring(resT);
               
    }
    /** 
     * decodeisshowstring(解析第三方登录的开关) 
     * @param paramsJson 服务端返回的结果
     * @return 开关值
     */  
    private static String decodeisshowstring(String paramsJson){
        // Stays null unless data.result.is_show is found. The switch value is returned as the raw
        // string.
        String sResult = null;
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject mJsonObject = new JSONObject(paramsJson);
                if (mJsonObject.has("code")) {
                    int resulCode = mJsonObject.getInt("code");
                    if(resulCode == 200 && mJsonObject.has("data")){
                        String mDataJsonStr = mJsonObject.getString("data");
                        if(!TextUtils.isEmpty(mDataJsonStr)){
                            JSONObject mDataJson = new JSONObject(mDataJsonStr);
                            if(mDataJson.has("result")){
                                sResult =  mDataJson.getJSONObject("result").getString("is_show");
                                
                            }
                        }
                    }
                   
                }
            } catch (Exception e) {
                // Parse errors and a non-object "result" both end up as null.
                return null;
            }
        }
        return sResult;
    }
    
    /** 
     * getisshowsomething(获取app界面配置参数) 
     * @param paramsJson 请求参数
     * @return IsShowData
     */  
    public static IsShowData getisshowsomething(JSONObject paramsJson){
        String url = URL_IS_SHOW_SOME_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_IS_SHOW_SOME_DATA_WIFI[1]);
        return decodegetisshowsomething(resT);
               
    }
    
    /** 
     * getSettingPageUrl(获取app设置页地址) 
     * @param paramsJson 请求参数
     * @return 设置页链接
     */  
    public static String getSettingPageUrl(JSONObject paramsJson){
        String url = URL_GET_SETTING_PAGE_WIFI[0];
        // Fetched through getLink rather than getServiceJSON, and returned as is without parsing.
        String resT = getLink(url, paramsJson, URL_GET_SETTING_PAGE_WIFI[1]);
		Log.i("lgh", url+" settingpage result-->"+resT);
        return resT;               
    }

	public static String getAudioChatPageUrl(JSONObject paramsJson) {
		String url = URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI[0];
		// Fetched through getLink, like the settings page, and returned without parsing.
		return getLink(url, paramsJson, URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI[1]);
		    }

	/**
	 * Each endpoint is a two-element array of relative path then HTTP method, passed to
	 * getServiceJSON. Most decoders return null when the body is empty, does not parse, or has a
	 * top-level code other than 200.
	 */


	// 是否显示修改某地方的提示
	private static IsShowData decodegetisshowsomething(String result) {
		// Each block under "result" is optional, but once a block is present every key in it is
		// required. One missing key throws, and the catch below discards all blocks already read.
		String mDataJsonStr = "";
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						IsShowData data = new IsShowData();
						// "data" is read as a string and parsed again, so it works whether the
						// server sends it as a nested object or as a JSON-encoded string.
						mDataJsonStr = mJsonObject.getString("data");
						
						if(!TextUtils.isEmpty(mDataJsonStr))
						{
							JSONObject mDataJson = new JSONObject(mDataJsonStr);
							// Without "result" the method falls through and returns null, not an
							// empty IsShowData.
							if (mDataJson.has("result")) {
								mDataJson = mDataJson.getJSONObject("result");
								JSONObject dataJson;
								
								if(mDataJson.has("homeTopBar"))
								{
									dataJson = mDataJson.getJSONObject("homeTopBar");
									data.Htype = dataJson.getString("type");
									data.desone = dataJson.getString("des");
								}
								
								if(mDataJson.has("tpLoginDisplay"))
								{
									dataJson = mDataJson.getJSONObject("tpLoginDisplay");
									data.TisShow = dataJson.getString("isShow");
									data.destwo = dataJson.getString("des");
								}
								
								if (mDataJson.has("autoRedrawTime")) {
									dataJson = mDataJson.getJSONObject("autoRedrawTime");
									data.Atime = dataJson.getString("time");
									data.Atype = dataJson.getString("type");
									data.desthree = dataJson.getString("des");
								}
								
								if(mDataJson.has("appTongji"))
								{
									dataJson = mDataJson.getJSONObject("appTongji");
									data.is_open_baidu_tj = dataJson.getString("is_open_baidu_tj");
									data.is_open_qq_bugly = dataJson.getString("is_open_qq_bugly");
									data.desfour = dataJson.getString("des");
								}
								
								if(mDataJson.has("homeHotIconDisplay"))
								{
									dataJson = mDataJson.getJSONObject("homeHotIconDisplay");
									data.HIDisshow = dataJson.getString("isShow");
									data.desfive = dataJson.getString("des");
								}
								
								if(mDataJson.has("imAddress"))
								{
									dataJson = mDataJson.getJSONObject("imAddress");
									data.base_api_wifi = dataJson.getString("base_api_wifi");
									data.base_api = dataJson.getString("base_api");
									data.send_api_wifi = dataJson.getString("send_api_wifi");
									data.send_api = dataJson.getString("send_api");
									data.on_api_wifi = dataJson.getString("on_api_wifi");
									data.on_api = dataJson.getString("on_api");
									data.off_api_wifi = dataJson.getString("off_api_wifi");
									data.off_api = dataJson.getString("off_api");
									data.wifi = dataJson.getString("wifi");
									data.nonwifi = dataJson.getString("nonwifi");
								}
								
								if(mDataJson.has("atBlock"))
								{
									dataJson = mDataJson.getJSONObject("atBlock");
									data.title = dataJson.getString("title");
									data.text = dataJson.getString("text");
									data.cancel = dataJson.getString("cancel");
									data.submit = dataJson.getString("submit");
								}
								
								if(mDataJson.has("beautyCamera"))
								{
									dataJson = mDataJson.getJSONObject("beautyCamera");
									data.isUse = dataJson.getString("isUse");
								}
								
								if(mDataJson.has("chooseTagsUI"))
								{
									dataJson = mDataJson.getJSONObject("chooseTagsUI");
									data.tipsText = dataJson.getString("tipsText");
								}
								
								if(mDataJson.has("appUi"))
								{
									dataJson = mDataJson.getJSONObject("appUi");
									// This is the only numeric field here. A non-integer "id"
									// throws, and the whole object is lost.
									data.UiId = dataJson.getInt("id");
								}
								
								if(mDataJson.has("uploadUrls"))
								{
									dataJson = mDataJson.getJSONObject("uploadUrls");
									// A "uploadUrls" block without "config" is accepted and leaves
									// the four upload URLs unset.
									if(dataJson.has("config")) {
										dataJson = dataJson.getJSONObject("config");
										data.upload_image_url = dataJson.getString("upload_image_url");
										data.upload_file_url = dataJson.getString("upload_file_url");
										data.upload_user_icon_url = dataJson.getString("upload_user_icon_url");
										data.upload_user_icon_url_wifi = dataJson.getString("upload_user_icon_url_wifi");
									}
								}
								
								return data;
							}
						}
					}
				}
			} catch (Exception e) {
				return null;
			}
		return null;
	}
	public static PageDataInfo.PermissionListInfo getPermissionListInfo(JSONObject paramsJson) {
		String url = URL_GET_PERMISSION_LIST_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_PERMISSION_LIST_WIFI[1]);
		PLog.out("permissionTag", result);
		return decodePermissionListInfo(result);
	}
	public static PageDataInfo.PermissionListInfo decodePermissionListInfo(String result) {
		PageDataInfo.PermissionListInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			// The inner "data.status.code" is copied into out.code but does not decide success.
			// Only the top-level code 200 does.
			if (jq.getInt("code") == 200) {
				out = new PageDataInfo.PermissionListInfo();
				out.code = jq.getInt("data.status.code");
				out.msg = jq.getString("data.status.msg");
				out.attach = jq.getString("data.status.dynamic.attach.uri_of_auth_deny");

				out.rule = jq.getString("data.result.resource_auth.rule");

				JSONQuery[] list = jq.getJSONQueryArray("data.result.resource_auth.resource_auth_list");
				// A missing resource_auth_list still returns a non-null info with no entries
				// added.
				if (list != null) {
					int length = list.length;
					for (int i = 0; i < length; i++) {
						PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i]
								.getInt("allow"),
								list[i].getString("deauth_text"));
						out.mPermissionList.add(info);
					}
				}
			}
		}
		return out;
	}
	public static PageDataInfo.GroupChatListInfo getGroupChatListInfo(JSONObject paramsJson) {
		String url = URL_GET_GROUPCHAT_LIST_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_GROUPCHAT_LIST_WIFI[1]);
		PLog.out("apitag", result);
		return decodeGroupChatListInfo(result);
	}
	public static PageDataInfo.GroupChatListInfo decodeGroupChatListInfo(String result) {
		PageDataInfo.GroupChatListInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			if (jq.getInt("code") == 200) {
				out = new PageDataInfo.GroupChatListInfo(result);

				// Each element needs chat_id, quan_id and unique_key to build a GroupChatInfo. How
				// missing keys read is left to JSONQuery.
				JSONQuery[] list = jq.getJSONQueryArray("data.result");
				if (list != null) {
					int length = list.length;
					for (int i = 0; i < length; i++) {
						GroupChatDBManager.GroupChatInfo info = new GroupChatDBManager.GroupChatInfo(list[i].getString("chat_id"), list[i].getString("quan_id"), list[i].getString("unique_key"));
						out.mGroupChatList.add(info);
					}
				}
			}
		}
		return out;
	}
	public static PageDataInfo.CircleChatInfo getGroupChatInfo(JSONObject paramsJson) {
		String url = URL_GET_GROUPCHAT_INFO_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_GROUPCHAT_INFO_WIFI[1]);
		PLog.out("apitag", result);
		return decodeGroupChatInfo(result);
	}
	public static PageDataInfo.CircleChatInfo decodeGroupChatInfo(String result) {
		PageDataInfo.CircleChatInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			if (jq.getInt("code") == 200) {
				out = new PageDataInfo.CircleChatInfo(result);
				out.title = jq.getString("data.result.title");
				out.quan_icon = jq.getString("data.result.quan_icon");
			}
		}
		return out;
	}
	public static String getFillInPageStep(JSONObject jsonObject) {
		String url = URL_GET_PAGE_STEP[0];
		String result = getServiceJSON(url, jsonObject, URL_GET_PAGE_STEP[1]);
		return decodegetFillInPageStep(result);
	}
	private static String decodegetFillInPageStep(String result) {
		// Returns null on an empty body, a non-200 code, or a missing "page_num". Any parse error
		// is swallowed, so callers cannot tell these cases apart.
		String pageNum = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						String mDataJsonStr = mJsonObject.getString("data");
						if(!TextUtils.isEmpty(mDataJsonStr))
						{
							JSONObject mDataJson = new JSONObject(mDataJsonStr);
							if (mDataJson.has("result")) {
								mDataJson = mDataJson.getJSONObject("result");
								if(mDataJson.has("page_num")) {
									pageNum = mDataJson.getString("page_num");
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return pageNum;
	}
	public static PageDataInfo.ResultMessage createPrivateTagTask(JSONObject resObj) {
		String url = URL_CREATE_PRIVATE_TAG_WIFI[0];
		String result=getServiceJSON(url, resObj, URL_CREATE_PRIVATE_TAG_WIFI[1]);
		return decodecreatePrivateTagTask(result);
	}
	private static PageDataInfo.ResultMessage decodecreatePrivateTagTask(String result) {
		PageDataInfo.ResultMessage info = null;
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// Created before the code check, so a body that parses but has a non-200 code
				// yields a ResultMessage with default fields. Null comes only from an empty or
				// unparseable body.
				info = new PageDataInfo.ResultMessage();
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						JSONQuery jsonQuery = new JSONQuery(mJsonObject);
						
						info.msg = jsonQuery.getString("data.status.msg");
						info.code = jsonQuery.getInt("data.status.code");
						// A non-numeric id throws NumberFormatException. It is caught after msg
						// and code were set, so those two survive while result keeps its default.
						info.result = Integer.valueOf(jsonQuery.getString("data.result.id"));
					}
				}
			} catch (Exception e) {
			}
		return info;
	}
	public static boolean openPrivateTagTask(JSONObject resObj) {
		String url = URL_OPEN_PRIVATE_TAG_WIFI[0];
		String result=getServiceJSON(url, resObj, URL_OPEN_PRIVATE_TAG_WIFI[1]);
		return decodeopenPrivateTagTask(result);
	}
	private static boolean decodeopenPrivateTagTask(String result) {
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						JSONQuery jsonQuery = new JSONQuery(mJsonObject);
						// Success needs both the top-level code 200 and an inner status code of 0.
						// Any other inner code returns false even when the request itself
						// succeeded.
						if (0 == jsonQuery.getInt("data.status.code")) {
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
		return false;
	}
	public static boolean closePrivateTagTask(JSONObject resObj) {
		String url = URL_CLOSE_PRIVATE_TAG_WIFI[0];
		String result=getServiceJSON(url, resObj, URL_CLOSE_PRIVATE_TAG_WIFI[1]);
		// The close endpoint answers in the same shape as open, so both share one decoder and the
		// same success rule.
		return decodeopenPrivateTagTask(result);
	}
	public static PageDataInfo.TagList getSignalTagList(JSONObject paramsJson) {
		String url = URL_GET_ALL_SIGNAL_TAG_LIST_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_ALL_SIGNAL_TAG_LIST_WIFI[1]);
		Log.i("svc","用户tag  result-->" + result);
		return decodeUserTagListRes(result);
	}
	public static PageDataInfo.HomePageBanner getHomePageBanner(JSONObject paramsJson){
		String url = URL_GET_HOMEPAGE_BANNER_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_HOMEPAGE_BANNER_WIFI[1]);
		PageDataInfo.HomePageBanner data = decodeHomePageBanner(result);
		Log.i("svc","首页轮播图  result-->" + result);
		// The cache file is written only when decoding produced an object. A 200 response with
		// non-empty "data" but no "result" still produces an empty banner and overwrites the
		// cache.
		if (data != null) {
			saveJsonToFile(result, mHomePageBannerCacheName);
		}
		return data;
	}
	private static PageDataInfo.HomePageBanner decodeHomePageBanner(String result){
		PageDataInfo.HomePageBanner info = null;
		String mDataJsonStr = "";
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						mDataJsonStr = mJsonObject.getString("data");
						
						if(!TextUtils.isEmpty(mDataJsonStr))
						{
							JSONObject mDataJson = new JSONObject(mDataJsonStr);
							// Assigned before the arrays are read. An exception partway through a
							// loop is caught and this partly filled banner is returned and cached.
							info = new PageDataInfo.HomePageBanner();
							if (mDataJson.has("result")) {
								mDataJson = mDataJson.getJSONObject("result");
								if (mDataJson.has("ad")) {
									JSONArray array = mDataJson.getJSONArray("ad");
									info.adList = new ArrayList<PageDataInfo.ADInfo>();
									int tagsLen = array.length();
									for (int j = 0; j< tagsLen;j++) {
										// optJSONObject gives null for a non-object element. The
										// next getString then throws, which ends decoding at that
										// element.
										JSONObject tagJSONObject = array.optJSONObject(j);
										PageDataInfo.ADInfo data = new PageDataInfo.ADInfo();
										data.Atitle = tagJSONObject.getString("title");
										data.Aimg_url = tagJSONObject.getString("img_url");
										data.Alink_url = tagJSONObject.getString("link_url");
										data.Apoint_num = tagJSONObject.getString("point_num");
										
										info.adList.add(data);
									}
								}
								if (mDataJson.has("topic")) {
									JSONArray array = mDataJson.getJSONArray("topic");
									info.topicList = new ArrayList<PageDataInfo.MeetTopicInfo>();
									int tagsLen = array.length();
									for (int j = 0; j< tagsLen;j++) {
										JSONObject tagJSONObject = array.optJSONObject(j);
										PageDataInfo.MeetTopicInfo data = new PageDataInfo.MeetTopicInfo();
										data.Ttitle = tagJSONObject.getString("title");
										data.Timg_url = tagJSONObject.getString("img_url");
										data.Tlink_url = tagJSONObject.getString("link_url");
										data.Tpoint_num = tagJSONObject.getString("point_num");
										
										info.topicList.add(data);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				
			}
		return info;
	}
	public static CircleInfo.AllCirclePageInfo getAllTagCircleListInfo(JSONObject paramsJson){
		String url = URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI[1]);
		return decodeGetListWithTag(result);
	}

	private static CircleInfo.AllCirclePageInfo decodeGetListWithTag(String result) {
		CircleInfo.AllCirclePageInfo allcircleInfo = null;
		// The TextUtils check already covers null. The explicit check only makes the rule visible.
		if(result != null && !TextUtils.isEmpty(result)){
			try {
				JSONQuery jq = new JSONQuery(result);
				if (jq.getInt("code") == 200) {
					jq.getInt("data.status.code", -1);
					String resultInfos = jq.getString("data.result");
					if (!TextUtils.isEmpty(resultInfos)) {
						// Both the page object and every per-tag entry keep the full raw response,
						// not just their own slice.
						allcircleInfo = new CircleInfo.AllCirclePageInfo(result);
						allcircleInfo.can_create = jq.getInt("data.result.can_create");

						JSONQuery[] arr = jq.getJSONQueryArray("data.result.list");
						// The list is always created once "data.result" is non-empty, so callers
						// get an empty list rather than null when "list" is missing.
						allcircleInfo.circleInfos = new ArrayList<CircleInfo.NCirclePageInfo>();
						if (arr != null && arr.length > 0) {
							for(JSONQuery jsoninfo: arr) {
								CircleInfo.NCirclePageInfo info = new CircleInfo.NCirclePageInfo(result);
								// The entry is added before its fields are read. If a later key
								// throws, a partly filled entry stays in the list.
								allcircleInfo.circleInfos.add(info);	
								info.qtagId = jsoninfo.getString("qtag_id");
								info.tagName = jsoninfo.getString("name");
								info.point_num= jsoninfo.getString("point_num");
							}
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allcircleInfo ;
	}
	public static CircleInfo.NCirclePageInfo getAllCircleListByTag(JSONObject paramsJson){
		String url = URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI[1]);
		return decodeGetCircleListByTag(result);
	}

	private static CircleInfo.NCirclePageInfo decodeGetCircleListByTag(String result) {
		CircleInfo.NCirclePageInfo infos = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONQuery jq = new JSONQuery(result);
				if(jq.getInt("code") == 200 ){
					jq.getInt("data.status.code", -1);
					String resultInfo = jq.getString("data.result");
					if (!TextUtils.isEmpty(resultInfo)) {
						infos = new CircleInfo.NCirclePageInfo(result);
						infos.qtagId = jq.getString("data.result.qtag_id");

						JSONQuery[] arr = jq.getJSONQueryArray("data.result.quan");

						// infos.infos is assigned only when "quan" is non-empty. With no circles
						// it is not set here at all, unlike circleInfos above.
						if (arr != null && arr.length > 0) {
							infos.infos = new ArrayList<CircleInfo.CirclePageInfo>();
							for (JSONQuery circleJson : arr) {
								CircleInfo.CirclePageInfo circleInfo = new CircleInfo.CirclePageInfo();
								// The entry is added before its fields are read. A key that throws
								// leaves a partly filled entry behind, and the rest of the array
								// is skipped.
								infos.infos.add(circleInfo);

								circleInfo.circle_page_id = circleJson.getString("quan_id");
								circleInfo.tag = circleJson.getString("tag_id");
								circleInfo.circleName = circleJson.getString("name");
								circleInfo.circle_img_path = circleJson.getString("quan_icon");
								circleInfo.join_quan_status = circleJson.getString("status");
								circleInfo.user_id = circleJson.getString("user_id");
								circleInfo.is_top = circleJson.getString("is_top");
								circleInfo.user_count = circleJson.getString("user_count");
								// thread_count and name_edit arrive as strings and go through
								// Integer.valueOf. A non-numeric value such as "" throws and ends
								// the loop.
								circleInfo.thread_count =Integer.valueOf(circleJson.getString("thread_count"));
								circleInfo.add_time = circleJson.getString("add_time");
								circleInfo.update_time = circleJson.getString("update_time");
								circleInfo.can_name_edit = Integer.valueOf(circleJson.getString("name_edit"));
								circleInfo.is_creater = circleJson.getInt("is_creater");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	public static CircleInfo.YONSuccessInfo getExitQuanName(JSONObject paramsJson){
		String url = URL_EXIT_QUAN_NAME_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_EXIT_QUAN_NAME_WIFI[1]);
		return decodeQuanNameInfo(result);
	}
	
	private static CircleInfo.YONSuccessInfo decodeQuanNameInfo(String result) {
		CircleInfo.YONSuccessInfo info = null;
		// Only null is checked here. An empty string fails in the JSONObject constructor, is
		// caught, and returns null.
		if (result != null) {
			try {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code")&&resultJson.getInt("code")==200 && resultJson.has("data")) {
					info = new CircleInfo.YONSuccessInfo();
					// "data" and "status" are re-parsed from their string form, as in the first
					// decoder.
					JSONObject dataObject = new JSONObject(resultJson.getString("data"));
					if (dataObject.has("status")) {
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						if (statusObject.has("code")) {
							info.code = statusObject.getInt("code");
						}
						
						if (statusObject.has("msg")) {
							info.message = statusObject.getString("msg");
						}
					}
					
					if (dataObject.has("result")) {
						// The server's true means the name is free. Here it maps to "notExit", and
						// false maps to "exit".
						boolean bl = dataObject.getBoolean("result");
						if (bl) {
							info.result = "notExit";
						}else {
							info.result = "exit";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	public static PageDataInfo.EditTagInfo deleteListPerson(JSONObject paramsJson){
		String url = URL_CUPID_CLEAN_LIST_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CUPID_CLEAN_LIST_COUNT_WIFI[1]);
		return decodedeleteListPerson(result);
	}
	
	/**
	 * mLink is created non-null with each instance. mTongjiInfo stays null until a caller assigns
	 * it.
	 */
	public static class StyleItemInfo
	{
		public String styleId;
		public String name;
		public Link mLink = new Link();
		public TongjiModeInfo mTongjiInfo;
	}

	/**
	 * Yields info only when the outer "code" is 200 and "data" holds a "status" object; every
	 * other path, including a parse exception, returns null. "data" and "status" are re-parsed
	 * from their string form, so the server may send them either as nested objects or as JSON
	 * text.
	 */
	private static PageDataInfo.EditTagInfo decodedeleteListPerson(String session){
		if(!TextUtils.isEmpty(session)){
			PageDataInfo.EditTagInfo info = new PageDataInfo.EditTagInfo();
			try {
				JSONObject jsonObject = new JSONObject(session);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200
						&& jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					if(dataObject.has("status")){
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						if(statusObject.has("msg")){
							info.msg = statusObject.getString("msg");
						}
						if(statusObject.has("code")){
							info.code = statusObject.getInt("code");
							// isSuccess is true only for an inner code of exactly 0. If "status"
							// has no "code", isSuccess keeps its default, while msg may still be
							// filled.
							if(info.code == 0){
								info.isSuccess = true;
							}else{
								info.isSuccess = false;
							}
						}
						return info;
					}
				}
			} catch (Exception e) {
				Log.i("ServiceUtils", "exception");
			}
			info.isSuccess = false;
		}
		return null;
	}

	/**
	 * Always returns a list, never null. An empty or null response gives an empty list. Any parse
	 * failure is caught below, and the whole result is dropped, because addAll runs only after
	 * ReadResArr has finished.
	 */
	public static ArrayList<PageDataInfo.AppMarketRes> getMarketResoure(JSONObject map, Context context){
		
		ArrayList<PageDataInfo.AppMarketRes> infos  = new ArrayList<PageDataInfo.AppMarketRes>();
		String url_get = MakeCloudUrl(context);
		byte[] data = null; 
		HttpExecutor httpExecutor = new HttpExecutor();
		String result = httpExecutor.openUrl2(url_get, "GET", null, null, null, null);
		try {
			if(result != null ){
				if(result.length()>0)
				{
					// getBytes() uses the platform default charset, which is UTF-8 on Android.
					// That matches the UTF-8 input encoding ReadResArr passes to the parser.
					data =result.getBytes();
					infos.addAll(ReadResArr(data));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return infos;
	}
	/**
	 * Builds CLOUD_BASE_URL + "?ctype=xmen_android&os=android&id=<imei>&version=<version>". The
	 * values are appended as they are, with no URL encoding. The 256 capacity is only an initial
	 * size, and the buffer grows if the URL is longer.
	 */
	protected static String MakeCloudUrl(Context context){
		StringBuffer buffer =new StringBuffer(256);
		buffer.append(CLOUD_BASE_URL);
		buffer.append("?ctype=xmen_android&os=android");
		buffer.append("&id=");
		buffer.append(Utils.get_machine_imei());
		buffer.append("&version=");		
		buffer.append(Utils.getAppVersionNoSuffix(context));
		return buffer.toString();
	}
	
	/**
	 * Items are taken only from tags nested under "apps". Each "item" start tag opens a new entry
	 * and appends it at once, so later field tags always fill the most recently opened item.
	 */
	public static ArrayList<PageDataInfo.AppMarketRes> ReadResArr(byte[] data)  throws XmlPullParserException,IOException
	{
		ArrayList<PageDataInfo.AppMarketRes> lst = new ArrayList<PageDataInfo.AppMarketRes>();

		XmlPullParser pullparser = Xml.newPullParser();
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		pullparser.setInput(stream, "UTF-8");
		int eventCode = pullparser.getEventType();
		String pname = null;
		String iname = null;
		String cname = null;
		
		PageDataInfo.AppMarketRes cur_res = null;
		
		while (eventCode != XmlPullParser.END_DOCUMENT)
		{
			switch (eventCode)
			{
			case XmlPullParser.START_TAG:
			{
				cname = pullparser.getName();
				if (cname.equals("apps"))
				{
					pname = cname;
				}
				else if (pname.equals("apps"))
				{
					if (cname.equals("item"))
					{
						cur_res = new PageDataInfo.AppMarketRes();
						lst.add(cur_res);
						// A missing id leaves m_id at its default. A non-numeric id, or class-id,
						// throws NumberFormatException out of this method, so no partial list is
						// returned.
						String strID = pullparser.getAttributeValue(null, "id");
						if (strID != null){
							cur_res.m_id = Integer.parseInt(strID);
						}
						iname = cname;
					}
					else if (iname.equals("item"))
					{
				
						if (cname.equals("class-id"))
						{
							// nextText() consumes the text and stops on the matching END_TAG. The
							// next() at the bottom of the loop then moves past it, so field values
							// are never seen as start tags.
							String tmp = pullparser.nextText();
							if (tmp != null){
								cur_res.m_classID = Integer.parseInt(tmp);
							}
						}
						else if (cname.equals("name"))
						{
							cur_res.m_name = pullparser.nextText();
						}
						else if (cname.equals("thumb"))
						{
							cur_res.url_thumb = pullparser.nextText();
						}
						else if (cname.equals("downloadurl"))
						{
							cur_res.m_downloadUrl = pullparser.nextText();
						}
						else if (cname.equals("info"))
						{
							cur_res.m_info = pullparser.nextText();
						}
					}
				}
			}
				break;
			default:
				break;
			}

			// Only START_TAG events matter. Text, end tags and other events are skipped here.
			eventCode = pullparser.next();
		}
		stream.close();
		return lst;
	}
	
	


	/*
	 * 加入群聊需要验证
	 * */
	public static PageDataInfo.ResultMessageV2 joinCheckChat(JSONObject map){
		// All ResultMessageV2 endpoints pass the raw response, possibly null or empty, straight to
		// the ResultMessageV2 constructor. How an empty response is handled is left to that class.
		String url = URL_POST_JION_CHECK_CHAT_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_JION_CHECK_CHAT_WIFI[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	/*
	 * 创建群聊(提交)
	 * */
	public static PageDataInfo.CircleChatInfo createQuanChat(JSONObject map){
		String url = URL_POST_CREATE_CIRCLE_CHAT_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_CREATE_CIRCLE_CHAT_WIFI[1]);
		return decodeCreateQuanChat(result);
	}
	/**
	 * Returns null for an empty response. If the base constructor leaves result empty, the object
	 * comes back with only its base fields and no chat_id, quan_id or unique_key.
	 */
	private static PageDataInfo.CircleChatInfo decodeCreateQuanChat(String session){
		PageDataInfo.CircleChatInfo info = null;
		if(!TextUtils.isEmpty(session)){
			JSONQuery jq;
			info = new PageDataInfo.CircleChatInfo(session);
			if(!TextUtils.isEmpty(info.result)){
				jq = new JSONQuery(session);
				info.chat_id = jq.getString("data.result.chat_id");
				info.quan_id = jq.getString("data.result.quan_id");
				info.unique_key = jq.getString("data.result.unique_key");
			}
		}
		return info;
	}

	/*
	 * 获取群聊需邀请圈成员
	 * */
	public static PageDataInfo.InviteMemberDatas getInviteMemberList(JSONObject map)
	{
		String url = URL_GET_INVITE_MEMBER_WIFI[0];
		String result = getServiceJSON(url, map, URL_GET_INVITE_MEMBER_WIFI[1]);
		return decodeInviteMember(result);
	}
	/**
	 * Null for an empty response, and the bare object when result is empty. Otherwise inviteInfos
	 * is always a list, empty when "data.result.member_list" is missing or has no entries.
	 */
	private static PageDataInfo.InviteMemberDatas decodeInviteMember(String session){
		PageDataInfo.InviteMemberDatas data = null;
		if(TextUtils.isEmpty(session)){
			return data;
		}
		data = new PageDataInfo.InviteMemberDatas(session);
		if(TextUtils.isEmpty(data.result)){
			return data;
		}
		JSONQuery jq = new JSONQuery(session);
		// The counters and the member list come from the same "data.result" object, so they
		// describe one response.
		data.jionNum = jq.getInt("data.result.num");
		data.joinCheck = jq.getInt("data.result.b_join_check");
		data.myIdentity = jq.getInt("data.result.myIdentity");
		data.inviteInfos = new ArrayList<PageDataInfo.CheckMemberSnsInfo>();
		JSONQuery jsonArr[] = jq.getJSONQueryArray("data.result.member_list");
		if(jsonArr != null && jsonArr.length > 0){
			for (int i = 0; i < jsonArr.length; i++) {
				JSONQuery jsonQuery = jsonArr[i];
				PageDataInfo.CheckMemberSnsInfo info = new PageDataInfo.CheckMemberSnsInfo();
				data.inviteInfos.add(info);
				info.join = jsonQuery.getInt("join");
				info.identify = jsonQuery.getInt("identify");
				info.user_id = jsonQuery.getString("user_id");
				info.nickname = jsonQuery.getString("nickname");
				info.sex = jsonQuery.getString("sex");
				info.user_icon = jsonQuery.getString("avatar");
				info.add_time = jsonQuery.getString("add_time");
			}
		}
		return data;
	}
	
	/*
	 * 获取圈聊系统信息列表
	 * */
	public static PageDataInfo.CircleMessageDatas quanSmsList(JSONObject map){
		String url = URL_GET_QUAN_SNS_LIST_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_GET_QUAN_SNS_LIST_WIFI[1]);
		return decodeCircleSNS(result);
	}
	/**
	 * Here "data.result" is itself the array of notices, not an object that holds one. Nested
	 * values such as "quan_info.chat_info.key" are read per entry with dotted paths.
	 */
	private static PageDataInfo.CircleMessageDatas decodeCircleSNS(String session)
	{
		PageDataInfo.CircleMessageDatas resultInfo = null;
		if(TextUtils.isEmpty(session))
			return resultInfo;
		JSONQuery jq;
		resultInfo = new PageDataInfo.CircleMessageDatas(session);
		if(TextUtils.isEmpty(resultInfo.result)){
			return resultInfo;
		}
		jq = new JSONQuery(session);
		resultInfo.infos = new ArrayList<PageDataInfo.CircleMessageInfo>();
		JSONQuery jsonArr[] = jq.getJSONQueryArray("data.result");
		if(jsonArr != null && jsonArr.length > 0){
			for (int i = 0; i < jsonArr.length; i++) {
				JSONQuery jsonQuery = jsonArr[i];
				PageDataInfo.CircleMessageInfo info = new PageDataInfo.CircleMessageInfo();
				resultInfo.infos.add(info);
				info.notice_id = jsonQuery.getString("notice_id");
				info.template = jsonQuery.getInt("template");
				info.comment = jsonQuery.getString("comment");
				info.add_time = jsonQuery.getString("add_time");
				info.is_read = jsonQuery.getString("is_read");
				// Button fields sit under "show_btn". A notice without them leaves these strings
				// as JSONQuery returns them for a missing path.
				info.join_reason = jsonQuery.getString("show_btn.join_reason");
				info.req_reason = jsonQuery.getString("show_btn.btn.name");
				info.show_status = jsonQuery.getString("show_btn.btn.show_status");
				info.circle_id = jsonQuery.getString("quan_info.id");
				info.circle_name = jsonQuery.getString("quan_info.name");
				info.circle_icon = jsonQuery.getString("quan_info.img");
				info.user_id = jsonQuery.getString("user_info.user_id");
				info.user_name = jsonQuery.getString("user_info.nickname");
				info.user_avatar = jsonQuery.getString("user_info.avatar");
				info.user_sex = jsonQuery.getString("user_info.sex");
				info.unique_key = jsonQuery.getString("quan_info.chat_info.key");
				info.circle_chat_name = jsonQuery.getString("quan_info.chat_info.name");
				info.jump = jsonQuery.getInt("quan_info.chat_info.jump");
				info.record_id = jsonQuery.getInt("quan_info.chat_info.record_id");
			}
		}
		return resultInfo;
	}
	
	/*
	 * 删除圈聊
	 * */
	public static PageDataInfo.ResultMessageV2 removeQuanChat(JSONObject map){
		String url = URL_POST_REMOVE_QUAN_CHAT_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_REMOVE_QUAN_CHAT_WIFI[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	/*
	 * 获取邀请圈内成员界面数据
	 * */
	public static PageDataInfo.InvitedMemberInfos getInviteMemberInfos(JSONObject map){
		String url = URL_GET_INVITED_MEMBER_LIST_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_GET_INVITED_MEMBER_LIST_WIFI[1]);
		return decodeInviteMemberInfos(result);
	}
	/**
	 * Same empty-response rule as the other decoders. The quan_info values and member_list are
	 * read from one "data.result" object, and infos is non-null whenever result is non-empty.
	 */
	private static PageDataInfo.InvitedMemberInfos decodeInviteMemberInfos(String session){
		PageDataInfo.InvitedMemberInfos resultInfo = null;
		if(TextUtils.isEmpty(session)){
			return resultInfo;
		}
		resultInfo = new PageDataInfo.InvitedMemberInfos(session);
		if(TextUtils.isEmpty(resultInfo.result)){
			return resultInfo;
		}
		JSONQuery jq = new JSONQuery(session);
	    resultInfo.mainIdentify = jq.getInt("data.result.myIdentity");
	    resultInfo.jionCheckStatus = jq.getString("data.result.b_join_check");
	    resultInfo.circleId = jq.getString("data.result.quan_info.quan_id");
	    resultInfo.circleName = jq.getString("data.result.quan_info.name");
	    resultInfo.cirleIcon = jq.getString("data.result.quan_info.quan_icon");
	    resultInfo.infos = new ArrayList<PageDataInfo.InviteMemberInfo>();
	    JSONQuery jsonArr[] = jq.getJSONQueryArray("data.result.member_list");
	    if(jsonArr != null && jsonArr.length > 0){
	    	for (int i = 0; i < jsonArr.length; i++) {
	    		JSONQuery jsonQuery = jsonArr[i];
	    		PageDataInfo.InviteMemberInfo info = new PageDataInfo.InviteMemberInfo();
	    		resultInfo.infos.add(info);
		    	info.identify = jsonQuery.getInt("identify");
		    	info.user_id = jsonQuery.getString("user_id");
		    	info.user_name = jsonQuery.getString("nickname");
		    	info.user_sex = jsonQuery.getString("sex");
		    	info.user_avatar = jsonQuery.getString("avatar");
		    	info.add_time = jsonQuery.getString("add_time");
	    	}
	    }
		return resultInfo;
	}
	
	/*
	 * 删除圈聊成员
	 */
	public static PageDataInfo.ResultMessageV2 removeQuanChatMember(JSONObject map){
		String url = URL_POST_REMOVE_QUAN_CHAT_MEMBER_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_REMOVE_QUAN_CHAT_MEMBER_WIFI[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	/*
	 * 申请加入圈聊(提交)
	 */
	public static PageDataInfo.CircleChatInfo applyJoinQuanChat(JSONObject map){
		String url = URL_POST_REQ_JION_CIRCLE_CHAT_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_REQ_JION_CIRCLE_CHAT_WIFI[1]);
		return decodeApplyJoinQuanChat(result);
	}
	/**
	 * Reads the same three keys as decodeCreateQuanChat, in a different order. The order has no
	 * effect, since each read is independent.
	 */
	private static PageDataInfo.CircleChatInfo decodeApplyJoinQuanChat(String session){
		PageDataInfo.CircleChatInfo info = null;
		JSONQuery jq;
		if(!TextUtils.isEmpty(session)){
			info = new PageDataInfo.CircleChatInfo(session);
			if(!TextUtils.isEmpty(info.result)){
				jq = new JSONQuery(session);
				info.unique_key = jq.getString("data.result.unique_key");
				info.quan_id = jq.getString("data.result.quan_id");
				info.chat_id = jq.getString("data.result.chat_id");
			}
		}
		return info;
	}
	
	/*
	 * 设置加入圈聊状态
	 */
	public static PageDataInfo.CircleChatInfo setJoinQuanChatStatus(JSONObject map){
		String url = URL_POST_QUIT_CIRCLE_CHAT_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_QUIT_CIRCLE_CHAT_WIFI[1]);
		return decodeSetJoinQuanChatStatus(result);
	}
	/**
	 * info is always non-null at this point, because it was just constructed. Only the result
	 * check decides whether the ids are read.
	 */
	private static PageDataInfo.CircleChatInfo decodeSetJoinQuanChatStatus(String session){
		PageDataInfo.CircleChatInfo info = null;
		if(!TextUtils.isEmpty(session)){
			info = new PageDataInfo.CircleChatInfo(session);
			if(info != null && !TextUtils.isEmpty(info.result)){
				JSONQuery jq;
				jq = new JSONQuery(session);
				info.chat_id = jq.getString("data.result.chat_id");
				info.quan_id = jq.getString("data.result.quan_id");
				info.unique_key = jq.getString("data.result.unique_key");
			}
		}
		return info;
	}
	
	/*
	 * 圈成员退出圈聊(提交)
	 */
	public static PageDataInfo.ResultMessageV2 memberQuitQuanChat(JSONObject map){
		String url = URL_POST_MEMBER_QUIT_CIRCLE_CHAT_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_MEMBER_QUIT_CIRCLE_CHAT_WIFI[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	/*
	 * 设置默认主界面
	 */
	public static PageDataInfo.ResultMessageV2 setIndexOfNet(JSONObject map){
		String url = URL_POST_SET_INDEXT[0];
		
		String result = getServiceJSON(url, map, URL_POST_SET_INDEXT[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	
	/*
	 * 获取问答界面url地址
	 */
	public static String linkToCircleQa(JSONObject map){
		String url = URL_GET_CIRCLE_QA[0];
		
		return getLink(url, map, URL_GET_CIRCLE_QA[1]);
	}
	/*
	 * 删除系统信息
	 */
	public static PageDataInfo.ResultMessageV2 delNotice(JSONObject map){
		String url = URL_POST_DEL_NOTICE[0];
		String result = getServiceJSON(url, map, URL_POST_DEL_NOTICE[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	/*
	 * 清除警告覆盖层
	 */
	public static PageDataInfo.ResultMessageV2 cleanSummaryCaution(JSONObject map){
		String url = URL_POST_CLEAN_SUMMARY_CAUTION[0];
		
		String result = getServiceJSON(url, map, URL_POST_CLEAN_SUMMARY_CAUTION[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	/*
	 * 邀请成员加入群聊
	 */
	public static PageDataInfo.ResultMessageV2 inviteChatMember(JSONObject map){
		String url = URL_POST_INVITE_CHAT_MEMBER[0];
		
		String result = getServiceJSON(url, map, URL_POST_INVITE_CHAT_MEMBER[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	/*
	 * 圈聊是否允许申请加入
	 */
	public static PageDataInfo.ResultMessageV2 setApplyQuanChatStatus(JSONObject map){
		String url = URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI[1]);
		return new PageDataInfo.ResultMessageV2(result);
	}
	
	/*
	 * 群聊邀请搜索
	 */
	public static PageDataInfo.InviteMemberDatas searchInviteMemberList(JSONObject map)
	{
		String url = URL_GET_SEARCH_INVITE_MEMBER_WIFI[0];
		String result = getServiceJSON(url, map, URL_GET_SEARCH_INVITE_MEMBER_WIFI[1]);
		return decodeSearchInviteMember(result);
	}
	/**
	 * The search response puts the member array directly at "data.result", not at
	 * "data.result.member_list". jionNum, joinCheck and myIdentity are therefore never set here
	 * and keep their defaults.
	 */
	private static PageDataInfo.InviteMemberDatas decodeSearchInviteMember(String session){
		PageDataInfo.InviteMemberDatas data = null;
		if(TextUtils.isEmpty(session)){
			return data;
		}
		data = new PageDataInfo.InviteMemberDatas(session);
		if(TextUtils.isEmpty(data.result)){
			return data;
		}
		JSONQuery jq = new JSONQuery(session);
		data.inviteInfos = new ArrayList<PageDataInfo.CheckMemberSnsInfo>();
		JSONQuery jsonArr[] = jq.getJSONQueryArray("data.result");
		if(jsonArr != null && jsonArr.length > 0){
			for (int i = 0; i < jsonArr.length; i++) {
				JSONQuery jsonQuery = jsonArr[i];
				PageDataInfo.CheckMemberSnsInfo info = new PageDataInfo.CheckMemberSnsInfo();
				data.inviteInfos.add(info);
				info.join = jsonQuery.getInt("join");
				info.identify = jsonQuery.getInt("identify");
				info.user_id = jsonQuery.getString("user_id");
				info.nickname = jsonQuery.getString("nickname");
				info.sex = jsonQuery.getString("sex");
				info.user_icon = jsonQuery.getString("avatar");
				info.add_time = jsonQuery.getString("add_time");
			}
		}
		return data;
	}
}
