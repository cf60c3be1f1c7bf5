/*
 * Plain data holders that carry server responses and page state between the network layer and
 * screens, grouped as nested static classes. Only ResultMessageV2 has behaviour: its constructor
 * parses a JSON response envelope into status fields. Its subclasses inherit that parse and leave
 * their own fields at defaults. ResultMessage subclasses parse nothing and only start with code at
 * -1. Many types nest one another, such as OpusInfo holding a UserInfo, a CmtInfo list, a UiCtl, a
 * ShareInfo2 and a list of InterestTagInfo. All fields are public and mutable, and nothing here
 * synchronizes access.
 */
package com.velrivex.common.serverapi;

import android.text.TextUtils;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.friendbytag.CupidData;
import com.velrivex.common.friendpage.OpusClipView;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.Link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The outer class has no fields or methods of its own. Every nested class is static, so it is
 * created as new PageDataInfo.X(...) with no outer instance.
 */
public class PageDataInfo {
	/**
	 * ADInfo has the same four-field shape as MeetTopicInfo, with an A prefix instead of T.
	 * HomePageBanner keeps one list of each.
	 */
	public static class ADInfo {
		public String Aimg_url;
		public String Alink_url;
		public String Apoint_num;
		public String Atitle;
	}
	
	public static class MeetTopicInfo {
		public String Timg_url;
		public String Tlink_url;
		public String Tpoint_num;
		public String Ttitle;
	}
	
	/**
	 * Because it extends ResultMessageV2, building one from a response string runs the envelope
	 * parse. That parse sets none of the upload fields declared here. The two lists start empty,
	 * not null.
	 */
	public static class AliyunInfo extends ResultMessageV2 {
		public AliyunInfo(String data){
			super(data);
		}
		
		public String access_key_id;
		public String access_key_secret;
		public String bucket_name;
		public String endpoint;
		public String img_endpoint;
		public String expire_in;
		public String security_token;
		public String file_url;
		public String file_url_thumbnail;
		public String file_url_thumbnail_640;
		public String file_name;
		public ArrayList<String> file_base_name_arr = new ArrayList<String>();//大图列表
		public ArrayList<String> file_base_name_url_arr = new ArrayList<String>();//小图列表
	}
	
	/**
	 * Has the same code, imgPath, portfolioUrl and msg fields as UploadFile but without the cover
	 * and thumbnail URLs. extObject is typed Object, so a reader must cast it.
	 */
	public static class AliyunUploadPhotoResultInfo {
		public int code;
		public String imgPath;
		public String portfolioUrl;
		public String msg;
		public Object extObject;
	}
	
	/**
	 * width and hight are ints that default to 0 until assigned.
	 */
	public static class UploadAlbumData {
		public int width;
		public int hight;
		public String imgPath;		
		public int index;//存储服务器地址的相应index
		public int type = 1;//照片的类型  1-达人秀    2-早早约表情
		public int isShow = 0;//0-非切换背景      1-切换背景
	}
	/**
	 * Every profile field is a String, including the split birthday parts year, mouth and day.
	 * isKol is the only int.
	 */
	public static class UserInfo {
		public String userName;
		public String userId;
		public String nickName;
		public String realName;
		public String gender;
		public String motto;
		public String picture;
		public String bloodType;
		public String job;
		public String style;
		public String birthday;
		public String wish;
		public String level;
		public String background;
		public String mobile;
		public String mouth;
		public String day;
		public String year;
		public String locationId;
		public String locationName;
		public String kol_remark;
		public String motto_default;
		public String ccbCount;
		public int isKol = 0;
		/**
		 * Prints only a subset of fields. level, mobile, the date parts, location, kol fields and
		 * ccbCount are left out, and null fields appear as "null".
		 */
		@Override
		public String toString() {
			return "UserInfo [userName=" + userName + ", userId=" + userId
					+ ", nickName=" + nickName + ", realName=" + realName
					+ ", gender=" + gender + ", motto=" + motto + ", picture="
					+ picture + ", bloodType=" + bloodType + ", job=" + job
					+ ", style=" + style + ", birthday=" + birthday + ", wish="
					+ wish+ ", background="
					+ background + "]";
		}
		
	}
	/**
	 * Extends ResultMessage, so each instance also carries code starting at -1. The no-arg
	 * constructor leaves every field at its default, with cate set to "tag".
	 */
	public static class OpusInfo extends ResultMessage{
		public OpusInfo() {
			
		}
		
		/**
		 * The imageContent argument is stored in bigImage, and smallImage, artId, userId and the
		 * counts stay null. cate is always replaced by the argument, even when it is null.
		 */
		public OpusInfo(String username,String userImage,String cate,String textContent,String imageContent,String releaseTime) {
			this.username = username;
			this.userImage = userImage;
			this.cate = cate;
			this.textContent = textContent;
			this.bigImage = imageContent;
			this.releaseTime = releaseTime;	
		}
		
