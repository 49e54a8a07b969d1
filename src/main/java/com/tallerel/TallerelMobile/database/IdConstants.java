/*
 * Shared long ids for feed and object types; most use negative values, while ID_ARTICLE_FEED and
 * ID_X_STORIES are positive.
 */
package com.tallerel.TallerelMobile.database;

public final class IdConstants {

  // object type id
  public static long ID_TOP_STORIES = -1L;
  public static long ID_FAVORITES = -2L;
  public static long ID_LATEST_NEWS = -3L;

  public static long ID_ARTICLE_FEED = 969L;
  public static long ID_MOOD_NAVIGATOR = -5L;
  public static long ID_SHARE = -6L;
  public static long ID_SPONSOR = -7L;

  public static long ID_HOT = -10L;

  /**
   * JsonParser.parseAdUnits uses this as the category when an item has no readable category_id.
   */
  public static long ID_DEFAULT_CATEGORY = -11L;

  // temp data type id
  public static long ID_BOOKMARKS = -21L;
  public static long ID_HIDDEN = -22L;
  public static long ID_SEARCH = -23L;

  // X stories
  public static long ID_X_STORIES = 101L;

}
