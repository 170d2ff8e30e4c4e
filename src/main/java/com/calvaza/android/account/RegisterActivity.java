/*
 * Runs the sign-up screen: the register button checks the username, e-mail and password fields in
 * a fixed order and shows the first failing rule in a dialog. Once every check passes, it
 * registers at once if a session id is stored, or authenticates first. processResponse then chains
 * the steps: a successful authentication (request code 10) stores the session id and calls
 * registerAccount, whose reply (code 21) either saves the new user to AppPreferences and finishes
 * with a result, re-authenticates, or reports a taken name or e-mail. onCreate must run first,
 * since it binds the fields and creates the shared session used by both paths.
 */
package com.calvaza.android.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup2.AppPreferences;

import com.google.gson.Gson;
import com.calvaza.android.account.entity.BaseDo;
import com.calvaza.android.account.entity.RegisterDo;
import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.regex.Pattern;

public class RegisterActivity extends AppCompatActivityBaseNoCity {
    public EditText usernameField;
    public EditText emailField;
    public EditText passwordField;
    public EditText rePasswordField;
    public LinearLayout signInLayout;
    public AppPreferences session;
    /**
     * Holds the "from" extra, or stays empty when the caller passes none; a non-empty value makes
     * the sign-in link open LoginActivity instead of just closing this screen.
     */
    public String fromScreen = "";
    public ImageView backImage;
    public TextView termsText;
    public Button registerButton;

    public void ShowDialog(String msg, int layoutId) {
        Utils.showCustomDialog(this, msg, layoutId);
    }

    /**
     * Sends the trimmed field values with request code 21, which is the code processResponse
     * matches to read the registration reply.
     */
    public final void registerAccount() {
        WebManager.getInstance().accountRegister(getContext(), emailField.getText().toString().trim(),
                passwordField.getText().toString().trim(), usernameField.getText().toString().trim(), "", "", 21);
    }

    /**
     * Uses find(), so one character anywhere that is not a letter or digit gives true; whitespace
     * matches too, e.g. "abc 12" is caught here as well as by isEmptySpace.
     */
    public boolean isContainSpecialCharacter(String value) {
        Pattern pattern = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(value).find();
    }

