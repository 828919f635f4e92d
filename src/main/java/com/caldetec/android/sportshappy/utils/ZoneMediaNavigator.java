/*
 * Builds the intent that opens ZoneMediaShowAcltivity with image and video address lists,
 * descriptions, ids, a start position and an edit flag. One method launches it from an activity
 * through ActivityUtils. The other launches it from a fragment and asks for a result. Both write
 * the same six extras.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldetec.android.sportshappy.ZoneMediaShowAcltivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：战场跳转帮助类<br>
 */

public class ZoneMediaNavigator {

        public static void startZoneMediaShow(Activity from,
                                              List<String> images,
                                              List<String> videos,
                                              List<String> desc,
                                              int index,
                                              List<String> ids,
                                              boolean isDeleteVisible){
            Intent intent = new Intent(from, ZoneMediaShowAcltivity.class);
            List<String> i = new ArrayList<String>();
            List<String> v = new ArrayList<String>();
            // Null image or video lists become empty lists, while desc and ids go in as given,
            // possibly null.
            i = (images != null) ? images : i;
            v = (videos != null) ? videos : v;
            // The casts need lists that are Serializable at run time, as ArrayList is; a List type
            // that isn't throws ClassCastException here.
            intent.putExtra("desc", (Serializable) desc);
            intent.putExtra("img", (Serializable) i);
            intent.putExtra("video", (Serializable) v);
            intent.putExtra("id", (Serializable) ids);
            // page carries the index of the item shown first; editable carries the
            // delete-visibility flag.
            intent.putExtra("page", index);
            intent.putExtra("editable", isDeleteVisible);
            ActivityUtils.startActivity(from, intent);
        }

    public static void startZoneMediaShowForResult(Fragment fragment,
                                                   Activity from,
                                                   int requestCode,
                                                   List<String> images,
                                                   List<String> videos,
                                                   List<String> desc,
                                                   int index,
                                                   List<String> ids,
                                                   boolean isDeleteVisible) {
        Intent intent = new Intent(from, ZoneMediaShowAcltivity.class);
        List<String> i = new ArrayList<String>();
        List<String> v = new ArrayList<String>();
        i = (images != null) ? images : i;
        v = (videos != null) ? videos : v;
        intent.putExtra("desc", (Serializable) desc);
        intent.putExtra("img", (Serializable) i);
        intent.putExtra("video", (Serializable) v);
        intent.putExtra("id", (Serializable) ids);
        intent.putExtra("page", index);
        intent.putExtra("editable", isDeleteVisible);
        // The result comes back to the fragment's onActivityResult under requestCode; from only
        // supplies the Intent's context.
        fragment.startActivityForResult(intent, requestCode);
    }
}
