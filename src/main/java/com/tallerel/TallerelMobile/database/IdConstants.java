package com.tallerel.TallerelMobile.database;

/**
 * Placeholder and temporary-data ids are negative and all distinct. The fields are static but not
 * final, so any code can reassign them.
 */
public final class IdConstants {

  // object type id
  public static long ID_UNKNOWN = -1L;
  public static long ID_PENDING = -2L;
  public static long ID_ERROR = -3L;

  public static long ID_ARTICLE_FEED = 969L;
  public static long ID_ADS = -5L;
  public static long ID_SHARE = -6L;
  public static long ID_SPONSOR = -7L;

  public static long ID_HOT = -10L;

  public static long ID_DEFAULT_CATEGORY = -11L;

  // temp data type id
  public static long ID_BOOKMARKS = -21L;
  public static long ID_HIDDEN = -22L;
  public static long ID_SEARCH = -23L;

  // search by mood
  public static long ID_MOOD = 101L;

}
