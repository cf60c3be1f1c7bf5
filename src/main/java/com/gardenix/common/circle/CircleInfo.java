/*
 * Groups public-field holders for circle pages, members, posts, replies, images and server
 * results, nested as static classes so they can be created without a CircleInfo instance.
 * CircleTopicInfo, ReplyListInfo and DetailReplayInfo extend PostBaseInfo for the shared quan,
 * topic and post ids. MyThreadInfo and CollectThreadInfo extend CircleImageInfo and so also carry
 * url, width and height. Containers such as NCirclePageInfo, ReplyListInfos, CircleMemberContainer
 * and CircleDetailReplayInfos wrap a list plus page-level extras. The only method is
 * ReplayNoteInfo.toString, and apart from a few defaults, fields start as null, zero or false
 * until filled.
 */
package com.gardenix.common.circle;

import com.gardenix.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

public class CircleInfo {
	/**
	 * One circle summary; img_path holds CircleMemberInfo entries rather than path strings, and
	 * join_quan_status and user_count are kept as strings.
	 */
	public static class CirclePageInfo {
		public int circle_page_id;
		public String circleName;
		public String circle_type;
		public String circle_img_path;
		public String join_quan_status;
		public String user_count;
		public String tag;
		public ArrayList<String> tags;
		public List<CircleMemberInfo> img_path;
	}
	public static class NCirclePageInfo {
		public List<CirclePageInfo> infos;
	}
	public static class CircleMemberInfo {
		public int id;
		public String img_url;
		public String name;
		public int del;
		public int type;
	}
	
	/**
	 * The four type labels are static but not final, so reassigning one changes what later code
	 * sees; circleNoteType copies NOTE_TYPE_NORMAL when each note is created, so notes that
	 * already exist keep the old value.
	 */
	public static class CircleNoteInfo {
		public static String NOTE_TYPE_NORMAL = "普通";
		public static String NOTE_TYPE_VOTE = "投票";
		public static String NOTE_TYPE_ACTIVITY = "活动";
		public static String NOTE_TYPE_COLLECT = "征集";
		public int circle_id;
		public int thread_id;
		public String content;
		public int user_id;
		public String add_time;
		public List<CircleImageInfo> content_img;
		public String note_status;
		public String circleNote_title;
		public String circleNoteType = NOTE_TYPE_NORMAL;
		public String circleNoteModifyTime;
		public boolean mIstop = false;
		public String post_count;
		public String view_count;
		public String follow_count;
	}
	
	public static class ReplayNoteInfo {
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
		public String post_id;
		public String thread_id;
		public String user_id;
		public String status;
		public String floor;	//楼层
		public String to_post_id;	//父号
		public String group_id;	//组号
		
		/**
		 * Nests another ReplayNoteInfo, so replies can form a chain through this field.
		 */
		public ReplayNoteInfo to_post_info;
		public int isLike;
		public PageDataInfo.UiCtl uiCtl;
		/**
		 * Lists the id and text fields for logging; to_post_info, isLike and uiCtl are left out,
		 * so the nested reply is never printed and no recursion occurs, and floor is printed last
		 * although declared earlier.
		 */
		@Override
		public String toString() {
			return "ReplayNoteInfo ["
					+"circle_id="+circle_id
					+", circle_note_id="+circle_note_id
					+", re_user_img="+re_user_img
					+", re_user_name="+re_user_name
					+", re_user_sex="+re_user_sex
					+", re_user_grade="+re_user_grade
					+", re_time="+re_time
					+", re_zan="+re_zan
					+", re_content="+re_content
					+", re_img="+re_img
					+", post_id="+post_id
					+", thread_id="+thread_id
					+", user_id="+user_id
					+", status="+status
					+", to_post_id="+to_post_id
					+", group_id="+group_id
					+", floor="+floor
					+"]";
		}
	}
	
	public static class CircleImageInfo {
		public String url;
		public int width;
		public int height;
	}
	
	/**
	 * Keeps ThreadDetailInfo and OneThreadInfo objects alongside the string fields thread_detail
	 * and one_thread; is_top, can_top and is_collect default to false.
	 */
	public static class CircleTopicInfo extends PostBaseInfo {
        public String topic_user_img_url;
        public int user_id;
        public String topic_relese_time;
        public String topic_title;
        public String topic_content;
        public String topic_nickname;
        public String topic_praise_num;
        public ArrayList<CircleImageInfo> content_img_data;
        public int code;
        public int count;
        public String is_like;
        public ThreadDetailInfo tDInfo;
        public OneThreadInfo oTInfo;
        public String thread_detail;
        public String one_thread;
        public boolean is_top = false;
        public boolean can_top = false;
        public boolean is_collect = false;
        public String status;
        public String quan_icon;
        public String quan_name;
        public String level;
        public String sex;
        public String post_count;
        public String[] imgSource;
        public String htmlCss;
    }

