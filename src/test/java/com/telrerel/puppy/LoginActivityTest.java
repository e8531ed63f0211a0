/*
 * Checks that the login screen opens with its id and password fields, the cloud choice defaulting
 * to "Telrerel" and the version text "v1.0".
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.user_id));
        assertNotNull((EditText) activity.findViewById(R.id.user_pwd));
        assertEquals("Telrerel", ((Spinner) activity.findViewById(R.id.which_cloud)).getSelectedItem());
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
