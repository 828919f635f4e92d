/*
 * Shows the current user's coach comments and stage summaries in one refreshable list. onCreate
 * sets the layout, binds views and sets the title. It then configures the list without load-more,
 * installs a two-type adapter and a refresh listener, and starts a refresh. Each refresh calls
 * fetchComments, which sends the uid and, on an OK response, replaces items with all comments
 * followed by all summaries before notifying the adapter. Each row picks its holder by the item's
 * class and shows text, a rating for comments, and up to three rows of three images, each of which
 * opens MediaShowActvity at its own index.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.CommentAndSummary;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import java.util.ArrayList;
import java.util.List;

import app.util2.ResourceUtils;

/**
 * 评论总结
 */
public class CommentAndSummaryActivity extends BaseActivity {

	/**
	 * Tags every request from this screen so onDestroy can cancel them by the same tag.
	 */
	private static final String logTag = "CommentAndSummaryActivity";

	/**
	 * Row holder for a stage summary: ButterKnife fills the text fields, while the image grid is
	 * looked up by resource name.
	 */
	class SummaryViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.item_comment_and_summary_timeView) TextView timeView;
		@BindView(R.id.item_comment_and_summary_statusView) TextView statusView;
		@BindView(R.id.item_comment_and_summary_contentView) TextView contentView;

		View imageLayout;
		View[] imageLayouts;
		ImageView[] imageViews;

		public SummaryViewHolder(View itemView) {
			super(itemView);
			
			imageViews = new ImageView[9];
			imageLayouts = new View[3];

			ButterKnife.bind(this, itemView);

			imageLayout = itemView.findViewById(R.id.item_comment_and_summary_imgLayout);
			for (int i = 0; i < imageViews.length; ++i) {
				// Names are built by string concatenation of row i / 3 and column i % 3: for i = 5
				// that is "item_comment_and_summary_img" + 1 + 2, giving "...img12". The layout
				// must define all nine.
				imageViews[i] = (ImageView) itemView.findViewById(ResourceUtils.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_img" + i / 3 + i % 3));
			}
			for (int i = 0; i < imageLayouts.length; ++i) {
				// One layout per grid row, "...imgLayout0" to "...imgLayout2".
				imageLayouts[i] = itemView.findViewById(ResourceUtils.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_imgLayout" + i % 3));
			}
		}
	}

	/**
	 * Row holder for a coach comment; it finds the image grid by the summary row's id names, so
	 * item_teach_comment has to contain those same ids.
	 */
	class CommentViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.item_teach_comment_timeView) TextView timeView;
		@BindView(R.id.item_teach_comment_statusView) TextView statusView;
		@BindView(R.id.item_teach_comment_ratingBar) RatingBar ratingBar;
		@BindView(R.id.item_teach_comment_contentView) TextView contentView;

		View imageLayout;
		View[] imageLayouts;
		ImageView[] imageViews;

		public CommentViewHolder(View itemView) {
			super(itemView);

			imageViews = new ImageView[9];
			imageLayouts = new View[3];

			ButterKnife.bind(this, itemView);

			imageLayout = itemView.findViewById(R.id.item_comment_and_summary_imgLayout);
			for (int i = 0; i < imageViews.length; ++i) {
				imageViews[i] = (ImageView) itemView.findViewById(ResourceUtils.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_img" + i / 3 + i % 3));
			}
			for (int i = 0; i < imageLayouts.length; ++i) {
				imageLayouts[i] = itemView.findViewById(ResourceUtils.getId(CommentAndSummaryActivity.this, "item_comment_and_summary_imgLayout" + i % 3));
			}
		}
	}

	@BindView(R.id.comment_and_summary_recyclerView) XRecyclerView recyclerView;
	@BindView(R.id.comment_and_summary_refreshLayout) XSwipeRefreshLayout refreshLayout;

	/**
	 * Holds DianpingBean and ZongjieBean objects together, comments first; getItemViewType2
	 * decides the row type from this mix.
	 */
	private List<Object> items;
	private BaseRecyclerAdapter adapter;

	public CommentAndSummaryActivity() {
		// Created here so getDataCount has a list before the first fetch returns.
		items = new ArrayList<Object>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_and_summary);
		ButterKnife.bind(this);

		setTitleText("上课点评");

		initTitleBar();

		setupRecyclerView();
		setupAdapter();
		setupRefresh();

		// Runs last, after the adapter and refresh listener are in place.
		recyclerView.startRefresh();
	}

	private void setupRecyclerView() {
		recyclerView.setRefreshLayout(refreshLayout);
		// Load-more is off; each refresh fetches the whole list in one request.
		recyclerView.disableLoadMore();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	private void setupAdapter() {
		adapter = new BaseRecyclerAdapter(this) {

			public static final int TYPE_SUMMARY = 0;
			public static final int TYPE_COMMENT = 1;

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
				RecyclerView.ViewHolder holder = null;

				switch (viewType) {
				case TYPE_SUMMARY:
					// Inflated against the parent but not attached, because RecyclerView attaches
					// rows itself.
					holder = new SummaryViewHolder(getLayoutInflater().inflate(R.layout.item_comment_and_summary, parent, false));
					break;
				case TYPE_COMMENT:
					holder = new CommentViewHolder(getLayoutInflater().inflate(R.layout.item_teach_comment, parent, false));
					break;
				}

				return holder;
			}

			@Override
			public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
				final Object item = items.get(position);
				switch (getItemViewType2(position)) {
				case TYPE_SUMMARY:
					final SummaryViewHolder summaryViewHolder = (SummaryViewHolder) holder;
					final CommentAndSummary.DataBean.ZongjieBean zongjie=(CommentAndSummary.DataBean.ZongjieBean)item;
					summaryViewHolder.timeView.setText(zongjie.getTime());
					summaryViewHolder.contentView.setText(zongjie.getCon());
					summaryViewHolder.statusView.setText("阶段总结");
					if(zongjie.getImages().size()==0){
						summaryViewHolder.imageLayout.setVisibility(View.GONE);
					}else{
						summaryViewHolder.imageLayout.setVisibility(View.VISIBLE);
						// 隐藏无用图像
						for (int i = 0; i < summaryViewHolder.imageLayouts.length; ++i) {
							// Holders are recycled, so every row and cell is reset before the
							// current item's images are shown; otherwise pictures and click
							// handlers from an earlier item would stay.
							summaryViewHolder.imageLayouts[i].setVisibility(View.GONE);
						}
						for (int i = 0; i < summaryViewHolder.imageViews.length; ++i) {
							// INVISIBLE rather than GONE keeps an empty cell's space, so the
							// visible images stay in their columns.
							summaryViewHolder.imageViews[i].setVisibility(View.INVISIBLE);
							summaryViewHolder.imageViews[i].setOnClickListener(null);
						}
						int size=zongjie.getImages().size();
						// Shows (size - 1) / 3 + 1 rows: 3 images give row 0 only, 4 give rows 0
						// and 1, and 9 give all three.
						for (int i = 0; i <= (size - 1)/3; ++i) {
							summaryViewHolder.imageLayouts[i].setVisibility(View.VISIBLE);
						}
						for(int i=0;i<size;i++){
							summaryViewHolder.imageViews[i].setVisibility(View.VISIBLE);
							ImageDisplayHelper.displayConvertedImage(CommentAndSummaryActivity.this, summaryViewHolder.imageViews[i],  zongjie.getImages().get(i).getOriginal());
							// Copied to a final local so the click listener opens the viewer at
							// this image.
							final int index=i;
							summaryViewHolder.imageViews[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The list of all originals is built at click time, so the
									// viewer can page through every image of the item, starting at
									// the tapped one.
									List<String> list=new ArrayList<String>();
									for(CommentAndSummary.DataBean.ZongjieBean.ImagesBean image: zongjie.getImages()){
										list.add(image.getOriginal());
									}
									MediaShowActvity.start(CommentAndSummaryActivity.this,list,index);
								}
							});
						}
					}

					break;
				case TYPE_COMMENT:
					final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
					final CommentAndSummary.DataBean.DianpingBean dianpingBean=(CommentAndSummary.DataBean.DianpingBean)item;
					commentViewHolder.timeView.setText(dianpingBean.getTime());
					commentViewHolder.contentView.setText(dianpingBean.getCon());
					commentViewHolder.statusView.setText("教练点评");
					try{
						// "num" is parsed as an integer score; a non-numeric value only prints the
						// exception and leaves the bar unchanged.
						commentViewHolder.ratingBar.setRating(Integer.parseInt(dianpingBean.getNum()));
					}catch (Exception e){
						e.printStackTrace();
					}
					if(dianpingBean.getImages().size()==0){
						commentViewHolder.imageLayout.setVisibility(View.GONE);
					}else{
						// Same grid handling as the summary row, using the comment's images.
						commentViewHolder.imageLayout.setVisibility(View.VISIBLE);
						// 隐藏无用图像
						for (int i = 0; i < commentViewHolder.imageLayouts.length; ++i) {
							commentViewHolder.imageLayouts[i].setVisibility(View.GONE);
						}
						for (int i = 0; i < commentViewHolder.imageViews.length; ++i) {
							commentViewHolder.imageViews[i].setVisibility(View.INVISIBLE);
							commentViewHolder.imageViews[i].setOnClickListener(null);
						}
						int size=dianpingBean.getImages().size();
						for (int i = 0; i <= (size - 1)/3; ++i) {
							commentViewHolder.imageLayouts[i].setVisibility(View.VISIBLE);
						}
						for(int i=0;i<size;i++){
							commentViewHolder.imageViews[i].setVisibility(View.VISIBLE);
							ImageDisplayHelper.displayConvertedImage(CommentAndSummaryActivity.this, commentViewHolder.imageViews[i], dianpingBean.getImages().get(i).getOriginal());
							final int index=i;
							commentViewHolder.imageViews[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									List<String> list=new ArrayList<String>();
									for(CommentAndSummary.DataBean.DianpingBean.ImagesBean image:dianpingBean.getImages()){
										list.add(image.getOriginal());
									}
									MediaShowActvity.start(CommentAndSummaryActivity.this,list,index);
								}
							});

						}
					}

					break;
				}
			}

			@Override
			public int getDataCount() {
				return items.size();
			}

			@Override
			public int getItemViewType2(int position) {
				// Type is chosen by the item's class, so items must be DianpingBean or ZongjieBean
				// for the casts in onBindViewHolder2 to hold.
				return items.get(position) instanceof CommentAndSummary.DataBean.DianpingBean ? TYPE_COMMENT
						: TYPE_SUMMARY;
			}
		};

		// The RecyclerView receives the adapter wrapped by BaseRecyclerAdapter, and that wrapped
		// adapter is also the one notified after a fetch.
		recyclerView.setAdapter(adapter.getAdapter());
	}

	private void setupRefresh() {
		recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each refresh reloads the full list.
				fetchComments();
			}
		});
	}

	private void fetchComments() {
		HttpUtils.request(this, 1,
				"http://www.app-backend.example/clientapi/postdianpingandzongjie.php",
				logTag, CommentAndSummary.class,
				new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
				new HttpUtils.ResponseCallback<CommentAndSummary>() {

					@Override
					public void onSuccess(CommentAndSummary response) {
						if (response.isOK()) {
							// Clearing first makes a refresh replace the list instead of appending
							// to it; comments are added before summaries, which fixes the display
							// order.
							items.clear();
							items.addAll(response.getData().getDianping());
							items.addAll(response.getData().getZongjie());
							adapter.getAdapter().notifyDataSetChanged();
						} else {
							// On a non-OK response the server's message is shown and the old items
							// stay.
							showToast(response.getMsg().getText());
						}
					}

					@Override
					public void onStart() {
						// Runs before each request, so header views from an earlier load are
						// removed before new results arrive.
						recyclerView.removeAllHeaderViews();
					}

					@Override
					public void onFailure(String errorMsg) {

					}

					@Override
					public void onFinish() {
						// If the list is still empty when the request finishes, the empty view is
						// set; the refresh spinner is stopped in either case.
						if (items.size() == 0) {
							XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, CommentAndSummaryActivity.this);
						}
						recyclerView.stopRefresh();
					}

					@Override
					public void onCancel() {

					}
				}
		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any request still pending under logTag.
		HttpUtils.cancel(this, logTag);
	}

	@Override
	public View getContentView() {
		// Returns null because onCreate sets the content with setContentView instead.
		return null;
	}
}
