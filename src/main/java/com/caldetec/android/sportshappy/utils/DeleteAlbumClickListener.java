/*
 * Sends a delete request for one album row with the current user's id and the row's id. On success
 * DeleteAlbumCallback removes that row from the shared list and refreshes the adapter.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

final class DeleteAlbumClickListener implements View.OnClickListener {
    final BaseAdapter adapter;
    final Activity activity;
    /**
     * The adapter's backing list; item must be an element of it for the removal to take effect.
     */
    final List albums;
    final Map item;

    DeleteAlbumClickListener(Activity activity, Map map, List list, BaseAdapter baseAdapter) {
        this.activity = activity;
        this.item = map;
        this.albums = list;
        this.adapter = baseAdapter;
    }

    @Override
    public void onClick(View view) {
        HttpUtils.request(this.activity, "http://www.clubapp.example/clientapi/delZoneAlbum.php", "ListViewItemBuilder", new String[]{"uid", "albumID"}, new String[]{UserUtils.getUid(this.activity), this.item.get("id").toString()}, new DeleteAlbumCallback(this));
    }
}
