package com.velrivex.common.serverapi;
import android.text.TextUtils;
import com.velrivex.common.mypage.MyInfo;
import com.garnefen.circle.Configure;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for server responses; the shown member turns the "mine" page response into a
 * MyInfo.
 */
public class ServiceUtils {
	/**
	 * Name of the file holding the last "mine" response of the logged-in user. It is written only
	 * by the decoder below.
	 */
	private static   String  mLoginUserInfoCacheName = "mypage.json";
	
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

}
