/*
 * Maps each API URL constant to a short action-name string, filled once by the static block when
 * the class loads. Lookups go through getActionName, which returns null for a URL that was never
 * registered. The URL strings are the keys, so if two constants held equal values, the later put
 * would replace the earlier entry.
 */
package app.storage;

import java.util.HashMap;
import java.util.Map;

public class ApiActionNames {

	/**
	 * The map is public and mutable, so other code can add or replace entries after the static
	 * block has run.
	 */
	public static final Map<String, String> ACTION_NAMES = new HashMap<String, String>();

	static
	{
		ACTION_NAMES.put(ApiUrls.GET_MY_COURSES_URL, "myclass");
		ACTION_NAMES.put(ApiUrls.GET_MY_COURSE_DETAILS_URL, "myclass_detail");
		ACTION_NAMES.put(ApiUrls.GET_CLUB_COURSE_DETAILS_URL, "clubclass_detail");
		ACTION_NAMES.put(ApiUrls.GET_CLUB_COURSES_URL, "clubclass");
		ACTION_NAMES.put(ApiUrls.GET_COACH_AND_STUDENTS_URL, "coachAndStudents");
		ACTION_NAMES.put(ApiUrls.ADD_TP_URL, "add_tp");
		ACTION_NAMES.put(ApiUrls.CALL_THE_ROLL_URL, "call_the_rollx");
		ACTION_NAMES.put(ApiUrls.AFL_URL, "afl");
		ACTION_NAMES.put(ApiUrls.GET_MY_COURSES_COMMENT_URL, "req_comment");
		ACTION_NAMES.put(ApiUrls.ADD_COMMENT_URL, "add_comment");
		ACTION_NAMES.put(ApiUrls.GET_CLASS_LIST_URL, "grade_list");	// 请求课程列表
		ACTION_NAMES.put(ApiUrls.GET_CLASS_DETAILS_URL, "getClassDetails");
		ACTION_NAMES.put(ApiUrls.GET_COURSE_SUMMARY_URL, "req_summary");
		ACTION_NAMES.put(ApiUrls.GET_POST_LIST_URL, "req_post");
		ACTION_NAMES.put(ApiUrls.GET_POST_COMMENTS_URL, "req_post_comment");
		ACTION_NAMES.put(ApiUrls.SEND_POST_COMMENT_URL, "post_comment");
		ACTION_NAMES.put(ApiUrls.GET_NEWS_LIST_URL, "notify_list");
		ACTION_NAMES.put(ApiUrls.GET_SENDED_NEWS_LIST_URL, "history_notify_list");
		ACTION_NAMES.put(ApiUrls.ACCEPT_INVITE_URL, "handle_club_invite");
		ACTION_NAMES.put(ApiUrls.SEND_NEWS_URL, "send_notify");
		ACTION_NAMES.put(ApiUrls.GET_CLASS_STUDENTS_AND_COACH_LIST_URL, "req_all_class_coach_students");
		ACTION_NAMES.put(ApiUrls.GET_USER_INFO_URL, "get_u_info");
		ACTION_NAMES.put(ApiUrls.LOGIN_URL, "login");
		ACTION_NAMES.put(ApiUrls.SEARCH_URL, "search");
		ACTION_NAMES.put(ApiUrls.JOIN_CLUB_URL, "join_club");
		ACTION_NAMES.put(ApiUrls.DEL_POST_URL, "del_post");
	}

	public static String getActionName(String url)
	{
		// The match is on the exact whole string, so a URL with extra query text or a trailing
		// slash finds nothing and yields null.
		return ACTION_NAMES.get(url);
	}
}
