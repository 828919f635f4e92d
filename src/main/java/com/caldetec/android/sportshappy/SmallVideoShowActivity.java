/*
 * Plays one video file passed in the launching intent and lets the user delete it. start sends the
 * File as a serializable "video" extra, readVideoFile reads it back in onCreate, and setupVideo
 * hands its file URI to the VideoView. readVideoFile must therefore run before setupVideo.
 * Deleting sets RESULT_OK with the same File and closes the screen; the back button closes it with
 * no result set.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.io.File;

/**
 * 用于查看小视频内容
 */
@SuppressLint({"InflateParams", "CutPasteId"})
public class SmallVideoShowActivity extends BaseActivity {
    private static final String TAG = "SmallVideoShowActivity";
    private View rootView;
    private ImageButton backButton;
    private ImageButton deleteButton;
    private View playButton;
    private VideoView videoView;

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        readVideoFile();
        setupVideo();
        setupClickListeners();
    }

    // The caller receives its code back in onActivityResult; SmallVideoActivity passes
    // REQUEST_SHOW so that it rescans after a delete.
    public static void start(Activity activity, int code, File videoFile) {
        Intent intent = new Intent(activity, SmallVideoShowActivity.class);
        intent.putExtra("video", videoFile);
        activity.startActivityForResult(intent, code);
    }

    private void readVideoFile() {
        videoFile = (File)getIntent().getSerializableExtra("video");
    }

    private void findViews() {
        rootView = getLayoutInflater().inflate(R.layout.small_video_show, null);
        backButton = (ImageButton)rootView.findViewById(R.id.small_video_show_back);
        deleteButton = (ImageButton)rootView.findViewById(R.id.small_video_show_del);
        videoView = (VideoView)rootView.findViewById(R.id.small_video_show_videoView);
        playButton = rootView.findViewById(R.id.small_video_show_play);
    }

    private void setupVideo() {
        videoView.setVideoURI(Uri.fromFile(videoFile));
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is removed before the result is set, so once delete succeeds, a caller
                // that rescans the folder no longer finds it.
                videoFile.delete();
                Intent intent = new Intent();
                intent.putExtra("video", videoFile);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay play button hides when playback starts and reappears on pause.
                // Tapping the video toggles between these two states.
                playButton.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
