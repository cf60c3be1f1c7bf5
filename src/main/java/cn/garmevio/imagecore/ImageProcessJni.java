/*
 * Scales bitmaps on a Canvas and runs a native beauty filter over them, changing the given bitmaps
 * in place. fakeGlass chooses between filtering the image directly and shrinking it first,
 * filtering the copy, and scaling the result back into the source with resizeBitmap.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class ImageProcessJni

{
    //读取JNI 文件
    static {
        // Runs once when the class loads, so the native library is in place before the first
        // fakeGlassBeauty call.
        System.loadLibrary("ImageProcess");
    }
    /**
     *
     * 缩放
     *
     * @param dst 目标图片
     *
     */
    public static void resizeBitmap(Bitmap dst, Bitmap src) {
        if(src == null || dst == null)return;

        int dw = dst.getWidth();
        int dh = dst.getHeight();

        Canvas canvas = new Canvas(dst);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 图片缩放
        Matrix m = new Matrix();
        // Separate x and y factors stretch src to fill dst exactly, so aspect ratio is not kept;
        // for example, a 1280x1840 src into a 640x920 dst gives 0.5 and 0.5.
        m.postScale(dw / (float)src.getWidth(), dh / (float)src.getHeight());
        Paint p = new Paint();
        p.setAntiAlias(true);
        canvas.drawBitmap(src, m, p);

    }
/**
 *
 * 通过底层  进行美图操作
 *
 * @param sourceIn    原图
 * @param scale       缩放系数
 * @return            处理后的图片
 */
    public static Bitmap fakeGlass(Bitmap sourceIn, int scale)
    {
        if(sourceIn != null)
        {
            //超过640*920时先缩小处理，再放大回原图
            if(sourceIn.getWidth() > 640 || sourceIn.getHeight() > 920)
            {

                // Large images are filtered at width 640 with a fixed vocSize of 100, then drawn
                // back over sourceIn, so the caller's bitmap is overwritten.
                int w = 640;
                // Height keeps the source aspect ratio: a 1280x960 source gives 640 / 1280 * 960 =
                // 480.
                int h = (int)(640.0f / (float)sourceIn.getWidth() * (float)sourceIn.getHeight());
                Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                resizeBitmap(small, sourceIn);
                fakeGlassBeauty(small, 100, scale);
                resizeBitmap(sourceIn, small);
                small.recycle();
            }
            else  // 尺寸不大   直接处理
            {
                // vocSize grows with width, for example 600 / 4.5 = 133; widths under 14 give less
                // than 3, and the filter is skipped.
                int vocSize = (int) ((float) sourceIn.getWidth() / 4.5f);
                if (vocSize >= 3)
                {
                    fakeGlassBeauty(sourceIn, vocSize, scale);
                }
            }
        }
        return sourceIn;
    }
    //美图的方法
    public static native int fakeGlassBeauty(Bitmap src, int vocSize, int scale);
}
