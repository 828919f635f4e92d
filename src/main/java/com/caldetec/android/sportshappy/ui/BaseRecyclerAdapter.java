/*
 * Wraps a subclass's data items in a RecyclerView.Adapter that also shows header views, footer
 * views and an optional trailing load-more row, all driven by state held in XRecyclerView. The
 * inner wrapper maps each adapter position to a header key, a data index, a footer key or the
 * load-more type. It forwards only data positions to the subclass's onCreateViewHolder2,
 * onBindViewHolder2 and getItemViewType2, with the header count subtracted. Header and footer
 * views live in the fixedViews map under negative keys that XRecyclerView hands out, and those
 * keys double as view types. Callers give getAdapter() to the XRecyclerView, and headers, footers
 * and the load-more row exist only while the wrapper is attached to one.
 */
package com.caldetec.android.sportshappy.ui;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> {
    /**
     * Any view type at or below this value names a header or footer view; XRecyclerView issues
     * keys starting here and counting down, so subclass view types must stay above it.
     */
    public static final int FIXED_TYPE_BASE = -3000;
    private static final String TAG = "AdapterGenerator";
    /**
     * View type of the load-more row; subclass view types are rejected if they equal it while load
     * more is enabled.
     */
    private static final int LOAD_MORE_TYPE = -119;
    /**
     * The adapter actually given to RecyclerView; it reads head count, foot count and load-more
     * flags from the RecyclerView it is attached to, so before attachment it passes straight
     * through to getDataCount().
     */
    private XAdapter wrapperAdapter = new XAdapter() {
        // Set on attach and cleared on detach; every count and type lookup below first checks that
        // this is an XRecyclerView.
        private RecyclerView recyclerView;

        @Override
        public int getDataCount() {
            return BaseRecyclerAdapter.this.getDataCount();
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        private boolean isLoadMoreEnabled() {
            return recyclerView != null && recyclerView instanceof XRecyclerView && ((XRecyclerView) recyclerView).isLoadMoreEnabled();
        }


        // Fixed types are recognised by range, not by a map lookup, so any key at or below -3000
        // must already be registered in fixedViews; the registered View itself becomes the
        // holder's item view.
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == LOAD_MORE_TYPE) {
                return new LoadMoreViewHolder(activity.getLayoutInflater().inflate(R.layout
                        .loadmore, parent, false));
            } else if (viewType <= FIXED_TYPE_BASE) {
                return new FixedViewHolder((View) fixedViews.get(viewType));
            } else {
                return BaseRecyclerAdapter.this.onCreateViewHolder2(parent, viewType);
            }
        }

        // Fixed-view holders are never bound, since their content is the registered view itself.
        // For the load-more row the checks run in order, so if both flags are set the later
        // loading check wins and the spinner shows; with neither flag set, tips and spinner are
        // both hidden. Data rows are shifted past the headers: with 2 headers, position 5 binds
        // data index 3.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) > FIXED_TYPE_BASE) {
                if (getItemViewType(position) == LOAD_MORE_TYPE) {
                    LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
                    XRecyclerView xRecyclerView = ((XRecyclerView) recyclerView);
                    if (xRecyclerView.isAllDataLoaded()) {
                        loadMoreViewHolder.tipsView.setVisibility(View.VISIBLE);
                        loadMoreViewHolder.loadingView.setVisibility(View.GONE);
                        // The end text is replaced only when tips were set through
                        // setAllDataLoadedTips; otherwise the layout's own text stays.
                        if (getAllDataLoadedTips() != null) {
                            loadMoreViewHolder.endTipsView.setText(getAllDataLoadedTips());
                        }
                    }
                    if (xRecyclerView.isLoadingMore()) {
                        loadMoreViewHolder.tipsView.setVisibility(View.GONE);
                        loadMoreViewHolder.loadingView.setVisibility(View.VISIBLE);
                    }
                    if (!xRecyclerView.isLoadingMore() && !xRecyclerView.isAllDataLoaded()) {
                        loadMoreViewHolder.tipsView.setVisibility(View.GONE);
                        loadMoreViewHolder.loadingView.setVisibility(View.GONE);
                    }
                } else {
                    BaseRecyclerAdapter.this.onBindViewHolder2((VH) holder, position - headCount());
                }
            }
        }

        // Example: 2 headers, 10 data items, 1 footer and load more enabled give 2 + 11 + 1 = 14.
        @Override
        public int getItemCount() {
            int headCount = headCount();
            int footCount = footCount();
            if (isLoadMoreEnabled()) {
                return headCount + (getDataCount() + 1) + footCount;
            } else {
                return headCount + getDataCount() + footCount;
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            this.recyclerView = null;
        }

        // 0 when detached or attached to a plain RecyclerView, so positions then map straight to
        // data indices.
        public int headCount() {
            return recyclerView != null && recyclerView instanceof XRecyclerView ?
                    ((XRecyclerView) recyclerView).getHeadViewCount() : 0;
        }

        public int footCount() {
            return recyclerView != null && recyclerView instanceof XRecyclerView ?
                    ((XRecyclerView) recyclerView).getFootViewCount() : 0;
        }

        // Positions run headers, data, footers, then the load-more row last. With 1 header, 3 data
        // items, 2 footers and load more on: 0 gives the header key, 1 to 3 go to getItemViewType2
        // as indices 0 to 2, 4 and 5 give footer keys and 6 gives LOAD_MORE_TYPE.
        @Override
        public int getItemViewType(int position) {
            int headCount = headCount();
            int footCount = footCount();

            if (headCount != 0 && position < headCount) {
                // head position in adapter,return it's header key
                return ((XRecyclerView) recyclerView).getHeaderKey(position);
            } else {
                if (footCount != 0) {
                    int footStartIndex = headCount + getDataCount();
                    if (position >= footStartIndex && position < footStartIndex + footCount) {
                        return ((XRecyclerView) recyclerView).getFooterKey(position - footStartIndex);
                    }
                }

                // is not head and not foot
                if (isLoadMoreEnabled()) {
                    if (position == getItemCount() - 1) {
                        return LOAD_MORE_TYPE;
                    } else {
                        // The subclass's type is checked against the reserved values on this path,
                        // where a clash would be taken for the load-more row or a fixed view.
                        int type = BaseRecyclerAdapter.this.getItemViewType2(position - headCount);
                        if (type == LOAD_MORE_TYPE) {
                            throw new RuntimeException("ViewType you define MUST NOT be the value of '-119'");
                        }
                        if (type <= FIXED_TYPE_BASE) {
                            throw new RuntimeException("ViewType you define MUST NOT be a value " +
                                    "that " +
                                    "<= -3000");
                        }
                        return type;
                    }

                } else {
                    return BaseRecyclerAdapter.this.getItemViewType2(position - headCount);
                }
            }
        }

        // Holds the three parts of the loadmore layout that onBindViewHolder toggles.
        class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            View tipsView;
            View loadingView;
            TextView endTipsView;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);
                tipsView = itemView.findViewById(R.id.loadmore_tipsView);
                loadingView = itemView.findViewById(R.id.loadmore_loading);
                endTipsView = (TextView) itemView.findViewById(R.id.loadmore_endTipsView);
            }
        }

        // Wraps a registered header or footer view; it has no binding logic.
        class FixedViewHolder extends RecyclerView.ViewHolder {

            public FixedViewHolder(View itemView) {
                super(itemView);
            }
        };
    };

    private Activity activity;

    /**
     * The activity supplies the layout inflater for the load-more row.
     */
    public BaseRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Default gives every data item view type 0; overrides must avoid -119 and any value at or
     * below -3000.
     */
    public int getItemViewType2(int position) {
        return 0;
    }

    /**
     * The same wrapper instance is returned on every call; this, not the BaseRecyclerAdapter, goes
     * to RecyclerView.setAdapter.
     */
    public RecyclerView.Adapter getAdapter() {
        return wrapperAdapter;
    }

    /**
     * Takes a data index, not an adapter position: with 5 items, 4 is last, 3 is not, and 5 or -1
     * throw IndexOutOfBoundsException.
     */
    public boolean isLastPosition(int position) {
        int itemCount = getDataCount();
        if (position < 0 || position >= itemCount) {
            throw new IndexOutOfBoundsException();
        }
        return position == (itemCount - 1) ? true : false;
    }

    /**
     * Called only for data view types, never for the load-more or fixed types.
     */
    public abstract VH onCreateViewHolder2(ViewGroup parent, int viewType);

    /**
     * Receives the data index with headers already subtracted; header, footer and load-more rows
     * never reach it.
     */
    public abstract void onBindViewHolder2(VH holder, int position);

    /**
     * Read on every count and type lookup, so it must change in step with the notify calls made on
     * getAdapter().
     */
    public abstract int getDataCount();

    /**
     * Base of the wrapper: keeps the fixed-view map and the end-of-data text, which XRecyclerView
     * writes through its adapter reference.
     */
    public static abstract class XAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        private String allDataLoadedTips = null;
        /**
         * Keys are the view types reported for headers and footers; XRecyclerView adds an entry
         * before notifying its insert, so onCreateViewHolder can find it.
         */
        protected Map<Integer, View> fixedViews = new HashMap<>();

        public abstract int getDataCount();

        public void removeFixedView(int key) {
            fixedViews.remove(key);
        }

        public void addFixedView(int key, View view) {
            this.fixedViews.put(key, view);
        }

        /**
         * If the layout manager is already a GridLayoutManager at attach time, installs a span
         * lookup giving data rows one span and header, footer and load-more rows the full span
         * count; set the grid layout manager before the adapter for this to apply.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        if (type != LOAD_MORE_TYPE && type > FIXED_TYPE_BASE) {
                            return 1;
                        } else {
                            return gridManager.getSpanCount();
                        }
                    }
                });
            }
        }

        public void setAllDataLoadedTips(String tips) {
            this.allDataLoadedTips = tips;
        }

        public String getAllDataLoadedTips() {
            return this.allDataLoadedTips;
        }
    }

}
