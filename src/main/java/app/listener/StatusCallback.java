/*
 * Callback that receives a status as an integer code together with a content string.
 */
package app.listener;

public interface StatusCallback {

	public void onStatus(int what, String content);

}
