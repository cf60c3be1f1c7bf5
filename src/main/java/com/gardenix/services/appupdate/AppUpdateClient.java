/*
 * Asks an update server on a worker thread whether a newer version exists, then offers the update
 * on the main thread. A download runs in AppUpdateService, which is started through BaseClient
 * with the URL and target path; its progress and finish calls come back through onCall. mType
 * holds the server's update_type. It decides force mode (declining exits the app) and silent mode
 * (on Wi‑Fi the download starts without asking). queryUpdate stores mApkUrl and mApkFile so a
 * retry can reuse them. Before the installer opens, the archive must match the installed package
 * name and signature set, or it is deleted.
 */
package com.gardenix.services.appupdate;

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

import com.garnefen.circle.AppInfo;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.framework.service.BaseClient;
import com.gardenix.utils.HttpExecutor;
import com.gardenix.utils.JSONQuery;
import com.gardenix.utils.SharedPreferencesUtils;
import com.gardenix.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;

public class AppUpdateClient extends BaseClient {
	/**
	 * mType takes update_type straight from the response, so these values must match the server's
	 * codes 1 to 4; 0 means no update.
	 */
	private static final int ADVISE = 1;
	private static final int FORCE = 2;
	private static final int SILENTADVISE = 3;
	private static final int SILENTFORCE = 4;
	
	/**
	 * Holds the same context that is passed to the superclass.
	 */
	private Context mContext;
	private boolean mIsManualOp;
	/**
	 * ADVISE is the mode until a check stores the server's type.
	 */
	private int mType = ADVISE;
	private String mApkFile;
	private ProgressDialog mProgressDialog;
	private OnCheckUpdateListener mOnCheckUpdateListener;
	private String mTitle;
	private String mUpdateContant;
	private String mApkUrl;
		
	public AppUpdateClient(Context context) {
		super(context, AppUpdateService.class);
		mContext = context;
	}
		