		public int isLongImage;//是否为长图 0-否    ！0-是		
		public String textContent;
		public String bigImage;
		public String smallImage;
		public String releaseTime;
		public String title;
		/**
		 * Both arrays are null until assigned, and nothing here ties their lengths together.
		 */
		public String[] imgUrls;
		public String[] imgUrls_640s;	
		public String artId;
		public String userId;
		public UserInfo userInfo;//用户信息(用户头像和昵称等信息)
		public List<CmtInfo> cmtInfo;//评论
		public String username;
		public String userImage;
		public String cate = "tag";
		public String tagId;
		public int isLike;//0-否	1-是		
		public int isDel;
		public String likeCount;	
		public String commentCount;
		public String tagIcon;
		public UiCtl uiCtl;
		public ShareInfo2 shareInfo;
		public List<InterestTagInfo> opusTag;//tag信息
		public String shareCount;
		public int width = 0;//图片宽度
		public int height = 0;//图片高度
		public String loca_summary;
		public String loca_description;
		public String latitude;
		public String longitude;
		/**
		 * Unlike the lists in several other classes, linkMap starts null and must be created
		 * before use.
		 */
		public HashMap<String, String> linkMap;
		public String contentSource;
		public String source_img_url;
		public int come_from_id;
		public String come_from_str;
		/**
		 * Nested values print through their own toString. userInfo uses UserInfo.toString, while
		 * UiCtl does not override toString, so uiCtl prints as the class name plus a hash. Lists
		 * such as cmtInfo and opusTag are not included.
		 */
		@Override
		public String toString() {
			return "OpusInfo [artId=" + artId + ", userId=" + userId
					+ ", username=" + username + ", userImage=" + userImage
					+ ", cate=" + cate + ", tagId=" + tagId + ", textContent="
					+ textContent + ", bigImage=" + bigImage + ", smallImage="
					+ smallImage + ", releaseTime=" + releaseTime + ", title="
					+ title + ", isLike=" + isLike + ", likeCount=" + likeCount
					+ ", commentCount=" + commentCount + ", shareCount="
					+ shareCount + ", uiCtl=" + uiCtl + ", userInfo=" + userInfo + "]";
		}
	}
	/**
	 * Has no ResultMessage base, so code starts at 0, the same value as
	 * ResultMessage.CODE_SUCCESS. A default instance therefore cannot be told from a successful
	 * one by code alone.
	 */
	public static class UploadFile {
		public int code;
		public String imgPath;
		public String portfolioUrl;
		public String coverImgUrl;	
		public String portfolioThumbUrl;
		public String msg;
	}
	
	/**
	 * code and userId are ints defaulting to 0. userId here is an int, while most other classes
	 * hold user ids as Strings.
	 */
	public static class UploadAvatar{
		public int code;
		public String userIconUrl;
		public String msg;
		public int userId;
	}
	
	/**
	 * All numeric fields default to 0 until assigned. userSig is the only String.
	 */
	public static class TengxunLoginInfo{
		public int appid;
		public int appid3rd;
		public int code;
		public String userSig;
		public int accounttype;
	}
	
	/**
	 * cmtId (String) and mCmtid (int) are separate fields, and nothing here keeps them equal.
	 * toCmtInfo holds at most one replied-to comment.
	 */
	public static class CmtInfo{
		public String userId;
		public String artId;
		public String cmtId;
		public String nickName;
		public String content;
		public int kol = 0;  // <1为普通用户	>=1为达人用户
		public String cmtTime;
		public String icon;
		public String type;
		public ReplyCmtInfo toCmtInfo;
		public String url; //话题跳转攻略url
		public int background; //跳转攻略时传的背景图 
		public UiCtl uiCtl;
		public String from_control_num;
		public int mCmtid;
		
		/**
		 * toCmtInfo prints through ReplyCmtInfo.toString, or as "null" when the comment is not a
		 * reply. kol, type, url and uiCtl are omitted.
		 */
		@Override
		public String toString() {
			return "CmtInfo [userId=" + userId + ", artId=" + artId
					+ ", cmtId=" + cmtId + ", nickName=" + nickName
					+ ", content=" + content + ", cmtTime=" + cmtTime
					+ ", icon=" + icon + ", toCmtInfo=" + toCmtInfo + "]";
		}
	}
	/**
	 * Carries a subset of CmtInfo's fields and has no further reply link, so a printed reply chain
	 * stops here.
	 */
	public static class ReplyCmtInfo{

		public String userId;
		public String cmtId;
		public String nickName;
		public String content;
		public String cmtTime;
		
		@Override
		public String toString() {
			return "ReplyCmtInfo [userId=" + userId + ", cmtId=" + cmtId
					+ ", nickName=" + nickName + ", content=" + content
					+ ", cmtTime=" + cmtTime + "]";
		}
	}
	
