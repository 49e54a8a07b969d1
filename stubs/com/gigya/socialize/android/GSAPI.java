// Stand-in for the Gigya socialize SDK's GSAPI (sign-in, comments and game-mechanics service, not
// served here): a small in-memory service. login answers a stand-in identity for the named
// provider and opens a session; comments.* keep real threads per stream (replies, paging with
// "next", vote totals); gm.notifyAction records actions and gm.getChallengeStatus reports them.
// An unknown method answers an error code. Answers arrive on the main thread, as the SDK's do.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GSAPI {
    public enum LoginBehavior { WEBVIEW_DIALOG, BROWSER }

    public static final int OK = 0;
    public static final int INVALID_PARAMETER = 400006;
    public static final int MISSING_PARAMETER = 400002;
    public static final int UNKNOWN_METHOD = 400096;
    public static final int UNAUTHORIZED_USER = 403005;
    static final int PAGE_SIZE = 5;
    private static final String[] TOPICS = {"corruption", "environment_lovers", "campus", "gender", "travelers"};
    private static final String[] ENGAGEMENTS = {"read", "comment", "share", "mood_vote", "watch"};
    private static final int ACTIONS_PER_BADGE = 3;

    private static GSAPI instance;

    private String apiKey = "";
    private LoginBehavior loginBehavior = LoginBehavior.WEBVIEW_DIALOG;
    private GSSession session;
    private String sessionUid;
    private String sessionName;
    private String sessionPhoto;
    private final Map<String, List<Comment>> streams = new HashMap<String, List<Comment>>();
    private final Map<String, Map<String, Integer>> actions = new HashMap<String, Map<String, Integer>>();
    private final java.util.Set<String> accounts = new java.util.HashSet<String>();
    private int nextCommentId = 1;

    private static final class Comment {
        final String id;
        final String threadId;
        final String text;
        final String uid;
        final String name;
        final String photo;
        final long timestamp;
        final List<Comment> replies = new ArrayList<Comment>();
        final Map<String, String> votes = new LinkedHashMap<String, String>();

        Comment(String id, String threadId, String text, String uid, String name, String photo) {
            this.id = id;
            this.threadId = threadId;
            this.text = text;
            this.uid = uid;
            this.name = name;
            this.photo = photo;
            this.timestamp = System.currentTimeMillis();
        }

        int total() {
            int n = 0;
            for (String v : votes.values()) n += "pos".equals(v) ? 1 : -1;
            return n;
        }
    }

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    /**
     * Only the key is kept, and sign mixes it into its HMAC key. The context argument is ignored
     * here, whereas the SDK uses it to set itself up.
     */
    public void initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The chosen behavior is stored but never read, so login never opens a web dialog or a
     * browser, unlike the SDK.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public GSSession getSession() {
        return session;
    }

    /**
     * Signs in with params "provider" (facebook, twitter or google) and answers the method
     * "login" with the provider's stand-in identity.
     */
    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        // Unlike the SDK, no provider page is shown and no request is sent. A known provider name
        // in any letter case is accepted at once and replaces any earlier session along with its
        // uid, name and photo.
        String provider = params.getString("provider", "").toLowerCase(Locale.US);
        GSResponse response;
        if (!provider.equals("facebook") && !provider.equals("twitter") && !provider.equals("google")) {
            response = error(INVALID_PARAMETER, "Invalid parameter value: provider");
        } else {
            String name = provider.substring(0, 1).toUpperCase(Locale.US) + provider.substring(1);
            String uid = "_gid_" + provider + "_user";
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            GSObject user = new GSObject();
            user.put("UID", uid);
            user.put("isSiteUID", false);
            user.put("loginProvider", provider);
            user.put("firstName", name);
            user.put("lastName", "Reader");
            user.put("photoURL", "http://" + provider + ".example/photos/reader.png");
            if (!provider.equals("twitter")) {
                user.put("email", provider + ".reader@example.org");
                user.put("birthYear", 1990);
                user.put("birthMonth", 3);
                user.put("birthDay", 14);
                user.put("gender", "f");
            }
            user.put("signatureTimestamp", timestamp);
            user.put("UIDSignature", sign(uid + "_" + timestamp));
            session = new GSSession(sign(uid), 0);
            sessionUid = uid;
            accounts.add(uid);
            sessionName = name + " Reader";
            sessionPhoto = user.getString("photoURL", "");
            response = new GSResponse(OK, "", user);
        }
        deliver("login", response, listener, context);
    }

    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        sendRequest(method, params, true, listener, context);
    }

    /**
     * useHTTPS is ignored because nothing goes over the network. The answer is computed from the
     * in-memory streams and actions while holding this object's lock, then posted to the main
     * looper by deliver. A null listener drops it.
     */
    public void sendRequest(String method, GSObject params, boolean useHTTPS, GSResponseListener listener, Object context) {
        GSResponse response;
        synchronized (this) {
            response = handle(method, params);
        }
        deliver(method, response, listener, context);
    }

    private void deliver(final String method, final GSResponse response, final GSResponseListener listener, final Object context) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }

    private GSResponse handle(String method, GSObject params) {
        switch (method) {
            case "comments.getComments":
                return getComments(params);
            case "comments.postComment":
                return postComment(params);
            case "comments.vote":
                return vote(params);
            case "gm.notifyAction":
                return notifyAction(params);
            case "gm.getChallengeStatus":
                return challengeStatus(params);
            default:
                return error(UNKNOWN_METHOD, "Unknown method: " + method);
        }
    }

    // Comments -----------------------------------------------------------------------------------

    private List<Comment> stream(GSObject params) {
        String streamId = params.getString("streamID", "");
        if (!streams.containsKey(streamId)) {
            streams.put(streamId, new ArrayList<Comment>());
        }
        return streams.get(streamId);
    }

    private GSResponse getComments(GSObject params) {
        if (params.getString("streamID", "").isEmpty()) {
            return error(MISSING_PARAMETER, "Missing required parameter: streamID");
        }
        List<Comment> threads = new ArrayList<Comment>(stream(params));
        if ("votesDesc".equals(params.getString("sort", ""))) {
            Collections.sort(threads, (a, b) -> b.total() != a.total() ? b.total() - a.total() : Long.compare(b.timestamp, a.timestamp));
        } else {
            Collections.reverse(threads);
        }
        int start;
        try {
            start = Integer.parseInt(params.getString("start", "0"));
        } catch (NumberFormatException e) {
            return error(INVALID_PARAMETER, "Invalid parameter value: start");
        }
        GSArray page = new GSArray();
        for (int i = start; i < Math.min(threads.size(), start + PAGE_SIZE); i++) {
            page.add(toObject(threads.get(i)));
        }
        GSObject data = new GSObject();
        data.put("comments", page);
        boolean hasMore = start + PAGE_SIZE < threads.size();
        data.put("hasMore", hasMore);
        if (hasMore) {
            data.put("next", String.valueOf(start + PAGE_SIZE));
        }
        data.put("commentCount", threads.size());
        return new GSResponse(OK, "", data);
    }

    private GSObject toObject(Comment c) {
        GSObject o = new GSObject();
        o.put("ID", c.id);
        o.put("threadId", c.threadId);
        o.put("commentText", c.text);
        o.put("status", "published");
        o.put("timestamp", c.timestamp);
        o.put("TotalVotes", c.total());
        String mine = sessionUid == null ? null : c.votes.get(sessionUid);
        o.put("vote", mine == null ? "none" : mine);
        GSObject sender = new GSObject();
        sender.put("UID", c.uid);
        sender.put("name", c.name);
        sender.put("photoURL", c.photo);
        o.put("sender", sender);
        if (!c.replies.isEmpty()) {
            GSArray replies = new GSArray();
            for (Comment r : c.replies) replies.add(toObject(r));
            o.put("replies", replies);
        }
        return o;
    }

    private boolean signedIn(GSObject params) {
        return session != null && session.isValid() && sessionUid != null && sessionUid.equals(params.getString("UID", ""));
    }

    private GSResponse postComment(GSObject params) {
        if (!signedIn(params)) {
            return error(UNAUTHORIZED_USER, "Unauthorized user");
        }
        String text = params.getString("commentText", "").trim();
        if (text.isEmpty() || params.getString("streamID", "").isEmpty()) {
            return error(MISSING_PARAMETER, "Missing required parameter: commentText");
        }
        String parentId = params.getString("parentID", "");
        Comment parent = parentId.isEmpty() ? null : find(stream(params), parentId);
        if (!parentId.isEmpty() && parent == null) {
            return error(INVALID_PARAMETER, "Invalid parameter value: parentID");
        }
        Comment c = new Comment(String.valueOf(nextCommentId++), parentId, text, sessionUid, sessionName, sessionPhoto);
        (parent == null ? stream(params) : parent.replies).add(c);
        GSObject data = new GSObject();
        data.put("comment", toObject(c));
        return new GSResponse(OK, "", data);
    }

    private static Comment find(List<Comment> comments, String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) return c;
            Comment inReplies = find(c.replies, id);
            if (inReplies != null) return inReplies;
        }
        return null;
    }

    private GSResponse vote(GSObject params) {
        if (!signedIn(params)) {
            return error(UNAUTHORIZED_USER, "Unauthorized user");
        }
        Comment c = find(stream(params), params.getString("commentID", ""));
        String vote = params.getString("vote", "");
        if (c == null || !(vote.equals("pos") || vote.equals("neg") || vote.equals("none"))) {
            return error(INVALID_PARAMETER, "Invalid parameter value: commentID or vote");
        }
        if (vote.equals("none")) {
            c.votes.remove(sessionUid);
        } else {
            c.votes.put(sessionUid, vote);
        }
        GSObject data = new GSObject();
        data.put("TotalVotes", c.total());
        return new GSResponse(OK, "", data);
    }

    // Game mechanics -----------------------------------------------------------------------------

    private GSResponse notifyAction(GSObject params) {
        String uid = params.getString("UID", "");
        String action = params.getString("action", "");
        if (uid.isEmpty() || action.isEmpty()) {
            return error(MISSING_PARAMETER, "Missing required parameter: UID or action");
        }
        if (!actions.containsKey(uid)) {
            actions.put(uid, new HashMap<String, Integer>());
        }
        Map<String, Integer> done = actions.get(uid);
        done.put(action, done.containsKey(action) ? done.get(action) + 1 : 1);
        return new GSResponse(OK, "", new GSObject());
    }

    private GSResponse challengeStatus(GSObject params) {
        String uid = params.getString("UID", "");
        if (!accounts.contains(uid)) {
            return error(UNAUTHORIZED_USER, "Unknown user: " + uid);
        }
        Map<String, Integer> done = actions.containsKey(uid) ? actions.get(uid) : new HashMap<String, Integer>();
        boolean full = "full".equals(params.getString("details", ""));
        GSArray achievements = new GSArray();
        for (String topic : TOPICS) {
            GSObject challenge = new GSObject();
            int points = 0;
            boolean earned = false;
            GSArray status = new GSArray();
            for (String engagement : ENGAGEMENTS) {
                String actionId = topic + "_" + engagement;
                int count = done.containsKey(actionId) ? done.get(actionId) : 0;
                points += 10 * count;
                earned |= count >= ACTIONS_PER_BADGE;
                GSObject action = new GSObject();
                action.put("actionID", actionId);
                action.put("completed", String.valueOf(Math.min(count, ACTIONS_PER_BADGE)));
                action.put("required", String.valueOf(ACTIONS_PER_BADGE));
                status.add(action);
            }
            challenge.put("challengeID", topic);
            challenge.put("challengeTitle", topic.replace('_', ' '));
            challenge.put("challengeDescription", "Do each action " + ACTIONS_PER_BADGE + " times on " + topic.replace('_', ' ') + " stories");
            challenge.put("pointsCurrent", String.valueOf(points));
            challenge.put("badgeURL", earned ? "http://gm.example/badges/" + topic + ".png" : "");
            challenge.put("nextLevelLockedBadgeURL", "http://gm.example/badges/" + topic + "-locked.png");
            if (full) {
                challenge.put("actionStatus", status);
            }
            achievements.add(challenge);
        }
        GSObject data = new GSObject();
        data.put("achievements", achievements);
        return new GSResponse(OK, "", data);
    }

    // Helpers ------------------------------------------------------------------------------------

    private static GSResponse error(int code, String message) {
        return new GSResponse(code, message, new GSObject());
    }

    private String sign(String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(("stand-in:" + apiKey).getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
