/*
 * Builds, uploads and restores backups of saved guides and their images. A backup run writes the
 * JSON text to json.txt in the backup base directory and copies the referenced images into its
 * images subfolder. It then zips both into zipFile.zip under the app root and posts that archive
 * as a multipart form, reading the reply from a response header. A restore run, driven by
 * SynchItemIntoDatabase on a background task, unzips the retrieved archive, moves its images into
 * the custom image folder, reads the JSON and hands the parsed entity to BackupData. The shared
 * instance holds the Context that uploadZippedData reads, which createBackupDir sets.
 */
package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.RetrieveBackupEntity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.response.BackUpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import app.backup2.AppPreferences;
import app.backup2.BackupData;
import lombok.SneakyThrows;

public final class BackupManager {

    /**
     * Created on the first getInstance call and reused afterward by every caller, including the
     * restore task.
     */
    public static BackupManager instance;
    /**
     * When set, the restore task clears it, together with BackupData's downloaded shared item,
     * once unzip, move, read and parse finish without an exception, before the parsed result is
     * checked for null.
     */
    public boolean sharedItemPending;
    /**
     * uploadZippedData builds AppPreferences from this, and createBackupDir is the only method
     * here that assigns it.
     */
    public Context context;
    /**
     * Replaced on each SynchItemIntoDatabase call; the restore task shows it before work and
     * dismisses it afterward.
     */
    public ProgressDialog progressDialog;


    public static BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    /**
     * Stores the context for later uploads, then makes sure the backup folders exist.
     */
    public void createBackupDir(Context context) {
        this.context = context;
        createBackupDirectory();
    }

    /**
     * Creates the base backup folder and its images subfolder when absent; mkdirs results are not
     * checked, so a failure shows up only later as file errors.
     */
    public static void createBackupDirectory() {
        final File baseDir = new File(Utils.BackupBaseDir);
        if (!baseDir.exists())
            baseDir.mkdirs();

        final File imgDir = getImagesDestFolder();
        if (!imgDir.exists())
            imgDir.mkdirs();
    }

    /**
     * Utils.BackupBaseDir is joined to "images" with no separator, so it must already end with one
     * for the folder to sit inside it.
     */
    public static File getImagesDestFolder() {
        return new File(Utils.BackupBaseDir + "images" + File.separator);
    }

    public void copyBackUpItems(String backupData) {
        copyBackupItemInFile(backupData);
    }

