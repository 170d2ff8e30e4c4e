// Stand-in for the map SDK's SKNavigationState (the native renderer can't run here); the app only
// passes it through.

package com.zentatec.ngx.navigation;

public class SKNavigationState {

    public enum SKStreetType {
    }
}