	/**
	 * sytleName is used as spelled. Serialisers or callers matching by field name must use the
	 * same spelling.
	 */
	public static class UserStyle{
		public String styleId;
		public String sytleName;
		
		@Override
		public String toString() {
			return "UserStyle [styleId=" + styleId + ", sytleName="
					+ sytleName + "]";
		}		
	}
	/**
	 * Forms a tree through secondTags, where each child is another UserTag that may have its own
	 * children.
	 */
	public static class UserTag{
		public String tagId;
		public String tagName;
		public String tagimg;
		public List<UserTag> secondTags;
		public String isPrivate;
		public String type;
		
		/**
		 * secondTags prints through List.toString, which calls each child's toString. The output
		 * therefore nests as deep as the tree, and a null list prints "null". tagimg, isPrivate
		 * and type are left out.
		 */
		@Override
		public String toString() {
			return "UserTag [tagId=" + tagId + ", tagName=" + tagName
					+ ", secondTags=" + secondTags + "]";
		}
		
	}
	
	/**
	 * cupidDatalist starts as an empty list, so callers can add to it without a null check.
	 */
	public static class CupidDatas{
		public String text_show;
		public String text;
		public ArrayList<CupidData> cupidDatalist=new ArrayList<CupidData>();
	}
	
	/**
	 * The list starts null, and the same holds for CareList below.
	 */
	public static class FansList{
		public ArrayList<FriendInfo> mFansList;		
	}
	public static class CareList{
		public ArrayList<FriendInfo> mCareList;		
	}
	
	/**
	 * Inherits code starting at -1 from ResultMessage. userLv is the only int field.
	 */
	public static class FriendInfo extends ResultMessage{
		public String text;//详细信息
		public String nickname;
		public String userId;
		public String signature;
		public String userIcon;
		public String userSex;
		public int userLv;
		
		public String state;//详细状态
	}
	public static class MyOpusListInfo extends ResultMessage{
		public ArrayList<OpusInfo> mMyOpusList;
	}
	
	public static class FriendsOpusListInfo extends ResultMessage{
		public ArrayList<OpusInfo> mFriendsOpusList;
	}
	/**
	 * The envelope parse fills only the base status fields. opusInfo and cmtInfos stay null after
	 * construction.
	 */
	public static class OpusDetailData extends ResultMessageV2{
		public OpusDetailData(String data) {
			super(data);
		}
		
		public OpusInfo opusInfo;
		public List<CmtInfo> cmtInfos;
	}
	
	public static class CommentList{
		public List<CmtInfo> mCommentList;		
	}
	
	/**
	 * isSelected is the only field with a default (false). The tag strings stay null until
	 * assigned.
	 */
	public static class InterestTagInfo{
		public String tagId;
		public String tagName;
		public String bgIcon;
		public String preIcon;
		public boolean isSelected = false;
	}
	
	public static class TagInfo{
		public String tagimg;
		public String carenum;
	}
	public static class TagInfoList{
		public ArrayList<TagInfo> mTagList;
	}
	
	/**
	 * m_id starts at the same -1 as NONE_ID, so comparing m_id with NONE_ID tells whether an id
	 * has been set.
	 */
	public static class AppMarketRes{
		public int m_id = -1;
		public String m_name;
		public String m_info;
		public String m_downloadUrl;
		public int m_classID;
		public static final int NONE_ID = -1;
		public String url_thumb;
	}
	
	public static class ImageRect{
		public int width;
		public int hight;
	}
	
	/**
	 * rect and clipParams are null until assigned. type defaults to 0.
	 */
	public static class EditImageInfo extends ResultMessage{
		public String imgPath;
		public String imgUrl;
		public String clipImagePath;
		public OpusClipView.ClipParams clipParams;
		public ImageRect rect;
		public int type;
	}
	
	public static class EditTagInfo extends ResultMessage{
		public boolean isSuccess;
	}
	
	/**
	 * circleDatas stays null after the envelope parse.
	 */
	public static class MyCircleData extends ResultMessageV2{
		public MyCircleData(String data) {
			super(data);
		}

		public List<MyCircleInfo> circleDatas;		
	}
	/**
	 * is_creater (int) and isMaster (boolean, default false) are separate fields, and nothing here
	 * derives one from the other. type defaults to 2.
	 */
	public static class MyCircleInfo{
		public String quan_id;
		public String quan_icon;
		public String name;
		public int is_creater;
		public int user_count;
		public String title_text;
		public String cover_img_url;
		public String summary;
		public int thread_count;
		public int type = 2;
		public boolean isMaster = false;
	}
	/**
	 * hasData starts false and the list starts empty, but nothing here updates hasData when items
	 * are added.
	 */
	public static class SmileyDatas{
		public int page;
		public int cate;
		public String bottomIcon;
		public int bottomIconId;
		
