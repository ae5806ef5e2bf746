/*
 * Runs a repeated word decode for one entry on a background thread behind a modal progress dialog.
 * Each attempt that returns no word publishes a progress value growing in steps of 4096, until a
 * word comes back or the task is cancelled; the result string, or an exception message, goes to
 * the ResultListener. The dialog's Cancel button cancels the task, after which the listener
 * receives null instead.
 */
package wellefen.pack.lang.de_DE.backend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import dictionary.Dictionary;
import dictionary.PositionIndex;

import java.lang.ref.WeakReference;

import wellefen.pack.lang.de_DE.R;

/**
 * Perform ensuing scan asynchronously, on background thread
 */
public final class ScanTask extends AsyncTask<String,Integer,String>
{
    private final WeakReference<FragmentActivity> activityRef;
    private ProgressDialogFragment progressDialog;
    private PositionIndex entry;
    private ResultListener callback;

    public ScanTask(FragmentActivity context, PositionIndex entry, ResultListener callback)
    {
        activityRef = new WeakReference<>(context);
        this.entry = entry;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressDialog = new ProgressDialogFragment();
        // Back presses and outside touches cannot close the dialog, so Cancel is the only way to
        // stop the scan.
        progressDialog.setCancelable(false);
        progressDialog.setListener(()->cancel(true));
        progressDialog.show(activityRef.get().getSupportFragmentManager(), "progbar");
    }

    @Override
    protected String doInBackground(String... params)
    {
        // called in a background thread (not on the UI thread)
        String word = null;
        long timeStart = System.currentTimeMillis();
        try
        {
            // Progress after the n-th failed attempt is n*4096, e.g. 4096 then 8192; cancellation
            // is only tested after an attempt, so at least one decode runs.
            int progPos = 4096;
            do
            {
                word = Dictionary.decodeWord(activityRef.get(), entry, 4096);
                if (word != null)
                {
                    long timeEnd = System.currentTimeMillis();
                    // The result reads scan time= followed by milliseconds, then result= and the
                    // decoded word.
                    word = "scan time=" + (timeEnd - timeStart) + ", result=" + word;
                    break;
                }
                publishProgress(progPos);
                progPos += 4096;
            } while (!isCancelled());
        }
        catch (Exception ex)
        {
            // Any failure ends the scan and its message becomes the result passed to
            // onPostExecute.
            word = ex.getMessage();
        }

        return word;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        this.progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result)
    {
        // this gets called in UI thread
        this.progressDialog.dismiss();

        callback.onResult(result);
    }

    @Override
    protected void onCancelled(String result)
    {
        // called in UI thread instead of onPostExecute once the user has cancelled
        callback.onResult(null);
    }

    /**
     * Show progress bar
     */
    public static class ProgressDialogFragment extends AppCompatDialogFragment
    {
        ProgressBar progressBar;
        CancelListener listener;

        public void setProgress(int progress)
        {
            // Updates that arrive before onCreateDialog has built the bar are dropped.
            if(progressBar != null)
                progressBar.setProgress(progress);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View progView = inflater.inflate(R.layout.progressdlg,null,false);
            this.progressBar = progView.findViewById(R.id.progressbar);
            // The bar's maximum is the last word index, while published values grow by 4096 per
            // failed attempt.
            this.progressBar.setMax(Dictionary.getWordCount() -1);
            return new AlertDialog.Builder(getActivity())
                    .setView(progView)
                    .setNegativeButton(android.R.string.cancel,
                            (dlg, id) ->
                            {
                                // The AlertDialog closes itself after the button; the listener
                                // only cancels the task.
                                if (listener != null)
                                    listener.onCancel();
                            })
                    .create();
        }
        public void setListener(CancelListener listener)
        {
            this.listener = listener;
        }
    }

    public interface CancelListener
    {
        void onCancel();
    }

    public interface ResultListener
    {
        void onResult(String result);
    }
}
