/*
 * Callback contract for a download: a start notice, integer progress updates and a final integer
 * status.
 */
package app.listener;

public interface DownloadCallback {

	public void onStart();

	public void onProgress(int progress);

	public void onFinish(int status);

}
