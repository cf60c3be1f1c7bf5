/*
 * Records usage events in a private SQLite database and uploads them to a statistics server. The
 * constructor opens the database on a background thread, creates the event and launch-count
 * tables, and adds the mode_id column if it is missing. AddCount queues rows. IAmLive sends one
 * GET carrying device parameters, then calls sendOffline, which posts every stored event as a text
 * file and deletes the sent rows once the reply contains "OK". All access to m_database happens
 * under DATABASE_LOCK, and a null m_database means it was never opened, failed, or was closed by
 * ClearAll, so each method checks it first.
 */
package com.velrivex.common.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CountCoreV2
{
	//核心数据
	private final Object DATABASE_LOCK = new Object();
	protected Context m_context = null;
	protected SQLiteDatabase m_database = null;
	
	//静态字符常量
	private final String BASE_GET_URL = "https://tj-get.example/phone_tj.php";
	private final String BASE_POST_URL = "https://tj-post.example/phone_tj_post.php";
	private final String TJ_VER = "2.0";
	private final String CLIENT_ID = "128_3";
	private final String APP_OS = "android";
	private final String DATABASE_NAME = "poco_count";
	private final String TABLE_NAME_COUNT = "dyn_count";
	private final String TABLE_ID = "_id";
	private final String TABLE_MODE_ID = "mode_id";
	private final String TABLE_TIME = "_time";
	
	private final String TABLE_NAME_USE = "use_count";
	private final String TABLE_NUM = "_num";
	/**
	 * Cached launch count. It is null until the first GetParams call, so the stored count is
	 * bumped at most once per instance.
	 */
	private Integer temp_runNum = null;
	
	public CountCoreV2(Context context)
	{
		m_context = context;
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(DATABASE_LOCK)
				{
					try{
						//打开数据库
						m_database = m_context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
						//创建动作表
						m_database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_COUNT + "(_id TEXT NOT NULL, mode_id varchar, _time TEXT NOT NULL)");
						// Reads the column names of the event table. A table created without
						// mode_id gets the column added here, so both AddCount overloads can
						// insert into it. The check is a substring match on the comma-joined
						// names.
						if(m_database != null) { 
							Cursor cur = m_database.query(TABLE_NAME_COUNT, null, null, null, null, null, null);
							String[] columnNames = cur.getColumnNames();
							cur.close();
							String columnNamesStr = "";
							if(columnNames != null) {
								for(int i = 0;i < columnNames.length;i++) columnNamesStr += columnNames[i] + ",";
							}
							if( ! columnNamesStr.contains(TABLE_MODE_ID)) {
								m_database.execSQL("ALTER TABLE " + TABLE_NAME_COUNT + " ADD mode_id varchar");
							}
						}
						//创建启动app表
						m_database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USE + "(_num INTEGER)");
						//添加启动动作
						TongJi.add_using_count_id(R.integer.启动app);
					}catch(Throwable ex)
					{
						// On any failure the database reference is cleared, so later calls skip
						// their work silently.
						m_database = null;
						System.out.println("!!!!!!!!statistics exception!!!!!!!!!");
					}
				}
			}
		}).start();
	}
	public void IAmLive()
	{
		// A result of -1 from NetState.GetConnectNet makes the whole call a no-op.
		if(-1 != NetState.GetConnectNet(m_context)){
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						String get_params = null;
						synchronized(DATABASE_LOCK)
						{
							//获得访问参数
							if(m_database != null) get_params = GetParams(m_context, m_database, null, true);
						}
						//使用对象
						NetCore net = null;
						//创建连接
						if(get_params != null)
						{
							net = new NetCore(m_context);
							net.HttpGet(BASE_GET_URL + "?" + get_params);
						}
						if(net != null) net.ClearAll();
						// Runs on this same background thread after the GET, whether or not
						// parameters were built.
						sendOffline(null);
					}catch(Throwable ex){System.out.println("!!!!!!!!IAmLive exception!!!!!!!!!");}
				}
			}).start();
		}
	}
	
	public void openUrl(final String url) {
		if(-1 != NetState.GetConnectNet(m_context)){
			new Thread(new Runnable(){
				@Override
				public void run() {
					NetCore net = null;
					if(url != null) {
						net = new NetCore(m_context);
						net.HttpGet(url);
					}
					if(net != null) net.ClearAll();
				}
			}).start();
		}
	}
	/**
	 * Does its network work on the caller's thread. mscreen is only used as a fallback screen size
	 * when Utils reports a width of 0.
	 */
	public void sendOffline(String mscreen) {
		if(-1 != NetState.GetConnectNet(m_context)) {
			try {
				ArrayList<NetCore.FormData> arr_post = null;
				long maxRowId = 0;
				synchronized(DATABASE_LOCK)
				{
					if(m_database != null) {
						final String LINEND = "\r\n";
						final String KEY1 = "event_id=";
						final String KEY2 = "&event_time=";
						
						StringBuffer data = new StringBuffer(4096);
						data.append(GetParams(m_context, m_database, mscreen, false));
						
						// The highest rowid is taken under the same lock as the rows that are
						// sent. After a successful post only rows up to it are deleted, so events
						// inserted while the post is in flight are kept for the next upload.
						Cursor maxCur = m_database.rawQuery("SELECT MAX(rowid) FROM " + TABLE_NAME_COUNT, null);
						if(maxCur != null) {
							if(maxCur.moveToFirst()) maxRowId = maxCur.getLong(0);
							maxCur.close();
						}
						
						Cursor cur = m_database.query(TABLE_NAME_COUNT, null, null, null, null, null, null);
						if(cur != null && cur.getCount() > 0){
							cur.moveToFirst();
							int index_id = cur.getColumnIndex(TABLE_ID);
							int index_mode_id = cur.getColumnIndex(TABLE_MODE_ID);

							int index_time = cur.getColumnIndex(TABLE_TIME);
							while( ! cur.isAfterLast())
							{
								// The body's first line holds the unencoded device parameters,
								// then one line per event. A row with a non-blank mode_id is
								// written verbatim; otherwise, for example, id "12" and time
								// "1000" become event_id=12&event_time=1000.
								data.append(LINEND);
								
								String mode_id = cur.getString(index_mode_id);
								if(mode_id != null && mode_id.trim().length() > 0)
								{
									data.append(cur.getString(index_mode_id));
								}
								else
								{
									data.append(KEY1);
									data.append(cur.getString(index_id));
									data.append(KEY2);
									data.append(cur.getString(index_time));
								}
								
								cur.moveToNext();
							}
							cur.close();
						}
						
						NetCore.FormData formData = new NetCore.FormData();
						formData.m_name = "tongji";
						// The filename combines the client id, the current milliseconds and this
						// object's hash code.
						formData.m_filename = "events-" + CLIENT_ID + "-" + System.currentTimeMillis() + "." + this.hashCode() + ".txt";
						formData.m_data = data.toString().getBytes();
						
						arr_post = new ArrayList<NetCore.FormData>();
						arr_post.add(formData);
					}
				}
				NetCore net = null;
				Log.i("tongji", "arr_post" + arr_post);
				if(arr_post != null) {
					net = new NetCore(m_context);
					NetCore.NetMsg msg = net.HttpPost(BASE_POST_URL, null, arr_post);
					// Rows are deleted only when the reply text contains "OK". Any other reply, or
					// an exception, leaves them stored for the next attempt.
					if(msg.m_msg != null && msg.m_msg.contains("OK")) {
						Log.i("tongji", "ok");
						synchronized(DATABASE_LOCK)
						{
							if(m_database != null) m_database.execSQL("DELETE FROM " + TABLE_NAME_COUNT + " WHERE rowid <= ?", new Object[]{maxRowId});
						}
					}
				}
				if(net != null) net.ClearAll();
			}catch(Throwable ex){Log.i("tongji", "ex--->" + ex.getMessage());}
		}
	}
	/**
	 * Inserts asynchronously. String.valueOf turns a null argument into the text "null", so the
	 * NOT NULL columns still accept the row.
	 */
	public void AddCount(final String id, final String time)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(DATABASE_LOCK)
				{
					if(m_database != null)
					{
						try{
							m_database.execSQL("INSERT INTO " + TABLE_NAME_COUNT + "(" + TABLE_ID + ", " + TABLE_TIME + ") VALUES(?, ?)",
									new Object[]{String.valueOf(id), String.valueOf(time)});
						}catch(Throwable ex){System.out.println("!!!!!!!!AddCount exception!!!!!!!!!");}
					}
				}
			}
		}).start();
	}
	/**
	 * Same as the two-argument form but also fills mode_id, which sendOffline then sends in place
	 * of the id/time pair.
	 */
	public void AddCount(final String id, final String modeId, final String time)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(DATABASE_LOCK)
				{
					if(m_database != null)
					{
						try{
							m_database.execSQL("INSERT INTO " + TABLE_NAME_COUNT + "(" + TABLE_ID + ", " + TABLE_MODE_ID + ", " + TABLE_TIME + ") VALUES(?, ?, ?)",
									new Object[]{String.valueOf(id), String.valueOf(modeId), String.valueOf(time)});
						}catch(Throwable ex){System.out.println("!!!!!!!!AddCount2 exception!!!!!!!!!");}
					}
				}
			}
		}).start();
	}
	/**
	 * On the first call per instance, the launch count is read from use_count and incremented
	 * there, or inserted as 1 when the table is empty. For example, a stored 4 becomes run_num 5.
	 * If the column is not found, the count stays 1 and nothing is written. When isForGet is true
	 * each value is URL-encoded for a query string; the POST body uses raw values.
	 */
	protected String GetParams(Context context, SQLiteDatabase database, String mscreen, boolean isForGet)
	{
		//客户端版本号
		String client_ver = Utils.getAppVersion(context);
		//手机唯一ID
		String uid = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if(uid == null) uid = "0";
		//系统版本号
		String os_ver = android.os.Build.VERSION.RELEASE;
		if(os_ver == null) os_ver = "";
		//启动次数
		if(temp_runNum == null) {
			temp_runNum = 1;
			Cursor cur = database.query(TABLE_NAME_USE, null, null, null, null, null, null);
			if(cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				int index = cur.getColumnIndex(TABLE_NUM);
				if(index >=0) {
					temp_runNum = cur.getInt(index);
					temp_runNum++;
					database.execSQL("UPDATE " + TABLE_NAME_USE + " SET " + TABLE_NUM + " = " + temp_runNum);
				}
				cur.close();
			} else {
				database.execSQL("INSERT INTO " + TABLE_NAME_USE + "(" + TABLE_NUM + ") VALUES(" + temp_runNum + ")");
			}
		}
		String run_num = "" + temp_runNum;
		//启动间隔
		String run_interval = "0";
		//事件子类型
		String sub_type = "use";
		//手机的型号
		String phone_type = android.os.Build.MODEL;
		if(phone_type == null) phone_type = "";
		//屏幕大小
		String screen = Utils.getScreenW() + "*" + Utils.getScreenH();
		// Falls back to the caller-supplied size only when Utils reports a width of 0.
		if(Utils.getScreenW() == 0 && mscreen != null) {
			screen = mscreen;
		}
		//内存
		String memory = GetTotalMemory(context);
		
		StringBuffer params = new StringBuffer(512);
		//常用
		params.append("uid=");
		params.append(isForGet ? URLEncoder.encode(uid) : uid);
		params.append("&screen=");
		params.append(isForGet ? URLEncoder.encode(screen) : screen);
		params.append("&run_num=");
		params.append(isForGet ? URLEncoder.encode(run_num) : run_num);
		//其他
		params.append("&os=");
		params.append(isForGet ? URLEncoder.encode(APP_OS) : APP_OS);
		params.append("&tj_ver=");
		params.append(isForGet ? URLEncoder.encode(TJ_VER) : TJ_VER);
		params.append("&phone_type=");
		params.append(isForGet ? URLEncoder.encode(phone_type) : phone_type);
		params.append("&os_ver=");
		params.append(isForGet ? URLEncoder.encode(os_ver) : os_ver);
		params.append("&sub_type=");
		params.append(isForGet ? URLEncoder.encode(sub_type) : sub_type);
		params.append("&client_ver=");
		params.append(isForGet ? URLEncoder.encode(client_ver) : client_ver);
		params.append("&client_id=");
		params.append(isForGet ? URLEncoder.encode(CLIENT_ID) : CLIENT_ID);
		params.append("&run_interval=");
		params.append(isForGet ? URLEncoder.encode(run_interval) : run_interval);
		params.append("&memory=");
		params.append(isForGet ? URLEncoder.encode(memory) : memory);
		
		return params.toString();
	}
	
	/**
	 * Reads the first line of /proc/meminfo, for example "MemTotal: 2048000 kB". It splits on
	 * whitespace, takes element 1 and multiplies by 1024 to get bytes. Any failure leaves 0, which
	 * is then formatted.
	 */
	protected String GetTotalMemory(Context context) 
	{  
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try
		{
			FileReader fr = new FileReader(path);  
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);  
			String line = localBufferedReader.readLine();
			String[] arrayOfString = line.split("\\s+");
			//MemTotal is given in kB
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();
		}
		catch(Throwable t)
		{
		}
		return Formatter.formatFileSize(context, initial_memory);
	}

	/**
	 * Closes asynchronously under the lock. Calls after that see null and do nothing.
	 */
	public void ClearAll()
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(DATABASE_LOCK)
				{
					if(m_database != null) {
						m_database.close();
						m_database = null;
					}
				}
			}
		}).start();
	}
}
