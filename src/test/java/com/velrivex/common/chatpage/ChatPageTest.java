/*
 * Tests private chat end to end through the stub IM server and an MQTT broker. peer builds a Paho
 * client that plays the other user: it subscribes to that user's client/ID topic and queues every
 * payload as JSON, and the tests poll that queue with timeouts to see what the app sent. Replies
 * are published onto the signed-in user's topic. open starts the app, signs in through login and
 * signIn, attaches the peer and opens the chat page, then stores app, the user ids and the peer in
 * fields shared by each test. Delivery state is read back from MQTTChatMsgDb, and fetch downloads
 * uploaded files to prove they exist.
 */
package com.velrivex.common.chatpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTChatMsgDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** 私聊 (1280127)：发出的消息经 IM 服务器和 mosquitto 到对方，对方的回复显示在页上 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
	/** 另一个用户：一个 Paho 客户端订阅自己的 client/ID */
	public static MqttClient peer(String uid, LinkedBlockingQueue<JSONObject> got) throws Exception {
		// The broker address comes from the stub.ip system property on port 1883; the client id
		// includes uid so peers of different users never clash, and memory persistence keeps
		// nothing on disk.
		MqttClient c = new MqttClient("tcp://" + System.getProperty("stub.ip") + ":1883", "peer-" + uid, new MemoryPersistence());
		c.connect();
		// Each arriving payload is decoded as UTF-8 JSON and added to got; a payload that is not
		// JSON throws inside the callback and adds nothing.
		c.subscribe("client/" + uid, (t, m) -> got.add(new JSONObject(new String(m.getPayload(), "UTF-8"))));
		return c;
	}

	/** 启动后注册两个用户，以后一个登录；返回 {对方, 我} */
	public static String[] login(XAlien app) throws Exception {
		// Two fresh accounts are created, but only the second is signed in, so the first is always
		// the chat partner.
		String[] other = Pages.account(Pages.newPhone(), "abc123", "对方");
		String[] me = Pages.account(Pages.newPhone(), "abc123", "我");
		signIn(app, me, "我");
		return new String[] {other[0], me[0]};
	}

	/** 以此用户登录：登录页回调 onLogin，开始收聊天消息 */
	public static void signIn(XAlien app, String[] user, String nickname) throws Exception {
		// 同一 JVM 里先前测试的连接挂在那时的 Application 上（进程重启时清掉）：丢掉这个单例
		Field chat = MQTTChat.class.getDeclaredField("mMQTTChat");
		chat.setAccessible(true);
		chat.set(null, null);
		Pages.as(user);
		Configure.setNickname(nickname);
		Configure.setKOL("0");  // 登录页从登录结果记下
		app.onLogin();
		// Waits for connected and not connecting, which signIn's callers treat as ready to send
		// and receive.
		Pages.until(() -> MQTTChat.getInstance().isConnected() && !MQTTChat.getInstance().isConnecting());  // 连上并已订阅
	}

	/**
	 * These fields are set by open and shared by the test that called it; got is filled from the
	 * peer's callback thread.
	 */
	XAlien app;
	String other, me;
	final LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
	MqttClient peer;

	/** 启动、登录（见 login），对方订阅着，打开与对方的私聊页 */
	ChatPage open() throws Exception {
		app = Pages.start();
		String[] users = login(app);
		other = users[0];
		me = users[1];
		peer = peer(other, got);
		app.openChatPage(other, "对方");
		Pages.until(() -> Pages.page(app, ChatPage.class) != null);
		return Pages.page(app, ChatPage.class);
	}

	@Test
	public void textGoesToOtherUserAndReplyShows() throws Exception {
		ChatPage page = open();
		Pages.<EditText>field(page, "mEditText").setText("你好");
		Pages.<TextView>field(page, "mSendBtn").performClick();
		// poll returns null after 10 seconds without a message, and the next line then fails on
		// that null.
		JSONObject out = got.poll(10, TimeUnit.SECONDS);
		assertEquals("你好", out.getJSONObject("items").getString("txt_content"));
		assertEquals(me, out.getString("sender"));

		JSONObject reply = new JSONObject().put("from", "client").put("msg_id", "r1").put("peer", me).put("peer_seq", "1")
				.put("sender", other).put("time", System.currentTimeMillis() / 1000).put("to", "client").put("type", "text")
				.put("items", new JSONObject().put("txt_content", "收到了"));
		peer.publish("client/" + me, reply.toString().getBytes("UTF-8"), 1, false);
		Pages.until(() -> Pages.text(page, "收到了") != null);
		// Each conversation is stored under the DB directory plus the partner's id; kept[0] is the
		// sent "你好" and kept[1] the reply, oldest first.
		MQTTChatMsg[] kept = MQTTChatMsgDb.getMsgByUserName(MQTTChat.getInstance().getDBDir() + "/" + other, other);
		assertEquals(2, kept.length);
		assertEquals(1, kept[0].sendStatus);  // 已送达
		assertEquals("收到了", kept[1].txt_content);

		// 我拉黑了对方 (User/AtBlock)：两人不能再聊天，我发的看作已发出，对方收不到；解除拉黑后又能收到
		assertEquals(0, ReqData.pullToBlack(other).code);
		Pages.<EditText>field(page, "mEditText").setText("还在吗");
		Pages.<TextView>field(page, "mSendBtn").performClick();
		// The message sent while blocked is still stored as a third row with status 1, even though
		// it is never delivered.
		Pages.until(() -> {
			MQTTChatMsg[] all = MQTTChatMsgDb.getMsgByUserName(MQTTChat.getInstance().getDBDir() + "/" + other, other);
			return all.length == 3 && all[2].sendStatus == 1;
		});
		// Two quiet seconds on the peer's queue show that the blocked message did not reach the
		// other user.
		assertNull(got.poll(2, TimeUnit.SECONDS));
		assertEquals(0, ReqData.removeBlack(other).code);
		Pages.<EditText>field(page, "mEditText").setText("又能聊了");
		Pages.<TextView>field(page, "mSendBtn").performClick();
		assertEquals("又能聊了", got.poll(10, TimeUnit.SECONDS).getJSONObject("items").getString("txt_content"));
		peer.disconnect();
	}

	/** 图片（相册选图）和语音（按住麦克风说话）先上传，再把地址发给对方 */
	@Test
	public void pictureAndVoiceAreUploadedAndSent() throws Exception {
		ChatPage page = open();

		// A 40x30 PNG is written to the cache, and its path is handed straight to the page's
		// choose listener, skipping the picker UI.
		File img = new File(app.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Pages.<MPhotoPickerPage.OnChooseImageListener>field(page, "mChooseListener").onChoose(new String[] {img.getPath()});
		JSONObject pic = got.poll(20, TimeUnit.SECONDS);
		assertEquals("image", pic.getString("type"));
		// fetch downloads the URL carried in the message; a non-zero length means the upload
		// stored the picture.
		assertTrue(fetch(pic.getJSONObject("items").getString("img_url")) > 0);

		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				// Fills a sawtooth: i % 40 * 400 runs 0, 400, ... 15600 and repeats, so every
				// sample fits in a short; for example i = 39 gives 15600.
				for (int i = 0; i < size; i++) buf[off + i] = (short) (i % 40 * 400);
				try {
					// At 8000 samples a second, size samples last size / 8 ms; for example 1600
					// samples sleep 200 ms.
					Thread.sleep(size / 8);  // 8kHz，按真实时间
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		Pages.<View>field(page, "mRecordChangeBtn").performClick();
		// Waits for a non-zero width, so the microphone is laid out and its centre coordinates
		// below are real.
		Pages.until(() -> Pages.page(app, RecordView.class) != null && Pages.<View>field(Pages.page(app, RecordView.class), "microphone").getWidth() > 0);
		RecordView rec = Pages.page(app, RecordView.class);
		View mic = Pages.field(rec, "microphone");
		// The touch point is the microphone's centre in its parent's coordinates: x plus half its
		// width, y plus half its height.
		float x = mic.getX() + mic.getWidth() / 2f, y = mic.getY() + mic.getHeight() / 2f;
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the button for 1.6 s of real time; since the source paces itself, that is about
		// 12800 samples at 8 kHz.
		Thread.sleep(1600);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		JSONObject voice = got.poll(20, TimeUnit.SECONDS);
		assertEquals("sound", voice.getString("type"));
		assertTrue(fetch(voice.getJSONObject("items").getString("sound_url")) > 0);
		peer.disconnect();
	}

	/** 相册里没有扩展名的图片，所在文件夹名带点（别的应用的缓存里常见）：照样压缩后发给对方 */
	@Test
	public void pictureWithoutExtensionIsSent() throws Exception {
		ChatPage page = open();
		File dir = new File(app.getCacheDir(), "com.tencent.mm");
		dir.mkdirs();
		// The file name has no extension, so the page cannot take the format from the name.
		File img = new File(dir, "th_1a2b3c");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Pages.<MPhotoPickerPage.OnChooseImageListener>field(page, "mChooseListener").onChoose(new String[] {img.getPath()});
		JSONObject pic = got.poll(20, TimeUnit.SECONDS);
		assertEquals("image", pic.getString("type"));
		peer.disconnect();
	}

	/** 对方发来文件消息（本页不显示文件）：页面不崩，之后的回复照常显示 */
	@Test
	public void fileMessageDoesNotBreakTheList() throws Exception {
		ChatPage page = open();
		// Both messages share one timestamp; peer_seq 1 and 2 put them in order.
		long now = System.currentTimeMillis() / 1000;
		JSONObject file = new JSONObject().put("from", "client").put("msg_id", "f1").put("peer", me).put("peer_seq", "1")
				.put("sender", other).put("time", now).put("to", "client").put("type", "file")
				.put("items", new JSONObject().put("file_url", "http://files.example/a.pdf"));
		peer.publish("client/" + me, file.toString().getBytes("UTF-8"), 1, false);
		JSONObject reply = new JSONObject().put("from", "client").put("msg_id", "r2").put("peer", me).put("peer_seq", "2")
				.put("sender", other).put("time", now).put("to", "client").put("type", "text")
				.put("items", new JSONObject().put("txt_content", "文件收到了吗"));
		peer.publish("client/" + me, reply.toString().getBytes("UTF-8"), 1, false);
		// Seeing the text reply, which follows the file message, shows the list kept working after
		// the file arrived.
		Pages.until(() -> Pages.text(page, "文件收到了吗") != null);
		peer.disconnect();
	}

	/** 发送失败（IM 服务器不认令牌）：消息标为失败并显示感叹号，点它选“重发”后送达 */
	@Test
	public void failedMessageIsResent() throws Exception {
		ChatPage page = open();
		String token = Configure.getImTokenAll();
		// Only access_token inside the stored token JSON is replaced, and the original string is
		// kept so it can be restored.
		Configure.setImTokenAll(new JSONObject(token).put("access_token", "revoked").toString());
		Pages.<EditText>field(page, "mEditText").setText("再试一次");
		Pages.<TextView>field(page, "mSendBtn").performClick();
		// MessageProgress is a nested class of ChatPage, looked up by its binary name with "$".
		Class<View> progress = (Class<View>) Class.forName(ChatPage.class.getName() + "$MessageProgress");
		Pages.until(() -> Pages.find(page, progress) != null && Pages.<View>field(Pages.find(page, progress), "mWarning").isShown());
		// Index 0 is the only message in this fresh conversation, and status 0 marks it failed.
		assertEquals(0, MQTTChatMsgDb.getMsgByUserName(MQTTChat.getInstance().getDBDir() + "/" + other, other)[0].sendStatus);

		// The valid token is restored before the resend, so the retry is accepted.
		Configure.setImTokenAll(token);
		Pages.<View>field(Pages.find(page, progress), "mWarning").performClick();
		// The resend choice is shown in the activity's window, outside the chat page's own views.
		Pages.until(() -> Pages.text(app.getWindow().getDecorView(), "重发") != null);
		Pages.text(app.getWindow().getDecorView(), "重发").performClick();
		assertEquals("再试一次", got.poll(10, TimeUnit.SECONDS).getJSONObject("items").getString("txt_content"));
		Pages.until(() -> MQTTChatMsgDb.getMsgByUserName(MQTTChat.getInstance().getDBDir() + "/" + other, other)[0].sendStatus == 1);
		peer.disconnect();
	}

	/** 打招呼 (1280195，附近的人/他人页打开)：对话框里写一句发给对方，成功后关闭 */
	@Test
	public void sayHelloSendsAndCloses() throws Exception {
		XAlien app = Pages.start();
		String[] users = login(app);
		// A local queue and peer are used because this test does not go through open.
		LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
		MqttClient peer = peer(users[0], got);
		IPage hello = PageLoader.loadPage(PageLoader.PAGE_SAYHELLO, app);
		app.popupPage(hello, true);
		// The page gets the signed-in user first and the recipient second, matching the sender and
		// the subscription checked below.
		hello.callMethod("setData", users[1], users[0]);
		// MessageManager keeps a static send listener; the page has finished opening once that
		// listener is the page's own.
		Pages.until(() -> MessageManager.mSendMsgListener == Pages.field(hello, "mSendMsgListener"));  // 页面打开完
		Pages.<EditText>field(hello, "mInput").setText("你好，认识一下");
		// The send button sits in a dialog two levels down: the page's alertDialog wrapper and
		// then its mDialog.
		Dialog dialog = Pages.field(Pages.field(hello, "alertDialog"), "mDialog");
		Pages.text(dialog.getWindow().getDecorView(), "发送").performClick();
		JSONObject out = got.poll(10, TimeUnit.SECONDS);
		assertEquals("你好，认识一下", out.getJSONObject("items").getString("txt_content"));
		// "extra" arrives as a JSON string, and its sender_nickname is the nickname signIn stored.
		assertEquals("我", new JSONObject(out.getString("extra")).getString("sender_nickname"));
		Pages.until(() -> "发送成功".equals(Pages.toast()));
		assertNull(Pages.page(app, SayHelloPageSimple.class));
		peer.disconnect();
	}

	/**
	 * Reads the whole response and returns its byte count; a failed request throws instead of
	 * returning 0.
	 */
	static int fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes().length;
		}
	}
}
