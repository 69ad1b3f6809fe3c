/*
 * Runs a GeneratingActivity's picture conversion off the UI thread and shows a progress dialog.
 * onPreExecute prepares the bitmap and the block count, doInBackground calls activity.generate,
 * and the resulting bitmap goes to activity.updateUI. detach and attach drop and set the activity
 * reference, and onPostExecute and onProgressUpdate skip their UI work while it is null.
 */
package com.talderex.photocrafter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Dialog.ProgressDialogFragment;

public class GenerateTask extends AsyncTask<Void, Integer, Bitmap> {

	private GeneratingActivity activity;
	private ProgressDialogFragment progressDialog;
	private Progress progress;

	/**
	 * Passed to activity.generate so it can report progress and poll for cancellation;
	 * publishProgress is protected in AsyncTask, so this wrapper exposes it.
	 */
	public class Progress {

		private GenerateTask task;

		public Progress(GenerateTask task) {
			this.task = task;
		}

		public void publish(int val) {
			task.publishProgress(val);
		}

		public boolean isCancelled() {
			return GenerateTask.this.isCancelled();
		}
	}

	public GenerateTask(GeneratingActivity activity) {
		this.activity = activity;
		progress = new Progress(this);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return activity.generate(progress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Every run after the first reloads the bitmap before converting.
		if (!activity.isFirstTimeGenerating()) {
			activity.getBitmapManager().reloadBitmap();
		}

		if (activity.getBitmapManager().getInputBitmap() == null) {
			Toast.makeText(activity, R.string.image_not_loaded, Toast.LENGTH_LONG).show();
			// Cancels before the dialog exists, and the return skips the setup below; AsyncTask
			// then calls onCancelled instead of onPostExecute.
			cancel(true);
			return;
		}

		// Must come before the builder, because it sets the total used as the dialog's maximum.
		activity.calculateBlocksAmountAndSize();

		String dialogMessage = activity.getResources().getString(R.string.generatingDialogMessage);
		progressDialog = new ProgressDialogFragment.Builder().setMessage(dialogMessage).setMax(activity.getTotalBlocksAmount())
				.setCancelableOnTouchOutside(false).build();
		progressDialog.setTask(this);
		progressDialog.show(activity.getFragmentManager(), "task_progress");
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		if (activity != null) {
			progressDialog.dismiss(activity.getFragmentManager());

			activity.updateUI(result);
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the count passed to Progress.publish, measured against the total blocks set
		// as the dialog max. Skipped between detach() and attach(), as in onPostExecute.
		if (activity != null)
			progressDialog.setProgress(activity.getFragmentManager(), values[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.cancelAndReloadBitmap();
	}

	public void attach(GeneratingActivity activity) {
		this.activity = activity;
	}

	public void detach() {
		this.activity = null;
	}
}
