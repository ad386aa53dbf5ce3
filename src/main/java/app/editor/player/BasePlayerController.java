/*
 * Shared base for controllers that connect a Player to the main activity's views and hold the clip
 * range, speed and progress state. The constructor only looks up views; subclasses create the
 * player in prepare and fill the clip fields in initPlayback once the player reports it is ready.
 * The progress timer is created on the first updateProgressTimer call and reset on later ones, and
 * each tick pushes the player's position to the clip container and the sticker view. seekToStart,
 * pause, resume and destroy do nothing until a player exists.
 */
package app.editor.player;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.epf.EPlayerView;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.utils.PlaybackTimer;
import com.brivaza.gifmaker.views.ClipContainer;
import com.zixuan.gifmaker.R;

import app.player.Player;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 播放器控制类
 * 控制播放器的播放、跳转、播放速度、位置进度变化、。。。
 */
public abstract class BasePlayerController implements PlayerControl {
	/**
	 * Times are in milliseconds, as updateClipLabel divides by 1000 for seconds; clipStart stays 0
	 * unless the video controller's range callback changes it.
	 */
	protected long clipStart;
	protected long clipEnd;
	protected long totalDuration;
	protected long clipDuration;
	protected long cachedPosition;

	protected MainActivity activity;
	protected float playbackSpeed = 1.0f;
	protected EPlayerView videoView;
	protected GPUImageView gpuView;
	protected ClipContainer clipContainer;
	protected RelativeLayout controlsLayout;
	protected TextView clipTimeText;
	protected StickerView stickerView;
	protected PlaybackTimer progressTimer;
	protected Player player;

	public BasePlayerController(MainActivity activity) {
		this.activity = activity;

		videoView = this.activity.findViewById(R.id.video_activity_main);
		gpuView = this.activity.findViewById(R.id.gpu_activity_main);
		clipContainer = this.activity.findViewById(R.id.clipContainer);
		controlsLayout = this.activity.findViewById(R.id.rl_activity_main_photo);
		clipTimeText = this.activity.findViewById(R.id.tv_activity_main_cliptime);
		stickerView = this.activity.findViewById(R.id.sticker);
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		playbackSpeed = speed;
		player.setSpeed(speed);
		// The timer is reset with the new speed so its ticks follow the new playback rate over the
		// same range.
		updateProgressTimer(clipStart, clipEnd, playbackSpeed);
	}

	/**
	 * 初始化播放时需要进行的准备工作
	 */
	protected abstract void initPlayback();

	/**
	 * 获取裁剪开始的位置
	 */
	@Override
	public long getClipStart() {
		return clipStart;
	}

	/**
	 * 获取裁剪结束的位置
	 */
	@Override
	public long getClipEnd() {
		return clipEnd;
	}

	@Override
	public Player getPlayer() {
		return player;
	}

	@Override
	public void destroy() {
		if(player != null){
			player.release();
		}
	}

	/**
	 * 获取实际上产生的视频时长
	 */
	@Override
	public long getClipDuration() {
		return clipDuration;
	}

	@Override
	public float getPlaybackSpeed() {
		return playbackSpeed;
	}

	/**
	 * 获取缓存的播放位置
	 */
	@Override
	public long getCachedPosition() {
		return cachedPosition;
	}

	@Override
	public void seekToStart() {
		if(player == null){
			return;
		}

		player.seekTo(clipStart);
		updateProgressTimer(clipStart, clipEnd, playbackSpeed);
	}

	public void updateProgressTimer(long start, long end, float speed){
		if(progressTimer == null){
			// Built only once; the listener reads the player field on every tick, so it works with
			// whichever player is current.
			progressTimer = new PlaybackTimer(start, end, speed);
			progressTimer.setListener(new PlaybackTimer.TickListener() {
				@Override
				public void onTick(long now) {
					// Called on each tick before the position is read, so the reported position
					// comes after the range check.
					player.clampToRange();
					long playerPosition = player.getCurrentPosition();
					clipContainer.updateProgress(playerPosition, System.currentTimeMillis());
					stickerView.setCurrentPosition(playerPosition);
				}
			});
		}else{
			progressTimer.reset(start, end, speed);
		}
	}

	@Override
	public void pause() {
		if(player != null){
			player.pause();
		}
	}

	@Override
	public void resume() {
		if(player != null){
			player.play();
		}
	}
}
