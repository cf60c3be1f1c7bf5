/*
 * Turns integer page ids into page views, and turns views back into ids. loadPage obtains the
 * single lazily built instance, whose constructor fills the shared static id-to-class table. load
 * then tries three sources in order: a module that dynamicLoad can already supply, a placeholder
 * VirtualPage that downloads the module when the network entry allows a forced update, and
 * reflective construction of the built-in class. Every page returned gets the requested id as its
 * View id, which is what getPid reads back first. VirtualPage queues callMethod calls until the
 * downloaded page is attached, then replays them in order.
 */
package com.velrivex.framework.module;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.chatlist.CircleNotice;
import com.velrivex.common.chatlist.EditSystemMsgPage;
import com.velrivex.common.chatlist.ShowNotice;
import com.velrivex.common.chatpage.ChatPage;
import com.velrivex.common.chatpage.SayHelloPageSimple;
import com.velrivex.common.circle.ActivityDetailInfoWebPage172;
import com.velrivex.common.circle.ActivityHotPage;
import com.velrivex.common.circle.ActivityInfoPage172;
import com.velrivex.common.circle.ActivityNewlyPage;
import com.velrivex.common.circle.AllCircleV120;
import com.velrivex.common.circle.AllHotThreadPage;
import com.velrivex.common.circle.CheckCircleMember;
import com.velrivex.common.circle.CircleEstablishChooseTagPage;
import com.velrivex.common.circle.CircleEstablishV120;
import com.velrivex.common.circle.CircleInfoAndThreadListV140;
import com.velrivex.common.circle.CircleInfomation;
import com.velrivex.common.circle.CircleManager;
import com.velrivex.common.circle.CircleMember;
import com.velrivex.common.circle.CircleMemberV150;
import com.velrivex.common.circle.CirclePageV120;
import com.velrivex.common.circle.CollectThread;
import com.velrivex.common.circle.DefaultOpusPage;
import com.velrivex.common.circle.DefaultReplayPage;
import com.velrivex.common.circle.DefaultThreadPage;
import com.velrivex.common.circle.EditDescriPage;
import com.velrivex.common.circle.MessageNoticePage;
import com.velrivex.common.circle.ModifyCircle;
import com.velrivex.common.circle.ModifyCircleName;
import com.velrivex.common.circle.MoveHotThreadItemPage;
import com.velrivex.common.circle.MyThread;
import com.velrivex.common.circle.ReplayCircleNote;
import com.velrivex.common.circle.RichTextPageV7;
import com.velrivex.common.circle.SelectCircleTag;
import com.velrivex.common.circle.SelecteImage;
import com.velrivex.common.circle.ThreadDetailInfoPage;
import com.velrivex.common.circlechat.CheckMemberSnsPage;
import com.velrivex.common.circlechat.CircleChatManager;
import com.velrivex.common.circlechat.CircleChatPage;
import com.velrivex.common.circlechat.EditCircleMssagePage;
import com.velrivex.common.circlechat.ReqJionCircleChat;
import com.velrivex.common.circlechat.SearchUser;
import com.velrivex.common.friendbytag.CharacterPage;
import com.velrivex.common.friendbytag.CircleMemberSearchPage;
import com.velrivex.common.friendbytag.CupidMatchListPage;
import com.velrivex.common.friendbytag.CupidMatchPage;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.GetOneTagPage;
import com.velrivex.common.friendbytag.InterestingFriendPage;
import com.velrivex.common.friendbytag.LikePage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ManageTagPage;
import com.velrivex.common.friendbytag.MyTagPage;
import com.velrivex.common.friendbytag.NearItemMorePage;
import com.velrivex.common.friendbytag.NearPage;
import com.velrivex.common.friendbytag.NearTopMorePage;
import com.velrivex.common.friendbytag.SearchPage;
import com.velrivex.common.friendbytag.SearchQuanInfo;
import com.velrivex.common.friendbytag.SearchTag;
import com.velrivex.common.friendbytag.SearchThread;
import com.velrivex.common.friendbytag.SearchUserInfo;
import com.velrivex.common.friendbytag.ShareFromCircleMember;
import com.velrivex.common.friendbytag.ShareFromFriendShow;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendbytag.TagItemMorePage;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.OpusTopicPage;
import com.velrivex.common.friendpage.OpusTopicNewPage;
import com.velrivex.common.friendpage.PulishShowPage;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SPage;
import com.velrivex.common.friendpage.UserPage;
import com.velrivex.common.gaode.SearchKeyWordPage;
import com.velrivex.common.gaode.SearchNearPage;
import com.velrivex.common.login.ChooseMyTagPageV160;
import com.velrivex.common.login.LoginPageV161;
import com.velrivex.common.login.LoginPageV161ForShare;
import com.velrivex.common.login.RegisterInformationPage;
import com.velrivex.common.login.RegisterPage;
import com.velrivex.common.login.ResetPasswordPage;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.mypage.BindMobilePage;
import com.velrivex.common.mypage.BlacklistPage;
import com.velrivex.common.mypage.CCCoinExplainPage;
import com.velrivex.common.mypage.CareFriendListPage;
import com.velrivex.common.mypage.ChangedPasswordPage;
import com.velrivex.common.mypage.EditSignPage;
import com.velrivex.common.mypage.EditUserInfoPage2;
import com.velrivex.common.mypage.FansListPage;
import com.velrivex.common.mypage.MarketPage;
import com.velrivex.common.mypage.MyCCLevelPage;
import com.velrivex.common.mypage.MyCirclePageV2;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.NumberAndPasswordPage;
import com.velrivex.common.mypage.PrivacyManagerPage;
import com.velrivex.common.mypage.SetIndexPage;
import com.velrivex.common.mypage.SettingPage;
import com.velrivex.common.mypage.SomeOnePage;
import com.velrivex.common.mypage.VisitorsListPage;
import com.velrivex.common.qrscan.CaptureActivity;
import com.velrivex.common.setting.AboutPage2;
import com.velrivex.common.webview.WebViewPage;
import com.velrivex.ctrls.StatusTips;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.socketiochat.ChatRoomPage;
import com.velrivex.socketiochat.RadarLoadingPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.IntroPageNew;
import com.garnefen.circle.R;
import com.garnefen.circle.WelcomePage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Relies on the ModuleLoader base for init, dynamicLoad, getNetJar and downJar; this class adds
 * the id table and decides the order in which the sources are tried.
 */
