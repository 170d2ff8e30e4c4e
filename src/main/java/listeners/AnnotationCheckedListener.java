package listeners;

import android.widget.CompoundButton;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

/**
 * Check box of a marker's bubble: adds the sight to the walk or takes it out, and redraws the
 * marker.
 */
public final class AnnotationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CWSelectAttractionsActivity activity;
    public final CustomAnnotation annotation;

    public AnnotationCheckedListener(CWSelectAttractionsActivity activity, CustomAnnotation annotation) {
        this.activity = activity;
        this.annotation = annotation;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The selection changes first, because the icon is chosen from it.
        SightCheckedListener.selectSight(annotation.entity, checked);
        activity.setAnnotationIcon(annotation);
        // setAnnotationIcon only changes the annotation, and the map shows the change after
        // updateAnnotation.
        activity.mapSurfaceView.updateAnnotation(annotation);
    }
}
