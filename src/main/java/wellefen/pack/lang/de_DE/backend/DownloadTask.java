/*
 * Simulates a download on a background thread while keeping a progress notification with id 2 up
 * to date. onPreExecute posts an empty bar, doInBackground publishes 0, 5, …, 100 with a
 * two-second pause after each step, and onProgressUpdate redraws the bar from the shared builder.
 * onPostExecute hands the result to the callback and turns the same notification into a
 * dismissible "Download complete" message.
 */
package wellefen.pack.lang.de_DE.backend;

import android.app.NotificationManager;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

/**
 * Shows a progress notification while the task runs.
 */

public final class DownloadTask extends AsyncTask<Void, Integer, Integer> {

    public interface ResultCallback {
        void onComplete(Integer result);
    }

    private final NotificationCompat.Builder progressBuilder;
    private final NotificationManager notificationManager;
    private final ResultCallback callback;

    public DownloadTask(NotificationCompat.Builder builder, NotificationManager nm,
                        ResultCallback callback) {
        progressBuilder = builder;
        notificationManager = nm;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... lang) {
        // There are 21 steps of 2 s each, so the run takes about 42 seconds unless the sleep is
        // interrupted.
        for (int i = 0; i <= 100; i += 5) {
            publishProgress(Math.min(i, 100));
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // cancel(true) interrupts the sleep: the task stops and keeps the interrupt.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBuilder.setProgress(100, 0, false);
        // The same id 2 is used in every callback, so each notify replaces the one notification
        // instead of stacking new ones.
        notificationManager.notify(2, progressBuilder.build());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBuilder.setProgress(100, values[0], false);
        notificationManager.notify(2, progressBuilder.build());
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onComplete(result);
        progressBuilder.setContentText("Download complete");
        // A maximum of 0 removes the progress bar, leaving only the text.
        progressBuilder.setProgress(0, 0, false);
        progressBuilder.setAutoCancel(true);
        notificationManager.notify(2, progressBuilder.build());
    }
}
