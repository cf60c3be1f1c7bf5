/*
 * Acts as a transparent placeholder page while a share flow runs. On construction it registers an
 * event listener and shows a cancelable progress dialog. It closes itself in one of two ways: when
 * an AUTH_FAIL event arrives, or when an activity result is delivered, which is first passed on to
 * ShareCore. The dialog is dismissed on pause or on that result, and isSharing keeps it from being
 * dismissed twice.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garnefen.circle.XAlien;
import com.gardenix.common.share.ShareCore;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;

public class GetCallBackMsg extends BasePage {
    ProgressDialog dialog;
    ShareCore shareCore;
    public GetCallBackMsg(Context context) {
        super(context);
        System.out.println("GetCallBackMsg");
        INIT(context);
    }

    /**
     * True from the moment the dialog is shown until the first dismiss, in onPause or in
     * onActivityResult_2.
     */
    boolean isSharing = false;
    Event.OnEventListener listener;

    /**
     * Called by every constructor. It keeps the listener in a field so the activity-result path
     * can unregister it.
     */
    void INIT(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        shareCore = ShareCore.getInstance(context);
        Event.addListener(listener = new Event.OnEventListener() {

            @Override
            public void onEvent(EventId eventId, Object[] argv) {
                // Only AUTH_FAIL is acted on. The listener unregisters itself before closing the
                // page, so a later event does not close it again.
                if (eventId == EventId.AUTH_FAIL) {
                    Event.removeListener(this);
                    XAlien.main.closePopupPage(GetCallBackMsg.this);
                }
            }
        });

        dialog = new ProgressDialog(getContext());
        dialog.setMessage("正在加载新浪微博分享界面...");
        // The user can cancel the dialog with back; isSharing stays true in that case.
        dialog.setCancelable(true);
        dialog.show();
        isSharing = true;
    }

    public GetCallBackMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        INIT(context);
    }

    public GetCallBackMsg(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        INIT(context);
    }

    @Override
    public void onStart() {
        System.out.println("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        System.out.println("onStop");
        super.onStop();
    }

    @Override
    public void onRestore() {
        System.out.println("onRestore");
        super.onRestore();
    }

    @Override
    public void onPause() {
        System.out.println("onPause");
        // Leaving the page, for instance to the share screen, hides the progress dialog.
        if (isSharing && dialog != null) {
            dialog.dismiss();
            isSharing = false;
        }
        super.onPause();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // The result goes to ShareCore before the page closes, so the share flow can finish its
        // handling.
        shareCore.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult");
        if (isSharing && dialog != null) {
            dialog.dismiss();
            isSharing = false;
        }
        // Removes the listener too, because the AUTH_FAIL path did not run in this case.
        Event.removeListener(listener);
        XAlien.main.closePopupPage(this);
        return super.onActivityResult_2(requestCode, resultCode, data);
    }




}
