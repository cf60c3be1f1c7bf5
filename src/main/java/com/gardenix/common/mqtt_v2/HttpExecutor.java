/*
 * Sends one HTTP GET or POST per call and returns the response body as a string. The openUrl
 * overloads and openUrl2 turn name/path pairs into PostFile items and fill in defaults (form mode
 * on, no cookie) before reaching the seven-argument openUrl. That method builds a new client, the
 * request and its body. POST bodies are wrapped in ProgressOutHttpEntity, whose
 * CountingOutputStream reports the running byte count to the caller's HttpProgressListener as the
 * request is written. Each call shuts its own client's connection manager down before returning.
 */
package com.gardenix.common.mqtt_v2;

import android.util.Pair;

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
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpExecutor {
    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params,
                          ArrayList<Pair<String, String>> files, HttpExecutor.HttpProgressListener l) {
        // Defaults to form mode. The next overload converts the path pairs and sends no cookie.
        return openUrl(url, method, params, files, true, l);
    }

    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params,
                          ArrayList<Pair<String, String>> files, boolean formMode, HttpExecutor.HttpProgressListener l) {
        // Each pair becomes a PostFile with the part name first and the file path second. fileName
        // stays null, so the part later takes the name of the file on disk.
        ArrayList<PostFile> postFiles = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.size(); ++i) {
                Pair<String, String> pair = files.get(i);
                PostFile postFile = new PostFile();
                postFile.name = pair.first;
                postFile.file = pair.second;
                postFiles.add(postFile);
            }
        }

        return this.openUrl(url, method, params, postFiles, null, formMode, l);
    }

    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params,
                          ArrayList<Pair<String, String>> files, String cookie, HttpExecutor.HttpProgressListener l) {
        // Same pair conversion as above, but with a cookie and form mode fixed on.
        ArrayList<PostFile> postFiles = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.size(); ++i) {
                Pair<String, String> pair = files.get(i);
                PostFile postFile = new PostFile();
                postFile.name = pair.first;
                postFile.file = pair.second;
                postFiles.add(postFile);
            }
        }

        return this.openUrl(url, method, params, postFiles, cookie, true, l);
    }

    public String openUrl2(String url, String method, ArrayList<Pair<String, String>> params,
                           ArrayList<PostFile> files, String cookie, HttpExecutor.HttpProgressListener l) {
        // Takes PostFile items directly, so callers can set a fileName that differs from the file
        // on disk.
        return this.openUrl(url, method, params, files, cookie, true, l);
    }

    /**
     * Builds the client, then the request, then executes it. It returns the body for any status
     * code, and null when execution or reading throws.
     */
    public String openUrl(String url, String method, ArrayList<Pair<String, String>> params,
                          ArrayList<PostFile> files, String cookie, boolean formMode, final HttpProgressListener l) {
        // 每个上传文件多给 30 秒的读取超时
        int timeOut = 30000;
        // Three files give 90000 ms, while one file gives the same 30000 ms as none. Only the read
        // timeout grows, and the connect timeout stays at 30000 ms.
        if (files != null && files.size() > 0) {
            timeOut = files.size() * 30000;
        }

        HttpClient httpClient;
        if (url.startsWith("https")) {
            try {
                // The empty trust store goes only to the parent constructor. Sockets come from
                // SSLSocketFactoryEx's own TLS context, which uses the platform's default trust
                // managers.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                HttpParams httpparams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpparams, "ISO-8859-1");
                HttpProtocolParams.setUseExpectContinue(httpparams, true);
                // How long to wait for a connection from the pool. The following lines set the
                // connect and read timeouts.
                ConnManagerParams.setTimeout(httpparams, 30000L);
                HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
                HttpConnectionParams.setSoTimeout(httpparams, timeOut);
                SchemeRegistry schReg = new SchemeRegistry();
                // Plain http on port 80, and https on port 443 through the custom factory.
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schReg.register(new Scheme("https", sf, 443));
                ClientConnectionManager conManager = new ThreadSafeClientConnManager(httpparams, schReg);
                httpClient = new DefaultHttpClient(conManager, httpparams);
                httpClient.getParams().setParameter("http.connection.timeout", 30000);
                httpClient.getParams().setParameter("http.socket.timeout", timeOut);
            } catch (Exception e) {
                e.printStackTrace();
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                httpClient.getParams().setParameter("http.connection.timeout", 30000);
                httpClient.getParams().setParameter("http.socket.timeout", timeOut);
            }
        } else {
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter("http.connection.timeout", 30000);
            httpClient.getParams().setParameter("http.socket.timeout", timeOut);
        }

        HttpUriRequest httpRequest;
        String urlSave;
        String getUrl;
        HttpEntity httpEntity;
        // Any method value other than exactly GET, including lower-case get, is sent as POST.
        if (method.equals("GET")) {
            urlSave = url;
            // The first attempt appends parameter values unencoded.
            getUrl = this.makeGetUrl(urlSave, params, false);
            HttpGet httpGet;
            try {
                httpGet = new HttpGet(getUrl);
            } catch (IllegalArgumentException e) {
                // 含非法字符时改用编码后的参数重试
                getUrl = this.makeGetUrl(urlSave, params, true);
                // The retry encodes only the values. Names are still appended as given.
                httpGet = new HttpGet(getUrl);
            }

            if (cookie != null && cookie.length() > 0) {
                httpGet.addHeader("Cookie", cookie);
            }

            httpRequest = httpGet;
        } else {
            if (formMode) {
                // Every text parameter becomes a binary part holding the value's bytes in the
                // platform's default charset.
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                int i;
                Pair<String, String> pair;
                PostFile postFile;
                if (params != null && params.size() > 0){
                    for(i = 0; i < params.size(); ++i){
                        pair = params.get(i);
                        entityBuilder.addBinaryBody(pair.first, pair.second.getBytes());
                    }
                }
                if(files != null && files.size() > 0){
                    for(i = 0; i < files.size(); ++i){
                        postFile = files.get(i);
                        // A part's filename is the PostFile's fileName when that is non-empty,
                        // otherwise the name of the file at the path.
                        if(postFile.fileName != null && postFile.fileName.length() > 0){
                            entityBuilder.addBinaryBody(postFile.name,new File(postFile.file),ContentType.APPLICATION_OCTET_STREAM,postFile.fileName);
                        }else {
                            entityBuilder.addBinaryBody(postFile.name,new File(postFile.file),ContentType.APPLICATION_OCTET_STREAM,new File(postFile.file).getName());
                        }
                    }
                }
                httpEntity = entityBuilder.build();
            } else {
                String body = "";
                if (params != null) {
                    for (int i = 0; i < params.size(); ++i) {
                        Pair<String, String> pair = params.get(i);
                        if (i != 0) {
                            body = body + "&";
                        }

                        // Pairs are URL encoded as UTF-8 and joined. Example: (a,1),(b,2) gives
                        // "a=1&b=2".
                        try {
                            body = body + URLEncoder.encode(String.valueOf(pair.first), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(pair.second), "UTF-8");
                        } catch (Exception e) {
                        }
                    }
                }

                // URL-encoded text is ASCII, so the default charset used by getBytes leaves it
                // unchanged.
                httpEntity = new ByteArrayEntity(body.getBytes());
            }

            // getContentLength is negative when the entity cannot tell its size. Both numbers are
            // cast to int for the listener. Example: a 5000-byte body reports (5000, n) after each
            // write, with n rising to 5000.
            final long totalSize = httpEntity.getContentLength();
            ProgressOutHttpEntity entity = new ProgressOutHttpEntity(httpEntity, new HttpExecutor.OnUploadListener() {
                public void onWrited(long writedSize) {
                    if (l != null) {
                        l.onWriteProgress((int) totalSize, (int) writedSize);
                    }

                }
            });
            // The progress wrapper, not httpEntity, is what gets sent, so the bytes written during
            // execute pass through CountingOutputStream.
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            if (cookie != null && cookie.length() > 0) {
                httpPost.addHeader("Cookie", cookie);
            }

            // Non-form bodies are declared as URL-encoded key-value pairs.
            if (!formMode) {
                httpPost.setHeader("Charset", "UTF-8");
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }

            httpRequest = httpPost;
        }

        String result;
        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            InputStream is = httpResponse.getEntity().getContent();
            // A non-200 response is still read and returned after it is printed to stdout, so
            // callers get the error body rather than null. Null comes from an exception or a
            // missing content stream.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                result = this.read(is);
                System.out.println("" + result);
                return result;
            }

            result = this.read(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return, so each call's client releases its
            // connections.
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }

        }

        return result;
    }

    /**
     * Appends the params after a '?', adding one only when the URL has none. Example: path /p with
     * (a,1),(b,2) gives /p?a=1&b=2. With encode set, only the values are URL-encoded as UTF-8. A
     * null list returns the URL unchanged.
     */
    private String makeGetUrl(String url, ArrayList<Pair<String, String>> params, boolean encode) {
        if (params != null) {
            if (!url.contains("?")) {
                url = url + "?";
            }

            try {
                for (int i = 0; i < params.size(); ++i) {
                    Pair<String, String> pair = params.get(i);
                    if (i != 0) {
                        url = url + "&";
                    }

                    if (encode) {
                        url = url + pair.first + "=" + URLEncoder.encode(pair.second, "UTF-8");
                    } else {
                        url = url + pair.first + "=" + pair.second;
                    }
                }
            } catch (Exception e) {
                ;
            }
        }

        return url;
    }

    /**
     * Joins the lines without their line breaks, so a multi-line body comes back as one line.
     * Closes the stream after reading, and returns null for a null stream.
     */
    private String read(InputStream in) throws IOException {
        if (in != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);

            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }

            in.close();
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Passes every write straight through while keeping a running byte total, and reports that
     * total after each write.
     */
    private class CountingOutputStream extends FilterOutputStream {
        private HttpExecutor.OnUploadListener uploadListener;
        private long writeCount = 0L;

        CountingOutputStream(OutputStream out, HttpExecutor.OnUploadListener l) {
            super(out);
            this.uploadListener = l;
        }

        /**
         * Overridden so that a block reaches the wrapped stream in one call and adds len once. The
         * inherited FilterOutputStream version would split it into single-byte writes.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            this.out.write(b, off, len);
            this.writeCount += (long) len;
            if (this.uploadListener != null) {
                this.uploadListener.onWrited(this.writeCount);
            }

        }

        public void write(int b) throws IOException {
            this.out.write(b);
            ++this.writeCount;
            if (this.uploadListener != null) {
                this.uploadListener.onWrited(this.writeCount);
            }

        }
    }

    /**
     * Wraps an entity so that its writeTo output is counted. Length, type and content still come
     * from the wrapped entity.
     */
    private class ProgressOutHttpEntity extends HttpEntityWrapper {
        private HttpExecutor.OnUploadListener uploadListener;

        public ProgressOutHttpEntity(HttpEntity entity, HttpExecutor.OnUploadListener listener) {
            super(entity);
            this.uploadListener = listener;
        }

        public void writeTo(OutputStream out) throws IOException {
            HttpExecutor.CountingOutputStream outs = null;
            // A stream that already counts is reused, so bytes are not counted twice.
            if (!(out instanceof HttpExecutor.CountingOutputStream)) {
                outs = new HttpExecutor.CountingOutputStream(out, this.uploadListener);
            } else {
                outs = (HttpExecutor.CountingOutputStream) out;
            }

            this.wrappedEntity.writeTo(outs);
        }
    }

    /**
     * Callback from CountingOutputStream carrying the cumulative byte count, not the size of the
     * last write.
     */
    private interface OnUploadListener {
        void onWrited(long writedSize);
    }

    /**
     * Progress callback for callers. Here, onWriteProgress receives (total, written) while a POST
     * body is being sent.
     */
    public interface HttpProgressListener {
        void onReadProgress(int total, int current);

        void onWriteProgress(int total, int current);
    }

    /**
     * file is the local path uploaded, name is the form part name, and fileName is the optional
     * filename sent for the part.
     */
    public static class PostFile {
        public String file;
        public String name;
        public String fileName;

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
    }

    /**
     * Keeps its own TLS context, initialised with the default trust managers from the platform key
     * store, and builds its sockets from that context.
     */
    class SSLSocketFactoryEx extends SSLSocketFactory {
        /**
         * This initialiser runs before the constructor body, which then initialises the context.
         * getInstance can throw NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            this.sslContext.init(null, tmf.getTrustManagers(), null);
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an existing socket, then checks the host name with the verifier set
            // on this factory. A failed check throws and the request does not proceed.
            SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context. No host check happens here
            // because no host is known yet.
            return this.sslContext.getSocketFactory().createSocket();
        }
    }
}
