/*
 * Shows a list of cities passed in by the caller and lets the user pick some to download from the
 * server. The submit button starts a backup download of the selected ids (request code 41);
 * processResponse then syncs the data into the database, updates backup times for the cities
 * stored in selectedItems, filters the list and redraws it. Request codes 10 and 20 handle
 * authentication followed by a login with the stored credentials, which refreshes the premium
 * state.
 */
package com.calvaza.android.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.BackupManager;
import app.backup2.AppPreferences;
import app.backup2.BackupData;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.RetrieveResponse;

import java.util.ArrayList;
import java.util.List;

import adapter.CityListAdapter;

public class RetrieveActivity extends AppCompatActivityBaseNoCity {
    public RecyclerView recyclerView;
    public CityListAdapter adapter;
    public List<City> retrievedItems;
    /**
     * Saved when the retrieve starts because the code-41 reply needs the same cities to update
     * their backup times.
     */
    public ArrayList<City> selectedItems;
    public View submitContainer;
    public AppPreferences session;
    public View noDataView;

    /**
     * A null list keeps any earlier adapter, but it and an empty list both show the no-data view
     * and hide the submit button, so no retrieve can be started from an empty screen.
     */
    public final void showItems(List<City> retrievedItems) {
        if (retrievedItems != null) {
            adapter = new CityListAdapter(retrievedItems);
            adapter.notifyDataSetChanged();
            AccountActivity.setRecyclerAdapter(getContext(), recyclerView, adapter);
        }
        if (retrievedItems != null && retrievedItems.size() > 0) {
            noDataView.setVisibility(View.GONE);
            submitContainer.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            submitContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sync_fragment);
        session = new AppPreferences(this);

        // Expects a "bundle" extra holding a serializable list under "retrievedItems"; the cast to
        // List<City> is unchecked.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        retrievedItems = (List<City>) bundle.getSerializable("retrievedItems");

        Button button = findViewById(R.id.submitButton);
        submitContainer = findViewById(R.id.submitButtonContainer);
        noDataView = findViewById(R.id.no_data_view);
        View headerView = findViewById(R.id.header_view);
        TextView title = headerView.findViewById(R.id.share_header_title);
        title.setText("Retrieve");
        TextView backToAccount = headerView.findViewById(R.id.backToAccount);
        button.setText("Retrieve");
        recyclerView = findViewById(R.id.recycler_view);
        backToAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored session id, authentication (code 10) is requested first; the
                // retrieve request is still issued in the same click, right after it.
                if (session.getPersistSid().equals("")) {
                    WebManager.getInstance().authenticateWS(getContext(), 10, true);
                }
                performRetrieve();


            }
        });
        showItems(retrievedItems);
    }

    public void performRetrieve() {
        if (Utils.isNetworkAvailable(getContext())) {
            // The adapter is null only if showItems received a null list, which is reported as
            // nothing to retrieve.
            if (adapter != null) {
                selectedItems = adapter.getSelectedItem();
                StringBuilder selectedItemIds = adapter.getSelectedItemIds();
                if (selectedItems.size() > 0) {
                    WebManager.getInstance().getBackupZip(getContext(), 41, 2, selectedItemIds, false);
                } else {
                    Utils.showAlertDialog(getContext(), getString(R.string.select_atleast_one_item_to_retrieve));
                }
            } else {
                Utils.showAlertDialog(getContext(), getString(R.string.no_item_available_retrieve));
            }
        } else {
            Utils.showNoInternetDialog(getContext());
        }
    }

    public void processResponse(String response, int requestCode) {
        if (requestCode == 10) {
            if (response != null && !response.equals("")) {
                BaseDo responseObj = new Gson().fromJson(response, BaseDo.class);
                if (responseObj.getStatus().equals("1")) {
                    session.persistSid(responseObj.getSid());
                    // After a new session id is stored, the user is logged in again with the
                    // credentials saved in AppPreferences, using code 20.
                    WebManager.getInstance().accountLogin(getContext(), session.getUserName(), session.getUserPassword(), 20, true);
                }
            }
        } else if (requestCode == 20) {
            if (response != null && !response.equals("")) {
                LoginDo responseObj = new Gson().fromJson(response, LoginDo.class);
                // Both status 1 and 2 update the premium flag; other statuses change nothing.
                if (responseObj.getStatus() == 1 || responseObj.getStatus() == 2) {
                    session.setUserPremium(responseObj.getUserPremium());
                    if (responseObj.getUserPremium() == 1)
                        Upgrade.setUserPremiumByExpiration(responseObj.getPremiumExpirationDate());
                }
            }

        } else if (requestCode == 41) {
            if (response != null && !response.equals("")) {
                RetrieveResponse responseObj = new Gson().fromJson(response, RetrieveResponse.class);
                // On success the items are synced, backup times are updated for selectedItems, and
                // the list is re-filtered and redrawn, so retrieved cities can drop out of it. The
                // static forceRefresh flags mark the main and attractions screens for reloading.
                if (responseObj.getStatus() == 1) {
                    BackupManager.getInstance().SynchItemIntoDatabase(getContext(), "");
                    BackupData backupData=BackupData.getInstance(this);
                    backupData.updateCityBackupTimeFromWS(selectedItems);
                    retrievedItems = BackupManager.getInstance().getFilteredItemsForRetrieve(retrievedItems);

                    showItems(retrievedItems);

                    MainActivity.forceRefresh = true;
                    AttractionsActivity.forceRefresh = true;
                } else {
                    Utils.showAlertDialog(getContext(), responseObj.getMsg());
                }
            }
        }
    }
}
