/*
 * Signs a user in and recovers a forgotten password. Sign-in checks that both fields are filled
 * after trimming, saves them in AppPreferences, and then either authenticates first (10) when no
 * session id exists or logs in directly (20). processResponse resumes whichever request
 * pendingRequestType names once id 10 returns a new session id, so login and recovery both
 * continue after re-authentication. A successful login saves the session state and finishes with
 * the login status as the result code. The register link opens RegisterActivity for result, and a
 * result of 1 from it closes this screen with that same result.
 */
package com.calvaza.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.LoginDo;
import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.web.response.PasswordRecoveryResponse;

import app.backup2.AppPreferences;

public class LoginActivity extends AppCompatActivityBaseNoCity {

    /**
     * Read only when pendingRequestType is 23 after a new session id arrives; a successful
     * recovery clears it to empty.
     */
    public static String recoveryEmail;
    public AppPreferences session;
    public EditText usernameField;
    public EditText passwordField;
    public TextView forgotPasswordText;
    public Button signInButton;
    public LinearLayout registerContainer;
    public ImageView backButton;
    /**
     * Names the request to resume after authentication (10): 20 resends login and 23 resends
     * recovery. It is set to 23 only when recovery returns -1.
     */
    public int pendingRequestType = 20;
    /**
     * Filled from the "from" extra. When it is non-empty, the register link just closes this
     * screen and opens no registration screen.
     */
    public String fromScreen = "";

    public void ShowDialog(String msg, int layoutId) {
        Utils.showCustomDialog(this, msg, layoutId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the registration screen. Its result 1 is passed on to this screen's
        // caller and login closes; any other result keeps login open.
        if(requestCode==1) {
            if(resultCode==1) {
                setResult(resultCode, new Intent());
                finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        if(getIntent().hasExtra("from"))
            fromScreen = getIntent().getExtras().getString("from");

        session = new AppPreferences(this);
        usernameField = findViewById(R.id.etUsername);
        passwordField = findViewById(R.id.etPassword);
        forgotPasswordText = findViewById(R.id.etforgotpassword);
        TextView alreadyRegisterText = findViewById(R.id.alReadyRegister);
        TextView registerNowText = findViewById(R.id.tvRegisterNow);
        signInButton = findViewById(R.id.btnsignin);
        registerContainer = findViewById(R.id.lldoregister);
        backButton = findViewById(R.id.ivBack);

        //region Click Actions
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(getContext())) {
                    String sid = session.getPersistSid();
                    String username = usernameField.getText().toString().trim();
                    String password = passwordField.getText().toString().trim();
                    // Both values are trimmed. If either is empty, a validation message shows and
                    // nothing is saved or sent.
                    if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                        ShowDialog("Validation failed", R.layout.dialog_top_slider_msg);
                    } else {
                        session.setUserName(username);
                        session.setUserPassword(password);
                        if (sid.equals("")) {
                            pendingRequestType = 20;
                            WebManager.getInstance().authenticateWS(getContext(),10 ,true);
                        } else if(!username.equals("") && !password.equals("")){
                            WebManager.getInstance().accountLogin(getContext(), username, password, 20, true);
                        }
                    }
                } else {
                    Utils.showSlidingDialog(getActivity(), getString(R.string.no_internet_connection));
                }
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog("Enter your email or username and you will receive " +
                        "your password at the email address registered to your account.", R.layout.dialog_user_forgot_password);
            }
        });

        registerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(StringUtils.isEmpty(fromScreen)) {
                    Intent intent = new Intent(getContext(), RegisterActivity.class);
                    startActivityForResult(intent, 1);
                }
                else
                    finish();

                overridePendingTransition(R.anim.right, R.anim.left);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //endregion
    }

    public void processResponse(String response, int reqId) {
        // A null or empty reply is ignored for every request id.
        if (response != null && !response.equals("")) {
            if (reqId == 10) {
                Gson gson = new Gson();
                BaseDo bd = gson.fromJson(response, BaseDo.class);
                if (bd.getStatus().equals("1")) {
                    session.persistSid(bd.getSid());
                    // Pending values other than 20 and 23 do nothing after the session id is
                    // stored.
                    switch (pendingRequestType) {
                        case 23:
                            WebManager.getInstance().accountRecovery(this, recoveryEmail, 23);
                            break;
                        case 20:
                            WebManager.getInstance().accountLogin(getContext(),
                                    session.getUserName(),
                                    session.getUserPassword(),
                                    20,
                                    true);
                            break;

                    }

                }
            } else if(reqId == 20) {
                Gson gson = new Gson();
                LoginDo loginDo = gson.fromJson(response, LoginDo.class);
                if ((loginDo.getStatus() == 1) || loginDo.getStatus() == 2) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("value", "login");
                    // The saved user name is replaced by the server's screen name, and the
                    // password is read again from the field.
                    session.setUserName(loginDo.getScreen_name());
                    session.setUserPassword(passwordField.getText().toString().trim());
                    session.setUserLoggedIn(1);
                    session.setUserPremium(loginDo.getUserPremium());

                    if (loginDo.getUserPremium() == 1) {
                        Upgrade.setUserPremiumByExpiration(loginDo.getPremiumExpirationDate());
                    }

                    // The result code is the login status itself (1 or 2), with a "value" extra of
                    // "login".
                    setResult(loginDo.getStatus(), returnIntent);
                    finish();
                } else if (loginDo.getStatus() == -1) {
                    // Status -1 authenticates again, and because pendingRequestType is 20 the
                    // login is resent once the new session id arrives.
                    pendingRequestType = 20;
                    WebManager.getInstance().authenticateWS(getContext(),10 ,true);
                } else if(loginDo.getStatus() == 0) {
                    // Status 0 clears both fields and moves focus back to the user name before
                    // showing the error.
                    usernameField.setText("");
                    passwordField.setText("");
                    usernameField.requestFocus();
                    ShowDialog("Invalid login or password",R.layout.dialog_top_slider_msg);
                }
            } else if (reqId == 23) {
                Gson gson = new Gson();
                PasswordRecoveryResponse passwordRecoveryResponse =
                        gson.fromJson(response, PasswordRecoveryResponse.class);
                String status = passwordRecoveryResponse.getStatus();
                // Recovery status "1" confirms and clears the stored email, and "0" reports it was
                // not found. "-1" marks recovery as pending and authenticates again, so the same
                // recoveryEmail is sent once more. Any other status shows nothing.
                if (status.equals("1")) {
                    ShowDialog("Done.",R.layout.dialog_top_slider_msg);
                    recoveryEmail = "";
                } else if(status.equals("0")) {
                    ShowDialog("Email/Username not found",R.layout.dialog_top_slider_msg);
                } else if(status.equals("-1")) {
                    pendingRequestType = 23;
                    WebManager.getInstance().authenticateWS(getContext(), 10 ,true);
                }
            }
        }
    }
}