public class PageLoader extends ModuleLoader {
    /**
     * Each PAGE_ or DEFAULT_ value is a key into mClass and also becomes the View id of the page
     * that load returns, which is how getPid recovers it.
     */
    public static final int DEFAULT_DELETE_PAGE = 1280210;
    public static final int DEFAULT_THREAD_REPLAY_DELETE_PAGE = 1280211;
    public static final int DEFAULT_OPUS_DELETE_PAGE = 1280212;
    public static final int PAGE_LOGIN_SHARE = 1280000009;
    public static final int PAGE_WEB = 1280188;
    public static final int PAGE_WELCOME = 1280189;//欢迎页面
    public static final int PAGE_QRCODESCAN = 1280190;//二维码扫一扫页面
    public static final int PAGE_MY_CIRCLE = 1280274;  //我的圈主页面
    public static final int PAGE_CIRCLE_INFOMATION = 1280266;
    public static final int PAGE_MESSAGE_NOTICE = 1280307;
    public static final int PAGE_CIRCLE_MODIFY = 1280269;  //圈子管理
    public static final int PAGE_CHECK_CIRCLE_MEMBER = 1280000001;  //查看成员
    public static final int PAGE_CIRCLE_MANAGER = 1280275;  //圈子管理
    public static final int PAGE_CIRCLEPAGE = 1280084;  //八卦圈首页
    public static final int PAGE_CIRCLE_ADJUST_THREAD = 1280000002;  //圈子详情帖子移动
    public static final int PAGE_ALLCIRCLEPAGE = 1280312;  //全部圈子
    public static final int PAGE_ESTABLISHCIRCLE = 1280085; //八卦圈->点击创建圈子
    public static final int PAGE_MEMBERCIRCLE = 1280097;
    public static final int PAGE_MEMBERCIRCLEADMIN = 1282016;
    public static final int PAGE_MEMBERADMINSEARCH = 1282018;
    public static final int PAGE_CIRCLERELEASETOPIC = 1280092; //   发布活动
    public static final int PAGE_CIRCLENOTE = 1280091;//详细信息
    public static final int PAGE_REPLAYETOPIC = 1280105; //八卦圈->点击活动进入详情
    public static final int PAGE_CIRCLEREPLAYNOTE = 1280113; //   回复活动
    public static final int PAGE_CIRCLEMYSPEAKING = 1280114; //  我的活动
    public static final int PAGE_COLLECT_THREAD = 1280151;
    public static final int PAGE_MODIFY_CIRCLE_NAME = 1280270;  //修改圈子名称
    public static final int PAGE_SETLECT_CIRCLE_TAG = 1280272;   //圈子标签选择
    public static final int PAGE_OPST_OPUS_CHOOSE_TAG = 1280070;  //圈子作品选择标签
    public static final int PAGE_FRIEND = 1280062;
    public static final int PAGE_USER = 1280065;                  //用户详情
    public static final int PAGE_PULISHSHOW = 12801851;                  //发布作品
    public static final int PAGE_PULISHSHOW1 = 1280185;                 // 发布作品v2.0
    public static final int PAGE_CLIP_IMAGE = 1280186;                 // 裁剪图片
    public static final int PAGE_CLIP_IMAGE_NEW = 1280310;                 // 裁剪图片new
    public static final int PAGE_OPUS_TOPIC = 1280213;                      //作品专辑
    public static final int PAGE_CREATE_CIRCLE_CHOOSE_TAG = 1280087;//创建圈子选择标签
    public static final int PAGE_EDIT_DESCRICIRCLE = 1280000006;

