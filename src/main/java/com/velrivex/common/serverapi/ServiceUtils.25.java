package com.velrivex.common.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Link;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceUtils
{
	//加入群聊需要审查：
	private static final String[] URL_POST_JION_CHECK_CHAT_WIFI = {"/public/index.php?r=quanChat/setChatCheck","POST"};
	// 获取群聊需邀请圈成员
	private static final String[] URL_GET_INVITE_MEMBER_WIFI = {"/public/index.php?r=quanChat/getInviteMemberList","GET"};	
	//创建群聊
	private static final String[] URL_POST_CREATE_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/createQuanChat","POST"};
	//获取圈聊系统信息列表
	private static final String[] URL_GET_QUAN_SNS_LIST_WIFI = {"/public/index.php?r=notice/quanSmsList","GET"};
	//删除圈聊
	private static final String[] URL_POST_REMOVE_QUAN_CHAT_WIFI = {"/public/index.php?r=quanChat/removeQuanChat","POST"};
	// 获取邀请圈内成员
	private static final String[] URL_GET_INVITED_MEMBER_LIST_WIFI = {"/public/index.php?r=quanChat/getInvitedMemberList","GET"};
	// 删除圈聊成员
	private static final String[] URL_POST_REMOVE_QUAN_CHAT_MEMBER_WIFI = {"/public/index.php?r=quanChat/tickQuanChatMember","POST"};
	//申请加入圈聊
	private static final String[] URL_POST_REQ_JION_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/applyJoinQuanChat","POST"};
	//设置加入圈聊状态
	private static final String[] URL_POST_QUIT_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/setJoinQuanChatStatus","POST"};
	//成员退出圈聊
	private static final String[] URL_POST_MEMBER_QUIT_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/memberQuitQuanChat","POST"};
	//设置默认主界面
	private static final String[] URL_POST_SET_INDEXT = {"/public/index.php?r=UserOption/SetDefHome","POST"};
	// 获取帮助界面
	private static final String[] URL_GET_CIRCLE_QA = {"/public/index.php?r=lts/web/Feedback/Index","GET"};
	private static final String[] URL_POST_DEL_NOTICE = {"/public/index.php?r=notice/delNotice","POST"};
	private static final String[] URL_POST_CLEAN_SUMMARY_CAUTION = {"/public/index.php?r=quan/cleanSummaryCaution","POST"};
	//邀请成员加入群聊
	private static final String[] URL_POST_INVITE_CHAT_MEMBER = {"/public/index.php?r=quanChat/inviteChatMember","POST"};
	// 圈聊是否允许申请加入
	private static final String[] URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI = {"/public/index.php?r=quanChat/setApplyQuanChatStatus","POST"};
	// 搜索邀请成员 
	private static final String[] URL_GET_SEARCH_INVITE_MEMBER_WIFI = {"/public/index.php?r=quanChat/searchInviteMemberList","GET"};	
	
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
	
	public static String CLOUD_BASE_URL = "https://res.circle-app.example/mtmpfile/MobileAPI/Recommend/app_list.php";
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
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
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
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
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
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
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
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
	}
	
	/*
	 * 设置默认主界面
	 */
	public static PageDataInfo.ResultMessageV2 setIndexOfNet(JSONObject map){
		String url = URL_POST_SET_INDEXT[0];
		
		String result = getServiceJSON(url, map, URL_POST_SET_INDEXT[1]);
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
	}
	
	
	/*
	 * 获取问答界面url地址
	 */
	public static String linkToCircleQa(JSONObject map){
		String url = URL_GET_CIRCLE_QA[0];
		
		String result = getLink(url, map, URL_GET_CIRCLE_QA[1]);
		return result;
	}
	/*
	 * 删除系统信息
	 */
	public static PageDataInfo.ResultMessageV2 delNotice(JSONObject map){
		String url = URL_POST_DEL_NOTICE[0];
		String result = getServiceJSON(url, map, URL_POST_DEL_NOTICE[1]);
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
	}
	/*
	 * 清除警告覆盖层
	 */
	public static PageDataInfo.ResultMessageV2 cleanSummaryCaution(JSONObject map){
		String url = URL_POST_CLEAN_SUMMARY_CAUTION[0];
		
		String result = getServiceJSON(url, map, URL_POST_CLEAN_SUMMARY_CAUTION[1]);
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
	}
	
	/*
	 * 邀请成员加入群聊
	 */
	public static PageDataInfo.ResultMessageV2 inviteChatMember(JSONObject map){
		String url = URL_POST_INVITE_CHAT_MEMBER[0];
		
		String result = getServiceJSON(url, map, URL_POST_INVITE_CHAT_MEMBER[1]);
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
	}
	
	/*
	 * 圈聊是否允许申请加入
	 */
	public static PageDataInfo.ResultMessageV2 setApplyQuanChatStatus(JSONObject map){
		String url = URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI[0];
		
		String result = getServiceJSON(url, map, URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI[1]);
		PageDataInfo.ResultMessageV2 info = new PageDataInfo.ResultMessageV2(result);
		return info;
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
