/*
 * Offers sign-in and sign-up buttons, each opening LoginActivity or RegisterActivity with request
 * code 1 once the network check passes. A result with data, such as a successful registration,
 * replaces this screen with AccountActivity.
 */
package com.calvaza.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

public class SignInUpActivity extends AppCompatActivityBaseNoCity {
    public Button signInButton, signUpButton;
    public Intent nextIntent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null data intent counts as success; a plain back press returns none, so this
        // screen stays.
        if (data != null && (requestCode == 1 || requestCode == 2)) {
            startActivity(new Intent(getContext(), AccountActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_signin);
        signInButton = findViewById(R.id.btnsign);
        signUpButton = findViewById(R.id.btnregister);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getContext())) {
                    nextIntent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(nextIntent, 1);
                } else {
                    Utils.showSlidingDialog(getActivity(), getString(R.string.no_internet_connection));
                }
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getContext())) {
                    nextIntent = new Intent(getContext(), RegisterActivity.class);
                    // The "from" extra makes RegisterActivity's sign-in link open LoginActivity
                    // rather than just closing.
                    nextIntent.putExtra("from", "account");
                    startActivityForResult(nextIntent, 1);
                } else {
                    Utils.showSlidingDialog(getActivity(), getString(R.string.no_internet_connection));
                }
            }
        });

    }
}
