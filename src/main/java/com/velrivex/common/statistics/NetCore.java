/*
 * Sends blocking HTTP GET and POST requests through one lazily built Apache HttpClient per
 * instance and returns the status code and body text in a NetMsg. GetHttpClient builds the client
 * once, with a small connection pool and an https scheme whose sockets come from
 * MySSLSocketFactory. HttpGet and HttpPost both hold THREAD_LOCK for the whole exchange, so one
 * instance runs one request at a time. A POST goes through MakeHeaderAndBody, which sets headers
 * and buffers the whole body in memory, choosing multipart when file parts are given. ClearAll
 * shuts the pool down, and a later GetHttpClient builds a fresh client.
 */
package com.velrivex.common.statistics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class NetCore {
	/**
	 * SO_TIMEOUT, MAX_CONN_PER_HOST and MAX_TOTAL_CONN are read only when the client is built, so
	 * changing them later has no effect on it; CONN_TIMEOUT is read then and again by each GET and
	 * url-encoded POST as its socket timeout.
	 */
	public static int CONN_TIMEOUT = 5000;
	public static int SO_TIMEOUT = 5000;
	public static int MAX_CONN_PER_HOST = 4;
	public static int MAX_TOTAL_CONN = 4;
	
	protected Context m_context;
	/**
	 * Held for a whole request, so even with a pool of four connections each instance sends its
	 * requests one after another.
	 */
	protected final Object THREAD_LOCK = new Object();
	
	public NetCore(Context context) {
		m_context = context;
	}
	
	public static class NetMsg {
		/**
		 * m_stateCode -1 with m_msg null marks a request that produced no parsed response;
		 * failures are only printed, never thrown to the caller.
		 */
		public int m_stateCode = -1;
		public String m_msg = null;
	}
	
	/*
	 * Get请求 
	 */
	public NetMsg HttpGet(String url, List<NameValuePair> headerParams) {
		synchronized (THREAD_LOCK) {
			HttpClient client = GetHttpClient();
			HttpGet httpGet = new HttpGet(url);
			
			// Each GET takes its socket timeout from CONN_TIMEOUT, not from SO_TIMEOUT.
			httpGet.getParams().setParameter("http.socket.timeout", CONN_TIMEOUT);
			
			if(headerParams!=null) {
				// setHeader replaces any earlier header of the same name, so when the list holds a
				// name twice the last value wins.
				for (NameValuePair header : headerParams) {
					httpGet.setHeader(header.getName(), header.getValue());
				}
			}
			
	        NetMsg msg = new NetMsg();
			
			try {
				HttpResponse response = client.execute(httpGet);
				
				// The body is read before the status, so if reading it throws, m_stateCode stays
				// -1 even though the server answered.
				if(response.getEntity()!=null)
					msg.m_msg = EntityUtils.toString(response.getEntity());
				
				if(response.getStatusLine()!=null)
					msg.m_stateCode = response.getStatusLine().getStatusCode();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Aborting in finally ends the exchange even when execute or the body read threw,
				// so the pooled connection is not left allocated.
				httpGet.abort();
			}
			
			return msg;
		}
	}

	public NetMsg HttpGet(String url) {
		return HttpGet(url, null);
	}
	
	/*
	 * Post请求 
	 */
	public NetMsg HttpPost(String url, List<NameValuePair> headerParams, List<NameValuePair> params, List<FormData> datas) {
		synchronized (THREAD_LOCK) {
			HttpClient client = GetHttpClient();
			HttpPost httpPost = new HttpPost(url);
			
			// Sets the headers on httpPost as a side effect and returns the complete body, which
			// is then copied into a byte-array entity.
			ByteArrayOutputStream bos = MakeHeaderAndBody(httpPost, headerParams, params, datas);
			
			httpPost.setEntity(new ByteArrayEntity(bos.toByteArray()));
			
	        NetMsg msg = new NetMsg();
			
			try {
				HttpResponse response = client.execute(httpPost);
				
				if(response.getEntity()!=null)
					msg.m_msg = EntityUtils.toString(response.getEntity());
				
				if(response.getStatusLine()!=null)
					msg.m_stateCode = response.getStatusLine().getStatusCode();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				httpPost.abort();
			}
			
			return msg;
		}
	}
	
	public NetMsg HttpPost(String url, List<NameValuePair> params, List<FormData> datas) {
		return HttpPost(url, null, params, datas);
	}

	protected ByteArrayOutputStream MakeHeaderAndBody(HttpPost httpPost, List<NameValuePair> headerParams, List<NameValuePair> params, List<FormData> datas) {
		ByteArrayOutputStream bos = null;
		
		// A null or empty part list gives a url-encoded form; one or more parts, even parts whose
		// m_data is null, give multipart.
		if( datas!=null && datas.size()>0 ) {
			bos = MakeMultipartHeaderAndBody(httpPost, headerParams, params, datas);
		} else {
			bos = MakeApplicationHeaderAndBody(httpPost, headerParams, params);
		}
		
		return bos;
	}
	
	protected ByteArrayOutputStream MakeApplicationHeaderAndBody(HttpPost httpPost, List<NameValuePair> headerParams, List<NameValuePair> params) {
		httpPost.getParams().setParameter("http.socket.timeout", CONN_TIMEOUT);
		
		httpPost.setHeader("Charset", "UTF-8");
		// Caller headers are applied after these defaults, so a Content-Type or Charset entry in
		// headerParams replaces them.
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		if(headerParams!=null) {
			for (NameValuePair header : headerParams) {
				httpPost.setHeader(header.getName(), header.getValue());
			}
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024*5);
		
		// Null params leave the body empty; the 5 KB initial size only presizes the buffer.
		if(params!=null) {
			StringBuilder sb = new StringBuilder();
			int cnt = 0;
			
			for (NameValuePair param : params) {
				// The separator goes before every pair but the first: [a=1, b=2] gives "a=1&b=2".
				// Names and values are URL-encoded as UTF-8 before joining.
				if(cnt!=0) sb.append("&");
				try {
					sb.append(URLEncoder.encode(String.valueOf(param.getName()), "UTF-8")+"="+URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// An encoding failure drops that pair, but cnt still advances, so the next
					// pair keeps its leading &.
					e.printStackTrace();
				}
				
				++cnt;
			}
			
			try {
				// After URL encoding the text is plain ASCII, so the platform charset used by
				// getBytes() does not change the bytes.
				bos.write(sb.toString().getBytes());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return bos;
	}

	protected ByteArrayOutputStream MakeMultipartHeaderAndBody(HttpPost httpPost, List<NameValuePair> headerParams, List<NameValuePair> params, List<FormData> datas) {
	    // A new random UUID per request; each part opens with "--" + BOUNDARY + CRLF and the body
	    // ends with "--" + BOUNDARY + "--" + CRLF.
	    final String   BOUNDARY     = UUID.randomUUID().toString();
		final String   PREFIX       = "--";
		final String   LINEND       = "\r\n";
		
		httpPost.setHeader("Charset", "UTF-8");
		httpPost.setHeader("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
		
		if(headerParams!=null) {
			for (NameValuePair header : headerParams) {
				httpPost.setHeader(header.getName(), header.getValue());
			}
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024*80);
			
		if(params!=null) {
			StringBuilder sb = new StringBuilder();
			
			for (NameValuePair param : params) {
				sb.append(PREFIX).append(BOUNDARY).append(LINEND);
				// Text parts are written raw, with neither name nor value escaped: the pair a=1
				// gives a boundary line, a disposition line naming "a", an empty line, then "1"
				// and CRLF.
				sb.append("Content-Disposition: form-data; name=\""+param.getName()+"\""+LINEND+LINEND);
				sb.append(param.getValue()+LINEND);
			}
			
			try {
				bos.write(sb.toString().getBytes());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		if(datas!=null) {
			for (FormData data : datas) {
				// Parts with null data are left out entirely; a part whose data is neither byte[]
				// nor String, or names a missing file, is still written with headers but empty
				// content.
				if(data.m_data==null) continue;
				
				StringBuilder sb = new StringBuilder();
				
				sb.append(PREFIX).append(BOUNDARY).append(LINEND);
				sb.append("Content-Disposition: form-data; name=\""+data.m_name+"\"; filename=\""+data.m_filename+"\""+LINEND);
				sb.append("Content-Type: "+data.m_mimeType+LINEND+LINEND);
				
				try {
					bos.write(sb.toString().getBytes());
					
					if( data.m_data instanceof byte[] ) {
						bos.write((byte[])data.m_data);
					} else if( data.m_data instanceof String ) {
						// m_data是文件路径时读取文件内容
						File file = new File((String)data.m_data);
						// The file is copied into the buffer 1 KB at a time; a read failure leaves
						// the part holding whatever bytes were copied before it.
						if(file!=null && file.exists()) {
							FileInputStream fis = null;
							byte[] buffer = new byte[1024];
							int len = 0;
							
							try {
								fis = new FileInputStream(file);
								while( (len=fis.read(buffer)) != -1 ) {  
									bos.write(buffer, 0, len);
					            }
					        }catch (Throwable e) {
					            e.printStackTrace();  
					        } finally {
					            if(fis!=null) fis.close();
					        }
						}
					}

					// Closes the part's content with CRLF so the next boundary starts on its own
					// line.
					bos.write(LINEND.getBytes());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
			
		try {
			// The closing boundary is written even when no parts were added.
			bos.write((PREFIX+BOUNDARY+PREFIX+LINEND).getBytes());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return bos;
	}
	
	// 获取filename的后缀
	public static String GetFileSuffix(String filename) {
		String suffix = "";
		// Splits on dots and keeps the last piece, lowercased, with a dot: "a.tar.GZ" gives ".gz",
		// "noext" gives "", "a." gives "" because split drops trailing empty pieces, and ".rc"
		// gives ".rc".
		String[] temp = filename.split("[.]");
		
		if(temp.length>1) {
			suffix = "."+temp[temp.length-1].toLowerCase();
		}
		
		return suffix;
	}
	
	// 获取filepath的子文件名称：如“1.jpg”
	public static String GetSubFileName(String filepath) {
		String filename = "";
		// Keeps the last segment after '/', lowercased: "/sdcard/DCIM/1.JPG" gives "1.jpg", "a/b/"
		// gives "b" because trailing empty pieces are dropped, and "/" splits into no pieces and
		// gives "".
		String[] temp = filepath.split("[/]");
		
		if(temp.length>0) {
			String tmp = temp[temp.length-1].toLowerCase(Locale.ENGLISH);
			if(tmp!=null) filename = tmp;
		}
		
		return filename;
	}
	
	public static class FormData {
		public String m_name = "";
		public String m_filename = "";
		/**
		 * Either a byte[] written as is, or a String file path whose contents are copied in; any
		 * other type yields a part with empty content.
		 */
		public Object m_data = null;
		public String m_mimeType = "application/octet-stream";
	}
	
	protected HttpClient m_httpClient;

	/**
	 * Synchronized on the instance rather than THREAD_LOCK, so concurrent callers get a single
	 * client; after ClearAll nulls the field, the next call builds a new one.
	 */
	public synchronized HttpClient GetHttpClient() {
		if (m_httpClient == null) {
			m_httpClient = GetHttpClient(m_context);
		}
		return m_httpClient;
	}
	
	protected HttpClient GetHttpClient(Context context) {
		SchemeRegistry registry = null;
		
		// If building the TLS factory or the registry throws, registry stays null and the client
		// falls back to DefaultHttpClient's own connection manager and schemes.
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory factory = new MySSLSocketFactory(trustStore);
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", factory, 443));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		HttpParams httpParams = new BasicHttpParams();
		// 最大的长连接（keep alive）的TCP连接总数(进程内所有长连接的限制)
		ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONN);
		// 单个主机的最大长连接TCP个数
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(MAX_CONN_PER_HOST));
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		// With expect-continue off, a POST sends its body at once instead of first waiting for a
		// 100 Continue reply.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		
		ClientConnectionManager ccm = null;
		
		// The timeouts below go into the same params object after the manager is created, so the
		// client built from it still receives them.
		if(registry!=null) ccm = new ThreadSafeClientConnManager(httpParams, registry);
		
		// 设置连接网络超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT); 
		// 设置等待数据超时
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClientParams.setCookiePolicy(httpParams, "compatibility");
		
		HttpClient httpClient = null;
		
		if(ccm==null) {
			httpClient = new DefaultHttpClient(httpParams);
		} else {
			httpClient = new DefaultHttpClient(ccm, httpParams);
		}
		
		return httpClient;
	}
	
	public synchronized void ClearAll() {
		if (m_httpClient!=null) {
			ClientConnectionManager ccm = m_httpClient.getConnectionManager();
			// Shutting the manager closes its pooled connections; nulling the field makes the next
			// GetHttpClient build a fresh client.
			ccm.shutdown();
			m_httpClient = null;
		}
		m_context = null;
	}
	
	// SSLSocketFactory
	protected class MySSLSocketFactory extends SSLSocketFactory {
		
		/**
		 * Sockets come from this context rather than from the trust store handed to the
		 * superclass; init with all nulls uses the platform's default key and trust managers.
		 */
		protected SSLContext m_sslContext = SSLContext.getInstance ("TLS");
		
		public MySSLSocketFactory (KeyStore truststore) throws KeyManagementException, 
				NoSuchAlgorithmException, 
				KeyStoreException, 
				UnrecoverableKeyException {
			super(truststore);
			
			// 使用系统默认的证书校验
			m_sslContext.init(null, null, null);
		}
		
		@Override
		public Socket createSocket() throws IOException {
			return m_sslContext.getSocketFactory().createSocket();
		}
		
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Wraps an already connected socket in TLS, for example one carrying a proxy tunnel,
			// and checks the certificate against host before returning it.
			SSLSocket sslSocket = (SSLSocket) m_sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
		
		@Override
		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
				HttpParams params) throws IOException {
			int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			// A socket passed in must already be an SSLSocket, such as one from createSocket(), or
			// this cast throws.
			SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

			if ((localAddress != null) || (localPort > 0)) {
				// we need to bind explicitly
				if (localPort < 0)
					localPort = 0; // indicates "any"

				InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
				sslsock.bind(isa);
			}

			// The connect timeout applies only to connecting; afterwards the read timeout governs
			// the socket, and the hostname is checked only once the connection is up.
			sslsock.connect(remoteAddress, connTimeout);
			sslsock.setSoTimeout(soTimeout);
			
			try {
				getHostnameVerifier().verify(host, sslsock);
			} catch (IOException e) {
				// Closing before rethrowing keeps a socket that failed verification from being
				// returned or left open.
				sslsock.close();
				throw e;
			}
			
			return sslsock;
		}
	}
}
