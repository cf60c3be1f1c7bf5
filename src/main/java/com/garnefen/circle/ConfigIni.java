/*
 * Reads channel settings from a key=value properties asset into static fields that the rest of the
 * app reads directly.
 */
package com.garnefen.circle;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道配置：打包时放在 assets/config.ini 里（key=value），没有这个文件时用默认值。
 * miniVer 是渠道号（如 _r34），hideAppMarket 隐藏应用市场入口，showChannelLogo 启动页显示渠道logo。
 */
public class ConfigIni {
	private static final String INI_FILE = "config.ini";

	public static String miniVer = "";
	public static boolean hideAppMarket = false;
	public static boolean showChannelLogo = false;

	public static void readConfig(Context context) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(INI_FILE);
			p.load(in);
		} catch (Exception e) {
			// A missing or unreadable asset returns early, so all three values keep their
			// defaults.
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Each key falls back to its current value, so an absent key changes nothing. The flags
		// are true only for exactly "1" after trimming: " 1 " gives true, but "true" gives false.
		miniVer = p.getProperty("miniVer", miniVer).trim();
		hideAppMarket = "1".equals(p.getProperty("hideAppMarket", hideAppMarket ? "1" : "0").trim());
		showChannelLogo = "1".equals(p.getProperty("showChannelLogo", showChannelLogo ? "1" : "0").trim());
	}

	public static String getMiniVer() {
		return miniVer;
	}
}
