/*
 * Sends one HTTP GET or POST request and returns the response body as a string, or null if the
 * request fails. The public overloads turn their file pairs into PostFile objects and all end in
 * the main openUrl, which builds a fresh client for each call. For https URLs that client uses
 * SSLSocketFactoryEx. A POST body is either a multipart form or a URL-encoded string, and it is
 * wrapped in ProgressOutHttpEntity so that CountingOutputStream can report bytes written to the
 * HttpProgressListener. A GET puts the parameters on the query string, and the client's connection
 * manager is shut down once the body has been read.
 */
package com.velrivex.utils;

import android.util.Pair;

import com.garnefen.circle.PLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpExecutor {
	/**
	 * 
	 * @param url
	 * @param method
	 * @param params
	 *            提交参数
	 * @param listener
	 * @return
	 */
	public String openUrl(String url, String method,
			ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files,
			HttpProgressListener listener) {
		// Passes true as formMode, so POSTs made through this overload are always multipart and
		// carry no cookie.
		return openUrl(url, method, params, files, true, listener);
	}

	/**
	 * 
	 * @param url
	 * @param method
	 * @param params
	 *            提交参数
	 * @param listener
	 * @return
	 */
	public String openUrl(String url, String method,
			ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files,
			boolean formMode, HttpProgressListener listener) {
		// Each pair becomes a PostFile whose first item is the form field name and whose second
		// item is the file path; fileName and fileContentType stay null, so the part uses the
		// file's own name and application/octet-stream.
		ArrayList<PostFile> ps = new ArrayList<HttpExecutor.PostFile>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				Pair<String,String> fpf = files.get(i);
				PostFile pf = new PostFile();
				pf.name = fpf.first;
				pf.file = fpf.second;
				ps.add(pf);
			}
		}
		return openUrl(url, method, params, ps, null,formMode, listener);
	}

	/**
	 * 
	 * @param url
	 * @param method
	 * @param params
	 *            提交参数
	 * @param listener
	 * @return
	 */
	public String openUrl(String url, String method,
			ArrayList<Pair<String, String>> params, ArrayList<Pair<String, String>> files,
			String cookie, HttpProgressListener listener) {
		ArrayList<PostFile> ps = new ArrayList<HttpExecutor.PostFile>();
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				Pair<String,String> fpf = files.get(i);
				PostFile pf = new PostFile();
				pf.name = fpf.first;
				pf.file = fpf.second;
				ps.add(pf);
			}
		}
		// Same pair conversion as above, but with the cookie passed on and multipart form mode
		// fixed on.
		return openUrl(url, method, params, ps, cookie,true, listener);
	}
	
	public String openUrl2(String url, String method,
			ArrayList<Pair<String, String>> params, ArrayList<PostFile> files,
			String cookie, HttpProgressListener listener) {
		return openUrl(url, method, params, files, cookie,true, listener);
	}
	
	/**
	 * 
	 * @param url
	 * @param method
	 * @param params
	 *            提交参数
	 * @param files
	 *            提交文件
	 * @param cookie
	 *            设置cookie
	 * @param useFormMode
	 *            是否使用form提交
	 * @param listener
	 *            进度监听器
	 * @return
	 */
	public String openUrl(String url, String method,
			ArrayList<Pair<String, String>> params, ArrayList<PostFile> files,
			String cookie, boolean useFormMode,
			HttpProgressListener listener) {
		// 超时时间
		int timeOut = 30000;
		// 根据提交文件数调整超时时间
		if (files != null && files.size() > 0) {
			// The read timeout grows with the number of files, while the connect timeout stays at
			// 30000 ms. For example, 3 files give 3 × 30000 = 90000 ms; with no files it stays
			// 30000.
			timeOut = files.size() * 30000;
		}
		// 创建client
		HttpClient httpclient;
		// The check is a plain prefix test on the string, so only URLs starting with lowercase
		// "https" take the TLS branch.
		if (url.startsWith("https")) {
			// https处理
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				// Loading with null creates an empty store; it only satisfies the superclass
				// constructor, since SSLSocketFactoryEx builds its sockets from its own
				// default-initialised SSLContext.
				trustStore.load(null, null);
				SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
				// The verifier set here is the one SSLSocketFactoryEx.createSocket calls after
				// wrapping each socket.
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				HttpParams httpparams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpparams, "ISO-8859-1");
				HttpProtocolParams.setUseExpectContinue(httpparams, true);
				ConnManagerParams.setTimeout(httpparams, 30000L);
				HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
				HttpConnectionParams.setSoTimeout(httpparams, timeOut);
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));
				ClientConnectionManager conManager = new ThreadSafeClientConnManager(
						httpparams, schReg);
				httpclient = new DefaultHttpClient(conManager, httpparams);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, timeOut);
			} catch (Exception e) {
				e.printStackTrace();
				// If any step of the TLS setup throws, the request still goes ahead on a default
				// client with the same version and timeouts.
				httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, timeOut);
			}
		} else {
			// http处理
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, timeOut);
		}
		HttpUriRequest httpRequest;
		// The comparison is case-sensitive against "GET", so any other value, including "get" or
		// "PUT", builds a POST.
		if (!method.equals(HttpExecutor.HttpMethodGet)) {				// post处理
			HttpEntity hpe;
			if (useFormMode) {							// form 提交
				MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
						.create();
				multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				if (params != null && params.size() > 0) {	//  提交参数
					for (int i = 0; i < params.size(); i++) {
						Pair<String,String> param = params.get(i);
						// Values are turned into bytes with the platform default charset. This
						// loop runs outside the try below, so a null value throws out of openUrl
						// instead of returning null.
						multipartEntityBuilder
								.addBinaryBody(param.first, param.second.getBytes());
					}
				}
				if (files != null && files.size() > 0) {	//  提交文件
					for (int i = 0; i < files.size(); i++) {
						PostFile postFile = files.get(i);
						// An explicit fileName is used as the part's filename; otherwise the last
						// path element of file is used. An explicit content type gets a UTF-8
						// charset; without one the part is application/octet-stream.
						if (postFile.fileName != null
								&& postFile.fileName.length() > 0) {
							if (postFile.fileContentType != null
									&& postFile.fileContentType.length() > 0) {
								multipartEntityBuilder.addBinaryBody(
										postFile.name,
										new File(postFile.file),
										ContentType.create(
												postFile.fileContentType,
												Consts.UTF_8),
												postFile.fileName);
							} else {
								multipartEntityBuilder.addBinaryBody(
										postFile.name,
										new File(postFile.file),
										ContentType.APPLICATION_OCTET_STREAM, 
										postFile.fileName);
							}
						} else {
							if (postFile.fileContentType != null
									&& postFile.fileContentType.length() > 0) {
								multipartEntityBuilder.addBinaryBody(
										postFile.name,
										new File(postFile.file),
										ContentType.create(
												postFile.fileContentType,
												Consts.UTF_8),
												new File(postFile.file).getName());
							} else {
								
								multipartEntityBuilder.addBinaryBody(
										postFile.name, 
										new File(postFile.file),
										ContentType.APPLICATION_OCTET_STREAM, 
										new File(postFile.file).getName());
							}
						}
					}
				}
				hpe = multipartEntityBuilder.build();
			} else {										// 键值对提交
				// Keys and values are URL encoded as UTF-8 and joined; with null or empty params the
				// body is empty.
				String param = "";
				if (params != null) {
					for (int i = 0; i < params.size(); i++) {
						Pair<String,String> p = params.get(i);
						if (i != 0) {
							param += "&";
						}
						try {
							// String.valueOf turns a null key or value into the text "null". If an
							// encode call fails, that pair is dropped but its "&" separator is
							// kept.
							param += URLEncoder.encode(String.valueOf(p.first), "UTF-8") + "="
									+ URLEncoder.encode(String.valueOf(p.second), "UTF-8");
						} catch (Exception ex) {
						}
					}
				}
				hpe = new ByteArrayEntity(param.getBytes());
			}
			// This is read before wrapping so every progress callback reports the same total. Both
			// numbers are cast to int for the listener.
			long totalSize = hpe.getContentLength();
			// Wrapping the entity means the listener is told the running byte count each time the
			// client writes part of the body.
			hpe = new ProgressOutHttpEntity(hpe, new OnUploadListener() {
				public void onWrited(long writedSize) {
					if (listener != null) {
						listener.onWriteProgress((int)totalSize, (int)writedSize);
					}	
				}
			});
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(hpe);
			if (cookie != null && cookie.length() > 0) {
				httppost.addHeader("Cookie", cookie);
			}
			// Multipart entities carry their own boundary content type, so these headers are only
			// set for the URL-encoded body.
			if (!useFormMode) {
				httppost.setHeader("Charset", "UTF-8");
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			httpRequest = httppost;
		} else {										// get 处理
			String mUrl = url;
			// The first attempt sends parameter values exactly as given, without any encoding.
			mUrl = makeGetUrlWithBase64(mUrl, params, false);
			PLog.out("mhttp", "http get url--->"+mUrl);
			HttpGet httpget;
			try {
				httpget = new HttpGet(mUrl);			// 使用未编码的URL
			} catch (IllegalArgumentException ex) {
				// HttpGet throws IllegalArgumentException when the raw values make the URI
				// invalid, for example because a value contains a space. In that case the URL is
				// rebuilt from the original url with each value Base64-encoded.
				String mUrl2 = makeGetUrlWithBase64(url, params, true);
				httpget = new HttpGet(mUrl2);			// URL不合法时改用参数经Base64编码的URL
			}
			if (cookie != null && cookie.length() > 0) {
				httpget.addHeader("Cookie", cookie);
			}
			httpRequest = httpget;
		}
		String resultx = null;
		// 请求服务器
		try {
			// 获得服务器返回的内容
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// The body is read the same way whatever the status code, so an error page is returned
			// to the caller like a normal result; callers cannot tell the two apart from the
			// return value.
			InputStream reader = httpResponse.getEntity().getContent();
			PLog.out("mhttp", "status code--->"+httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultx = read(reader);
			} else {
				resultx = read(reader);
				System.out.println("" + resultx);
			}
		} catch (Exception ex) {
			PLog.out("mhttp", "exception msg--->"+ex.getMessage());
			// Any failure while executing or reading leaves resultx null, so null is the caller's
			// sign of failure.
			ex.printStackTrace();
		} finally {
			// 关闭链接
			if (httpclient != null
					&& httpclient.getConnectionManager() != null) {
				// Each call owns its own client, so shutting its manager down here releases its
				// connections. The body has already been read into a string by this point.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return resultx;
	}

	@SuppressWarnings("unused")
	private String makeGetUrl(String url, ArrayList<Pair<String, String>> params, boolean encode) {
		if (params != null) {
			if (!url.contains("?"))
			{
				// With a null list the URL is returned unchanged; otherwise pairs are appended
				// after "?" and joined with "&".
				url += "?";
			}
			try {
				for (int i = 0; i < params.size(); i++) {
					Pair<String, String> param = params.get(i);
					if (i != 0) {
						url += "&";
					}
					if (encode) {
						url += param.first + "="
								+ URLEncoder.encode(param.second, "UTF-8");
					} else {
						url += param.first + "=" + param.second;		
					}
				}
			} catch (Exception ex) {
			}
		}
		return url;
	}
	
	private String makeGetUrlWithBase64(String url, ArrayList<Pair<String, String>> params, boolean encode) {
		if (params != null) {
			if (!url.contains("?"))
			{
				url += "?";
			} else if (!url.substring(url.length() - 1).equals("&")) {
				url += "&";
			}
			try {
				for (int i = 0; i < params.size(); i++) {
					Pair<String, String> param = params.get(i);
					if (i != 0) {
						url += "&";
					}
					if (encode) {
						url += param.first + "="
								+ Base64.encode(param.second.getBytes());
					} else {
						url += param.first + "=" + param.second;		
					}
				}
			} catch (Exception ex) {
			}
		}
		return url;
	}

	private String read(InputStream is) throws IOException {
		if (is == null)
			return null;
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
		// readLine drops line terminators, so a multi-line body comes back with its lines joined
		// together and no separators.
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}
	
	/**
	 * Forwards each write straight to the wrapped stream and keeps a running total that grows with
	 * every write, so the listener always gets the cumulative count, not the size of one chunk.
	 */
	private class CountingOutputStream extends FilterOutputStream {
		private OnUploadListener uploadListener;
		private long writeCount = 0;

		CountingOutputStream(final OutputStream outputStream, OnUploadListener listener) {
			super(outputStream);
			this.uploadListener = listener;
		}

		/**
		 * Overriding this array write avoids FilterOutputStream's default, which would split the
		 * array into single-byte writes.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.writeCount += len;
			if (uploadListener != null) {
				uploadListener.onWrited(this.writeCount);
			}
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.writeCount++;
			if (uploadListener != null) {
				uploadListener.onWrited(this.writeCount);
			}
		}
	}
	
	private class ProgressOutHttpEntity extends HttpEntityWrapper {
		private OnUploadListener uploadListener;
		public ProgressOutHttpEntity(final HttpEntity entity, OnUploadListener listener) {
			super(entity);
			this.uploadListener = listener;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// A stream that is already counting is used as is, so bytes are not counted twice if
			// the entity is wrapped again.
			wrappedEntity.writeTo(out instanceof CountingOutputStream ? out
					: new CountingOutputStream(out, uploadListener));
		}
	}
	
	private interface OnUploadListener {
		void	onWrited(long writedSize);
	}
	
	/**
	 * Builds its sockets from a TLS SSLContext set up with the platform's default key and trust
	 * managers; the KeyStore passed in only goes to the superclass.
	 */
	class SSLSocketFactoryEx extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over a socket that is already connected and then checks the host name;
			// the verifier throws an SSLException on a mismatch, and that surfaces as an
			// IOException in openUrl.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * name is the form field, file is a local path read when the body is written, and fileName and
	 * fileContentType are optional overrides for the part's filename and type.
	 */
	public static class PostFile {
		public String name;
		public String file;
		public String fileName;
		public String fileContentType;

		public PostFile() {
		}

		public PostFile(String name, String file) {
			this.file = file;
			this.name = name;
		}

		public PostFile(String name, String file, String fileName) {
			this.file = file;
			this.name = name;
			this.fileName = fileName;
		}

		public PostFile(String name, String file, String fileContentType,
				String fileName) {
			this.file = file;
			this.name = name;
			this.fileContentType = fileContentType;
			this.fileName = fileName;
		}
	}
	
	public interface HttpProgressListener {
		/**
		 * openUrl calls only onWriteProgress, once per write while a POST body is sent.
		 */
		void onWriteProgress(int total, int current);
		void onReadProgress(int total, int current);
	}
	
	/**
	 * Compared with equals in openUrl to choose between the GET and POST paths.
	 */
	private final static String HttpMethodGet = "GET";
}