		public String blankTipsText;
		public String blankTipsIcon;
		public boolean hasData=false;//是否有数据
		public List<EmojiInfo> localSmileyDatas = new ArrayList<EmojiInfo>();
	}
	
	public static class SmileyInfo{
		public List<SmileyDatas> SmileyInfos;
	}
	
	/**
	 * Both lists start empty, so a banner with no entries iterates zero times instead of failing
	 * on null.
	 */
	public static class HomePageBanner extends ResultMessage{
		public ArrayList<ADInfo> adList = new ArrayList<ADInfo>();
		public ArrayList<MeetTopicInfo> topicList = new ArrayList<MeetTopicInfo>();
	}
	
	/**
	 * The int flags identity through b_ban all default to 0 until assigned. The envelope parse
	 * does not set them.
	 */
	public static class CircleChatInfo extends ResultMessageV2{
		public CircleChatInfo(String data) {
			super(data);
		}
		public String quan_id;
		public String quan_icon;
		public String title;
		public String chat_id;
		public String unique_key;
		public int identity;
		public int join_check;
		public int can_apply;
		public int applyTime;
		public int in_chat;
		public int b_ban;
	}
	
	public static class FollowDetail{
		public String state;//详细状态
		public String destate;
		public String explain;//特殊状态可用的文字描述
		public String state_seq;
		public String state_text;
		public String destate_text;
	}
	
	public static class CircleImagesInfo{
		public String quan_id;
		public String quan_icon;
		public String name;
	}
	
	/**
	 * text_color, border_color and fill_color share one default value, while text_selected_color
	 * and background_nromal_color share another. isCheck starts false.
	 */
	public static class RegisterPageTagData{
		public String name;
		public String tag_img;
		public String utag_id;
		public String style_id;
		public int text_color = 0xff0066ff;
		public int border_color = 0xff0066ff;
		public int fill_color = 0xff0066ff;
		public int text_selected_color = 0xffffffff;
		public int background_nromal_color = 0xffffffff;
		public boolean isCheck = false;
	}
	
	/**
	 * title starts as "" rather than null, while RegisterTags starts null.
	 */
	public static class RegisterPageTagInfo extends ResultMessage{
		public String title = "";
		public ArrayList<RegisterPageTagData> RegisterTags;
		public int select;
	}
	
	/**
	 * Like RegisterPageTagInfo, but both tag lists start empty instead of null.
	 */
	public static class RegisterPageTagInfoNew extends ResultMessage{
		public String title = "";
		public ArrayList<RegisterPageTagData> mIam = new ArrayList<RegisterPageTagData>();//我是达人标签
		public ArrayList<RegisterPageTagData> mIlike = new ArrayList<RegisterPageTagData>();//我是吃货标签
		public int select;
	}
	
	public static class CreatePost extends ResultMessage{
		public String thread_id;
	}
	
	public static class FrameWorkUploadUrls extends ResultMessage{
		public String upload_file_url;
		public String upload_image_url;
		public String upload_user_icon_url;
		public String upload_user_icon_url_wifi;
	}
	
	public static class HomePageTagData{
		public String tag_img;
		public String tagName;
		public String tagId;
		
	}
	
	/**
	 * background defaults to 0 and cmtId to null. The envelope parse sets neither.
	 */
	public static class CreateCmtResult extends ResultMessageV2{
		public CreateCmtResult(String data) {
			super(data);
		}
		public int background;
		public String cmtId;
	}
	
	public static class FollowStateInfo{
		public String state;//详细状态
		public String destate;
		public String uiText;//我的文字描述
		public String uiFansText;//粉丝的文字描述
		public String explain;//特殊状态可用的文字描述
		public String state_seq;
		public String state_text;
		public String destate_text;
		public String status;//状态码
	}
	/**
	 * Has no toString override, so it prints as the class name plus a hash inside
	 * OpusInfo.toString.
	 */
	public static class UiCtl{
		public String delBtnStatus;
		public String delBtnName;
	}
	
	/**
	 * The no-arg constructor keeps resource_id and deauth_text as "" and allow as 0.
	 */
	public static class UserPermissionInfo {
		public UserPermissionInfo() {

		}
		
		/**
		 * The arguments are stored as given, so passing null replaces the "" defaults with null.
		 */
		public UserPermissionInfo(String id, int allow, String text) {
			resource_id = id;
			this.allow = allow;
			deauth_text = text;
		}
		public String resource_id = "";
		public int allow;
		public String deauth_text = "";
	}
	

	/**
	 * All flags, birthday parts and tokenExp are Strings. mPermissionMap and mPermissionList both
	 * start empty, and nothing here keeps the two consistent.
	 */
	public static class LoginInfo extends ResultMessage{
		public String token;
		public String userId;
		public String icon;
		public String nickname;
		public String locationId;		
		public String refreshToken;
		public String is_bind_weixin_open;
		
