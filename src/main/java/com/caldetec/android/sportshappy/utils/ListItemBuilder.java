/*
 * Turns server rows, each a Map<String, Object> keyed by field name, into row views for class,
 * student, grade, notice, feed, search and selection lists. Adapters pass a TYPE_ code to
 * getItemView, to getItemViewWithData when the builder needs a tag whose type depends on the code,
 * or to getPagedItemView for feed rows; the zone-media builders are called directly. Click
 * handlers start activities, place calls or send HttpTask requests that treat only a response code
 * of 1 as success. Many handlers write results back into the row maps, then update the row's views
 * or call notifyDataSetChanged on an adapter passed as tag.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.CommentStuActivity;
import com.caldetec.android.sportshappy.GradeDetailForStudentActivity;
import com.caldetec.android.sportshappy.GradeGuysActivity;
import com.caldetec.android.sportshappy.MediaShowActvity;
import com.caldetec.android.sportshappy.MyClassDetailActivity;
import com.caldetec.android.sportshappy.PostDetailsActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SignActivity;
import com.caldetec.android.sportshappy.StudentInfoActivity;
import com.caldetec.android.sportshappy.SummaryActivity;
import com.caldetec.android.sportshappy.fragments.NotifyFragment;

import app.util2.ColorUtil;
import app.util2.DateUtil;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.PhoneCaller;
import app.util2.ResourceUtils;
import app.util2.ResponseCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members, so no state is kept between calls and everything lives in the row
 * maps and views passed in. Every inflate call in the class passes a null parent, which is the
 * lint warning this annotation silences.
 */
@SuppressLint("InflateParams")
public class ListItemBuilder {

	/**
	 * Row kinds accepted as the type argument. Each code is routed by exactly one dispatcher,
	 * except 26 and 27, whose builders are called directly. Passing a code to the wrong dispatcher
	 * falls through its switch and returns convertView as given.
	 */
	public final static int TYPE_MY_CLASS = 0;
	public final static int TYPE_FINISHED_CLASS = 1;
	public final static int TYPE_CLUB_CLASS = 2;
	public final static int TYPE_COMMENT = 3;
	public final static int TYPE_STUDENT = 4;
	public final static int TYPE_SIGN_STUDENT = 5;
	public final static int TYPE_CLUB_GRADE_GROUP = 6;
	public final static int TYPE_OTO_GRADE_GROUP = 7;
	public final static int TYPE_CLUB_GRADE_CHILD = 8;
	public final static int TYPE_OTO_GRADE_CHILD = 9;
	public final static int TYPE_GRADE_GUY = 10;
	public final static int TYPE_SUMMARY = 11;
	public final static int TYPE_ACTIVE = 12;
	public final static int TYPE_POST_COMMENT = 13;
	public final static int TYPE_NOTIFY = 14;
	public final static int TYPE_HISTORY_NOTIFY = 15;
	public final static int TYPE_READ_UNREAD_NOTIFY = 16;
	public final static int TYPE_GROUP_NOTIFY_SELECT = 17;
	public final static int TYPE_NOTIFY_SELECT = 18;
	public final static int TYPE_HISTORY_SEARCH = 19;
	public final static int TYPE_SEARCH = 20;
	public final static int TYPE_CITY_SELECT = 21;
	public final static int TYPE_SPORT_SELECT = 22;
	public final static int TYPE_BUY = 23;
	public final static int TYPE_CLASS_RECORD = 24;
	public final static int TYPE_CLASS_LOG = 25;
	public final static int TYPE_ZONE_MEDIA_IMAGE = 26;
	public final static int TYPE_ZONE_MEDIA_VIDEO = 27;
	public final static int TYPE_CLASS_RECORD2 = 28;
	public final static int TYPE_USER_CATEGORY = 29;
	public final static int TYPE_SMS_GRADE = 30;
	public final static int TYPE_SMS_HISTORY = 31;
	public final static int TYPE_STUDENT_SELECT = 32;

	/**
	 * Tag for the Logger and Log calls in the group-select, search and second class-record
	 * builders.
	 */
	private static final String TAG = "ListViewItemBuilder";

	/**
	 * Dispatcher for row kinds whose builders need only the activity, the recycled view, the row
	 * list and a position. The result is whatever the chosen builder returns. A code not listed
	 * here, including TYPE_ACTIVE and the tag-taking codes, returns convertView unchanged, which
	 * is null for a row drawn for the first time.
	 */
	public static View getItemView(Activity activity, View convertView,
			List<Map<String, Object>> data, int position, int type) {
		View view = convertView;
		switch (type) {
		case TYPE_MY_CLASS:
			view = getMyClassItemView(activity, view, data, position);
			break;
		case TYPE_FINISHED_CLASS:
			view = getFinishedClassItemView(activity, view, data, position);
			break;
		case TYPE_CLUB_CLASS:
			view = getClubClassItemView(activity, view, data, position);
			break;
		case TYPE_COMMENT:
			view = getCommentItemView(activity, view, data, position);
			break;
		case TYPE_STUDENT:
			view = getStudentItemView(activity, view, data, position);
			break;
		case TYPE_OTO_GRADE_CHILD:
			view = getOtoGradeChildItemView(activity, view, data, position);
			break;
		case TYPE_GRADE_GUY:
			view = getGradeGuyItemView(activity, view, data, position);
			break;
		case TYPE_SUMMARY:
			view = getSummaryItemView(activity, view, data, position);
			break;
		case TYPE_POST_COMMENT:
			view = getPostCommentItemView(activity, view, data, position);
			break;
		case TYPE_HISTORY_NOTIFY:
			view = getHistoryNotifyItemView(activity, view, data, position);
			break;
		case TYPE_READ_UNREAD_NOTIFY:
			view = getReadUnreadItemView(activity, view, data, position);
			break;
		case TYPE_HISTORY_SEARCH:
			view = getHistorySearchItemView(activity, view, data, position);
			break;
		case TYPE_BUY:
			view = getBuyItemView(activity, view, data, position);
			break;
		case TYPE_CLASS_RECORD:
			view = getClassRecordItemView(activity, view, data, position);
			break;
		case TYPE_CLASS_LOG:
			view = getClassLogItemView(activity, view, data, position);
			break;
		case TYPE_CLASS_RECORD2:
			view = getClassRecord2ItemView(activity, view, data, position);
			break;
		case TYPE_USER_CATEGORY:
			view = getUserCategoryItemView(activity, view, data, position);
			break;
		case TYPE_SMS_HISTORY:
			view = getSmsHistoryItemView(activity, view, data, position);
			break;
		case TYPE_STUDENT_SELECT:
			view = getStudentSelectItemView(activity, view, data, position);
		}

		return view;
	}

	/**
	 * Dispatcher for feed rows, where only TYPE_ACTIVE is handled. kind chooses between the two
	 * feed layouts inside getActiveItemView, scrollHolder lets that builder skip image loading
	 * while the list is flagged for refresh, and tag is passed on unchanged to the points and
	 * delete handlers.
	 */
	public static View getPagedItemView(Activity activity, View convertView,
			List<Map<String, Object>> data, int position, int type, int kind,
			ScrollStateHolder scrollHolder, Object tag) {

		View view = convertView;
		switch (type) {
		case TYPE_ACTIVE:
			view = getActiveItemView(activity, view, kind, data, position,
					scrollHolder, tag);
			break;

		}

		return view;
	}

	/**
	 * Dispatcher for row kinds that need an extra object. The meaning of tag depends on type: a
	 * SignActivity.OnSelectChangedListener for signed-student rows, a Boolean last-row flag for
	 * grade and SMS-grade rows, a BaseAdapter for notices, a Map of extra values for the select
	 * and search rows, the selected name for city rows and the list of chosen maps for sport rows.
	 * An unlisted code returns convertView unchanged.
	 */
	public static View getItemViewWithData(Activity activity,
			View convertView, List<Map<String, Object>> data, int position,
			int type, Object tag) {

		View view = convertView;
		switch (type) {
		// A tag of another type throws ClassCastException at this cast.
		case TYPE_SIGN_STUDENT:
			view = getSignStudentItemView(activity, view, data, position,
					(SignActivity.OnSelectChangedListener) tag);
			break;
		// The Boolean is unboxed, so a null tag throws NullPointerException for this code, the two
		// grade codes below and TYPE_SMS_GRADE.
		case TYPE_CLUB_GRADE_GROUP:
			view = getClubGradeGroupView(activity, view, data, position,
					(Boolean) tag);
			break;
		case TYPE_OTO_GRADE_GROUP:
			view = getOtoGradeGroupView(activity, view, data, position,
					(Boolean) tag);
			break;
		case TYPE_CLUB_GRADE_CHILD:
			view = getClubGradeChildView(activity, view, data, position,
					(Boolean) tag);
			break;
		// The notice, select, search, city and sport builders cast tag themselves, each to a
		// different type.
		case TYPE_NOTIFY:
			view = getNotifyItemView(activity, view, data, position, tag);
			break;
		case TYPE_GROUP_NOTIFY_SELECT:
			view = getGroupNotifySelectView(activity, view, data, position, tag);
			break;
		case TYPE_NOTIFY_SELECT:
			view = getNotifySelectItemView(activity, view, data, position, tag);
			break;
		case TYPE_SEARCH:
			view = getSearchItemView(activity, view, data, position, tag);
			break;
		case TYPE_CITY_SELECT:
			view = getCitySelectItemView(activity, view, data, position, tag);
			break;
		case TYPE_SPORT_SELECT:
			view = getSportSelectItemView(activity, view, data, position, tag);
			break;
		case TYPE_SMS_GRADE:
			view = getSmsGradeItemView(activity, view, data, position,
					(Boolean) tag);
			break;

		}

		return view;
	}

