/*
 * Draws a range selector: two draggable handles whose margins mark the chosen span, a top and
 * bottom line running between them, and gray masks outside them. initViews inflates the layout and
 * attaches one shared touch listener to both handles. Each drag step changes leftPos or rightPos,
 * clamps it, then moves the handle, lines and masks together and reports the margin through
 * OnMoveTagListener. Lifting a finger reports both margins through OnFinishMoveTagListener.
 * resetPositions centers the frame and raises minPos, the lower bound that later drags are clamped
 * to.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.statistics.ActionTracker;
import cn.garmevio.res.R;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppConfig;

public class VideoSeekBar extends RelativeLayout {

    /**
     * Scratch holder shared by every method; each use first reloads it from the view about to
     * change, so its value between calls means nothing.
     */
    RelativeLayout.LayoutParams layoutParams;

    RelativeLayout leftHandle, rightHandle;
    ImageView topLine, bottomLine;
    View leftGrayArea, rightGrayArea;
    ImageView movingBar;
    //左右具柄位置标签变更监听
    OnMoveTagListener moveTagListener;
    OnFinishMoveTagListener finishMoveTagListener;
    /**
     * X of the last ACTION_DOWN on each handle, in the handle's own coordinates. Because the
     * handle follows the finger, getX() minus this on each move is the step since the last update,
     * not the total drag.
     */
    float downX, rightDownX;
    int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

    String tag = "VideoSeekBar1";
    int defaultHeight = 60;
    /**
     * Lower bound for both margins; 0 until resetPositions raises it.
     */
    int minPos = 0;
    /**
     * leftPos is the left handle's left margin and rightPos the right handle's right margin, so a
     * larger rightPos puts the right handle further left.
     */
    int leftPos = minPos, rightPos = minPos;

    /**
     * 缩略图的宽度
     */
    int thumbWidth = 0;

    /**
     * 左右操作柄的 onTouch 监听
     */
    private OnTouchListener touchListener=new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            //如果是左操作柄，处理
            if (v == leftHandle) {
                //监听action
                switch (event.getAction()) {
                    // Breaks instead of returning, so the position code runs once with a step of 0
                    // and re-applies the current clamped position.
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ACTION_DOWN","ACTION_DOWN");
                        ActionTracker.track(R.string.秀发布_编辑视频页面_滑动视频编辑框);
                        //记录按下时触点的 X 坐标
                        downX = event.getX();
                        break;
                    // Returns before the position code, so the release point itself never moves
                    // the handle.
                    case MotionEvent.ACTION_UP:
                        if (finishMoveTagListener != null) {
                            finishMoveTagListener.onFinishMoveTag( leftPos, rightPos );
                        }
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    // Other actions, such as cancel, only redraw; the finish listener is not
                    // called.
                    default:
                        invalidate();
                        return true;
                }

                //让平移距离随着 X 轴移动
                float moveWid = event.getX() - downX;

                layoutParams = (LayoutParams) leftHandle.getLayoutParams();

                //计算设置操作柄的Margin值
                leftPos += moveWid;
                if (leftPos <= minPos) {
                    leftPos = minPos;
                }
                // Keeps a minimum gap between the handles. Example: width 1000, rightPos 100,
                // handle 40 wide, Utils.getRealPixel(20) returning 20 and thumbWidth 200 give a
                // highest leftPos of 1000-100-40-20-200-5 = 635.
                if (leftPos > getWidth() - rightPos - v.getWidth() - Utils.getRealPixel( 20 ) - thumbWidth - 5 ) {
                    leftPos = getWidth() -  rightPos - v.getWidth() - Utils.getRealPixel( 20 ) - thumbWidth - 5;
                }
                layoutParams.leftMargin = leftPos ;
                leftHandle.setLayoutParams( layoutParams );

                //设置水平线的左边位置
                setLineLeftWid( leftPos );
                //左边操作柄拖动时，设置左边灰色遮罩的宽度
                setGrayLeftWid(leftPos);

                //通知位置更变
                if (moveTagListener != null) {
                    moveTagListener.onMoveTag( leftPos, 0 );
                }
            } else if (v == rightHandle) {
                //监听action
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ActionTracker.track(R.string.秀发布_编辑视频页面_滑动视频编辑框);
                        //记录按下时触点的 X 坐标
                        rightDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (finishMoveTagListener != null) {
                            finishMoveTagListener.onFinishMoveTag( leftPos, rightPos );
                        }
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        invalidate();
                        return true;
                }

                //让平移距离随着 X 轴移动
                float rightMoveWid = event.getX() - rightDownX;

                layoutParams = ( LayoutParams ) rightHandle.getLayoutParams();

                // Subtracted because this handle is placed by its right margin: dragging right
                // shrinks rightPos. The clamps mirror the left handle's, with leftPos in the upper
                // bound.
                rightPos -= rightMoveWid;
                if (rightPos <= minPos) {
                    rightPos = minPos;
                }
                if (rightPos > getWidth() - leftPos - v.getWidth() - Utils.getRealPixel( 20 ) - thumbWidth - 5 ) {
                    rightPos = getWidth() -  leftPos - v.getWidth() - Utils.getRealPixel( 20 ) - thumbWidth - 5;
                }
                layoutParams.rightMargin = rightPos;
                rightHandle.setLayoutParams( layoutParams );

                setLineRightWid( rightPos );
                setGrayRightWid( rightPos );

                if (moveTagListener != null) {
                    moveTagListener.onMoveTag( rightPos, 1 );
                }
            }
            invalidate();

            return true;
        }
    };

    Context context;

    public VideoSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * 左右操作柄移动标签监听
     * */
    public interface OnMoveTagListener {
        /**
         * @param pos 操作柄的边距（左标签为左边距，右标签为右边距）
         * @param tag 0：左标签，1：右标签
         * */
        void onMoveTag(int pos, int tag);
    }
    public void setOnMoveTagListener(OnMoveTagListener listener) {
        moveTagListener = listener;
    }

    /**
     * 滑动停止后的位置监听
     * */
    public interface OnFinishMoveTagListener {
        /**
         * @param left 框的左边距
         * @param right 框的右边距
         * */
        void onFinishMoveTag(int left, int right);
    }
    public void setOnFinishMoveTagListener(OnFinishMoveTagListener listener) {
        finishMoveTagListener = listener;
    }

    /**
     * Adds to the minimum gap the drag clamp keeps between the handles.
     */
    public void setThumbWid(int wid) {
        this.thumbWidth = wid;
    }

    private void initViews() {

        // Inflated without a root, then added filling this view. Each handle's child at index 1
        // must be an ImageView, since it is cast and themed.
        RelativeLayout parent = ( RelativeLayout ) LayoutInflater.from( context ).inflate( R.layout.video_seekbar, null );
        layoutParams = new LayoutParams( matchParent, matchParent );
        addView( parent, layoutParams );

        leftHandle = ( RelativeLayout ) parent.findViewById( R.id.leftMoveView );
        AppConfig.applyTheme((ImageView) leftHandle.getChildAt(1));
        leftHandle.setOnTouchListener( touchListener );

        rightHandle= ( RelativeLayout ) parent.findViewById( R.id.rightMoveView );
        AppConfig.applyTheme((ImageView) rightHandle.getChildAt(1));
        rightHandle.setOnTouchListener( touchListener );

        topLine = ( ImageView ) parent.findViewById( R.id.topLine );
        AppConfig.applyTheme(topLine);
        bottomLine = ( ImageView ) parent.findViewById( R.id.bottomLine );
        AppConfig.applyTheme(bottomLine);

        leftGrayArea = parent.findViewById( R.id.leftGrayArea );
        rightGrayArea = parent.findViewById( R.id.rightGrayArea );
        movingBar = ( ImageView ) parent.findViewById( R.id.movingBar );
    }

    /**
     * Width becomes Utils.getRealPixel(40) plus the margin, but setLayoutParams is not called; the
     * new width takes effect in the layout pass requested by the handle and line updates that run
     * just before this.
     */
    private void setGrayLeftWid(int pos) {
        layoutParams = ( RelativeLayout.LayoutParams ) leftGrayArea.getLayoutParams();
        layoutParams.width = Utils.getRealPixel(40) + pos;
    }

    private void setGrayRightWid(int pos) {
        layoutParams = ( RelativeLayout.LayoutParams ) rightGrayArea.getLayoutParams();
        layoutParams.width = Utils.getRealPixel(40) + pos;
    }

    /**
     * Both lines start Utils.getRealPixel(30) past the left margin so they join the handle;
     * setLineRightWid does the same for the right ends.
     */
    private void setLineLeftWid(float moveLeftX) {
        //左边位置变化时，水平线的左边位置
        layoutParams = ( RelativeLayout.LayoutParams ) topLine.getLayoutParams();
        layoutParams.leftMargin = ( int ) moveLeftX + Utils.getRealPixel( 30 );
        topLine.setLayoutParams( layoutParams );
        //下面的水平线也同时改变
        layoutParams = ( RelativeLayout.LayoutParams ) bottomLine.getLayoutParams();
        layoutParams.leftMargin = ( int ) moveLeftX + Utils.getRealPixel( 30 );
        bottomLine.setLayoutParams( layoutParams );
    }

    private void setLineRightWid(float moveRightX) {
        //右边位置变化时，水平线的右边位置
        layoutParams = ( RelativeLayout.LayoutParams ) topLine.getLayoutParams();
        layoutParams.rightMargin = ( int ) moveRightX + Utils.getRealPixel( 30 );
        topLine.setLayoutParams( layoutParams );
        //下面的水平线也同时改变
        layoutParams = ( RelativeLayout.LayoutParams ) bottomLine.getLayoutParams();
        layoutParams.rightMargin = ( int ) moveRightX + Utils.getRealPixel( 30 );
        bottomLine.setLayoutParams( layoutParams );
    }

    /**
     * Both margins become (screen width - 4 * Utils.getRealPixel(20) - halfW) / 2, floored at
     * Utils.getRealPixel(80). Example: screen 1080, getRealPixel(20) = 20, getRealPixel(80) = 80
     * and halfW 400 give (1080 - 80 - 400) / 2 = 300. The parameter is reused to hold the result.
     */
    public void resetPositions(int halfW) {
        int screenWid = Utils.getScreenW();
        screenWid -= Utils.getRealPixel( 20 ) * 2;
        screenWid -= Utils.getRealPixel( 20 ) * 2;
        screenWid -= halfW;
        screenWid /= 2;

        if (screenWid <= Utils.getRealPixel( 80 )) {
            halfW = Utils.getRealPixel( 80 );
        } else {
            halfW = screenWid;
        }
        rightPos = halfW;
        leftPos = halfW;

        layoutParams = ( RelativeLayout.LayoutParams ) leftHandle.getLayoutParams();
        // Clamped against minPos from any earlier reset, so a second reset cannot go below the
        // first one's margin.
        leftPos = leftPos <= minPos ? minPos : leftPos;
        layoutParams.leftMargin = leftPos;
        leftHandle.setLayoutParams( layoutParams );

        layoutParams = ( RelativeLayout.LayoutParams ) rightHandle.getLayoutParams();
        rightPos = rightPos <= minPos ? minPos : rightPos;
        layoutParams.rightMargin = rightPos;
        rightHandle.setLayoutParams( layoutParams );

        setLineLeftWid( leftPos );
        setLineRightWid( rightPos );

        setGrayLeftWid( leftPos );
        setGrayRightWid( rightPos );

        invalidate();

        // Raised only after positioning; both drag clamps then keep each handle inside the reset
        // frame. The finish callback reports that starting range.
        minPos = leftPos;
        if (finishMoveTagListener != null) {
            finishMoveTagListener.onFinishMoveTag( leftPos, rightPos );
        }
    }
}
