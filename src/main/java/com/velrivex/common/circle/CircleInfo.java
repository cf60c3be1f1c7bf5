/*
 * Holds the plain data types used by the circle screens, all as nested static classes with public
 * fields and no logic beyond constructors and ReplayNoteInfo.toString. The listing types nest:
 * AllCirclePageInfo holds NCirclePageInfo groups, and each group holds CirclePageInfo entries.
 * Post types share their ids through PostBaseInfo, HotThreadInfo builds on DetailReplayInfo, and
 * MyThreadInfo and CollectThreadInfo inherit an image url and size from CircleImageInfo. Each type
 * extending PageDataInfo.ResultMessageV2 passes a tag or code string to its parent constructor.
 */
package com.velrivex.common.circle;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

public class CircleInfo {
	/**
	 * Top of the circle list. can_create defaults to 0, so a list built without that value reads
	 * as not allowed to create.
	 */
	public static class AllCirclePageInfo extends PageDataInfo.ResultMessageV2{
		public List<NCirclePageInfo> circleInfos;
		public int can_create = 0;//是否有权限创建圈子    1是 0否
		
		public AllCirclePageInfo(String tag) {
			super(tag);
		}		
	}
	
	/**
	 * One group within the list. Its qtagId and can_create belong to the group, separate from the
	 * flag on AllCirclePageInfo.
	 */
	public static class NCirclePageInfo extends PageDataInfo.ResultMessageV2{
		
		public List<CirclePageInfo> infos;
		public String text;
		public String btn_text;
		public String qtagId;//快速创建的分类ID
		public String tagName;//兴趣小组 标签名
		public String point_num;
		public int can_create;
		
		
		public NCirclePageInfo(String tag) {
			super(tag);
		}		
	}
	

	public static class CirclePageInfo {
		/**
		 * Defaults to the string "0" rather than null, so an entry whose id was never set still
		 * yields "0".
		 */
		public String circle_page_id = "0";
		public String circleName;
		public String circle_img_path;
		public String thread_unread;
		public String join_quan_status;// 加入圈子的状态 0：加入圈子未审核 1：已加入圈子 2：已拒绝加入圈子
		public int post_count;
		public int main_thread_count;
		public int follow_thread_count;
		public int is_creater;// 0:不是圈主 1：是圈主
		public int thread_count;
		public String update_time;
		public String add_time;
		public String user_count;
		public String qtag_id;
		public int join_check;// 1：需要审核 2：不需要审核
		public int can_name_edit;//是否可以编辑圈名 0:无  1:有
		public int name_edit;//是否已更改过圈名 0:未更改过 1:已更改过
		public int tag_edit;//是否已更改过标签 0:未更改过 1:已更改过
		public String is_top;
		public String user_id;
		public String cover_img_url;
		public String summary;
		public String tag;
		public int summary_caution;//圈子逻辑标示，0，申请生效后所有操作都不能进行，请移动至正常圈逻辑，1，申请生效后 进行的操作不变
		
		/**
		 * The creator's member record, the same type that CircleMemberContainer keeps in its infos
		 * list.
		 */
		public CircleMemberInfo createrInfo;
		public int identity;//根据该属性确定用户是不是属于该圈
		public int hasShop = 0;
		public String latitude;
		public String longitude;
		public String address;
		public String storeName;
		public String tel;

	}

	public static class CircleNoteInfo {
		/**
		 * These labels are static, so every note shares them. circleNoteType below starts at
		 * NOTE_TYPE_NORMAL, so a note with no type assigned reads as normal.
		 */
		public static String NOTE_TYPE_NORMAL = "普通";
		public static String NOTE_TYPE_VOTE = "投票";
		public static String NOTE_TYPE_ACTIVITY = "活动";
		public static String NOTE_TYPE_COLLECT = "征集";
		public String circle_id;
		public int user_id;
		public String user_name;
		public String user_sex;
		public int thread_id;
		public String circleNote_title;
		public String content;
		public String user_avatar;
		public List<CircleImageInfo> content_img;
		public String add_time;
		public String view_count;
		public String post_count;
		public String follow_count;
		public String note_status;
		public int kol;

