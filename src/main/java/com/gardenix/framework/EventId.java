package com.gardenix.framework;

/**
 * Ids passed to Event.sendEvent. The ordinal of every later entry changes when an entry is
 * inserted or removed, so add new ids at the end if ordinals are stored anywhere.
 */
public enum EventId {
	BROADCAST, // 广播
    TTPAYFINISH,
    TTCOMMENTFINISH,//评论结束更新数据
    TT_CANCEL_ORDER_FINISH,
    TT_HIRE_FINISH,
    TT_CHECK_MSG_FINISH,
    TT_DELETE_ORDER_FINISH,
    TT_ORDER_CREATED,
    POST_FAVORITE_SELLER_FINISH,//偶像CCB关注取消同步
    POST_FAVORITE_SERVICE_FINISH,//服务CCB关注取消同步
    REFRESH_AFTER_NEW_OPUS,//刷新主页列表
    REFRESH_AFTER_DELETE_OPUS,
    REFRESH_AFTER_EDIT_USER,
    REFRESH_AFTER_EDIT_IMAGE,//刷新头像
    REFRESH_AFTER_EDIT_TAG,//刷新标签
    REFRESH_AFTER_CMT,//刷新评论CMT按钮
    REFRESH_FRIEND_OPUS,//刷新关注列表
    POST_OPUS,//发布主题进度
    POST_OPUS_ING,
    REFRESH_FOLLOW_STATE,//偶像刷新关注按钮事件//刷新主题关注按钮事件
    REFRESH_MYPAGE_SHOWCOUNT,//刷新主页吱声数
    REFRESH_MYPAGE_FANSCOUNT,//刷新主页粉丝数
    REFRESH_AFTER_EDIT_FOLLOW,
    REFRESH_MYPAGE,//刷新主页
    AFTER_EDITSIGN,//编辑资料 编辑个人签名
    AFTER_EDITNICKNAME,//编辑资料 编辑昵称
    AFTER_EDITSEX,
    AFTER_EDITCITY,//编辑资料 编辑城市
    AFTER_EDITBIRTHDAY,
    REFRESH_CCB,//刷新CCB 刷新偶像CCB 刷新服务CCB
    REFRESH_BINDMOBILE,
    REFRESH_CIRCLE_NOTE_LIST,//刷新话题列表
    DELETE_NOTE_REFRESH_NOTE_LIST,//删除话题
    REFRESH_CIRCLE_LIST,//刷新话题圈列表事件
    REFRESH_CIRCLE_SPEAKING,
    JOIN_REFRESH_CIRCLE,
    QUIT_REFRESH_CIRCLE,
    REFRESH_CIRCLE_MEMBER_LIST,//刷新话题圈成员列表事件
    GET_TAG,//标签返回事件
    CREATE_ROOM_FINISH,//创建聊天房间事件
    CHANNEL_CHANGE_FINISH,
    POSTS_TO_TOP,
    POSTS_TO_COLLECT,
    REFRESH_RELEASE_TOPIC,//刷新发表话题按钮
    CLEAR_AND_QUIT,
    SET_PICK_PIC,//设置是否能选择图片
    SET_UNPICK_PIC,//设置是否能选择图片
    CHOOSE_SEX_TXT,//选择性别
    SET_NEXT_ONE,//切换
    CHAT_UI_ADD_MSG,//同步CHAT
    WX_GET_INFO,//微信获取info
    QQ_GET_INFO,//qq获取info
    WEIBO_SHARE_FINISH,//微博分享完成回调
    REFRESH_NEAR_PERSON,//刷新附近的人
    TAG_ADD_DEL,//添加删除标签
    AUTH_FAIL,//auth fail
    THREAD_SEND_LOADING,
    THREAD_SEND_FINISH_FAIL,
    SPEAK_LOADING,//吱声loading
    SPEAK_FINISH,
    CIRCLE_SET_TOP_REFRESH,
    ALLOW_ADD_DEL_PICK,
    CIRCLE_SELECTE_IAMGE,//话题圈 选择图片
}
