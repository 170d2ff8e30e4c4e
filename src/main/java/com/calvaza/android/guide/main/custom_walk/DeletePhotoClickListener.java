/*
 * Confirm handler for deleting a pager photo. It closes the dialog, deletes the Photo through
 * BackupData, flags the manage and walk info screens to refresh, removes the photo from the
 * activity's lists, and redraws the pager. A null photo only closes the dialog.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.DialogInterface;

import app.backup2.BackupData;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;

public final class DeletePhotoClickListener implements DialogInterface.OnClickListener {
    public final CsLocViewActivity activity;
    public final Photo photo;

    public DeletePhotoClickListener(CsLocViewActivity activity, Photo photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (photo == null) {
            return;
        }
        BackupData.getInstance(activity.getContext()).deletePhoto(photo);
        CsLocManageActivity.refreshNeeded = true;
        WalkInfoViewBaseActivity.forceRefresh = true;
        // Removes the file name at the current page, then steps back one page, for example from
        // page 2 to 1, while page 0 stays at 0.
        int currentItem = activity.viewPager.getCurrentItem();
        activity.photoFiles.remove(currentItem);
        activity.photos.remove(photo);
        activity.photoAdapter.notifyDataSetChanged();
        activity.viewPager.setCurrentItem(currentItem > 0 ? currentItem - 1 : 0);
        activity.togglePosition();
    }
}
