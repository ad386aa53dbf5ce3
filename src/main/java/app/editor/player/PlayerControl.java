/*
 * Contract between the main activity and the per-media controllers: prepare first, then query the
 * clip range, change speed, seek, pause or resume, and call destroy to release the player.
 */
package app.editor.player;

import app.player.Player;

/**
 * 播放器和播放器控制类的接口
 *
 */
public interface PlayerControl {
	/**
	 * 准备播放器，准备完毕后初始化播放数据
	 */
	void prepare();

	/**
	 * 获取裁剪开始的位置
	 */
	long getClipStart();

	/**
	 * 获取裁剪结束的位置
	 */
	long getClipEnd();

	/**
	 * 获取实际上产生的视频时长
	 */
	long getClipDuration();

	/**
	 * 为当前Player设置播放速度
	 */
	void setPlaybackSpeed(float speed);

	/**
	 * Returns the speed last set, which is 1.0 in the base controller until changed.
	 */
	float getPlaybackSpeed();

	/**
	 * Releases the player if one exists; the controller should not be used afterwards.
	 */
	void destroy();

	/**
	 * 获取缓存的播放位置
	 */
	long getCachedPosition();

	/**
	 * 返回播放器实现 {@link app.player.Player}
	 */
	Player getPlayer();

	/**
	 * 播放器跳转到裁剪开始的位置——回到裁剪开始位置
	 */
	void seekToStart();

	void pause();

	void resume();
}
