/*
 * Keeps the app's products in two SQLite tables, "product" for downloaded items and
 * "online_product" for items reached by URL, and converts LocalProduct objects to rows and back.
 * Writes fill ContentValues from the product, and reads go through productFromCursor, which turns
 * any row whose path holds a URL into an online product. The queries built here match rows for one
 * user id or for user id '0'. A static map keyed by product id holds rows read by getProduct, and
 * removeProduct drops entries from it. Inserting a downloaded product takes the reading progress
 * of an online copy with the same id, then deletes that copy.
 */
package app.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import app.callbacks.AppDatabase;
import app.callbacks.BillingReadyCallback;
import com.taldedor.player.utils.StartStopListener;
import app.net.ApiResponseListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.CoverImageLoader;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;


/**
 * ************************************************************
 * Product Table DataAccess Object
 * ************************************************************
 */
public final class LocalProductDao extends AppDatabase {
    /**
     * Shared by every instance because it is static, and keyed only by product id. Online and
     * downloaded rows with the same id share one key. Entries are added by getProduct and
     * cacheProduct and are dropped only by removeProduct, so a row changed in the database stays
     * stale here until getProduct is called with forceRead.
     */
    public static final HashMap<Long, LocalProduct> productCache = new HashMap<>();
    /**
     * Projection for every read in this class. getRecentProducts joins this same array for both
     * halves of its UNION ALL, which keeps the two column lists identical. productFromCursor looks
     * up each column by name, so an entry dropped from here makes its getColumnIndex return -1.
     */
    public final String[] columns = {"_id", "name", "sub_title", "author",
            "content_id", "content_type", "format_id", "user_id",
            "abn", "key", "activation_type", "path",
            "last_page", "last_sentence", "last_audio_time", "last_read_date",
            "create_date", "attributes"};

    public LocalProductDao() {
        super(0);
    }

    /**
     * Returns the new row id, or -1 when the insert throws SQLException. activation_type is not
     * written here, so a new row keeps whatever the table defaults it to.
     */
    public final long insertProduct(LocalProduct prod) {
        synchronized (this) {
            open();
            ContentValues values = new ContentValues();

            // Every insert stamps the last read date with the current time in milliseconds. For a
            // downloaded product, the branch below overwrites it when an online copy exists.
            prod.setLastReadDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));

            // A downloaded product takes over reading progress from the online row with the same
            // id. Sub title and author are copied only when this product's own value is empty. The
            // online row is then removed from the cache and the database, so the same item never
            // stays in both tables.
            if (!prod.isOnline()) {
                LocalProduct onlineProd = getOnlineProduct(prod.getProductId());
                if (onlineProd != null) {
                    prod.setLastReadDate(onlineProd.getLastReadDate());
                    prod.setLastReadPage(onlineProd.getLastReadPage());
                    prod.setLastReadSentence(onlineProd.getLastReadSentence());
                    prod.setLastAudioTimePos((long) onlineProd.getLastAudioTimePos());
                    if (StringUtils.isEmpty(prod.getSubTitle()) && !StringUtils.isEmpty(onlineProd.getSubTitle())) {
                        prod.setSubTitle(onlineProd.getSubTitle());
                    }

                    if (StringUtils.isEmpty(prod.getAuthor()) && !StringUtils.isEmpty(onlineProd.getAuthor())) {
                        prod.setAuthor(onlineProd.getAuthor());
                    }
                    removeProduct(onlineProd);
                }
                // The key is written only for downloaded products. An online row is stored without
                // one.
                values.put("key", prod.getKey());
            }


            values.put("_id", prod.getProductId());
            values.put("name", prod.getName());
            values.put("sub_title", prod.getSubTitle());
            values.put("user_id", UserSession.getUserId());
            // Online rows keep their download link in the path column. productFromCursor later
            // recognises that link by its "://".
            values.put("path", prod.isOnline() ? prod.getDownloadLink() : prod.getPath());
            values.put("author", prod.getAuthor());
            values.put("content_id", prod.getContentId());
            // content_type is stored as the enum ordinal. Reordering ContentType would change the
            // meaning of rows already stored.
            values.put("content_type", prod.getContentType().ordinal());
            values.put("format_id", prod.getFormatId());
            values.put("abn", prod.getAbn());
            values.put("attributes", prod.getAttributesJson().toString());
            values.put("create_date", prod.getCreateDate());
            values.put("last_read_date", prod.getLastReadDate());
            values.put("last_audio_time", prod.getLastAudioTimePos());
            values.put("last_page", prod.getLastReadPage());
            values.put("last_sentence", prod.getLastReadSentence());

