/*
 * Lists the local backup items in a selectable list and uploads the chosen ones. The Back Up
 * button starts authentication if no session id is stored, then performBackUp checks the network
 * and the selection and requests the server backup list with id 11. The id 11 reply stores the
 * parsed server list in BackupData's temp list and starts a BackupTask with the selected items and
 * a progress dialog. selectedItems must therefore be set by performBackUp before that reply
 * arrives.
 */
package com.calvaza.android.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.BackupManager;
import app.backup.BackupTask;
import app.backup2.AppPreferences;
import app.backup2.BackupData;
import adapter.CityListAdapter;

public class BackupActivity extends AppCompatActivityBaseNoCity {

    public RecyclerView recyclerView;
    public AppPreferences session;
    public CityListAdapter adapter;

    public List<City> backupItems;
    /**
     * Set in performBackUp and handed to BackupTask when the id 11 reply arrives.
     */
    public ArrayList<City> selectedItems;
    public View noDataView;
    public View submitContainer;

    /**
     * Builds a new adapter on every call. For null items the adapter keeps its old value, which is
     * still null on the first call. Null and empty lists both show the no-data view and hide the
     * submit button.
     */
    public final void refreshItemList(List<City> items) {
        if(items != null ) {
            adapter = new CityListAdapter(items);
            adapter.notifyDataSetChanged();
            AccountActivity.setRecyclerAdapter(getContext(), recyclerView, adapter);
        }

        if(items!=null && items.size()>0){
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
        BackupManager.getInstance().createBackupDir(this);
        // A snapshot of the local backup items taken once at creation; the list is not reloaded
        // when the screen resumes.
        backupItems = BackupData.getInstance().getBackUpItems();
        session = new AppPreferences(this);

        Button submitButton = findViewById(R.id.submitButton);
        submitContainer = findViewById(R.id.submitButtonContainer);
        noDataView = findViewById(R.id.no_data_view);

        View headerView = findViewById(R.id.header_view);
        TextView headerTitle = headerView.findViewById(R.id.share_header_title);
        headerTitle.setText("BackUp");
        TextView backToAccount = headerView.findViewById(R.id.backToAccount);
        submitButton.setText("Back Up");

        recyclerView = findViewById(R.id.recycler_view);

        backToAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sid = session.getPersistSid();
                // A null or empty session id starts authentication (10), but performBackUp still
                // runs at once without waiting for it.
                if (sid == null || sid.equals("")) {
                    WebManager.getInstance().authenticateWS(getContext(), 10, true);
                }
                performBackUp();
            }
        });

        refreshItemList(backupItems);
    }

    public void performBackUp() {

        if (Utils.isNetworkAvailable(getContext())) {
            // The adapter is null only when backupItems was null at creation. An empty list still
            // has an adapter, so with it the user gets the prompt to select at least one item.
            if(adapter != null ) {
                selectedItems = adapter.getSelectedItem();
                if (selectedItems.size() > 0) {
                    WebManager.getInstance().getBackupList(getContext(), 11, 2, false);
                } else {

                    Utils.showAlertDialog(getContext(), getString(R.string.select_atleast_one_item_to_backup));
                }
            } else {
                Utils.showAlertDialog(getContext(), getString(R.string.no_item_available_backup));
            }
        } else {
            Utils.showNoInternetDialog(getContext());
        }
    }

    public void processResponse(String response, int reqId) {
        // Ids 10 and 20 work as on the account screen, except that login status -1 gets no
        // handling here, so no new authentication follows.
        if (reqId == 10 ) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo bd = gson.fromJson(response, BaseDo.class);
                if (bd.getStatus().equals("1")) {
                    session.persistSid(bd.getSid());
                    WebManager.getInstance().accountLogin(getContext(),
                            session.getUserName(),
                            session.getUserPassword(),
                            20,
                            true);
                }
            }
        }
        else if(reqId == 20) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                LoginDo loginDo = gson.fromJson(response, LoginDo.class);
                if ((loginDo.getStatus() == 1) || loginDo.getStatus() == 2) {
                    session.setUserPremium(loginDo.getUserPremium());
                    if (loginDo.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginDo.getPremiumExpirationDate());
                    }
                }
            }
        }
        // retrieved items
        else if (reqId == 11) {
            // The temp list is cleared before parsing and set again only when the server returns
            // at least one item.
            BackupData.cleanTempBackupList();
            if (response != null && !response.equals("")) {

                // The rejection strings and "2" skip only the parsing. The backup task still runs
                // for any non-empty reply, while a null or empty reply starts no backup.
                if(!response.equals("!auth or expired sid") && !response.equals("2")) {
                    try {
                        Gson gson = new Gson();
                        City[] cList = gson.fromJson(response, City[].class);
                        ArrayList<City> items = new ArrayList<City>(Arrays.asList(cList));
                        if (items.size() > 0) {
                            BackupData.setTempBackupList(items);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Utils.printMsg("executeBackup()");
                // Each reply creates a new progress dialog owned by the BackupTask it starts.
                ProgressDialog progressDialog = new ProgressDialog(getContext());
                BackupTask backupTask = new BackupTask(this, progressDialog, selectedItems);
                backupTask.execute();
            }
        }
    }
}
