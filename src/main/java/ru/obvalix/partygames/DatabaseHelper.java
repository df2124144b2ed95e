/*
 * Stores fant packs and their fants in a local SQLite database and hands them out one at a time,
 * least shown first. When the database is first created, both tables are built and seeded from two
 * JSON asset files, with one pack row and one row per fant. Pack rows are read into FantPack
 * objects by column name and written back whole by updateFantPackSetting. getRandomFant picks a
 * random fant among those of a pack with the lowest show counter and increments it, so a fant is
 * not repeated while any fant of that pack has been shown fewer times. addNewFant uses it to give
 * custom fants that lowest counter.
 */
package ru.obvalix.partygames;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvalix.partygames.objects.Fant;
import ru.obvalix.partygames.objects.FantPack;

public class DatabaseHelper extends SQLiteOpenHelper implements BaseColumns {

    /**
     * tb_fants holds one row per fant keyed by _id; tb_packs holds one row per pack, and fants are
     * tied to a pack by fant_pack_id matching pack_id, not the pack's _id.
     */
    private static final String TABLE_FANTS = "tb_fants";
    private static final String TABLE_PACKAGES = "tb_packs";

    private static final String COL_FANT_PACK_ID = "fant_pack_id";
    private static final String COL_FANT_TYPE = "fant_type";
    private static final String COL_FANT_COUNT_SHOW = "fant_count_show";
    private static final String COL_FANT_DESC = "fant_desc";

    private static final String COL_PACKAGE_ID = "pack_id";
    private static final String COL_PACKAGE_TITLE = "pack_title";
    private static final String COL_PACKAGE_DESCRIPTION = "pack_description";
    private static final String COL_PACKAGE_COUNT_FANTS = "pack_count_fants";
    private static final String COL_PACKAGE_RATE = "pack_rate";
    private static final String COL_PACKAGE_AUTHOR = "pack_author";
    private static final String COL_PACKAGE_PRICE = "pack_price";
    private static final String COL_PACKAGE_PURCHASE_ID = "pack_purchase_id";
    private static final String COL_PACKAGE_MIN_PLAYERS = "pack_min_players";
    private static final String COL_PACKAGE_MAX_PLAYERS = "pack_max_players";
    private static final String COL_PACKAGE_IS_NEW = "pack_is_new";
    private static final String COL_PACKAGE_IS_PURCHASED = "pack_is_purchased";
    private static final String COL_PACKAGE_IS_CUSTOM_INCLUDE = "pack_is_custom_include";
    private static final String COL_PACKAGE_IS_FREE = "pack_is_free";
    private static final String COL_PACKAGE_ACCESS_RATE = "pack_access_rate";
    private static final String COL_PACKAGE_BEST_FEEDBACK = "pack_best_feedback";

    /**
     * The type column is written only by addNewFant; seeded rows leave it NULL, so they never
     * match a type filter.
     */
    private static final String CREATE_TABLE_FANTS = "create table tb_fants (" +
            "_id integer primary key autoincrement, " +
            COL_FANT_PACK_ID + " integer, " +
            COL_FANT_TYPE + " integer, " +
            COL_FANT_DESC + " text, " +
            COL_FANT_COUNT_SHOW + " integer);";

    private static final String DROP_TABLE_FANTS = "DROP TABLE IF EXISTS " + TABLE_FANTS + ";";

    /**
     * Count, rate, price and player limits are declared text; numbers put into them are stored as
     * text by SQLite and converted back when read with getInt or getDouble.
     */
    private static final String CREATE_TABLE_PACKAGES = "create table tb_packs (" +
            "_id integer primary key autoincrement, " +
            COL_PACKAGE_ID + " integer, " +
            COL_PACKAGE_TITLE + " text, " +
            COL_PACKAGE_DESCRIPTION + " text, " +
            COL_PACKAGE_COUNT_FANTS + " text, " +
            COL_PACKAGE_RATE + " text, " +
            COL_PACKAGE_AUTHOR + " text, " +
            COL_PACKAGE_PRICE + " text, " +
            COL_PACKAGE_PURCHASE_ID + " text, " +
            COL_PACKAGE_MIN_PLAYERS + " text, " +
            COL_PACKAGE_MAX_PLAYERS + " text, " +
            COL_PACKAGE_IS_NEW + " integer, " +
            COL_PACKAGE_IS_PURCHASED + " integer, " +
            COL_PACKAGE_IS_CUSTOM_INCLUDE + " integer, " +
            COL_PACKAGE_IS_FREE + " integer, " +
            COL_PACKAGE_ACCESS_RATE + " integer, " +
            COL_PACKAGE_BEST_FEEDBACK + " text);";

