/*
 * Stores shopping-list entries in one SQLite table and converts its rows to and from Shop objects.
 * Callers share one helper through getInstance, which builds it on first use. SQLiteOpenHelper
 * then runs onCreate for a new database file, or onUpgrade when DATABASE_VERSION rises. getShop
 * reads through getReadableDatabase, while the writes and the full-table scans use
 * getWritableDatabase. Each record method catches and prints its own exceptions, so failures show
 * up only as null, zero, a short or empty list, or a skipped write.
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

public class ShopListDBHelper extends SQLiteOpenHelper {

    //this a class for using a singleton pattern
    private static ShopListDBHelper _instance;

    public  static ShopListDBHelper getInstance(Context context){
        // The first context passed wins, and later calls return the same helper while ignoring
        // their context argument.
        if(_instance == null){
            _instance = new ShopListDBHelper(context);
        }

        return _instance;
    }




    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "shopListDB";
    // shopList table name
    private static final String TABLE_SHOP_LIST = "shopList";

    // shopList Table Columns names
    private static final String KEY_ID = "id";

    /**
     * Per-entry ordering position, separate from the autoincrement id; the trailing underscore
     * keeps the column name apart from the SQL keyword INDEX.
     */
    private static final String KEY_INDEX = "index_";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ISCHECKED = "ischecked";
    private static final String KEY_ISFAVORITE = "isfavorite";

    private static final String TAG = "ShopListDBHelper";

    /**
     * The column order here fixes the cursor positions 0 to 4 that getShop reads by number, so
     * reordering this array breaks that mapping.
     */
    private static final String[] COLUMNS = {KEY_ID,KEY_INDEX,KEY_TITLE,KEY_ISCHECKED,KEY_ISFAVORITE};





    public ShopListDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }





    /**
     * Runs only when the database file does not exist yet. Title has no UNIQUE constraint, so
     * titles stay unique only through the lookup in addShop.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL statement to create shop table

        String CREATE_SHOP_LIST_TABLE =
                "CREATE TABLE " + TABLE_SHOP_LIST + " ( " +

                        // define a primary key
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_INDEX + " INTEGER, " +
                        KEY_TITLE + " TEXT, "+
                        KEY_ISCHECKED + " INTEGER, " +
                        KEY_ISFAVORITE + " INTEGER "
                        + ");";


        //create shop table
        db.execSQL(CREATE_SHOP_LIST_TABLE);
    }



    /**
     * Any version bump discards every stored entry, because the table is dropped and rebuilt empty
     * rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        //drop the old table
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOP_LIST);


        //create the fresh tables
        this.onCreate(db);
    }




    /**
     * this section is managing "shop" records
     * */


    public void addShop(Shop shop) {
        try {
            Log.i(TAG, "addItem: shop: " + shop.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }


        try {
            // Titles act as the natural key, so a shop whose title already exists is not inserted
            // again: adding "Milk" twice leaves one row. If the lookup itself fails it returns
            // null, and the insert still goes ahead.
            Shop existShop = getShop(shop.getTitle());
            if(existShop == null) {

                ContentValues values = new ContentValues();

                values.put(KEY_INDEX, shop.getIndex());
                values.put(KEY_TITLE, shop.getTitle());
                values.put(KEY_ISCHECKED, shop.isChecked());
                values.put(KEY_ISFAVORITE, shop.isFavorite());



                //add shop record to table
                long result = getWritableDatabase().insert(TABLE_SHOP_LIST, null, values);
                // insert returns the new row id, or -1 when SQLite rejects the row.
                Log.i(TAG, "addShop: result:" + result);
            }
            else{
                //already exist in table
                Log.i(TAG, "addShop: already exist in table!");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the row by title and rewrites all four data columns, so a new title cannot be saved
     * through this method. Returns the number of rows changed, which is 0 when none match or the
     * update fails.
     */
    public int updateShopOrder(Shop shop) {
        try {
            Log.i(TAG, "updateShop: shop: " + shop.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int result = 0;
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_INDEX, shop.getIndex());
            values.put(KEY_TITLE, shop.getTitle());
            values.put(KEY_ISCHECKED, shop.isChecked());
            values.put(KEY_ISFAVORITE, shop.isFavorite());

            //update
            result = getWritableDatabase().update(TABLE_SHOP_LIST, values, KEY_TITLE + " = ?",new String[]{String.valueOf(shop.getTitle())});
            Log.i(TAG, "updateShop: result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds the row by index instead of title, so the title can change while the index stays
     * fixed. Returns the count of rows changed, or 0 on no match or failure.
     */
    public int updateShopName(Shop shop) {
        try {
            Log.i(TAG, "updateShopName: shop: " + shop.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        int result = 0;
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_INDEX, shop.getIndex());
            values.put(KEY_TITLE, shop.getTitle());
            values.put(KEY_ISCHECKED, shop.isChecked());
            values.put(KEY_ISFAVORITE, shop.isFavorite());

            //update
            result = getWritableDatabase().update(TABLE_SHOP_LIST, values, KEY_INDEX + " = ?",new String[]{String.valueOf(shop.getIndex())});
            Log.i(TAG, "updateShop: result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteShop(String title) {
        Log.i(TAG, "deleteShop: title: " + title);

        try{
            // Removes every row whose title matches exactly; an unknown title deletes nothing and
            // only logs 0.
            int result = getWritableDatabase().delete(TABLE_SHOP_LIST,KEY_TITLE + " = ?", new String[]{title});
            Log.i(TAG, "deleteShop: result: " + result);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns the first row with an exactly matching title, or null when none exists or the query
     * fails.
     */
    public Shop getShop(String title) {
        Log.i(TAG, "getShop: title: " + title);

        Cursor cursor = null;
        Shop shop = null;

        try {

            //get the shop matched the specific title
            cursor =  getReadableDatabase().query(TABLE_SHOP_LIST, COLUMNS,
                    " "+KEY_TITLE+" = ?",
                    new String[] {title},
                    null,  //groupBy
                    null,  //having
                    null,  //order by
                    null   //limit
            );


            if(cursor != null && cursor.getCount() > 0){

                // Only the first row is read, so if duplicate titles exist the others are ignored.
                cursor.moveToFirst();


                //re-initialize
                shop = new Shop();

                //assign all values from cursor
                shop.setId(Integer.parseInt(cursor.getString(0)));
                // Values are read as strings and parsed; a parse failure is caught below after
                // shop was created, so a partly filled Shop is returned.
                shop.setIndex(Integer.parseInt(cursor.getString(1)));
                shop.setTitle(cursor.getString(2));
                shop.setChecked(Integer.parseInt(cursor.getString(3)));
                shop.setFavorite(Integer.parseInt(cursor.getString(4)));
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return shop;
    }


    /**
     * Returns every row sorted by ascending index, so list order follows the stored positions. An
     * empty table gives an empty list, and a failure partway keeps the rows read so far.
     */
    public List<Shop> getAllShopList() {

        List<Shop> shopList = new LinkedList<Shop>();
        Cursor cursor = null;
        try {

            // build query
            String query = "SELECT  * FROM " + TABLE_SHOP_LIST + " ORDER BY " + KEY_INDEX + " ASC";

            // execute query
            cursor = getWritableDatabase().rawQuery(query, null);


            // go over each row, build shop and add it to list
            Shop shop = null;
            // moveToFirst is false on an empty result, which skips the do-while so it never reads
            // a row that isn't there.
            if (cursor.moveToFirst()) {
                do {
                    shop = new Shop();

                    shop.setId(Integer.parseInt(cursor.getString(0)));
                    shop.setIndex(Integer.parseInt(cursor.getString(1)));
                    shop.setTitle(cursor.getString(2));
                    shop.setChecked(Integer.parseInt(cursor.getString(3)));
                    shop.setFavorite(Integer.parseInt(cursor.getString(4)));


                    shopList.add(shop);
                } while (cursor.moveToNext());
            }

        }
        catch (Exception ee){
            ee.printStackTrace();
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }

        Log.i(TAG, "getAllShopList: shopList: " + shopList);

        return shopList;


    }

    /**
     * Scans all rows and keeps the largest index, so the id ordering has no effect on the result.
     * For example, indexes 3, 7, 5 give 7, while an empty table or all indexes at or below 0 give
     * 0.
     */
    public int getLastIndex() {

        int result = 0;
        Cursor cursor = null;

        try {

            // build query
            String query = "SELECT  * FROM " + TABLE_SHOP_LIST + " ORDER BY " + KEY_ID + " ASC";

            // execute query
            cursor = getWritableDatabase().rawQuery(query, null);


            int index = 0;
            // go over each row and keep the highest index
            if (cursor.moveToFirst()) {
                do {

                    index = Integer.parseInt(cursor.getString(1));
                    Log.i(TAG, "getLastIndex: cursorIndex: " + index + ", index: " + result);

                    if(index > result){
                        result = index;
                    }
                }
                while (cursor.moveToNext());
            }

        }
        catch (Exception ee){
            ee.printStackTrace();
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }

        Log.i(TAG, "getLastIndex: index: " + result);
        return result;
    }

}
