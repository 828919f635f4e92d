/*
 * Records a short video through the system camera and copies it into a new per-recording directory
 * under the video path. onCreate prepares the target file and starts the capture once.
 * onSaveInstanceState keeps that path so a recreated activity reuses it. onActivityResult either
 * copies the returned content into the file and returns its absolute path, or removes the empty
 * directory, and then finishes in both cases.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录制小视频：交给系统相机录制，把录好的视频存到视频目录下新建的子目录，路径放在 "video" 里返回
 */
public class VideoCaptureActivity extends Activity {
    private static final int REQUEST_RECORD = 0;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity only restores the path, because starting the capture again would
        // open a second recording.
        if (savedInstanceState != null) {
            videoFile = new File(savedInstanceState.getString("videoFile"));
            return;
        }
        // 每段视频一个子目录，SmallVideoActivity 在子目录里找 *.mp4
        File dir = new File(StorageUtils.getVideoPath(this), String.valueOf(System.currentTimeMillis()));
        dir.mkdirs();
        videoFile = new File(dir, dir.getName() + ".mp4");
        // No output location is passed, so the camera picks its own and returns a URI, which copy
        // then duplicates.
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoFile", videoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null && copy(data.getData())) {
            setResult(RESULT_OK, new Intent().putExtra("video", videoFile.getAbsolutePath()));
        } else {
            // copy removes a half-written file, so the directory is empty here and delete can
            // succeed.
            videoFile.getParentFile().delete(); // 没有录成，删掉空目录
        }
        finish();
    }

    // 相机返回录好的视频地址，复制到 videoFile
    private boolean copy(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(videoFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            videoFile.delete();
            return false;
        }
    }
}
