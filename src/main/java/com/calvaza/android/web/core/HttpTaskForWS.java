/*
 * Runs one form POST to the web service off the calling thread and passes the resulting string to
 * the owning activity's `processResponse` together with `requestCode`. `execute` drives a fixed
 * sequence: it posts `onPreExecute` to the UI thread, then runs `doInBackground` on a new
 * single-thread executor and blocks the caller until that finishes, then posts `onPostExecute`.
 * `requestCode` decides how `doInBackground` reads the reply: the JSON in the `X-WS` header alone,
 * the body checked against that header's status, or a zip body saved to disk. The progress dialog
 * stays hidden when `backGround` is set. `closeDialogRunnable` dismisses it after a result and
 * also on failure, when a toast is shown and the shared `WebService` is dropped.
 */
package com.calvaza.android.web.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.BackupActivity;
import com.calvaza.android.account.LoginActivity;
import com.calvaza.android.account.RegisterActivity;
import com.calvaza.android.account.RetrieveActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.util.Utils;

import app.backup2.AppPreferences;

import okhttp3.Response;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Performs a HTTP call to the web service on a background thread and hands the result to the calling activity.
 */
public class HttpTaskForWS {

    /**
     * Cast from the constructor's `Context`, so a non-Activity context throws `ClassCastException`
     * at construction. Also used for UI-thread posting, the dialog, and choosing the callback in
     * `onPostExecute`.
     */
    public Activity ctx;
    public String reqUrl;
    public String message = "Loading...";
    public ProgressDialog pdialog;
    /**
     * When true, the dialog is neither shown nor dismissed.
     */
    private boolean backGround;
    /**
     * When false, `doInBackground` sends nothing and returns null.
     */
    private boolean isPost = true;
    /**
     * Chooses the response handling in `doInBackground` and is passed back to `processResponse`.
     */
    private int requestCode = 0;
    public Fragment fragment;
    /**
     * Shared by `onPostExecute`, which schedules it with a delay, and `onFailNotification`, which
     * runs it immediately on the UI thread.
     */
    public Runnable closeDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!backGround) {
                    Utils.printMsg("HTTP@W closing dialog");
                    Utils.dismissDialog(pdialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes `backGround` as false, so this form shows the progress dialog.
     */
    public HttpTaskForWS(Context ctx, String reqUrl, String message, String errorMessage, int requestCode) {
        this(ctx, reqUrl, message, errorMessage, requestCode, false);
    }

    public HttpTaskForWS(Context ctx, String reqUrl, String message, String errorMessage, int requestCode, boolean backGround) {
        this.ctx = (Activity) ctx;
        this.reqUrl = reqUrl;
        this.backGround = backGround;
        this.requestCode = requestCode;
    }

    /**
     * Points the shared `WebService` at `reqUrl` and sends `params` synchronously. Any exception,
     * including one from the request itself, is reported through `onFailNotification`, and the
     * method then returns null.
     */
    public String doInBackground(HashMap<String, Object> params) {

        Utils.printMsg("HTTP@W SEND-- requestCode: " + requestCode
                + " params: " + params.toString() + " ctx: " + ctx.getClass().getName());

        try {
            WebService service = WebService.getInstance(reqUrl);

            if (isPost) {
                // These requests only need the status carried in the X-WS header
                if (requestCode == 10 || requestCode == 20
                        || requestCode == 22 || requestCode == 21
                        || requestCode == 23 || requestCode == 24
                        || requestCode == 13 || requestCode == 50) {
                    Utils.printMsg("HTTP@W HTTP RESP(1)");
                    Response response = service.webExecHttp(params);
                    // Only the trimmed header JSON is returned; the body is not read.
                    return service.getStrWsHeaderResponse(response);
                } else if (requestCode == 11) {
                    Utils.printMsg("HTTP@W HTTP RESP(5)");
                    Response response = service.webExecHttp(params);
                    String wsResponse = service.getStrWsHeaderResponse(response);
                    String resp = null;
                    try {
                        JSONObject jsonObj = new JSONObject(wsResponse);
                        String wsSt = jsonObj.getString("status");
                        // Status "1" returns the body text, status "2" returns the header JSON
                        // itself, and any other status leaves `resp` null.
                        if (wsSt.equals("1")) {
                            resp = service.getStrHttpResponseChecked(wsResponse, response);
                        } else if (wsSt.equals("2")) {
                            resp = wsResponse;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailNotification(e.toString());
                    }
                    return resp;
                } else if (requestCode == 41 || requestCode == 12) {
                    // The response body is a zip archive that is stored in the retrieve directory
                    Utils.printMsg("HTTP@W HTTP RESP(2)");
                    Response response = service.webExecHttp(params);
                    String wsResponse = service.getStrWsHeaderResponse(response);
                    String resp = null;
                    try {
                        JSONObject jsonObj = new JSONObject(wsResponse);
                        String wsSt = jsonObj.getString("status");
                        if (wsSt.equals("1")) {
                            // The body is saved only on status "1", but the header JSON is
                            // returned whatever the status, so the activity has to check the
                            // status itself.
                            WebService.saveStreamToRetrieveDir(response.body().byteStream());
                        }
                        resp = wsResponse;
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailNotification(e.toString());
                    }
                    return resp;
                } else {
                    Utils.printMsg("HTTP@W HTTP RESP(3)");
                    Response response = service.webExecHttp(params);
                    String wsResponse = service.getStrWsHeaderResponse(response);
                    // Gives the body text on status "1", the header's "msg" otherwise, and "" if
                    // the header is absent or unparsable.
                    return service.getStrHttpResponseChecked(wsResponse, response);
                }
            } else {
                Utils.printMsg("HTTP@W HTTP RESP(4)");
            }
        } catch (Exception e) {
            Utils.printMsg("HTTP@W FAIL-- requestCode: " + requestCode
                    + " params: " + params.toString() + " ctx: " + ctx.getClass().getName());
            e.printStackTrace();
            onFailNotification(e.toString());
        }
        // Reached when `isPost` is false or an exception was caught above.
        return null;
    }

    public void execute(final HashMap<String, Object> data) {

        Utils.printMsg("HTTP@W START-- requestCode: " + requestCode);

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });

        final CountDownLatch latch = new CountDownLatch(1);

        // A one-element array lets the worker Runnable hand back its result, because captured
        // locals must be effectively final.
        final String[] response = new String[1];

        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    response[0] = doInBackground(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailNotification(e.toString());
                }
                // Counted down after the catch, so `await` returns even if `doInBackground`
                // throws.
                latch.countDown();
            }
        });

        try {
            // Blocks the calling thread until the worker finishes.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
            onFailNotification(e.toString());
        }

        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs even after a failure, then with a null result, so activities must handle
                // null.
                onPostExecute(response[0]);
            }
        });

        Utils.printMsg("HTTP@W END-- requestCode: " + requestCode);
    }

    public boolean isPost() {
        return isPost;
    }

    /**
     * May be called from the worker thread, hence the UI work is posted. Resetting the singleton
     * makes the next `getInstance` build a fresh client.
     */
    public void onFailNotification(String reason) {
        try {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeDialogRunnable.run();
                    WebService.resetInstance();
                    Utils.showToast(ctx, "Connection failed.");
                }
            });
            Utils.printMsg("WS failed: " + reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPostExecute(String result) {

        Utils.printMsg("HTTP@W GOT-- requestCode: " + requestCode + " result: "
                + result + " ctx: " + ctx.getClass().getName());

        // The dismissal is delayed by 1500 ms; with `backGround` set the runnable does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(closeDialogRunnable, 1500);

        if (result != null) {
            // Only a non-null result updates the stored session time.
            new AppPreferences(ctx).persistSidTime();
        }

        // Activities not listed here get no callback.
        if (ctx instanceof MainActivity) {
            ((MainActivity) ctx).processResponse(result, requestCode);
        } else if (ctx instanceof LoginActivity) {
            ((LoginActivity) ctx).processResponse(result, requestCode);
        } else if (ctx instanceof RegisterActivity) {
            ((RegisterActivity) ctx).processResponse(result, requestCode);
        } else if (ctx instanceof AccountActivity) {
            ((AccountActivity) ctx).processResponse(result, requestCode);
        } else if (ctx instanceof BackupActivity) {
            ((BackupActivity) ctx).processResponse(result, requestCode);
        } else if (ctx instanceof RetrieveActivity) {
            ((RetrieveActivity) ctx).processResponse(result, requestCode);
        }
    }

    public void onPreExecute() {
        try {
            if (!backGround) {
                // The dialog is reused across calls on the same task, and the `isShowing` check
                // keeps repeated calls from showing it again.
                if (pdialog == null) {
                    pdialog = new ProgressDialog(ctx);
                }
                if (!pdialog.isShowing()) {
                    pdialog.setIndeterminate(true);
                    pdialog.setMessage(message);
                    pdialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallBackFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Takes effect only if called before `execute`.
     */
    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }


}
