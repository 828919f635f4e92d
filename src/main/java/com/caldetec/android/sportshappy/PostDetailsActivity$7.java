/*
 * Click handler for the post's points control, choosing among three outcomes from the saved role
 * and the post's current points.
 */
package com.caldetec.android.sportshappy;

import android.view.View;

import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

class PostDetailsActivity$7 implements View.OnClickListener {
    final PostDetailsActivity activity;

    PostDetailsActivity$7(PostDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Role 1 is the ordinary user role set in RegActivity.selectStudent, so those users only
        // get a toast saying that only the admin side can change points.
        if (PrefUtils.getRole(this.activity) == 1) {
            this.activity.showToast("只有管理端才可以加减积分");
        } else if (this.activity.post.get("points").equals("0")) {
            HttpUtils.request(this.activity, 1, "http://www.clubapi.example/clientapi/posttypeaboutpoints.php", "PostDetailsActivity", ScoreHandleCondition.class, new String[]{"uid", "panduan"}, new String[]{UserUtils.getUid(this.activity), "1"}, new PostDetailsActivity$7$1(this));
        } else {
            DialogUtil.showConfirmDialog(this.activity, "确定取消增加的积分吗？", new PostDetailsActivity$7$2(this), null);
        }
    }
}
