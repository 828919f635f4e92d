/*
 * Shows a paged, pull-to-refresh list of tech news items; tapping one opens its URL in
 * DynamicActivity. initData builds the adapter and listeners, then starts a first pull-down load.
 * Pulling down fetches page 1 and replaces the list; pulling up fetches the page held in pageNo
 * and appends it. After each successful load the whole list is re-sorted by TechNews's own
 * ordering before the adapter is notified.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.DynamicActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.entry.ResponseTechNews;
import com.caldetec.android.sportshappy.entry.TechNews;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import app.util2.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class TechDynamicsFragment extends LazyLoadFragment {
    private static final String TAG = "TechDynamicsFragment";
    private View rootView;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private List<TechNews> newsList = new ArrayList<>();
    /**
     * Next page to request on pull-up. It starts at 0, but the first load is a pull-down, which
     * sets it to 2.
     */
    private int pageNo = 0;
    /**
     * Items per page, sent with every request.
     */
    private int pageSize = 15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.clubclass, container, false);
        return rootView;
    }

    private void startRefresh(){
        listView.setRefreshing(true);
        loadNews(true);
    }

    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.clubclass_listView);
        // BOTH turns on pull-down refresh and pull-up loading of the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return newsList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.item_tech_news, null);
                }
                ViewHolder holder = ViewHolderFactory.getHolder(view);
                ImageView imageView = (ImageView) holder.findView(view, R.id.item_tech_news_img);
                TextView dateView = (TextView) holder.findView(view, R.id.item_tech_news_dateView);
                TextView titleView = (TextView) holder.findView(view, R.id.item_tech_news_title);
                View mark = holder.findView(view,R.id.item_tech_news_mark);
                View up = holder.findView(view,R.id.item_tech_news_up);

                TechNews news = newsList.get(position);
                ImageDisplayHelper.displayImage(getActivity(), imageView, news.getIcon());
                dateView.setText(news.getTime());
                titleView.setText(news.getTitle());

                // Both flags set visibility in each branch, so recycled rows don't show a stale
                // mark or top badge.
                if(news.isMarkAsNew()){
                    mark.setVisibility(View.VISIBLE);
                }else{
                    mark.setVisibility(View.GONE);
                }

                if(news.is_top()){
                    up.setVisibility(View.VISIBLE);
                }else{
                    up.setVisibility(View.GONE);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNews(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNews(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one higher than newsList indexes, so subtracting 1 reaches
                // the tapped item.
                TechNews news = newsList.get(position-1);
                // Clears the new mark, and the notify below redraws the row without it.
                news.setMarkAsNew(false);

                Intent intent = new Intent(getActivity(),DynamicActivity.class);
                intent.putExtra("URL",news.getUrl());
                startActivity(intent);

                adapter.notifyDataSetChanged();
            }
        });
        listView.setEmptyView(EmptyViewHelper.createEmptyView(getActivity(),listView,R.drawable.icon_no_dynamic,"暂无教务通知哟"));
    }

    /**
     * For example, a pull-down sends page 1 and sets pageNo to 2; a pull-up then sends 2 and moves
     * pageNo to 3. A failed or unsuccessful response leaves pageNo and the list unchanged, so the
     * same page is asked for again.
     */
    private void loadNews(final boolean isRefreshFromPullDown) {
        HttpUtils.request(getActivity(),"http://www.clubapp.example/clientapi/getTechNews.php",TAG,
                new String[]{"uid","pageNo","pageSize"},
                new String[]{PrefUtils.getUid(getActivity()),String.valueOf(isRefreshFromPullDown?1:pageNo),String.valueOf(pageSize)}, new HttpUtils.ResponseCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        ResponseTechNews response = new Gson().fromJson(result, ResponseTechNews.class);
                        Logger.debug(TAG,""+response);
                        // The response message's success flag decides; otherwise its text is shown
                        // as a toast.
                        if(response.getMsg().isSuccess()){
                            // The list is cleared only once new data has arrived, so a failed
                            // refresh keeps the old items.
                            if(isRefreshFromPullDown){
                                newsList.clear();
                                pageNo = 2;
                            }else{
                                pageNo++;
                            }
                            // Appended items are merged into order by the sort that follows.
                            newsList.addAll(Arrays.asList(response.getData()));
                            Logger.debug(TAG,""+String.valueOf(newsList));
                            sortNews();
                            adapter.notifyDataSetChanged();
                        }else{
                            ToastUtils.show(getActivity(),response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.show(getActivity(),"获取教务动态失败，请重试");
                    }

                    @Override
                    public void onFinish() {
                        // Ends the refresh spinner whether the request succeeded or failed.
                        listView.onRefreshComplete();
                    }
                });
    }

    private void sortNews(){
        // Sorts by TechNews's natural ordering, so rows need not follow server order and a new
        // page can land among older items.
        Collections.sort(newsList);
        Logger.debug(TAG,""+newsList.toString());
    }

    /**
     * The list view must be set up before startRefresh, which calls setRefreshing on it.
     */
    @Override
    public void initData() {
        initListView();
        setListeners();
        startRefresh();
    }

}
