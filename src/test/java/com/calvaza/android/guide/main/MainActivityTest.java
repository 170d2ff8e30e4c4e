/*
 * Robolectric tests of the home screen's expandable list. Each test builds a fresh MainActivity
 * with location already granted. The tests read group and child rows straight from the adapter to
 * check titles, counts and row text. They drive navigation by clicking flat list positions. The
 * started activity is read from the shadow once the main looper has drained. The exit test swaps
 * the JVM security manager so that a System.exit call surfaces as an exception it can inspect.
 */
package com.calvaza.android.guide.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.discovery.DscWalkInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.more.CityListActivity;
import com.calvaza.android.u33.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.backup2.AppPreferences;

/** The home list: its groups and where each row leads; BACK twice exits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		// Granted before the build, so the screen finds location allowed from its first lifecycle
		// call on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A packed position holds group and child in one long. getFlatListPosition turns it into the
	 * index among the rows now visible, so the result depends on which groups are expanded.
	 */
	private void tap(long packedPosition) {
		ExpandableListView list = main.listView;
		list.performItemClick(new View(main), list.getFlatListPosition(packedPosition), 0);
	}

	private void tapGroup(int group) {
		tap(ExpandableListView.getPackedPositionForGroup(group));
	}

	/**
	 * Draining the looper first lets a start that the click posted be recorded.
	 * getNextStartedActivity removes the intent it returns, so each start is seen once.
	 */
	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listsTheGroupsWithTheSeededWalks() {
		List<String> titles = Arrays.asList("Sightseeing Walks", "Discovery Walks", "Custom Walks", "Sync Data", "Where will you go next ?");
		assertEquals(titles.size(), main.adapter.getGroupCount());
		for (int i = 0; i < titles.size(); i++) {
			View row = main.adapter.getGroupView(i, false, null, main.listView);
			assertEquals(titles.get(i), ((TextView) row.findViewById(R.id.groupTitle)).getText().toString());
		}
		// Group 3, Sync Data, has no count check here; its tap behaviour is tested below.
		assertEquals(2, main.adapter.getChildrenCount(0));
		assertEquals(1, main.adapter.getChildrenCount(1));
		assertEquals(0, main.adapter.getChildrenCount(2));
		assertEquals(0, main.adapter.getChildrenCount(4));
	}

	@Test
	public void walkRowsShowTheirLengthAndOnlyASightseeingWalkItsDuration() {
		// A null convertView makes the adapter inflate a new row rather than reuse one.
		View sightseeing = main.adapter.getChildView(0, 0, false, null, main.listView);
		assertEquals("1 h 0 min / 1.5 km", ((TextView) sightseeing.findViewById(R.id.tourInfo)).getText().toString());
		View discovery = main.adapter.getChildView(1, 0, false, null, main.listView);
		assertEquals("1.1 km", ((TextView) discovery.findViewById(R.id.tourInfo)).getText().toString());
	}

	@Test
	public void walkRowOpensItsWalk() {
		// Expanding group 0 first makes its children visible: group 0 is flat row 0 and its two
		// children are rows 1 and 2, so child (0, 1) becomes flat position 2.
		tapGroup(0);
		tap(ExpandableListView.getPackedPositionForChild(0, 1));
		Intent walk = next();
		assertEquals(SfgWalkInfoViewActivity.class.getName(), walk.getComponent().getClassName());
		// The default of 0 makes a missing extra fail the check instead of passing by chance.
		assertEquals(22, walk.getIntExtra("tourId", 0));
	}

	@Test
	public void discoveryWalkOpensBehindTheInterstitial() {
		tapGroup(1);
		tap(ExpandableListView.getPackedPositionForChild(1, 0));
		// locked: the ad comes first, the walk once it is done
		Intent walk = WalksSetup.afterInterstitial(main);
		assertEquals(DscWalkInfoViewActivity.class.getName(), walk.getComponent().getClassName());
		assertEquals(31, walk.getIntExtra("tourId", 0));
	}

	@Test
	public void emptyCustomGroupStartsANewWalk() {
		tapGroup(2);
		// Group 2 has no children, as checked above, so the click lands on the group row itself.
		assertEquals(CWNameActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void syncDataOpensSignInOrTheAccount() {
		tapGroup(3);
		assertEquals(SignInUpActivity.class.getName(), next().getComponent().getClassName());

		// The same activity is tapped again without a rebuild, so the choice between sign-in and
		// account depends on the stored flag at tap time.
		new AppPreferences(main).setUserLoggedIn(1);
		tapGroup(3);
		assertEquals(AccountActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void lastGroupOpensTheCityCatalogue() {
		tapGroup(4);
		assertEquals(CityListActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Waiting 2100 ms puts the second press past the two-second window, so it counts as a new
		// first press and again does not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());

		// The third press comes within the window of the second one. The replacement manager turns
		// System.exit into a SecurityException that carries the status.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Left empty so that every other check passes, including the reset in the finally
			// block.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onBackPressed();
		} catch (SecurityException exit) {
			// The assertion runs only if exit was called; the finishing check below applies either
			// way.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
	}
}