		public String zone_num;
		public String mobile;
		public String sex;//1-男  2-女
		public String appid;
		public String appid3rd;
		public String acctype;
		public String sig;
		public String birthday_year;
		public String birthday_month;
		public String birthday_day;
		public String tokenExp;
		public String kol;
		public String t_flag;
		public String p_flag;
		public String m_flag;
		public String is_bind_qq;
		public String is_bind_sina;
		public String defhome = "";
		public String add_tag_popup_flag = "";
		public String rule = "";
		public HashMap<String, Integer> mPermissionMap = new HashMap<String, Integer>();
		public ArrayList<UserPermissionInfo> mPermissionList = new ArrayList<UserPermissionInfo>();
	}
	
	/**
	 * Declares its own code and msg, which hide ResultMessage's fields of the same names. This
	 * code defaults to 0 while the inherited one starts at -1, and which one is read depends on
	 * the static type of the reference.
	 */
	public static class WXLoginInfo extends ResultMessage{
		public int code;
		public String msg;
		public int user_id;
		public String access_token;
		public String refresh_token;
		public int expire_time;
		public int app_id;
		public int add_time;
		public int update_time;
		public String user_info;
		public int is_first_login;
		public String nickname;
		public String avatar;
		public String sex;
		public String zone_num;
		public String login_mobile;
		public String appid;
		public String appid3rd;
		public String acctype;
		public String sig;
		public String tencent;
		public String birthday_year;
		public String birthday_month;
		public String birthday_day;
		public String kol;
		public String t_flag;
		public String p_flag;
		public String defhome = "";
		public String add_tag_popup_flag = "";
		public String rule = "";
		public ArrayList<UserPermissionInfo> mPermissionList = new ArrayList<UserPermissionInfo>();
	}
	
	/**
	 * mQRCodeItemInfos and mTongjiInfo are null until assigned.
	 */
	public static class QRCodePageInfo{
		public String icon;
		public String nickname;
		public String userId;
		public String tilte;
		public ArrayList<QRCodeItemInfo> mQRCodeItemInfos;
		public TongjiModeInfo mTongjiInfo;
	}
	
	public static class QRCodeTicket{
		/**
		 * 门票种类名称
		 */
		public String name;
		/**
		 * 门票编号
		 */
		public String numberCode;
		/**
		 * 门票地址
		 */
		public String QRCodeUrl;
	}
	
	/**
	 * Each item holds its own ticket list, which is null until assigned.
	 */
	public static class QRCodeItemInfo{
		public String time;
		public int type;//状态最大数无上限(只需要保证0-时间和门票列表类型   1-门票面包屑类型   2-座位面包屑类型) 具体参数即可
		public String name;
		public ArrayList<QRCodeTicket> mQRCodeTickets;
	}
	
	/**
	 * mLink stays null until assigned. The ResultMessage base contributes code starting at -1.
	 */
	public static class QRCodeInfo extends ResultMessage{
		public Link mLink;
	}
	
	public static class ServicePageInfo{
		public ArrayList<ServiceItem> mServiceItems;
		public TongjiModeInfo mTongjiInfo;
	}
	
	public static class ServiceItem{
		public String title;
		public String icon;
		public String describe;
		public Link link;
		public String serviceId;
		/**
		 * 是否需要完成任务后才有发布权限
		 */
		public boolean canPublish;
	}
	
	/**
	 * tokenExpireIn is kept as a String, not a number.
	 */
	public static class TokenInfo  extends ResultMessage{
		public String token;
		public String refreshToken;
		public String tokenExpireIn;
	}
	
	public static class HistoryInfo{
		public String goodId;
		public String thumb;
		public Link link;
	}
		
	public static class UiWidget{
		public String type;
		public String text;
		public String icon;
	}
	
	/**
	 * dataInfo is typed Object, so a reader must know the concrete type and cast it.
	 */
	public static class UiData{
		public Object dataInfo;
	}
	
	public static class UiIntent{
		public String target_type;
		public String target_address;
		public String use_api;
	}
	
	public static class UiExtra{
		public String title;
		public String text;
		public String link;
	}
	
	/**
	 * uiElement has the same type as its holder, so elements can chain, and a null uiElement ends
	 * the chain.
	 */
	public static class UiElement{
		public UiWidget uiWidget;
		public UiData uiData;
		public UiIntent uiIntent;
		public String elementName;
		public UiExtra uiExtra;
		public UiElement uiElement;
	}
	
	/**
	 * Groups named UiElement slots. sharePage uses SharePageUi instead.
	 */
	public static class UiMineElement{
		public UiElement editUser;
		public UiElement minePost;
		public UiElement mineFav;
		public UiElement mineQuan;
		public UiElement support;
		public UiElement setting;
		public UiElement atricle;
		public UiElement share;
		public UiElement mineCredit;
		public UiElement fans;
		public UiElement follow;
		public UiElement visitor;
		public UiElement mineTags;
		public SharePageUi sharePage;
	}
	
