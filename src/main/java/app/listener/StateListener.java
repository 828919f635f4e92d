/*
 * Listener for an operation's start, integer progress, and success or failure outcome.
 */
package app.listener;

public interface StateListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onFailure();
}
