/*
 * Calls the accounts service for the signed-in user: loading profile details into AuthManager's
 * user, creating the account, and reading or writing per-user settings. Each request carries the
 * uid, a signature and its timestamp. The GET and settings calls place the URL-encoded signature
 * in the query through String.format's %s placeholder, while registerUser sends the same values as
 * form fields. Request and parse failures come back as false or an empty string.
 */
package com.tallerel.TallerelMobile.api;

import android.net.Uri;
import android.util.Log;

import okhttp3.FormBody;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.AppUtils;
import com.tallerel.TallerelMobile.database.AuthManager;
import com.tallerel.TallerelMobile.database.JsonParser;
import com.tallerel.TallerelMobile.model.UserProfile;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserService extends HttpClient {

    /**
     * Scans the "profile" array for the first entry whose profile_key is "x_slug" and returns its
     * profile_value. A null profile, no match or an unexpected structure gives "".
     */
    private static String extractSlug(JSONObject profile) {
        String key = "";
        if (profile != null) {
            try {
                JSONArray arr = profile.getJSONArray("profile");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj.getString("profile_key").equals("x_slug")) {
                        key = obj.getString("profile_value");
                        break;
                    }
                }
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        return key;
    }

    public static boolean loadProfile(String uuid, String sig, String ts) {
        String path = "https://accounts.example/users/" + uuid + "?uid=" + uuid + "&gigya_signature=%s&gigya_signature_timestamp=" + ts;
        // Uri.encode escapes every character outside the unreserved set, so a signature holding
        // '+', '/' or '=' keeps its value in the query.
        String encodedSig = Uri.encode(sig);
        HttpResponse response = HttpClient.get(String.format(path, encodedSig));
        if (response.success && response.body.length() > 0) {
            boolean success = false;
            try {
                JSONObject obj = new JSONObject(response.body);
                AuthManager auth = Tallerel.getAuthManager();
                String username = obj.getString("login_id");
                // A JSON null read through getString arrives as the text "null", so it is stored
                // as an empty username.
                if (username == null || username.equalsIgnoreCase("null")) username = "";
                auth.getUser().setMeUsername(username);
                auth.getUser().setXSlug(extractSlug(obj));
                // This is reached only after both setters ran; a missing login_id throws first,
                // leaving the result false with nothing printed.
                success = true;
            }
            catch(Exception e) {}
            return success;
        }

        return false;
    }

    public static boolean updateInactivePn(String uid, String signature, String ts, String value) {
        try {
            JSONObject obj = new JSONObject();
            // The settings field carries JSON text such as {"inactivePN":"1"}; a 2xx response
            // gives true.
            obj.put("inactivePN", value);
            String body = obj.toString();

            String path = "https://accounts.example/users/" + uid + "/settings?uid=" + uid + "&gigya_signature=%s&gigya_signature_timestamp=" + ts;
            HttpResponse response = HttpClient.post(String.format(path, Uri.encode(signature)), new FormBody.Builder().add("settings", body).build());
            return response.success;
        }
        catch(Exception e) { e.printStackTrace(); }

        return false;
    }

    public static boolean registerUser(String uid, String email, String firstName, String lastName, int dobYear, int dobMonth, int dobDay, String gender, String provider,
                                       String sig, String ts, String profImgUrl) {
        // An empty uid, first name or last name returns false without a request.
        if (uid.length() == 0 || firstName.length() == 0 || lastName.length() == 0) {
            return false;
        }

        FormBody.Builder b = new FormBody.Builder();

        b.add("uid", uid);
        b.add("provider", provider);
        b.add("gigya_signature", sig);
        b.add("gigya_signature_timestamp", ts);

        // required
        b.add("first_name", firstName);
        b.add("last_name", lastName);

        // optional
        if (email.length() > 0) {
            b.add("email", email);
            b.add("login_id", email);
        }
        if (gender.length() > 0) {
            String g = "";
            // Only "m" and "f" are mapped; any other code leaves out the gender field.
            if (gender.equals("m")) {
                g = "male";
            }
            else if (gender.equals("f")) {
                g = "female";
            }

            if (g.length() > 0) {
                b.add("gender", g);
            }
        }

        // birthdate yyyy-mm-dd
        String dob = "";
        // A -1 in any part marks the birthdate as unknown. The 1-based month becomes Calendar's
        // 0-based one, so 1990, 3, 15 sets MONTH 2 and formats as "1990-03-15". Calendar's default
        // leniency rolls a day like 30 of month 2 into the next month.
        if (dobYear > -1 && dobMonth > -1 && dobDay > -1) {

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, dobYear);
            c.set(Calendar.MONTH, dobMonth - 1);
            c.set(Calendar.DATE, dobDay);

            dob = AppUtils.formatDate(c, "yyyy-MM-dd");
            if (dob.length() > 0) {
                b.add("birthdate", dob);
            }
        }

        HttpResponse response = HttpClient.post("https://accounts.example/users", b.build());
        Log.e("TEST", "ACCOUNT REG RESP " + response.toString());
        if (response.success) {
            AuthManager authMgr = Tallerel.getAuthManager();
            // This fallback profile, built from the inputs, is used when the body is empty or
            // parseGigyaUser returns null. A parsed user takes profImgUrl only when it is
            // non-empty.
            UserProfile userProfile = new UserProfile(uid, firstName, lastName, sig, ts, dob, "", "", profImgUrl, provider);
            if (response.body.length() > 0) {
                UserProfile meUser = JsonParser.parseGigyaUser(response.body);
                if (meUser != null) {
                    if (profImgUrl.length() > 0) {
                        meUser.setProfileImg(profImgUrl);
                    }

                    authMgr.login(meUser);
                }
                else {
                    authMgr.login(userProfile);
                }
            }
            else {
                authMgr.login(userProfile);
            }

            // The username is set to the email after login, whichever profile was logged in.
            authMgr.getUser().setMeUsername(email);
            return true;
        }
        else {
            return false;
        }
    }

    public static String fetchInactivePn(String uid, String sig, String ts) {
        String path = "https://accounts.example/users/" + uid + "/settings/inactivePN?uid=" + uid + "&gigya_signature=%s&gigya_signature_timestamp=" + ts;
        String encodedSig = Uri.encode(sig);

        HttpResponse response = HttpClient.get(String.format(path, encodedSig));
        if (response.success && response.body.length() > 0) {
            // Returns the value parseProfileValue reads from the body, or "" when the request
            // fails or the body is empty.
            return JsonParser.parseProfileValue(response.body);
        }
        return "";
    }

    public static boolean updateMyAppCategories(String uid, String sig, String ts, String value) {
        try {
            JSONObject obj = new JSONObject();
            // Same request as updateInactivePn, writing the key "myappcategories" instead.
            obj.put("myappcategories", value);
            String body = obj.toString();

            String path = "https://accounts.example/users/" + uid + "/settings?uid=" + uid + "&gigya_signature=%s&gigya_signature_timestamp=" + ts;
            HttpResponse response = HttpClient.post(String.format(path, Uri.encode(sig)), new FormBody.Builder().add("settings", body).build());
            return response.success;
        }
        catch(Exception e) { e.printStackTrace(); }

        return false;
    }
}
