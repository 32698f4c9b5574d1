/*
 * Click listener for the intro video's enter button. It passes the captured video view and the
 * clicked view to onVideoEnd, which stops playback, records the guide version and leaves the
 * splash.
 */
package com.dorsario.lock.ui.login;

import android.view.View;
import android.widget.VideoView;

//视频页点击“进入”按钮
final class EnterClickListener implements View.OnClickListener {
	
	
	private final WelcomeActivity activity;
	private final VideoView videoView;
	
	private EnterClickListener(WelcomeActivity activity, VideoView videoView) {
		this.activity = activity;
		this.videoView = videoView;
	}
	
	public static View.OnClickListener create(WelcomeActivity activity, VideoView videoView) {
		return new EnterClickListener(activity,videoView);
	}
	@Override
	public void onClick(View v) {
		activity.onVideoEnd(videoView,v);
	}
}