	/**
	 * Has the same fields as UiElement except that uiElement is a SharePageElement. Because it is
	 * not a subclass, it cannot be passed where a UiElement is expected.
	 */
	public static class SharePageUi{
		public UiWidget uiWidget;
		public UiData uiData;
		public UiIntent uiIntent;
		public String elementName;
		public UiExtra uiExtra;
		public SharePageElement uiElement;
	}
	
	/**
	 * Holds one UiElement per share target.
	 */
	public static class SharePageElement{
		public UiElement qqF;
		public UiElement qqZ;
		public UiElement weixinF;
		public UiElement weixinQ;
		public UiElement weibo;
		
	}
	
	/**
	 * Both counts are Strings, so arithmetic needs parsing first.
	 */
	public static class VisitSum extends ResultMessage{
		public String all;
		public String today;	
	}
	public static class VisitorList{
		public String dataTitle;
		public List<VisitorInfo> list;
	}
	/**
	 * kol is an int defaulting to 0, while userLv is a String.
	 */
	public static class VisitorInfo{
		public String userId;
		public String nickName;
		public String icon;
		public String sex;
		public String userLv;
		public int kol = 0;
		public String accessTime;
		public String dateStr;
		public String timeStr;
		public String sign;		
	}
	
	/**
	 * Shares qr_code_info and share_img_url with ShareInfo3. This class has avatar and name where
	 * ShareInfo3 has title and quan_name.
	 */
	public static class ShareInfo2{
		public String avatar;
		public String content;
		public String name;
		public String other_title;
		public String other_text;
		public String type; //分享类型  weibo qq	weixinF	weixinQ 
		public QrCodeInfo1 qr_code_info;
		public String share_img_url; //分享图片
	}
	
	public static class ShareInfo3{
		public String title;
		public String content;
		public String other_title;
		public String other_text;
		public String type; //分享类型  weibo qq	weixinF	weixinQ
		public QrCodeInfo1 qr_code_info;
		public String quan_name;
		public String share_img_url;
	}
	
	/**
	 * Every field is a String, including version.
	 */
	public static class QrCodeInfo1{
		public String version;
		public String qr_code_url;
		public String app_name;
		public String text1;
		public String text2;
		
	}
	
	public static class StyleList{
		public ArrayList<UserStyle> mStyleList;
	}
	/**
	 * The four tag lists are null until assigned. The more_num counts are ints defaulting to 0,
	 * with matching _txt strings.
	 */
	public static class TagList{
		public List<UserTag> mImTagList;
		public List<UserTag> mLikeTagList;
		public List<UserTag> mDIYImTagList;
		public List<UserTag> mDIYLikeTagList;
		public int im_more_num;
		public int like_more_num;
		public String im_more_num_txt;
		public String like_more_num_txt;
	}

	/**
	 * Parses nothing. code starts at -1 so that a never-filled instance does not equal
	 * CODE_SUCCESS. attach starts as "" while msg stays null.
	 */
	@Deprecated
	public static class ResultMessage {
		public static final int CODE_SUCCESS = 0;
		public int code = -1;
		public String attach = "";
		public String msg;
		public int result;
		public String text1;
		public String text2;
	}
	
	/**
	 * The only type here with behaviour. It has no no-arg constructor, so every subclass must
	 * declare a constructor that passes the raw response to super(data).
	 */
	public static class ResultMessageV2 {
		public static final int CODE_SUCCESS = 0;
		public int code = -1;
		public String msg;
		public String uri_of_auth_deny = "";
		public String req_after_popup_msg = "";
		public String deauth_text = "";
		public String result = "";
		
		/**
		 * Calls decodeData before any subclass field initializer or constructor body runs. A
		 * subclass override of decodeData would therefore see its own fields still unset, and
		 * initializers such as GroupChatListInfo's list would replace what it wrote.
		 */
		public ResultMessageV2(String data)
		{
			decodeData(data);
		}
		
