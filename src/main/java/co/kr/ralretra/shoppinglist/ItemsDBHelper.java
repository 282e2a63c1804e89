/*
 * Stores shopping list items in a single SQLite table, items. Each row has an ordering index_, a
 * title, checked and favorite flags stored as 0 or 1, and a shop name. One shared helper from
 * getInstance serves the adapter, which looks rows up by title and shop name, inserts new ones
 * with an index taken from getLastIndex, and rewrites them by title and shop or by index_. Reads
 * rebuild Item objects by column position in COLUMNS order. Most failures are printed and turned
 * into null, an empty list, 0 or no change rather than thrown.
 */
package co.kr.ralretra.shoppinglist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class ItemsDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "ItemsDBHelper";

    /**
     * Created on first use by getInstance and kept in this static field from then on.
     */
    private static ItemsDBHelper instance;

    // Database Version
    public static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "itemDB";
    // Items table name
    private static final String TABLE_ITEMS = "items";
    // Items Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Position used for list order; the adapter gives each new row the largest existing value plus
     * one.
     */
    private static final String KEY_INDEX = "index_";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ISCHECKED = "ischecked"; // 0 : unchecked, 1 : checked
    private static final String KEY_ISFAVORITE = "isfavorite"; // 0 : unfavorite, 1 : favorite
    private static final String KEY_SHOPNAME = "shopname";
    /**
     * Order matters: getItem and getAllItems read columns 0 to 5 by position, in exactly this
     * order.
     */
    private static final String[] COLUMNS = { KEY_ID, KEY_INDEX, KEY_TITLE, KEY_ISCHECKED, KEY_ISFAVORITE, KEY_SHOPNAME };

    /**
     * Later calls return the helper built with the first caller's context and ignore the context
     * passed in.
     */
    public static ItemsDBHelper getInstance(Context context){
        if (instance == null){
            instance = new ItemsDBHelper(context);
        }
        return instance;
    }


    public ItemsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this method again after altering the table without
        // failing on the existing table.
        String CREATE_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS items ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "index_ INTEGER, " +
                "title TEXT, " +
                "ischecked INTEGER, " +
                "isfavorite INTEGER, " +
                "shopname TEXT " +
                ");";

        // create item table
        db.execSQL(CREATE_ITEM_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: oldVersion: "+oldVersion+", newVersion: "+newVersion);
        // Only an exact upgrade from 1 to 2 adds the column. Existing rows get 'My list' as their
        // shop name, so queries by shop still find them.
        if (oldVersion == 1 && newVersion == 2) { // added a new field KEY_SHOPNAME
            Log.i(TAG, "onUpgrade: >>> adding KEY_SHOPNAME ");
            db.execSQL("ALTER TABLE items ADD COLUMN shopname TEXT DEFAULT 'My list' ");
        }

        // create the table if it is missing
        this.onCreate(db);
    }

    //---------------------------------------------------------------------

    public void addItem(Item item){
        // Inserts only when no row has this title and shop, repeating the adapter's check. insert
        // returns the new row id, or -1 on failure, and the result is only logged.
        Log.i(TAG, "addItem: item: "+item);
        try {
            Item existItem = getItem(item.getTitle(), item.getShopName());
            if (existItem == null){
                ContentValues values = new ContentValues();
                values.put(KEY_INDEX, item.getIndex());
                values.put(KEY_TITLE, item.getTitle());
                values.put(KEY_ISCHECKED, item.isChecked());
                values.put(KEY_ISFAVORITE, item.isFavorite());
                values.put(KEY_SHOPNAME, item.getShopName());

                long result = -1;
                SQLiteDatabase db = this.getWritableDatabase();
                result = db.insert(TABLE_ITEMS, null, values);
                Log.i(TAG, "addItem: result:"+result);
            } else {
                Log.i(TAG, "addItem: already exist in table!");
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Matches on title and shop name, so it can change a row's flags and index_ but not its title
     * or shop. Returns the number of rows changed: 0 when none match or on error.
     */
    public int updateItem(Item item){
        Log.i(TAG, "updateItem: item: "+item.toString());
        int result = 0;
        try {

            ContentValues values = new ContentValues();
            values.put(KEY_INDEX, item.getIndex());
            values.put(KEY_TITLE, item.getTitle());
            values.put(KEY_ISCHECKED, item.isChecked());
            values.put(KEY_ISFAVORITE, item.isFavorite());
            values.put(KEY_SHOPNAME, item.getShopName());

            SQLiteDatabase db = this.getWritableDatabase();

            result = db.update(TABLE_ITEMS, //table
                    values, // column/value
                    " title = ? AND shopname = ?", // selections
                    new String[] { String.valueOf(item.getTitle()), String.valueOf(item.getShopName()) }); //selection args

            Log.i(TAG, "updateItem: result: "+result);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Matches on index_ so that the title can be rewritten. The adapter's rename calls this after
     * setting the new title on the item.
     */
    public int updateItemName(Item item){
        Log.i(TAG, "updateItem: item: "+item.toString());
        int result = 0;
        try {

            ContentValues values = new ContentValues();
            values.put(KEY_INDEX, item.getIndex());
            values.put(KEY_TITLE, item.getTitle());
            values.put(KEY_ISCHECKED, item.isChecked());
            values.put(KEY_ISFAVORITE, item.isFavorite());
            values.put(KEY_SHOPNAME, item.getShopName());

            SQLiteDatabase db = this.getWritableDatabase();

            result = db.update(TABLE_ITEMS, //table
                    values, // column/value
                    " index_ = ?", // selections
                    new String[] { String.valueOf(item.getIndex()) }); //selection args

            Log.i(TAG, "updateItem: result: "+result);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Same match on index_, so the shop name can change; a title-and-shop match would miss the row
     * once the shop differs.
     */
    public int updateItemShopName(Item item){
        Log.i(TAG, "updateItem: item: "+item.toString());
        int result = 0;
        try {

            ContentValues values = new ContentValues();
            values.put(KEY_INDEX, item.getIndex());
            values.put(KEY_TITLE, item.getTitle());
            values.put(KEY_ISCHECKED, item.isChecked());
            values.put(KEY_ISFAVORITE, item.isFavorite());
            values.put(KEY_SHOPNAME, item.getShopName());

            SQLiteDatabase db = this.getWritableDatabase();

            result = db.update(TABLE_ITEMS, //table
                    values, // column/value
                    "index_ = ?", // selections
                    new String[] { String.valueOf(item.getIndex()) }); //selection args

            Log.i(TAG, "updateItem: result: "+result);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Deletes every row with this title and shop name, not just one.
     */
    public void deleteItem(String title, String shopName){
        Log.i(TAG, "deleteItem: title: "+title);
        try{

            SQLiteDatabase db = this.getWritableDatabase();

            int result = db.delete(TABLE_ITEMS, //table name
                    "title = ? AND shopname = ?",  // selections
                    new String[] { title, shopName }); //selections args

            Log.i(TAG, "deleteItem: result: "+result);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null when no row matches or when the query itself fails. If several rows match, only
     * the first one is read.
     */
    public Item getItem(String title, String shopName) {

        Cursor cursor = null;
        Item item = null;

        try {

            Log.i(TAG, "getItem: title: "+title);

            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query(TABLE_ITEMS, // a. table
                    COLUMNS, // b. column names
                    " title = ? AND shopname = ?", // c. selections
                    new String[]{title, shopName}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();

                item = new Item();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setIndex(Integer.parseInt(cursor.getString(1)));
                item.setTitle(cursor.getString(2));
                item.setChecked(Integer.parseInt(cursor.getString(3)));
                item.setFavorite(Integer.parseInt(cursor.getString(4)));
                item.setShopName(cursor.getString(5));
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // close the cursor
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Returns one shop's rows sorted by index_ ascending, which is the order the adapter shows.
     * The list is empty when nothing matches; on an error, rows read before it are kept.
     */
    public List<Item> getAllItems(String shopName){
        List<Item> items = new LinkedList<>();

        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query(TABLE_ITEMS, // a. table
                    COLUMNS, // b. column names
                    " shopname = ?", // c. selections
                    new String[]{shopName}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    "index_ ASC", // g. order by
                    null); // h. limit

            // moveToFirst returns false on an empty result, so no Item is built.
            if (cursor.moveToFirst()){
                do {
                    Item item = new Item();
                    item.setId(Integer.parseInt(cursor.getString(0)));
                    item.setIndex(Integer.parseInt(cursor.getString(1)));
                    item.setTitle(cursor.getString(2));
                    item.setChecked(Integer.parseInt(cursor.getString(3)));
                    item.setFavorite(Integer.parseInt(cursor.getString(4)));
                    item.setShopName(cursor.getString(5));
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // close the cursor
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "getAllItems: items: "+items);
        return items;
    }

    /**
     * Scans every row across all shops for the largest index_ and returns 0 for an empty table.
     * Stored values 3, 7 and 5 give 7, so the next item gets 8. The ORDER BY id does not affect
     * the result, since the maximum is compared row by row.
     */
    public int getLastIndex(){
        int index = 0;
        Cursor cursor = null;

        try {

            String query = "SELECT  * FROM " + TABLE_ITEMS + " ORDER BY id ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()){
                do {

                    // Column 1 is index_ because SELECT * returns columns in table order, which
                    // matches the CREATE statement; the upgrade appends shopname last.
                    int cursorIndex = Integer.parseInt(cursor.getString(1));
                    Log.i(TAG, "getLastIndex: cursorIndex: "+cursorIndex+", index: "+index);
                    if (cursorIndex > index){
                        index = cursorIndex;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // close the cursor
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "getLastIndex: index: "+index);
        return index;

    }

}
