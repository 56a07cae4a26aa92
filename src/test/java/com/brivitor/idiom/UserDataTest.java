/*
 * Checks UserData's Room DAOs and its schema migrations under Robolectric. The first test stores,
 * finds and deletes a starred word and then a bookmark through the shared UserData.database, and
 * each write is followed by a read inside offMain. The second test writes a version 1 database by
 * hand with plain SQLite. It then opens that database through Room with both migrations, checks
 * that the old star is still found and that a bookmark can be stored beside it.
 */
package com.brivitor.idiom;

import static com.brivitor.idiom.TestSupport.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import java.net.URL;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
  /**
   * The context is fixed to "Le " and " ouvre." because findByWord looks a star up by word plus
   * both context strings. The random id and the url are compared after the round trip.
   */
  static UserData.StarredWord star(String word) throws Exception {
    UserData.StarredWord star = new UserData.StarredWord();
    star.id = UUID.randomUUID();
    star.inflected = word;
    star.leftContext = "Le ";
    star.rightContext = " ouvre.";
    star.language = "fr";
    star.url = new URL("http://127.0.0.1:8765/pages/fr/marche.html");
    star.starredAt = new Date();
    return star;
  }

  @Test
  public void starsAndBookmarksAreStoredFoundAndDeleted() throws Exception {
    UserData.StarredWordDao stars = UserData.database.starredWordDao();
    UserData.StarredWord star = star("marché");
    // The insert and the lookup share one offMain call, so the lookup runs after the insert has
    // finished. Matching id and url show that both columns are written and read back.
    UserData.StarredWord found = offMain(() -> {
      stars.insert(star);
      return stars.findByWord("marché", "Le ", " ouvre.");
    });
    assertEquals(star.id, found.id);
    assertEquals(star.url, found.url);
    // The row that was read back is deleted, and the same word and context must then find nothing.
    assertNull(offMain(() -> {
      stars.delete(found);
      return stars.findByWord("marché", "Le ", " ouvre.");
    }));

    UserData.BookmarkDao bookmarks = UserData.database.bookmarkDao();
    UserData.Bookmark bookmark = new UserData.Bookmark();
    bookmark.id = UUID.randomUUID();
    bookmark.url = new URL("http://127.0.0.1:8765/pages/de/wald.html");
    bookmark.title = "Ein Tag im Wald";
    bookmark.bookmarkedAt = new Date();
    UserData.Bookmark foundBookmark = offMain(() -> {
      bookmarks.insert(bookmark);
      return bookmarks.findByUrl(bookmark.url);
    });
    assertEquals("Ein Tag im Wald", foundBookmark.title);
    assertNull(offMain(() -> {
      bookmarks.delete(foundBookmark);
      return bookmarks.findByUrl(bookmark.url);
    }));
  }

  @Test
  public void versionOneDatabaseMigratesAndThenHoldsBookmarks() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The file is created under the app's database path, so Room.databaseBuilder with the name
    // "old" opens this same file.
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old"), null);
    // The table uses the column names lhs, rhs, doclang and starred_at. findByWord finding the row
    // afterwards shows the migrations carried it over.
    old.execSQL("CREATE TABLE `stars` (`id` BLOB NOT NULL, `inflected` TEXT, `lhs` TEXT, `rhs` TEXT, `doclang` TEXT, `starred_at` INTEGER, `url` TEXT, `title` TEXT, PRIMARY KEY(`id`))");
    // Only some columns are filled, so url and title stay null in the old row.
    old.execSQL("INSERT INTO stars (id, inflected, lhs, rhs, doclang, starred_at) VALUES (x'00000000000000000000000000000001', 'Wald', 'Im ', '.', 'de', 1)");
    // This sets SQLite's user_version, which Room reads to pick the migrations to run, starting at
    // 1.
    old.setVersion(1);
    old.close();

    // Both migrations are given to Room. Room fails when it opens the database if no chain of
    // migrations leads from version 1 to its current version.
    UserData.UserDataDatabase database = Room.databaseBuilder(context, UserData.UserDataDatabase.class, "old")
        .addMigrations(UserData.migration, UserData.savedArticlesMigration).build();
    assertNotNull(offMain(() -> database.starredWordDao().findByWord("Wald", "Im ", ".")));
    UserData.Bookmark bookmark = new UserData.Bookmark();
    bookmark.id = UUID.randomUUID();
    bookmark.url = new URL("http://127.0.0.1:8765/pages/es/mar.html");
    bookmark.bookmarkedAt = new Date();
    // A size of 1 shows the bookmark table exists after migrating and held nothing before this
    // insert. The (int) cast unboxes the result so that assertEquals compares numbers.
    assertEquals(1, (int) offMain(() -> {
      database.bookmarkDao().insert(bookmark);
      return database.bookmarkDao().getAll().size();
    }));
  }
}
