/*
 * Defines the stored records for starred words, bookmarks and saved articles, the DAO interfaces
 * over them, and an abstract Room database exposing those DAOs. It also holds converters between
 * UUID, URL and Date values and byte, text and number columns. ReviewLoader reads stars through
 * the static database field, which must be assigned before that happens. The two migrations take
 * the schema from version 1 to 2 and from 2 to 3, each creating one table and its indexes.
 */
package com.brivitor.idiom;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class UserData {
    public static class UuidConverter {
        /**
         * Writes the 16 bytes big-endian, most significant half first; fromBytes reads them back
         * in the same order and needs at least 16 bytes.
         */
        public static byte[] toBytes(UUID uuid) {
            ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
            buffer.putLong(uuid.getMostSignificantBits());
            buffer.putLong(uuid.getLeastSignificantBits());
            return buffer.array();
        }

        public static UUID fromBytes(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            long upper = buffer.getLong();
            long lower = buffer.getLong();
            return new UUID(upper, lower);
        }
    }

    public static class UrlConverter {
        public static String urlToString(URL url) {
            // A null URL stays null rather than throwing.
            return url == null ? null : url.toString();
        }

        /**
         * Malformed text becomes null instead of an exception.
         */
        public static URL parseUrl(String url) {
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                return null;
            }
        }
    }

    public static class DateConverter {
        /**
         * The timestamp is in milliseconds since the epoch, as Date expects.
         */
        public static Date toDate(Long timestamp) {
            return new Date(timestamp);
        }
    }

    /**
     * A starred word keeps its sentence in three parts. leftContext + inflected + rightContext
     * rebuilds it; ReviewLoader groups on that sentence, ReviewActivity highlights within it, and
     * findByWord looks a star up by the same three strings.
     */
    public static class StarredWord {
        public UUID id;

        public String language;

        public URL url;

        public String title;

        public String inflected;

        public String leftContext;

        public String rightContext;

        public Date starredAt;
    }

    public static class Bookmark {
        public UUID id;

        public URL url;

        public String title;

        public Date bookmarkedAt;
    }

    /**
     * An article the web reader saved; url is the URL the reader was opened with.
     */
    public static class SavedArticle {
        public UUID id;

        public URL url;

        public String title;

        public Date savedAt;
    }


    public interface StarredWordDao {
        List<StarredWord> getAll();

        List<StarredWord> findByUrl(URL url);

        void insert(StarredWord starredWord);

        StarredWord findByWord(String inflected, String leftContext, String rightContext);

        void delete(StarredWord starredWord);
    }

    public interface BookmarkDao {
        List<Bookmark> getAll();

        Bookmark findByUrl(URL url);

        void insert(Bookmark bookmark);

        void delete(Bookmark bookmark);
    }

    public interface SavedArticleDao {
        SavedArticle findByUrl(URL url);

        void insert(SavedArticle savedArticle);

        void delete(SavedArticle savedArticle);
    }

    public abstract static class UserDataDatabase extends RoomDatabase {
        public abstract StarredWordDao starredWordDao();
        public abstract BookmarkDao bookmarkDao();
        public abstract SavedArticleDao savedArticleDao();
    }

    public static UserDataDatabase database;

    // Schema version 2 adds the bookmarks table and its indexes
    public static final Migration migration = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The id column is a BLOB to hold UuidConverter's 16 bytes, and bookmarked_at is an
            // INTEGER for millisecond timestamps; url and bookmarked_at each get an index.
            database.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` BLOB NOT NULL, `url` TEXT, `title` TEXT, `bookmarked_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_url` ON `bookmarks` (`url`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_bookmarked_at` ON `bookmarks` (`bookmarked_at`)");
        }
    };

    // Schema version 3 adds the saved_articles table of the web reader and its index
    public static final Migration savedArticlesMigration = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Must match what UserData_UserDataDatabase_Impl validates for saved_articles, as for
            // bookmarks above; IF NOT EXISTS lets these statements run again without error.
            database.execSQL("CREATE TABLE IF NOT EXISTS `saved_articles` (`id` BLOB NOT NULL, `url` TEXT, `title` TEXT, `saved_at` INTEGER, PRIMARY KEY(`id`))");
            // Only url is indexed here; saved_at gets no index, unlike bookmarked_at above.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_saved_articles_url` ON `saved_articles` (`url`)");
        }
    };
}
