/*
 * Turns the JSON text of a personal-page server response into a MyInfo object. It walks the
 * envelope keys code, data, result and mine, then fills profile, credit, photo, article, friend
 * and visitor data and a set of UI element descriptions. Each nested level is read with getString
 * and parsed again as a new JSONObject, and a level is entered only when its key is present and
 * its text is non-empty. When the parsed user id equals the logged-in uid, the raw response is
 * handed to saveJsonToFile under mLoginUserInfoCacheName. Any exception during the walk drops the
 * partial result and yields null.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import com.garnefen.circle.Configure;
import com.gardenix.common.mypage.MyInfo;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one cache file name and one private decoder, and keeps no per-call state. Every MyInfo the
 * decoder returns is built fresh from its argument, so repeated calls with the same text give
 * independent objects.
 */
public class ServiceUtils {

    /**
     * The name passed to saveJsonToFile when the decoded page belongs to the logged-in user. It is
     * static and not final, so any code in this class that reassigns it changes where every later
     * save goes.
     */
    private static String mLoginUserInfoCacheName = "mypage.json";
    
    /**
     * Returns a filled MyInfo only if the response has code 200 and non-empty data, result and
     * mine levels. Otherwise it returns null, and it also returns null if any parse, cast or
     * lookup throws. Below mine, every section is optional: a missing or empty key leaves the
     * matching MyInfo field as the MyInfo constructor set it, rather than failing. For example, a
     * body whose mine is {} returns a MyInfo with no user info, credit, photos or elements set.
     */
    private static MyInfo decodegetUiMineRes(String result) {
        // TextUtils.isEmpty is true for both null and the empty string, so either input returns
        // null before any JSON is parsed and no save is attempted.
        if(TextUtils.isEmpty(result))
            return null;
        // A single catch below covers the whole walk. A JSONException from malformed text, a
        // ClassCastException from an array entry of the wrong type, or any other exception all end
        // at the final return null, and whatever was already set on mInfo is lost.
        try {
            // Parsing the top level here means text that is not a JSON object, such as a bare
            // array or HTML error page, throws at once and is turned into null by the catch.
            JSONObject jsonObject = new JSONObject(result);
            // Only a code of exactly 200 continues. A missing code key, or a value such as 500,
            // skips every branch and reaches the final return null. A code that getInt cannot read
            // as a number throws JSONException, which the catch also turns into null.
            if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                // getString yields the nested value as text. For an embedded object that is its
                // JSON form, so data may arrive either as a real object or as a string that itself
                // holds JSON, and both parse the same way on the next line.
                if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
                    // A data value that is present but not a JSON object, for example a number or
                    // plain string, makes this constructor throw, so the whole call returns null
                    // instead of an empty MyInfo.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    // An empty result object such as {} is non-empty text and passes this check,
                    // but it has no mine key, so the walk stops at the next test and the method
                    // returns null.
                    if(dataObject.has("result") && !TextUtils.isEmpty(dataObject.getString("result"))){
                        JSONObject resultObject = new JSONObject(dataObject.getString("result"));
                        // mine is the last required level. From here on the method always reaches
                        // return mInfo unless something throws, even when mine holds neither data
                        // nor element.
                        if(resultObject.has("mine") && !TextUtils.isEmpty(resultObject.getString("mine"))){
                            // mInfo is created only after all four required levels are confirmed.
                            // No partially built object escapes when the envelope is wrong,
                            // because every failing path ends in null.
                            MyInfo mInfo = new MyInfo();
                            JSONObject mineObject = new JSONObject(resultObject.getString("mine"));
                            // mine.data carries the profile, credit, photo, article, friend and
                            // visitor sections. When it is absent, none of those fields are set,
                            // but element parsing further down still runs.
                            if(mineObject.has("data") && !TextUtils.isEmpty(mineObject.getString("data"))){
                                // The UserInfo is created as soon as mine.data exists, before
                                // userinfo is checked. Later sections such as photo (avatar) and
                                // criedit (cc_level) write into mInfo.mInfo and rely on it already
                                // being non-null even when userinfo is missing.
                                mInfo.mInfo = new PageDataInfo.UserInfo();
                                JSONObject mineDataObject = new JSONObject(mineObject.getString("data"));
                                // Every profile field below is read only inside this block. A
                                // response without userinfo leaves them unset, and it also skips
                                // the cache step, because the uid comparison lives here.
                                if(mineDataObject.has("userinfo") && !TextUtils.isEmpty(mineDataObject.getString("userinfo"))){
                                    JSONObject userinfoObj = new JSONObject(mineDataObject.getString("userinfo"));
                                    // The id is read before the cache check because the comparison
                                    // with the logged-in uid needs it. Moving this assignment
                                    // below the save would compare against an unset value.
                                    if(userinfoObj.has("user_id"))
                                        mInfo.mInfo.userId = userinfoObj.getString("user_id");
                                    
                                    // Only the logged-in user's own page is cached
                                    if (result != null && result.length() > 0 && mInfo.mInfo.userId.equals(Configure.getLoginUid())) {
                                            // The full raw response text is passed, not just
                                            // userinfo, and the call happens before the rest of
                                            // the body is parsed. A response that later throws,
                                            // for instance on a bad album entry, and so returns
                                            // null has still been handed to saveJsonToFile.
                                            saveJsonToFile(result, mLoginUserInfoCacheName);
                                    }
                                    
                                    // Each profile key is copied only when present. A key that is
                                    // missing leaves the field's earlier value, whereas a key
                                    // whose value is JSON null is still copied as text by
                                    // getString.
                                    if(userinfoObj.has("nickname"))
                                        mInfo.mInfo.nickName = userinfoObj.getString("nickname");
                                    // The response key user_name is stored in the mobile field, so
                                    // code reading mobile receives whatever the server puts under
                                    // user_name.
                                    if(userinfoObj.has("user_name"))
                                        mInfo.mInfo.mobile = userinfoObj.getString("user_name");
                                    // The sex value is copied as the raw string and is not mapped
                                    // to any enum or code here, so callers must handle whatever
                                    // values the server sends.
                                    if(userinfoObj.has("sex"))
                                        mInfo.mInfo.gender = userinfoObj.getString("sex");
                                    // level set here is provisional. When the criedit section
                                    // carries cc_level, that block runs later and replaces this
                                    // value, so user_level survives only when cc_level is absent.
                                    if(userinfoObj.has("user_level"))
                                        mInfo.mInfo.level = userinfoObj.getString("user_level");
                                    // The location id and name are read independently, so a
                                    // response can leave one set and the other unset.
                                    if(userinfoObj.has("location_id"))
                                        mInfo.mInfo.locationId = userinfoObj.getString("location_id");
                                    if(userinfoObj.has("location_name"))
                                        mInfo.mInfo.locationName = userinfoObj.getString("location_name");

                                    // The birthday string is built from whichever parts exist,
                                    // each part except the day followed by a dash. With year 1990,
                                    // month 5 and day 12 it becomes "1990-5-12". With only the
                                    // year it is "1990-", and with no parts it stays the empty
                                    // string.
                                    String birthDate = "";
                                    // The year is kept both in its own field and at the front of
                                    // the combined birthday string, so the two can be read
                                    // separately by callers.
                                    if(userinfoObj.has("birthday_year")){
                                        mInfo.mInfo.year = userinfoObj.getString("birthday_year");
                                        birthDate += userinfoObj.getString("birthday_year") + "-";
                                    }
                                    // The month is appended as sent, with no zero padding. Month 5
                                    // gives "5-", not "05-", so the combined string is not a
                                    // fixed-width date.
                                    if(userinfoObj.has("birthday_month")){
                                        mInfo.mInfo.mouth = userinfoObj.getString("birthday_month");
                                        birthDate += userinfoObj.getString("birthday_month") + "-";
                                    }
                                    // The day gets no trailing dash. If the day is missing but
                                    // year and month are present, the result ends in a dash, for
                                    // example "1990-5-".
                                    if(userinfoObj.has("birthday_day")){
                                        mInfo.mInfo.day = userinfoObj.getString("birthday_day");
                                        birthDate += userinfoObj.getString("birthday_day");
                                    }
                                    // birthday is assigned unconditionally inside the userinfo
                                    // block. When none of the three parts exist it becomes the
                                    // empty string rather than staying at its earlier value.
                                    mInfo.mInfo.birthday = birthDate;
                                    
                                    // The signature text goes to motto, while
                                    // signature_placeholder on the next check goes to
                                    // motto_default. The two are stored side by side and neither
                                    // replaces the other here.
                                    if(userinfoObj.has("signature"))
                                        mInfo.mInfo.motto = userinfoObj.getString("signature");
                                    if(userinfoObj.has("signature_placeholder"))
                                        mInfo.mInfo.motto_default = userinfoObj.getString("signature_placeholder");
                                }
                                
                                // The key is spelled criedit in the response and is matched
                                // exactly as written, so a response that uses a different spelling
                                // leaves ccInfo unset.
                                if(mineDataObject.has("criedit") && !TextUtils.isEmpty(mineDataObject.getString("criedit"))){
                                    JSONObject creObj = new JSONObject(mineDataObject.getString("criedit"));
                                    // ccInfo is created only when this section exists. Callers get
                                    // null for ccInfo otherwise, unless MyInfo's constructor sets
                                    // it.
                                    mInfo.ccInfo = new PageDataInfo.CreditInfo();
                                    // The credit section carries its own user_id, separate from
                                    // the profile id. Only the profile id is used for the cache
                                    // check above.
                                    if(creObj.has("user_id"))
                                        mInfo.ccInfo.userId = creObj.getString("user_id");
                                    // useable_credit and total_credit are kept as strings, so no
                                    // numeric parsing or range check happens here.
                                    if(creObj.has("useable_credit"))
                                        mInfo.ccInfo.useableCredit = creObj.getString("useable_credit");
                                    if(creObj.has("total_credit"))
                                        mInfo.ccInfo.total_credit_value = creObj.getString("total_credit");
                                    // cc_level is written to two places: the credit object and the
                                    // profile level. The profile write replaces any user_level
                                    // read earlier, because this section is parsed after userinfo.
                                    if(creObj.has("cc_level")){
                                        mInfo.mInfo.level = creObj.getString("cc_level");
                                        mInfo.ccInfo.ccLevel = creObj.getString("cc_level");
                                    }
                                }
                                
                                // The photo section sets the avatar on the profile object and two
                                // independent image lists. Each list is built only when its own
                                // key has non-empty text.
                                if(mineDataObject.has("photo") && !TextUtils.isEmpty(mineDataObject.getString("photo"))){
                                    JSONObject phoObj = new JSONObject(mineDataObject.getString("photo"));
                                    // The avatar goes into mInfo.mInfo, which exists here because
                                    // it was created as soon as mine.data was found, even if
                                    // userinfo was absent.
                                    if(phoObj.has("avatar"))
                                        mInfo.mInfo.picture = phoObj.getString("avatar");
                                    // album must hold a JSON array, either embedded or as JSON
                                    // text. A non-array value makes the JSONArray constructor
                                    // throw, and the whole call returns null.
                                    if(phoObj.has("album")){
                                        String imgs = phoObj.getString("album");
                                        if(!TextUtils.isEmpty(imgs)){
                                            // A fresh list replaces any earlier value of
                                            // imgPagers, and entries are appended in the array's
                                            // own order.
                                            mInfo.imgPagers = new ArrayList<String>();
                                            JSONArray opusArray = new JSONArray(imgs);
                                            for(int j=0;j<opusArray.length();j++){
                                                // Each entry is cast to String, so the array must
                                                // contain only JSON strings. A number or object
                                                // entry throws ClassCastException, and a JSON null
                                                // entry is not a Java null and also fails the cast.
                                                // Either case makes the method return null.
                                                mInfo.imgPagers.add((String) opusArray.opt(j));
                                                
                                            }
                                        }
                                    }
                                    // album_mixed is parsed exactly like album but into imgs. The
                                    // two lists are filled independently, so one can be set while
                                    // the other stays unset.
                                    if(phoObj.has("album_mixed")){
                                        String imgs = phoObj.getString("album_mixed");
                                        if(!TextUtils.isEmpty(imgs)){
                                            mInfo.imgs = new ArrayList<String>();
                                            JSONArray opusArray = new JSONArray(imgs);
                                            for(int j=0;j<opusArray.length();j++){
                                                mInfo.imgs.add((String) opusArray.opt(j));
                                                
                                            }
                                        }
                                    }
                                }
                                
                                // Only num is read from the article section, and it is kept as a
                                // string in mShowCount.
                                if(mineDataObject.has("article") && !TextUtils.isEmpty(mineDataObject.getString("article"))){
                                    JSONObject artObj = new JSONObject(mineDataObject.getString("article"));
                                    if(artObj.has("num"))
                                        mInfo.mShowCount = artObj.getString("num");
                                }

                                // The friend section supplies three counts. The first two are kept
                                // as strings, while the third is read as an int.
                                if(mineDataObject.has("friend") && !TextUtils.isEmpty(mineDataObject.getString("friend"))){
                                    JSONObject fObj = new JSONObject(mineDataObject.getString("friend"));
                                    if(fObj.has("friend_statval"))
                                        mInfo.mCareCount = fObj.getString("friend_statval");
                                    if(fObj.has("fans_statval"))
                                        mInfo.mFansCount = fObj.getString("fans_statval");
                                    // getInt needs a value it can read as a number. Anything else
                                    // throws JSONException, and that discards the whole result,
                                    // not just this count.
                                    if(fObj.has("newfans_statval"))
                                        mInfo.newFansCount = fObj.getInt("newfans_statval");
                                }
                                
                                // This visitor list under mine.data is separate from the visitor
                                // UI element under mine.element, which is parsed further down.
                                if(mineDataObject.has("visitor")){
                                    String imgs = mineDataObject.getString("visitor");
                                    if(!TextUtils.isEmpty(imgs)){
                                        // The visitor list is rebuilt on each call, and its order
                                        // matches the server array.
                                        mInfo.mVisitors = new ArrayList<PageDataInfo.VisitorInfo>();
                                        JSONArray opusArray = new JSONArray(imgs);
                                        for(int j=0;j<opusArray.length();j++){
                                            // Each entry must be a JSON object. Any other entry
                                            // type fails the cast and makes the method return
                                            // null.
                                            JSONObject mOpusJson = (JSONObject) opusArray.opt(j);
                                            PageDataInfo.VisitorInfo userInfo = new PageDataInfo.VisitorInfo();
                                            // A visitor keeps only three values: guid as userId,
                                            // avatar as icon and update_at as accessTime, all as
                                            // strings with no time conversion.
                                            if(mOpusJson.has("guid"))
                                                userInfo.userId = mOpusJson.getString("guid");
                                            if(mOpusJson.has("avatar"))
                                                userInfo.icon = mOpusJson.getString("avatar");
                                            if(mOpusJson.has("update_at"))
                                                userInfo.accessTime = mOpusJson.getString("update_at");
                                            // A visitor is added even when none of its three keys
                                            // are present, so the list length always equals the
                                            // array length.
                                            mInfo.mVisitors.add(userInfo);
                                        }
                                    }
                                }
                            }
                            
                            // mine.element describes UI entries. Each is parsed into a widget
                            // (type, text, icon) and an intent (target_type, target_address,
                            // use_api), and only the keys listed below are read.
                            if(mineObject.has("element") && !TextUtils.isEmpty(mineObject.getString("element"))){
                                
                                // element is created as soon as the key has text. Sub-elements
                                // that are missing stay unset on it rather than being filled with
                                // defaults.
                                mInfo.element = new PageDataInfo.UiMineElement();
                                JSONObject elementObject = new JSONObject(mineObject.getString("element"));
                                // Every named element follows the same shape: create the holder,
                                // then fill widget and intent only when each has non-empty text. A
                                // new element key added to the response needs its own block,
                                // because nothing here iterates over unknown keys.
                                if(elementObject.has("editUser") && !TextUtils.isEmpty(elementObject.getString("editUser"))){
                                    // The UiElement is created before its parts are checked, so an
                                    // element object with no widget and no intent still yields a
                                    // non-null holder with both parts unset.
                                    mInfo.element.editUser = new PageDataInfo.UiElement();
                                    JSONObject editUserObject = new JSONObject(elementObject.getString("editUser"));
                                    // The widget fields are copied as raw strings. Any mapping of
                                    // type or icon to views happens outside this method.
                                    if(editUserObject.has("widget") && !TextUtils.isEmpty(editUserObject.getString("widget"))){
                                        mInfo.element.editUser.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(editUserObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.editUser.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.editUser.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.editUser.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    // The intent values are stored as text. use_api stays a string
                                    // here even if the server sends it as a number or boolean,
                                    // since getString converts it.
                                    if(editUserObject.has("intent") && !TextUtils.isEmpty(editUserObject.getString("intent"))){
                                        mInfo.element.editUser.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(editUserObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.editUser.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.editUser.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.editUser.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // The response key atricle and the field of the same name are used
                                // exactly as spelled. A response using any other spelling leaves
                                // this element unset.
                                if(elementObject.has("atricle") && !TextUtils.isEmpty(elementObject.getString("atricle"))){
                                    mInfo.element.atricle = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("atricle"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.atricle.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.atricle.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.atricle.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.atricle.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.atricle.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.atricle.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.atricle.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.atricle.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // The follow element is parsed the same way as the others, and its
                                // intent fields are copied unchanged for whatever handles the tap.
                                if(elementObject.has("follow") && !TextUtils.isEmpty(elementObject.getString("follow"))){
                                    mInfo.element.follow = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("follow"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.follow.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.follow.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.follow.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.follow.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.follow.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.follow.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.follow.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.follow.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // The fans element only describes the entry's widget and intent.
                                // The fan counts themselves come from the friend section parsed
                                // earlier.
                                if(elementObject.has("fans") && !TextUtils.isEmpty(elementObject.getString("fans"))){
                                    mInfo.element.fans = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("fans"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.fans.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.fans.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.fans.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.fans.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.fans.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.fans.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.fans.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.fans.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // Only the visitor key is checked here for presence and non-empty
                                // text. Its widget and intent are still each tested on their own
                                // before use.
                                if(elementObject.has("visitor")&& !TextUtils.isEmpty(elementObject.getString("visitor"))){
                                    mInfo.element.visitor = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("visitor"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.visitor.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.visitor.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.visitor.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.visitor.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.visitor.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.visitor.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.visitor.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.visitor.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // mineTags is read into its own UiElement with the same widget and
                                // intent fields as every other element.
                                if(elementObject.has("mineTags") && !TextUtils.isEmpty(elementObject.getString("mineTags"))){
                                    mInfo.element.mineTags = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("mineTags"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.mineTags.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.mineTags.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.mineTags.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.mineTags.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.mineTags.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.mineTags.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.mineTags.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.mineTags.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // mineFav follows the same pattern. An empty widget or intent text
                                // leaves that part null while the holder itself exists.
                                if(elementObject.has("mineFav") && !TextUtils.isEmpty(elementObject.getString("mineFav"))){
                                    mInfo.element.mineFav = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("mineFav"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.mineFav.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.mineFav.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.mineFav.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.mineFav.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.mineFav.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.mineFav.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.mineFav.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.mineFav.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // minePost is filled the same way, and the next element is checked
                                // only after this block completes without throwing.
                                if(elementObject.has("minePost") && !TextUtils.isEmpty(elementObject.getString("minePost"))){
                                    mInfo.element.minePost = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("minePost"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.minePost.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.minePost.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.minePost.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.minePost.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.minePost.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.minePost.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.minePost.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.minePost.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // The mineCredit element is only the UI entry. Credit values come
                                // from the criedit section of mine.data.
                                if(elementObject.has("mineCredit") && !TextUtils.isEmpty(elementObject.getString("mineCredit"))){
                                    mInfo.element.mineCredit = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("mineCredit"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.mineCredit.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.mineCredit.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.mineCredit.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.mineCredit.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.mineCredit.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.mineCredit.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.mineCredit.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.mineCredit.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // The setting element's intent fields are copied as text, with no
                                // validation of target_type values here.
                                if(elementObject.has("setting") && !TextUtils.isEmpty(elementObject.getString("setting"))){
                                    mInfo.element.setting = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("setting"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.setting.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.setting.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.setting.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.setting.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.setting.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.setting.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.setting.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.setting.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                // share is a plain UiElement, while sharePage below uses its own
                                // SharePageUi type, which also carries a nested list of share
                                // targets.
                                if(elementObject.has("share") && !TextUtils.isEmpty(elementObject.getString("share"))){
                                    mInfo.element.share = new PageDataInfo.UiElement();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("share"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.share.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.share.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.share.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.share.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.share.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.share.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.share.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.share.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                }
                                
                                // sharePage adds a third level to the usual widget and intent: an
                                // element object whose entries also carry an extra block with
                                // title, text and link.
                                if(elementObject.has("sharePage") && !TextUtils.isEmpty(elementObject.getString("sharePage"))){
                                    // SharePageUi holds uiWidget, uiIntent and uiElement. The
                                    // first two are filled by the same steps as every plain
                                    // element.
                                    mInfo.element.sharePage = new PageDataInfo.SharePageUi();
                                    JSONObject eleObject = new JSONObject(elementObject.getString("sharePage"));
                                    if(eleObject.has("widget") && !TextUtils.isEmpty(eleObject.getString("widget"))){
                                        mInfo.element.sharePage.uiWidget = new PageDataInfo.UiWidget();
                                        JSONObject uiWidgetObject = new JSONObject(eleObject.getString("widget"));
                                        if(uiWidgetObject.has("type"))
                                            mInfo.element.sharePage.uiWidget.type = uiWidgetObject.getString("type");
                                        if(uiWidgetObject.has("text"))
                                            mInfo.element.sharePage.uiWidget.text = uiWidgetObject.getString("text");
                                        if(uiWidgetObject.has("icon"))
                                            mInfo.element.sharePage.uiWidget.icon = uiWidgetObject.getString("icon");
                                    }
                                    if(eleObject.has("intent") && !TextUtils.isEmpty(eleObject.getString("intent"))){
                                        mInfo.element.sharePage.uiIntent = new PageDataInfo.UiIntent();
                                        JSONObject uiIntentObject = new JSONObject(eleObject.getString("intent"));
                                        if(uiIntentObject.has("target_type"))
                                            mInfo.element.sharePage.uiIntent.target_type = uiIntentObject.getString("target_type");
                                        if(uiIntentObject.has("target_address"))
                                            mInfo.element.sharePage.uiIntent.target_address = uiIntentObject.getString("target_address");
                                        if(uiIntentObject.has("use_api"))
                                            mInfo.element.sharePage.uiIntent.use_api = uiIntentObject.getString("use_api");
                                    }
                                    // The nested element holds up to five share targets. Each one
                                    // is optional and parsed into a UiElement with widget, intent
                                    // and extra.
                                    if(eleObject.has("element") && !TextUtils.isEmpty(eleObject.getString("element"))){
                                        mInfo.element.sharePage.uiElement = new PageDataInfo.SharePageElement();
                                        JSONObject uiElementObject = new JSONObject(eleObject.getString("element"));
                                        // The response key weixinO is stored in the field weixinQ,
                                        // and the key and field names differ, so a search for one
                                        // will not find the other.
                                        if(uiElementObject.has("weixinO") && !TextUtils.isEmpty(uiElementObject.getString("weixinO"))){
                                            mInfo.element.sharePage.uiElement.weixinQ = new PageDataInfo.UiElement();
                                            JSONObject shareEleObject = new JSONObject(uiElementObject.getString("weixinO"));
                                            if(shareEleObject.has("widget") && !TextUtils.isEmpty(shareEleObject.getString("widget"))){
                                                mInfo.element.sharePage.uiElement.weixinQ.uiWidget = new PageDataInfo.UiWidget();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("widget"));
                                                if(shareElewidObject.has("type"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.type = shareElewidObject.getString("type");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("icon"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.icon = shareElewidObject.getString("icon");
                                            }
                                            if(shareEleObject.has("intent") && !TextUtils.isEmpty(shareEleObject.getString("intent"))){
                                                mInfo.element.sharePage.uiElement.weixinQ.uiIntent = new PageDataInfo.UiIntent();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("intent"));
                                                if(shareElewidObject.has("target_type"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_type = shareElewidObject.getString("target_type");
                                                if(shareElewidObject.has("target_address"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_address = shareElewidObject.getString("target_address");
                                                if(shareElewidObject.has("use_api"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.use_api = shareElewidObject.getString("use_api");
                                            }
                                            // extra keeps title, text and link as strings. The
                                            // link is stored as given, with no URL parsing or
                                            // validation.
                                            if(shareEleObject.has("extra") && !TextUtils.isEmpty(shareEleObject.getString("extra"))){
                                                mInfo.element.sharePage.uiElement.weixinQ.uiExtra = new PageDataInfo.UiExtra();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("extra"));
                                                if(shareElewidObject.has("title"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.title = shareElewidObject.getString("title");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("link"))
                                                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.link = shareElewidObject.getString("link");
                                            }
                                        }
                                        // The weixinF key and field share a name, and the target
                                        // is parsed with the same widget, intent and extra steps.
                                        if(uiElementObject.has("weixinF") && !TextUtils.isEmpty(uiElementObject.getString("weixinF"))){
                                            mInfo.element.sharePage.uiElement.weixinF = new PageDataInfo.UiElement();
                                            JSONObject shareEleObject = new JSONObject(uiElementObject.getString("weixinF"));
                                            if(shareEleObject.has("widget") && !TextUtils.isEmpty(shareEleObject.getString("widget"))){
                                                mInfo.element.sharePage.uiElement.weixinF.uiWidget = new PageDataInfo.UiWidget();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("widget"));
                                                if(shareElewidObject.has("type"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.type = shareElewidObject.getString("type");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("icon"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.icon = shareElewidObject.getString("icon");
                                            }
                                            if(shareEleObject.has("intent") && !TextUtils.isEmpty(shareEleObject.getString("intent"))){
                                                mInfo.element.sharePage.uiElement.weixinF.uiIntent = new PageDataInfo.UiIntent();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("intent"));
                                                if(shareElewidObject.has("target_type"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_type = shareElewidObject.getString("target_type");
                                                if(shareElewidObject.has("target_address"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_address = shareElewidObject.getString("target_address");
                                                if(shareElewidObject.has("use_api"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.use_api = shareElewidObject.getString("use_api");
                                            }
                                            if(shareEleObject.has("extra") && !TextUtils.isEmpty(shareEleObject.getString("extra"))){
                                                mInfo.element.sharePage.uiElement.weixinF.uiExtra = new PageDataInfo.UiExtra();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("extra"));
                                                if(shareElewidObject.has("title"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.title = shareElewidObject.getString("title");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("link"))
                                                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.link = shareElewidObject.getString("link");
                                            }
                                        }
                                        // The response key sina is stored in the field weibo, so
                                        // the response name and the field name differ.
                                        if(uiElementObject.has("sina") && !TextUtils.isEmpty(uiElementObject.getString("sina"))){
                                            mInfo.element.sharePage.uiElement.weibo = new PageDataInfo.UiElement();
                                            JSONObject shareEleObject = new JSONObject(uiElementObject.getString("sina"));
                                            if(shareEleObject.has("widget") && !TextUtils.isEmpty(shareEleObject.getString("widget"))){
                                                mInfo.element.sharePage.uiElement.weibo.uiWidget = new PageDataInfo.UiWidget();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("widget"));
                                                if(shareElewidObject.has("type"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiWidget.type = shareElewidObject.getString("type");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiWidget.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("icon"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiWidget.icon = shareElewidObject.getString("icon");
                                            }
                                            if(shareEleObject.has("intent") && !TextUtils.isEmpty(shareEleObject.getString("intent"))){
                                                mInfo.element.sharePage.uiElement.weibo.uiIntent = new PageDataInfo.UiIntent();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("intent"));
                                                if(shareElewidObject.has("target_type"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiIntent.target_type = shareElewidObject.getString("target_type");
                                                if(shareElewidObject.has("target_address"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiIntent.target_address = shareElewidObject.getString("target_address");
                                                if(shareElewidObject.has("use_api"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiIntent.use_api = shareElewidObject.getString("use_api");
                                            }
                                            if(shareEleObject.has("extra") && !TextUtils.isEmpty(shareEleObject.getString("extra"))){
                                                mInfo.element.sharePage.uiElement.weibo.uiExtra = new PageDataInfo.UiExtra();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("extra"));
                                                if(shareElewidObject.has("title"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiExtra.title = shareElewidObject.getString("title");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiExtra.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("link"))
                                                    mInfo.element.sharePage.uiElement.weibo.uiExtra.link = shareElewidObject.getString("link");
                                            }
                                        }
                                        // The response key qq is stored in the field qqF.
                                        if(uiElementObject.has("qq") && !TextUtils.isEmpty(uiElementObject.getString("qq"))){
                                            mInfo.element.sharePage.uiElement.qqF = new PageDataInfo.UiElement();
                                            JSONObject shareEleObject = new JSONObject(uiElementObject.getString("qq"));
                                            if(shareEleObject.has("widget") && !TextUtils.isEmpty(shareEleObject.getString("widget"))){
                                                mInfo.element.sharePage.uiElement.qqF.uiWidget = new PageDataInfo.UiWidget();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("widget"));
                                                if(shareElewidObject.has("type"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiWidget.type = shareElewidObject.getString("type");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiWidget.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("icon"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiWidget.icon = shareElewidObject.getString("icon");
                                            }
                                            if(shareEleObject.has("intent") && !TextUtils.isEmpty(shareEleObject.getString("intent"))){
                                                mInfo.element.sharePage.uiElement.qqF.uiIntent = new PageDataInfo.UiIntent();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("intent"));
                                                if(shareElewidObject.has("target_type"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiIntent.target_type = shareElewidObject.getString("target_type");
                                                if(shareElewidObject.has("target_address"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiIntent.target_address = shareElewidObject.getString("target_address");
                                                if(shareElewidObject.has("use_api"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiIntent.use_api = shareElewidObject.getString("use_api");
                                            }
                                            if(shareEleObject.has("extra") && !TextUtils.isEmpty(shareEleObject.getString("extra"))){
                                                mInfo.element.sharePage.uiElement.qqF.uiExtra = new PageDataInfo.UiExtra();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("extra"));
                                                if(shareElewidObject.has("title"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiExtra.title = shareElewidObject.getString("title");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiExtra.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("link"))
                                                    mInfo.element.sharePage.uiElement.qqF.uiExtra.link = shareElewidObject.getString("link");
                                            }
                                        }
                                        // The response key qzone is stored in the field qqZ, and
                                        // it is the last share target read.
                                        if(uiElementObject.has("qzone") && !TextUtils.isEmpty(uiElementObject.getString("qzone"))){
                                            mInfo.element.sharePage.uiElement.qqZ = new PageDataInfo.UiElement();
                                            JSONObject shareEleObject = new JSONObject(uiElementObject.getString("qzone"));
                                            if(shareEleObject.has("widget") && !TextUtils.isEmpty(shareEleObject.getString("widget"))){
                                                mInfo.element.sharePage.uiElement.qqZ.uiWidget = new PageDataInfo.UiWidget();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("widget"));
                                                if(shareElewidObject.has("type"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.type = shareElewidObject.getString("type");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("icon"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.icon = shareElewidObject.getString("icon");
                                            }
                                            if(shareEleObject.has("intent") && !TextUtils.isEmpty(shareEleObject.getString("intent"))){
                                                mInfo.element.sharePage.uiElement.qqZ.uiIntent = new PageDataInfo.UiIntent();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("intent"));
                                                if(shareElewidObject.has("target_type"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_type = shareElewidObject.getString("target_type");
                                                if(shareElewidObject.has("target_address"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_address = shareElewidObject.getString("target_address");
                                                if(shareElewidObject.has("use_api"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.use_api = shareElewidObject.getString("use_api");
                                            }
                                            // This extra block is the last step before the return,
                                            // so a throw here still discards everything parsed
                                            // above.
                                            if(shareEleObject.has("extra") && !TextUtils.isEmpty(shareEleObject.getString("extra"))){
                                                mInfo.element.sharePage.uiElement.qqZ.uiExtra = new PageDataInfo.UiExtra();
                                                JSONObject shareElewidObject = new JSONObject(shareEleObject.getString("extra"));
                                                if(shareElewidObject.has("title"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.title = shareElewidObject.getString("title");
                                                if(shareElewidObject.has("text"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.text = shareElewidObject.getString("text");
                                                if(shareElewidObject.has("link"))
                                                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.link = shareElewidObject.getString("link");
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached only after mine was found and nothing threw. Any section
                            // that was missing leaves its field unset instead of failing the call.
                            return mInfo;
                        }
                    }
                }
            }
        } catch (Exception e) {}
        
        // Reached when the text is not empty but the envelope check fails at code, data, result or
        // mine, or when anything in the walk throws.
        return null;
    }
    
}
