/*
 * Shows one post handed in through the Intent as a serialized map: author, time, text, media
 * thumbnails, like, share, comment, points and visibility controls, plus a paged comment list
 * fetched from the server. onCreate runs initViews, readIntent, fillPostData, bindListeners and
 * init in that order. The later steps read the views and the `post` map, so that order must hold.
 * The `comments` list is shared state: loadComments appends each page to it, a newly sent comment
 * is inserted at its front, and the adapter reads it directly. Its size decides which of the
 * loading, failed, empty or content views is visible. Pull-up loading stays off until a non-empty
 * list has been shown.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ImageUrlUtils;
import com.caldetec.android.sportshappy.utils.KeyboardHelper;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ShareHelper;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DateUtil;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.ResourceUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout is inflated by hand rather than set by id, and getContentView returns that root,
 * which also anchors the share dialog and the comment popup.
 */
@SuppressLint("InflateParams")
public class PostDetailsActivity extends BaseActivity {
    private static final String TAG = "PostDetailsActivity";
    /**
     * Labels indexed by the numeric visibility code. The intent's "visibility" string is parsed
     * into an index here, and a chosen index is sent back to the server as "type", so "2" and
     * position 2 both mean the third label.
     */
    public static final String[] VISIBILITY_OPTIONS = {"个人可见", "班级可见", "校区可见", "城市可见", "全部可见"};

    private View rootView;
    private PullToRefreshScrollView refreshScrollView;

    private ImageButton backBtn;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView timeView;
    private TextView messageView;//动态内容
    private TextView visibilityView;

    //动态媒体文件
    private LinearLayout mediaLayout;

    //点赞/评论/分享
    private ImageView likeIconView;
    private View likeBtn;
    private View writeCommentBtn;
    private View shareBtn;
    /**
     * Points row and its divider; they are shown only for posts whose "is_students" value is "1".
     */
    private View pointLayout, pointLine;

    //评论
    private View commentLoadingView;//评论加载中
    private View commentFailedView;//评论加载失败
    private ScrollFitListView commentListView;//评论列表
    private View noCommentView;//无评论时显示
    private View commentContentView;
    private BaseAdapter commentAdapter;
    /**
     * Comment rows as maps keyed uid, avatar, name, message and time. The adapter reads this list
     * directly, so every change to it must be followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    /**
     * Page to request next. It starts at 1 and grows only after a response with at least one row,
     * so an empty page leaves it unchanged and the next pull asks for the same page again.
     */
    private int pageNo = 1;

    ImageView pointIconView;
    TextView pointNumView;

