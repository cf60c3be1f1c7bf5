/*
 * Stand-in for videocache's HttpProxyCacheServer (not served by Maven Central): a small HTTP
 * proxy on the loopback address. The player is handed a proxy URL; the proxy fetches the real
 * URL, passes the bytes on and writes them to "<name>.download" in the cache directory, renamed
 * to "<name>" once complete. A URL already in the cache is handed out as the local file. Past
 * maxCacheSize the oldest cache files are deleted. Written from this project's callers.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

public class HttpProxyCacheServer {
	private final File cacheRoot;
	private final long maxSize;
	private final FileNameGenerator names;
	private ServerSocket server;

	private HttpProxyCacheServer(Builder b) {
		cacheRoot = b.dir;
		maxSize = b.maxSize;
		names = b.names;
		cacheRoot.mkdirs();
	}

	public String getProxyUrl(String url) {
		File cached = new File(cacheRoot, names.generate(url));
		if (cached.exists())
			return Uri.fromFile(cached).toString();
		try {
			ensureStarted();
			return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
		} catch (IOException e) {
			return url;
		}
	}

	public void shutdown() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		server = null;
	}

	private synchronized void ensureStarted() throws IOException {
		if (server != null)
			return;
		server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		final ServerSocket s = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!s.isClosed()) {
					try {
						final Socket client = s.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(client);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "videocache-proxy");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			String line = in.readLine();
			if (line == null)
				return;
			// Only the request line is read, so a Range header is ignored and the whole body is
			// always sent from the start, whereas videocache answers a range with 206 partial
			// content.
			String path = line.split(" ")[1].substring(1);
			String url = URLDecoder.decode(path, "UTF-8");
			File done = new File(cacheRoot, names.generate(url));
			File part = new File(cacheRoot, done.getName() + ".download");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			OutputStream out = client.getOutputStream();
			int code = conn.getResponseCode();
			String type = conn.getContentType() != null ? conn.getContentType() : "video/mp4";
			long len = conn.getContentLengthLong();
			out.write(("HTTP/1.1 " + code + " OK\r\nContent-Type: " + type + "\r\n"
					+ (len >= 0 ? "Content-Length: " + len + "\r\n" : "") + "Connection: close\r\n\r\n").getBytes("UTF-8"));
			if (code != 200) {
				out.close();
				return;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			boolean clientGone = false;
			while ((n = is.read(buf)) > 0) {
				fos.write(buf, 0, n);
				if (!clientGone) {
					try {
						out.write(buf, 0, n);
					} catch (IOException e) {
						clientGone = true;
					}
				}
			}
			fos.close();
			is.close();
			if (part.renameTo(done))
				trim();
			client.close();
		} catch (Exception e) {
			try {
				client.close();
			} catch (IOException e1) {
			}
		}
	}

	private void trim() {
		File[] files = cacheRoot.listFiles();
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long total = 0;
		for (File f : files)
			total += f.length();
		for (int i = 0; i < files.length && total > maxSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	public static final class Builder {
		private File dir;
		private long maxSize = 512 * 1024 * 1024;
		private FileNameGenerator names = new FileNameGenerator() {
			public String generate(String url) {
				// Cache file names here are the hex of the URL's hashCode, whereas videocache's
				// default generator names files by an MD5 of the URL.
				return Integer.toHexString(url.hashCode());
			}
		};

		public Builder(Context context) {
			dir = new File(context.getCacheDir(), "video-cache");
		}

		public Builder cacheDirectory(File file) {
			dir = file;
			return this;
		}

		public Builder maxCacheSize(long bytes) {
			maxSize = bytes;
			return this;
		}

		public Builder fileNameGenerator(FileNameGenerator generator) {
			names = generator;
			return this;
		}

		public HttpProxyCacheServer build() {
			return new HttpProxyCacheServer(this);
		}
	}
}
