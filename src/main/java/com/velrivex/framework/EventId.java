package com.velrivex.framework;

/**
 * Ids passed to Event.sendEvent. What the params array holds for each id is agreed between the
 * sender and its listeners, not here.
 */
public enum EventId {

	/**
	 * Inserting a constant shifts ordinal() for every constant after it, so append new ids at the
	 * end if ordinals are stored or compared anywhere.
	 */
	BROADCAST,
	
	TTPAYFINISH, // 发起淘帖支付
	TTCOMMENTFINISH, // 评论托托淘帖成功
	TT_CANCEL_ORDER_FINISH, // 取消接单
	TT_HIRE_FINISH, // 是否已经雇佣
	TT_CHECK_MSG_FINISH, // 接单后，查看消息
	TT_DELETE_ORDER_FINISH, // 删除接单
	TT_ORDER_CREATED, // 生成淘帖订单
	POST_FAVORITE_SELLER_FINISH,
	POST_FAVORITE_SERVICE_FINISH,
	
	//创建图圈动态刷新
	REFRESH_AFTER_NEW_OPUS,
	//删除图赞刷新
	REFRESH_AFTER_DELETE_OPUS,
	//删除图赞评论刷新
	REFRESH_AFTER_DELETE_OPUS_CMT,
	//编辑名字刷新
	REFRESH_AFTER_EDIT_USER,
	//编辑头像刷新
	REFRESH_AFTER_EDIT_IMAGE,
	//编辑及创建，删除，分组，标签刷新
	REFRESH_AFTER_EDIT_TAG,
	//评论点赞刷新
	REFRESH_AFTER_CMT,
	//评论点赞刷新
	REFRESH_AFTER_LIKE,
	//刷新好友动态
	REFRESH_FRIEND_OPUS,
	//视频发布动态 start
	POST_OPUS,
	POST_OPUS_1,
	POST_OPUS_ING,
	//视频发布动态 end
	
	//刷新关注状态
	REFRESH_FOLLOW_STATE,

	//刷新个人中心图书数
	REFRESH_MYPAGE_SHOWCOUNT,
	//刷新个人中心关注数
	REFRESH_MYPAGE_FANSCOUNT,
	//编辑关注刷新
	REFRESH_AFTER_EDIT_FOLLOW,
	REFRESH_MYPAGE,
	
	AFTER_EDITSIGN,
	
	AFTER_EDITNICKNAME,
	
	AFTER_EDITSEX,
	
	AFTER_EDITCITY,
	
	AFTER_EDITBIRTHDAY,
	
	//刷新首页餐吧余额
	REFRESH_CCB,
	
	REFRESH_BINDMOBILE,
	
	//关注／拉黑
	AFTER_BLACK_CHANGED,
	//移除该粉丝
	AFTER_REMOVE_FANS,
	
	//已取消投稿
	AFTER_CANCEL_PUBLISH,
	
	REFRESH_CIRCLE_NOTE_LIST,
	
	DELETE_NOTE_REFRESH_NOTE_LIST,
	
	REFRESH_CIRCLE_LIST,
	
	REFRESH_CIRCLE_SPEAKING,
	
	JOIN_REFRESH_CIRCLE,
	
	QUIT_REFRESH_CIRCLE,
	
	REFRESH_CIRCLE_MEMBER_LIST,
	
	REFRESH_CIRCLE_SUMMARY,
	
	GET_TAG,
	
	CREATE_ROOM_FINISH, //创建圈聊
	
	CHANNEL_CHANGE_FINISH,// chat_item active 外部改变构造
	
	POSTS_TO_TOP, //置顶
	POSTS_TO_COLLECT, //收藏
	
	REFRESH_RELEASE_TOPIC,
	
	CLEAR_AND_QUIT,
	
	SET_PICK_PIC, // 切换影像头
	SET_UNPICK_PIC,
	CHOOSE_SEX_TXT,
	
	SET_NEXT_ONE, //对自己视频有兴趣状态之后切换
	CHAT_UI_ADD_MSG,
	
	WX_GET_INFO,
	QQ_GET_INFO,
	WEIBO_SHARE_FINISH,
	
	REFRESH_NEAR_PERSON,
	
	TAG_ADD_DEL,

	AUTH_FAIL,//登录屏蔽
	
	THREAD_SEND_LOADING, //初始化一个loading 实例
	THREAD_SEND_FINISH_FAIL, //话题发送完成
	SPEAK_LOADING,
	SPEAK_FINISH,
	
	CIRCLE_SET_TOP_REFRESH, //设置置顶
	
	ALLOW_ADD_DEL_PICK,
	
	CIRCLE_SELECTE_IAMGE,
	
	SEND_TO_MYTAG,
	
	REFRESH_MANAGE_TAG, //选好标签后更新
	
	DO_SHARE_FRIEND_SHOW,
	
	MODIFY_CIRCLE_NAME, //修改圈子名称后
	MODIFY_CIRCLE_TPYE, //修改圈子类型后
	MODIFY_CIRCLE_ICON, //修改圈子头像后
	MODIFY_CIRCLE_COVER, //修改圈子封面
	EDIT_SYSTEM_MSG,
	EDIT_CIRCLE_MSG,
	
	REQ_QUIT_CIRCLE_CHAT, // 请求向服务端，退出图圈
	REQ_REMOVE_CIRCLE_CHAT, //请求向服务端，解散图圈
	RELEASE_ADD_THREAD_LIST, //请求更新圈子详情  word_item
	
	CREATE_CIRCLE_CHAT_SUCCESS, // 圈聊创建完成后的回调
	
	GROUP_CHAT_CHANGED, // 圈聊信息更新事件

	// 新版页面（嵌入版圈子）
	CLOSE_VIDEOPLAY, // 关闭视频播放、剪辑
	ADD_FOLLOW, // 关注了某人：params 为 "follow" 与用户id
	CANCEL_FOLLOW, // 取消关注：params 为 "none" 与用户id
	BACK_TO_FRONT, // 从后台回到前台
	ACTIVITY_OUTSIDE_CAMERA_RESULT, // 活动页用外部相机拍的照片
	ACTIVITY_OPUS_POST, // 活动里发布了作品
}
