/*
 * Takes one photo with the system camera app and hands its FileProvider URI back to the caller.
 * The photo is written to a timestamped file in the app's external files directory. Capture state
 * is held in static fields so it survives the activity being recreated: takePhoto sets imageUri
 * and isCapturing, and onActivityResult returns or clears them. imageUriProcess then copies the
 * captured image into Utils.ImagesCustomPath under a name built from captureTime, and rotates,
 * resizes and compresses the copy. The camera permission is requested first when missing, and a
 * device without a camera closes at once.
 */
package com.calvaza.android.guide.main.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraActivity extends AppCompatActivityBase {

    /**
     * The full list is checked up front. Any denied entry triggers a request for just the missing
     * ones under code 6. The photo goes to the app's own folder, which needs no storage permission;
     * Android 13 and later refuse those to this app without asking.
     */
    public final String[] permissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Null means there is no capture to return or process.
     */
    public static Uri imageUri;
    /**
     * Capture start time in milliseconds; imageUriProcess names its copy from it, so 12345 gives
     * "12345.jpg".
     */
    public static long captureTime;
    public static boolean isCapturing;
    public static String currentFileName;
    public static String currentFilePath, resImagePath, resImageName;

    public static boolean imageUriExists() {
        return imageUri != null;
    }

    /**
     * Returns true only when a URI exists and the copy and processing succeed. It clears
     * isCapturing either way, and a failure also drops imageUri so a repeated call returns false.
     */
    public static boolean imageUriProcess(Context context) {
        if (imageUriExists()) {
            isCapturing = false;
            try {
                String imagePath = Utils.ImagesCustomPath + File.separator;
                File parentDirectory = new File(imagePath);
                // Creates the target folder, with any missing parents, before the copy.
                if (!parentDirectory.exists()) {
                    parentDirectory.mkdirs();
                }
                String newFileName = captureTime + ".jpg";
                File newFile = new File(imagePath + newFileName);
                Utils.copyStream(context.getContentResolver().openInputStream(imageUri), new FileOutputStream(newFile));
                // Processes the copy in place, so resImagePath and resImageName describe the final
                // file.
                ImageUtils.imageRotateResizeCompress(newFile);
                resImagePath = newFile.getPath();
                resImageName = new File(resImagePath).getName();
                Utils.printMsg("CameraActivity.resImagePath: " + resImagePath);
                Utils.showToast(context, "New photo added");
                return true;
            } catch (Exception e) {
                imageUri = null;
                Utils.showToast(context, "Failed to process photo");
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.showToastDebug("CameraActivity.onActivityResult()@" + requestCode);
        // 18 is the code takePhoto uses. On success the URI goes back as the "imageUri" string
        // extra; a cancel or failure clears the capture state so a new capture can start. The
        // activity finishes in both cases.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 18)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("imageUri", imageUri.toString());
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            imageUri = null;
            isCapturing = false;
            Utils.showToast(this, "Unable to process photo");
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated (a rotation, say) while the camera app is open: the capture goes on and its
        // result comes back here.
        if (savedInstanceState != null && isCapturing) {
            return;
        }
        // A fresh start drops any URI left from an earlier capture.
        imageUri = null;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            boolean allGranted = true;
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                Utils.showToastDebug("onCreate.takePhoto()");
                takePhoto();
            } else {
                Utils.showToastDebug("Asking permissions for taking photo");
                List<String> listPermissionsNeeded = new ArrayList<>();
                for (String p : permissions) {
                    int result = ContextCompat.checkSelfPermission(this, p);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(p);
                    }
                }
                if (listPermissionsNeeded.size() > 0)
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 6);
            }
        } else {
            Utils.showToast(this, "No camera found on this device");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Utils.showToastDebug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Utils.showToastDebug("onNewIntent()");
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.printMsg("CameraActivity.onRequestPermissionsResult()@" + requestCode);
        // A single denied entry opens a dialog whose OK closes the activity. When every entry is
        // granted, including when grantResults is empty, the photo is taken.
        if (requestCode == 6) {
            for (int result : grantResults)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToastDebug("Closing activity");
                            finish();
                        }
                    };
                    Utils.showBasicOkDialog(getString(R.string.permission_needed), getString(R.string.image_permission_denied), CameraActivity.this, runnable);
                    return;
                }
            Utils.showToastDebug("onRequestPermissionsResult.takePhoto()");
            takePhoto();
        }

    }

    @Override
    public void onResume() {
        Utils.showToastDebug("onResume()");
        super.onResume();
    }

    public void takePhoto() {
        // Guards against a second launch while a capture is still open.
        if (isCapturing) {
            Utils.showToastDebug("CameraActivity.takePhoto()@ duplicate run");
            finish();
            return;
        }
        captureTime = System.currentTimeMillis();
        Utils.printMsg("CameraActivity.takePhoto().timeTaken@" + captureTime);
        // The file name comes from the format string resource, applied with Locale.US, plus
        // ".jpg".
        currentFileName = new SimpleDateFormat(getString(R.string.image_file_name_format), Locale.US).format(new Date(captureTime)) + ".jpg";
        currentFilePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + currentFileName;
        File file = new File(currentFilePath);
        Uri fileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        imageUri = FileProvider.getUriForFile(this, "com.calvaza.android.u33", file);
        // Lets the camera app write through the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 18);
        isCapturing = true;
    }

}
