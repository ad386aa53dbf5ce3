package com.daasuu.epf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.daasuu.epf.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Stand-in for ExoPlayerFilter's (com.daasuu:ExoPlayerFilter, not served) EPlayerView, a GL view
 * that shows an ExoPlayer's video through a GlFilter. Plain here: the player draws into this
 * SurfaceView unfiltered, and the view keeps the video's aspect along the side the scale type
 * names.
 */
public class EPlayerView extends SurfaceView {

    private PlayerScaleType playerScaleType = PlayerScaleType.RESIZE_FIT_WIDTH;
    private float videoAspect = 1f;

    public EPlayerView(Context context) {
        super(context);
    }

    public EPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        player.setVideoSurfaceView(this);
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                videoAspect = width * pixelWidthHeightRatio / height;
                requestLayout();
            }
        });
        return this;
    }

    public void setPlayerScaleType(PlayerScaleType playerScaleType) {
        this.playerScaleType = playerScaleType;
        requestLayout();
    }

    /**
     * Without GL the video is shown unfiltered.
     */
    public void setGlFilter(GlFilter glFilter) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (playerScaleType == PlayerScaleType.RESIZE_FIT_WIDTH) {
            height = (int) (width / videoAspect);
        } else {
            width = (int) (height * videoAspect);
        }
        setMeasuredDimension(width, height);
    }
}
