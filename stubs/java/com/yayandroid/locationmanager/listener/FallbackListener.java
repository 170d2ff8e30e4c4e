// Stand-in for the location library's FallbackListener (com.yayandroid:LocationManager): told when
// the library gives up on Play services for the framework providers. The stand-in never uses Play
// services, so it has nothing to fall back from and never calls it.

package com.yayandroid.locationmanager.listener;

public interface FallbackListener {

    void onFallback();
}
