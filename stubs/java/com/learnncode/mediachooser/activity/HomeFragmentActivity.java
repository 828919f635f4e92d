package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import picker.ImagePicker;

/**
 * Stand-in for the media chooser screen (no registry serves the chooser): lists the device's
 * images or videos (as set in picker.ImagePicker), newest first, lets the user check up to the
 * allowed number, and on "完成" broadcasts the checked paths in the extra "list" with the action
 * lNc_imageSelectedAction or lNc_videoSelectedAction, then closes. Back closes with no broadcast.
 */
public class HomeFragmentActivity extends Activity {

    public static final String IMAGE_SELECTED_ACTION = "lNc_imageSelectedAction";
    public static final String VIDEO_SELECTED_ACTION = "lNc_videoSelectedAction";

    private final List<String> paths = new ArrayList<String>();
    private ListView listView;
    private boolean videos;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videos = ImagePicker.getMediaType() == ImagePicker.MEDIA_VIDEO;
        limit = ImagePicker.getMaxCount() - ImagePicker.getSelectedCount();
        setTitle(videos ? "选择视频" : "选择图片");
        loadPaths();

        List<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < paths.size(); i++) {
            if (ImagePicker.getCheckedPaths().contains(paths.get(i))) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(HomeFragmentActivity.this, "最多只能选择" + Math.max(limit, 0) + "个",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection();
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(doneButton, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    // 从系统媒体库读取文件路径，新的在前
    private void loadPaths() {
        Uri uri = videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // 没有读取媒体的权限：列表为空
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void sendSelection() {
        ArrayList<String> selected = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                selected.add(paths.get(i));
            }
        }
        ImagePicker.getCheckedPaths().removeAll(paths);
        ImagePicker.getCheckedPaths().addAll(selected);
        Intent intent = new Intent(videos ? VIDEO_SELECTED_ACTION : IMAGE_SELECTED_ACTION);
        intent.setPackage(getPackageName());
        intent.putStringArrayListExtra("list", selected);
        sendBroadcast(intent);
    }
}