    public static final int PAGE_CHECK_MEMBER_SNS = 1280000007;
    public static final int PAGE_CIRCLE_MESSAGE = 1280000008;
    public static final int PAGE_EDIT_SYSTEM_MSG = 1280000013;
    public static final int PAGE_SET_INDEX = 1280000011;  //首页设置
    public static final int PAGE_CIRCLE_CHAT_MANAGER = 1280000010;
    public static final int PAGE_REQ_JION_CIRCLE_CHAT = 1280000012;
    public static final int PAGE_SEARCH_SUSER = 1280000014;

    public static final int PAGE_MY = 1280137;//我的
    public static final int PAGE_SOMEONE = 1280175;//他人页面
    public static final int PAGE_CHAT = 1280127;//聊天
    public static final int PAGE_SAYHELLO = 1280195;//打招呼
    public static final int PAGE_MEET = 1280020;//认识
    public static final int PAGE_EDITUSER = 1280138;  //编辑用户
    public static final int PAGE_CHAT_LIST = 1280191;   //聊天列表
    public static final int PAGE_CARELIST = 1280140;//关注列表
    public static final int PAGE_FANSLIST = 1280143;//粉丝列表
    public static final int PAGE_CHANGEPWD = 1280161;//修改密码
    public static final int PAGE_VISITORS = 1280146;//访客列表
    public static final int PAGE_EDITSIGN = 1280199;//修改签名
    public static final int PAGE_MY_CCB_LEVEL = 1280154;//CC币与等级弹出页面
    public static final int PAGE_SETTING = 1280158;//设置页面
    public static final int PAGE_NUMBERANDPWD = 1280160;//修改手机与密码
    public static final int PAGE_BINDMOBILE = 1280164;//绑定手机号
    public static final int PAGE_USERTAGLIST = 33;//个人或滑页标签界面


