/*
 * Lists recorded .mp4 videos as a grid of rounded thumbnails and opens the player or the recorder
 * from it. onCreate inflates the layout and scans one level of subfolders under the app's video
 * path into videoFiles. It then hands that list to a grid adapter, which asks ThumbnailCache for
 * each cell's image. A thumbnail not yet cached is built on a background AsyncTask and stored in
 * an in-memory LRU cache keyed by file path. A return from the recorder appends the new file; an
 * OK return from the player rescans the folders.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.storage.StorageUtils;

import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.Logger;

/**
 * 用于录制和查看小视频
 */
@SuppressLint({"InflateParams", "CutPasteId"})
public class SmallVideoActivity extends BaseActivity {
    private static final String TAG = "SmallVideoActivity";
    private static final int REQUEST_CAPTURE = 0;
    // onActivityResult uses these codes to tell results apart: REQUEST_CAPTURE appends one new
    // file and REQUEST_SHOW triggers a full rescan.
    private static final int REQUEST_SHOW = 1;

    private View rootView;
    private ImageButton backButton;
    private ImageButton videoButton;
    private GridView gridView;

    private BaseAdapter videoAdapter;
    private List<File> videoFiles = new ArrayList<>();
    private ThumbnailCache thumbnailCache = new ThumbnailCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        loadVideoFiles();
        setupGrid();
        setupClickListeners();
    }

    // Only .mp4 files directly inside the subdirectories of the video path are collected; files in
    // the video path itself are skipped. The list is cleared first so that a rescan does not
    // duplicate entries.
    private void loadVideoFiles() {
        videoFiles.clear();
        String path = StorageUtils.getVideoPath(this);
        File dir = new File(path);
        File[] dirs = dir.listFiles();
        for (File d : dirs) {
            if (d.isDirectory()) {
                videoFiles.addAll(Arrays.asList(d.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".mp4");
                    }
                })));
            }
        }
        Logger.log(TAG, videoFiles.toString());
    }

    private void findViews() {
        // Inflated with no parent; getContentView returns this root.
        rootView = getLayoutInflater().inflate(R.layout.small_video, null);
        backButton = (ImageButton)rootView.findViewById(R.id.small_video_backBtn);
        videoButton = (ImageButton)rootView.findViewById(R.id.small_video_video);
        gridView = (GridView)rootView.findViewById(R.id.small_video_gridView);
    }

    private void setupGrid() {
        videoAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return videoFiles.size();
            }

            @Override
            public Object getItem(int position) {
                return videoFiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_small_video, parent, false);
                }
                ImageView img = (ImageView) ViewHolderFactory.getHolder(view).findView(view, R.id.item_small_video_img);
                // The path tag marks which file this cell currently shows. A recycled cell gets
                // its new path before loading, so a late thumbnail for its old file is dropped in
                // showThumbnail.
                img.setTag(videoFiles.get(position).getAbsolutePath());
                thumbnailCache.load(videoFiles.get(position).getAbsolutePath(), img);
                return view;
            }
        };

        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Started for a result, so a delete in the player comes back under REQUEST_SHOW
                // and the grid is rescanned.
                SmallVideoShowActivity.start(SmallVideoActivity.this, REQUEST_SHOW, videoFiles.get(position));
            }
        });
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmallVideoActivity.this, VideoCaptureActivity.class);
                startActivityForResult(intent, REQUEST_CAPTURE);
            }
        });
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE:
                    // Reads the recorded file's path from the "video" string extra and appends
                    // only that file, without rescanning.
                    File file = new File(data.getStringExtra("video"));
                    videoFiles.add(file);
                    videoAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_SHOW:
                    // The player returns the deleted File itself, but the list is rebuilt from
                    // disk instead, so only files that still exist remain.
                    loadVideoFiles();
                    videoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    // Memory cache of video thumbnails keyed by absolute path and bounded by bitmap bytes.
    private class ThumbnailCache {
        private LruCache<String, Bitmap> cache;

        @SuppressLint("NewApi")
        public ThumbnailCache() {
            int max = (int)Runtime.getRuntime().maxMemory();
            // The budget is a quarter of the heap limit, counted in bytes because sizeOf returns
            // getByteCount. For example, a 256 MB heap limit allows 64 MB of thumbnails before the
            // least recently used are evicted.
            int cacheSize = max / 4;
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return byteSize(key, value);
                }

                protected int byteSize(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }

        public void put(String key, Bitmap value) {
            // Keeps the first bitmap stored for a key and ignores later ones for the same key.
            if (get(key) == null) {
                cache.put(key, value);
            }
        }

        public Bitmap get(String key) {
            return cache.get(key);
        }

        public void load(String key, ImageView iv) {
            // A hit is shown at once on the calling thread. A miss starts a task that decodes the
            // frame in the background and sets it later.
            if (get(key) == null) {
                new ThumbnailTask(iv, key).execute(key);
            } else {
                iv.setImageBitmap(get(key));
            }
        }

        class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
            private ImageView imageView;
            private String path;

            public ThumbnailTask(ImageView iv, String path) {
                this.imageView = iv;
                this.path = path;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                return loadThumbnail(params);
            }

            protected Bitmap loadThumbnail(String... params) {
                // Runs off the UI thread. It decodes a mini-kind frame from the video and passes
                // it to the rounding helper with 3.0F.
                Bitmap thumb = ImageDisplayHelper.cropToRoundedBitmap(ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.MINI_KIND), 3.0F);
                // path and params[0] hold the same value, because load passes the key both to the
                // constructor and to execute.
                if (ThumbnailCache.this.get(params[0]) == null) {
                    ThumbnailCache.this.put(path, thumb);
                }
                return thumb;
            }

            protected void showThumbnail(Bitmap thumb) {
                // Sets the image only if the view is still tagged with this task's path, since the
                // grid may have reused the view for another file in the meantime.
                if (imageView.getTag().equals(path)) {
                    imageView.setImageBitmap(thumb);
                }
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                showThumbnail(thumb);
            }
        }
    }
}