	/**
	 * Fills a row of the user's own classes from the keys img, name, place, time, coachNum,
	 * students and day, and marks classes that are close in time with a corner badge. A recycled
	 * row is reused, so every child is set on each call. day must be present, because equals is
	 * called on it.
	 */
	@SuppressLint("InflateParams")
	private static View getMyClassItemView(Activity activity, View convertView,
			List<Map<String, Object>> data, int position) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_myclass, null);

		}
		Map<String, Object> item = data.get(position);
		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		ImageDisplayHelper.displayImage(activity,
				(ImageView) holder.findView(convertView,
						R.id.item_myclass_iconView), (String) item.get("img"));
		TextView classNameView = (TextView) holder.findView(convertView,
				R.id.item_myclass_nameView);
		TextView classTimeView = (TextView) holder.findView(convertView,
				R.id.item_myclass_timeView);
		TextView classPlaceView = (TextView) holder.findView(convertView,
				R.id.item_myclass_placeView);
		TextView studentNumView = (TextView) holder.findView(convertView,
				R.id.item_myclass_numView);
		ImageView dayCornerView = (ImageView) holder.findView(convertView,
				R.id.item_myclass_cornerIndicator);

		classNameView.setText((CharSequence) item.get("name"));
		classPlaceView.setText((CharSequence) item.get("place"));
		classTimeView.setText((CharSequence) item.get("time"));
		// Example: coachNum 2 and students 15 give "教练 2 | 学员 15". A missing key prints the word
		// null, because String.format turns null into that text.
		studentNumView.setText(String.format("教练 %s | 学员 %s",
				item.get("coachNum"), item.get("students")));
		// The badge is hidden first so a recycled row never keeps the previous class's badge, and
		// each check below only switches it back on. Example: day "明天" shows the tomorrow icon,
		// while any day value other than the three strings leaves the badge hidden. A value can
		// equal at most one of the strings, so at most one icon is set.
		dayCornerView.setVisibility(View.GONE);
		if (item.get("day").equals("今天")) {
			dayCornerView.setVisibility(View.VISIBLE);
			dayCornerView.setImageResource(R.drawable.icon_class_today);
		}
		if (item.get("day").equals("明天")) {
			dayCornerView.setVisibility(View.VISIBLE);
			dayCornerView.setImageResource(R.drawable.icon_class_tomorrow);
		}
		if (item.get("day").equals("后天")) {
			dayCornerView.setVisibility(View.VISIBLE);
			dayCornerView.setImageResource(R.drawable.icon_class_dat);

		}

		return convertView;
	}

	/**
	 * Plain two-field row. message and time are cast to CharSequence, so both must be strings or
	 * other CharSequence values or the cast throws ClassCastException. A missing key shows as
	 * empty text.
	 */
	@SuppressLint("InflateParams")
	private static View getSmsHistoryItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_sms_history, null);

		}
		Map<String, Object> item = data.get(position);
		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		TextView contentView = (TextView) holder.findView(convertView,
				R.id.item_sms_history_content);
		TextView timeView = (TextView) holder.findView(convertView,
				R.id.item_sms_history_time);

		contentView.setText((CharSequence) item.get("message"));
		timeView.setText((CharSequence) item.get("time"));

		return convertView;
	}

	/**
	 * Club-class row: it reuses the item_myclass_* child ids inside the item_club_class layout and
	 * shows only image, name, place and time, with no counts or day badge.
	 */
	private static View getClubClassItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_club_class, null);

		}
		Map<String, Object> item = data.get(position);
		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		ImageDisplayHelper.displayImage(activity,
				(ImageView) holder.findView(convertView,
						R.id.item_myclass_iconView), (String) item.get("img"));
		TextView classNameView = (TextView) holder.findView(convertView,
				R.id.item_myclass_nameView);
		TextView classTimeView = (TextView) holder.findView(convertView,
				R.id.item_myclass_timeView);
		TextView classPlaceView = (TextView) holder.findView(convertView,
				R.id.item_myclass_placeView);

		classNameView.setText((CharSequence) item.get("name"));
		classPlaceView.setText((CharSequence) item.get("place"));
		classTimeView.setText((CharSequence) item.get("time"));

		return convertView;
	}

	/**
	 * Fills a finished-class row. When the summary may still be edited, it shows a button that
	 * opens SummaryActivity for that course. favoriteRate and isSummaryEditable must be present,
	 * because both are read with toString.
	 */
	@SuppressLint("InflateParams")
	private static View getFinishedClassItemView(Activity activity,
			View convertView, final List<Map<String, Object>> data,
			final int position) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_finished_class, null);

		}
		Map<String, Object> item = data.get(position);
		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		TextView nameView = (TextView) holder.findView(convertView,
				R.id.item_finished_class_nameView);
		TextView timeView = (TextView) holder.findView(convertView,
				R.id.item_finished_class_timeView);
		TextView placeView = (TextView) holder.findView(convertView,
				R.id.item_finished_class_placeView);
		TextView favoriteRateView = (TextView) holder.findView(convertView,
				R.id.item_finished_class_goodRateView);
		Button summaryBtn = (Button) holder.findView(convertView,
				R.id.item_finished_class_summaryBtn);

		nameView.setText((CharSequence) item.get("name"));
		placeView.setText((CharSequence) item.get("place"));
		timeView.setText((CharSequence) item.get("time"));
		// An empty favoriteRate is shown as 100%. Example: "" gives "好评率：100%", while "95%" gives
		// "好评率：95%".
		favoriteRateView.setText("好评率："
				+ (item.get("favoriteRate").toString().equals("") ? "100%" : item.get("favoriteRate").toString()));
		
		// Boolean.parseBoolean accepts only "true" in any letter case. A stored Boolean true or
		// the string "TRUE" shows the button, and anything else hides it.
		if (Boolean.parseBoolean(item.get("isSummaryEditable").toString()))
			summaryBtn.setVisibility(View.VISIBLE);
		else {
			summaryBtn.setVisibility(View.GONE);

		}

		// A fresh listener replaces the one left from the row's previous use. It reads courseID
		// from data.get(position) when tapped, not when bound, so it uses whatever row sits at
		// that index at tap time.
		summaryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SummaryActivity.class);
				intent.putExtra("courseID", data.get(position).get("courseID")
						.toString());
				ActivityUtils.startActivity(activity, intent);

			}
		});

		return convertView;
	}

	/**
	 * Comment row with the student's name, the comment text and a star rating.
	 */
	@SuppressLint("InflateParams")
	private static View getCommentItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_comment, null);

		}
		Map<String, Object> item = data.get(position);
		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		TextView nameView = (TextView) holder.findView(convertView,
				R.id.item_comment_nameView);
		TextView commentView = (TextView) holder.findView(convertView,
				R.id.item_comment_commentView);
		RatingBar ratingBar = (RatingBar) holder.findView(convertView,
				R.id.item_comment_ratingBar);

		nameView.setText((CharSequence) item.get("studentName"));
		commentView.setText((CharSequence) item.get("message"));
		// rank must be a String holding a number: "4" shows four stars and "3.5" three and a half.
		// A non-numeric string throws NumberFormatException, and a non-String value throws
		// ClassCastException.
		ratingBar.setRating(Float.parseFloat((String) item.get("rank")));

		return convertView;
	}

	/**
	 * Roll-call row for a student: avatar, name, a signed label and a checkbox whose changes go to
	 * RollCheckListener together with the row map and the label. The fold arrow and the
	 * remaining-count text belong to the shared item_student layout but are hidden here. avatar,
	 * name and isSign must be present, and select must be present for unsigned students.
	 */
	@SuppressLint("InflateParams")
	private static View getStudentItemView(final Activity activity,
			View convertView, final List<Map<String, Object>> data,
			final int position) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_student, null);
		}

		final Map<String, Object> item = data.get(position);

		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		TextView nickNameView = (TextView) holder.findView(convertView,
				R.id.item_student_nickNameView);
		TextView noClassRemainView = (TextView) holder.findView(convertView,
				R.id.item_student_noClassRemain);
		final View checkBoxLayout = holder.findView(convertView,
				R.id.item_student_checkBoxLayout);
		CheckBox checkBox = (CheckBox) holder.findView(convertView,
				R.id.item_student_checkBox);
		ImageView avatarView = (ImageView) holder.findView(convertView,
				R.id.item_student_avatarView);
		TextView isSignView = (TextView) holder.findView(convertView,
				R.id.item_student_isSign);
		ImageView foldView = (ImageView) holder.findView(convertView,
				R.id.item_student_fold);
		
		// These views may still be visible on a recycled row from another builder that shares
		// item_student, so they are hidden on every bind.
		foldView.setVisibility(View.GONE);
		noClassRemainView.setVisibility(View.GONE);

		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());

		nickNameView.setText(item.get("name").toString());

		// The old listener is removed before the stored state is applied. Otherwise, on a recycled
		// row, the previous student's RollCheckListener would react to setChecked while still
		// holding the previous row's map.
		checkBox.setOnCheckedChangeListener(null);
		// A signed student is shown checked with the 已签到 label, whatever select holds. An unsigned
		// student has the label hidden and takes the box state from select.
		if (Boolean.parseBoolean(item.get("isSign").toString())) {
			isSignView.setVisibility(View.VISIBLE);
			isSignView.setText("已签到");
			checkBox.setChecked(true);
		} else {
			isSignView.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);

			if (Boolean.parseBoolean(item.get("select").toString()))
				checkBox.setChecked(true);
			else {
				checkBox.setChecked(false);

			}
		}
		
		// The listener is attached only after the box shows the stored state, so the setChecked
		// calls above never reach it.
		checkBox.setOnCheckedChangeListener(new RollCheckListener(item,
				activity, isSignView));

		// Tapping the area around the box toggles it, which goes through the same listener as a
		// direct tap.
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());

			}
		});
		return convertView;
	}

	/**
	 * Full roll-call row for the sign screen. It adds an index letter, gender and age, leave and
	 * comment badges with buttons, a trial badge, remaining classes and a foldable button bar. The
	 * caller's listener goes to RollCheckListener with the checkbox, so the screen learns of
	 * selection changes. Most keys are read with toString, so a missing one throws
	 * NullPointerException. isOpen must hold a Boolean.
	 */
	@SuppressLint("InflateParams")
	private static View getSignStudentItemView(final Activity activity,
			View convertView, final List<Map<String, Object>> data,
			final int position, SignActivity.OnSelectChangedListener listener) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_student, null);
		}

		convertView.findViewById(R.id.item_student_rootLayuot);
		TextView letterView = (TextView) convertView
				.findViewById(R.id.item_student_letter);

		final Map<String, Object> item = data.get(position);

		// -1 stands for a missing or unreadable isLimit. The parseInt failure is logged and
		// swallowed, and the value is only passed on to AskLeaveClickListener.
		int isLimit = -1;
		try {
			isLimit = Integer.parseInt(item.get("isLimit").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewHolder holder = ViewHolderFactory.getHolder(convertView);

		TextView nickNameView = (TextView) holder.findView(convertView,
				R.id.item_student_nickNameView);
		TextView isAskForLeaveView = (TextView) holder.findView(convertView,
				R.id.item_student_isAFL);
		TextView isSignView = (TextView) holder.findView(convertView,
				R.id.item_student_isSign);
		final CheckBox checkBox = (CheckBox) holder.findView(convertView,
				R.id.item_student_checkBox);
		final View checkBoxLayout = holder.findView(convertView,
				R.id.item_student_checkBoxLayout);
		ImageView avatarView = (ImageView) holder.findView(convertView,
				R.id.item_student_avatarView);
		ImageView genderView = (ImageView) holder.findView(convertView,
				R.id.item_student_genderView);
		ImageView foldView = (ImageView) holder.findView(convertView,
				R.id.item_student_fold);
		TextView ageView = (TextView) holder.findView(convertView,
				R.id.item_student_ageView);
		TextView noClassRemainView = (TextView) holder.findView(convertView,
				R.id.item_student_noClassRemain);
		final View btnLayout = holder.findView(convertView,
				R.id.item_student_btnLayout);
		View isCommentView = holder.findView(convertView,
				R.id.item_student_iscomment);
		View isTryView = holder.findView(convertView,
				R.id.item_student_try);
		final TextView alfBtn = (TextView) holder.findView(convertView,
				R.id.item_student_alfBtn);
		TextView commentBtn = (TextView) holder.findView(convertView,
				R.id.item_student_commentBtn);

		// The bar is collapsed by default, and the isOpen check further down decides its final
		// state.
		btnLayout.setVisibility(View.GONE);

		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());

		nickNameView.setText(item.get("name").toString());
		letterView.setVisibility(View.VISIBLE);
		// Index letter: the first character of the name goes to PinyinHelper.getPinyin, and the
		// first character of the result is upper-cased. If getPinyin returned "zhang", the row
		// would show "Z". An empty name or an empty result throws StringIndexOutOfBoundsException.
		letterView.setText(PinyinHelper
				.getPinyin(activity,
						item.get("name").toString().substring(0, 1))
				.substring(0, 1).toUpperCase());

		checkBox.setOnCheckedChangeListener(null);

		// The avatar opens StudentInfoActivity with this row's courseID and student id.
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StudentInfoActivity.start(activity, item.get("courseID")
						.toString(), item.get("id").toString(), false);

			}
		});

		// Only the exact string "male" selects the male icon. Any other gender value, including an
		// empty one, shows the female icon.
		if (item.get("gender").toString().equals("male"))
			genderView.setImageResource(R.drawable.icon_mail);
		else {
			genderView.setImageResource(R.drawable.icon_femail);

		}
		ageView.setText(item.get("age").toString());

		// The leave label and the button text follow isAskForLeave. The button stays enabled in
		// both cases, so the same button either requests or cancels leave.
		if (Boolean.parseBoolean(item.get("isAskForLeave").toString())) {
			isAskForLeaveView.setVisibility(View.VISIBLE);
			isAskForLeaveView.setText("已请假");

			alfBtn.setText("取消请假");
			alfBtn.setEnabled(true);
		} else {
			isAskForLeaveView.setVisibility(View.GONE);

			alfBtn.setText("代请假");
			alfBtn.setEnabled(true);
		}
		// AskLeaveClickListener receives the row map, the label and button it may update, and
		// isLimit.
		alfBtn.setOnClickListener(new AskLeaveClickListener(item, activity,
				isAskForLeaveView, alfBtn, isLimit));

		// A student without a comment gets an active 点评 button that opens CommentStuActivity for
		// the student id and course. Once a comment exists, the button is disabled and reads 已点评.
		if (!Boolean.parseBoolean(item.get("isComment").toString())) {
			isCommentView.setVisibility(View.GONE);

			commentBtn.setText("点评");
			commentBtn.setEnabled(true);
			commentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentStuActivity.start(activity, item.get("id").toString(),
							item.get("courseID").toString());

				}
			});
		} else {
			isCommentView.setVisibility(View.VISIBLE);
			commentBtn.setText("已点评");
			commentBtn.setEnabled(false);

		}

		// Trial students get no leave handling: the trial badge shows, and the leave label and
		// button are hidden even when isAskForLeave is true. For regular students the leave label
		// is set again here, matching the earlier branch.
		if (!Boolean.parseBoolean(item.get("try").toString())) {
			isTryView.setVisibility(View.GONE);
			alfBtn.setVisibility(View.VISIBLE);

			if(Boolean.parseBoolean(item.get("isAskForLeave").toString())){
				isAskForLeaveView.setText("已请假");
				isAskForLeaveView.setVisibility(View.VISIBLE);

			}
		} else {
			isTryView.setVisibility(View.VISIBLE);
			isAskForLeaveView.setVisibility(View.GONE);
			alfBtn.setVisibility(View.GONE);
		}

		// Unlike the simpler student row, this listener is attached before the stored state is
		// applied. CompoundButton calls it only when setChecked actually changes the state, so a
		// recycled box that flips below reports that change to RollCheckListener.
		checkBox.setOnCheckedChangeListener(new RollCheckListener(item,
				activity, checkBox, isSignView, listener));
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());

			}
		});
		// Signed students are checked regardless of select, and unsigned ones take select. The
		// checkbox is made visible only in the unsigned branch, so a signed row keeps the box's
		// current visibility.
		if (Boolean.parseBoolean(item.get("isSign").toString())) {
			isSignView.setVisibility(View.VISIBLE);
			isSignView.setText("已签到");
			checkBox.setChecked(true);
		} else {
			isSignView.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);

			if (Boolean.parseBoolean(item.get("select").toString()))
				checkBox.setChecked(true);
			else {
				checkBox.setChecked(false);

			}
		}

		// The remaining-count text is red when it reads exactly 剩余0次 or contains a minus sign, and
		// black otherwise. Example: "剩余-2次" and "剩余0次" are red, while "剩余3次" is black. Trimming
		// affects only the test; the text shown is the original.
		if (item.get("left").toString().trim().equals("剩余0次")
				|| item.get("left").toString().trim().contains("-"))
			noClassRemainView.setTextColor(Color.RED);
		else {
			noClassRemainView.setTextColor(Color.BLACK);

		}
		noClassRemainView.setText(item.get("left").toString());
		noClassRemainView.setVisibility(View.VISIBLE);

		// isOpen must be stored as a Boolean object. The cast throws ClassCastException for a
		// string and NullPointerException when the key is missing.
		final boolean isOpen = (Boolean) item.get("isOpen");
		if (isOpen)
			btnLayout.setVisibility(View.VISIBLE);
		else {
			btnLayout.setVisibility(View.GONE);

		}
		// A tap stores the inverse of the value read at bind time, so the next bind of this row
		// restores the new state. The bar itself flips based on its current visibility.
		foldView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.put("isOpen", !isOpen);

				int visibility = btnLayout.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE;

				btnLayout.setVisibility(visibility);

			}
		});

		return convertView;
	}

	/**
	 * Student row for picking students. The checkbox writes straight into the row's select key. A
	 * student without a comment can get one through a popup that posts the text and a star rating.
	 * Signed students get the 已签到 label instead of a checkbox. avatar, name, gender, age,
	 * isComment, isSign and left are read with toString, so each must be present, and isOpen must
	 * hold a Boolean.
	 */
	@SuppressLint("InflateParams")
	private static View getStudentSelectItemView(final Activity activity,
			View convertView, final List<Map<String, Object>> data,
			final int position) {
		View view = convertView;
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_student,
					null);
		}

		TextView letterView = (TextView) view
				.findViewById(R.id.item_student_letter);

		final Map<String, Object> item = data.get(position);

		ViewHolder holder = ViewHolderFactory.getHolder(view);

		TextView nickNameView = (TextView) holder.findView(view,
				R.id.item_student_nickNameView);
		TextView isAskForLeaveView = (TextView) holder.findView(view,
				R.id.item_student_isAFL);
		TextView isSignView = (TextView) holder.findView(view,
				R.id.item_student_isSign);
		final CheckBox checkBox = (CheckBox) holder.findView(view,
				R.id.item_student_checkBox);
		final View checkBoxLayout = holder.findView(view,
				R.id.item_student_checkBoxLayout);
		ImageView avatarView = (ImageView) holder.findView(view,
				R.id.item_student_avatarView);
		ImageView genderView = (ImageView) holder.findView(view,
				R.id.item_student_genderView);
		final ImageView foldView = (ImageView) holder.findView(view,
				R.id.item_student_fold);
		TextView ageView = (TextView) holder.findView(view,
				R.id.item_student_ageView);
		TextView noClassRemainView = (TextView) holder.findView(view,
				R.id.item_student_noClassRemain);
		final View btnLayout = holder.findView(view,
				R.id.item_student_btnLayout);
		View isCommentView = holder.findView(view,
				R.id.item_student_iscomment);
		holder.findView(view, R.id.item_student_try);
		final TextView alfBtn = (TextView) holder.findView(view,
				R.id.item_student_alfBtn);
		TextView commentBtn = (TextView) holder.findView(view,
				R.id.item_student_commentBtn);

		btnLayout.setVisibility(View.GONE);

		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());

		nickNameView.setText(item.get("name").toString());
		letterView.setVisibility(View.VISIBLE);
		letterView.setText(PinyinHelper
				.getPinyin(activity,
						item.get("name").toString().substring(0, 1))
				.substring(0, 1).toUpperCase());

		// This listener only copies the box state into select. Attaching it before the initial
		// setChecked therefore has no effect beyond writing back the value just read.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				item.put("select", arg1);
			}
		});
		// Tapping the surrounding area toggles the box and so also updates select.
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());

			}
		});
		if (Boolean.parseBoolean(item.get("select").toString()))
			checkBox.setChecked(true);
		else {
			checkBox.setChecked(false);

		}

		if (item.get("gender").toString().equals("male"))
			genderView.setImageResource(R.drawable.icon_mail);
		else {
			genderView.setImageResource(R.drawable.icon_femail);

		}
		ageView.setText(item.get("age").toString());

		// Rows that already have a comment get a disabled 已点评 button. Rows without one get an
		// active 点评 button wired to the popup below.
		if (!Boolean.parseBoolean(item.get("isComment").toString())) {
			isCommentView.setVisibility(View.GONE);

			commentBtn.setText("点评");
			commentBtn.setEnabled(true);
			final View rootView = view;
			// Each tap inflates a new comment layout into a full-screen popup at the bottom of the
			// row's window root. It then wires the close and send buttons, focuses the text field
			// and toggles the soft keyboard.
			commentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 弹窗显示评论
					View commentLayout = activity.getLayoutInflater().inflate(
							R.layout.comment_stu, null);
					final PopupWindow window = PopupWindows
							.createPopupWindow(activity, commentLayout,
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT,
									R.id.comment_rootView);
					// The popup is anchored to the window root taken from the row view captured at
					// bind time.
					window.showAtLocation(rootView.getRootView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					ImageButton closeBtn = (ImageButton) commentLayout
							.findViewById(R.id.comment_closeBtn);
					final EditText editText = (EditText) commentLayout
							.findViewById(R.id.comment_editText);
					ImageButton okBtn = (ImageButton) commentLayout
							.findViewById(R.id.comment_okBtn);
					final RatingBar ratingBar = (RatingBar) commentLayout
							.findViewById(R.id.comment_ratingBar);
					closeBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							window.dismiss();

						}
					});
					okBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Blank or whitespace-only text does nothing: no request is sent and
							// the popup stays open.
							if (!StringUtils.isEmpty(editText.getText()
									.toString().trim())) {
								// Posts the comment with the current user's uid, the student and
								// course ids and the rating truncated to an int, so 3.5 stars is
								// sent as "3". The os parameter is the literal "1".
								new HttpTask(activity, new ResponseCallback() {
									@Override
									public void onResponse(String response,
											String error) {
										// A null response counts as a network failure. Otherwise
										// the JSON code decides: 1 is success, and any other code
										// shows the server's message.
										if (response == null)
											showToast("由于网络原因，评论失败");
										else {
											JSONObject json = JsonUtils
													.parse(response);
											String code = JsonUtils
													.getCode(json);
											String message = JsonUtils
													.getMessage(json);
											switch (JsonUtils.parseCode(code)) {
											case 1:
												ToastUtils.show(activity,
														"评论成功");
												window.dismiss();
												// On success the map is marked as commented and the
												// badge and button are updated in place. The change
												// shows without an adapter refresh and holds on the
												// next bind.
												item.put("isComment", true);
												isCommentView
														.setVisibility(View.VISIBLE);
												commentBtn.setText("已点评");
												commentBtn.setEnabled(false);
												break;
											default:
												showToast(message);
											}
										}
									}

									private void showToast(String message) {
										ToastUtils.show(activity, message);
									}
								}, R.string.normal_net_handle, false, false)
										.execute(
												RequestParamsBuilder
														.buildRequestParams(
																activity,
																"http://www.clubapp.example/clientapi/commentTryStudent.php",
																new String[] {
																		"os",
																		"deviceID",
																		"coachID",
																		"studentID",
																		"comment",
																		"star",
																		"courseID" },
																new String[] {
																		"1",
																		DeviceUtils.getDeviceId(activity),
																		UserUtils
																				.getUid(activity),
																		item.get(
																				"id")
																				.toString(),
																		editText.getText()
																				.toString(),
																		String.valueOf((int) ratingBar
																				.getRating()),
																		item.get(
																				"courseID")
																				.toString() }));
							}
						}
					});
					// Focus is requested before the keyboard is toggled, so typing goes into the
					// comment field.
					editText.requestFocus();
					KeyboardHelper.toggleKeyboard(activity);
				}
			});
		} else {
			isCommentView.setVisibility(View.VISIBLE);
			commentBtn.setText("已点评");
			commentBtn.setEnabled(false);

		}

		// Signed students cannot be picked: the checkbox is hidden and the label is shown.
		// Unsigned rows show the box.
		if (Boolean.parseBoolean(item.get("isSign").toString())) {
			isSignView.setVisibility(View.VISIBLE);
			isSignView.setText("已签到");
			checkBox.setVisibility(View.GONE);
		} else {
			isSignView.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
		}

		noClassRemainView.setText(item.get("left").toString());
		noClassRemainView.setVisibility(View.VISIBLE);
		// Same isOpen rule as the sign row: a Boolean object is required, and the fold arrow
		// toggles both the stored flag and the bar.
		final boolean isOpen = (Boolean) item.get("isOpen");

		if (isOpen)
			btnLayout.setVisibility(View.VISIBLE);
		else {
			btnLayout.setVisibility(View.GONE);

		}
		foldView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.put("isOpen", !isOpen);
				int visibility = btnLayout.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE;
				btnLayout.setVisibility(visibility);

			}
		});

		return view;
	}

	/**
	 * Group header of the club grade list: logo, name, and taught hours when known. It ignores
	 * convertView and inflates a new view on each call, so nothing carries over from an earlier
	 * row. isLast only affects the divider.
	 */
	private static View getClubGradeGroupView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position,
			boolean isLast) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.item_club_grade_group, null);

		Map<String, Object> item = data.get(position);

		ViewHolder holder = ViewHolderFactory.getHolder(view);

		TextView nameView = (TextView) holder.findView(view,
				R.id.item_club_grade_group_nameView);
		TextView teachTimeView = (TextView) holder.findView(view,
				R.id.item_club_grade_group_teachTimeView);
		ImageView logoView = (ImageView) holder.findView(view,
				R.id.item_club_grade_group_logoView);

		ImageDisplayHelper.displayImage(activity, logoView, item.get("logo").toString());
		nameView.setText(item.get("name").toString());

		ImageView dividerView = (ImageView) holder.findView(view,
				R.id.item_club_grade_group_divider);

		// childNum falls back to 0 when classes is missing or is not a List. The
		// NullPointerException or ClassCastException is logged and ignored.
		int childNum = 0;
		try {
			childNum = ((List) data.get(position).get("classes")).size();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Taught hours appear only when teachTime is non-empty; for example, "12" gives "已授课时：12".
		// teachTime must be present, because toString is called before the emptiness check.
		if (!StringUtils.isEmpty(item.get("teachTime").toString())) {
			teachTimeView.setText("已授课时：" + item.get("teachTime").toString());
			teachTimeView.setVisibility(View.VISIBLE);
		} else {
			teachTimeView.setVisibility(View.GONE);
		}

		// The divider is hidden only for a last group that has classes. Example: a last group with
		// 3 classes hides it, while a last group with 0 classes, or any group that is not last,
		// shows it.
		if (isLast && childNum != 0)
			dividerView.setVisibility(View.GONE);
		else {
			dividerView.setVisibility(View.VISIBLE);

		}

		return view;
	}

	/**
	 * Header for one-to-one grades. Only the static layout is inflated, with no row data bound,
	 * and a new view is made on every call.
	 */
	private static View getOtoGradeGroupView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position,
			boolean isLast) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.item_oto_grade_group, null);

		return view;
	}

	/**
	 * Class row under a club grade header: name, coach and student counts, a divider on the last
	 * child only, and a tap that opens a page chosen by the row's role. A new view is inflated on
	 * each call.
	 */
	private static View getClubGradeChildView(final Activity activity,
			View convertView, List<Map<String, Object>> data, final int position,
			boolean isLast) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.item_club_grade_child, null);

		ViewHolder holder = ViewHolderFactory.getHolder(view);

		View dividerView = holder.findView(view,
				R.id.item_club_grade_child_dividerView);
		TextView nameView = (TextView) holder.findView(view,
				R.id.item_club_grade_child_nameView);
		TextView descView = (TextView) holder.findView(view,
				R.id.item_club_grade_child_descView);

		nameView.setText(data.get(position).get("name").toString());
		descView.setText(String.format("教练\u3000%s | 学员\u3000%s", data.get(position)
				.get("coaches").toString(),
				data.get(position).get("students").toString()));

		if (isLast)
			dividerView.setVisibility(View.VISIBLE);
		else {
			dividerView.setVisibility(View.GONE);

		}
		// role is parsed once at bind time and captured by the click handler. A missing or
		// non-numeric role throws here, before any listener is set.
		final int role = Integer.parseInt(data.get(position).get("role")
				.toString());
		final String gradeId = data.get(position).get("id").toString();
		final String gradeName = data.get(position).get("name").toString();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Role 1 opens GradeDetailForStudentActivity with gradeID and gradeName. Any other
				// role opens GradeGuysActivity with id, name and the role, started through
				// ActivityUtils rather than a direct startActivity.
				if (role == 1) {
					Intent intent = new Intent(activity,
							GradeDetailForStudentActivity.class);
					intent.putExtra("gradeID", gradeId);
					intent.putExtra("gradeName", gradeName);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							GradeGuysActivity.class);
					intent.putExtra("id", gradeId);
					intent.putExtra("name", gradeName);
					intent.putExtra("role", role);
					ActivityUtils.startActivity(activity, intent);
				}

			}
		});

		return view;
	}

	/**
	 * Grade row for choosing SMS recipients. The checkbox only shows select and has no listener
	 * here, so toggling it does not change the map. A new view is inflated on each call, and the
	 * divider shows only on the last row.
	 */
	private static View getSmsGradeItemView(final Activity activity,
			View convertView, List<Map<String, Object>> data, final int position,
			boolean isLast) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.item_sms_grade, null);

		ViewHolder holder = ViewHolderFactory.getHolder(view);

		View dividerView = holder.findView(view,
				R.id.item_sms_grade_divider);
		TextView nameView = (TextView) holder.findView(view,
				R.id.item_sms_grade_name);
		TextView descView = (TextView) holder.findView(view,
				R.id.item_sms_grade_desc);
		CheckBox checkbox = (CheckBox) holder.findView(view,
				R.id.item_sms_grade_checkbox);

		// select must hold a Boolean object; a string throws on the cast, and a missing value
		// throws when unboxed.
		checkbox.setChecked((Boolean) data.get(position).get("select"));
		nameView.setText(data.get(position).get("name").toString());
		descView.setText(String.format("教练\u3000%s | 学员\u3000%s", data.get(position)
				.get("coaches").toString(),
				data.get(position).get("students").toString()));

		if (isLast)
			dividerView.setVisibility(View.VISIBLE);
		else {
			dividerView.setVisibility(View.GONE);

		}

		return view;
	}

	/**
	 * One-to-one student row: avatar, name, gender, age in years, remaining classes or expiry
	 * date, phone with a call area, and an avatar tap that opens StudentInfoActivity for classID
	 * and id. It ignores convertView and inflates a new view each time.
	 */
	private static View getOtoGradeChildItemView(final Activity activity,
			View convertView, final List<Map<String, Object>> data,
			final int position) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.item_oto_grade_child, null);

		ViewHolder holder = ViewHolderFactory.getHolder(view);

		ImageView avatarView = (ImageView) holder.findView(view,
				R.id.item_oto_grade_child_avatarView);
		TextView nameView = (TextView) holder.findView(view,
				R.id.item_oto_grade_child_nameView);
		ImageView genderView = (ImageView) holder.findView(view,
				R.id.item_oto_grade_child_genderView);
		TextView ageView = (TextView) holder.findView(view,
				R.id.item_oto_grade_child_ageView);
		TextView leftTime = (TextView) holder.findView(view,
				R.id.item_oto_grade_child_leftTimeView);
		TextView phoneView = (TextView) holder.findView(view,
				R.id.item_oto_grade_child_phoneView);
		View callLayout = holder.findView(view,
				R.id.item_oto_grade_child_callLayout);

		final Map<String, Object> item = data.get(position);

		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());
		nameView.setText(item.get("name").toString());
		if (item.get("gender").toString().equals("male"))
			genderView.setImageResource(R.drawable.icon_mail);
		else {
			genderView.setImageResource(R.drawable.icon_femail);

		}
		// The age gets the 岁 suffix; for example, "8" shows "8岁".
		ageView.setText(item.get("age").toString() + "岁");

		// When left is empty, the row shows the expiry instead: expireAt is parsed as a long and
		// formatted by DateUtil.formatDate. Otherwise the count is shown; for example, left "8"
		// gives "剩余课时:8". A non-numeric expireAt throws NumberFormatException.
		if (StringUtils.isEmpty(item.get("left").toString())) {
			leftTime.setText("到期时间:"
					+ DateUtil.formatDate(Long.parseLong(item
							.get("expireAt").toString())));
		} else {
			leftTime.setText("剩余课时:" + item.get("left").toString());
		}
		phoneView.setText(item.get("phone").toString());
		// The call area dials whatever phone holds, including an empty string. The grade-member
		// row below checks the number first.
		callLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneCaller.call(activity, item.get("phone").toString());

			}
		});
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StudentInfoActivity.start(activity, item.get("classID").toString(),
						item.get("id").toString(), false);

			}
		});

		return view;
	}

	/**
	 * Member row of a grade: trial badge, a medal label when role is 1 and label is set, avatar,
	 * gender, age, remaining classes or expiry, phone and call area. A new view is inflated each
	 * time. The avatar tap opens StudentInfoActivity for role 1 and UserProfileNavigator for any
	 * other role.
	 */
	private static View getGradeGuyItemView(final Activity activity,
			View convertView, final List<Map<String, Object>> data,
			final int position) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.item_grade_guy, null);

		ViewHolder holder = ViewHolderFactory.getHolder(view);

		ImageView avatarView = (ImageView) holder.findView(view,
				R.id.item_grade_guy_avatarView);
		TextView nameView = (TextView) holder.findView(view,
				R.id.item_grade_guy_nameView);
		ImageView genderView = (ImageView) holder.findView(view,
				R.id.item_grade_guy_genderView);
		TextView ageView = (TextView) holder.findView(view,
				R.id.item_grade_guy_ageView);
		TextView leftTime = (TextView) holder.findView(view,
				R.id.item_grade_guy_leftTimeView);
		TextView phoneView = (TextView) holder.findView(view,
				R.id.item_grade_guy_phoneView);
		View callLayout = holder.findView(view, R.id.item_grade_guy_callLayout);
		View isTryView = holder.findView(view, R.id.item_grade_guy_try);
		ImageView medalView = (ImageView) holder.findView(view,
				R.id.item_grade_guy_medalView);
		TextView medalNameView = (TextView) holder.findView(view,
				R.id.item_grade_guy_medalName);

		final Map<String, Object> item = data.get(position);

		// The trial badge follows try, which must be present.
		if (Boolean.parseBoolean(item.get("try").toString()))
			isTryView.setVisibility(View.VISIBLE);
		else {
			isTryView.setVisibility(View.GONE);

		}

		// The medal shows only when label is non-empty and role is 1. Example: role 2 with a
		// non-empty label shows no medal. label is compared with equals on the stored object, so
		// it must be present. role is parsed from its string form.
		if (item.get("label").equals("")
				|| Integer.parseInt(item.get("role").toString()) != 1) {
			medalNameView.setVisibility(View.GONE);
			medalView.setVisibility(View.GONE);
		} else {
			medalNameView.setText(item.get("label").toString());
			medalView.setVisibility(View.VISIBLE);
			medalNameView.setVisibility(View.VISIBLE);
		}

		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());
		nameView.setText(item.get("name").toString());
		if (item.get("gender").toString().equals("male"))
			genderView.setImageResource(R.drawable.icon_mail);
		else {
			genderView.setImageResource(R.drawable.icon_femail);

		}
		ageView.setText(item.get("age").toString() + "岁");

		// Wrapped in try so a missing left or a bad expireAt is only logged. The text view then
		// keeps the layout's default text, because this view was just inflated.
		try {
			if (StringUtils.isEmpty(item.get("left").toString())) {
				leftTime.setText("到期时间:"
						+ DateUtil.formatDate(Long.parseLong(item
								.get("expireAt").toString())));
			} else {
				leftTime.setText("剩余课时:" + item.get("left").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		phoneView.setText(item.get("phone").toString());
		callLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials only when phone is non-empty and passes StringUtils.isNumeric; otherwise
				// the tap does nothing.
				if (!StringUtils.isEmpty(item.get("phone").toString())
						&& StringUtils.isNumeric(item.get("phone").toString()))
					PhoneCaller.call(activity, item.get("phone").toString());

			}
		});
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here role is cast to Integer instead of parsed, so the handler needs the map to
				// store role as an Integer. Binding above accepts any value whose string form is a
				// number.
				int role = (Integer) item.get("role");
				if (role == 1)
					StudentInfoActivity.start(activity, item.get("classID")
							.toString(), item.get("uid").toString(), false);
				else {
					UserProfileNavigator.open(activity,
							item.get("uid").toString());
				}

			}
		});

		return view;
	}

	/**
	 * Class-summary row: coach name, summary text, a share button and a media grid picked by media
	 * count. The grid layout is looked up by name as item_summary_img_N, where N is the number of
	 * images plus videos, and its tile and icon ids follow the same pattern. Tapping a tile opens
	 * MediaShowActvity at that tile's index with both media lists.
	 */
	private static View getSummaryItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_summary,
					null);
		}
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView coachNameView = (TextView) holder.findView(view,
				R.id.item_summary_nameView);
		ImageButton shareBtn = (ImageButton) holder.findView(view,
				R.id.item_summary_shareBtn);
		TextView infoView = (TextView) holder.findView(view,
				R.id.item_summary_infoView);
		LinearLayout mediaLayout = (LinearLayout) holder.findView(view,
				R.id.item_summary_mediaLayout);
		// The row may be recycled, and a new grid is added on every bind, so the old grid is
		// removed first. Otherwise the grids would stack.
		mediaLayout.removeAllViews();

		final Map<String, Object> item = data.get(position);

		coachNameView.setText(item.get("name").toString());
		infoView.setText(item.get("message").toString());

		// imgs and videos must be present as Lists of maps, because size is called on both.
		final List<Map<String, String>> images = (List<Map<String, String>>) item
				.get("imgs");
		final List<Map<String, String>> videos = (List<Map<String, String>>) item
				.get("videos");

		int imgNum = images.size();
		int vedioNum = videos.size();
		int totalMedia = imgNum + vedioNum;

		// The share title is "课程总结：" followed by name, a hyphen and message. The cast requires the
		// hosting activity to be a BaseActivity, whose content view anchors the share dialog.
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = "课程总结：" + item.get("name").toString() + "-"
						+ item.get("message").toString();
				ShareHelper.showShareDialog(
						activity,
						title,
						String.format(
								"http://www.clubapp.example/touch/class_summary.php?courseID=%s",
								item.get("courseID").toString()),
						((BaseActivity) activity).getContentView());

			}
		});

		// Example: 2 images and 1 video give N = 3, so layout item_summary_img_3 is inflated. A
		// layout must exist for every count that occurs.
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(
						ResourceUtils.getLayoutId(activity, String.format(
								"item_summary_img_%d", totalMedia)), null);

		// One tile per media item, with images first and videos after them, so a tile's index
		// equals the page index passed to the viewer. Icon views exist only for the videos.
		ImageView[] imgViews = new ImageView[totalMedia];
		ImageView[] iconViews = new ImageView[vedioNum];

		// Example with N = 3: tiles are found by ids item_summary_img_3_0 to item_summary_img_3_2,
		// and each one opens the viewer at its own index.
		for (int i = 0; i < imgViews.length; i++) {
			imgViews[i] = (ImageView) layout.findViewById(ResourceUtils
					.getId(activity,
							String.format("item_summary_img_%d_%d", totalMedia,
									i)));
			final int index = i;
			imgViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MediaShowActvity.class);
					intent.putExtra("page", index);
					intent.putExtra("img", (Serializable) images);
					intent.putExtra("video", (Serializable) videos);
					ActivityUtils.startActivity(activity, intent);

				}
			});
		}

		// Video icon ids continue the tile numbering. With 2 images and 1 video, the single icon
		// is item_summary_icon_3_2, which sits on tile 2.
		for (int i = 0; i < iconViews.length; i++) {
			iconViews[i] = (ImageView) layout.findViewById(ResourceUtils
					.getId(activity,
							String.format("item_summary_icon_%d_%d", totalMedia,
									images.size() + i)));
		}

		// Images load from each map's original URL into the first tiles.
		for (int i = 0; i < images.size(); i++) {
			Map<String, String> img = images.get(i);
			ImageDisplayHelper.displayConvertedImage(activity, imgViews[i],
					img.get("original").toString());
		}

		// Video i shows a frame image from ImageUrlUtils.videoFrameUrl in tile images.size() + i,
		// and its play icon is made visible.
		for (int i = 0; i < videos.size(); i++) {
			Map<String, String> video = videos.get(i);
			ImageDisplayHelper.displayImageUnscaled(activity, imgViews[images.size() + i],
					ImageUrlUtils.videoFrameUrl(video.get("video").toString()));
			iconViews[i].setVisibility(View.VISIBLE);
		}

		// The new grid fills the width and wraps its height inside the cleared media container.
		mediaLayout.addView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return view;
	}

	/**
	 * Feed post row: author, avatar, class name, text, time, like and comment counts, an optional
	 * points area, share, delete, like and comment actions, and a media grid of up to nine tiles.
	 * kind picks the layout when no view is recycled: 2 uses item_active_imgs and 1 uses
	 * item_active. With any other kind and no recycled view, view stays null.
	 */
	private static View getActiveItemView(final Activity activity,
			View convertView, final int kind, final List<Map<String, Object>> data,
			final int position, final ScrollStateHolder scrollStateHolder,
			final Object tag) {
		View view = convertView;

		if (view == null) {
			if (kind == 2)
				view = activity.getLayoutInflater().inflate(
						R.layout.item_active_imgs, null);
			if (kind == 1)
				view = activity.getLayoutInflater().inflate(
						R.layout.item_active, null);

		}
		ViewHolder viewHolder = ViewHolderFactory.getHolder(view);
		
		TextView infoView = (TextView) viewHolder.findView(view,
				R.id.item_active_infoView);
		TextView classNameView = (TextView) viewHolder.findView(view,
				R.id.item_active_classNameView);
		TextView timeView = (TextView) viewHolder.findView(view,
				R.id.item_active_timeView);
		TextView nickNameView = (TextView) viewHolder.findView(view,
				R.id.item_active_nickNameView);
		ImageView avatarView = (ImageView) viewHolder.findView(view,
				R.id.item_active_avatarView);
		TextView likeNumView = (TextView) viewHolder.findView(view,
				R.id.item_active_likeNumView);
		ImageView likeIconView = (ImageView) viewHolder.findView(view,
				R.id.item_active_likeIconView);
		View likeView = viewHolder.findView(view, R.id.item_active_likeBtn);
		Button delView = (Button) viewHolder.findView(view,
				R.id.item_active_delBtn);
		TextView commentNumView = (TextView) viewHolder.findView(view,
				R.id.item_active_commentNumView);
		View commentView = viewHolder.findView(view, R.id.item_active_commentBtn);
		View shareView = viewHolder.findView(view,
				R.id.item_active_shareLayout);
		View mediaLayout = viewHolder.findView(view,
				R.id.item_active_mediaLayout);
		View pointsLayout = viewHolder.findView(view,
				R.id.item_active_pointsLayout);
		View pointsLine = viewHolder.findView(view,
				R.id.item_active_pointsLine);
		ImageView pointsImgView = (ImageView) viewHolder.findView(view,
				R.id.item_active_pointsView);
		TextView pointsTxtView = (TextView) viewHolder.findView(view,
				R.id.item_active_pointsNumView);

		final Map<String, Object> item = data.get(position);

		nickNameView.setText(item.get("name").toString());

		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());
		classNameView.setText(item.get("className").toString());
		infoView.setText(item.get("message").toString());
		// time must be a number or a numeric string, passed to DateUtil.formatDateTime as a long.
		timeView.setText(DateUtil.formatDateTime(Long.parseLong(item.get("time")
				.toString())));
		likeNumView.setText(item.get("like").toString());
		commentNumView.setText(item.get("comments").toString());

		// Points appear only when is_students equals the string "1". The test uses equals on the
		// stored object, so an Integer 1 does not match. A points value of "0" shows the plain 积分
		// label and icon_points; any other value shows the count and icon_points_hl.
		if (item.get("is_students").equals("1")) {
			pointsLayout.setVisibility(View.VISIBLE);
			pointsLine.setVisibility(View.VISIBLE);
			if (item.get("points").equals("0")) {
				pointsTxtView.setText("积分");
				pointsImgView.setImageResource(R.drawable.icon_points);
			} else {
				pointsTxtView.setText(item.get("points").toString());
				pointsImgView.setImageResource(R.drawable.icon_points_hl);
			}
			// PointsClickListener gets the row map and the caller's tag.
			pointsLayout.setOnClickListener(new PointsClickListener(activity, item, tag));
		} else {
			pointsLayout.setVisibility(View.GONE);
			pointsLine.setVisibility(View.GONE);
		}
		final View rootView = view;
		// The share title is the trimmed post text, cut to 60 characters by ellipsize. The share
		// link carries the post id, and the dialog is anchored to the row's window root.
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享动态
				String title = ellipsize(item.get("message").toString().trim(),
						60);
				ShareHelper
						.showShareDialog(
								activity,
								title,
								String.format(
										"http://www.clubapp.example/touch/viewthread.php?tid=%s",
										item.get("id").toString()),
								rootView.getRootView());
			}
		});

		// Delete asks for confirmation first. On code 1 it shows a toast, removes the row at the
		// position captured at bind time, and refreshes the list when tag is a BaseAdapter. A null
		// response shows a failure toast, and any other code changes nothing visible.
		delView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showConfirmDialog(activity, "删除帖子？",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new HttpTask(activity, new ResponseCallback() {

									@Override
									public void onResponse(String response,
											String error) {
										if (response == null)
											onFailure();
										else {
											JSONObject json = JsonUtils
													.parse(response);
											String code = JsonUtils
													.getCode(json);
											switch (JsonUtils.parseCode(code)) {
											case 1:
												onSuccess();
												break;
											}
										}

									}

									private void onSuccess() {
										Toast.makeText(activity, "删除帖子成功",
												Toast.LENGTH_SHORT).show();
										data.remove(position);

										if (tag != null
												&& tag instanceof BaseAdapter) {
											((BaseAdapter) tag)
													.notifyDataSetChanged();
										}

									}

									private void onFailure() {
										Toast.makeText(activity, "删除帖子失败",
												Toast.LENGTH_SHORT).show();

									}
								}, true, true, null, R.string.post_del, false,
										false).execute(RequestParamsBuilder
										.buildRequestParams(
												activity,
												"http://www.clubapp.example/clientapi/delPost.php",
												new String[] { "os",
														"deviceID", "uid",
														"postID" },
												new String[] {
														"1",
														DeviceUtils
																.getDeviceId(activity),
														UserUtils
																.getUid(activity),
														item.get("id")
																.toString() }));

							}
						}, null);

			}
		});

		// isClassShow and isDelShow must be present. Only "true", in any letter case, shows the
		// class name or the delete button.
		if (Boolean.parseBoolean(item.get("isClassShow").toString()))
			classNameView.setVisibility(View.VISIBLE);
		else
			classNameView.setVisibility(View.GONE);

		if (Boolean.parseBoolean(item.get("isDelShow").toString()))
			delView.setVisibility(View.VISIBLE);
		else {
			delView.setVisibility(View.GONE);
		}

		// An already-liked post gets no like listener, so it cannot be liked a second time from
		// this row. The count uses R.color.orange and the liked icon is shown.
		if (Boolean.parseBoolean(item.get("isLike").toString())) {
			likeNumView.setTextColor(ColorUtil.getColor(activity, R.color.orange));
			likeIconView.setImageResource(R.drawable.icon_liked);
			likeView.setOnClickListener(null);
		} else {

			likeNumView.setTextColor(ColorUtil.getColor(activity, R.color.darkest_gray));
			likeIconView.setImageResource(R.drawable.icon_like);
			// The like request carries the post id. On code 1, the map is marked liked, its count
			// is raised by one, and the row's views are updated directly without an adapter
			// refresh.
			likeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new HttpTask(activity, new ResponseCallback() {

						@Override
						public void onResponse(String response, String error) {
							if (response != null
									&& JsonUtils.getCode(JsonUtils.parse(response)).equals("1"))
								onLiked();
						}

						private void onLiked() {
							item.put("isLike", true);
							// The new count is stored as an Integer: "7" becomes 8, and later
							// binds read it back through toString. A non-numeric like throws
							// NumberFormatException inside the callback.
							item.put("like",
									Integer.parseInt(item.get("like").toString()) + 1);
							likeNumView.setText(item.get("like").toString());
							likeNumView.setTextColor(ColorUtil.getColor(activity,
									R.color.orange));
							likeIconView
									.setImageResource(R.drawable.icon_liked);

						}
					}, true, false, null, -1, false, false)
							.execute(RequestParamsBuilder
									.buildRequestParams(
											activity,
											"http://www.clubapp.example/clientapi/sendPostComment.php",
											new String[] { "os", "deviceID",
													"uid", "postID" },
											new String[] {
													"1",
													DeviceUtils
															.getDeviceId(activity),
													UserUtils
															.getUid(activity),
													item.get("id").toString() }));
				}
			});
		}

		// Opens post details with the comment area visible. The whole row map is passed as a
		// Serializable extra, so the map must be Serializable or the cast throws. open is passed
		// as the visibility extra.
		commentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PostDetailsActivity.class);
				intent.putExtra("isCommentShow", true);
				intent.putExtra("post", (Serializable) item);
				intent.putExtra("visibility", item.get("open").toString());
				ActivityUtils.startActivity(activity, intent);
			}
		});

		final List<Map<String, String>> imgs = (List<Map<String, String>>) item
				.get("imgs");
		final List<Map<String, String>> videos = (List<Map<String, String>>) item
				.get("videos");

		// A single media item uses one slot, and two or more use the nine-slot grid. Example: 2
		// images and 1 video give 3 items and 9 slots; slots 0 to 2 show, 3 to 8 are hidden, and
		// the icon shows only on slot 2. Items past the ninth get no slot.
		int totalMedia = imgs.size() + videos.size();
		int imgNum = imgs.size();
		// more than one media item uses the nine-slot grid
		int slotNum = totalMedia > 1 ? 9 : 1;

		if (totalMedia > 0) {
			mediaLayout.setVisibility(View.VISIBLE);

			// Slot views are found by the names item_summary_img_i and item_summary_icon_i inside
			// this post layout.
			for (int i = 0; i < slotNum; i++) {
				ImageView imgView = (ImageView) viewHolder.findView(view,
						ResourceUtils.getId(activity,
								String.format("item_summary_img_%d", i)));
				ImageView iconView = (ImageView) viewHolder.findView(view,
						ResourceUtils.getId(activity,
								String.format("item_summary_icon_%d", i)));

				if (i < totalMedia) {
					imgView.setVisibility(View.VISIBLE);
					// A gray placeholder replaces the previous post's picture on a recycled tile
					// before any load starts.
					imgView.setImageResource(R.color.gray);

					// index is copied into a final local so the click handler opens the viewer at
					// this tile.
					final int index = i;
					imgView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, MediaShowActvity.class);
							intent.putExtra("page", index);
							intent.putExtra("img", (Serializable) imgs);
							intent.putExtra("video", (Serializable) videos);
							ActivityUtils.startActivity(activity, intent);
						}
					});

					// Tiles below imgNum are images, and the rest are video frames with video
					// index i - imgNum. While scrollStateHolder.isNeedRefresh() is true, no image
					// is loaded and the gray placeholder stays.
					if (i < imgNum) {
						if (!scrollStateHolder.isNeedRefresh())
							ImageDisplayHelper.displayConvertedImage(activity, imgView,
									imgs.get(i).get("original").toString());
					} else {
						if (!scrollStateHolder.isNeedRefresh())
							ImageDisplayHelper
									.displayImageUnscaled(activity,
											imgView,
											ImageUrlUtils.videoFrameUrl(videos
													.get(i - imgNum)
													.get("video").toString()));
					}
				} else {
					imgView.setVisibility(View.GONE);
				}

				// The play icon shows only on filled video slots; it is hidden for image slots and
				// for unused slots.
				if (i < imgNum || i >= totalMedia)
					iconView.setVisibility(View.GONE);
				else {
					iconView.setVisibility(View.VISIBLE);

				}
			}
		} else
			mediaLayout.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Cuts s to limit characters and appends "..." when it is longer. With limit 60, a
	 * 75-character text becomes its first 60 characters plus "...", while a 60-character text is
	 * returned unchanged. A null s throws NullPointerException.
	 */
	private static String ellipsize(String s, int limit) {
		if (s.length() > limit)
			s = s.substring(0, limit) + "...";
		return s;
	}

	/**
	 * Comment row under a post: name, avatar, time and message. commentView is found by the time
	 * view's id and receives the formatted time. timeView is found by the comment view's id and
	 * receives the message.
	 */
	private static View getPostCommentItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_post_comment, null);

		}

		ViewHolder viewHolder = ViewHolderFactory.getHolder(view);
		TextView nameView = (TextView) viewHolder.findView(view,
				R.id.item_post_comment_nameView);
		TextView commentView = (TextView) viewHolder.findView(view,
				R.id.item_post_comment_timeView);
		TextView timeView = (TextView) viewHolder.findView(view,
				R.id.item_post_comment_commentView);
		ImageView avatarView = (ImageView) viewHolder.findView(view,
				R.id.item_post_comment_avatarView);

		Map<String, Object> item = data.get(position);

		nameView.setText(item.get("name").toString());
		ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar")
				.toString());
		commentView.setText(DateUtil.formatDateTime(Long.parseLong(item.get(
				"time").toString())));
		timeView.setText(item.get("message").toString());

		return view;
	}

	/**
	 * Notice row: type name and icon, time, sender, course, text, and action buttons that depend
	 * on the notice type. After an accept or reject succeeds, the handler writes the outcome into
	 * the row map and calls notifyDataSetChanged, and the next bind shows the handled state. type
	 * must be a number that indexes NotifyFragment.TYPE_NAMES and names a drawable
	 * icon_notify_<type>.
	 */
	private static View getNotifyItemView(final Activity activity,
			View convertView, final List<Map<String, Object>> data, final int position,
			final Object tag) {
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_notify,
					null);

		}

		// tag is cast once here so every handler below can refresh the list. A tag that is not a
		// BaseAdapter throws ClassCastException.
		final BaseAdapter adapter = (BaseAdapter) tag;

		ViewHolder viewHolder = ViewHolderFactory.getHolder(view);
		TextView typeView = (TextView) viewHolder.findView(view,
				R.id.item_notify_typeView);
		TextView timeView = (TextView) viewHolder.findView(view,
				R.id.item_notify_timeView);
		TextView nameView = (TextView) viewHolder.findView(view,
				R.id.item_notify_nameView);
		TextView fromView = (TextView) viewHolder.findView(view,
				R.id.item_notify_fromView);
		TextView contentView = (TextView) viewHolder.findView(view,
				R.id.item_notify_contentView);
		ImageView signView = (ImageView) viewHolder.findView(view,
				R.id.item_notify_signView);
		View btnLayout = viewHolder.findView(view,
				R.id.item_notify_btnLayout);
		final Button positiveBtn = (Button) viewHolder.findView(view,
				R.id.item_notify_positiveBtn);
		final Button negativeBtn = (Button) viewHolder.findView(view,
				R.id.item_notify_negativeBtn);

		final Map<String, Object> item = data.get(position);
		int type = Integer.parseInt(item.get("type").toString());
		boolean needReceipt = Boolean.parseBoolean(item.get("needReceipt")
				.toString());

		typeView.setText(NotifyFragment.TYPE_NAMES[type]);
		timeView.setText(DateUtil.formatDateTime(Long.parseLong(item.get("time")
				.toString())));
		nameView.setText(item.get("from").toString());
		fromView.setText(item.get("fromCourse").toString());
		contentView.setText(item.get("message").toString());
		// Example: type 3 shows TYPE_NAMES[3] and loads the drawable icon_notify_3.
		signView.setImageResource(ResourceUtils.getDrawableId(activity,
				String.format("icon_notify_%d", Integer.parseInt(item.get("type")
						.toString()))));

		final String notifyId = item.get("id").toString();

		// Both buttons get xml_blue_rect_with_roundcorner back first. A handled branch restyles
		// the negative button, and this view may be recycled from such a row.
		negativeBtn.setBackgroundResource(R.drawable.xml_blue_rect_with_roundcorner);
		positiveBtn.setBackgroundResource(R.drawable.xml_blue_rect_with_roundcorner);

		// Types 6 and 2 with needReceipt set get the accept and reject buttons. Every other type
		// starts with the button bar hidden, and types 3 and 4 open it again below.
		if ((type == 6 && needReceipt) || (type == 2 && needReceipt)) {
			boolean isHandled = Boolean.parseBoolean(item.get("isHandled")
					.toString());
			btnLayout.setVisibility(View.VISIBLE);
			
			// A handled notice shows only the negative button, restyled with the dark-gray
			// drawable, as a status of 已接受 or 已拒绝 taken from isAccept. Both listeners are cleared,
			// so taps do nothing.
			if (isHandled) {
				boolean isAccept = Boolean.parseBoolean(item.get("isAccept")
						.toString());
				positiveBtn.setVisibility(View.GONE);
				negativeBtn.setVisibility(View.VISIBLE);
				negativeBtn.setText(isAccept ? "已接受" : "已拒绝");
				negativeBtn
						.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
				negativeBtn.setOnClickListener(null);
				positiveBtn.setOnClickListener(null);

			} else {
				positiveBtn.setVisibility(View.VISIBLE);
				negativeBtn.setVisibility(View.VISIBLE);
				positiveBtn.setText("接受");
				negativeBtn.setText("拒绝");

				// Accept posts the notice id with action "1". On code 1 the map is marked handled
				// and accepted, and the adapter redraws the row as a status. A null response or
				// any other code shows a toast and leaves the buttons active.
				positiveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new HttpTask(activity, new ResponseCallback() {

							@Override
							public void onResponse(String response,
									String error) {
								if (response == null)
									showToast("由于网络原因，请求失败");
								else {
									JSONObject json = JsonUtils.parse(response);
									if ("1".equals(JsonUtils.getCode(json)))
										onSuccess();
									else {
										showToast(JsonUtils.getMessage(json));
									}
								}
							}

							private void showToast(String message) {
								ToastUtils.show(activity, message);
							}

							private void onSuccess() {
								// Stored as the strings "true" and "false". The bind code reads
								// them through toString and parseBoolean, so it handles both
								// strings and Booleans.
								item.put("isHandled", "true");
								item.put("isAccept", "true");
								adapter.notifyDataSetChanged();
							}
						}, true, true, null, R.string.my_app_name, false, false)
								.execute(RequestParamsBuilder.buildRequestParams(
										activity,
										"http://www.clubapp.example/clientapi/handleNotifyInvite.php",
										new String[] { "os", "deviceID", "uid",
												"notifyID", "action" },
										new String[] {
												"1",
												DeviceUtils.getDeviceId(activity),
												UserUtils.getUid(activity),
												notifyId, "1" }));

					}
				});
				// Reject sends the same request with action "2", adds a 拒绝邀请 toast on success, and
				// stores isAccept as "false".
				negativeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new HttpTask(activity, new ResponseCallback() {

							@Override
							public void onResponse(String response,
									String error) {
								if (response == null)
									showToast("由于网络原因，请求失败");
								else {
									JSONObject json = JsonUtils.parse(response);
									if ("1".equals(JsonUtils.getCode(json)))
										onSuccess();
									else {
										showToast(JsonUtils.getMessage(json));
									}
								}
							}

							private void showToast(String message) {
								ToastUtils.show(activity, message);
							}

							private void onSuccess() {
								ToastUtils.show(activity, "拒绝邀请");
								item.put("isHandled", "true");
								item.put("isAccept", "false");
								adapter.notifyDataSetChanged();
							}
						}, true, true, null, R.string.my_app_name, false, false)
								.execute(RequestParamsBuilder.buildRequestParams(
										activity,
										"http://www.clubapp.example/clientapi/handleNotifyInvite.php",
										new String[] { "os", "deviceID", "uid",
												"notifyID", "action" },
										new String[] {
												"1",
												DeviceUtils.getDeviceId(activity),
												UserUtils.getUid(activity),
												notifyId, "2" }));
					}
				});

			}
		} else
			btnLayout.setVisibility(View.GONE);

		// Type 3 shows a single 查看总结 button that opens MyClassDetailActivity for courseID with the
		// summary flag set. The negative button is hidden.
		if (type == 3) {
			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setVisibility(View.VISIBLE);
			negativeBtn.setVisibility(View.GONE);

			positiveBtn.setText("查看总结");
			positiveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(activity, MyClassDetailActivity.class);
					intent.putExtra("id", item.get("courseID").toString());
					intent.putExtra("summary", true);
					ActivityUtils.startActivity(activity, intent);

				}
			});
		}
		// Type 4 carries clubID and requestCode. Accept and reject send both with action "1" or
		// "2" and the notice id. On success they store Booleans in isInviteHandle and
		// isInviteAccept, then refresh the list.
		if (type == 4) {
			try {
				final String clubID = item.get("clubID").toString();
				final String requestCode = item.get("requestCode").toString();
				boolean isHandle = Boolean.parseBoolean(item.get("isInviteHandle").toString());

				btnLayout.setVisibility(View.VISIBLE);
				
				// A handled invite shows only the restyled negative button as 已接受邀请 or 已拒绝邀请, with
				// both listeners cleared.
				if (isHandle) {
					positiveBtn.setVisibility(View.GONE);
					negativeBtn.setVisibility(View.VISIBLE);
					negativeBtn.setOnClickListener(null);
					positiveBtn.setOnClickListener(null);
					negativeBtn
							.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
					
					if(Boolean.parseBoolean(item.get("isInviteAccept").toString())){
						negativeBtn.setText("已接受邀请");
					}else{
						negativeBtn.setText("已拒绝邀请");
					}
					
				} else {
					positiveBtn.setVisibility(View.VISIBLE);
					negativeBtn.setVisibility(View.VISIBLE);
					
					positiveBtn.setText("接受邀请");
					negativeBtn.setText("拒绝邀请");

					positiveBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new HttpTask(activity, new ResponseCallback() {

								@Override
								public void onResponse(String response,
										String error) {
									if (response == null)
										showToast("由于网络原因，请求失败");
									else {
										JSONObject json = JsonUtils
												.parse(response);
										if ("1".equals(JsonUtils.getCode(json)))
											onSuccess();
										else {
											showToast(JsonUtils
													.getMessage(json));
										}
									}
								}

								private void showToast(String message) {
									ToastUtils.show(activity, message);
								}

								private void onSuccess() {
									item.put("isInviteHandle", true);
									item.put("isInviteAccept", true);
									adapter.notifyDataSetChanged();
								}
							}, true, true, null, R.string.my_app_name, false,
									false)
									.execute(RequestParamsBuilder
											.buildRequestParams(
													activity,
													"http://www.clubapp.example/clientapi/acceptInvite.php",
													new String[] { "os",
															"deviceID", "uid",
															"requestCode",
															"clubID", "action",
															"notifyID" },
													new String[] {
															"1",
															DeviceUtils
																	.getDeviceId(activity),
															UserUtils
																	.getUid(activity),
															requestCode,
															clubID, "1",
															item.get("id")
																	.toString() }));

						}
					});
					negativeBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new HttpTask(activity, new ResponseCallback() {

								@Override
								public void onResponse(String response,
										String error) {
									if (response == null)
										showToast("由于网络原因，请求失败");
									else {
										JSONObject json = JsonUtils
												.parse(response);
										if ("1".equals(JsonUtils.getCode(json)))
											onSuccess();
										else {
											showToast(JsonUtils
													.getMessage(json));
										}
									}
								}

								private void showToast(String message) {
									ToastUtils.show(activity, message);
								}

								private void onSuccess() {
									item.put("isInviteHandle", true);
									item.put("isInviteAccept", false);
									adapter.notifyDataSetChanged();
								}
							}, true, true, null, R.string.my_app_name, false,
									false)
									.execute(RequestParamsBuilder
											.buildRequestParams(
													activity,
													"http://www.clubapp.example/clientapi/acceptInvite.php",
													new String[] { "os",
															"deviceID", "uid",
															"requestCode",
															"clubID", "action",
															"notifyID" },
													new String[] {
															"1",
															DeviceUtils
																	.getDeviceId(activity),
															UserUtils
																	.getUid(activity),
															requestCode,
															clubID, "2",
															item.get("id")
																	.toString() }));

						}
					});
				}

			} catch (Exception e) {
				// Any missing key or failed read in the type-4 branch ends here. The stack trace
				// is logged and the whole button bar is hidden.
				e.printStackTrace();
				btnLayout.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Sent-notice history row: title, text, time and up to four counters from the lists read,
	 * unread, reject and accept. With needReceipt all four counters show. Without it, slots 1 and
	 * 2 are hidden and slot 3 is reused for the unread count.
	 */
	private static View getHistoryNotifyItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_history_notify, null);

		}

		ViewHolder viewHolder = ViewHolderFactory.getHolder(view);
		TextView nameView = (TextView) viewHolder.findView(view,
				R.id.item_history_notify_nameView);
		TextView timeView = (TextView) viewHolder.findView(view,
				R.id.item_history_notify_timeView);
		TextView textView = (TextView) viewHolder.findView(view,
				R.id.item_history_notify_messageView);
		// The four counter layouts and texts are found by the numbered ids
		// item_history_notify_layout0 to 3 and item_history_notify_txtView0 to 3.
		LinearLayout[] layouts = new LinearLayout[4];
		for (int i = 0; i < layouts.length; i++)
			layouts[i] = (LinearLayout) viewHolder.findView(view, ResourceUtils
					.getId(activity, String.format(
							"item_history_notify_layout%d", i)));

		TextView[] txtViews = new TextView[4];
		for (int i = 0; i < txtViews.length; i++)
			txtViews[i] = (TextView) viewHolder.findView(view, ResourceUtils
					.getId(activity, String.format(
							"item_history_notify_txtView%d", i)));

		Map<String, Object> item = data.get(position);

		// Example with needReceipt: lists of sizes 5, 2, 1 and 4 give 已查看：5, 未查看：2, 已拒绝：1 and
		// 已确认：4. Each key must hold a List, and only its size is shown.
		if (Boolean.parseBoolean(item.get("needReceipt").toString())) {
			txtViews[0].setText("已查看："
					+ ((List<String>) item.get("read")).size());
			txtViews[1].setText("未查看："
					+ ((List<String>) item.get("unread")).size());
			txtViews[2].setText("已拒绝："
					+ ((List<String>) item.get("reject")).size());
			txtViews[3].setText("已确认："
					+ ((List<String>) item.get("accept")).size());
			layouts[0].setVisibility(View.VISIBLE);
			layouts[1].setVisibility(View.VISIBLE);
			layouts[2].setVisibility(View.VISIBLE);
			layouts[3].setVisibility(View.VISIBLE);
		} else {
			// Without needReceipt, only read and unread are shown. This branch does not set the
			// visibility of slots 0 and 3, so they keep whatever they had before.
			layouts[1].setVisibility(View.GONE);
			layouts[2].setVisibility(View.GONE);
			txtViews[0].setText("已查看："
					+ ((List<String>) item.get("read")).size());
			txtViews[3].setText("未查看："
					+ ((List<String>) item.get("unread")).size());
		}

		textView.setText(item.get("message").toString());
		nameView.setText(item.get("title").toString());
		timeView.setText(DateUtil.formatDateTime(Long.parseLong(item.get("time")
				.toString())));

		return view;
	}

	/**
	 * Name and avatar of one person in a read or unread list.
	 */
	private static View getReadUnreadItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_read_unread_notify_uinfo, null);

		}

		ViewHolder viewHolder = ViewHolderFactory.getHolder(view);
		TextView textView = (TextView) viewHolder.findView(view,
				R.id.item_read_unread_notify_uinfo_nameView);
		ImageView imageView = (ImageView) viewHolder.findView(view,
				R.id.item_read_unread_notify_uinfo_avatarView);

		Map<String, Object> item = data.get(position);

		textView.setText(item.get("name").toString());
		ImageDisplayHelper.displayStretchedImage(activity, imageView, item.get("avatar").toString());

		return view;
	}

	/**
	 * One stored search keyword per row; keywords must be present.
	 */
	private static View getHistorySearchItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_history_search, null);
		}
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView keywordsView = (TextView) holder.findView(view,
				R.id.item_history_search_keywordsView);
		keywordsView.setText(data.get(position).get("keywords").toString());
		return view;
	}

	/**
	 * Purchase row: remaining classes, date from intime, fee, item name and a recharge mark.
	 */
	private static View getBuyItemView(Activity activity, View convertView,
			List<Map<String, Object>> data, int position) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_buy, null);
		}

		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView classNumView = (TextView) holder.findView(view,
				R.id.item_buy_classNumView);
		TextView itemView = (TextView) holder.findView(view,
				R.id.item_buy_itemView);
		TextView moneyView = (TextView) holder.findView(view,
				R.id.item_buy_moneyView);
		TextView timeView = (TextView) holder.findView(view,
				R.id.item_buy_timeView);
		View rechargeSign = holder.findView(view,
				R.id.item_buy_rechargeSign);

		classNumView.setText(data.get(position).get("left").toString());
		// intime is parsed as a long and formatted by DateUtil.formatDate. A non-numeric value
		// throws NumberFormatException.
		timeView.setText(DateUtil.formatDate(Long.parseLong(data.get(position)
				.get("intime").toString())));
		moneyView.setText(data.get(position).get("fee").toString());
		itemView.setText(data.get(position).get("name").toString());
		// recharge may be missing: the exception is caught and logged, and the mark keeps the
		// visibility it had. On a recycled row, that is the previous row's visibility.
		try {
			if (Boolean.parseBoolean(data.get(position).get("recharge")
					.toString()))
				rechargeSign.setVisibility(View.VISIBLE);
			else {
				rechargeSign.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Class-record row: category, classes taken and classes remaining, each after a label. The
	 * three reads share one try, so the first missing key stops the rest, and those texts keep
	 * their previous content.
	 */
	private static View getClassRecordItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_class_record, null);

		}

		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView moneyView = (TextView) holder.findView(view,
				R.id.item_class_record_moneyView);
		TextView itemView = (TextView) holder.findView(view,
				R.id.item_class_record_nameView);
		TextView timeView = (TextView) holder.findView(view,
				R.id.item_class_record_passedView);

		Map<String, Object> item = data.get(position);
		try {
			itemView.setText("项目：" + data.get(position).get("category").toString());
			timeView.setText("已上课时：" + data.get(position).get("passed").toString());
			moneyView.setText("项目剩余：" + item.get("left").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Class-log row with address, time and name. A missing key is logged, and the texts after it
	 * keep their previous content.
	 */
	private static View getClassLogItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_class_log, null);

		}

		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView placeView = (TextView) holder.findView(view,
				R.id.item_class_log_placeView);
		TextView nameView = (TextView) holder.findView(view,
				R.id.item_class_log_nameView);
		TextView timeView = (TextView) holder.findView(view,
				R.id.item_class_log_timeView);

		try {
			placeView.setText(data.get(position).get("address").toString());
			timeView.setText(data.get(position).get("time").toString());
			nameView.setText(data.get(position).get("name").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Album image tile, called directly rather than through a dispatcher. Every bind collects img,
	 * message and id from all rows into three parallel lists, so a tap opens the viewer with the
	 * whole album at this tile's position. fragment comes before activity here, the reverse of the
	 * video tile.
	 */
	public static View getZoneMediaImageView(final Fragment fragment,
			final Activity activity, final int requestCode,
			View convertView, final List<Map<String, Object>> data,
			final int position, final BaseAdapter adapter) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_zone_media, null);
		}
		final ViewHolder holder = ViewHolderFactory.getHolder(view);
		ImageView imageView = (ImageView) holder.findView(view,
				R.id.item_zone_media_imgView);
		ImageView delView = (ImageView) holder.findView(view,
				R.id.item_zone_media_del);

		final List<String> images = new ArrayList<String>();
		final List<String> messages = new ArrayList<String>();
		final List<String> ids = new ArrayList<String>();
		for (Map<String, Object> item : data) {
			images.add(item.get("img").toString());
			messages.add(item.get("message").toString());
			ids.add(item.get("id").toString());
		}

		final Map<String, Object> item = data.get(position);

		// del must hold a Boolean, and true shows the delete mark. DeleteAlbumClickListener gets
		// the row, the whole list and the adapter.
		if ((Boolean) item.get("del"))
			delView.setVisibility(View.VISIBLE);
		else {
			delView.setVisibility(View.GONE);
		}
		delView.setOnClickListener(new DeleteAlbumClickListener(activity,
				item, data, adapter));

		ImageDisplayHelper.displayConvertedImage(activity, imageView, item.get("img").toString());
		// The tap hands ZoneMediaNavigator the fragment and request code for the result, the image
		// list with no video list, this tile's position, the ids and the row's editable Boolean.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZoneMediaNavigator.startZoneMediaShowForResult(fragment,
						activity, requestCode, images, null, messages,
						position, ids, (Boolean) item.get("editable"));

			}
		});

		return view;
	}

	/**
	 * Album video tile. It follows the image tile's flow but collects video URLs, shows a frame
	 * image from ImageUrlUtils.videoFrameUrl and turns the play icon on. activity comes before
	 * fragment here.
	 */
	public static View getZoneMediaVideoView(final Activity activity,
			final Fragment fragment, final int requestCode,
			View convertView, final List<Map<String, Object>> data,
			final int position, final BaseAdapter adapter) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.item_zone_media, null);
		}
		final ViewHolder holder = ViewHolderFactory.getHolder(view);
		ImageView imageView = (ImageView) holder.findView(view,
				R.id.item_zone_media_imgView);
		ImageView iconView = (ImageView) holder.findView(view,
				R.id.item_zone_media_iconView);
		ImageView delView = (ImageView) holder.findView(view,
				R.id.item_zone_media_del);

		// The icon is switched on at every bind; item_zone_media is the same layout the image
		// tiles inflate.
		iconView.setVisibility(View.VISIBLE);
		final List<String> videos = new ArrayList<String>();
		final List<String> messages = new ArrayList<String>();
		final List<String> ids = new ArrayList<String>();
		for (Map<String, Object> item : data) {
			videos.add(item.get("video").toString());
			messages.add(item.get("message").toString());
			ids.add(item.get("id").toString());
		}

		final Map<String, Object> item = data.get(position);

		if ((Boolean) item.get("del"))
			delView.setVisibility(View.VISIBLE);
		else {
			delView.setVisibility(View.GONE);
		}
		delView.setOnClickListener(new DeleteVideoClickListener(activity,
				item, data, adapter));

		ImageDisplayHelper.displayImageUnscaled(activity, imageView,
				ImageUrlUtils.videoFrameUrl(item.get("video").toString()));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tap sends no image list, the collected video list, and the same position,
				// ids and editable flag.
				ZoneMediaNavigator.startZoneMediaShowForResult(fragment,
						activity, requestCode, null, videos, messages,
						position, ids, (Boolean) item.get("editable"));

			}
		});

		return view;
	}
	
	/**
	 * Fixed two-entry category list: position 0 reads 班主任/教练 and every other position reads 学员.
	 * The row data is not read.
	 */
	private static View getUserCategoryItemView(Activity activity, View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.item_all_user_catrgory, null);
		}
		
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView itemView = (TextView) holder.findView(view, R.id.item_all_user_catrgory_itemView);
		
		if(position == 0){
			itemView.setText("班主任/教练");
		}else{
			itemView.setText("学员");
		}
		
		return view;
		
	}
	
	/**
	 * Child row in the notice recipient picker for one group. The tag map supplies the group and
	 * child positions, isLast, the expandable adapter and the group list. Children are laid out
	 * as: 0 the coach-total row, 1 to c the c coaches, c+1 the student-total row, and c+2 onward
	 * the students. A new view is inflated for every child, and a child index past the last
	 * student returns convertView.
	 */
	private static View getNotifySelectItemView(Activity activity, View convertView, final List<Map<String, Object>> data, final int position, Object tag){
		@SuppressWarnings("unchecked")
		Map<String, Object> more = (Map<String, Object>) tag;
		
		int groupPosition = (Integer) more.get("group");
		int childPosition = (Integer) more.get("child");
		boolean isLast = Boolean.parseBoolean(more.get("isLast").toString());
		final BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) more.get("adapter");
		// The group list comes from the tag's data entry, not the data parameter. Each group map
		// holds the coach and students lists that define the child layout.
		final List<Map<String, Object>> data1 = (List<Map<String, Object>>) more.get("data");
		Map<String, Object> item1 = data1.get(groupPosition);
		final List<Map<String, Object>> coaches = (List<Map<String, Object>>) item1.get("coach");
		final List<Map<String, Object>> students = (List<Map<String, Object>>) item1.get("students");
		
		View view = convertView;
		
		// A total row checks its box from isAllCoachSelect, or isAllStudentSelect for the student
		// total below. Changing the box writes that flag, sets select on every member of the
		// group's list, and asks the adapter to redraw so the member boxes match.
		if(childPosition == 0){//教练合计
			view = activity.getLayoutInflater().inflate(R.layout.item_notify_select_total, null);
			TextView nameView = (TextView) view.findViewById(R.id.item_notify_select_total_nameView);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_notify_select_total_checkBox);
			
			nameView.setText("教练");
			// setChecked runs before the listener is set on this new view, so the initial state
			// writes nothing.
			checkBox.setChecked(Boolean.parseBoolean(item1.get("isAllCoachSelect").toString()));
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					item1.put("isAllCoachSelect", arg1);
					for(int i=0; i<coaches.size(); i++){
						coaches.get(i).put("select", arg1);
					}
					adapter.notifyDataSetChanged();
					
				}
			});
			
			// Tapping anywhere on the row toggles the box and so runs the same listener.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
					
				}
			});
		}
		
		
		if(childPosition == coaches.size()+1){//学员合计
			view = activity.getLayoutInflater().inflate(R.layout.item_notify_select_total, null);
			TextView nameView = (TextView) view.findViewById(R.id.item_notify_select_total_nameView);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_notify_select_total_checkBox);
			
			nameView.setText("学员");
			checkBox.setChecked(Boolean.parseBoolean(item1.get("isAllStudentSelect").toString()));
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					item1.put("isAllStudentSelect", arg1);
					for(int i=0; i<students.size(); i++){
						students.get(i).put("select", arg1);
					}
					adapter.notifyDataSetChanged();
					
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
					
				}
			});
		}
		
		// Coach rows map child 1 to coaches[0]. Their box writes only the coach's own select and
		// leaves the total flag unchanged.
		if(childPosition > 0 && childPosition < coaches.size()+1){//教练
			final Map<String, Object> coachItem = coaches.get(childPosition-1);
			view = activity.getLayoutInflater().inflate(R.layout.item_child_notify_select_coach, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.item_child_notify_select_coach_avatarView);
			TextView nameView = (TextView) view.findViewById(R.id.item_child_notify_select_coach_nameView);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_child_notify_select_coach_checkBox);
			
			ImageDisplayHelper.displayStretchedImage(activity, avatarView, coachItem.get("avatar").toString());
			nameView.setText(coachItem.get("name").toString());
			checkBox.setChecked(Boolean.parseBoolean(coachItem.get("select").toString()));
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					coachItem.put("select", arg1);
					
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
					
				}
			});
			
		}
		
		if(childPosition > coaches.size()+1){//学员
			// The student index skips the coach total, the coaches and the student total. With 2
			// coaches, child 4 maps to students[0] and child 6 to students[2].
			final Map<String, Object> studentItem = students.get(childPosition-1-1-coaches.size());
			view = activity.getLayoutInflater().inflate(R.layout.item_child_notify_select_student, null);
			
			ImageView avatarView = (ImageView) view.findViewById(R.id.item_child_notify_select_student_avatarView);
			ImageView genderView = (ImageView) view.findViewById(R.id.item_child_notify_select_student_genderView);
			TextView nameView = (TextView) view.findViewById(R.id.item_child_notify_select_student_nameView);
			TextView ageView = (TextView) view.findViewById(R.id.item_child_notify_select_student_ageView);
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_child_notify_select_student_checkBox);
			ImageView dividerView = (ImageView) view.findViewById(R.id.item_child_notify_select_student_dividerView);
			
			ImageDisplayHelper.displayStretchedImage(activity, avatarView, studentItem.get("avatar").toString());
			nameView.setText(studentItem.get("name").toString());
			checkBox.setChecked(Boolean.parseBoolean(studentItem.get("select").toString()));
			ageView.setText(studentItem.get("age").toString()+"岁");
			if(studentItem.get("gender").toString().equals("male"))
				genderView.setImageResource(R.drawable.icon_mail);
			else{
				genderView.setImageResource(R.drawable.icon_femail);

			}
			
			// Only the last child row shows a divider.
			if(isLast){
				dividerView.setVisibility(View.VISIBLE);
			}else{
				dividerView.setVisibility(View.GONE);

			}
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					studentItem.put("select", arg1);
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
					
				}
			});
			
		}
		
		return view;
	}
	
	/**
	 * Group header in the notice recipient picker: class name, coach and student counts, an arrow
	 * for the expanded state and a select-all box. The tag map supplies expand and the expandable
	 * adapter.
	 */
	private static View getGroupNotifySelectView(Activity activity,
			View convertView, final List<Map<String, Object>> data, final int position, Object tag) {
		View view = convertView;
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.item_group_notify_select, null);
			
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> more = (Map<String, Object>) tag;
		boolean isExpand = (Boolean) more.get("expand");
		BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) more.get("adapter");
		
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView nameView = (TextView) holder.findView(view, R.id.item_group_notify_select_nameView);
		TextView numView = (TextView) holder.findView(view, R.id.item_group_notify_select_numView);
		CheckBox checkBox = (CheckBox) holder.findView(view, R.id.item_group_notify_select_checkBox);
		LinearLayout checkBoxLayout = (LinearLayout) holder.findView(view, R.id.item_group_notify_select_checkBoxLayout);
		ImageView dividerView = (ImageView) holder.findView(view, R.id.item_group_notify_select_dividerView);
		ImageView arrowView = (ImageView) holder.findView(view, R.id.item_group_notify_select_arrowView);
		
		// An expanded group points the arrow down and hides the divider. A collapsed group points
		// it right and shows the divider.
		if(isExpand){
			arrowView.setImageResource(R.drawable.group_arrow_down);
			dividerView.setVisibility(View.GONE);
		}else{
			arrowView.setImageResource(R.drawable.group_arrow_right);
			dividerView.setVisibility(View.VISIBLE);

		}
		
		final Map<String, Object> item = data.get(position);
		
		nameView.setText(item.get("className").toString());
		final List<Map<String, Object>> coaches = (List<Map<String, Object>>) item.get("coach");
		final List<Map<String, Object>> students = (List<Map<String, Object>>) item.get("students");
		// Example: 2 coaches and 15 students give "教练 2 | 学员 15".
		numView.setText("教练 "+coaches.size() +" | 学员 "+students.size());
		checkBox.setChecked(Boolean.parseBoolean(item.get("isAllSelect").toString()));
		Logger.info(TAG, data.get(0).get("isAllSelect").toString()+"");
		
		// The checkbox area handles the tap: it flips isAllSelect, sets select on every student
		// and coach of the group, and refreshes the adapter so the children redraw. The box itself
		// has no listener, and its state comes from isAllSelect on each bind. isAllCoachSelect and
		// isAllStudentSelect are left as they are.
		checkBoxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isSelect = !Boolean.parseBoolean(item.get("isAllSelect").toString());
				checkBox.setChecked(isSelect);
				
				item.put("isAllSelect", isSelect);
				for(int j=0; j<students.size(); j++){
					students.get(j).put("select", isSelect);
				}
				for(int k=0; k<coaches.size(); k++){
					coaches.get(k).put("select", isSelect);
				}
				
				adapter.notifyDataSetChanged();
				
				
			}
		});
		
		return view;
	}
	
	/**
	 * Search result row in a flat list made of four sections from the tag map: clubs, then
	 * teachers, then coaches, then students. Example with 2 clubs, 1 teacher, 3 coaches and 4
	 * students: positions 0–1 are clubs, 2 is the teacher, 3–5 are coaches[position - 3] and 6–9
	 * are students[position - 6]. Each section inflates its own layout on every call. A position
	 * past the last student returns convertView.
	 */
	private static View getSearchItemView(Activity activity,
			View convertView, final List<Map<String, Object>> data, final int position, Object tag) {
		View view = convertView;
		
		@SuppressWarnings("unchecked")
		Map<String, Object> more = (Map<String, Object>) tag;
		
		List<Map<String, Object>> clubs = (List<Map<String, Object>>) more.get("club");
		List<Map<String, Object>> coaches = (List<Map<String, Object>>) more.get("coach");
		List<Map<String, Object>> teachers = (List<Map<String, Object>>) more.get("teacher");
		List<Map<String, Object>> students = (List<Map<String, Object>>) more.get("students");
		
		// After a join request succeeds, this adapter is refreshed so the row redraws from the
		// changed map.
		final BaseAdapter adapter = (BaseAdapter) more.get("adapter");
		
		
		// A club row shows one of three states: joined, under review, or open to join.
		if(position < clubs.size()){//俱乐部
			final Map<String, Object> item = clubs.get(position);
			
			view = activity.getLayoutInflater().inflate(R.layout.item_search_club, null);
			TextView textView = (TextView) view.findViewById(R.id.item_search_club_nameView);
			ImageButton btn = (ImageButton) view.findViewById(R.id.item_search_club_joinBtn);
			TextView stateView = (TextView) view.findViewById(R.id.item_search_club_tipsView);
			
			textView.setText(item.get("clubName").toString());
			
			// Joined: the button is made invisible and a 已加入 label is shown in R.color.blue.
			if(Boolean.parseBoolean(item.get("isJoined").toString())){
				btn.setImageResource(R.drawable.icon_join_club_joined);
				btn.setVisibility(View.INVISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtils.show(activity, "您已经加入了该俱乐部.");
						
					}
				});
				
				stateView.setTextColor(ColorUtil.getColor(activity, R.color.blue));
				stateView.setText("已加入");
				stateView.setVisibility(View.VISIBLE);
				
				
			}else if(Boolean.parseBoolean(item.get("isInCheck").toString())){
				// Under review: the button is made invisible and a 审核中 label is shown in the
				// secondary text color.
				btn.setImageResource(R.drawable.icon_join_club_no);
				
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtils.show(activity, "你的申请正在审核中，请耐心等待结果吧");
						
					}
				});
				
				btn.setVisibility(View.INVISIBLE);
				stateView.setTextColor(ColorUtil.getColor(activity, R.color.secondary_text_color));
				stateView.setText("审核中");
				stateView.setVisibility(View.VISIBLE);
			
			}else{
				// Open to join: the join button shows and the state label is made invisible. On
				// code 1 the club is marked isInCheck and the adapter redraws the row as under
				// review. A null response or any other code shows the 加入俱乐部失败 toast.
				btn.setImageResource(R.drawable.icon_join_club_joined);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The request carries the club id and the club's city, so city must be
						// present.
						new HttpTask(activity, new ResponseCallback() {
							
							@Override
							public void onResponse(String response, String error) {
								if(response == null)
									onFailure();
								else{
									JSONObject json = JsonUtils.parse(response);
	                                String code = JsonUtils.getCode(json);
	                                if("1".equals(code))
	                                	onJoined();
	                                else{
	                                	onFailure();
	                                }
								}	
							}

							private void onFailure() {
								ToastUtils.show(activity, "加入俱乐部失败");
								
							}

							private void onJoined() {
								ToastUtils.show(activity, "申请加入俱乐部成功，请耐心等待审核通知");
								item.put("isInCheck", true);
								adapter.notifyDataSetChanged();
								
							}
						}, true, true, null, R.string.club_join, false, false).execute(RequestParamsBuilder.buildRequestParams(activity,
                                "http://www.clubapp.example/clientapi/joinClub.php",
                                new String[]{"os", "deviceID", "uid", "clubID", "city"},
                                new String[]{"1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), item.get("clubID").toString(), item.get("city").toString()}));
						
					}
				});
				btn.setVisibility(View.VISIBLE);
				stateView.setVisibility(View.INVISIBLE);
			}
			
		}
		// Teacher rows: avatar, name and phone. The call area dials teacherPhone, and the avatar
		// opens the profile for teacherID.
		if(position >= clubs.size() && position < clubs.size()+teachers.size()){//老师
			final Map<String, Object> item = teachers.get(position-clubs.size());
			
			view = activity.getLayoutInflater().inflate(R.layout.item_search_teacher, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.item_search_teacher_avatarView);
			TextView nameView = (TextView) view.findViewById(R.id.item_search_teacher_nameView);
			View callLayout = view.findViewById(R.id.item_search_teacher_callLayout);
			TextView phoneView = (TextView) view.findViewById(R.id.item_search_teacher_phoneView);
			
			ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar").toString());
			nameView.setText(item.get("teacherName").toString());
			phoneView.setText(item.get("teacherPhone").toString());
			callLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneCaller.call(activity, item.get("teacherPhone").toString());
					
				}
			});
			
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserProfileNavigator.open(activity, item.get("teacherID").toString());
					
				}
			});
		}
		// Coach rows: the join icon has the same three states as clubs, but its visibility is
		// never changed. Joined and under-review coaches share the icon_join_club_no image and
		// differ only in their toast. A successful join sets isInCheck and refreshes the adapter.
		if(position >= clubs.size()+teachers.size() && position < clubs.size()+teachers.size()+coaches.size()){//教练
			final Map<String, Object> item = coaches.get(position-clubs.size()-teachers.size());
			
			view = activity.getLayoutInflater().inflate(R.layout.item_search_coach, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.item_search_coach_avatarView);
			TextView nameView = (TextView) view.findViewById(R.id.item_search_coach_nameView);
			View callLayout = view.findViewById(R.id.item_search_coach_callLayout);
			TextView phoneView = (TextView) view.findViewById(R.id.item_search_coach_phoneView);
			TextView teachTimeView = (TextView) view.findViewById(R.id.item_search_coach_teachTime);
			ImageView joinCoachView = (ImageView) view.findViewById(R.id.item_search_coach_joinCoachView);
			
			if(Boolean.parseBoolean(item.get("isJoined").toString())){
				joinCoachView.setImageResource(R.drawable.icon_join_club_no);
				joinCoachView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtils.show(activity, "您已经加入了该俱乐部.");
						
					}
				});
			}else if(Boolean.parseBoolean(item.get("isInCheck").toString())){
				joinCoachView.setImageResource(R.drawable.icon_join_club_no);
				joinCoachView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtils.show(activity, "你的申请正在审核中，请耐心等待结果吧");
						
					}
				});
				
			}else{
				joinCoachView.setImageResource(R.drawable.icon_join_club_joined);
				joinCoachView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new HttpTask(activity, new ResponseCallback() {
							
							@Override
							public void onResponse(String response, String error) {
								if(response == null)
									onFailure();
								else{
									JSONObject json = JsonUtils.parse(response);
	                                String code = JsonUtils.getCode(json);
	                                
	                                if("1".equals(code))
	                                	onJoined();
	                                else
	                                	onFailure();
								}	
							}

							private void onFailure() {
								ToastUtils.show(activity, "加入俱乐部失败");
								
							}

							private void onJoined() {
								ToastUtils.show(activity, "申请加入教练成功，请耐心等待审核通知");
								item.put("isInCheck", true);
								adapter.notifyDataSetChanged();
								
							}
						}, true, true, null, R.string.coach_join, false, false).execute(RequestParamsBuilder.buildRequestParams(activity,
                                "http://www.clubapp.example/clientapi/joinCoach.php",
                                new String[]{"os", "deviceID", "uid", "coachID", "city"},
                                new String[]{"1", DeviceUtils.getDeviceId(activity), UserUtils.getUid(activity), item.get("coachID").toString(), item.get("city").toString()}));
						
					}
				});
			}
			
			ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar").toString());
			nameView.setText(item.get("coachName").toString());
			phoneView.setText(item.get("coachPhone").toString());
			// Taught hours; for example, teachTime "30" gives "已上课时：30".
			teachTimeView.setText("已上课时："+item.get("teachTime").toString());
			callLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneCaller.call(activity, item.get("coachPhone").toString());
					
				}
			});
			
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserProfileNavigator.open(activity, item.get("coachID").toString());
					
				}
			});
		}	
		// Student rows: avatar, name, phone, age, gender, and remaining classes or expiry. The
		// avatar tap is wired to an empty handler.
		if(position >= clubs.size()+teachers.size()+coaches.size() && position < clubs.size()+teachers.size()+coaches.size()+students.size()){//学员
			final Map<String, Object> item = students.get(position-clubs.size()-teachers.size()-coaches.size());
			Logger.debug(TAG, "studentItem:"+item);
			
			view = activity.getLayoutInflater().inflate(R.layout.item_search_student, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.item_search_student_avatarView);
			TextView nameView = (TextView) view.findViewById(R.id.item_search_student_nameView);
			View callLayout = view.findViewById(R.id.item_search_student_callLayout);
			TextView phoneView = (TextView) view.findViewById(R.id.item_search_student_phoneView);
			TextView leftTimeView = (TextView) view.findViewById(R.id.item_search_student_leftTimeView);
			TextView ageView = (TextView) view.findViewById(R.id.item_search_student_ageView);
			ImageView genderView = (ImageView) view.findViewById(R.id.item_search_student_genderView);
			
			ImageDisplayHelper.displayStretchedImage(activity, avatarView, item.get("avatar").toString());
			nameView.setText(item.get("studentName").toString());
			phoneView.setText(item.get("phone").toString());
			// The call area is hidden when phone is empty. Because the view is new, it stays
			// visible otherwise.
			if(StringUtils.isEmpty(item.get("phone").toString()))
				callLayout.setVisibility(View.GONE);
			// An empty left shows 到期时间： followed by expireAt formatted as a date and time.
			// Otherwise it shows 剩余课时： followed by left; for example, "6" gives "剩余课时：6".
			leftTimeView.setText(StringUtils.isEmpty(item.get("left").toString()) ? "到期时间："+DateUtil.formatDateTime(Long.parseLong(item.get("expireAt").toString())) : "剩余课时："+item.get("left").toString());
			callLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneCaller.call(activity, item.get("phone").toString());
					
				}
			});
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			ageView.setText(item.get("age").toString());
			if(item.get("gender").toString().equals("male"))
				genderView.setImageResource(R.drawable.icon_mail);
			else{
				genderView.setImageResource(R.drawable.icon_femail);

			}
			
		}
		
		return view;
	}
	
	/**
	 * City row with a checkmark on the selected city. The city name is compared with tag through
	 * String.equals, so only a String equal to the name matches, and a null tag marks none.
	 */
	private static View getCitySelectItemView(Activity activity,
			View convertView, final List<Map<String, Object>> data, int position, Object tag) {
		View view = convertView;
		
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.item_city_select, null);
			
		}
		
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView textView = (TextView) holder.findView(view, R.id.item_city_select_nameView);
		ImageView imageView = (ImageView) holder.findView(view, R.id.item_city_select_checkView);
		
		Map<String, Object> item = data.get(position);
		
		textView.setText(item.get("name").toString());
		
		if(item.get("name").toString().equals(tag))
			imageView.setVisibility(View.VISIBLE);
		else{
			imageView.setVisibility(View.GONE);

		}
		
		return view;
	}
	
	/**
	 * Sport chip in a multi-select list. tag is the caller's list of chosen row maps, and taps
	 * change it in place, so the caller reads the selection from it directly.
	 */
	private static View getSportSelectItemView(Activity activity,
			View convertView, final List<Map<String, Object>> data, int position,
			Object tag) {
		View view = convertView;
		
		if(view == null){
			view = activity.getLayoutInflater().inflate(R.layout.item_sport_select, null);
			
		}
		
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView nameView = (TextView) holder.findView(view, R.id.item_sports_select_nameView);
		final View rootView = holder.findView(view, R.id.item_sport_select_rootView);
		
		final List<Map<String, Object>> selected = (List<Map<String, Object>>) tag;
		final Map<String, Object> item = data.get(position);
		
		nameView.setText(item.get("name").toString());
		
		// contains uses Map.equals, so a chosen map counts even when it is a different object with
		// the same entries.
		if(selected.contains(item))
			rootView.setBackgroundResource(R.drawable.xml_lightblue_rect_with_roundcorner);
		else{
			rootView.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);

		}
		
		// A tap adds or removes this row map and restyles the chip at once, without refreshing the
		// adapter. xml_lightblue_rect_with_roundcorner marks a chosen chip, and
		// xml_darkgray_rect_with_round_corner marks one that is not chosen.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selected.contains(item)){
					selected.remove(item);
					rootView.setBackgroundResource(R.drawable.xml_darkgray_rect_with_round_corner);
				}else{
					selected.add(item);
					rootView.setBackgroundResource(R.drawable.xml_lightblue_rect_with_roundcorner);

				}
				
			}
		});
		
		return view;
	}
	
	/**
	 * Second class-record layout with address, time and name.
	 */
	private static View getClassRecord2ItemView(Activity activity,
			View convertView, List<Map<String, Object>> data, int position) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_class_record2, null);
		}
		
		ViewHolder holder = ViewHolderFactory.getHolder(view);
		TextView addrView = (TextView) holder.findView(view, R.id.item_class_record_addrView);
		TextView itemView = (TextView) holder.findView(view, R.id.item_class_record_nameView);
		TextView timeRecord = (TextView) holder.findView(view, R.id.item_class_record_timeView);
		// Logs the whole row map at verbose level on each bind.
		Log.v(TAG, data.get(position).toString());
		// A missing key is logged, and the texts after it keep their previous content.
		try {
			addrView.setText(data.get(position).get("address").toString());
			timeRecord.setText(data.get(position).get("time").toString());
			itemView.setText(data.get(position).get("name").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
