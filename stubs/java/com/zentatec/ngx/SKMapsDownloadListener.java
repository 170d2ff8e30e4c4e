// Stand-in for the map SDK's SKMapsDownloadListener (the native renderer can't run here).

package com.zentatec.ngx;

public interface SKMapsDownloadListener {

    void onDownloading();

    void onDownloadFailed();

    void onDownloadFinished();
}
