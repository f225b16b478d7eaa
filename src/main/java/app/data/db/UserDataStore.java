/*
 * Static helpers over the inherited database and the app cache directory that store a user's
 * bookmarks, annotations, favorites and library categories, plus cached request bodies. Each
 * database method calls open() first, queries or writes the shared database, turns rows into
 * objects through the cursorTo helpers and closes the cursor. Product-level bookmark and
 * annotation lookups filter by UserSession's user id, while hash-code lookups do not. A cached
 * response needs both a request_cache row keyed by the hashed URL and a .cf file named after the
 * same hash. writeCachedFile writes only the file and saveRequestCache writes only the row, so
 * readCachedFile and hasCachedFile find content only after both have run.
 */
package app.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.data_access.structure.Favorite;
import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.data_access.structure.RequestCache;
import com.taldedor.player.utils.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.callbacks.AppDatabase;
import hashing.UrlHasher;

public abstract class UserDataStore extends AppDatabase {
    /**
     * Reads the stream line by line and rejoins the lines with "\n", so any line ending becomes
     * "\n" and a trailing newline is always added. Closing the reader in finally also closes the
     * passed stream, so callers must not reuse it.
     */
    public static String readStream(FileInputStream fileStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            reader.close();
        }

        return sb.toString();
    }

    /**
     * Soft delete: the row is kept and only its action column becomes "DELETE". The row is matched
     * on product, current session user, page and audio position, the same key that saveBookmark
     * and updateBookmark use.
     */
    public static void deleteBookmark(Bookmark bookmark) {
        open();

        ContentValues newValues = new ContentValues();
        newValues.put("action", "DELETE");

        database.update("bookmark", newValues, "product_id=" + bookmark.productId + " AND user_id='" + UserSession.getUserId() + "' AND page=" + bookmark.page + " AND audio_position=" + bookmark.audioPosition, null);
    }

    /**
     * Returns true when at least one annotation row has this hash code, for any user. The loop
     * maps every matching row but keeps only the last one, so only whether a row exists affects
     * the result.
     */
    public static boolean hasAnnotation(String hashCode) {
        open();
        Annotate annotate = null;

        Cursor cursor = database.query("annotation", new String[]{
                "id",
                "product_id",
                "hash_code",
                "user_id",
                "page",
                "annot_start",
                "annot_end",
                "annot_text",
                "sentence",
                "selection_text",
                "type",
                "state",
                "action",
                "version"
        }, "hash_code=?", new String[]{String.valueOf(hashCode)}, "id", null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            annotate = cursorToAnnotate(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return annotate != null;
    }

    /**
     * Same existence test as hasAnnotation, run against the bookmark table; the user is not part
     * of the match.
     */
    public static boolean hasBookmark(String hashCode) {
        open();
        Bookmark bookmark = null;

        Cursor cursor = database.query("bookmark",
                new String[]{"product_id", "hash_code", "user_id", "page", "audio_position", "audio_length", "content", "state", "action", "version"},
                "hash_code=?", new String[]{String.valueOf(hashCode)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            bookmark = cursorToBookmark(cursor);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return bookmark != null;
    }

    /**
     * True when any favorite row has this content id, whatever its user or state.
     */
    public static boolean hasFavorite(long contentId) {
        open();
        Favorite favorite = null;

        Cursor cursor = database.query("favorite", new String[]{"content_id", "user_id", "state"}, "content_id='" + contentId + "'", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            favorite = cursorToFavorite(cursor);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return favorite != null;
    }

    /**
     * Returns null when no category has this id. Otherwise it maps only the first row.
     */
    public static LibCategory getLibraryCategory(int categoryId) {
        open();
        LibCategory category = null;

        Cursor cursor = database.query("library_category", new String[]{"_id", "name", "product_list_id", "product_list_abn"}, "_id=" + categoryId, null, null, null, null);

        if (cursor.moveToFirst())
            category = cursorToLibCategory(cursor);

        // Make sure to close the cursor
        cursor.close();

        return category;
    }

    /**
     * Restricts bookmarks to one product and the current session user. The rows come back in
     * queryBookmarks' page-then-position order, and rows marked DELETE are included.
     */
    public static ArrayList getBookmarksForProduct(long productId) {
        return queryBookmarks("product_id=" + productId + " AND user_id='" + UserSession.getUserId() + "'");
    }

    /**
     * The caller's where clause is passed through as is, with no bound arguments. Rows are ordered
     * by page, then audio_position, so bookmarks on the same page follow their audio order. An
     * empty result gives an empty list, never null.
     */
    public static ArrayList queryBookmarks(String whereClause) {
        open();
        ArrayList bookmarks = new ArrayList();

        Cursor cursor = database.query("bookmark",
                new String[]{"product_id", "hash_code", "user_id", "page", "audio_position", "audio_length", "content", "state", "action", "version"},
                whereClause, null, null, null, "page,audio_position");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Bookmark bookmark = cursorToBookmark(cursor);

            bookmarks.add(bookmark);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return bookmarks;
    }

    /**
     * Returns every category row in table order, or an empty list.
     */
    public static ArrayList getLibraryCategories() {
        open();
        ArrayList categories = new ArrayList();

        Cursor cursor = database.query("library_category", new String[]{"_id", "name", "product_list_id", "product_list_abn"}, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LibCategory category = cursorToLibCategory(cursor);

            categories.add(category);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return categories;
    }

    /**
     * An annotateType of -1 returns every type. When includeDeleted is false, rows whose action is
     * DELETE (the soft-delete marker) are dropped. For example, getAnnotations(7, -1, false)
     * matches product 7 and the session user, excluding deleted rows, ordered by page.
     */
    public static ArrayList getAnnotations(long productId, int annotateType, boolean includeDeleted) {
        open();
        ArrayList annotations = new ArrayList();

        String whereClause = "product_id=" + productId + " AND user_id='" + UserSession.getUserId() + "'";
        if (annotateType != -1)
            whereClause += " AND type=" + annotateType;
        if (!includeDeleted)
            whereClause += " AND action NOT LIKE 'DELETE'";

        Cursor cursor = database.query("annotation", new String[]{"id", "product_id", "hash_code", "user_id", "page",
                        "annot_start", "annot_end", "annot_text", "sentence", "selection_text", "type", "state", "action", "version"},
                whereClause, null, null, null, "page");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Annotate annotate = cursorToAnnotate(cursor);

            annotations.add(annotate);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return annotations;
    }

    /**
     * Returns null unless a request_cache row exists for the URL and the hashed .cf file is
     * present. Any read error also returns null.
     */
    public static String readCachedFile(String requestUrl) {
        if (hasRequestCache(requestUrl)) {
            String content = null;

            File cacheFile;
            byte[] buffer;
            int size;
            try {
                String hashCode = UrlHasher.hash(requestUrl);
                cacheFile = new File(PlayerApp.getCacheDirectory() + "/" + hashCode + ".cf");
                if (!cacheFile.exists())
                    return null;

                FileInputStream fileStream = new FileInputStream(cacheFile);
                try {
                    // The whole file is read into a buffer sized from available(), using one read
                    // call.
                    size = fileStream.available();
                    buffer = new byte[size];
                    fileStream.read(buffer);
                } finally {
                    fileStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                // Reverses the byte shift that writeCachedFile applies. The shift is 276 plus
                // (24235 + i) / 1000, which is 24 for the first bytes and so 300 in all. For
                // example, a stored 109 gives 109 - 300 = -191, and -191 + 256 = 65. Casting to
                // byte wraps values outside -128..127, so the % 256 + 256 keeps the intermediate
                // non-negative.
                for (int i = 0; i <= size - 1; i++)
                    buffer[i] = (byte) ((buffer[i] - 276 - (24235 + i) / 1000) % 256 + 256);

                try {
                    content = new String(buffer, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                return content;
            } catch (Exception ex) {
                // Fall back to the Base64 cache format
                try {
                    FileInputStream fileStream = new FileInputStream(cacheFile);
                    byte[] decoded = Base64.decode(readStream(fileStream), Base64.DEFAULT);
                    return new String(decoded, "UTF-8");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Matches on content_id alone. When several rows match, the last one read is returned; null
     * means none.
     */
    public static Favorite getFavorite(long contentId) {
        open();
        Favorite favorite = null;

        String userId = UserSession.getUserId();

        Cursor cursor = database.query("favorite", new String[]{"content_id", "user_id", "state"}, "content_id=" + contentId, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            favorite = cursorToFavorite(cursor);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return favorite;
    }

    /**
     * A new annotation always starts at version 1, state 0 and action "ADD". The version is also
     * written back into the passed object. The type comes from the parameter, not from
     * annotate.type.
     */
    public static void insertAnnotation(int annotateType, Annotate annotate) {
        open();
        ContentValues cv = new ContentValues();

        annotate.version = 1;

        cv.put("product_id", annotate.productId);
        cv.put("user_id", annotate.userId);
        cv.put("hash_code", annotate.hashCode);
        cv.put("type", annotateType);
        cv.put("page", annotate.page);
        cv.put("annot_start", annotate.start);
        cv.put("annot_end", annotate.end);
        cv.put("annot_text", annotate.text);
        cv.put("sentence", annotate.startSentence);
        cv.put("selection_text", annotate.selectionText);
        cv.put("state", 0);
        cv.put("action", "ADD");
        cv.put("version", annotate.version);

        database.insert("annotation", null, cv);
    }

    /**
     * Inserts only when no row exists for the same product, session user, page and audio position.
     * An existing bookmark at that key is left untouched, and the method does not report which
     * case happened.
     */
    public static void saveBookmark(Bookmark bookmark) {
        long productId = bookmark.productId;
        long page = bookmark.page;
        int audioPosition = bookmark.audioPosition;
        open();

        Bookmark bookmarkToHandle = null;
        String userId = UserSession.getUserId();

        Cursor cursor = database.query("bookmark",
                new String[]{"product_id", "hash_code", "user_id", "page", "audio_position", "audio_length", "content", "state", "action", "version"},
                "product_id=" + productId + " AND user_id='" + userId + "' AND page=" + page + " And audio_position=" + audioPosition, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            bookmarkToHandle = cursorToBookmark(cursor);

            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        if (bookmarkToHandle == null) {
            open();
            // A newly inserted bookmark gets version 2 and state 0. Its action is taken from the
            // object as is.
            bookmark.version = 2;

            ContentValues cv = new ContentValues();

            cv.put("product_id", bookmark.productId);
            cv.put("hash_code", bookmark.hashCode);
            cv.put("user_id", bookmark.userId);
            cv.put("page", bookmark.page);
            cv.put("audio_position", bookmark.audioPosition);
            cv.put("audio_length", bookmark.audioLength);
            cv.put("content", bookmark.text);
            cv.put("state", 0);
            cv.put("action", bookmark.action);
            cv.put("version", bookmark.version);

            database.insert("bookmark", null, cv);
        }
    }

    /**
     * Skips the insert when any favorite with this content id already exists. New favorites are
     * stored with state 1.
     */
    public static void addFavorite(Favorite favorite) {
        if (getFavorite(favorite.contentId) == null) {
            open();

            ContentValues cv = new ContentValues();

            cv.put("content_id", favorite.contentId);
            cv.put("user_id", favorite.userId);
            cv.put("state", 1);

            database.insert("favorite", null, cv);
        }
    }

    /**
     * Upsert keyed on the hashed URL. An existing row has only its etag replaced and the method
     * returns true. Otherwise a row is inserted, and the method returns true only when the insert
     * returns a positive row id.
     */
    public static boolean saveRequestCache(RequestCache cache) {
        open();

        if (hasRequestCache(cache.requestUrl)) {
            open();

            ContentValues newValues = new ContentValues();
            newValues.put("etag", cache.eTag);

            database.update("request_cache", newValues, "request_url=?", new String[]{UrlHasher.hash(cache.requestUrl)});

            return true;
        } else {
            ContentValues cv = new ContentValues();

            cv.put("etag", cache.eTag);
            cv.put("request_url", UrlHasher.hash(cache.requestUrl));

            long id = database.insert("request_cache", null, cv);
            if (id > 0)
                return true;
        }

        return false;
    }

    /**
     * True only when the request_cache row and the hashed .cf file both exist. It does not check
     * that the file can be decoded.
     */
    public static boolean hasCachedFile(String requestUrl) {
        if (hasRequestCache(requestUrl)) {
            String hashCode = UrlHasher.hash(requestUrl);
            File cacheFile = new File(PlayerApp.getCacheDirectory() + "/" + hashCode + ".cf");
            if (cacheFile.exists())
                return true;
        }

        return false;
    }

    /**
     * The URL is hashed before the lookup because rows store UrlHasher.hash(url), not the raw URL.
     * The row exists when moveToFirst finds a first row.
     */
    public static boolean hasRequestCache(String requestUrl) {
        open();

        Cursor cursor = database.query("request_cache", new String[]{"_id"},
                "request_url=?", new String[]{UrlHasher.hash(requestUrl)}, null, null, null);

        boolean hasCache = cursor.moveToFirst();
        // Make sure to close the cursor
        cursor.close();

        return hasCache;
    }

    /**
     * Columns are looked up by name, so their order in the projection does not matter. Each one
     * must still be in the caller's projection, because getColumnIndex returns -1 for a missing
     * column.
     */
    public static LibCategory cursorToLibCategory(Cursor cursor) {
        LibCategory category = new LibCategory();

        int idIndex = cursor.getColumnIndex("_id");
        int nameIndex = cursor.getColumnIndex("name");
        int productIdsIndex = cursor.getColumnIndex("product_list_id");
        int productAbnIndex = cursor.getColumnIndex("product_list_abn");

        category.id = cursor.getInt(idIndex);
        category.name = cursor.getString(nameIndex);
        category.productIds = cursor.getString(productIdsIndex);
        category.productAbns = cursor.getString(productAbnIndex);

        return category;
    }

    /**
     * The state column is not copied, even though callers include it in their projection, so
     * annotate.state keeps whatever value the object was created with.
     */
    public static Annotate cursorToAnnotate(Cursor cursor) {
        Annotate annotate = new Annotate();

        int idIndex = cursor.getColumnIndex("id");
        int productIdIndex = cursor.getColumnIndex("product_id");
        int hashIndex = cursor.getColumnIndex("hash_code");
        int userIdIndex = cursor.getColumnIndex("user_id");
        int pageIndex = cursor.getColumnIndex("page");
        int startIndex = cursor.getColumnIndex("annot_start");
        int endIndex = cursor.getColumnIndex("annot_end");
        int textIndex = cursor.getColumnIndex("annot_text");
        int sentenceIndex = cursor.getColumnIndex("sentence");
        int selectionTextIndex = cursor.getColumnIndex("selection_text");
        int typeIndex = cursor.getColumnIndex("type");
        int actionIndex = cursor.getColumnIndex("action");
        int versionIndex = cursor.getColumnIndex("version");

        annotate.id = cursor.getInt(idIndex);
        annotate.productId = cursor.getLong(productIdIndex);
        annotate.hashCode = cursor.getString(hashIndex);
        annotate.userId = cursor.getString(userIdIndex);
        annotate.page = cursor.getLong(pageIndex);
        annotate.start = cursor.getInt(startIndex);
        annotate.end = cursor.getInt(endIndex);
        annotate.text = cursor.getString(textIndex);
        annotate.startSentence = cursor.getInt(sentenceIndex);
        annotate.selectionText = cursor.getString(selectionTextIndex);
        annotate.type = cursor.getInt(typeIndex);
        annotate.action = cursor.getString(actionIndex);
        annotate.version = cursor.getInt(versionIndex);

        return annotate;
    }

    /**
     * Maps every column that the bookmark queries select, including state.
     */
    public static Bookmark cursorToBookmark(Cursor cursor) {
        Bookmark bookmark = new Bookmark();

        int productIdIndex = cursor.getColumnIndex("product_id");
        int hashIndex = cursor.getColumnIndex("hash_code");
        int userIdIndex = cursor.getColumnIndex("user_id");
        int pageIndex = cursor.getColumnIndex("page");
        int audioPositionIndex = cursor.getColumnIndex("audio_position");
        int audioLengthIndex = cursor.getColumnIndex("audio_length");
        int contentIndex = cursor.getColumnIndex("content");
        int stateIndex = cursor.getColumnIndex("state");
        int actionIndex = cursor.getColumnIndex("action");
        int versionIndex = cursor.getColumnIndex("version");

        bookmark.productId = cursor.getLong(productIdIndex);
        bookmark.hashCode = cursor.getString(hashIndex);
        bookmark.userId = cursor.getString(userIdIndex);
        bookmark.page = cursor.getLong(pageIndex);
        bookmark.audioPosition = cursor.getInt(audioPositionIndex);
        bookmark.audioLength = cursor.getInt(audioLengthIndex);
        bookmark.text = cursor.getString(contentIndex);
        bookmark.state = cursor.getInt(stateIndex);
        bookmark.action = cursor.getString(actionIndex);
        bookmark.version = cursor.getInt(versionIndex);

        return bookmark;
    }

    /**
     * Expects the content_id, user_id and state columns used by the favorite queries.
     */
    public static Favorite cursorToFavorite(Cursor cursor) {
        Favorite favorite = new Favorite();

        int cidIndex = cursor.getColumnIndex("content_id");
        int userIdIndex = cursor.getColumnIndex("user_id");
        int stateIndex = cursor.getColumnIndex("state");

        favorite.contentId = cursor.getLong(cidIndex);
        favorite.userId = cursor.getString(userIdIndex);
        favorite.state = cursor.getInt(stateIndex);

        return favorite;
    }

    /**
     * Removes both halves of a cache entry: first the hashed .cf file, then its request_cache row.
     * After this, hasCachedFile and readCachedFile report nothing for the URL.
     */
    public static void deleteCachedFile(String requestUrl) {
        open();

        String hashCode = UrlHasher.hash(requestUrl);
        File cacheFile = new File(PlayerApp.getCacheDirectory() + "/" + hashCode + ".cf");
        if (cacheFile.exists())
            cacheFile.delete();

        database.delete("request_cache", "request_url=?", new String[]{hashCode});
    }

    /**
     * Any existing file for the hashed URL is deleted first, then the content is written as
     * shifted UTF-8 bytes. No request_cache row is created here, so saveRequestCache is also
     * needed before reads can find the file.
     */
    public static void writeCachedFile(String requestUrl, String content) {
        String hashCode = UrlHasher.hash(requestUrl);
        File cacheFile = new File(PlayerApp.getCacheDirectory() + "/" + hashCode + ".cf");
        if (cacheFile.exists())
            cacheFile.delete();

        try {
            byte[] buffer = null;
            try {
                buffer = content.getBytes("utf-8");
            } catch (UnsupportedEncodingException ignored) {
            }

            if (buffer != null) {
                int size = buffer.length;
                // Each byte is shifted up by 276 + (24235 + i) / 1000 and reduced mod 256. The
                // added term starts at 24 and grows by one at each later multiple of 1000 in 24235
                // + i. For example, 'A' (65) at i = 0 becomes 365 % 256 = 109.
                for (int i = 0; i <= size - 1; i++)
                    buffer[i] = (byte) ((buffer[i] + 276 + (24235 + i) / 1000) % 256);
            }

            FileOutputStream out = new FileOutputStream(cacheFile);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the row by id and overwrites every stored field except type. It resets version to 1
     * and state to 0 while keeping the object's action, so a caller can set action to "DELETE"
     * here for a soft delete.
     */
    public static void updateAnnotation(Annotate annotate) {
        open();
        ContentValues cv = new ContentValues();

        annotate.version = 1;

        cv.put("product_id", annotate.productId);
        cv.put("user_id", annotate.userId);
        cv.put("hash_code", annotate.hashCode);
        cv.put("page", annotate.page);
        cv.put("annot_start", annotate.start);
        cv.put("annot_end", annotate.end);
        cv.put("annot_text", annotate.text);
        cv.put("sentence", annotate.startSentence);
        cv.put("selection_text", annotate.selectionText);
        cv.put("state", 0);
        cv.put("action", annotate.action);
        cv.put("version", annotate.version);

        database.update("annotation", cv, "id=" + annotate.id, null);
    }

    /**
     * The product id, page and audio position written back are also the where-clause key. This
     * method can therefore change a bookmark's content, state and action, but it cannot move a
     * bookmark to another page or position. The user id is bound as an argument rather than
     * spliced into the clause.
     */
    public static void updateBookmark(Bookmark bookmark) {
        open();
        bookmark.version = 2;

        ContentValues cv = new ContentValues();

        cv.put("product_id", bookmark.productId);
        cv.put("hash_code", bookmark.hashCode);
        cv.put("user_id", bookmark.userId);
        cv.put("page", bookmark.page);
        cv.put("audio_position", bookmark.audioPosition);
        cv.put("audio_length", bookmark.audioLength);
        cv.put("content", bookmark.text);
        cv.put("state", bookmark.state);
        cv.put("action", bookmark.action);
        cv.put("version", bookmark.version);

        String where = "product_id = " + bookmark.productId + " AND user_id = ? AND page = " + bookmark.page + " AND audio_position = " + bookmark.audioPosition;

        database.update("bookmark", cv, where, new String[]{String.valueOf(bookmark.userId)});
    }

    /**
     * Updates name and both product lists for the row with this id. The id itself is never
     * changed.
     */
    public static void updateLibraryCategory(LibCategory category) {
        open();
        ContentValues cv = new ContentValues();

        cv.put("name", category.name);
        cv.put("product_list_id", category.productIds);
        cv.put("product_list_abn", category.productAbns);

        String where = "_id=" + category.id;
        database.update("library_category", cv, where, null);
    }
}
