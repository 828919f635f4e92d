package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.storage.StorageUtils;

import java.io.File;

/**
 * 录制小视频：交给系统相机录制，存到视频目录下新建的子目录，路径放在 "video" 里返回
 */
public class VideoCaptureActivity extends Activity {
    private static final int REQUEST_RECORD = 0;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 每段视频一个子目录，SmallVideoActivity 在子目录里找 *.mp4
        File dir = new File(StorageUtils.getVideoPath(this), String.valueOf(System.currentTimeMillis()));
        dir.mkdirs();
        videoFile = new File(dir, dir.getName() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && videoFile.exists()) {
            setResult(RESULT_OK, new Intent().putExtra("video", videoFile.getAbsolutePath()));
        } else {
            videoFile.getParentFile().delete(); // 没有录成，删掉空目录
        }
        finish();
    }
}
