/*
 * Builds JSON request bodies for creating a thread, replying inside a thread and uploading a
 * photo, and sends them through ServiceUtils. It also registers per-item callbacks with the
 * singleton ThreadReleaseManager and SpeakThreadManager. The upload and speak methods reset the
 * manager's flags, clear its stored item list and hand over one new item; the re- variants keep
 * the stored list and set the retry flag instead. Each callback copies the server code and message
 * into its queued item and reports through Event messages, toasts and TongJi counts. Only a result
 * with code 0 clears the manager's progress flag; any failure leaves it set.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.util.Log;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.gardenix.common.circle.SpeakThreadManager.SpeakInfo;
import com.gardenix.common.circle.SpeakThreadManager.SpeakThreadManagerListener;
import com.gardenix.common.circle.ThreadReleaseManager.ReleaseInfo;
import com.gardenix.common.circle.ThreadReleaseManager.ReleaseListener;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo.CreatePost;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.common.serverapi.PageDataInfo.UploadFile;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePageModel {
	/**
	 * Sends a reply with the logged-in user id, circle id, thread id, text and image array, and
	 * returns the server's ResultMessage; it returns null if any put throws, because the request
	 * is then never sent.
	 */
	public static ResultMessage circleSpeaking(int circleId, int mThreadId, String content, JSONArray imgs) {
		ResultMessage postCreatePost = null;
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("user_id", Configure.getLoginUid());
			postJson.put("quan_id", circleId);
			postJson.put("thread_id", mThreadId);
			postJson.put("content", content);
			postJson.put("imgs", imgs);

			postCreatePost = ServiceUtils.postCreateReplyPost(postJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postCreatePost;
	}
	/**
	 * Builds the new-thread body the same way, with type fixed to the string "1", and returns null
	 * when JSON building fails.
	 */
	public static CreatePost releaseThread(String title, String content,
			int circleId, JSONArray imgs) {
		CreatePost postCreatePost = null;
		JSONObject postJson = new JSONObject();
		try {
			postJson.put("user_id", Configure.getLoginUid());
			postJson.put("quan_id", circleId);
			postJson.put("title", title);
			postJson.put("content", content);
			postJson.put("type", "1");
			postJson.put("imgs", imgs);

			postCreatePost = ServiceUtils.postCreatePost(postJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postCreatePost;
	}
	/**
	 * Wraps the single picture path in a one-element list for postUserPortfolioV2, passing null as
	 * its third argument.
	 */
	public static UploadFile uploadPostsPhotos(String picturePath) {
		JSONObject postJson = new JSONObject();
        // A failed put here is only logged, so the upload still goes out with an empty JSON body.
        try {
			postJson.put("uid", Configure.getLoginUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        ArrayList<String> mFiles = new ArrayList<String>();
        mFiles.add(picturePath);
        UploadFile result = ServiceUtils.postUserPortfolioV2(
                postJson, mFiles, null);
		return result;
	}
	
	/**
	 * Starts a fresh thread post: the given fields go into a new ReleaseInfo, and a listener is
	 * registered for every entry the manager then holds.
	 */
	public static void uploadThread(final Context context ,String title, String content,
			int circleId, String [] imgs) {
		final ReleaseInfo info = new ReleaseInfo();
		info.title = title;
		info.content = content;
		info.mCircleId = circleId;
		info.imgs = imgs;
		// Order matters: these flags mark a first attempt that is not stopped and is in progress,
		// and they are set before any listener exists.
		ThreadReleaseManager.getInstance().setReThreadRelease(false);
		ThreadReleaseManager.getInstance().setStop(false);
		ThreadReleaseManager.getInstance().setIsprogress(true);
		// Earlier entries are cleared so a previous post's items are not registered again
		// alongside the new one; the null and size check only guards the clear.
		if (ThreadReleaseManager.getInstance().getReleaseInfo() != null
				&& ThreadReleaseManager.getInstance().getReleaseInfo().size() > 0) {
			ThreadReleaseManager.getInstance().getReleaseInfo().clear();
		}
		ThreadReleaseManager.getInstance().setReleaseInfo(info);
		ArrayList<ReleaseInfo> mArrayListInfo = ThreadReleaseManager.getInstance().getReleaseInfo();
		if (mArrayListInfo != null && mArrayListInfo.size() > 0) {
			for (int i = 0; i < mArrayListInfo.size(); i++) {
				final ReleaseInfo info2 = mArrayListInfo.get(i);
				// Each entry is captured as final so its callbacks write results into that same
				// object, which is then the payload of every event sent for it.
				ThreadReleaseManager.getInstance().setOnReleaseListener(info2,
						new ReleaseListener() {

							@Override
							public void onReleaseProgress(int total, int releSize) {
								// Only releSize is forwarded, not total, so receivers get the
								// amount done together with the item it belongs to.
								Event.sendEvent(EventId.THREAD_SEND_LOADING, releSize,info2);
							}

							@Override
							public void onReleaseFinish(CreatePost result) {
								// A non-null result has its code and msg copied onto the item, so
								// later event receivers can read the outcome from it.
								if (result != null) { // 有返回值
									info2.code = result.code;
									info2.message = result.msg;
									// Code 0 is the only success path, and the only place the
									// progress flag is cleared before the note list refresh event
									// goes out.
									if (result.code == 0) {// 发表成功
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子成功);
										Log.i("lwjTag", "圈子首页／圈子主页／发帖帖子成功");
										DialogUtils.showToast(context, "发布成功", 0,
												1);
										ThreadReleaseManager.getInstance().setIsprogress(false);
										Event.sendEvent(
												EventId.REFRESH_CIRCLE_NOTE_LIST,
												info2);
									} else { // 发表失败
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
										Log.i("lwjTag", "圈子首页／圈子主页／发帖帖子失败");
										DialogUtils.showToast(context, result.msg,
												0, 0);
										Event.sendEvent(
												EventId.THREAD_SEND_FINISH_FAIL,
												info2);
									}
								} else { // 无返回数据
									TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
									Log.i("lwjTag", "圈子首页／圈子主页／发帖帖子失败");
									DialogUtils.showToast(context, "发布失败", 0, 0);
									info2.code = -1;
									info2.message = "发布失败";
									Event.sendEvent(
											EventId.THREAD_SEND_FINISH_FAIL,
											info2);
								}
							}
						});

			}
		}
	}
	
	/**
	 * Retries with whatever items the manager still holds, setting the retry flag instead of
	 * clearing the list; if the list is null or empty, the flags still change but no listener is
	 * registered. The callbacks behave exactly as in uploadThread.
	 */
	public static void reUploadThread(final Context context) {
		ThreadReleaseManager.getInstance().setReThreadRelease(true);
		ThreadReleaseManager.getInstance().setStop(false);
		ThreadReleaseManager.getInstance().setIsprogress(true);
		ArrayList<ReleaseInfo> mArrayListInfo = ThreadReleaseManager.getInstance().getReleaseInfo();
		if (mArrayListInfo != null && mArrayListInfo.size() > 0) {
			for (int i = 0; i < mArrayListInfo.size(); i++) {
				final ReleaseInfo info = mArrayListInfo.get(i);
				ThreadReleaseManager.getInstance().setOnReleaseListener(info,
						new ReleaseListener() {

							@Override
							public void onReleaseProgress(int total, int releSize) {
								Event.sendEvent(EventId.THREAD_SEND_LOADING, releSize,info);
							}

							@Override
							public void onReleaseFinish(CreatePost result) {
								if (result != null) { // 有返回值
									info.code = result.code;
									info.message = result.msg;
									if (result.code == 0) {// 发表成功
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子成功);
										Log.i("lwjTag", "圈子首页／圈子主页／发帖帖子成功");
										DialogUtils.showToast(context, "发布成功", 0,
												1);
										ThreadReleaseManager.getInstance().setIsprogress(false);
										Event.sendEvent(
												EventId.REFRESH_CIRCLE_NOTE_LIST,
												info);
									} else { // 发表失败
										TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
										Log.i("lwjTag", "圈子首页／圈子主页／发帖帖子失败");
										DialogUtils.showToast(context, result.msg,
												0, 0);
										Event.sendEvent(
												EventId.THREAD_SEND_FINISH_FAIL,
												info);
									}
								} else { // 无返回数据
									TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
									Log.i("lwjTag", "圈子首页／圈子主页／发帖帖子失败");
									DialogUtils.showToast(context, "发布失败", 0, 0);
									info.code = -1;
									info.message = "发布失败";
									Event.sendEvent(
											EventId.THREAD_SEND_FINISH_FAIL,
											info);
								}
							}
						});

			}
		}
	}
	
	/**
	 * Starts a fresh reply: it fills a SpeakInfo, resets SpeakThreadManager's flags, clears its
	 * old items and registers a listener per held item. It reports through SPEAK_LOADING,
	 * REFRESH_CIRCLE_SPEAKING and SPEAK_FINISH.
	 */
	public static void speakThread(final Context context,  int threadId,  int circleId,  String content,final String []imgs) {
		SpeakInfo info = new SpeakInfo();
		info.mThreadId = threadId;
		info.mCircleId = circleId;
		info.content = content;
		info.imgs = imgs;
		SpeakThreadManager.getInstance().setReSpeakThread(false);
		SpeakThreadManager.getInstance().setIstop(false);
		SpeakThreadManager.getInstance().setIsprogress(true);
		if (SpeakThreadManager.getInstance().getSpeakInfos()!=null&&
				SpeakThreadManager.getInstance().getSpeakInfos().size()>0) {
			SpeakThreadManager.getInstance().getSpeakInfos().clear();
		}
		SpeakThreadManager.getInstance().setSpeakInfos(info);
		ArrayList<SpeakInfo> mInfos = SpeakThreadManager.getInstance().getSpeakInfos();
		if (mInfos != null && mInfos.size()>0) {
			for (int i = 0;i<mInfos.size();i++) {
				final SpeakInfo mInfo = mInfos.get(i);
				// mInfo is the queued SpeakInfo, while the callback parameter named info is the
				// server's ResultMessage; the two are different objects.
				SpeakThreadManager.getInstance().setSpeakThreadManagerListener(mInfo,new SpeakThreadManagerListener() {
					
					@Override
					public void speakOnprogress(int total, int progressSize) {
						Event.sendEvent(EventId.SPEAK_LOADING, progressSize,mInfo);
					}
					
					@Override
					public void speakFinish(ResultMessage info) {
						if (info != null) { // 有返回值
							mInfo.code = info.code;
							mInfo.message = info.msg;
							// Success clears the progress flag first, then counts, shows a toast
							// and asks listeners to refresh the speaking list with this item.
							if (info.code == 0) {// 发表成功
								SpeakThreadManager.getInstance().setIsprogress(false);
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布成功);
								DialogUtils.showToast(context, "发布成功", 0,
										1);
								Event.sendEvent(
										EventId.REFRESH_CIRCLE_SPEAKING,
										mInfo);
							} else { // 发表失败
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
								DialogUtils.showToast(context, info.msg,
										0, 0);
								Event.sendEvent(
										EventId.SPEAK_FINISH,
										mInfo);
							}
						} else { // 无返回数据
							TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
							DialogUtils.showToast(context, "发布失败", 0, 0);
							mInfo.code = -1;
							mInfo.message = "发布失败";
							Event.sendEvent(
									EventId.SPEAK_FINISH,
									mInfo);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Retries the replies still held by SpeakThreadManager with the retry flag set, using the same
	 * callback handling as speakThread; nothing is registered when the list is null or empty.
	 */
	public static void reSpeakThread(final Context context) {
		SpeakThreadManager.getInstance().setReSpeakThread(true);
		SpeakThreadManager.getInstance().setIstop(false);
		SpeakThreadManager.getInstance().setIsprogress(true);
		ArrayList<SpeakInfo> mInfos = SpeakThreadManager.getInstance().getSpeakInfos();
		if (mInfos != null && mInfos.size()>0) {
			for (int i = 0;i<mInfos.size();i++) {
				final SpeakInfo mInfo = mInfos.get(i);
				SpeakThreadManager.getInstance().setSpeakThreadManagerListener(mInfo,new SpeakThreadManagerListener() {
					
					@Override
					public void speakOnprogress(int total, int progressSize) {
						Event.sendEvent(EventId.SPEAK_LOADING, progressSize,mInfo);
					}
					
					@Override
					public void speakFinish(ResultMessage info) {
						if (info != null) { // 有返回值
							mInfo.code = info.code;
							mInfo.message = info.msg;
							if (info.code == 0) {// 发表成功
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布成功);
								DialogUtils.showToast(context, "发布成功", 0,
										1);
								// Here the progress flag is cleared after the toast rather than
								// before, which makes no difference since both run in the same
								// callback.
								SpeakThreadManager.getInstance().setIsprogress(false);
								Event.sendEvent(
										EventId.REFRESH_CIRCLE_SPEAKING,
										mInfo);
							} else { // 发表失败
								TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
								DialogUtils.showToast(context, info.msg,
										0, 0);
								Event.sendEvent(
										EventId.SPEAK_FINISH,
										mInfo);
							}
						} else { // 无返回数据
							TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
							DialogUtils.showToast(context, "发布失败", 0, 0);
							mInfo.code = -1;
							mInfo.message = "发布失败";
							Event.sendEvent(
									EventId.SPEAK_FINISH,
									mInfo);
						}
					}
				});
			}
		}
	}
	
	
}
