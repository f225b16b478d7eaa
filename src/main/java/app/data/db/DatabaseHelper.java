/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper. onCreate builds every table,
 * index and the request_cache trigger in their current shape in one pass. onUpgrade runs a chain
 * of steps, each guarded by the stored oldVersion, in ascending order, so an older database
 * reaches the same tables and columns. Many guards also depend on what earlier steps left behind:
 * a table rebuilt in full at one version must not receive that column again from a later ALTER.
 * Reordering or regrouping steps therefore changes what an upgraded database contains. One step
 * rewrites stored product keys through the encryption helpers.
 */
package app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.EncryptionUtils;

/**
 * The database name, cursor factory and version passed to the constructor decide which file is
 * opened and whether onCreate or onUpgrade runs for it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * The int is the schema version; when it is higher than the version stored in the file, the
     * framework calls onUpgrade with the stored value as oldVersion.
     */
    public DatabaseHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
    {
        super(paramContext, paramString, paramCursorFactory, paramInt);
    }

    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
        // The content table has no primary key: _id is NOT NULL but not unique, so the schema
        // itself allows duplicate ids.
        paramSQLiteDatabase.execSQL("CREATE TABLE content (_id INTEGER NOT NULL, name TEXT NOT NULL, type_id INTEGER DEFAULT 0, people TEXT DEFAULT '', description TEXT DEFAULT '', attributes TEXT DEFAULT '');");
        // Uses the same column list as online_product, so rows can be mapped between the two
        // tables column for column.
        paramSQLiteDatabase.execSQL("CREATE TABLE product (_id INTEGER NOT NULL, name TEXT DEFAULT '', sub_title TEXT DEFAULT '', author TEXT DEFAULT '', content_id INTEGER NOT NULL, content_type INTEGER DEFAULT 1, format_id INTEGER NOT NULL, user_id TEXT, abn INTEGER DEFAULT 0, key TEXT DEFAULT '', path TEXT DEFAULT '', last_page INTEGER DEFAULT 0, last_sentence INTEGER DEFAULT 0, last_audio_time INTEGER DEFAULT 0, last_read_date TEXT DEFAULT '', create_date TEXT DEFAULT '', attributes TEXT DEFAULT '', hash_code TEXT DEFAULT '' ,activation_type INTEGER DEFAULT 0);");
        // A second product row with the same (user_id, abn) pair fails with a constraint error;
        // SQLite treats NULLs as distinct here, so rows with a null user_id never conflict.
        paramSQLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_product_user ON product (user_id ASC, abn ASC)");

        paramSQLiteDatabase.execSQL("CREATE TABLE online_product (_id INTEGER NOT NULL, name TEXT DEFAULT '', sub_title TEXT DEFAULT '', author TEXT DEFAULT '', content_id INTEGER NOT NULL, content_type INTEGER DEFAULT 1, format_id INTEGER NOT NULL, user_id TEXT, abn INTEGER DEFAULT 0, key TEXT DEFAULT '', path TEXT DEFAULT '', last_page INTEGER DEFAULT 0, last_sentence INTEGER DEFAULT 0, last_audio_time INTEGER DEFAULT 0, last_read_date TEXT DEFAULT '', create_date TEXT DEFAULT '', attributes TEXT DEFAULT '', hash_code TEXT DEFAULT '' ,activation_type INTEGER DEFAULT 0);");
        // online_product rows are unique per user by path rather than by abn.
        paramSQLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_product_path ON online_product (user_id ASC, path ASC)");

        paramSQLiteDatabase.execSQL("CREATE TABLE library_category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '', product_list_id TEXT DEFAULT '', product_list_abn TEXT DEFAULT '');");
        paramSQLiteDatabase.execSQL("CREATE TABLE annotation (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER NOT NULL, hash_code TEXT DEFAULT '', user_id TEXT, type INTEGER DEFAULT -1, page INTEGER NOT NULL, annot_start INTEGER NOT NULL, annot_end INTEGER NOT NULL, annot_text TEXT NOT NULL, sentence INTEGER NOT NULL, selection_text TEXT NOT NULL, state INTEGER, action TEXT DEFAULT '', version INTEGER DEFAULT 0);");
        // Indexes annotation by product_id so that lookups of a product's annotations avoid a full
        // table scan.
        paramSQLiteDatabase.execSQL("CREATE INDEX annot_product_id ON annotation (product_id)");
        paramSQLiteDatabase.execSQL("CREATE TABLE bookmark (product_id INTEGER NOT NULL, hash_code TEXT DEFAULT '', user_id TEXT, page INTEGER NOT NULL, content TEXT NOT NULL, audio_position INTEGER, audio_length INTEGER, state INTEGER,action TEXT DEFAULT '', version INTEGER DEFAULT 0);");
        paramSQLiteDatabase.execSQL("CREATE TABLE favorite (content_id INTEGER NOT NULL, user_id TEXT, state INTEGER);");
        paramSQLiteDatabase.execSQL("CREATE TABLE notification (id INTEGER NOT NULL, user_id INTEGER DEFAULT 0, subject TEXT DEFAULT '', body TEXT DEFAULT '', type INTEGER DEFAULT 0, status_read INTEGER DEFAULT 0, status_notify INTEGER DEFAULT 0, create_date TEXT DEFAULT '', big_pic_url TEXT DEFAULT '');");
        // MEDIUMTEXT is not a SQLite type, but because the name contains TEXT, SQLite gives url
        // TEXT affinity.
        paramSQLiteDatabase.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,product_id INTEGER NOT NULL,content_id INTEGER NOT NULL,format_id INTEGER NOT NULL,user_id TEXT, title TEXT DEFAULT '',sub_title TEXT DEFAULT '',size INTEGER DEFAULT 0,status INTEGER DEFAULT 0,path TEXT NOT NULL,cover_link TEXT,attributes TEXT DEFAULT '',url MEDIUMTEXT DEFAULT '');");
        paramSQLiteDatabase.execSQL("CREATE TABLE error (user_id TEXT, category TEXT NOT NULL, message TEXT NOT NULL);");
        paramSQLiteDatabase.execSQL("CREATE TABLE news (id TEXT NOT NULL, status INTEGER DEFAULT 0, creation_time TEXT NOT NULL);");
        //http cache
        paramSQLiteDatabase.execSQL("CREATE TABLE request_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, etag TEXT NOT NULL, request_url TEXT NOT NULL, cache_date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);");
        // After any update of a row, the trigger resets cache_date to the current time, so
        // cache_date records the last change rather than the insert. The trigger's own UPDATE does
        // not fire it again, because SQLite has recursive triggers off by default.
        paramSQLiteDatabase.execSQL("CREATE  TRIGGER update_time_trigger AFTER UPDATE ON request_cache FOR EACH ROW  BEGIN UPDATE  request_cache SET cache_date = CURRENT_TIMESTAMP WHERE _id = old._id; END");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int paramInt2)
    {


        if (oldVersion < 22)
            paramSQLiteDatabase.execSQL("CREATE TABLE library_category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '', product_list_id TEXT DEFAULT '', product_list_abn TEXT DEFAULT '');");
        // Dropping and recreating annotation and bookmark discards their rows and gives them their
        // current columns. That is why the later bookmark and annotation ALTER steps run only when
        // oldVersion >= 23; adding a column twice would throw.
        if (oldVersion < 23)
        {
            paramSQLiteDatabase.execSQL("ALTER TABLE product ADD COLUMN hash_code TEXT DEFAULT ''");
            paramSQLiteDatabase.execSQL("DROP TABLE annotation");
            paramSQLiteDatabase.execSQL("DROP TABLE bookmark");
            paramSQLiteDatabase.execSQL("CREATE TABLE annotation (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER NOT NULL, hash_code TEXT DEFAULT '', user_id TEXT, type INTEGER DEFAULT -1, page INTEGER NOT NULL, annot_start INTEGER NOT NULL, annot_end INTEGER NOT NULL, annot_text TEXT NOT NULL, sentence INTEGER NOT NULL, selection_text TEXT NOT NULL, state INTEGER, action TEXT DEFAULT '', version INTEGER DEFAULT 0);");
            paramSQLiteDatabase.execSQL("CREATE INDEX annot_product_id ON annotation (product_id)");
            paramSQLiteDatabase.execSQL("CREATE TABLE bookmark (product_id INTEGER NOT NULL, hash_code TEXT DEFAULT '', user_id TEXT, page INTEGER NOT NULL, content TEXT NOT NULL, audio_position INTEGER, audio_length INTEGER, state INTEGER,action TEXT DEFAULT '', version INTEGER DEFAULT 0);");
        }
        if (oldVersion < 25)
        {
            try
            {
                // Creating the unique index throws SQLException when existing rows already share a
                // (user_id, abn) pair; the catch then deletes every product row and creates the
                // index on the empty table.
                paramSQLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_product_user ON product (user_id ASC, abn ASC)");
            }
            catch (SQLException localSQLException)
            {
                paramSQLiteDatabase.execSQL("delete from product");
                paramSQLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_product_user ON product (user_id ASC, abn ASC)");
            }
        }
        // Limited to stored versions 22 to 25. Each product key is read as hex, turned into bytes,
        // encrypted with the device key, and written back to the same row.
        if (oldVersion > 21 && oldVersion < 26)
        {
            String[] arrayOfString = { "_id", "user_id", "key" };
            Cursor cursor;
            cursor = paramSQLiteDatabase.query("product", arrayOfString, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                String str2 = EncryptionUtils.encryptAesWithDeviceKey(AppUtils.hexToBytes(cursor.getString(2)));
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("key", str2);
                // The row is matched on _id and user_id together, because the product schema does
                // not make _id unique by itself.
                String str3 = "_id=" + cursor.getString(0) + " AND " + "user_id" + "='" + cursor.getString(1) + "'";
                paramSQLiteDatabase.update("product", localContentValues, str3, null);
            }
            cursor.close();
        }
        if ((oldVersion < 28) && (paramSQLiteDatabase != null) && (paramSQLiteDatabase.isOpen()))
        {
            // Looks up sqlite_master for a table named temp_download; COUNT(*) returns a single
            // row, and a count above zero means the table exists and is renamed to download.
            Cursor cursor = paramSQLiteDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", "temp_download" });
            if (cursor.moveToFirst())
            {
                int i = cursor.getInt(0);
                cursor.close();
                if (i > 0)
                    paramSQLiteDatabase.execSQL("ALTER TABLE temp_download RENAME TO download");
            }
        }
        if (oldVersion < 29)
        {
            // Recreating notification discards its rows and adds every current column. This is why
            // the status_notify and user_id ALTERs below require oldVersion >= 29.
            paramSQLiteDatabase.execSQL("DROP TABLE notification");
            paramSQLiteDatabase.execSQL("CREATE TABLE notification (id INTEGER NOT NULL, user_id INTEGER DEFAULT 0, subject TEXT DEFAULT '', body TEXT DEFAULT '', type INTEGER DEFAULT 0, status_read INTEGER DEFAULT 0, status_notify INTEGER DEFAULT 0, create_date TEXT DEFAULT '', big_pic_url TEXT DEFAULT '');");
        }
        if (oldVersion < 30)
            paramSQLiteDatabase.execSQL("ALTER TABLE product ADD COLUMN last_audio_time INTEGER DEFAULT 0");
        // Only databases from 29 upward kept a notification table without status_notify; older
        // ones received it through the rebuild above.
        if (oldVersion >= 29 && oldVersion < 31)
            paramSQLiteDatabase.execSQL("ALTER TABLE notification ADD COLUMN status_notify INTEGER DEFAULT 0");
        if (oldVersion >= 29 && oldVersion < 32)
            paramSQLiteDatabase.execSQL("ALTER TABLE notification ADD COLUMN user_id INTEGER DEFAULT 0");
        if (oldVersion < 33)
            paramSQLiteDatabase.execSQL("ALTER TABLE product ADD COLUMN activation_type INTEGER DEFAULT 0");
        if (oldVersion < 34)
            paramSQLiteDatabase.execSQL("ALTER TABLE download ADD COLUMN cover_link TEXT");
        if (oldVersion < 35)
        {
            // Rebuilds notification through tmp. The copy is by column name, so tmp must have
            // these eight columns; big_pic_url takes its default.
            paramSQLiteDatabase.execSQL("ALTER TABLE notification RENAME TO tmp");
            paramSQLiteDatabase.execSQL("CREATE TABLE notification (id INTEGER NOT NULL, user_id INTEGER DEFAULT 0, subject TEXT DEFAULT '', body TEXT DEFAULT '', type INTEGER DEFAULT 0, status_read INTEGER DEFAULT 0, status_notify INTEGER DEFAULT 0, create_date TEXT DEFAULT '', big_pic_url TEXT DEFAULT '');");
            // Trace for oldVersion 30: the <31 step adds status_notify and the <32 step adds
            // user_id, so tmp holds all eight copied columns. For oldVersion below 29, the table
            // rebuilt at the <29 step already has them.
            paramSQLiteDatabase.execSQL("Insert Into notification (id, user_id, subject, body, type, status_read, status_notify, create_date) select id, user_id, subject, body, type, status_read, status_notify, create_date from tmp");
            paramSQLiteDatabase.execSQL("DROP TABLE tmp");
        }
        if (oldVersion < 36)
        {
            // URL Cache
            paramSQLiteDatabase.execSQL("CREATE TABLE request_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, etag TEXT NOT NULL, request_url TEXT NOT NULL, cache_date TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);");
            // Creates the same table and trigger as onCreate, so the update timestamp works the
            // same way on upgraded databases.
            paramSQLiteDatabase.execSQL("CREATE  TRIGGER update_time_trigger AFTER UPDATE ON request_cache FOR EACH ROW  BEGIN UPDATE  request_cache SET cache_date = CURRENT_TIMESTAMP WHERE _id = old._id; END");
        }
        if (oldVersion < 37)
            paramSQLiteDatabase.execSQL("ALTER TABLE content ADD COLUMN description TEXT");
        // Bookmark tables recreated by the <23 step already include audio_position; only versions
        // 23 to 37 need the ALTER.
        if (oldVersion >= 23 && oldVersion < 38)
            paramSQLiteDatabase.execSQL("ALTER TABLE bookmark ADD COLUMN audio_position INTEGER");
        // Below 35 the notification rebuild already created big_pic_url, so only versions 35 to 38
        // need it added.
        if (oldVersion >= 35 && oldVersion < 39)
            paramSQLiteDatabase.execSQL("ALTER TABLE notification ADD COLUMN big_pic_url  TEXT DEFAULT ''");
        if (oldVersion < 40)
            paramSQLiteDatabase.execSQL("CREATE TABLE favorite (content_id INTEGER NOT NULL, user_id TEXT, state INTEGER);");
        if (oldVersion < 41)
            paramSQLiteDatabase.execSQL("ALTER TABLE product ADD COLUMN content_type  INTEGER DEFAULT 1");
        if (oldVersion >= 23 && oldVersion < 44)
        {
            paramSQLiteDatabase.execSQL("ALTER TABLE bookmark ADD COLUMN version INTEGER DEFAULT 0");
        }
        if (oldVersion >= 23 && oldVersion < 46)
        {
            paramSQLiteDatabase.execSQL("ALTER TABLE bookmark ADD COLUMN audio_length INTEGER DEFAULT 0");
            paramSQLiteDatabase.execSQL("ALTER TABLE annotation ADD COLUMN version INTEGER DEFAULT 0");
        }
        if (oldVersion < 47)
        {
            paramSQLiteDatabase.execSQL("ALTER TABLE product ADD COLUMN sub_title TEXT DEFAULT ''");
            paramSQLiteDatabase.execSQL("ALTER TABLE product ADD COLUMN author TEXT DEFAULT ''");
            paramSQLiteDatabase.execSQL("ALTER TABLE download ADD COLUMN sub_title TEXT DEFAULT ''");
            
        }
        // The two branches are exclusive: below 48 the table is created whole, while exactly 48
        // adds eleven columns to an existing online_product. content_id and format_id are added
        // without NOT NULL, because SQLite rejects ADD COLUMN NOT NULL unless the column has a
        // non-null default.
        if (oldVersion < 48)
        {
            paramSQLiteDatabase.execSQL("CREATE TABLE online_product (_id INTEGER NOT NULL, name TEXT DEFAULT '', sub_title TEXT DEFAULT '', author TEXT DEFAULT '', content_id INTEGER NOT NULL, content_type INTEGER DEFAULT 1, format_id INTEGER NOT NULL, user_id TEXT, abn INTEGER DEFAULT 0, key TEXT DEFAULT '', path TEXT DEFAULT '', last_page INTEGER DEFAULT 0, last_sentence INTEGER DEFAULT 0, last_audio_time INTEGER DEFAULT 0, last_read_date TEXT DEFAULT '', create_date TEXT DEFAULT '', attributes TEXT DEFAULT '', hash_code TEXT DEFAULT '' ,activation_type INTEGER DEFAULT 0);");
            paramSQLiteDatabase.execSQL("CREATE UNIQUE INDEX unique_product_path ON online_product (user_id ASC, path ASC)");        	
        }
        else if (oldVersion == 48)
        {
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN name TEXT DEFAULT ''");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN author TEXT DEFAULT ''");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN sub_title TEXT DEFAULT ''");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN content_id INTEGER");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN content_type INTEGER DEFAULT 1 ");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN format_id INTEGER");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN abn INTEGER DEFAULT 0");	
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN attributes TEXT DEFAULT ''");
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN hash_code TEXT DEFAULT ''");
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN activation_type INTEGER DEFAULT 0");              
        	paramSQLiteDatabase.execSQL("ALTER TABLE online_product ADD COLUMN key TEXT DEFAULT ''");        	
        }
        if (oldVersion < 51)
        {
            // Rebuilds download with the current definition, including the AUTOINCREMENT _id. The
            // copy is by column name, so the old table must have these 13 columns.
            paramSQLiteDatabase.execSQL("CREATE TABLE download1 (_id INTEGER PRIMARY KEY AUTOINCREMENT,product_id INTEGER NOT NULL,content_id INTEGER NOT NULL,format_id INTEGER NOT NULL,user_id TEXT, title TEXT DEFAULT '',sub_title TEXT DEFAULT '',size INTEGER DEFAULT 0,status INTEGER DEFAULT 0,path TEXT NOT NULL,cover_link TEXT,attributes TEXT DEFAULT '',url MEDIUMTEXT DEFAULT '');");
            // _id values are copied explicitly, so existing downloads keep their ids across the
            // rebuild.
            paramSQLiteDatabase.execSQL("INSERT INTO download1 (_id,product_id,content_id,format_id,user_id,title,sub_title,size,status,path,cover_link,attributes,url) SELECT _id,product_id,content_id,format_id,user_id,title,sub_title,size,status,path,cover_link,attributes,url FROM download"); 
            paramSQLiteDatabase.execSQL("DROP TABLE download");
            // The rename happens after the drop because the name download must be free first.
            paramSQLiteDatabase.execSQL("ALTER TABLE download1 RENAME TO download");
        }        
    }
}
