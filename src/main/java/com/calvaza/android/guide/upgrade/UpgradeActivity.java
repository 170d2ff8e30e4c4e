/*
 * Shows the upgrade screen. One button asks for confirmation and then starts a purchase, another
 * asks and then restores earlier purchases, and a link opens the store, each through a listener
 * from app.upgrade. On creation the billing library is asked for the details of one product, and
 * the answer fills the price label when it arrives. The locked-feature note appears only when the
 * opening intent sets that extra.
 */
package com.calvaza.android.guide.upgrade;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.l_2;

import com.android.billingclient.api.ProductDetails;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import app.upgrade.CancelUpgradeClickListener;
import app.upgrade.DismissDialogClickListener;
import app.upgrade.PurchaseClickListener;
import app.upgrade.RestorePurchasesClickListener;
import app.upgrade.StoreLinkClickListener;

/**
 * The upgrade tab: buys the full version or restores an earlier purchase through Play Billing.
 * The price shows once the store has answered.
 */
public class UpgradeActivity extends AppCompatActivityBase {

    /**
     * Public so that code outside the class can reach the price label; the billing callback here
     * writes to it.
     */
    public TextView priceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.upgrade_screen, R.id.upgradeRootContainer, R.id.footerContainer, true);
        getHeader().setTitle("Upgrade");

        priceText = findViewById(R.id.upgradePrice);
        // Opened from a feature of the full version, the screen says so.
        findViewById(R.id.lockedFeatureText).setVisibility(
                getIntent().getBooleanExtra("lockedFeature", false) ? View.VISIBLE : View.GONE);

        findViewById(R.id.upgradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = showConfirmDialog(getString(R.string.upgrade_confirm_purchase));
                // The listener is given both the activity and the dialog, so it can act on the
                // screen and close the dialog.
                dialog.findViewById(R.id.dialogOk).setOnClickListener(new PurchaseClickListener(UpgradeActivity.this, dialog));
                dialog.findViewById(R.id.dialogCancel).setOnClickListener(new CancelUpgradeClickListener(UpgradeActivity.this, dialog));
            }
        });
        findViewById(R.id.restoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = showConfirmDialog(getString(R.string.upgrade_confirm_restore));
                // Cancelling a restore only dismisses the dialog, while cancelling a purchase uses
                // its own listener.
                dialog.findViewById(R.id.dialogOk).setOnClickListener(new RestorePurchasesClickListener(UpgradeActivity.this, dialog));
                dialog.findViewById(R.id.dialogCancel).setOnClickListener(new DismissDialogClickListener(dialog));
            }
        });
        findViewById(R.id.storeLink).setOnClickListener(new StoreLinkClickListener(this));

        ArrayList<String> skuList = new ArrayList<>();
        // The store is asked about exactly this one product id.
        skuList.add(l_2.e);
        // Without a store connection the list comes back empty and the price stays blank.
        BillingUtils.querySkusList(getActivity(), new BillingUtils.SkuListResult() {
            @Override
            public void onResult(List<ProductDetails> details) {
                if (!details.isEmpty()) {
                    // Only the first returned product is used to fill the price.
                    priceText.setText(BillingUtils.formatPriceSting(details.get(0)));
                }
            }
        }, skuList, BillingUtils.SKU_TYPE.INAPP);
    }

    @Override
    public void onResume() {
        super.onResume();
        processContentView(true, true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not simply close this screen; the main activity is
        // opened instead.
        Utils.openMainActivity(getContext());
    }

    /**
     * The dialog is shown before it is returned, so callers attach listeners to a dialog that is
     * already visible. Its layout must contain dialogMessage, dialogOk and dialogCancel.
     */
    public Dialog showConfirmDialog(String message) {
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_upgrade_confirm);
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(message);
        dialog.show();
        return dialog;
    }
}
