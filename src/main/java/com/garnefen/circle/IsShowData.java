package com.garnefen.circle;

/**
 * Plain holder of server-supplied switches, texts and endpoint addresses. Every field is public
 * and mutable. Fields that are never set stay null, and UiId stays 0. Each *_wifi address sits
 * beside its non-wifi counterpart.
 */
public class IsShowData {
	public  String  submit ;//发帖框显不显示的"submit":[0,1],//0,1是上下顺序，0是0,1是1（添加帖子的按钮）
	public  String TisShow;//帖子列表的控件是否显示“6927467”：[0,1,2],//0是显不显示0,1是1,2是2（帖子列表的控件）
	public    String desone;//6927467”：[0,1],//0是"文字"传0,图片传1,语音传2"(发帖内容)//默认显示
	public  String destwo;//如果指定的paySwitch支付开关为 1 表示该帖子查看要收费，支付开关为 0 表示该帖子查看不收费
	public    String desthree;//6927467”：[0,1,2],//0是"文字"传0,图片传1,语音传2"(发帖内容)
	public    String desfour;//6927467”：[0,1],//0是"文字"传0,图片传1,语音传2"(发帖内容)
	public   String desfive;//描述5（这是备用字段）
	public   String Atype;//广告的请求类型
	public   String  HIDisshow;//不显示的列表帖子ID（“7559757370”：8899985,9900685,7965937）
	public   String  is_open_baidu_tj;//百度统计是否打开true,false？区分大小写
	public    String  is_open_qq_bugly;//bugly是否打开
	/////////////////////每次传cgfstag 以后的
	public   String Htype;//cgfstag(post帖子,redpack红包)//后来添加的键值对嵌套(方便解析)
	public   int UiId;//点击/入群/拆红包记录盖楼ID
	public   String isUse;//开关(1,0)
	public   String Atime  ;//三个事件内不显示
     //接口获取的动态地址		
	public    String base_api;
	public    String upload_file_url;
	public    String upload_image_url;
	public    String upload_user_icon_url;//上传图片地址
	public    String cancel;//弹框取消文字
	public    String send_api;//v3接口
	public    String off_api;//v2接口
	public    String on_api ;//v1接口
	public    String base_api_wifi;//WIFI接口
	public   String upload_user_icon_url_wifi;//WIFI上传图片
	public  String  send_api_wifi;//v3接口
	public  String  off_api_wifi;//"v2" 接口
	public  String  on_api_wifi;//v1接口
	public    String nonwifi;//取消WIFI的按钮显示语
	public    String wifi;//点确定WIFI的文字
	public   String title;//管理后台功能配置提示说明的标题显示
	public   String text;//管理后台功能配置提示说明的标题显示的内容
	public   String tipsText;//勿扰模式提示buton
	
	
	
	
	
	
}
