/*
 * Base for the app's screens. onCreate sets the base layout, registers the activity with
 * XApplication and fills a two-page pager: page 0 is an empty ImageView, page 1 the subclass's
 * getContentView, shown first, so swiping back to page 0 calls onBackPageSelected and finishes. It
 * also keeps every loading dialog it shows so onDestroy can dismiss them, reuses one toast, and
 * offers header helpers that look up ids in the current content view.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.HttpUtils;

import java.util.LinkedList;
import java.util.List;

import app.util2.Logger;

/**
 * Activity的基类
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Bound to the looper of the thread that creates it, the main thread for an activity; replaced
     * on every onStart, so callers should fetch it through getHandler each time.
     */
    private Handler handler = new Handler();
    protected ViewPager viewPager;
    /**
     * 2 gives the empty back page plus content; disableSwipePages sets 1 so only the content
     * remains. The adapter reads this value live.
     */
    private int pageCount = 2;
    /**
     * Every dialog from showLoadingDialog is kept here until onDestroy, even after it is dismissed
     * elsewhere.
     */
    private List<Dialog> dialogs = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        XApplication.addActivity(this);
        viewPager = (XViewPager) findViewById(R.id.base_viewPager);
        initViewPager();
    }

    private void initViewPager() {
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                // With one page the content view sits at position 0; with two it sits at position
                // 1 behind the blank ImageView.
                if (pageCount == 1) {
                    view = getContentView();
                } else {
                    switch (position) {
                        case 0:
                            view = new ImageView(BaseActivity.this);
                            break;
                        case 1:
                            view = getContentView();
                            break;
                    }
                }
                // The content view is added to the pager's container, so getContentView must
                // return a view that has no parent yet.
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        };
        viewPager.setAdapter(adapter);
        // Starts on the content page without animation; page 0 exists only as a swipe target.
        viewPager.setCurrentItem(1, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reaching page 0 means the user swiped back, so the hook runs before the activity
                // finishes.
                if (position == 0) {
                    onBackPageSelected();
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Hook for subclasses, called just before finish when the back page is selected; empty by
     * default.
     */
    protected void onBackPageSelected() {

    }

    /**
     * 显示左边的页面
     */
    public void showLeftPage() {
        // Animates to page 0, which fires onPageSelected and so closes the screen, unless
        // disableSwipePages removed that listener.
        viewPager.setCurrentItem(0, true);
    }

    /**
     * 禁止切换页面
     */
    public void disableSwipePages() {
        viewPager.setOnPageChangeListener(null);
        pageCount = 1;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler = new Handler();
    }

    /**
     * 获取主线程的Handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 获取要显示在viewPager的Content View
     */
    public abstract View getContentView();

    /**
     * 显示进度提示框
     *
     * @param tag                         传进来的tag，显示该框的一个标识
     * @param dialogCancelable            该框能否被取消掉
     * @param cancelTagTaskWhenCancelByUser 当用户主动取消该框时，是否停止特定tag的Task
     */
    public Dialog showLoadingDialog(final String tag, boolean dialogCancelable, boolean cancelTagTaskWhenCancelByUser) {
        final Dialog dialog = new Dialog(this, R.style.custom_window_dialog);
        dialog.setContentView(R.layout.loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(dialogCancelable);
        // A null tag is rejected only when the user may cancel and cancelling should stop tasks;
        // with dialogCancelable false the check is skipped, since a back press cannot cancel that
        // dialog.
        if (tag == null && cancelTagTaskWhenCancelByUser && dialogCancelable) {
            throw new IllegalArgumentException("如果cancelTagTaskWhenCancelByUser设置为true，那么必须指定一个确切的tag值");
        }
        if (cancelTagTaskWhenCancelByUser) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Logger.log(TAG, "dialog取消掉了，执行ThriftHandler.cancelTaskByTag方法来取消该thrift请求");
                    // The tag passed in is the one handed to HttpUtils.cancel.
                    HttpUtils.cancel(BaseActivity.this, tag);
                }
            });
        }
        // Tracked so onDestroy dismisses it if the caller never does.
        dialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * 显示进度提示框
     */
    public Dialog showLoadingDialog() {
        return showLoadingDialog(null, false, false);
    }

    /**
     * 显示进度提示框
     *
     * @param tag 传进来的tag，显示该框的一个标识
     */
    public Dialog showLoadingDialog(String tag) {
        return showLoadingDialog(tag, false, false);
    }

    /**
     * One toast per activity, so a new message replaces the one on screen rather than queueing
     * behind it.
     */
    private Toast toast;

    public void showToast(String text) {
        showToastInternal(text, Toast.LENGTH_SHORT);
    }

    private void showToastInternal(String text, int duration) {
        if (toast == null) {
            toast = new Toast(this);
            View view = getLayoutInflater().inflate(R.layout.toast, null);
            TextView tipsView = (TextView) view.findViewById(R.id.toast_tipsView);
            tipsView.setText(text);
            toast.setView(view);
            toast.setDuration(duration);
        } else {
            // A toast already exists: it is cancelled and dropped, and showToast builds and shows
            // a new one with the short duration; the show below then runs on that new toast.
            toast.cancel();
            toast = null;
            showToast(text);
        }
        toast.show();
    }

    /**
     * 将所有的对话框都消除
     */
    private void dismissDialogs() {
        // Only dialogs still showing are dismissed; the list is then emptied either way.
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    /**
     * 隐藏返回按钮
     */
    protected void hideBackButton() {
        // These header helpers search the current content view, so they need the layout set by the
        // subclass, or the base layout, to contain the header ids; findViewById returns null
        // otherwise.
        findViewById(R.id.header_backBtn).setVisibility(View.GONE);
    }

    /**
     * 点击返回按钮时关闭页面
     */
    protected void initTitleBar() {
        findViewById(R.id.header_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 替换失败提示里的重试按钮的点击事件
     *
     * @param listener
     */
    protected void setRetryListener(View.OnClickListener listener) {
        findViewById(R.id.failed_layout_retryBtn).setOnClickListener(listener);
    }

    /**
     * 显示失败提示（布局里 id 为 failed_layout 的部分）
     */
    protected void showLoadFailed() {
        findViewById(R.id.failed_layout).setVisibility(View.VISIBLE);
    }

    /**
     * 显示标题
     *
     * @param text 标题内容
     */
    protected void setTitleText(String text) {
        ((TextView) findViewById(R.id.header_title)).setText(text);
    }

    /**
     * 隐藏右侧按钮
     */
    protected void hideRightTextButton() {
        findViewById(R.id.header_rightTextBtn).setVisibility(View.GONE);
    }

    /**
     * 设置Header的右侧按钮文本和点击事件
     *
     * @param text     文本内容
     * @param listener 该按钮的点击事件
     */
    protected void setRightTextButton(String text, View.OnClickListener listener) {
        ((Button) findViewById(R.id.header_rightTextBtn)).setText(text);
        ((Button) findViewById(R.id.header_rightTextBtn)).setOnClickListener(listener);
    }

    protected void showRightTextButton() {
        findViewById(R.id.header_rightTextBtn).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps no loading dialog open after the activity is gone.
        dismissDialogs();
        XApplication.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs each onResume matched by onPause, hence the pair here.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