		public String circleNoteType = NOTE_TYPE_NORMAL;
		
		public boolean mIstop = false;
		public int releaseState = 0;// 发布状态标示,0表示正在发送,1表示发送成功 ,2表示发送失败
	}

	/**
	 * Inherits url, width and height from CircleImageInfo, alongside its own myImgInfos list.
	 */
	public static class MyThreadInfo extends CircleImageInfo {
		public String thread_id;
		public String user_id;
		public String quan_id;
		public String follow_id;
		public String title;
		public String content;
		public String come_from;
		public List<CircleImageInfo> myImgInfos;

	}

	public static class Circlemessage {
		public String quan_id;
		public String name;
		public String content;
		public String cat_id;
		public String quan_icon;
		public String summary;

	}

	/**
	 * Gets the PostBaseInfo ids and every DetailReplayInfo field, then adds a view count, a single
	 * image url, a source and a summary.
	 */
	public static class HotThreadInfo extends DetailReplayInfo {
		
		public String view_count;
		public String thread_img_url;
		public String come_from;
		public String summary;

	}

	public static class MyThreadInfomation {
		public String quan_id;
		public String thread_id;
		public String user_id;
		public String title;
		public String content;
		public String like_count;
		public String post_count;
		public String follow_count;
		public String view_count;
		public String summary;
		public int more;

	}

	/**
	 * Groups a list of hot threads under one tag id and name.
	 */
	public static class ContainHotThreadInfo {
		public String qtag_id;
		public String tag_name;
		public List<HotThreadInfo> hotInfos;

	}

	/**
	 * Also extends CircleImageInfo, so each collected thread carries an image url and size besides
	 * imgInfos. Here is_top is a boolean, while CirclePageInfo keeps it as a string.
	 */
	public static class CollectThreadInfo extends CircleImageInfo {
		public String user_id;
		public String thread_id;
		public String quan_id;
		public boolean is_top;
		public String title;
		public String content;
		public String like_count;
		public String post_count;
		public String view_count;
		public String add_time;
		public int status;
		public String come_from;
		public List<CircleImageInfo> imgInfos;
	}
	
	/**
	 * Main post of a thread page. It keeps both a CircleImageInfo list and a plain imgSource
	 * array, plus both a OneThreadInfo and a ThreadDetailInfo block.
	 */
	public static class CircleTopicInfo extends PostBaseInfo{
		
		public String is_like;
		public String topic_title;
		public String topic_content;
		public String quan_name;
		public String quan_icon;
		public String topic_user_img_url;
		public String topic_nickname;
		public String topic_praise_num;
		public String topic_relese_time;
		public String post_count;	
		public String level;		
		public int more;
		public int user_id;
		public String sex;		
		public List<ReplayNoteInfo> mainReplayInfos;
		public String thread_detail;
		public OneThreadInfo oTInfo;
		public ThreadDetailInfo tDInfo;
		public ArrayList<CircleImageInfo> content_img_data;
		public String[] imgSource;
		public String htmlCss;
		public String one_thread;
		public int kol;
		public int is_del;
		
		/**
		 * Result fields kept inline here rather than through a ResultMessage parent; the three
		 * flags start at false.
		 */
		public int code;
		public int count;
		public String status;
		public boolean is_top = false;
		public boolean can_top = false;
		public boolean is_collect = false;	
	}
	
	/**
	 * Bundles one thread page: the status in codeInfo, the main post, its replies, and the page's
	 * CSS and script. The last two default to empty strings rather than null.
	 */
	public static class MainAndReplayThread{
		public YONSuccessInfo codeInfo;
		public CircleTopicInfo mainInfo;
		public List<ReplyListInfo> rePlayInfos;
		public String htmlCss = "";
		public String js = "";
	}

	public static class ReplayNoteInfo {

