/*
 * Shows a class zone's album as a paged pull-to-refresh grid. initData builds the grid, its
 * adapter and its listeners, then after 500 ms shows the refresh indicator and loads the first
 * page. loadAlbums fetches one page: a refresh asks for page 1, clears the list and resets pageNo,
 * while a pull-up asks for pageNo + 1 and appends. The response also tells the hosting
 * GradeZoneActivity whether the user may post, and that flag marks each loaded item as editable.
 * prependPostedAlbums puts newly posted images at the top, and onActivityResult removes an item by
 * id after a delete.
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
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class GradeZoneAlbumFragment extends LazyLoadFragment {
    private static final int REQUEST_CODE_DELETE=0;
    private View rootView;
    private PullToRefreshGridView gridView;
    private BaseAdapter adapter;
    private List<Map<String, Object>> albums = new ArrayList<>();
    private JSONObject albumJson;
    /**
     * The last page loaded. It changes only after a successful response, so a failed load-more
     * asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    private static final String TAG="GradeZoneAlbumView";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zone_album_view, container, false);
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.active_listView);
        adapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each cell is built by ListItemBuilder, which gets the fragment, the list and the
                // adapter.
                return ListItemBuilder.getZoneMediaImageView(GradeZoneAlbumFragment.this, getActivity(), 0, convertView, albums, position, adapter);
            }

            @Override
            public long getItemId(int position) {
                // Item ids and items are not used; every cell reads from albums by position.
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return albums.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                //刷新，加载新的信息
                loadAlbums(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                //加载更多
                loadAlbums(false);
            }
        });
    }


    /**
     * 加载空间相册
     */
    private void loadAlbums(final boolean isNew) {
        new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String response, String error) {
                //请求完毕，关闭刷新
                gridView.onRefreshComplete();
                // Checked after stopping the indicator, so a detached fragment skips the toast and
                // the parsing.
                if (getActivity() == null) {
                    return;
                }
                if (response == null) {
                    showError();
                    return;
                }

                JSONObject json = JsonUtils.parse(response);
                // Success is judged on the raw response string, not on the parsed json.
                if (!JsonUtils.isSuccess(response)) {
                    showError();
                    return;
                }

                handleAlbums(json);
            }

            /**
             * 显示错误
             */
            private void showError() {
                Toast.makeText(getActivity(), "获取空间相册失败", Toast.LENGTH_SHORT).show();

            }

            private void handleAlbums(JSONObject json) {
                if (isNew) {
                    // Cleared only on a successful refresh, so a failed refresh keeps the old
                    // items.
                    albums.clear();
                }
                json = JsonUtils.getData(json);
                // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                // else, including a missing value, gives false.
                boolean isPostable = Boolean.parseBoolean(JsonUtils.getString(json, "isPostable"));
                ((GradeZoneActivity) getActivity()).setPostable(isPostable);

                JSONArray array = JsonUtils.getArray(json, "album");
                String[] keys = new String[]{"message", "time", "img", "id"};
                for (int i = 0; i < array.length(); i++) {
                    Map<String, Object> map = MapUtils.toMap(keys, JsonUtils.getValues(array, keys, i));
                    // Loaded items get "del" false, while posts added through prependPostedAlbums
                    // get true.
                    map.put("del", false);
                    map.put("editable", isPostable);
                    albums.add(map);
                }
                adapter.notifyDataSetChanged();
                // For example, with pageNo 2 a pull-up requests "3", and on success pageNo becomes
                // 3.
                if (isNew) {
                    pageNo = 1;
                } else {
                    pageNo++;
                }
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(getContext(), "http://app.example/clientapi/getClassZoneAlbum.php",
                new String[]{"os", "deviceID", "uid", "classID", "pageNo", "pageSize"},
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()), PrefUtils.getUid(getActivity()), String.valueOf(((GradeZoneActivity) getActivity()).getClassId()), isNew ? "1" : String.valueOf(pageNo + 1), String.valueOf(pageSize)}));
    }

    /**
     * 相册发布完毕
     *
     * @param ids    图片的消息ID
     * @param images 要显示的图片列表
     */
    public void prependPostedAlbums(List<String> ids, String message, List<String> images) {
        // ids and images are paired by index, so images needs at least ids.size() entries; each
        // insert goes to index 0, so ids [a, b] leave b first, then a.
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> album = MapUtils.toMap(new String[]{"message", "img", "id"}, message, images.get(i), ids.get(i));
            album.put("del", true);
            album.put("editable", true); // 能上传的人也能删除
            albums.add(0, album);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The deleted item's id comes from the result's "id" extra and is compared with the stored
        // "id" values by equals.
        if(requestCode==REQUEST_CODE_DELETE&&resultCode== Activity.RESULT_OK){
            //删除了一条信息，需要从列表中移除
            String id=data.getStringExtra("id");
            Logger.info(TAG,"移除的id："+id);
            int position=-1;
            // Only the first matching item is removed.
            for(int i=0;i<albums.size();i++){
                if(albums.get(i).get("id").equals(id)){
                    position=i;
                    break;
                }
            }
            if(position!=-1){
                albums.remove(position);
                Logger.info(TAG,"移除"+position);
            }else{
                Logger.info(TAG,"没找到哦");
            }
            // Notified even when no item matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        //初始化界面
        initViews();

        // Delayed 500 ms, after which the indicator is shown and page 1 is loaded.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新数据，显示视图
                gridView.setRefreshing(true);
                loadAlbums(true);
            }
        }, 500);
    }
}
