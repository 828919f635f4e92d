/*
 * Connects the four row views of a comment item to the fields of a
 * CommentAndSummaryActivity.CommentViewHolder and later releases them. The constructor finds each
 * view by id as a required view of the stated type, passing the field name for error messages.
 * unbind nulls the target and the fields, so a second call throws IllegalStateException.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CommentAndSummaryActivity$CommentViewHolder_ViewBinding
	implements Unbinder {

	private CommentAndSummaryActivity.CommentViewHolder target;

	@UiThread
	public CommentAndSummaryActivity$CommentViewHolder_ViewBinding(
		CommentAndSummaryActivity.CommentViewHolder target, View source) {
		this.target = target;

		target.timeView = Utils.findRequiredViewAsType(source,
			R.id.item_teach_comment_timeView, "field 'timeView'",
			TextView.class);
		target.statusView = Utils.findRequiredViewAsType(source,
			R.id.item_teach_comment_statusView, "field 'statusView'",
			TextView.class);
		target.ratingBar = Utils.findRequiredViewAsType(source,
			R.id.item_teach_comment_ratingBar, "field 'ratingBar'",
			RatingBar.class);
		target.contentView = Utils.findRequiredViewAsType(source,
			R.id.item_teach_comment_contentView, "field 'contentView'",
			TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		CommentAndSummaryActivity.CommentViewHolder target = this.target;
		// A null target means unbind has already run for this binding.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.timeView = null;
		target.statusView = null;
		target.ratingBar = null;
		target.contentView = null;
	}
}
