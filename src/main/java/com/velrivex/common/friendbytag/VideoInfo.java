/*
 * Serializable settings for one full-screen video: its path, first-frame image, and three player
 * switches; by default the finish button and sound control are on and fixed time is off.
 */
package com.velrivex.common.friendbytag;

import java.io.Serializable;

/**
 * 全屏播放（AutoPlayActivity，意图参数 "VIDEOINFO"）的视频：地址、第一帧图，以及播放器的选项。
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String path;
	public String firstFrame;
	public boolean finishBtnEnable = true;
	public boolean isFixTime = false;
	public boolean voiceVisible = true;
}
