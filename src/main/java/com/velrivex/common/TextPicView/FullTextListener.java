package com.velrivex.common.TextPicView;

import android.widget.EditText;

/**
 * 监听器
 */
public class FullTextListener {

    public interface OnBottomItemClickListener {
        void clickphoto();

        void clickcamera();

        void clickinput();
    }

    public interface OnPublishIsAbleListener {
        //参数表内容是否为空，提示发布按钮可点不可点
        public void canPublish(boolean flag);
    }

    /**
     * imagewithedittextview回调接口
     */
    public interface OnEditListener {
        /**
         * Focus is passed as an int, not a boolean, so implementers must follow the caller's own
         * values.
         */
        public void focusCallBack(EditText edit, int hasFocus);

        public void textChange(boolean hasText);
    }
}
