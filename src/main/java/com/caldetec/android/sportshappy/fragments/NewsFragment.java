/*
 * Shows a menu of entries that each open another screen, with one shared click listener choosing
 * the action by the tapped view's id. initData finds the entry views, attaches the listener and
 * then hides some entries based on the user's saved role. The CRM entry first asks the server once
 * whether the module is open for this user. It caches the answer in two flags and then calls
 * itself again to act on it.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.CRMManageActivity;
import com.caldetec.android.sportshappy.CommentAndSummaryActivity;
import com.caldetec.android.sportshappy.NotifyActivity;
import com.caldetec.android.sportshappy.PostActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SendSMSActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

public class NewsFragment extends LazyLoadFragment {

    private static final String LOG_TAG = "DynamicFragment";
    private View rootView;
    /**
     * Entry views set by findViews from rootView; the click listener tells them apart by view id,
     * not by these fields.
     */
    View groupView,
    notifyView,
    smsView,
    crmView,
    coachRankView,
    commentView;

    /**
     * crmChecked records that the server answered the CRM check; crmOpened holds that answer and
     * means nothing while crmChecked is false.
     */
    private boolean crmOpened = false;
    private boolean crmChecked = false;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news, container, false);
        return rootView;
    }

    private void findViews() {
        groupView = rootView.findViewById(R.id.news_group);
        notifyView = rootView.findViewById(R.id.news_notify);
        smsView = rootView.findViewById(R.id.news_sms);
        crmView = rootView.findViewById(R.id.news_crm);
        coachRankView = rootView.findViewById(R.id.news_coachRankLayout);
        commentView = rootView.findViewById(R.id.news_commentAndSummaryLayout);
    }

    /**
     * Runs after onCreateView, since findViews reads rootView.
     */
    @Override
    public void initData() {
        findViews();
        // One listener serves all six entries, and ids it does not know are ignored.
        View.OnClickListener ocl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.news_group:
                        openPost();
                        break;
                    case R.id.news_notify:
                        openNotify();
                        break;
                    case R.id.news_sms:
                        SendSMSActivity.start(getActivity(), null);
                        break;
                    case R.id.news_crm:
                        openCrm();
                        break;
                    // This entry only shows a fixed toast and opens no screen.
                    case R.id.news_coachRankLayout:
                        ToastUtils.show(getContext(),"正在开通中…");
                        break;
                    case R.id.news_commentAndSummaryLayout:
                        openCommentAndSummary();
                        break;
                    default:
                        break;
                }
            }
        };
        groupView.setOnClickListener(ocl);
        notifyView.setOnClickListener(ocl);
        smsView.setOnClickListener(ocl);
        crmView.setOnClickListener(ocl);
        coachRankView.setOnClickListener(ocl);
        commentView.setOnClickListener(ocl);
        // role 1 only sees the comment-and-summary entry
        if (1 == PrefUtils.getRole(getContext())) {
            crmView.setVisibility(View.GONE);
            smsView.setVisibility(View.GONE);
            coachRankView.setVisibility(View.GONE);
            commentView.setVisibility(View.VISIBLE);

        } else {
            // Every other role keeps the other entries and loses only the comment-and-summary one.
            commentView.setVisibility(View.GONE);
        }
    }

    private void openCommentAndSummary() {
        startActivity(new Intent(getContext(), CommentAndSummaryActivity.class));
    }

    /**
     * Once the check has been answered, this decides from the cached flags. Otherwise it sends the
     * check, and on success it calls itself again so the cached branch runs. A failed check leaves
     * crmChecked false, so the next tap asks the server again.
     */
    private void openCrm() {
        if (crmChecked) {
            if (crmOpened) {
                startActivity(new Intent(getContext(), CRMManageActivity.class));
            } else {
                ToastUtils.show(getContext(),"免费版暂未开通该模块");
            }
        } else {
            HttpUtils.request(getContext(), 1, "https://www.server.example/clientapi/postiscangetcrm.php", LOG_TAG, BaseBean.class, new String[] {
                "uid"
            }, new String[] {
                UserUtils.getUid(getContext())
            }, new HttpUtils.ResponseCallback<BaseBean>() {
                // Set in onStart and dismissed in onFinish, so onFinish depends on onStart having
                // run first.
                Dialog dialog;

                @Override
                public void onCancel() {

                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.show(getContext(), "crm开通权限检查失败，请检查网络后重试");
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }

                @Override
                public void onStart() {
                    // The host activity must be a BaseActivity, since the loading dialog comes
                    // from it.
                    dialog = ((BaseActivity) getActivity()).showLoadingDialog(LOG_TAG, true, true);
                }

                @Override
                public void onSuccess(BaseBean object) {
                    crmChecked = true;
                    // isOK decides whether the module counts as open, and the answer is reused for
                    // every later tap while this fragment object lives.
                    crmOpened = object.isOK();
                    openCrm();
                }
            });
        }
    }

    private void openNotify() {
        startActivity(new Intent(getActivity(), NotifyActivity.class));
    }

    private void openPost() {
        startActivity(new Intent(getActivity(), PostActivity.class));
    }
}
