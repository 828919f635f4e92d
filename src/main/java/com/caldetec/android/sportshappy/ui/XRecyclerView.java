/*
 * A RecyclerView that tracks pull-to-refresh and load-more state and owns the header and footer
 * lists that BaseRecyclerAdapter's wrapper reads when mapping positions. Reaching the last item
 * while idle, or calling loadMore, sets loadingMore, disables the paired XSwipeRefreshLayout and
 * calls the load-more listener; finishLoadMore undoes both. Each of these changes re-binds the
 * adapter's last row so the load-more row shows the new state. Header and footer calls need the
 * wrapper adapter set first and register each view under a fresh negative key before notifying it.
 * setRefreshLayout must come before any refresh call or load-more trigger, since refreshLayout is
 * used without a null check.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter.XAdapter;

import java.util.LinkedList;
import java.util.List;

import app.util2.Logger;

public class XRecyclerView extends RecyclerView {
    private static final String TAG = "XRecyclerView";
    /**
     * Set through setRefreshLayout; the refresh and load-more methods use it unchecked.
     */
    private XSwipeRefreshLayout refreshLayout;
    /**
     * True from the start of a load until finishLoadMore; it blocks refreshes and further loads
     * meanwhile.
     */
    private boolean loadingMore = false;
    private boolean loadMoreEnabled = true;
    private boolean allDataLoaded = false;
    private OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The caller's choice, which resumeRefresh honours so that ending a load does not re-enable a
     * refresh the caller turned off.
     */
    private boolean refreshEnabled = true;
    /**
     * Next header or footer key; starts at BaseRecyclerAdapter.FIXED_TYPE_BASE and counts down, so
     * keys are never reused by this view and all fall in the fixed-type range.
     */
    private int nextFixedKey = -3000;
    /**
     * Kept in adapter order, so index i of this list is adapter position i.
     */
    private List<FixedViewInfo> headerViews = new LinkedList<>();
    private List<FixedViewInfo> footerViews = new LinkedList<>();

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XSwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Turns off the swipe gesture during a load without changing refreshEnabled.
     */
    private void suspendRefresh() {
        refreshLayout.setEnabled(false);
    }

    private void resumeRefresh() {
        if (!refreshEnabled) {
            return;
        }
        refreshLayout.setEnabled(true);
    }

    /**
     * If a load is running, the layout stays disabled until finishLoadMore re-enables it through
     * resumeRefresh.
     */
    public void enableRefresh() {
        refreshEnabled = true;
        if (!isLoadingMore()) {
            refreshLayout.setEnabled(true);
        }
    }

    public void disableRefresh() {
        refreshEnabled = false;
        refreshLayout.setEnabled(false);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /**
     * Skipped while refreshing or loading more. Posted so it runs after the current layout pass,
     * and it calls the listener itself because setRefreshing(true) does not notify it, so a
     * listener must already be set.
     */
    public void startRefresh() {
        if (refreshLayout.isRefreshing() || loadingMore) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshLayout.getOnRefreshListener().onRefresh();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Only clears the indicator; loadingMore and the enabled state are untouched.
     */
    public void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Repeating the current value does nothing; otherwise the last adapter position, which is the
     * load-more row while load more is enabled, is re-bound to show or hide the end-of-data tips.
     */
    public void setAllDataLoaded(boolean loaded) {
        if (allDataLoaded == loaded) {
            return;
        }
        allDataLoaded = loaded;
        Adapter a = getAdapter();
        if (a instanceof XAdapter) {
            XAdapter adapter = ((XAdapter) a);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Handed to the refresh layout, which keeps its own reference for startRefresh.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Replaces the listener, but the scroll listener that calls it is created and added only once,
     * so repeated calls do not stack scroll listeners.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (scrollListener == null) {
            scrollListener = new OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Checks only when scrolling comes to rest, with no load running and more data
                    // still to fetch.
                    if (isLoadingMore() || newState != RecyclerView.SCROLL_STATE_IDLE || allDataLoaded) {
                        return;
                    }
                    LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Stays -1 for any other layout manager.
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).
                                findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).
                                findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // Staggered grids report one last visible position per span; the largest
                        // of them is compared with the end.
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).
                                getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).
                                findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMaxValue(lastPositions);
                    }
                    // While load more is on, the last position is the load-more row, so seeing it
                    // starts a load: with 10 data items and no headers or footers the count is 11
                    // and position 10 must be visible.
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().
                            getItemCount() - 1) {

                        // Same guards as loadMore: no load running, no refresh in progress, load
                        // more enabled and a listener set.
                        if (!loadingMore && !refreshLayout.isRefreshing() && loadMoreEnabled &&
                                loadMoreListener != null) {
                            loadingMore = true;
                            suspendRefresh();
                            loadMoreListener.onLoadMore();


                            // Re-binds the load-more row so it switches to the spinner.
                            Adapter a = getAdapter();
                            if (a != null) {
                                if (a instanceof XAdapter) {
                                    XAdapter adapter = ((XAdapter) a);
                                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                }
                            }
                        }
                    }
                }
            };
            addOnScrollListener(scrollListener);
        }
    }

    /**
     * Starts a load under the same guards as the scroll trigger, then scrolls to the last position
     * even when the guards stop the load, bringing the load-more row into view.
     */
    public void loadMore() {
        if (!loadingMore && !refreshLayout.isRefreshing() && loadMoreEnabled && loadMoreListener !=
                null) {
            loadingMore = true;
            suspendRefresh();
            loadMoreListener.onLoadMore();
            Adapter a = getAdapter();
            if (a != null) {
                if (a instanceof XAdapter) {
                    XAdapter adapter = ((XAdapter) a);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            }
        }
        this.scrollToPosition(this.getLayoutManager().getItemCount() - 1);
    }

    /**
     * The flag is cleared first, so getItemCount() already excludes the row and equals its old
     * position: 10 data items give 10, where the row sat.
     */
    public void disableLoadMore() {
        if (!loadMoreEnabled) {
            return;
        }
        loadMoreEnabled = false;
        Adapter a = getAdapter();
        if (a instanceof XAdapter) {
            XAdapter adapter = ((XAdapter) a);
            adapter.notifyItemRemoved(adapter.getItemCount());
        }
    }

    /**
     * The flag is set first, so the new last position is the row just added: 10 data items give a
     * count of 11 and an insert at 10.
     */
    public void enableLoadMore() {
        if (loadMoreEnabled) {
            return;
        }
        loadMoreEnabled = true;
        Adapter a = getAdapter();
        if (a instanceof XAdapter) {
            XAdapter adapter = ((XAdapter) a);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }

    /**
     * Must follow each onLoadMore once its data is in; until then loadingMore stays true, the
     * refresh gesture stays off and the row keeps its spinner. Refresh comes back only if
     * refreshEnabled is set.
     */
    public void finishLoadMore() {
        loadingMore = false;
        resumeRefresh();
        Adapter a = getAdapter();
        if (a != null) {
            if (a instanceof XAdapter) {
                XAdapter adapter = ((XAdapter) a);
                Logger.log(TAG, "itemChange:" + (adapter.getItemCount() - 1));
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Expects at least one value, as a span count is at least one.
     */
    private int findMaxValue(int[] values) {
        int maxValue = values[0];
        for (int value : values) {
            if (value > maxValue) {
                maxValue = value;
            }
        }
        return maxValue;
    }

    /**
     * Registers this view's id as the layout's swipeable child; the lookup runs now, so this view
     * needs an id and must already be inside the layout's hierarchy.
     */
    public void setRefreshLayout(XSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setSwipeableChildren(getId());
    }

    public int getHeadViewCount() {
        return headerViews.size();
    }

    public int getFootViewCount() {
        return footerViews.size();
    }

    /**
     * Header, footer and tips methods cast the adapter to XAdapter, so this turns a missing or
     * foreign adapter into a clear exception first.
     */
    private void checkAdapter() {
        if (getAdapter() == null || !(getAdapter() instanceof XAdapter)) {
            throw new RuntimeException("RecyclerView's adapter must NOT be null and must BE a " +
                    "instance of a AdapterGenerator.XAdapter");
        }
    }

    public void setAllDataLoadedTips(String tips) {
        checkAdapter();
        ((XAdapter) getAdapter()).setAllDataLoadedTips(tips);
    }

    /**
     * The view goes into the adapter map before the insert is notified, so the holder created for
     * position 0 can find it.
     */
    public void insertHeaderView(View view) {
        checkAdapter();
        int key = nextFixedKey--;
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        adapter.addFixedView(key, view);
        headerViews.add(0, new FixedViewInfo(key, view));
        adapter.notifyItemInserted(0);
    }

    /**
     * Appends after the existing headers; the new header's adapter position is the old header
     * count.
     */
    public void addHeaderView(View view) {
        checkAdapter();
        int key = nextFixedKey--;
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        adapter.addFixedView(key, view);
        headerViews.add(headerViews.size(), new FixedViewInfo(key, view));
        adapter.notifyItemInserted(headerViews.size() - 1);
    }

    /**
     * Footers follow the data, so the new footer lands at headers + data + footers - 1: with 1
     * header, 5 items and this as the second footer, position 7, still ahead of the load-more row.
     */
    public void addFooterView(View view) {
        checkAdapter();
        int key = nextFixedKey--;
        footerViews.add(new FixedViewInfo(key, view));
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        adapter.addFixedView(key, view);
        adapter.notifyItemInserted(headerViews.size() + footerViews.size() + adapter
                .getDataCount() - 1);
    }

    /**
     * Headers start at position 0, so the list index is also the adapter position.
     */
    public void removeHeaderView(int index) {
        checkAdapter();
        int key = headerViews.remove(index).getKey();
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        adapter.removeFixedView(key);
        adapter.notifyItemRemoved(index);
    }

    /**
     * The position is computed before removal: with 1 header, 5 items and index 0, position 6 is
     * removed.
     */
    public void removeFooterView(int index) {
        checkAdapter();
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        int positionInAdapter = headerViews.size() + adapter.getDataCount() + index;
        int key = footerViews.remove(index).getKey();
        adapter.removeFixedView(key);
        adapter.notifyItemRemoved(positionInAdapter);
    }

    /**
     * With no footers it returns before the adapter check; otherwise every key leaves the adapter
     * map and the whole list is re-bound.
     */
    public void removeAllFooterViews() {
        if (footerViews.size() == 0) {
            return;
        }
        checkAdapter();
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        for (FixedViewInfo footerViewInfo : footerViews) {
            adapter.removeFixedView(footerViewInfo.getKey());
        }
        footerViews.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * With no headers it returns before the adapter check; otherwise every key leaves the adapter
     * map and the whole list is re-bound.
     */
    public void removeAllHeaderViews() {
        if (headerViews.size() == 0) {
            return;
        }
        checkAdapter();
        BaseRecyclerAdapter.XAdapter adapter = ((BaseRecyclerAdapter.XAdapter) getAdapter());
        for (FixedViewInfo headerViewInfo : headerViews) {
            adapter.removeFixedView(headerViewInfo.getKey());
        }
        headerViews.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Read by the wrapper's getItemViewType; index is the position within the header list.
     */
    public int getHeaderKey(int index) {
        return headerViews.get(index).getKey();
    }

    public int getFooterKey(int index) {
        return footerViews.get(index).getKey();
    }

    /**
     * Called once per load; the receiver calls finishLoadMore when its data is in.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Pairs a fixed view with the key that serves as both its view type and its adapter map key.
     */
    class FixedViewInfo {
        private int key;
        private View view;

        public FixedViewInfo(int key, View view) {
            this.key = key;
            this.view = view;
        }

        public int getKey() {
            return key;
        }

        public View getView() {
            return view;
        }
    }
}
