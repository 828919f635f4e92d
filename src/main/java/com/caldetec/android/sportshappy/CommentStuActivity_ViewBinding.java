/*
 * Binds six views to fields of the activity by resource id: a rating bar, a text input, three
 * linear layouts and an image view. Unbind nulls those fields again. The constructor must run
 * before the activity reads these fields.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CommentStuActivity_ViewBinding implements Unbinder {
  private CommentStuActivity target;

  @UiThread
  public CommentStuActivity_ViewBinding(CommentStuActivity target) {
    // Delegates to the two-argument constructor, using the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentStuActivity_ViewBinding(CommentStuActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // field name only labels that error.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.comment_ratingBar, "field 'ratingBar'", RatingBar.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'commentView'", EditText.class);
    target.commentContentView = Utils.findRequiredViewAsType(source, R.id.comment_contentView, "field 'commentContentView'", LinearLayout.class);
    target.commentRootView = Utils.findRequiredViewAsType(source, R.id.comment_rootView, "field 'commentRootView'", LinearLayout.class);
    target.imgLayout = Utils.findRequiredViewAsType(source, R.id.comment_stu_imgLayout, "field 'imgLayout'", LinearLayout.class);
    target.addImgView = Utils.findRequiredViewAsType(source, R.id.comment_stu_imgView, "field 'addImgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentStuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind fails at the check above
    // rather than running again.
    this.target = null;

    target.ratingBar = null;
    target.commentView = null;
    target.commentContentView = null;
    target.commentRootView = null;
    target.imgLayout = null;
    target.addImgView = null;
  }
}