    /**
     * Some constants share a value. The two ..._TAG_ constants and PAGE_REGISTER_CHOOSE_TAGS are
     * all 1280327, and ..._INFORMATION and PAGE_REGISTER_INFORMATION are both 1280334. They
     * therefore resolve to the same class, and getPid cannot tell them apart.
     */
    public static final int PAGE_BINDMOBILE_THREE = 1280221;//绑定手机号
    public static final int PAGE_BINDMOBILE_THREE_TAG_IAM = 1280327;//绑定手机号
    public static final int PAGE_BINDMOBILE_THREE_TAG_ILIKE = 1280327;//绑定手机号
    public static final int PAGE_BINDMOBILE_THREE_INFORMATION = 1280334;//完善个人信息
    public static final int PAGE_PRIVACY_MANAGER = 1280308;//隐私设置
    public static final int PAGE_BLACKLIST = 1280247;//黑名单
    public static final int PAGE_MARKET = 1280309;//个人馆
    public static final int PAGE_INTRODUCE = 1280192;//欢迎页
    public static final int PAGE_LOGIN = 1280003;//登录
    public static final int PAGE_REGISTER = 1280004;//注册
    public static final int PAGE_REGISTER_INFORMATION = 1280334;//注册后完善信息页面
    public static final int PAGE_REGISTER_CHOOSE_TAGS = 1280327;//注册后完善信息页面
    public static final int PAGE_RESET_PASSWORD = 1280014;//重置密码
    public static final int PAGE_CCCOINEXPLAIN = 72;//CC币说明
    public static final int PAGE_ABOUT = 1280168;//关于七彩圈
    public static final int PAGE_GROUP_CHAT = 1280314;//群聊(圈子群聊和临时群聊)
    public static final int PAGE_CREATECMT = 1280073;
    public static final int PAGE_INTERESTINGFRIEND = 1280026;
    public static final int PAGE_GETONETAG = 1280053;
    public static final int PAGE_MANAGETAG_IAM = 1280240;
    public static final int PAGE_MANAGETAG_ILIKE = 1280241;
    public static final int PAGE_MYTAG_IAM = 1280238;
    public static final int PAGE_MYTAG_ILIKE = 1280239;
    public static final int PAGE_VOICE = 1280023;
    public static final int PAGE_AUDIOCHAT = 1280209;
    public static final int PAGE_NEAR = 1280025;
    public static final int PAGE_CUPIDMATCH = 1280024;
    public static final int PAGE_CUPID_MATCH_LIST = 1280214;
    public static final int PAGE_NOTIFICATION = 1280129;   //通知
    public static final int PAGE_S = 128313;
    public static final int PAGE_NOTIFICATION_SHOW_NOTICE = 1280244;   //通知
    public static final int PAGE_NOTIFICATION_CIRCLE_NOTICE = 1280245;   //通知
    public static final int PAGE_LIKE = 1280311;   //喜欢
    public static final int PAGE_CIRCLEREPLAYMORE = 1280187;//点击更过评论
    public static final int PAGE_SEARCH = 1280027;//搜索
    public static final int PAGE_SEARCHUSERINFO = 1280201;
    public static final int PAGE_SEARCHQUANINFO = 1280202;
    public static final int PAGE_SEARCHTHREADINFO = 1280203;
    public static final int PAGE_ALLINFO = 1280200;
    public static final int PAGE_NEARTOPMORE = 1280204;
    public static final int PAGE_NEARITEMMORE = 1280205;
    public static final int PAGE_TAGITEMMORE = 1280206;
    public static final int PAGE_MY_THREAD = 1280153;//我的活动
    public static final int PAGE_HOTTHREAD = 1280306;//全部热门帖子
    public static final int PAGE_SHAREFROMFRIENDSHOW = 1280207;//从胡作分享
    public static final int PAGE_SHAREFROMCIRCLEMEMBER = 1280208;
    public static final int PAGE_SEARCH_NEAR = 1280010001;
    public static final int PAGE_SEARCH_KEYWORD = 1280010002;
    public static final int PAGE_CUT_VIDEO = 1280010003;//剪辑视频
    public static final int PAGE_PUBLISH_ENTRY = 1280010004;//发布入口
    public static final int PAGE_PHOTO_PICKER = 1280021111;//选图片、视频
    public static final int PAGE_OPUS_TOPIC_NEW = 1280021114;//话题页的“最新”
    public static final int PAGE_ACTIVITY_INFO = 1280336;//活动详情（精选、最新）
    public static final int PAGE_ACTIVITY_DETAIL = 1280339;//活动的详细介绍
    public static final int PAGE_ACTIVITY_NEWLY = 1280021113;//活动最新作品
    public static final int PAGE_ACTIVITY_HOT = 1280021115;//活动精选作品
    public static final int PAGE_CHARACTER_IAM = 1280242; // 角色选择
    public static final int PAGE_CHARACTER_ILIKE = 1280243; // 角色选择
    public static final String SYSTEM_MEIZU = "MEIZU";
    public static final String SYSTEM_VIVO = "VIVO";
    public static final String SYSTEM_SMARTISAN = "SMARTISAN";
    public static final String SYSTEM_LEECO = "LEECO";
    public static final String SYSTEM_OPPO = "OPPO";
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static PageLoader sPageLoader = null;
    /**
     * Static, but filled only by the private constructor, so getPid finds no class matches until
     * getInstance has run once. SparseArray keeps its keys sorted, and a second put with an
     * existing key replaces the earlier value.
     */
    private static SparseArray<Class<?>> mClass = new SparseArray<Class<?>>();

