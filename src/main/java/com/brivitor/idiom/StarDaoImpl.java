/*
 * Stores, removes and reads starred words in the stars table through a Room database. Writes go
 * through two statement adapters built once in the constructor: insert uses INSERT OR REPLACE, so
 * a row with an existing id is overwritten, and delete matches on id alone. Each write runs in its
 * own transaction and asserts it is not on the main thread. Each of the three queries acquires a
 * RoomSQLiteQuery, copies each cursor row column by column into a new StarredWord through the
 * UUID, date and URL converters, and closes the cursor and releases the statement in finally.
 */
package com.brivitor.idiom;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of the {@link UserData.StarredWordDao} interface.
 */
public final class StarDaoImpl implements UserData.StarredWordDao {
  /**
   * Every statement and transaction in this class goes through this database, and both adapters
   * are bound to it.
   */
  public final RoomDatabase __db;

  /**
   * Reused for each insert; the binding rules are in the anonymous subclass built in the
   * constructor.
   */
  public final EntityInsertionAdapter<UserData.StarredWord> __insertionAdapterOfStarredWord;

  /**
   * Reused for each delete; it binds only the id, so the entity's other fields play no part.
   */
  public final EntityDeletionOrUpdateAdapter<UserData.StarredWord> __deletionAdapterOfStarredWord;

