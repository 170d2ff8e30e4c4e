/*
 * Shows the city map's help screen as an untitled window with a transparent background and
 * collapsible category sections. Each category header toggles its matching "...Sub" view between
 * GONE and VISIBLE and swaps the matching "...Arrow" image, while the done button closes the
 * screen. Every header, its Sub view and its Arrow view must exist in city_osm_map_help_screen; if
 * one is missing, findViewById returns null and the call on it throws a NullPointerException.
 */
package com.calvaza.android.guide.city;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.u33.R;

public class CityOsmHelpDialogActivity extends AppCompatActivityBaseNoCity implements View.OnClickListener{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets only the layout's own shapes show, so the screen
        // looks like a dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.city_osm_map_help_screen);
        // The activity is the one listener for all eleven buttons, and onClick sorts them out by
        // view id.
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.foodAndDrinks).setOnClickListener(this);
        findViewById(R.id.shopping).setOnClickListener(this);
        findViewById(R.id.medical).setOnClickListener(this);
        findViewById(R.id.recreation).setOnClickListener(this);
        findViewById(R.id.historical).setOnClickListener(this);
        findViewById(R.id.publicTransport).setOnClickListener(this);
        findViewById(R.id.accomodation).setOnClickListener(this);
        findViewById(R.id.education).setOnClickListener(this);
        findViewById(R.id.carRental).setOnClickListener(this);
        findViewById(R.id.publicServices).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Done finishes the activity, which returns to the screen that opened it.
		case R.id.done:
			finish();
			break;
		// A GONE section opens, showing its Sub view with the shape_horizontal arrow. Any other
		// visibility, VISIBLE or INVISIBLE, counts as open and collapses to GONE with
		// shape_vertical. Two taps on a closed section therefore open it and then close it again.
		case R.id.foodAndDrinks:
			// Visibility is read from the view on every tap, so the layout's starting visibility
			// decides whether the first tap opens or closes the section.
			if (findViewById(R.id.foodAndDrinksSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.foodAndDrinksArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.foodAndDrinksSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.foodAndDrinksArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.foodAndDrinksSub).setVisibility(View.GONE);
				}
			break;
		// Each case below repeats the same toggle using its own header's Sub and Arrow ids.
		case R.id.shopping:
			if (findViewById(R.id.shoppingSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.shoppingArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.shoppingSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.shoppingArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.shoppingSub).setVisibility(View.GONE);
				}
			break;
		case R.id.medical:
			if (findViewById(R.id.medicalSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.medicalArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.medicalSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.medicalArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.medicalSub).setVisibility(View.GONE);
				}
			break;
		case R.id.recreation:
			if (findViewById(R.id.recreationSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.recreationArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.recreationSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.recreationArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.recreationSub).setVisibility(View.GONE);
				}
			break;
		case R.id.historical:
			if (findViewById(R.id.historicalSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.historicalArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.historicalSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.historicalArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.historicalSub).setVisibility(View.GONE);
				}
			break;
		case R.id.publicTransport:
			if (findViewById(R.id.publicTransportSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.publicTransportArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.publicTransportSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.publicTransportArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.publicTransportSub).setVisibility(View.GONE);
				}
			break;
		// The ids spell "accomodation", and the spelling must match the layout exactly.
		case R.id.accomodation:
			if (findViewById(R.id.accomodationSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.accomodationArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.accomodationSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.accomodationArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.accomodationSub).setVisibility(View.GONE);
				}
			break;
		case R.id.education:
			if (findViewById(R.id.educationSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.educationArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.educationSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.educationArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.educationSub).setVisibility(View.GONE);
				}
			break;
		case R.id.carRental:
			if (findViewById(R.id.carRentalSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.carRentalArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.carRentalSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.carRentalArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.carRentalSub).setVisibility(View.GONE);
				}
			break;
		case R.id.publicServices:
			if (findViewById(R.id.publicServicesSub).getVisibility() == View.GONE) {
				((ImageView) findViewById(R.id.publicServicesArrow))
						.setImageResource(R.drawable.shape_horizontal);
				findViewById(R.id.publicServicesSub).setVisibility(View.VISIBLE);
				} else {
					((ImageView) findViewById(R.id.publicServicesArrow))
							.setImageResource(R.drawable.shape_vertical);
					findViewById(R.id.publicServicesSub).setVisibility(View.GONE);
				}
			break;
		// Any other clicked id does nothing.
		default:
		}

	}
}
