/*
 * Records voice clips from a shadowed microphone that plays a sine tone, then checks the Speex
 * file's length and playback. record() runs Recorder.record on a daemon thread, stops it after a
 * fixed wait and joins. The first test expects a 1.5 s take to play for about that long and then
 * finish. The second expects a 0.3 s take to report duration 0.
 */
package com.velrivex.common.mqtt_v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardenix.audio.SpeexPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** 语音消息：Recorder 录成 .spx（Speex），SpeexPlayer 读出时长并播放完 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	/** 麦克风：8kHz 的 440Hz 正弦波，按真实时间给出 */
	private static void micPlaysTone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter carries over between reads, so the wave continues without jumps
			// across buffers.
			long n;

			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					// Amplitude 8000 of the 32767 short range; n / 8000.0 turns the sample index
					// into seconds at 8 kHz.
					buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0));
				}
				try {
					// size / 8 ms is how long size samples last at 8 samples per ms, so 160
					// samples sleep 20 ms and the take's length follows wall time.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	private static Recorder record(final String path, long ms) throws Exception {
		final Recorder recorder = new Recorder();
		Thread t = new Thread(new Runnable() {
			public void run() {
				recorder.record(path);
			}
		});
		// Daemon so that a record call that never returns cannot keep the JVM alive; the join
		// waits at most 5 s.
		t.setDaemon(true);
		t.start();
		Thread.sleep(ms);
		recorder.stop();
		t.join(5000);
		return recorder;
	}

	@Test
	public void recordsSpeexThatPlaysForItsLength() throws Exception {
		micPlaysTone();
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice/1.spx").getPath();
		Recorder recorder = record(path, 1500);
		// Judging by the two tests, getDuration is in whole seconds: at least 1 for a 1.5 s take
		// and 0 for 0.3 s.
		assertTrue(recorder.getDuration() >= 1);

		SpeexPlayer player = new SpeexPlayer();
		player.setSpxFile(path);
		int ms = player.getDuration();
		// The wide 1000–2500 ms range allows for the sleep-paced microphone and the thread start
		// delay around the 1500 ms take.
		assertTrue("duration " + ms, ms >= 1000 && ms <= 2500);

		final boolean[] done = new boolean[1];
		player.setPlayCompleteCallback(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		player.play();
		// Polls for up to 300 × 10 ms = 3 s for the completion callback, longer than the 2.5 s
		// upper bound on the clip.
		for (int i = 0; i < 300 && !done[0]; i++) {
			Thread.sleep(10);
		}
		assertTrue(done[0]);
		assertFalse(player.isPlaying());
	}

	@Test
	public void aTakeUnderOneSecondIsTooShort() throws Exception {
		micPlaysTone();
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice/2.spx").getPath();
		assertEquals(0, record(path, 300).getDuration());
	}
}
