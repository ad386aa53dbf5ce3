/*
 * Controls GIF playback for the file named by the intent's "path" extra: it hides the video views,
 * shows the photo controls, plays frames through a GifFramePlayer on the GPU view and lists them
 * in a horizontal recycler. The frame list is wired before prepare, so frames extracted during
 * preparation reach the adapter. When the player reports completion, initPlayback sets the clip
 * range from the duration, capped by the configured maximum. Confirming in the adapter recomputes
 * the player's timing and clipDuration.
 */
package app.editor.player;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gif.frame.Frame;
import app.player.BasePlayer;
import app.player.GifFramePlayer;

import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.adapters.PicturePlayerAdapter;
import com.brivaza.gifmaker.utils.ClipConfig;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

import java.util.List;

/**
 * GIF 的播放控制
 */
public class PhotoPlayerController extends BasePlayerController {
    private ImageView modifyButton;
    private RecyclerView photoRecycler;

    public PhotoPlayerController(MainActivity activity) {
        super(activity);

        modifyButton = activity.findViewById(R.id.img_activity_main_modify);
        photoRecycler = activity.findViewById(R.id.recycler_activity_main_photo);
    }

    /**
     * 保证相关控件都是正常显示
     */
    private void showModifyView() {
        videoView.setVisibility(View.GONE);
        modifyButton.setVisibility(View.VISIBLE);
        clipContainer.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        clipTimeText.setVisibility(View.GONE);
    }

    @Override
    public void prepare() {
        showModifyView();

        Intent intent = activity.getIntent();
        String path = intent.getStringExtra("path");

        // The player must be assigned before setupPhotoList, which casts this field to
        // GifFramePlayer.
        player = new GifFramePlayer(activity, path, gpuView);
        setupPhotoList();
        player.setListener(new BasePlayer.PlayerCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Any preparation error closes the activity instead of leaving an unusable editor.
                activity.finish();
            }

            @Override
            public void complete() {
                initPlayback();
            }
        });
        player.prepare();
    }

    private void setupPhotoList() {
        GifFramePlayer gifPlayer = (GifFramePlayer) player;
        PicturePlayerAdapter adapter = new PicturePlayerAdapter(activity);
        gifPlayer.setFrameListener(new GifFramePlayer.FrameListener() {
            @Override
            public void onFramesReady(List<Frame> frames) {
                // setPictures replaces the whole list, while onFrameExtracted appends one frame as
                // it arrives.
                adapter.setPictures(frames);
            }

            @Override
            public void onFrameExtracted(Frame frame) {
                adapter.addPicture(frame);
            }
        });
        photoRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        photoRecycler.addItemDecoration(new CommonDecoration(activity, 0, 5));
        photoRecycler.setAdapter(adapter);
        adapter.setOnPlayerActionListener(new PicturePlayerAdapter.OnPlayerActionListener() {
            @Override
            public void onConfirm() {
                // Timing is reset before the duration is read, so clipDuration reflects the edited
                // frames; only clipDuration is refreshed here.
                gifPlayer.resetTiming();
                clipDuration = gifPlayer.getDuration();
            }
        });
    }

    /**
     * 播放器准备完毕之后，需要初始化一些数据
     */
    @Override
    protected void initPlayback() {
        totalDuration = player.getDuration();
        // With a 3000 ms GIF and a 5000 ms cap, clipDuration and clipEnd are 3000; with an 8000 ms
        // GIF they are 5000.
        clipDuration = Math.min(totalDuration, ClipConfig.Limits.getMaxDuration());
        clipEnd = clipDuration;

        // clipStart is still 0 here, so the range spans from the first frame to clipDuration.
        player.setRange(clipStart, clipDuration);
    }
}
