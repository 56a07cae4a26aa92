/*
 * Builds the SQLite open helper for the user database at schema version 3. It creates the stars
 * table itself and the bookmarks and saved_articles tables through the two UserData migrations,
 * then checks on open that all three tables have the expected columns and indices. It also lists
 * the three tables for Room's invalidation tracker, empties them in one transaction, and lazily
 * creates one DAO of each kind.
 */
package com.brivitor.idiom;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of UserData.UserDataDatabase, written by hand since the build runs no
 * annotation processor. Room.databaseBuilder finds it by this name. The bookmarks and
 * saved_articles schemas must match what UserData.migration and UserData.savedArticlesMigration
 * create, or a migrated database fails validation.
 */
public final class UserData_UserDataDatabase_Impl extends UserData.UserDataDatabase {
  /**
   * Each DAO is created on first request by the getters below and then reused; volatile makes the
   * stored instance visible to other threads.
   */
  private volatile UserData.StarredWordDao starredWordDao;
  private volatile UserData.BookmarkDao bookmarkDao;
  private volatile UserData.SavedArticleDao savedArticleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version. Opening an older database runs the configured migrations up to this
    // version.
    RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `stars` (`id` BLOB NOT NULL, `inflected` TEXT, `lhs` TEXT, `rhs` TEXT, `doclang` TEXT, `starred_at` INTEGER, `url` TEXT, `title` TEXT, PRIMARY KEY(`id`))");
        // A fresh install gets bookmarks and saved_articles from the same migrations an upgraded
        // database ran, so both paths end with the same schema.
        UserData.migration.migrate(db);
        UserData.savedArticlesMigration.migrate(db);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `stars`");
        db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        db.execSQL("DROP TABLE IF EXISTS `saved_articles`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the open connection in RoomDatabase's field and starts invalidation tracking on
        // it, so observers of the three tables are told about changes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        Map<String, TableInfo.Column> stars = new HashMap<>();
        // The Column arguments are name, type, notNull, position in the primary key, and default.
        // Only id is NOT NULL and first in the key, matching the CREATE TABLE above.
        stars.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String text : new String[] {"inflected", "lhs", "rhs", "doclang", "url", "title"}) {
          stars.put(text, new TableInfo.Column(text, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        stars.put("starred_at", new TableInfo.Column("starred_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        RoomOpenHelper.ValidationResult result = validate(db, new TableInfo("stars", stars, new HashSet<>(), new HashSet<>()));
        if (!result.isValid) {
          return result;
        }
        Map<String, TableInfo.Column> bookmarks = new HashMap<>();
        bookmarks.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        bookmarks.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        bookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        bookmarks.put("bookmarked_at", new TableInfo.Column("bookmarked_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<TableInfo.Index> indices = new HashSet<>(Arrays.asList(
            new TableInfo.Index("index_bookmarks_url", false, Arrays.asList("url")),
            new TableInfo.Index("index_bookmarks_bookmarked_at", false, Arrays.asList("bookmarked_at"))));
        result = validate(db, new TableInfo("bookmarks", bookmarks, new HashSet<>(), indices));
        if (!result.isValid) {
          return result;
        }
        Map<String, TableInfo.Column> savedArticles = new HashMap<>();
        savedArticles.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        savedArticles.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        savedArticles.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        savedArticles.put("saved_at", new TableInfo.Column("saved_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        Set<TableInfo.Index> savedArticleIndices = new HashSet<>(Arrays.asList(
            new TableInfo.Index("index_saved_articles_url", false, Arrays.asList("url"))));
        return validate(db, new TableInfo("saved_articles", savedArticles, new HashSet<>(), savedArticleIndices));
      }
    };
    // The same fixed string is given as both identity hash and legacy hash. RoomOpenHelper
    // compares it with the hash stored in the database, so changing it makes an existing database
    // fail that check.
    SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(new RoomOpenHelper(configuration, delegate, "userdata-3", "userdata-3"))
        .build();
    return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
  }

  /**
   * Compares the expected table with the one read back from SQLite. A mismatch returns both
   * descriptions in the message, so the failure shows what differs.
   */
  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, TableInfo expected) {
    TableInfo existing = TableInfo.read(db, expected.name);
    if (!expected.equals(existing)) {
      return new RoomOpenHelper.ValidationResult(false, expected.name + "\n Expected:\n" + expected + "\n Found:\n" + existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean there are no shadow tables and no views; the listed names are the
    // tables whose changes the tracker reports.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "stars", "bookmarks", "saved_articles");
  }

  @Override
  public void clearAllTables() {
    // Room refuses to run this on the main thread. The three deletes share one transaction, so
    // either all three tables are emptied or, if an exception is thrown, none are.
    assertNotMainThread();
    SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      db.execSQL("DELETE FROM `stars`");
      db.execSQL("DELETE FROM `bookmarks`");
      db.execSQL("DELETE FROM `saved_articles`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public UserData.StarredWordDao starredWordDao() {
    if (starredWordDao == null) {
      starredWordDao = new StarDaoImpl(this);
    }
    return starredWordDao;
  }

  @Override
  public UserData.BookmarkDao bookmarkDao() {
    if (bookmarkDao == null) {
      bookmarkDao = new BookmarkDao(this);
    }
    return bookmarkDao;
  }

  @Override
  public UserData.SavedArticleDao savedArticleDao() {
    if (savedArticleDao == null) {
      savedArticleDao = new SavedArticleDao(this);
    }
    return savedArticleDao;
  }
}