		@Override
		public String toString() {
			return "ReplayNoteInfo [circle_id=" + circle_id
					+ ", circle_note_id=" + circle_note_id + ", re_user_img="
					+ re_user_img + ", re_user_name=" + re_user_name
					+ ", re_user_sex=" + re_user_sex + ", re_user_grade="
					+ re_user_grade + ", re_time=" + re_time + ", re_zan="
					+ re_zan + ", re_content=" + re_content + ", re_img="
					+ re_img + ", post_id=" + post_id + ", thread_id="
					+ thread_id + ", user_id=" + user_id + ", status=" + status
					+ ", to_post_id=" + to_post_id + ", group_id=" + group_id
					+ ", floor=" + floor + "]";
		}

		public String circle_id;
		public String circle_note_id;
		public String re_user_img;
		public String re_user_name;
		public String re_user_sex;
		public String re_user_grade;
		public String re_time;
		public String re_zan;
		public String re_content;
		public String re_img;
		public String post_id;//圈子回复ID
		public String thread_id;//图文ID
		public String user_id;//回复者ID
		public String status;//回复的状态（1正常，0已删除）
		public String to_post_id;
		public String group_id;//分组号(每有一个主回复+该分组里的次回就是一组)
		public String floor;//该回复的楼层号 从1开始

		public int is_main_thread_user;
		public int isLike;
		public String is_del;
		public int kol;

		/**
		 * Same type as the enclosing class, so records can chain through this field.
		 */
		public ReplayNoteInfo to_post_info;
	}

	/**
	 * Wraps a list of ReplayNoteInfo records with the status carried by ResultMessageV2.
	 */
	public static class ReplayNoteInfos extends PageDataInfo.ResultMessageV2 {

		public ReplayNoteInfos(String code) {
			super(code);
		}

		public List<ReplayNoteInfo> infos;
	}

	/**
	 * Shared image descriptor. width and height are ints, so they read 0 when never set.
	 */
	public static class CircleImageInfo {
		public String url;
		public int width;
		public int height;
	}

	public static class CircleMemberContainer {
		public String count;
		public String creatrAvatar;
		public CirCleMemberUi ui;
		public String creater;
		public List<CircleMemberInfo> infos;
		public PageDataInfo.ShareInfo3 shareInfo;
		public String summary;
		/**
		 * Static, so a single count is shared by every container rather than kept per circle.
		 */
		public static int managerNum=0;
	}

	public static class CircleMemberInfo {

		public int id;
		public String circle_id;
		public int type;
		public String name;
		public int del;//(0正常显示1隐藏) 针对全部群成员；指示同步到组织架构中的删除
		public String img_url;
		public int kol;
		public String post_count;
		public String main_thread_count;
		public String follow_thread_count;
		public String add_time;
		public String apply_reason;//加入本圈的理由
		public String user_sex;
		/**
		 * The spelling fields start as empty strings rather than null, and isTag starts false.
		 */
		public String spell = "";
		public String upper_spell = "";
		public boolean isTag = false;
		
		public CirCleMemberUi ui;
	}

	/**
	 * Referenced from both CircleMemberContainer and CircleMemberInfo through their ui fields.
	 */
	public static class CirCleMemberUi {
		public int sub;
		public int add;
	}

	/**
	 * Common ids for posts. CircleTopicInfo, ReplyListInfo and DetailReplayInfo extend it
	 * directly, and HotThreadInfo does so through DetailReplayInfo.
	 */
	public static class PostBaseInfo{
		public String post_id;
		public String topic_id;
		public String quan_id;
		public String send_user_id;
		public String username;
	}

	/**
	 * One reply row. It holds both a CircleImageInfo list and a string array of sources, a
	 * separate firstImg, and a nested list of ReplayNoteInfo records.
	 */
	public static class ReplyListInfo extends PostBaseInfo{
		public String user_id;
		public String sex;
		public String topic_user_img_url;
		public String post_count;
		public String level;
		public List<CircleImageInfo> re_img;
		public String[] imageSouce;
		public String imgCount;
		public String topic_content;
		public String topic_praise_num;
		public String topic_relese_time;
		public int more;
		public int kol;
		public int is_del;//(0未删除1已删除)
		public int is_like;//是否已赞0-否1-是
		
