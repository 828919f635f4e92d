/*
 * Click handler for the confirm button of the cancel-points dialog: it posts the current user's id
 * along with fields from the post and passes the reply to PostDetailsActivity$7$2$1.
 */
package com.caldetec.android.sportshappy;

import android.view.View;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

class PostDetailsActivity$7$2 implements View.OnClickListener {
    final PostDetailsActivity$7 parent;

    PostDetailsActivity$7$2(PostDetailsActivity$7 o) {
        this.parent = o;
    }

    @Override
    public void onClick(View v) {
        // Calls toString on the post's "uid", "category_id" and "id" entries, so all three must be
        // present in the post map.
        HttpUtils.request(this.parent.activity, 1, "http://www.clubapi.example/clientapi/postaddpoints.php", "PostDetailsActivity", BaseBean.class, new String[]{"uid", "stuid", "pointid", "con", "isadd", "pid"}, new String[]{UserUtils.getUid(this.parent.activity), this.parent.activity.post.get("uid").toString(), this.parent.activity.post.get("category_id").toString(), "", "2", this.parent.activity.post.get("id").toString()}, new PostDetailsActivity$7$2$1(this));
    }
}
