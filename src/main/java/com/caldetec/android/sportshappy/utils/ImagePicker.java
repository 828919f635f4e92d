/*
 * Lets the user pick camera or gallery from a list dialog, starts the matching intent and turns
 * the result into a small JPEG file. The host Activity must forward its onActivityResult to this
 * class. imageFile is set when an option is tapped, and it is the shared target that both paths
 * write to and then scale before the listener receives it.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;

import app.storage.StorageUtils;

/**
 * 头像选择：拍照或从相册选择，按 300×300 缩小后交给监听
 */
public class ImagePicker {
    /**
     * These request codes let onActivityResult tell its own results apart from others, so other
     * codes the host uses must not collide with them.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 0x301;
    private static final int REQUEST_PICK_IMAGE = 0x302;

    private final Activity activity;
    private final OnImageSelectedListener listener;
    private File imageFile;
    /**
     * Kept as a field because the click listener reads it at tap time, after showListSelectDialog
     * has returned and the field has been assigned.
     */
    private Dialog dialog;

    public interface OnImageSelectedListener {
        void onImageSelected(File file);
    }

    public ImagePicker(Activity activity, OnImageSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showPickerDialog() {
        dialog = ListSelectDialog.showListSelectDialog(activity, new String[]{"拍照", "从相册选择"},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // A millisecond timestamp name gives each pick a new file in the image
                        // folder.
                        imageFile = new File(StorageUtils.getImageDir(activity), System.currentTimeMillis() + ".jpg");
                        if (position == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full-size photo straight into imageFile; data
                            // is not read on this path.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                    }
                });
        dialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Cancelled or failed results return before any file work, so the listener is not called.
        if (requestCode == REQUEST_PICK_IMAGE) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
                // Gallery images are copied into imageFile so both paths continue from the same
                // file; the decoded bitmap is recycled right after to free its memory.
                BitmapUtils2.saveBitmapToFile(imageFile, bitmap);
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read or decode error, the method returns and the listener is never called.
                return;
            }
        } else if (requestCode != REQUEST_CAPTURE_IMAGE) {
            return;
        }
        // Scales the file in place, with 300 by 300 bounds and the same file as input and output.
        BitmapUtils2.scaleImageFileToBounds(imageFile, imageFile, 300, 300);
        listener.onImageSelected(imageFile);
    }
}
