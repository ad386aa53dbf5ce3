/*
 * Controls playback of a picture list taken from the intent's "path" string-list extra, with each
 * picture played as a frame through a FrameListPlayer on the GPU view. The control visibility
 * matches the GIF controller: photo controls are shown and the video views are hidden. Unlike the
 * GIF case, the recycler is built only after the player reports completion, from the player's
 * frames, at the end of initPlayback. Confirming in the adapter recomputes the player's timing and
 * clipDuration.
 */
package app.editor.player;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.BasePlayer;
import app.player.FrameListPlayer;

import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.adapters.PicturePlayerAdapter;
import com.brivaza.gifmaker.utils.ClipConfig;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;

/**
 * 图片列表的播放控制
 */
public class PictureListPlayerController extends BasePlayerController {
    private ImageView modifyButton;
    private RecyclerView photoRecycler;
    private ArrayList<String> pictureList;

    public PictureListPlayerController(MainActivity activity) {
        super(activity);

        modifyButton = activity.findViewById(R.id.img_activity_main_modify);
        photoRecycler = activity.findViewById(R.id.recycler_activity_main_photo);
    }

    /**
     * 保证相关控件都是正常显示
     */
    private void showModifyView() {
        clipContainer.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        modifyButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        clipTimeText.setVisibility(View.GONE);
    }

    @Override
    public void prepare() {
        showModifyView();

        Intent intent = activity.getIntent();
        pictureList = intent.getStringArrayListExtra("path");

        // A preparation error finishes the activity; completion triggers initPlayback.
        player = new FrameListPlayer(activity, pictureList, gpuView);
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

    private void setupPhotoList() {
        FrameListPlayer framePlayer = (FrameListPlayer) player;
        photoRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The adapter is seeded once with the player's frames, which is why this runs after
        // preparation has finished.
        PicturePlayerAdapter adapter = new PicturePlayerAdapter(activity, framePlayer.getFrames());
        photoRecycler.addItemDecoration(new CommonDecoration(activity, 0, 5));
        photoRecycler.setAdapter(adapter);
        adapter.setOnPlayerActionListener(new PicturePlayerAdapter.OnPlayerActionListener() {
            @Override
            public void onConfirm() {
                // Timing is reset first so the duration read next includes the adapter's changes.
                framePlayer.resetTiming();
                clipDuration = framePlayer.getDuration();
            }
        });
    }

    @Override
    protected void initPlayback() {
        totalDuration = player.getDuration();
        // The duration is capped by the configured maximum; for example, a 12000 ms list with a
        // 5000 ms cap plays 0 to 5000.
        clipDuration = Math.min(totalDuration, ClipConfig.Limits.getMaxDuration());
        clipEnd = clipDuration;

        player.setRange(clipStart, clipDuration);

        // Called last, after the range is set, because the adapter needs the frames that
        // preparation produced.
        setupPhotoList();
    }
}
