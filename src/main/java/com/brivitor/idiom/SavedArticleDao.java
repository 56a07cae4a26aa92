/*
 * Implements UserData.SavedArticleDao by hand on Room's runtime helpers. The constructor builds an
 * insertion adapter and a deletion adapter, each with its SQL and a bind step that maps a
 * SavedArticle onto numbered parameters. insert and delete wrap those adapters in a transaction
 * and refuse the main thread, while findByUrl runs a query and rebuilds one SavedArticle from the
 * cursor. id, url and saved_at pass through UserData's converters both ways, so those converters
 * must read back what they write.
 */
package com.brivitor.idiom;

import android.database.Cursor;

import java.net.URL;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps the saved_articles table, written like BookmarkDao: id as a UUID blob, url as text, a
 * title, and saved_at as epoch milliseconds.
 */
public final class SavedArticleDao implements UserData.SavedArticleDao {
	public final RoomDatabase database;
	/**
	 * Built once in the constructor and reused by every insert.
	 */
	public final EntityInsertionAdapter<UserData.SavedArticle> insertAdapter;
	public final EntityDeletionOrUpdateAdapter<UserData.SavedArticle> deleteAdapter;

	public SavedArticleDao(RoomDatabase database) {
		this.database = database;
		insertAdapter = new EntityInsertionAdapter<UserData.SavedArticle>(database) {
			@Override
			public String createQuery() {
				// Saving again under the same id overwrites the row.
				return "INSERT OR REPLACE INTO `saved_articles` (`id`,`url`,`title`,`saved_at`) VALUES (?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserData.SavedArticle article) {
				// id has no null branch, unlike url and title, so every article passed to insert
				// needs an id; SaveArticleTask always sets one.
				statement.bindBlob(1, UserData.UuidConverter.toBytes(article.id));
				// url goes through the converter first, and a null result is stored as SQL NULL
				// rather than text.
				final String url = UserData.UrlConverter.urlToString(article.url);
				if (url == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, url);
				}
				if (article.title == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, article.title);
				}
				// savedAt must be non-null, as bookmarkedAt is for bookmarks.
				statement.bindLong(4, article.savedAt.getTime());
			}
		};
		deleteAdapter = new EntityDeletionOrUpdateAdapter<UserData.SavedArticle>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `saved_articles` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserData.SavedArticle article) {
				// Only the id picks the row to delete; the article's other fields are ignored.
				statement.bindBlob(1, UserData.UuidConverter.toBytes(article.id));
			}
		};
	}

	@Override
	public UserData.SavedArticle findByUrl(URL url) {
		// The newest row for the URL, or null; a null URL matches no row.
		final String sql = "select * from saved_articles where url = ? order by saved_at desc limit 1";
		// acquire takes the SQL and its parameter count, 1 here; release in the finally block
		// hands the statement back to Room's pool.
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
		final String urlToString = UserData.UrlConverter.urlToString(url);
		if (urlToString == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, urlToString);
		}
		database.assertNotSuspendingTransaction();
		// false leaves the cursor uncopied, and null passes no cancellation signal.
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			// Columns are found by name, so the select's column order does not matter, and a
			// missing column throws.
			final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			final int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "url");
			final int titleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "title");
			final int savedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "saved_at");
			UserData.SavedArticle result = null;
			// Only the first row is read; descending saved_at with limit 1 makes it the newest.
			if (cursor.moveToFirst()) {
				result = new UserData.SavedArticle();
				result.id = UserData.UuidConverter.fromBytes(cursor.getBlob(idColumn));
				// url and title are checked with isNull first, while id and saved_at are read
				// directly.
				result.url = UserData.UrlConverter.parseUrl(cursor.isNull(urlColumn) ? null : cursor.getString(urlColumn));
				result.title = cursor.isNull(titleColumn) ? null : cursor.getString(titleColumn);
				result.savedAt = UserData.DateConverter.toDate(cursor.getLong(savedAtColumn));
			}
			return result;
		} finally {
			// Closing the cursor before releasing the statement runs on every path, including a
			// throw while reading.
			cursor.close();
			statement.release();
		}
	}

	@Override
	public void delete(UserData.SavedArticle article) {
		// As in BookmarkDao: a throwing delete ends the transaction uncommitted.
		database.assertNotSuspendingTransaction();
		// A call on the main thread throws here, which is why SaveArticleTask and
		// RemoveFromNewsScreenTask-style work runs as Runnables off it.
		database.assertNotMainThread();
		database.beginTransaction();
		try {
			deleteAdapter.handle(article);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void insert(UserData.SavedArticle article) {
		database.assertNotSuspendingTransaction();
		database.assertNotMainThread();
		database.beginTransaction();
		try {
			// setTransactionSuccessful runs only if the insert returns, so a throw ends the
			// transaction uncommitted.
			insertAdapter.insert(article);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
