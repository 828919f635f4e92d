/*
 * Shows the posts of the class zone hosted by GradeZoneActivity as a paged pull-to-refresh list.
 * initData wires the list and starts a refresh after 500 ms. A pull-down reloads page 1, and a
 * pull-up asks for the next page. Each response is flattened into one map per post, with nested
 * image and video lists, and these either replace or extend posts before the adapter is told to
 * redraw. The page counter moves only after a successful response, so a failed load-more asks for
 * the same page again. Tapping a row opens the post details with that post's map.
 */
package com.caldetec.android.sportshappy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.GradeZoneActivity;
import com.caldetec.android.sportshappy.PostDetailsActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ScrollStateHolder;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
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
 * 空间活动列表
 */

public class PostListFragment extends LazyLoadFragment {
    private View rootView;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    /**
     * Backing data for the adapter. Every entry carries non-null imgs and videos lists, which
     * getItemViewType relies on.
     */
    private List<Map<String, Object>> posts = new ArrayList<>();
    /**
     * page is the last page loaded: a refresh resets it to 1 and each successful load-more
     * increments it. pageSize is sent with every request.
     */
    private int page = 1, pageSize = 15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post, container, false);
        return rootView;
    }

    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.active_listView);
        //滚动状态
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The holder is installed as the list's scroll listener and is also handed to
        // ListItemBuilder for every row.
        final ScrollStateHolder holder = ScrollStateHolder.newInstance();
        listView.setOnScrollListener(holder);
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
                return posts.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are built from the posts list and the position. The type from
                // getItemViewType is passed along, so a recycled view arrives with the matching
                // layout type.
                return ListItemBuilder.getPagedItemView(getActivity(), convertView, posts, position, 12,
                        getItemViewType(position), holder, null);
            }

            @Override
            public int getViewTypeCount() {
                return 4;
            }

            // Returns 1 when a post has at most one media item in total and 2 otherwise. One image
            // and no video gives 1, and two images give 2. Both values fall inside the four types
            // declared above.
            @Override
            public int getItemViewType(int position) {
                int type = 2;
                Map map = posts.get(position);
                List imgs = (List) map.get("imgs");
                List videos = (List) map.get("videos");
                if (imgs.size() + videos.size() <= 1) {
                    type = 1;
                }
                return type;
            }
        };
        listView.setAdapter(adapter);
        // A pull-down reloads from page 1 and replaces the list, while a pull-up appends the next
        // page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPosts(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPosts(false);
            }
        });
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions run one ahead of posts, so position 1 opens posts.get(0).
                Map map = posts.get(position - 1);
                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                intent.putExtra("post", (Serializable) map);
                ActivityUtils.startActivity(getActivity(), intent);
            }
        });
    }

    /**
     * Builds the request for one page of the current class's posts. The host must be a
     * GradeZoneActivity, because the class id is read through a cast.
     */
    private void loadPosts(final boolean refresh) {
        String[] names = new String[]{"os", "deviceID", "uid", "classID", "pageNo",
                "pageSize", "isClassCarried", "isPosedByMe"};
        final Map<String, Object> params = RequestParamsBuilder.buildRequestParams(getContext(), "http://www.clubzone.example/clientapi/getPostList.php", names, new String[]{
                "1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()),
                ((GradeZoneActivity) getActivity()).getClassId(),
                refresh ? "1" : page + 1 + "", pageSize + "",
                String.valueOf(false), "false"});
        HttpTask task = new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String response, String flag) {
                // Ends the spinner first, so it stops whatever the outcome.
                listView.onRefreshComplete();
                if (response == null) {
                    showToast("加载失败");
                    return;
                }
                JSONObject json = JsonUtils.parse(response);
                String code = JsonUtils.getCode(json);
                if (Integer.parseInt(code) == 1) {
                    onPosts(json);
                } else {
                    showToast(JsonUtils.getMessage(json));
                }
            }

            private void showToast(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            // Converts each post into a map of its scalar fields, then attaches imgs as
            // thumbnail/original maps and videos as thumbnail/video maps. Absent arrays become
            // empty lists, so getItemViewType always finds both lists. isClassShow and isDelShow
            // are set to false for every post.
            private void onPosts(JSONObject json) {
                json = JsonUtils.getData(json);
                JSONArray array = JsonUtils.getArray(json, "posts");
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    json = JsonUtils.getObject(array, i);
                    String[] names1 = new String[]{"uid", "name", "avatar", "id",
                            "message", "time", "like", "isLike", "comments",
                            "className", "points", "is_students", "category_id"};
                    Map<String, Object> map = MapUtils.toMap(names1, (Object[]) JsonUtils.getValues(json, names1));
                    List<Map<String, Object>> imgs = new ArrayList<>();
                    List<Map<String, Object>> videos = new ArrayList<>();
                    JSONArray imgArray = JsonUtils.getArray(json, "imgs");
                    JSONArray videoArray = JsonUtils.getArray(json, "videos");
                    if (imgArray != null) {
                        names1 = new String[]{"thumbnail", "original"};
                        for (int j = 0; j < imgArray.length(); j++) {
                            imgs.add(MapUtils.toMap(names1, (Object[]) JsonUtils.getValues(imgArray, names1, j)));
                        }
                    }
                    if (videoArray != null) {
                        names1 = new String[]{"thumbnail", "video"};
                        for (int j = 0; j < videoArray.length(); j++) {
                            videos.add(MapUtils.toMap(names1, (Object[]) JsonUtils.getValues(videoArray, names1, j)));
                        }
                    }
                    map.put("imgs", imgs);
                    map.put("videos", videos);
                    map.put("isClassShow", false);
                    map.put("isDelShow", false);
                    list.add(map);
                }
                // The list and page change only here, after a successful parse. A refresh replaces
                // everything and resets page to 1, and a load-more appends and advances page.
                if (refresh) {
                    page = 1;
                    posts.clear();
                    posts.addAll(list);
                } else {
                    page++;
                    posts.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
        }, true, false, null, -1, false, false);
        task.execute(params);
    }

    @Override
    public void initData() {
        initListView();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
                loadPosts(true);
            }
        }, 500);
    }
}
