/*
 * Two-way outcome callback: a failure carries the exception, a success the response text.
 */
package app.unlock;

/**
 * Result of a DownloadTask: the downloaded text, or the exception that stopped it.
 */
public interface ResultCallback {
    void onFailure(Exception e);

    void onResponse(String response);
}
