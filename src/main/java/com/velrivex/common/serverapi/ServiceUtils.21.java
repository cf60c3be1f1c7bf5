package com.velrivex.common.serverapi;

import com.velrivex.common.mypage.MyInfo;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import org.json.JSONArray;

public class ServiceUtils {
    /**
     * File name under which the raw "mine" response of the logged-in user is cached. In this file
     * only decodeUiMineRes writes it.
     */
    private static String mLoginUserInfoCacheName = "mypage.json";

    /**
     * Decodes the "mine" page response into a MyInfo. Every value is read by a dotted path through
     * JSONQuery, and most paths start with "data.result.mine". Returns null on a non-200 top-level
     * code. If any lookup throws later, it returns whatever was filled so far.
     */
    private static MyInfo decodeUiMineRes(String result) {
        MyInfo mInfo = null;
        try {
            JSONQuery mJsonQuery = new JSONQuery(result);
            // The top-level "code" must be 200 before anything is built. Any other value returns
            // null right away, with no cache write and no MyInfo. A null from this method can mean
            // either this rejection or a failure before line 19.
            if(mJsonQuery.getInt("code") != 200){
                return null;
            }
            mInfo = new MyInfo();
            // This status code and msg come from "data.status". It is a separate level from the
            // top-level "code" checked above, and it is stored without any check.
            mInfo.code = mJsonQuery.getInt("data.status.code");
            mInfo.msg = mJsonQuery.getString("data.status.msg");
            mInfo.mInfo = new PageDataInfo.UserInfo();
            mInfo.mInfo.userName = mJsonQuery.getString("data.result.mine.data.userinfo.user_name");
            mInfo.mInfo.userId = mJsonQuery.getString("data.result.mine.data.userinfo.user_id");
            // The raw response is passed to saveJsonToFile only when the decoded user_id equals
            // Configure.getLoginUid(). Another user's page therefore never replaces the cached
            // "mypage.json". This runs before the rest of the fields are read, so the cache is
            // written even if a later lookup throws. If userId is null, equals throws here and the
            // catch returns an object holding only code, msg, userName and userId.
            if(result!=null&&result.length()>0&& mInfo.mInfo.userId.equals(Configure.getLoginUid())){
                saveJsonToFile(result,mLoginUserInfoCacheName);
            }
            mInfo.mInfo.nickName = mJsonQuery.getString("data.result.mine.data.userinfo.nickname");
            mInfo.mInfo.gender = mJsonQuery.getString("data.result.mine.data.userinfo.sex");
            mInfo.mInfo.motto = mJsonQuery.getString("data.result.mine.data.userinfo.signature");
            mInfo.mInfo.motto_default = mJsonQuery.getString("data.result.mine.data.userinfo.signature_placeholder");
            mInfo.mInfo.year = mJsonQuery.getString("data.result.mine.data.userinfo.birthday_year");
            mInfo.mInfo.mouth = mJsonQuery.getString("data.result.mine.data.userinfo.birthday_month");
            mInfo.mInfo.day = mJsonQuery.getString("data.result.mine.data.userinfo.birthday_day");
            // Built by plain concatenation with no padding or validation. For example, year
            // "1990", mouth "5" and day "3" give "1990-5-3". A null part appears as the text
            // "null" in the result.
            mInfo.mInfo.birthday = mInfo.mInfo.year + "-"
                    + mInfo.mInfo.mouth + "-" + mInfo.mInfo.day;
            mInfo.mInfo.locationId = mJsonQuery.getString("data.result.mine.data.userinfo.location_id");
            mInfo.mInfo.locationName = mJsonQuery.getString("data.result.mine.data.userinfo.location_name");
            mInfo.mInfo.picture = mJsonQuery.getString("data.result.mine.data.photo.avatar");
            mInfo.mInfo.background = mJsonQuery.getString("data.result.mine.data.photo.avatar");
            // The same "article.num" key is read twice: as a string for display here and as an int
            // on the next line. Both must stay in step if the key changes.
            mInfo.mShowCount = mJsonQuery.getString("data.result.mine.data.article.num");
            mInfo.my_show_num = mJsonQuery.getInt("data.result.mine.data.article.num");
            mInfo.mFansCount = mJsonQuery.getString("data.result.mine.data.friend.fans_statval");
            mInfo.mCareCount = mJsonQuery.getString("data.result.mine.data.friend.friend_statval");
            mInfo.newFansCount = mJsonQuery.getInt("data.result.mine.data.friend.newfans_statval");

            // isKol is read as an int from "user_idents.kol", while kol_remark on the next line is
            // read as a string.
            mInfo.mInfo.isKol = mJsonQuery.getInt("data.result.mine.data.userinfo.user_idents.kol");
            mInfo.mInfo.kol_remark = mJsonQuery.getString("data.result.mine.data.userinfo.user_idents.kol_remark");

            // "album" is read as a string and parsed again as a JSONArray. If that value is
            // missing or not an array, the constructor throws. "album_mixed", the credit block and
            // all UI elements are then never filled. Items are appended in array order.
            JSONArray imgPagerArray = new JSONArray(mJsonQuery.getString("data.result.mine.data.photo.album"));
            for (int index = 0; index < imgPagerArray.length(); index++) {
                // Each entry is turned into text with toString, so non-string entries such as
                // objects or numbers are added in their JSON text form.
                String imgPager = imgPagerArray.opt(index).toString();
                mInfo.imgPagers.add(imgPager);
            }
            // Same rule as the album loop. Entries are appended to imgs in order, and a value that
            // is not an array aborts the rest of the decode.
            JSONArray imgsArray = new JSONArray(mJsonQuery.getString("data.result.mine.data.photo.album_mixed"));
            for (int index = 0; index < imgsArray.length(); index++) {
                String img = imgsArray.opt(index).toString();
                mInfo.imgs.add(img);
            }/** credit **/
            // Credit values come from the "criedit" key as spelled in the response. The Java field
            // names differ from the keys: total_credit_value reads "total_credit" and add_time
            // reads "update_time".
            mInfo.ccInfo = new PageDataInfo.CreditInfo();
            mInfo.ccInfo.userId = mJsonQuery.getString("data.result.mine.data.criedit.user_id");
            mInfo.ccInfo.useableCredit = mJsonQuery.getString("data.result.mine.data.criedit.useable_credit");
            mInfo.ccInfo.total_credit_value = mJsonQuery.getString("data.result.mine.data.criedit.total_credit");
            mInfo.ccInfo.ccLevel = mJsonQuery.getString("data.result.mine.data.criedit.cc_level");
            // The user's level is the same "cc_level" value as ccInfo.ccLevel, copied into the
            // user info as well.
            mInfo.mInfo.level = mJsonQuery.getString("data.result.mine.data.criedit.cc_level");
            mInfo.ccInfo.add_time = mJsonQuery.getString("data.result.mine.data.criedit.update_time");
            /** myCenterPageElement **/
            mInfo.element = new PageDataInfo.UiMineElement();

            // Each UI element has the same shape: a widget (type, text, icon) and an intent
            // (target_type, target_address, use_api). Each is read from "element.<name>.widget"
            // and "element.<name>.intent". Every holder object is created before its fields are
            // set. Dropping a "new" line makes the following assignments throw and ends the
            // decode.
            mInfo.element.editUser = new PageDataInfo.UiElement();
                mInfo.element.editUser.uiWidget = new PageDataInfo.UiWidget();
                mInfo.element.editUser.uiWidget.type = mJsonQuery.getString("data.result.mine.element.editUser.widget.type");
                mInfo.element.editUser.uiWidget.text = mJsonQuery.getString("data.result.mine.element.editUser.widget.text");
                mInfo.element.editUser.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.editUser.widget.icon");
                mInfo.element.editUser.uiIntent = new PageDataInfo.UiIntent();
                mInfo.element.editUser.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.editUser.intent.target_type");
                mInfo.element.editUser.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.editUser.intent.target_address");
                mInfo.element.editUser.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.editUser.intent.use_api");

            // The key is spelled "atricle" both in the field and in the path, and the two must
            // match.
            mInfo.element.atricle = new PageDataInfo.UiElement();
            mInfo.element.atricle.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.atricle.uiWidget.type = mJsonQuery.getString("data.result.mine.element.atricle.widget.type");
            mInfo.element.atricle.uiWidget.text = mJsonQuery.getString("data.result.mine.element.atricle.widget.text");
            mInfo.element.atricle.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.atricle.widget.icon");
            mInfo.element.atricle.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.atricle.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.atricle.intent.target_type");
            mInfo.element.atricle.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.atricle.intent.target_address");
            mInfo.element.atricle.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.atricle.intent.use_api");

            mInfo.element.follow = new PageDataInfo.UiElement();
            mInfo.element.follow.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.follow.uiWidget.type = mJsonQuery.getString("data.result.mine.element.follow.widget.type");
            mInfo.element.follow.uiWidget.text = mJsonQuery.getString("data.result.mine.element.follow.widget.text");
            mInfo.element.follow.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.follow.widget.icon");
            mInfo.element.follow.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.follow.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.follow.intent.target_type");
            mInfo.element.follow.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.follow.intent.target_address");
            mInfo.element.follow.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.follow.intent.use_api");

            mInfo.element.fans = new PageDataInfo.UiElement();
            mInfo.element.fans.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.fans.uiWidget.type = mJsonQuery.getString("data.result.mine.element.fans.widget.type");
            mInfo.element.fans.uiWidget.text = mJsonQuery.getString("data.result.mine.element.fans.widget.text");
            mInfo.element.fans.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.fans.widget.icon");
            mInfo.element.fans.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.fans.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.fans.intent.target_type");
            mInfo.element.fans.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.fans.intent.target_address");
            mInfo.element.fans.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.fans.intent.use_api");

            mInfo.element.mineFav = new PageDataInfo.UiElement();
            mInfo.element.mineFav.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.mineFav.uiWidget.type = mJsonQuery.getString("data.result.mine.element.mineFav.widget.type");
            mInfo.element.mineFav.uiWidget.text = mJsonQuery.getString("data.result.mine.element.mineFav.widget.text");
            mInfo.element.mineFav.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.mineFav.widget.icon");
            mInfo.element.mineFav.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.mineFav.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.mineFav.intent.target_type");
            mInfo.element.mineFav.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.mineFav.intent.target_address");
            mInfo.element.mineFav.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.mineFav.intent.use_api");

            mInfo.element.minePost = new PageDataInfo.UiElement();
            mInfo.element.minePost.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.minePost.uiWidget.type = mJsonQuery.getString("data.result.mine.element.minePost.widget.type");
            mInfo.element.minePost.uiWidget.text = mJsonQuery.getString("data.result.mine.element.minePost.widget.text");
            mInfo.element.minePost.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.minePost.widget.icon");
            mInfo.element.minePost.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.minePost.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.minePost.intent.target_type");
            mInfo.element.minePost.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.minePost.intent.target_address");
            mInfo.element.minePost.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.minePost.intent.use_api");

            mInfo.element.mineQuan = new PageDataInfo.UiElement();
            mInfo.element.mineQuan.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.mineQuan.uiWidget.type = mJsonQuery.getString("data.result.mine.element.mineQuan.widget.type");
            mInfo.element.mineQuan.uiWidget.text = mJsonQuery.getString("data.result.mine.element.mineQuan.widget.text");
            mInfo.element.mineQuan.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.mineQuan.widget.icon");
            mInfo.element.mineQuan.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.mineQuan.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.mineQuan.intent.target_type");
            mInfo.element.mineQuan.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.mineQuan.intent.target_address");
            mInfo.element.mineQuan.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.mineQuan.intent.use_api");

            mInfo.element.mineCredit = new PageDataInfo.UiElement();
            mInfo.element.mineCredit.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.mineCredit.uiWidget.type = mJsonQuery.getString("data.result.mine.element.mineCredit.widget.type");
            mInfo.element.mineCredit.uiWidget.text = mJsonQuery.getString("data.result.mine.element.mineCredit.widget.text");
            mInfo.element.mineCredit.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.mineCredit.widget.icon");
            mInfo.element.mineCredit.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.mineCredit.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.mineCredit.intent.target_type");
            mInfo.element.mineCredit.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.mineCredit.intent.target_address");
            mInfo.element.mineCredit.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.mineCredit.intent.use_api");

            mInfo.element.setting = new PageDataInfo.UiElement();
            mInfo.element.setting.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.setting.uiWidget.type = mJsonQuery.getString("data.result.mine.element.setting.widget.type");
            mInfo.element.setting.uiWidget.text = mJsonQuery.getString("data.result.mine.element.setting.widget.text");
            mInfo.element.setting.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.setting.widget.icon");
            mInfo.element.setting.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.setting.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.setting.intent.target_type");
            mInfo.element.setting.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.setting.intent.target_address");
            mInfo.element.setting.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.setting.intent.use_api");

            mInfo.element.share = new PageDataInfo.UiElement();
            mInfo.element.share.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.share.uiWidget.type = mJsonQuery.getString("data.result.mine.element.share.widget.type");
            mInfo.element.share.uiWidget.text = mJsonQuery.getString("data.result.mine.element.share.widget.text");
            mInfo.element.share.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.share.widget.icon");
            mInfo.element.share.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.share.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.share.intent.target_type");
            mInfo.element.share.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.share.intent.target_address");
            mInfo.element.share.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.share.intent.use_api");

            mInfo.element.support = new PageDataInfo.UiElement();
            mInfo.element.support.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.support.uiWidget.type = mJsonQuery.getString("data.result.mine.element.support.widget.type");
            mInfo.element.support.uiWidget.text = mJsonQuery.getString("data.result.mine.element.support.widget.text");
            mInfo.element.support.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.support.widget.icon");
            mInfo.element.support.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.support.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.support.intent.target_type");
            mInfo.element.support.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.support.intent.target_address");
            mInfo.element.support.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.support.intent.use_api");

            // sharePage uses SharePageUi instead of UiElement. Besides its own widget and intent,
            // it holds a nested SharePageElement with one entry per share channel.
            mInfo.element.sharePage = new PageDataInfo.SharePageUi();
            mInfo.element.sharePage.uiWidget = new PageDataInfo.UiWidget();
            mInfo.element.sharePage.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.widget.type");
            mInfo.element.sharePage.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.widget.text");
            mInfo.element.sharePage.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.widget.icon");
            mInfo.element.sharePage.uiIntent = new PageDataInfo.UiIntent();
            mInfo.element.sharePage.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.intent.target_type");
            mInfo.element.sharePage.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.intent.target_address");
            mInfo.element.sharePage.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.intent.use_api");
            mInfo.element.sharePage.uiElement = new PageDataInfo.SharePageElement();
                // The field names on SharePageElement differ from the JSON keys they are read
                // from. weixinQ reads "weixinO", weibo reads "sina", qqF reads "qq" and qqZ reads
                // "qzone". Renaming a field or a key must keep this mapping.
                mInfo.element.sharePage.uiElement.weixinQ  = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.widget.type");
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.widget.text");
                    mInfo.element.sharePage.uiElement.weixinQ.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.widget.icon");
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.intent.target_type");
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.intent.target_address");
                    mInfo.element.sharePage.uiElement.weixinQ.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.intent.use_api");
                    // Share channel entries also carry an extra block (title, text, link) read
                    // from "extra" next to widget and intent. The plain elements above have no
                    // such block.
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.extra.title");
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.extra.text");
                    mInfo.element.sharePage.uiElement.weixinQ.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinO.extra.link");
                mInfo.element.sharePage.uiElement.weixinF  = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.widget.type");
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.widget.text");
                    mInfo.element.sharePage.uiElement.weixinF.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.widget.icon");
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.intent.target_type");
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.intent.target_address");
                    mInfo.element.sharePage.uiElement.weixinF.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.intent.use_api");
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.extra.title");
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.extra.text");
                    mInfo.element.sharePage.uiElement.weixinF.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.weixinF.extra.link");
                mInfo.element.sharePage.uiElement.weibo = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.weibo.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.weibo.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.widget.type");
                    mInfo.element.sharePage.uiElement.weibo.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.widget.text");
                    mInfo.element.sharePage.uiElement.weibo.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.widget.icon");
                    mInfo.element.sharePage.uiElement.weibo.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.weibo.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.intent.target_type");
                    mInfo.element.sharePage.uiElement.weibo.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.intent.target_address");
                    mInfo.element.sharePage.uiElement.weibo.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.intent.use_api");
                    mInfo.element.sharePage.uiElement.weibo.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.weibo.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.extra.title");
                    mInfo.element.sharePage.uiElement.weibo.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.extra.text");
                    mInfo.element.sharePage.uiElement.weibo.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.sina.extra.link");
                mInfo.element.sharePage.uiElement.qqF = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.qqF.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.qqF.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.widget.type");
                    mInfo.element.sharePage.uiElement.qqF.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.widget.text");
                    mInfo.element.sharePage.uiElement.qqF.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.widget.icon");
                    mInfo.element.sharePage.uiElement.qqF.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.qqF.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.intent.target_type");
                    mInfo.element.sharePage.uiElement.qqF.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.intent.target_address");
                    mInfo.element.sharePage.uiElement.qqF.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.intent.use_api");
                    mInfo.element.sharePage.uiElement.qqF.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.qqF.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.extra.title");
                    mInfo.element.sharePage.uiElement.qqF.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.extra.text");
                    mInfo.element.sharePage.uiElement.qqF.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.qq.extra.link");
                mInfo.element.sharePage.uiElement.qqZ = new PageDataInfo.UiElement();
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget = new PageDataInfo.UiWidget();
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.widget.type");
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.widget.text");
                    mInfo.element.sharePage.uiElement.qqZ.uiWidget.icon = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.widget.icon");
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent = new PageDataInfo.UiIntent();
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_type = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.intent.target_type");
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.target_address = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.intent.target_address");
                    mInfo.element.sharePage.uiElement.qqZ.uiIntent.use_api = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.intent.use_api");
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra = new PageDataInfo.UiExtra();
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.title = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.extra.title");
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.text = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.extra.text");
                    mInfo.element.sharePage.uiElement.qqZ.uiExtra.link = mJsonQuery.getString("data.result.mine.element.sharePage.element.qzone.extra.link");



        } catch (Exception e) {
            // Every failure ends here and is only printed. If the failure happens after line 19,
            // the caller gets a partly filled MyInfo, not null. The fields assigned before the
            // failing lookup keep their values and the later ones stay at their defaults. Callers
            // cannot tell a full decode from a partial one by the return value alone.
            e.printStackTrace();
        }
        return mInfo;
    }



}
