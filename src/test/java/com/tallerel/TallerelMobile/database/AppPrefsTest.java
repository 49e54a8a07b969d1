/*
 * Checks AppPrefs, the preference store shared through Tallerel, for the X token, per-id refresh
 * stamps, top-mood date formatting, the saved user and per-category story totals. All tests share
 * one instance, so each test clears or sets the keys it reads before asserting.
 */
package com.tallerel.TallerelMobile.database;

import static org.junit.Assert.*;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.UserProfile;

import org.junit.Test;

public class AppPrefsTest extends AppTestCase {
    private final AppPrefs prefs = Tallerel.getAppPrefs();

    @Test
    public void xTokenIsKeptUntilCleared() {
        prefs.clearXToken();
        assertFalse(prefs.isXTokenValid());
        assertEquals("", prefs.getXToken());
        // An empty token counts as invalid, the same as having none.
        prefs.setXToken("");
        assertFalse(prefs.isXTokenValid());
        prefs.setXToken("tok-1");
        assertTrue(prefs.isXTokenValid());
        assertEquals("tok-1", prefs.getXToken());
        prefs.clearXToken();
        assertEquals("", prefs.getXToken());
    }

    @Test
    public void refreshStamps() {
        // Clearing a stamp makes the update due again. Menu stamps are kept per section id, apart
        // from news stamps.
        prefs.clearNewsUpdate(31);
        assertTrue(prefs.isNewsUpdateDue(31));
        prefs.setNewsUpdated(31);
        assertFalse(prefs.isNewsUpdateDue(31));
        prefs.clearNewsUpdate(31);
        assertTrue(prefs.isNewsUpdateDue(31));

        // A section that has never been stamped is due.
        assertTrue(prefs.isMenuUpdateDue(9031));
        prefs.setMenuUpdated(9031);
        assertFalse(prefs.isMenuUpdateDue(9031));
    }

    @Test
    public void topMoodDates() {
        // Dates are stored as raw server strings and formatted on read. 930 05 March, 2015 becomes
        // Mar 05, 2015 09:30 AM, so the hour may have one digit, and text that does not parse
        // gives null.
        prefs.setTopMoodStartDate("930 05 March, 2015");
        assertEquals("Mar 05, 2015 09:30 AM", prefs.getFormattedTopMoodStartDate());
        prefs.setTopMoodEndDate("garbled");
        assertNull(prefs.getFormattedTopMoodEndDate());
    }

    @Test
    public void missingTopMoodDateGivesNull() {
        // After clearAll both dates are null and the install counts as first again.
        prefs.clearAll();
        assertNull(prefs.getFormattedTopMoodStartDate());
        assertNull(prefs.getFormattedTopMoodEndDate());
        assertTrue(prefs.isFirstInstall());
    }

    @Test
    public void savedUserUntilUserDataIsCleared() {
        UserProfile user = new UserProfile("u9", "Ana", "Reyes", "sig", "123", "", "", "", "", "facebook");
        user.setXSlug("ana-reyes");
        prefs.saveUser(user);
        UserProfile saved = prefs.getSavedUser();
        assertEquals("u9", saved.getUid());
        assertEquals("ana-reyes", saved.getXSlug());
        prefs.setXToken("kept");
        // clearUserData drops the saved user but leaves the X token.
        prefs.clearUserData();
        assertNull(prefs.getSavedUser());
        assertEquals("kept", prefs.getXToken());
    }

    @Test
    public void storyTotalsIgnoreNegatives() {
        prefs.setStoryTotal(808, 12);
        // A negative total is ignored, and -1 is also what an id with no stored total returns.
        prefs.setStoryTotal(808, -1);
        assertEquals(12, prefs.getStoryTotal(808));
        assertEquals(-1, prefs.getStoryTotal(809));
    }
}
