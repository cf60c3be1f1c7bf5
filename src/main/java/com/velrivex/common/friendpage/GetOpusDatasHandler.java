/*
 * Runs friend opus list fetches on the looper it is given and hands each result back to uiHandler.
 * Each request message carries a ReqOpusParam in obj. Its result is filled only when the fetch
 * returns data, and the same object is then sent back under the matching reply code: 110 to 113,
 * 111 to 114, 112 to 115. clear drops the reply target.
 */
package com.velrivex.common.friendpage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;

public class GetOpusDatasHandler extends Handler {

    /**
     * Codes 110 to 112 are requests handled here, and codes 113 to 115 are the replies sent to
     * uiHandler, one per request.
     */
    public static final int GET_CACHE_OPUS_DATA = 110;
    public static final int GET_OPUS_DATA = 111;
    public static final int UPDATE_OPUS_DATA = 112;
    public static final int GET_CACHE_OPUS_DATA_UI = 113;
    public static final int GET_OPUS_DATA_UI = 114;
    public static final int UPDATE_OPUS_DATA_UI = 115;

    private Handler uiHandler;

    /**
     * The looper decides which thread runs the blocking ReqData calls; uiHandler receives the
     * replies.
     */
    public GetOpusDatasHandler(Looper looper,Handler handler) {
        super(looper);
        uiHandler=handler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try{
            switch (msg.what) {
                case GET_CACHE_OPUS_DATA: {
                    ReqOpusParam param=(ReqOpusParam)msg.obj;
                    PageDataInfo.FriendsOpusListInfo data = ReqData.reqCacheFriendOpusData();
                    // A null fetch leaves param.result as it was, yet the reply is still sent, so
                    // the receiver sees whatever result the param already held.
                    if(data!=null) {
                        param.result=data;
                    }
                    Message message=new Message();
                    message.what = GET_CACHE_OPUS_DATA_UI;
                    message.obj=param;
                    uiHandler.sendMessage(message);
                    break;
                }
                // GET_OPUS_DATA and UPDATE_OPUS_DATA make the same fetch and differ only in the
                // reply code, which lets the receiver tell the two apart.
                case GET_OPUS_DATA: {
                    ReqOpusParam param=(ReqOpusParam)msg.obj;
                    PageDataInfo.FriendsOpusListInfo data = ReqData.reqFriendOpusData(param.userId, param.artId, param.type);
                    if(data!=null) {
                        param.result=data;
                    }
                    Message message=new Message();
                    message.what = GET_OPUS_DATA_UI;
                    message.obj=param;
                    uiHandler.sendMessage(message);
                    break;
                }
                case UPDATE_OPUS_DATA: {
                    ReqOpusParam param=(ReqOpusParam)msg.obj;
                    PageDataInfo.FriendsOpusListInfo data = ReqData.reqFriendOpusData(param.userId, param.artId, param.type);
                    if(data!=null) {
                        param.result=data;
                    }
                    Message message=new Message();
                    message.what = UPDATE_OPUS_DATA_UI;
                    message.obj=param;
                    uiHandler.sendMessage(message);
                    break;
                }
            }
        }catch(Exception e){
            // After clear() sets uiHandler to null, sendMessage throws a NullPointerException that
            // is caught here, so that reply is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Once this runs, any later request still fetches its data but never delivers a reply.
     */
    public void clear(){
        if(uiHandler!=null){
            uiHandler=null;
        }
    }
}
