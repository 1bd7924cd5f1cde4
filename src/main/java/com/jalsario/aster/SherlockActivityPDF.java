/*
 * Base for activities that list PDFs and download them one at a time. A tap goes to fireAsync,
 * which ignores it while a download runs or when offline, and otherwise asks for confirmation. On
 * "yes" the shared PDFAsync task is given the list position, the action bar spinner is shown and
 * the download starts. When it finishes, onPostExecute shows a toast, marks the item downloaded on
 * success, calls the subclass hook, hides the spinner and creates a fresh task, because an
 * AsyncTask can run only once. Subclasses supply the list and the success and error hooks.
 */
package com.jalsario.aster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsario.aster.adapter.PDFAdapter;
import com.jalsario.aster.bones.HttpRequest;
import com.jalsario.aster.bones.NetAsync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SherlockActivityPDF extends SherlockFragmentActivityPlus {
    protected ListView lv_pdf;
    protected PDFAdapter mPDFAdapter;
    protected PDFAsync mAsync;
    protected boolean isAsyncRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the long overload is the ActionBarSherlock one
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // The spinner stays hidden until a download starts.
        setSupportProgressBarIndeterminateVisibility(false);
        mAsync = new PDFAsync(this);
    }

    protected class PDFAsync extends NetAsync {
        public PDFAsync(Context context) {
            super(context);
        }

        /**
         * List position of the item being downloaded, -1 until setPos is called.
         */
        int pos = -1;

        @Override
        protected void onCancelled() {
            // Cancellation goes to the subclass as an error and hides the spinner.
            onAsyncError();
            setSupportProgressBarIndeterminateVisibility(false);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String path) {
            isAsyncRunning = false;
            // A null path counts as a failed download.
            if (path == null) {
                Log.e("i", getResources().getString(R.string.download_error));
                Toast.makeText(mContext, R.string.downloadError, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("i", getResources().getString(R.string.download_success) + path);
                Toast.makeText(mContext, R.string.downloadComplete, Toast.LENGTH_SHORT).show();
                mPDFAdapter.setItemDownloaded(pos);
            }
            // The hook is called on failure as well, so subclasses must handle a null path.
            onAsyncSuccess(path, pos);
            // An AsyncTask instance can execute only once, so the next download needs a new task.
            mAsync = new PDFAsync(mContext);
            setSupportProgressBarIndeterminateVisibility(false);

        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    abstract void onAsyncSuccess(String path, int pos);

    abstract void onAsyncError();

    protected void fireAsync(final PDF_Holder pdf, final int pos) {
        // Taps are ignored while a download is in progress.
        if (isAsyncRunning)
            return;

        if (!HttpRequest.isOnline(this)) {
            HttpRequest.showNoNetError(this);
            return;
        }

        // Nothing starts until the user confirms in the dialog.
        askForConfirmation(pdf, pos);

    }

    private void askForConfirmation(final PDF_Holder pdf, final int pos) {
        final String downloading = getResources().getString(R.string.downloading);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(null);
        alertDialog.setMessage(R.string.areYouSureDownload);
        alertDialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Another dialog may have started a download since this one opened.
                        if (isAsyncRunning)
                            return;
                        // Set before execute so any later tap or dialog sees the download as
                        // running.
                        isAsyncRunning = true;
                        Toast.makeText(SherlockActivityPDF.this,
                                downloading + " " + pdf.getTitle(),
                                Toast.LENGTH_SHORT).show();
                        // The position must be set before execute, since onPostExecute reports it
                        // to the adapter and the hook.
                        mAsync.setPos(pos);
                        setSupportProgressBarIndeterminateVisibility(true);
                        // The task receives the URL first and the target file name second.
                        mAsync.execute(pdf.getUrl(), pdf.getFileName());
                        Log.e("", "URL:" + pdf.getUrl() + "| File:" + pdf.getFileName());
                    }
                });

        alertDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" only closes the dialog.
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Get pdf path
     *
     * @param file_name the file name
     * @return the path
     */
    public String getPdfPath(String file_name) {
        // For "price.pdf" this gives root + "/Aster/price.pdf", the folder checkIfFileExists
        // creates.
        return root + "/Aster/" + file_name;
    }

    /**
     * Open PDF.
     *
     * @param file_name the file name
     */
    protected void openPDF(String file_name) {
        // Builds the same path as getPdfPath.
        File the_file = new File(root + "/Aster/" + file_name);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(the_file), "application/pdf");
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = getPackageManager();
        // Checks that some app can view PDFs first, since startActivity with no matching activity
        // throws ActivityNotFoundException.
        List<ResolveInfo> apps = pm.queryIntentActivities(target, 0);
        if (apps.size() > 0)
            startActivity(target);
        else
            noPDFAppError();
    }

    /**
     * Send error if you don't have PDF readers
     */
    private void noPDFAppError() {
        Toast.makeText(this, R.string.noPDFApp, Toast.LENGTH_SHORT).show();
    }

    protected abstract ArrayList<PDF_Holder> getPDFList();

}
