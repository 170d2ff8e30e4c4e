// Stand-in for the map SDK's SKAnnotationView (the native renderer can't run here): the view an
// annotation is drawn with.

package com.zentatec.ngx.map;

import android.view.View;

public class SKAnnotationView {

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