    /**
     * The config string goes to ModuleLoader unchanged. The table built here is only the last
     * fallback in load, used when neither dynamicLoad nor a forced download applies.
     */
    private PageLoader(String config) {
        super(config);
        mClass.put(PAGE_WEB, WebViewPage.class);
        mClass.put(PAGE_WELCOME, WelcomePage.class);//欢迎页面
        mClass.put(PAGE_QRCODESCAN, CaptureActivity.class); //二维码扫一扫页面
        mClass.put(PAGE_CIRCLE_MANAGER, CircleManager.class);
        mClass.put(PAGE_CIRCLE_INFOMATION, CircleInfomation.class);
        mClass.put(PAGE_MESSAGE_NOTICE, MessageNoticePage.class);
        mClass.put(PAGE_CIRCLE_MODIFY, ModifyCircle.class);
        mClass.put(PAGE_CHECK_CIRCLE_MEMBER, CheckCircleMember.class);   //查看成员
        mClass.put(PAGE_CIRCLEPAGE, CirclePageV120.class);
        mClass.put(PAGE_CIRCLE_ADJUST_THREAD, MoveHotThreadItemPage.class);
        mClass.put(PAGE_ALLCIRCLEPAGE, AllCircleV120.class);
        mClass.put(PAGE_ESTABLISHCIRCLE, CircleEstablishV120.class);
        mClass.put(PAGE_MEMBERCIRCLE, CircleMember.class);
        mClass.put(PAGE_MEMBERCIRCLEADMIN, CircleMemberV150.class);
        mClass.put(PAGE_MEMBERADMINSEARCH, CircleMemberSearchPage.class);
        mClass.put(PAGE_CIRCLERELEASETOPIC, RichTextPageV7.class);
        mClass.put(PAGE_CIRCLENOTE, CircleInfoAndThreadListV140.class);
        mClass.put(PAGE_REPLAYETOPIC, ThreadDetailInfoPage.class);
        mClass.put(PAGE_CIRCLEMYSPEAKING, SelecteImage.class);
        mClass.put(PAGE_CIRCLEREPLAYNOTE, ReplayCircleNote.class);
        mClass.put(PAGE_COLLECT_THREAD, CollectThread.class);
        mClass.put(DEFAULT_DELETE_PAGE, DefaultThreadPage.class);
        mClass.put(DEFAULT_THREAD_REPLAY_DELETE_PAGE, DefaultReplayPage.class);
        mClass.put(DEFAULT_OPUS_DELETE_PAGE, DefaultOpusPage.class);
        mClass.put(PAGE_MODIFY_CIRCLE_NAME, ModifyCircleName.class);
        mClass.put(PAGE_SETLECT_CIRCLE_TAG, SelectCircleTag.class);
        mClass.put(PAGE_FRIEND, FriendPage1.class);
        mClass.put(PAGE_USER, UserPage.class);
        mClass.put(PAGE_PULISHSHOW, PulishShowPage.class);
        mClass.put(PAGE_PULISHSHOW1, PulishShowPageV2.class);
        mClass.put(PAGE_CLIP_IMAGE, OpusImageClipPage.class);
        mClass.put(PAGE_CLIP_IMAGE_NEW, OpusImageClipPageNew.class);
        mClass.put(PAGE_OPUS_TOPIC, OpusTopicPage.class);
        mClass.put(PAGE_CREATE_CIRCLE_CHOOSE_TAG, CircleEstablishChooseTagPage.class);
        mClass.put(PAGE_EDIT_DESCRICIRCLE, EditDescriPage.class);
        mClass.put(PAGE_CHECK_MEMBER_SNS, CheckMemberSnsPage.class);
        mClass.put(PAGE_CIRCLE_MESSAGE, EditCircleMssagePage.class);
        mClass.put(PAGE_SET_INDEX, SetIndexPage.class);
        mClass.put(PAGE_CIRCLE_CHAT_MANAGER, CircleChatManager.class);
        mClass.put(PAGE_REQ_JION_CIRCLE_CHAT, ReqJionCircleChat.class);
        mClass.put(PAGE_SEARCH_SUSER, SearchUser.class);
        mClass.put(PAGE_MY, MyPage.class);//我的
        mClass.put(PAGE_SOMEONE, SomeOnePage.class);//他人页面
        mClass.put(PAGE_SAYHELLO, SayHelloPageSimple.class);//打招呼
        mClass.put(PAGE_MEET, MeetPageV120.class);//认识
        mClass.put(PAGE_EDITUSER, EditUserInfoPage2.class);//编辑用户信息
        mClass.put(PAGE_CHAT_LIST, ChatListPageNew.class);//聊天列表
        mClass.put(PAGE_CARELIST, CareFriendListPage.class);//关注列表
        mClass.put(PAGE_FANSLIST, FansListPage.class);//粉丝列表
        mClass.put(PAGE_CHANGEPWD, ChangedPasswordPage.class);//修改密码
        mClass.put(PAGE_VISITORS, VisitorsListPage.class);//访客列表
        mClass.put(PAGE_EDITSIGN, EditSignPage.class);//修改签名
        mClass.put(PAGE_MY_CCB_LEVEL, MyCCLevelPage.class);//CC币与等级弹出页面
        mClass.put(PAGE_SETTING, SettingPage.class);//设置页面
        mClass.put(PAGE_CCCOINEXPLAIN, CCCoinExplainPage.class);//CC币说明
        mClass.put(PAGE_NUMBERANDPWD, NumberAndPasswordPage.class);//修改手机号与密码
        mClass.put(PAGE_BINDMOBILE, BindMobilePage.class);//绑定手机号
        // PAGE_BINDMOBILE and PAGE_BINDMOBILE_THREE both map to BindMobilePage. A BindMobilePage
        // without a View id is therefore reported by getPid as the smaller key, 1280164.
        mClass.put(PAGE_BINDMOBILE_THREE, BindMobilePage.class);//绑定手机号
        mClass.put(PAGE_REGISTER_INFORMATION, RegisterInformationPage.class);//完善个人信息
        mClass.put(PAGE_REGISTER_CHOOSE_TAGS, ChooseMyTagPageV160.class);//完善个人信息
        mClass.put(PAGE_PRIVACY_MANAGER, PrivacyManagerPage.class);//隐私设置
        mClass.put(PAGE_BLACKLIST, BlacklistPage.class);//黑名单
        mClass.put(PAGE_MY_CIRCLE, MyCirclePageV2.class);
        mClass.put(PAGE_MARKET, MarketPage.class);
        mClass.put(PAGE_INTRODUCE, IntroPageNew.class);
        mClass.put(PAGE_LOGIN, LoginPageV161.class);//登录
        mClass.put(PAGE_REGISTER, RegisterPage.class);//注册
        // These keys were already registered above with the same classes, so the repeated puts
        // leave the table unchanged.
        mClass.put(PAGE_REGISTER_INFORMATION, RegisterInformationPage.class);//完善个人信息
        mClass.put(PAGE_REGISTER_CHOOSE_TAGS, ChooseMyTagPageV160.class);//选择标签
        mClass.put(PAGE_RESET_PASSWORD, ResetPasswordPage.class);//重置密码
        mClass.put(PAGE_CREATECMT, CommentPage.class);
        mClass.put(PAGE_INTERESTINGFRIEND, InterestingFriendPage.class);
        mClass.put(PAGE_GETONETAG, GetOneTagPage.class);
        // One class can serve two ids. The id passed to load is stored as the View id, so the
        // built page keeps whichever id it was opened with.
        mClass.put(PAGE_MANAGETAG_IAM, ManageTagPage.class);  //我是
        mClass.put(PAGE_MANAGETAG_ILIKE, ManageTagPage.class); //喜欢的
        mClass.put(PAGE_MYTAG_IAM, MyTagPage.class); //我是
        mClass.put(PAGE_MYTAG_ILIKE, MyTagPage.class);//喜欢的
        mClass.put(PAGE_VOICE, ChatRoomPage.class);//语音聊天室
        mClass.put(PAGE_AUDIOCHAT, RadarLoadingPage.class);
        mClass.put(PAGE_NEAR, NearPage.class);//附近的人
        mClass.put(PAGE_CUPIDMATCH, CupidMatchPage.class);//丘比特匹配
        mClass.put(PAGE_NOTIFICATION_CIRCLE_NOTICE, CircleNotice.class);//圈子通知
        mClass.put(PAGE_NOTIFICATION_SHOW_NOTICE, ShowNotice.class);//秀场通知

        mClass.put(PAGE_LIKE, LikePage.class);
        mClass.put(PAGE_CIRCLEREPLAYMORE, ShareMorePage.class);//点赞列表
        mClass.put(PAGE_SEARCH, SearchPage.class);//搜索
        mClass.put(PAGE_ALLINFO, SearchTag.class);   //显示标签
        mClass.put(PAGE_SEARCHUSERINFO, SearchUserInfo.class);   //显示用户
        mClass.put(PAGE_SEARCHQUANINFO, SearchQuanInfo.class);   //显示圈子
        mClass.put(PAGE_SEARCHTHREADINFO, SearchThread.class);   //搜索帖子
        mClass.put(PAGE_NEARTOPMORE, NearTopMorePage.class);
        mClass.put(PAGE_NEARITEMMORE, NearItemMorePage.class);
        mClass.put(PAGE_TAGITEMMORE, TagItemMorePage.class);
        mClass.put(PAGE_MY_THREAD, MyThread.class);   //我的活动
        mClass.put(PAGE_HOTTHREAD, AllHotThreadPage.class);   //全部热门帖子
        mClass.put(PAGE_SHAREFROMFRIENDSHOW, ShareFromFriendShow.class);
        mClass.put(PAGE_SHAREFROMCIRCLEMEMBER, ShareFromCircleMember.class);
        mClass.put(PAGE_SEARCH_NEAR, SearchNearPage.class);
        mClass.put(PAGE_SEARCH_KEYWORD, SearchKeyWordPage.class);
        mClass.put(PAGE_CUT_VIDEO, CutVideoPage.class);
        mClass.put(PAGE_PUBLISH_ENTRY, PublishEntryPageV2.class);
        mClass.put(PAGE_PHOTO_PICKER, MPhotoPickerPage.class);
        mClass.put(PAGE_OPUS_TOPIC_NEW, OpusTopicNewPage.class);
        mClass.put(PAGE_ACTIVITY_INFO, ActivityInfoPage172.class);
        mClass.put(PAGE_ACTIVITY_DETAIL, ActivityDetailInfoWebPage172.class);
        mClass.put(PAGE_ACTIVITY_NEWLY, ActivityNewlyPage.class);
        mClass.put(PAGE_ACTIVITY_HOT, ActivityHotPage.class);
        // PAGE_NOTIFICATION and PAGE_EDIT_SYSTEM_MSG both build EditSystemMsgPage.
        mClass.put(PAGE_NOTIFICATION, EditSystemMsgPage.class);  //七彩圈小助手
        mClass.put(PAGE_EDIT_SYSTEM_MSG, EditSystemMsgPage.class);   //七彩圈小助手
        mClass.put(PAGE_ABOUT, AboutPage2.class);   //关于七彩圈
        mClass.put(PAGE_CHAT, ChatPage.class);   //聊天页面
        mClass.put(PAGE_GROUP_CHAT, CircleChatPage.class);   //群聊页面
        mClass.put(PAGE_CUPID_MATCH_LIST, CupidMatchListPage.class);   //匹配列表展示
        mClass.put(PAGE_CHARACTER_IAM, CharacterPage.class);   //角色——我是
        mClass.put(PAGE_CHARACTER_ILIKE, CharacterPage.class);   //角色——我喜欢
        mClass.put(PAGE_REGISTER_CHOOSE_TAGS, ChooseMyTagPageV160.class);
        mClass.put(PAGE_LOGIN_SHARE, LoginPageV161ForShare.class);
        mClass.put(PAGE_S, SPage.class);
    }

