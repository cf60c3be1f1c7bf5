package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that fetch account and reply-list data through getServiceJSON and turn the JSON
 * replies into MyInfo and CircleInfo models.
 */
public class ServiceUtils {

	/**
	 * Index 0 is the request path and index 1 is the HTTP method. getSomeOneInfo reads both by
	 * position, so the order must stay path first, method second.
	 */
	private static final String[] URL_GET_SOMEONE_PAGE_WIFI = {
			"/public/index.php?r=UserVisitor/MasterDetail", "GET" };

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
	 * Index 0 is the request path and index 1 is the HTTP method, in the same layout as
	 * URL_GET_SOMEONE_PAGE_WIFI.
	 */
	private static final String[] URL_GET_REPLAY_LIST_WIFI = {
		"/public/index.php?r=quanThread/getReplyList", "GET" };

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
}
