/*
 * Home screen of the guide, listing walks, custom walks, saved tracks and links to account sync
 * and other cities in one expandable list. onResume builds the groups and their child lists
 * through preapreListViewData the first time, and rebuilds them whenever another screen has set
 * the static forceRefresh flag. Clicks are routed back into onTourSelected,
 * onDiscoveryWalkSelected, onCustomTourSelected and groupClicked from the listener objects
 * attached in onCreate. processResponse handles web replies, chaining login and re-authentication
 * calls.
 */
package com.calvaza.android.guide.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.backup.BackupManager;
import app.backup2.AppPreferences;
import app.backup2.BackupData;

import com.google.gson.Gson;
import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.custom_walk.CsWalkInfoViewActivity;
import com.calvaza.android.guide.main.discovery.DscWalkInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgWalkInfoViewActivity;
import com.calvaza.android.guide.more.CityListActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.InterstitialAdMob;
import com.calvaza.android.util.AppRatingPlayStore;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import adapter.TourListAdapter;
import mainlist.ChildClickListener;
import mainlist.GroupCollapseListener;
import mainlist.GroupExpandListener;

/**
 * Groups with no walks or tracks are removed from the list, so positions in it shift. Code that
 * needs to know which group was hit must use the header's idx rather than its list position.
 */