    /**
     * When true, init opens the comment popup shortly after the screen starts.
     */
    private boolean showCommentOnStart = false;//是否自动弹出评论框
    /**
     * The post as a map. Keys read here are avatar, name, time, message, isLike, imgs, videos,
     * is_students, points, uid and id. Awarding points writes "points" and "category_id" back into
     * it.
     */
    Map<String, Object> post;
    /**
     * String form of an index into VISIBILITY_OPTIONS, taken straight from the intent.
     */
    private String visibility;
    /**
     * Kept in a field so the item click handler created with it can dismiss it.
     */
    Dialog visibilityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found first, then the intent is read, because fillPostData and bindListeners
        // dereference both the views and `post`. Without that order they would throw on null.
        initViews();
        readIntent();
        fillPostData();
        bindListeners();
        init();
    }

    /**
     * 初始化界面视图
     */
    @SuppressLint({"CutPasteId", "InflateParams"})
    private void initViews() {
        // Every view below is looked up on this root, which is the view getContentView returns.
        rootView = getLayoutInflater().inflate(R.layout.post_data_details, null);
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.post_data_details_scrollView);
        backBtn = (ImageButton) rootView.findViewById(R.id.post_data_details_backBtn);
        avatarView = (ImageView) rootView.findViewById(R.id.post_data_details_avatarView);
        nickNameView = (TextView) rootView.findViewById(R.id.post_data_details_nickNameView);
        timeView = (TextView) rootView.findViewById(R.id.post_data_details_timeView);
        messageView = (TextView) rootView.findViewById(R.id.post_data_details_messageView);
        visibilityView = (TextView) rootView.findViewById(R.id.post_data_details_visibilityView);
        mediaLayout = (LinearLayout) rootView.findViewById(R.id.post_data_details_mediaLayout);
        likeBtn = rootView.findViewById(R.id.post_data_details_likeBtn);
        likeIconView = (ImageView) rootView.findViewById(R.id.post_data_details_likeIconView);
        writeCommentBtn = rootView.findViewById(R.id.post_data_details_writeCommentBtn);
        shareBtn = rootView.findViewById(R.id.post_data_details_shareBtn);
        pointLayout = rootView.findViewById(R.id.post_data_details_pointLayout);
        pointLine = rootView.findViewById(R.id.post_data_details_pointLine);
        pointNumView = (TextView) rootView.findViewById(R.id.post_data_details_pointNumView);
        pointIconView = (ImageView) rootView.findViewById(R.id.post_data_details_pointView);
        mediaLayout = (LinearLayout) rootView.findViewById(R.id.post_data_details_mediaLayout);

        commentContentView = rootView.findViewById(R.id.post_data_details_commentContentView);
        commentListView = (ScrollFitListView) rootView.findViewById(R.id.post_data_details_commentListView);
        commentLoadingView = rootView.findViewById(R.id.post_data_details_commentLoadingView);
        commentFailedView = rootView.findViewById(R.id.post_data_details_commentFailedView);
        noCommentView = rootView.findViewById(R.id.post_data_details_noCommentView);
    }

    @SuppressWarnings("unchecked")
    private void readIntent() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent.
        showCommentOnStart = intent.getBooleanExtra("isCommentShow", false);
        // Unchecked cast. The caller must have put a Serializable Map with String keys under
        // "post".
        post = (Map<String, Object>) intent.getSerializableExtra("post");
        visibility = intent.getStringExtra("visibility");
    }

    /**
     * 填充动态数据
     */
    @SuppressWarnings("unchecked")
    private void fillPostData() {
        // Role 1 hides the visibility label, and with it the click that changes visibility. All
        // other roles see it.
        if (PrefUtils.getRole(this) != 1) {
            visibilityView.setVisibility(View.VISIBLE);
        } else {
            visibilityView.setVisibility(View.GONE);
        }
        // A null, non-numeric or out-of-range value (anything outside 0–4) throws here. The
        // exception is printed and ignored, so the label keeps its layout text.
        try {
            visibilityView.setText(VISIBILITY_OPTIONS[Integer.parseInt(visibility)]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each key read with toString must be present. A missing key returns null from the map and
        // throws NullPointerException.
        ImageDisplayHelper.displayStretchedImage(this, avatarView, post.get("avatar").toString());
        nickNameView.setText(post.get("name").toString());
        // The stored time is parsed as a long before formatting, so it must be a plain integer
        // string.
        timeView.setText(DateUtil.formatDateTime(Long
                .parseLong(post.get("time").toString())));
        messageView.setText(post.get("message").toString());
        // Boolean.parseBoolean yields true only for the text "true", ignoring case. Any other
        // value leaves the default icon.
        if (Boolean.parseBoolean(post.get("isLike").toString())) {
            likeIconView.setImageResource(R.drawable.icon_liked);
        }

        // Images and videos share one index space: images take the first slots and videos follow.
        // Both lists must be non-null for the size sum below.
        final List<Map<String, Object>> imgs = (List<Map<String, Object>>) post.get("imgs");
        final List<Map<String, Object>> videos = (List<Map<String, Object>>) post.get("videos");
        //显示媒体文件
        int iconCount = imgs.size() + videos.size();
        if(iconCount > 0) {
            mediaLayout.setVisibility(View.VISIBLE);

            LinearLayout mediaTempLayout = (LinearLayout) getLayoutInflater().inflate(ResourceUtils.getLayoutId(this,
                    String.format("item_summary_img_%d", iconCount)), null);
            // One view per slot for thumbnails, plus a separate overlay icon for each video slot.
            final ImageView[] mediaIconViews = new ImageView[iconCount];
            final ImageView[] videoListIconViews = new ImageView[videos.size()];
            for (int i = 0; i < mediaIconViews.length; i++) {
                mediaIconViews[i] = (ImageView) mediaTempLayout.findViewById(ResourceUtils.getId(this, String.format("item_summary_img_%d_%d", iconCount, i)));
                // Copied into a final local so the listener can capture it. It is the slot index
                // in the combined list, so the media viewer opens at the tapped item, e.g. page 2
                // for the first video after two images.
                final int page = i;
                mediaIconViews[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(PostDetailsActivity.this, MediaShowActvity.class);
                        i.putExtra("page", page);
                        i.putExtra("img", (Serializable) imgs);
                        i.putExtra("video", (Serializable) videos);
                        ActivityUtils.startActivity(PostDetailsActivity.this, i);
                    }
                });
            }
            for (int i = 0; i < videoListIconViews.length; i++) {
                // Video overlay ids use the combined slot index, offset by the image count. With 2
                // images and 1 video this looks up item_summary_icon_3_2.
                videoListIconViews[i] = (ImageView) mediaTempLayout.findViewById(ResourceUtils.getId(this, String.format("item_summary_icon_%d_%d", iconCount, imgs.size() + i)));
            }
            for (int i = 0; i < imgs.size(); i++) {
                // Each image slot shows a thumbnail derived from the entry's "original" URL.
                ImageDisplayHelper.displayImageUnscaled(this, mediaIconViews[i], ImageUrlUtils.thumbnailUrl(imgs.get(i).get("original").toString()));
            }
            for (int i = 0; i < videos.size(); i++) {
                // Video slots come after the image slots. Each shows a frame image derived from
                // the "video" URL and makes its overlay icon visible.
                ImageDisplayHelper.displayImageUnscaled(this, mediaIconViews[imgs.size()+i], ImageUrlUtils.videoFrameUrl(videos.get(i).get("video").toString()));
                videoListIconViews[i].setVisibility(View.VISIBLE);
            }

            // The inflated grid is added once per onCreate, at full width.
            mediaLayout.addView(mediaTempLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        //先禁用拉动，加载到评论后再开启上拉加载
        refreshScrollView.setMode(Mode.DISABLED);

        //评论列表
        commentAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is built from the comment map at this position by the shared item
                // builder, which is given the convertView for reuse.
                return ListItemBuilder.getItemView(PostDetailsActivity.this, convertView, comments, position, 13);
            }

            @Override
            public long getItemId(int position) {
                // Rows have no stable ids, so the position serves as the id.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return comments.get(position);
            }

            @Override
            public int getCount() {
                return comments.size();
            }
        };
        commentListView.setAdapter(commentAdapter);

        // equals is called on the stored value, so "is_students" must be present. It must equal
        // the String "1" to show the points controls.
        if (post.get("is_students").equals("1")){
            pointLayout.setVisibility(View.VISIBLE);
            pointLine.setVisibility(View.VISIBLE);
            // "0" shows a generic label with the plain icon. Any other value shows the number with
            // the highlighted icon.
            if (post.get("points").equals("0")){
                pointNumView.setText("积分");
                pointIconView.setImageResource(R.drawable.icon_points);
            }else {
                pointNumView.setText(post.get("points").toString());
                pointIconView.setImageResource(R.drawable.icon_points_hl);
            }
            pointLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first request (code 0) fetches the selectable point items for this
                    // device. Its success handler builds a picker, and picking an item sends a
                    // second request that awards those points.
                    HttpUtils.request(PostDetailsActivity.this, 0, "http://www.sportshub.example/clientapi/getmypointlist.php", "PostDetailsActivity", ScoreHandleCondition.class, new String[]{"deviceID"}, new String[]{DeviceUtils.getDeviceId(PostDetailsActivity.this)}, new HttpUtils.ResponseCallback<ScoreHandleCondition>() {
                        Dialog loadingDialog;
                        Dialog listDialog;

                        @Override
                        public void onStart() {
                            // Assigned in onStart so onFinish can dismiss it. onFinish therefore
                            // relies on onStart having run first.
                            loadingDialog = PostDetailsActivity.this.showLoadingDialog(TAG, true, true);

                        }

                        @Override
                        public void onSuccess(final ScoreHandleCondition scoreHandleCondition) {

                            if(scoreHandleCondition.isOK()){
                                // One label per item, in the form name + "+" + addpo. An item
                                // named "Run" worth "5" becomes "Run+5".
                                String[] items=new String[scoreHandleCondition.getData().size()];
                                for (int i =0;i<items.length;i++){
                                    items[i]=scoreHandleCondition.getData().get(i).getName()+"+"+scoreHandleCondition.getData().get(i).getAddpo();
                                }

                                // Stored before show so the item click can dismiss it. The click
                                // position indexes the same data list the labels were built from.
                                listDialog = ListSelectDialog.showListSelectDialog(PostDetailsActivity.this,items, new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                                        String name = scoreHandleCondition.getData().get(position).getName();
                                        final String tempid = scoreHandleCondition.getData().get(position).getId();
                                        final String tempsocre = scoreHandleCondition.getData().get(position).getAddpo();
                                        // Awards the chosen item to the post's author. It sends
                                        // the current user's uid, the post author's uid as stuid,
                                        // the item id and name, isadd "1", and the post id.
                                        HttpUtils.request(PostDetailsActivity.this, 1, "http://www.sportshub.example/clientapi/postaddpoints.php", "PostDetailsActivity", BaseBean.class, new String[]{"uid", "stuid", "pointid", "con", "isadd","pid"}, new String[]{UserUtils.getUid(PostDetailsActivity.this), post.get("uid").toString(), tempid, name, "1",post.get("id").toString()}, new HttpUtils.ResponseCallback<BaseBean>() {
                                            Dialog dialog;

                                            @Override
                                            public void onStart() {
                                                dialog = PostDetailsActivity.this.showLoadingDialog(TAG, true, true);
                                            }

                                            @Override
                                            public void onSuccess(BaseBean baseBean) {
                                                if (baseBean.isOK()) {
                                                    ToastUtils.show(PostDetailsActivity.this, "操作成功");
                                                    // The local post and the label take the chosen
                                                    // item's value itself, replacing the previous count
                                                    // rather than adding to it. The screen then matches
                                                    // without reloading.
                                                    post.put("points", tempsocre);//本地修改积分值
                                                    post.put("category_id",tempid);
                                                    pointNumView.setText(tempsocre);
                                                    pointIconView.setImageResource(R.drawable.icon_points_hl);

                                                } else {
                                                    ToastUtils.show(PostDetailsActivity.this, baseBean.getMsg().getText());
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                ToastUtils.show(PostDetailsActivity.this, "操作失败，请检查网络后重试");
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Set in onStart; this callback dismisses the dialog
                                                // that onStart opened.
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                        // The picker closes as soon as the award request starts,
                                        // without waiting for its result.
                                        listDialog.dismiss();

                                    }
                                });
                                // Only shown when the server reports success. Otherwise the
                                // loading dialog simply closes.
                                listDialog.show();
                            }
                        }

                        @Override
                        public void onFailure(String error) {

                        }

                        @Override
                        public void onFinish() {
                            // Closes the loading dialog after either outcome.
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
            });
        }else{
            pointLayout.setVisibility(View.GONE);
            pointLine.setVisibility(View.GONE);
        }
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        //还没有数据
        if (comments.size() == 0) {
            // The full-area spinner replaces the section only before any comment is shown. Later
            // pages load behind the existing list, with the pull indicator as feedback.
            noCommentView.setVisibility(View.GONE);
            commentContentView.setVisibility(View.GONE);
            commentLoadingView.setVisibility(View.VISIBLE);
            commentFailedView.setVisibility(View.GONE);
        }
        // Requests page pageNo with 15 rows per page, os "1", and the device, user and post ids.
        // The callback gets a null response when the request fails.
        new HttpTask(getApplicationContext(), new ResponseCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response, String error) {
                // Ends the pull animation on every outcome so the control can be pulled again.
                refreshScrollView.onRefreshComplete();
                hideLoading();
                // A null response means the request failed. A parsed code of 1 means success, and
                // any other code shows the server's message.
                if (response == null) {
                    showError("由于网络原因，获取评论列表数据失败..");
                } else {
                    JSONObject json = JsonUtils.parse(response);
                    String flag = JsonUtils.getCode(json);
                    String msg = JsonUtils.getMessage(json);
                    switch (JsonUtils.parseCode(flag)) {
                        case 1: {
                            handleComments(json);
                            break;
                        }
                        default: {
                            showError(msg);
                            break;
                        }
                    }
                }
            }

            private void hideLoading() {
                // Only clears the spinner that loadComments showed, which happens only while the
                // list was empty.
                if (comments.size() == 0) {
                    commentLoadingView.setVisibility(View.GONE);
                }
            }

            // The tap-to-retry view appears only when nothing is loaded. With comments already
            // shown, the error is just a toast.
            private void showError(String error) {
                ToastUtils.show(getApplicationContext(), error);
                if (comments.size() == 0) {
                    commentFailedView.setVisibility(View.VISIBLE);
                }
            }

            private void handleComments(JSONObject json) {
                final boolean hasComments = comments.size() > 0;
                // Rows are appended to the end, so pages accumulate in server order.
                JSONArray commentsArray = JsonUtils.getDataArray(json);
                // Advances only on a non-empty page, so the next pull asks for the following page.
                if(commentsArray.length() > 0) {
                    pageNo++;
                }
                // Each JSON row becomes a map with exactly these five keys, matching the keys a
                // locally added comment gets.
                final String[] fields = {"uid", "avatar", "name", "message", "time"};
                for(int i = 0; i < commentsArray.length(); i ++) {
                    Map<String, Object> map = MapUtils.toMap(fields, JsonUtils.getValues(commentsArray, fields, i));
                    comments.add(map);
                }
                commentAdapter.notifyDataSetChanged();
                // An empty total shows the no-comments view. Otherwise the list is revealed and
                // pull-from-end is enabled, so pulling up calls loadComments for the next page.
                if(comments.size() == 0) {
                    noCommentView.setVisibility(View.VISIBLE);
                }else {
                    commentContentView.setVisibility(View.VISIBLE);
                    refreshScrollView.setMode(Mode.PULL_FROM_END);
                }

            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this, "http://www.sportshub.example/clientapi/getPostComments.php",
                new String[]{"os", "deviceID", "uid", "postID", "pageNo", "pageSize"},
                new String[]{"1", DeviceUtils.getDeviceId(this), UserUtils.getUid(this), post.get("id").toString(), "" + pageNo, "15"}));
    }

    private void bindListeners() {
        // Picking an option sends its index as "type" for this post. The label changes only after
        // the server confirms.
        visibilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibilityDialog = ListSelectDialog.showListSelectDialog(PostDetailsActivity.this, VISIBILITY_OPTIONS, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The picker closes before the request starts, so a failure leaves the old
                        // label in place.
                        visibilityDialog.dismiss();
                        HttpUtils.request(PostDetailsActivity.this, 1, "http://www.sportshub.example/clientapi/postSetOpennessAboutTie.php",
                                TAG, BaseBean.class,
                                new String[] {"uid", "tid", "type"},
                                new String[] {UserUtils.getUid(PostDetailsActivity.this), post.get("id").toString(), "" + position},
                                new HttpUtils.ResponseCallback<BaseBean>() {
                            Dialog dialog;
                            @Override
                            public void onStart() {
                                // Opened in onStart and closed in onFinish, whatever the outcome.
                                dialog = PostDetailsActivity.this.showLoadingDialog(TAG);
                            }

                            @Override
                            public void onSuccess(BaseBean response) {
                                if(response.isOK()) {
                                    // The confirmed position is the same index sent as "type", so
                                    // label and server stay in step.
                                    visibilityView.setText(VISIBILITY_OPTIONS[position]);
                                }else {
                                    PostDetailsActivity.this.showToast(response.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                PostDetailsActivity.this.showToast("更改失败，请检查网络后重试");
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                visibilityDialog.show();
            }
        });

        //刷新控件
        refreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadComments();
            }
        });
        commentFailedView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
        // An already-liked post gets the liked icon and no click listener, so tapping does
        // nothing. Otherwise the button sends one request per tap.
        if (Boolean.parseBoolean(post.get("isLike").toString())) {//已点赞
            likeIconView.setImageResource(R.drawable.icon_liked);
        } else {//未点赞
            likeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled immediately so repeated taps cannot send more requests while one is
                    // in flight. It is re-enabled only if the request fails.
                    likeBtn.setEnabled(false);//点击点赞之后按钮不可用
                    new HttpTask(PostDetailsActivity.this, new ResponseCallback() {

                        @Override
                        public void onResponse(String response, String error) {
                            if (response != null) {
                                JSONObject json = JsonUtils.parse(response);
                                String flag = JsonUtils.getCode(json);
                                // The code is compared as the String "1". Any other code, or a
                                // null response, re-enables the button.
                                if (flag.equals("1")) {//成功
                                    markLiked();
                                } else {//失败
                                    enableLike();
                                }
                            } else {//加载出错
                                enableLike();
                            }
                        }

                        // On success the button stays disabled for the rest of this screen's life.
                        private void markLiked() {
                            //是否点赞按钮只能点击一次
                            likeBtn.setEnabled(false);
                            //改变点赞图标
                            likeIconView.setImageResource(R.drawable.icon_liked);
                        }

                        // Restores the button after a failed or rejected request so the user can
                        // retry.
                        private void enableLike() {
                            //是否点赞按钮可用
                            likeBtn.setEnabled(true);
                        }
                    }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(PostDetailsActivity.this, "http://www.sportshub.example/clientapi/sendPostComment.php", new String[]{"os", "deviceID", "uid", "postID"}, new String[]{"1", DeviceUtils.getDeviceId(PostDetailsActivity.this), UserUtils.getUid(PostDetailsActivity.this), post.get("id").toString()}));
                }
            });
        }
        this.writeCommentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Also triggered by init's delayed performClick when the screen is opened to write
                // a comment.
                showCommentPopup();
            }
        });
        this.shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the shown text rather than the map value, so it reflects exactly what the
                // screen displays.
                sharePost();
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes only this screen; there is no result to return.
                finish();
            }
        });
    }

    /**
     * 分享动态
     */
    private void sharePost() {
        // Shares the trimmed message cut to 60 characters, plus a link built from the post id,
        // anchored to the root view. A 75-character message becomes its first 60 characters
        // followed by "...".
        ShareHelper.showShareDialog(this, truncate(messageView.getText().toString().trim(), 60), String.format("http://www.sportshub.example/touch/viewthread.php?tid=%s", post.get("id").toString()), getContentView());
    }

    /**
     * 显示评论弹窗
     */
    private void showCommentPopup() {
        // A fresh popup and edit box are created on every open, so no text carries over from an
        // earlier popup.
        View popupView = getLayoutInflater().inflate(R.layout.write_post_comment, null);
        final PopupWindow popupWindow = PopupWindows.createPopupWindow(this, popupView, -1, -2, R.id.write_post_comment_rootView);
        final EditText editView = (EditText) popupView.findViewById(R.id.write_post_comment_editView);

        ImageButton sendBtn = (ImageButton) popupView.findViewById(R.id.write_post_comment_sendBtn);
        sendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured as final so the success handler can insert the exact text that was
                // sent.
                final String text = editView.getText().toString();
                // Empty input gets a toast and sends no request. The popup stays open for editing.
                if(StringUtils.isEmpty(text)) {
                    ToastUtils.show(getApplicationContext(), "请填写评论内容之后再提交.");
                }else {
                    //提交评论
                    new HttpTask(getApplicationContext(), new ResponseCallback() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onResponse(String response, String error) {
                            if (response == null) {
                                showError("提交评论失败");
                            } else {
                                JSONObject json = JsonUtils.parse(response);
                                String flag = JsonUtils.getCode(json);
                                String msg = JsonUtils.getMessage(json);
                                switch (JsonUtils.parseCode(flag)) {
                                    case 1: {
                                        onPostSuccess(json);
                                        break;
                                    }
                                    default: {
                                        showError(msg);
                                        break;
                                    }
                                }
                            }
                        }

                        private void showError(String error) {
                            ToastUtils.show(getApplicationContext(), error);
                        }

                        private void onPostSuccess(JSONObject json) {
                            // The popup closes only once the server accepts the comment, so a
                            // failed send keeps the typed text for another try.
                            if(popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            final String[] fields = {"uid", "avatar", "name"};
                            // Author fields come from the response's data object. The time and
                            // message are filled locally from the device clock and the sent text.
                            final Map<String, Object> map = MapUtils.toMap(fields, JsonUtils.getValues(JsonUtils.getData(json), fields));
                            // Stored as a Long of epoch milliseconds, while rows from the server
                            // carry whatever the JSON held.
                            map.put("time", System.currentTimeMillis());
                            map.put("message", text);
                            // Inserted at index 0 so the new comment appears first without
                            // reloading. pageNo is unchanged, so paging still follows the server's
                            // order.
                            comments.add(0, map);
                            commentAdapter.notifyDataSetChanged();
                            // Forces the content state even if the list was empty, failed or still
                            // loading before.
                            commentContentView.setVisibility(View.VISIBLE);
                            commentFailedView.setVisibility(View.GONE);
                            commentLoadingView.setVisibility(View.GONE);
                            noCommentView.setVisibility(View.GONE);
                        }
                    }, true, true, null, R.string.post_comment_send, true, true).execute(RequestParamsBuilder.buildRequestParams(PostDetailsActivity.this, "http://www.sportshub.example/clientapi/sendPostComment.php",
                            new String[]{"os", "deviceID", "uid", "postID", "message"}, new String[]{"1", DeviceUtils.getDeviceId(PostDetailsActivity.this), UserUtils.getUid(PostDetailsActivity.this), post.get("id").toString(), text}));
                }
            }
        });

        try {
            // Shown at the bottom of the root view, and then the soft keyboard is toggled. Any
            // exception from either step is printed and ignored, so the screen keeps running
            // without the popup.
            popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            KeyboardHelper.toggleKeyboard(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param text       转发的原文字内容
     * @param length     要截取的字数
     */
    private String truncate(String text, int length) {
        // Text at or under the limit is returned unchanged. Longer text keeps its first `length`
        // characters plus "...", so "abcdef" with 3 becomes "abc...".
        return text.length() > length? (text.substring(0, length) + "...") : text;
    }

    private void init() {
        // Always requests the first page on start, whether or not the popup is also opened.
        loadComments();
        //如果点击了评论按钮可以展开评论窗口
        if(showCommentOnStart && !this.isFinishing()) {
            try {
                // A Handler created here posts to the main thread. After 500 ms it simulates a
                // tap, which goes through the listener bound in bindListeners, so that step must
                // already have run.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        writeCommentBtn.performClick();
                    }
                }, 500);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getContentView() {
        // Returns the root inflated in initViews. The share dialog and comment popup use it as
        // their anchor, so it must be called only after initViews.
        return rootView;
    }
}
