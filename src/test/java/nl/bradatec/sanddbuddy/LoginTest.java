package nl.bradatec.sanddbuddy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.bradatec.sanddbuddy.activities.flux.LoginActivity;
import nl.bradatec.sanddbuddy.activities.flux.VoorwaardenActivity;
import nl.bradatec.sanddbuddy.util.ContactPrefs;
import nl.bradatec.sanddbuddy.util.ProfilePrefs;
import nl.bradatec.sanddbuddy.util.SctokenPrefs;
import standin.BackendServer;

import static nl.bradatec.sanddbuddy.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    @Test
    public void registeredCodeAndPasswordLogIn() {
        LoginActivity login = logIn(CODE, PASSWORD);
        VoorwaardenActivity terms = next(login, VoorwaardenActivity.class);

        assertFalse(SctokenPrefs.getSctoken(app()).isEmpty());
        assertTrue(SctokenPrefs.getAuth(app()).startsWith("Token token=\"" + SctokenPrefs.getSctoken(app()) + "\""));
        assertEquals(CODE, ProfilePrefs.getUniqueBradatecNumber(app()));
        assertEquals("Sanne", ProfilePrefs.getUserProfile(app()).getFirstName());
        assertEquals("AMS-W", ProfilePrefs.getSubDepotCode(app()));
        assertEquals("+31201234567", ContactPrefs.getTelephoneNumber(app()));
        assertEquals(1, backend.received("getprofile").size());
        assertTrue(terms.findViewById(R.id.voorwaarden_checkbox) != null);
    }
}
