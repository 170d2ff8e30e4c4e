/*
 * Runs one backup on an AsyncTask. It shows a progress dialog, then in the background has
 * BackupData serialize the chosen items and uses BackupManager to write, zip and upload them. A
 * reply with status 1 resets the items' backup flags, stores the server's backup time and reloads
 * the activity's item list. Afterward the dialog is dismissed, the list is redrawn and the message
 * is shown.
 */
package app.backup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvaza.android.account.BackupActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BackUpResponse;

import java.util.ArrayList;

import app.backup2.BackupData;

/**
 * An {@link AsyncTask} to backup the items marked for backup.
 */
public final class BackupTask extends AsyncTask<Void, Void, String> {

    public final BackupActivity activity;
    public final ProgressDialog dialog;
    /**
     * The raw list is passed unchanged to BackupData for serializing, resetting and time updates.
     */
    public final ArrayList items;

    public BackupTask(BackupActivity activity,
                      ProgressDialog progressDialog,
                      ArrayList backupItems) {
        this.activity = activity;
        this.dialog = progressDialog;
        this.items = backupItems;
    }

    @Override
    public void onPreExecute() {
        try {
            if (!dialog.isShowing()) {
                dialog.setIndeterminate(true);
                dialog.show();
                dialog.setMessage(activity.getString(R.string.preparing_backup));
            }
        } catch (Throwable e) {
            Utils.showToast(activity.getContext(), R.string.out_of_memory);
        }
    }

    @Override
    public String doInBackground(Void... voids) {
        String backUpData = BackupData.getInstance().prepareBackupData(items);
        if (backUpData != null) {
            BackupManager.getInstance().copyBackUpItems(backUpData);

            //Create zip file to upload
            boolean isZippedCreated = BackupManager.getInstance().createZippedBackUp(true);
            if (isZippedCreated) {
                // Passing true selects the post_backup mode, so the user id 0 is not sent.
                BackUpResponse status = BackupManager.getInstance().uploadZippedData(true, 0);
                String msg;
                if (status == null) {
                    msg = activity.getString(R.string.backup_failed);
                } else {
                    // Status 1 means success; any other status shows the server's msg text.
                    if (status.getStatus() == 1) {
                        msg = activity.getString(R.string.backup_successful);
                        BackupData.getInstance().resetBackupItems(items);
                        BackupData.getInstance().updateCityBackupTime(items, status.getBk_unix_date());
                        //After updating backup items, requery to new values
                        activity.backupItems = BackupData.getInstance().getBackUpItems();
                    } else
                        msg = status.getMsg();
                }
                return msg;
            }
        }
        // Nothing to back up, or the zip could not be made.
        return activity.getString(R.string.backup_failed);
    }

    @Override
    public void onPostExecute(String message) {
        Utils.dismissDialog(dialog);
        // activity.backupItems is reassigned in doInBackground only on success, so in every other
        // case the earlier list is redrawn.
        activity.refreshItemList(activity.backupItems);
        Utils.showAlertDialog(activity.getContext(), message);
    }
}
