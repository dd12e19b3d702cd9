package com.sannee.util;

import android.os.AsyncTask;

/**
 * Base of the app's request tasks: a subclass posts in doInBackground and returns the response
 * text, which goes to the listener on the UI thread.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Integer, String> {

    public interface OnGetDataExecuteListener {
        void onPreExecute();

        void onPostExecute(String result);
    }

    private OnGetDataExecuteListener onExecuteListener;

    public void setOnExecuteListener(OnGetDataExecuteListener listener) {
        this.onExecuteListener = listener;
    }

    @Override
    protected abstract String doInBackground(Object... params);

    @Override
    protected void onPreExecute() {
        if (onExecuteListener != null) {
            onExecuteListener.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (onExecuteListener != null) {
            onExecuteListener.onPostExecute(result);
        }
    }
}
