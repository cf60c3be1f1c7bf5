/*
 * Loads square thumbnails for picked images into ImageViews on a fixed pool of 25 threads. A
 * worker tries an in-memory cache, then ImageStore, then a thumbnail file saved earlier, and last
 * decodes the original image itself, downsampling, rotating by its EXIF orientation and cropping
 * to 150x150 before caching and saving it. imageViews records which image each view should show
 * now; a finished bitmap is posted to the UI thread and set only if that view is still mapped to
 * the same image, so a reused view does not get a stale picture. The view's context is cast to
 * Activity to reach the UI thread.
 */
package com.gardenix.common.chatpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.gardenix.common.photopicker.ImageStore;
import com.gardenix.common.photopicker.ImageStore.ImageInfo;
import com.gardenix.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbBuilder {
	
	private MemoryCache                   memoryCache     = new MemoryCache();
	/**
	 * Synchronized because worker threads read it while the UI thread updates it; keys are held
	 * weakly.
	 */
	private Map<ImageInfo, ImageView>     imageViews      = Collections.synchronizedMap(new WeakHashMap<ImageInfo, ImageView>());
	private ExecutorService               executorService;

	public ThumbBuilder(Context context){
		executorService = Executors.newFixedThreadPool(25);
	}

	/**
	 * Drops any earlier entry for this image and one entry pointing at this view, so the view is
	 * bound only to the latest image asked for. A cached bitmap is set at once; otherwise a worker
	 * is queued.
	 */
	public void extractThumbnail(ImageInfo info, ImageView view){
		if(imageViews.containsKey(info))
			imageViews.remove(info);
		imageViews.values().remove(view);

		imageViews.put(info, view);
		Bitmap bm = memoryCache.get(info.image);

		if(bm != null)
			view.setImageBitmap(bm);
		else
			executorService.submit(new BuilderThread(info, view));
	}

	private class BuilderThread implements Runnable{
		ImageInfo info;
		ImageView view;

		public BuilderThread(ImageInfo info, ImageView view){
			this.info   = info;
			this.view   = view;
		}

		public void run() {

			// A null result falls through to the saved thumbnail file and then to decoding the
			// original.
			Bitmap bm = ImageStore.getThumbnail(view.getContext(), info);

			if(bm != null){ 

				memoryCache.put(info.image, bm);
				ViewDisplayer sd = new ViewDisplayer(info, bm, view);
				Activity a = (Activity) view.getContext();
				a.runOnUiThread(sd);
			} else {

				// Thumbs are keyed by the MD5 of the full path, so images with the same name in
				// different folders keep their own saved thumb.
				String name = Utils.createFileNameByUrl(info.image);
				String thumbpath = Utils.getSdcardPath() + "/XAlien/appdata/thumbs" + File.separator + name;

				File file = new File(thumbpath);

				if (file.exists()) {

					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

					// If the saved file cannot be decoded, the view is left as it is and nothing
					// is regenerated.
					if (bitmap != null) {

						memoryCache.put(info.image, bitmap);
						ViewDisplayer sd = new ViewDisplayer(info, bitmap, view);
						Activity a = (Activity) view.getContext();
						a.runOnUiThread(sd);
					}
				} else {

					int angle = readPictureDegree(info.image);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(info.image, opts);
					int sample = 1;
					// Doubles the sample size while the shorter side would stay at least 150 after
					// another halving: for 4000x3000, 3000/32 = 93 stops the loop at sample 16,
					// decoding about 250x187 before the 150x150 crop.
					while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= 150) {
						sample *= 2;
					}
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = sample;
					Bitmap thumb = BitmapFactory.decodeFile(info.image, opts);
					thumb = rotateBitmap(thumb, angle);
					// The crop centres on the image and recycles the rotated bitmap passed in.
					thumb = ThumbnailUtils.extractThumbnail(thumb, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

					if (thumb != null) {
						memoryCache.put(info.image, thumb);
						ViewDisplayer sd = new ViewDisplayer(info, thumb, view);
						Activity a = (Activity) view.getContext();
						a.runOnUiThread(sd);
						// The file is written after the display is posted, on the same worker
						// thread.
						saveThumbBitmap(info.image, thumb);
					}
				}
			}
		}
	}
	
	/**
	 * Rotates about the centre and recycles the input, so callers must use only the returned
	 * bitmap; with 0 degrees or a null bitmap the input is returned as is.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)  {  
	    if (degrees != 0 && bitmap != null) {  
	        Matrix m = new Matrix();  
	  
	        m.setRotate(degrees,  
	                (float) bitmap.getWidth() / 2,  
	                (float) bitmap.getHeight() / 2);  
	        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);  
	        if (bitmap != null) {  
	            bitmap.recycle();  
	        }   
	        return b;  
	    }  
	    return bitmap;  
	} 
	
	/**
	 * Only the three plain rotation tags map to angles; normal, flipped, transposed or missing
	 * orientation and a failed read all give 0.
	 */
	public static int readPictureDegree(String path){
		int degree = 0;
		try{
			ExifInterface mExifInterface = new ExifInterface(path);
			
			int orientation = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return degree;
	}
	
	private class ViewDisplayer implements Runnable{
		Bitmap bm;
		ImageInfo info;
		ImageView view;

		public ViewDisplayer(ImageInfo info, Bitmap bm, ImageView view){
			this.info = info;
			this.bm   = bm;
			this.view = view;
		}
		public void run(){

			// Compared by reference, so a view since rebound to another image is left unchanged.
			if(imageViews.get(info) == view)
				view.setImageBitmap(bm);
		}
	}
	
	/**
	 * Only the last folder level is created if missing; the format comes from the file extension
	 * and is written at quality 100.
	 */
	private void saveThumbBitmap(String imgpath, Bitmap bitmap) {
		String isfix = imgpath.substring(imgpath.lastIndexOf(".") + 1, imgpath.length());
		String name = Utils.createFileNameByUrl(imgpath);

		String dir = Utils.getSdcardPath() + "/XAlien/appdata/thumbs";
		File file = new File(dir);
		if (!file.exists())
			file.mkdir();

		String path = dir + File.separator + name;

		try {
			if (isfix.equals("png") || isfix.equals("PNG")) {

			}

			FileOutputStream out = new FileOutputStream(new File(path));

			bitmap.compress(getImageType(isfix), 100, out);

			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	private CompressFormat getImageType(String isfix) {
		CompressFormat cf = CompressFormat.JPEG;

		// The comparison is case-sensitive for these two spellings only, so an extension such as
		// "Png" falls back to JPEG.
		if (isfix.equals("PNG") || isfix.equals("png")) {
			cf = CompressFormat.PNG;
		}

		return cf;
	}
}