public class MainActivity extends AppCompatActivityLocationBase {
    public ExpandableListView listView;
    public View headerView;
    public TourListAdapter adapter;
    public ArrayList<TourListAdapter.GroupHeader> groups;
    public HashMap<TourListAdapter.GroupHeader, List<Tour>> children;
    /**
     * Static so that other screens, such as the custom walk editor after a save, can ask this
     * screen to reload its lists on its next onResume. It is cleared once the reload has run.
     */
    public static boolean forceRefresh;
    public AppPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class sets up the layout with its root and footer containers. The shared header
        // it provides is hidden here because the list supplies its own header view.
        initContentView(R.layout.main_activity_layout, R.id.mRootContainer, R.id.footerContainer, true);
        getHeader().setVisibility(View.GONE);
        prefs = new AppPreferences(MainActivity.this);
        listView = findViewById(R.id.expandableListView);
        headerView = getLayoutInflater().inflate(R.layout.main_activity_header, null, false);
        listView.setOnGroupExpandListener(new GroupExpandListener(this));
        listView.setOnGroupCollapseListener(new GroupCollapseListener(this));
        listView.setOnChildClickListener(new ChildClickListener(this));
        BackupManager.getInstance().createBackupDir(MainActivity.this);
        Utils.printMsg("getUserLoggedIn:" + prefs.getUserLoggedIn());
        try {
            // Devices without GPS only get the notice. The rating prompt is offered only after the
            // app has been started more than three times and a network is up. Any failure here is
            // logged and does not stop the screen from opening.
            if (!Utils.isGpsModuleExists(getContext())) {
                Utils.showBasicOkDialog(null, getString(R.string.gps_no_device), getContext());
            } else if (prefs.getAppStartedNum() > 3) {
                if (Utils.isNetworkAvailable(getContext())) {
                    AppRatingPlayStore.openAppRatingHelper(getContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set list adapter
        processContentView(true, true);
        // The first resume builds the data and adapter once. Later resumes reuse them unless
        // forceRefresh asks for fresh data.
        if (adapter == null) {
            preapreListViewData();
            adapter = new TourListAdapter(MainActivity.this, groups, children, 0);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.requestFocus(0);
            listView.setItemsCanFocus(true);
            // This guard keeps a second copy of the header from being added if the adapter is ever
            // rebuilt on the same list view.
            if (listView.getHeaderViewsCount() <= 0) {
                listView.addHeaderView(headerView);
            }
        } else if (forceRefresh) {
            Utils.showToastDebug(MainActivity.this.getLocalClassName() + ".forceRefresh");
            // The flag is cleared before the rebuild, so one request gives exactly one reload.
            forceRefresh = false;
            preapreListViewData();
            adapter.setListDataHeader(groups);
            adapter.setListDataChild(children);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finishApp();
    }

    /**
     * Starts from six fixed headers with idx 0 to 5 and fills children only for the first four.
     * Sync Data and the last group get no entry. The index i tracks where the next kept group
     * currently sits. For example, with no sightseeing walks, group 0 is removed and Discovery
     * moves to position 0. Discovery's walks go there and i becomes 1, so Custom Walks is at 1 and
     * Saved Tracks at 2.
     */
    public void preapreListViewData() {
        int i = 0;
        // Adding headers data
        List<Tour> sflWalkTours = BackupData.getInstance(MainActivity.this).getTours();
        List<Tour> dscWalkTours = BackupData.getInstance(MainActivity.this).getDiscoveryWalkTours();
        List<Tour> tracks = BackupData.getInstance(MainActivity.this).loadTracks();
        groups = new ArrayList<>();
        groups.add(new TourListAdapter.GroupHeader(0, "Sightseeing Walks", "Explore popular attractions and hidden gems.", "#e07364"));
        groups.add(new TourListAdapter.GroupHeader(1, "Discovery Walks", "Wander about trendy streets and posh areas.", "#fdb500"));
        groups.add(new TourListAdapter.GroupHeader(2, "Custom Walks", "Select the attractions that interest you and make your own walk.", "#6cb971"));
        groups.add(new TourListAdapter.GroupHeader(3, "Saved Tracks", "Your tracks and the photos taken along them.", "#5a8fd0"));
        groups.add(new TourListAdapter.GroupHeader(4, "Sync Data", "Keep data in sync between your device(s) and online account.", "#435A63"));
        groups.add(new TourListAdapter.GroupHeader(5, "Where will you go next ?", "", "#bdc2c8"));
        // Adding child data
        children = new HashMap<>();
        // Custom walks arrive mixed into the same list as sightseeing walks. They are copied out
        // here, then removed from that list below, so each appears in only one group.
        ArrayList<Tour> scWalkTours = new ArrayList<>();
        for (Tour tour : sflWalkTours) {
            if (tour.isCustomTour()) {
                scWalkTours.add(tour);
            }
        }
        // An explicit iterator is used because removing while looping with for-each would throw
        // ConcurrentModificationException.
        for (Iterator<Tour> iterator = sflWalkTours.iterator(); iterator.hasNext(); ) {
            if (iterator.next().isCustomTour()) {
                iterator.remove();
            }
        }
        // When custom walks exist, a placeholder Tour flagged as a header is appended as the last
        // child of the Custom Walks group.
        if (scWalkTours.size() > 0) {
            Tour customWalkHeader = new Tour();
            customWalkHeader.setIsHeader(1);
            scWalkTours.add(customWalkHeader);
        }
        if (sflWalkTours.size() > 0) {
            children.put(groups.get(i), sflWalkTours);
            i++;
        } else {
            groups.remove(i);
        }
        if (dscWalkTours != null && dscWalkTours.size() > 0) {
            children.put(groups.get(i), dscWalkTours);
            i++;
        } else {
            groups.remove(i);
        }
        // The custom group is always kept, even with an empty list. groupClicked relies on that
        // empty case to start a new custom walk.
        children.put(groups.get(i), scWalkTours);
        // The tracks group follows the custom group and is dropped without tracks, as the walk groups are.
        if (tracks.size() > 0) {
            children.put(groups.get(i + 1), tracks);
        } else {
            groups.remove(i + 1);
        }
    }

    public void onTourSelected(int tourId) {
        Intent intent = new Intent(MainActivity.this, SfgWalkInfoViewActivity.class);
        intent.putExtra("tourId", tourId);
        startActivity(intent);
    }

    public void onDiscoveryWalkSelected(int tourId) {
        Intent intent = new Intent(MainActivity.this, DscWalkInfoViewActivity.class);
        intent.putExtra("tourId", tourId);
        // The discovery screen is opened through the ad helper, which is told whether the guide is
        // unlocked, instead of being started directly.
        InterstitialAdMob.startAdBlock(MainActivity.this, intent, Upgrade.isGuideUnlocked());
    }

    public void onCustomTourSelected(int tourId) {
        // An id above zero opens an existing custom walk. Zero or a negative id starts the walk
        // builder for a new walk. Leaving edit mode also turns automatic sorting back on.
        if (tourId > 0) {
            Intent intent = new Intent(MainActivity.this, CsWalkInfoViewActivity.class);
            intent.putExtra("tourId", tourId);
            startActivity(intent);
        } else {
            CWBaseActivity.setCustomTourInEditMode(false);
            startActivity(new Intent(MainActivity.this, CWNameActivity.class));
        }
    }

    public void groupClicked(int groupPosition) {
        try {
            TourListAdapter.GroupHeader group = groups.get(groupPosition);
            // The checks use idx so they still work after groups have been removed. Custom Walks
            // with no children starts a new walk. Sync Data opens the account screen when the
            // stored login flag is 1 and the sign-in screen otherwise. The last group opens the
            // city list.
            if (group.getIdx() == 2 && adapter.getChildrenCount(groupPosition) == 0) {
                onCustomTourSelected(0);
            } else if (group.getIdx() == 4) {
                if (prefs.getUserLoggedIn() == 1) {
                    startActivity(new Intent(MainActivity.this.getContext(), AccountActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this.getContext(), SignInUpActivity.class));
                }
            } else if (group.getIdx() == 5) {
                Intent cityListIntent = new Intent(MainActivity.this.getContext(), CityListActivity.class);
                startActivity(cityListIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty replies are ignored.
     */
    public void processResponse(String resObj, int respType) {
        if (resObj == null || resObj.equals("")) {
            return;
        }
        // 20: account login response, 10: authentication response
        if (respType == 20) {
            LoginDo loginDo = new Gson().fromJson(resObj, LoginDo.class);
            // An expired or missing session triggers authentication with reply type 10. A
            // successful authentication below then logs in again with reply type 20, so the two
            // branches form a retry loop.
            if (loginDo.getMsg().equals("!auth or expired sid")) {
                WebManager.getInstance()
                        .authenticateWS(getContext(), 10,
                                true);
            } else {
                // The premium flag is stored only for status 1 or 2. The expiry date is applied
                // only when the user is premium.
                if (loginDo.getStatus() == 1 || loginDo.getStatus() == 2) {
                    prefs.setUserPremium(loginDo.getUserPremium());
                    if (loginDo.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginDo.getPremiumExpirationDate());
                    }
                }
            }
        } else if (respType == 10) {
            BaseDo baseDo = new Gson().fromJson(resObj, BaseDo.class);
            // Status is compared as a string here, unlike LoginDo's numeric status. The new
            // session id is saved before the login call that depends on it.
            if (baseDo.getStatus().equals("1")) {
                prefs.persistSid(baseDo.getSid());
                WebManager.getInstance()
                        .accountLogin(getContext(), prefs.getUserName(), prefs.getUserPassword(),
                                20, true);
            }
        }
    }
}
