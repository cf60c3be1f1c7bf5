package com.garnefen.circle;

import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Link {
	public static final String WEB_INNER 	= "inner_web";
	public static final String WEB_OUTSIDE = "outside_web";
	public static final String APP_INNER 	= "inner_app";
	public static final String APP_OUTSIDE = "outside_app";
	
	public Link(){
		type = WEB_INNER;
	}
	
	/**
	 * Needs a non-empty string, because parseUrl returns null for null or empty input.
	 */
	public Link(String l){
		Link ll = parseUrl(l);
		this.urlWifi = ll.urlWifi;
		this.url = ll.url;
		this.type = ll.type;
		this.values = ll.values;
	}
	
	public String url;
	public String urlWifi;
	public String type;
	public String linkStr;
	public HashMap<String, String> values;
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * 解析出链接中的参数；sns://open_wap?type=inner_web&url=http://www.baidu.com
	 * @param url
	 * @return
	 */
	public static Link parseUrl(String url){
		if (url != null && url.length() > 0) {
			Link link = new Link();
			link.url = url;
			link.linkStr = url;
			if (url!=null) {
                try {
                    // 查询里未编码的中文先按 UTF-8 转成 %XX（httpclient 4.5 的 parse 只读 ASCII 的查询）
                    URI uri = URI.create(new URI(url).toASCIIString());
                    List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");
                    if (list != null) {
                        link.values = new HashMap<String, String>();
                        for (NameValuePair pair : list) {
                            link.values.put(pair.getName(), pair.getValue());
                        }
                    }
                }catch (Exception e){
                    String s = e.getMessage();
                    Log.d("parseurlexception", "open link exception--->"+s);
                }
				

				if (url.startsWith("sns://") && link.values!=null) {

					String type = link.values.get("type");
					
					if (type!=null) {
						if (type.equals(WEB_INNER) || type.equals(WEB_OUTSIDE) || type.equals(APP_INNER) || type.equals(APP_OUTSIDE)) {
							link.type = type;
						}
					}
					
					// For app types, url stays the full link string.
					if (link.type!=null && (link.type.equals(WEB_INNER) || link.type.equals(WEB_OUTSIDE))) {
						link.url = link.values.get("url");
						link.urlWifi= link.values.get("wifi_url");
					}
				}
			}
			return link;
		}
		return null;
	}
}
