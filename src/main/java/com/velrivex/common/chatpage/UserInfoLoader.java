/*
 * Runs user lookups, group lookups and icon downloads on a pool of three background threads and
 * reports the results to listeners on the main thread. A caller registers a NetAccessListener,
 * then passes an MQTTChatUser to one of the get methods. The task does its work off the main
 * thread and posts the callback through a Handler bound to the main looper. Listeners are kept in
 * one static list shared by every task.
 */
package com.velrivex.common.chatpage;

import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.photopicker.DownloadHelper;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserInfoLoader {
    /**
     * A listener is added at most once. Each callback goes to the listeners present when the
     * posted runnable runs on the main thread.
     */
    private static ArrayList<NetAccessListener> mNetAccessListenerList = new ArrayList<>();
    /**
     * At most three tasks run at the same time; later submissions wait in the pool's queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);
    
    public static void addNetAccessListener(NetAccessListener listener) {
        if (mNetAccessListenerList != null && !mNetAccessListenerList.contains(listener)) {
            mNetAccessListenerList.add(listener);
        }
    }

    public static void removeNetAccessListener(NetAccessListener listener) {
        if (mNetAccessListenerList != null && mNetAccessListenerList.contains(listener)) {
            mNetAccessListenerList.remove(listener);
        }
    }
    
    public static void getUserInfo(MQTTChatUser user) {
        executorService.submit(new InfoLoader(user));
    }
    
    public static void getGroupInfo(MQTTChatUser user) {
        executorService.submit(new GroupInfoLoader(user));
    }
    
    public static void getGetLocalIcon(MQTTChatUser user) {
        executorService.submit(new IconLoader(user));
    }
    
    private static class IconLoader implements Runnable {
        MQTTChatUser user;

        public IconLoader(MQTTChatUser user) {
            this.user = user;
        }
        
        @Override
        public void run() {
            // Downloads user.icon into a cache folder under the storage path and reports the path
            // it returns, together with the user id, to each listener.
            DownloadHelper download = new DownloadHelper(Utils.getSdcardPath() + "/XAlien/appdata/user" + "/icon");
            final String icon = download.downloadImageToCache(user.icon);
            Handler mhanler = new Handler(Looper.getMainLooper());
            mhanler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNetAccessListenerList != null && mNetAccessListenerList.size() > 0) {
                        for(NetAccessListener listener : mNetAccessListenerList){
                            listener.onGetLocalIcon(user.id,icon);
                        }
                    }
                }
            });
        }
    }
    
    private static class GroupInfoLoader implements Runnable {
        MQTTChatUser user;

        public GroupInfoLoader(MQTTChatUser user) {
            this.user = user;
        }
        
        @Override
        public void run() {
            // On success the same user object passed to getGroupInfo goes to each listener through
            // onGetUserInfo; on failure nothing is reported.
            final boolean success = UserDBTools.getGroupInfoFormServer(user);
            Handler mhanler = new Handler(Looper.getMainLooper());
            mhanler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNetAccessListenerList != null && mNetAccessListenerList.size() > 0) {
                        if(success){
                            for(NetAccessListener listener : mNetAccessListenerList){
                                listener.onGetUserInfo(user);
                            }
                        }
                    }
                }
            });
        }
    }
    
    private static class InfoLoader implements Runnable {
        MQTTChatUser user;

        public InfoLoader(MQTTChatUser user) {
            this.user = user;
        }
        
        @Override
        public void run() {
            // On success the same user object passed to getUserInfo goes to the listeners; a
            // failed lookup produces no callback.
            final boolean success = UserDBTools.getUserInfoFormServer(user);
            Handler mhanler = new Handler(Looper.getMainLooper());
            mhanler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNetAccessListenerList != null && mNetAccessListenerList.size() > 0) {
                        if(success){
                            for(NetAccessListener listener : mNetAccessListenerList){
                                listener.onGetUserInfo(user);
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * onGetUserInfo serves both user and group lookups. onGetLocalIcon receives the user id and
     * the path returned by the icon download.
     */
    public static interface NetAccessListener {
        void onGetUserInfo(MQTTChatUser user);
        
        void onGetLocalIcon(String id,String iconPath);
    }
}
