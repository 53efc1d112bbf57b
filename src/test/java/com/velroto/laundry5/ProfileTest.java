/*
 * Robolectric tests of the profile screen, launched fresh on the seeded user. Clicking edit must
 * unlock every field except email. Saving is tried with a bad phone number, mismatched passwords,
 * a short password and finally valid input. Only the last attempt may change the database and the
 * auth user's name, and only it finishes the screen.
 */
package com.velroto.laundry5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Profile screen;

    @Before
    public void setUp() throws Exception {
        Screens.seed("0");
        screen = Screens.launch(Profile.class);
    }

    /**
     * Every field used here is looked up on the screen created in setUp.
     */
    private EditText box(int id) {
        return (EditText) screen.findViewById(id);
    }

    /**
     * Fills all four boxes, then clicks save. Screens.idle lets the database and auth callbacks
     * run before the assertions.
     */
    private void save(String phone, String name, String password, String repeated) {
        box(R.id.pn).setText(phone);
        box(R.id.dn).setText(name);
        box(R.id.pass).setText(password);
        box(R.id.rpass).setText(repeated);
        screen.findViewById(R.id.save).performClick();
        Screens.idle();
    }

    @Test
    public void loadsTheUserAndEditUnlocksAllButEmail() {
        assertEquals("asha@example.com", box(R.id.em).getText().toString());
        assertEquals("9876543210", box(R.id.pn).getText().toString());
        assertEquals("Asha", box(R.id.dn).getText().toString());
        screen.findViewById(R.id.edits).performClick();
        for (int id : new int[] {R.id.pn, R.id.dn, R.id.pass, R.id.rpass, R.id.save}) {
            assertTrue(screen.findViewById(id).isEnabled());
        }
        assertFalse(box(R.id.em).isEnabled());
        assertFalse(screen.findViewById(R.id.edits).isEnabled());
    }

    @Test
    public void savesOnlyAValidPhoneAndMatchingPasswords() {
        screen.findViewById(R.id.edits).performClick();
        // Nine digits are rejected, and the seeded phone number stays stored.
        save("987654321", "Asha", "", "");
        assertEquals("Phone number is not valid", box(R.id.pn).getError().toString());
        assertEquals("9876543210", Screens.read(Screens.db().child("Users").child(Screens.uid()).child("phone_no")));

        save("9123456780", "Asha K", "secret1", "secret2");
        assertEquals("Passwords not matching", box(R.id.rpass).getError().toString());
        // A mismatch leaves the screen open for correction.
        assertFalse(screen.isFinishing());

        save("9123456780", "Asha K", "abc", "abc");
        assertEquals(" Password should be at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // With both password boxes empty, only phone and name are saved. The screen then reports
        // success and finishes.
        save("9123456780", "Asha K", "", "");
        assertEquals("9123456780", Screens.read(Screens.db().child("Users").child(Screens.uid()).child("phone_no")));
        assertEquals("Asha K", Screens.read(Screens.db().child("Users").child(Screens.uid()).child("Display_name")));
        // The new name must reach the signed-in user as well as the Users record.
        assertEquals("Asha K", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("Changes applied successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
