/*
 * Drives the sign-up screen through its four form fields and its button, with a local sync server
 * behind it. It checks the message each bad form produces, and what a good form leaves in the
 * server's accounts and in the app preferences. Each test gets a new screen, started with "from"
 * set to "account", and a started server. The server is stopped only once, after the last test.
 * signUp is the only way into the form: it fills every field, clicks, and returns the message read
 * through LoginActivityTest.message(), so every assertion compares that text.
 */
package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvaza.android.u33.SyncServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup2.AppPreferences;

/** Sign up: the form's rules, the new account and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Rebuilt before every test, so field contents and finishing state never carry over between
	 * tests.
	 */
	private RegisterActivity register;

	@Before
	public void setUp() throws Exception {
		SyncServer.start();
		// started from the sign in / sign up screen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("from", "account");
		// setup() runs create, start and resume, so the form views are bound before signUp writes
		// to them.
		register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	@AfterClass
	public static void stopServer() {
		SyncServer.stop();
	}

	/** Fills the form, taps Sign Up and returns the message shown. */
	private String signUp(String name, String email, String password, String repeated) {
		// All four fields are overwritten on each call, so several calls in one test never reuse
		// an earlier value.
		register.usernameField.setText(name);
		register.emailField.setText(email);
		register.passwordField.setText(password);
		register.rePasswordField.setText(repeated);
		register.registerButton.performClick();
		return LoginActivityTest.message();
	}

	@Test
	public void badFormsAreRefusedBeforeAnyRequest() {
		// Each case breaks one rule while every field before it is valid, so the message names
		// that one rule. A name of a single space counts as empty.
		assertEquals("User name is empty", signUp(" ", "nora@example.com", "secret1", "secret1"));
		assertEquals("Username must be minimum 3 characters", signUp("no", "nora@example.com", "secret1", "secret1"));
		String invalidName = "Invalid \"Username\", it should contain only letters and/or digits.";
		// A space and a 41-character name (four blocks of "a123456789" plus "a") both get the
		// letters/digits message, not a length message.
		assertEquals(invalidName, signUp("nora b", "nora@example.com", "secret1", "secret1"));
		assertEquals(invalidName, signUp("a123456789a123456789a123456789a123456789a", "nora@example.com", "secret1", "secret1"));
		// This name, with an underscore, a hyphen and a digit, passes the name checks even though
		// the message speaks of letters and digits only.
		assertEquals("E-mail address is empty", signUp("nora_b-1", "", "secret1", "secret1"));
		assertEquals("E-mail address is invalid", signUp("nora_b-1", "nora@example", "secret1", "secret1"));
		assertEquals("Invalid \"Password\", it should contain only letters and/or digits.", signUp("nora_b-1", "nora@example.com", "secret 1", "secret 1"));
		assertEquals("Password must be minimum 6 characters", signUp("nora_b-1", "nora@example.com", "abc12", "abc12"));
		// Both passwords have the same length and differ only in the last character, so only the
		// match check fails.
		assertEquals("Password fields do not match", signUp("nora_b-1", "nora@example.com", "secret1", "secret2"));

		// no session was even asked for, no account made
		assertEquals("", new AppPreferences(register).getPersistSid());
		assertNull(SyncServer.account("nora@example.com"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void validFormRegistersSignsInAndReturns() {
		signUp("cleo_m-40", "cleo@example.com", "secret1", "secret1");

		SyncServer.Account account = SyncServer.account("cleo@example.com");
		assertEquals("cleo_m-40", account.screenName);
		assertEquals("secret1", account.password);
		AppPreferences prefs = new AppPreferences(register);
		// A successful sign-up also signs in: preferences hold logged-in flag 1, the screen name
		// and the password.
		assertEquals(1, prefs.getUserLoggedIn());
		assertEquals("cleo_m-40", prefs.getUserName());
		assertEquals("secret1", prefs.getUserPassword());
		// Result code 1 is the code SignInUpActivityTest feeds back as a completed form.
		assertEquals(1, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
	}

	@Test
	public void takenScreenNameOrEmailIsRefused() {
		// The account is put on the server directly, without going through the form.
		SyncServer.addAccount("dora", "dora@example.com", "secret1");
		// The taken-name check ignores case: a capitalised form of the seeded name collides with
		// it.
		assertEquals("This screen name has been taken. Please choose a different one.",
				signUp("Dora", "dora2@example.com", "secret1", "secret1"));
		// Only the start of this refusal is fixed; the rest of its text is not checked.
		assertTrue(signUp("dora2", "dora@example.com", "secret1", "secret1").startsWith("This email already exists in our database."));

		assertNull(SyncServer.account("dora2@example.com"));
		// Neither refusal signs the user in or closes the screen.
		assertEquals(0, new AppPreferences(register).getUserLoggedIn());
		assertFalse(register.isFinishing());
	}
}
