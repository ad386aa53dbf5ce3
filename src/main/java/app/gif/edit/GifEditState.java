/*
 * Mutable holder for the editing choices of one GIF session, from output size, filter and crop to
 * timing, playback flags and the sticker view. Each setter stores its value as given and each
 * getter returns it. Nothing is validated or derived from other fields.
 */
package app.gif.edit;

import app.export.filter.FilterChain;
import app.player.Player;

import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;

import com.brivaza.gifmaker.bean.CropParamsBean;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

public class GifEditState {

    /**
     * Null until setOutputSize is called; every object field here starts null.
     */
    private Size outputSize;
    private FilterChain filterChain;
    private Player player;
    private FilterBean filter;
    /**
     * CropSizeCalculator.computeSize treats null crop params as no scaling.
     */
    private CropParamsBean cropParams;
    /**
     * index, frameRate, width, colorCount, quality and fps have no enforced range here.
     */
    private int index, frameRate, width, loopCount, colorCount, quality, fps;
    /**
     * Both times are stored as given; nothing keeps startTime below endTime.
     */
    private long startTime, endTime;
    /**
     * Starts at 0, unlike GifConfig.speed, which defaults to 1.0; StickerFrameProvider divides
     * delays by GifConfig.speed, not by this field.
     */
    private float speed;//速度
    private boolean muted, locked, reversed;//是否静音、锁定、反向播放
    private StickerView stickerView;

    /**
     * Activities are only appended: addActivity keeps duplicates and no method removes an entry.
     */
    private List<AppCompatActivity> activities = new ArrayList<>();

    /**
     * loopCount has no range check, so any int is stored.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setFilterChain(FilterChain filterChain) {
        this.filterChain = filterChain;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setOutputSize(Size outputSize) {
        this.outputSize = outputSize;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * StickerFrameProvider.start reads this view's sticker bank, so the view must be set before
     * that export starts.
     */
    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void addActivity(AppCompatActivity activity) {
        this.activities.add(activity);
    }

    public CropParamsBean getCropParams() {
        return cropParams;
    }

    public int getIndex() {
        return index;
    }

    public long getEndTime() {
        return endTime;
    }

    public FilterBean getFilter() {
        return filter;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getColorCount() {
        return colorCount;
    }

    public int getQuality() {
        return quality;
    }

    public Player getPlayer() {
        return player;
    }

    public FilterChain getFilterChain() {
        return filterChain;
    }

    public Size getOutputSize() {
        return outputSize;
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns null until setStickerView is called, and StickerFrameProvider.start calls getBank on
     * the result without a check.
     */
    public StickerView getStickerView() {
        return stickerView;
    }

    public int getFps() {
        return fps;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setCropParams(CropParamsBean cropParams) {
        this.cropParams = cropParams;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFilter(FilterBean filter) {
        this.filter = filter;
    }

    /**
     * Starts at 0 here, while GifConfig.frameRate defaults to 10.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
