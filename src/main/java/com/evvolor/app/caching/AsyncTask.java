package com.evvolor.app.caching;

/**
 * The app's background task base. It adds nothing to android.os.AsyncTask: doInBackground runs
 * off the main thread, onPostExecute on it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

}
