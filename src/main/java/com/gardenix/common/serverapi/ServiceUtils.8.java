/*
 * Fetches circle-related lists and details from a remote JSON API and turns the responses into
 * model objects. Each public method takes the caller's request parameters, passes them with a URL
 * and method string to getServiceJSON, then hands the raw response text to a private decoder.
 * Every decoder defined here checks the same envelope first: a top-level code of 200, then data,
 * then data.result, and only then builds models. The first page of the hot-post list is also
 * written to a cache file, and getCacheHotPostsListInfo decodes that file with the same decoder,
 * so cached and live responses give the same objects.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.meetpage.CircleTopicListAdapter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper with no instance state; the only shared mutable field is the cache file name
 * below.
 */
public class ServiceUtils {
	/**
	 * Each endpoint constant is a two-element array: index 0 is the request URL and index 1 the
	 * HTTP method string, and each fetch method passes both to getServiceJSON.
	 */
	private static final String[] URL_GET_CIRCLE_MEMBER_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=quan/getMember","GET"};
	private static final String[] URL_GET_CIRCLE_DETAIL_WIFI = {"https://api.service.example/prod/public/index.php?r=quan/details","GET"};
    private static final String[] URL_GET_CIRCLE_COLLECT_THREAD = { "https://api.service.example/prod/public/index.php?r=quanThread/CollectList", "GET" };
    private static final String[] URL_GET_CIRCLE_MY_THREAD = { "https://api.service.example/prod/public/index.php?r=quanThread/myThreads", "GET" };
	private static final String[] URL_GET_HOT_POSTS_LIST_WIFI = { "https://api.service.example/prod/public/index.php?r=quanThread/getHotList", "GET" };
	
	/**
	 * Holds the raw JSON of the first hot-post page. getHotPostsListInfo writes this file and
	 * getCacheHotPostsListInfo reads it, so both must go through this one field.
	 */
	private static String mHomePageHotPostCacheName = "hotPost.json";

