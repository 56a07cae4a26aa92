package com.brivitor.idiom;

import android.database.Cursor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import g0.g_2;
import g0.h_2;
import g0.o_2;
import g0.q_2;
import i0.b_2;
import i0.c_2;
import j0.e_2;

/**
 * Maps the bookmarks table: id as a UUID blob, url as text, a title, and bookmarked_at as epoch
 * milliseconds.
 */
public final class BookmarkDao implements UserData.BookmarkDao {
	public final o_2 database;
	public final h_2<UserData.Bookmark> insertAdapter;
	public final g_2<UserData.Bookmark> deleteAdapter;

	public BookmarkDao(o_2 database) {
		this.database = database;
		insertAdapter = new h_2<UserData.Bookmark>(database) {
			@Override
			public String c() {
				// INSERT OR REPLACE: a row conflicting on a unique key is overwritten instead of
				// failing the insert.
				return "INSERT OR REPLACE INTO `bookmarks` (`id`,`url`,`title`,`bookmarked_at`) VALUES (?,?,?,?)";
			}

			@Override
			public void e(e_2 statement, UserData.Bookmark bookmark) {
				// A null id or url is bound as SQL NULL.
				final byte[] bytes = UserData.UuidConverter.toBytes(bookmark.id);
				if (bytes == null) {
					statement.O(1);
				} else {
					statement.L(1, bytes);
				}
				final String string = UserData.UrlConverter.urlToString(bookmark.url);
				if (string == null) {
					statement.O(2);
				} else {
					statement.u(2, string);
				}
				String string2 = bookmark.title;
				if (string2 == null) {
					statement.O(3);
				} else {
					statement.u(3, string2);
				}
				// bookmarkedAt must be non-null. getTime() is called on it directly and returns a
				// primitive, so the null branch below never runs.
				final Long dateToTimestamp= bookmark.bookmarkedAt.getTime();
				if (dateToTimestamp == null) {
					statement.O(4);
				} else {
					statement.x(4, dateToTimestamp);
				}
			}
		};
		deleteAdapter = new g_2<UserData.Bookmark>(database) {
			@Override
			public String c() {
				return "DELETE FROM `bookmarks` WHERE `id` = ?";
			}

			@Override
			public void e(e_2 statement, UserData.Bookmark bookmark) {
				final byte[] bytes = UserData.UuidConverter.toBytes(bookmark.id);
				if (bytes == null) {
					statement.O(1);
				} else {
					statement.L(1, bytes);
				}
			}
		};
	}

	@Override
	public List<UserData.Bookmark> getAll() {
		// Newest bookmarks first.
		final String sql = "select * from bookmarks order by bookmarked_at desc";
		final q_2 statement = q_2.m(sql, 0);
		database.b();
		// The cursor and statement are released in the finally block even if a column lookup
		// throws.
		final Cursor cursor = c_2.a(database, statement, false, null);
		try {
			final int columnIndexOrThrow = b_2.a(cursor, "id");
			final int columnIndexOrThrow2 = b_2.a(cursor, "url");
			final int columnIndexOrThrow3 = b_2.a(cursor, "title");
			final int columnIndexOrThrow4 = b_2.a(cursor, "bookmarked_at");
			// Sized from the row count, so the list grows no further.
			final List<UserData.Bookmark> result = new ArrayList<UserData.Bookmark>(cursor.getCount());
			while (cursor.moveToNext()) {
				final UserData.Bookmark bookmark = new UserData.Bookmark();
				final byte[] blob;
				if (cursor.isNull(columnIndexOrThrow)) {
					blob = null;
				} else {
					blob = cursor.getBlob(columnIndexOrThrow);
				}
				bookmark.id = UserData.UuidConverter.fromBytes(blob);
				final String string;
				if (cursor.isNull(columnIndexOrThrow2)) {
					string = null;
				} else {
					string = cursor.getString(columnIndexOrThrow2);
				}
				bookmark.url = UserData.UrlConverter.parseUrl(string);
				if (cursor.isNull(columnIndexOrThrow3)) {
					bookmark.title = null;
				} else {
					bookmark.title = cursor.getString(columnIndexOrThrow3);
				}
				final Long valueOf;
				if (cursor.isNull(columnIndexOrThrow4)) {
					valueOf = null;
				} else {
					valueOf = cursor.getLong(columnIndexOrThrow4);
				}
				// NULL columns reach the converters as null, never as 0 or an empty string.
				bookmark.bookmarkedAt = UserData.DateConverter.toDate(valueOf);
				result.add(bookmark);
			}
			return result;
		} finally {
			cursor.close();
			statement.D();
		}
	}

	@Override
	public UserData.Bookmark findByUrl(URL url) {
		// When several rows share a URL only the newest is returned; no match returns null.
		final String sql = "select * from bookmarks where url = ? order by bookmarked_at desc limit 1";
		final q_2 statement = q_2.m(sql, 1);
		final String urlToString = UserData.UrlConverter.urlToString(url);
		// A null URL binds NULL, and "url = NULL" matches no row in SQL, so the result is null.
		if (urlToString == null) {
			statement.O(1);
		} else {
			statement.u(1, urlToString);
		}
		database.b();
		final o_2 database = this.database;
		final Cursor cursor = c_2.a(database, statement, false, null);
		try {
			final int columnIndexOrThrow = b_2.a(cursor, "id");
			final int columnIndexOrThrow2 = b_2.a(cursor, "url");
			final int columnIndexOrThrow3 = b_2.a(cursor, "title");
			final int columnIndexOrThrow4 = b_2.a(cursor, "bookmarked_at");
			UserData.Bookmark result = null;
			if (cursor.moveToFirst()) {
				result = new UserData.Bookmark();
				final byte[] blob;
				if (cursor.isNull(columnIndexOrThrow)) {
					blob = null;
				} else {
					blob = cursor.getBlob(columnIndexOrThrow);
				}
				result.id = UserData.UuidConverter.fromBytes(blob);
				final String string;
				if (cursor.isNull(columnIndexOrThrow2)) {
					string = null;
				} else {
					string = cursor.getString(columnIndexOrThrow2);
				}
				result.url = UserData.UrlConverter.parseUrl(string);
				if (cursor.isNull(columnIndexOrThrow3)) {
					result.title = null;
				} else {
					result.title = cursor.getString(columnIndexOrThrow3);
				}
				final Long valueOf;
				if (cursor.isNull(columnIndexOrThrow4)) {
					valueOf = null;
				} else {
					valueOf = cursor.getLong(columnIndexOrThrow4);
				}
				result.bookmarkedAt = UserData.DateConverter.toDate(valueOf);
			}
			return result;
		} finally {
			cursor.close();
			statement.D();
		}
	}

	@Override
	public void delete(UserData.Bookmark bookmark) {
		// The adapter runs between g and h, and k follows only a normal return, so a throwing
		// delete still reaches h without k.
		database.b();
		database.a();
		database.g();
		try {
			deleteAdapter.f(bookmark);
			database.k();
		} finally {
			database.h();
		}
	}

	@Override
	public void insert(UserData.Bookmark bookmark) {
		database.b();
		// Same order as delete: a throwing insert reaches h without k.
		database.a();
		database.g();
		try {
			insertAdapter.f(bookmark);
			database.k();
		} finally {
			database.h();
		}
	}
}