    /**
     * Replaces json.txt with the given text plus one line break: the old file is deleted first, so
     * append mode on the new file yields only this content. An IOException is printed and any
     * other throwable is swallowed, so callers get no failure signal.
     */
    public static void copyBackupItemInFile(String jsonData) {
        try {
            final File baseDir = new File(Utils.BackupBaseDir);
            File jsonFile = new File(baseDir + File.separator + "json.txt");
            try {
                jsonFile.delete();
                if (!jsonFile.exists()) {
                    jsonFile.createNewFile();
                }
                FileWriter writer = new FileWriter(jsonFile, true);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(jsonData);
                bufferedWriter.newLine();

                bufferedWriter.flush();
                bufferedWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }
    }

    public boolean createZippedBackUp(boolean isZipDirectory) {
        return zipDirectory(isZipDirectory);
    }

    /**
     * Returns the retrieved cities that match a downloaded guide by location id and carry a newer
     * backup timestamp. Example: local guide id 5 with bk date 100 and server city id 5 with 200
     * yields that city, while 100 on both yields nothing. The break stops at the first retrieved
     * city with a matching id for each guide. If either list is empty, the result is an empty
     * list.
     */
    public List<City> getFilteredItemsForRetrieve(List<City> retrievedItems) {
        List<City> filteredItems = new ArrayList<>();
        List<City> downloadedGuides = BackupData.getInstance().getDownloadedCityGuides();
        Utils.printMsg("retrievedItems.size()=" + retrievedItems.size());
        Utils.printMsg("downloadedGuides.size()=" + downloadedGuides.size());

        if (retrievedItems.size() > 0 && downloadedGuides.size() > 0) {
            for (City downloadedGuide : downloadedGuides) {
                Utils.printMsg("downloadedGuide.getLocationId()=" + downloadedGuide.getLocationId());
                for (City retrievedItem : retrievedItems) {
                    Utils.printMsg("retrievedItems.getLocationId()=" +
                            retrievedItem.getLocationId());
                    if (retrievedItem.getLocationId() == downloadedGuide.getLocationId()) {
                        // Both bk dates must parse as longs, or a NumberFormatException leaves
                        // this method.
                        Utils.printMsg("retrievedItem.getBk_unix_date:"
                                + Long.parseLong(retrievedItem.getBk_unix_date())
                                + " downloadedGuide.getBk_unix_date:" +
                                Long.parseLong(downloadedGuide.getBk_unix_date()));

                        // local guide version is older then server guide version
                        if (Long.parseLong(retrievedItem.getBk_unix_date())
                                > Long.parseLong(downloadedGuide.getBk_unix_date())) {
                            // A size that already carries a KB or MB unit is kept. A bare number
                            // is parsed as a double and formatted by Utils.getFileSize, so a
                            // non-numeric size without those units throws NumberFormatException.
                            if (!retrievedItem.getData_size().contains("KB") &&
                                    !retrievedItem.getData_size().contains("MB")) {
                                String fileSize = Utils.getFileSize(Double.parseDouble(retrievedItem.getData_size()));
                                retrievedItem.setData_size(fileSize);
                            }

                            filteredItems.add(retrievedItem);
                        }

                        break;
                    }
                }
            }
        }
        return filteredItems;
    }

    /**
     * Writes zipFile.zip under the app root, replacing any earlier one, from json.txt alone or
     * from json.txt plus the images folder. A plain file becomes one entry named by its last path
     * segment, and a directory is walked by addDirectoryToZip. Any exception is printed and gives
     * false; otherwise the result is true.
     */
    public static boolean zipDirectory(boolean includeImages) {
        String[] filesToZip;
        if (!includeImages) {
            filesToZip = new String[]{
                    Utils.BackupBaseDir + "json.txt"
            };
        } else {
            filesToZip = new String[]{
                    Utils.BackupBaseDir + "json.txt",
                    Utils.BackupBaseDir + "images"
            };
        }
        try {

            String zipFilePath = Utils.getAppRootFolder() + File.separator + "zipFile.zip";
            //Create a zip file output stream and a zip output stream
            int size;
            byte[] data = new byte[2048];
            File zipFile = new File(zipFilePath);
            FileOutputStream outputStream = new FileOutputStream(zipFile);
            BufferedInputStream bufferedInputStream;
            ZipOutputStream zipOutputStream;
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(outputStream));

            //Go through the input list and see if each entry is a file or a directory
            for (String fileToZip : filesToZip) {
                //extract the file name from the path, to establish the path within the zip file
                String zipPath = fileToZip.substring(fileToZip.lastIndexOf(File.separator) + 1);
                File inputFile = new File(fileToZip);
                if (!inputFile.isDirectory()) {
                    //If it's not a directory, just add the compressed file
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(fileToZip), 2048);
                    ZipEntry entry = new ZipEntry(zipPath);
                    zipOutputStream.putNextEntry(entry);
                    // Each pass reads up to 2048 bytes and writes only the count read, so the last
                    // partial chunk adds no padding.
                    while ((size = bufferedInputStream.read(data, 0, 2048)) != -1) {
                        zipOutputStream.write(data, 0, size);
                    }
                    bufferedInputStream.close();
                } else {
                    // else it is a directory.
                    addDirectoryToZip(inputFile, zipOutputStream);
                }
            }
            // Closing finishes the archive by writing its central directory; without it the zip
            // cannot be read back.
            zipOutputStream.flush();
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds each file under dir, recursing into subfolders, as an entry named from a short tail of
     * its path. dir must be listable, since a null listFiles result is iterated directly.
     * SneakyThrows lets IOException escape without a throws clause.
     */
    @SneakyThrows
    public static void addDirectoryToZip(File dir, ZipOutputStream zos) {
        //This is a recursive method to traverse within a directory structure
        File[] listFiles = dir.listFiles();
        for (File file : listFiles) {
            if (file.isDirectory()) {
                //if found another directory, recurse & add it to zip
                addDirectoryToZip(file, zos);
            } else {
                //else if found a file, add it to the zip under a short relative path
                String path = file.getAbsolutePath();
                //keep the 7 characters before the last separator (e.g. "images/") in the entry name
                int indexPosition = path.lastIndexOf(File.separator) - 7;
                // Example: for /x/backup/images/a.jpg the last separator is at index 16, minus 7
                // gives 9 (the slash before images), and substring(10) gives images/a.jpg.
                String zipPath = path.substring(indexPosition + 1);
                //create a new entry for the relative path
                ZipEntry zipEntry = new ZipEntry(zipPath);
                //putNextEntry the zip entry into the zip file
                zos.putNextEntry(zipEntry);
                //copy the contents of the file to the zip's outputstream
                try (FileInputStream in = new FileInputStream(file)) {
                    // The try-with-resources closes only the file input, so zos stays open for the
                    // next entry.
                    IOUtils.copy(in, zos);
                }
                //close the entry
                zos.closeEntry();
            }
        }
    }


    /**
     * Reads the retrieved JSON file with one read into a buffer sized by available() and decodes
     * it as UTF-8. Any exception is printed and returns null, which prepareJsonObject then turns
     * into a null entity.
     */
    public String readJsonFromBaseAppDirectory() {
        try {
            FileInputStream inputStream = new FileInputStream(new File(Utils.RetrieveJsonFilePath));
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts every entry under destinationDirectory, creating directory entries and writing file
     * entries through extractFile. Each name is checked by resolveEntryPath first, so a path that
     * leaves the destination throws IOException and stops extraction, with earlier entries left on
     * disk. IOExceptions are rethrown to the caller.
     */
    @SneakyThrows
    public void unzipZipFile(String zippedFilePath, String destinationDirectory) {
        FileInputStream fileStream;
        try {
            fileStream = new FileInputStream(zippedFilePath);
            ZipInputStream zipinputstream = new ZipInputStream(fileStream);
            ZipEntry zipentry = null;
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                //create dir if required while unzipping
                String fileName = zipentry.getName();
                fileName = resolveEntryPath(destinationDirectory, fileName).getPath();
                if (zipentry.isDirectory()) {
                    File file = new File(fileName);
                    // mkdir creates only one level; missing parents for files are made by
                    // extractFile with mkdirs.
                    file.mkdir();
                } else {
                    extractFile(zipinputstream, fileName);
                }
                zipinputstream.closeEntry();
            }
            zipinputstream.closeEntry();
            zipinputstream.close();
            fileStream.close();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Canonicalizes the destination and the joined entry path, which resolves .. segments and
     * symbolic links. The target is accepted only if it equals the destination or lies under it.
     * Example: destination /d with entry ../e.txt becomes /e.txt, fails the /d/ prefix test and
     * throws.
     */
    private static File resolveEntryPath(String destinationDirectory, String entryName) throws IOException {
        File base = new File(destinationDirectory + File.separator).getCanonicalFile();
        File target = new File(destinationDirectory + File.separator + entryName).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as /dest2 from passing a startsWith test
        // against /dest.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Extracts a file.
     *
     * @param zipinputstream the {@link ZipInputStream}.
     * @param destFileName   of {@code String} type used to store a value for the
     *                       destination file name.
     * @throws IOException if any I/O error occurs.
     */
    private static void extractFile(ZipInputStream zipinputstream, String destFileName) throws IOException {
        int count = -1;
        File file = new File(destFileName);
        // The path must have a parent part, which the canonical paths from resolveEntryPath have.
        File parentFile = new File(file.getParent());
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        // Overwrites any existing file. Reading stops at the end of the current entry, because
        // ZipInputStream returns -1 there.
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destFileName));
        byte buffer[] = new byte[2048];
        while ((count = zipinputstream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
    }

    /**
     * Moves every direct child of srcDir into destinationDir by rename and keeps the names.
     * Per-file results from renameTo are not checked, so the method returns true unless an
     * exception escapes.
     */
    public boolean moveAllFilesToBaseDir(String srcDir, String destinationDir) {
        File sourceLocation = new File(srcDir);
        File targetLocation = new File(destinationDir);

        if (!targetLocation.exists()) {
            targetLocation.mkdir();
        }
        File[] files = sourceLocation.listFiles();
        if (files != null) {
            for (File file : files) {
                // The path is rebuilt from srcDir and the listed name, and a directory child is
                // moved whole.
                String srcFile = srcDir + File.separator + file.getName();
                File sourceFile = new File(srcFile);
                if (sourceFile.exists()) {
                    String destFile = destinationDir + File.separator + file.getName();
                    file.renameTo(new File(destFile));
                }
            }
        }

        return true;
    }

    /**
     * Gson returns null for a null string and throws JsonSyntaxException for malformed JSON.
     */
    public RetrieveBackupEntity prepareJsonObject(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RetrieveBackupEntity.class);
    }

    /**
     * Runs a restore on an AsyncTask: the dialog appears on the UI thread, and unzip, move, read,
     * parse and insert run in the background. The result text then shows in an alert.
     */
    public void SynchItemIntoDatabase(final Context context, String url) {
        progressDialog = new ProgressDialog(context);

        class RetrieveTask extends AsyncTask<Void, Void, String> {

            @Override
            public void onPreExecute() {
                try {
                    if (!progressDialog.isShowing()) {
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        progressDialog.setMessage(context.getString(R.string.syncing_backup_items));
                    }
                } catch (Throwable e) {
                    // Any failure while showing the dialog, including an OutOfMemoryError, gives a
                    // toast, and the task still runs.
                    Utils.showToast(context, R.string.out_of_memory);
                }
            }

            @Override
            public String doInBackground(Void... voids) {
                try {
                    // unzip backup data file.
                    getInstance().unzipZipFile(Utils.RetrieveItemZipPath,
                            Utils.RetrieveBaseDir);

                    //move all files toward base path
                    getInstance().moveAllFilesToBaseDir(Utils.RetrieveImagePath, Utils.ImagesCustomPath);

                    // json string data.
                    String jsonStr = getInstance().readJsonFromBaseAppDirectory();

                    //After Movement, prepare backup json object to insert into local database
                    RetrieveBackupEntity entities = getInstance().prepareJsonObject(jsonStr);

                    // The pending shared item is dropped as soon as parsing completes, even when
                    // the parsed entity is null.
                    if (BackupManager.this.sharedItemPending) {
                        BackupManager.this.sharedItemPending = false;
                        BackupData.getInstance().setDownloadedSharedItem(null);
                    }

                    // No entities: the unzip or the read failed, and nothing is restored.
                    if (entities != null)
                        BackupData.getInstance().insertBackup(entities);
                    else
                        return "Retrieve failed";

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the steps above, including an IOException rethrown by
                    // unzipZipFile, ends with the failure text.
                    return "Retrieve failed";
                }
                return "Retrieve successful";
            }

            @Override
            public void onPostExecute(String message) {
                Utils.dismissDialog(progressDialog);
                Utils.showAlertDialog(context, message);

            }
        }
        RetrieveTask retrieveTask = new RetrieveTask();
        // AsyncTask.execute must be called on the UI thread; each call creates a new task and a
        // new dialog.
        retrieveTask.execute();
    }

    /**
     * Parses the track sights from the JSON and copies each image from the custom image folder
     * into the backup images folder under the same name, then resizes that folder. Any exception
     * is printed and ends the loop without a rethrow.
     */
    public static void backUpTrackImages(String jsonString) {
        try {
            List<TrackSight> tracksList = BackupData.parseTrackSights(jsonString);
            File imgDir = getImagesDestFolder();
            // Images are copied in list order; a missing image is skipped.
            for (TrackSight sightModel : tracksList) {
                String imageName = sightModel.getImgName();
                File file = new File(Utils.ImagesCustomPath + File.separator + imageName);
                if (file.exists()) {
                    //Copy Sight images to backup directory.
                    if (!imgDir.exists())
                        imgDir.mkdirs();

                    Utils.copyFile(file, new File(imgDir + File.separator + imageName));
                } else
                    continue;

            }
            //Resize images before backup
            File sourceLocation = new File(imgDir + File.separator);
            // Resizing is applied to the whole folder, so images left there by earlier copies are
            // passed in again.
            ImageUtils.checkAndResizeImages(sourceLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one photo into the backup images folder, then resizes that folder; a missing source
     * file is skipped and any exception is printed. Unlike backUpTrackImages, this method does not
     * create the images folder.
     */
    public static void copyPhotoSourceToBackupDirectory(Photo photo) {
        try {
            File sourceDir = new File(Utils.ImagesCustomPath + File.separator);
            File file = new File(sourceDir, photo.getPhoto_file());
            if (file.exists()) {
                //Copy the photo to backup directory.
                File imgDir = getImagesDestFolder();

                Utils.copyFile(file, new File(imgDir + File.separator + photo.getPhoto_file()));

                //Resize photos before sharing.
                File sourceLocation = new File(imgDir.getAbsolutePath());
                ImageUtils.checkAndResizeImages(sourceLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files in the backup images folder and in its subfolders; the folders themselves
     * remain.
     */
    public static void removePhotoFromDir() {
        File sourceDir = new File(getImagesDestFolder().getAbsolutePath());
        traverseAndRemovePhotos(sourceDir);
    }

    //Traverse the directory and delete every file found in it.
    public static void traverseAndRemovePhotos(File root) {
        // A missing root, or one whose listFiles returns null, is left as is.
        if (root.exists()) {
            File[] list = root.listFiles();
            if (list == null) {
                //Do nothing
                return;
            }
            for (File f : list) {
                if (f.isDirectory()) {
                    traverseAndRemovePhotos(f);
                } else {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Posts zipFile.zip as multipart/form-data and returns the BackUpResponse parsed from the X-WS
     * header of an HTTP 200 reply, or null. The parts are file (the zip bytes), do (post_backup or
     * post_share), user_id (for shares only) and sid from AppPreferences. The context field must
     * be set before this call.
     */
    public BackUpResponse uploadZippedData(boolean isBackup, int userId) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The current time in milliseconds serves as the part boundary.
        String boundary =  "" + System.currentTimeMillis();
        URL url;
        HttpURLConnection conn = null;

        try {
            String zipFilePath = Utils.getAppRootFolder() + File.separator + "zipFile.zip";
            // A missing zip throws here, before any connection opens, so conn stays null and the
            // method returns null.
            FileInputStream fileInputStream = new FileInputStream(new File(zipFilePath));
            url = new URL("https://sync.example/inapp/index.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(true);
            try {
                conn.setRequestMethod("POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("User-Agent",
                    System.getProperty("http.agent"));

            DataOutputStream outputStream = new DataOutputStream(
                    conn.getOutputStream());

            outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
            outputStream
                    .writeBytes("Content-Disposition: form-data; name=\"file\";"
                            + "filename=\"BackUpData.zip\"" + lineEnd);
            outputStream.writeBytes("Content-Type: application/zip" + lineEnd + lineEnd);

            outputStream.write(readBytes());

            outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
            // Each field header is followed by a blank line, formed by the lineEnd placed before
            // the value, and then the value.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"do\";" + lineEnd);
            if (isBackup) {
                outputStream.writeBytes(lineEnd + "post_backup");
                outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
            } else {
                outputStream.writeBytes(lineEnd + "post_share");
                //post user id

                outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\";" + lineEnd);
                outputStream.writeBytes(lineEnd + userId);
            }
            //put the sid always.
            outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"sid\";" + lineEnd);
            outputStream.writeBytes(lineEnd + new AppPreferences(context).getPersistSid());

            outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
            // The send time is stored once the body is written, before the reply is read.
            new AppPreferences(context).persistSidTime();

            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (conn == null) {
            return null;
        }
        try {
            // getResponseCode completes the request; a status other than 200 or a missing X-WS
            // header gives null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final String headerField = conn.getHeaderField("X-WS");
                Utils.printMsg("uploadZippedData():" + headerField);
                if (headerField != null) {
                    Gson gson = new Gson();
                    return gson.fromJson(headerField, BackUpResponse.class);
                }
            }
        } catch (IOException e) {
            Log.e("Debug", "error: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Read zip file data
     */
    public byte[] readBytes() {
        byte[] zipData = null;
        File zippedFile = new File(Utils.getAppRootFolder() + File.separator + "zipFile.zip");
        // The buffer is sized from the file length cast to int and filled by one read. A missing
        // file has length 0, which gives an empty array. On a read failure the buffer is returned
        // anyway, possibly only partly filled.
        zipData = new byte[(int) zippedFile.length()];
        try {
            FileInputStream inputStream = new FileInputStream(zippedFile);
            inputStream.read(zipData);
            inputStream.close();
        } catch (Exception e) {
            //Catch File not found exception.
            e.printStackTrace();
        }
        return zipData;
    }

}
