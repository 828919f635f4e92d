/*
 * Shows the class zone's videos in a paged pull-to-refresh grid and keeps the grid in step with
 * additions and deletions. initData wires the grid and immediately requests page 1. A pull-down
 * reloads, and a pull-up fetches the next page. Server items are stored with del false, while
 * addLocalVideos prepends just-added items with del true. The grid cells receive this fragment and
 * REQUEST_CODE_DELETE, and onActivityResult removes the video whose id comes back with that
 * request code.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caldetec.android.sportshappy.GradeZoneActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空间相册
 */
@SuppressLint("InflateParams")
public class ZoneAlbumFragment extends LazyLoadFragment {
    /**
     * Request code handed to each grid cell. onActivityResult only acts on results that carry it.
     */
    private static final int REQUEST_CODE_DELETE = 1;
    private View rootView;
    private JSONObject info;
    private PullToRefreshGridView gridView;
    private BaseAdapter adapter;
    private int page = 1, pageSize = 15;
    /**
     * Backing data for the grid, with local additions at the front. Each map has message, video,
     * id, del and editable entries.
     */
    private List<Map<String, Object>> videos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zone_album_view, container, false);
        return rootView;
    }

    private void initGridView() {
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.active_listView);
        //适配器
        adapter = new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getCount() {
                return videos.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each cell receives this fragment, the delete request code and the adapter along
                // with the data.
                return ListItemBuilder.getZoneMediaVideoView(getActivity(), ZoneAlbumFragment.this,
                        REQUEST_CODE_DELETE, convertView, videos, position, adapter);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadVideos(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadVideos(false);
            }
        });
    }

    /**
     * Requests one page of the class's videos. For a load-more the page sent is page + 1, so page
     * 1 asks for "2". The host must be a GradeZoneActivity.
     */
    private void loadVideos(final boolean refresh) {
        Map<String, Object> params = RequestParamsBuilder.buildRequestParams(getContext(), "http://www.clubzone.example/clientapi/getClassZoneVideo.php",
                new String[]{"os", "deviceID", "uid", "classID", "pageNo", "pageSize"}, new String[]{
                        "1", DeviceUtils.getDeviceId(getActivity()), PrefUtils.getUid(getActivity()),
                        ((GradeZoneActivity) getActivity()).getClassId() + "", refresh ? "1" : page + 1 + "", pageSize + ""});
        HttpTask task = new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String response, String flag) {
                gridView.onRefreshComplete();
                // Stops early if the fragment was detached while the request was pending, before
                // any toast or cast of getActivity().
                if (getActivity() == null) {
                    return;
                }
                if (response == null) {
                    showError();
                    return;
                }

                JSONObject json = JsonUtils.parse(response);
                // Success is judged on the raw response string rather than on a parsed code.
                boolean result = JsonUtils.isSuccess(response);
                if (result) {
                    onVideos(json);
                } else {
                    showError();
                }
            }

            private void showError() {
                Toast.makeText(getActivity(), "获取空间视频失败", Toast.LENGTH_SHORT).show();
            }

            // On refresh the old items are cleared before the new page is appended. isPostable
            // both updates the host activity and marks every returned item as editable or not, and
            // server items get del false.
            private void onVideos(JSONObject json) {
                if (refresh) {
                    videos.clear();
                }
                json = JsonUtils.getData(json);
                String isPostable = JsonUtils.getString(json, "isPostable");
                ((GradeZoneActivity) getActivity()).setPostable(Boolean.parseBoolean(isPostable));
                JSONArray array = JsonUtils.getArray(json, "video");
                String[] names = new String[]{"message", "time", "video", "id"};
                for (int i = 0; i < array.length(); i++) {
                    Map<String, Object> map = MapUtils.toMap(names, (Object[]) JsonUtils.getValues(array, names, i));
                    map.put("del", false);
                    map.put("editable", Boolean.parseBoolean(isPostable));
                    videos.add(map);
                }
                adapter.notifyDataSetChanged();
                // page moves only after a successful response: a refresh resets it to 1, and a
                // load-more advances it by one.
                if (refresh) {
                    page = 1;
                } else {
                    page++;
                }
            }
        }, true, false, null, -1, false, false);
        task.execute(params);
    }

    /**
     * Prepends videos just added on this device. ids and videos are parallel lists read by the
     * same index, so videos needs at least as many entries as ids, and all the new items share one
     * message. Inserting each at index 0 reverses their order: ids [a, b] leave b first, then a.
     */
    public void addLocalVideos(List<String> ids, String message, List<String> videos) {
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> map = MapUtils.toMap(new String[]{"message", "video", "id"}, new Object[]{
                    message, videos.get(i), ids.get(i)
            });
            map.put("del", true);
            map.put("editable", true); // 能上传的人也能删除
            this.videos.add(0, map);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the first item whose id equals the returned extra and removes it. An unknown id
        // leaves the list as it is.
        if (requestCode == REQUEST_CODE_DELETE && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            int deletePosition = -1;
            for (int i = 0; i < videos.size(); i++) {
                Map map = videos.get(i);
                if (map.get("id").equals(id)) {
                    deletePosition = i;
                    break;
                }
            }
            if (deletePosition != -1) {
                videos.remove(deletePosition);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first load starts at once, with the indicator shown and no delay.
     */
    @Override
    public void initData() {
        initGridView();
        gridView.setRefreshing(true);
        loadVideos(true);
    }
}
