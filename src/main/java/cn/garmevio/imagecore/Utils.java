/*
 * Decodes images from a file path (String), a resource id (Integer) or a byte array into mutable
 * ARGB_8888 bitmaps within size limits. DecodeImage first reads only the bounds, picks an
 * inSampleSize from the target box and the heap budget, and retries on OutOfMemoryError with
 * coarser sampling. DecodeFinalImage then redraws the result through BitmapLoader.TransformBitmap
 * whenever size, rotation, mirroring or config still differ. DecodeFile and DecodeByteArr pick a
 * decoder by format, ImageUtils readers or BitmapFactory, and honour inJustDecodeBounds so that
 * the same options object serves both passes.
 */
package cn.garmevio.imagecore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.garmevio.tianutils.ViewUtils;
import cn.garmevio.tianutils.BitmapLoader;
import cn.garmevio.tianutils.DimenUtils;

import java.io.FileInputStream;

public class Utils
{
    /**
     * 解码图片的最大尺寸
     */
    public static int MAX_SIZE = 4096;

    /**
     * 最大显示尺寸，就是限制显示图最大 不能 超过 这个 大小
     */
    public static int MAX_SHOW_SIZE = 1280;

    /**
     * Negative or oversized limits become MAX_SIZE, while 0 is kept and means no limit in
     * DecodeImage. The decoded bitmap is replaced and recycled when it needs transforming, so the
     * caller receives a new object in that case.
     */
    public static Bitmap DecodeFinalImage(Context context, Object res, int degree, float ratio, int mirror, int width, int height)
    {
        //最大宽度
        if(width < 0 || width > MAX_SIZE) width = MAX_SIZE;
        //最大高度
        if(height < 0 || height > MAX_SIZE) height = MAX_SIZE;
        //decode by option
        Bitmap bmp = DecodeImage(context, res, degree, ratio, width, height);
        if(bmp != null)
        {
            // Any one of these forces a redraw: too big, rotated, ratio not positive, mirrored,
            // immutable, or not ARGB_8888. The overloads below pass ratio -1, so their results
            // always go through TransformBitmap.
            if( (width > 0 && bmp.getWidth() > width) || (height > 0 && bmp.getHeight() > height) || degree != 0 || ratio <= 0 || mirror != 0 || !bmp.isMutable() || bmp.getConfig() != Bitmap.Config.ARGB_8888 ) {
                Bitmap m_bmp = BitmapLoader.TransformBitmap(bmp, degree, mirror, ratio, width, height, Bitmap.Config.ARGB_8888);
                bmp.recycle();
                bmp = m_bmp;
            }
        }
        return bmp;
    }
    public static Bitmap DecodeFinalImage(Context context, Object res, int degree, float ratio, int width, int height)
    {
        return DecodeFinalImage(context, res, degree, ratio, 0, width, height);
    }

