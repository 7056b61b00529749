/*
 * Fetches the text at url on a background thread through DeviceUtils.downloadText and hands either
 * that text or the exception thrown to the callback on the main thread.
 */
package app.unlock;

import android.os.AsyncTask;

import app.device.DeviceUtils;

public final class DownloadTask extends AsyncTask<Void, Void, Object> {
    public final String url;
    public final ResultCallback callback;

    public DownloadTask(String url, ResultCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(final Void... params) {
        try {
            return DeviceUtils.downloadText(url);
        } catch (Exception e) {
            // Returning the exception as the result lets onPostExecute route it to onFailure
            // instead of losing it on the worker thread.
            return e;
        }
    }

    @Override
    public void onPostExecute(final Object result) {
        // With a null callback the result is dropped.
        if (callback != null) {
            if (result instanceof Exception) {
                final Exception e = (Exception) result;
                callback.onFailure(e);
            } else {
                callback.onResponse((String) result);
            }
        }
    }
}
