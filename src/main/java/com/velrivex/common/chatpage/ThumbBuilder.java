/*
 * Supplies 150x150 thumbnails to ImageViews using a 25-thread pool. It tries, in order, the memory
 * cache, ImageStore.getThumbnail, a saved thumbnail file, and finally decoding, rotating and
 * cropping the original, which is then saved. imageViews maps each image to the view that last
 * requested it. ViewDisplayer sets a bitmap only if that mapping still holds, so a reused view
 * never shows an older image. Results are posted with Activity.runOnUiThread, so each view's
 * context must be an Activity.
 */
package com.velrivex.common.chatpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.utils.Utils;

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

	/**
	 * Keyed by the image path in info.image.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Synchronized because pool threads read it while the UI thread updates it.
	 */
	private Map<ImageStore.ImageInfo, ImageView> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageStore.ImageInfo, ImageView>());
	private ExecutorService executorService;

	public ThumbBuilder(Context context) {
		// At most 25 builds run at once; further tasks queue.
		executorService = Executors.newFixedThreadPool(25);
	}

	// 插入一条任务，任务包含 文件路径，视图
	public void extractThumbnail(ImageStore.ImageInfo info, ImageView imageView) {

		if (imageViews.containsKey(info)) {
			imageViews.remove(info);
		}

		// Detaches the view from any earlier image, so one view maps only to its latest request.
		imageViews.values().remove(imageView);
		imageViews.put(info, imageView);

		Bitmap bitmap = memoryCache.get(info.image);
		// A cache hit is set straight away on the caller's thread.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			executorService.submit(new BuilderThread(info, imageView));
		}

	}

	/**
	 *  根据角度旋转图片
	 * 
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Returns the input unchanged when degrees is 0 or the bitmap is null. Otherwise it
		// recycles the input, so callers must use only the returned bitmap.
		if (degrees != 0 && bitmap != null) { // 根据旋转角度，生成旋转矩阵
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = bmp2;

		}
		return bitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Flipped or unknown orientations and unreadable files all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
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

	private class ViewDisplayer implements Runnable {
		ImageStore.ImageInfo info;
		Bitmap bmp;
		ImageView view;

		public ViewDisplayer(ImageStore.ImageInfo i, Bitmap b, ImageView v) {
			info = i;
			bmp = b;
			view = v;
		}

		public void run() {

			// Identity check: the view shows the bitmap only if its latest request is still this
			// image.
			if (imageViews.get(info) == view) {
				view.setImageBitmap(bmp);
			}

		}
	}

	private class BuilderThread implements Runnable {

		ImageStore.ImageInfo info;
		ImageView view;

		public BuilderThread(ImageStore.ImageInfo i, ImageView v) {
			info = i;
			view = v;
		}

		public void run() {

			Bitmap bitmap = ImageStore.getThumbnail(view.getContext(), info);

			if (bitmap != null) {

				memoryCache.put(info.image, bitmap);
				ViewDisplayer sd = new ViewDisplayer(info, bitmap, view);
				Activity a = (Activity) view.getContext();
				a.runOnUiThread(sd);

			} else {

				// Saved thumbnails are keyed by the MD5 of the full path, so same-named images in
				// different folders keep their own file.
				String name = Utils.createFileNameByUrl(info.image);
				// Saved thumbnails sit under one fixed folder on external storage, named from the
				// full source path.
				String thumbpath = Utils.getSdcardPath()
						+ "/XAlien/appdata/thumbs" + File.separator + name;
				File file = new File(thumbpath);

				if (file.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
					if (bmp != null) {
						memoryCache.put(info.image, bmp);
						ViewDisplayer sd = new ViewDisplayer(info, bmp, view);
						Activity a = (Activity) view.getContext();
						a.runOnUiThread(sd);
					}

				} else {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(info.image, opts);
					int sample = 1;
					// For 4000x3000 the shorter side is 3000, and halving stops at sample 16
					// because 3000/32 = 93 < 150. That decodes at about 250x187.
					while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= 150) {
						sample *= 2;
					}
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = sample;
					Bitmap ret = BitmapFactory.decodeFile(info.image, opts);

					Bitmap tmp = rotateBitmap(ret,
							readPictureDegree(info.image));

					// Scales and centre-crops to 150x150, recycling tmp.
					Bitmap thumb = ThumbnailUtils
							.extractThumbnail(tmp, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

					if (thumb != null) {
						memoryCache.put(info.image, thumb);
						ViewDisplayer sd = new ViewDisplayer(info, thumb, view);
						Activity a = (Activity) view.getContext();
						a.runOnUiThread(sd);
						// Saved after the bitmap is posted, so display does not wait on disk.
						saveThumbBitmap(info.image, thumb);
					}

				}

			}

		}

	}

	private void saveThumbBitmap(String oldpath, Bitmap bmp) {

		// A path with no dot yields the whole path here, which maps to JPEG.
		String fetchFormat = oldpath.substring(oldpath.lastIndexOf(".") + 1,
				oldpath.length());

		String name = Utils.createFileNameByUrl(oldpath);

		String path = Utils.getSdcardPath() + "/XAlien/appdata/thumbs";
		File fileBody = new File(path);
		if (!fileBody.exists()) {
			// mkdir creates only the last folder, so its parent must already exist.
			fileBody.mkdir();
		}

		path = path + File.separator + name;

		try {
			if (fetchFormat.equals("png")) {
			}
			FileOutputStream out = new FileOutputStream(new File(path));
			bmp.compress(getImageType(fetchFormat), 100, out);

			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Bitmap.CompressFormat getImageType(String fetchFormat) {
		// Only the exact strings "png" and "PNG" choose PNG; "Png" or anything else gives JPEG at
		// quality 100.
		if (fetchFormat.equals("PNG") || fetchFormat.equals("png")) {
			return Bitmap.CompressFormat.PNG;
		} else {
			return Bitmap.CompressFormat.JPEG;
		}
	}

}