		public CircleImageInfo firstImg;
		public OneThreadInfo otInfo;
		public List<ReplayNoteInfo> postInfos;
	}
	
	public static class ReplyListInfos{
		public List<ReplyListInfo> infos;
		public String htmlCss = "";
	}
	
	/**
	 * Mirrors ThreadDetailInfo field for field, with an ot_ prefix instead of td_.
	 */
	public static class OneThreadInfo{
		public String ot_content;
		public String ot_title;
		public String ot_share_img_url;
		public String ot_other_title;
		public String ot_share_url;
		public String ot_type;
		public String ot_other_text;
	}
	
	public static class ThreadDetailInfo{
		public String td_content;
		public String td_title;
		public String td_share_img_url;
		public String td_other_title;
		public String td_share_url;
		public String td_type;
		public String td_other_text;
	}
	
	public static class DetailReplayInfo extends PostBaseInfo{
		
		public String title;
		public String userId;
		public String userName;
		public String content;
		public String addTime;
		public String avatar;
		public String likeCount;
		public String postCount;
		public String circleName;
		public String circleIcon;
		public String[] imgSource;
		public String userSex;//(male为男female为女)
		public String isTop;//(0不是置顶1是置顶)
		public int islike;//是否已赞0-否1-是
		public int isCollect;//是否已收藏0-否1-是
		public int canTop;//是否可置顶0-否1-是
		public String level;
		public OneThreadInfo oneThreadInfo;
		public ThreadDetailInfo threadDetailInfo;
		public String followId;
		public int isDel;
		
	}
	
	/**
	 * Extends the older ResultMessage and declares no constructor, unlike the ResultMessageV2
	 * types in this class.
	 */
	public static class OpusTopic extends PageDataInfo.ResultMessage {
		public List<String> topics;
	}
	
	/**
	 * Circle page payload, carrying the chat info, the circle itself and its thread list together.
	 */
	public static class CircleInfoAndList extends PageDataInfo.ResultMessageV2 {
		public PageDataInfo.CircleChatInfo mChatInfo;
		public CircleInfo.CirclePageInfo circleInfo;
		public List<CircleInfo.CircleNoteInfo> threadInfos;
		
		public CircleInfoAndList(String code) {
			super(code);
		}
	}
	
	public static class DraftsInfo{
		public int drafts_id;
		public String drafts_user_id;
		public String drafts_title;//标题
		public String drafts_content;//内容
		public String drafts_circle_id;//圈子id
		public String drafts_imgpath;//封页
		public String portfoliourl;//兴趣类型
		public String tagId;//标签id
		public AliyunUploadManager.MultiUploadData imgData;
		
		public String state = "0";//上传状态   0--正在发送   1--发送失败  2--网络问题   3发送过多数量的图片失败  4--发送成功
		public String msg = "正在发送";
		public int code = 0;
		public String cachePath = "";//缓存路径
		
		public int uploadSize = 5;//更新size张后才执行一次同步到数据库功能
		public int isCancle = 1;//作为告诉当前页面是否需要停止，0表示删除草稿，停止/1表示取消上传，只停止当前情况的子上传
		public int isProgress = 1;//是继续发还是重新发   0代表接着原来的进行     1代表重新发
		public int uploadThreadImg = 1;//    0--需要重新上传主题中的图片   1--不需要重新上传      第一次默认为1
		public int isReReleaseThread = 0;//是否是二次提交    0--不是二次提交    1--二次提交    第一次默认为0
		public int isFailImg = 0;//是否是该张图片   0--不是      1--是
		public int len = 0;
		public int size = 0;
		public String extendsStr;
		public String htmls;
	}
	
	/**
	 * Outcome of a circle request. CircleEstablishChooseTagPage treats code 0 as success and reads
	 * result as an integer id; otherwise it shows message.
	 */
	public static class YONSuccessInfo {
		public int code;
		public String result;

		public String message;
	}
}
