/*
 * Supplies Glide with the body of an HTTP request, wrapping the response stream so that each read
 * passes the running byte count and the content length to the listener. loadData opens the
 * connection and returns the wrapped stream, Glide reads it, and cleanup then closes the stream
 * and disconnects; cancel only sets a flag.
 */
package com.velrivex.common.progress;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片数据，边读边把已读字节数报给 ProgressListener
 */
public class ProgressDataFetcher implements DataFetcher<InputStream> {

    private final String mUrl;
    private final ProgressListener mListener;
    private HttpURLConnection mConn;
    private InputStream mStream;
    /**
     * Volatile because cancel can be called from a different thread than the one running loadData.
     */
    private volatile boolean mCanceled;

    public ProgressDataFetcher(String url, ProgressListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        mConn = (HttpURLConnection) new URL(mUrl).openConnection();
        mConn.setConnectTimeout(15000);
        mConn.setReadTimeout(15000);
        // A cancel seen here returns no stream before the response is requested.
        if (mCanceled) {
            return null;
        }
        // Any 2xx status passes; e.g. 404 divides to 4 and throws.
        if (mConn.getResponseCode() / 100 != 2) {
            throw new IOException("Request failed " + mConn.getResponseCode() + ": " + mUrl);
        }
        // This is -1 when the length is unknown, and it is passed to the listener unchanged.
        final long total = mConn.getContentLengthLong();
        mStream = new FilterInputStream(mConn.getInputStream()) {
            long read = 0;

            @Override
            public int read() throws IOException {
                int b = super.read();
                // A single-byte read counts as one byte; -1 at end of stream is passed on so
                // report can flag completion.
                report(b < 0 ? -1 : 1);
                return b;
            }

            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                int n = super.read(buf, off, len);
                report(n);
                return n;
            }

            private void report(int n) {
                if (n > 0) {
                    read += n;
                }
                if (mListener != null) {
                    // The done flag is true only for the read that hits end of stream; a
                    // zero-length read reports the count unchanged.
                    mListener.progress(read, total, n < 0, mUrl);
                }
            }
        };
        return mStream;
    }

    @Override
    public void cleanup() {
        try {
            if (mStream != null) {
                mStream.close();
            }
        } catch (IOException e) {
        }
        if (mConn != null) {
            mConn.disconnect();
        }
    }

    @Override
    public String getId() {
        return mUrl;
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }
}
