/*
 * Keeps a local SQLite table of locations, one row per LOCATION_ID, with an interest flag and four
 * text fields (name, sido, gugun, dong) repeated for a base set and for CHN1, CHN2 and JP sets.
 * One shared instance opens the database through the inner helper, which creates the table and
 * drops and recreates it on an upgrade. insertLocations brings the table in line with an incoming
 * list: new ids are inserted, known ids go through updateLocation, and ids missing from the list
 * are deleted. Inserts, updates and the sido and gugun lookups choose their column set from the
 * app language preference, read again on each call (TW, CN, JP, else base). Most reads copy cursor
 * columns into LocationInfo through the index constants.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import app.common.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationDatabase
{
    /**
     * The shared instance that getInstance creates on first use; it keeps the context of that
     * first caller.
     */
    public static LocationDatabase instance;
    public LocationDbHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * The context as passed to the constructor, not the application context, used to read the app
     * language preference.
     */
    public Context context;
    public final String databaseName = "Location.db";
    /**
     * Raising this makes the helper's onUpgrade drop LOCATION_TABLE and recreate it empty, so all
     * rows and interest flags are lost until the next insertLocations.
     */
    public final int databaseVersion = 5;

    public final String tableName = "LOCATION_TABLE";
    public final String idColumn = "LOCATION_ID";
    /**
     * Each index constant is the position of its column in allColumns, and queries that project
     * allColumns read cursor fields by these numbers; INTEREST is the sixth name in allColumns, so
     * interestIndex is 5. Adding or reordering a column means changing both.
     */
    public final int idIndex = 0;
    public final String nameColumn = "LOCATION_NM";
    public final int nameIndex = 1;
    public final String sidoColumn = "SIDO";
    public final int sidoIndex = 2;
    public final String gugunColumn = "GUGUN";
    public final int gugunIndex = 3;
    public final String dongColumn = "DONG";
    public final int dongIndex = 4;
    public final String interestColumn = "INTEREST";
    public final int interestIndex = 5;
    public final String nameChn1Column = "LOCATION_NM_CHN1";
    public final int nameChn1Index = 6;
    public final String sidoChn1Column = "SIDO_CHN1";
    public final int sidoChn1Index = 7;
    public final String gugunChn1Column = "GUGUN_CHN1";
    public final int gugunChn1Index = 8;
    public final String dongChn1Column = "DONG_CHN1";
    public final int dongChn1Index = 9;
    public final String nameChn2Column = "LOCATION_NM_CHN2";
    public final int nameChn2Index = 10;
    public final String sidoChn2Column = "SIDO_CHN2";
    public final int sidoChn2Index = 11;
    public final String gugunChn2Column = "GUGUN_CHN2";
    public final int gugunChn2Index = 12;
    public final String dongChn2Column = "DONG_CHN2";
    public final int dongChn2Index = 13;
    public final String nameJpColumn = "LOCATION_NM_JP";
    public final int nameJpIndex = 14;
    public final String sidoJpColumn = "SIDO_JP";
    public final int sidoJpIndex = 15;
    public final String gugunJpColumn = "GUGUN_JP";
    public final int gugunJpIndex = 16;
    public final String dongJpColumn = "DONG_JP";
    public final int dongJpIndex = 17;
    /**
     * Projection used by every full-row query; its order must stay aligned with the index
     * constants and follows the column order in createTableSql.
     */
    public final String[] allColumns = { idColumn, nameColumn, sidoColumn, gugunColumn, dongColumn,
            interestColumn, nameChn1Column, sidoChn1Column, gugunChn1Column, dongChn1Column,
            nameChn2Column, sidoChn2Column, gugunChn2Column, dongChn2Column,
            nameJpColumn, sidoJpColumn, gugunJpColumn, dongJpColumn};

    /**
     * Run by the helper's onCreate. LOCATION_ID is declared not null but not unique, so one row
     * per id depends on insertLocations checking hasLocation before it inserts.
     */
    public final String createTableSql = "create table LOCATION_TABLE "
                                          + "( LOCATION_ID TEXT not null , LOCATION_NM TEXT , SIDO TEXT , GUGUN TEXT , DONG TEXT , INTEREST Integer, "
                                          + " LOCATION_NM_CHN1 TEXT , SIDO_CHN1 TEXT , GUGUN_CHN1 TEXT , DONG_CHN1 TEXT , "
                                          + "LOCATION_NM_CHN2 TEXT , SIDO_CHN2 TEXT , GUGUN_CHN2 TEXT , DONG_CHN2 TEXT , "
                                          + "LOCATION_NM_JP TEXT , SIDO_JP TEXT , GUGUN_JP TEXT ,DONG_JP TEXT); ";

    /**
     * Builds the helper on the application context and opens the database at once; on first run
     * getWritableDatabase triggers onCreate, and after a version increase it triggers onUpgrade.
     */
    public LocationDatabase(Context context)
    {
        this.context = context;
        dbHelper = new LocationDbHelper(context.getApplicationContext(), databaseName, null, databaseVersion);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the single shared instance, creating it on the first call; the context given in
     * later calls is ignored.
     */
    public static LocationDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LocationDatabase(context);
        }

        return instance;
    }

    /**
     * Deletes every row whose LOCATION_ID equals the location's id; only the id is read, so a
     * LocationInfo holding just an id, as getLocationMap builds, is enough.
     */
    public void removeLocation(LocationInfo location)
    {
        database.delete(tableName, "LOCATION_ID = ?", new String[]
                { location.getId() });
    }

    /**
     * Returns true when a row with this id exists; a null id returns false without touching the
     * database.
     */
    public boolean hasLocation(String locationId)
    {
        if (locationId == null)
        {
            return false;
        }

        String[] selectColumns = { idColumn };
        Cursor cursor = database.query(tableName, selectColumns, "LOCATION_ID = ?", new String[]
                { locationId }, null, null, null);

        boolean hasLocation = false;

        // Only the first matching row is checked, and the id comparison repeats the match the
        // selection already required.
        if (cursor.moveToFirst())
        {
            if (locationId.equals(cursor.getString(0)))
            {
                hasLocation = true;
            }
        }

        cursor.close();

        return hasLocation;
    }

    /**
     * Brings the table in line with the given list inside one transaction. Trace: the table holds
     * A and B and the list holds B and C; the map starts as {A, B}, B is removed from it and
     * updated, C is inserted, and A, still in the map, is deleted. An empty list therefore deletes
     * every row.
     */
    public void insertLocations(List<LocationInfo> locations)
    {
        ContentValues contentValues;
        final String tag = "LocationDB";
        int locationCount = locations.size();

        database.beginTransaction();

        // Holds every id now in the table; ids found in the incoming list are removed below, and
        // whatever remains is deleted at the end.
        Map<String, LocationInfo> oldLocationMap = getLocationMap();

        for (int i = 0; i < locationCount; ++i)
        {
            LocationInfo location = locations.get(i);
            oldLocationMap.remove(location.getId());

            // Rows inserted earlier in this same transaction are visible to this query, so a
            // duplicate id later in the list goes to updateLocation instead of creating a second
            // row.
            if (hasLocation(location.getId()) == false)
            {
                // Only the four columns of the current language set are filled; the other language
                // columns of a new row stay NULL until an insert or update runs under that
                // language.
                String currentLanguage = AppPrefs.getAppLanguage(context);
                contentValues = new ContentValues();
                switch (currentLanguage)
                {
                    case "TW":
                        contentValues.put(nameChn1Column, location.getNameChn1());
                        contentValues.put(sidoChn1Column, location.getSidoChn1());
                        contentValues.put(gugunChn1Column, location.getGugunChn1());
                        contentValues.put(dongChn1Column, location.getDongChn1());
                        break;
                    case "CN":
                        contentValues.put(nameChn2Column, location.getNameChn2());
                        contentValues.put(sidoChn2Column, location.getSidoChn2());
                        contentValues.put(gugunChn2Column, location.getGugunChn2());
                        contentValues.put(dongChn2Column, location.getDongChn2());
                        break;
                    case "JP":
                        contentValues.put(sidoJpColumn, location.getSidoJp());
                        contentValues.put(nameJpColumn, location.getNameJp());
                        contentValues.put(gugunJpColumn, location.getGugunJp());
                        contentValues.put(dongJpColumn, location.getDongJp());
                        break;
                    default:
                        contentValues.put(sidoColumn, location.getSido());
                        contentValues.put(nameColumn, location.getName());
                        contentValues.put(gugunColumn, location.getGugun());
                        contentValues.put(dongColumn, location.getDong());
                        break;
                }
                contentValues.put(idColumn, location.getId());
                // Interest is stored as 1 or 0 to match the "INTEREST = 1" reads; updateLocation
                // does not write it, so existing rows keep their flag across a sync.
                contentValues.put(interestColumn, location.isInterest() ? 1 : 0);

                database.insert(tableName, "", contentValues);
            }
            else
            {
                updateLocation(location);
            }
        }

        // The ids left here were not in the incoming list.
        Set<String> keySet = oldLocationMap.keySet();

        for (String key : keySet)
        {
            removeLocation(oldLocationMap.get(key));
        }
        // Marking success before endTransaction commits all inserts, updates and deletes together;
        // endTransaction without it would roll them back.
        database.setTransactionSuccessful();
        database.endTransaction();

        Log.d(tag, "insertLocations: done!");
        // Logs the size of the incoming list, not the number of rows left after deletions.
        Log.d(tag, "locationDB count: " + locationCount);
    }

    /**
     * Returns every row with INTEREST = 1. When excludeNationwide is true, the row with id
     * "0000000000" is left out.
     */
    public List<LocationInfo> selectInterestLocations(boolean excludeNationwide)
    {
        List<LocationInfo> locationList = new ArrayList<>();
        Cursor cursor;

        if (excludeNationwide == true)
        {
            cursor = database.query(tableName, allColumns, "INTEREST = ? AND LOCATION_ID <> ?", new String[]
                    { "1", "0000000000" }, null, null, null);
        }
        else
        {
            cursor = database.query(tableName, allColumns, "INTEREST = ? ", new String[]
                    { "1" }, null, null, null);
        }

        // Each row is copied field by field through the index constants, so all four language sets
        // come back as stored; with no ORDER BY, the query does not fix the row order.
        while (cursor.moveToNext())
        {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setId(cursor.getString(idIndex));
            locationInfo.setName(cursor.getString(nameIndex));
            locationInfo.setSido(cursor.getString(sidoIndex));
            locationInfo.setGugun(cursor.getString(gugunIndex));
            locationInfo.setDong(cursor.getString(dongIndex));
            locationInfo.setInterest(cursor.getInt(interestIndex) == 1);
            locationInfo.setNameChn1(cursor.getString(nameChn1Index));
            locationInfo.setSidoChn1(cursor.getString(sidoChn1Index));
            locationInfo.setGugunChn1(cursor.getString(gugunChn1Index));
            locationInfo.setDongChn1(cursor.getString(dongChn1Index));
            locationInfo.setNameChn2(cursor.getString(nameChn2Index));
            locationInfo.setSidoChn2(cursor.getString(sidoChn2Index));
            locationInfo.setGugunChn2(cursor.getString(gugunChn2Index));
            locationInfo.setDongChn2(cursor.getString(dongChn2Index));
            locationInfo.setNameJp(cursor.getString(nameJpIndex));
            locationInfo.setSidoJp(cursor.getString(sidoJpIndex));
            locationInfo.setGugunJp(cursor.getString(gugunJpIndex));
            locationInfo.setDongJp(cursor.getString(dongJpIndex));
            locationList.add(locationInfo);
        }

        cursor.close();

        return locationList;
    }

    /**
     * Returns the first row with this id, or null for a null id or when no row matches.
     */
    public LocationInfo selectLocation(String locationId)
    {
        if (locationId == null)
        {
            return null;
        }

        Cursor cursor = database.query(tableName, allColumns, idColumn + " = ?", new String[]
                { locationId }, null, null, null);

        LocationInfo locationInfo = null;

        if (cursor.moveToFirst())
        {
            locationInfo = new LocationInfo();
            locationInfo.setId(cursor.getString(idIndex));
            locationInfo.setName(cursor.getString(nameIndex));
            locationInfo.setSido(cursor.getString(sidoIndex));
            locationInfo.setGugun(cursor.getString(gugunIndex));
            locationInfo.setDong(cursor.getString(dongIndex));
            locationInfo.setInterest(cursor.getInt(interestIndex) == 1);
            locationInfo.setNameChn1(cursor.getString(nameChn1Index));
            locationInfo.setSidoChn1(cursor.getString(sidoChn1Index));
            locationInfo.setGugunChn1(cursor.getString(gugunChn1Index));
            locationInfo.setDongChn1(cursor.getString(dongChn1Index));
            locationInfo.setNameChn2(cursor.getString(nameChn2Index));
            locationInfo.setSidoChn2(cursor.getString(sidoChn2Index));
            locationInfo.setGugunChn2(cursor.getString(gugunChn2Index));
            locationInfo.setDongChn2(cursor.getString(dongChn2Index));
            locationInfo.setNameJp(cursor.getString(nameJpIndex));
            locationInfo.setSidoJp(cursor.getString(sidoJpIndex));
            locationInfo.setGugunJp(cursor.getString(gugunJpIndex));
            locationInfo.setDongJp(cursor.getString(dongJpIndex));
        }

        cursor.close();

        return locationInfo;
    }

    /**
     * Builds a map keyed by id from every row; only the id is read, so the other fields keep their
     * defaults. insertLocations uses the keys to find rows that are absent from an incoming list.
     */
    public Map<String, LocationInfo> getLocationMap()
    {
        Map<String, LocationInfo> locationsMap = new HashMap<>();
        String[] selectColumns = { idColumn };
        Cursor cursor = database.query(tableName, selectColumns, null, null, null, null, null);

        while (cursor.moveToNext())
        {
            LocationInfo location = new LocationInfo();
            location.setId(cursor.getString(idIndex));
            locationsMap.put(location.getId(), location);
        }

        cursor.close();

        return locationsMap;
    }

    /**
     * Returns the rows that match both sido and gugun in the current language's columns, ordered
     * by id; a null sido gives an empty list without running a query.
     */
    public List<LocationInfo> selectLocationsByDong(String sido, String gugun, int currentLanguage)
    {
        Cursor cursor;
        String[] selectionArgs;
        String selection = "";
        List<LocationInfo> locations = new ArrayList<>();

        Log.d("configLocation", "selectLocationsByDong flag: " + currentLanguage);
        Log.d("configLocation", "selectLocationsByDong sido: " + sido);
        Log.d("configLocation", "selectLocationsByDong gugun: " + gugun);

        if (sido != null)
        {
            // The clause depends only on the app language preference, with the same mapping for
            // either value of currentLanguage; language "CN" gives "SIDO_CHN2 = ? AND GUGUN_CHN2=
            // ?", and anything other than TW, CN or JP falls back to SIDO and GUGUN.
            if (currentLanguage == 1)
            {
                if (TextUtils.equals("TW", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN1 = ? AND GUGUN_CHN1= ?";
                }
                else if (TextUtils.equals("CN", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN2 = ? AND GUGUN_CHN2= ?";
                }
                else if (TextUtils.equals("JP", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_JP = ? AND GUGUN_JP= ?";
                }
                else
                {
                    selection = "SIDO = ? AND GUGUN= ?";
                }
            }
            else
            {
                if (TextUtils.equals("TW", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN1 = ? AND GUGUN_CHN1= ?";
                }
                else if (TextUtils.equals("CN", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN2 = ? AND GUGUN_CHN2= ?";
                }
                else if (TextUtils.equals("JP", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_JP = ? AND GUGUN_JP= ?";
                }
                else
                {
                    selection = "SIDO = ? AND GUGUN= ?";
                }
            }
            Log.d("OKHTTP", "selection: selection" + selection);
            // Bound in order to the two placeholders, so both arguments must be in the same
            // language set as the clause chosen above.
            selectionArgs = new String[] { sido, gugun };

            cursor = database
                    .query(tableName, allColumns, selection, selectionArgs, null, null, idColumn + " ASC");

            while (cursor.moveToNext())
            {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setId(cursor.getString(idIndex));
                locationInfo.setName(cursor.getString(nameIndex));
                locationInfo.setSido(cursor.getString(sidoIndex));
                locationInfo.setGugun(cursor.getString(gugunIndex));
                locationInfo.setDong(cursor.getString(dongIndex));
                locationInfo.setInterest(cursor.getInt(interestIndex) == 1);
                locationInfo.setNameChn1(cursor.getString(nameChn1Index));
                locationInfo.setSidoChn1(cursor.getString(sidoChn1Index));
                locationInfo.setGugunChn1(cursor.getString(gugunChn1Index));
                locationInfo.setDongChn1(cursor.getString(dongChn1Index));
                locationInfo.setNameChn2(cursor.getString(nameChn2Index));
                locationInfo.setSidoChn2(cursor.getString(sidoChn2Index));
                locationInfo.setGugunChn2(cursor.getString(gugunChn2Index));
                locationInfo.setDongChn2(cursor.getString(dongChn2Index));
                locationInfo.setNameJp(cursor.getString(nameJpIndex));
                locationInfo.setSidoJp(cursor.getString(sidoJpIndex));
                locationInfo.setGugunJp(cursor.getString(gugunJpIndex));
                locationInfo.setDongJp(cursor.getString(dongJpIndex));
                locations.add(locationInfo);
            }

            cursor.close();
        }
        Log.d("configLocation", "selectLocationsByDong locations: " + locations);

        return locations;
    }

    /**
     * Returns the rows with this sido in the current language's column whose id ends in "0000",
     * ordered by id; a null sido gives an empty list.
     */
    public List<LocationInfo> selectLocationsBySido(String sido, int currentLanguage)
    {
        Cursor cursor;
        String selection = "";
        String[] selectionArgs;
        List<LocationInfo> locations = new ArrayList<>();

        Log.d("configLocation", "selectLocationsBySido sido: " + sido);
        Log.d("configLocation", "selectLocationsBySido flag: " + currentLanguage);

        if (sido != null)
        {
            if (currentLanguage == 1)
            {
                if (TextUtils.equals("TW", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN1 = ? AND LOCATION_ID LIKE ?";
                }
                else if (TextUtils.equals("CN", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN2 = ? AND LOCATION_ID LIKE ?";
                }
                else if (TextUtils.equals("JP", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_JP = ? AND LOCATION_ID LIKE ?";
                }
                else
                {
                    selection = "SIDO = ? AND LOCATION_ID LIKE ?";
                }
            }
            else
            {
                if (TextUtils.equals("TW", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN1 = ? AND LOCATION_ID LIKE ?";
                }
                else if (TextUtils.equals("CN", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_CHN2 = ? AND LOCATION_ID LIKE ?";
                }
                else if (TextUtils.equals("JP", AppPrefs.getAppLanguage(context)))
                {
                    selection = "SIDO_JP = ? AND LOCATION_ID LIKE ?";
                }
                else
                {
                    selection = "SIDO = ? AND LOCATION_ID LIKE ?";
                }
            }

            // Builds the LIKE pattern "%0000": an id "1234560000" matches and "1234567890" does
            // not.
            selectionArgs = new String[] { sido, "%" + "0000"};
            cursor = database
                    .query(tableName, allColumns, selection, selectionArgs, null, null, idColumn + " asc");

            while (cursor.moveToNext())
            {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setId(cursor.getString(idIndex));
                locationInfo.setName(cursor.getString(nameIndex));
                locationInfo.setSido(cursor.getString(sidoIndex));
                locationInfo.setGugun(cursor.getString(gugunIndex));
                locationInfo.setDong(cursor.getString(dongIndex));
                locationInfo.setInterest(cursor.getInt(interestIndex) == 1);
                locationInfo.setNameChn1(cursor.getString(nameChn1Index));
                locationInfo.setSidoChn1(cursor.getString(sidoChn1Index));
                locationInfo.setGugunChn1(cursor.getString(gugunChn1Index));
                locationInfo.setDongChn1(cursor.getString(dongChn1Index));
                locationInfo.setNameChn2(cursor.getString(nameChn2Index));
                locationInfo.setSidoChn2(cursor.getString(sidoChn2Index));
                locationInfo.setGugunChn2(cursor.getString(gugunChn2Index));
                locationInfo.setDongChn2(cursor.getString(dongChn2Index));
                locationInfo.setNameJp(cursor.getString(nameJpIndex));
                locationInfo.setSidoJp(cursor.getString(sidoJpIndex));
                locationInfo.setGugunJp(cursor.getString(gugunJpIndex));
                locationInfo.setDongJp(cursor.getString(dongJpIndex));
                locations.add(locationInfo);
            }

            cursor.close();
        }
        return locations;
    }

    /**
     * Returns the first row whose sido equals the argument and whose gugun contains the gugun
     * argument, or null when either argument is null or nothing matches.
     */
    public LocationInfo selectLocationByGugun(String sido, String gugun, int currentLanguage)
    {
        if (sido == null || gugun == null)
        {
            return null;
        }

       Cursor cursor;
        String selection = "";

        // Only a currentLanguage of 1 switches to the app language's columns; any other value
        // searches SIDO and GUGUN directly, so flag 0 with language "JP" still uses the base
        // columns.
        if (currentLanguage == 1)
        {
            if (TextUtils.equals("TW", AppPrefs.getAppLanguage(context)))
            {
                selection = "SIDO_CHN1 = ? AND GUGUN_CHN1 like ?";
            }
            else if (TextUtils.equals("CN", AppPrefs.getAppLanguage(context)))
            {
                selection = "SIDO_CHN2 = ? AND GUGUN_CHN2 like ?";
            }
            else if (TextUtils.equals("JP", AppPrefs.getAppLanguage(context)))
            {
                selection = "SIDO_JP = ? AND GUGUN_JP like ?";
            }
            else
            {
                selection = "SIDO = ? AND GUGUN like ?";
            }
        }
        else
        {
            selection = "SIDO = ? AND GUGUN like ?";
        }


        // gugun is wrapped in % for a substring match, so "ab" matches a stored "xaby", and a % or
        // _ inside gugun also acts as a wildcard. With no ORDER BY, the query does not fix which
        // of several matches comes first.
        cursor = database.query(tableName, allColumns, selection, new String[]
                { sido, "%" + gugun + "%" }, null, null, null);

        LocationInfo locationInfo = null;

        if (cursor.moveToFirst())
        {
            locationInfo = new LocationInfo();
            locationInfo.setId(cursor.getString(idIndex));
            locationInfo.setName(cursor.getString(nameIndex));
            locationInfo.setSido(cursor.getString(sidoIndex));
            locationInfo.setGugun(cursor.getString(gugunIndex));
            locationInfo.setDong(cursor.getString(dongIndex));
            locationInfo.setInterest(cursor.getInt(interestIndex) == 1);
            locationInfo.setNameChn1(cursor.getString(nameChn1Index));
            locationInfo.setSidoChn1(cursor.getString(sidoChn1Index));
            locationInfo.setGugunChn1(cursor.getString(gugunChn1Index));
            locationInfo.setDongChn1(cursor.getString(dongChn1Index));
            locationInfo.setNameChn2(cursor.getString(nameChn2Index));
            locationInfo.setSidoChn2(cursor.getString(sidoChn2Index));
            locationInfo.setGugunChn2(cursor.getString(gugunChn2Index));
            locationInfo.setDongChn2(cursor.getString(dongChn2Index));
            locationInfo.setNameJp(cursor.getString(nameJpIndex));
            locationInfo.setSidoJp(cursor.getString(sidoJpIndex));
            locationInfo.setGugunJp(cursor.getString(gugunJpIndex));
            locationInfo.setDongJp(cursor.getString(dongJpIndex));
        }

        cursor.close();

        return locationInfo;
    }

    /**
     * Returns one LocationInfo per distinct non-empty sido in the current language, each carrying
     * the smallest LOCATION_ID with that sido and ordered by that id; only the id and that
     * language's sido field are set.
     */
    public List<LocationInfo> selectSidoInfoList()
    {
        Log.d("configLocation", "selectSidoInfoList:  start");

        String query;
        List<LocationInfo> locations = new ArrayList<>();

        String currentLanguage = AppPrefs.getAppLanguage(context);

        String sido = "tb.sido";
        String columnName = "sido";
        switch (currentLanguage)
        {
            case "TW":
                sido = "tb.sido_chn1";
                columnName = "sido_chn1";
                break;
            case "CN":
                sido = "tb.sido_chn2";
                columnName = "sido_chn2";
                break;
            case "JP":
                sido = "tb.sido_jp";
                columnName = "sido_jp";
                break;
            default:
                sido = "tb.sido";
                columnName = "sido";
                break;
        }

        // The correlated subquery matches rows whose column equals tb's value and keeps the lowest
        // id. The <> '' test drops empty values and NULLs, since a comparison with NULL is not
        // true. Result columns are 0 id, 1 SIDO, 2 SIDO_CHN1, 3 SIDO_CHN2 and 4 SIDO_JP. Only the
        // grouped column is read below, so it does not matter which row GROUP BY supplies for the
        // other SIDO columns.
        query = "SELECT (SELECT LOCATION_ID FROM LOCATION_TABLE WHERE " + columnName + " = " + sido +
                " ORDER BY LOCATION_ID LIMIT 1) AS LOCATION_ID," +
                "SIDO, SIDO_CHN1, SIDO_CHN2, SIDO_JP" +
                " FROM " + tableName + " tb" +
                " WHERE " + columnName + " <> ''" +
                " GROUP BY " + columnName +
                " ORDER BY LOCATION_ID"
                + " ASC;";

        Log.d("configLocation","sido:  "+sido);
        Log.d("configLocation","query:  "+query);

        Cursor cursor = database.rawQuery(query ,null);

        while (cursor.moveToNext())
        {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setId(cursor.getString(0));
            // The language is read again for each row; the index it picks must match the result
            // column order built above.
            if (TextUtils.equals("TW", AppPrefs.getAppLanguage(context)))
                locationInfo.setSidoChn1(cursor.getString(2));
            else if (TextUtils.equals("CN", AppPrefs.getAppLanguage(context)))
                locationInfo.setSidoChn2(cursor.getString(3));
            else if (TextUtils.equals("JP", AppPrefs.getAppLanguage(context)))
                locationInfo.setSidoJp(cursor.getString(4));
            else
                locationInfo.setSido(cursor.getString(1));
            locations.add(locationInfo);
        }

        cursor.close();

        Log.d("configLocation", "selectSidoInfoList: " + locations);

        return locations;
    }

    /**
     * Writes only the interest flag, as 1 or 0, of the row with this id; the other columns are
     * untouched, and an id with no row changes nothing.
     */
    public void updateInterest(LocationInfo location)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(interestColumn, location.isInterest() ? 1 : 0);

        database.update(tableName, contentValues, "LOCATION_ID = ?", new String[]
                { location.getId() });
    }

    /**
     * Runs updateInterest for each entry inside one transaction, so all flag changes are committed
     * together at endTransaction.
     */
    public void updateInterests(List<LocationInfo> locations)
    {
        int size = locations.size();
        database.beginTransaction();
        for (int i = 0; i < size; ++i)
        {
            updateInterest(locations.get(i));
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Overwrites the four current-language columns of the row with this id and leaves the other
     * language sets, the id and the interest flag unchanged; insertLocations calls it for ids
     * already present.
     */
    public void updateLocation(LocationInfo location)
    {
        String currentLanguage = AppPrefs.getAppLanguage(context);
        ContentValues contentValues = new ContentValues();
        switch (currentLanguage)
        {
            case "TW":
                contentValues.put(nameChn1Column, location.getNameChn1());
                contentValues.put(sidoChn1Column, location.getSidoChn1());
                contentValues.put(gugunChn1Column, location.getGugunChn1());
                contentValues.put(dongChn1Column, location.getDongChn1());
                break;
            case "CN":
                contentValues.put(nameChn2Column, location.getNameChn2());
                contentValues.put(sidoChn2Column, location.getSidoChn2());
                contentValues.put(gugunChn2Column, location.getGugunChn2());
                contentValues.put(dongChn2Column, location.getDongChn2());
                break;
            case "JP":
                contentValues.put(sidoJpColumn, location.getSidoJp());
                contentValues.put(nameJpColumn, location.getNameJp());
                contentValues.put(gugunJpColumn, location.getGugunJp());
                contentValues.put(dongJpColumn, location.getDongJp());
                break;
            default:
                contentValues.put(sidoColumn, location.getSido());
                contentValues.put(nameColumn, location.getName());
                contentValues.put(gugunColumn, location.getGugun());
                contentValues.put(dongColumn, location.getDong());
                break;
        }
        database.update(tableName, contentValues, "LOCATION_ID = ?", new String[]
                { location.getId() });
    }

    /**
     * Resets the interest flag to 0 on every row; the null where clause applies the update to the
     * whole table.
     */
    public void clearInterests()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(interestColumn, 0);
        database.update(tableName, contentValues, null, null);
    }

    /**
     * An inner, non-static class, so it can reach the outer createTableSql and tableName; the
     * outer constructor passes it the application context.
     */
    public class LocationDbHelper extends SQLiteOpenHelper
    {
        public LocationDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Every upgrade discards the table and its data rather than migrating them, then
            // onCreate recreates the table empty.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);

            onCreate(db);
        }
    }
}