    private static final String DROP_TABLE_PACKAGES = "DROP TABLE IF EXISTS " + TABLE_PACKAGES + ";";

    private Context context;
    /**
     * Shared instance, created on the first getInstance call and kept from then on.
     */
    private static DatabaseHelper mInstance = null;

    public static DatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            // The application context is stored, so the shared helper does not hold on to the
            // calling activity.
            mInstance = new DatabaseHelper(ctx.getApplicationContext(), "ruedp_party_fants.db", null, 3);
        }
        return mInstance;
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Needed by addPack to open asset files while onCreate runs.
        this.context = context;
    }

    /**
     * Runs when the database file is first created on open; the packs table is created before
     * addPack inserts into it, and seeding happens in the same call, so a fresh database starts
     * with both packs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_PACKAGES);
        db.execSQL(CREATE_TABLE_FANTS);
        addPack(db, "for_many_players.fant");
        addPack(db, "for_two_players.fant");

    }

    /**
     * Parses one pack asset into a FantPack, inserts it as one pack row, then inserts one fant row
     * per entry of its fants array. Purchase id is always an empty string and access rate 0,
     * whatever the file holds. A JSONException, such as one from a missing key, stops the import
     * at that point without reaching the caller; rows already inserted stay.
     */
    private void addPack(SQLiteDatabase db, String fileName) {

        try {

            JSONObject objectPack = new JSONObject(loadJSONFromAsset(context, fileName));
            FantPack fantPack = new FantPack();
            fantPack.setPackId(objectPack.getInt("pack_id"));
            fantPack.setTitle(objectPack.getString("title"));
            fantPack.setDescription(objectPack.getString("description"));
            fantPack.setCountFants(objectPack.getString("count_fants"));
            fantPack.setRate(objectPack.getDouble("rate"));
            fantPack.setAuthorName(objectPack.getString("author_name"));
            fantPack.setPrice(objectPack.getString("price"));
            fantPack.setMinPlayers(objectPack.getInt("min_players"));
            fantPack.setMaxPlayers(objectPack.getInt("max_players"));
            fantPack.setNew(objectPack.getBoolean("isNew"));
            fantPack.setPurchased(objectPack.getBoolean("isPurchased"));
            fantPack.setPurchaseId("");
            fantPack.setAccessRate(0);
            fantPack.setBestFeedback(objectPack.getString("best_feedback"));
            fantPack.setFree(objectPack.getBoolean("isFree"));

            ContentValues valuesFantPack = new ContentValues();
            valuesFantPack.put(COL_PACKAGE_ID, fantPack.getPackId());
            valuesFantPack.put(COL_PACKAGE_TITLE, fantPack.getTitle());
            valuesFantPack.put(COL_PACKAGE_DESCRIPTION, fantPack.getDescription());
            valuesFantPack.put(COL_PACKAGE_COUNT_FANTS, fantPack.getCountFants());
            valuesFantPack.put(COL_PACKAGE_RATE, fantPack.getRate());
            valuesFantPack.put(COL_PACKAGE_AUTHOR, fantPack.getAuthorName());
            valuesFantPack.put(COL_PACKAGE_PRICE, fantPack.getPrice());
            valuesFantPack.put(COL_PACKAGE_PURCHASE_ID, fantPack.getPurchaseId());
            valuesFantPack.put(COL_PACKAGE_MIN_PLAYERS, fantPack.getMinPlayers());
            valuesFantPack.put(COL_PACKAGE_MAX_PLAYERS, fantPack.getMaxPlayers());
            valuesFantPack.put(COL_PACKAGE_IS_NEW, fantPack.isNew() ? 1 : 0);
            valuesFantPack.put(COL_PACKAGE_IS_FREE, fantPack.isFree() ? 1 : 0);
            valuesFantPack.put(COL_PACKAGE_IS_PURCHASED, fantPack.isPurchased() ? 1 : 0);
            // isCustomInclude is never set above, so the stored flag is whatever a new FantPack
            // starts with.
            valuesFantPack.put(COL_PACKAGE_IS_CUSTOM_INCLUDE, fantPack.isCustomInclude() ? 1 : 0);
            valuesFantPack.put(COL_PACKAGE_ACCESS_RATE, fantPack.getAccessRate());
            valuesFantPack.put(COL_PACKAGE_BEST_FEEDBACK, fantPack.getBestFeedback());
            db.insert(TABLE_PACKAGES, null, valuesFantPack);

            // Each entry's fant string becomes one row tied to this pack's id; the type given to
            // Fant is not written to the row.
            ArrayList<Fant> listFant = new ArrayList<>();

            JSONArray arrayFants = objectPack.getJSONArray("fants");
            for (int j = 0; j < arrayFants.length(); j++) {
                JSONObject objectFant = arrayFants.getJSONObject(j);
                String  fant = objectFant.getString("fant");
               listFant.add(new Fant(fant, Fant.TYPE_STANDARD, fantPack.getPackId()));
            }

            for (int i = 0; i < listFant.size(); i++) {
                Fant fant = listFant.get(i);
                ContentValues valuesFants = new ContentValues();
                valuesFants.put(COL_FANT_DESC, fant.getTextFant());
                valuesFants.put(COL_FANT_COUNT_SHOW, fant.getCountShow());
                valuesFants.put(COL_FANT_PACK_ID, fantPack.getPackId());
                db.insert(TABLE_FANTS, null, valuesFants);
            }

        } catch (JSONException e) {
        }

    }

    /**
     * Reads a whole asset into a string: the buffer is sized from available(), filled by one read
     * and decoded as UTF-8. On IOException it prints the stack trace and returns null, which
     * addPack passes straight to the JSONObject constructor.
     */
    private String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Does nothing, so changing the version number in getInstance leaves existing tables and rows
     * as they are, and onCreate does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every pack row as a FantPack; an empty table gives an empty list, never null.
     */
    public ArrayList<FantPack> getAllPacks() {
        ArrayList<FantPack> listPack = new ArrayList<>();
        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_PACKAGES;
        Cursor cursor = sdb.rawQuery(sql, null);

        // moveToFirst handles the first row and moveToNext the rest; with no rows, neither adds
        // anything.
        if (cursor.moveToFirst()) {

            listPack.add(getFantPackFromCursor(cursor));

            while (cursor.moveToNext()) {

                listPack.add(getFantPackFromCursor(cursor));

            }
        }
        cursor.close();
        return listPack;
    }

    /**
     * Maps the cursor's current row to a FantPack by column name, so the column order of SELECT *
     * does not matter. Flags stored as 1 or 0 become true only for exactly 1.
     */
    private FantPack getFantPackFromCursor(Cursor cursor) {
        FantPack fantPack = new FantPack();
        fantPack.setPackId(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_ID)));
        fantPack.setTitle(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_TITLE)));
        fantPack.setDescription(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_DESCRIPTION)));
        fantPack.setCountFants(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_COUNT_FANTS)));
        fantPack.setRate(cursor.getDouble(cursor.getColumnIndex(COL_PACKAGE_RATE)));
        fantPack.setAuthorName(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_AUTHOR)));
        fantPack.setPrice(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_PRICE)));
        fantPack.setMinPlayers(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_MIN_PLAYERS)));
        fantPack.setMaxPlayers(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_MAX_PLAYERS)));
        fantPack.setNew(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_IS_NEW)) == 1);
        fantPack.setPurchased(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_IS_PURCHASED)) == 1);
        fantPack.setAccessRate(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_ACCESS_RATE)));
        fantPack.setBestFeedback(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_BEST_FEEDBACK)));
        fantPack.setPurchaseId(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_PURCHASE_ID)));
        fantPack.setCustomInclude(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_IS_CUSTOM_INCLUDE)) == 1);
        fantPack.setFree(cursor.getInt(cursor.getColumnIndex(COL_PACKAGE_IS_FREE)) == 1);
        return fantPack;
    }

    /**
     * Returns the first pack row whose pack_id equals packId; if none matches, the result is a
     * blank FantPack rather than null, so a null check cannot detect a missing pack.
     */
    public FantPack getPack(int packId) {
        FantPack fantPack = new FantPack();
        SQLiteDatabase sdb = getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_PACKAGES + " WHERE " + COL_PACKAGE_ID + " = " + packId;
        Cursor cursor = sdb.rawQuery(sql, null);

        if(cursor.moveToFirst()){
            fantPack = getFantPackFromCursor(cursor);
        }
        cursor.close();
        return fantPack;
    }

    /**
     * Works in two steps: find the lowest show counter among the pack's fants, then pick one fant
     * at random among those with that counter and add one to its counter. Example: counters 2, 1,
     * 1 give a minimum of 1; one of the two fants with 1 is returned with countShow 1 and stored
     * as 2, leaving 2, 2, 1, so the next call must pick the remaining 1. If the pack has no fants,
     * no row matches and the fallback text is returned.
     */
    public Fant getRandomFant(int packId) {
        // Opened writable because the chosen fant's counter is updated below.
        SQLiteDatabase sdb = getWritableDatabase();
        Fant fant = new Fant();
        fant.setTextFant("Ошибка. Отсутствуют фанты.");
        int minCountCurrentPack = 0;
        String sqlMin = "SELECT min(" + COL_FANT_COUNT_SHOW + ") FROM " + TABLE_FANTS +
                " WHERE " + COL_FANT_PACK_ID + " = " + packId;
        Cursor cursor = sdb.rawQuery(sqlMin, null);
        if (cursor.moveToFirst()) {
            minCountCurrentPack = cursor.getInt(cursor.getColumnIndex("min(" + COL_FANT_COUNT_SHOW + ")"));
        }
        cursor.close();
        String sqlFant = "SELECT * FROM " + TABLE_FANTS + " WHERE " + COL_FANT_PACK_ID +
                " = " + packId + " AND " + COL_FANT_COUNT_SHOW + " = " + minCountCurrentPack +
                " ORDER BY random() limit 1";
        Cursor cursorFant = sdb.rawQuery(sqlFant, null);

        if (cursorFant.moveToFirst()) {
            fant.setId(cursorFant.getInt(cursorFant.getColumnIndex(_ID)));
            fant.setTextFant(cursorFant.getString(cursorFant.getColumnIndex(COL_FANT_DESC)));
            fant.setCountShow(cursorFant.getInt(cursorFant.getColumnIndex(COL_FANT_COUNT_SHOW)));
            fant.setPackId(cursorFant.getInt(cursorFant.getColumnIndex(COL_FANT_PACK_ID)));
            ContentValues valuesUpdate = new ContentValues();
            valuesUpdate.put(COL_FANT_COUNT_SHOW,
                    cursorFant.getInt(cursorFant.getColumnIndex(COL_FANT_COUNT_SHOW)) + 1);
            // Updates by _id, so only the chosen row changes.
            sdb.update(TABLE_FANTS, valuesUpdate, _ID + "=?", new String[]{""
                    + fant.getId()});
        }
        cursorFant.close();
        return fant;
    }

    /**
     * True when the pack has at least one custom-type fant, that is, one added through addNewFant.
     */
    private boolean isCustomNotEmpty(SQLiteDatabase sdb, int packId) {
        boolean isNotEmpty = false;
        String sql = "SELECT * FROM " + TABLE_FANTS + " WHERE " + COL_FANT_PACK_ID +
                " = " + packId + " AND " + COL_FANT_TYPE + " = " + Fant.TYPE_CUSTOM;
        Cursor cursor = sdb.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                isNotEmpty = true;
            }
        }
        cursor.close();
        return isNotEmpty;
    }

    /**
     * Reads the pack's custom-include flag; returns false when no pack row matches.
     */
    private boolean isIncludeCustomFant(SQLiteDatabase sdb, int packId) {
        boolean isInclude = false;
        String sqlIncludeCustom =  "SELECT " + COL_PACKAGE_IS_CUSTOM_INCLUDE +
                " FROM " + TABLE_PACKAGES + " WHERE " + COL_PACKAGE_ID + " = " + packId;
        Cursor cursorIncludeCustom = sdb.rawQuery(sqlIncludeCustom, null);

        if(cursorIncludeCustom.moveToFirst()){
            // flag indicates whether to add a custom fants, values: 1 - do, 0 - doesn't.
            isInclude = cursorIncludeCustom.getInt(cursorIncludeCustom.getColumnIndex(COL_PACKAGE_IS_CUSTOM_INCLUDE)) == 1;
        }
        cursorIncludeCustom.close();
        return isInclude;
    }


    /**
     * Overwrites every column of each pack row whose pack_id equals the given pack's id, so the
     * object should be fully loaded, for example from getPack; fields left unset on a new FantPack
     * would replace the stored values.
     */
    public void updateFantPackSetting(FantPack fantPack) {
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues valuesFantPack = new ContentValues();
        valuesFantPack.put(COL_PACKAGE_ID, fantPack.getPackId());
        valuesFantPack.put(COL_PACKAGE_TITLE, fantPack.getTitle());
        valuesFantPack.put(COL_PACKAGE_DESCRIPTION, fantPack.getDescription());
        valuesFantPack.put(COL_PACKAGE_COUNT_FANTS, fantPack.getCountFants());
        valuesFantPack.put(COL_PACKAGE_RATE, fantPack.getRate());
        valuesFantPack.put(COL_PACKAGE_AUTHOR, fantPack.getAuthorName());
        valuesFantPack.put(COL_PACKAGE_PRICE, fantPack.getPrice());
        valuesFantPack.put(COL_PACKAGE_MIN_PLAYERS, fantPack.getMinPlayers());
        valuesFantPack.put(COL_PACKAGE_MAX_PLAYERS, fantPack.getMaxPlayers());
        valuesFantPack.put(COL_PACKAGE_PURCHASE_ID, fantPack.getPurchaseId());
        valuesFantPack.put(COL_PACKAGE_IS_NEW, fantPack.isNew() ? 1 : 0);
        valuesFantPack.put(COL_PACKAGE_IS_PURCHASED, fantPack.isPurchased() ? 1 : 0);
        valuesFantPack.put(COL_PACKAGE_IS_CUSTOM_INCLUDE, fantPack.isCustomInclude() ? 1 : 0);
        valuesFantPack.put(COL_PACKAGE_IS_FREE, fantPack.isFree() ? 1 : 0);
        valuesFantPack.put(COL_PACKAGE_ACCESS_RATE, fantPack.getAccessRate());
        valuesFantPack.put(COL_PACKAGE_BEST_FEEDBACK, fantPack.getBestFeedback());
        sdb.update(TABLE_PACKAGES, valuesFantPack, COL_PACKAGE_ID + "=?", new String[]{""
               + fantPack.getPackId()});
    }

    /**
     * Inserts a user-written fant into its pack with the custom type. Its show counter is copied
     * from getRandomFant, which returns a fant from the least-shown group, so the new fant joins
     * that group instead of starting ahead of or behind the others. That call also increments the
     * chosen fant's counter.
     */
    public void addNewFant(Fant fant) {
        SQLiteDatabase sdb = getWritableDatabase();
        Fant randomFant = getRandomFant(fant.getPackId());
        ContentValues values = new ContentValues();
        values.put(COL_FANT_COUNT_SHOW, randomFant.getCountShow());
        values.put(COL_FANT_DESC, fant.getTextFant());
        values.put(COL_FANT_PACK_ID, fant.getPackId());
        values.put(COL_FANT_TYPE, Fant.TYPE_CUSTOM);
        sdb.insert(TABLE_FANTS, null, values);
    }

    /**
     * Changes only the text of the row with the fant's _id; its counter, type and pack stay as
     * stored.
     */
    public void updateFant(Fant fant, int category) {
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_FANT_DESC, fant.getTextFant());
        sdb.update(TABLE_FANTS, values, _ID + "=?", new String[]{
                String.valueOf(fant.getId())
        });
    }

    /**
     * Deletes the row with the fant's _id, so the Fant must come from a query that set its id,
     * such as getCustomListFantByPack.
     */
    public void deleteFant(Fant fant) {
        SQLiteDatabase sdb = getWritableDatabase();
        sdb.delete(TABLE_FANTS, _ID + "=?", new String[]{
                String.valueOf(fant.getId())
        });
    }

    /**
     * Returns only the pack's custom-type fants, the rows written by addNewFant; seeded fants are
     * excluded. Each Fant gets its text, _id and show counter, but not its pack id.
     */
    public ArrayList<Fant> getCustomListFantByPack(int packId) {
        SQLiteDatabase sdb = getWritableDatabase();
        ArrayList<Fant> list = new ArrayList<Fant>();
        String sql = "select * from " + TABLE_FANTS +
                " where " + COL_FANT_PACK_ID + "="+ packId + " AND " + COL_FANT_TYPE + "=" + Fant.TYPE_CUSTOM;
        Cursor cursor = sdb.rawQuery(sql, null);
        // The do-while runs once per row after moveToFirst confirms there is at least one; an
        // empty result gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                Fant fant = new Fant();
                fant.setTextFant(cursor.getString(cursor.getColumnIndex(COL_FANT_DESC)));
                fant.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
                fant.setCountShow(cursor.getInt(cursor.getColumnIndex(COL_FANT_COUNT_SHOW)));
                list.add(fant);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

}
