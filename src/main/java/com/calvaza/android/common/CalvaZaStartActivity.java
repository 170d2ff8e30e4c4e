/*
 * Splash activity that runs at app start. After the base onCreate restores the city, a newer app
 * version than the stored one triggers unpacking of the map data and copying of the bundled images
 * and map assets to storage. introScreen then catalogs the city, shows its image and names, and on
 * ARM devices opens MainActivity after 1.5 s; other devices get an error dialog that closes the
 * activity. onStart queries past purchases while the guide is locked.
 */
package com.calvaza.android.common;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

public class CalvaZaStartActivity extends AppCompatActivityBase {

    public AppPreferences appSettings;

    /**
     * Returns false instead of throwing if opening or copying fails.
     */
    public static boolean copyFromAssetsFile(AssetManager assetManager, String asset, String dest) {
        try {
            InputStream in = assetManager.open(asset);
            OutputStream out = new FileOutputStream(dest);

            Utils.copyStream(in, out);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An entry whose name contains a dot is copied as a file; any other is treated as a folder and
     * copied recursively. For example, images/a.png is copied, while images/sub is walked. Results
     * of nested calls are not checked, so true means only that this level was listed.
     */
    public static boolean copyFromAssetsDir(AssetManager assetManager, String asset, String dest) {
        try {
            String files[] = assetManager.list(asset);
            new File(dest).mkdirs();
            for (String file : files) {
                if (file.contains("."))
                    copyFromAssetsFile(assetManager, asset + File.separator + file, dest + File.separator + file);
                else
                    copyFromAssetsDir(assetManager, asset + File.separator + file, dest + File.separator + file);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void introScreen() {
        getLayoutInflater().inflate(R.layout.app_screen_introduction, findViewById(R.id.startRootContainer));

        try {
            City city = Utils.getCurrentCity();

            if (city == null) {
                System.exit(1);
            } else {
                BackupData.getInstance(this.getContext()).saveGuideToCatalog(city);

                // The count is still 0 only on the very first launch, because it is increased
                // further down. So US users start with miles only then, and later changes to the
                // unit setting are kept.
                if ((appSettings.getAppStartedNum() == 0) && (Locale.getDefault().getCountry().equals(Locale.US.getCountry()))) {
                    Utils.printMsg("Enabling Miles Units for US");
                    appSettings.disableKmMode();
                }

                try {
                    Bitmap image = Utils.getBitmapFromImages(File.separator + city.getImage());
                    ImageView cityImage = findViewById(R.id.cityImage);
                    cityImage.setImageBitmap(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView cityName = findViewById(R.id.cityName);
                cityName.setText(city.getCityName());

                TextView cityLocation = findViewById(R.id.cityLocation);
                cityLocation.setText(city.getAppTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        // Only the first entry, the device's preferred ABI, decides whether the device is
        // supported.
        String abi = Build.SUPPORTED_ABIS[0];                                           // Most preferred ABI of the device

        if (!abi.isEmpty() && (abi.equalsIgnoreCase("armeabi-v7a") || abi.equalsIgnoreCase("arm64-v8a"))) {
            // Waits 1.5 s off the main thread, then opens MainActivity with CLEAR_TOP and closes
            // the splash.
            final Thread logoTimer = new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            wait(1500);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent menuIntent = new Intent(getActivity(), MainActivity.class);
                    menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(menuIntent);
                    finish();

                    Utils.printMsg("Done with introScreen()");
                }
            };

            // Counted only on supported devices, and before the timer starts.
            int current = appSettings.getAppStartedNum();
            current++;
            appSettings.setAppStartedNum(current);

            if (!logoTimer.isAlive())
                logoTimer.start();
        } else {
            String msg = "Sorry, this device is not supported (the app supports only ARM based processors).";
            Utils.showBasicOkDialog("Error", msg, this.getContext(), new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_screen_start);

        appSettings = new AppPreferences(this);

        int ver = Utils.getCurrentAppVersion(this);
        int storedVersion = appSettings.getAppVersion();
        // For example, installed version 12 against a stored 11 copies the assets and stores 12;
        // equal versions skip the copy. The unpacking runs only when the map path is missing.
        if (ver > storedVersion) {
            if (!(new File(MapUtils.getMapPath())).exists()) {
                MapUtils.unZipSKMapFiles(getActivity(), MapUtils.getMapPath());
            }
            copyFromAssetsDir(getAssets(), "images", Utils.ImagesBasePath);
            copyFromAssetsDir(getAssets(), "map", MapUtils.getMapPackagePath());

            appSettings.setAppVersion(ver);
        }

        introScreen();
    }

    /**
     * Empty, so back cannot leave the splash while it waits.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skipped once unlocked; the listener unlocks the full version if a matching purchase is
        // returned.
        if (!Upgrade.isGuideUnlocked()) {
            BillingUtils.queryPurchasesList(this.getActivity(), new PurchasesListResultListener(), 2);
        }
    }

}