    /**
     * Parses a post-list response into CircleNoteInfo objects. Returns null when the input is
     * empty, the code is not 200, or data or data.result is missing or empty. Once result is
     * present it returns the list, even if the list is empty. A JSONException thrown inside the
     * loop falls through to the final return, so the caller gets the entries parsed so far,
     * including the one being filled.
     */
    private static ArrayList<CircleInfo.CircleNoteInfo> decodePostsData(String result) {
        ArrayList<CircleInfo.CircleNoteInfo> mInfos = null;
        try {
			if(result!=null && !TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code")==200){
					if(jsonObject.has("data")){
						// data is read with getString, which turns a nested object into its JSON
						// text, so it is parsed again here. This accepts data either as an object
						// or as a string that holds JSON.
						if(!TextUtils.isEmpty(jsonObject.getString("data"))){
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
							if(jsonObject2.has("result")){
								if(!TextUtils.isEmpty(jsonObject2.getString("result"))){
									mInfos = new ArrayList<CircleInfo.CircleNoteInfo>();
									JSONObject circleJson; 
									// The result array is also parsed again from its string form,
									// so it may be a real array or a JSON-encoded string of one.
									JSONArray circleJsonArray = new JSONArray(jsonObject2.getString("result"));
									for (int i = 0, arrayLen = circleJsonArray.length(); i < arrayLen; i++) {
										// An element that is not a JSON object makes this cast
										// throw ClassCastException, and the JSONException catch
										// below does not handle it.
										circleJson = (JSONObject) circleJsonArray.opt(i);
		                                CircleInfo.CircleNoteInfo info = new CircleInfo.CircleNoteInfo();
		                                // The entry is added before its fields are read, so a
		                                // failure partway through leaves a partly filled entry at
		                                // the end of the list.
		                                mInfos.add(info);
		                                
		                                // is_top is read as a string and compared to "1", so both
		                                // the number 1 and the string "1" mark the post as pinned.
		                                // Any other value leaves mIstop untouched.
		                                if(circleJson.has("is_top")){
		                                	String top =  circleJson.getString("is_top");
		                                	if("1".equals(top)){
			                                	info.mIstop = true;
			                                }
		                                }
		                                if(circleJson.has("view_count")){
		                                	info.view_count = circleJson.getString("view_count");
		                                }
		                                if(circleJson.has("post_count")){
		                                	info.post_count = circleJson.getString("post_count");
		                                }
		                                if(circleJson.has("follow_count")){
		                                	info.follow_count = circleJson.getString("follow_count");
		                                }
		                                if(circleJson.has("thread_id")){
		                                	// getInt throws if thread_id is not numeric, and that
		                                	// stops the whole loop, not just this entry.
		                                	info.thread_id = circleJson.getInt("thread_id");
		                                }
		                                if(circleJson.has("user_id")){
		                                	info.user_id = circleJson.getInt("user_id");
		                                }
		                                if(circleJson.has("quan_id")){
		                                	info.circle_id = circleJson.getInt("quan_id");
		                                }
		                                if(circleJson.has("status")){
		                                	info.note_status = circleJson.getString("status");
		                                }
		                                if(circleJson.has("update_time")){
		                                }
		                                if(circleJson.has("title")){
		                                	info.circleNote_title = circleJson.getString("title");
		                                }
		                                if(circleJson.has("content")){
		                                	info.content = circleJson.getString("content");
		                                }
		                                if(circleJson.has("summary")){
		                                	
		                                }
		                                if(circleJson.has("add_time")){
		                                	info.add_time = circleJson.getString("add_time");
		                                }
		                                if(circleJson.has("update_time")){
		                                	info.circleNoteModifyTime = circleJson.getString("update_time");
		                                }
		                                // Server type codes map 2 to vote, 3 to activity and 4 to
		                                // collect. Any other number, such as 0 or 1, becomes a
		                                // normal note. When type is absent, circleNoteType is not
		                                // set here.
		                                if(circleJson.has("type")){
		                                	int type = circleJson.getInt("type");
		                                	switch(type){
		                                	case 2:
		                                		info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_VOTE;
		                                		break;
		                                	case 3:
		                                		info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_ACTIVITY;
		                                		break;
		                                	case 4:
		                                		info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_COLLECT;
		                                		break;
		                                	default:
		                                		info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_NORMAL;
		                                		break;
		                                	}
		                                }

		                                // custom_data, img_info and data are each nested JSON that
		                                // may arrive as objects or as encoded strings, which is
		                                // why getString output is parsed again at each level.
		                                if(circleJson.has("custom_data")){
		                                	JSONObject custom_data_object = new JSONObject(circleJson.getString("custom_data"));
		                                	if(custom_data_object.has("img_info")){
		                                		JSONObject img_infoObject = new JSONObject(custom_data_object.getString("img_info"));
		                        				if(img_infoObject.has("data")){
		                        					List<CircleInfo.CircleImageInfo> img_infos = new ArrayList<CircleInfo.CircleImageInfo>();
		                        					JSONObject content_object;
		                        					JSONArray dataJsonArray = new JSONArray(img_infoObject.getString("data"));
		                        					for(int j=0; j<dataJsonArray.length();j++){
		                        						content_object = (JSONObject)dataJsonArray.opt(j);
		                        						CircleInfo.CircleImageInfo img_info = new CircleInfo.CircleImageInfo();
		                        						// Only images that carry a size145 variant are kept,
		                        						// so the image list can be shorter than the data
		                        						// array. For example, three entries where one lacks
		                        						// size145 give two images.
		                        						if(content_object.has("size145")){
		                        							JSONObject size145Object = new JSONObject(content_object.getString("size145"));
		                        							if(size145Object.has("url")){
		                        								img_info.url = size145Object.getString("url");
		                        							}
		                        							if(size145Object.has("width")){
																// Width and height are parsed from their text with
																// Integer.valueOf, so "120" and 120 both give 120. A
																// value such as "12.5" throws NumberFormatException,
																// which this method does not catch.
																img_info.width = Integer.valueOf(size145Object.getString("width"));
		                        							}
		                        							if(size145Object.has("height")){
		                        								img_info.height =Integer.valueOf(size145Object.getString("height"));
		                        							}
		                        							img_infos.add(img_info);
		                        						}
		                        					}
		                        					// content_img is assigned only when img_info.data
		                        					// exists; otherwise the field keeps whatever the
		                        					// model set.
		                        					info.content_img = img_infos;
		                        				}
		                                	}
		                                }
									}
									return mInfos;
								}
							}
						}
					}
				}
			}
        } catch (JSONException e1) {
        	// Only JSON errors are caught. They are printed, and control reaches the final return
        	// with mInfos either null or partly filled.
        	e1.printStackTrace();
        } 
        return mInfos;
    }


	//精选 接口
	public static ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> getHotPostsListInfo(JSONObject paramsJson){
		// Fetches one page of featured posts and decodes it. It caches the raw response only when
		// this is the first page and it decodes to at least one post.
		ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> decodHotPostsData = null;
		String url = URL_GET_HOT_POSTS_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_HOT_POSTS_LIST_WIFI[1]);
		decodHotPostsData = decodeHotPostsData(result);
		// page stays 0 when paramsJson has no integer page, and that turns off caching for this
		// call.
		int page = 0;
		try {
			page = paramsJson.getInt("page");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Example: page 1 with ten posts saves the raw JSON. Page 2, or page 1 that decodes to
		// null or an empty list, leaves the existing cache as it was, so a failed refresh does not
		// replace the last good copy.
		if(decodHotPostsData!=null && decodHotPostsData.size()>0 && (page==1)){
			// The undecoded result string is stored, so a later cache read runs the same decoder
			// as a live response.
			saveJsonToFile(result,mHomePageHotPostCacheName);
		}
		return decodHotPostsData;
	}

	/**
	 * Returns the cached first page decoded by decodeHotPostsData, or null when getFileJson gives
	 * null or an empty string. No request is sent.
	 */
	public static ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> getCacheHotPostsListInfo(){
		String result = getFileJson(mHomePageHotPostCacheName);
		return (result!=null && result.length()>0)?decodeHotPostsData(result):null;
	}
	/**
	 * Uses the same envelope checks and return rules as decodePostsData but builds
	 * CircleTopicItemInfo objects, reads fewer fields, and also reads come_from and quan_icon.
	 */
	private static ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> decodeHotPostsData(String result) {
		// Prints the whole raw response to standard output on every call, including cache reads.
		System.out.println("精选result---"+result);
		ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> mInfos = null;
		try {
			if(result!=null && !TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code")==200){
					if(jsonObject.has("data")){
						if(!TextUtils.isEmpty(jsonObject.getString("data"))){
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
							if(jsonObject2.has("result")){
								if(!TextUtils.isEmpty(jsonObject2.getString("result"))){
									mInfos = new ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>();
									JSONObject circleJson; 
									// Unlike the other decoders, this one needs result to be a
									// real JSON array. getJSONArray throws when result is a string
									// holding an array, and because mInfos already exists the
									// method then returns an empty list instead of null.
									JSONArray circleJsonArray = jsonObject2.getJSONArray("result");
									for (int i = 0, arrayLen = circleJsonArray.length(); i < arrayLen; i++) {
										circleJson = (JSONObject) circleJsonArray.opt(i);
										CircleTopicListAdapter.CircleTopicItemInfo info = new CircleTopicListAdapter.CircleTopicItemInfo();
										mInfos.add(info);
										
										// Uses the same string comparison as decodePostsData, so a
										// numeric or string 1 both set mIstop.
										if(circleJson.has("is_top")){
											String istop = circleJson.getString("is_top");
											if("1".equals(istop)){
												info.mIstop = true;
											}
										}
										if(circleJson.has("thread_id")){
											info.thread_id = circleJson.getInt("thread_id");
										}
										if(circleJson.has("update_time")){
										}
										if(circleJson.has("title")){
											info.circleNote_title = circleJson.getString("title");
										}
										if(circleJson.has("view_count")){
											info.view_count = circleJson.getString("view_count");
										}
										if(circleJson.has("content")){
										}
										if(circleJson.has("summary")){
										}
										// Uses the same type mapping as decodePostsData, with the
										// constants taken from CircleInfo.CircleNoteInfo even
										// though the items are CircleTopicItemInfo.
										if(circleJson.has("type")){
											int type = circleJson.getInt("type");
											switch(type){
											case 2:
												info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_VOTE;
												break;
											case 3:
												info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_ACTIVITY;
												break;
											case 4:
												info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_COLLECT;
												break;
											default:
												info.circleNoteType = CircleInfo.CircleNoteInfo.NOTE_TYPE_NORMAL;
												break;
											}
										}
										if(circleJson.has("quan_id")){
											info.circle_id = circleJson.getInt("quan_id");
										}
										if(circleJson.has("come_from")){
											info.come_from = circleJson.getString("come_from");
										}
										if(circleJson.has("quan_icon")){
											info.quan_icon = circleJson.getString("quan_icon");
										}
										if(circleJson.has("custom_data")){
											JSONObject custom_data_object = new JSONObject(circleJson.getString("custom_data"));
											if(custom_data_object.has("img_info")){
												JSONObject img_infoObject = new JSONObject(custom_data_object.getString("img_info"));
												if(img_infoObject.has("data")){
													List<CircleInfo.CircleImageInfo> img_infos = new ArrayList<CircleInfo.CircleImageInfo>();
													JSONObject content_object;
													JSONArray dataJsonArray = new JSONArray(img_infoObject.getString("data"));
													for(int j=0; j<dataJsonArray.length();j++){
														content_object = (JSONObject)dataJsonArray.opt(j);
														CircleInfo.CircleImageInfo img_info = new CircleInfo.CircleImageInfo();
														// As in decodePostsData, entries without size145 are
														// skipped. Width and height go through
														// Integer.valueOf, whose NumberFormatException is
														// not caught by the JSONException handler.
														if(content_object.has("size145")){
															JSONObject size145Object = new JSONObject(content_object.getString("size145"));
															if(size145Object.has("url")){
																img_info.url = size145Object.getString("url");
															}
															if(size145Object.has("width")){
																img_info.width = Integer.valueOf(size145Object.getString("width"));
															}
															if(size145Object.has("height")){
																img_info.height =Integer.valueOf(size145Object.getString("height"));
															}
															img_infos.add(img_info);
														}
													}
													info.content_img = img_infos;
												}
											}
										}
									}
									return mInfos;
								}
							}
						}
					}
				}
			}
		} catch (JSONException e1) {
			// Printed and swallowed, so the method returns null or the entries built before the
			// error.
			e1.printStackTrace();
		} 
		return mInfos;
	}

    //我的list
    public static List<CircleInfo.MyThreadInfo> getMyThread(JSONObject paramsJson) {
        // Fetches the user's own threads. The result is null for a failed or non-200 response, and
        // otherwise a list that may be empty.
        String url = URL_GET_CIRCLE_MY_THREAD[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_MY_THREAD[1]);
        return decodeMyThreadData(result);
    }

    /**
     * Unlike the post decoders, this one does not check the input or data for emptiness. An empty
     * string or bad JSON throws JSONException. It catches every Exception, so cast and number
     * errors also end parsing quietly, with a null result or a partial list.
     */
    private static List<CircleInfo.MyThreadInfo> decodeMyThreadData(String result) {
        List<CircleInfo.MyThreadInfo> infos = null;
        if (result != null) {
            try {
				JSONObject resultJson = new JSONObject(result);
				if(resultJson.has("code") && resultJson.getInt("code")==200){
                	if(resultJson.has("data")){
                		JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                		if(dataJson.has("result")){
                			infos = new ArrayList<CircleInfo.MyThreadInfo>();
                			JSONArray threadJson = new JSONArray(dataJson.getString("result"));
                			for(int i=0; i<threadJson.length();i++){
                				JSONObject myJson = (JSONObject) threadJson.opt(i);
                				CircleInfo.MyThreadInfo info = new CircleInfo.MyThreadInfo();
                    			infos.add(info);
                				// All ids are kept as strings here, so a numeric id from the
                				// server is stored as text, for example 42 becomes "42".
                				if(myJson.has("follow_id")){
									info.follow_id = myJson.getString("follow_id");
								}
								if(myJson.has("thread_id")){
									info.thread_id = myJson.getString("thread_id");
								}
								if(myJson.has("quan_id")){
									info.quan_id = myJson.getString("quan_id");
								}
								if(myJson.has("user_id")){
									info.user_id = myJson.getString("user_id");
								}
								if(myJson.has("title")){
									info.title = myJson.getString("title");
								}
								if(myJson.has("content")){
									info.content = myJson.getString("content");
								}
								if(myJson.has("come_from")){
									info.come_from = myJson.getString("come_from");
								}
								
								// myImgInfos is always a non-null list, empty when the thread has
								// no images, so callers can loop over it without a null check.
								info.myImgInfos = new ArrayList<CircleInfo.CircleImageInfo>();
								if(myJson.has("custom_data")){
									JSONObject customJson = new JSONObject(myJson.getString("custom_data"));
									if(customJson.has("img_info")){
										JSONObject imgJson = new JSONObject(customJson.getString("img_info"));
										if(imgJson.has("data")){
											JSONArray dataArr = new JSONArray(imgJson.getString("data"));
											for(int j=0; j<dataArr.length(); j++){
												JSONObject imageJson = (JSONObject) dataArr.opt(j);
												CircleInfo.CircleImageInfo info2 = new CircleInfo.CircleImageInfo();
												// Every image entry is added, even one without
												// size145, which then keeps the model's default url,
												// width and height. The post decoders skip such
												// entries instead.
												info.myImgInfos.add(info2);
												if(imageJson.has("size145")){
													JSONObject size145Json = new JSONObject(imageJson.getString("size145"));
													if(size145Json.has("url")){
														info2.url = size145Json.getString("url");
													}
													if(size145Json.has("width")){
														// getInt accepts a number or a numeric string. A
														// failure here reaches the outer Exception handler
														// and ends parsing with the entries gathered so far.
														info2.width = size145Json.getInt("width");
													}
													if(size145Json.has("height")){
														info2.height = size145Json.getInt("height");
													}
												}
											}
										}
									}
								}
                			}
                			return infos;
                		}
                	}
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return infos;
    }
    
    //我的收藏list
    public static List<CircleInfo.CollectThreadInfo> getCircleCollectThread(JSONObject paramsJson) {
        // Fetches the threads the user has collected and decodes them with
        // decodeCollectThreadData.
        String url = URL_GET_CIRCLE_COLLECT_THREAD[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_COLLECT_THREAD[1]);
        return decodeCollectThreadData(result);
    }

    /**
     * Builds CollectThreadInfo objects with the same envelope checks and catch-all error handling
     * as decodeMyThreadData. It also reads status, the post, like and view counts, is_top and
     * add_time.
     */
    private static List<CircleInfo.CollectThreadInfo> decodeCollectThreadData(String result) {
        List<CircleInfo.CollectThreadInfo> infos = null;
        if (result != null) {
            try {
				JSONObject resultJson = new JSONObject(result);
				if(resultJson.has("code") && resultJson.getInt("code")==200){
                	if(resultJson.has("data")){
                		JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                		if(dataJson.has("result")){
                			infos = new ArrayList<CircleInfo.CollectThreadInfo>();
                			JSONArray arrJson = new JSONArray(dataJson.getString("result"));
                			for(int i=0; i<arrJson.length(); i++){
                				// The entry is created and added before its JSON object is
                				// fetched, so an element that is not an object still leaves an
                				// empty entry in the list before the exception ends the loop.
                				CircleInfo.CollectThreadInfo info = new CircleInfo.CollectThreadInfo();
                				infos.add(info);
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
                					// status is read as an int, so a non-numeric status stops the
                					// parse for this and all later entries.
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
                				// Here is_top goes through getInt instead of a string comparison.
                				// A numeric or string 1 sets is_top, and a non-numeric value
                				// throws and ends the loop.
                				if(collectJson.has("is_top")){
                					int top = collectJson.getInt("is_top");
                					if(top==1){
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
                				
                				// imgInfos is always a non-null list. As in decodeMyThreadData,
                				// every image entry is added whether or not it has size145.
                				info.imgInfos = new ArrayList<CircleInfo.CircleImageInfo>();
                				if(collectJson.has("custom_data")){
                					JSONObject customJson = new JSONObject(collectJson.getString("custom_data"));
                					if(customJson.has("img_info")){
                						JSONObject imgJson = new JSONObject(customJson.getString("img_info"));
                						if(imgJson.has("data")){
                							JSONArray imgArrJson = new JSONArray(imgJson.getString("data"));
                							for(int j=0; j<imgArrJson.length(); j++){
                								JSONObject imageJson = (JSONObject) imgArrJson.opt(j);
                								CircleInfo.CircleImageInfo imageInfo = new CircleInfo.CircleImageInfo();
                								info.imgInfos.add(imageInfo);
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
                			return infos;
                		}
                	}
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return infos;
    }
    //(圈页面中的介绍信息)
	public static CircleInfo.CirclePageInfo getCircleInfo(JSONObject paramsJson){
		// Fetches the introduction data for a circle's page, logs the raw response under the
		// circletag tag, and decodes it into a CirclePageInfo.
		String url = URL_GET_CIRCLE_DETAIL_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_DETAIL_WIFI[1]);
		Log.i("circletag", "getCircleInfo----->" + result);
		return decodeCircleDetailData(result);
	}

    /**
     * Returns null unless the response has code 200 and a data.result. Once result is present, a
     * CirclePageInfo is returned even if none of name, quan_icon, join_quan_status or tag are
     * there. If result cannot be parsed as an object, the info already created is still returned
     * with no fields set.
     */
    private static CircleInfo.CirclePageInfo decodeCircleDetailData(String result) {
        CircleInfo.CirclePageInfo info = null;
        if (result != null) {
            try {
				JSONObject resultObject = new JSONObject(result);
				if(resultObject.has("code") && resultObject.getInt("code")==200){
                	if(resultObject.has("data")){
                		JSONObject dataObject = new JSONObject(resultObject.getString("data"));
                		if(dataObject.has("result")){
                			info = new CircleInfo.CirclePageInfo();
                			// result is a single JSON object here, not an array, either nested
                			// directly or as an encoded string.
                			JSONObject jsonObject = new JSONObject(dataObject.getString("result"));
                			if(jsonObject.has("name")){
                				info.circleName = jsonObject.getString("name");
                			}
                			if(jsonObject.has("quan_icon")){
								info.circle_img_path = jsonObject.getString("quan_icon");
                			}
							if(jsonObject.has("join_quan_status")){
                				// join_quan_status keeps the server's text rather than becoming a
                				// boolean, so callers must compare it as a string.
                				info.join_quan_status = jsonObject.getString("join_quan_status");
                			}
							if(jsonObject.has("tag")){
								info.tag = jsonObject.getString("tag");
							}
                		}
                	}
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return info;
    }
	//获得圈成员列表
	public static CircleInfo.CircleMemberContainer getMemberListInfo(JSONObject paramsJson){
		// Fetches a circle's member list and passes the raw response text to
		// decodeCircleMemberData, which builds the returned container.
		String url = URL_GET_CIRCLE_MEMBER_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_MEMBER_LIST_WIFI[1]);
        return decodeCircleMemberData(result);
	}


}
