/*
 * Process-wide singleton that builds requests for one web endpoint and hands them to HttpTaskForWS
 * with a caller-chosen id. Most methods first call getSid, which reloads the persisted session id
 * into the shared field sessId. They then fill a map with a "do" action plus fields and send it as
 * a POST. authenticateWS is the exception: it skips the session id and sends device identity
 * instead. Backup upload goes separately through postData, which writes a hand-built multipart
 * body over HttpURLConnection on an AsyncTask and logs the server's reply.
 */
package com.calvaza.android.web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.calvaza.android.util.Utils;
import com.calvaza.android.web.core.HttpTaskForWS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.backup2.AppPreferences;

public class WebManager {

    /**
     * Sent as "app_id" in the auth request.
     */
    public static final int APP_ID = 4;

    private static WebManager singleInstance;
    /**
     * Overwritten by every getSid call, so it holds whatever was read most recently, or null after
     * a call with a null context.
     */
    public String sessId;

    public static String getDeviceId(final Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Example: manufacturer "Maker" and model "M1" give "Maker M1"; if the user-set device name is
     * "Phone", the result is "Phone / Maker M1". When the lookup throws, the trace is printed and
     * the plain form is kept.
     */
    public static String getDeviceName(final Context context, final boolean preferUserName) {
        String retStr = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        if (preferUserName) {
            try {
                retStr = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) + " / " + retStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }

    /**
     * Created lazily on the first call, after which every caller shares the one sessId field.
     */
    public static WebManager getInstance() {
        if (singleInstance == null) {
            singleInstance = new WebManager();
        }
        return singleInstance;
    }

    /**
     * login and password must be non-null, because equals is called on them. An empty value or a
     * null context returns with no request sent, and cache is passed through as the task's last
     * constructor argument.
     */
    public void accountLogin(final Context context, final String login, final String password, final int id, final boolean cache) {
        final HttpTaskForWS task;
        final HashMap<String, Object> params;
        if (login.equals("") || password.equals("") || !getSid(context)) {
            return;
        }
        params = new HashMap<String, Object>();
        params.put("do", "acc_login");
        params.put("user_email", login);
        params.put("user_password", password);
        params.put("sid", sessId);
        task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id, cache);
        task.setPost(true);
        task.execute(params);
    }

    /**
     * Uses the five-argument HttpTaskForWS constructor, unlike most other calls here, which pass
     * an explicit boolean.
     */
    public void accountLogout(final Context context, final int id) {
        final HttpTaskForWS task;
        final HashMap<String, Object> params;
        if (!getSid(context)) {
            return;
        }
        params = new HashMap<String, Object>();
        params.put("do", "acc_logout");
        params.put("sid", sessId);
        task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id);
        task.setPost(true);
        task.execute(params);
    }

