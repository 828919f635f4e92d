/*
 * Lists the user's notifications for one of the seven categories in TYPE_NAMES. Pull down reloads
 * page 1 and pull up appends the next page. Rows are cached per category in cachedItems, and the
 * next page per category in pageNumbers, so a category switch through selectType shows cached rows
 * without a request. items is the list the adapter displays, and it is refilled from the cache
 * after each load. The idle flag is cleared while a load runs and set again on success or on a
 * failure toast. onTypeChosen drops category picks while not idle.
 */
package com.caldetec.android.sportshappy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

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

public class NotifyFragment extends LazyLoadFragment {
    private static final String TAG = "NotifyActivity";
    /**
     * An index into this array is sent as the request's "type" and used by selectType and
     * getCurrentTypeName, so type values must lie in 0..6.
     */
    public static final String[] TYPE_NAMES = new String[]{
            "全部通知",
            "请假通知",
            "上课通知",
            "课后总结提醒",
            "申请状态通知",
            "点名通知",
            "其他",
    };
    private PullToRefreshListView listView;
    /**
     * The adapter's backing list; it is cleared and refilled, never replaced, so the adapter
     * always sees the same list object.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    private BaseAdapter adapter;
    private View rootView;
    private int currentType = 0;
    private OnTypeChangeListener listener;
    /**
     * Maps a type to all rows loaded so far for it, across pages; the first page replaces the list
     * and later pages append.
     */
    private Map<Integer, List<Map<String, Object>>> cachedItems = new HashMap<>();
    /**
     * Next page number to request per type; a missing entry means page 1.
     */
    private Map<Integer, Integer> pageNumbers = new HashMap<>();
    /**
     * False while a request is in flight, which lets onTypeChosen ignore picks until the current
     * load ends.
     */
    private boolean idle = true;


    public void setListener(OnTypeChangeListener listener) {
        this.listener = listener;
    }


    public interface OnTypeChangeListener {
        public void onCategoryChanged(String name);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView must come first because setupAdapter and setupListeners use listView, and
        // rootView is returned.
        createView();
        setupAdapter();
        setupListeners();
        return rootView;
    }


