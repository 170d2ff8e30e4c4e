/*
 * Robolectric test of the city catalogue. It builds the activity and checks that the list holds
 * two other guides. It reads the first row's name and location, then clicks the second row and
 * expects an ACTION_VIEW intent for that guide's store page.
 */
package com.calvaza.android.guide.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.android.u33.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The city catalogue: the other guides and their store pages. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	@Test
	public void listsTheOtherGuidesAndOpensTheTappedOnesStorePage() {
		CityListActivity catalogue = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = catalogue.cityListView;
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, so its text can be read without
		// laying out the list.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Morvena Map and Walks", ((TextView) first.findViewById(R.id.appName)).getText().toString());
		assertEquals("Morvena", ((TextView) first.findViewById(R.id.appLocation)).getText().toString());

		// performItemClick gets the row view, position and id, as a tap would supply them.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		Intent store = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calvaza.android.u35"), store.getData());
	}
}
