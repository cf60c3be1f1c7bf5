/*
 * Holds one timeline cell's bitmap, which is null until loaded or after release.
 */
package com.velrivex.ctrls.cutvideoview;

import android.graphics.Bitmap;

/**
 * 剪视频时间条上的一格：一秒一格，缩略图取出后放在 thumbnail
 */
public class FrameItem {
    public Bitmap thumbnail;
}
