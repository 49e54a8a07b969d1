/*
 * Keeps the local database cache in step with the TallerelApi and StoryApi network calls, using
 * AppPrefs timestamps to decide when a refresh is due. Fetch methods return stories, and sync
 * methods replace a cached set and report success as a boolean. Each sync follows the same order:
 * check whether it is forced or due, fetch, and on a non-null result delete that id's cached
 * entries, save the new ones, then record the update time. The time is written only after a
 * successful save, so a failed or null fetch leaves the entry due and the next call retries.
 * Exceptions are caught and printed, never rethrown.
 */
package com.tallerel.TallerelMobile.database;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.api.TallerelApi;
import com.tallerel.TallerelMobile.api.StoryApi;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Bookmark;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentLoader {

    private static final String TAG = ContentLoader.class.getSimpleName();

    /**
     * Returns the cached story unless it is missing, has no full text, or the current time is past
     * its expiry date. When a refetch fails it returns null, not the cached copy.
     */
    public static Article fetchStory(String storyId) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        Article story = db.getStory(storyId);
        boolean refresh = false;

        // story does not exist in db yet, refresh
        if (story == null) {
            refresh = true;
            //if story exists, but its full text is empty, then refresh
        } else if (story.getFullText() == null || story.getFullText().length() == 0) {
            refresh = true;
            //if story exists, but time has passed, then refresh
        } else if (System.currentTimeMillis() > story.getExpiryDate()) {
            refresh = true;
        }

        // A story that is already cached is updated rather than saved again, so it keeps the same
        // database entry.
        if (refresh) {
            try {
                Article fetched = TallerelApi.getArticle(storyId);

                // If story doesn't exist in db yet, we save, otherwise we update
                if (story == null) {
                    db.saveStory(fetched);
                } else {
                    db.updateStory(fetched);
                }

                return fetched;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return story;
    }

    /**
     * Like fetchStory, but fetches through StoryApi, can be forced, and does not check the full
     * text.
     */
    public static Article fetchStoryRefresh(boolean forceRefresh, String storyId) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        Article story = db.getStory(storyId);
        boolean refresh = false;

        // story does not exist in db yet
        if (story != null) {
            long expiryDate = story.getExpiryDate();
            if (System.currentTimeMillis() > expiryDate) {
                refresh = true;
            }
        } else {
            refresh = true;
        }

        // forceRefresh skips the expiry check, so a valid cached story is still replaced.
        if (forceRefresh || refresh) {
            try {
                Article fetched = StoryApi.getStory(storyId);

                // If story doesn't exist in db yet, we save, otherwise we update
                if (story == null) {
                    db.saveStory(fetched);
                } else {
                    db.updateStory(fetched);
                }

                return fetched;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return story;
    }

    /**
     * Fetches stories, drops those whose id equals a cached ID_X_STORIES story, caches the rest and
     * returns the filtered list. Returns null if the api returns null or throws before returning.
     */
    public static List<Article> fetchStoryList(int page) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        List<Article> stories = null;
        try {
            // If an exception happens after this assignment, the list is returned in whatever
            // state filtering left it.
            stories = StoryApi.fetchStories(page);

            if (stories != null) {
                List<Article> cachedCatStories = db.getCategoryStories(IdConstants.ID_X_STORIES);
                // Filter out saved stories
                for (Article cs : cachedCatStories) {
                    Iterator<Article> it = stories.iterator();
                    while (it.hasNext()) {
                        Article item = it.next();
                        if (cs.getStoryId().equals(item.getStoryId())) {
                            it.remove();
                        }
                    }
                }

                for (Article s : stories) {
                    db.saveToCache(s);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return stories;
    }

    /**
     * Works like fetchStoryList but pages through TallerelApi and filters against the given
     * category's cache. It returns null when the api returns null or throws before returning.
     */
    public static List<Article> fetchCategoryStories(Long categoryId, int page) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        List<Article> stories = null;
        try {
            stories = TallerelApi.getArticleListPaged(categoryId, page);

            if (stories != null) {
                List<Article> mstories = db.getCategoryStories(categoryId);
                // Filter out saved stories
                for (Article cs : mstories) {

                    Iterator<Article> it = stories.iterator();
                    while (it.hasNext()) {
                        Article item = it.next();
                        if (cs.getStoryId().equals(item.getStoryId())) {
                            it.remove();
                        }
                    }
                }
                for (Article s : stories) {
                    db.saveToCache(s);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return stories;
    }

    /**
     * Refreshes the menu section under parentId when forced or when more than six hours have
     * passed. Failures are only printed, and the menu time stays unchanged so the next call tries
     * again.
     */
    public static void syncUserItems(boolean forceRefresh, long parentId) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        AppPrefs preferences = Tallerel.getAppPrefs();
        boolean refresh = false;

        if (forceRefresh) {
            refresh = true;
        } else {
            if (preferences.isMenuUpdateDue(parentId)) {
                refresh = true;
            }
        }

        if (refresh) {
            try {
                List<Bookmark> menuItems = TallerelApi.getMobileMenu(parentId);
                if (menuItems != null) {
                    // The section is deleted first so removed menu items do not linger; an empty
                    // list clears the section and still marks it updated.
                    db.deleteMenuSection(parentId);
                    for (Bookmark bookmark : menuItems) {
                        db.saveMenuItem(bookmark);
                    }

                    preferences.setMenuUpdated(parentId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true when no refresh was needed. Returns false when the fetch returns null or any
     * step throws, and the cache is left as it was before the fetch.
     */
    public static boolean syncCategory(Long catId, boolean forceRefresh) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        AppPrefs preferences = Tallerel.getAppPrefs();
        boolean refresh = false;
        boolean success = true;

        if (forceRefresh) {
            refresh = true;
        } else {
            if (preferences.isNewsUpdateDue(catId)) {
                // Bookmarks also refresh on a new calendar day even within the 3-hour window.
                // Example: synced at 23:00, the check at 00:30 finds the news update not due but
                // isNewDay true.
                refresh = true;
            } else if (catId == IdConstants.ID_BOOKMARKS) {
                // check if we already have a new day for bookmarks
                if (preferences.isNewDay()) {
                    refresh = true;
                }
            }
        }

        if (refresh) {
            success = false;
            try {
                List<Article> stories = TallerelApi.getArticleList(catId);
                if (stories != null) {
                    // Cached rows are removed by getId, not by story id, before the fresh list is
                    // saved.
                    List<Article> cachedStories = db.getCategoryStories(catId);
                    for (Article article : cachedStories) {
                        db.deleteCacheEntry(article.getId());
                    }

                    for (Article article : stories) {
                        db.saveToCache(article);
                    }

                    preferences.setNewsUpdated(catId);

                    // Only a bookmarks sync records the day, so isNewDay tracks the last
                    // successful bookmark refresh.
                    if (catId == IdConstants.ID_BOOKMARKS) {
                        preferences.saveCurrentDay();
                    }
                    success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    /**
     * The front page uses ID_TOP_STORIES as its slot for both the cache and the refresh timestamp.
     */
    public static boolean syncFrontPage(boolean forceRefresh) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        AppPrefs preferences = Tallerel.getAppPrefs();
        boolean success = true;
        boolean refresh = false;

        if (forceRefresh) {
            refresh = true;
        } else {
            if (preferences.isNewsUpdateDue(IdConstants.ID_TOP_STORIES)) {
                refresh = true;
            }
        }

        if (refresh) {
            success = false;
            try {
                // A null list leaves success false and keeps both the cached front page and its
                // refresh time.
                List<Article> stories = TallerelApi.getTopStories();
                if (stories != null) {
                    List<Article> cStories = db.getCategoryStories(IdConstants.ID_TOP_STORIES);
                    for (Article cs : cStories) {
                        db.deleteCacheEntry(cs.getId());
                    }

                    for (Article s : stories) {
                        db.saveToCache(s);
                    }
                    success = true;
                    preferences.setNewsUpdated(IdConstants.ID_TOP_STORIES);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return success;
    }

    /**
     * The refresh time uses ID_MOOD_NAVIGATOR. An empty mood list keeps the existing navigator
     * stories but still updates the top mood, dates and timestamp. A wrongly typed map value fails
     * its cast inside the try and returns false.
     */
    public static boolean syncMoodNavigator(boolean forceRefresh) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        AppPrefs preferences = Tallerel.getAppPrefs();
        boolean success = true;
        boolean refresh = false;

        if (forceRefresh) {
            refresh = true;
        } else {
            if (preferences.isNewsUpdateDue(IdConstants.ID_MOOD_NAVIGATOR)) {
                refresh = true;
            }
        }

        if (refresh) {
            success = false;
            try {
                // The map is read under the keys "moodnavigator", "topMood", "start" and "end".
                Map<String, Object> moodNavigatorApi = TallerelApi.getMoodNavigator();
                if (moodNavigatorApi != null) {
                    List<Article> mood = (List<Article>) moodNavigatorApi.get("moodnavigator");
                    if (mood != null) {
                        if (mood.size() > 0) {
                            db.clearMoodNavigator();
                            for (Article article : mood) {
                                db.addMoodNavigatorStory(article);
                            }
                        }
                        // setTopMood ignores a null or blank mood, so the previous top mood can
                        // remain.
                        preferences.setTopMood((String) moodNavigatorApi.get("topMood"));
                        preferences.setTopMoodStartDate((String) moodNavigatorApi.get("start"));
                        preferences.setTopMoodEndDate((String) moodNavigatorApi.get("end"));
                        preferences.setNewsUpdated(IdConstants.ID_MOOD_NAVIGATOR);
                        success = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Returns the cached url unless forced, empty or expired; otherwise it fetches a new one. Any
     * exception returns "", including a null url failing on length(), and the cached url is left
     * as it was.
     */
    public static String fetchTheWrapUrl(boolean forceRefresh) {
        AppPrefs pref = Tallerel.getAppPrefs();
        String newsletter = pref.getTheWrapUrl();
        boolean refresh = false;

        if (!forceRefresh && newsletter.length() != 0 && !pref.isTheWrapExpired()) {
            //not forced and the cached url is still valid, no refresh
        } else {
            refresh = true;
        }

        if (refresh) {
            try {
                newsletter = TallerelApi.getNoHeaderListUrl();
                // Only a non-empty url is stored, which also restarts its 24-hour expiry; an empty
                // result is still returned to the caller.
                if (newsletter.length() > 0) {
                    pref.setTheWrapUrl(newsletter);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                newsletter = "";
            }
        }

        return newsletter;
    }

    /**
     * Replaces the whole ID_X_STORIES cache, unlike fetchStoryList, which only adds stories.
     */
    public static boolean syncXStories(boolean forceRefresh) {
        DatabaseHandler db = Tallerel.getDatabaseHandler();
        AppPrefs preferences = Tallerel.getAppPrefs();
        boolean success = true;
        boolean refresh = false;

        if (forceRefresh) {
            refresh = true;
        } else {
            if (preferences.isNewsUpdateDue(IdConstants.ID_X_STORIES)) {
                refresh = true;
            }
        }

        if (refresh) {
            success = false;
            try {
                // Only the first page is fetched, so after a sync the cache holds just page one.
                List<Article> stories = StoryApi.fetchStories(1);
                if (stories != null) {
                    List<Article> cachedStories = db.getCategoryStories(IdConstants.ID_X_STORIES);
                    for (Article cachedStory : cachedStories) {
                        db.deleteCacheEntry(cachedStory.getId());
                    }

                    for (Article article : stories) {
                        db.saveToCache(article);
                    }

                    preferences.setNewsUpdated(IdConstants.ID_X_STORIES);
                    success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }
        }

        return success;
    }
}
