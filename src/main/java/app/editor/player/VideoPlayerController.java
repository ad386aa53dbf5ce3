/*
 * Controls video playback for the intent's "path" extra: it shows the video view and clip
 * container, hides the photo controls and prepares a VideoPlayer. Once the player is ready, it
 * sets the range, restarts playback, writes the clip label, loads thumbnails and binds the clip
 * container. As the container's listener, it pauses playback and the timer while a drag is in
 * progress. On release it applies the range, plays and schedules the next tick.
 */
package app.editor.player;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.gif.frame.Frame;
import app.gif.frame.FrameListener;
import app.gif.frame.FrameSource;
import app.gif.frame.VideoFrameSource;
import app.player.BasePlayer;
import app.player.VideoPlayer;

import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.utils.ClipConfig;
import com.brivaza.gifmaker.views.ClipContainer;

import java.text.DecimalFormat;

/**
 * 视频的播放控制类
 * 需要对视频进行裁剪、生成缩略图，所以相对复杂
 */
public class VideoPlayerController extends BasePlayerController implements ClipContainer.ClipListener {

	public VideoPlayerController(MainActivity activity) {
		super(activity);
	}

	private void bindClipListeners() {
		clipContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// initDuration needs the container's laid-out size, so it waits for the first
				// global layout; the listener then removes itself so this runs once.
				clipContainer.initDuration(totalDuration, clipContainer.getList().size());
				player.clampToRange();
				clipContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		clipContainer.setCallback(this);
		// Creates the progress timer that onClipSeek and onClipRangeChanged stop and reschedule.
		updateProgressTimer(clipStart, clipEnd, playbackSpeed);
	}

	private void loadThumbnails() {
		FrameSource videoSource = new VideoFrameSource(player.getPath(), activity);
		// The thumbnail count is set before loading, so each index passed to setThumbnail has a
		// slot.
		clipContainer.setThumbnailCount(videoSource.getFrameCount());

		videoSource.loadFrames(new FrameListener() {
			@Override
			public void onFrameLoaded(Frame frame) {
				clipContainer.setThumbnail(frame.index, frame.bitmap);
			}
		});
	}

	/**
	 * 保证相关控件都是正常显示
	 */
	@Override
	public void prepare() {
		gpuView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		clipContainer.setVisibility(View.VISIBLE);
		controlsLayout.setVisibility(View.GONE);

		Intent intent = activity.getIntent();
		String path = intent.getStringExtra("path");

		player = new VideoPlayer(activity, path, videoView);
		player.setListener(new BasePlayer.PlayerCallback() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				activity.finish();
			}

			@Override
			public void complete() {
				initPlayback();
			}
		});
		player.prepare();
	}

	@Override
	public void onClipSeek(long timeMs, boolean releaseSeek) {
		// While dragging, each move stops the timer, pauses and seeks; on release, the same seek
		// is followed by play and a new tick.
		if(!releaseSeek){
			progressTimer.stop();
			player.pause();
		}

		player.seekTo(timeMs);
		if(releaseSeek){
			player.play();
			progressTimer.scheduleTick();
		}
	}


	@Override
	public void onClipRangeChanged(int direction, long start, long end, boolean releaseSeek) {
		clipStart = start;
		clipEnd = end;
		updateClipLabel(start, end);

		if(!releaseSeek){
			progressTimer.stop();
			player.pause();
		}

		// For example, dragging the start from 0 to 2000 with the end at 5000 updates the fields
		// and label and seeks to 2000 on each move; only on release does setRange(2000, 5000) take
		// effect, followed by play.
		player.seekTo(start);
		if (releaseSeek) {
			player.setRange(start, end);
			player.play();
			progressTimer.scheduleTick();
		}
	}

	/**
	 * 播放器准备完毕之后，需要初始化一些数据
	 */
	@Override
	protected void initPlayback() {
		// Posted to the view's message queue so the range, label, thumbnails and listeners are set
		// up on the UI thread.
		videoView.post(new Runnable() {
			@Override
			public void run() {
				totalDuration = player.getDuration();
				clipDuration = Math.min(totalDuration, ClipConfig.Limits.getMaxDuration());
				clipEnd = clipDuration;

				player.setRange(clipStart, clipDuration);
				player.restart();

				updateClipLabel(clipStart, clipEnd);
				loadThumbnails();
				bindClipListeners();
			}
		});
	}

	public void updateClipLabel(long start, long end) {
		final DecimalFormat df = new DecimalFormat("0.0");
		// Milliseconds become seconds with one decimal, so 2500 and 10000 give the label
		// "2.5s~10.0s".
		String startSec = df.format(start * 1.0f / 1000);
		String endSec = df.format(end * 1.0f / 1000);
		clipTimeText.setText("当前已裁剪：" + startSec + "s~" + endSec + "s");
	}

}
