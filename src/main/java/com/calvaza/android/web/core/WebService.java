/*
 * Holds one shared OkHttp client and the target URL, exposed through a static instance that
 * `getInstance` re-targets and `resetInstance` discards. `webRequest` turns a parameter map into a
 * form POST, which `webExecHttp` either executes synchronously or enqueues with a callback. The
 * service's JSON status arrives in the `X-WS` header; `getStrHttpResponseChecked` uses it to
 * return either the body text or the "msg" field. `saveStreamToRetrieveDir` empties the retrieve
 * directory and rewrites an incoming zip stream entry by entry into a zip file at the retrieve
 * item path.
 */
package com.calvaza.android.web.core;

import com.calvaza.android.util.Utils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class WebService {

    private String webUrl;
    /**
     * Returned by every `getInstance` call until `resetInstance` sets it back to null.
     */
    private static WebService webService;
    private final OkHttpClient client;

    public WebService(String url) {
        this.webUrl = url;
        client = new OkHttpClient.Builder().build();
    }

    /**
     * Appends '\n' after every line read, so the result always ends with a newline when the input
     * is non-empty. On an `IOException` it returns what was read so far; the stream is closed in
     * `finally` either way.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * An existing instance keeps its client and only has its URL replaced, so the last URL set
     * applies to every later request through it.
     */
    public static WebService getInstance(String url) {
        if (webService == null) {
            webService = new WebService(url);
        } else {
            webService.webUrl = url;
        }
        return webService;
    }

    public static void resetInstance() {
        webService = null;
    }

    /**
     * Returns true only when `in` is non-null and the copy finishes without an exception. Entries
     * keep their names, and their bytes are copied in 1024-byte chunks.
     */
    public static boolean saveStreamToRetrieveDir(InputStream in) {
        boolean saved = false;
        File baseDir = new File(Utils.RetrieveBaseDir);
        File file = new File(Utils.RetrieveItemZipPath);

        try {
            if (!baseDir.exists()) {
                baseDir.mkdirs();
                baseDir.createNewFile();
            } else {
                // An existing directory is emptied, deleted and recreated, so nothing from an
                // earlier save remains.
                Utils.clearDirectory(baseDir);
                baseDir.delete();
                baseDir.mkdirs();
            }

            if (in != null) {
                ZipInputStream zipIn = new ZipInputStream(in);
                FileOutputStream fos = new FileOutputStream(file);
                ZipOutputStream zos = new ZipOutputStream(fos);
                ZipEntry entry;
                while ((entry = zipIn.getNextEntry()) != null) {
                    zos.putNextEntry(new ZipEntry(entry.getName()));
                    byte[] bytes = new byte[1024];
                    int length;
                    // `read` returns -1 at the end of the current entry, which ends this loop and
                    // moves to the next entry.
                    while ((length = zipIn.read(bytes)) >= 0) {
                        zos.write(bytes, 0, length);
                    }
                }
                zos.close();
                zipIn.close();
                saved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Both the "status" and "msg" keys must be present, otherwise `getString` throws and the
     * result is "". For example, header {"status":"0","msg":"x"} gives "x", while status "1" gives
     * the body text.
     */
    public String getStrHttpResponseChecked(String wsResponse, Response response) {
        String resp = "";

        if (response != null && wsResponse != null) {
            try {
                JSONObject jsonObj = new JSONObject(wsResponse);
                String wsSt = jsonObj.getString("status");
                String wsMsg = jsonObj.getString("msg");
                if (wsSt.equals("1")) {
                    resp = convertStreamToString(response.body().byteStream());
                } else {
                    resp = wsMsg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resp;
    }

    public String getStrWsHeaderResponse(Response response) {
        String wsResponse = null;

        if (response != null) {
            try {
                // A missing header makes `trim` throw; the catch leaves the result null.
                wsResponse = response.header("X-WS").trim();
                Utils.printMsg("HTTP@W GOT-- wsResponse: " + wsResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return wsResponse;
    }

    /**
     * Asynchronous form of the call; OkHttp invokes `callback` on its own thread, not the UI
     * thread.
     */
    public void webExecHttp(HashMap<String, Object> params, Callback callback) {
        client.newCall(webRequest(params)).enqueue(callback);
    }

    public Request webRequest(HashMap<String, Object> params) {
        final FormBody.Builder body = new FormBody.Builder();

        // Null values are skipped; every other value is sent as its `toString()`.
        for (String key : params.keySet()) {
            Object value = params.get(key);

            if (value != null) {
                body.add(key, value.toString());
            }
        }

        return new Request.Builder()
                .url(webUrl)
                .post(body.build())
                .addHeader("User-Agent", System.getProperty("http.agent"))
                .build();
    }

    /**
     * Blocks until the response arrives and throws `IOException` on network failure.
     */
    public Response webExecHttp(HashMap<String, Object> params) throws IOException {
        return client.newCall(webRequest(params)).execute();
    }

}
