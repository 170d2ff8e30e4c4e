/*
 * Installs a zipped asset bundle into a directory once, on a background thread, and reports the
 * result on the main thread. run() calls developMapItems, which checks for a marker file in the
 * target directory. If the marker is missing, it copies the asset out of the APK, unzips it with
 * the map library, deletes the zip and writes the marker. The boolean outcome is wrapped in a
 * ResultNotifier and posted through a main-looper Handler to the listener's
 * onMapTexturesPreparedCustom.
 */
package com.calvaza.android.util.zentatecUtil;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKMaps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZentatecAssetsHandler extends Thread {

    private final Context ctx;
    private final String path;
    private final CustomPrepareMapTextureListener listener;
    private final Handler textureHandler;
    private final String fileName;

    public ZentatecAssetsHandler(Context ctx, String path, String fileName, CustomPrepareMapTextureListener listener) {
        super();
        this.ctx = ctx;
        this.path = path;
        this.fileName = fileName;
        this.listener = listener;
        // Bound to the main looper, so the result reaches the listener on the UI thread whichever
        // thread constructed this object.
        textureHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posted to the main thread by run(); it checks the listener for null again before passing on
     * the stored outcome.
     */
    public class ResultNotifier implements Runnable {

        private final ZentatecAssetsHandler assetsHandler;
        private final boolean isCompleted;

        public ResultNotifier(ZentatecAssetsHandler assetsHandler, boolean isCompleted) {
            this.assetsHandler = assetsHandler;
            this.isCompleted = isCompleted;
        }

        @Override
        public void run() {
            if (assetsHandler.listener != null) {
                assetsHandler.listener.onMapTexturesPreparedCustom(isCompleted);
            }
        }
    }

    /**
     * Returns true both when the marker already exists and when a fresh install finishes, and
     * false on an IOException or a negative unzip result.
     */
    private boolean developMapItems(String path, Context ctx, String fileName) {
        try {
            final File file = new File(path + "/" + ".installed.txt");

            if (!file.exists()) {
                String assetPath = path;
                // fileName is appended directly to assetPath later, so the trailing slash is
                // required; for example "/data/maps" becomes "/data/maps/" and the zip lands at
                // "/data/maps/<fileName>".
                if (!path.endsWith("/")) {
                    assetPath += "/";
                }
                final File rootDir = new File(assetPath);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
            /* copy the asset to an other destination as well */
                final AssetManager assetManager = ctx.getAssets();
                copyAssetFile(assetManager, fileName, assetPath);
            /* uncompress the zip */
                final File zipFile = new File(assetPath + fileName);
                final int result = SKMaps.getInstance().unzipFile(zipFile.getPath(), assetPath);

                // On failure the copied zip stays on disk and no marker is written, so the whole
                // install runs again on the next attempt.
                if (result < 0) {
                    return false;
                }

                // The marker is created last, so an interruption before this point leaves it
                // absent and the install is redone.
                zipFile.delete();
                file.createNewFile();
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The same name is used for the asset inside the APK and for the destination file, and
     * destination must already end in a separator.
     */
    private void copyAssetFile(final AssetManager assetManager, final String fileName, final String destination) throws IOException {
        Utils.copyStream(assetManager.open(fileName), new FileOutputStream(new File(destination + fileName)));
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        boolean isCompleted = developMapItems(path, ctx, fileName);
        // Without a listener nothing is posted and the outcome is dropped.
        if (listener != null) {
            textureHandler.post(new ResultNotifier(this, isCompleted));
        }
    }
}