  public StarDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds the eight fields to the eight placeholders in the order of the column list returned by
    // createQuery(). Adding or moving a column means changing both together.
    this.__insertionAdapterOfStarredWord = new EntityInsertionAdapter<UserData.StarredWord>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final UserData.StarredWord entity) {
        // The UUID is stored as a blob; a null from the converter binds SQL NULL to id.
        final byte[] _tmp = UserData.UuidConverter.toBytes(entity.id);
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, _tmp);
        }
        if (entity.inflected == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.inflected);
        }
        if (entity.leftContext == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.leftContext);
        }
        if (entity.rightContext == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.rightContext);
        }
        if (entity.language == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.language);
        }
        // starredAt is dereferenced here, so an entity whose starredAt is null throws
        // NullPointerException before the row is written; the value stored is milliseconds since
        // the epoch.
        final Long _tmp_1 = entity.starredAt.getTime();
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        // Stored as the converter's string form, which findByUrl compares against and the queries
        // turn back with parseUrl.
        final String _tmp_2 = UserData.UrlConverter.urlToString(entity.url);
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (entity.title == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.title);
        }
      }

      @Override
      public String createQuery() {
        // Column order here fixes the placeholder indexes 1 to 8 in bind: lhs takes leftContext,
        // rhs takes rightContext and doclang takes language.
        return "INSERT OR REPLACE INTO `stars` (`id`,`inflected`,`lhs`,`rhs`,`doclang`,`starred_at`,`url`,`title`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfStarredWord = new EntityDeletionOrUpdateAdapter<UserData.StarredWord>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final UserData.StarredWord entity) {
        // A word whose id converts to null binds NULL, and since id = NULL is never true in SQL,
        // no row is deleted.
        final byte[] _tmp = UserData.UuidConverter.toBytes(entity.id);
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, _tmp);
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `stars` WHERE `id` = ?";
      }
    };
  }

  @Override
  public void insert(final UserData.StarredWord word) {
    // The adapter call sits inside the transaction. endTransaction() is in finally, so it runs even
    // when the adapter throws, while setTransactionSuccessful() is reached only on success.
    __db.assertNotSuspendingTransaction();
    __db.assertNotMainThread();
    // A failed bind or insert leaves the transaction unmarked, so endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStarredWord.insert(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserData.StarredWord word) {
    __db.assertNotSuspendingTransaction();
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // Runs the DELETE for this one entity; a word whose id has no row deletes nothing.
      __deletionAdapterOfStarredWord.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserData.StarredWord> getAll() {
    // Newest first: larger starred_at values come earlier, and the whole table is read with no
    // limit.
    final String _sql = "select * from stars order by starred_at desc";
    // Takes no arguments; the statement is released in finally once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop; a missing column throws instead of
      // reading from a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInflected = CursorUtil.getColumnIndexOrThrow(_cursor, "inflected");
      final int _cursorIndexOfLeftContext = CursorUtil.getColumnIndexOrThrow(_cursor, "lhs");
      final int _cursorIndexOfRightContext = CursorUtil.getColumnIndexOrThrow(_cursor, "rhs");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "doclang");
      final int _cursorIndexOfStarredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_at");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      // Sized to the row count so the list need not grow while rows are added.
      final List<UserData.StarredWord> _result = new ArrayList<UserData.StarredWord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserData.StarredWord _item;
        final java.util.UUID _tmpId;
        final byte[] _tmp;
        // Each nullable column is tested before it is read, so SQL NULL reaches the entity as Java
        // null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfId);
        }
        _tmpId = UserData.UuidConverter.fromBytes(_tmp);
        _item = new UserData.StarredWord();
        _item.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfInflected)) {
          _item.inflected = null;
        } else {
          _item.inflected = _cursor.getString(_cursorIndexOfInflected);
        }
        if (_cursor.isNull(_cursorIndexOfLeftContext)) {
          _item.leftContext = null;
        } else {
          _item.leftContext = _cursor.getString(_cursorIndexOfLeftContext);
        }
        if (_cursor.isNull(_cursorIndexOfRightContext)) {
          _item.rightContext = null;
        } else {
          _item.rightContext = _cursor.getString(_cursorIndexOfRightContext);
        }
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Date _tmpStarredAt;
        final Long _tmp_1;
        // A NULL starred_at becomes a null Long instead of getLong's 0, and toDate receives that
        // null.
        if (_cursor.isNull(_cursorIndexOfStarredAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfStarredAt);
        }
        _tmpStarredAt = UserData.DateConverter.toDate(_tmp_1);
        _item.starredAt = _tmpStarredAt;
        final URL _tmpUrl;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUrl);
        }
        // parseUrl receives null for a NULL url column.
        _tmpUrl = UserData.UrlConverter.parseUrl(_tmp_2);
        _item.url = _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserData.StarredWord> findByUrl(final URL url) {
    // Rows without a url always match, so the result holds stars with no url as well as those for
    // this url; when url converts to null, url = NULL matches nothing in SQL and only the rows
    // without a url are returned.
    final String _sql = "select * from stars where url is null or url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Compared as the same string form insert stores, so two URLs match only if they convert to
    // identical strings.
    final String _tmp = UserData.UrlConverter.urlToString(url);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Rows are read exactly as in getAll; a change to the columns or converters must be made in
      // all three queries.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInflected = CursorUtil.getColumnIndexOrThrow(_cursor, "inflected");
      final int _cursorIndexOfLeftContext = CursorUtil.getColumnIndexOrThrow(_cursor, "lhs");
      final int _cursorIndexOfRightContext = CursorUtil.getColumnIndexOrThrow(_cursor, "rhs");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "doclang");
      final int _cursorIndexOfStarredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_at");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final List<UserData.StarredWord> _result = new ArrayList<UserData.StarredWord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserData.StarredWord _item;
        final java.util.UUID _tmpId;
        final byte[] _tmp_1;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getBlob(_cursorIndexOfId);
        }
        _tmpId = UserData.UuidConverter.fromBytes(_tmp_1);
        _item = new UserData.StarredWord();
        _item.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfInflected)) {
          _item.inflected = null;
        } else {
          _item.inflected = _cursor.getString(_cursorIndexOfInflected);
        }
        if (_cursor.isNull(_cursorIndexOfLeftContext)) {
          _item.leftContext = null;
        } else {
          _item.leftContext = _cursor.getString(_cursorIndexOfLeftContext);
        }
        if (_cursor.isNull(_cursorIndexOfRightContext)) {
          _item.rightContext = null;
        } else {
          _item.rightContext = _cursor.getString(_cursorIndexOfRightContext);
        }
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Date _tmpStarredAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStarredAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStarredAt);
        }
        _tmpStarredAt = UserData.DateConverter.toDate(_tmp_2);
        _item.starredAt = _tmpStarredAt;
        final URL _tmpUrl;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUrl);
        }
        _tmpUrl = UserData.UrlConverter.parseUrl(_tmp_3);
        _item.url = _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserData.StarredWord findByWord(final String inflected, final String leftContext,
      final String rightContext) {
    // Descending starred_at with limit 1 returns only the most recently starred match; a null
    // argument binds NULL, and because a comparison with NULL is never true in SQL the method then
    // returns null.
    final String _sql = "select * from stars where inflected = ? and lhs = ? and rhs = ? order by starred_at desc limit 1";
    // Three arguments, bound in placeholder order: inflected, lhs, rhs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (inflected == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, inflected);
    }
    if (leftContext == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, leftContext);
    }
    if (rightContext == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, rightContext);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInflected = CursorUtil.getColumnIndexOrThrow(_cursor, "inflected");
      final int _cursorIndexOfLeftContext = CursorUtil.getColumnIndexOrThrow(_cursor, "lhs");
      final int _cursorIndexOfRightContext = CursorUtil.getColumnIndexOrThrow(_cursor, "rhs");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "doclang");
      final int _cursorIndexOfStarredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_at");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final UserData.StarredWord _result;
      // moveToFirst is false for an empty result, which leaves _result null.
      if (_cursor.moveToFirst()) {
        final java.util.UUID _tmpId;
        final byte[] _tmp;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfId);
        }
        _tmpId = UserData.UuidConverter.fromBytes(_tmp);
        _result = new UserData.StarredWord();
        _result.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfInflected)) {
          _result.inflected = null;
        } else {
          _result.inflected = _cursor.getString(_cursorIndexOfInflected);
        }
        if (_cursor.isNull(_cursorIndexOfLeftContext)) {
          _result.leftContext = null;
        } else {
          _result.leftContext = _cursor.getString(_cursorIndexOfLeftContext);
        }
        if (_cursor.isNull(_cursorIndexOfRightContext)) {
          _result.rightContext = null;
        } else {
          _result.rightContext = _cursor.getString(_cursorIndexOfRightContext);
        }
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _result.language = null;
        } else {
          _result.language = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Date _tmpStarredAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStarredAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfStarredAt);
        }
        _tmpStarredAt = UserData.DateConverter.toDate(_tmp_1);
        _result.starredAt = _tmpStarredAt;
        final URL _tmpUrl;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfUrl);
        }
        _tmpUrl = UserData.UrlConverter.parseUrl(_tmp_2);
        _result.url = _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
