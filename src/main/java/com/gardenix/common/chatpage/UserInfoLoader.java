/*
 * Runs user-info lookups and avatar downloads on a pool of three threads and reports results on
 * the main thread to one static listener. Callers register a listener, then call getUserInfo or
 * getGetLocalIcon. Each task does its blocking work on a pool thread, then posts a callback
 * through a Handler bound to the main looper. The listener is read when that callback runs, not
 * when the task is submitted, so it must still be registered by then.
 */
package com.gardenix.common.chatpage;

import android.os.Handler;
import android.os.Looper;

import com.gardenix.common.mqtt_v2.entity.MQTTChatUser;
import com.gardenix.common.photopicker.DownloadHelper;
import com.gardenix.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户信息获取加载
 *
 *
 */
public class UserInfoLoader {

    public interface NetAccessListener {
        /**
         * 获取到用户信息
         *
         * @param user 获取到用户信息,注意需要判断信息有效性
         */
        void onGetUserInfo(MQTTChatUser user);

        /**
         * 加载到用户头像本地路径
         *
         * @param id       用户Id
         * @param iconPath 用户头像
         */
        void onGetLocalIcon(String id, String iconPath);
    }

    /**
     * Holds one listener only; addNetAccessListener replaces any earlier one.
     */
    static NetAccessListener mNetAccessListener;
    /**
     * At most three lookups or downloads run at once; further submissions wait in the pool's
     * queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    public static void addNetAccessListener(NetAccessListener l) {
        mNetAccessListener = l;
    }

    /**
     * Clears only when l is the current listener, so an older owner removing itself doesn't drop a
     * newer listener.
     */
    public static void removeNetAccessListener(NetAccessListener l) {
        if (mNetAccessListener != null && mNetAccessListener == l) {
            mNetAccessListener = null;
        }
    }

    /**
     * 加载用户信息
     *
     * @param user 只需要传用户ID
     */
    public static void getUserInfo(MQTTChatUser user) {
        executorService.submit(new InfoLoader(user));
    }

    /**
     * 下载用户头像并获取本地路径
     *
     * @param user 需要用户ID和头像地址
     */
    public static void getGetLocalIcon(MQTTChatUser user) {
        executorService.submit(new IconLoader(user));
    }

    static class IconLoader implements Runnable {
        MQTTChatUser user;

        public IconLoader(MQTTChatUser user) {
            super();
            this.user = user;
        }

        @Override
        public void run() {
            DownloadHelper download = new DownloadHelper(Utils.getSdcardPath() + "/XAlien/appdata/user/icon");
            // Downloads user.icon into the icon folder under the sdcard path. The returned path is
            // passed to the listener as is.
            final String icon = download.downloadImageToCache(user.icon);

            Handler mhanler = new Handler(Looper.getMainLooper());
            mhanler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNetAccessListener != null) {
                        mNetAccessListener.onGetLocalIcon(user.id, icon);
                    }
                }
            });
        }
    }

    static class InfoLoader implements Runnable {
        MQTTChatUser user;

        public InfoLoader(MQTTChatUser user) {
            super();
            this.user = user;
        }

        @Override
        public void run() {
            final boolean success = UserDBTools.getUserInfoFormServer(user);
            Handler mhanler = new Handler(Looper.getMainLooper());
            mhanler.post(new Runnable() {
                @Override
                public void run() {
                    // Fires only when the lookup reports success. The same user object that was
                    // passed to getUserInfo is handed back.
                    if (mNetAccessListener != null && success) {
                        mNetAccessListener.onGetUserInfo(user);
                    }
                }
            });
        }
    }
}
