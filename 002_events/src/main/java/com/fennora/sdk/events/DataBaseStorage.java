package com.fennora.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fennora.sdk.d.a;
import com.fennora.sdk.model.b;
import com.fennora.sdk.model.c;
import com.fennora.sdk.model.g;
import com.fennora.sdk.sen.p;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.q;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single SQLite file, senSdk.db, holding the upload queues (events, errors, eventAnylize,
 * tgaEvent) and the bookkeeping for cached offers, resources and icons. The queue methods are
 * synchronized on this helper; the cache methods are not. Exceptions are caught and at most
 * logged, so callers see an empty list, null, 0 or a skipped write instead, except where noted.
 * Raising DATABASE_VERSION wipes every table through onUpgrade.
 */
public class DataBaseStorage extends SQLiteOpenHelper implements IEventsStorageHelper {
    private final String TAG = "DataBaseStorage";
    private static DataBaseStorage mInstance = null;
    private static Context mContext;
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 19;
    // Database Name
    private static final String DATABASE_NAME = "senSdk.db";

    // How many times we should try to get the DB
    private final int DB_RETRY_NUM = 4;
    // How much we should wait before retrying to get the DB
    private final int DB_OPEN_BACKOFF_TIME = 400;

    private final String SQL_DELETE_TABLE_EVENT =
            "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;

    //create events
    private final String SQL_CREATE_TABLE_EVENT =
            "CREATE TABLE " + EventEntry.TABLE_NAME + " (" +
                    EventEntry._ID + " INTEGER PRIMARY KEY," +
                    EventEntry.COLUMN_NAME_EVENT_ID + " INTEGER," +
                    EventEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
                    EventEntry.COLUMN_NAME_TYPE + " TEXT," +
                    EventEntry.COLUMN_NAME_DATA + " TEXT )";

    //create errors
    private final String SQL_DELETE_TABLE_ERROR =
            "DROP TABLE IF EXISTS " + ErrorEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_ERROR =
            "CREATE TABLE " + ErrorEntry.TABLE_NAME + " (" +
                    ErrorEntry._ID + " INTEGER PRIMARY KEY, " +
                    ErrorEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
                    ErrorEntry.COLUMN_NAME_SESSION_ID + " TEXT," +
                    ErrorEntry.COLUMN_NAME_OLD_SESSION_ID + " TEXT," +
                    ErrorEntry.COLUMN_NAME_PLACEMENT_ID + " TEXT," +
                    ErrorEntry.COLUMN_NAME_ADTYPE + " TEXT," +
                    "tid TEXT," +
                    ErrorEntry.COLUMN_NAME_USER + " TEXT," +
                    ErrorEntry.COLUMN_NAME_REASON + " TEXT," +
                    ErrorEntry.COLUMN_NAME_IGE_DATA + " TEXT," +
                    ErrorEntry.COLUMN_NAME_TIMESTAMP + " LONG ," +
                    ErrorEntry.COLUMN_NAME_OFFERID + " TEXT," +
                    ErrorEntry.COLUMN_NAME_PERLOADTIME + " LONG," + //preloadtime
                    ErrorEntry.COLUMN_NAME_BROADCASTTIME + " LONG," + //broadcasttime
                    ErrorEntry.COLUMN_NAME_VIDEO_TYPE + " INTEGER," +
                    ErrorEntry.COLUMN_NAME_IS_OL + " INTEGER," +
                    ErrorEntry.COLUMN_NAME_DNS_RESULT + " TEXT," +
                    ErrorEntry.COLUMN_NAME_DNS_IP + " TEXT," +
                    ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME + " LONG," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION + " TEXT," +
                    ErrorEntry.COLUMN_NAME_PINGSUCESSTIME + " TEXT," +  //pingsucesstime
                    ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_START_ET + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_UUID + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT + " TEXT," +
                    ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME + " TEXT," +
                    ErrorEntry.COLUMN_NAME_IGE_EXP + " TEXT )";


    //create event analyze
    private final String SQL_DELETE_TABLE_EVENTANYLY =
            "DROP TABLE IF EXISTS " + EventAnalyzeEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_EVENTANYLY =
            "CREATE TABLE " + EventAnalyzeEntry.TABLE_NAME + " (" +
                    EventAnalyzeEntry._ID + " INTEGER PRIMARY KEY, " +
                    EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME + " TEXT," +
                    EventAnalyzeEntry.COLUMN_NAME_EXTRA + " TEXT," +
                    EventAnalyzeEntry.COLUMN_NAME_EVENT_ID + " INTEGER )";


    //create tga event
    private final String SQL_DELETE_TABLE_TGA_EVENT =
            "DROP TABLE IF EXISTS " + TgaEventEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_TGA_EVENT =
            "CREATE TABLE " + TgaEventEntry.TABLE_NAME + " (" +
                    TgaEventEntry.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +
                    TgaEventEntry.COLUMN_NAME_EVENT_NAME + " TEXT," +
                    TgaEventEntry.COLUMN_NAME_EXTRA + " TEXT )";

    //create resouce cache
    private final String SQL_DELETE_TABLE_RESOURCE =
            "DROP TABLE IF EXISTS " + ResourceEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_RESOURCE =
            "CREATE TABLE " + ResourceEntry.TABLE_NAME + " (" +
                    ResourceEntry._ID + " INTEGER PRIMARY KEY," +
                    ResourceEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
                    ResourceEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
                    ResourceEntry.COLUMN_NAME_MD5 + " TEXT," +
                    ResourceEntry.COLUMN_NAME_SRCURL + " TEXT," +
                    ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE + " LONG," +
                    ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " LONG," +
                    ResourceEntry.COLUMN_NAME_VERSION + " INTEGER," +
                    ResourceEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
                    ResourceEntry.COLUMN_NAME_AVAILABLE + " INTEGER," +
                    ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO + " INTEGER," +
                    ResourceEntry.COLUMN_NAME_CACHE_PATH + " TEXT," +
                    ResourceEntry.COLUMN_NAME_PRECACHE_PATH + " TEXT," +
                    ResourceEntry.COLUMN_NAME_OFFERTYPE + " TEXT," +
                    ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + " TEXT," +
                    ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + " TEXT," +
                    ResourceEntry.COLUMN_NAME_PID + " TEXT," +
                    ResourceEntry.COLUMN_NAME_APPSIZE + " TEXT )";

    //create offer cache
    private final String SQL_DELETE_TABLE_OFFER =
            "DROP TABLE IF EXISTS " + OfferEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_OFFER =
            "CREATE TABLE " + OfferEntry.TABLE_NAME + " (" +
                    OfferEntry._ID + " INTEGER PRIMARY KEY," +
                    OfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
                    OfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
                    OfferEntry.COLUMN_NAME_MD5 + " TEXT," +
                    OfferEntry.COLUMN_NAME_SRCURL + " TEXT," +
                    OfferEntry.COLUMN_NAME_VERSION + " TEXT," +
                    OfferEntry.COLUMN_NAME_TYPE + " INTEGER ," +
                    OfferEntry.COLUMN_NAME_APPSIZE + " TEXT )";


    //create playIcon cache
    private final String SQL_DELETE_TABLE_PLAYICON =
            "DROP TABLE IF EXISTS " + PlayIconEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_PLAYICON =
            "CREATE TABLE " + PlayIconEntry.TABLE_NAME + " (" +
                    PlayIconEntry._ID + " INTEGER PRIMARY KEY," +
                    PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
                    PlayIconEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
                    PlayIconEntry.COLUMN_NAME_MD5 + " TEXT," +
                    PlayIconEntry.COLUMN_NAME_SRCURL + " TEXT," +
                    PlayIconEntry.COLUMN_NAME_VERSION + " TEXT," +
                    PlayIconEntry.COLUMN_NAME_TYPE + " INTEGER," +
                    PlayIconEntry.COLUMN_NAME_APPSIZE + " TEXT )";


    //create localIcon cache
    private final String SQL_DELETE_TABLE_LOCALICON =
            "DROP TABLE IF EXISTS " + LocalIconCache.TABLE_NAME;