    /**
     * The first call builds the loader with an update URL that embeds the app version from Utils,
     * then calls init. The table is already filled by then, because the constructor runs before
     * init.
     */
    public static PageLoader getInstance(Context context) {
        if (sPageLoader == null) {
            sPageLoader = new PageLoader("http://update.example/plugins/" + Utils.getAppVersionOfCodeUpdateMode(context) + "/update.xml");
            sPageLoader.init(context);
        }


        return sPageLoader;
    }

    /**
     * Returns -1 for a null page or an unknown class. The View id set by load wins. Only a page
     * with View.NO_ID falls back to a reverse lookup of its class in mClass.
     */
    public static int getPid(IPage page) {
        if (page != null) {
            // Every IPage is assumed to be a View. Any other implementation fails here with a
            // ClassCastException.
            View pageView = (View) page;
            int id = pageView.getId();
            if (id != View.NO_ID) {
                return id;
            }
            Class<?> clazz = page.getClass();
            // indexOfValue compares by identity, so only the exact registered class matches, not a
            // subclass. With duplicates it returns the lowest key. For example, a ManageTagPage
            // with no id maps to 1280240 rather than 1280241.
            int index = mClass.indexOfValue(clazz);
            if (index >= 0) {
                return mClass.keyAt(index);
            }
        }
        return -1;
    }