    public boolean isEmptySpace(String value) {
        Pattern pattern = Pattern.compile("[\\s]", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(value).find();
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[\\w-+]+(\\.[\\w-+]+)*@([a-z0-9-]+\\.)+([a-z]{2,6})$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }
    /**
     * matches() requires the whole name to be 3 to 40 word characters or hyphens, so a
     * 41-character name fails here with the "Invalid" message rather than a length message.
     */
    public boolean isValidUsername(String username){
        String ePattern = "^[\\w-]{3,40}";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(username);
        return m.matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            setResult(resultCode, new Intent());
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        TextView alreadyRegisterText, signInText;
        session = new AppPreferences(this);
        // The extra is read only when present, so fromScreen keeps its empty default otherwise.
        if (getIntent().hasExtra("from")) {
            fromScreen = getIntent().getExtras().getString("from");
        }
        usernameField = findViewById(R.id.etUsername);
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);
        rePasswordField = findViewById(R.id.etRePassword);
        signInLayout = findViewById(R.id.lldosignin);
        backImage = findViewById(R.id.ivBack);
        termsText = findViewById(R.id.tvterms);
        alreadyRegisterText = findViewById(R.id.alReadyRegister);
        signInText = findViewById(R.id.tvSignin);
        registerButton = findViewById(R.id.btnregister);
        termsText.setText(Utils.HtmlToSpanned("By signing up, you accept our <u>Terms of Services</u>"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getContext())) {
                    String sid = session.getPersistSid();
                    String screenName = usernameField.getText().toString().trim();
                    String password = passwordField.getText().toString().trim();
                    String emailAddress = emailField.getText().toString().trim();
                    // Checks run in order and only the first failure is shown: "ab" stops at the
                    // 3-character rule, and password "abc12" passes the character checks but stops
                    // at the 6-character rule. Both passwords are trimmed before they are
                    // compared.
                    if (StringUtils.isEmpty(screenName))
                        ShowDialog("User name is empty", R.layout.dialog_top_slider_msg);
                    else if (screenName.length() < 3)
                        ShowDialog("Username must be minimum 3 characters", R.layout.dialog_top_slider_msg);
                    else if (!isValidUsername(screenName))
                        ShowDialog("Invalid \"Username\", it should contain only letters and/or digits.", R.layout.dialog_top_slider_msg);
                    else if (StringUtils.isEmpty(emailAddress))
                        ShowDialog("E-mail address is empty", R.layout.dialog_top_slider_msg);
                    else if (!isValidEmailAddress(emailAddress))
                        ShowDialog("E-mail address is invalid", R.layout.dialog_top_slider_msg);
                    else if (isEmptySpace(password) || isContainSpecialCharacter(password)) {
                        ShowDialog("Invalid \"Password\", it should contain only letters and/or digits.", R.layout.dialog_top_slider_msg);
                    } else if (password.length() < 6) {
                        ShowDialog("Password must be minimum 6 characters", R.layout.dialog_top_slider_msg);
                    } else if (!password.equals(rePasswordField.getText().toString().trim())) {
                        ShowDialog("Password fields do not match", R.layout.dialog_top_slider_msg);
                    } else {
                        // Without a session id, authenticate first; registration continues in processResponse
                        if (sid.equals("")) {
                            WebManager.getInstance().authenticateWS(getContext(), 10, false);
                        } else
                            registerAccount();
                    }
                } else {
                    // Without a network none of the field checks run.
                    Utils.showSlidingDialog(getActivity(), getString(R.string.no_internet_connection));
                }
            }
        });
        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty fromScreen means this screen can simply close back to its caller;
                // otherwise LoginActivity is opened with request code 1, whose successful result
                // onActivityResult passes on.
                if (StringUtils.isEmpty(fromScreen)) {
                    finish();
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("from", "register");
                    startActivityForResult(intent, 1);
                }
                overridePendingTransition(R.anim.right, R.anim.left);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openUriForActionView(RegisterActivity.this.getContext(), Uri.parse("https://www.tourguide.example/terms-of-use.html"));
            }
        });


    }

    /**
     * Matches the codes used in this class: 10 for authenticateWS and 21 for accountRegister. Null
     * or empty responses are ignored with no message.
     */
    public void processResponse(String response, int requestCode) {
        if (requestCode == 10) {
            if (response != null && !response.equals("")) {
                BaseDo responseObj = new Gson().fromJson(response, BaseDo.class);
                // A status other than "1" stops the chain silently, so no registration is sent.
                if (responseObj.getStatus().equals("1")) {
                    session.persistSid(responseObj.getSid());
                    registerAccount();
                }
            }
        } else if (requestCode == 21) {
            if (response != null && !response.equals("")) {
                RegisterDo responseObj = new Gson().fromJson(response, RegisterDo.class);
                // Status -1 re-authenticates with code 10, and a successful authentication calls
                // registerAccount again, so registration is retried with a fresh session id.
                if (responseObj.getStatus() == -1) {
                    WebManager.getInstance().authenticateWS(getContext(), 10, false);
                } else if (responseObj.getStatus() == 1) {
                    session.setUserName(responseObj.getScreen_name());
                    session.setUserPassword(passwordField.getText().toString().trim());
                    session.setUserLoggedIn(1);
                    session.setUserPremium(responseObj.getUserPremium());
                    // The premium expiration is applied only when the premium flag is 1.
                    if (responseObj.getUserPremium() == 1)
                        Upgrade.setUserPremiumByExpiration(responseObj.getPremiumExpirationDate());
                    Intent i = new Intent();
                    i.putExtra("value", "register");
                    i.putExtra("username", usernameField.getText().toString());
                    i.putExtra("password", passwordField.getText().toString());
                    // The result code equals the status, here 1, and the extras carry the
                    // untrimmed field text; a caller that checks only for non-null data, as
                    // SignInUpActivity does, treats this as success.
                    setResult(responseObj.getStatus(), i);
                    finish();
                } else if (responseObj.getStatus() == 2 && responseObj.getErr() == 1) {
                    ShowDialog("This screen name has been taken. Please choose a different one.", R.layout.dialog_top_slider_msg);
                } else
                    ShowDialog("This email already exists in our database. Please use the login form to login to your account. If you don't remember your password, please use the password recovery form to retrieve it.", R.layout.dialog_top_slider_msg);
            }
        }
    }
}
