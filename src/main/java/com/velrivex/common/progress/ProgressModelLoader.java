/*
 * Glide stream model loader for string models that builds a new ProgressDataFetcher for each
 * request from that request's model and the listener given at construction, so every fetch made
 * through one loader reports to the same listener.
 */
package com.velrivex.common.progress;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class ProgressModelLoader implements StreamModelLoader<String> {

    private ProgressListener mProgressListener;
    public ProgressModelLoader(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        return  new ProgressDataFetcher(model, mProgressListener);
    }
}