    private final String SQL_CREATE_TABLE_LOCALICON =
            "CREATE TABLE " + LocalIconCache.TABLE_NAME + " (" +
                    LocalIconCache._ID + " INTEGER PRIMARY KEY," +
                    LocalIconCache.COLUMN_NAME_SRCURL + " TEXT," +
                    LocalIconCache.COLUMN_NAME_CREATETIME + " TEXT," +
                    LocalIconCache.COLUMN_NAME_UPDATATIME + " TEXT," +
                    LocalIconCache.COLUMN_NAME_COVERPATH + " TEXT )";

    //create display offer cache
    private final String SQL_DELETE_TABLE_REWARD =
            "DROP TABLE IF EXISTS " + BestOfferEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_REWARD =
            "CREATE TABLE " + BestOfferEntry.TABLE_NAME + " (" +
                    BestOfferEntry._ID + " INTEGER PRIMARY KEY," +
                    BestOfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
                    BestOfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
                    BestOfferEntry.COLUMN_NAME_MD5 + " TEXT," +
                    BestOfferEntry.COLUMN_NAME_SRCURL + " TEXT," +
                    BestOfferEntry.COLUMN_NAME_VERSION + " TEXT," +
                    BestOfferEntry.COLUMN_NAME_TYPE + " INTEGER )";


    //create cache for all offer ids
    private final String SQL_DELETE_TABLE_AllCAMPAIGNIDS =
            "DROP TABLE IF EXISTS " + AllCampaigIdsEntry.TABLE_NAME;

    private final String SQL_CREATE_TABLE_AllCAMPAIGNIDS =
            "CREATE TABLE " + AllCampaigIdsEntry.TABLE_NAME +
                    " (" +
                    AllCampaigIdsEntry._ID + " INTEGER PRIMARY KEY," +
                    AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
                    AllCampaigIdsEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
                    AllCampaigIdsEntry.COLUMN_NAME_MD5 + " TEXT," +
                    AllCampaigIdsEntry.COLUMN_NAME_SRCURL + " TEXT," +
                    AllCampaigIdsEntry.COLUMN_NAME_VERSION + " TEXT," +
                    AllCampaigIdsEntry.COLUMN_NAME_TYPE + " INTEGER )";


    /* Inner class that defines the table contents */
    abstract static class EventEntry implements BaseColumns {
        /**
         * Rows are separated by the type column, and loadEvents and clearEvents act on one type at
         * a time.
         */
        public static final String TABLE_NAME = "events";

        // How many columns are in the table
        public static final int NUMBER_OF_COLUMNS = 4;

        // The columns
        public static final String COLUMN_NAME_EVENT_ID = "eventid";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DATA = "data";
    }

    /* Inner class that defines the error contents */
    abstract static class ErrorEntry implements BaseColumns {
        public static final String TABLE_NAME = "errors";

        /**
         * This is only the initial capacity of the ContentValues. It grows past this size, so the
         * number need not match the columns written.
         */
        public static final int NUMBER_OF_COLUMNS = 18;

        // The columns
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_SESSION_ID = "sessionid";
        public static final String COLUMN_NAME_PINGSUCESSTIME = "pst";
        public static final String COLUMN_NAME_PLACEMENT_ID = "placement_id";
        public static final String COLUMN_NAME_ADTYPE = "ad_type";
        public static final String COLUMN_NAME_REASON = "reason";
        public static final String COLUMN_NAME_USER = "user";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_PERLOADTIME = "preload_time";
        public static final String COLUMN_NAME_BROADCASTTIME = "broadcast_time";
        public static final String COLUMN_NAME_OFFERID = "offerid";
        public static final String COLUMN_NAME_IS_OL = "is_ol";
        public static final String COLUMN_NAME_VIDEO_TYPE = "video_type";
        public static final String COLUMN_NAME_OLD_SESSION_ID = "reqid";
        public static final String COLUMN_NAME_IGE_DATA = "ige_data";
        public static final String COLUMN_NAME_IGE_EXP = "ige_exp";
        public static final String COLUMN_NAME_DNS_RESULT = "dns_result";
        public static final String COLUMN_NAME_DNS_IP = "dns_ip";
        public static final String COLUMN_NAME_DNS_VALUE_TIME = "d_value_time";
        public static final String COLUMN_NAME_WEB_SDK_VERSION = "web_sdk_version";
        public static final String COLUMN_NAME_WEB_SDK_CLK_T = "clk_t";
        public static final String COLUMN_NAME_WEB_SDK_CRT_W_T = "crt_w_t";
        public static final String COLUMN_NAME_WEB_SDK_LH5_BT = "lh5_bt";
        public static final String COLUMN_NAME_WEB_SDK_LH5_ET = "lh5_et";
        public static final String COLUMN_NAME_WEB_SDK_INIT_W_BT = "init_w_bt";
        public static final String COLUMN_NAME_WEB_SINIT_W_ET = "init_w_et";
        public static final String COLUMN_NAME_WEB_SDK_INIT_W_FLAG = "init_w_flag";
        public static final String COLUMN_NAME_WEB_SDK_START_BT = "start_bt";
        public static final String COLUMN_NAME_WEB_START_ET = "start_et";
        public static final String COLUMN_NAME_WEB_SDK_START_FLAG = "start_flag";
        public static final String COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T = "view_appear_t";
        public static final String COLUMN_NAME_WEB_SDK_ADDJSON = "addjson";
        public static final String COLUMN_NAME_WEB_SDK_UUID = "uuid";
        public static final String COLUMN_NAME_WEB_SDK_IF_JS_PL = "if_js_pl";
        public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG = "leadvideo_flag";
        public static final String COLUMN_NAME_WEB_SDK_LEAD_IS_OL = "lead_is_ol";
        public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT = "leadvideo_result";
        public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME = "first_frame";


    }

    /* Inner class that defines the event anylize contents */
    abstract static class EventAnalyzeEntry implements BaseColumns {
        public static final String TABLE_NAME = "eventAnylize";

        // The columns
        public static final String COLUMN_NAME_EVENT_ID = "event_id";
        public static final String COLUMN_NAME_EVENT_NAME = "event_name";
        public static final String COLUMN_NAME_EXTRA = "extra_params";
    }


    /* Inner class that defines the tga event contents */
    abstract static class TgaEventEntry implements BaseColumns {
        public static final String TABLE_NAME = "tgaEvent";

        // The columns
        public static final String COLUMN_NAME_ID = "_id";
        public static final String COLUMN_NAME_EVENT_NAME = "event_name";
        public static final String COLUMN_NAME_EXTRA = "extra_params";
    }

    /* Inner class that defines the resource contents */
    abstract static class ResourceEntry implements BaseColumns {
        public static final String TABLE_NAME = "resources";

        public static final int NUMBER_OF_COLUMNS = 10;

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_TIMESTAMP_CREATE = "timestamp_create";
        public static final String COLUMN_NAME_TIMESTAMP_UPDATE = "timestamp_update";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TIMESTAMP = "status_download";
        public static final String COLUMN_NAME_AVAILABLE = "status_available";
        public static final String COLUMN_NAME_CACHE_PATH = "cache_path";
        public static final String COLUMN_NAME_PRECACHE_PATH = "precache_path";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_OFFERTYPE = "offerType";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_APPSIZE = "app_size";
        public static final String COLUMN_NAME_LEADVIDEOPATH = "leadvideopath";
        public static final String COLUMN_NAME_PID = "pid";
        public static final String COLUMN_NAME_HEADVIDEO_APPSIZE = "ige_leadvideo_filesize";
        public static final String COLUMN_NAME_AVAILABLE_HEADVIDEO = "status_available_headvieo";
    }

    /* Inner class that defines the offer contents */
    abstract static class OfferEntry implements BaseColumns {
        public static final String TABLE_NAME = "offers";

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_TYPE = "offerType";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_APPSIZE = "app_size";
    }

    /* Inner class that defines the localIcon contents */
    abstract static class LocalIconCache implements BaseColumns {
        public static final String TABLE_NAME = "LocalIcon";

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_CREATETIME = "create_time";
        public static final String COLUMN_NAME_UPDATATIME = "updata_time";
        public static final String COLUMN_NAME_COVERPATH = "cover_path";
    }

    /* Inner class that defines the playIcon contents */
    abstract static class PlayIconEntry implements BaseColumns {
        public static final String TABLE_NAME = "playIcon";

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_TYPE = "offerType";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_APPSIZE = "app_size";
    }

