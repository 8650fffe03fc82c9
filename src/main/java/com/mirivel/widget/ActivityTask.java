/*
 * Subclasses put their work in doInBackground and react through three result hooks, called in the
 * order onResult, onTaskResult, onPostResult after the dialog closes. Cancelling the dialog
 * cancels the task, so onCancelled runs instead of the hooks.
 */
package com.mirivel.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * A background task bound to a screen, with a cancellable progress dialog while it runs.
 */
public class ActivityTask extends AsyncTask<Object, Void, Object> {
	protected final Activity activity;
	private final boolean showDialog;
	private ProgressDialog dialog;

	public ActivityTask(Activity activity) {
		this(activity, true);
	}

	public ActivityTask(Activity activity, boolean showDialog) {
		this.activity = activity;
		this.showDialog = showDialog;
	}

	/** Keeps String arguments a String[], as the tasks cast them. */
	public final AsyncTask<Object, Void, Object> execute(String... params) {
		// The array keeps its String[] runtime type, so doInBackground receives a String[] that
		// subclasses can cast.
		return super.execute((Object[]) params);
	}

	@Override
	protected void onPreExecute() {
		// No dialog is shown for a finishing activity, which is why the dismiss checks allow for a
		// null dialog.
		if (showDialog && !activity.isFinishing()) {
			dialog = ProgressDialog.show(activity, null, "请稍候...", true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					cancel(true);
				}
			});
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		onResult(result);
		onTaskResult(result);
		onPostResult(result);
	}

	@Override
	public void onCancelled() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void onResult(Object result) {
	}

	public void onTaskResult(Object result) {
	}

	public void onPostResult(Object result) {
	}
}
