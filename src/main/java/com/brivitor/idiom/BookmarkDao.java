/*
 * Stores bookmarks in the bookmarks table through Room, with id kept as a UUID blob, url as text
 * and bookmarked_at as epoch milliseconds. Writes go through two adapters built once in the
 * constructor: insert replaces any row it conflicts with, and delete matches by id, each inside
 * its own transaction off the main thread. Reads take a pooled RoomSQLiteQuery, map each cursor
 * row back through the UserData converters, and close the cursor and release the statement in
 * finally.
 */
package com.brivitor.idiom;

import android.database.Cursor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BookmarkDao implements UserData.BookmarkDao {
	public final RoomDatabase database;
	public final EntityInsertionAdapter<UserData.Bookmark> insertAdapter;
	public final EntityDeletionOrUpdateAdapter<UserData.Bookmark> deleteAdapter;

	public BookmarkDao(RoomDatabase database) {
		this.database = database;
		// Bind indexes are 1-based and follow the column order of the INSERT text; each nullable
		// value binds NULL in place of a value.
		insertAdapter = new EntityInsertionAdapter<UserData.Bookmark>(database) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `bookmarks` (`id`,`url`,`title`,`bookmarked_at`) VALUES (?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserData.Bookmark bookmark) {
				// The UUID is stored as whatever bytes UuidConverter returns; a null result binds
				// NULL.
				final byte[] bytes = UserData.UuidConverter.toBytes(bookmark.id);
				if (bytes == null) {
					statement.bindNull(1);
				} else {
					statement.bindBlob(1, bytes);
				}
				final String url = UserData.UrlConverter.urlToString(bookmark.url);
				if (url == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, url);
				}
				String title = bookmark.title;
				if (title == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, title);
				}
				// bookmarked_at comes from Date.getTime() as epoch milliseconds, so bookmarkedAt
				// must be set before insert.
				final Long timestamp= bookmark.bookmarkedAt.getTime();
				if (timestamp == null) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, timestamp);
				}
			}
		};
		// Only the id is bound, so delete removes the row whose id blob matches, whatever the
		// other fields of the passed bookmark hold.
		deleteAdapter = new EntityDeletionOrUpdateAdapter<UserData.Bookmark>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `bookmarks` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, UserData.Bookmark bookmark) {
				final byte[] bytes = UserData.UuidConverter.toBytes(bookmark.id);
				if (bytes == null) {
					statement.bindNull(1);
				} else {
					statement.bindBlob(1, bytes);
				}
			}
		};
	}

	@Override
	public List<UserData.Bookmark> getAll() {
		// Newest first; the query has no arguments, hence the 0 in acquire.
		final String sql = "select * from bookmarks order by bookmarked_at desc";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
		// Room rejects this blocking query while a suspending transaction is open.
		database.assertNotSuspendingTransaction();
		// false asks for no cursor copy, and null passes no cancellation signal.
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			// Columns are found by name, so select * still maps correctly if column order changes;
			// a missing column throws.
			final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			final int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "url");
			final int titleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "title");
			final int bookmarkedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "bookmarked_at");
			// Sized to the row count; an empty table gives an empty list, not null.
			final List<UserData.Bookmark> result = new ArrayList<UserData.Bookmark>(cursor.getCount());
			while (cursor.moveToNext()) {
				final UserData.Bookmark bookmark = new UserData.Bookmark();
				final byte[] blob;
				if (cursor.isNull(idColumn)) {
					blob = null;
				} else {
					blob = cursor.getBlob(idColumn);
				}
				// Each column is tested with isNull before it is read, so a NULL reaches the
				// converter as null rather than as 0 or an empty value.
				bookmark.id = UserData.UuidConverter.fromBytes(blob);
				final String url;
				if (cursor.isNull(urlColumn)) {
					url = null;
				} else {
					url = cursor.getString(urlColumn);
				}
				bookmark.url = UserData.UrlConverter.parseUrl(url);
				if (cursor.isNull(titleColumn)) {
					bookmark.title = null;
				} else {
					bookmark.title = cursor.getString(titleColumn);
				}
				final Long timestamp;
				if (cursor.isNull(bookmarkedAtColumn)) {
					timestamp = null;
				} else {
					timestamp = cursor.getLong(bookmarkedAtColumn);
				}
				bookmark.bookmarkedAt = UserData.DateConverter.toDate(timestamp);
				result.add(bookmark);
			}
			return result;
		} finally {
			// Closes the cursor, then returns the statement to Room's pool; both run even when
			// mapping throws.
			cursor.close();
			statement.release();
		}
	}

	@Override
	public UserData.Bookmark findByUrl(URL url) {
		// Several rows may share a url; order and limit 1 pick the newest.
		final String sql = "select * from bookmarks where url = ? order by bookmarked_at desc limit 1";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
		// The url goes through the same converter as insert, so a lookup matches only the text
		// that converter produced on write.
		final String urlToString = UserData.UrlConverter.urlToString(url);
		if (urlToString == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, urlToString);
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			final int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "url");
			final int titleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "title");
			final int bookmarkedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "bookmarked_at");
			UserData.Bookmark result = null;
			// With no matching row the method returns null.
			if (cursor.moveToFirst()) {
				result = new UserData.Bookmark();
				final byte[] blob;
				if (cursor.isNull(idColumn)) {
					blob = null;
				} else {
					blob = cursor.getBlob(idColumn);
				}
				result.id = UserData.UuidConverter.fromBytes(blob);
				final String string;
				if (cursor.isNull(urlColumn)) {
					string = null;
				} else {
					string = cursor.getString(urlColumn);
				}
				result.url = UserData.UrlConverter.parseUrl(string);
				if (cursor.isNull(titleColumn)) {
					result.title = null;
				} else {
					result.title = cursor.getString(titleColumn);
				}
				final Long timestamp;
				if (cursor.isNull(bookmarkedAtColumn)) {
					timestamp = null;
				} else {
					timestamp = cursor.getLong(bookmarkedAtColumn);
				}
				result.bookmarkedAt = UserData.DateConverter.toDate(timestamp);
			}
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public void delete(UserData.Bookmark bookmark) {
		// The adapter runs between beginTransaction and endTransaction, and setTransactionSuccessful
		// follows only a normal return, so a throwing delete still ends the transaction uncommitted.
		database.assertNotSuspendingTransaction();
		database.assertNotMainThread();
		database.beginTransaction();
		try {
			deleteAdapter.handle(bookmark);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void insert(UserData.Bookmark bookmark) {
		database.assertNotSuspendingTransaction();
		// Same order as delete: a throwing insert ends the transaction uncommitted.
		database.assertNotMainThread();
		database.beginTransaction();
		try {
			// INSERT OR REPLACE means inserting a bookmark that conflicts with a stored row
			// overwrites it.
			insertAdapter.insert(bookmark);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
