/*
 * Starts the app and reads the Backend request log to check three things: the start count reaches
 * both statistics paths, StatService recorded the same event, and the server's answer ends with
 * the third-party statistics flag off in the saved config.
 */
package com.velrivex.common.statistics;

import static org.junit.Assert.assertTrue;

import com.baidu.mobstat.StatService;
import com.garnefen.circle.Configure;
import com.garnefen.stub.Backend;
import com.velrivex.common.login.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 统计：启动时记下的“启动app”随开发统计的心跳由 app 自己传到统计服务器；第三方统计照服务器的开关存下 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void startCountReachesTheStatisticsServer() throws Exception {
		Pages.start();
		// 1 秒后 TongJi.iamlive：先 GET phone_tj.php（第几次启动），再把库里的计数 POST 到 phone_tj_post.php
		Pages.until(() -> sent("/phone_tj_post.php", "\nevent_id=1280001&event_time="));
		assertTrue(sent("/phone_tj.php", "run_num=1,"));
		// events() lists what StatService recorded. The entry carries the same event id with a
		// count of 1.
		assertTrue(StatService.events().contains("event 1280001  1"));
		// app_tongji.php 答 is_open_baidu_tj 0：下次启动不开第三方统计
		Pages.until(() -> !Configure.getConfigInfo().boolThirdPartyStatOn);
	}

	/**
	 * Returns true when some log line for that statistics path contains part. The prefix includes
	 * a space after the path, so /phone_tj.php does not match lines for /phone_tj_post.php.
	 */
	private static boolean sent(String path, String part) {
		for (String line : Backend.log()) {
			if (line.startsWith("统计 " + path + " ") && line.contains(part)) return true;
		}
		return false;
	}
}
