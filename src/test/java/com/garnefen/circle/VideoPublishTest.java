/*
 * Tests the video path of the embedded community with Robolectric's media shadows. A file handed
 * in through the pvg extras opens the cut page, its continue button cuts the video, and the
 * publish page posts a video show. The video helper registers metadata and one frame for a path so
 * the shadow retriever can read it, and a track registered with ShadowMediaExtractor gives the cut
 * something to work on; without one, the cut fails. The cut writes a cut_ file into the temp
 * directory, and that file must be fed the same way before publishing goes on.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.PopupWindow;

import com.garnefen.start.ExampleHost;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.MyPageApi;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A video the embedding app hands in: cut on the cut page, published, posted as a video show. */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishTest {
	/** The device's decoder, fed: a 320x240 video of this length with one frame. */
	static void video(String path, int ms) {
		// Each pair is a metadata key and its value, stored as text for this exact path, so
		// another path, such as the cut file, reads nothing until it is fed too.
		for (int[] m : new int[][]{{MediaMetadataRetriever.METADATA_KEY_DURATION, ms}, {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 320},
				{MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 240}, {MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0}}) {
			ShadowMediaMetadataRetriever.addMetadata(path, m[0], String.valueOf(m[1]));
		}
		// A single 32x24 frame at time 0 stands in for the video's picture.
		ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void aCutVideoIsPostedAsAVideoShow() throws Exception {
		ExampleHost host = CommunityActivityTest.handIn();
		File given = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given.mp4");
		// The 4096 zero bytes only make the file exist; what the decoder reports comes from the
		// shadows.
		Files.write(given.toPath(), new byte[4096]);
		video(given.getPath(), 6000);
		// One video/avc track of 2048 bytes lets the cut run; the second test leaves it out.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(given.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[2048]);
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
		String[] user = Pages.account(Pages.newPhone(), "123456", "视频作者");
		Configure.clearLoginInfo();
		// These pvg extras hand in the one file, and get() returns the activity so that its
		// finishing can be checked later.
		CommunityActivity a = CommunityActivityTest.start(CommunityActivityTest.as(user).putExtra(AppConfig.pvgModeKey, true)
				.putExtra("pvgType", 2).putExtra("pvgPaths", new String[]{given.getPath()})).get();

		// 继续 cuts on a thread; its result waits (500 ms) on the main looper: the cut file (cut_…) is fed to the decoder meanwhile
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// The temp files present before the cut are remembered, so only new cut_ files get fed.
		List<String> before = Arrays.asList(tmp.list());
		((View) Pages.field(Pages.find(AppContext.pageNavigator, CutVideoPage.class), "continueButton")).performClick();
		Pages.until(() -> {
			// Each poll feeds any new cut_ file as a 6000 ms video until the publish page appears;
			// feeding a file again only repeats the same values.
			for (String n : tmp.list((d, f) -> f.startsWith("cut_") && !before.contains(f))) video(new File(tmp, n).getPath(), 6000);
			return Pages.find(AppContext.pageNavigator, PulishShowPageV2.class) != null;
		});
		((View) Pages.field(Pages.find(AppContext.pageNavigator, PulishShowPageV2.class), "btnNext")).performClick();
		// The host hears onPostChanged with the user's id, and the activity is finishing, before
		// the server has been checked for the show.
		assertTrue(host.calls.toString(), host.calls.toString().contains("onPostChanged " + user[0]));
		assertTrue(a.isFinishing());
		Pages.until(() -> MyPageApi.getUserOpusList(user[0], "0").list.size() == 1);
		CommunityData.FeedPost show = MyPageApi.getUserOpusList(user[0], "0").list.get(0);
		// The posted show has mediaType 2, and its videoPath ends in .mp4 while its mediaUrl does
		// not.
		assertEquals("2", show.mediaType);
		assertTrue(show.videoPath, show.videoPath.endsWith(".mp4") && !show.mediaUrl.endsWith(".mp4"));
	}

	@Test
	public void aVideoThatCannotBeCutLeavesTheCutPageUsable() throws Exception {
		// No account or host is set up, because only the cut page's failure handling is checked.
		File given = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nocut.mp4");
		Files.write(given.toPath(), new byte[4096]);
		video(given.getPath(), 6000); // the decoder reads it, but it holds no track to cut
		CommunityActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra(AppConfig.pvgModeKey, true)
				.putExtra("pvgType", 2).putExtra("pvgPaths", new String[]{given.getPath()}));
		Object cut = Pages.field(Pages.find(AppContext.pageNavigator, CutVideoPage.class), "cutVideoView");
		((View) Pages.field(Pages.find(AppContext.pageNavigator, CutVideoPage.class), "continueButton")).performClick();
		// A failed cut shows the toast 裁剪失败.
		Pages.until(() -> "裁剪失败".equals(Pages.toast()));
		// the progress popup over the page is gone, and the page trims (and plays) again
		assertFalse(((PopupWindow) Pages.field(cut, "loadingPopup")).isShowing());
		assertFalse((Boolean) Pages.field(cut, "clip"));
	}
}