    /**
     * Static entry point. It creates and initialises the singleton on first use, so callers need
     * no setup step.
     */
    public static IPage loadPage(int id, Context context) {
        return getInstance(context).load(id, context);
    }

    /**
     * Returns null when no source yields a page. This happens when dynamicLoad fails, there is no
     * forced-update jar, and the id is unregistered or reflection throws.
     */
    private IPage load(int id, Context context) {
        // A module available through dynamicLoad takes priority over the compiled-in class for the
        // same id.
        IPage page = (IPage) dynamicLoad(id, context);
        if (page == null) {
            JarInfo jarInfo = getNetJar(id);
            // A placeholder is returned only when jar info exists and canForceUpdate is true.
            // Otherwise, even if jar info exists, control falls through to the built-in class.
            if (jarInfo != null && jarInfo.canForceUpdate) {
                VirtualPage virtualPage = new VirtualPage(context);
                // setPid starts the download immediately, so the placeholder is already fetching
                // when load returns it.
                virtualPage.setPid(id);
                page = virtualPage;
            }
        }

        if (page == null) {
            Class<?> clazz = mClass.get(id);
            if (clazz != null) {
                try {
                    page = (IPage) instantiateModule(clazz, context);
                } catch (Exception e) {
                    // Reflection failures are only logged, and page stays null, so the caller
                    // receives null.
                    e.printStackTrace();
                }
            }
        }

        // The id is assigned to any page from any of the three sources, including the VirtualPage.
        // The view later inserted inside it keeps its own id.
        if (page != null) {
            ((View) page).setId(id);
        }

        return page;
    }

