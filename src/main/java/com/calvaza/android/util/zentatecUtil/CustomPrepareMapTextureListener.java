package com.calvaza.android.util.zentatecUtil;

/**
 * Told by ZentatecAssetsHandler, on the main thread, whether the map resources were unpacked.
 */
public interface CustomPrepareMapTextureListener {

    /**
     * Called on the main thread, so listeners may update views directly.
     */
    void onMapTexturesPreparedCustom(boolean completed);
}
