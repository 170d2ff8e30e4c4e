/*
 * Runs the account screen, which links to the readme, backup, retrieve, logout and online-profile
 * actions and shows item counts for backup and retrieve. Each time the screen resumes while online
 * and logged in, it makes sure a session id exists and then requests the server backup list with
 * id 11. processResponse handles each reply by request id. Id 10 stores a new session id and sends
 * login (20), 20 updates the premium state, 22 completes the logout, and 11 fills retrievedItems.
 * The retrieve click reads retrievedItems, and only the id 11 reply fills it.
 */
package com.calvaza.android.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.more.MoreActivityGuide;
import com.calvaza.android.guide.more.WebViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.DividerItemDecoration;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.backup.BackupManager;
import app.backup2.AppPreferences;
import app.backup2.BackupData;
import adapter.CityListAdapter;

public class AccountActivity extends AppCompatActivityBaseNoCity {

    /**
     * Stored session state: session id, user name, password, login flag and premium flag, read and
     * written by the click handlers and processResponse.
     */
    public AppPreferences session;

    public View backupContainer;
    public View retrieveContainer;
    public View readmeContainer;

    public TextView logoutText;
    public TextView accountOnlineText;
    public TextView backupCountText;
    public TextView retrieveCountText;

    /**
     * Stays null until an id 11 reply parses without error, so opening retrieve before that passes
     * null in the bundle.
     */
    public List<City> retrievedItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_screen);

        session = new AppPreferences(this);

        logoutText = findViewById(R.id.tvlogout);
        accountOnlineText = findViewById(R.id.tvmyaccountonline);

        readmeContainer = findViewById(R.id.readmeContainer);

        backupContainer = findViewById(R.id.backupContainer);
        backupCountText = findViewById(R.id.backupItemCount);

        retrieveContainer = findViewById(R.id.retrieveContainer);
        retrieveCountText = findViewById(R.id.retrieveItemCount);

        // The backup directory is created before any backup or retrieve screen can be opened from
        // here.
        BackupManager.getInstance().createBackupDir(this);

        // Being offline only shows a dialog; setup goes on, so the readme and other links still
        // work.
        if (!Utils.isNetworkAvailable(getContext())) {
            Utils.showNoInternetDialog(getContext());
        }

        //region Setup Actions
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(getContext())) {
                    // With no stored session id, an authentication request (10) is sent first, and
                    // the logout request (22) is issued straight after it in the same click.
                    if (session.getPersistSid().equals("")) {
                        WebManager.getInstance().authenticateWS(getContext(), 10, true);
                    }
                    WebManager.getInstance().accountLogout(getContext(), 22);
                } else {
                    Utils.showNoInternetDialog(getContext());
                }
            }
        });

        // readme
        readmeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("pg_name", "account_readme");
                startActivity(intent);
            }
        });

        // backup
        backupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BackupActivity.class);
                startActivity(intent);
            }
        });

        // retrieve
        retrieveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // Bundle.putSerializable needs a Serializable, which the List type is not, so the
                // value must be an ArrayList at run time.
                b.putSerializable("retrievedItems", (ArrayList<City>) retrievedItems);
                Intent intent = new Intent(getContext(), RetrieveActivity.class);
                intent.putExtra("bundle", b);
                startActivity(intent);
            }
        });

        //account online
        accountOnlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile address is the fixed member path followed by the stored user name.
                Uri uri = Uri.parse("https://www.walkguide.example/member/" + session.getUserName());
                Utils.openUriForActionView(getContext(), uri);
            }
        });
        //endregion
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both counts are cleared on every resume so that old numbers do not remain when offline
        // or logged out; the server reply sets the retrieve count again.
        retrieveCountText.setText("");
        backupCountText.setText("");

        Utils.printMsg("sess.getUserLoggedIn():"+session.getUserLoggedIn());
        // Counts are refreshed only when the network is up and the stored login flag is exactly 1.
        if (Utils.isNetworkAvailable(this) && session.getUserLoggedIn() == 1) {

            if (session.getPersistSid().equals("")) {
                WebManager.getInstance().authenticateWS(getContext(), 10 ,true);
            }
            WebManager.getInstance().getBackupList(this, 11, 2,true);
            // The backup count comes from local BackupData at once, not from the server reply.
            // Three local items show "(3)", and zero leaves the label blank.
            int bk_items = BackupData.getInstance().getBackUpItems().size();
            if (bk_items > 0) {
                backupCountText.setText("("+bk_items+")");
            }
            Utils.printMsg("bk_items: " + bk_items);
        }
    }

    /**
     * Handles a server reply; the reqId values match the ids this class passes to its WebManager
     * calls, and any other id is ignored.
     */
    public void processResponse(String response, int reqId) {
        if (reqId == 10 ) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo bd = gson.fromJson(response, BaseDo.class);
                // A status of "1" means the session was granted. The new id is stored and a login
                // is sent again with the saved user name and password as request 20.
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
        else if(reqId == 22) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                BaseDo bd = gson.fromJson(response, BaseDo.class);
                // A successful logout clears the credentials and brings MoreActivityGuide forward.
                // With SINGLE_TOP and REORDER_TO_FRONT an existing instance is reused, not
                // stacked, and finish removes this screen.
                if (bd.getStatus().equals("1")) {
                    Upgrade.clearUserCredentials();

                    Intent intent = new Intent(getContext(), MoreActivityGuide.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            }
        }
        else if(reqId == 20) {
            if (response != null && !response.equals("")) {
                Gson gson = new Gson();
                LoginDo loginDo = gson.fromJson(response, LoginDo.class);
                // Statuses 1 and 2 both count as logged in. The premium flag is always saved, but
                // the expiration date is applied only when premium is 1. Status -1 starts
                // authentication again, which on success sends login 20 once more.
                if ((loginDo.getStatus() == 1) || loginDo.getStatus() == 2) {
                    session.setUserPremium(loginDo.getUserPremium());
                    if (loginDo.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginDo.getPremiumExpirationDate());
                    }
                } else if (loginDo.getStatus() == -1) {
                    WebManager.getInstance().authenticateWS(getContext(), 10 ,true);
                }
            }
        }
        // retrieved items
        else if (reqId == 11) {
            // The temp list is cleared first, so an empty reply, one of the two rejection strings
            // or "2" leaves it empty, and parsing is skipped.
            BackupData.cleanTempBackupList();
            if (response != null && !response.equals("")
                    && !response.equals("!auth or expired sid") && !response.equals("2")) {
                try {
                    Gson gson = new Gson();
                    City[] cList = gson.fromJson(response, City[].class);
                    ArrayList<City> items = new ArrayList<City>(Arrays.asList(cList));
                    BackupData.setTempBackupList(items);
                    // Only items that pass the BackupManager filter count as retrievable; five
                    // items give "(5)". A parse error is printed and leaves retrievedItems at its
                    // earlier value.
                    retrievedItems = BackupManager.getInstance().getFilteredItemsForRetrieve(items);

                    if (retrievedItems.size() > 0) {
                        retrieveCountText.setText("("+retrievedItems.size()+")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared setup that BackupActivity also calls: a vertical linear layout, the default animator,
     * divider decoration and the given adapter. Each call adds another decoration to the same
     * RecyclerView.
     */
    public static void setRecyclerAdapter(Context context, RecyclerView recyclerView, CityListAdapter adapter) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        DividerItemDecoration dividerItemDecoration;
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        dividerItemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL, 0);

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }


}