    @Override
    public void initData() {
        // After a 500 ms delay it shows the spinner and does a forced load of page 1 for the
        // current type.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
                reload();
            }
        }, 500);
    }


    private void createView() {
        // Inflated with no parent, so layout attributes on the layout's root are not applied
        // against a container.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.notify_list, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.notify_listView);
    }

    private void setupAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public android.view.View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) {
                // Row building is handed to ListItemBuilder, which gets the whole items list, the
                // position and this adapter.
                return ListItemBuilder.getItemViewWithData(getActivity(),
                        convertView,
                        items,
                        position,
                        14,
                        adapter);
            }
        };

        listView.setAdapter(adapter);
        // BOTH turns on the pull-down and pull-up gestures, which setupListeners routes to reload
        // and loadMore.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void setupListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }


    /**
     * The popup is dismissed even when the pick is ignored during a load, so that pick is dropped
     * rather than queued.
     */
    public void onTypeChosen(int type, PopupWindow window) {
        if (idle) {
            selectType(type);
        }
        window.dismiss();
    }


    private void reload() {
        // Forced load of page 1; the result replaces the cached rows for the current type.
        loadData(true, true);
    }


    private void loadMore() {
        // Forced load of the stored next page; the result is appended to the cached rows.
        loadData(false, true);
    }

    /**
     * Returns the stored next page for currentType, first storing 1 if none is recorded.
     */
    private int getPageNumber(int type) {
        if (pageNumbers.get(currentType) == null) {
            pageNumbers.put(currentType, 1);
        }
        int z = pageNumbers.get(currentType);
        return z;
    }


    private void setPageNumber(int type, int pageNumber) {
        pageNumbers.put(type, pageNumber);
    }


    /**
     * Loads without force, so a category that already has cached rows is shown at once; the
     * listener then gets the category's display name.
     */
    public void selectType(int typeIndex) {
        Logger.info(TAG, "选择了：" + typeIndex);
        currentType = typeIndex;
        loadData(true, false);
        if (listener != null) {
            listener.onCategoryChanged(TYPE_NAMES[typeIndex]);
        }
    }


    public String getCurrentTypeName() {
        return TYPE_NAMES[currentType];
    }


    /**
     * toFirstPage picks page 1 or the stored page, and decides between replacing and appending.
     * forceUpdate skips the cache check and always asks the server.
     */
    private void loadData(final boolean toFirstPage, boolean forceUpdate) {
        idle = false;

        // The cache path is synchronous, so idle is restored before returning.
        if (!forceUpdate && cachedItems.get(currentType) != null) {
            Logger.debug(TAG, "点击的当前分类下已经有数据了，不用从服务器端读取...");
            Logger.debug(TAG, "获取到的数据为:" + String.valueOf(cachedItems.get(currentType)));
            items.clear();
            items.addAll(cachedItems.get(currentType));
            adapter.notifyDataSetChanged();
            idle = true;
        } else {
            Logger.debug(TAG, "没有当前所选分类的数据，从服务器端获取..");
            // Keys and values are paired by position. The current type is sent as "type" and the
            // page size is fixed at 15.
            Map<String, Object> params = RequestParamsBuilder.buildRequestParams(getContext(),
                    "http://www.clubhost.example/clientapi/getNewsList.php",
                    new String[]{"os",
                            "deviceID",
                            "uid",
                            "type",
                            "pageNo",
                            "pageSize"},
                    new String[]{"1",
                            DeviceUtils.getDeviceId(getActivity()),
                            UserUtils.getUid(getActivity()),
                            currentType + "",
                            toFirstPage ? "1" : String.valueOf(getPageNumber(currentType)),
                            "15"});
            HttpTask task = new HttpTask(getActivity(), new ResponseCallback() {
                @Override
                public void onResponse(String result, String error) {
                    // Stops both header and footer spinners before looking at the outcome.
                    listView.onRefreshComplete();
                    if (result == null) {
                        showToast("由于网络原因，获取通知列表失败..");
                    } else {
                        JSONObject data = JsonUtils.parse(result);
                        String code = JsonUtils.getCode(data);
                        String msg = JsonUtils.getMessage(data);

                        // Only code 1 counts as success; other codes show the server's message
                        // through showToast, which also restores idle.
                        switch (JsonUtils.parseCode(code)) {
                            case 1:
                                handleSuccess(data);
                                break;
                            default:
                                showToast(msg);
                                break;
                        }
                    }
                }

                private void handleSuccess(JSONObject data) {
                    Logger.debug(TAG, "从服务器获取数据成功：" + data);
                    JSONObject result = JsonUtils.getData(data);
                    String[] keys = new String[]{"type",
                            "id",
                            "title",
                            "from",
                            "fromCourse",
                            "message",
                            "needReceipt",
                            "time",
                            "isHandled",
                            "isAccept"};
                    JSONArray notifys = JsonUtils.getArray(result, "notifys");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int c = 0; c < notifys.length(); c++) {
                        JSONObject item = JsonUtils.getObject(notifys, c);
                        Map<String, Object> map = MapUtils.toMap(keys, JsonUtils.getValues(item, keys));
                        // The type field is parsed as an int. Type 3 adds courseID from "extra";
                        // type 4 adds the four invite fields when "extra" exists. Other types keep
                        // only the ten base keys. A non-numeric type throws NumberFormatException.
                        switch (Integer.parseInt(map.get("type").toString())) {
                            case 3:
                                JSONObject extra = JsonUtils.getObject(item, "extra");
                                map.put("courseID", JsonUtils.getString(extra, "courseID"));
                                break;
                            case 4:
                                JSONObject inviteExtra = JsonUtils.getObject(item, "extra");
                                if (inviteExtra != null) {
                                    String clubID = JsonUtils.getString(inviteExtra, "clubID");
                                    String requestCode = JsonUtils.getString(inviteExtra, "requestCode");
                                    String isInviteHandle = JsonUtils.getString(inviteExtra, "isInviteHandle");
                                    String isInviteAccept = JsonUtils.getString(inviteExtra, "isInviteAccept");
                                    map.put("clubID", clubID);
                                    map.put("requestCode", requestCode);
                                    map.put("isInviteHandle", isInviteHandle);
                                    map.put("isInviteAccept", isInviteAccept);
                                }
                                break;
                        }

                        list.add(map);
                    }
                    // after the first page the next page to load is page 2
                    setPageNumber(currentType, toFirstPage ? 2 : getPageNumber(currentType) + 1);

                    // Example: page 1 returns 15 rows, so the cache holds 15 and the next page is
                    // 2. A pull-up then requests page 2, and 15 more rows make the cache 30 with
                    // next page 3.
                    if (toFirstPage) {
                        cachedItems.put(currentType, list);
                    } else {
                        if (cachedItems.get(currentType) == null) {
                            cachedItems.put(currentType, list);
                        } else {
                            cachedItems.get(currentType).addAll(list);
                        }
                    }

                    // The displayed list becomes the whole accumulated cache for the type, not
                    // just the page that arrived.
                    items.clear();
                    items.addAll(cachedItems.get(currentType));
                    adapter.notifyDataSetChanged();
                    idle = true;
                    //发送通知已读广播
                    try {
                        Intent intent = new Intent("com.caldetec.android.sportshappy.NOTIFY_READ");
                        // getActivity() can be null once the fragment is detached; the surrounding
                        // catch stops that from throwing out of the callback.
                        getActivity().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // It restores idle as well, so both failure paths unblock category changes.
                private void showToast(String s) {
                    ToastUtils.show(getActivity(), s);
                    idle = true;
                }
            }, true, false, null, -1, false, false);

            task.execute(params);
        }
    }


    public int getCurrentType() {
        return currentType;
    }
}
