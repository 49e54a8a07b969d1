/*
 * Keeps the app's offline data (stories, favorites, menu bookmarks, notification ids, a
 * mood-navigator list and per-category caches) in one SQLite file whose tables and starting rows
 * come from a copy bundled in the app assets. A single helper built by getInstance owns that file.
 * On the first open, onCreate or onUpgrade only raise a flag, and getInstance then deletes the
 * file and copies the asset over it. The stories table is the hub: cache, favorites and
 * moodNavigator rows hold a story id in their "id" column, and each list query joins them to
 * stories on that column. Every data method is synchronized on the shared instance, and most open
 * the database through the helper and close it again before returning.
 */
package com.tallerel.TallerelMobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.model.Article;
import com.tallerel.TallerelMobile.model.Author;
import com.tallerel.TallerelMobile.model.Bookmark;
import com.tallerel.TallerelMobile.types.Brand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The private constructor leaves getInstance as the only way to build the helper. The column-name
 * constants below are shared by the writers and the cursor readers, and they must match the tables
 * in the bundled asset file.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	private static final int DATABASE_VERSION = 26;
	/**
	 * Used both as the database file name and as the asset name opened in copyDatabaseFromAssets,
	 * so the bundled file must carry exactly this name.
	 */
	private static final String DATABASE_NAME = "tallerelMobile.sqlite";
	private static final String TABLE_FAVORITES = "favorites";
	private static final String TABLE_NOTIFICATIONS = "notifications";
	private static final String TABLE_MENU = "menu";
	private static final String TABLE_STORIES = "stories";

	/**
	 * The moodNavigator and cache tables each pair an autoId with a story id, and their readers
	 * order by that autoId.
	 */
	private static final String TABLE_MOOD_NAVIGATOR = "moodNavigator";

	private static final String TABLE_CACHE = "cache";
	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static DatabaseHandler instance = null;
	/**
	 * Kept from that same first call and used to delete the database file and to open the asset.
	 */
	private static Context appContext;
	/**
	 * Evaluated when the class is initialized, so Tallerel.getContext() must already return a
	 * context before this class is first touched.
	 */
	private static final String databasesDir = Tallerel.getContext ().getApplicationInfo ().dataDir + "/databases";
	/**
	 * Raised by onCreate or onUpgrade during the first getReadableDatabase in getInstance and read
	 * right after it. When true, the file is deleted so the asset copy replaces it.
	 */
	private static boolean needsRecreate = false;

	private DatabaseHandler (Context context) {
		super (context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Fresh install: getReadableDatabase creates the file, and SQLiteOpenHelper calls onCreate
	 * while the stored version is still 0, so 0 differs from 26 and the flag turns true. The file
	 * is then deleted, isDatabaseCopied finds no file, and the asset is copied in. With an older
	 * stored version, onUpgrade raises the flag and the same path runs. With a file already at
	 * version 26, neither callback runs, the flag stays false, the file exists and nothing is
	 * copied.
	 */
	public static DatabaseHandler getInstance (Context context) {
		if (instance == null) {
			appContext = context;
			instance = new DatabaseHandler (appContext);
			// This first open is what runs onCreate or onUpgrade, so it has to come before the
			// needsRecreate check.
			instance.getReadableDatabase ();
			if (needsRecreate) {
				// Removes the file through the Context, so the copy below writes a new file
				// instead of keeping the empty or outdated one.
				appContext.deleteDatabase (DATABASE_NAME);
			}

			// Runs after the delete, so a file removed above leads straight to a copy here.
			if (!instance.isDatabaseCopied ()) {
				// Opens the helper once more; copyDatabaseFromAssets closes it before it
				// overwrites the file.
				instance.getReadableDatabase ();
				try {
					instance.copyDatabaseFromAssets ();
				} catch (IOException e) {
					e.printStackTrace ();
					// A failed copy becomes an unchecked Error. Because instance is already
					// assigned, a later getInstance call returns it without trying the copy again.
					throw new Error ("Error copying database");
				}
			}
		}
		return instance;
	}

	/**
	 * Checks the path the framework resolves for the database name. It also sets needsRecreate to
	 * true on every call, but getInstance has already read the flag by the time this runs.
	 */
	private boolean isDatabaseCopied () {
		File dbPath = Tallerel.getContext ().getDatabasePath (DATABASE_NAME);
		needsRecreate = true;
		return dbPath.exists ();
	}

	/**
	 * Copies the database from the local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDatabaseFromAssets () throws IOException {
		// Open your local db as the input stream
		this.close ();
		// Throws IOException when no asset of this name is bundled, and getInstance turns that
		// into an Error.
		InputStream myInput = appContext.getAssets ().open (DATABASE_NAME);
		// Path to the just created empty db
		String outFile = databasesDir + "/" + DATABASE_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream (outFile);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset, which ends the loop. Each pass writes only the
		// bytes actually read, so a last chunk of 300 bytes is written as 300, not padded to 1024.
		while ((length = myInput.read (buffer)) > 0) {
			myOutput.write (buffer, 0, length);
		}

		// The copy is flushed and closed before the helper reopens the file below, so the open
		// sees every byte.
		myOutput.flush ();
		myOutput.close ();
		myInput.close ();
		// Opens the copied file once through the helper, which checks its stored version, then
		// closes it. Later calls reopen it on demand.
		this.getWritableDatabase ().close ();
	}

	/**
	 * KEY_ID, KEY_FAVORITE_ID, KEY_MOOD_ID and KEY_NOTIFICATION_ID all name the column "id". The
	 * join conditions depend on this, and so do readers that look up KEY_ID on a column selected
	 * as "a.id".
	 */
	private static final String KEY_ID = "id";

	/**
	 * saveStory stores getStoryId() in "id", getFullText() in "fulltext" and getDatePublished() in
	 * "datePublished", for example. Writers and readers have to stay paired.
	 */
	private static final String KEY_TYPE = "story_type";
	private static final String KEY_TITLE = "title";
	private static final String KEY_CATEGORY_LIST = "category_list";
	private static final String KEY_EXCERPT = "excerpt";
	private static final String KEY_FULLTEXT = "fulltext";
	private static final String KEY_DISPLAY_AUTHOR = "author";
	private static final String KEY_DISPLAY_DATE = "datePublished";
	private static final String KEY_EXTERNAL_LINK = "articleUrl";
	private static final String KEY_IMAGE = "image";
	/**
	 * getStory reads this column back as a long, through setBrandRap.
	 */
	private static final String KEY_BRAND_RAP = "brandrap";
	private static final String KEY_SPONSOR = "sponsor";
	private static final String KEY_COMPANY_NAME = "company_name";
	private static final String KEY_COMPANY_IMAGE_URL = "company_image_url";
	private static final String KEY_COMPANY_DESCRIPTION = "company_description";
	private static final String KEY_CAMPAIGN_ALIAS = "campaign_alias";
	private static final String KEY_CAMPAIGN_CALLOUT = "campaign_callout";
	private static final String KEY_CAMPAIGN_URL_LINKNAME = "campaign_url_linkname";
	private static final String KEY_CAMPAIGN_URL = "campaign_url";
	private static final String KEY_CAMPAIGN_IMAGE_URL = "campaign_image_url";
	private static final String KEY_SPONSORSHIP_TEXT = "sponsorship_text";
	private static final String KEY_REDIRECT_URL = "redirect_native_url";

	/**
	 * In the cache table this holds getCategoryId(). getCategoryStories and getCacheStories filter
	 * on it.
	 */
	private static final String KEY_CATID = "catid";
	/**
	 * autoId orders the menu, cache and moodNavigator rows. Writers leave it out when the model's
	 * value is 0.
	 */
	private static final String KEY_AUTO = "autoId";
	private static final String KEY_FAVORITE_ID = "id";
	/**
	 * The menu table stores getCategoryId() under category_id, while the cache table stores its
	 * getCategoryId() under catid.
	 */
	private static final String KEY_MENU_ID = "category_id";
	private static final String KEY_SECTION = "section";
	private static final String KEY_AD = "ad";
	private static final String KEY_URL = "url";
	private static final String KEY_DOMINANT_MOOD = "dominantMood";
	private static final String KEY_MOOD = "mood";
	private static final String KEY_AUTHOR_PIC = "authorpic";
	private static final String KEY_FEATURED_MARKUP = "featuredmarkup";
	private static final String KEY_MOOD_ID = "id";
	private static final String KEY_NOTIFICATION_ID = "id";
	/**
	 * Holds getExpiryDate(). getStory reads it back with getLong.
	 */
	private static final String KEY_EXPIRATION_DATE = "expirydate";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_TWITTER = "twitter_id";
	private static final String KEY_HASHTAGS = "keywords";

	/**
	 * The schema ships in the bundled asset database, so this only records
	 * whether the database has to be recreated.
	 * */
	@Override
	public void onCreate (SQLiteDatabase db) {
		// onCreate runs only while the stored version is 0, so for a new file this compares 0 with
		// 26 and sets the flag to true.
		needsRecreate = !(db.getVersion () == DATABASE_VERSION);
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any older stored version takes the delete-and-copy path in getInstance. Everything kept
		// in the old file, favorites included, is then replaced by the asset contents.
		needsRecreate = true;
	}

	/**
	 * A null where clause matches every row, so all notification ids are removed.
	 */
	public synchronized void clearNotifications () {
		SQLiteDatabase database = this.getWritableDatabase ();
		database.delete (TABLE_NOTIFICATIONS, null, null);
		database.close ();
	}

	/**
	 * Deletes by the cache table's autoId, not by story id, so the story row itself stays in
	 * stories.
	 */
	public synchronized void deleteCacheEntry (long id) {
		SQLiteDatabase database = this.getWritableDatabase ();
		database.delete (TABLE_CACHE, KEY_AUTO + " = ?", new String[] { String
				.valueOf (id) });
		database.close ();
	}

	/**
	 * Field-to-column mapping: autoId goes to autoId (left out when 0), categoryId to
	 * category_id, adUnit to ad, section to section, url to url. getMenuItems reads these
	 * back in the same order for the Bookmark constructor.
	 */
	public synchronized void saveMenuItem (Bookmark item) {
		SQLiteDatabase database = this.getWritableDatabase ();

		/*
		 * Create ContentValues to add key "column"/value
		 */
		ContentValues values = new ContentValues ();
		// A 0 autoId is left out so the table supplies the value. A nonzero one is written, and
		// with CONFLICT_REPLACE it takes the place of any row that clashes with it on a key.
		if (item.getAutoId () != 0) {
			values.put (KEY_AUTO, item.getAutoId ());
		}
		values.put (KEY_MENU_ID, item.getCategoryId ());
		values.put (KEY_TITLE, item.getTitle ());
		values.put (KEY_AD, item.getAdUnit ());
		values.put (KEY_SECTION, item.getSection ());
		values.put (KEY_URL, item.getUrl ());

		// CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary key and
		// inserts this one, so saving the same item twice does not throw.
		database.insertWithOnConflict (TABLE_MENU, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

		// Close database connection
		database.close ();

	}

	/**
	 * Writes every column from the Article in one insert. Unlike updateStory, null and blank
	 * values here overwrite whatever a replaced row held. Unlike most methods here, it does not
	 * close the database.
	 */
	public synchronized void saveStory (Article story) {
		Log.e ("DatabaseHandler", "addStory " + story.getStoryId ());
		SQLiteDatabase db = this.getWritableDatabase ();

		/*
		 * Create ContentValues to add key "column"/value
		 */
		ContentValues values = new ContentValues ();
		values.put (KEY_ID, story.getStoryId ());
		// getType() must not be null: toString() is called before the try below, so a null type
		// throws out of this method. Readers parse the stored text with Brand.valueOf, so it has
		// to equal a Brand constant name.
		values.put (KEY_TYPE, story.getType ().toString ());
		values.put (KEY_DISPLAY_AUTHOR, story.getByline ());
		values.put (KEY_EXTERNAL_LINK, story.getArticleUrl ());
		values.put (KEY_DISPLAY_DATE, story.getDatePublished ());
		values.put (KEY_DOMINANT_MOOD, story.getDominantMood ());
		values.put (KEY_EXCERPT, story.getExcerpt ());
		values.put (KEY_FEATURED_MARKUP, story.getFeaturedMarkup ());
		values.put (KEY_FULLTEXT, story.getFullText ());
		values.put (KEY_IMAGE, story.getImageUrl ());
		values.put (KEY_MOOD, story.getMoods ());
		values.put (KEY_TITLE, story.getTitle ());
		values.put (KEY_CATEGORY_LIST, story.getCategoryList ());
		values.put (KEY_AUTHOR_PIC, story.getAuthorPic ());
		values.put (KEY_EXPIRATION_DATE, story.getExpiryDate ());
		values.put (KEY_COUNTRY, story.getCountry ());
		values.put (KEY_TWITTER, story.getTwitterId ());
		values.put (KEY_HASHTAGS, story.getHashtags ());
		values.put (KEY_BRAND_RAP, story.isBrandRap ());
		values.put (KEY_SPONSOR, story.isSponsored ());
		values.put (KEY_COMPANY_NAME, story.getCompanyName ());
		values.put (KEY_COMPANY_IMAGE_URL, story.getCompanyImageUrl ());
		values.put (KEY_COMPANY_DESCRIPTION, story.getCompanyDescription ());
		values.put (KEY_CAMPAIGN_ALIAS, story.getCampaignAlias ());
		values.put (KEY_CAMPAIGN_CALLOUT, story.getCampaignCallout ());
		values.put (KEY_CAMPAIGN_URL_LINKNAME, story.getCampaignUrlLinkname ());
		values.put (KEY_CAMPAIGN_URL, story.getCampaignUrl ());
		values.put (KEY_CAMPAIGN_IMAGE_URL, story.getCampaignImageUrl ());
		values.put (KEY_SPONSORSHIP_TEXT, story.getSponsorshipText ());
		values.put (KEY_REDIRECT_URL, story.getRedirectUrl ());

		// Inserting Row
		try {
			// Any exception from the insert is printed and swallowed, so callers get no signal
			// when a story fails to save.
			db.insertWithOnConflict (TABLE_STORIES, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	public synchronized void addNotification (String id) {
		SQLiteDatabase db = this.getWritableDatabase ();

		/*
		 * Create ContentValues to add key "column"/value
		 */
		ContentValues values = new ContentValues ();
		// The id is the only column written.
		values.put (KEY_NOTIFICATION_ID, id);
		// Inserting Row
		try {
			// With CONFLICT_REPLACE a repeated id replaces its own row when the schema keeps id
			// unique, so getNotificationCount counts it once.
			db.insertWithOnConflict (TABLE_NOTIFICATIONS, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace ();
		}

		// Closing database connection
		db.close ();
	}

	public synchronized long getNotificationCount () {
		SQLiteDatabase db = this.getReadableDatabase ();
		// Counts every row in the notifications table. The database is left open.
		long count = DatabaseUtils.queryNumEntries (db, TABLE_NOTIFICATIONS);
		return count;
	}

	public synchronized void deleteMenuSection (long section) {
		SQLiteDatabase database = this.getWritableDatabase ();
		// The section is bound as its decimal text, for example 3 binds "3", the same way
		// getMenuItems selects a section.
		database.delete (TABLE_MENU, KEY_SECTION + "= ?", new String[] { String
				.valueOf (section) });
		database.close ();
	}

	/**
	 * Nothing is written unless getFullText() is non-blank. Only text fields that are non-blank
	 * overwrite stored values, so blank ones keep what the row already has. The flag, author, date
	 * and type columns are always overwritten, even with null.
	 */
	public synchronized void updateStory (Article story) {
		// An Article whose full text is null or only whitespace leaves the stored row untouched,
		// including its title and excerpt.
		if (story.getFullText () != null
				&& story.getFullText ().trim ().length () > 0) {
			Log.e ("DatabaseHandler", "updateStory " + story.getStoryId ());
			SQLiteDatabase database = this.getWritableDatabase ();

			ContentValues values = new ContentValues ();
			String excerpt = story.getExcerpt ();
			// Example: an excerpt of "   " is blank, so the stored excerpt is kept, while
			// "Summary" overwrites it. The same rule holds for each text field down to hashtags.
			if (AppUtils.isNotBlank (excerpt)) {
				values.put (KEY_EXCERPT, excerpt);
			}
			String dominantMood = story.getDominantMood ();
			if (AppUtils.isNotBlank (dominantMood)) {
				values.put (KEY_DOMINANT_MOOD, dominantMood);
			}
			String fullText = story.getFullText ();
			if (AppUtils.isNotBlank (fullText)) {
				values.put (KEY_FULLTEXT, fullText);
			}
			String featuredmarkup = story.getFeaturedMarkup ();
			if (AppUtils.isNotBlank (featuredmarkup)) {
				values.put (KEY_FEATURED_MARKUP, featuredmarkup);
			}

			String articleUrl = story.getArticleUrl ();
			if (AppUtils.isNotBlank (articleUrl)) {
				values.put (KEY_EXTERNAL_LINK, articleUrl);
			}

			String title = story.getTitle ();
			if (AppUtils.isNotBlank (title)) {
				values.put (KEY_TITLE, title);
			}

			String categoryList = story.getCategoryList ();
			if (AppUtils.isNotBlank (categoryList)) {
				values.put (KEY_CATEGORY_LIST, categoryList);
			}

			String author = story.getByline ();
			if (AppUtils.isNotBlank (author)) {
				values.put (KEY_DISPLAY_AUTHOR, author);
			}
			String datePublished = story.getDatePublished ();
			if (AppUtils.isNotBlank (datePublished)) {
				values.put (KEY_DISPLAY_DATE, datePublished);
			}
			String imageUrl = story.getImageUrl ();
			if (AppUtils.isNotBlank (imageUrl)) {
				values.put (KEY_IMAGE, imageUrl);
			}
			String mood = story.getMoods ();
			if (AppUtils.isNotBlank (mood)) {
				values.put (KEY_MOOD, mood);
			}
			String authorPic = story.getAuthorPic ();
			if (AppUtils.isNotBlank (authorPic)) {
				values.put (KEY_AUTHOR_PIC, authorPic);
			}
			String country = story.getCountry ();
			if (AppUtils.isNotBlank (country)) {
				values.put (KEY_COUNTRY, country);
			}
			String twitter = story.getTwitterId ();
			if (AppUtils.isNotBlank (twitter)) {
				values.put (KEY_TWITTER, twitter);
			}
			String hashtags = story.getHashtags ();
			if (AppUtils.isNotBlank (hashtags)) {
				values.put (KEY_HASHTAGS, hashtags);
			}
			// These are put unconditionally, so a null company name here writes NULL over a stored
			// one.
			values.put (KEY_BRAND_RAP, story.isBrandRap ());
			values.put (KEY_SPONSOR, story.isSponsored ());
			values.put (KEY_COMPANY_NAME, story.getCompanyName ());
			values.put (KEY_COMPANY_IMAGE_URL, story.getCompanyImageUrl ());
			values.put (KEY_COMPANY_DESCRIPTION, story.getCompanyDescription ());
			values.put (KEY_CAMPAIGN_ALIAS, story.getCampaignAlias ());
			values.put (KEY_CAMPAIGN_CALLOUT, story.getCampaignCallout ());
			values.put (KEY_CAMPAIGN_URL_LINKNAME, story.getCampaignUrlLinkname ());
			values.put (KEY_CAMPAIGN_URL, story.getCampaignUrl ());
			values.put (KEY_CAMPAIGN_IMAGE_URL, story.getCampaignImageUrl ());
			values.put (KEY_SPONSORSHIP_TEXT, story.getSponsorshipText ());
			values.put (KEY_REDIRECT_URL, story.getRedirectUrl ());
			values.put (KEY_EXPIRATION_DATE, story.getExpiryDate ());
			// As in saveStory, getType() must not be null here, or the update throws before it
			// runs.
			values.put (KEY_TYPE, story.getType ().toString ());

			// Matches on id = getStoryId(). If no row matches, nothing changes. String.valueOf turns
			// a null id into the text "null".
			database.update (TABLE_STORIES, values, KEY_ID + "=?",
					new String[] { String.valueOf (story.getStoryId ()) });
			database.close ();
		}
	}

	public synchronized void deleteNotification (String id) {
		SQLiteDatabase database = this.getWritableDatabase ();

		// Deletes the row whose id equals the given text exactly.
		database.delete (TABLE_NOTIFICATIONS,
				KEY_NOTIFICATION_ID + "=?", new String[] { id });
		database.close ();
	}

	/**
	 * Returns null when no row has this id. Otherwise it builds an Article from every column
	 * saveStory writes. If several rows share the id, the ORDER BY makes the one with the latest
	 * datePublished the row that is read.
	 */
	public synchronized Article getStory (String id) {

		SQLiteDatabase database = this.getReadableDatabase ();
		Cursor cursor = database.query (TABLE_STORIES, new String[] { KEY_ID,
				KEY_TYPE, KEY_TITLE, KEY_CATEGORY_LIST, KEY_EXCERPT, KEY_FULLTEXT,
				KEY_IMAGE, KEY_DISPLAY_AUTHOR, KEY_DOMINANT_MOOD,
				KEY_DISPLAY_DATE, KEY_MOOD, KEY_EXTERNAL_LINK,
				KEY_FEATURED_MARKUP, KEY_AUTHOR_PIC, KEY_EXPIRATION_DATE,
				KEY_COUNTRY, KEY_TWITTER, KEY_HASHTAGS, KEY_BRAND_RAP,
				KEY_SPONSOR, KEY_COMPANY_NAME, KEY_COMPANY_IMAGE_URL,
				KEY_COMPANY_DESCRIPTION, KEY_CAMPAIGN_ALIAS,
				KEY_CAMPAIGN_CALLOUT, KEY_CAMPAIGN_URL_LINKNAME,
				KEY_CAMPAIGN_URL, KEY_CAMPAIGN_IMAGE_URL,
				KEY_SPONSORSHIP_TEXT, KEY_REDIRECT_URL }, KEY_ID + "=?",
				new String[] { id }, null, null,
				"DATETIME(datePublished) DESC");

		// moveToFirst is false on an empty result, so the cursor and database are closed before
		// the early return.
		if (!cursor.moveToFirst ()) {
			cursor.close ();
			database.close ();
			return null;
		}

		Article story = new Article ();
		story.setStoryId (cursor.getString (cursor.getColumnIndex (KEY_ID)));

		try {
			// Enum valueOf throws for a null or unknown name, so a missing or renamed type falls
			// back to Brand.NONE instead of failing the whole read.
			story.setType (Brand.valueOf (cursor.getString (cursor
					.getColumnIndex (KEY_TYPE))));
		} catch (Exception e) {
			e.printStackTrace ();
			story.setType (Brand.NONE);
		}

		story.setTitle (cursor.getString (cursor.getColumnIndex (KEY_TITLE)));
		story.setCategoryList (cursor
				.getString (cursor.getColumnIndex (KEY_CATEGORY_LIST)));
		
		story.setExcerpt (cursor.getString (cursor
				.getColumnIndex (KEY_EXCERPT)));
		story.setFullText (cursor.getString (cursor
				.getColumnIndex (KEY_FULLTEXT)));
		story.setImageUrl (cursor.getString (cursor
				.getColumnIndex (KEY_IMAGE)));
		story.setByline (cursor.getString (cursor.getColumnIndex (KEY_DISPLAY_AUTHOR)));
		story.setDominantMood(cursor.getString (cursor
				.getColumnIndex (KEY_DOMINANT_MOOD)));
		story.setDatePublished (cursor.getString (cursor
				.getColumnIndex (KEY_DISPLAY_DATE)));
		story.setMoods (cursor.getString (cursor.getColumnIndex (KEY_MOOD)));
		story.setArticleUrl (cursor.getString (cursor
				.getColumnIndex (KEY_EXTERNAL_LINK)));
		story.setFeaturedMarkup (cursor.getString (cursor
				.getColumnIndex (KEY_FEATURED_MARKUP)));
		story.setAuthorPic (cursor
				.getString (cursor.getColumnIndex (KEY_AUTHOR_PIC)));
		story.setExpiryDate (cursor.getLong (cursor
				.getColumnIndex (KEY_EXPIRATION_DATE)));
		story.setCountry (cursor.getString (cursor
				.getColumnIndex (KEY_COUNTRY)));
		story
				.setTwitterId (cursor.getString (cursor
						.getColumnIndex (KEY_TWITTER)));
		story.setHashtags (cursor.getString (cursor
				.getColumnIndex (KEY_HASHTAGS)));
		story.setBrandRap (cursor.getLong (cursor
				.getColumnIndex (KEY_BRAND_RAP)));
		// The company and campaign columns are gathered into an Author and passed to setSponsor
		// along with the stored sponsor flag.
		Author advertorial = new Author ();
		advertorial.companyName = cursor.getString (cursor
				.getColumnIndex (KEY_COMPANY_NAME));
		advertorial.companyImageUrl = cursor.getString (cursor
				.getColumnIndex (KEY_COMPANY_IMAGE_URL));
		advertorial.companyDescription = cursor.getString (cursor
				.getColumnIndex (KEY_COMPANY_DESCRIPTION));
		advertorial.campaignAlias = cursor.getString (cursor
				.getColumnIndex (KEY_CAMPAIGN_ALIAS));
		advertorial.campaignCallout = cursor
				.getString (cursor
						.getColumnIndex (KEY_CAMPAIGN_CALLOUT));
		advertorial.campaignUrlLinkname = cursor.getString (cursor
				.getColumnIndex (KEY_CAMPAIGN_URL_LINKNAME));
		advertorial.campaignUrl = cursor.getString (cursor
				.getColumnIndex (KEY_CAMPAIGN_URL));
		advertorial.campaignImageUrl = cursor.getString (cursor
				.getColumnIndex (KEY_CAMPAIGN_IMAGE_URL));
		advertorial.sponsorshipText = cursor.getString (cursor
				.getColumnIndex (KEY_SPONSORSHIP_TEXT));
		story.setSponsor (cursor.getLong (cursor
				.getColumnIndex (KEY_SPONSOR)), advertorial);
		story.setRedirectUrl (cursor.getString (cursor
				.getColumnIndex (KEY_REDIRECT_URL)));

		// return parsed story
		cursor.close ();
		// The database is closed before returning, so callers such as saveToCache get it reopened
		// by their next helper call.
		database.close ();
		return story;

	}

	/**
	 * Inner join: a favorite whose id has no row in stories is left out. With no ORDER BY, the
	 * list comes back in whatever order SQLite returns. Only the selected columns are set, so
	 * moods, category list, expiry and sponsor fields stay as a new Article leaves them.
	 */
	public synchronized List<Article> getFavorites () {
		SQLiteDatabase database = this.getReadableDatabase ();
		List<Article> favoriteList = new ArrayList<Article> ();
		String selectQuery = "SELECT a."
				+ KEY_FAVORITE_ID
				+ ", b."
				+ KEY_TYPE
				+ ", b."
				+ KEY_TITLE
				+ ", b."
				+ KEY_EXCERPT
				+ ", b."
				+ KEY_FULLTEXT
				+ ", b."
				+ KEY_DOMINANT_MOOD
				+ ", b."
				+ KEY_IMAGE
				+ ", b."
				+ KEY_DISPLAY_AUTHOR
				+ ", b."
				+ KEY_AUTHOR_PIC
				+ ", b."
				+ KEY_DISPLAY_DATE
				+ ", b."
				+ KEY_EXTERNAL_LINK
				+ ", b."
				+ KEY_FEATURED_MARKUP
				+ " FROM "
				+ TABLE_FAVORITES
				+ " a JOIN "
				+ TABLE_STORIES
				+ " b ON a."
				+ KEY_FAVORITE_ID
				+ " = b."
				+ KEY_ID;

		Cursor cursor = database.rawQuery (selectQuery, null);
		if (cursor.moveToFirst ()) {
			do {
				Article story = new Article ();
				// The result column from "a.id" is named "id", so KEY_ID finds the favorite's id.
				story.setStoryId (cursor.getString (cursor
						.getColumnIndex (KEY_ID)));

				try {
					story.setType (Brand.valueOf (cursor.getString (cursor
							.getColumnIndex (KEY_TYPE))));
				} catch (Exception e) {
					e.printStackTrace ();
					story.setType (Brand.NONE);
				}

				story.setTitle (cursor.getString (cursor
						.getColumnIndex (KEY_TITLE)));
				
				story.setExcerpt (cursor.getString (cursor
						.getColumnIndex (KEY_EXCERPT)));
				story.setFullText (cursor.getString (cursor
						.getColumnIndex (KEY_FULLTEXT)));
				story.setImageUrl (cursor.getString (cursor
						.getColumnIndex (KEY_IMAGE)));
				story.setByline (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_AUTHOR)));
				story.setAuthorPic (cursor.getString (cursor
						.getColumnIndex (KEY_AUTHOR_PIC)));
				story.setDatePublished (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_DATE)));
				story.setArticleUrl (cursor.getString (cursor
						.getColumnIndex (KEY_EXTERNAL_LINK)));
				story.setDominantMood (cursor.getString (cursor
						.getColumnIndex (KEY_DOMINANT_MOOD)));
				story.setFeaturedMarkup (cursor.getString (cursor
						.getColumnIndex (KEY_FEATURED_MARKUP)));

				favoriteList.add (story);
			} while (cursor.moveToNext ());
		}
		// Closing database connection
		cursor.close ();
		database.close ();
		return favoriteList;
	}

	/**
	 * Returns one section's bookmarks sorted by autoId, or an empty list when the section has
	 * none.
	 */
	public synchronized List<Bookmark> getMenuItems (long section) {
		SQLiteDatabase database = this.getReadableDatabase ();
		String[] projection = { KEY_AUTO, KEY_MENU_ID, KEY_TITLE, KEY_AD,
				KEY_SECTION, KEY_URL };
		List<Bookmark> menuList = new ArrayList<Bookmark> ();
		Cursor cursor = database.query (TABLE_MENU, projection,
				KEY_SECTION + "= ?",
				new String[] { String.valueOf (section) }, null, null,
				KEY_AUTO);
		if (cursor.moveToFirst ()) {
			do {
				// Cursor columns are read by index, so reordering the projection above shifts
				// every constructor argument.
				Bookmark item = new Bookmark (cursor.getLong (0), cursor
						.getLong (1), cursor.getString (2),
						cursor.getString (3), cursor.getLong (4), cursor
								.getString (5));
				menuList.add (item);
			} while (cursor.moveToNext ());
		}

		cursor.close ();
		database.close ();
		return menuList;
	}

	/**
	 * Writes the cache row first, then inserts the story or updates it in place. updateStory skips
	 * everything when getFullText() is blank, so an existing story then keeps all its stored
	 * fields.
	 */
	public synchronized void saveToCache (Article story) {
		SQLiteDatabase database = this.getWritableDatabase ();

		ContentValues values = new ContentValues ();
		// As in saveMenuItem, a 0 id leaves autoId to the table, while a nonzero one rewrites that
		// cache row.
		if (story.getId () != 0) {
			values.put (KEY_AUTO, story.getId ());
		}
		values.put (KEY_ID, story.getStoryId ());
		values.put (KEY_CATID, story.getCategoryId ());

		// The cache row is written before the story check, so it exists even when the story insert
		// below fails, since saveStory swallows that error.
		database.insertWithOnConflict (TABLE_CACHE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

		// getStory opens and closes the database itself. A null result means a full insert, and
		// any stored row means a partial update.
		if (getStory (story.getStoryId ()) == null) {
			saveStory (story);
		} else {
			updateStory (story);
		}

	}

	/**
	 * Same join as getFavorites, narrowed to one id. Returns null when the id is not a favorite or
	 * its story row is missing. Author picture, moods and sponsor fields are not selected and stay
	 * unset.
	 */
	public synchronized Article getFavoriteStory (String id) {
		SQLiteDatabase database = this.getReadableDatabase ();
		String selectQuery = "SELECT a."
				+ KEY_FAVORITE_ID
				+ ", b."
				+ KEY_TYPE
				+ ", b."
				+ KEY_TITLE
				+ ", b."
				+ KEY_EXCERPT
				+ ", b."
				+ KEY_FULLTEXT
				+ ", b."
				+ KEY_DOMINANT_MOOD
				+ ", b."
				+ KEY_IMAGE
				+ ", b."
				+ KEY_DISPLAY_AUTHOR
				+ ", b."
				+ KEY_DISPLAY_DATE
				+ ", b."
				+ KEY_EXTERNAL_LINK
				+ ", b."
				+ KEY_FEATURED_MARKUP
				+ " FROM "
				+ TABLE_FAVORITES
				+ " a JOIN "
				+ TABLE_STORIES
				+ " b ON a."
				+ KEY_FAVORITE_ID
				+ " = b." + KEY_ID + " WHERE a." + KEY_FAVORITE_ID + " = ?"
				+ " ORDER BY DATETIME( b." + KEY_DISPLAY_DATE + ") DESC";

		// The id is bound to the single placeholder in the WHERE clause.
		Cursor cursor = database.rawQuery (selectQuery, new String[] { id });

		if (!cursor.moveToFirst ()) {
			cursor.close ();
			database.close ();
			return null;
		}

		Article story = new Article ();
		story.setStoryId (cursor.getString (cursor.getColumnIndex (KEY_ID)));

		try {
			story.setType (Brand.valueOf (cursor.getString (cursor
					.getColumnIndex (KEY_TYPE))));
		} catch (Exception e) {
			e.printStackTrace ();
			story.setType (Brand.NONE);
		}

		story.setTitle (cursor.getString (cursor.getColumnIndex (KEY_TITLE)));
		
		story.setExcerpt (cursor.getString (cursor
				.getColumnIndex (KEY_EXCERPT)));
		story.setFullText (cursor.getString (cursor
				.getColumnIndex (KEY_FULLTEXT)));
		story.setImageUrl (cursor.getString (cursor
				.getColumnIndex (KEY_IMAGE)));
		story.setByline (cursor.getString (cursor
				.getColumnIndex (KEY_DISPLAY_AUTHOR)));
		story.setDatePublished (cursor.getString (cursor
				.getColumnIndex (KEY_DISPLAY_DATE)));
		story.setArticleUrl (cursor.getString (cursor
				.getColumnIndex (KEY_EXTERNAL_LINK)));
		story.setDominantMood (cursor.getString (cursor
				.getColumnIndex (KEY_DOMINANT_MOOD)));
		story.setFeaturedMarkup (cursor.getString (cursor
				.getColumnIndex (KEY_FEATURED_MARKUP)));

		cursor.close ();
		database.close ();

		return story;

	}

	/**
	 * Returns the mood list in autoId order. Entries whose story row is missing are dropped by the
	 * join. The cursor's "id" column is a.id, the stored story id.
	 */
	public synchronized List<Article> getMoodNavigatorStories () {
		SQLiteDatabase database = this.getReadableDatabase ();
		List<Article> storiesList = new ArrayList<Article> ();
		String selectQuery = "SELECT a." + KEY_AUTO + ", a." + KEY_ID
				+ ", b." + KEY_TYPE + ", b." + KEY_TITLE + ", b." + KEY_EXCERPT
				+ ", b." + KEY_DOMINANT_MOOD + ", b." + KEY_FULLTEXT + ", b."
				+ KEY_IMAGE + ", b." + KEY_DISPLAY_AUTHOR + ", b."
				+ KEY_AUTHOR_PIC + ", b." + KEY_DISPLAY_DATE + ", b."
				+ KEY_MOOD + ", b." + KEY_EXTERNAL_LINK + " FROM "
				+ TABLE_MOOD_NAVIGATOR + " a JOIN " + TABLE_STORIES + " b ON a."
				+ KEY_MOOD_ID + " = b." + KEY_ID + " ORDER BY a." + KEY_AUTO;

		// Empty argument array, because the query has no placeholders.
		Cursor cursor = database.rawQuery (selectQuery, new String[] {});
		if (cursor.moveToFirst ()) {
			do {
				Article story = new Article ();
				story.setId (cursor.getLong (cursor.getColumnIndex (KEY_AUTO)));
				
				try {
					story.setType (Brand.valueOf (cursor.getString (cursor
							.getColumnIndex (KEY_TYPE))));
				} catch (Exception e) {
					e.printStackTrace ();
					story.setType (Brand.NONE);
				}
				
				story.setStoryId (cursor.getString (cursor.getColumnIndex (KEY_ID)));
				story.setTitle (cursor.getString (cursor
						.getColumnIndex (KEY_TITLE)));
				
				story.setExcerpt (cursor.getString (cursor
						.getColumnIndex (KEY_EXCERPT)));
				story.setFullText (cursor.getString (cursor
						.getColumnIndex (KEY_FULLTEXT)));
				story.setImageUrl (cursor.getString (cursor
						.getColumnIndex (KEY_IMAGE)));
				story.setByline (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_AUTHOR)));
				story.setAuthorPic (cursor.getString (cursor
						.getColumnIndex (KEY_AUTHOR_PIC)));
				story.setDatePublished (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_DATE)));
				story.setMoods (cursor.getString (cursor
						.getColumnIndex (KEY_MOOD)));
				story.setArticleUrl (cursor.getString (cursor
						.getColumnIndex (KEY_EXTERNAL_LINK)));
				story.setDominantMood (cursor.getString (cursor
						.getColumnIndex (KEY_DOMINANT_MOOD)));

				storiesList.add (story);
			} while (cursor.moveToNext ());
		}
		// Closing database connection
		cursor.close ();
		database.close ();
		return storiesList;
	}

	/**
	 * The category is a long, so only digits and a sign are concatenated into the SQL.
	 * datePublished holds getDatePublished(). DATETIME returns NULL for text it cannot parse, and
	 * those rows sort last in DESC order.
	 */
	public synchronized List<Article> getCategoryStories (long category) {
		SQLiteDatabase database = this.getReadableDatabase ();
		// datePublished is left unqualified in ORDER BY. Only the stories table has that column,
		// so the name is not ambiguous.
		String selectQuery = "SELECT a." + KEY_AUTO + ", a." + KEY_ID
				+ ", a." + KEY_CATID + ", b." + KEY_TYPE + ", b." + KEY_TITLE
				+ ", b." + KEY_EXCERPT + ", b." + KEY_HASHTAGS + ", b."
				+ KEY_FULLTEXT + ", b." + KEY_IMAGE + ", b."
				+ KEY_DOMINANT_MOOD + ", b." + KEY_DISPLAY_AUTHOR + ", b."
				+ KEY_AUTHOR_PIC + ", b." + KEY_DISPLAY_DATE + ", b."
				+ KEY_MOOD + ", b." + KEY_EXTERNAL_LINK + ", b." + KEY_REDIRECT_URL + " FROM "
				+ TABLE_CACHE + " a JOIN " + TABLE_STORIES + " b ON a." + KEY_ID
				+ " = b." + KEY_ID + " WHERE a." + KEY_CATID + " = "
				+ String.valueOf (category) + " ORDER BY DATETIME("
				+ KEY_DISPLAY_DATE + ") DESC";
		List<Article> storiesList = new ArrayList<Article> ();
		// No bind arguments: the category value is already written into the SQL text.
		Cursor cursor = database.rawQuery (selectQuery, null);
		if (cursor.moveToFirst ()) {
			do {
				Article story = new Article ();
				// The cache row's autoId becomes the Article id. Passing this Article back to
				// saveToCache therefore rewrites the same cache row instead of adding a new one.
				story.setId (cursor.getLong (cursor.getColumnIndex (KEY_AUTO)));
				story.setStoryId (cursor.getString (cursor.getColumnIndex (KEY_ID)));
				
				try {
					story.setType (Brand.valueOf (cursor.getString (cursor
							.getColumnIndex (KEY_TYPE))));
				} catch (Exception e) {
					e.printStackTrace ();
					story.setType (Brand.NONE);
				}

				story.setCategoryId (cursor
						.getLong (cursor.getColumnIndex (KEY_CATID)));
				story.setTitle (cursor.getString (cursor
						.getColumnIndex (KEY_TITLE)));
				
				story.setExcerpt (cursor.getString (cursor
						.getColumnIndex (KEY_EXCERPT)));
				
				story.setHashtags (cursor.getString (cursor
						.getColumnIndex (KEY_HASHTAGS)));
				story.setFullText (cursor.getString (cursor
						.getColumnIndex (KEY_FULLTEXT)));
				story.setImageUrl (cursor.getString (cursor
						.getColumnIndex (KEY_IMAGE)));
				story.setByline (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_AUTHOR)));
				story.setAuthorPic (cursor.getString (cursor
						.getColumnIndex (KEY_AUTHOR_PIC)));
				story.setDatePublished (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_DATE)));
				story.setDominantMood (cursor.getString (cursor
						.getColumnIndex (KEY_DOMINANT_MOOD)));
				story.setMoods (cursor.getString (cursor
						.getColumnIndex (KEY_MOOD)));
				story.setArticleUrl (cursor.getString (cursor
						.getColumnIndex (KEY_EXTERNAL_LINK)));
				story.setDominantMood (cursor.getString (cursor
						.getColumnIndex (KEY_DOMINANT_MOOD)));
				story.setRedirectUrl (cursor.getString (cursor
						.getColumnIndex (KEY_REDIRECT_URL)));

				storiesList.add (story);
			} while (cursor.moveToNext ());
		}

		cursor.close ();
		database.close ();

		return storiesList;
	}

	/**
	 * Returns false when the insert throws. With CONFLICT_FAIL, a second add of an id the schema
	 * keeps unique throws, so adding the same story twice gives true, then false. Only the id is
	 * stored, so getFavorites lists the entry only while a matching stories row exists.
	 */
	public synchronized boolean addFavorite (Article story) {
		SQLiteDatabase database = this.getWritableDatabase ();

		ContentValues values = new ContentValues ();
		values.put (KEY_ID, story.getStoryId ());
		try {
			database.insertWithOnConflict (TABLE_FAVORITES, null, values,
					SQLiteDatabase.CONFLICT_FAIL);
		} catch (Exception e) {
			return false;
		} finally {
			// The finally closes the database on both the success and failure paths.
			database.close ();
		}
		return true;
	}

	public synchronized int removeFavorite (String id) {
		SQLiteDatabase database = this.getWritableDatabase ();
		// Returns the number of rows deleted, which is 0 when no favorite had this id.
		int out = database.delete (TABLE_FAVORITES,
				KEY_FAVORITE_ID + " = ?", new String[] { id });
		database.close ();

		return out;

	}

	public synchronized void clearMoodNavigator () {
		SQLiteDatabase database = this.getWritableDatabase ();
		// Removes every list entry. The story rows they pointed at stay in stories.
		database.delete (TABLE_MOOD_NAVIGATOR, null, null);
		database.close ();
	}

	public synchronized void addMoodNavigatorStory (Article story) {
		// Save mood navigator
		SQLiteDatabase database = this.getWritableDatabase ();

		ContentValues values = new ContentValues ();
		// Same 0 rule as the other writers: a 0 id leaves autoId to the table.
		if (story.getId () != 0) {
			values.put (KEY_AUTO, story.getId ());
		}
		values.put (KEY_MOOD_ID, story.getStoryId ());

		// CONFLICT_IGNORE skips a clashing row without error and keeps the earlier entry.
		database.insertWithOnConflict (TABLE_MOOD_NAVIGATOR, null,
				values, SQLiteDatabase.CONFLICT_IGNORE);

		try {
			// Unlike saveToCache, this always goes through saveStory, so an existing story row is
			// replaced with every value from this Article, nulls included.
			saveStory (story);
		} catch (SQLiteConstraintException e) {
			// story exists
			e.printStackTrace ();
		} catch (SQLException e) {
			e.printStackTrace ();
			Log.e ("DatabaseHandler", "add story error");
		}

		// Closes the handle opened above, after saveStory has used the same helper.
		database.close ();
	}

	/**
	 * Returns the stories cached under {@link IdConstants#ID_TOP_STORIES}, in
	 * insertion order.
	 * 
	 * @return list of story items
	 * */
	public synchronized List<Article> getCacheStories () {
		SQLiteDatabase database = this.getReadableDatabase ();
		// ID_TOP_STORIES is turned into text and concatenated into the WHERE clause, so no bind
		// argument is needed.
		final String CACHE_ID = IdConstants.ID_TOP_STORIES + "";
		// Same join as getCategoryStories, but for one fixed category, ordered by autoId instead
		// of date, and without the redirect URL column.
		String selectQuery = "SELECT a." + KEY_AUTO + ", a." + KEY_ID
				+ ", a." + KEY_CATID + ", b." + KEY_TYPE + ", b." + KEY_TITLE
				+ ", b." + KEY_EXCERPT + ", b." + KEY_HASHTAGS + ", b."
				+ KEY_FULLTEXT + ", b." + KEY_IMAGE + ", b."
				+ KEY_DOMINANT_MOOD + ", b." + KEY_DISPLAY_AUTHOR + ", b."
				+ KEY_AUTHOR_PIC + ", b." + KEY_DISPLAY_DATE + ", b."
				+ KEY_MOOD + ", b." + KEY_EXTERNAL_LINK + " FROM "
				+ TABLE_CACHE + " a JOIN " + TABLE_STORIES + " b ON a." + KEY_ID
				+ " = b." + KEY_ID + " WHERE a." + KEY_CATID + " = "
				+ CACHE_ID + " ORDER BY a." + KEY_AUTO;
		List<Article> storiesList = new ArrayList<Article> ();
		Cursor cursor = database.rawQuery (selectQuery, null);
		if (cursor.moveToFirst ()) {
			do {
				Article story = new Article ();
				// autoId becomes the Article id, so saving this Article back through saveToCache
				// targets the same cache row.
				story.setId (cursor.getLong (cursor.getColumnIndex (KEY_AUTO)));
				story.setStoryId (cursor.getString (cursor.getColumnIndex (KEY_ID)));
				
				try {
					story.setType (Brand.valueOf (cursor.getString (cursor
							.getColumnIndex (KEY_TYPE))));
				} catch (Exception e) {
					e.printStackTrace ();
					story.setType (Brand.NONE);
				}
				// Keeps the cache row's catid on the Article, which for every row here equals
				// ID_TOP_STORIES.
				story.setCategoryId (cursor
						.getLong (cursor.getColumnIndex (KEY_CATID)));
				story.setTitle (cursor.getString (cursor
						.getColumnIndex (KEY_TITLE)));
				story.setExcerpt (cursor.getString (cursor
						.getColumnIndex (KEY_EXCERPT)));
				story.setHashtags (cursor.getString (cursor
						.getColumnIndex (KEY_HASHTAGS)));
				story.setFullText (cursor.getString (cursor
						.getColumnIndex (KEY_FULLTEXT)));
				story.setImageUrl (cursor.getString (cursor
						.getColumnIndex (KEY_IMAGE)));
				story.setByline (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_AUTHOR)));
				story.setAuthorPic (cursor.getString (cursor
						.getColumnIndex (KEY_AUTHOR_PIC)));
				story.setDatePublished (cursor.getString (cursor
						.getColumnIndex (KEY_DISPLAY_DATE)));
				story.setDominantMood (cursor.getString (cursor
						.getColumnIndex (KEY_DOMINANT_MOOD)));
				story.setMoods (cursor.getString (cursor
						.getColumnIndex (KEY_MOOD)));
				story.setArticleUrl (cursor.getString (cursor
						.getColumnIndex (KEY_EXTERNAL_LINK)));
				story.setDominantMood (cursor.getString (cursor
						.getColumnIndex (KEY_DOMINANT_MOOD)));

				storiesList.add (story);
			} while (cursor.moveToNext ());
		}
		// Closing database connection
		cursor.close ();
		database.close ();
		return storiesList;
	}

}