		/**
		 * Protected so subclasses can override it. When it skips parsing, the field defaults stay
		 * in place.
		 */
		protected void decodeData(String data)
		{
			// TextUtils.isEmpty is true for both null and "". In that case code stays -1, msg
			// stays null and the four other strings stay "".
			if(!TextUtils.isEmpty(data))
			{
				JSONQuery jq = new JSONQuery(data);
				// This local variable shadows the code field, which is why the assignments below
				// use this.code.
				int code = jq.getInt("code");
				// 200 means the request itself succeeded; the business status follows in data.status
				if(code == 200)
				{
					// Example: for
					// {"code":200,"data":{"status":{"code":0,"msg":"ok"},"result":"x"}}, code
					// becomes 0 (equal to CODE_SUCCESS), msg becomes "ok" and result becomes "x".
					// With an outer code of 500 the block is skipped and code stays -1.
					this.code = jq.getInt("data.status.code");
					this.msg = jq.getString("data.status.msg");
					// These three overwrite their "" defaults with whatever JSONQuery.getString
					// returns for paths under data.status.dynamic.attach.
					this.uri_of_auth_deny = jq.getString("data.status.dynamic.attach.uri_of_auth_deny");
					this.req_after_popup_msg = jq.getString("data.status.dynamic.attach.req_after_popup_msg");
					this.deauth_text = jq.getString("data.status.dynamic.attach.deauth_text");
					// result holds data.result as a String. No subclass field declared in this
					// file is filled by this method.
					this.result = jq.getString("data.result");
				}
			}
		}
	}
	
	/**
	 * The list initializer runs after super(data) returns, so the list is always empty right after
	 * construction.
	 */
	public static class GroupChatListInfo extends ResultMessageV2{
		public GroupChatListInfo(String data) {
			super(data);
		}
		
		public ArrayList<GroupChatDBManager.GroupChatInfo> mGroupChatList = new ArrayList<GroupChatDBManager.GroupChatInfo>();
	}
	
	/**
	 * Holds the same rule and permission list pair that LoginInfo carries, with the list starting
	 * empty.
	 */
	public static class PermissionListInfo extends ResultMessage{
		public String rule = "";
		public ArrayList<UserPermissionInfo> mPermissionList = new ArrayList<UserPermissionInfo>();
	}
	
	/**
	 * All fields are Strings and null until assigned. The ResultMessage base adds code starting at
	 * -1.
	 */
	public static class IMTokenInfo extends ResultMessage{
		public String tokenAll;
		public String file_url;
		public String file_name;
	}
	
	//实时音频信息
	
	public static class AudioChatLoginInfo extends ResultMessageV2{
		/**
		 * Only the base status fields are parsed here. The room, role and topic fields are set
		 * afterwards or stay at defaults.
		 */
		public AudioChatLoginInfo(String data) {
			super(data);
		}

		public String tencentSig;
		public String tencentAppId;
		public String tencentAppId3rd;
		public String tencentAccType;
		public String roomId;
		public String resultStr;
		/**
		 * otherRoles and topics start empty, while myRoleInfo and topic stay null.
		 * countdownForChangeTopic defaults to 0.
		 */
		public ArrayList<RoleInfo> otherRoles = new ArrayList<PageDataInfo.RoleInfo>();
		public RoleInfo myRoleInfo;
		public ArrayList<TopicInfo> topics = new ArrayList<PageDataInfo.TopicInfo>();
		public TopicInfo topic;
		public int countdownForChangeTopic;		
	}
	
	/**
	 * Holds the same room and role fields as AudioChatLoginInfo but extends ResultMessage, so it
	 * parses nothing. It holds the topic as a bare topicId String instead of a TopicInfo.
	 */
	public static class AudioChatChangeTopicInfo extends ResultMessage{
		public String roomId;
		public String resultStr;
		public ArrayList<RoleInfo> otherRoles = new ArrayList<PageDataInfo.RoleInfo>();
		public RoleInfo myRoleInfo;
		public String topicId;
		public int countdownForChangeTopic;		
	}
	
	public static class RoleInfo{
		public String id;
		public String name;
		public String icon;
		/**
		 * Starts at -1, which is neither of the two values in its comment, so an unplaced role can
		 * be told apart from a placed one.
		 */
		public int site = -1;//0-右边  1-左边
		public boolean isKol = false;		
	}
	
	public static class TopicInfo{
		public String id;
		public String title;
	}
	
	/**
	 * infos stays null after the envelope parse.
	 */
	public static class CircleMessageDatas extends ResultMessageV2{
		public CircleMessageDatas(String data) {
			super(data);
		}
		
		public List<CircleMessageInfo> infos;
	}
	
	/**
	 * template, record_id and jump are ints defaulting to 0, and visicheck is set to 0 explicitly.
	 * Every other field is a String.
	 */
	public static class CircleMessageInfo{
		public String show_status;
		public String circle_id;
		public String circle_name;
		public String circle_icon;
		public String notice_id;
		public String add_time;
		public String is_read;
		public String circle_chat_name;
		public String user_id;
		public String user_name;
		public String user_sex;
		public String user_avatar;
		public int template;
		public String unique_key;
		public String join_reason;
		public String req_reason;
		public String comment;
		public String isRefuse;
		public int record_id;
		public int jump;
		public int visicheck = 0;
		public int isSelect;
	}
	
	/**
	 * inviteInfos stays null after construction. The three int counts default to 0.
	 */
	public static class InviteMemberDatas extends ResultMessageV2{
		public InviteMemberDatas(String data) {
			super(data);
		}
		