    /**
     * Needs a public constructor taking exactly one Context. getConstructor throws
     * NoSuchMethodException otherwise, and newInstance wraps constructor errors in
     * InvocationTargetException. Both propagate to the catch in load.
     */
    @Override
    public IModule instantiateModule(Class<?> clazz, Context context) throws Exception {
        Constructor<?> constructor = clazz.getConstructor(Context.class);
        return constructor != null ? (IModule) constructor.newInstance(context) : null;
    }

    /**
     * A non-static inner class, so it reuses the enclosing loader's downJar and dynamicLoad. It
     * stands in for the page while the module downloads, and afterwards hosts the real page as its
     * only child.
     */
    private class VirtualPage extends BasePage {

        /**
         * -1 means no id is set yet. loadJar does nothing while the id still has this value.
         */
        private int mPid = -1;
        private IPage mPage;
        /**
         * Although named a stack, calls are appended and replayed first-in first-out, each with
         * its original argument array.
         */
        private ArrayList<Pair<String, Object[]>> mCallStack = new ArrayList<Pair<String, Object[]>>();
        private StatusTips mTips;

        public VirtualPage(Context context) {
            super(context);
            // initialize runs in the constructor, so mTips exists before setPid calls loadJar,
            // which uses it straight away.
            initialize();
        }

        private void initialize() {
            setBackgroundColor(getResources().getColor(R.color.app_bg_color));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTips = new StatusTips(getContext());
            addView(mTips, params);
            mTips.showLoading();
            // Retry re-runs the same download with the stored mPid. It is reachable only while the
            // tips view is still attached, that is, before a successful setPage.
            mTips.setOnRetryListener(new StatusTips.OnRetryListener() {

                @Override
                public void onRetry() {
                    loadJar();
                }
            });
        }

        /**
         * Storing the id and starting the download happen together, so calling this twice starts a
         * second download.
         */
        public void setPid(int pid) {
            mPid = pid;
            loadJar();
        }

        private void loadJar() {
            // Showing the loading state first means a retry replaces the failure message while the
            // new download runs.
            mTips.showLoading();
            if (mPid != -1) {
                downJar(mPid, getContext(), new OnDownloadListener() {
                    // The boolean only reports the download. On success dynamicLoad is run again,
                    // and if it still returns null the page falls through to the failure display.
                    @Override
                    public void onFinish(boolean successful) {
                        if (successful) {
                            setPage((IPage) dynamicLoad(mPid, getContext()));
                        } else {
                            setPage(null);
                        }
                    }
                });
            }
        }

        /**
         * A non-null page replaces all children, including mTips, with the real page sized to fill
         * the placeholder. Null keeps the tips and shows the failure state.
         */
        private void setPage(IPage page) {
            mPage = page;
            if (mPage != null) {
                removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                addView((View) mPage, params);

                // Replay calls queued while the page was still being downloaded
                for (int i = 0; i < mCallStack.size(); ++i) {
                    // Calls are replayed in the order they arrived. Their return values are
                    // discarded, because the original callers already received null.
                    Pair<String, Object[]> p = mCallStack.get(i);
                    mPage.callMethod(p.first, p.second);
                }
                // Clearing stops calls from being replayed twice. From now on mPage is set, so
                // callMethod forwards directly.
                mCallStack.clear();
            } else {
                // The queue is kept on failure, so a later successful retry still replays every
                // call made while loading.
                mTips.showAccessFail();
            }
        }

        /**
         * Before the real page is attached, the call is recorded and null is returned. Callers
         * that need a result must call again after loading, or must not depend on it.
         */
        @Override
        public Object callMethod(String name, Object... args) {
            Object rtn = null;
            if (mPage != null) {
                rtn = mPage.callMethod(name, args);
            } else {
                mCallStack.add(new Pair<String, Object[]>(name, args));
            }
            return rtn;
        }

    }
}
