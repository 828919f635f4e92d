/*
 * Shows a paged, pull-to-refresh list of posts for the selected class, fetching pages from the
 * post-list service and keeping each class's accumulated posts in an in-memory cache. selectClass
 * switches the class and reuses the cache when it has an entry, pull-down reloads page one and
 * replaces the cache, and pull-up fetches the next page and appends to it. Each response is parsed
 * into plain maps that the adapter renders, and any class list in the response is stored and
 * handed to the registered ClassListListener. initData looks up the list inside rootView, so it
 * needs onCreateView to have run first.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.PostDetailsActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ScrollStateHolder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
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

@SuppressLint({"CutPasteId", "InflateParams"})
public class PostListFragment2 extends LazyLoadFragment {
    private View rootView;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;

    // Rows the adapter shows, refilled from the current class's cache entry with clear and addAll
    // rather than replaced, so the adapter keeps reading the same list object.
    private List<Map<String,Object>> postList = new ArrayList<>();

    private static final String TAG = "PostView";
    // Selected class; 0 sends isPosedByMe as false, and any other value sends it as true (see
    // loadPosts).
    private int classId = 0;
    // Posts loaded so far for each class id; a refresh replaces the entry and a load-more appends
    // to it.
    private Map<Integer,List<Map<String,Object>>> postsCache = new HashMap<Integer, List<Map<String, Object>>>();
    // Next page number to request for each class id; a missing entry counts as page 1.
    private Map<Integer,Integer> pageNos = new HashMap<Integer, Integer>();

    private List<Map<String,Object>> classList = new ArrayList<Map<String, Object>>();
    private ClassListListener classListListener;
    // Cleared when a load starts, set again once rows are shown or an error is reported, and read
    // through isDataLoaded.
    private boolean dataLoaded = false;
    // Sent as isClassCarried on every request; nothing here changes it from true.
    private boolean classCarried = true;

    public void setClassListListener(ClassListListener classListListener) {
        this.classListListener = classListListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post, container, false);
        return rootView;
    }

    private void initViews() {
        this.listView = (PullToRefreshListView) rootView.findViewById(R.id.active_listView);
    }

    private void setupAdapter() {
        // One holder serves as the list's scroll listener and is also passed to every row build,
        // so row views can consult the current scroll state.
        ScrollStateHolder scrollStateHolder = ScrollStateHolder.newInstance();
        listView.setOnScrollListener(scrollStateHolder);
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are built by ListItemBuilder from the shared postList, the row's view type
                // and this adapter, so recycled convertViews are matched by type.
                return ListItemBuilder.getPagedItemView(getActivity(), convertView, postList, position, 12, getItemViewType(position), scrollStateHolder, adapter);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return postList.get(position);
            }

            @Override
            public int getCount() {
                return postList.size();
            }

            // Picks the row layout from the media count: more than one image and video combined
            // gives type 2, otherwise type 1, e.g. one image plus one video gives 2 and a single
            // image gives 1. The casts rely on handleClassData putting both lists, possibly empty,
            // on every record.
            @Override
            public int getItemViewType(int position) {
                Map<String,Object> item = postList.get(position);
                List<Map<String,Object>> imgs = (List<Map<String, Object>>) item.get("imgs");
                List<Map<String,Object>> videos = (List<Map<String, Object>>) item.get("videos");
                if(imgs.size() + videos.size() > 1){
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 4;
            }
        };
        listView.setAdapter(adapter);
    }

    private void setupListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view counts a leading row ahead of the posts, so position 1 maps to
                // postList index 0, and the same shifted index is sent as the detail screen's
                // index extra.
                Map<String,Object> data = postList.get(position - 1);
                Intent intent = new Intent(getContext(), PostDetailsActivity.class);
                intent.putExtra("post",(Serializable)data);
                intent.putExtra("visibility", data.get("open").toString());
                intent.putExtra("index", position - 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    // Always goes to the server for page 1, ignoring the cache.
    private void refresh() {
        loadPosts(true, true);
    }

    // Always goes to the server for the stored next page and appends the result.
    private void loadMore() {
        loadPosts(false,true);
    }

    // Stores 1 the first time a class is seen, so the first load-more without a prior refresh asks
    // for page 1.
    private int getPageNo(int classId) {
        if(pageNos.get(classId) == null){
            pageNos.put(classId,1);
        }
        return pageNos.get(classId);
    }

    private void setPageNo(int classId,int pageNo) {
        pageNos.put(classId, pageNo);
    }

    // Shows cached posts at once if this class was loaded before; otherwise page 1 is fetched with
    // the refresh spinner shown.
    public void selectClass(int classId) {
        this.classId = classId;
        loadPosts(true,false);
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    // isRefresh chooses page 1 with cache replacement versus the stored page with appending;
    // forceLoad false lets a cached list stand in for the request.
    private void loadPosts(boolean isRefresh,boolean forceLoad) {
        dataLoaded = false;
        if(!forceLoad && postsCache.get(classId) != null){
            Logger.debug(TAG, "点击的当前分类下已经有数据了，不用从服务器端读取...");
            //如果对应classId曾经已经拉取了数据,就不再重新拉取
            Logger.debug(TAG, "获取到的数据为:"+postsCache.get(classId));
            postList.clear();
            postList.addAll(postsCache.get(classId));
            adapter.notifyDataSetChanged();
            dataLoaded = true;
            return;
        }
        Map<String,Object> params = null;
        Logger.debug(TAG, "没有当前所选分类的数据，从服务器端获取..");

        // Only a class switch shows the spinner here; pull gestures already display it, and
        // initData sets it before calling refresh.
        if(!forceLoad && isRefresh){
            listView.setRefreshing(true);
        }

        // Both branches send an empty classID and differ only in isPosedByMe, false for class 0
        // and true otherwise.
        switch (classId){
            case 0:
                // The page sent is 1 on refresh, otherwise the stored next page for this class.
                params = RequestParamsBuilder.buildRequestParams(getContext(), "http://www.service.example/clientapi/getPostList.php", new String[]{"os", "deviceID", "uid", "classID","pageNo", "pageSize","isClassCarried","isPosedByMe"}, new String[]{"1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()), "",isRefresh ? "1" : String.valueOf(getPageNo(classId)),"15" , String.valueOf(classCarried) ,"false"});
                break;

            default:
                params = RequestParamsBuilder.buildRequestParams(getContext(), "http://www.service.example/clientapi/getPostList.php", new String[]{"os", "deviceID", "uid", "classID","pageNo", "pageSize","isClassCarried","isPosedByMe"}, new String[]{"1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()), "",isRefresh ? "1" : String.valueOf(getPageNo(classId)),"15" ,String.valueOf(classCarried),"true"});
                break;
        }

        // Captured so that a reply arriving after the user switched class is still cached and
        // paged under the class it was requested for.
        final int requestClassId = classId;
        new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String json, String url) {
                // Stops the spinner for every outcome, including network failure and error codes.
                listView.onRefreshComplete();
                if (json == null) {
                    showError("由于网络原因，获取帖子失败..");
                } else {
                    JSONObject res = JsonUtils.parse(json);
                    String code = JsonUtils.getCode(res);
                    String msg = JsonUtils.getMessage(res);
                    // Only code 1 counts as success; any other code shows the server's message.
                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            handleClassData(res);
                            break;
                        default:
                            showError(msg);
                            break;
                    }
                }
            }

            private void handleClassData(JSONObject res) {
                Logger.debug(TAG, "从服务器获取数据成功：" + res);
                JSONObject data = JsonUtils.getData(res);
                JSONArray classJsonArray = JsonUtils.getArray(data,"class");
                // The class array is optional; when present it replaces classList entirely, and
                // the listener receives that same list object.
                if(classJsonArray != null){
                    classList.clear();
                    Logger.debug(TAG, "有班级信息，那么读取班级信息列表，存储，同时通知外部调用方，通过传入的listener");
                    String[] classKeys = new String[]{"id","name"};
                    for (int i = 0; i < classJsonArray.length(); i++) {
                        String[] classValues = JsonUtils.getValues(classJsonArray,classKeys,i);
                        Map<String,Object> classInfo = MapUtils.toMap(classKeys, classValues);
                        classList.add(classInfo);
                    }
                    Logger.debug(TAG, "读取到的班级列表:"+classList);
                    if(classListListener != null){
                        classListListener.onClassListLoaded(classList);
                    }
                }

                JSONArray posts = JsonUtils.getArray(data, "posts");
                List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject object = JsonUtils.getObject(posts,i);
                    String[] recordKeys = new String[] { "uid", "name", "avatar", "id", "message", "time", "like", "isLike", "comments", "className", "points","is_students","category_id","open"};
                    String[] recordValues = JsonUtils.getValues(object, recordKeys);
                    Map<String, Object> record = MapUtils.toMap(recordKeys, recordValues);

                    //解析image节点数组
                    List<Map<String, Object>> imgRecords = new ArrayList<Map<String, Object>>();
                    List<Map<String, Object>> videoRecords = new ArrayList<Map<String, Object>>();
                    JSONArray imgs = JsonUtils.getArray(object, "imgs");
                    JSONArray videos = JsonUtils.getArray(object, "videos");
                    if (imgs != null) {
                        String[] imgKeys = new String[]{"thumbnail", "original"};
                        for (int j = 0; j < imgs.length(); j++) {
                            String[] values = JsonUtils.getValues(imgs, imgKeys, j);
                            Map<String, Object> img = MapUtils.toMap(imgKeys, values);
                            imgRecords.add(img);
                        }
                    }
                    //解析video节点数组
                    if (videos != null) {
                        String[] videosKeys = new String[]{"thumbnail", "video"};
                        for (int j = 0; j < videos.length(); j++) {
                            String[] videosValues = JsonUtils.getValues(videos, videosKeys, j);
                            Map<String, Object> video = MapUtils.toMap(videosKeys, videosValues);
                            videoRecords.add(video);
                        }
                    }

                    // Both media lists are always set, empty when the response has none, which
                    // getItemViewType depends on.
                    record.put("imgs", imgRecords);
                    record.put("videos", videoRecords);

                    // The class label shows only for class 0 and the delete control only for other
                    // classes.
                    record.put("isClassShow",requestClassId == 0);
                    record.put("isDelShow",requestClassId != 0);

                    result.add(record);
                }

                //刷新时拿到的是第1页，下一次加载更多从第2页开始
                setPageNo(requestClassId, isRefresh ? 2 : getPageNo(requestClassId) + 1);

                if (isRefresh) {
                    postsCache.put(requestClassId,result);
                    // Switches the list to allow pulling in both directions once a refresh has
                    // succeeded, which makes load-more available.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    // A load-more reply for a class with no cached list starts that list instead
                    // of appending to it.
                    if(postsCache.get(requestClassId) == null){
                        postsCache.put(requestClassId, result);
                    } else {
                        postsCache.get(requestClassId).addAll(result);
                    }
                }

                //先清空，然后把缓存的当前分类的数据放进去，然后通知Adapter更新
                if (requestClassId == classId) {
                    postList.clear();
                    postList.addAll(postsCache.get(classId));
                    adapter.notifyDataSetChanged();
                    dataLoaded = true;
                }
            }

            // Also sets dataLoaded, so isDataLoaded reports true after a failed load.
            private void showError(String errorMsg) {
                ToastUtils.show(getActivity(), errorMsg);
                dataLoaded = true;
            }
        }, true, false, null, -1, false, false).execute(params);
    }

    public int getClassId() {
        return classId;
    }

    // Finds the list, attaches the adapter and listeners, then after 500 ms shows the refresh
    // spinner and loads page 1 of the current class.
    @Override
    public void initData() {
        initViews();
        setupAdapter();
        setupListeners();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
                refresh();
            }
        },500);
    }

    public static final int LOAD_REFRESH = 1;
    public static final int LOAD_MORE = 2;
    private static final int DEFAULT_MODE = LOAD_MORE;

    public List<Map<String,Object>> getClassList() {
        return classList;
    }

    // Called with the stored class list each time a successful response includes a class array.
    public interface ClassListListener{

        void onClassListLoaded(List<Map<String, Object>> classList);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
