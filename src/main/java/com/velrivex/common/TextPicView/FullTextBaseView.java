/*
 * Abstract LinearLayout base that sets the contract for a mixed text-and-picture editor view. Its
 * four constructors pass straight through to LinearLayout, and all editor behaviour lives in
 * subclasses. Content goes in and out as a JSON string, pictures are added as a list of strings,
 * and callers register listeners from FullTextListener.
 */
package com.velrivex.common.TextPicView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class FullTextBaseView extends LinearLayout {

    public FullTextBaseView(Context context) {
        super(context);
    }

    public FullTextBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullTextBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TargetApi only silences lint. This LinearLayout constructor exists from API 21, so calling
     * it on older systems fails.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FullTextBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void insertPic(ArrayList<String> array);

    public abstract void setOnBottomItemClickListener(FullTextListener.OnBottomItemClickListener listener);

    public abstract void setOnPublishIsAbleListener(FullTextListener.OnPublishIsAbleListener listener);

    public abstract void clearContent();

    /**
     * The JSON format is whatever the subclass defines; the same implementation should produce it
     * through getContentByJson.
     */
    public abstract void setContentFromJson(String json);

    public abstract ArrayList<String> getPictureList();

    public abstract String getContentByJson();

    public abstract void release();
}
