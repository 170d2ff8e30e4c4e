/*
 * Lets the user pick kilometers or miles and a route mode, and shows the app version. onCreate
 * reads the current choices from AppPreferences and shows them by making the matching check icon
 * visible. Each tap updates the icons, saves the choice and raises refresh flags so other screens
 * redraw with it. Unit changes flag the main, attractions and city map screens, while route
 * changes flag only the city map.
 */
package com.calvaza.android.guide.more;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import app.backup2.AppPreferences;

public class TweaksActivity extends AppCompatActivityBaseNoCity
{
    public AppPreferences settings;

    public LinearLayout milesLayout, kilometerLayout, footLayout, carLayout, bicycleLayout;
    public ImageView footIcon, carIcon, bicycleIcon;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.settings_layout, R.id.settings_root_container,
                R.id.footerContainer, true);

        getLayoutInflater().inflate(R.layout.settings_tweaks_layout,
                (ViewGroup) findViewById(R.id.settings_fragment_container));

        getHeader().setTitle("Settings");

        milesLayout = findViewById(R.id.miles_layout);
        kilometerLayout = findViewById(R.id.kilometer_layout);
        kilometerLayout = findViewById(R.id.kilometer_layout);

        footIcon = findViewById(R.id.ivRoutebyfoot);
        carIcon = findViewById(R.id.ivRoutebyCar);
        bicycleIcon = findViewById(R.id.ivRoutebyBicycle);

        footLayout = findViewById(R.id.rlRouteByFoot);
        carLayout = findViewById(R.id.rlRouteByCar);
        bicycleLayout = findViewById(R.id.rlRouteByBicycle);

        settings = new AppPreferences(this);

        // Exactly one of the two unit check marks is visible, matching the stored mode.
        if(settings.isKmModeOn())
        {
            milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.GONE);
            kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.VISIBLE);
        }
        else
        {
            kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.GONE);
            milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.VISIBLE);
        }

        TextView appverTextView = findViewById(R.id.app_ver_value);
        appverTextView.setText(String.valueOf(Utils.getCurrentAppVersion(getActivity())));

        // Any stored value other than 2 or 3 falls to the else branch and shows the foot icon.
        int routeMode = settings.getRouteMode();

        // route modes: 1 = by foot, 2 = by car, 3 = by bicycle
        if (routeMode == 2)
        {
            footIcon.setVisibility(View.GONE);
            carIcon.setVisibility(View.VISIBLE);
            bicycleIcon.setVisibility(View.GONE);
        }
        else if (routeMode == 3)
        {
            footIcon.setVisibility(View.GONE);
            carIcon.setVisibility(View.GONE);
            bicycleIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            footIcon.setVisibility(View.VISIBLE);
            carIcon.setVisibility(View.GONE);
            bicycleIcon.setVisibility(View.GONE);
        }

        // Shows the kilometer mark, hides the mile mark, enables km mode and sets all three
        // refresh flags.
        kilometerLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.GONE);
                kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.VISIBLE);
                settings.enableKmMode();
                MainActivity.forceRefresh = true;
                AttractionsActivity.forceRefresh = true;
                CityOsmMapActivity.pendingMapRefresh = true;
            }
        });

        // The mirror of the kilometer handler: it shows the mile mark and disables km mode, with
        // the same three flags.
        milesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                milesLayout.findViewById(R.id.miles_imageview).setVisibility(View.VISIBLE);
                kilometerLayout.findViewById(R.id.kilometer_imageview).setVisibility(View.GONE);
                settings.disableKmMode();
                MainActivity.forceRefresh = true;
                AttractionsActivity.forceRefresh = true;
                CityOsmMapActivity.pendingMapRefresh = true;
            }
        });

        // Each route handler makes only its own icon visible, stores its mode number and flags the
        // city map for refresh.
        footLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                footIcon.setVisibility(View.VISIBLE);
                carIcon.setVisibility(View.GONE);
                bicycleIcon.setVisibility(View.GONE);
                settings.setRouteMode(1);
                CityOsmMapActivity.pendingMapRefresh = true;
            }
        });

        carLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                footIcon.setVisibility(View.GONE);
                carIcon.setVisibility(View.VISIBLE);
                bicycleIcon.setVisibility(View.GONE);
                settings.setRouteMode(2);
                CityOsmMapActivity.pendingMapRefresh = true;
            }
        });

        bicycleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                footIcon.setVisibility(View.GONE);
                carIcon.setVisibility(View.GONE);
                bicycleIcon.setVisibility(View.VISIBLE);
                settings.setRouteMode(3);
                CityOsmMapActivity.pendingMapRefresh = true;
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
