/*
 * Checks the smaller stores built on synced data and preferences: MenuManager assembling sections
 * and items, HiddenFeedStore keeping hidden feed ids, PushSettings per FeedSection, SignatureUtil
 * request signatures, and the AppUtils mood and date helpers. The menu and hidden-feed tests first
 * sync menu sections from the fixture server, because both read the stored menu.
 */
package com.tallerel.TallerelMobile.database;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.tallerel.TallerelMobile.AppTestCase;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Bookmark;
import com.tallerel.TallerelMobile.types.FeedSection;

import org.junit.Test;

import java.util.List;

public class StoresTest extends AppTestCase {

    @Test
    public void menuSectionsAndItems() {
        // After syncing sections 5436 and 1, the manager reports three sections, the third being
        // 4551.
        ContentLoader.syncUserItems(true, 5436);
        ContentLoader.syncUserItems(true, 1);
        MenuManager menu = Tallerel.getMenuManager();
        assertEquals(3, menu.getSectionCount());
        assertEquals(4551, menu.getSections().get(2).getId());

        // getItems(true) starts with the Coverage section header followed by its items and
        // includes About us. getItems(false) leaves About us out.
        List<Bookmark> all = menu.getItems(true);
        assertTrue(MenuManager.isSectionHeader(all.get(0)));
        assertEquals("Coverage", all.get(0).getTitle());
        assertEquals("Nation", all.get(1).getTitle());
        assertTrue(titles(all).contains("About us"));
        assertFalse(titles(menu.getItems(false)).contains("About us"));
        // The push ids include category 12 from the synced menu.
        assertTrue(menu.getPnIds().contains(12L));
        // The built menu adapter has three more rows than the item list.
        assertEquals(3 + all.size(), menu.buildMenu(Tallerel.getContext()).getCount());
    }

    /**
     * Joins the titles into one string so the tests can check membership with contains.
     */
    private static String titles(List<Bookmark> items) {
        StringBuilder b = new StringBuilder();
        for (Bookmark item : items) b.append(item.getTitle()).append('|');
        return b.toString();
    }

    @Test
    public void hiddenFeedIdsSurviveARestart() {
        ContentLoader.syncUserItems(true, 5436);
        HiddenFeedStore store = Tallerel.getMediaCache();
        // saveIds persists the current set, and removeId changes only memory until reloadIds
        // restores the saved set. The reload drops ids such as 404 that no synced menu item has.
        store.addId(12);
        store.addId(404);
        store.saveIds();
        store.removeId(12);
        assertFalse(store.containsId(12));
        store.reloadIds();
        assertTrue(store.containsId(12));
        assertFalse("ids not in the menu are dropped", store.containsId(404));
    }

    @Test
    public void pushSwitches() {
        PushSettings push = Tallerel.getPushSettings();
        // MOOD starts enabled. After setAllEnabled(false), loadPreferences re-reads the default
        // shared preferences, which turns BREAKING_NEWS back on while THE_WRAP, stored as false,
        // stays off.
        assertTrue(push.isEnabled(FeedSection.MOOD));
        push.setAllEnabled(false);
        assertFalse(push.isEnabled(FeedSection.BREAKING_NEWS));
        PreferenceManager.getDefaultSharedPreferences(Tallerel.getContext()).edit()
                .putBoolean("THE_WRAP", false).commit();
        push.loadPreferences();
        assertTrue(push.isEnabled(FeedSection.BREAKING_NEWS));
        assertFalse(push.isEnabled(FeedSection.THE_WRAP));
    }

    @Test
    public void requestSignatures() {
        // signUdid is HMAC-SHA512 over udid=...&type=android keyed by the secret, and its result
        // is 128 characters long. signStatus signs status, device_id and salt in that order.
        String sig = SignatureUtil.signUdid("secret", "device-1");
        assertEquals(128, sig.length());
        assertEquals(AppUtils.hmacSha512("udid=device-1&type=android", "secret"), sig);
        assertEquals(AppUtils.hmacSha512("status=success&device_id=d&salt=s", "secret"),
                SignatureUtil.signStatus("success", "d", "s", "secret"));
        assertNotEquals(sig, SignatureUtil.signUdid("secret", "device-2"));
    }

    @Test
    public void moodHelpers() {
        // moodIndex accepts both the label and the key of a mood, giving 4 for either form of dont
        // care, and an unknown mood gives 0. An unknown mood also gets the divided icon, and a
        // null mood is labelled Divided.
        assertEquals(4, AppUtils.moodIndex("Don't care"));
        assertEquals(4, AppUtils.moodIndex("dont_care"));
        assertEquals(0, AppUtils.moodIndex("bored"));
        assertEquals(com.tallerel.TallerelMobile.R.color.mood_angry, AppUtils.moodColor("ANGRY"));
        assertEquals(com.tallerel.TallerelMobile.R.drawable.shape_circle_mood_divided, AppUtils.moodIcon("bored"));
        assertEquals("Divided", AppUtils.getMoodLabel(null));
        assertEquals("Happy", AppUtils.getMoodLabel("happy"));
    }

    @Test
    public void storyDatesPerBrand() {
        com.tallerel.TallerelMobile.model.Article a = new com.tallerel.TallerelMobile.model.Article();
        a.setType(com.tallerel.TallerelMobile.types.Brand.TALLEREL);
        a.setDatePublished("2026-12-15 21:30:00");
        // TALLEREL dates are read in the yyyy-MM-dd HH:mm:ss form, and the NONE brand gives an
        // empty string. extractId returns the number before the first hyphen of the last path
        // segment.
        assertEquals("2026/12/15", AppUtils.formatStoryDate(a, "yyyy/MM/dd"));
        a.setType(com.tallerel.TallerelMobile.types.Brand.NONE);
        assertEquals("", AppUtils.formatStoryDate(a, "yyyy/MM/dd"));
        assertEquals("1234", AppUtils.extractId("http://content.example/nation/1234-some-title"));
    }
}
