// Stand-in for the map SDK's SKAnimationSettings (the native renderer can't run here): the
// animation types of SKMapSurfaceView.addAnnotation.

package com.zentatec.ngx.map;

public class SKAnimationSettings {

    public static final int ANIMATION_NONE = 0;

    public static final int ANIMATION_PULSE_CCP = 1;
}