    /* Inner class that defines the best offer contents */
    abstract static class BestOfferEntry implements BaseColumns {
        public static final String TABLE_NAME = "rewardOffer";

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_TYPE = "offerType";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
    }

    /* Inner class that defines the all campaign ids from offer*/
    abstract static class AllCampaigIdsEntry implements BaseColumns {
        public static final String TABLE_NAME = "AllOfferCampaigIds";

        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_TYPE = "offerType";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
    }


    //Constructor
    public DataBaseStorage(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized DataBaseStorage getInstance(Context context) {
        // Lazily create the shared instance
        if (mInstance == null) {
            mContext = context;
            mInstance = new DataBaseStorage(mContext, DATABASE_NAME, DATABASE_VERSION);
        }
        return mInstance;
    }

    /**
     * Each event becomes its own row tagged with type, inserted outside any transaction. insert
     * reports a failing row as -1, which is ignored, so one bad row does not stop the rest. A null
     * or empty list returns without opening the database.
     */
    @Override
    public synchronized void saveEvents(List<EventData> events, String type) {
        SQLiteDatabase db = null;
        ContentValues values = null;
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            db = getDataBaseWithRetries(true);
            for (EventData event : events) {
                values = getContentValuesForEvent(event, type);
                // Insert the new row, returning the primary key value of the new row
                if (db != null && values != null) {
                    db.insert(EventEntry.TABLE_NAME, null, values);
                }
            }
        } catch (Throwable e) {

        }

    }

