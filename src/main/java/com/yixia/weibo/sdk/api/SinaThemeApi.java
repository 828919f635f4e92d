/*
 * Builds fixed request parameters, sends them through the inherited request method to theme,
 * banner and package-push endpoints, and turns the JSON replies into model objects. fetchThemes
 * returns the raw reply and fetchThemeData parses it, while the other fetch methods request and
 * parse in one step. Each parsing method reads the reply's "result" field: as an object for the
 * banner, and as an array of theme entries elsewhere, skipping array slots that are not objects.
 * Every method catches its exceptions, so callers get null, an empty object or an empty list
 * instead of an exception.
 */
package com.yixia.weibo.sdk.api;

import app.util.StringUtils;
import com.yixia.weibo.sdk.model.DataResult;
import com.yixia.weibo.sdk.model.LocalizedTitle;
import com.yixia.weibo.sdk.model.POThemeSingle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 主题接口，处理主题相关数据解析
 * 
 * 
 */
public class SinaThemeApi extends DownloadTask {

	/** 备选主题接口 */
	private static final String themeFile = "sina_theme.json";
	/** 推荐主题接口 */
	private static final String recommendThemeFile = "sina_recommend_theme.json";
	/** banner设置接口地址 */
	private static final String bannerFile = "sina_banner.json";

	/**
	 * 同步获取所有主题的内容
	 * 
	 * @param type
	 *            主题类型
	 * @return 接口返回的内容，失败时为null
	 */
	public static String fetchThemes(int type) {
		try {
			// 可选主题列表
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Only page 1 is requested, with per set to 1000; no later pages are fetched here.
			params.put("page", 1);
			params.put("per", 1000);
			params.put("type", type);
			params.put("version", "1.0.0");
			params.put("os", "android");
			String result = request("http://api.video.example/m/sina_theme.json", params);

			return result;
		} catch (Exception e) {
		}
		// Reached only when request throws; an empty reply is returned as is, not turned into
		// null.
		return null;
	}

	/**
	 * @param pkName
	 *            包名
	 * @return 接口返回的内容，失败时为null
	 */
	public static String downloadApk(String pkName) {
		String response = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("version", "1.0.1");
			params.put("pn", pkName);
			params.put("os", "android");
			// Unlike fetchThemes, a failure prints the stack trace and leaves response null.
			response = request("http://api.video.example/m/sdkpush.json?", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 主题banner
	 */
	public static LocalizedTitle fetchBanner() {
		LocalizedTitle banner = new LocalizedTitle();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("version", "1.0.0");
			params.put("os", "android");
			String response = request("http://api.video.example/m/sina_banner.json", params);
			// On an empty reply the banner is returned as freshly constructed.
			if (StringUtils.isNotEmpty(response)) {
				JSONObject json = new JSONObject(response);
				// If result is missing, res is null and the next line throws; the catch swallows
				// this, so an empty banner is returned.
				JSONObject res = json.optJSONObject("result");
				// The banner fields go into the title slots: pic into titleZh, url into titleEn
				// and title into titleJa, so readers must use the same mapping.
				banner.setTitleZh(res.optString("pic"));
				banner.setTitleEn(res.optString("url"));
				banner.setTitleJa(res.optString("title"));
			}
		} catch (Exception ex) {
		}
		return banner;

	}

	/**
	 * 推荐主题
	 * 
	 * @param size
	 *            数量
	 */
	public static ArrayList fetchRecommendThemes(int size) {
		ArrayList list = new ArrayList();
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// type 20 and the size argument are sent to the server; the reply is not trimmed to
			// size on this side.
			params.put("type", 20);
			params.put("version", "1.0.0");
			params.put("os", "android");
			params.put("size", size);
			String response = request("http://api.video.example/m/sina_recommend_theme.json", params);
			if (StringUtils.isNotEmpty(response)) {
				JSONObject json = new JSONObject(response);
				JSONArray arr = json.optJSONArray("result");
				if (arr != null) {
					int i = 0, len = arr.length();
					// An exception while building an entry ends the loop, but entries added before
					// it stay in the returned list.
					for (i = 0; i < len; i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (obj != null) {
							POThemeSingle movieDetail = new POThemeSingle(obj,
									99);
							list.add(movieDetail);
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return list;
	}

	/**
	 * 获取服务器主题
	 */
	public static DataResult fetchThemeData(final int type) {
		// Stays null when the reply is empty or parsing fails, so callers must check for null.
		DataResult rResult = null;
		try {
			String response = fetchThemes(type);
			if (!StringUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				// DataResult is built from the whole reply before any items are added, so a reply
				// without a result array still yields a non-null result with nothing added here.
				rResult = new DataResult(json);
				JSONArray arr = json.optJSONArray("result");
				if (arr != null) {
					for (int i = 0, len = arr.length(); i < len; i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (obj != null) {
							// 服务器原创
							POThemeSingle movieDetail = new POThemeSingle(obj,
									5);
							rResult.items.add(movieDetail);
						}
					}
					return rResult;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rResult;
	}

	/**
	 * 在线主题
	 */
	public static ArrayList fetchOnlineThemes() {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Same endpoint as fetchThemes, but with type 22 and no paging parameters.
			params.put("type", 22);
			params.put("version", "1.0.0");
			params.put("os", "android");
			// 备选主题列表
			String response = request("http://api.video.example/m/sina_theme.json", params);
			if (StringUtils.isNotEmpty(response)) {
				ArrayList themes = new ArrayList();
				JSONObject json = new JSONObject(response);
				JSONArray arr = json.optJSONArray("result");
				if (arr != null) {
					for (int i = 0, len = arr.length(); i < len; i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (obj != null) {
							String styleStr = obj.optString("name");

							POThemeSingle movieDetail = new POThemeSingle(obj,
									3);
							// The name field is assigned after construction, so it wins over any
							// value the constructor may have set.
							movieDetail.themeName = styleStr;

							themes.add(movieDetail);
						}
					}
				}
				return themes;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new empty list is returned for an empty reply or an exception; a non-empty reply
		// without a result array returns the empty themes list above instead.
		return new ArrayList(0);
	}
}
