/*
 * Calls a set of server endpoints and keeps a per-user file cache of some responses. Each public
 * call picks the Wi-Fi or the regular host by Utils.isWifi(), posts the JSON parameters through
 * getServiceJson, and hands the response text to a private decoder. The decoder builds
 * PageDataInfo or SearchTagInfo objects and fills their fields only when the top-level "code" is
 * 200. Search-tag and supported-location data can be read back from files under the SD card path,
 * keyed by the logged-in user id, so a matching file must already have been written by
 * saveJsonToFile under the same login. Statistics ids found in a response's data object are
 * collected into a TongjiModeInfo by decodeTongjiInfo.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.PLog;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.utils.JSONQuery;
import com.gardenix.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	
	/**
	 * Cache file name read by getSuportLocationInfoCache, resolved inside the per-user directory
	 * that getFileJson builds.
	 */
	private static String mLocationCacheName = "location.json";
	
	/**
	 * Returns null for null or empty input. A non-empty response whose code is not 200 gives an
	 * empty QRCodePageInfo. Any exception while parsing is swallowed, leaving whatever fields were
	 * already set. The item list and each item's ticket list stay null when "data.list" or
	 * "tickets" is absent.
	 */
	private static PageDataInfo.QRCodePageInfo decodeQRCodePageInfo(String result) {
		PageDataInfo.QRCodePageInfo mPageInfo = null;
		if (!TextUtils.isEmpty(result)) {
			mPageInfo = new PageDataInfo.QRCodePageInfo();
			try {
				JSONQuery mReqQuery = new JSONQuery(result);
				if (mReqQuery.getInt("code") == 200) {
					// Statistics ids are taken from the whole data object, so they sit beside
					// nickname, icon and list in the same response.
					mPageInfo.mTongjiInfo = decodeTongjiInfo(mReqQuery.getJSONQuery("data"));
					mPageInfo.nickname = mReqQuery.getString("data.nickname");
					mPageInfo.icon = mReqQuery.getString("data.icon");
					mPageInfo.userId = mReqQuery.getString("data.user_id");
					mPageInfo.tilte = mReqQuery.getString("data.title");
					JSONQuery[] mItemQuerys = mReqQuery.getJSONQueryArray("data.list");
					if (mItemQuerys != null) {
						ArrayList<PageDataInfo.QRCodeItemInfo> mItems = new ArrayList<PageDataInfo.QRCodeItemInfo>();
						for (JSONQuery mItemQuery : mItemQuerys) {
							PageDataInfo.QRCodeItemInfo mItemInfo = new PageDataInfo.QRCodeItemInfo();
							mItemInfo.name = mItemQuery.getString("name");
							mItemInfo.type = mItemQuery.getInt("type");
							mItemInfo.time = mItemQuery.getString("time");
							JSONQuery[] mTicketQuerys = mItemQuery.getJSONQueryArray("tickets");
							if (mTicketQuerys != null) {
								ArrayList<PageDataInfo.QRCodeTicket> mTickets = new ArrayList<PageDataInfo.QRCodeTicket>();
								for (JSONQuery mTicketQuery : mTicketQuerys) {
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
	 * The result is null only for an empty response. A non-200 code still returns an object, but
	 * code and msg keep their defaults, so callers must check both.
	 */
	public static PageDataInfo.ResultMessage postTradeComment(JSONObject paramsJson) {
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/customer/trade_appraise.php" : "http://api.example/mobile_app/customer/trade_appraise.php";
		String result = getServiceJson(url, paramsJson);
		PageDataInfo.ResultMessage mResult = null;
		if (!TextUtils.isEmpty(result)) {
			mResult = new PageDataInfo.ResultMessage();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mResult.code = mReqQuery.getInt("data.result");
				mResult.msg = mReqQuery.getString("data.message");
			}
		}
		return mResult;
	}
	
	/**
	 * Caches the raw response before decoding it, even when its code is not 200, so
	 * getSearchTagsCache later decodes the same text. With a null or empty searchType the file is
	 * "sellersearchtag.json"; with searchType "shop" it is "shopseller.json". This naming must
	 * stay identical to getSearchTagsCache.
	 */
	public static SearchTagInfo getSearchTags(JSONObject paramsJson, String searchType) {
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/customer/search_hot_tags.php" : "http://api.example/mobile_app/customer/search_hot_tags.php";
		String result = getServiceJson(url, paramsJson);
		if (result != null && result.length() > 0) {
			String cacheFileName = "sellersearchtag";
			if (searchType != null && searchType.length() > 0) {
				cacheFileName = searchType + "seller";
			}
			ServiceUtils.saveJsonToFile(result, cacheFileName + ".json");
		}
		return decodeTagsData(result);
	}
	
	/**
	 * Returns null when no cache file exists, because getFileJson then returns null and
	 * decodeTagsData treats that as empty.
	 */
	public static SearchTagInfo getSearchTagsCache(String searchType) {
		String cacheFileName = "sellersearchtag";
		if (searchType != null && searchType.length() > 0) {
			cacheFileName = searchType + "seller";
		}
		String result = getFileJson(cacheFileName + ".json");
		return decodeTagsData(result);
	}

	/**
	 * Empty input gives null, and a non-200 code gives an empty SearchTagInfo. Each of
	 * "seller_tags" and "service_tags" becomes a list of StyleItemInfo with only name set. An
	 * absent or zero-length array leaves that field null, never an empty list. mStyleItems and
	 * totalPageNum are not set here.
	 */
	private static SearchTagInfo decodeTagsData(String result) {
		SearchTagInfo mTagsInfo = null;
		if (!TextUtils.isEmpty(result)) {
			mTagsInfo = new SearchTagInfo();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				try {
					mTagsInfo.mTongjiInfo = decodeTongjiInfo(mReqQuery.getJSONQuery("data"));
					JSONArray mSellerTagsQ = mReqQuery.getJSONArray("data.seller_tags");
					if (mSellerTagsQ != null && mSellerTagsQ.length() > 0) {
						ArrayList<StyleItemInfo> mSellerTags = new ArrayList<StyleItemInfo>();
						// The list is attached before it is filled, so a JSONException part way
						// through leaves a partly filled list in the result.
						mTagsInfo.mSellerTags = mSellerTags;
						for (int i = 0; i < mSellerTagsQ.length(); i++) {
							StyleItemInfo info = new StyleItemInfo();
							info.name = mSellerTagsQ.getString(i);
							mSellerTags.add(info);
						}
					}
					
					JSONArray mGoodsTagsQ = mReqQuery.getJSONArray("data.service_tags");
					if (mGoodsTagsQ != null && mGoodsTagsQ.length() > 0) {
						ArrayList<StyleItemInfo> mGoodsTags = new ArrayList<StyleItemInfo>();
						mTagsInfo.mGoodsTags = mGoodsTags;
						for (int i = 0; i < mGoodsTagsQ.length(); i++) {
							StyleItemInfo info = new StyleItemInfo();
							info.name = mGoodsTagsQ.getString(i);
							mGoodsTags.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return mTagsInfo;
	}
	
	/**
	 * Same response handling as postTradeComment: null only for an empty response, and defaults
	 * when the code is not 200.
	 */
	public static PageDataInfo.ResultMessage sendGoodsCard(JSONObject paramsJson) {
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/customer/chat_send_goods.php" : "http://api.example/mobile_app/customer/chat_send_goods.php";
		String result = getServiceJson(url, paramsJson);
		PageDataInfo.ResultMessage mResult = null;
		if (!TextUtils.isEmpty(result)) {
			mResult = new PageDataInfo.ResultMessage();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mResult.code = mReqQuery.getInt("data.result");
				mResult.msg = mReqQuery.getString("data.message");
			}
		}
		return mResult;
	}
	
	/**
	 * 改变消息会话对象状态
	 */
	public static boolean operateMsgList(JSONObject paramsJson) {
		// Returns true only when the code is 200 and "data.result" equals 1. An empty response or
		// any other value gives false.
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/customer/msg_list_operate.php" : "http://api.example/mobile_app/customer/msg_list_operate.php";
		String result = getServiceJson(url, paramsJson);
		if (!TextUtils.isEmpty(result)) {
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				if (mReqQuery.getInt("data.result") == 1) return true;
			}
		}
		return false;
	}
	
	/**
	 * Logs the cached text under the "dev" tag before decoding it. The result is null when there
	 * is no cache file.
	 */
	public static PageDataInfo.SuportLocationPageInfo getSuportLocationInfoCache() {
		String result = getFileJson(mLocationCacheName);
		PLog.out("dev", "缓存返回：" + result);
		return decodeSuportLocationInfoData(result);
	}
	
	/**
	 * Unlike the other decoders, a non-200 code gives null rather than an empty object. The
	 * "service" block becomes one SuportLocationItemInfo built from its "list". The "other" block
	 * becomes groups, each with its own title and locations taken from "items".
	 */
	private static PageDataInfo.SuportLocationPageInfo decodeSuportLocationInfoData(String result) {
		PageDataInfo.SuportLocationPageInfo mPageInfo = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mPageInfo = new PageDataInfo.SuportLocationPageInfo();
				JSONQuery mDataQ = mReqQuery.getJSONQuery("data");
				if (mDataQ != null) {
					JSONQuery mServiceQ = mDataQ.getJSONQuery("service");
					if (mServiceQ != null) {
						PageDataInfo.SuportLocationItemInfo itemInfo = new PageDataInfo.SuportLocationItemInfo();
						itemInfo.title = mServiceQ.getString("title");
						JSONQuery[] mListQ = mServiceQ.getJSONQueryArray("list");
						if (mListQ != null) {
							itemInfo.mLocations = decodeLocationInfosData(mListQ);
						}
						mPageInfo.mSuportLocations = itemInfo;
					}
					
					JSONQuery mOtherLocaQ = mDataQ.getJSONQuery("other");
					if (mOtherLocaQ != null) {
						PageDataInfo.OtherSuportLocationItemInfo itemInfo = new PageDataInfo.OtherSuportLocationItemInfo();
						itemInfo.title = mOtherLocaQ.getString("title");
						JSONQuery[] mListQ = mOtherLocaQ.getJSONQueryArray("list");
						if (mListQ != null) {
							ArrayList<PageDataInfo.SuportLocationItemInfo> otherItems = new ArrayList<PageDataInfo.SuportLocationItemInfo>();
							for (JSONQuery mlocationQ : mListQ) {
								PageDataInfo.SuportLocationItemInfo mLocaItem = new PageDataInfo.SuportLocationItemInfo();
								mLocaItem.title = mlocationQ.getString("title");
								JSONQuery[] mLocationsQ = mlocationQ.getJSONQueryArray("items");
								if (mLocationsQ != null) {
									mLocaItem.mLocations = decodeLocationInfosData(mLocationsQ);
								}
								otherItems.add(mLocaItem);
							}
							itemInfo.otherItems = otherItems;
						}
						mPageInfo.otherLocations = itemInfo;
					}					
				}
				
			}
		}
		return mPageInfo;
	}
	
	/**
	 * Builds one LocationInfo per element, with name and location_id set and resultCode left at 0.
	 * A null array gives null, while an empty array gives an empty list.
	 */
	private static ArrayList<LocationInfo> decodeLocationInfosData(JSONQuery[] querys) {
		ArrayList<LocationInfo> mLocations = null;
		if (querys != null) {
			mLocations = new ArrayList<LocationInfo>();
			for (JSONQuery query : querys) {
				LocationInfo info = new LocationInfo();
				info.name = query.getString("name");
				info.LocationId = query.getString("location_id");
				mLocations.add(info);
			}
		}
		return mLocations;
	}
	
	/**
	 * Top-level question list. An empty array gives an empty list here, whereas decodeOptionData
	 * returns null for an empty "options". Each question's subItems come from its own "options"
	 * array.
	 */
	private static ArrayList<PageDataInfo.OptionInfo> decodeQuestionData(JSONQuery[] query) {
		ArrayList<PageDataInfo.OptionInfo> mQuestionItems = null;
		if (query != null) {
			mQuestionItems = new ArrayList<PageDataInfo.OptionInfo>();
			for (JSONQuery mItemQuery : query) {
				PageDataInfo.OptionInfo mItem = new PageDataInfo.OptionInfo();
				mItem.key = mItemQuery.getString("key");
				mItem.title = mItemQuery.getString("title");
				mItem.value = mItemQuery.getString("value");
				mItem.subType = mItemQuery.getInt("choice_type");
				mItem.isSelect = mItemQuery.getBoolean("is_select");
				mItem.subItems = decodeOptionData(mItemQuery);
				mQuestionItems.add(mItem);
			}
		}
		return mQuestionItems;
	}
	
	/**
	 * 递归解析 options 及其子选项
	 */
	private static ArrayList<PageDataInfo.OptionInfo> decodeOptionData(JSONQuery query) {
		// Recurses once per level of nested "options" and stops when an item has no options or an
		// empty array, giving null. For example, options [A{options:[A1]}] give A.subItems = [A1]
		// and A1.subItems = null.
		ArrayList<PageDataInfo.OptionInfo> mOptionItems = null;
		if (query != null) {
			JSONQuery[] mDataQuery = query.getJSONQueryArray("options");
			if (mDataQuery != null && mDataQuery.length > 0) {
				mOptionItems = new ArrayList<PageDataInfo.OptionInfo>();
				for (JSONQuery mItemQuery : mDataQuery) {
					PageDataInfo.OptionInfo mItem = new PageDataInfo.OptionInfo();
					mItem.key = mItemQuery.getString("key");
					mItem.title = mItemQuery.getString("title");
					mItem.value = mItemQuery.getString("value");
					mItem.subType = mItemQuery.getInt("choice_type");
					mItem.isSelect = mItemQuery.getBoolean("is_select");
					mItem.subItems = decodeOptionData(mItemQuery);
					mOptionItems.add(mItem);
				}
			}
		}
		return mOptionItems;
	}
	
	/**
	 * 受理申请管理里 获取服务列表
	 */
	public static PageDataInfo.ServicePageInfo getTTServiceList(JSONObject paramsJson) {
		// Fetches the service list and delegates all parsing to decodeServiceData, with no
		// caching.
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/task/get_service_list.php" : "http://api.example/mobile_app/task/get_service_list.php";
		String result = getServiceJson(url, paramsJson);
		return decodeServiceData(result);
	}

	/**
	 * Empty input gives null, and a non-200 code gives an empty ServicePageInfo. The service list
	 * stays null when "data.service_list" is absent.
	 */
	private static PageDataInfo.ServicePageInfo decodeServiceData(String result) {
		PageDataInfo.ServicePageInfo mPageInfo = null;
		if (!TextUtils.isEmpty(result)) {
			mPageInfo = new PageDataInfo.ServicePageInfo();
			JSONQuery mReqJson = new JSONQuery(result);
			if (mReqJson.getInt("code") == 200) {
				mPageInfo.mTongjiInfo = decodeTongjiInfo((mReqJson.getJSONQuery("data")));
				JSONQuery[] mListJson = mReqJson.getJSONQueryArray("data.service_list");
				if (mListJson != null) {
					ArrayList<PageDataInfo.ServiceItem> mServiceItems = new ArrayList<PageDataInfo.ServiceItem>();
					for (JSONQuery mItem : mListJson) {
						PageDataInfo.ServiceItem mServItem = new PageDataInfo.ServiceItem();
						mServItem.serviceId = mItem.getString("service_id");
						mServItem.title = mItem.getString("service_name");
						mServItem.describe = mItem.getString("service_desc");
						mServItem.icon = mItem.getString("cover_img");
						// canPublish is true only for is_submit == 1, so 0 or 2 both give false.
						mServItem.canPublish = mItem.getInt("is_submit") == 1;
						String linkStr = mItem.getString("url");
						// link is parsed only for a non-empty url; otherwise it keeps its default.
						if (linkStr != null && linkStr.length() > 0) mServItem.link = Link.parseUrl(linkStr);
						mServiceItems.add(mServItem);
					}
					mPageInfo.mServiceItems = mServiceItems;
				}
			}
		}
		return mPageInfo;
	}
	
	/**
	 * 受理申请管理里 提交问题
	 */
	public static PageDataInfo.ResultMessage postQuestionAnswer(JSONObject paramsJson) {
		// Besides code and msg, this response also carries text1 and text2 for the caller to show.
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/task/submit_request.php" : "http://api.example/mobile_app/task/submit_request.php";
		String result = getServiceJson(url, paramsJson);
		PageDataInfo.ResultMessage mResult = null;
		if (!TextUtils.isEmpty(result)) {
			mResult = new PageDataInfo.ResultMessage();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mResult.code = mReqQuery.getInt("data.result");
				mResult.msg = mReqQuery.getString("data.message");
				mResult.text1 = mReqQuery.getString("data.text1");
				mResult.text2 = mReqQuery.getString("data.text2");
			}
		}
		return mResult;
	}
	
	/**
	 * 受理申请管理里 取消申请
	 */
	public static PageDataInfo.ResultMessage postCancelRequest(JSONObject paramsJson) {
		// The status is read from "data.code" here, not "data.result" as in postTradeComment or
		// deleteRequest.
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/task/cancel_request.php" : "http://api.example/mobile_app/task/cancel_request.php";
		String result = getServiceJson(url, paramsJson);
		PageDataInfo.ResultMessage mResult = null;
		if (!TextUtils.isEmpty(result)) {
			mResult = new PageDataInfo.ResultMessage();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mResult.code = mReqQuery.getInt("data.code");
				mResult.msg = mReqQuery.getString("data.message");
			}
		}
		return mResult;
	}
	
	public static PageDataInfo.ResultMessage postReview(JSONObject paramsJson) {
		// Like postCancelRequest, this reads the status from "data.code".
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/task/add_review_act.php" : "http://api.example/mobile_app/task/add_review_act.php";
		String result = getServiceJson(url, paramsJson);
		PageDataInfo.ResultMessage mResult = null;
		if (!TextUtils.isEmpty(result)) {
			mResult = new PageDataInfo.ResultMessage();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mResult.code = mReqQuery.getInt("data.code");
				mResult.msg = mReqQuery.getString("data.message");
			}
		}
		return mResult;
	}
	
	public static PageDataInfo.ResultMessage deleteRequest(JSONObject paramsJson) {
		// The status is read from "data.result", the same as postTradeComment.
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/task/del_request.php" : "http://api.example/mobile_app/task/del_request.php";
		String result = getServiceJson(url, paramsJson);
		PageDataInfo.ResultMessage mResult = null;
		if (!TextUtils.isEmpty(result)) {
			mResult = new PageDataInfo.ResultMessage();
			JSONQuery mReqQuery = new JSONQuery(result);
			if (mReqQuery.getInt("code") == 200) {
				mResult.code = mReqQuery.getInt("data.result");
				mResult.msg = mReqQuery.getString("data.message");
			}
		}
		return mResult;
	}

	/**
	 * Returns true whenever any non-null response arrives, even an empty one or one with a non-200
	 * code. The content is not parsed.
	 */
	public static boolean logout(JSONObject paramsJson) {
		String url = Utils.isWifi() ? "http://api-wifi.example/mobile_app/customer/logout.php" : "http://api.example/mobile_app/customer/logout.php";
		String result = getServiceJson(url, paramsJson);
		if (result != null) return true;
		return false;
	}

	/**
	 * Unwraps the JSONQuery's mJson and returns null for a null query.
	 */
	private static TongjiModeInfo decodeTongjiInfo(JSONQuery jsonObj) {
		if (jsonObj != null) return decodeTongjiInfo(jsonObj.mJson);
		return null;
	}

	/**
	 * An object is created only when at least one of the six keys is present; otherwise the result
	 * is null. The "dmid" key is stored in did. Any exception discards the partly filled object
	 * and returns null. For example, {"pid":"7"} gives pid "7" with the other fields unset.
	 */
	private static TongjiModeInfo decodeTongjiInfo(JSONObject jsonObj) {
		TongjiModeInfo mTJInfo = null;
		if (jsonObj != null) {
			try {
				if (jsonObj.has("mid") || jsonObj.has("pid") || jsonObj.has("dmid") || jsonObj.has("vid") || jsonObj.has("jid") || jsonObj.has("rm")) mTJInfo = new TongjiModeInfo();
				if (jsonObj.has("mid")) mTJInfo.mid = jsonObj.getString("mid");
				if (jsonObj.has("pid")) mTJInfo.pid = jsonObj.getString("pid");
				if (jsonObj.has("dmid")) mTJInfo.did = jsonObj.getString("dmid");
				if (jsonObj.has("vid")) mTJInfo.vid = jsonObj.getString("vid");
				if (jsonObj.has("jid")) mTJInfo.jid = jsonObj.getString("jid");
				if (jsonObj.has("rm")) mTJInfo.rm = jsonObj.getString("rm");
			} catch (Exception e) {
				e.printStackTrace();
				mTJInfo = null;
			}
		}
		return mTJInfo;
	}
	
	/**
	 * Directory is the SD card path plus "/XAlien/local/pagecache/" plus the login uid, created if
	 * missing. An existing file is overwritten. Text is written with the platform default charset.
	 * Any write failure is silently ignored.
	 */
	public static void saveJsonToFile(String jsonStr, String cacheName) {
		String dir = Utils.getSdcardPath() + "/XAlien/local/pagecache" + File.separator + Configure.getLoginUid();
		File fDir = new File(dir);
		if (!fDir.exists()) fDir.mkdirs();
		String file = dir + "/" + cacheName;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(jsonStr.getBytes());
			fos.close();
		} catch (Exception e) {}
	}
	
	/**
	 * The directory must be derived exactly as in saveJsonToFile, or reads miss the cached file.
	 * It is created even when only reading. The result is null when the file is missing or cannot
	 * be read.
	 */
	public static String getFileJson(String cacheName) {
		String dir = Utils.getSdcardPath() + "/XAlien/local/pagecache" + File.separator + Configure.getLoginUid();
		File fDir = new File(dir);
		if (!fDir.exists()) fDir.mkdirs();
		String file = dir + "/" + cacheName;
		String result = null;
		try {
			// Reads in 10 KB chunks until read returns -1, so a file of any size is returned
			// whole.
			byte[] buffer = new byte[10 * 1024];
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while (true) {
				len = fis.read(buffer);
				if (len == -1) break;
				bos.write(buffer, 0, len);
			}
			byte[] data = bos.toByteArray();
			// Decodes with the platform default charset, matching getBytes in saveJsonToFile.
			result = new String(data);
			bos.close();
			fis.close();
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Holder filled by decodeTagsData, which sets mSellerTags, mGoodsTags and mTongjiInfo.
	 */
	public static class SearchTagInfo {
		public ArrayList<StyleItemInfo> mSellerTags;
		public ArrayList<StyleItemInfo> mGoodsTags;
		public ArrayList<StyleItemInfo> mStyleItems;
		public int totalPageNum;
		public TongjiModeInfo mTongjiInfo;
	}
	
	public static class StyleItemInfo {
		public String name;
		public String styleId;
		public Link mLink;
		public TongjiModeInfo mTongjiInfo;
		
		/**
		 * mLink is always non-null after construction, even though decodeTagsData sets only name.
		 */
		public StyleItemInfo() {
			mLink = new Link();
		}
	}
	
	public static class LocationInfo {
		public String name;
		public String LocationId;
		public int resultCode;
	}
}
