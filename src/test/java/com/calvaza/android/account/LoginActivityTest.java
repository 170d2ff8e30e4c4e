/*
 * Robolectric tests of LoginActivity against the local SyncServer. A wrong password shows an error
 * and clears the fields. A right one stores the user and finishes with result 1. An expired or
 * cleared session still lets the next sign-in succeed. Password recovery answers differently for
 * known and unknown users. message() reads the text of the newest shown dialog that has a
 * dialogMessage view.
 */
package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaza.android.u33.R;
import com.calvaza.android.u33.SyncServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.backup2.AppPreferences;

/** Sign in: wrong and right password, an expired session, and the password recovery. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		SyncServer.start();
		// The account is added only when the server does not have it yet, since it can still be
		// there from an earlier test.
		if (SyncServer.account("eve") == null) {
			SyncServer.addAccount("eve", "eve@example.com", "secret1");
		}
		// Each test gets a new sign-in screen, so the fields start empty.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@AfterClass
	public static void stopServer() {
		SyncServer.stop();
	}

	private void signIn(String user, String password) {
		login.usernameField.setText(user);
		login.passwordField.setText(password);
		login.signInButton.performClick();
	}

	private static Dialog lastMessageDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks back from the newest shown dialog, skipping dialogs that have no dialogMessage
		// view.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(R.id.dialogMessage) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The message of the last dialog with one, "" while none is shown. */
	static String message() {
		Dialog dialog = lastMessageDialog();
		return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString();
	}

	private void assertSignedIn() {
		AppPreferences prefs = new AppPreferences(login);
		assertEquals(1, prefs.getUserLoggedIn());
		assertEquals("eve", prefs.getUserName());
		// what the account, backup and retrieve screens sign in with again
		assertEquals(SyncServer.account("eve").password, prefs.getUserPassword());
		// Result code 1 is what the screen that opened sign-in receives on success.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordClearsTheFields() {
		signIn("eve@example.com", "secret2");
		assertEquals("Invalid login or password", message());
		assertEquals("", login.usernameField.getText().toString());
		assertEquals("", login.passwordField.getText().toString());
		// A failed sign-in leaves the logged-in flag at 0 and keeps the screen open.
		assertEquals(0, new AppPreferences(login).getUserLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightPasswordSignsInAndReturns() {
		// The trailing space still signs in, and assertSignedIn checks the stored password equals
		// the server's, so the space is not stored.
		signIn("eve@example.com", "secret1 ");
		assertSignedIn();
	}

	@Test
	public void expiredSessionSignsInAgainAndRetries() {
		// A failed try comes first, then the server's sessions are expired before the right
		// password is sent.
		signIn("eve", "secret2");
		assertEquals("Invalid login or password", message());
		SyncServer.expireSessions();

		signIn("eve", "secret1");
		assertSignedIn();
	}

	@Test
	public void aLongPasswordSignsInOnAnOpenSession() {
		if (SyncServer.account("max") == null) {
			SyncServer.addAccount("max", "max@example.com", "a long pass phrase");
		}
		// The wrong try comes first, so the right one is sent while a session is already open.
		signIn("max", "secret2");
		assertEquals("Invalid login or password", message());

		signIn("max", "a long pass phrase");
		assertEquals(1, new AppPreferences(login).getUserLoggedIn());
		// The pass phrase is stored whole, with its inner spaces.
		assertEquals("a long pass phrase", new AppPreferences(login).getUserPassword());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordSendsItForAKnownUserOnlyAndLeavesSignInAsItWas() {
		login.forgotPasswordText.performClick();
		Dialog ask = lastMessageDialog();
		((EditText) ask.findViewById(R.id.recoveryField)).setText("eve@example.com");
		ask.findViewById(R.id.dialogOk).performClick();
		assertEquals("Done.", message());

		login.forgotPasswordText.performClick();
		ask = lastMessageDialog();
		((EditText) ask.findViewById(R.id.recoveryField)).setText("zed");
		ask.findViewById(R.id.dialogOk).performClick();
		assertEquals("Email/Username not found", message());

		// an hour later the session has lapsed, and signing in signs in
		new AppPreferences(login).persistSid("");
		signIn("eve", "secret1");
		assertSignedIn();
	}
}
