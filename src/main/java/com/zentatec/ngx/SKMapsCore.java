package com.zentatec.ngx;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;

/**
 * Core class Contains the methods for initialization the library and for
 * setting/getting developer key
 */
class SKMapsCore {

    static {
        // Loading the native library in the static initializer ensures it is in place before any
        // native method of this class can run.
        System.loadLibrary("ngnative");
    }

    /**
     * Held as a soft reference, so this object does not keep the listener alive. Once the
     * reference is cleared, getDownloadListener returns null and download callbacks are dropped.
     */
    public SoftReference<SKMapsDownloadListener> downloadListener;

    private Handler mainHandler;

    public SKMapsCore() {
        // Bound to the main looper, so listener callbacks always run on the main thread, whatever
        // thread downloadcallback is called on.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null both when no listener was ever set and when the soft reference has been
     * cleared.
     */
    public final SKMapsDownloadListener getDownloadListener() {
        if (this.downloadListener != null) {
            return this.downloadListener.get();
        }

        return null;
    }

    /**
     * Stop service, cleanup libraries etc
     */
    public native boolean finalizelibrary();

    /**
     * Gets developer's key.
     */
    public native String getdeveloperkey();

    /**
     * Registers core dump.
     */
    private native void registercoredump(String corepath);

    /**
     * Sets the developer key
     *
     * @param key developer key
     */
    private native void setdeveloperkey(String key);

    /**
     * Gets the Revision Version number
     */
    private native int revisionnumber();

    /**
     * Does the actual calling of the corresponding native method
     *
     * @param key
     */
    public final void applyDeveloperKey(final String key) {
        // A null key fails here in Java with a NullPointerException and never reaches the native
        // setter.
        if (key == null) {
            throw new NullPointerException("Invalid parameter");
        }
        setdeveloperkey(key);
    }

    /**
     * set the proxy
     *
     * @param type
     * @param host
     * @param user
     * @param port
     * @param proxyUseSSL
     * @param password
     * @param domain
     * @return
     */
    public final boolean configureProxy(final int type, final String host,
                                        final String user, final int port, final boolean proxyUseSSL, final String password,
                                        final String domain) {
        return setproxy(type, host, user, port, proxyUseSSL, password, domain);
    }

    /**
     * Sets the request parameters.
     *
     * @param keys   the keys of the request
     * @param values the values of the request
     */
    public native void setrequestparameters(String[] keys, String[] values);

    /**
     * Should be called to initialize the lib
     */
    // @formatter:off
    public native void init(String resourcePath, String myPath, String mapsPath,
                            String lan, String aPIKey, String tmpPath, String Exman,
                            String ServerChk, String DeveloperKey, float xhr, int xdpi,
                            int xw, boolean RetinaDisplay, int disciernahayn, boolean onlineMap,
                            int CacheSize, String language, int unit, String proxyUrl, int proxyPort,
                            int proxyProtocol, int osm, String mapServer, boolean enableScoutOnLowBaterry,
                            String instance, int maxElevationLevel, String mapID, String depthMapServer,
                            String terrainIncludePathes, String ATR, String Tr);
    // @formatter:on

    /**
     * Sets the cache limit.
     *
     * @param cacheSize details for cache requested size
     * @return true if the cache was set successfully or false otherwise
     */
    public native boolean setcachelimit(long cacheSize);

    public native void setonline(boolean onlineMap);

    public native boolean getonline();

    private native boolean setproxy(int type, String host,
                                   String user, int port, boolean proxyUseSSL,
                                   String password, String domain);

    /**
     * Initialize the advisor
     *
     * @param instance
     * @param download
     * @param developerKey
     * @param deviceid
     * @param aPIKey
     */
    public native void initadvisor(String instance, String download,
                                   String developerKey, int deviceid, String aPIKey);

    public native void initfcd(String serverUrl, String serverUrlKey,
                               String currentVersion, String language, String myPath, String route_request,
                               String hw_proxy, String aPIKey, String simkey, int protocal, String User_Agent,
                               String Proxy_name, String Proxy_port);

    /**
     * Initialize the library in map only mode
     */
    public native void initmaponly(String objName, String myPath, String mapsPath,
                                   String lan, String fontPath, String aPIKey, String Exman, String ServerChk,
                                   String DeveloperKey, float xhr, int xdpi, int xw, boolean RetinaDisplay, int disciernahayn,
                                   boolean onlineMap, int CacheSize, String mapServer, int osm, String unit,
                                   int proxyPort, int maxZoom, int proxyProtocol, String depthMapServer,
                                   boolean enableScoutOnLowBaterry, String ATR, int maxElevationLevel);

    /**
     * Unzip the map
     *
     * @param myPath
     * @param resourcePath
     * @return
     */
    public native int unzipfile(String myPath, String resourcePath);

    /**
     * Set the call backs
     *
     * @param downloadDirectory
     * @param downloadInstance
     * @return
     */
    public native int setdownloadcallbacks(String downloadDirectory,
                                           String downloadInstance);

    /**
     * Update the map version
     *
     * @param newMapVersion
     * @return
     */
    public native boolean updatemapversion(int newMapVersion);

    /**
     * Enables or disables FCD
     *
     * @param enable
     * @return
     */
    public native boolean enablefcd(boolean enable);

    /**
     * Enables proxy connection
     *
     * @param protocol     proxy protocol
     * @param enableProxy specifies if the proxy should be enabled
     * @return true if the proxy connection was set successfully or false otherwise
     */
    public native boolean enableproxy(int protocol, boolean enableProxy);

    /**
     * Callback for the download progress
     */
    private void downloadcallback(boolean status, boolean onTrigger) {
        // With no listener there is nothing to notify, so no task is posted.
        if (getDownloadListener() == null) {
            return;
        }
        // The anonymous Runnable can only capture final locals, hence these copies.
        final boolean finalOnTrigger = onTrigger;
        final boolean finalStatus = status;
        final SKMapsCore core = this;

        // The listener is read again inside run(), after the post; cleared by then, the callback
        // is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SKMapsDownloadListener listener = core.getDownloadListener();
                if (listener == null) {
                    return;
                }
                // Mapping: status true and onTrigger true calls onDownloading; status true and
                // onTrigger false calls onDownloadFailed; status false calls onDownloadFinished.
                if (finalStatus) {
                    if (finalOnTrigger) {
                        listener.onDownloading();
                    } else {
                        listener.onDownloadFailed();
                    }
                } else {
                    listener.onDownloadFinished();
                }
            }
        });

    }


    public native void setneedonlineconnectiondelay(int suspendtimeout);

}
