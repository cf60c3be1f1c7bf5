/*
 * Keeps a registry of plugin jars, each keyed by a numeric module id, and turns a registered jar
 * into a module instance on request. init reads the cached list from plugins.xml on external
 * storage, then starts a background thread that fetches an XML list from the config URL, drops
 * local entries absent from it, and downloads entries whose id and time don't match a file on
 * disk. mLocalJars holds jars ready to load and is persisted by saveConfig. mNetJars holds remote
 * entries still pending, which downJar can fetch on demand. Subclasses supply instantiateModule to
 * build a module from a loaded class.
 */
package com.velrivex.framework.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.Utils;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public abstract class ModuleLoader {
	private String mAppVer;
	private String mConfigUrl;
	/**
	 * Jars ready to load, either from a file on disk or, when jarPath is empty, from the app's own
	 * class loader; locked on the list itself because the update thread and callers share it.
	 */
	private ArrayList<JarInfo> mLocalJars = new ArrayList<JarInfo>();
	/**
	 * Remote entries whose jar was not yet on disk at the matching time; replaced wholesale after
	 * each config fetch, under its own lock.
	 */
	private ArrayList<JarInfo> mNetJars = new ArrayList<JarInfo>();
	/**
	 * One DexClassLoader per jar path, so loading the same module twice reuses the loader and its
	 * classes.
	 */
	private HashMap<String, DexClassLoader> mMapClassLoaders = new HashMap<String, DexClassLoader>();
	
	public ModuleLoader(String cfgUrl) {
		mConfigUrl = cfgUrl;
	}
	
	/**
	 * Order matters: mAppVer must be set before readConfig, which discards the cache when the
	 * stored appver differs, and readConfig runs synchronously so mLocalJars is filled before the
	 * background update starts.
	 */
	public void init(Context context) {
		mAppVer = Utils.getAppVersionNoSuffix(context);
		
		readConfig();
		
		bgUpdate();
	}
	
	/**
	 * Looks only in mLocalJars and returns null if the id is not registered there or loading
	 * fails; it never starts a download.
	 */
	protected IModule dynamicLoad(int mid, Context context) {
		IModule module = null;
		
			
		for (JarInfo jarInfo : mLocalJars) {
			if (jarInfo.mid == mid) {
				module = loadJar(jarInfo, context);
				break;
			}
		}
		return module;
	}
	
	/**
	 * Returns the pending remote entry for mid, or null when none is queued or the local copy was
	 * already current.
	 */
	protected JarInfo getNetJar(int mid) {
		JarInfo jar = null;
		
		synchronized (mNetJars) {
			for (JarInfo _jar : mNetJars) {
				if (_jar.mid == mid) {
					jar = _jar;
					break;
				}
			}
		}
		
		return jar;
	}
	
	public static interface OnDownloadListener {
		public void onFinish(boolean success);
	}
	
	/**
	 * Returns without calling the listener when mid has no pending entry. Otherwise the work runs
	 * on a new thread, and the listener is invoked on the main thread with whether a jar with
	 * matching id and time now exists on disk.
	 */
	protected void downJar(int mid, final Context context, final OnDownloadListener l) {
		JarInfo jar = null;
		
		synchronized (mNetJars) {
			for (JarInfo jarInfo : mNetJars) {
				if (jarInfo.mid == mid) {
					jar = jarInfo;
					break;
				}
			}
		}
		
		if (jar == null) {
			return;
		}
		
		final JarInfo jarInfo = jar;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If another thread is already fetching this jar, this polls every 10 ms for up to
				// 60000 ms rather than starting a second download into the same file; after that
				// the result is whatever isExisted reports.
				if (jarInfo.isLoading) {
					// Another thread is already downloading; wait up to 60 seconds for it
					int waittime = 0;
					do {
						if (!jarInfo.isLoading) {
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						waittime += 10;
					} while (waittime <= 60000);
				} else {
					downloadJar(jarInfo);
				}
				
				// Posting to the main looper lets the listener touch UI in onFinish.
				Handler handler = new Handler(Looper.getMainLooper());
	            handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (l != null) {
							l.onFinish(isExisted(jarInfo));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A non-empty jarPath loads className through a DexClassLoader that writes optimized output to
	 * the app-private "jar" directory, with this class's loader as parent. An empty path loads
	 * className from the app's own class loader. Any exception, including a missing class or a
	 * failing instantiateModule, yields null.
	 */
	private IModule loadJar(JarInfo jarInfo, Context context) {
		IModule module = null;
		try {
			Class<?> libProviderClazz = null;
			if (jarInfo.jarPath != null && jarInfo.jarPath.length() > 0) {
				// A recorded path whose file has since been deleted gives null instead of an
				// exception.
				if (!new File(jarInfo.jarPath).exists()) {
					return module;
				}
				
				DexClassLoader cl = mMapClassLoaders.get(jarInfo.jarPath);
				if (cl == null) {
					cl = new DexClassLoader(jarInfo.jarPath,
							context.getDir("jar", Context.MODE_PRIVATE).getAbsolutePath(), null,
							getClass().getClassLoader());
					
					mMapClassLoaders.put(jarInfo.jarPath, cl);
				}
	            libProviderClazz = cl.loadClass(jarInfo.className);
	        } else {
	        	libProviderClazz = context.getClassLoader().loadClass(jarInfo.className);
	        }
			
			if (libProviderClazz != null) {
				module = instantiateModule(libProviderClazz, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return module;
	}

	/**
	 * Receives the class loaded for a module and decides how to construct it; anything thrown here
	 * is caught by loadJar, which then returns null.
	 */
	public abstract IModule instantiateModule(
			Class<?> libProviderClazz, Context context) throws Exception;

	private void bgUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				bgUpdateProc();
			}
		}).start();
	}
	
	private void bgUpdateProc() {
		ArrayList<JarInfo> arrJars = new ArrayList<JarInfo>();
		JarInfo parseJarInfo = null;
		boolean refreshed = false;
		
		HttpExecutor httpExecutor = new HttpExecutor();
		String respsonse = null;
		// A random query parameter makes each request URL distinct: a URL already containing
		// "?a=1" becomes "?a=1&random=0.37…", and one without "?" gets "?random=…".
		String url = mConfigUrl;
		if (url.contains("?")) {
			url += "&random=" + Math.random();
		} else {
			url += "?random=" + Math.random();
		}
		// A null response skips everything below, leaving both lists untouched.
		respsonse = httpExecutor.openUrl(url, "GET", null, null, null);
		if (respsonse != null) {
			try {
				StringReader stringReader = new StringReader(respsonse); 
				XmlPullParser xmlPullParser = Xml.newPullParser(); 
				xmlPullParser.setInput(stringReader); 
 
				int eventType = xmlPullParser.getEventType();
				
				// refreshed is set before the loop, so a parse error part way still counts as a
				// refresh: jars completed before the error stay in arrJars, and any local jar
				// missing from them is removed by sync.
				refreshed = true;
				while (eventType != XmlPullParser.END_DOCUMENT) { 
					String tagName = xmlPullParser.getName();
					
					switch (eventType)  {
					// Child tags fill the JarInfo opened by the most recent jar tag; an exception
					// here ends parsing but keeps the jars already collected.
					case XmlPullParser.START_TAG: {
						if (tagName.equals("jar")) {
							parseJarInfo = new JarInfo();
						} else if (tagName.equals("pid")) {
							parseJarInfo.mid = Integer.parseInt(xmlPullParser.nextText());
						} else if (tagName.equals("url")) {
							parseJarInfo.jarUrl = xmlPullParser.nextText();
						} else if (tagName.equals("time")) {
							parseJarInfo.time = Long.parseLong(xmlPullParser.nextText());
						} else if (tagName.equals("cname")) {
							parseJarInfo.className = xmlPullParser.nextText();
						} else if (tagName.equals("can_force_update")) {
							// can_force_update is true only for the exact text "1".
							String tempStr = xmlPullParser.nextText();
							if (tempStr != null) {
								parseJarInfo.canForceUpdate = tempStr.equals("1");
							}
						}
						break; 
					}
					case XmlPullParser.END_TAG:
						if (tagName.equals("jar")) {
							// Entries lacking a positive pid, a positive time or a class name are
							// dropped at the closing tag.
							if (isAvailable(parseJarInfo)) {
								arrJars.add(parseJarInfo);
							}
						}
						break;
					}
					eventType = xmlPullParser.next(); 
				} 
			} catch (Exception ex) {
			}
		}
		
		if (refreshed) {
			// Sync runs first, so stale local jars are removed even when the remote list is empty.
			sync(arrJars);
			
			// Keeps only entries not already on disk with the same time. For example, local pid 3
			// at time 100 and remote pid 3 at time 200 means pid 3 is queued again.
			if (arrJars.size() > 0) {
				ArrayList<JarInfo> arrNetJars = new ArrayList<JarInfo>();
				
				for (int i = 0; i < arrJars.size(); i++) {
					JarInfo jarInfo = arrJars.get(i);
					if (!isExisted(jarInfo)) {
						arrNetJars.add(jarInfo);
					}
				}
				
				arrJars = arrNetJars;
			}
			
			synchronized (mNetJars) {
				mNetJars.clear();
				mNetJars.addAll(arrJars);
			}
			
			// Downloads run one after another on this update thread; entries already being fetched
			// through downJar are skipped.
			for (int i = 0; i < arrJars.size(); i++) {
				final JarInfo jarInfo = arrJars.get(i);
				if (!jarInfo.isLoading) {
					downloadJar(jarInfo);
				}
			}
		}
	}
	
	/**
	 * Removes every local jar whose mid is absent from the fresh list and deletes its file unless
	 * a remaining entry shares the path; plugins.xml is rewritten only if something was removed.
	 */
	private void sync(ArrayList<JarInfo> arrJars) {
		boolean needSaveConfig = false;
		boolean brk = false;
		
		synchronized (mLocalJars) {
			for (int i = 0; i < mLocalJars.size(); i++) {
				brk = false;
				JarInfo jarInfo = mLocalJars.get(i);
				for (int j = 0; j < arrJars.size(); j++) {
					JarInfo newJarInfo = arrJars.get(j);
					if (newJarInfo != null) {
						if (jarInfo.mid == newJarInfo.mid) {
							brk = true;
							break;
						}
					}
				}
				if (!brk) {
					mLocalJars.remove(i);
					// Stepping i back after remove keeps the element that shifted into slot i from
					// being skipped.
					i--;
					needSaveConfig = true;
					if (jarInfo.jarPath != null && jarInfo.jarPath.length() > 0) {
						// Only delete the file if no remaining jar still points to it
						boolean exist = false;
						for (int m = 0; m < mLocalJars.size(); m++) {
							JarInfo jarInfo2 = mLocalJars.get(m);
							if (jarInfo2 != null) {
								if (jarInfo.jarPath.equals(jarInfo2.jarPath)) {
									exist = true;
									break;
								}
							}
						}
						
						if (!exist) {
							new File(jarInfo.jarPath).delete();
						}
					}
				}
			}
		}
		
		if (needSaveConfig) {
			saveConfig();
		}
	}
	
	/**
	 * With a URL, the file is saved in the plugin folder under the URL's last path segment, and
	 * the entry is registered and persisted only if the download succeeds. With no URL, the entry
	 * is registered with its current jarPath (null from the remote list), so loadJar will use the
	 * app's own class loader.
	 */
	private void downloadJar(JarInfo jarInfo) {
		if (jarInfo.jarUrl != null && jarInfo.jarUrl.length() > 0) {
			int index = jarInfo.jarUrl.lastIndexOf("/");
			if (index != -1) {
				jarInfo.isLoading = true;
				// substring(index) keeps the leading "/", so fileFolder + fileName joins
				// correctly, e.g. ".../plugin" + "/m.jar".
				String fileName = jarInfo.jarUrl.substring(index);
				String fileFolder = Utils.getSdcardPath() + "/XAlien/appdata/plugin";
				File file = new File(fileFolder);
				if (!file.exists()) {
					file.mkdirs();
				}
				String path = fileFolder + fileName;
				if (downloadFile(jarInfo.jarUrl, path)) {
					jarInfo.jarPath = path;
					addJar(jarInfo);
					saveConfig();
				}
				jarInfo.isLoading = false;
			}
		} else {
			addJar(jarInfo);
			saveConfig();
		}
	}
	
	/**
	 * Returns true when toFile ends up holding the download, or already held a file of the
	 * reported length.
	 */
	private boolean downloadFile(String path, String toFile) {
		boolean success = false;
		
		if (path == null || toFile == null) {
			return success;
		}
		
		boolean existing = false;
		long len = 0;
		File file = new File(toFile);
		if (file.exists()) {
			existing = true;
			len = file.length();
		}
		
		HttpURLConnection connection = null;
		try {
			URL url = new URL(path);
			System.out.println(path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			connection.setDoInput(true);
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				int size = connection.getContentLength();
				// Skip the download when a local file of the same size already exists
				if (existing && len == size) {
					success = true;
				} else {
					InputStream istr = connection.getInputStream();
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        byte[] buffer = new byte[2048];		        
			        int len2 = 0;

			        int curLen = 0;
			        // Data goes to a temp file first, named from toFile up to its first '.' plus
			        // ".tmp": "/sd/plugin/m.jar" gives "/sd/plugin/m.tmp".
			        String fileName = toFile.substring(0, toFile.indexOf('.')) + ".tmp";
			        FileOutputStream fileOutput = new FileOutputStream(fileName);
		            
			        while ((len2 = istr.read(buffer, 0, buffer.length)) != -1) {
			            curLen += len2;
			            fileOutput.write(buffer, 0, len2);
			        }
			        
			        fileOutput.close();
			        // The temp file is renamed onto toFile only when the byte count matches the
			        // reported length, or when no length was reported (size <= 0).
			        if (curLen == size || size <= 0) {
			        	file = new File(fileName);
				        file.renameTo(new File(toFile));
				        success = true;
				        System.out.println("ok");
			        }
			        baos.close();
			        istr.close();
				}
			} else {
				System.out.println("" + connection.getResponseMessage());
			}
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
		
		file = new File(toFile);
		// A failed attempt deletes toFile only if it did not exist beforehand, so an earlier copy
		// survives a failed refresh.
		if (!success && !existing) {
			if (file.exists()) {
				file.delete();
			}
		}
		
		if (connection != null) {
			connection.disconnect();
		}
		
		return success;
	}
	
	/**
	 * Applies the same validity rule as isAvailable. An existing entry with the same mid has its
	 * time, path and class name updated in place rather than being duplicated, so each mid appears
	 * at most once in mLocalJars.
	 */
	private void addJar(JarInfo newJarInfo) {
		synchronized (mLocalJars) {
			if (!(newJarInfo.mid > 0 && newJarInfo.className != null && newJarInfo.className.length() > 0 && newJarInfo.time > 0)) {
				return;
			}
			
			for (int i = 0; i < mLocalJars.size(); i++) {
				JarInfo jarInfo = mLocalJars.get(i);
				if (jarInfo != null) {
					if (jarInfo.mid == newJarInfo.mid) {
						jarInfo.time = newJarInfo.time;
						jarInfo.jarPath = newJarInfo.jarPath;
						jarInfo.className = newJarInfo.className;
						return;
					}
				}
			}
			
			mLocalJars.add(newJarInfo);
		}
	}
	
	/**
	 * True only when an entry with the same mid and time has a jarPath pointing at an existing
	 * file; entries with a null path never count.
	 */
	private boolean isExisted(JarInfo newJarInfo) {
		synchronized (mLocalJars) {
			for (int i = 0; i < mLocalJars.size(); i++) {
				JarInfo jarInfo = mLocalJars.get(i);
				if (jarInfo != null) {
					if (newJarInfo.mid == jarInfo.mid && newJarInfo.time == jarInfo.time) {
						if (jarInfo.jarPath != null) {
							if (new File(jarInfo.jarPath).exists()) {
								return true;
							}
						}
					}
				}
			}
			
			return false;
		}
	}
	
	private boolean isAvailable(JarInfo jarInfo) {
		if (jarInfo.mid > 0 && jarInfo.className != null && jarInfo.className.length() > 0 && jarInfo.time > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds plugins.xml from mLocalJars with the current app version. Paths and class names are
	 * wrapped in CDATA, jars with a null path omit the path element, and any stream failure
	 * returns false.
	 */
	private boolean saveConfig() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<config>");
		xmlBuffer.append("<appver>" + mAppVer + "</appver>");
		
		synchronized (mLocalJars) {
			for (int i = 0; i < mLocalJars.size(); i ++) {
				JarInfo jarInfo = mLocalJars.get(i);
				if (jarInfo != null) {
					xmlBuffer.append("<jar>");
					xmlBuffer.append("<pid>" + jarInfo.mid + "</pid>");
					if (jarInfo.jarPath != null) {
						xmlBuffer.append("<path><![CDATA[" + jarInfo.jarPath + "]]></path>");
					}
					xmlBuffer.append("<cname><![CDATA[" + jarInfo.className + "]]></cname>");
					xmlBuffer.append("<time>" + jarInfo.time + "</time>");
					xmlBuffer.append("</jar>");
				}
			}
		}
		xmlBuffer.append("</config>");

		byte[] buffer3 = xmlBuffer.toString().getBytes();

		String strDir = Utils.getSdcardPath() + "/XAlien/appdata/plugin";
		File file = new File(strDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		String strFileName = strDir + "/plugins.xml";

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
		} catch (Exception e) {
			return false;
		}
		try {
			fos.write(buffer3);
		} catch (Exception e) {
			return false;
		}
		try {
			fos.flush();
		} catch (Exception e) {
			return false;
		}
		try {
			fos.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Fills mLocalJars from plugins.xml; a missing file leaves the list empty. Any parse or I/O
	 * error, or an appver differing from mAppVer, clears the list so no partial or outdated cache
	 * is used.
	 */
	private void readConfig() {
		FileInputStream fis = null;
		InputStreamReader isReader = null;
		
		String strDir = Utils.getSdcardPath() + "/XAlien/appdata/plugin";
		File file = new File(strDir, "plugins.xml");

		if (!file.exists()) {
			return;
		}
		
		String strAppVer = null;

		try {
			fis = new FileInputStream(file);
			isReader = new InputStreamReader(fis);
			
			try {
				XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
				parser.setInput(isReader); // 设置输入流

				JarInfo jarInfo = null;

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tagName.equals("appver")) {
							strAppVer = parser.nextText();
						} else if (tagName.equals("jar")) {
							jarInfo = new JarInfo();
						} else if (tagName.equals("pid")) {
							jarInfo.mid = Integer.parseInt(parser.nextText());
						} else if (tagName.equals("path")) {
							jarInfo.jarPath = parser.nextText();
						} else if (tagName.equals("time")) {
							jarInfo.time = Long.parseLong(parser.nextText());
						} else if (tagName.equals("cname")) {
							jarInfo.className = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						if (tagName.equals("jar")) {
							if (isAvailable(jarInfo)) {
								synchronized (mLocalJars) {
									mLocalJars.add(jarInfo);
								}
							}
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception ex) {
				synchronized (mLocalJars) {
					mLocalJars.clear();
				}
			}

			// Cached plugins are discarded when the app version has changed
			if (strAppVer == null || !strAppVer.equals(mAppVer)) {
				synchronized (mLocalJars) {
					mLocalJars.clear();
				}
			}
			
		} catch (Exception e) {
			synchronized (mLocalJars) {
				mLocalJars.clear();
			}
		} finally {
			try {
				if (isReader != null) {
					isReader.close();
				}
				
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Plain record shared between threads; isLoading marks a download in progress and is read by
	 * downJar's polling loop and by the update thread.
	 */
	protected static class JarInfo {
		public int mid;
		public String jarPath;
		public long time;
		/**
		 * Set only from the remote config and never written by saveConfig, so entries read back
		 * from plugins.xml have no URL.
		 */
		public String jarUrl;
		public String className;
		public boolean canForceUpdate = false;
		public boolean isLoading = false;
	}
}
