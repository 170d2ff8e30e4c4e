/*
 * Lists the city catalog entries from the backup store inside the shared settings frame, and opens
 * an entry's link when it is tapped. The catalog layout is inflated into the settings container
 * only after initContentView has set up that frame.
 */
package com.calvaza.android.guide.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.CityCatalog;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import java.util.List;

import adapter.CityCatalogAdapter;
import app.backup2.BackupData;

public class CityListActivity extends AppCompatActivityBaseNoCity
{
    public ListView cityListView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.settings_layout, R.id.settings_root_container,
                R.id.footerContainer, true);

        getLayoutInflater().inflate(R.layout.city_catalog,
                (ViewGroup) findViewById(R.id.settings_fragment_container));

        getHeader().setTitle("City Catalog");

        cityListView = findViewById(R.id.settingCityCatalogListView);
        List<CityCatalog> cityCatalogList = BackupData.getInstance(this).getCityCatalog();

        // An empty catalog leaves the list with no adapter, so nothing is shown. The scroll to the
        // top is posted to the view's queue, so it runs after the current setup instead of during
        // it.
        if(!cityCatalogList.isEmpty())
        {
            CityCatalogAdapter adapter = new CityCatalogAdapter(this,
                    R.layout.city_catalog_list_item, cityCatalogList);
            cityListView.setAdapter(adapter);

            cityListView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    cityListView.setSelectionFromTop(0, 0);
                }
            });
        }

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The item at the clicked position comes from the adapter. Its link string is
                // parsed and handed to the system to view.
                CityCatalog city = (CityCatalog) parent.getItemAtPosition(position);
                Utils.openUriForActionView(getContext(), Uri.parse(city.getGplayUrl()));
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the screen resumes, it calls processContentView with flags false and true.
        processContentView(false, true);
    }
}
