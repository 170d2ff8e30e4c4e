/*
 * Binds each CityCatalog in the list to one row of the given layout, filling that row's appName
 * and appLocation text views. getView builds a row when the list needs one and reuses any recycled
 * view it is handed.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.u33.R;

import java.util.List;

/**
 * Rows of the city catalog: the guide's name and its city.
 */
public class CityCatalogAdapter extends ArrayAdapter<CityCatalog> {
    public final int layoutResId;

    public CityCatalogAdapter(Context context, int layoutResId, List<CityCatalog> cityCatalogs) {
        super(context, layoutResId, cityCatalogs);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the layout's views, so inflation runs only for new rows.
        // Passing false as attachToRoot leaves adding the row to the list itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        // The layout passed in must contain appName and appLocation text views; otherwise
        // findViewById returns null and setText throws.
        CityCatalog cityCatalog = getItem(position);
        ((TextView) convertView.findViewById(R.id.appName)).setText(cityCatalog.getAppName());
        ((TextView) convertView.findViewById(R.id.appLocation)).setText(cityCatalog.getAppLocation());
        return convertView;
    }
}
