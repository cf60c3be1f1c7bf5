package com.velrivex.common.richtextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

/**
 * Uploads run on the thread of the given looper, so the blocking network calls stay off the UI
 * thread.
 */
public class UploadPhotosThreadHandler extends Handler {
	public static final int MSG_UPLOAD_PHOTOS = 1;
	protected Context m_context;
	protected Handler m_UIHandler;
	
	public UploadPhotosThreadHandler(Looper looper, Context context, Handler uiHandler) {
		super(looper);
		
		m_context = context;
		m_UIHandler = uiHandler;		
	}
	public static class UploadPhotosMsg
	{
		String[]url;
		String[]photos;
	}
	@Override
	public void handleMessage(Message msg) {
		int msgId = msg.what;

		switch(msgId){
		case MSG_UPLOAD_PHOTOS:
		{
			// Photos upload one at a time; url[i] gets the address of photos[i], or stays null when
			// that upload failed. The UI handler gets the same params object with what 1, even
			// when photos is empty.
			UploadPhotosMsg params = (UploadPhotosMsg) msg.obj;
			int len= params.photos.length;
			params.url = new String[len];
			for (int i = 0; i < len; ++i) {
				PageDataInfo.AliyunUploadPhotoResultInfo result = uploadPostsPhotos(params.photos[i]);
				params.url[i] = result != null ? result.portfolioUrl : null;
			}
			
			Message uiMsg = m_UIHandler.obtainMessage();
			uiMsg.obj = params;
			uiMsg.what = 1;
			m_UIHandler.sendMessage(uiMsg);
		}
		break;
		default:
			break;
		}
	}
	
	public PageDataInfo.AliyunUploadPhotoResultInfo uploadPostsPhotos(String picturePath) {
		return ServiceUtils.uploadPhotoToAliyun(picturePath);
	}
}
