/*
 * Checks that the sign-in/up screen starts the login and register forms for a result with request
 * code 1, and how it handles their results. Result code 0 leaves it open. Result code 1 starts the
 * account screen and finishes this one. Both forms are started before any result comes back, and
 * the queued starts are cleared so the last checks see only what the results trigger.
 */
package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Sign in / sign up: opens the login or the register form, then the account once signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInUpActivityTest {

	@Test
	public void opensTheFormsThenTheAccount() {
		SignInUpActivity screen = Robolectric.buildActivity(SignInUpActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(screen);

		screen.signInButton.performClick();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		screen.signUpButton.performClick();
		ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		// The register form gets "from" set to "account", the same extra RegisterActivityTest
		// starts it with.
		assertEquals("account", register.intent.getStringExtra("from"));
		assertEquals(1, register.requestCode);

		// backing out of the form leaves the screen as it is
		shadow.clearNextStartedActivities();
		// The queue was just cleared, so the null check below reflects only this cancelled result.
		shadow.receiveResult(login.intent, 0, null);
		assertNull(shadow.getNextStartedActivity());
		assertFalse(screen.isFinishing());

		// Result code 1, the code RegisterActivity sets after a successful sign-up.
		shadow.receiveResult(register.intent, 1, new Intent().putExtra("value", "register"));
		assertEquals(AccountActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
