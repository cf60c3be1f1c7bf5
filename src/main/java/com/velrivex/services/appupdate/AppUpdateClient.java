/*
 * Asks a server on a background thread whether a newer app version exists, then prompts for,
 * downloads and installs it according to the server's update type. checkUpdate runs
 * checkUpdateProc on a worker thread, which posts queryUpdate to the main thread. queryUpdate
 * either offers to install an already downloaded file, shows an update dialog, or downloads
 * silently. downloadApk starts AppUpdateService through BaseClient. The service reports back by
 * name through onCall, which callHandler handles on the main thread, ending in installApk after a
 * package and signature check. mType, mApkUrl and mApkFile are set during the check and prompt and
 * are reused by the progress and retry paths.
 */
package com.velrivex.services.appupdate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.CustomUpdateAlertDialog;
import com.velrivex.framework.service.BaseClient;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.SharedPreferencesUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppInfo;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;

public class AppUpdateClient extends BaseClient {
    /**
     * mType is copied straight from the server's update_type, so any other nonzero value acts like
     * ADVISE: isForce, isSilent and needProgress are all false for it.
     */
    private static final int ADVISE = 1; // 推荐升级，弹窗有确定、跳过
    private static final int FORCE = 2; // 强制升级，弹窗下载进度，下载完成后自动安装
    private static final int SILENTADVISE = 3; // 推荐升级，wifi下默默下载，流量下有确定、跳过
    private static final int SILENTFORCE = 4; // 强制升级，wifi下默默下载，流量下弹窗下载进度，下载完成后自动安装

    /**
     * Same context as the base class's field, which this one hides.
     */
    private Context mContext;
    /**
     * mApkUrl and mApkFile are set by queryUpdate and reused by the retry button after a failed
     * download.
     */
    private String mApkUrl;
    private String mApkFile;
    private boolean mIsManualOp;
    private OnCheckUpdateListener mOnCheckUpdateListener;
    private int mType = ADVISE;
    /**
     * Non-null only while a download progress dialog is showing.
     */
    private ProgressDialog mProgressDialog;
    private String mTitle;
    private String[] mUpdateContant;

    public AppUpdateClient(Context context) {
        super(context, AppUpdateService.class);
        mContext = context;
    }

