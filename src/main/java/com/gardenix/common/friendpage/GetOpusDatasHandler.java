/*
 * A Handler that runs friend-opus list requests on the looper it is given and reports each one to
 * a UI handler. Every request message carries a ReqOpusParam in obj. The request fills
 * param.result from ReqData, from the cache or from the network, and sends the same param object
 * back under a matching reply code. A null result leaves param.result as the caller set it, and a
 * reply is still sent.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;

public class GetOpusDatasHandler extends Handler {
    /**
     * Request codes 110–112 are handled here, and each one is answered with its reply code 113–115
     * on uiHandler.
     */
    public static final int GET_CACHE_OPUS_DATA = 110;
    public static final int GET_OPUS_DATA = 111;
    public static final int UPDATE_OPUS_DATA = 112;
    public static final int GET_CACHE_OPUS_DATA_UI = 113;
    public static final int GET_OPUS_DATA_UI = 114;
    public static final int UPDATE_OPUS_DATA_UI = 115;
    private Context mContext;
    private Handler uiHandler;
    /**
     * The ReqData calls run on the thread of the looper passed in, not on uiHandler's.
     */
    public GetOpusDatasHandler(Looper looper, Context mContext, Handler uiHandler) {
        super(looper);
        this.mContext = mContext;
        this.uiHandler = uiHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Message message = null;
        ReqOpusParam param = null;

        switch (msg.what) {
            //获取本地数据
            case GET_CACHE_OPUS_DATA:
                param = (ReqOpusParam) msg.obj;
                PageDataInfo.FriendsOpusListInfo cacheInfo;
                cacheInfo = ReqData.reqCacheFriendOpusData();
                if (cacheInfo != null) {
                    param.result = cacheInfo;
                }
                message = new Message();
                message.what = GET_CACHE_OPUS_DATA_UI;
                // The reply carries the caller's own param object, now with result filled when the
                // cache returned data.
                message.obj = param;
                uiHandler.sendMessage(message);
                break;

            //从网络获取作品数据
            case GET_OPUS_DATA:
                param = (ReqOpusParam) msg.obj;
                // Same request as UPDATE_OPUS_DATA; only the reply code differs, so the receiver
                // can tell a first load from an update.
                PageDataInfo.FriendsOpusListInfo randomInfo = ReqData.reqFriendOpusData(param.userId, param.artId, param.type);
                if (randomInfo != null)
                	param.result = randomInfo;
                message = new Message();
                message.what = GET_OPUS_DATA_UI;
                message.obj = param;
                uiHandler.sendMessage(message);
                break;

            //更新从网络获取作品数据
            case UPDATE_OPUS_DATA:
                param = (ReqOpusParam) msg.obj;
                PageDataInfo.FriendsOpusListInfo updateInfo = ReqData.reqFriendOpusData(param.userId, param.artId, param.type);
                if (updateInfo != null)
                	param.result = updateInfo;
                message = new Message();
                message.what = UPDATE_OPUS_DATA_UI;
                message.obj = param;
                uiHandler.sendMessage(message);
                break;

        }
    }
}
