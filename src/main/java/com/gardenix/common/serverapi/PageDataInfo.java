/*
 * Public-field data holders for server responses and page content, each written as a nested static
 * class of PageDataInfo with no logic beyond a few constructors and toString methods. Many of them
 * extend ResultMessage, which gives them a status code that starts at -1 and a CODE_SUCCESS value
 * of 0. Larger types are built by holding references to smaller ones: a post holds its author,
 * comments, tags and share data, and the UI classes nest elements inside elements. Most lists
 * start null unless a field initializer or constructor creates them, so readers must check for
 * null before walking them.
 */
package com.gardenix.common.serverapi;

import com.garnefen.circle.Link;
import com.gardenix.common.statistics.TongjiModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageDataInfo {

	/**
	 * Inherits the status fields of ResultMessage, so a new instance reports code -1 until it is
	 * filled; the three strings have no defaults and stay null when absent.
	 */
	public static class IMTokenInfo extends ResultMessage {
		public String file_url;
		public String file_name;
		public String tokenAll;
	}

	/**
	 * Declares its own code and msg, which hide the fields of the same names in ResultMessage. A
	 * value written through a WXLoginInfo reference goes into this class's code, which defaults to
	 * 0, while a ResultMessage-typed reference still reads the parent's code, which starts at -1.
	 * Success checks should therefore use one reference type consistently.
	 */
	public static class WXLoginInfo extends ResultMessage {
		public int code;

		public String msg;

		public String tencent;

		public String nickname;

		public String avatar;

		public String sex;

		public int user_id;

		public String access_token;

		public int expire_time;

		public String refresh_token;

		public String user_info;

		public String birthday_year;

		public String birthday_month;

		public String birthday_day;

		public String login_mobile;

		public int add_time;

		public int update_time;

		public int is_first_login;

		public int app_id;

		public String acctype;

		public String appid;

		public String appid3rd;

		public String sig;

		public String zone_num;

		public String t_flag;

		public String p_flag;
		
		/**
		 * Starts as an empty string rather than null, so string methods can be called on it before
		 * any value is assigned.
		 */
		public String rule = "";
		
		/**
		 * Created empty at construction, so callers can iterate or add to it without a null check;
		 * nothing here removes duplicate entries.
		 */
		public ArrayList<UserPermissionInfo> mPermissionList = new ArrayList<UserPermissionInfo>();
	}

	/**
	 * Unlike WXLoginInfo, this class does not redeclare code or msg, so its status fields are the
	 * inherited ones, and it keeps userId and token as strings.
	 */
	public static class LoginInfo extends ResultMessage {

		public String userId;

		public String nickname;

		public String icon;

		public String mobile;

		public String token;

		public String refreshToken;

		public String is_bind_qq;

		public String is_bind_sina;

		public String is_bind_weixin_open;

		public String acctype;

		public String appid;

		public String appid3rd;

		public String sig;

		public String zone_num;

		public String t_flag;

		public String p_flag;

		public String tokenExp;
		
		public String locationId;
		
		public String rule = "";

		/**
		 * Permissions are held twice, as this map of String to Integer and as the list below; no
		 * code in this class keeps the two in step, so whoever fills one must also fill the other
		 * if both are read.
		 */
		public HashMap<String, Integer> mPermissionMap = new HashMap<String, Integer>();
		public ArrayList<UserPermissionInfo> mPermissionList = new ArrayList<UserPermissionInfo>();
	}
	
	/**
	 * With the no-argument constructor, resource_id and deauth_text are empty strings and allow is
	 * 0, so the strings are not null until someone overwrites them.
	 */
	public static class UserPermissionInfo{
		public String resource_id = "";
		public int allow;
		public String deauth_text = "";
		
		public UserPermissionInfo() {
			
		}
		
		/**
		 * The parameter named type is stored in resource_id, and each argument is assigned as
		 * given, so passing null replaces the empty-string defaults.
		 */
		public UserPermissionInfo(String type, int allow, String deauthText) {
			this.resource_id = type;
			this.allow = allow;
			this.deauth_text = deauthText;
		}
	}

	public static class TokenInfo extends ResultMessage {

		public String token;

		public String refreshToken;

		public String tokenExpireIn;

	}

	/**
	 * This class does not extend ResultMessage, so its code starts at 0, which equals
	 * ResultMessage.CODE_SUCCESS; a default instance therefore looks successful when tested
	 * against that constant.
	 */
	public static class UploadFile {
		public int code;

		public String coverImgUrl;

		public String portfolioUrl;

		public String portfolioThumbUrl;

		public String imgPath;

		public String msg;

	}

	public static class UploadAvatar {

		public int code;

		public String msg;

		public int userId;

		public String userIconUrl;
	}

	/**
	 * Status base shared by many response classes in this file. Because code starts at -1 and
	 * CODE_SUCCESS is 0, an instance that was never filled never compares equal to success.
	 * result, msg, text1 and text2 have no defaults.
	 */
	public static class ResultMessage {
		public static final int CODE_SUCCESS = 0;
		public int code = -1;
		public int result;
		public String msg;
		public String text1;
		public String text2;
	}

	public static class FrameWorkUploadUrls extends ResultMessage {
		public String upload_image_url;
		public String upload_file_url;
		public String upload_user_icon_url;
		public String upload_user_icon_url_wifi;
	}

	/**
	 * type starts at 1 rather than Java's default of 0, and index stays 0 until set.
	 */
	public static class UploadAlbumData {
		public String imgPath;
		public int index;
		public int type = 1;
	}

	/**
	 * The color fields default to two packed int constants: text_color, border_color and
	 * fill_color share one value, and text_selected_color and background_nromal_color share the
	 * other. A tag whose colors are never assigned keeps these values.
	 */
	public static class RegisterPageTagData {
		public String utag_id;
		public String name;
		public int text_color = 0xFF0066FF;
		public int border_color = 0xFF0066FF;
		public int fill_color = 0xFF0066FF;
		public int text_selected_color = 0xFFFFFFFF;
		public int background_nromal_color = 0xFFFFFFFF;
		public String tag_img;
		public String style_id;
	}

	public static class UserStyle{
		public String styleId;

		public String sytleName;

		@Override
		public String toString() {
			return "UserStyle [styleId=" + styleId + ", sytleName=" + sytleName
					+ "]";
		}
	}

	public static class StyleList{
		public ArrayList<UserStyle> mStyleList;
	}

	public static class FriendInfo extends ResultMessage {
		public String nickname;
		public String userId;
		public String userIcon;
		public String userSex;
		public int userLv;
		public String signature;
		public String state;
		public String text;
	}

	/**
	 * A tree node: both subItems and answers hold further OptionInfo objects, and subType is
	 * either SINGLE (1) or MULTI (2), starting at SINGLE.
	 */
	public static class OptionInfo {
		public String title;
		public ArrayList<OptionInfo> subItems;
		public String key;
		public String value;
		public ArrayList<OptionInfo> answers;
		public boolean isSelect;
		public static final int SINGLE = 1;
		public static final int MULTI = 2;
		public int subType = SINGLE;
		/**
		 * Only answers is created here; subItems stays null, so code that walks subItems must
		 * check for null, while answers can be iterated at once.
		 */
		public OptionInfo() {
			answers = new ArrayList<PageDataInfo.OptionInfo>();
		}
	}

	/**
	 * Uses the same rule and permission-list pair as WXLoginInfo, with the same empty-string and
	 * empty-list defaults.
	 */
	public static class PermissionListInfo extends ResultMessage {
		public String rule = "";
		public ArrayList<UserPermissionInfo> mPermissionList = new ArrayList<UserPermissionInfo>();
	}
	
	/**
	 * Combines one post with its author (UserInfo), comments (CmtInfo), tags (InterestTagInfo), UI
	 * controls (UiCtl) and share data (ShareInfo2). Only cate has a default, the string tag; the
	 * lists and the map start null.
	 */
	public static class OpusInfo extends ResultMessage {

		public String artId;

		public String userId;

		public String username;

		public String userImage;

		public String cate = "tag";

		public String tagId;

		public String textContent;

		public String bigImage;

		public String smallImage;

		public String releaseTime;

		public String title;

		public int isLike;

		public String likeCount;

		public String commentCount;

		public String shareCount;
		
		public UiCtl uiCtl;

		public List<CmtInfo> cmtInfo;
		
		public UserInfo userInfo;
		public List<InterestTagInfo> opusTag;
		public String tagIcon;
		public String source_img_url;
		public HashMap<String,String> linkMap;
		public ShareInfo2 shareInfo;

		 public OpusInfo() {
			super();
		}

		/**
		 * Sets six fields and leaves the rest at their defaults. cate is always overwritten by the
		 * argument, so passing null discards the tag default.
		 */
		public OpusInfo(String username, String userImage, String cate,
				String textContent, String bigImage, 
				String releaseTime) {
			super();
			this.username = username;
			this.userImage = userImage;
			this.cate = cate;
			this.textContent = textContent;
			this.bigImage = bigImage;
			this.releaseTime = releaseTime;
		}

		/**
		 * Leaves out cmtInfo, opusTag, tagIcon, source_img_url, linkMap and shareInfo. uiCtl and
		 * userInfo print through their own toString; UiCtl does not override toString, so it shows
		 * in the default Object form.
		 */
		@Override
		public String toString() {
			return "OpusInfo [artId=" + artId + ", userId=" + userId
					+ ", username=" + username + ", userImage=" + userImage
					+ ", cate=" + cate + ", tagId=" + tagId + ", textContent="
					+ textContent + ", bigImage=" + bigImage + ", smallImage="
					+ smallImage + ", releaseTime=" + releaseTime 
					 + ", title=" + title + ", isLike=" + isLike + ", likeCount=" + likeCount
					+ ", commentCount=" + commentCount + ", shareCount="
					+ shareCount 
					 + ", uiCtl=" + uiCtl
					+ ", userInfo=" + userInfo + "]";
		}
		
	}
	
	public static class UiCtl{
		public String delBtnName;
		public String delBtnStatus;
	}
	
	/**
	 * Keeps the comment id twice, as the cmtId string and as the mCmtid int; nothing here converts
	 * between them, so each must be set separately.
	 */
	public static class CmtInfo {

		public String userId;

		public String artId;

		public String cmtId;

		public String nickName;
		
		public String content;

		public String cmtTime;
		
		public String icon;
		public int mCmtid;
		public String type;
		public int background; 
		
		/**
		 * A reply points to the comment it answers through a ReplyCmtInfo, which has no link of
		 * its own, so reply chains in this model are one level deep.
		 */
		public ReplyCmtInfo toCmtInfo;
		
		public UiCtl uiCtl;
		
		/**
		 * Leaves out mCmtid, type, background and uiCtl; toCmtInfo prints through
		 * ReplyCmtInfo.toString, or as null when unset.
		 */
		@Override
		public String toString() {
			return "CmtInfo [userId=" + userId + ", artId=" + artId + ", cmtId="
					+ cmtId + ", nickName=" + nickName + ", content=" + content
					+ ", cmtTime=" + cmtTime  + ", icon=" + icon
					+ ", toCmtInfo=" + toCmtInfo +  "]";
		}
	}

	public static class ReplyCmtInfo {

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
	 * Every field is a String, including year, mouth, day, level and locationId, so any numeric
	 * use needs parsing by the caller.
	 */
	public static class UserInfo{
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
		public String background;
		public String year;
		public String mouth;
		public String day;
		public String locationId;
		public String level;
		public String mobile;
		public String locationName;
		public String motto_default;
//		醒币数量
		public String ccbCount;
		
		/**
		 * Prints only the fields up to background; year, mouth, day, locationId, level, mobile,
		 * locationName, motto_default and ccbCount are left out.
		 */
		@Override
		public String toString() {
			return "UserInfo [userName=" + userName + ", userId=" + userId
					+ ", nickName=" + nickName + ", realName=" + realName
					+ ", gender=" + gender + ", motto=" + motto + ", picture="
					+ picture + ", bloodType=" + bloodType + ", job=" + job
					+ ", style=" + style + ", birthday=" + birthday
					+ ", wish=" + wish + ", background=" + background + "]";
		}
	}

	public static class InterestTagInfo{
		public String tagName;
		public String tagId;
		public String preIcon;
		public String bgIcon;
	}
	
	public static class CommentList{
		public List<CmtInfo> mCommentList;
	}
	
	public static class MyOpusListInfo{
		public ArrayList<OpusInfo> mMyOpusList;
	}

	/**
	 * Among the list wrappers near here, only this one extends ResultMessage. MyOpusListInfo,
	 * CareList, FansList and CommentList carry no status, and every one of these lists starts
	 * null.
	 */
	public static class FriendsOpusListInfo extends ResultMessage{
		public ArrayList<OpusInfo> mFriendsOpusList;
	}
	
	public static class CareList{
		public ArrayList<FriendInfo> mCareList;
	}
	
	public static class FansList{
		public ArrayList<FriendInfo> mFansList;
	}
	
	public static class QrCodeInfo1{
		public String version;
		public String app_name;
		public String qr_code_url;
		public String text1;
		public String text2;
	}
	
	/**
	 * ShareInfo2 and ShareInfo3 differ only in that this class has name and avatar, where
	 * ShareInfo3 has quan_name and title; both embed a QrCodeInfo1.
	 */
	public static class ShareInfo2{
		public String type;
		public String name;
		public String content;
		public String avatar;
		public String share_img_url;
		public String other_text;
		public String other_title;
		public QrCodeInfo1 qr_code_info;
	}
	
	public static class ShareInfo3{
		public String type;
		public String quan_name;
		public String content;
		public String share_img_url;
		public String other_text;
		public String other_title;
		public String title;
		public QrCodeInfo1 qr_code_info;
	}
	
	public static class TagInfo{
		public String carenum;
		public String tagimg;
		
		public TagInfo() {
			
		}
	}
	
	public static class TagInfoList{
		public ArrayList<TagInfo> mTagList;
	}

	public static class TagList{
		public ArrayList<UserTag> mTagList;
	}

	public static class VisitorInfo{
	        public String userId;
	        public String dateStr;
	        public String accessTime;
	        public String icon;
	        public String sex;
	        public String nickName;
	        public String sign;
	        public String userLv;
	        public String timeStr;
	}

	public static class VisitSum{
		public String all;
		public String today;
	}

	public static class VisitorList{
		public String dataTitle;
		public List<VisitorInfo> list;
	}

	public static class CreateCmtResult  extends ResultMessage {
		public String cmtId;
	}
	
	public static class CreatePost extends ResultMessage {
		public String thread_id;
	}

	/**
	 * title starts as an empty string while RegisterTags starts null, so the list needs a null
	 * check; select is 0 until set.
	 */
	public static class RegisterPageTagInfo  extends ResultMessage {
		public int select;
		public String title = "";
		public ArrayList<RegisterPageTagData> RegisterTags;
	}

	/**
	 * Not a ResultMessage. appid and appid3rd are ints here, while WXLoginInfo and LoginInfo keep
	 * values of the same names as strings, so copying between them needs conversion.
	 */
	public static class TengxunLoginInfo{
		public int code;
		public int appid;
		public int accounttype;
		public int appid3rd;
		public String userSig;
	}

	/**
	 * Every value is a string that arrives alongside a ResultMessage status; none has a default,
	 * so each stays null until filled.
	 */
	public static class AliyunInfo extends ResultMessage {
		public String bucket_name;
		public String access_key_id;
		public String access_key_secret;
		public String security_token;
		public String endpoint;
		public String file_name;
		public String file_url;
		public String file_url_thumbnail;
		public String file_url_thumbnail_640;
		public String img_endpoint;
	}

	public static class FollowListPageInfo {
		public ArrayList<OptionInfo> mGoodsTypes;
		public ArrayList<OptionInfo> mSorts;
	}

	/**
	 * Each category has a boolean flag and a separate int count. Nothing here derives one from the
	 * other or adds the per-category counts into unread, and cupid is the count that goes with
	 * cupid_new.
	 */
	public static class NoticCountData extends ResultMessage  {
		public boolean simpleReaded = false;
		public String uid;
		public boolean like_new = false;;
		public boolean reply_new = false;
		public boolean system_new = false;//系统通知未读
		public boolean cupid_new = false;//美好通知未读
		public int unread;
		public int like_unread;
		public int reply_unread;
		public int system_unread;//系统通知未读
		public int cupid;//美好通知未读
	}

	public static class SystemMsgInfo {
		public String notice_id;
		public String title;
		public String mainTitle;
		public String add_time;
		public String to_user_id;
		public String send_user_id;
		public String user_id;
		public String content;
		public String nickname;//用户昵称
		public String type;
		public String comment;
		public String thread_id;
		public String is_read;
		public String avatar;	//用户头像
		public String img;
	}

	public static class ZanPageInfo {
		public String notice_id;
		public String assist_id;
		public String to_user_id;
		public String title;
		public String send_user_id;
		public String add_time;
		public String comment_type;
		public String re_content_str;
		public String content_str;
		public String content_url;
		public String is_read;
		public String type;
		public String content_id;
		public String user_name;
		public String user_img_url;
		public int source_exist;
	}

	/**
	 * Has every field of ZanPageInfo plus uid; in both classes source_exist is the only int.
	 */
	public static class ReplayPageInfo {
		public String notice_id;
		public String assist_id;
		public String to_user_id;
		public String title;
		public String send_user_id;
		public String add_time;
		public String comment_type;
		public String re_content_str;
		public String content_str;
		public String content_url;
		public String is_read;
		public String type;
		public String content_id;
		public String user_name;
		public String user_img_url;
		public String uid;
		public int source_exist;
	}
	
	public static class QRCodeTicket{
		public String name;
		public String numberCode;
		public String QRCodeUrl;
	}
	
	public static class QRCodeItemInfo{
		public String name;
		public String time;
		public int type;
		public ArrayList<QRCodeTicket> mQRCodeTickets;
	}
	
	/**
	 * Nests three levels, page to QRCodeItemInfo to QRCodeTicket; both lists start null.
	 */
	public static class QRCodePageInfo{
		public String icon;
		public String nickname;
		public String tilte;
		public String userId;
		public TongjiModeInfo mTongjiInfo;
		public ArrayList<QRCodeItemInfo> mQRCodeItemInfos;
	}
	
	public static class ServicePageInfo{
		public ArrayList<ServiceItem> mServiceItems;
		public TongjiModeInfo mTongjiInfo;
	}
	
	public static class ServiceItem{
		public boolean canPublish;
		public String describe;
		public String icon;
		public String serviceId;
		public String title;
		public Link link;
	}
	
	public static class QRCodeInfo extends ResultMessage{
		public Link mLink;
	}
	
	public static class OtherSuportLocationItemInfo{
		public String title;
		public ArrayList<SuportLocationItemInfo> otherItems;
	}
	
	/**
	 * Holds two groups: mSuportLocations is a single item, while otherLocations wraps a title and
	 * a list of items, each with its own location list.
	 */
	public static class SuportLocationPageInfo{
		public SuportLocationItemInfo mSuportLocations;
		public OtherSuportLocationItemInfo otherLocations;
	}

	public static class SuportLocationItemInfo{
		public ArrayList<ServiceUtils.LocationInfo> mLocations;
		public String title;
	}

	public static class HomePageTagData{
		public String tag_img;
		public String tagId;
		public String tagName;
	}

	public static class FollowDetail{
		public String state; //状态
		public String state_text; //状态文字
		public String state_seq; //状态顺序，数字
		public String explain; //说明
		public String destate; // 鼓励状态
		public String destate_text;//鼓励状态文字
	}

	/**
	 * Repeats all six FollowDetail fields and adds status, uiText and uiFansText. state_seq is
	 * carried as a string, so ordering by it needs parsing.
	 */
	public static class FollowStateInfo{
		public String status;
		public String uiText;
		public String uiFansText;
		public String state;
		public String state_text;
		public String state_seq;
		public String explain;
		public String destate;
		public String destate_text;
	}

	/**
	 * Separate from ResultMessage: code defaults to 0, message takes the place of msg, and result
	 * is a String rather than an int.
	 */
	public static class ResultChangInfo {

		public int code;
		public String message;

		public String result;

	}

	public static class UserTag{//用户标签信息
		public String tagId;
		public String tagName;
		public String tagimg;
		public List<UserTag> secondTags;
		/**
		 * secondTags prints through List.toString, which calls each child's toString, so the
		 * output nests as deep as the tag tree; tagimg is left out.
		 */
		@Override
		public String toString() {
			return "UserTag [tagId=" + tagId + ", tagName=" + tagName
					+ ", secondTags=" + secondTags + "]";
		}
	}

	/**
	 * Forms a tree through childs, with parentId and rootId as string links upward; nothing here
	 * checks that they agree with the actual nesting.
	 */
	public static class CityInfo {
		public String locationName;

		public String locationId;

		public String parentId;

		public String rootId;

		public List<CityInfo> childs;
	}
	
	/**
	 * SharePageUi, UiElement and UiMineElement are built from the same parts: UiData, UiIntent,
	 * UiExtra and UiWidget.
	 */
	public static class SharePageUi {
		public String elementName;
		public UiData uiData;
		public UiIntent uiIntent;
		public UiExtra uiExtra;
		public UiWidget uiWidget;
		public SharePageElement uiElement;
	}
	
	/**
	 * Holds one UiElement per share target, and any of them may be null.
	 */
	public static class SharePageElement {
		public UiElement weibo;
		public UiElement weixinF;
		public UiElement weixinQ;
		public UiElement qqF;
		public UiElement qqZ;
	}
	
	/**
	 * dataInfo is typed Object, so readers must cast it to whatever type was stored in it.
	 */
	public static class UiData {
		public Object dataInfo;
	}
	
	public static class UiIntent {
		public String use_api;
		public String target_address;
		public String target_type;
	}
	
	public static class UiExtra {
		public String title;
		public String text;
		public String link;
	}
	
	public static class UiElement {
		public UiData uiData;
		public UiIntent uiIntent;
		/**
		 * An element can contain another element, so elements can nest to any depth, and code that
		 * walks them must stop at null.
		 */
		public UiElement uiElement;
		public UiExtra uiExtra;
		public UiWidget uiWidget;
		public String elementName;
	}
	
	public static class UiWidget {
		public String type;
		public String text;
		public String icon;
	}
	
	public static class UiMineElement {
		public UiElement mineCredit;
		public UiElement mineFav;
		public UiElement minePost;
		public UiElement editUser;
		public UiElement mineTags;
		public UiElement fans;
		public UiElement follow;
		public UiElement  setting;
		public UiElement atricle;
		public UiElement visitor;
		public UiElement share;
		/**
		 * The only member that is a SharePageUi rather than a UiElement.
		 */
		public SharePageUi sharePage;
	}

	public static class HistoryInfo {

		public String goodId;
		public String thumb;
		public Link link;
	}

	public static class CreditInfo {
		public String userId;
		public String creditValue;
		public String actId;
		public String add_time;
		public String notice_content;
		public String receive_id;
		public String operatorId;

		public String useableCredit;
		public String total_credit_value;
		public String ccLevel;
		public String cccoinExplain;
		public String cccardExplain;
		public String is_get;
	}

	public static class RoleInfo {
		public String id;
		public String name;
		public String icon;
		/**
		 * Starts at -1 rather than Java's default of 0.
		 */
		public int site = -1;
	}

	public static class TopicInfo {
		public String id;
		public String title;
	}

	public static class AudioChatLoginInfo extends ResultMessage {
		public String roomId;
		public String resultStr;
		public String tencentAppId;
		public String tencentAppId3rd;
		public String tencentAccType;
		public String tencentSig;
		public int countdownForChangeTopic;
		public TopicInfo topic;
		public RoleInfo myRoleInfo;
		/**
		 * topics and otherRoles start as empty lists, while topic and myRoleInfo start null.
		 */
		public ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
		public ArrayList<RoleInfo> otherRoles = new ArrayList<RoleInfo>();
	}

	/**
	 * A smaller counterpart of AudioChatLoginInfo: it carries topicId as a string instead of a
	 * TopicInfo, and it has neither the tencent fields nor the topic list.
	 */
	public static class AudioChatChangeTopicInfo extends ResultMessage {
		public String roomId;
		public String resultStr;
		public String topicId;
		public int countdownForChangeTopic;
		public RoleInfo myRoleInfo;
		public ArrayList<RoleInfo> otherRoles = new ArrayList<RoleInfo>();
	}

}