    @Override
    protected Bundle onCall(final String function, final Bundle bundle) {
        // The service's call can arrive off the main thread, so dialog work is posted to the main
        // looper and the reply to the service is always null.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callHandler(function, bundle);
            }
        });
        return null;
    }

    private void callHandler(String function, Bundle bundle) {
        if (function != null) {

            if (function.equals("setProgress")) {
                // Creates the dialog if none is showing and this download needs one, e.g.
                // SILENTFORCE on mobile data; bundle must be non-null in this branch.
                if (needProgress() && mProgressDialog == null) {
                    showProgressDlg();
                }
                if (mProgressDialog != null) {
                    // Progress is a whole percentage, so 42 gives a message ending in 42%.
                    int progress = bundle.getInt("progress");
                    mProgressDialog.setMessage("正在下载更新,已下载 " + progress
                            + "%...");
                }

            } else if (function.equals("onFinishDownload")) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // Expects a non-null bundle with a success flag and, on success, the saved file
                // path.
                boolean success = bundle.getBoolean("success");
                if (success) {
                    final String apk = bundle.getString("apkFile");
                    if (apk != null) {

                        // When a progress dialog was required (forced and not silent), the app
                        // exits after handing the file to the installer; otherwise it keeps
                        // running.
                        if (needProgress()) {
                            installApk(apk);
                            AppContext.exit();

                        } else {
                            installApk(apk);

                        }

                    }
                } else if (!isSilent()) {
                    // Only non-silent downloads get a retry prompt; a silent failure shows nothing
                    // here.
                    final CustomAlertDialog alertDialog = new CustomAlertDialog(
                            mContext);
                    alertDialog.setCanceledOnTouchOutside(false);
                    // An empty back-key handler keeps the dialog open when back is pressed.
                    alertDialog.setonBackKeyListener(new CustomAlertDialog.onBackKeyListener() {

                        @Override
                        public void onBack() {

                        }
                    });
                    alertDialog.setText("", "更新下载失败，是否重试？");
                    // Forced updates offer exit instead of cancel, so the app cannot be used
                    // without the update.
                    if (isForce()) {
                        alertDialog.setNegativeButton("退出",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppContext.exit();
                                    }
                                });
                    } else {
                        alertDialog.setNegativeButton("取消",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }
                    alertDialog.setPositiveButton("重试",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // Retries with the URL and path saved by queryUpdate.
                                    downloadApk(mApkUrl, mApkFile);
                                }
                            });
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    protected void onServiceConnected() {
        PLog.out("onServiceConnected");
    }

    @Override
    protected void onServiceDisconnected() {
        PLog.out("onServiceDisconnected");
    }

    public void setManualOp(boolean manual) {
        this.mIsManualOp = manual;
    }

    public void setOnCheckFinishListener(final OnCheckUpdateListener l) {
        mOnCheckUpdateListener = l;
    }

    /**
     * Returns at once; each call runs the request on a new worker thread.
     */
    public void checkUpdate() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdateProc();
            }
        });
        thread.start();

    }

    /**
     * Runs on the worker thread. It sends the OS type and the current version name, parses the
     * reply, posts the prompt to the main looper when an update exists, and reports to the
     * listener on the main looper.
     */
    @SuppressWarnings("unused")
    private void checkUpdateProc() {
        HttpExecutor http = new HttpExecutor();
        String url = "/public/app_update.php";
        String urlByEnvironment = ServiceUtils.getUrlByEnvironment(url);
        boolean success = false;
        boolean hasUpdate = false;

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("os_type", URLEncoder
                .encode("android")));
        params.add(new Pair<String, String>("app_version", URLEncoder
                .encode(getAppVersion(mContext))));

        String result = http.openUrl(urlByEnvironment, "GET", params, null,
                null);
        Log.d("cgfstag","appUpdate--->"+result);
        if (!TextUtils.isEmpty(result)) {
            // Parsing errors are swallowed, so the flags keep what was set before the failure;
            // e.g. code 0 followed by a bad details array reports success with no update.
            try {
                JSONQuery jquary = new JSONQuery(result);
                // A missing code reads as -1, so only an explicit 0 counts as a successful check.
                int code = jquary.getInt("code", -1);
                if (code == 0) {
                    success = true;
                    // An update_type of 0 means no update; any other value becomes mType.
                    int update = jquary.getInt("data.update_type");
                    if (update != 0) {
                        String version = jquary.getString("data.version");
                        final String appUrl = jquary.getString("data.download_url");
                        final String title = jquary.getString("message");
                        JSONArray details  = jquary.getJSONArray("data.details");
                        // Each details entry becomes one line of the update text.
                        final int len = details.length();
                        final String msg[] = new String[len];
                        for(int i=0; i<len; i++) {
                            msg[i] = details.get(i).toString();
                        }

                        SharedPreferencesUtils
                                .getPrefString(mContext, "missVersion", "");
                        // Without a download URL or version there is nothing to fetch, so the
                        // method ends here.
                        if (TextUtils.isEmpty(appUrl)
                                || TextUtils.isEmpty(version)) {
                            return;
                        }
                        hasUpdate = true;
                        mType = update;
                        AppInfo.hasAppUpdate = true;
                        final String ver = version;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                queryUpdate(title, appUrl, msg, ver, mType);
                            }
                        });

                    }

                }

            } catch (Exception e) {
            }

        }

        // Worked example: an empty reply gives (false, false); code 0 with update_type 0 gives
        // (true, false).
        if (mOnCheckUpdateListener != null) {
            final boolean checkSuccess = success;
            final boolean hasNewVersion = hasUpdate;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mOnCheckUpdateListener.onCheckFinish(checkSuccess,
                            hasNewVersion);
                }
            });
        }

    }

    /**
     * Accepts the file only if it parses as a package with at least one activity, has this app's
     * package name and is signed like the installed app.
     */
    private boolean checkApk(String apkFile) {
        boolean result = true;

        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);

        if (info == null || info.activities == null
                || info.activities.length <= 0) {
            result = false;
        } else if (!mContext.getPackageName().equals(info.packageName)
                || !hasSameSignatures(pm, info.signatures)) {
            result = false;
        }

        return result;
    }

    /**
     * Compares signatures as sets, so order does not matter: installed {A, B} matches archive {B,
     * A}, but {A} does not match {A, B}. Missing or empty signatures on either side fail.
     */
    private boolean hasSameSignatures(PackageManager pm, Signature[] archiveSignatures) {
        if (archiveSignatures == null || archiveSignatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null
                    || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getApkDir() {
        return Utils.getSdcardPath() + "/XAlien/appdata/update";
    }

    /**
     * Joins the version with dots removed and the URL's last path segment; e.g. version 2.3.1 and
     * a URL ending in /app.apk give the update directory plus /231_app.apk. Returns null when
     * either input is null or the URL has no slash.
     */
    private String getApkFile(String version, String apkUrl) {
        String apkFile = null;

        if (apkUrl != null && version != null) {
            int pos = apkUrl.lastIndexOf('/');
            if (pos != -1) {
                apkFile = apkUrl.substring(pos + 1);
            }

            if (apkFile != null) {
                apkFile = getApkDir() + "/" + version.replace(".", "") + "_"
                        + apkFile;
            }
        }

        return apkFile;
    }

    /**
     * Runs on the main thread and chooses between installing an already downloaded file,
     * prompting, or downloading silently.
     */
    private void queryUpdate(final String title, final String appUrl, String[] msg,
                               final String version, final int type) {
        boolean isExisted = false;

        final String file = getApkFile(version, appUrl);

        if (file != null) {
            File f = new File(file);
            if (f.exists()) {
                isExisted = true;
            }
        }

        // Falls back to a single default line when no detail text is given.
        if (msg == null) {
            msg = new String[] { "发现新版本，是否立即更新？" };
        }

        mTitle = title;
        mUpdateContant = msg;
        mApkUrl = appUrl;
        // The download target gets an .apk suffix when the derived name does not already end in
        // apk.
        mApkFile = file.endsWith("apk") ? file : file + ".apk";

        // A file already at the derived path skips the download and goes straight to the install
        // prompt.
        if (isExisted) {
            queryInstall(file, version, title, msg);
        } else if (!isSilent()) {
            final CustomUpdateAlertDialog dialog = new CustomUpdateAlertDialog(
                    mContext);
            dialog.setVersionCode("V" + version);
            dialog.setText(title, msg);
            dialog.setCanceledOnTouchOutside(false);
            // For forced updates, leaving the dialog with back exits the app.
            dialog.setonBackKeyListener(new CustomUpdateAlertDialog.onBackKeyListener() {
                @Override
                public void onBack() {
                    dialog.dismiss();
                    if (isForce()) {
                        AppContext.exit();
                    }
                }
            });
            dialog.setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadApk(mApkUrl, mApkFile);
                    dialog.dismiss();
                }
            });
            // Only non-forced types get a skip button.
            if (!isForce()) {
                dialog.setNegativeButton("跳过", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();


        } else {
            // wifi下静默下载
            downloadApk(mApkUrl, mApkFile);
        }
    }

    /**
     * Replaces any existing progress dialog. Touching outside does not dismiss it, while
     * cancelling it shows a toast with the app name and exits the app.
     */
    private void showProgressDlg() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在下载更新,已下载0%...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.app_name)
                                + "正在后台下载", Toast.LENGTH_SHORT).show();
                AppContext.exit();
            }
        });
        mProgressDialog.show();

    }

    /**
     * Install prompt for a file already on disk, with the same forced-update rules as the download
     * prompt.
     */
    private void queryInstall(final String apkFile,
                                final String version, String title, String[] msg) {
        final CustomUpdateAlertDialog dialog = new CustomUpdateAlertDialog(mContext);
        dialog.setVersionCode("V" + version);

        dialog.setText(title, msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setonBackKeyListener(new CustomUpdateAlertDialog.onBackKeyListener() {
            @Override
            public void onBack() {
                dialog.dismiss();
                if (isForce()) {
                    // 如果是强制更新 就退出程序
                    AppContext.exit();
                }
            }
        });


        dialog.setPositiveButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forced updates exit after starting the installer; otherwise the dialog stays up.
                installApk(apkFile);
                if(isForce()){
                    AppContext.exit();
                }else{
                    dialog.show();
                }

            }
        });
        if (!isForce()) {
            dialog.setNegativeButton("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Returns the installed version name, or null when the package info cannot be read.
     */
    private String getAppVersion(Context context) {
        String version = null;

        PackageManager pm = context.getPackageManager();

        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

                if (pi != null) {
                    version = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return version;
    }

    /**
     * Shows the progress dialog first when needed, then starts the service with the URL, target
     * path and silent flag; BaseClient adds the callback Messenger to the same bundle.
     */
    private void downloadApk(String appUrl, String file) {
        if (needProgress()) {
            showProgressDlg();
        }
        Bundle bundle = new Bundle();
        bundle.putString("apkUrl", appUrl);
        bundle.putString("apkFile", file);
        bundle.putBoolean("silent", isSilent());

        startService(bundle);
    }

    private boolean isForce() {
        return mType == FORCE || mType == SILENTFORCE;
    }

    /**
     * Checked again on every call, so the network at that moment decides; e.g. SILENTFORCE on wifi
     * is silent, while on mobile data it is not.
     */
    private boolean isSilent() {
        return Utils.isWifi() && (mType == SILENTADVISE || mType == SILENTFORCE);
    }

    /**
     * Always true for FORCE, and true for SILENTFORCE only when not silent; SILENTADVISE never
     * needs one, so off wifi it acts like ADVISE.
     */
    private boolean needProgress() {
        return mType == FORCE || (mType == SILENTFORCE && !isSilent());
    }

    private void installApk(String apkFile) {
        TongJi.add_using_count_id(R.integer.更新app);
        // 取消更新提示通知
        AppUpdateNotify.clearNotify(mContext);
        // 检查apk有效性
        if (checkApk(apkFile)) {

            Intent intent = new Intent();
            // Starting an activity from a context that may not be an activity needs the new-task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkFile)),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } else {
            // A rejected file is deleted, so a later queryUpdate downloads again instead of
            // finding it on disk.
            new File(apkFile).delete();
            Toast.makeText(mContext, "无效的安装文件！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * checkUpdateProc calls this on the main looper with whether the check succeeded and whether
     * an update was found.
     */
    public interface OnCheckUpdateListener {
        // success:返回检查升级结果; updateable:需要升级
        public void onCheckFinish(boolean success, boolean updateable);
    }

}
