/*
 * Connects the time, status and content views of a summary row to a
 * CommentAndSummaryActivity.SummaryViewHolder, each found by id as a required TextView. unbind
 * clears the target and the three fields, so a second call finds no target and throws
 * IllegalStateException.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CommentAndSummaryActivity$SummaryViewHolder_ViewBinding
	implements Unbinder {

	private CommentAndSummaryActivity.SummaryViewHolder target;

	@UiThread
	public CommentAndSummaryActivity$SummaryViewHolder_ViewBinding(
		CommentAndSummaryActivity.SummaryViewHolder target,
		View source) {
		this.target = target;

		target.timeView = Utils.findRequiredViewAsType(source,
			R.id.item_comment_and_summary_timeView, "field 'timeView'",
			TextView.class);
		target.statusView = Utils.findRequiredViewAsType(source,
			R.id.item_comment_and_summary_statusView,
			"field 'statusView'", TextView.class);
		target.contentView = Utils.findRequiredViewAsType(source,
			R.id.item_comment_and_summary_contentView,
			"field 'contentView'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		CommentAndSummaryActivity.SummaryViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The target reference is cleared before the fields, so this binding cannot be reused
		// after unbind.
		this.target = null;

		target.timeView = null;
		target.statusView = null;
		target.contentView = null;
	}
}
