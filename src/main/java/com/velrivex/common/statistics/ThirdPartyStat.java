/*
 * Wraps the StatService analytics calls behind one static flag, sInitalized, which initStat sets
 * only when the stored config has third-party stats on and the API environment is neither beta nor
 * devl. Every page, event and resume/pause call returns at once while the flag is false, and page
 * and event calls also need a seven-character id. initStat also starts MyTask, which asks the
 * server whether stats should be on and saves the answer into the config, so that answer decides
 * the check in a later initStat.
 */
package com.velrivex.common.statistics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigIni;
import com.garnefen.circle.Configure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ThirdPartyStat {

    private static boolean sInitalized = false;

    public static void initStat(Context context) {
        // The server query starts before the config check, so it runs even in beta or devl or with
        // stats off; this check reads the config as it stands now.
        new MyTask(context.getApplicationContext()).execute("android",Utils.getAppVersionNoSuffix(context));
        if (!Configure.getConfigInfo(false).boolThirdPartyStatOn || "beta".equals(Configure.getConfigInfo(false).apiEnvironment) || "devl".equals(Configure.getConfigInfo(false).apiEnvironment)) {
            Log.i("wxf","环境：ServiceUtils.BETA_ENVIROMENT");
            return;
        }

        try {
            // Set before the StatService setup calls, so if one of them throws the flag stays true
            // and later calls still reach StatService.
            sInitalized = true;
            String channel = ConfigIni.miniVer;
            // A null or empty channel is sent as "nochannel".
            if(channel == null || channel.length() == 0){
                channel = "nochannel";
            }
            StatService.setAppChannel(context,channel,true);
            StatService.setSessionTimeOut(30);
            StatService.setLogSenderDelayed(0);
            StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 0);
            StatService.setDebugOn(false);

        } catch (Exception e) {
            Log.d("thirdpartytongji", "initStat Exception msg--->" + e.getMessage());
        }
    }

    public static void onPageStart(Context context, String page) {
        // Only page names of exactly seven characters are forwarded; a null page throws here,
        // outside the try.
        if (!sInitalized || page.length() != 7) {
            return;
        }
        try {
            StatService.onPageStart(context, page);
        } catch (Exception e) {
            Log.d("thirdpartytongji", "onPageStart Exception msg--->" + e.getMessage());
        }
    }

    public static void onPageEnd(Context context, String page) {
        if (!sInitalized || page.length() != 7) {
            return;
        }
        try {
            StatService.onPageEnd(context, page);
        } catch (Exception e) {
            Log.d("thirdpartytongji", "onPageEnd Exception msg--->" + e.getMessage());
        }
    }

    public static void onPage(final Context context, final String page) {
        if (!sInitalized || page.length() != 7) {
            return;
        }

        // A failed start is ignored without logging, and the end is still posted below.
        try {
            StatService.onPageStart(context, page);
        } catch (Exception e) {

        }

        // The end is posted to the main looper one second later, so a page recorded this way lasts
        // about 1000 ms whichever thread calls onPage.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    StatService.onPageEnd(context, page);
                } catch (Exception e) {
                    Log.d("thirdpartytongji", "onPageEnd Exception msg--->" + e.getMessage());
                }
            }
        }, 1000);
    }

    public static void onEvent(Context context, String id, String label) {
        if (!sInitalized || id.length() != 7) {
            return;
        }
        try {
            Log.d("thirdpartytongji", "id--->" + id);
            // Each call counts one occurrence of id with the given label.
            StatService.onEvent(context, id, label, 1);
        } catch (Exception e) {
            Log.d("thirdpartytongji", "onEvent Exception msg--->" + e.getMessage());
        }
    }

    public static void onResume(Context context) {
        if (!sInitalized) {
            return;
        }
        try {
            StatService.onResume(context);
        } catch (Exception e) {
            Log.d("thirdpartytongji", "onResume Exception msg--->" + e.getMessage());
        }
    }

    public static void onPause(Context context) {
        if (!sInitalized) {
            return;
        }
        try {
            StatService.onPause(context);
        } catch (Exception e) {
            Log.d("thirdpartytongji", "onPause Exception msg--->" + e.getMessage());
        }
    }


    /**
     * Runs the server query on a background thread and applies the result on the main thread in
     * onPostExecute.
     */
    private static class MyTask extends AsyncTask<String, Void, ThirdStatisticsInfo> {
        private final Context context;

        MyTask(Context context) {
            this.context = context;
        }

        @Override
        protected ThirdStatisticsInfo doInBackground(String ...params) {
            HttpExecutor http = new HttpExecutor();
            // The URL is resolved for the current environment; os_type and app_version, from
            // execute's two arguments, are URL-encoded as UTF-8 before the request.
            String api = "/public/app_tongji.php";
            String url = ServiceUtils.getUrlByEnvironment(api);
            ArrayList<Pair<String,String>> httpParams = new ArrayList<Pair<String,String>>();

            try {
                httpParams.add(new Pair<String, String>("os_type",URLEncoder.encode(params[0],"UTF-8")));
                httpParams.add(new Pair<String, String>("app_version",URLEncoder.encode(params[1],"UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ThirdStatisticsInfo rt = null;

            String result = http.openUrl(url, "GET", httpParams, null, null);
            Log.d("cgfstag","statis api--->"+result);

            if ( !TextUtils.isEmpty(result)) {
                try {

                    JSONQuery jquary = new JSONQuery(result);
                    int resultCode = jquary.getInt("code", -1);

                    // Only a code of 0 yields a result; an empty reply, any other code or a parse
                    // exception returns null, and onPostExecute then changes nothing.
                    if (resultCode == 0) {
                        rt = new ThirdStatisticsInfo();
                        rt.code = resultCode;
                        rt.msg = jquary.getString("message");
                        // Any nonzero value counts as on: 2 gives true, 0 gives false.
                        rt.is_open_baidu_tj = jquary.getInt("data.is_open_baidu_tj") != 0;
                        rt.is_open_qq_bugly = jquary.getInt("data.is_open_qq_bugly") != 0;
                    }
                } catch (Exception ex) {
                }
            }

            return rt;
        }

        @Override
        protected void onPostExecute(ThirdStatisticsInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // In beta or devl a successful reply switches the stat calls off for this process,
                // whatever the flag says.
                if ("beta".equals(Configure.getConfigInfo(false).apiEnvironment) || "devl".equals(Configure.getConfigInfo(false).apiEnvironment)) {
                    sInitalized = false;
                }
                // Only the first flag is kept; it overwrites the config switch and is saved, so
                // the next initStat decides with it.
                Configure.getConfigInfo(false).boolThirdPartyStatOn = result.is_open_baidu_tj;
                Configure.saveConfig(context);
            }
        }
    }

    /**
     * Both switches default to on, but doInBackground sets each one from the reply before
     * returning.
     */
    private static class ThirdStatisticsInfo extends PageDataInfo.ResultMessage {
        public boolean is_open_baidu_tj = true;
        public boolean is_open_qq_bugly = true;
    }
}