            // This re-enters the monitor already held above, so it adds no extra exclusion.
            synchronized (this) {
                try {
                    return database.insertOrThrow(prod.isOnline() ? "online_product" : "product", null, values);
                } catch (SQLException ex) {
                    ex.getMessage();
                    ex.fillInStackTrace();
                }
            }
            return -1;
        }
    }

    // Delete
    public static boolean deleteProduct(LocalProduct prod) {
        open();
        String whereCond = "_id = " + prod.getProductId()
                + " AND abn = " + prod.getAbn()
                + " AND user_id in(?,'0')";

        boolean res = database.delete(prod.isOnline() ? "online_product" : "product", whereCond,
                new String[]{String.valueOf(UserSession.getUserId())}) > 0;
        new NotificationDownloadDao().deleteDownload(prod.getProductId());
        return res;
    }

    // Update
    public static boolean updateProduct(LocalProduct prod) {
        open();
        ContentValues values = new ContentValues();

        // Key and activation type are written only for downloaded products, so updating an online
        // row leaves those columns as they are.
        if (!prod.isOnline()) {
            values.put("key", prod.getKey());
            values.put("activation_type", prod.getActivationType().getValue());
        }

        values.put("_id", prod.getProductId());
        values.put("name", prod.getName());
        values.put("sub_title", prod.getSubTitle());
        values.put("user_id", prod.getUserId());
        values.put("path", prod.isOnline() ? prod.getDownloadLink() : prod.getPath());
        values.put("author", prod.getAuthor());
        values.put("content_id", prod.getContentId());
        values.put("content_type", prod.getContentType().ordinal());
        values.put("format_id", prod.getFormatId());
        values.put("abn", prod.getAbn());
        values.put("attributes", prod.getAttributesJson().toString());
        values.put("last_page", prod.getLastReadPage());
        values.put("last_sentence", prod.getLastReadSentence());
        values.put("last_audio_time", prod.getLastAudioTimePos());
        values.put("last_read_date", prod.getLastReadDate());
        values.put("create_date", prod.getCreateDate());

        String whereCond = (prod.isOnline() ? "path" : "_id") + "=? AND user_id in(?,'0')";

        return database.update(prod.isOnline() ? "online_product" : "product", values, whereCond, new String[]{
                prod.isOnline() ? prod.getDownloadLink() : String.valueOf(prod.getProductId()),
                String.valueOf(prod.getUserId())}) > 0;
    }

    /**
     * Rewrites every "product" row with this abn for the product's user or user id '0', including
     * _id itself. The number of rows changed is discarded.
     */
    public static void updateProductByAbn(LocalProduct prod) {
        open();
        ContentValues values = new ContentValues();

        values.put("_id", prod.getProductId());
        values.put("name", prod.getName());
        values.put("sub_title", prod.getSubTitle());
        values.put("author", prod.getAuthor());
        values.put("content_id", prod.getContentId());
        values.put("content_type", prod.getContentType().ordinal());
        values.put("format_id", prod.getFormatId());
        values.put("user_id", prod.getUserId());
        values.put("abn", prod.getAbn());
        values.put("key", prod.getKey());
        values.put("activation_type", prod.getActivationType().getValue());
        values.put("path", prod.getPath());
        values.put("last_page", prod.getLastReadPage());
        values.put("last_sentence", prod.getLastReadSentence());
        values.put("last_audio_time", prod.getLastAudioTimePos());
        values.put("last_read_date", prod.getLastReadDate());
        values.put("create_date", prod.getCreateDate());
        values.put("attributes", prod.getAttributesJson().toString());

        String whereCond = "abn=" + prod.getAbn() + " AND user_id in(?,'0')";

        database.update("product", values, whereCond, new String[]{String.valueOf(prod.getUserId())});
    }

    // Read
    public static boolean hasProduct(long productId) {
        open();
        String[] mSelectColumns1 = {"_id"};
        String whereCond = "_id=" + productId + " AND user_id in(?,'0')";

        Cursor cursor = database.query("product", mSelectColumns1, whereCond,
                new String[]{String.valueOf(UserSession.getUserId())}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    /**
     * The cursor must already sit on a row. Each column is looked up by name, so the column order
     * of the query does not matter.
     */
    public static LocalProduct productFromCursor(Cursor cursor) {
        LocalProduct prod = new LocalProduct();

        int productIdColumn = cursor.getColumnIndex("_id");
        int nameColumn = cursor.getColumnIndex("name");
        int subTitleColumn = cursor.getColumnIndex("sub_title");
        int authorColumn = cursor.getColumnIndex("author");
        int contentIdColumn = cursor.getColumnIndex("content_id");
        int contentTypeColumn = cursor.getColumnIndex("content_type");
        int formatIdColumn = cursor.getColumnIndex("format_id");
        int userIdColumn = cursor.getColumnIndex("user_id");
        int abnColumn = cursor.getColumnIndex("abn");
        int keyColumn = cursor.getColumnIndex("key");
        int pathColumn = cursor.getColumnIndex("path");
        int lastPageColumn = cursor.getColumnIndex("last_page");
        int lastSentenceColumn = cursor.getColumnIndex("last_sentence");
        int lastAudioTimeColumn = cursor.getColumnIndex("last_audio_time");
        int lastReadDateColumn = cursor.getColumnIndex("last_read_date");
        int createDateColumn = cursor.getColumnIndex("create_date");
        int attributesColumn = cursor.getColumnIndex("attributes");
        int activationTypeColumn = cursor.getColumnIndex("activation_type");

        prod.setProductId(cursor.getLong(productIdColumn));
        prod.setName(cursor.getString(nameColumn));
        prod.setSubTitle(cursor.getString(subTitleColumn));
        prod.setAuthor(cursor.getString(authorColumn));
        prod.setContentId(cursor.getInt(contentIdColumn));
        // Turns the stored ordinal back into the enum. A stored value outside the enum's range
        // makes the array index throw.
        prod.setContentType(ContentType.values()[cursor.getInt(contentTypeColumn)]);
        prod.setFormatId(cursor.getInt(formatIdColumn));
        prod.setUserId(cursor.getString(userIdColumn));
        prod.setAbn(cursor.getLong(abnColumn));
        prod.setKey(cursor.getString(keyColumn));
        prod.setPath(cursor.getString(pathColumn));
        prod.setLastReadPage(cursor.getInt(lastPageColumn));
        prod.setLastReadSentence(cursor.getInt(lastSentenceColumn));
        prod.setLastAudioTimePos(cursor.getInt(lastAudioTimeColumn));
        prod.setLastReadDate(cursor.getString(lastReadDateColumn));
        prod.setCreateDate(cursor.getString(createDateColumn));
        prod.setAttributes(cursor.getString(attributesColumn));
        prod.setActivationType(LocalProduct.ActivationType.fromValue(cursor.getInt(activationTypeColumn)));

        // online product
        if (!StringUtils.isEmpty(prod.path) && prod.path.contains("://")) {
            prod.setDownloadLink(prod.path);
            prod.setPath(null);
            prod.setOnline(true);
        }

        return prod;
    }

    /**
     * Both lists go through numericList before they are spliced into the SQL, so only parsed
     * numbers reach the IN clauses. Rows match by id or by abn.
     */
    public final ArrayList<LocalProduct> searchProductsByIds(String IdList, String AbnList, String keyword) {
        String where = (StringUtils.isEmpty(keyword) ? "" : "name like ? and ") + "user_id in(?,'0') AND (_id in (" + numericList(IdList) + ") OR abn in (" + numericList(AbnList) + "))";

        String[] args;
        // Argument order follows placeholder order. The LIKE pattern comes first only when the
        // "name like ?" prefix was added, and the user id always comes last.
        if (!StringUtils.isEmpty(keyword)) {
            args = new String[2];
            args[0] = "%" + keyword + "%";
            args[1] = String.valueOf(UserSession.getUserId());
        } else {
            args = new String[]{String.valueOf(UserSession.getUserId())};
        }

        return queryProducts(where, "create_date DESC", null, args);
    }

    /**
     * With forceRead false, a cached entry is returned without touching the database. Only
     * non-null results are cached, so an id that does not exist is queried again on each call. A
     * forced read refreshes the cached entry.
     */
    public final LocalProduct getProduct(long productId, boolean forceRead) {
        // Get From Cache
        Long id = productId;
        if (!forceRead && productCache.containsKey(id)) {
            return productCache.get(productId);
        }

        open();
        LocalProduct prod = null;
        String whrereCond = "_id=" + productId + " AND user_id in(?,'0')";

        Cursor cursor = database.query("product", columns, whrereCond,
                new String[]{String.valueOf(UserSession.getUserId())}, null, null, null);
        if (cursor.moveToFirst()) {
            prod = productFromCursor(cursor);
        }

        cursor.close();

        if (prod != null) {
            cacheProduct(prod);
        }

        return prod;
    }

    /**
     * Bypasses the cache and returns only the first matching row. Returns null when no row has
     * this abn.
     */
    public final LocalProduct getProductByAbn(long abn) {
        open();
        String whrereCond = "abn=" + abn + " AND user_id in(?,'0')";

        LocalProduct prod = null;

        Cursor cursor = database.query("product", columns, whrereCond,
                new String[]{String.valueOf(UserSession.getUserId())}, null, null, null);
        if (cursor.moveToFirst()) {
            prod = productFromCursor(cursor);
        }

        cursor.close();

        return prod;
    }

    /**
     * Reads from "online_product" by id, with the id bound as an argument. insertProduct uses this
     * to find the online copy it replaces.
     */
    public final LocalProduct getOnlineProduct(long onlineProductId) {
        open();
        LocalProduct prod = null;
        String whrereCond = "_id=? AND user_id in(?,'0')";

        Cursor cursor = database.query("online_product", columns, whrereCond,
                new String[]{String.valueOf(onlineProductId), String.valueOf(UserSession.getUserId())},
                null, null, null);

        if (cursor.moveToFirst()) {
            prod = productFromCursor(cursor);
        }

        cursor.close();
        return prod;
    }

    /**
     * Filters on the stored ordinal of contentType and adds a name LIKE filter only when q is
     * non-empty. Results are ordered by create date, newest first.
     */
    public final ArrayList<LocalProduct> getProductsByType(String q, ContentType contentType) {
        String condStatement = "content_type = " + contentType.ordinal() + " and ";
        condStatement += (StringUtils.isEmpty(q) ? "" : "name like ? and ") + "user_id in (?,'0')";

        String[] params;
        if (!StringUtils.isEmpty(q)) {
            params = new String[2];
            params[0] = "%" + q + "%";
            params[1] = String.valueOf(UserSession.getUserId());
        } else {
            params = new String[]{String.valueOf(UserSession.getUserId())};
        }

        return queryProducts(condStatement, "create_date DESC", null, params);
    }

    /**
     * Returns downloaded products that appear in none of the user's library categories. The id and
     * abn strings of all categories are joined with commas. Example: categories with "1,2" and "5"
     * give the id list "1,2,5".
     */
    public final ArrayList<LocalProduct> searchLibraryProducts(String q) {
        ArrayList<LibCategory> userLibraries = UserDataStore.getLibraryCategories();
        String idList = "";
        String abnList = "";

        for (LibCategory r : userLibraries) {
            if (!StringUtils.isEmpty(r.productIds)) {
                idList += ((StringUtils.isEmpty(idList)) ? "" : ",") + r.productIds;
            }
            if (!StringUtils.isEmpty(r.productAbns)) {
                abnList += ((StringUtils.isEmpty(abnList)) ? "" : ",") + r.productAbns;
            }
        }

        // A row is kept only when both its id and its abn are absent from the collected lists.
        String condStatement = (StringUtils.isEmpty(q) ? "" : "name like ? and ") + "user_id in(?,'0') AND (_id not in (" + numericList(idList) + ") and abn not in (" + numericList(abnList) + "))";

        String[] params;
        if (!StringUtils.isEmpty(q)) {
            params = new String[2];
            params[0] = "%" + q + "%";
            params[1] = String.valueOf(UserSession.getUserId());
        } else {
            params = new String[]{String.valueOf(UserSession.getUserId())};
        }

        return queryProducts(condStatement, "create_date DESC", null, params);
    }

    public final ArrayList<LocalProduct> getRecentProducts(String limit, String q) {
        // The condition excludes rows whose last read date is empty or NULL, because a NULL
        // comparison is not true.
        String whereCond = (StringUtils.isEmpty(q) ? "" : "name like ? and ") + "user_id in(?,'0') AND last_read_date<> ''";

        String userId = String.valueOf(UserSession.getUserId());
        String[] params;
        if (!StringUtils.isEmpty(q)) {
            // whereCond appears in both halves of the union, so its arguments are supplied twice.
            // The limit binds the final placeholder. Example: q "abc" gives ["%abc%", uid,
            // "%abc%", uid, limit].
            params = new String[]{"%" + q + "%", userId, "%" + q + "%", userId, limit};
        } else {
            params = new String[]{userId, userId, limit};
        }

        open();
        ArrayList<LocalProduct> list = new ArrayList<>();

        String separator = ",";
        // The ORDER BY and LIMIT apply to the combined result. Online rows must also have a path
        // starting with "http" and a non-empty name.
        String strg = "select " + TextUtils.join(separator, columns) + " from product "
                + "where " + whereCond + " "
                + "union all "
                + "select " + TextUtils.join(separator, columns) + " from online_product "
                + "where " + whereCond + " "
                + "and path LIKE 'http%' and name <> '' order by last_read_date DESC limit ?";

        Cursor cursor = database.rawQuery(strg, params);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            LocalProduct prod = productFromCursor(cursor);
            list.add(prod);
        }

        cursor.close();
        return list;
    }

    /**
     * Keeps only the comma-separated tokens that parse as long and drops all others. Example: "
     * 12, x,7" yields "12,7". Null, or input with no numbers, yields an empty string.
     */
    private static String numericList(String list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String token : list.split(",")) {
                try {
                    long value = Long.parseLong(token.trim());
                    sb.append(sb.length() == 0 ? "" : ",").append(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads only the "product" table. The caller supplies the whole where clause, so restricting
     * rows by user is up to the caller. An empty result gives an empty list, never null.
     */
    public final ArrayList<LocalProduct> queryProducts(String where, String orderBy, String limit, String[] params) {
        open();
        ArrayList<LocalProduct> list = new ArrayList<>();

        Cursor cursor = database.query("product", columns, where, params, null, null, orderBy, limit);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            LocalProduct prod = productFromCursor(cursor);
            list.add(prod);
        }

        cursor.close();
        return list;
    }

    // updates the stored online product if present, otherwise inserts it and loads its cover
    public final void syncOnlineProduct(LocalProduct product) {
        // Products that are null or not online are ignored. An existing row is found by download
        // link, not by id.
        if (product != null && product.isOnline()) {
            open();
            String whereCond = "path=? AND user_id in(?,'0')";

            Cursor onlineProdCursor = database.query("online_product", columns, whereCond,
                    new String[]{product.getDownloadLink(), String.valueOf(UserSession.getUserId())},
                    null, null, null);

            if (onlineProdCursor.moveToFirst()) {
                LocalProduct oldProd = productFromCursor(onlineProdCursor);
                // Reading progress, create date and owner are taken from the stored row.
                // updateProduct therefore rewrites the rest without losing them.
                product.setLastReadDate(oldProd.getLastReadDate());
                product.setLastReadPage(oldProd.getLastReadPage());
                product.setLastAudioTimePos((long) oldProd.getLastAudioTimePos());
                product.setLastReadSentence(oldProd.getLastReadSentence());
                product.setCreateDate(oldProd.getCreateDate());
                product.setUserId(oldProd.getUserId());
                updateProduct(product);
            } else {
                product.setUserId(UserSession.getUserId());
                // A new online row belongs to the session user and gets the current time as its
                // create date. insertProduct then also stamps the last read date.
                product.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                insertProduct(product);
                // The cover is loaded only for newly inserted products that have an artwork link.
                if (!StringUtils.isEmpty(product.getArtworkLink())) {
                    new CoverImageLoader(null, product, true).execute();
                }
            }

            onlineProdCursor.close();
        }
    }

    /**
     * Replaces any cached entry with the same id. Null is ignored.
     */
    public static void cacheProduct(LocalProduct prod) {
        if (prod != null) {
            Long id = prod.getProductId();
            productCache.put(id, prod);
        }
    }

    /**
     * Evicts the id from the cache before deleting the row. Because online and downloaded rows
     * share cache keys, removing one also evicts a cached entry for the other.
     */
    public static void removeProduct(LocalProduct prod) {
        if (prod != null) {
            Long id = prod.getProductId();
            productCache.remove(id);
            deleteProduct(prod);
        }
    }

    // Misc
    public final void requestProductByAbn(StartStopListener listener, LocalProduct localProduct, ApiResponseListener handler) {
        ArrayList<Long> abnList = new ArrayList<>();
        abnList.add(localProduct.getAbn());

        BillingReadyCallback apl = new BillingReadyCallback(this, handler, localProduct);

        ArrayList<String> paths = android.support.v4.media.a_2.w("2");
        paths.add("abn_product_id?abn=" + TextUtils.join(",", abnList));
        ApiClient.get(listener, paths, apl);
    }
}
