/*
 * Callback that receives a response string together with a description string.
 */
package app.util2;

public interface ResponseCallback {
    void onResponse(String response, String description);
}
