/*
 * Mutable pair of pixel dimensions; nothing here checks that either value is positive.
 */
package com.velrivex.ctrls.wrapheightgallery;

/**
 * 一张图的宽高（像素），WrapHeightViewPager 按它算每页的高度
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
