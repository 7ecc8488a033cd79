/*
 * Keeps the signed-in account and the cached articles in a local SQLite database through
 * SQLiteOpenHelper. The donor and hospital tables are built from column-name arrays. The order of
 * each array also fixes the order of values on insert and the cursor indices on read, so the
 * arrays, the insert methods and the getters must change together. Each account is read back with
 * a limit of one row, and logout empties both account tables. Articles are keyed by id, replaced
 * when inserted again, and read back sorted by their creation text.
 */
package com.talretor.youforinformation.wareed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talretor.youforinformation.wareed.entities.EntityArticle;
import com.talretor.youforinformation.wareed.entities.EntityDonor;
import com.talretor.youforinformation.wareed.entities.EntityHospital;

import java.util.ArrayList;

/**
 * Local database: the signed-in donor or hospital account and the stored articles.
 */
public class SqliteHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wareed.db";
    /**
     * Raising this version runs onUpgrade, which drops every table, so stored accounts and
     * articles are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DONOR = "donor_account";
    private static final String TABLE_HOSPITAL = "hospital_account";
    private static final String TABLE_ARTICLES = "articles";
    /**
     * Every value is stored as TEXT, and getDonorAccount reads the values back by positions 0 to
     * 13 in this order.
     */
    private static final String[] DONOR_COLUMNS = {"donor_id", "name", "mobile", "birth_date", "gender", "address",
            "city", "blood_type", "email", "phone", "token", "show_info", "blood_donate_culture", "donated"};
    private static final String[] HOSPITAL_COLUMNS = {"name", "address", "city", "district", "phone", "token",
            "email", "mobile"};
    /**
     * Must match the column order of the articles CREATE statement and the indices read in
     * getArticles.
     */
    private static final String[] ARTICLE_COLUMNS = {"id", "title", "content", "image", "created_at"};

    public SqliteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_DONOR, DONOR_COLUMNS));
        db.execSQL(createTable(TABLE_HOSPITAL, HOSPITAL_COLUMNS));
        db.execSQL("CREATE TABLE " + TABLE_ARTICLES + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, image TEXT, created_at TEXT)");
    }

    /**
     * Joins the names with " TEXT, " and appends a final " TEXT". For example, columns {"name",
     * "city"} on "hospital_account" give "CREATE TABLE hospital_account (name TEXT, city TEXT)".
     * Tables made this way have no primary key, so duplicate rows are allowed.
     */
    private static String createTable(String table, String[] columns) {
        return "CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", columns) + " TEXT)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DONOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOSPITAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
        // Recreates the tables, now empty, after the drops.
        onCreate(db);
    }

    public boolean isDonorAccountEmpty() {
        // Counts the rows in the donor table; true means no donor account is stored on this
        // device.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_DONOR) == 0;
    }

    public boolean isHospitalAccountEmpty() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_HOSPITAL) == 0;
    }

    public void insertDonorAccount(EntityDonor donor) {
        // The values must line up one to one with DONOR_COLUMNS; a shorter array makes
        // contentValues throw.
        String[] values = {donor.getDonorID(), donor.getDonorName(), donor.getMobile(), donor.getBirth_date(),
                donor.getGender(), donor.getAddress(), donor.getCity(), donor.getBlood_type(), donor.getEmail(),
                donor.getPhone(), donor.getToken(), donor.getShow_info(), donor.getBlood_donate_culture(),
                donor.getDonated()};
        getWritableDatabase().insert(TABLE_DONOR, null, contentValues(DONOR_COLUMNS, values));
    }

    public void insertHospitalAccount(EntityHospital hospital) {
        String[] values = {hospital.getHospitalName(), hospital.getAddress(), hospital.getCity(),
                hospital.getDistrict(), hospital.getPhone(), hospital.getToken(), hospital.getEmail(),
                hospital.getMobile()};
        getWritableDatabase().insert(TABLE_HOSPITAL, null, contentValues(HOSPITAL_COLUMNS, values));
    }

    /**
     * Pairs columns[i] with values[i] for each column, so a null value is stored as SQL NULL and
     * values beyond the column count are ignored.
     */
    private static ContentValues contentValues(String[] columns, String[] values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        return contentValues;
    }

    /**
     * the stored donor account, or null when there is none
     */
    public EntityDonor getDonorAccount() {
        // The "1" limit reads only the first row, so any further rows are ignored.
        Cursor cursor = getReadableDatabase().query(TABLE_DONOR, DONOR_COLUMNS, null, null, null, null, null, "1");
        EntityDonor donor = null;
        if (cursor.moveToFirst()) {
            donor = new EntityDonor();
            // The indices follow the order of DONOR_COLUMNS.
            donor.setDonorID(cursor.getString(0));
            donor.setDonorName(cursor.getString(1));
            donor.setMobile(cursor.getString(2));
            donor.setBirth_date(cursor.getString(3));
            donor.setGender(cursor.getString(4));
            donor.setAddress(cursor.getString(5));
            donor.setCity(cursor.getString(6));
            donor.setBlood_type(cursor.getString(7));
            donor.setEmail(cursor.getString(8));
            donor.setPhone(cursor.getString(9));
            donor.setToken(cursor.getString(10));
            donor.setShow_info(cursor.getString(11));
            donor.setBlood_donate_culture(cursor.getString(12));
            donor.setDonated(cursor.getString(13));
        }
        cursor.close();
        return donor;
    }

    /**
     * the stored hospital account, or null when there is none
     */
    public EntityHospital getHospitalAccount() {
        // Same pattern as getDonorAccount, with the indices following HOSPITAL_COLUMNS.
        Cursor cursor = getReadableDatabase().query(TABLE_HOSPITAL, HOSPITAL_COLUMNS, null, null, null, null, null, "1");
        EntityHospital hospital = null;
        if (cursor.moveToFirst()) {
            hospital = new EntityHospital();
            hospital.setHospitalName(cursor.getString(0));
            hospital.setAddress(cursor.getString(1));
            hospital.setCity(cursor.getString(2));
            hospital.setDistrict(cursor.getString(3));
            hospital.setPhone(cursor.getString(4));
            hospital.setToken(cursor.getString(5));
            hospital.setEmail(cursor.getString(6));
            hospital.setMobile(cursor.getString(7));
        }
        cursor.close();
        return hospital;
    }

    public void deleteDonorAccount() {
        // Clears only the donor table; the hospital table is left as it is.
        getWritableDatabase().delete(TABLE_DONOR, null, null);
    }

    /**
     * removes both stored accounts
     */
    public void logoutClean() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_DONOR, null, null);
        db.delete(TABLE_HOSPITAL, null, null);
    }

    public boolean isArticleStored(String id) {
        // The id is passed as a bound argument, so quotes in it need no escaping.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_ARTICLES, "id = ?", new String[]{id}) > 0;
    }

    /**
     * stores the articles; one already stored is replaced
     */
    public void insertArticles(ArrayList<EntityArticle> articles) {
        SQLiteDatabase db = getWritableDatabase();
        for (EntityArticle article : articles) {
            String[] values = {article.getId(), article.getTitle(), article.getContent(), article.getImage(),
                    article.getCreated_at()};
            // The id primary key makes a repeated id replace the old row instead of failing.
            db.insertWithOnConflict(TABLE_ARTICLES, null, contentValues(ARTICLE_COLUMNS, values),
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * the stored articles, newest first
     */
    public ArrayList<EntityArticle> getArticles() {
        // created_at is TEXT, so newest-first is a string comparison. It matches time order only
        // when the stored format sorts lexically, for instance a year-first format.
        Cursor cursor = getReadableDatabase().query(TABLE_ARTICLES, ARTICLE_COLUMNS, null, null, null, null,
                "created_at DESC");
        ArrayList<EntityArticle> articles = new ArrayList<>();
        // moveToNext starts before the first row, so an empty table yields an empty list, never
        // null.
        while (cursor.moveToNext()) {
            EntityArticle article = new EntityArticle();
            article.setId(cursor.getString(0));
            article.setTitle(cursor.getString(1));
            article.setContent(cursor.getString(2));
            article.setImage(cursor.getString(3));
            article.setCreated_at(cursor.getString(4));
            articles.add(article);
        }
        cursor.close();
        return articles;
    }
}
