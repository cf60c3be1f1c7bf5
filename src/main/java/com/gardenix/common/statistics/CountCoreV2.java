/*
 * Buffers usage-statistics events in a private SQLite database and uploads them to fixed GET and
 * POST endpoints. The constructor opens the database and prepares its tables on a background
 * thread; AddCount queues event rows. IAmLive sends a GET carrying device parameters and then
 * calls sendOffline, which posts every buffered row as one text file and empties the table when
 * the reply contains OK. All database work happens inside DATABASE_LOCK. A null m_database means
 * the store is unusable, either because opening failed or because ClearAll closed it, and each
 * method then skips its database work.
 */
package com.gardenix.common.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.gardenix.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CountCoreV2 {
    //数据库
    protected SQLiteDatabase m_database;
    //安全机制
    private final Object DATABASE_LOCK = new Object();
    /**
     * GET endpoint for the live ping; IAmLive appends the encoded GetParams output as the query
     * string.
     */
    private final String BASE_GET_URL = "https://stats.example/phone_tj.php";
    /**
     * POST endpoint that sendOffline uploads the buffered event file to.
     */
    private final String BASE_POST_URL = "https://statspost.example/phone_tj_post.php";
    private final String TJ_VER = "2.0";
    /**
     * Sent as client_id and embedded in each upload file name.
     */
    private final String CLIENT_ID = "YOUR_CLIENT_ID";
    private final String APP_OS = "android";
    
    /**
     * Schema: dyn_count holds one row per event (_id and _time required, mode_id optional);
     * use_count holds a single _num row counting app runs.
     */
    private final String DATABASE_NAME = "poco_count";
    private final String TABLE_NAME_COUNT = "dyn_count";
    private final String TABLE_ID = "_id";
    private final String TABLE_MODE_ID = "mode_id";
    private final String TABLE_TIME = "_time";
    private final String TABLE_NAME_USE = "use_count";
    private final String TABLE_NUM = "_num";
    /**
     * Run counter cached per instance: null until GetParams first reads and bumps the stored
     * count, then reused so later calls on the same instance report the same run number.
     */
    private Integer temp_runNum = null;
    
    protected Context m_context;
    
    
    
    public CountCoreV2(Context context)
    {
        m_context = context;
        // Opening runs off the calling thread; any method whose thread takes DATABASE_LOCK before
        // this one finishes sees m_database null and skips its database work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DATABASE_LOCK){
                    try{
                        //创建或打开数据库
                        m_database = m_context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
                        //创建表
                        m_database.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_COUNT +"("
                                            + TABLE_ID + " TEXT NOT NULL, "
                                            + TABLE_MODE_ID + " varchar, "
                                            + TABLE_TIME + " TEXT NOT NULL)");
                        // CREATE TABLE IF NOT EXISTS leaves an existing dyn_count untouched, so a
                        // table that lacks mode_id is found through its column list and gets the
                        // column added with ALTER TABLE.
                        if(m_database != null)
                        {
                            //判断新增的列是否存在！
                            Cursor cursor = m_database.query(TABLE_NAME_COUNT, null, null, null, null, null, null);
                            String names[] = cursor.getColumnNames();
                            cursor.close();
                            String allnames = "";
                            if(names != null)
                            {
                                for (int i = 0; i < names.length; ++i)
                                {
                                    allnames += names[i] + ",";
                                }
                            }
                            // The test is a substring match on the comma-joined names, e.g.
                            // "_id,_time," lacks mode_id and triggers the ALTER.
                            if(!allnames.contains(TABLE_MODE_ID))
                            {
                                //添加该列
                                m_database.execSQL("ALTER TABLE " + TABLE_NAME_COUNT + " ADD " + TABLE_MODE_ID + " varchar");
                            }
                        }
                        // After use_count is created, the launch event is recorded through TongJi
                        // while the lock is still held.
                        m_database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USE + "("
                                + TABLE_NUM + " INTEGER)");
                        //启动app
                        TongJi.add_using_count_id(R.integer.启动app);
                    }catch(Throwable t){
                        // Any failure while opening leaves the store disabled for this instance,
                        // since nothing here reopens it.
                        m_database = null;
                        System.out.println("!!!!!!!!statistics exception!!!!!!!!!");
                    }
                }
            }
        }).start();
    }
    
    
    //发送在线标记
    public void IAmLive()
    {
        // Returns at once, with no thread started, when NetState reports -1.
        if(-1 != NetState.GetConnectNet(m_context))
        {
            //启动新的线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        String params = null;
                        // Only parameter building holds the lock; the GET itself runs outside it
                        // so inserts are not blocked for the network time.
                        synchronized (DATABASE_LOCK) {
                            if (m_database != null) {
                                //获取基本信息
                                params = GetParams(m_context, m_database, null, true);
                            }
                        }
                        NetCore net = null;
                        if (params != null) {
                            net = new NetCore(m_context);
                            net.HttpGet(BASE_GET_URL + "?" + params);//发起请求
                        }
                        if (net != null) {
                            net.ClearAll();//清除net
                        }
                        // The POST upload follows on this same worker thread and runs even when no
                        // GET was sent.
                        sendOffline(null);//发送统计信息
                    }catch(Throwable t){
                        System.out.println("!!!!!!!!IAmLive exception!!!!!!!!!");
                    }
                }
            }).start();
        }
    }
    
    //发送统计
       public void openUrl(String url)
       {
           //判断网络
           if(-1 == NetState.GetConnectNet(m_context))
               return;
           
           //启动新的线程
           new Thread(new Runnable() {
               @Override
               public void run() {
                   // Sends the given URL as-is on a new thread; a null url only skips the request.
                   NetCore net = null;
                   if(url != null)
                   {
                       net = new NetCore(m_context);
                       net.HttpGet(url);
                   }
                   if(net != null)
                       net.ClearAll();
               }
           }).start();
       }
    
    //发送POST统计
    public void sendOffline(String screen){
        //判断网络
        if(-1 == NetState.GetConnectNet(m_context))
            return;
        // Unlike the other methods, this does its query and network work on the calling thread, so
        // it must not run on Android's main thread; IAmLive calls it from its worker.
        try{
            ArrayList<NetCore.FormData> arr_post = null;
            //查询数据，保存到POST中
            synchronized (DATABASE_LOCK) {
                if (m_database != null) {
                    String LINEND = "\r\n";
                    String KEY1 = "event_id=";
                    String KEY2 = "&event_time=";
                    // The body starts with the unencoded GetParams line; each row then adds CRLF
                    // and either event_id=<_id>&event_time=<_time>, or the mode_id text alone when
                    // that is non-blank. E.g. rows (12, t1) and (13, m7, t2) add
                    // "\r\nevent_id=12&event_time=t1\r\nm7".
                    StringBuffer data = new StringBuffer(1024 * 4);
                    //获取基本信息
                    data.append(GetParams(m_context, m_database, screen, false));
                    //数据库
                    Cursor cur = m_database.query(TABLE_NAME_COUNT, null, null, null, null, null, null);
                    // With no rows the body is only the parameter line, and it is still posted.
                    if (cur != null && cur.getCount() > 0) {
                        cur.moveToFirst();
                        int index_id = cur.getColumnIndex(TABLE_ID);
                        int index_time = cur.getColumnIndex(TABLE_TIME);
                        int index_modeid = cur.getColumnIndex(TABLE_MODE_ID);
                        while (!cur.isAfterLast()) {
                            data.append(LINEND);
                            String modeid = cur.getString(index_modeid);
                            if (null == modeid || modeid.trim().length() <= 0) {
                                data.append(KEY1);
                                data.append(cur.getString(index_id));
                                data.append(KEY2);
                                data.append(cur.getString(index_time));
                            } else {
                                data.append(cur.getString(index_modeid));
                            }
                            cur.moveToNext();
                        }
                        cur.close();
                    }
                    //添加到POST中
                    NetCore.FormData formData = new NetCore.FormData();
                    formData.m_name = "tongji";
                    // File name is events-<CLIENT_ID>-<current millis>.<this instance's
                    // hashCode>.txt, sent in the form field tongji.
                    formData.m_filename = "events-" + CLIENT_ID + "-" + System.currentTimeMillis() + "." + hashCode() + ".txt";
                    // getBytes() encodes with the platform default charset.
                    formData.m_data = data.toString().getBytes();
                    arr_post = new ArrayList<NetCore.FormData>();
                    arr_post.add(formData);
                }
            }
            //发送POST
            NetCore net = null;
            Log.i("tongji", "arr_post" + arr_post);
            if(arr_post != null)
            {
                net = new NetCore(m_context);
                NetCore.NetMsg msg = net.HttpPost(BASE_POST_URL, null, arr_post);
                // Buffered rows are deleted only when the reply text contains OK; on any other
                // reply or an exception they stay for the next upload.
                if(msg.m_msg != null && msg.m_msg.contains("OK")){
                    Log.i("tongji", "ok");
                    synchronized (DATABASE_LOCK){
                        if(m_database != null)
                            m_database.execSQL("DELETE FROM " + TABLE_NAME_COUNT);
                    }
                }
            }
            if(net != null)
                net.ClearAll();
        }catch(Throwable t){
            Log.i("tongji", "ex--->" + t.getMessage());
        }
    }
    
  //增加统计
    public void AddCount(final String id, final String time)
    {

        // Each call inserts on its own new thread, so rows from rapid calls may land in any order;
        // String.valueOf turns a null id or time into the text null, which satisfies the NOT NULL
        // columns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DATABASE_LOCK) {
                    if (m_database != null) {
                        try{
                            m_database.execSQL("INSERT INTO "
                                    + TABLE_NAME_COUNT
                                    + "(" + TABLE_ID + ", " + TABLE_TIME +")"
                                    + " VALUES(?, ?)",
                                    new Object[]{String.valueOf(id), String.valueOf(time)});
                        }catch(Throwable t){
                            System.out.println("!!!!!!!!AddCount exception!!!!!!!!!");
                        }
                    }
                }
            }
        }).start();
    }
    
  //增加统计
    public void AddCount(final String id, final String modeId, final String time)
    {

        // Same as the two-argument form but also fills mode_id, which makes sendOffline upload
        // that text instead of the id and time pair when it is non-blank.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DATABASE_LOCK) {
                    if (m_database != null) {
                        try{
                            m_database.execSQL("INSERT INTO "
                                    + TABLE_NAME_COUNT
                                    + "(" + TABLE_ID + ", " + TABLE_MODE_ID + ", " + TABLE_TIME +")"
                                    + " VALUES(?, ?, ?)",
                                    new Object[]{String.valueOf(id), String.valueOf(modeId), String.valueOf(time)});
                        }catch(Throwable t){
                            System.out.println("!!!!!!!!AddCount2 exception!!!!!!!!!");
                        }
                    }
                }
            }
        }).start();
    }
    
  //获取基本信息
    protected String GetParams(Context context, SQLiteDatabase database, String mscreen, boolean encode)
    {
        // Expects the caller to hold DATABASE_LOCK, as every caller here does, because it may read
        // and write use_count.
        String client_ver = Utils.getAppVersion(context);
        // getDeviceId needs the phone-state permission; a null id is sent as 0.
        String uid = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if(uid == null)
            uid = "0";
        String os_ver = android.os.Build.VERSION.RELEASE;
        if(os_ver == null)
            os_ver = "";
        // First call per instance starts at 1; if a use_count row exists it is read, incremented
        // and written back, e.g. stored 4 gives run_num 5 and stores 5, while an empty table gets
        // 1 inserted. If the _num column is missing the count stays 1 and nothing is written.
        if(temp_runNum == null)
        {
            temp_runNum = 1;
            Cursor cur = database.query(TABLE_NAME_USE, null, null, null, null, null, null);
            if (cur != null && cur.getCount() > 0){
                cur.moveToFirst();
                int index = cur.getColumnIndex(TABLE_NUM);
                if(index >= 0)
                {
                    temp_runNum = cur.getInt(index);
                    ++temp_runNum;
                    database.execSQL("UPDATE " + TABLE_NAME_USE + " SET " + TABLE_NUM + " = " + temp_runNum);
                }
                cur.close();
            }else{
                database.execSQL("INSERT INTO " + TABLE_NAME_USE + "(" + TABLE_NUM + ")" + " VALUES(" + temp_runNum + ")");
            }
        }
        String run_num = "" + temp_runNum;
        String run_interval = "0";
        String sub_type = "use";
        String phone_type = Build.MODEL;//获取手机型号
        if(phone_type == null)
            phone_type = "";
        //获取屏幕尺寸
        String screen = Utils.getScreenW() + "*" + Utils.getScreenH();
        // Screen is width*height, e.g. 1080*1920; when the width is still 0 the caller's mscreen
        // string is used instead, if one was given.
        if(Utils.getScreenW() == 0 && mscreen != null)
            screen = mscreen;
        //获取手机内存
        String memory = GetTotalMemory(context);
        //拼装参数
        StringBuffer params = new StringBuffer(512);
        // encode is true for the GET query string, where each value is URL-encoded, and false for
        // the POST body, which carries the values raw.
        params.append("uid=");       //用户ID
        params.append(encode ? URLEncoder.encode(uid) : uid);
        params.append("&screen=");   //屏幕尺寸
        params.append(encode ? URLEncoder.encode(screen) : screen);
        params.append("&run_num=");  //运行次数
        params.append(encode ? URLEncoder.encode(run_num) : run_num);
        params.append("&os=");       //操作系统
        params.append(encode ? URLEncoder.encode(APP_OS) : APP_OS);
        params.append("&tj_ver=");   //统计版本
        params.append(encode ? URLEncoder.encode(TJ_VER) : TJ_VER);
        params.append("&phone_type=");//手机型号
        params.append(encode ? URLEncoder.encode(phone_type) : phone_type);
        params.append("&os_ver=");   //系统版本
        params.append(encode ? URLEncoder.encode(os_ver) : os_ver);
        params.append("&sub_type="); //统计子类型
        params.append(encode ? URLEncoder.encode(sub_type) : sub_type);
        params.append("&client_ver=");//客户端版本
        params.append(encode ? URLEncoder.encode(client_ver) : client_ver);
        params.append("&client_id="); //客户端id
        params.append(encode ? URLEncoder.encode(CLIENT_ID) : CLIENT_ID);
        params.append("&run_interval=");//运行时长
        params.append(encode ? URLEncoder.encode(run_interval) : run_interval);
        params.append("&memory=");   //手机内存
        params.append(encode ? URLEncoder.encode(memory) : memory);
        return params.toString();
    }
    
    protected String GetTotalMemory(Context context) {
        // Reads only the first line of /proc/meminfo and takes its second whitespace-separated
        // field as kilobytes, e.g. "MemTotal: 3875412 kB" gives 3875412 * 1024 = 3,968,421,888
        // bytes; the 1024L makes the product a long so it cannot overflow int.
        String str1 = "/proc/meminfo";// 系统内存信息文件
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();
        }
        catch(Throwable t){

        }
        // Any read or parse failure leaves 0, which is still formatted and sent.
        return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }


    //清除
    public void ClearAll()
    {
        // Closing happens on a background thread under the lock, so it waits for database work
        // already running; afterwards every method skips its database work and nothing reopens the
        // store.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DATABASE_LOCK) {
                    if (m_database != null) {
                        m_database.close();
                        m_database = null;
                    }
                }
            }
        }).start();
    }
}
