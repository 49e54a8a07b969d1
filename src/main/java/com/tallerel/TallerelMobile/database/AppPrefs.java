/*
 * Keeps app settings, the signed-in user, cache timestamps and tokens in one private
 * SharedPreferences file named "appPreferences", behind a lazily created single instance. Setters
 * write through one shared editor and mostly end with apply, so the write reaches disk in the
 * background; clearAll and clearFirstInstall use commit and write before returning. Time-based
 * entries (menu and news refresh times, the wrap url expiry, the token expiry) hold epoch
 * milliseconds and are compared with System.currentTimeMillis. ContentLoader calls the due checks
 * before a network refresh and the matching "updated" setters after one succeeds.
 */
package com.tallerel.TallerelMobile.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tallerel.TallerelMobile.model.UserProfile;
import com.tallerel.TallerelMobile.types.PreferenceKey;
import com.tallerel.TallerelMobile.types.TextSize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AppPrefs {

    /**
     * Created on the first getInstance call and reused afterwards, so the context passed to later
     * calls is ignored.
     */
    private static AppPrefs instance = null;
    private Context context = null;
    private SharedPreferences prefs = null;
    /**
     * A single editor made in the constructor serves every setter; each setter finishes with apply
     * or commit so its staged puts are written rather than left pending.
     */
    private SharedPreferences.Editor editor = null;

    private AppPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.editor.apply();
    }

    /**
     * Only the first caller's context opens the preferences file.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }

        return instance;
    }

    /**
     * The key is built from the PreferenceKey's string form with the "cat_settings_" prefix that
     * setCategorySetting also uses; returns "" when nothing is stored.
     */
    public String getCategorySetting(PreferenceKey key) {
        return prefs.getString("cat_settings_" + key, "");
    }

    /**
     * Removes every key, including the user, tokens and refresh times, so isFirstInstall reports
     * true again and every due check reports due.
     */
    public void clearAll() {
        editor.clear();
        editor.commit();
    }

    public void setTallerelVersion(int version) {
        editor.putInt("tallerel_version", version);
        editor.apply();
    }

    /**
     * Negative totals are dropped, so a stored value is never below zero and getStoryTotal's -1
     * default still means "never stored".
     */
    public void setStoryTotal(long catId, long total) {
        if(total < 0) {
            return;
        }

        editor.putLong("story_total_" + catId, total);
        editor.apply();
    }

    /**
     * Stores the enum name; getStoryZoomLevel maps it back with TextSize.valueOf. It must not be
     * null.
     */
    public void setStoryZoomLevel(TextSize zoomLevel) {
        editor.putString("story_zoom_level", zoomLevel.toString());
        editor.apply();
    }

    /**
     * A null value is stored as "", so getCategorySetting cannot tell it apart from an unset key.
     */
    public void setCategorySetting(PreferenceKey key, String val) {
        val = (val == null) ? "" : val.trim();
        editor.putString("cat_settings_" + key, val);
        editor.apply();
    }

    /**
     * A null user writes nothing. A null field passed to putString removes that key, and
     * getSavedUser then reads it back as its default.
     */
    public void saveUser(UserProfile user) {
        if (user == null) {
            return;
        }

        // These key names must match the ones getSavedUser reads and clearUserData removes.
        editor.putString("rappleruser_uid", user.getUid());
        editor.putString("rappleruser_fname", user.getFirstName());
        editor.putString("rappleruser_lname", user.getLastName());
        editor.putString("rappleruser_sig", user.getSignature());
        editor.putString("rappleruser_ts", user.getTimestamp());
        editor.putString("rappleruser_dp", user.getProfileImg());
        editor.putString("rappleruser_provider", user.getProvider());
        editor.putString("rappleruser_city", user.getCity());
        editor.putString("rappleruser_province", user.getProvince());
        editor.putString("rappleruser_bdate", user.getBirthdate());
        editor.putString("rappleruser_me_username", user.getMeUsername());
        editor.putString("rappleruser_x_slug", user.getXSlug());
        editor.putString("rappleruser_x_role", user.getXRole());
        editor.apply();
    }

    /**
     * Removes the saved user, so restoreSession no longer brings it back.
     */
    public void clearUserData() {
        for (String key : new String[] {"uid", "fname", "lname", "sig", "ts", "dp", "provider", "city",
                "province", "bdate", "me_username", "x_slug", "x_role"}) {
            editor.remove("rappleruser_" + key);
        }
        editor.apply();
    }

    /**
     * Trimmed and lowercased with Locale.US; a null or blank mood leaves the previous value in
     * place.
     */
    public void setTopMood(String topMood) {
        if (topMood != null) {
            topMood = topMood.trim();
            if (topMood.length() > 0) {
                topMood = topMood.toLowerCase(Locale.US);
                editor.putString("topMood", topMood);
                editor.apply();
            }
        }
    }

    public void setMainActivityVisible(boolean val) {
        editor.putBoolean("MainActivityVisible", val);
        editor.apply();
    }

    /**
     * With no stored time, last is 0, so now - 0 is far above 21,600,000 ms and the menu is due.
     * The test is strictly greater, unlike the >= in isNewsUpdateDue.
     */
    public boolean isMenuUpdateDue(long menuId) {
        long now = System.currentTimeMillis();
        long last = prefs.getLong("menuUpdate_" + menuId, 0);
        //menu updates every 6 hours
        if (now - last > (6 * 60 * 60 * 1000)) {
            return true;
        }
        return false;
    }

    public int getTallerelVersion() {
        return prefs.getInt("tallerel_version", 0);
    }

    public void setMenuUpdated(long menuId) {
        long now = System.currentTimeMillis();
        editor.putLong("menuUpdate_" + menuId, now);
        editor.apply();
    }

    public void setTopMoodStartDate(String msg) {
        editor.putString("topMoodStartDate", msg);
        editor.apply();
    }

    public void setTopMoodEndDate(String msg) {
        editor.putString("topMoodEndDate", msg);
        editor.apply();
    }

    /**
     * Stays true until clearFirstInstall writes false.
     */
    public boolean isFirstInstall() {
        return prefs.getBoolean("firstInstall", true);
    }

    /**
     * Due when never updated, reset to 0 by clearNewsUpdate, or at least 10,800,000 ms old.
     * Example: set at 12:00, it becomes due at exactly 15:00 because the test is >=.
     */
    public boolean isNewsUpdateDue(long catId) {
        long last = prefs.getLong("NewsUpdate_" + catId, 0);
        long now = System.currentTimeMillis();

        // news update is every 3 hours
        // every 60 minutes * 60 seconds * 1000 = 1 hour
        long updateFrequency = (3 * 60 * 60 * 1000);

        if (catId != IdConstants.ID_TOP_STORIES && catId > IdConstants.ID_ARTICLE_FEED) {
            // all categories currently share the same update frequency
        }

        if (last <= 0 || now - last >= updateFrequency) {
            return true;
        }

        return false;
    }

    /**
     * commit makes the flag reach disk before this returns.
     */
    public void clearFirstInstall() {
        editor.putBoolean("firstInstall", false);
        editor.commit();
    }

    /**
     * Writing 0 makes the next isNewsUpdateDue call for this category return true.
     */
    public void clearNewsUpdate(long catId) {
        editor.putLong("NewsUpdate_" + catId, 0);
        editor.apply();
    }

    /**
     * Null or empty urls are ignored, keeping the old url and expiry. A stored url expires
     * 86,400,000 ms (24 hours) later.
     */
    public void setTheWrapUrl(String url) {
        if (url != null && url.length() > 0) {
            long now = System.currentTimeMillis();
            long exp = now + (24 * 60 * 60 * 1000);
            editor.putString("thewrap_url", url);
            editor.putLong("thewrap_exp", exp);
            editor.apply();
        }
    }

    public String getTopMood() {
        return prefs.getString("topMood", "");
    }

    public void setNewsUpdated(long catId) {
        long now = System.currentTimeMillis();
        editor.putLong("NewsUpdate_" + catId, now);
        editor.apply();
    }

    /**
     * An empty hash is ignored and the previous one stays.
     */
    public void setXmmClientHash(String XmmClientHash) {
        if (XmmClientHash.length() > 0) {
            editor.putString("XmmClientHash", XmmClientHash);
            editor.apply();
        }
    }

    /**
     * -1 means no total has been stored for this category.
     */
    public long getStoryTotal(long catId) {
        return prefs.getLong("story_total_" + catId, -1);
    }

    /**
     * The stored text is expected in the "HHmm dd MMMM, yyyy" form, where the hour and minute
     * field can arrive with three digits. Example: a leading "930" is padded to "0930", parsed as
     * 09:30 and printed as "09:30 AM" after the month and day. Returns null when parsing fails,
     * which includes the unset default "". No Locale is passed, so month names are parsed and
     * printed in the device's default locale.
     */
    public String getFormattedTopMoodStartDate() {
        String startDate = prefs.getString("topMoodStartDate", "");
        if (startDate != null) {
            String[] dateParts = startDate.split(" ");
            // Splitting "" gives one empty part, so an unset date skips padding and fails in
            // parse.
            if (dateParts[0].length() == 3) {
                dateParts[0] = "0".concat(dateParts[0]);
                String padded = "";
                for (String s : dateParts) {
                    // Rejoining adds a space after each part; parse reads from the start and
                    // ignores the trailing space.
                    padded += s + " ";
                }
                startDate = padded;
            }
        }
        SimpleDateFormat serverFormat = new SimpleDateFormat("HHmm dd MMMM, yyyy");
        SimpleDateFormat formatted = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        Date parsedDate = null;
        try {
            parsedDate = serverFormat.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return formatted.format(parsedDate);
    }

    public void setMmSalt(String mmSalt) {
        if (mmSalt != null) {
            mmSalt = mmSalt.trim();
            if (mmSalt.length() > 0) {
                editor.putString("mmSalt", mmSalt);
                editor.apply();
            }
        }
    }

    /**
     * Same padding, parsing and null-on-failure rules as getFormattedTopMoodStartDate, applied to
     * the end date.
     */
    public String getFormattedTopMoodEndDate() {
        String endDate = prefs.getString("topMoodEndDate", "");
        if (endDate != null) {
            String[] dateParts = endDate.split(" ");
            if (dateParts[0].length() == 3) {
                dateParts[0] = "0".concat(dateParts[0]);
                String padded = "";
                for (String s : dateParts) {
                    padded += s + " ";
                }
                endDate = padded;
            }
        }
        SimpleDateFormat serverFormat = new SimpleDateFormat("HHmm dd MMMM, yyyy");
        SimpleDateFormat formatted = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        Date parsedDate = null;
        try {
            parsedDate = serverFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return formatted.format(parsedDate);
    }

    public void setUuid(String uuid) {
        editor.putString("UUID", uuid);
        editor.apply();
    }

    public void setDatamiId(String DATAMIid) {
        editor.putString("DATAMIid", DATAMIid);
        editor.apply();
    }

    /**
     * Expired when no expiry was ever stored (0) or when the current time has reached it.
     */
    public boolean isTheWrapExpired() {
        long exp = prefs.getLong("thewrap_exp", 0);
        long now = System.currentTimeMillis();
        if (exp <= 0 || now >= exp) {
            return true;
        }
        return false;
    }

    public String getTheWrapUrl() {
        return prefs.getString("thewrap_url", "");
    }

    public void setGcmRegistrationId(String gcmId) {
        if (gcmId != null) {
            gcmId = gcmId.trim();
            if (gcmId.length() > 0) {
                editor.putString("gcm_registration_id", gcmId);
                editor.apply();
            }
        }
    }

    /**
     * An empty token is ignored, so the old token and expiry stay.
     */
    public void setXToken(String s) {
        Log.e("TEST", "TOKEN TO BE SAVED");
        if (s.length() > 0) {
            editor.putString("x_token", s);
            // token is kept for 590 seconds
            editor.putLong("x_token_exp", System.currentTimeMillis() + 590000);
            editor.apply();
        }
    }

    /**
     * Returns true when no day was saved, since both defaults are -1. Otherwise it returns false
     * only when the current year and day-of-year are both at or below the saved pair. Example:
     * saved day 100, today day 100 gives false, and day 101 gives true.
     */
    public boolean isNewDay() {
        int lastDayYear = prefs.getInt("LNYear", -1);
        int lastDayOfYear = prefs.getInt("LNDayOfYear", -1);

        if (lastDayYear >= 0 && lastDayOfYear >= 0) {
            GregorianCalendar now = new GregorianCalendar();
            int currentYear = now.get(Calendar.YEAR);
            int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);

            if (currentYear <= lastDayYear && currentDayOfYear <= lastDayOfYear) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the year and day-of-year that isNewDay compares against; ContentLoader calls it after
     * a bookmarks sync.
     */
    public void saveCurrentDay() {
        GregorianCalendar gcal = new GregorianCalendar();
        editor.putInt("LNYear", gcal.get(Calendar.YEAR));
        editor.putInt("LNDayOfYear", gcal.get(Calendar.DAY_OF_YEAR));
        editor.apply();
    }

    /**
     * An unset level gives NORMAL; otherwise the stored enum name is turned back into a TextSize.
     */
    public TextSize getStoryZoomLevel() {
        String storedSize = prefs.getString("story_zoom_level", "");
        if (storedSize.length() == 0) {
            return TextSize.NORMAL;
        }

        TextSize textSize = TextSize.valueOf(storedSize);

        if (textSize == null) {
            return TextSize.NORMAL;
        }

        return textSize;
    }

    public String getMmSalt() {
        return prefs.getString("mmSalt", "");
    }

    public String getXmmClientHash() {
        return prefs.getString("XmmClientHash", "");
    }

    public String getUuid() {
        return prefs.getString("UUID", "");
    }

    public String getDatamiId() {
        return prefs.getString("DATAMIid", "");
    }

    public String getGcmRegistrationId() {
        return prefs.getString("gcm_registration_id", "");
    }

    public void setGcmRegistered() {
        editor.putBoolean("gcm_is_reg", true);
        editor.apply();
    }

    public boolean isGcmRegistered() {
        return prefs.getBoolean("gcm_is_reg", false);
    }

    /**
     * Setting the expiry to 0 makes isXTokenValid false straight away.
     */
    public void clearXToken() {
        editor.putString("x_token", "");
        editor.putLong("x_token_exp", 0);
        editor.apply();
    }

    /**
     * Valid only while the current time is strictly before the stored expiry; with no expiry
     * stored the default 0 makes it invalid.
     */
    public boolean isXTokenValid() {
        long exp = prefs.getLong("x_token_exp", 0);
        long now = System.currentTimeMillis();

        if (now < exp) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An expired token is still stored but is reported as "".
     */
    public String getXToken() {
        if (isXTokenValid()) {
            return prefs.getString("x_token", "");
        }

        return "";
    }

    /**
     * A non-empty uid alone decides whether a user is returned; missing fields come back as "",
     * and the role comes back as "user". Birthdate, city and province are passed before profileImg
     * and provider, an order that must match UserProfile's constructor.
     */
    public UserProfile getSavedUser() {
        String uid = prefs.getString("rappleruser_uid", "");
        String firstName = prefs.getString("rappleruser_fname", "");
        String lastName = prefs.getString("rappleruser_lname", "");
        String signature = prefs.getString("rappleruser_sig", "");
        String timestamp = prefs.getString("rappleruser_ts", "");
        String profileImg = prefs.getString("rappleruser_dp", "");
        String provider = prefs.getString("rappleruser_provider", "");
        String city = prefs.getString("rappleruser_city", "");
        String province = prefs.getString("rappleruser_province", "");
        String birthdate = prefs.getString("rappleruser_bdate", "");
        String meUsername = prefs.getString("rappleruser_me_username", "");
        String xSlug = prefs.getString("rappleruser_x_slug", "");
        String xRole = prefs.getString("rappleruser_x_role", "user");

        if (uid.length() > 0) {
            return new UserProfile(uid, firstName, lastName, signature, timestamp,
                    birthdate, city, province, profileImg, provider, meUsername, xSlug, xRole);
        }

        return null;
    }
}