    public void accountRecovery(final Context context, final String email, final int id) {
        final HttpTaskForWS task;
        final HashMap<String, Object> params;
        if (!getSid(context)) {
            return;
        }
        params = new HashMap<String, Object>();
        params.put("do", "acc_recovery");
        params.put("user_email", email);
        params.put("sid", sessId);
        task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id, false);
        task.execute(params);
        task.setPost(true);
    }

    /**
     * userName is sent under "screen_name", and fName and lName as "first_name" and "last_name".
     */
    public void accountRegister(final Context context, final String email, final String password, String userName, final String fName, final String lName, final int id) {
        final HttpTaskForWS task;
        final HashMap<String, Object> params;
        if (!getSid(context)) {
            return;
        }
        params = new HashMap<String, Object>();
        params.put("do", "acc_register");
        params.put("user_email", email);
        params.put("user_password", password);
        params.put("screen_name", userName);
        params.put("first_name", fName);
        params.put("last_name", lName);
        params.put("sid", sessId);
        task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id);
        task.setPost(true);
        task.execute(params);
    }

    /**
     * Needs no session id. It sends the device id, the device name including the user-set name,
     * the version "2.8", "nums" = 1 and APP_ID, and showDialog goes to the task.
     */
    public void authenticateWS(final Context context, final int id, final boolean showDialog) {
        if (context == null) {
            return;
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("do", "auth");
        params.put("key", "YOUR_API_KEY");
        params.put("dev_id", getDeviceId(context));
        params.put("dev_name", getDeviceName(context, true));
        params.put("v", "2.8");
        params.put("nums", 1);
        params.put("app_id", APP_ID);
        final HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id, showDialog);
        task.execute(params);
        task.setPost(true);
    }

    /**
     * type is put as an Integer, and the third constructor argument is "" rather than the null the
     * account calls use.
     */
    public void getBackupList(final Context context, final int id, final int type, boolean showDialog) {
        final HashMap<String, Object> params;
        if (!getSid(context)) {
            return;
        }
        params = new HashMap<String, Object>();
        params.put("do", "get_backup_list");
        params.put("backup_type", type);
        params.put("sid", sessId);
        final HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", "", null, id, showDialog);
        task.setPost(true);
        task.execute(params);
    }

    public void getBackupZip(final Context context, final int id, final int type, final StringBuilder cityIds, boolean showDialog) {
        final HashMap<String, Object> params;
        if (!getSid(context)) {
            return;
        }
        params = new HashMap();
        params.put("do", "get_backup");
        // The backup type is sent as a String here, so type 3 becomes "3".
        params.put("backup_type", new StringBuilder().append(type).toString());
        params.put("sid", sessId);
        // The StringBuilder itself is stored as the value; how it is serialized depends on
        // HttpTaskForWS.
        params.put("city_ids", cityIds);
        final HttpTaskForWS task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", "", null, id, showDialog);
        task.setPost(true);
        task.execute(params);
    }

    /**
     * Returns true for any non-null context, even if the stored session id is null or empty, so
     * callers gate only on the context.
     */
    public boolean getSid(final Context context) {
        if (context != null) {
            sessId = new AppPreferences(context).getPersistSid();
            return true;
        }
        sessId = null;
        return false;
    }

    public void likeSight(final Context context, final int sightId, final int id) {
        final HashMap<String, Object> params;
        final HttpTaskForWS task;
        if (!getSid(context)) {
            return;
        }
        params = new HashMap();
        params.put("do", "post_sight_vote");
        final StringBuilder sb = new StringBuilder().append("guide_arr[");
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(sightId);
        // The key takes the form guide_arr[id]; for example, sightId 42 gives "guide_arr[42]" with
        // the value "1".
        params.put(sb.append(sb2.append("]").toString()).toString(), "1");
        params.put("sid", sessId);
        task = new HttpTaskForWS(context, "https://www.tourguide.example/inapp/index.php", null, null, id, false);
        task.execute(params);
        task.setPost(true);
    }

    public void likeTour(final Context ctx, final int tourId, final int id, final String oldOrNew) {
        final HashMap<String, Object> params;
        final HttpTaskForWS task;
        if (!getSid(ctx)) {
            return;
        }
        params = new HashMap();
        params.put("do", "post_vote");
        final StringBuilder sb = new StringBuilder().append("guide_arr[");
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(tourId);
        // Same key form as likeSight, but the value is the caller's oldOrNew string; tourId 7
        // gives "guide_arr[7]".
        params.put(sb.append(sb2.append("]").toString()).toString(), oldOrNew);
        params.put("sid", sessId);
        task = new HttpTaskForWS(ctx, "https://www.tourguide.example/inapp/index.php", null, null, id, false);
        task.execute(params);
        task.setPost(true);
    }

    /**
     * Returns at once. The upload runs on an AsyncTask thread, and the session id is passed in
     * rather than read from sessId.
     */
    public void postData(final String sid) {
        class BackupUploadTask extends AsyncTask<Void, Void, Void> {
            BackupUploadTask() {
            }

            @Override
            public Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                DataOutputStream outputStream = null;
                try {
                    // This stream is never read; opening it fails first if the zip is absent, and
                    // the body bytes come from readBytes.
                    FileInputStream fileInputStream = new FileInputStream(new File(new StringBuilder().append(Utils.getAppRootFolder()).append(File.separator).append("zipFile.zip").toString()));
                    URL url = new URL("https://www.tourguide.example/inapp/index.php");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    try {
                        connection.setRequestMethod("POST");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    // The header boundary is the bare token, and every delimiter line written into
                    // the body prefixes it with two extra dashes, as multipart framing requires.
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=---------------------------10102754414578508781458777923");
                    outputStream = new DataOutputStream(connection.getOutputStream());
                    // Each part is written as a delimiter, a Content-Disposition header, a blank
                    // line and then the value: first the zip as "file", then "do" = "post_backup",
                    // then "sid".
                    outputStream.writeBytes("\r\n-----------------------------10102754414578508781458777923\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"BackUpData.zip\"\r\n");
                    outputStream.writeBytes("Content-Type: application/zip\r\n\r\n");
                    outputStream.write(WebManager.this.readBytes());
                    outputStream.writeBytes("\r\n-----------------------------10102754414578508781458777923\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"do\";\r\n");
                    outputStream.writeBytes("\r\npost_backup");
                    outputStream.writeBytes("\r\n-----------------------------10102754414578508781458777923\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"sid\";\r\n");
                    outputStream.writeBytes(new StringBuilder().append("\r\n").append(sid).toString());
                    outputStream.writeBytes("\r\n-----------------------------10102754414578508781458777923\r\n");
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // the upload could not even open a connection (e.g. missing backup file)
                if (connection == null) {
                    return null;
                }
                try {
                    // Each response line is logged at error level under the "Debug" tag until
                    // readLine returns null at end of stream.
                    DataInputStream inputStream = new DataInputStream(connection.getInputStream());
                    while (true) {
                        String line = inputStream.readLine();
                        if (line == null) {
                            inputStream.close();
                            return null;
                        }
                        Log.e("Debug", new StringBuilder().append("Server Response ").append(line).toString());
                    }
                } catch (IOException ioex) {
                    Log.e("Debug", new StringBuilder().append("error: ").append(ioex.getMessage()).toString(), ioex);
                    return null;
                }
            }
        }
        new BackupUploadTask().execute();
    }

    public byte[] readBytes() {
        File file = new File(new StringBuilder().append(Utils.getAppRootFolder()).append(File.separator).append("zipFile.zip").toString());
        // The buffer is sized from the file length, so a missing file yields a zero-length array,
        // since length() returns 0 and the failed open is caught.
        byte[] buffer = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // A single read call fills the buffer, and any exception is printed with the buffer
            // returned as it stands.
            fileInputStream.read(buffer);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Sends the backup zip through postData with the freshly loaded session id. Because postData
     * returns before the upload finishes, "Done..." appears right after "Uploading...".
     */
    public void uploadPhotos(final Context context, final int id) {
        if (!getSid(context)) {
            return;
        }
        Utils.showToast(context, "Uploading...");
        postData(sessId);
        Utils.showToast(context, "Done...");
    }
}