    //解码文件
    public static Bitmap DecodeFile(String filePath, BitmapFactory.Options options)
    {
        return DecodeFile(filePath, options, false);
    }
    /**
     * Null or empty paths return null. In bounds mode only the options fields are filled and null
     * is returned; otherwise the format checks choose the reader, and zoomjpg applies the file's
     * rotation and mirror to JPEGs only.
     */
    public static Bitmap DecodeFile(String filePath, BitmapFactory.Options options, boolean zoomjpg)
    {
        Bitmap res = null;
        if(!TextUtils.isEmpty(filePath))
        {
            if(options != null && options.inJustDecodeBounds==true)
            {
                //只读取图片文件的尺寸
                if(ImageUtils.CheckIfFastBmp(filePath) != 0)
                {
                    FileInputStream fin = null;
                    try {
                        fin = new FileInputStream(filePath);
                        // The eight signature bytes must match in order; the next eight bytes hold
                        // height, then width, each as a little-endian 32-bit integer.
                        if(fin.read() == 'F' && fin.read() == 'A' && fin.read() == 'S'&& fin.read() == 'T'&& fin.read() == 'B'&& fin.read() == 'M'&& fin.read() == 'P'&& fin.read() == 0)
                        {
                            options.outHeight = fin.read() | (fin.read() << 8) | (fin.read() << 16) | (fin.read() << 24);
                            options.outWidth = fin.read() | (fin.read() << 8) | (fin.read() << 16) | (fin.read() << 24);
                        }
                        // Set to null after closing so the finally block does not close the stream
                        // a second time.
                        fin.close();
                        fin = null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }finally{
                        if(fin != null)
                        {
                            try {
                                fin.close();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else
                {
                    BitmapFactory.decodeFile(filePath, options);
                }
                // Keeps the sample size at least 1 for callers that reuse these options for the
                // real decode.
                if(options.inSampleSize < 1) options.inSampleSize = 1;
            }
            else
            {
                if(ImageUtils.CheckIfFastBmp(filePath) != 0)
                {
                    // The requested sample size is passed to the ImageUtils readers, defaulting to
                    // 1 when no options are given.
                    res = ImageUtils.ReadFastBmp(filePath, options != null ? options.inSampleSize : 1);
                }
                else if(ImageUtils.CheckIfJpg(filePath) != 0)
                {
                    res = ImageUtils.ReadJpg(filePath, options != null ? options.inSampleSize : 1);
                    if(zoomjpg){
                        int[] info = ViewUtils.GetRotationInfo(filePath);
                        // The rotation is checked modulo 360, so info {90, 0} triggers a transform
                        // and {360, 0} does not; a nonzero mirror flag always does.
                        if((info[0] % 360 != 0) || (info[1] !=0) ) {
                            Bitmap m_bmp = BitmapLoader.TransformBitmap(res, info[0], info[1], -1, -1, -1, Bitmap.Config.ARGB_8888);
                            res.recycle();
                            res = m_bmp;
                        }
                    }

                }
                else if(ImageUtils.CheckIfPng(filePath) != 0)
                {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options2);
                    // PNGs under 2000 pixels on both sides go to ImageUtils.ReadPng; larger ones,
                    // or ones whose bounds could not be read, fall back to BitmapFactory with the
                    // caller's options.
                    if(options2.outWidth > 0 && options2.outWidth < 2000 && options2.outHeight > 0 && options2.outHeight < 2000)
                    {
                        res = ImageUtils.ReadPng(filePath, options != null ? options.inSampleSize : 1);
                    }
                    else
                    {
                        res = BitmapFactory.decodeFile(filePath, options);
                    }
                }
                else
                {
                    res = BitmapFactory.decodeFile(filePath, options);
                }
                // Immutable results are copied into a mutable ARGB_8888 bitmap so callers can draw
                // on them.
                if(res != null) if(!res.isMutable()) res = res.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return res;
    }


    /**
     *
     * 获得最终图
     */
    public static Bitmap DecodeFinalImage(Context context, Object res, int maxWidth, int maxHeight)
    {
        // Only file paths carry rotation and mirror info; resource ids and byte arrays are decoded
        // as stored.
        int degree = 0;
        int mirror = 0;
        if(res instanceof String)
        {
            int[] info = ViewUtils.GetRotationInfo((String)res);
            degree = info[0];
            mirror = info[1];
        }
        return DecodeFinalImage(context, res, degree, -1, mirror, maxWidth, maxHeight);
    }
    public static Bitmap DecodeFinalImage(Context context, Object res, int maxSize)
    {
        return DecodeFinalImage(context, res, maxSize, maxSize);
    }
    //Activity用于获取屏幕尺寸
    public static Bitmap DecodeShowImage(Activity activity, Object res, int degree, float ratio, int mirror)
    {
        int width = MAX_SHOW_SIZE;
        int height = MAX_SHOW_SIZE;
        // The box is the smaller of MAX_SHOW_SIZE and each screen side: a 1080x2340 screen gives
        // 1080x1280.
        DimenUtils.InitScreenSize((Context) activity);
        if(DimenUtils.screenWidth < width) width = DimenUtils.screenWidth;
        if(DimenUtils.screenHeight < height) height = DimenUtils.screenHeight;
        return DecodeFinalImage(activity, res, degree, ratio, mirror, width, height);
    }

    /**
     * Byte-array counterpart of DecodeFile: in bounds mode it fills only the options and returns
     * null, and otherwise it routes JPEG data to ImageUtils.DecodeJpg and other formats to
     * BitmapFactory.
     */
    public static Bitmap DecodeByteArr(byte[] data, BitmapFactory.Options options)
    {
        Bitmap res = null;
        if(options != null && options.inJustDecodeBounds)
        {
            //只读取图片数据的尺寸
            if(data != null)
            {
                try
                {
                    if(data[0] == 'F' && data[1] == 'A' && data[2] == 'S'&& data[3] == 'T'&& data[4] == 'B'&& data[5] == 'M'&& data[6] == 'P'&& data[7] == 0)
                    {
                        // Each byte is masked with 0xFF so a byte above 127 does not sign-extend;
                        // bytes 8 to 11 of 0x00, 0x04, 0x00, 0x00 give a height of 1024.
                        options.outHeight = (data[8] & 0xFF) | ((data[9] & 0xFF) << 8) | ((data[10] & 0xFF) << 16) | ((data[11] & 0xFF) << 24);
                        options.outWidth = (data[12] & 0xFF) | ((data[13] & 0xFF) << 8) | ((data[14] & 0xFF) << 16) | ((data[15] & 0xFF) << 24);
                    }
                    else
                    {
                        // Arrays shorter than the header fail on indexing here and end in the
                        // catch, leaving the options unfilled.
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
            if(options.inSampleSize < 1) options.inSampleSize = 1;
        }
        else
        {
            if(data != null)
            {
                if(!(data[0] == 'F' && data[1] == 'A' && data[2] == 'S'&& data[3] == 'T'&& data[4] == 'B' && data[5] == 'M'&& data[6] == 'P'&& data[7] == 0))
                {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options2);
                    // 判断图片格式，jpeg使用ImageUtils解码
                    if(options2.outMimeType != null && options2.outMimeType.equals("image/jpeg"))
                    {
                        res = ImageUtils.DecodeJpg(data, options != null ? options.inSampleSize : 1);
                    }
                    else
                    {
                        //decode by option
                        res = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                }
            }
            if(res != null) if(!res.isMutable()) res = res.copy(Bitmap.Config.ARGB_8888, true);
        }
        return res;
    }

    /**
     * 手动解码bitmap
     *
     *
     * 以期避免溢出
     *
     */
    public static Bitmap DecodeImage(Context context, Object res, int degree, float ratio, int width, int height)
    {
        // Integer division rounds the angle toward zero to a multiple of 90: 135 gives 90 and -100
        // gives -90.
        degree = (degree/90) * 90;
        //最大宽度
        if(width < 0 || width > MAX_SIZE) width = MAX_SIZE;
        //最大高度
        if(height < 0 || height > MAX_SIZE) height = MAX_SIZE;
        Bitmap bmp = null;
        if(res != null)
        {
            //read option
            //读取 文件大小信息
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if(res instanceof String)
            {
                DecodeFile((String)res, options);
            }
            else if(res instanceof Integer)
            {
                // Resource ids need a non-null context here and in the decode loop.
                BitmapFactory.decodeResource(context.getResources(), (Integer)res, options);
            }
            else if(res instanceof byte[])
            {
                BitmapFactory.decodeByteArray((byte[])res, 0, ((byte[])res).length, options);
            }
            //finish read option
            int oriWidth = options.outWidth;
            int oriHeight = options.outHeight;
            //adapt degree
            if(degree % 180 != 0)
            {
                // Three XOR steps swap the sides for quarter turns, so 4000x3000 at 90 degrees is
                // measured as 3000x4000 against the target box.
                oriWidth ^= oriHeight;
                oriHeight ^= oriWidth;
                oriWidth ^= oriHeight;
            }
            //count width and height
            if(width < 1 && height < 1) options.inSampleSize = 1;
            else
            {
                // A missing side is set to twice the original so it never limits the fit, and a
                // non-positive ratio takes the original aspect.
                if(width < 1) width = oriWidth << 1;
                if(height < 1) height = oriHeight << 1;
                if(ratio <= 0) ratio = (float)oriWidth / oriHeight;
                float w = height * ratio;
                float h = height;
                // Fits a box of the given ratio inside width by height, then samples by the
                // smaller scale, truncated; for 4000x3000 into 1280x1280 the box is 1280x960, both
                // scales are 3.125 and inSampleSize becomes 3, so the decoded image is never
                // smaller than the box.
                if(w > width){
                    w = width;
                    h = width / ratio;
                }
                float w_scale = oriWidth / w;
                float h_scale = oriHeight / h;
                float scale = w_scale < h_scale ? w_scale : h_scale;
                options.inSampleSize = (int)scale;
                if(options.inSampleSize < 1) options.inSampleSize = 1;
            }
            //finish count width and height

            long max_size = (long)(Runtime.getRuntime().maxMemory() * BitmapLoader.MAX_MEMORY_SCALE);
            int b = 4;
            // At 4 bytes per ARGB_8888 pixel, a sampled image over the heap share is resampled
            // from the original size: 4000x3000 gives 48,000,000 bytes, and against a 16,000,000
            // budget the square root of 3 rounds up to 2.
            if(oriWidth / options.inSampleSize * oriHeight / options.inSampleSize * b > max_size)
            {
                //申请的bitmap超过可用内存上限，按原图大小重新计算采样率
                options.inSampleSize = (int)(Math.ceil(Math.sqrt((double)((long)oriHeight * oriWidth * b) / max_size)));
            }
            options.inJustDecodeBounds = false;
            boolean ok = false;

            //try first decode
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Each OutOfMemoryError raises the sample size by one and retries; past 10 the loop
            // gives up and returns null.
            do{
                try
                {
                    if(res instanceof String)
                    {
                        // Files are decoded without zoomjpg, so any rotation is left for
                        // DecodeFinalImage to apply.
                        bmp = DecodeFile((String)res, options);
                    }
                    else if(res instanceof Integer)
                    {
                        bmp = BitmapFactory.decodeResource(context.getResources(), (Integer)res, options);
                    }
                    else if(res instanceof byte[])
                    {
                        bmp = DecodeByteArr((byte[])res, options);
                    }
                    ok = true;
                }
                catch(OutOfMemoryError e)
                {
                    options.inSampleSize ++;
                    if(options.inSampleSize > 10)
                    {
                        bmp = null;
                        break;
                    }
                }
            }while(!ok);
        }
        // Guarantees a mutable result even when BitmapFactory returned an immutable bitmap, as
        // decodeResource can.
        if(bmp != null) if(!bmp.isMutable()) bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        return bmp;
    }
}