    public synchronized void saveError(ErrorData error) {
        if (error == null) {
            return;
        }
        ContentValues values = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(true);
            values = getContentValuesForError(error);
            // Insert the new row, returning the primary key value of the new row
            if (dataBase != null && values != null) {
                dataBase.insert(ErrorEntry.TABLE_NAME, null, values);
            }
        } catch (Throwable e) {

        }

    }

    /**
     * The extra column holds the whole toJsonObj() text. loadEventAnylizes hands that JSON back to
     * the EventAnalyzeData constructor, so the two must stay compatible.
     */
    public synchronized void saveEventAnylize(EventAnalyzeData event_anyalize) {
        if (event_anyalize == null) {
            return;
        }
        ContentValues values = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(true);
            values = getContentValuesForEventAnylize(event_anyalize);
            // Insert the new row, returning the primary key value of the new row
            if (dataBase != null && values != null) {
                dataBase.insert(EventAnalyzeEntry.TABLE_NAME, null, values);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * The extra column holds the whole toJsonObj() text. loadTgaEvent hands that JSON back to the
     * ThinkingEventData constructor, so the two must stay compatible.
     */
    public synchronized void saveTgaEvent(ThinkingEventData tga_event) {
        if (tga_event == null) {
            return;
        }
        ContentValues values = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(true);
            values = getContentValuesForTgaEvent(tga_event);
            // Insert the new row, returning the primary key value of the new row
            if (dataBase != null && values != null) {
                dataBase.insert(TgaEventEntry.TABLE_NAME, null, values);
                SenLogger.d("DataBaseStorage", "Think 插入数据库埋点=" + tga_event.toJsonObj().toString());
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the rows of this type, oldest timestamp first. A row whose data is null or not JSON
     * object text throws. The catch then returns the rows read before it and drops the rest for
     * this call. A failure to open the database gives an empty list.
     */
    @Override
    public synchronized ArrayList<EventData> loadEvents(String type) {
        ArrayList<EventData> events = new ArrayList<EventData>();

        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            // Get a readable database
            dataBase = getDataBaseWithRetries(false);

            cursor = dataBase.query(EventEntry.TABLE_NAME, null, EventEntry.COLUMN_NAME_TYPE + " = ?", new String[]{type}, null, null, EventEntry.COLUMN_NAME_TIMESTAMP + " ASC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int eventId = cursor.getInt(cursor.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_ID));
                    long timeStamp = cursor.getLong(cursor.getColumnIndex(EventEntry.COLUMN_NAME_TIMESTAMP));
                    String additionalData = cursor.getString(cursor.getColumnIndex(EventEntry.COLUMN_NAME_DATA));
                    events.add(new EventData(eventId, timeStamp, new JSONObject(additionalData)));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Throwable e) {

        }
        return events;
    }

    @SuppressWarnings("finally")
    public synchronized ArrayList<ErrorData> loadErrors() {
        ArrayList<ErrorData> errors = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(false);
            cursor = dataBase.query(ErrorEntry.TABLE_NAME,
                    null, null, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String campaignid = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_COMPAIGN_ID));
                    long timeStamp = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_TIMESTAMP));
                    String placement_id = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_PLACEMENT_ID));
                    String adType = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_ADTYPE));
                    String reason = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_REASON));
                    String user = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_USER));
                    String sessionid = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_SESSION_ID));
                    long preloadtime = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_PERLOADTIME));
                    long broadcasttime = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_BROADCASTTIME));
                    String offerid = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_OFFERID));
                    int is_ol = cursor.getInt(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_IS_OL));
                    int videotype = cursor.getInt(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_VIDEO_TYPE));
                    String reqID = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID));
                    String ige_data = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_IGE_DATA));
                    String ige_data_exp = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_IGE_EXP));
                    String result_dns = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_RESULT));
                    String ip_address = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_IP));
                    long d_value_time = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME));
                    String web_sdk_version = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION));
                    String pst_time = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME));
                    // These client info columns are TEXT but are read with getLong. SQLite turns
                    // the NULL written for an error without IgeClientInfo into 0.
                    long click_offer = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T));
                    long create_webview = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T));
                    long load_h5_begin = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT));
                    long load_h5_end = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET));
                    long init_websdk_begin = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT));
                    long init_websdk_end = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET));
                    String init_websdk_called = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG));
                    long start_websdk_begin = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT));
                    long start_websdk_end = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_START_ET));
                    String start_websdk_called = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG));
                    long view_appear = cursor.getLong(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T));
                    String addjson = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON));
                    String uuid = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID));
                    String if_js_pl = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL));
                    String leadvideo_flag = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG));
                    String lead_is_ol = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL));
                    String leadvideo_result = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT));
                    String leadFirstFrame = cursor.getString(cursor.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME));

                    IgeClientInfo info = new IgeClientInfo();
                    info.setClick_offer(click_offer);
                    info.setCreate_webview(create_webview);
                    info.setLoad_h5_begin(load_h5_begin);
                    info.setLoad_h5_end(load_h5_end);
                    info.setInit_websdk_begin(init_websdk_begin);
                    info.setInit_websdk_end(init_websdk_end);
                    info.setInit_websdk_called(init_websdk_called);
                    info.setStart_websdk_begin(start_websdk_begin);
                    info.setStart_websdk_end(start_websdk_end);
                    info.setStart_websdk_called(start_websdk_called);
                    info.setView_appear(view_appear);
                    // The DNS result was written as the text of a boolean. "true" reads back as
                    // true, and anything else, including NULL, reads back as false.
                    errors.add(new ErrorData(campaignid, placement_id, timeStamp, adType, reason, ige_data, user, sessionid, offerid, reqID, preloadtime
                            , broadcasttime, videotype, is_ol, Boolean.parseBoolean(result_dns), ip_address, d_value_time, web_sdk_version, pst_time, info
                            , addjson, uuid, if_js_pl, leadvideo_flag, lead_is_ol, leadvideo_result, leadFirstFrame, ige_data_exp));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Throwable e) {

        } finally {
            return errors;
        }
    }

    /**
     * Each item carries its row _id through setId. The return in finally hands back whatever was
     * read, even after an exception.
     */
    public synchronized ArrayList<ThinkingEventData> loadTgaEvent() {
        ArrayList<ThinkingEventData> events = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(false);
            cursor = dataBase.query(TgaEventEntry.TABLE_NAME,
                    null, null, null, null, null, null);

            if (!dataBase.isOpen()) {
                dataBase = getDataBaseWithRetries(false);
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String event_anme = cursor.getString(cursor.getColumnIndex(TgaEventEntry.COLUMN_NAME_EVENT_NAME));
                    String extra_params = cursor.getString(cursor.getColumnIndex(TgaEventEntry.COLUMN_NAME_EXTRA));
                    int _id = cursor.getInt(cursor.getColumnIndex(TgaEventEntry.COLUMN_NAME_ID));
                    // A null or non-JSON extra column throws and ends the read with the rows read
                    // so far.
                    JSONObject jsonObject = new JSONObject(extra_params);
                    ThinkingEventData tga_event = new ThinkingEventData(event_anme, jsonObject);
                    tga_event.setId(_id);
                    events.add(tga_event);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Throwable e) {

        } finally {
            return events;
        }
    }


    public synchronized ArrayList<EventAnalyzeData> loadEventAnylizes() {
        ArrayList<EventAnalyzeData> eventAnylizes = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            // Get a readable database
            dataBase = getDataBaseWithRetries(false);

            cursor = dataBase.query(EventAnalyzeEntry.TABLE_NAME, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String event_anme = cursor.getString(cursor.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME));
                    int event_id = cursor.getInt(cursor.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID));
                    String extra_params = cursor.getString(cursor.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EXTRA));
                    int _id = cursor.getInt(cursor.getColumnIndex(EventAnalyzeEntry._ID));
                    JSONObject jsonObject = new JSONObject(extra_params);
                    EventAnalyzeData analyzeEvent = new EventAnalyzeData(event_anme, event_id, jsonObject);
                    analyzeEvent.set_id(_id);
                    eventAnylizes.add(analyzeEvent);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Throwable e) {

        }
        return eventAnylizes;
    }

    /**
     * Deletes every row of this type, including rows saved after the last loadEvents.
     */
    @Override
    public synchronized void clearEvents(String type) {
        SQLiteDatabase db = null;
        String whereFilter = EventEntry.COLUMN_NAME_TYPE + " = ?";
        String[] whereArgs = new String[]{type};
        try {
            db = getDataBaseWithRetries(true);
            db.delete(EventEntry.TABLE_NAME, whereFilter, whereArgs);

        } catch (Throwable e) {

        }

    }

    public synchronized void clearErrors() {
        SQLiteDatabase db = null;
        try {
            db = getDataBaseWithRetries(true);
            db.delete(ErrorEntry.TABLE_NAME, null, null);

        } catch (Throwable e) {

        }
    }

    /**
     * Deletes the length rows with the smallest _id, which are the oldest inserted. Without
     * AUTOINCREMENT, SQLite gives a new row an id above every id present, so rows saved after a
     * load survive. Example: rows 1..5 are loaded, rows 6 and 7 are saved meanwhile, and
     * clearTgaEvent(5) leaves 6 and 7. A length of 0 deletes nothing, and a negative length means
     * no limit to SQLite and deletes every row.
     */
    public synchronized void clearTgaEvent(int length) {
        SQLiteDatabase db = null;
        try {
            db = getDataBaseWithRetries(true);
            String whereFilter = "delete from " + TgaEventEntry.TABLE_NAME + " where " + TgaEventEntry.COLUMN_NAME_ID +
                    " in (select " + TgaEventEntry.COLUMN_NAME_ID + " from " + TgaEventEntry.TABLE_NAME + " order by " + TgaEventEntry.COLUMN_NAME_ID + " limit 0," + length + ")";
            if (!db.isOpen()) {
                db = getDataBaseWithRetries(true);
            }
            db.execSQL(whereFilter);
        } catch (Throwable e) {
            SenLogger.e(TAG, "Exception while clearing events: ", e);
        }
    }


    /**
     * Same rule as clearTgaEvent, applied to eventAnylize and its _id.
     */
    public synchronized void clearEventAnylizes(int length) {
        SQLiteDatabase db = null;

        try {
            db = getDataBaseWithRetries(true);
            String whereFilter = "delete from " + EventAnalyzeEntry.TABLE_NAME + " where " + EventAnalyzeEntry._ID +
                    " in (select " + EventAnalyzeEntry._ID + " from " + EventAnalyzeEntry.TABLE_NAME + " order by " + EventAnalyzeEntry._ID + " limit 0," + length + ")";
            db.execSQL(whereFilter);
            SenLogger.e(TAG, "sql : " + whereFilter.toString());
        } catch (Throwable e) {
            SenLogger.e(TAG, "Exception while clearing events: ", e);
        }
    }


    private ContentValues getContentValuesForEvent(EventData event, String type) {
        ContentValues values = null;
        if (event != null) {
            values = new ContentValues(EventEntry.NUMBER_OF_COLUMNS);
            values.put(EventEntry.COLUMN_NAME_EVENT_ID, event.getEventId());
            values.put(EventEntry.COLUMN_NAME_TIMESTAMP, event.getTimeStamp());
            values.put(EventEntry.COLUMN_NAME_TYPE, type);
            values.put(EventEntry.COLUMN_NAME_DATA, event.getAdditionalData());
        }
        return values;
    }

    /**
     * The client info columns are put only when getIgeClientInfo() is non-null; otherwise they
     * stay NULL.
     */
    private ContentValues getContentValuesForError(ErrorData error) {
        ContentValues values = null;
        if (error != null) {
            values = new ContentValues(ErrorEntry.NUMBER_OF_COLUMNS);
            values.put(ErrorEntry.COLUMN_NAME_COMPAIGN_ID, error.getCampaignid());
            values.put(ErrorEntry.COLUMN_NAME_SESSION_ID, error.getSessionid());
            values.put(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID, error.getOldSessionid());
            values.put(ErrorEntry.COLUMN_NAME_TIMESTAMP, error.getTimeStamp());
            values.put(ErrorEntry.COLUMN_NAME_PLACEMENT_ID, error.getPlacementId());
            values.put(ErrorEntry.COLUMN_NAME_REASON, error.getReason());
            values.put(ErrorEntry.COLUMN_NAME_USER, error.getUser());
            values.put(ErrorEntry.COLUMN_NAME_ADTYPE, error.getAdType());
            values.put(ErrorEntry.COLUMN_NAME_PERLOADTIME, error.getPreload_time());
            values.put(ErrorEntry.COLUMN_NAME_BROADCASTTIME, error.getBroadcast_time());
            values.put(ErrorEntry.COLUMN_NAME_OFFERID, error.getOfferid());
            values.put(ErrorEntry.COLUMN_NAME_IS_OL, error.getIs_ol());
            values.put(ErrorEntry.COLUMN_NAME_VIDEO_TYPE, error.getVideo_type());
            values.put(ErrorEntry.COLUMN_NAME_IGE_DATA, error.getIge_data());
            values.put(ErrorEntry.COLUMN_NAME_IGE_EXP, error.getIge_exp());
            // Stored as the text "true" or "false" and parsed back with Boolean.parseBoolean in
            // loadErrors.
            values.put(ErrorEntry.COLUMN_NAME_DNS_RESULT, error.getDnsResult() + "");
            values.put(ErrorEntry.COLUMN_NAME_DNS_IP, error.getDnsIPAddress());
            values.put(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME, error.getD_value_time());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION, error.getWeb_sdk_version());
            values.put(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME, error.getPingSucessTime());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON, error.getAddJson());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID, error.getUuid());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL, error.getIf_js_pl());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG, error.getLeadvideo_flag());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL, error.getLead_is_ol());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT, error.getLeadvideo_result());
            values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME, error.getFirst_frame());

            if (error.getIgeClientInfo() != null) {
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T, error.getIgeClientInfo().getClick_offer());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T, error.getIgeClientInfo().getCreate_webview());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT, error.getIgeClientInfo().getLoad_h5_begin());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET, error.getIgeClientInfo().getLoad_h5_end());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT, error.getIgeClientInfo().getInit_websdk_begin());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET, error.getIgeClientInfo().getInit_websdk_end());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG, error.getIgeClientInfo().getInit_websdk_called());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT, error.getIgeClientInfo().getStart_websdk_begin());
                values.put(ErrorEntry.COLUMN_NAME_WEB_START_ET, error.getIgeClientInfo().getStart_websdk_end());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG, error.getIgeClientInfo().getStart_websdk_called());
                values.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T, error.getIgeClientInfo().getView_appear());
            }
        }
        return values;
    }

    private ContentValues getContentValuesForEventAnylize(EventAnalyzeData event_anylize) {
        ContentValues values = null;
        if (event_anylize != null) {
            values = new ContentValues(3);
            values.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID, event_anylize.getEvent_id());
            values.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME, event_anylize.getEvent_name());
            values.put(EventAnalyzeEntry.COLUMN_NAME_EXTRA, event_anylize.toJsonObj().toString());
        }
        return values;
    }

    private ContentValues getContentValuesForTgaEvent(ThinkingEventData tga_event) {
        ContentValues values = null;
        if (tga_event != null) {
            values = new ContentValues(2);
            values.put(TgaEventEntry.COLUMN_NAME_EVENT_NAME, tga_event.getEvent_name());
            values.put(TgaEventEntry.COLUMN_NAME_EXTRA, tga_event.toJsonObj().toString());

        }
        return values;
    }

    /**
     * Used alike for offers, playIcon, rewardOffer and AllOfferCampaigIds, which works because
     * those tables spell these six columns the same. It must not put a column that one of them
     * lacks, such as app_size, which rewardOffer and AllOfferCampaigIds do not have. Otherwise
     * insert fails for that table and returns -1.
     */
    private ContentValues getContentValuesForOffer(a offer_cache) {
        ContentValues values = null;
        if (offer_cache != null) {
            values = new ContentValues();
            values.put(OfferEntry.COLUMN_NAME_COMPAIGN_ID, offer_cache.getCampaignid());
            values.put(OfferEntry.COLUMN_NAME_SRCURL, offer_cache.getResourceUrl());
            values.put(OfferEntry.COLUMN_NAME_TYPE, offer_cache.getOfferType());
            values.put(OfferEntry.COLUMN_NAME_MD5, offer_cache.getMdfive());
            values.put(OfferEntry.COLUMN_NAME_VERSION, offer_cache.getVersion());
            values.put(OfferEntry.COLUMN_NAME_CREATIVE_ID, offer_cache.getCreativeid());
        }
        return values;
    }

    /**
     * timestamp_update is stamped with the current time on every insert and update, and eviction
     * uses that order, so the resource written longest ago is removed first. status_available
     * takes getStatusDownload(), and 0 is the value getCachedCreativeIds selects.
     */
    private ContentValues getContentValuesForCacheResouce(b resouce) {
        ContentValues values = null;
        if (resouce != null) {
            values = new ContentValues();
            values.put(ResourceEntry.COLUMN_NAME_COMPAIGN_ID, resouce.getCampaignid());
            values.put(ResourceEntry.COLUMN_NAME_CREATIVE_ID, resouce.getCreativeid());
            values.put(ResourceEntry.COLUMN_NAME_SRCURL, resouce.getSrcUrl());
            values.put(ResourceEntry.COLUMN_NAME_AVAILABLE, resouce.getStatusDownload());
            values.put(ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO, resouce.getStatusDownloadLeadVideo());
            values.put(ResourceEntry.COLUMN_NAME_CACHE_PATH, resouce.getCachePath());
            values.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE, resouce.getStampCreate());
            values.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE, System.currentTimeMillis());
            values.put(ResourceEntry.COLUMN_NAME_VERSION, resouce.getVersion());
            values.put(ResourceEntry.COLUMN_NAME_OFFERTYPE, resouce.getOfferType());
            String app_size = null;
            if (resouce.getStatusDownload() == 0) {//downloads success
                app_size = resouce.getApp_size();
            } else {
                // A failed download is stored with size "0", so it adds nothing to the totals used
                // for eviction.
                app_size = "0";
            }
            values.put(ResourceEntry.COLUMN_NAME_APPSIZE, app_size);
            values.put(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH, resouce.getLeadVideoPath());
            values.put(ResourceEntry.COLUMN_NAME_PID, resouce.getPid());
            String ige_leadvideo_filesize = "0";
            if (resouce.getStatusDownload() == 0) {//downloads success
                ige_leadvideo_filesize = resouce.getIge_leadvideo_filesize();
            }
            values.put(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE, ige_leadvideo_filesize);
        }
        return values;
    }

    /**
     * create_time is put only for type 1, so an update (type 2) never overwrites it.
     */
    private ContentValues getContentValuesForCacheCover(g bean, int type) {
        ContentValues values = null;
        if (bean != null) {
            values = new ContentValues();
            values.put(LocalIconCache.COLUMN_NAME_SRCURL, bean.d());
            values.put(LocalIconCache.COLUMN_NAME_COVERPATH, bean.a());
            if (type == 1)
                values.put(LocalIconCache.COLUMN_NAME_CREATETIME, bean.b());
            values.put(LocalIconCache.COLUMN_NAME_UPDATATIME, bean.c());
        }
        return values;
    }

    /**
     * Runs only when senSdk.db does not exist yet. Table order does not matter, since no table
     * references another.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_EVENT);
        db.execSQL(SQL_CREATE_TABLE_ERROR);
        db.execSQL(SQL_CREATE_TABLE_RESOURCE);
        db.execSQL(SQL_CREATE_TABLE_OFFER);
        db.execSQL(SQL_CREATE_TABLE_PLAYICON);
        db.execSQL(SQL_CREATE_TABLE_REWARD);
        db.execSQL(SQL_CREATE_TABLE_EVENTANYLY);
        db.execSQL(SQL_CREATE_TABLE_LOCALICON);
        db.execSQL(SQL_CREATE_TABLE_TGA_EVENT);
        db.execSQL(SQL_CREATE_TABLE_AllCAMPAIGNIDS);

    }

    /**
     * Any version change drops all ten tables and recreates them, so queued events, errors,
     * analytics and cache bookkeeping are lost and nothing is migrated. Raising DATABASE_VERSION
     * is the only way a changed CREATE statement reaches an existing file, because onCreate runs
     * only when the file is new. A version lower than the stored one is not handled here. It goes
     * to SQLiteOpenHelper's default onDowngrade, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TABLE_EVENT);
        db.execSQL(SQL_DELETE_TABLE_ERROR);
        db.execSQL(SQL_DELETE_TABLE_RESOURCE);
        db.execSQL(SQL_DELETE_TABLE_OFFER);
        db.execSQL(SQL_DELETE_TABLE_PLAYICON);
        db.execSQL(SQL_DELETE_TABLE_REWARD);
        db.execSQL(SQL_DELETE_TABLE_EVENTANYLY);
        db.execSQL(SQL_DELETE_TABLE_LOCALICON);
        db.execSQL(SQL_DELETE_TABLE_TGA_EVENT);
        db.execSQL(SQL_DELETE_TABLE_AllCAMPAIGNIDS);
        // Every table that onCreate creates must be dropped above first. The CREATE statements
        // have no IF NOT EXISTS and would fail on a table that survived.
        onCreate(db);
    }

    // Helper function to get the database with several retries
    private synchronized SQLiteDatabase getDataBaseWithRetries(boolean openForWriting) {
        // Tries up to DB_RETRY_NUM (4) times and sleeps i * DB_OPEN_BACKOFF_TIME ms after failure
        // i: 400, 800 and 1200 ms. A caller can therefore wait about 2.4 s before the fourth
        // failure is rethrown. The method is synchronized on the helper, as is every save, load
        // and clear of the upload queues, so all of them wait through these sleeps.
        SQLiteDatabase db = null;
        int backOffTime = DB_OPEN_BACKOFF_TIME;
        for (int i = 1; ; i++) {
            try {
                if (openForWriting) {
                    db = getWritableDatabase();
                } else {
                    db = getReadableDatabase();
                }
                break;
            } catch (Throwable e) {
                // The fourth failure is rethrown unchanged. This compiles without a throws clause
                // only because nothing in the try block throws a checked exception; adding such a
                // call there breaks the build. Every caller catches Throwable, so the failure
                // shows up as an empty result or a skipped write.
                if (i >= DB_RETRY_NUM)
                    throw e;
                SystemClock.sleep(i * backOffTime);
            }
        }
        return db;
    }

    /**
     * Replaces the offers table with offerList: all rows are deleted, then each offer is inserted,
     * with no transaction around the two steps. A null or empty list returns before the delete, so
     * it never clears the table.
     */
    public void refreshAvailableOffers(List<a> offerList, String type) {
        if (offerList == null || offerList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;
        try {
            db = getDataBaseWithRetries(true);
            db.delete(OfferEntry.TABLE_NAME, null, null);
            for (a offer : offerList) {
                values = getContentValuesForOffer(offer);
                // Insert the new row, returning the primary key value of the new row
                if (db != null && values != null && db.isOpen()) {
                    db.insert(OfferEntry.TABLE_NAME, null, values);
                }
            }
        } catch (Throwable e) {

        }

    }


    /**
     * Unlike refreshAvailableOffers and refreshAvailableBestOffer, this keeps existing playIcon
     * rows; each call appends.
     */
    public void refreshAvailablePlayIcon(List<a> offerList, String type) {
        if (offerList == null || offerList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;
        try {
            db = getDataBaseWithRetries(true);
            for (a offer : offerList) {
                values = getContentValuesForOffer(offer);
                // Insert the new row, returning the primary key value of the new row
                if (db != null && values != null && db.isOpen()) {
                    db.insert(PlayIconEntry.TABLE_NAME, null, values);
                }
            }
        } catch (Throwable e) {

        }
    }


    /**
     * Replaces rewardOffer with offerList under the same rule as refreshAvailableOffers.
     */
    public void refreshAvailableBestOffer(List<a> offerList, String type) {
        if (offerList == null || offerList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;
        try {
            db = getDataBaseWithRetries(true);
            db.delete(BestOfferEntry.TABLE_NAME, null, null);
            for (a offer : offerList) {
                values = getContentValuesForOffer(offer);
                // Insert the new row, returning the primary key value of the new row
                if (db != null && values != null && db.isOpen()) {
                    db.insert(BestOfferEntry.TABLE_NAME, null, values);
                }
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Reads rewardOffer through OfferEntry names, which match its columns. Each a gets "" as the
     * sixth argument, and no app size is read.
     */
    public ArrayList<a> getAllBestOffer() {
        ArrayList<a> offers = new ArrayList<>();
        synchronized (offers) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.query(BestOfferEntry.TABLE_NAME,
                        null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String campaigid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        String src_utl = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));
                        String version = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));
                        String md5 = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_MD5));
                        int offerType = cursor.getInt(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
                        String creativeid = cursor.getString(cursor.getColumnIndex(OfferEntry
                                .COLUMN_NAME_CREATIVE_ID));
                        offers.add(new a(campaigid, src_utl, version, md5, offerType, "", creativeid));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return offers;
    }


    public ArrayList<a> getAllPlayIcon() {
        ArrayList<a> playIcons = new ArrayList<a>();
        synchronized (playIcons) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.query(PlayIconEntry.TABLE_NAME,
                        null, null, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String campaigid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        String src_utl = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));
                        String version = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));
                        String md5 = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_MD5));
                        int offerType = cursor.getInt(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
                        String creativeid = cursor.getString(cursor.getColumnIndex(OfferEntry
                                .COLUMN_NAME_CREATIVE_ID));
                        playIcons.add(new a(campaigid, src_utl, version, md5, offerType, "", creativeid));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return playIcons;
    }

    /**
     * Upserts by campaignid. Every row with that id is overwritten, and a row is inserted only
     * when none matched. Rows for campaigns that are not in offerList stay.
     */
    public void initOffers(List<a> offerList, String type) {
        if (offerList == null || offerList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;
        try {
            db = getDataBaseWithRetries(true);
            for (a offer : offerList) {
                values = getContentValuesForOffer(offer);
                // Update the existing row, insert it when there is none
                if (db != null && values != null && db.isOpen()) {
                    int update = db.update(OfferEntry.TABLE_NAME, values,
                            OfferEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offer.getCampaignid()});
                    if(update<=0){
                        db.insert(OfferEntry.TABLE_NAME, null, values);
                    }
                }
            }
        } catch (Throwable e) {

        }
    }


    public ArrayList<a> getCachedOffers(String type) {
        return null;
    }

    /**
     * Returns the creative ids of resource rows whose status is 0, the value stored for a
     * successful download.
     */
    public ArrayList<String> getCachedCreativeIds() {
        ArrayList<String> creativeids = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(false);
            cursor = dataBase.rawQuery("select creativeid from resources where status_available='0'", null);
            if (!dataBase.isOpen()) {
                dataBase = getDataBaseWithRetries(false);
            }
            while (cursor.moveToNext()) {
                creativeids.add(cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID)));
            }
            cursor.close();
        } catch (Throwable e) {

        }
        return creativeids;
    }

    /**
     * Returns the creative ids of resource rows with status 4 and deletes those rows by
     * creativeid. That removes every resource row with the id, of any offer type. Only rows are
     * removed here; no file or directory is touched.
     */
    public ArrayList<String> getErrorCreativeIds() {
        ArrayList<String> creativeids = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(false);
            cursor = dataBase.rawQuery("select creativeid from resources where status_available='4' or status_available='4'", null);
            while (cursor.moveToNext()) {
                creativeids.add(cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID)));
            }
            cursor.close();
            //delete the failed resource rows
            if (creativeids != null && creativeids.size() > 0) {
                for (int i = 0; i < creativeids.size(); i++) {
                    if (!dataBase.isOpen()) {
                        dataBase = getDataBaseWithRetries(true);
                    }
                    String creativeid = creativeids.get(i);
                    // A null id is skipped, because Android rejects a null selection argument.
                    if (creativeid == null) {
                        continue;
                    }
                    dataBase.delete(ResourceEntry.TABLE_NAME, ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=?", new String[]{creativeid});
                }
            }
        } catch (Throwable e) {

        }
        return creativeids;
    }

    /**
     * The campaign id readers below use whichever Entry constant is at hand. Every table spells
     * the column campaignid.
     */
    public ArrayList<String> getAllResouceCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.rawQuery("select campaignid from resources", null);

                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(false);
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        campaignids.add(cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return campaignids;
    }

    public ArrayList<String> getAllInitOfferOrAppWallCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.rawQuery("select campaignid from offers", null);

                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(false);
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        campaignids.add(cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return campaignids;
    }


    public ArrayList<String> getAllBestOfferCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.rawQuery("select campaignid from rewardOffer", null);

                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(false);
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        campaignids.add(cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return campaignids;
    }


    public ArrayList<String> getAllPlayIconCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.rawQuery("select campaignid from playIcon", null);

                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(false);
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        campaignids.add(cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return campaignids;
    }

    public ArrayList<String> getAllCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.rawQuery("select campaignid from AllOfferCampaigIds", null);

                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(false);
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        campaignids.add(cursor.getString(cursor.getColumnIndex(AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return campaignids;
    }

    /**
     * i == 1 returns every offer. i == 2 returns every offer whose offerType is not 4, and rows
     * with a NULL offerType are left out too, since NULL != 4 is not true. Any other i leaves
     * cursor null, and the list comes back empty.
     */
    public ArrayList<a> getAllOffers(int i) {
        ArrayList<a> alloffers = new ArrayList<a>();
        synchronized (alloffers) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                if (i == 1) {
                    cursor = dataBase.query(OfferEntry.TABLE_NAME,
                            null, null, null, null, null, null);
                } else if (i == 2) {
                    // every offer except offer type 4
                    cursor = dataBase.query(OfferEntry.TABLE_NAME,
                            null, OfferEntry.COLUMN_NAME_TYPE + " != ?", new String[]{"4"}, null, null, null);
                }

                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(false);
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String campaigid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        String src_utl = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));
                        String version = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));
                        String md5 = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_MD5));
                        int offerType = cursor.getInt(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
                        String creativeid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_CREATIVE_ID));
                        alloffers.add(new a(campaigid, src_utl, version, md5, offerType, "", creativeid));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return alloffers;
    }

    /**
     * count(*) always yields one row. A result of 0 also stands for a failure to open or query.
     */
    public int getOffersSize() {
        int size = 0;
        Cursor cursor = null;
        SQLiteDatabase dataBase = null;
        try {
            dataBase = getDataBaseWithRetries(false);
            cursor = dataBase.rawQuery("select count(*) from offers", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                size = cursor.getInt(0);
                cursor.close();
            }
        } catch (Throwable e) {

        }
        return size;
    }

    /**
     * Same upsert on AllOfferCampaigIds. The update runs first, and the insert happens only when
     * it changed no row.
     */
    public void insertOrUpdateAllCampaignIds(List<a> offerList) {
        if (offerList == null || offerList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;
        try {
            db = getDataBaseWithRetries(true);
            for (a offer : offerList) {
                values = getContentValuesForOffer(offer);
                int update = db
                        .update(AllCampaigIdsEntry.TABLE_NAME
                                , values
                                , AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offer.getCampaignid()});
                // Insert the row when no existing row was updated
                if (db != null && values != null && db.isOpen() && update <= 0) {
                    db.insert(AllCampaigIdsEntry.TABLE_NAME, null, values);
                }
            }

        } catch (Throwable e) {

        }


    }


    /**
     * Upserts the resource row keyed by creativeid and offerType. If the download succeeded
     * (getStatusDownload() == 0), it then deletes older resource rows and their directories to
     * keep the cached sizes within a limit. The lock is the passed object, so only calls that pass
     * the same b instance exclude each other. Any exception after the upsert ends the pass
     * silently.
     */
    public void insertOrUpdateCacheStatus(b resouce, int cache_type) {
        if (resouce == null) {
            return;
        }
        synchronized (resouce) {
            SQLiteDatabase db = null;
            ContentValues values = null;
            try {
                db = getDataBaseWithRetries(true);
                values = getContentValuesForCacheResouce(resouce);
                if (db == null || values == null) {
                    return;
                }
                // offerType is a TEXT column, so the integer written by
                // getContentValuesForCacheResouce is stored as text and matches the bound string.
                int update = db.update(ResourceEntry.TABLE_NAME, values, ResourceEntry
                                .COLUMN_NAME_CREATIVE_ID + "=? and " + ResourceEntry.COLUMN_NAME_OFFERTYPE + "=?",
                        new String[]{resouce.getCreativeid(), resouce.getOfferType() + ""});

                if (update <= 0) {
                    db.insert(ResourceEntry.TABLE_NAME, null, values);
                }
                // These defaults hold when the p.a() check fails, and always for offer type 4. The
                // branches below replace one of them from configuration strings passed through
                // q.a. Double.parseDouble throws on a missing or non-numeric setting, and that
                // skips eviction for this call.
                double mAppCacheSize = 30;
                double mLeadVideoSize = 10;
                if (p.a().d() && p.a().k().b() != null) {

                    if (resouce.getOfferType() == 4) {//playcon

                        p.a().k().b().H();
                    } else if ((resouce.getOfferType() == 1)||(resouce.getOfferType() == 2)) {//common

                        String common_cachesize = p.a().k().b().G();
                        String unit = p.a().k().b().J();
                        mAppCacheSize = q.a(Double.parseDouble(common_cachesize)
                                , Double.parseDouble(unit));
                    } else if (resouce.getOfferType() == 3) {//leadvideo
                        String leadvedio_cachesize = p.a().k().b().g();
                        String unit = p.a().k().b().J();
                        mLeadVideoSize = q.a(Double.parseDouble(leadvedio_cachesize)
                                , Double.parseDouble(unit));
                    }
                }
                // Offer type 4 is checked against the playIcon table and every other type against
                // the offers table. Rows whose creative id is found there go to bosss, the rest to
                // bosstothers.
                ArrayList<a> plist;
                if (resouce.getOfferType() == 4) {
                    plist = getAllPlayIcon();//playcon
                } else {
                    plist = getAllOffers(1);//all offer
                }

                ArrayList<String> playicon_ids = null;
                if (plist != null && plist.size() > 0) {
                    playicon_ids = new ArrayList<String>();
                    for (a off : plist) {
                        playicon_ids.add(off.getCreativeid());
                    }
                }
                // These are the values of p.a().a_3.g_2. A row whose creativeid is among them goes
                // to hosssd, otherwise to hosstothers. Only the type 4 branch uses this split.
                ArrayList<String> haed_ids = null;
                if (p.a().a_3 != null && p.a().a_3.g_2 != null) {
                    haed_ids = new ArrayList<String>();
                    for (String key : p.a().a_3.g_2.keySet()) {
                        haed_ids.add(p.a().a_3.g_2.get(key));
                    }
                }

                //clear files start
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(true);
                }
                Cursor cursor = null;
                // Types 4 and 3 see only rows of their own type. Any other type sees every row
                // that is not type 4, so types 1, 2 and 3 share one budget there. Rows come oldest
                // timestamp_update first, which makes every eviction list oldest first.
                if (resouce.getOfferType() == 4) {
                    cursor = db.rawQuery("select " +
                            "_id, cache_path, creativeid, timestamp_update, app_size, offerType, ige_leadvideo_filesize, leadvideopath, pid from " + ResourceEntry
                            .TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = "
                            + resouce.getOfferType() + " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
                } else if (resouce.getOfferType() == 3) {
                    cursor = db.rawQuery("select " +
                            "_id, cache_path, creativeid, timestamp_update, app_size, offerType, ige_leadvideo_filesize, leadvideopath, pid from " + ResourceEntry
                            .TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = "
                            + resouce.getOfferType() + " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
                } else {
                    cursor = db.rawQuery("select " +
                            "_id, cache_path, creativeid, timestamp_update, app_size, offerType, ige_leadvideo_filesize, leadvideopath, pid from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " != "
                            + 4 + " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
                }
                ArrayList<c> bosss = new ArrayList<c>();
                ArrayList<c> hosssd = new ArrayList<c>();
                ArrayList<c> hosstothers = new ArrayList<c>();
                ArrayList<c> bosstothers = new ArrayList<c>();

                double hosst_appsize = 0;
                double hossts_appsize = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        c rb = new c();
                        int id = cursor.getInt(cursor.getColumnIndex(ResourceEntry._ID));
                        String creativeid = cursor.getString(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_CREATIVE_ID));
                        String cache_path = cursor.getString(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_CACHE_PATH));
                        String updata_time = cursor.getLong(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_TIMESTAMP_UPDATE)) + "";
                        String cache_size = cursor.getString(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_APPSIZE));
                        String leadvideo_path = cursor.getString(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_LEADVIDEOPATH));
                        String leadvideo_size = cursor.getString(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_HEADVIDEO_APPSIZE));
                        String pid = cursor.getString(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_PID));
                        // A missing or empty lead video size counts as 0 so parseDouble does not
                        // throw. app_size has no such default, and a null value there throws and
                        // ends the pass.
                        if (leadvideo_size == null || TextUtils.isEmpty(leadvideo_size)) {
                            leadvideo_size = "0";
                        }
                        int ofertype = cursor.getInt(cursor.getColumnIndex(ResourceEntry
                                .COLUMN_NAME_OFFERTYPE));
                        // hosst_appsize collects app sizes and hossts_appsize collects lead video
                        // sizes over every selected row, both through q.a.
                        hosst_appsize = q.a(hosst_appsize, Double.parseDouble(cache_size));
                        hossts_appsize = q.a(hossts_appsize, Double.parseDouble(leadvideo_size));
                        rb.a(ofertype);
                        rb.e(updata_time);
                        rb.b(id);
                        rb.a(pid);
                        rb.f(creativeid);
                        rb.g(cache_path);
                        rb.d(cache_size);
                        rb.c(leadvideo_path);
                        rb.b(leadvideo_size);

                        // Each row lands in exactly one of hosssd/hosstothers and exactly one of
                        // bosss/bosstothers.
                        if (haed_ids != null && haed_ids.contains(creativeid)) {
                            hosssd.add(rb);
                        } else {
                            hosstothers.add(rb);
                        }

                        if (playicon_ids != null && playicon_ids.contains(creativeid)) {
                            bosss.add(rb);
                        } else {
                            bosstothers.add(rb);
                        }
                    } while (cursor.moveToNext());
                }

                // Eviction runs only after a successful download; a failed one leaves the existing
                // cache as it is.
                if (resouce.getOfferType() == 4) {//playcon
                    if (resouce.getStatusDownload() != 0) {
                        return;
                    }
                    // Runs only when at least one row is among g_2's values. Rows outside that set
                    // are removed if their pid equals the new resource's pid or if they have no
                    // pid.
                    if (hosssd.size() > 0) {
                        for (c ll : hosstothers) {
                            String pid = ll.a();
                            ll.g();

                            if (!TextUtils.isEmpty(pid) && TextUtils.equals(pid, resouce.getPid())) {
                                deletedFile(db, ll);
                            } else if (TextUtils.isEmpty(pid)) {
                                deletedFile(db, ll);
                            }
                        }
                    }
                } else if (resouce.getOfferType() == 3) {//leadvideo

                    if (resouce.getStatusDownload() != 0) {
                        return;
                    }
                    // Rows missing from the current list are evicted before listed ones. Listed
                    // rows are touched only when no unlisted row exists. Eviction starts only when
                    // q.c on the lead video total and mLeadVideoSize is positive.
                    if (bosstothers.size() > 0 && (q.c(hossts_appsize, mLeadVideoSize) > 0)) {
                        deletedCleanResouceBean(db, resouce, bosstothers, hossts_appsize, mLeadVideoSize);
                    } else if (bosss.size() > 0 && (q.c(hossts_appsize, mLeadVideoSize) > 0)) {
                        deletedCleanResouceBean(db, resouce, bosss, hossts_appsize, mLeadVideoSize);
                    }
                } else {

                    if (resouce.getStatusDownload() != 0) {
                        return;
                    }
                    // Same rule as the lead video branch, applied to the app size total against
                    // mAppCacheSize.
                    if (bosstothers.size() > 0 && (q.c(hosst_appsize, mAppCacheSize) > 0)) {
                        deletedCleanResouceBean(db, resouce, bosstothers, hosst_appsize, mAppCacheSize);
                    } else if (bosss.size() > 0 && (q.c(hosst_appsize, mAppCacheSize) > 0)) {
                        deletedCleanResouceBean(db, resouce, bosss, hosst_appsize, mAppCacheSize);
                    }
                }
                //clear files end

            } catch (Throwable e) {

            }
        }
    }

    /**
     * Deletes from cs, which the caller fills in ascending timestamp_update order, so the rows
     * written longest ago go first. count and max are the total and the limit the caller compared
     * before calling. A size that Double.parseDouble cannot read throws out to the catch in
     * insertOrUpdateCacheStatus and ends the pass.
     */
    private void deletedCleanResouceBean(SQLiteDatabase db, b bean, ArrayList<c> cs, double count, double max) {
        double myav = 0;
        double other_av = 0;
        int ii = 1;
        for (c sc : cs) {
            // deletedFile chooses its path on the same sc.b() == 3 test.
            if (sc.b() == 3) {
                other_av = Double.parseDouble(sc.c());
            } else {
                other_av = Double.parseDouble(sc.e());
            }
            // myav is the running total of the sizes taken in this loop, including the row about
            // to be tested.
            myav += other_av;
            int cc = q.c(q.b(count, myav), max);
            if (cc > 0) {
                deletedFile(db, sc);
            }
            // This caps the pass at two deletions. With candidates [r1, r2, r3], r1 is always
            // deleted, either in the cc > 0 branch or in the else branch on the first pass. r2 is
            // deleted only if cc is positive once its size has been added, and the loop then
            // stops. r3 is never reached. Only ii == 1 on the first pass lets the loop go on.
            if (cc > 0 || ii != 1) {
                break;
            } else {
                deletedFile(db, sc);
                ii++;
            }
        }
    }

    /**
     * Type 1 inserts a new LocalIcon row with create_time. Type 2 updates the rows with the same
     * cover_path and keeps their create_time. Any other type writes nothing. Type 1 does not look
     * for an existing row, so repeated calls add rows with the same path.
     */
    public void insertOrUpdateCacheStatus(g bean, int type) {
        if (bean == null) {
            return;
        }
        SQLiteDatabase db = null;
        ContentValues values = null;
        try {
            db = getDataBaseWithRetries(true);
            values = getContentValuesForCacheCover(bean, type);
            if (db == null || values == null) {
                return;
            }
            if (type == 1) {
                db.insert(LocalIconCache.TABLE_NAME, null, values);
            } else if (type == 2) {
                db.update(LocalIconCache.TABLE_NAME, values, LocalIconCache.COLUMN_NAME_COVERPATH + "=?"
                        , new String[]{bean.a()});

            }
        } catch (Throwable e) {

        }
    }


    /**
     * Removes one resource row by _id. Only if that removed a row does it pass the parent
     * directory of the path, not the file, to com.fennora.websdk.e.a.b and .c. The path is ll.d() when
     * ll.b() is 3 and ll.h() otherwise. The path needs a parent, because File.getParentFile()
     * returns null for a bare file name.
     */
    private void deletedFile(SQLiteDatabase db, c ll) {
        int ii = db.delete(ResourceEntry.TABLE_NAME, ResourceEntry._ID + "=?", new String[]{"" + ll.f()});
        String path = null;
        if (ll.b() == 3) {
            path = ll.d();
        } else {
            path = ll.h();
        }

        // Checking ii means a second call for an already deleted row leaves the directory alone.
        if (ii > 0 && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            String directoryPath = file.getParentFile().getAbsolutePath();
            com.fennora.websdk.e.a.b(directoryPath);
            com.fennora.websdk.e.a.c(directoryPath);
        }
    }

    public ArrayList<b> getCacheResouces() {
        return null;
    }

    /**
     * Looks up the resource row with the offer's creativeid and version and uses only the first
     * match. The returned b carries just the version and the cache path, and it is null when
     * nothing matches or the query fails. The lock is taken on offer itself outside the try, so a
     * null offer throws NullPointerException to the caller.
     */
    public b getCacheResouceByOffer(a offer) {
        b rousuce = null;
        synchronized (offer) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                cursor = dataBase.query(ResourceEntry.TABLE_NAME,
                        null, ResourceEntry.COLUMN_NAME_CREATIVE_ID + " = ? and " + ResourceEntry
                                .COLUMN_NAME_VERSION + " = ?",
                        new String[]{offer.getCreativeid(), offer.getVersion()}, null, null, null);
                if (!dataBase.isOpen()) {
                    dataBase = getDataBaseWithRetries(true);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String version = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_VERSION));
                    String path = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
                    rousuce = new b();
                    rousuce.setVersion(version);
                    rousuce.setCachePath(path);
                    cursor.close();
                }
            } catch (Throwable e) {

            }
        }
        return rousuce;
    }

    /**
     * Returns every LocalIcon row. In the same pass it deletes rows, and their directories, whose
     * updata_time is more than mCount seconds old. A deleted row is still in the returned list,
     * since it is added before the check. Example: with mCount 86400, a row updated 90000 s ago is
     * returned and deleted, while one updated 3600 s ago stays. If the mCount setting does not
     * parse, nothing is read and the list is empty.
     */
    public ArrayList<g> getCacheCoverBeans() {
        ArrayList<g> loacls = new ArrayList<g>();
        synchronized (loacls) {
            Cursor cursor = null;
            SQLiteDatabase dataBase = null;
            try {
                dataBase = getDataBaseWithRetries(false);
                long mCount = Long.parseLong(p.a().k().b().i());
                cursor = dataBase.query(LocalIconCache.TABLE_NAME,
                        null, null, null, null, null, null);

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String cover = cursor.getString(cursor.getColumnIndex(LocalIconCache
                                .COLUMN_NAME_COVERPATH));
                        String create_time = cursor.getString(cursor.getColumnIndex(LocalIconCache
                                .COLUMN_NAME_CREATETIME));
                        String updata_time = cursor.getString(cursor.getColumnIndex(LocalIconCache
                                .COLUMN_NAME_UPDATATIME));
                        g bean = new g();
                        bean.a(cover);
                        bean.b(create_time);
                        bean.c(updata_time);
                        loacls.add(bean);
                        // updata_time must be epoch milliseconds as text, since it is subtracted
                        // from currentTimeMillis. A null or non-numeric value throws and ends the
                        // scan with the rows read so far.
                        long time_ccx = System.currentTimeMillis() - Long.parseLong(updata_time);

                        // age in seconds
                        long tt = time_ccx / 1000L;
                        if (tt > mCount) {
                            deletedCoverFile(dataBase, bean);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }

        return loacls;
    }

    /**
     * Deletes by cover_path, so every row with that path goes. path + "" binds the text "null" for
     * a null path instead of a null argument. The directory step runs only when a row was removed
     * and the path is non-empty.
     */
    private void deletedCoverFile(SQLiteDatabase db, g bean) {
        int ii = 0;
        String path = bean.a();
        ii = db.delete(LocalIconCache.TABLE_NAME, LocalIconCache
                .COLUMN_NAME_COVERPATH + "=?", new String[]{path + ""});
        if (ii > 0 && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            String directoryPath = file.getParentFile().getAbsolutePath();
            com.fennora.websdk.e.a.b(directoryPath);
            com.fennora.websdk.e.a.c(directoryPath);
        }
    }

    public int removeUnusedCache() {
        return 0;
    }


}
