/*
 * Downloads images or videos over HTTP into a cache directory and names each local file after its
 * URL, so a given URL always maps to the same path. downloadImageToCache and downloadVideoCache
 * derive that path, call downloadFile and report the outcome through onFinish. Progress and finish
 * events pass through an internal relay to whatever listener setDownloadListener registered. One
 * HttpURLConnection field is shared by downloadFile and cancelDownload, so one instance handles
 * one transfer at a time, and cancelDownload disconnects whichever transfer is current.
 */
package com.gardenix.common.photopicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
    private String mCachePath;
    private OnDownloadListener mOnDownloadListener;
    private HttpURLConnection mUrlConnection;
    /**
     * The relay lets the helper call onProgress and onFinish unconditionally while the outside
     * listener stays optional and can be replaced at any time.
     */
    private OnDownloadListener mOnSelfDownloadListener = new OnDownloadListener() {
        @Override
        public void onProgress(String image, int downloadedSize, int totalSize) {
            if (mOnDownloadListener != null) {
                mOnDownloadListener.onProgress(image, downloadedSize, totalSize);
            }
        }
        @Override
        public void onFinish(String image) {
            if (mOnDownloadListener != null) {
                mOnDownloadListener.onFinish(image);
            }
        }
    };

    public DownloadHelper(String cachePath) {
        mCachePath = cachePath;
    }
    /**
     * The derived path is returned whether or not the download worked. Callers learn the result
     * from onFinish, which gets the path after a successful download or when an older copy exists,
     * and null otherwise.
     */
    public String downloadImageToCache(String imgurl) {
        String img = getLocalCacheImgFile(imgurl);
        if (downloadFile(imgurl, img, mOnSelfDownloadListener)) {
            mOnSelfDownloadListener.onFinish(img);
        } else {
            if (new File(img).exists()) {
                mOnSelfDownloadListener.onFinish(img);
            } else {
                mOnSelfDownloadListener.onFinish(null);
            }
        }
        return img;
    }
    /**
     * Same flow as the image case, only with the ".video" suffix, so images and videos from one
     * URL get different files.
     */
    public String downloadVideoCache(String url) {
        String local = getLocalCacheVideoFile(url);
        if (downloadFile(url, local, mOnSelfDownloadListener)) {
            mOnSelfDownloadListener.onFinish(local);
        } else {
            if (new File(local).exists()) {
                mOnSelfDownloadListener.onFinish(local);
            } else {
                mOnSelfDownloadListener.onFinish(null);
            }
        }
        return local;
    }

    public void setDownloadListener(OnDownloadListener l) {
        mOnDownloadListener = l;
    }
    public void cancelDownload() {
        if (mUrlConnection != null) {
            mUrlConnection.disconnect();
            mUrlConnection = null;
        }
    }
    /**
     * Only the existence of the derived file is checked, not its size, so a file of any length
     * counts as cached.
     */
    public boolean isImgCached(String image) {
        String img = getLocalCacheImgFile(image);
        if (new File(img).exists()) {
            return true;
        }
        return false;
    }

    private String getLocalCacheImgFile(String image) {
        return getLocalCacheFile(image, ".img");
    }

    private String getLocalCacheVideoFile(String url) {
        return getLocalCacheFile(url, ".video");
    }
    private String getLocalCacheFile(String url, String suffix) {
        String local = null;
        if (url != null) {
            local = mCachePath;
            File file = new File(local);
            if (!file.exists()) {
                file.mkdirs();
            }
            // substring keeps the leading slash, so the name is appended straight onto mCachePath.
            // A URL with no slash is appended whole, with no separator added.
            int pos = url.lastIndexOf('/');
            String localname;
            if (pos == -1) {
                localname = url;
            } else {
                localname = url.substring(pos);
            }
            localname = localname.replace("?", "");
            localname = localname.replace("&", "");
            localname = localname.replace("=", "");
            localname = localname.replace(":", "");
            localname = localname.replace("-", "");
            pos = localname.lastIndexOf('.');
            if (pos != -1) {
                localname = localname.substring(0, pos);
            }
            // Appending the full URL's hashCode keeps apart different URLs that end in the same
            // file name.
            localname += url.hashCode();
            local = local + localname + suffix;
        }
        return local;
    }
    /**
     * Returns true only when localfile holds a complete body, either already present with the
     * expected length or freshly written.
     */
    public boolean downloadFile(String url, String localfile, OnDownloadListener listener) {
        boolean ok = false;
        if (url != null && localfile != null) {
            boolean exists = false;
            long cur_file_len = 0;
            File file = new File(localfile);
            // Prior existence is recorded so that a matching existing file can skip the transfer
            // and the cleanup below never deletes an older copy.
            if(file.exists()){
                exists = true;
                cur_file_len = file.length();
            }
            try {
                // Any leftover connection is dropped before a new one replaces the shared field.
                if (mUrlConnection != null) {
                    mUrlConnection.disconnect();
                    mUrlConnection = null;
                }
                URL _url = new URL(url);
                System.out.println(url);
                mUrlConnection = (HttpURLConnection) _url.openConnection();
                // Automatic redirects are off so that the loop below can follow 302 responses
                // itself and carry any Set-Cookie value into the next request.
                mUrlConnection.setInstanceFollowRedirects(false);
                mUrlConnection.setRequestMethod("GET");
                mUrlConnection.setConnectTimeout(20000);
                mUrlConnection.setReadTimeout(30000);
                mUrlConnection.setDoInput(true);
                // Identity encoding asks the server not to compress, so Content-Length should
                // equal the number of bytes written to disk.
                mUrlConnection.setRequestProperty("Accept-Encoding", "identity");
                int code = mUrlConnection.getResponseCode();
                // Only 302 is followed. Each hop replaces the shared connection, and any other
                // status ends up in the non-OK branch.
                while(code == HttpURLConnection.HTTP_MOVED_TEMP){
                    String location = mUrlConnection.getHeaderField("Location");
                    String cookie = mUrlConnection.getHeaderField("set-cookie");
                    if(location == null){
                        break;
                    }else{
                        System.out.println("Location:"+location);
                        mUrlConnection.disconnect();

                        mUrlConnection = (HttpURLConnection) new URL(location).openConnection();
                        mUrlConnection.setRequestMethod("GET");
                        mUrlConnection.setConnectTimeout(20000);
                        mUrlConnection.setReadTimeout(30000);
                        mUrlConnection.setDoInput(true);
                        if(cookie != null){
                            System.out.println("Cookie:"+cookie);
                            mUrlConnection.setRequestProperty("Cookie", cookie);
                        }
                    }
                    code = mUrlConnection.getResponseCode();
                }
                if(code == HttpURLConnection.HTTP_OK){

                    int total_len = mUrlConnection.getContentLength();
                    // Example: an existing 52,340-byte file and a Content-Length of 52,340 count
                    // as done without reading the body. An unknown length of -1 never matches, so
                    // the file is fetched again.
                    if(exists && cur_file_len == total_len){
                        ok = true;
                    }else{
                        InputStream is = mUrlConnection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024*2];
                        int c;
                        int n = 0;
                        // Bytes go to a temporary file named after localfile.
                        // They replace localfile only once the byte count checks out.
                        String dir = localfile;
                        String tmpfile = dir+".tmp";
                        FileOutputStream outstream = new FileOutputStream(tmpfile);
                        while((c = is.read(bytes,0,bytes.length)) != -1){
                            n += c;
                            outstream.write(bytes, 0, c);
                            if (listener != null) {
                                listener.onProgress(null,n, total_len);
                            }
                        }
                        outstream.close();
                        // Example: with total_len 10,000 only n 10,000 is accepted. With total_len
                        // -1, any n above 0 is accepted. A short read leaves the .tmp file in
                        // place and localfile untouched.
                        if (n == total_len || total_len <= 0 && n > 0)// Server not response content length
                        {
                            new File(tmpfile).renameTo(new File(localfile));
                            ok = true;
                            System.out.println("ok");
                        }
                        out.close();
                        is.close();
                    }
                }else{
                    System.out.println(""+mUrlConnection.getResponseMessage());
                }
            } catch (Exception e) {
                System.out.println(""+e.getMessage());
            }
            file = new File(localfile);
            // The file is deleted only when this call failed and the file did not exist before the
            // call, so an older copy is kept.
            if (!ok && file.exists() && !exists) {
                file.delete();
            }
            // The connection is always released at the end, so the shared field is null again once
            // a transfer finishes.
            if (mUrlConnection != null) {
                mUrlConnection.disconnect();
                mUrlConnection = null;
            }
        }
        return ok;
    }

    /**
     * downloadFile passes null as image to onProgress, and totalSize can be -1 or 0 when the
     * server sends no length.
     */
    public interface OnDownloadListener{
        public void onProgress(String image, int downloadedSize, int totalSize);
        public void onFinish(String image);
    }
}
