/*
 * Builds a second about screen: a title bar whose back button closes the page, an app icon, a
 * logo, and a version label beside the logo. The icon hides a debug menu that opens on every tenth
 * tap. From it the user can switch the API environment and log out, toggle the app-version debug
 * flag, copy the login phone and user id to the clipboard, or open a form to connect a socket.
 * Environment and flag changes are saved through Configure and then applied with
 * XAlien.main.updateEnvironment.
 */
package com.velrivex.common.setting;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mypage.TitleBarView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

public class AboutPage2 extends BasePage {
	private TitleBarView title;
	private ImageView icon;
	private ImageView logo;
	private TextView tvBeta;

	private TitleBarView.OnBackBtnClickListener backClickListener = new TitleBarView.OnBackBtnClickListener() {

		@Override
		public void onBackClick(View v) {
			// The back button closes this page through AppContext instead of the activity's own
			// back handling.
			AppContext.close(AboutPage2.this);
		}
	};

	public AboutPage2(Context context) {
		super(context);
		initialize(context);
	}

	public AboutPage2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public AboutPage2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Counts icon taps, however far apart they are, and resets only when the menu opens.
	 */
	int clickCount = 0;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == icon) {
				clickCount++;
				// The tenth tap, when the count reaches 10, opens the menu and restarts the count.
				if (clickCount >= 10) {
					clickCount = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					// 指定下拉列表的显示数据
					String[] items = { "正式版", "内测版", "开发版", "在线升级调试模式", "复制用户信息","连接Socket"};
					builder.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into items. Indexes 0 to 2 choose prod, beta and
							// devl, 3 toggles update debugging, 4 copies user info and 5 opens the
							// socket form.
							switch (which) {
							case 0: {
								// Each environment case sets apiEnvironment and saves it. It then
								// reads the stored login uid and token and passes them to logout
								// after calling updateEnvironment.
								ConfigInfo info = Configure.getConfigInfo(false);
								info.apiEnvironment = "prod";
								Configure.saveConfig(getContext());
								// The toast text is built from the value just stored, for example
								// "prod" in this case.
								Toast.makeText(getContext(), "已开启" + info.apiEnvironment + "调试环境",
										Toast.LENGTH_SHORT).show();

								String uid = Configure.getLoginUid();
								String token = Configure.getLoginToken();
								XAlien.main.updateEnvironment();
								XAlien.main.logout(uid, token, "", 1, null);
								break;
							}
							case 1: {

								ConfigInfo info = Configure.getConfigInfo(false);
								info.apiEnvironment = "beta";
								Configure.saveConfig(getContext());
								Toast.makeText(getContext(), "已开启" + info.apiEnvironment + "调试环境",
										Toast.LENGTH_SHORT).show();

								String uid = Configure.getLoginUid();
								String token = Configure.getLoginToken();
								XAlien.main.updateEnvironment();
								XAlien.main.logout(uid, token, "", 1, null);
								break;
							}
							case 2: {
								ConfigInfo info = Configure.getConfigInfo(false);
								info.apiEnvironment = "devl";
								Configure.saveConfig(getContext());
								Toast.makeText(getContext(), "已开启" + info.apiEnvironment + "调试环境",
										Toast.LENGTH_SHORT).show();

								String uid = Configure.getLoginUid();
								String token = Configure.getLoginToken();
								XAlien.main.updateEnvironment();
								XAlien.main.logout(uid, token, "", 1, null);
								break;
							}
							case 3: {
								ConfigInfo info = Configure.getConfigInfo(false);
								// Flips boolDebugAppVer, the same flag the title taps flip on the
								// other about page, and here the environment is refreshed
								// afterwards.
								info.boolDebugAppVer = !info.boolDebugAppVer;
								Configure.saveConfig(getContext());
								if (info.boolDebugAppVer) {
									Toast.makeText(getContext(), "已开启在线升级调试模式", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getContext(), "已关闭在线升级调试模式", Toast.LENGTH_SHORT).show();
								}
								XAlien.main.updateEnvironment();
								break;
							}	
							case 4: {
								// Puts a two-line text holding the login phone number and user id
								// on the clipboard service.
								ClipboardManager cbm = (ClipboardManager) getContext()
										.getSystemService(Context.CLIPBOARD_SERVICE);
								String userid = Configure.getLoginUid();
								String phone = Configure.getLoginPhoneNum();
								cbm.setText("手机号:" + phone + " \n用户id:" + userid);
								Toast.makeText(getContext(), "用户信息已复制到剪切板", Toast.LENGTH_SHORT).show();
								break;
							}
							case 5: {
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								
								// Two stacked fields with no labels: the first supplies the host
								// string and the second the port.
								LinearLayout linearLayout = new LinearLayout(getContext());
								linearLayout.setOrientation(LinearLayout.VERTICAL);
								
								final EditText editText = new EditText(getContext());
								LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								linearLayout.addView(editText, ll_lp);
								final EditText editText2 = new EditText(getContext());
								linearLayout.addView(editText2, ll_lp);
								builder.setView(linearLayout);
								
								builder.setPositiveButton("连接", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The second field must hold a decimal integer; it is
										// parsed here so a bad value only shows a toast.
										final Integer port;
										try {
											port = Integer.valueOf(editText2.getText().toString());
										} catch (NumberFormatException e) {
											Toast.makeText(getContext(), "端口无效", Toast.LENGTH_SHORT).show();
											return;
										}
										// connectSocket runs on a new thread, so the button
										// callback on the UI thread returns at once. port is final
										// so the runnable can capture it.
										new Thread(new Runnable() {
											@Override
											public void run() {
												MQTTChat.getInstance().connectSocket(editText.getText().toString()
														,port);
											}
										}).start();
									}
								});
								builder.show();
								break;
							}
							default:
								break;
							}
						}
					});
					// The title is set after setItems but still applies, because create() builds
					// the dialog from every setting on the builder.
					builder.setTitle("请选择调试环境");
					AlertDialog dlg = builder.create();
					dlg.show();
				}
			}
		}
	};

	public void initialize(Context context) {
		setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams rl_lp = null;

		final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
		title = new TitleBarView(context);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		title.setTitle("关于我们");
		title.setOnBackBtnClickListener(backClickListener);
		addView(title, rl_lp);

		icon = new ImageView(context);
		icon.setId(R.id.aboutpage_icon);
		icon.setImageResource(R.drawable.aboutpage_icon);
		icon.setOnClickListener(mOnClickListener);
		// The icon is a fixed square of 186 scaled pixels, centered horizontally below its top
		// margin.
		rl_lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(186), Utils.getRealPixel(186));

		rl_lp.topMargin = Utils.getRealPixel(Utils.getRealPixel(200));
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(icon, rl_lp);

		logo = new ImageView(context);
		logo.setId(R.id.aboutpage_logo);
		logo.setImageResource(R.drawable.mypage_about_logo);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.topMargin = Utils.getRealPixel(Utils.getRealPixel(30));
		// The logo sits under the icon, centered. The ids set on icon and logo are what the BELOW
		// and RIGHT_OF rules refer to.
		rl_lp.addRule(RelativeLayout.BELOW, icon.getId());
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(logo, rl_lp);


		tvBeta = new TextView(context);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		tvBeta.setTextColor(0xff593d36);
		tvBeta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		// The version label goes below the icon and to the right of the logo, so it sits level
		// with the logo, showing "v" followed by the app version.
		rl_lp.addRule(RelativeLayout.BELOW, icon.getId());
		rl_lp.addRule(RelativeLayout.RIGHT_OF, logo.getId());
		rl_lp.topMargin = Utils.getRealPixel(24);
		rl_lp.leftMargin = Utils.getRealPixel(10);
		tvBeta.setText("v" + Utils.getAppVersion(getContext()));
		addView(tvBeta, rl_lp);

	}

}