	public static class ThreadDetailInfo{
		public String td_type;
		public String td_title;
		public String td_content;
		public String td_share_img_url;
		public String td_share_url;
		public String td_other_title;
		public String td_other_text;
	}

	public static class OneThreadInfo {
		public String ot_type;
		public String ot_title;
		public String ot_content;
		public String ot_share_img_url;
		public String ot_share_url;
		public String ot_other_title;
		public String ot_other_text;
	}
	
	/**
	 * htmlCss defaults to an empty string here, unlike the null default in CircleTopicInfo and
	 * CircleDetailReplayInfos.
	 */
	public static class ReplyListInfos {
		public List<ReplyListInfo> infos;
		public String htmlCss = "";
	}

	public static class ReplyListInfo extends PostBaseInfo {
        public String topic_user_img_url;
        public String user_id;
        public String topic_relese_time;
        public String topic_nickname;
        public String topic_content;
        public String topic_praise_num;
        public String topic_content_img_url;
        public int is_like;
        public OneThreadInfo otInfo;
        public String delete_name;
        public String follow_id;
        public List<CircleImageInfo> re_img;
        public String re_one_thread;
		public boolean delete_is_show_status = false;
		public String[] imageSouce;
        public String level;
        public String sex;
        public String post_count;
        
    }
	
	/**
	 * Result of a create request: CircleEstablishChooseTagPage treats code 0 as success and parses
	 * result as an integer circle id, and otherwise shows message.
	 */
	public static class YONSuccessInfo{
		public int code;
		public String result;
		public String message;
	}
	
	public static class CircleMemberContainer {
		public String count;
		public List<CircleMemberInfo> infos;
		public PageDataInfo.ShareInfo3 shareInfo;
		public CirCleMemberUi ui;
	}
	
	public static class CirCleMemberUi {
		public int add;
		public int sub;
	}

	/**
	 * qtag_id is an int here, while the create request sends the tag id as a String taken from
	 * InterestTagInfo.
	 */
	public static class CircleTags {
        public String name;
        public int qtag_id;
    }
	
	public static class Circlemessage {
		public String quan_id;
		public String content;
		public String summary;
		public String name;
		public String quan_icon;
		public String cat_id;
	}
	
	public static class OpusTopic extends PageDataInfo.ResultMessage {
		public List<String> topics;
	}
	
	/**
	 * Extends CircleImageInfo, so a thread also carries a single url, width and height in addition
	 * to its myImgInfos list.
	 */
	public static class MyThreadInfo extends CircleImageInfo {
        public String come_from;
        public String content;
        public List<CircleImageInfo> myImgInfos;
        public String quan_id;
        public String thread_id;
        public String title;
        public String user_id;
        public String follow_id;
    }
	
	/**
	 * Uses camelCase names and int flags for isDel, islike, isCollect and canTop, while isTop is a
	 * String.
	 */
	public static class DetailReplayInfo extends PostBaseInfo {
        public String postCount;
        public String userId;
        public String userName;
        public String userSex;
        public String addTime;
        public String circleName;
        public String circleIcon;
        public String likeCount;
        public String title;
        public int isDel;
        public int islike;
        public int isCollect;
        public String content;
        public String followId;
        public int canTop;
        public String isTop;
        public String level;
        public String avatar;
        public ThreadDetailInfo threadDetailInfo;
        public OneThreadInfo oneThreadInfo;
        public String[] imgSource;
    }
	
	/**
	 * Like MyThreadInfo, inherits one url, width and height from CircleImageInfo besides the
	 * imgInfos list; is_top defaults to false.
	 */
	public static class CollectThreadInfo extends CircleImageInfo {
        public String come_from;
        public String content;
        public String quan_id;
        public String user_id;
        public String thread_id;
        public String title;
        public String add_time;
        public String view_count;
        public List<CircleImageInfo> imgInfos;
        public String post_count;
        public String like_count;
        public boolean is_top;
		public int status;
    }
	
	public static class CircleDetailReplayInfos {
		public String htmlCss;
        public List<DetailReplayInfo> infos;
        public int code;
    }
	
	public static class MyThreadInfomation {
		public String title;
		public String content;
		public String summary;
		public String thread_id;
		public String quan_id;
		public String user_id;
		public int more;
		public String post_count;
		public String follow_count;
		public String like_count;
		public String view_count;
	}
	
	/**
	 * Base for post types; CircleTopicInfo, ReplyListInfo and DetailReplayInfo inherit these three
	 * ids even though they are declared above it, which Java allows for nested classes.
	 */
	public static class PostBaseInfo {
		public String quan_id;
		public String topic_id;
		public String post_id;
	}
}