		public List<CheckMemberSnsInfo> inviteInfos;
		public int joinCheck;
		public int jionNum;
		public int myIdentity;
	}
	
	/**
	 * join and checked start at 0. identify also defaults to 0.
	 */
	public static class CheckMemberSnsInfo{
		public String user_id;
		public String nickname;
		public String add_time;
		public String user_icon;
		public String sex;
		public int join = 0;
		public int identify;
		public int checked = 0;
	}
	
	/**
	 * 聊天组信息
	 */
	public static class InvitedMemberInfos extends ResultMessageV2{
		
		/**
		 * Passes the raw response to ResultMessageV2. infos and the circle fields remain null
		 * afterwards.
		 */
		public InvitedMemberInfos(String data) {
			super(data);
		}
		
		public String circleId;
		public String circleName;
		public String cirleIcon;
		public String jionCheckStatus;
		public int mainIdentify;
		public List<InviteMemberInfo> infos;
	}	
	/**
	 * isVisicancle starts at 0, and can_del, identify, type and kol also default to 0.
	 */
	public static class InviteMemberInfo{
		public String user_id;
		public String user_name;
		public String user_sex;
		public String user_avatar;
		public String add_time;
		public int identify;
		public int type;
		public int kol;
		public int isVisicancle = 0;
		public int can_del;
	}
	
	/**
	 * Has the same isSelect and visicheck int pair as CircleMessageInfo, both starting at 0.
	 */
	public static class SystemMsgInfo{
		public String notice_id;
		public String add_time;
		public String mainTitle;
		public String avatar;
		public String nickname;
		public String is_read;
		public String type;
		public String content;
		public String thread_id;
		public String comment;
		public String to_user_id;
		public String user_id;
		public String send_user_id;
		public String title;
		public String img;
		public int isSelect;
		public int visicheck = 0;
	}
	
	/**
	 * Shares most of its fields with ReplayPageInfo. This class lacks kol, the two link fields,
	 * uid and comment_url.
	 */
	public static class ZanPageInfo{
		public String notice_id;
		public String add_time;
		public String is_read;
		public String type;
		public String send_user_id;
		public String to_user_id;
		public String content_id;
		public String user_name;
		public String user_img_url;
		public String content_url;
		public String title;
		public String content_str;
		public String re_content_str;
		public String assist_id;
		public String comment_type;
		public int source_exist;
	}
	
	public static class ReplayPageInfo{
		public String notice_id;
		public String add_time;
		public String is_read;
		public String type;
		public String send_user_id;
		public String to_user_id;
		public String content_id;
		public String user_name;
		public String user_img_url;
		public String content_url;
		public String title;
		public String content_str;
		public String re_content_str;
		public String assist_id;
		public int source_exist;
		public int kol;
		public String comment_type;
		public String main_link;
		public String comment_link;
		public String uid;//自己的user_id
		public String comment_url;
	}
	
	/**
	 * Each unread count is an int defaulting to 0, with a matching _new boolean starting false.
	 * Nothing here derives the booleans from the counts.
	 */
	public static class NoticCountData extends ResultMessage{
		public String uid;
		public int like_unread;
		public int reply_unread;
		public int system_unread;
		public int cupid;
		public int visitor_unread;
		public int circle_unread;
		public int show_unread;
		public int unread;
		public int circle_notice_unread;
		
		public boolean simpleReaded = false;//该值只在"我的"使用
		public boolean like_new = false;
		public boolean reply_new = false;
		public boolean system_new = false;
		public boolean cupid_new = false;
		public boolean circle_new = false;
		public boolean show_new = false;
		public boolean visitor_new = false;
		public boolean circle_notic_new = false;
	}
	
	/**
	 * Not based on ResultMessage, so code starts at 0 rather than -1.
	 */
	public static class ResultChangInfo
	{
		public int code;
		public String result;
		public String message;
	}
	
	/**
	 * Every credit value, including the totals, is kept as a String.
	 */
	public static class CreditInfo
	{
		public String operatorId;
		public String userId;
		public String creditValue;
		public String actId;
		public String total_credit_value;
		public String add_time;
		public String is_get;
		public String useableCredit;
		public String ccLevel;
		public String receive_id;
		public String notice_content;
		public String cccoinExplain;
		public String cccardExplain;		
	}
	
	/**
	 * Forms a tree through childs, which is null for a node whose children were never set.
	 */
	public static class CityInfo {
		public String locationId;
		public String locationName;
		public String parentId;
		public String rootId;
		public List<CityInfo>childs;
	}
	
	/**
	 * Every field is a String and null until assigned.
	 */
	public static class BlackListInfo{
		public String nickname;
		public String user_id;
		public String sex;
		public String location_name;
		public String signature;
		public String user_icon;
	}
}
