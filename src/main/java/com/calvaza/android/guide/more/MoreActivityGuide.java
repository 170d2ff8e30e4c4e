/*
 * Shows the More menu inside the shared settings frame and sends each of its eight rows to a
 * target. The targets are the city catalog, web pages for about and help, settings, account or
 * sign-in, a feedback email, the rating page and a social page. One MenuClickListener handles
 * every row by its view id. The preferences object made at the end of onCreate is read on each
 * account tap.
 */
package com.calvaza.android.guide.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.AppRatingPlayStore;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

public class MoreActivityGuide extends AppCompatActivityBaseNoCity
{
    public AppPreferences settings;
    public final MenuClickListener menuClickListener = new MenuClickListener();

    /**
     * Opens the web address unless the native app is installed and enabled, in which case its deep
     * link is used instead. When the app is missing, getApplicationInfo throws, the exception is
     * caught, and the web address stays.
     */
    public static void openFaceBook(Context context)
    {
        Uri uri = Uri.parse("https://www.facebook.com/examplepage/");

        try
        {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);

            if(applicationInfo.enabled)
            {
                uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage/");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Utils.openUriForActionView(context, uri);
    }

    @Override
    public void onBackPressed()
    {
        Utils.openMainActivity(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.settings_layout, R.id.settings_root_container,
                R.id.footerContainer, true);

        getLayoutInflater().inflate(R.layout.setting_menu_list_layout,
                (ViewGroup) findViewById(R.id.settings_fragment_container));

        getHeader().setTitle("More");

        findViewById(R.id.tvcitycatalog).setOnClickListener(menuClickListener);
        findViewById(R.id.tvaboutus).setOnClickListener(menuClickListener);
        findViewById(R.id.tvsettings).setOnClickListener(menuClickListener);
        findViewById(R.id.tvhelp).setOnClickListener(menuClickListener);
        findViewById(R.id.tvfeedback).setOnClickListener(menuClickListener);
        findViewById(R.id.tvAccount).setOnClickListener(menuClickListener);
        findViewById(R.id.tvreviewonplaystrore).setOnClickListener(menuClickListener);
        findViewById(R.id.tvlikeonfacebook).setOnClickListener(menuClickListener);

        settings = new AppPreferences(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        processContentView(true, true);
    }

    /**
     * The subject holds the app version plus F or L, taken from the unlock state. The body names
     * the city, the Android SDK level and the device. The chooser lets the user pick a mail app.
     */
    public void openFeedBack(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"helpdesk@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Tourly, v." + Utils.getCurrentAppVersion(getActivity())
                + ", " + (Upgrade.isGuideUnlocked() ? "F" : "L"));
        // A screen that Android brings back after stopping the app has no current city, so the saved one is named.
        intent.putExtra(Intent.EXTRA_TEXT, "City : " + (Utils.getCurrentCity() != null ? Utils.getCurrentCity()
                : BackupData.getInstance(this).loadCity()).getCityName() + "\n Android Version : " + Build.VERSION.SDK_INT + "\n Device : "
                + WebManager.getDeviceName(getContext(), false) + "\n\n");

        startActivity(Intent.createChooser(intent, "Choose an email client:"));
    }

    public class MenuClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(view.getId() == R.id.tvcitycatalog)
            {
                Intent cityCatalogIntent = new Intent(getContext(), CityListActivity.class);
                startActivity(cityCatalogIntent);
            }
            else if(view.getId() == R.id.tvaboutus)
            {
                Intent aboutUsIntent = new Intent(getContext(), WebViewActivity.class);
                aboutUsIntent.putExtra("pg_name", "about_us");
                startActivity(aboutUsIntent);
            }
            else if(view.getId() == R.id.tvsettings)
            {
                Intent tweaksIntent = new Intent(getContext(), TweaksActivity.class);
                startActivity(tweaksIntent);
            }
            else if(view.getId() == R.id.tvhelp)
            {
                Intent helpIntent = new Intent(getContext(), WebViewActivity.class);
                helpIntent.putExtra("pg_name", "help");
                startActivity(helpIntent);
            }
            else if(view.getId() == R.id.tvfeedback)
            {
                openFeedBack(getContext());
            }
            else if(view.getId() == R.id.tvAccount)
            {
                // A stored value of 1 means logged in, and any other value goes to sign-in.
                if(settings.getUserLoggedIn() == 1)
                {
                    Intent accountIntent = new Intent(getContext(), AccountActivity.class);
                    startActivity(accountIntent);
                }
                else
                {
                    Intent loginIntent = new Intent(getContext(), SignInUpActivity.class);
                    startActivity(loginIntent);
                }
            }
            else if(view.getId() == R.id.tvreviewonplaystrore)
            {
                AppRatingPlayStore.openAppRatingUrl(getContext());
            }
            else if(view.getId() == R.id.tvlikeonfacebook)
            {
                MoreActivityGuide.openFaceBook(getContext());
            }
        }
    }
}
