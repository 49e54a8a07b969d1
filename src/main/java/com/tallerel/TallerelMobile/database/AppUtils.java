/*
 * Static helpers shared across the app's screens. They map a mood string to a color, circle
 * drawable, label or numeric index, and load and cache HTML templates from assets. They also parse
 * and reformat article publish dates, sign text with HMAC-SHA512 as lowercase hex, and build alert
 * and share dialogs. The two template strings are the only mutable state: loadTemplate fills them
 * lazily and every later call reuses them, so preloadTemplates can warm them early. The mood
 * helpers all lowercase their input first and treat null or empty as an unknown mood.
 */
package com.tallerel.TallerelMobile.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.ShareTarget;
import com.tallerel.TallerelMobile.types.EngagementType;
import com.tallerel.TallerelMobile.types.ItemType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /**
     * Cached story template; empty means not loaded yet, so a failed or empty read is retried on
     * the next call.
     */
    private static String storyTemplate = "";

    private static String wrapTemplate = "";

    /**
     * Lookup table indexed by a 4-bit nibble value from 0 to 15; toHex depends on these lowercase
     * digits.
     */
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Returns a color resource id, not a color value, so callers must resolve it. Any mood outside
     * the eight known names, including null, empty or "divided", falls to R.color.tallerel_orange.
     */
    public static int moodColor(String mood) {
        // Lowercasing lets "Happy" and "HAPPY" match the same branch; TextUtils.isEmpty covers
        // null as well as empty.
        String moodStr = TextUtils.isEmpty(mood) ? "" : mood.toLowerCase();
        if (moodStr.equals("happy")) {
            return R.color.mood_happy;

        } else if (moodStr.equals("sad")) {
            return R.color.mood_sad;

        } else if (moodStr.equals("afraid")) {
            return R.color.mood_afraid;

        } else if (moodStr.equals("inspired")) {
            return R.color.mood_inspired;

        } else if (moodStr.equals("don't care") || moodStr.equals("dont_care")) {
            return R.color.mood_dont_care;

        } else if (moodStr.equals("amused")) {
            return R.color.mood_amused;

        } else if (moodStr.equals("annoyed")) {
            return R.color.mood_annoyed;

        } else if (moodStr.equals("angry")) {
            return R.color.mood_angry;

        } else {
            return R.color.tallerel_orange;

        }
    }

    /**
     * Always fetches, so the result is the cached template, or "" for an unsupported type or a
     * failed read.
     */
    public static String getTemplate(Context context, ItemType itemType) {
        return loadTemplate(context, itemType, true);
    }

    // Loads and caches the template; it is returned only when fetch is true.
    private static String loadTemplate(Context context, ItemType itemType, boolean fetch) {
        try {
            // Each case reads its asset only while its cache is empty, then returns it, or "" when
            // fetch is false; readStream closes the stream.
            switch (itemType) {
                case STORY:
                    if (storyTemplate.length() == 0) {
                        InputStream inputStream = context.getAssets().open("html/storytemplate.html");
                        storyTemplate = readStream(inputStream);
                    }
                    return fetch ? storyTemplate : "";
                case THE_WRAP:
                    if (wrapTemplate.length() == 0) {
                        InputStream inputStream;
                        // KitKat and newer load one wrap template and older releases load a
                        // separate support variant; whichever is read first stays cached for the
                        // life of the process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            inputStream = context.getAssets().open("html/thewrap.html");
                        } else {
                            inputStream = context.getAssets().open("html/thewrap_support.html");
                        }
                        wrapTemplate = readStream(inputStream);
                    }
                    return fetch ? wrapTemplate : "";
                // Any other ItemType has no template, and nothing is cached for it.
                default:
                    return "";
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset, yields "" and leaves the cache empty.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Content URIs ask the ContentResolver of the app-wide context; any other scheme guesses from
     * the file extension in the URI string. The result can be null when neither source knows the
     * type.
     */
    public static String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = Tallerel.getContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // The extension is lowercased so the MimeTypeMap lookup matches, for example a path
            // ending in ".JPG".
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * The date string comes from the article's datePublished field. StoryParser fills it from
     * "date_published". Any empty, unparseable or unhandled-type value gives "".
     */
    public static String formatStoryDate(Article article, String targetFormat) {
        String dateString = article.getDatePublished();
        if (dateString == null || dateString.length() == 0) {
            return "";
        }

        // The article's type picks the input pattern. Both branches parse into a Calendar in the
        // default time zone and hand it to formatDate.
        switch (article.getType()) {
            case TALLEREL:
                try {
                    // This pattern has no zone, so the text is read as the device's local time.
                    String inputFormat = "yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat formatter = new SimpleDateFormat(inputFormat, Locale.US);
                    Date date = formatter.parse(dateString);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    return formatDate(cal, targetFormat);

                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }

            case X:
                try {
                    // A trailing Z is rewritten to +0000 because the Z pattern letter reads
                    // numeric offsets, not the literal letter; an input that already carries an
                    // offset passes through unchanged. Input lacking the fractional seconds fails
                    // to parse and returns "".
                    String str = dateString.replaceAll("Z$", "+0000");
                    String inputFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
                    SimpleDateFormat formatter = new SimpleDateFormat(inputFormat, Locale.US);
                    Date date = formatter.parse(str);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    return formatDate(cal, targetFormat);

                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }

            default:
                return "";
        }

    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped. The stream is closed in the finally block even after a read error, and whatever was
     * read before the error is still returned, trimmed.
     */
    public static String readStream(InputStream stream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                stream.close();
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        String str = sb.toString();
        // Trims only when something was read; an empty result is returned as is.
        return str.length() > 0 ? str.trim() : str;
    }

    /**
     * Signs value with key using HMAC-SHA512 and returns 128 lowercase hex characters from the
     * 64-byte digest. Both strings are encoded with the platform default charset. Any exception
     * returns null rather than propagating.
     */
    public static String hmacSha512(String value, String key) {
        try {
            Mac sha512_HMAC = Mac.getInstance("HmacSHA512");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA512");
            sha512_HMAC.init(secret_key);

            byte[] bytes = sha512_HMAC.doFinal(value.getBytes());
            return toHex(bytes);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats in Locale.US so month and day names stay in English. An invalid pattern makes the
     * constructor throw, which returns "".
     */
    public static String formatDate(Calendar calendar, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            return formatter.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each byte fills two chars, high nibble first, so the output is twice as long as the input.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255, giving nibbles 15 and
            // 15 and the text "ff". Without the mask, v >>> 4 would index far past the table. Byte
            // 0x3C gives 3 and 12, which is "3c".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Hides the soft keyboard only when the activity has a focused view, because the input method
     * needs that view's window token; otherwise nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * With shareTo, itemId, categories and author all empty, no via suffix is added and no
     * engagement is reported.
     */
    public static void shareText(final Activity activity, final String text) {
        showShareDialog(activity, text, "", "", "", "");
    }

    /**
     * shareTo, itemId, categories and author must be non-null; pass "" to omit them. Nothing
     * happens for a null activity or empty text.
     */
    public static void showShareDialog(final Activity activity, final String text,
            final String itemId, final String shareTo, final String categories, String author) {

        if (activity != null && text != null && text.length() > 0) {
            final Resources resources = activity.getResources();

            // When offline, an alert says sharing needs a connection, and no chooser opens.
            if (isNetworkAvailable(activity)) {

                // Example: shareTo "#news", text "Hi" and author "" give message "#news Hi" and
                // shareText "#news Hi via " plus the default handle. With shareTo empty, both
                // equal text.
                String via = "";
                if (shareTo.length() > 0) {
                    via = " via " + (author.length() > 0 ? author : "@examplenews");
                }

                String message = shareTo.length() > 0 ? shareTo + " " + text : text;
                final String shareText = message + via;

                // targetedShareIntents and shareTargets are filled in the same loop, so index i in
                // one matches index i in the other and the dialog row position.
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                PackageManager packageManager = activity.getPackageManager();
                // Every activity that accepts ACTION_SEND of text/plain becomes one row, and each
                // row gets its own intent pinned to that package with setPackage.
                List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(shareIntent, 0);

                final List<ShareTarget> shareTargets = new ArrayList<>();
                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String packageLabel = (String) resolveInfo.loadLabel(packageManager);
                    Drawable icon = resolveInfo.loadIcon(packageManager);

                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTo);

                    // Only this package receives the text with the via suffix and a read-URI
                    // grant; every other target gets message without it.
                    if ("com.twitter.android".equals(packageName)) {
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    }
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                    // The row data carries message, not shareText, along with the icon and the
                    // label.
                    shareTargets.add(new ShareTarget(message, icon, packageName, packageLabel));
                }

                ArrayAdapter<ShareTarget> adapter = new ArrayAdapter<ShareTarget>(
                        activity, android.R.layout.select_dialog_item, android.R.id.text1, shareTargets) {

                    // Reuses the stock row view and puts the app icon at its left, sized 32dp with
                    // 5dp padding. At density 2.0 that is 64 by 64 pixels with 10 pixels of
                    // padding.
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        float density = resources.getDisplayMetrics().density;
                        int imageDimension = (int) (32 * density);

                        // setCompoundDrawables draws with the drawable's own bounds, so setBounds
                        // must come first or the icon has no size.
                        shareTargets.get(position).icon.setBounds(0, 0, imageDimension, imageDimension);
                        textView.setCompoundDrawables(shareTargets.get(position).icon, null, null, null);
                        textView.setCompoundDrawablePadding((int) (5 * density));
                        return view;
                    }
                };

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The engagement is reported only when both itemId and categories are
                        // non-empty. The tracking event is sent before the chosen app starts.
                        dialog.dismiss();
                        // which is the tapped row index, valid for both parallel lists.
                        Intent intent = targetedShareIntents.get(which);
                        ShareTarget target = shareTargets.get(which);

                        if (itemId.length() > 0 && categories.length() > 0) {
                            GmStrings.launchShare(activity, EngagementType.SHARE, itemId, categories, text);
                        }

                        // The tracking event carries the chosen package name and the raw text, not
                        // the decorated message.
                        Tallerel.getTracker().sendEvent("Share", target.packageName, text, 0L);
                        activity.startActivity(intent);
                    }
                };

                // Show Dialog
                new AlertDialog.Builder(activity)
                        .setTitle(Tallerel.getContext().getString(R.string.share_choose_text))
                        .setAdapter(adapter, onClickListener)
                        .show();

            } else {
                String title = resources.getString(R.string.no_connection_header);
                String message = resources.getString(R.string.share_no_net_message);
                showAlert(activity, title, message);
            }
        }
    }

    /**
     * A null context is ignored; otherwise it shows the generic error title with the no-connection
     * message.
     */
    public static void showConnectionError(Context context) {
        if (context != null) {
            showAlert(context, context.getString(R.string.error), context.getString(R.string.no_connection));
        }
    }

    /**
     * The neutral OK button has no listener and only dismisses. The dialog is skipped when the
     * context is a finishing Activity; any other context, including a non-Activity one, shows it.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(android.R.string.ok, null);

        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Same as showAlert, but the OK button runs yesClickListener.
     */
    public static void showAlertWithAction(Context context, String title, String message,
            DialogInterface.OnClickListener yesClickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(android.R.string.ok, yesClickListener);

        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    @SuppressWarnings("unused")
    public static void showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener yesClickListener, String okay, String cancel) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(okay, yesClickListener);
        alertDialog.setNeutralButton(cancel, null);

        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Drawable counterpart of moodColor with the same eight matches; unknown moods, including
     * "divided", get the divided circle.
     */
    public static int moodIcon(String mood) {
        String moodStr = TextUtils.isEmpty(mood) ? "" : mood.toLowerCase();

        if (moodStr.equals("happy")) {
            return R.drawable.shape_circle_mood_happy;

        } else if (moodStr.equals("sad")) {
            return R.drawable.shape_circle_mood_sad;

        } else if (moodStr.equals("afraid")) {
            return R.drawable.shape_circle_mood_afraid;

        } else if (moodStr.equals("inspired")) {
            return R.drawable.shape_circle_mood_inspired;

        } else if (moodStr.equals("don't care") || moodStr.equals("dont_care")) {
            return R.drawable.shape_circle_mood_dont_care;

        } else if (moodStr.equals("amused")) {
            return R.drawable.shape_circle_mood_amused;

        } else if (moodStr.equals("annoyed")) {
            return R.drawable.shape_circle_mood_annoyed;

        } else if (moodStr.equals("angry")) {
            return R.drawable.shape_circle_mood_angry;

        } else {
            return R.drawable.shape_circle_mood_divided;

        }
    }

    /**
     * Like showConnectionError, but with the err_connection message.
     */
    public static void showNetworkError(Context context) {
        if (context != null) {
            showAlert(context, context.getString(R.string.error), context.getString(R.string.err_connection));
        }
    }

    /**
     * Gives each mood a code from 1 to 8 in this switch's order, which differs from the if-chains
     * above; 0 means unknown, null or empty. Example: "Angry" lowercases to "angry" and returns 3.
     */
    public static int moodIndex(String mood) {
        String moodStr = TextUtils.isEmpty(mood) ? "" : mood.toLowerCase();
        // moodStr is never null at this point, which a String switch requires.
        switch (moodStr) {
            case "happy": return 1;
            case "sad": return 2;
            case "angry": return 3;
            case "don't care":
            case "dont_care": return 4;
            case "inspired": return 5;
            case "afraid": return 6;
            case "amused": return 7;
            case "annoyed": return 8;
            default: return 0;
        }
    }

    /**
     * Whitespace-only strings count as blank, so "  " gives false.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * True only when an active network reports connected; a null context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        }

        return connected;
    }

    @SuppressWarnings("unused")
    public static int getVersionCode(Context context) {
        int versionNumber = 0;
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionNumber = info.versionCode;

        } catch (PackageManager.NameNotFoundException ignored) {
            // app is not found
        }
        return versionNumber;
    }

    /**
     * Resolves the label through the app-wide context from Tallerel.getContext(), so it follows
     * that context's resources. Unknown moods get the divided label.
     */
    public static String getMoodLabel(String moodId) {
        moodId = TextUtils.isEmpty(moodId) ? "" : moodId.toLowerCase();
        Context context = Tallerel.getContext();

        return context.getString(moodId.equals("happy") ? R.string.mood_happy_label
                : moodId.equals("sad") ? R.string.mood_sad_label
                : moodId.equals("afraid") ? R.string.mood_afraid_label
                : moodId.equals("inspired") ? R.string.mood_inspired_label
                : moodId.equals("don't care") || moodId.equals("dont_care") ? R.string.mood_dont_care_label
                : moodId.equals("amused") ? R.string.mood_amused_label
                : moodId.equals("annoyed") ? R.string.mood_annoyed_label
                : moodId.equals("angry") ? R.string.mood_angry_label
                : R.string.mood_divided_label);
    }

    /**
     * Returns versionName, or "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Takes the last path segment and keeps the text before its first hyphen. Example:
     * "news/123-some-title" gives "123", and since split drops trailing empty strings, a trailing
     * slash still gives "123". With no hyphen, the whole segment is returned, and an input of only
     * slashes splits to no segments and gives "".
     */
    public static String extractId(String url) {
        String storyId = "";
        String[] segments = url.split("/");
        if (segments.length > 0) {
            String lastSegment = segments[segments.length - 1];
            String[] parts = lastSegment.split("-");
            if (parts.length > 0) {
                storyId = parts[0];
            }
        }
        return storyId;

    }

    /**
     * API 24 and up pass FROM_HTML_MODE_LEGACY; older releases use the one-argument form.
     */
    public static Spanned fromHtml(final String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(html);
    }

    /**
     * Warms both template caches and discards the results, so later getTemplate calls skip asset
     * reads. The wrap variant is chosen by SDK level as in loadTemplate.
     */
    public static void preloadTemplates(Context context) {
        loadTemplate(context, ItemType.STORY, false);
        loadTemplate(context, ItemType.THE_WRAP, false);
    }
}
