package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ImageViewerActivity;
import com.taldedor.player.data_access.structure.Comment;
import com.taldedor.player.data_access.structure.Person;
import com.taldedor.player.data_access.structure.ShopContentGroupItem;
import com.taldedor.player.data_access.structure.ShopContentItem;
import com.taldedor.player.data_access.structure.ShopItem;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.db.DatabaseHelper;
import app.reader.BookContent;
import app.reader.HeaderSearchIndex;
import app.reader.MultiSearchIndex;
import app.reader.PagePosition;
import app.reader.PageRecord;
import app.reader.SearchEngine;
import app.reader.SingleSearchIndex;

import com.taldedor.book.io.RemoteBookReader;
import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.fragment.RequestHandler;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.engines.HC129Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Base of the data access objects: one shared, lazily opened connection to "taldeDorDB". Also
 * holds the list parsers for the JSON arrays the shop answers with.
 */
public class AppDatabase {
    public static DatabaseHelper dbHelper;
    public static SQLiteDatabase database;

    public AppDatabase() {
    }

    public AppDatabase(int kind) {
    }

    /** Opens the shared database on first use; later calls keep the same connection. */
    public static synchronized void open() {
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
        if (database == null)
            database = dbHelper.getWritableDatabase();
    }

    /** Shows a bitmap full screen in ImageViewerActivity. */
    public static void showImage(Activity activity, Bitmap bitmap) {
        ImageViewerActivity.pendingImage = new BitmapDrawable(activity.getResources(), bitmap);
        activity.startActivity(new Intent(activity, ImageViewerActivity.class));
    }

    public static ArrayList<Person> parsePeople(JSONArray array) throws JSONException {
        ArrayList<Person> list = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++)
                list.add(Person.parse(array.getJSONObject(i)));
        return list;
    }

    public static ArrayList<Comment> parseComments(JSONArray array) throws JSONException {
        ArrayList<Comment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(Comment.parse(array.getJSONObject(i)));
        return list;
    }

    /** Entries with a group_id are content groups; all others are contents. */
    public static ArrayList<ShopItem> parseShopItems(JSONArray array) throws JSONException {
        ArrayList<ShopItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(item.has("group_id") ? new ShopContentGroupItem(item) : new ShopContentItem(item));
        }
        return list;
    }

    public static ArrayList<ShopItem> parseItems(JSONArray array) throws JSONException {
        return parseShopItems(array);
    }

    // Book files (.ava): little-endian numbers, as RemoteBookReader reads them and as the reversed
    // size at offset 17 shows. The bytes are read raw, so every DataInput gives the same order.

    private static long readLittleEndian(DataInput in, int n) throws IOException {
        byte[] bytes = new byte[n];
        in.readFully(bytes);
        long value = 0;
        for (int i = n - 1; i >= 0; i--)
            value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    public static short readShort(DataInput in) throws IOException {
        return (short) readLittleEndian(in, 2);
    }

    public static int readInt(DataInput in) throws IOException {
        return (int) readLittleEndian(in, 4);
    }

    public static long readLong(DataInput in) throws IOException {
        return readLittleEndian(in, 8);
    }

    /** A 12-byte table entry: the long offset, then the int length. */
    public static PagePosition readPosition(DataInput in) throws IOException {
        long offset = readLong(in);
        int length = readInt(in);
        return new PagePosition(offset, length);
    }

    /** A section is present when its table entry gives it a length. */
    public static boolean hasData(PagePosition position) {
        return position != null && position.index > 0;
    }

    /**
     * Splits a metadata string at its first '=' into key and value (attributes), or a person's
     * name and family name; without '=' the whole string is the first part.
     */
    public static ApiErrorListener parsePair(String text) {
        ApiErrorListener pair = new ApiErrorListener(7);
        int split = text.indexOf('=');
        if (split < 0) {
            pair.first = text;
            pair.second = "";
        } else {
            pair.first = text.substring(0, split);
            pair.second = text.substring(split + 1);
        }
        return pair;
    }

    /**
     * Reads one text page at the stream's position: an int block count, then per block a short
     * kind (0 paragraph, 1 paragraph of several runs, 2 image), an int length and the block bytes.
     * With a key, the blocks of the page are one HC-128 stream (HC-129 for TALDEDOR4 and later)
     * started with the book's IV. An image block's version is the id of a link whose offset and
     * length give the picture's bytes in the file, encrypted the same way. The returned page lists
     * the blocks in order.
     */
    public static AppSettings readPage(BookContent book, DataInput in, byte[] key, ArrayList links, byte[] iv,
                                       ArrayList headers, String name) throws IOException {
        AppSettings page = new AppSettings(book);
        StreamCipher cipher = key == null ? null : newCipher(key, iv, name);
        int count = readInt(in);
        ArrayList<HeaderSearchIndex> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            short kind = readShort(in);
            int length = readInt(in);
            if (length < 0)
                throw new IOException("Invalid block length: " + length);
            byte[] data = new byte[length];
            in.readFully(data);
            if (cipher != null)
                cipher.processBytes(data, 0, length, data, 0);
            SearchEngine block;
            if (kind == 2) {
                HeaderSearchIndex image = new HeaderSearchIndex(data);
                images.add(image);
                block = image;
            } else if (kind == 1) {
                block = new MultiSearchIndex(data);
            } else {
                block = new SingleSearchIndex(data);
            }
            page.addListener(block);
        }
        for (HeaderSearchIndex image : images) {
            if (links == null)
                break;
            for (Object item : links) {
                PageRecord link = (PageRecord) item;
                if (link.sectionIndex != image.version)
                    continue;
                seek(in, link.localPageIndex);
                byte[] data = new byte[link.localCharIndex];
                in.readFully(data);
                if (key != null)
                    newCipher(key, iv, name).processBytes(data, 0, data.length, data, 0);
                image.fragment = new RequestHandler(data, 12);
                break;
            }
        }
        return page;
    }

    private static StreamCipher newCipher(byte[] key, byte[] iv, String name) {
        StreamCipher cipher = (name.equals("TALDEDOR4") || BookContent.isVersionAbove4(name)) ? new HC129Engine() : new HC128Engine();
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        return cipher;
    }

    private static void seek(DataInput in, long position) throws IOException {
        if (in instanceof RandomAccessFile)
            ((RandomAccessFile) in).seek(position);
        else if (in instanceof RemoteBookReader)
            ((RemoteBookReader) in).position = position;
        else
            throw new IOException("Stream can't seek");
    }
}