	@Override
	protected Bundle onCall(final String func, final Bundle param) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				callHandler(func, param);
			}
		});
		return null;
	}
	
	private void callHandler(final String func, final Bundle args)
	{
		if(func != null){
			if(func.equals("setProgress")){
				// The progress dialog is created on the first progress report when needProgress
				// holds, even if downloadApk did not show one.
				if(needProgress())
				{
					if(mProgressDialog == null)
						showProgressDlg();
				}
				
				if(mProgressDialog != null)
				{
					// Progress calls are assumed to carry a non-null Bundle; the finish branch
					// assumes the same at 345.
					int progress = args.getInt("progress");
					mProgressDialog.setMessage("正在下载更新,已下载 " + progress + "%...");
				}
			}
			else if(func.equals("onFinishDownload")){
				
				if (mProgressDialog != null){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// A missing "success" key reads as false and is handled as a failed download.
				boolean suc = args.getBoolean("success");
				if(suc)
				{
					String apkFile = args.getString("apkFile");
					if(apkFile != null)
					{
						// In progress modes the installer opens and the app exits at once;
						// otherwise the user is asked first.
						if(needProgress())
						{
							installApk(apkFile);
							XAlien.main.exit();
						}
						else
							queryInstall(apkFile);
					}
				}
				else {
					// Silent downloads fail with no prompt.
					if(!isSilent())
					{
						final CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
						alertDialog.setText("", "更新下载失败，是否重试？");
						if(isForce())
						{
							alertDialog.setNegativeButton("退出", new View.OnClickListener() {
								public void onClick(View v) {
									XAlien.main.exit();
								}
							});
						}
						else {
							alertDialog.setNegativeButton("取消", new View.OnClickListener() {
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
						}
						alertDialog.setPositiveButton("重试", new View.OnClickListener() {
							public void onClick(View v) {
								alertDialog.dismiss();
								// The retry reuses the URL and path stored by queryUpdate.
								downloadApk(mApkUrl, mApkFile);
							}
						});
						alertDialog.show();
					}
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
	
	public void setManualOp(boolean manual)
	{
		mIsManualOp = manual;
	}
	
	public void setOnCheckFinishListener(OnCheckUpdateListener l)
	{
		mOnCheckUpdateListener = l;
	}
	
	/**
	 * Network I/O stays off the main thread; results come back through posted runnables.
	 */
	public void checkUpdate()
	{
		(new Thread(new Runnable() {
			public void run() {
				checkUpdateProc();
			}
		})).start();
	}
	
	private void checkUpdateProc()
	{
		HttpExecutor http = new HttpExecutor();
		String url = "http://api.update-server.example/prod/public/app_update.php";
		url = ServiceUtils.getUrlByEnvironment(url);
		
		boolean isSuccess = false;
		boolean hasNewVersion = false;
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("os_type", URLEncoder.encode("android")));
		params.add(new Pair<String, String>("app_version", URLEncoder.encode(getAppVersion(mContext))));
		String response = http.openUrl(url, "GET", params, null, null);
		Log.d("cgfstag", "appUpdate--->" + response);
		if(!TextUtils.isEmpty(response))
		{
			try {
				JSONQuery jquary = new JSONQuery(response);
				// A missing code reads as -1, so only an explicit 0 counts as success.
				int code = jquary.getInt("code", -1);
				if (code == 0) {
					isSuccess = true;
					int updateType = jquary.getInt("data.update_type");
					if(updateType != 0)//更新类型update_type  0=无更新 1,2,3,4
					{
						String version = jquary.getString("data.version");
						String appUrl = jquary.getString("data.download_url");//下载地址
						
						String title = jquary.getString("message");
						JSONArray jsonalist = jquary.getJSONArray("data.details");
						StringBuilder sb = new StringBuilder();
						// Detail lines are joined with newlines, for example ["a","b"] becomes
						// "a\nb".
						for (int i=0;i<jsonalist.length();i++) {
							if(0 != i) {
								sb.append("\n");
							}
							sb.append(jsonalist.get(i).toString());
						}
						final String detail = sb.toString();
						
						SharedPreferencesUtils.getPrefString(mContext, "missVersion", "");

						if(TextUtils.isEmpty(appUrl) || TextUtils.isEmpty(version))
						{
							// Returning here also skips the listener notification at the end of
							// the method.
							return;
						}
						hasNewVersion = true;
						// Written on the worker thread and read later by the main-thread helpers
						// isForce, isSilent and needProgress.
						mType = updateType;
						
						AppInfo.hasAppUpdate = true;
					
						final String finalTitle = title;
						final String finalUrl = appUrl;
						final String finalVersion = version;
						
						Handler mHandler = new Handler(Looper.getMainLooper());
						// Posted before the listener runnable below, so on the shared main looper
						// the prompt is built before onCheckFinish runs.
						mHandler.post(new Runnable() {
							public void run() {
								queryUpdate(finalTitle, finalUrl, detail, finalVersion, mType);
							}
						});
					}
				}
			} catch (Exception e) {}
		}
		
		if(mOnCheckUpdateListener != null)
		{
			final boolean success = isSuccess;
			final boolean hasUpdate = hasNewVersion;
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				public void run() {
					mOnCheckUpdateListener.onCheckFinish(success, hasUpdate);
				}
			});
		}
	}
	
	private boolean checkApk(String apkFile){
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
		// The archive must parse, declare at least one activity and match the installed app's
		// identity.
		if(info != null && info.activities != null && info.activities.length > 0 && matchesInstalledPackage(pm, info))
			return true;
		return false;
	}
	
	private boolean matchesInstalledPackage(PackageManager pm, PackageInfo archive){
		String packageName = mContext.getPackageName();
		// A different package name, or an archive without signatures, is rejected before the
		// installed package is looked up.
		if(archive.packageName == null || !archive.packageName.equals(packageName) || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if(installed == null || installed.signatures == null || installed.signatures.length == 0)
				return false;
			// Set equality ignores order but needs exactly the same certificates: installed {A}
			// against archive {A,B} gives false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private String getApkDir()
	{
		return Utils.getSdcardPath() + "/XAlien/appdata" + "/update";
	}
	
	private String getApkFile(String version, String apkUrl)
	{
		String apkFile = null;
		if (apkUrl != null && version != null) {
			// Example: version "2.1.0" and URL ".../app.apk" give <dir>/210_app.apk. A URL with no
			// '/' gives null.
			int pos = apkUrl.lastIndexOf('/');
			String fileName = null;
			if(pos != -1)
				fileName = apkUrl.substring(pos + 1);

			if(fileName != null)
				apkFile = getApkDir() + "/" + version.replace(".", "") + "_" + fileName;
		}
		
		return apkFile;
	}
	
	private void queryUpdate(String title, String appUrl, String detail, String version, int updateType)
	{
		String fapkFile = getApkFile(version, appUrl);

		boolean apkFileExists = false;
		if(fapkFile != null){
			File f = new File(fapkFile);
			// A file already at this path skips the download and goes straight to the install
			// prompt; its contents are checked only in installApk.
			if (f.exists()){
				apkFileExists = true;
			}
		}
		
		if(detail == null)
			detail = "发现新版本，是否立即更新？";
		
		mTitle = title;
		mUpdateContant = detail;
		
		mApkUrl = appUrl;
		
		String apkFile = fapkFile;
		// Adds the extension when it is missing: ".../210_get" becomes ".../210_get.apk" for the
		// download target.
		if(apkFile == null || apkFile.endsWith("apk"))
			mApkFile = apkFile;
		else
			mApkFile = apkFile + ".apk";

		if(apkFileExists)
			queryInstall(fapkFile);
		else {
			if(!isSilent())
			{
				final CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
				alertDialog.setText(title, 
									18, 
									1, 
									detail, 
									18,
									3);
				// One-element array so the anonymous listeners can share a flag; the force-mode
				// dismiss listener uses it to tell an update start from any other dismissal.
				final boolean[] updateStarted = {false};
				alertDialog.setPositiveButton("立刻更新", new View.OnClickListener() {
					public void onClick(View v) {
						// Set before dismiss, so the dismiss listener sees true and does not exit.
						updateStarted[0] = true;
						downloadApk(mApkUrl, mApkFile);
						alertDialog.dismiss();
					}
				});
				if(isForce())
				{
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setNegativeButton("退出", new View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
							XAlien.main.exit();
						}
					});
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							alertDialog.dismiss();
							if(!updateStarted[0])
								XAlien.main.exit();
						}
					});
				}
				else {
					alertDialog.setNegativeButton("取消", new View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				}
				alertDialog.show();
			}
			else {
				// Silent mode downloads at once without asking.
				downloadApk(mApkUrl, mApkFile);
			}
		}
	}
	
	private void showProgressDlg()
	{
		// Any earlier dialog is dismissed first, so at most one progress dialog is kept.
		if (mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("正在下载更新,已下载0%...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling shows a toast and exits the app; the download keeps running in the service.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.app_name) + "正在后台下载", Toast.LENGTH_SHORT).show();
				XAlien.main.exit();
			}
		});
		mProgressDialog.show();
	}
	
	private void queryInstall(final String apkFile)
	{
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
		// In silent mode the user never saw the update details, so they are shown here; otherwise
		// a fixed "downloaded" message is used.
		if(isSilent() && mUpdateContant != null && mUpdateContant.length() > 0)
			dialog.setText(mTitle, 18, 1, mUpdateContant, 14, 3);
		else
			dialog.setText(mTitle, 18, 1, "更新已下载完毕，是否立即安装？", 14, 3);
		dialog.setPositiveButton("安装", new View.OnClickListener() {
			public void onClick(View v) {
				installApk(apkFile);
				if(isForce()){
					XAlien.main.exit();
				}
				else{
					dialog.show();
				}
			}
		});
		if(isForce())
		{
			dialog.setNegativeButton("退出", new View.OnClickListener() {
				public void onClick(View v) {
					XAlien.main.exit();
				}
			});
			// In force mode any dismissal exits the app.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					XAlien.main.exit();
				}
			});
		}
		else {
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}
	
	public interface OnCheckUpdateListener {
		void onCheckFinish(boolean success, boolean hasNewVersion);
	}
	
	/**
	 * Returns null if the package info cannot be read.
	 */
	private String  getAppVersion(Context context){
		String versionName = null; 
		PackageManager packageManager = context.getPackageManager();  
		if(packageManager != null){
			 // Retrieve package information  
            PackageInfo packageInfo = null;  
            try {  
                packageInfo = packageManager.getPackageInfo(context.getPackageName(),  0);  
            } catch (PackageManager.NameNotFoundException e) {  
            }  
            if (packageInfo != null) {  
                 versionName = packageInfo.versionName;  
            }  
		}
		return versionName;
	}
	
	private void downloadApk(String apkUrl, String apkFile)
	{
		// The progress dialog opens before the service starts, but only in progress modes.
		if(needProgress())
			showProgressDlg();
		Bundle args = new Bundle();
		args.putString("apkUrl", apkUrl);
		args.putString("apkFile", apkFile);
		args.putBoolean("silent", isSilent());
		// These extras reach the service through the start intent; BaseClient adds the client
		// binder to the same Bundle.
		startService(args);
	}
	
	private boolean isForce()
	{
		return mType == FORCE || mType == SILENTFORCE;
	}
	
	private boolean isSilent()
	{
		// Silent only on Wi‑Fi: off Wi‑Fi SILENTADVISE prompts like ADVISE, and SILENTFORCE still
		// counts as force in isForce.
		return Utils.isWifi() && (mType == SILENTADVISE || mType == SILENTFORCE);
	}
	
	private boolean needProgress()
	{
		// && binds tighter than ||, so this is FORCE, or SILENTFORCE while not silent, which means
		// off Wi‑Fi.
		return mType == FORCE || mType == SILENTFORCE && !isSilent();
	}
	
	private void installApk(String apkFile)
	{
		TongJi.add_using_count_id(R.integer.更新app);
		// The count is recorded and the notification cleared before the check, so this also
		// happens for rejected files.
		AppUpdateNotify.clearNotify(mContext);
		if(checkApk(apkFile)){
			Intent intent = new Intent();      
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
			intent.setAction(Intent.ACTION_VIEW);      
			// Launches the system installer view for the file URI; a new task flag is needed
			// because the context need not be an activity.
			intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");      
			mContext.startActivity(intent);
		}
		else{
			new File(apkFile).delete();
			Toast.makeText(mContext, "无效的安装文件！", Toast.LENGTH_LONG).show();
		}
	}
}
