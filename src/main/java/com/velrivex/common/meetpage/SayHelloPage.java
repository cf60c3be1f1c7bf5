/*
 * A page where the user writes a greeting, can attach a picture from stored images or the camera,
 * and on sending sees a three-second countdown before the page closes itself. init inflates the
 * layout and gives the back, send and picture views one shared click listener. The picture view
 * opens a two-item dialog that starts an activity with request code 0 or 1, and onActivityResult_2
 * uses that code to fill img_path and show the picture as the picture view's background. Sending
 * starts a worker thread that posts countdown messages to myhandler, which updates the label and
 * finally closes the page.
 */
package com.velrivex.common.meetpage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class SayHelloPage extends BasePage {

	RelativeLayout layout;
	ImageView back;
	TextView send_message;
	EditText say_hello_content;
	ImageView get_picture;
	LinearLayout message;
	TextView time;

	private Bitmap bitmap;
	private String img_path;
	/**
	 * Request codes passed to startActivityForResult by the picture dialog and matched again in
	 * onActivityResult_2: 0 for picking a stored image, 1 for the camera.
	 */
	private final static int ALTERDIALOGPHONE = 0;
	private final static int ALTERDIALOGCARMER = 1;
	Context mContext;

	public SayHelloPage(Context context) {
		super(context);
		init(context);
	}

	public SayHelloPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SayHelloPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called by all three constructors; the layout is inflated without a parent and then added
	 * with match_parent params so it fills the page.
	 */
	public void init(Context context) {
		mContext = context;

		layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.sayhello_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);

		back = (ImageView) layout.findViewById(R.id.back);
		send_message = (TextView) layout.findViewById(R.id.send_message);
		say_hello_content = (EditText) layout.findViewById(R.id.say_hello_content);
		get_picture = (ImageView) layout.findViewById(R.id.get_picture);
		message = (LinearLayout) layout.findViewById(R.id.message);
		time = (TextView) layout.findViewById(R.id.time);
		time.setText("3秒后返回找人");

		Mylistener l = new Mylistener();
		back.setOnClickListener(l);
		send_message.setOnClickListener(l);
		get_picture.setOnClickListener(l);
	}

	/**
	 * The two request codes are checked separately, and any other code still returns true; a null
	 * data Intent throws inside each try and is only printed, so the picture shown before stays in
	 * place.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		ContentResolver cr = AppContext.activity().getContentResolver();
		if (requestCode == ALTERDIALOGPHONE) {
			try {
				Uri uri = data.getData();
				String[] projection = {
					MediaStore.Images.Media.DATA
				};
				// Looks up the file path of the picked content through its DATA column, then
				// decodes that file scaled down to at most the screen size.
				Cursor cursor = cr.query(uri, projection, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(projection[0]);
					img_path = cursor.getString(columnIndex);
					cursor.close();
					if (img_path != null) {
						Log.i("circletag", "ptPath-------->" + img_path);
						// The decode bound is the larger screen side, so a 1080 by 1920 screen
						// passes 1920.
						Bitmap bm = Utils.decodeFile(img_path, Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
						get_picture.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == ALTERDIALOGCARMER) {
			try {
				// A camera Intent sent without an output Uri returns a small thumbnail in the
				// "data" extra, which is saved to a file named after the current time in
				// milliseconds with a .png suffix.
				bitmap = (Bitmap) data.getExtras().get("data");
				img_path = BitmapUtil.saveBitmap(System.currentTimeMillis() + ".png", bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This check is outside the try, so when saving fails after the thumbnail was read,
			// the thumbnail is still shown.
			if (bitmap != null) {
				get_picture.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
		}

		return true;
	}

	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					AppContext.close(SayHelloPage.this);
					break;

				case R.id.send_message:
					String content = say_hello_content.getText().toString().trim();
					// The trimmed text needs at least 10 characters, so "hello" (5) only shows the
					// toast.
					if (content.length() >= 10) {
						// Hiding the send view stops a second tap from starting another countdown
						// thread.
						send_message.setVisibility(View.INVISIBLE);
						get_picture.setVisibility(View.INVISIBLE);
						say_hello_content.setVisibility(View.INVISIBLE);
						message.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// With m starting at 3, the loop sleeps one second and then posts
								// 2, 1 and 0 in turn, so the loop ends at zero after three seconds
								// and message 1 closes the page.
								int m = 3;
								try {
									do {
										Thread.sleep(1000);
										Message msg = new Message();
										Bundle data = new Bundle();
										data.putInt("time", m - 1);
										msg.setData(data);
										msg.what = 0;
										myhandler.sendMessage(msg);
									} while (--m != 0);
									myhandler.sendEmptyMessage(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						Toast.makeText(mContext, "字数不够", Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.get_picture:
					CharSequence chcek[] = {
						"照片", "相机"
					};
					// Item index 0 asks for openable image/jpeg content and index 1 launches the
					// camera; the request code lets onActivityResult_2 tell the two results apart.
					AlertDialog dialog = new AlertDialog.Builder(mContext).setItems(chcek, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) { // 选择照片得到bitmap
								Intent it_img = new Intent(Intent.ACTION_GET_CONTENT);
								it_img.addCategory(Intent.CATEGORY_OPENABLE);
								it_img.setType("image/jpeg");
								AppContext.activity().startActivityForResult(it_img, ALTERDIALOGPHONE);
							}
							if (which == 1) {
								Intent it_carmer = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								AppContext.activity().startActivityForResult(it_carmer, ALTERDIALOGCARMER);
							}
						}
					}).create();
					dialog.show();
					break;
			}
		}
	}

	/**
	 * Created while the page is constructed, so it runs on that thread's looper; the worker thread
	 * posts here so that the label change and the closing happen outside the worker.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle bundle = msg.getData();
				time.setText(bundle.getInt("time") + "秒后返回找人");
			}
			if (msg.what == 1) {
				AppContext.close(SayHelloPage.this);
			}
		};
	};
}
