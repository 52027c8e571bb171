/*
 * Keeps the SDK's local SQLite store: upload queues for events, error reports, analyze and TGA
 * events; several lists of ad offers; rows that describe downloaded creative files; and
 * short-lived AB advert records. Callers get the one helper through getInstance, which also
 * records the Context whose null check guards most methods. Each method opens the database through
 * getDataBaseWithRetries and catches Throwable, so failures show up as empty lists, zero counts or
 * skipped writes. Offer lists go through getContentValuesForOffer into five tables that share one
 * column layout. Resource rows are upserted per creative id and offer type, then trimmed against
 * size limits, which removes rows and their files on disk.
 */
package com.fennora.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fennora.sdk.model.CacheEndcardBean;
import com.fennora.sdk.model.CacheLeadContentBean;
import com.fennora.sdk.model.CacheRecord;
import com.fennora.sdk.model.CacheResource;
import com.fennora.sdk.model.ResourceCacheBean;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdSdkController;
import com.fennora.sdk.utils.FileUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tables are not built in the constructor: SQLiteOpenHelper runs onCreate or onUpgrade the
 * first time getWritableDatabase or getReadableDatabase is called, here always through
 * getDataBaseWithRetries.
 */
public class DataBaseStorage extends SQLiteOpenHelper implements IEventsStorageHelper{
	/**
	 * Built once by getInstance from the first non-null Context and never reset, so every caller
	 * shares one helper and one open database.
	 */
	private static DataBaseStorage mInstance;
	/**
	 * Static and overwritten by every getInstance call, including with the AdSdkController
	 * fallback; when it is null, most methods return early with an empty result, and
	 * deletedOldCache skips its clean-up.
	 */
	private static Context context;
	private final String TAG = "DataBaseStorage";

	/* Inner class that defines the table contents */
	abstract static class EventEntry implements BaseColumns {
		/**
		 * Rows are grouped by the type string, so loadEvents and both clearEvents methods each
		 * touch only one type; NUMBER_OF_COLUMNS serves only as the initial capacity of the
		 * ContentValues built for a row.
		 */
		public static final String TABLE_NAME = "events";
		public static final int NUMBER_OF_COLUMNS = 4;
		public static final String COLUMN_NAME_EVENT_ID = "eventid";
		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_TYPE = "type";
		public static final String COLUMN_NAME_DATA = "data";
	}
	
	/**
	 * Each row holds one error report as a JSON string in extra_params; the rows have no
	 * timestamp, so the _id order is the only order clearErrors(count) can use.
	 */
	abstract static class ErrorEntry implements BaseColumns {
		public static final String TABLE_NAME = "errors";
		public static final String COLUMN_NAME_EXTRA = "extra_params";
	}

	/**
	 * The column names match IveEAnalyzeEntry string for string, which is why
	 * getContentValuesForEventAnylize, keyed by these constants, can also fill rows of the
	 * iveAnylize table.
	 */
	abstract static class EventAnalyzeEntry implements BaseColumns {
		public static final String TABLE_NAME = "eventAnylize";
		public static final String COLUMN_NAME_EVENT_ID = "event_id";
		public static final String COLUMN_NAME_EVENT_NAME = "event_name";
		public static final String COLUMN_NAME_EXTRA = "extra_params";
	}

	abstract static class IveEAnalyzeEntry implements BaseColumns {
		public static final String TABLE_NAME = "iveAnylize";
		public static final String COLUMN_NAME_EVENT_ID = "event_id";
		public static final String COLUMN_NAME_EVENT_NAME = "event_name";
		public static final String COLUMN_NAME_EXTRA = "extra_params";
	}

	/**
	 * localReCoverVideo declares the same column strings, so the raw queries on that table can
	 * safely build their column lists from these constants; app_size and ige_leadvideo_filesize
	 * are TEXT and are parsed with Double.parseDouble when the cache is trimmed.
	 */
	abstract static class ResourceEntry implements BaseColumns {
		public static final String TABLE_NAME = "resources";
		public static final int NUMBER_OF_COLUMNS = 10;
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_TIMESTAMP_CREATE = "timestamp_create";
		public static final String COLUMN_NAME_TIMESTAMP_UPDATE = "timestamp_update";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_TIMESTAMP = "status_download";
		//Int 是否可用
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
		//频控加 视频大小和头部视频下载状态
		public static final String COLUMN_NAME_HEADVIDEO_APPSIZE = "ige_leadvideo_filesize";
		public static final String COLUMN_NAME_AVAILABLE_HEADVIDEO = "status_available_headvieo";
	}
	
	/**
	 * appid is declared unique, and insertAvailableABAdvert relies on that so that a second record
	 * for the same app replaces the first instead of adding a row.
	 */
	abstract static class ABAdvertEntry implements BaseColumns {
		public static final String TABLE_NAME = "abadvert";
		public static final String COLUMN_NAME_APPID = "appid";
		public static final String COLUMN_NAME_IMP_URLS = "impurls";
		public static final String COLUMN_NAME_CLICK_EVENT = "clickevents";
		public static final String COLUMN_NAME_DELAY_TIME = "delaytime";
		public static final String COLUMN_NAME_UPDATE_TIME = "update_time";
	}

	// 表名：TABLE_NAME = "offers"；
	abstract static class OfferEntry implements BaseColumns {
		/**
		 * offers, playIcon, recoverList, rewardOffer and AllOfferCampaigIds use the same column
		 * strings, so one ContentValues from getContentValuesForOffer fits any of the five tables;
		 * a new column must be added to every one of them.
		 */
		public static final String TABLE_NAME = "offers";
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_MD5 = "mdfive";
		public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
		public static final String COLUMN_NAME_TYPE = "offerType";
		public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
		public static final String COLUMN_NAME_APPSIZE = "app_size";
		public static final String COLUMN_NAME_LEADVIDEO_SIZE = "ige_leadvideo_filesize";
	}
	
	// 表名：TABLE_NAME = "playIcon";
	abstract static class PlayIconEntry implements BaseColumns {
		public static final String TABLE_NAME = "playIcon";
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_MD5 = "mdfive";
		public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
		public static final String COLUMN_NAME_TYPE = "offerType";
		public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
		public static final String COLUMN_NAME_APPSIZE = "app_size";
		public static final String COLUMN_NAME_LEADVIDEO_SIZE = "ige_leadvideo_filesize";
	}
	
	//频控加 表名：TABLE_NAME = "localReCoverVideo";
	abstract static class LocalReCoverVideoCache implements BaseColumns{
		/**
		 * Mirrors the resources columns one for one; insertRecoverOrUpdateCacheStatus reads and
		 * writes this table with ResourceEntry names and getContentValuesForCacheResouce output.
		 */
		public static final String TABLE_NAME = "localReCoverVideo";
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_TIMESTAMP_CREATE = "timestamp_create";
		public static final String COLUMN_NAME_TIMESTAMP_UPDATE = "timestamp_update";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_TIMESTAMP = "status_download";
		//Int 是否可用
		public static final String COLUMN_NAME_AVAILABLE = "status_available";
		public static final String COLUMN_NAME_CACHE_PATH = "cache_path";
		public static final String COLUMN_NAME_PRECACHE_PATH = "precache_path";
		public static final String COLUMN_NAME_MD5 = "mdfive";
		public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
		public static final String COLUMN_NAME_OFFERTYPE = "offerType";
		public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
		public static final String COLUMN_NAME_APPSIZE = "app_size";
		public static final String COLUMN_NAME_LEADVIDEOPATH = "leadvideopath";
		//频控加 视频大小和头部视频下载状态
		public static final String COLUMN_NAME_HEADVIDEO_APPSIZE = "ige_leadvideo_filesize";
		public static final String COLUMN_NAME_AVAILABLE_HEADVIDEO = "status_available_headvieo";
	}
	
	//频控加 表名：TABLE_NAME = "recoverList";
	abstract static class ReCoverListEntry implements BaseColumns {
		public static final String TABLE_NAME = "recoverList";
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_MD5 = "mdfive";
		public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
		public static final String COLUMN_NAME_TYPE = "offerType";
		public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
		public static final String COLUMN_NAME_APPSIZE = "app_size";
		public static final String COLUMN_NAME_LEADVIDEO_SIZE = "ige_leadvideo_filesize";
	}
	
	/**
	 * Rows are matched by cover_path on update and delete, and create_time and updata_time hold
	 * millisecond strings that getCacheCoverBeans parses with Long.parseLong.
	 */
	abstract static class LocalIconCache implements BaseColumns{
		public static final String TABLE_NAME = "LocalIcon";

		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_CREATETIME = "create_time";
		public static final String COLUMN_NAME_UPDATATIME = "updata_time";
		public static final String COLUMN_NAME_COVERPATH = "cover_path";
	}

	/**
	 * Same layout idea as LocalIcon, but with rows keyed by leadcontent_path; the timestamps are
	 * also stored as text and parsed as long milliseconds when read back.
	 */
	abstract static class LeadContentCache implements BaseColumns{
		public static final String TABLE_NAME = "LeadContent";

		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_CREATETIME = "create_time";
		public static final String COLUMN_NAME_UPDATATIME = "updata_time";
		public static final String COLUMN_NAME_LEADCONTENTPATH = "leadcontent_path";
	}
	
	/**
	 * Endcard rows reuse the cover_path naming and are matched by it in inserOrUpdateEndcardCache
	 * and deletedEndcardFile.
	 */
	abstract static class LocalEndcardCache implements BaseColumns{
		public static final String TABLE_NAME = "LocalEndcard";

		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_CREATETIME = "create_time";
		public static final String COLUMN_NAME_UPDATATIME = "updata_time";
		public static final String COLUMN_NAME_COVERPATH = "cover_path";
	}
	
	abstract static class TgaEventEntry implements BaseColumns {
		public static final String TABLE_NAME = "tgaEvent";
		/**
		 * Equal to BaseColumns._ID, so the table is created with this name but read and trimmed
		 * through _ID.
		 */
		public static final String COLUMN_NAME_ID = "_id";
		public static final String COLUMN_NAME_EVENT_NAME = "event_name";
		public static final String COLUMN_NAME_EXTRA = "extra_params";
	}

	abstract static class BestOfferEntry implements BaseColumns {
		public static final String TABLE_NAME = "rewardOffer";
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_MD5 = "mdfive";
		public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
		public static final String COLUMN_NAME_TYPE = "offerType";
		public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
		public static final String COLUMN_NAME_APPSIZE = "app_size";
		public static final String COLUMN_NAME_LEADVIDEO_SIZE = "ige_leadvideo_filesize";
	}

	abstract static class AllCampaigIdsEntry implements BaseColumns {
		/**
		 * Fourth table with the shared offer columns; insertOrUpdateAllCampaignIds upserts into it
		 * by campaign id, so it keeps every offer ever seen until the schema changes.
		 */
		public static final String TABLE_NAME = "AllOfferCampaigIds";
		public static final String COLUMN_NAME_SRCURL = "srcurl";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_MD5 = "mdfive";
		public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
		public static final String COLUMN_NAME_TYPE = "offerType";
		public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
		public static final String COLUMN_NAME_APPSIZE = "app_size";
		public static final String COLUMN_NAME_LEADVIDEO_SIZE = "ige_leadvideo_filesize";
	}

	// If you change the database schema, you must increment the database version.
	private static final String DATABASE_NAME = "senSdk.db";
	//当数据库新增或修改了表，请迭代
	private static final int DATABASE_VERSION = 25;
	/**
	 * Together with DB_OPEN_BACKOFF_TIME this bounds the wait for an open handle to 2.4 seconds of
	 * sleep before the last failure is rethrown.
	 */
	private final int DB_RETRY_NUM = 4;
	private final int DB_OPEN_BACKOFF_TIME = 400;

	private final String SQL_DELETE_TABLE_EVENT = "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;
	/**
	 * An _id declared INTEGER PRIMARY KEY is SQLite's rowid; a new row normally gets one more than
	 * the largest current _id, so ordering by _id follows insertion order, and the count-based
	 * clear methods rely on that.
	 */
	private final String SQL_CREATE_TABLE_EVENT =
			"CREATE TABLE " + EventEntry.TABLE_NAME + " (" +
					EventEntry._ID + " INTEGER PRIMARY KEY," +
					EventEntry.COLUMN_NAME_EVENT_ID + " INTEGER," +
					EventEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
					EventEntry.COLUMN_NAME_TYPE + " TEXT," +
					EventEntry.COLUMN_NAME_DATA + " TEXT )";
	
	private final String SQL_DELETE_TABLE_ERROR = "DROP TABLE IF EXISTS " + ErrorEntry.TABLE_NAME;
	private final String SQL_CREATE_TABLE_ERROR =
			"CREATE TABLE " + ErrorEntry.TABLE_NAME + "(" + 
					ErrorEntry._ID + " INTEGER PRIMARY KEY," +
					ErrorEntry.COLUMN_NAME_EXTRA + " TEXT)";
	
	private final String SQL_DELETE_TABLE_EVENTANYLY = "DROP TABLE IF EXISTS " + EventAnalyzeEntry.TABLE_NAME;//事件库
	private final String SQL_CREATE_TABLE_EVENTANYLY =
			"CREATE TABLE " + EventAnalyzeEntry.TABLE_NAME + " (" +
					EventAnalyzeEntry._ID + " INTEGER PRIMARY KEY, " +
					EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME + " TEXT," +
					EventAnalyzeEntry.COLUMN_NAME_EXTRA + " TEXT, " +
					EventAnalyzeEntry.COLUMN_NAME_EVENT_ID + " INTEGER)";

	private final String SQL_DELETE_TABLE_IGEANYLY = "DROP TABLE IF EXISTS " + IveEAnalyzeEntry.TABLE_NAME; //频控加
	private final String SQL_CREATE_TABLE_IGETANYLY =
			"CREATE TABLE " + IveEAnalyzeEntry.TABLE_NAME + " (" +
					IveEAnalyzeEntry._ID + " INTEGER PRIMARY KEY, " +
					IveEAnalyzeEntry.COLUMN_NAME_EVENT_NAME + " TEXT," +
					IveEAnalyzeEntry.COLUMN_NAME_EXTRA + " TEXT, " +
					IveEAnalyzeEntry.COLUMN_NAME_EVENT_ID + " INTEGER)";

	private final String SQL_DELETE_TABLE_TGA_EVENT = "DROP TABLE IF EXISTS " + TgaEventEntry.TABLE_NAME;
	private final String SQL_CREATE_TABLE_TGA_EVENT =
			"CREATE TABLE " + TgaEventEntry.TABLE_NAME + " (" +
					TgaEventEntry.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +
					TgaEventEntry.COLUMN_NAME_EVENT_NAME + " TEXT," +
					TgaEventEntry.COLUMN_NAME_EXTRA + " TEXT)";

	private final String SQL_DELETE_TABLE_RESOURCE = "DROP TABLE IF EXISTS " + ResourceEntry.TABLE_NAME;
	/**
	 * status_available receives the download status from CacheResource, and a value of 0 marks a
	 * finished download throughout this class; offerType is TEXT here, unlike the INTEGER in the
	 * offer tables.
	 */
	private final String SQL_CREATE_TABLE_RESOURCE =
			"CREATE TABLE " + ResourceEntry.TABLE_NAME + " (" +
					ResourceEntry._ID + " INTEGER PRIMARY KEY," +
					ResourceEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					ResourceEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					ResourceEntry.COLUMN_NAME_MD5 + " TEXT," +
					ResourceEntry.COLUMN_NAME_SRCURL + " TEXT," +
					ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE + " LONG," +
					ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " LONG," +
					ResourceEntry.COLUMN_NAME_VERSION + " INTEGER, " +
					ResourceEntry.COLUMN_NAME_TIMESTAMP + " INTEGER, " +
					ResourceEntry.COLUMN_NAME_AVAILABLE + " INTEGER, " +
					ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO + " INTEGER, " +
					ResourceEntry.COLUMN_NAME_CACHE_PATH + " TEXT, " +
					ResourceEntry.COLUMN_NAME_PRECACHE_PATH + " TEXT," +
					ResourceEntry.COLUMN_NAME_OFFERTYPE + " TEXT, " +
					ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + " TEXT, " +
					ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + " TEXT," +
					ResourceEntry.COLUMN_NAME_PID + " TEXT, " +
					ResourceEntry.COLUMN_NAME_APPSIZE + " TEXT)";
	
	private final String SQL_DELETE_TABLE_RESOURCE_RECOVERLIST = "DROP TABLE IF EXISTS " + LocalReCoverVideoCache.TABLE_NAME;
	/**
	 * The pid column takes its name from ResourceEntry, but the strings are equal, so the schema
	 * matches the resources table exactly.
	 */
	private final String SQL_CREATE_TABLE_RESOURCE_RECOVERLIST =
			"CREATE TABLE " + LocalReCoverVideoCache.TABLE_NAME + " (" +
					LocalReCoverVideoCache._ID + " INTEGER PRIMARY KEY," +
					LocalReCoverVideoCache.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					LocalReCoverVideoCache.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					LocalReCoverVideoCache.COLUMN_NAME_MD5 + " TEXT," +
					LocalReCoverVideoCache.COLUMN_NAME_SRCURL + " TEXT," +
					LocalReCoverVideoCache.COLUMN_NAME_TIMESTAMP_CREATE + " LONG," +
					LocalReCoverVideoCache.COLUMN_NAME_TIMESTAMP_UPDATE + " LONG," +
					LocalReCoverVideoCache.COLUMN_NAME_VERSION + " INTEGER, " +
					LocalReCoverVideoCache.COLUMN_NAME_TIMESTAMP + " INTEGER, " +
					LocalReCoverVideoCache.COLUMN_NAME_AVAILABLE + " INTEGER, " +
					LocalReCoverVideoCache.COLUMN_NAME_AVAILABLE_HEADVIDEO + " INTEGER, " +
					LocalReCoverVideoCache.COLUMN_NAME_CACHE_PATH + " TEXT, " +
					LocalReCoverVideoCache.COLUMN_NAME_PRECACHE_PATH + " TEXT," +
					LocalReCoverVideoCache.COLUMN_NAME_OFFERTYPE + " TEXT, " + 
					LocalReCoverVideoCache.COLUMN_NAME_LEADVIDEOPATH + " TEXT, " +
					LocalReCoverVideoCache.COLUMN_NAME_HEADVIDEO_APPSIZE + " TEXT, " +
					ResourceEntry.COLUMN_NAME_PID + " TEXT, " +
					LocalReCoverVideoCache.COLUMN_NAME_APPSIZE + " TEXT)";

	private final String SQL_DELETE_TABLE_OFFER = "DROP TABLE IF EXISTS " + OfferEntry.TABLE_NAME;
	/**
	 * version is TEXT and offerType INTEGER here, and the same holds for the other four offer
	 * tables built below.
	 */
	private final String SQL_CREATE_TABLE_OFFER =
			"CREATE TABLE " + OfferEntry.TABLE_NAME + " (" +
					OfferEntry._ID + " INTEGER PRIMARY KEY," +
					OfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					OfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					OfferEntry.COLUMN_NAME_MD5 + " TEXT," +
					OfferEntry.COLUMN_NAME_SRCURL + " TEXT," +
					OfferEntry.COLUMN_NAME_VERSION + " TEXT," +
					OfferEntry.COLUMN_NAME_TYPE + " INTEGER ," +
					OfferEntry.COLUMN_NAME_APPSIZE + " TEXT, " +
					OfferEntry.COLUMN_NAME_LEADVIDEO_SIZE + " TEXT)";

	private final String SQL_DELETE_TABLE_PLAYICON = "DROP TABLE IF EXISTS " + PlayIconEntry.TABLE_NAME;
	private final String SQL_CREATE_TABLE_PLAYICON =
			"CREATE TABLE " + PlayIconEntry.TABLE_NAME + " (" +
					PlayIconEntry._ID + " INTEGER PRIMARY KEY," +
					PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					PlayIconEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					PlayIconEntry.COLUMN_NAME_MD5 + " TEXT," +
					PlayIconEntry.COLUMN_NAME_SRCURL + " TEXT," +
					PlayIconEntry.COLUMN_NAME_VERSION + " TEXT," +
					PlayIconEntry.COLUMN_NAME_TYPE + " INTEGER," +
					PlayIconEntry.COLUMN_NAME_APPSIZE + " TEXT, "+
					PlayIconEntry.COLUMN_NAME_LEADVIDEO_SIZE + " TEXT " + ")";

	private final String SQL_DELETE_TABLE_RECOVERLIST = "DROP TABLE IF EXISTS " + ReCoverListEntry.TABLE_NAME;
	private final String SQL_CREATE_TABLE_RECOVERLIST =
			"CREATE TABLE " + ReCoverListEntry.TABLE_NAME + " (" +
					ReCoverListEntry._ID + " INTEGER PRIMARY KEY," +
					ReCoverListEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					ReCoverListEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					ReCoverListEntry.COLUMN_NAME_MD5 + " TEXT," +
					ReCoverListEntry.COLUMN_NAME_SRCURL + " TEXT," +
					ReCoverListEntry.COLUMN_NAME_VERSION + " TEXT," +
					ReCoverListEntry.COLUMN_NAME_TYPE + " INTEGER," +
					ReCoverListEntry.COLUMN_NAME_APPSIZE + " TEXT, "+
					ReCoverListEntry.COLUMN_NAME_LEADVIDEO_SIZE + " TEXT " + ")";

	private final String SQL_DELETE_TABLE_LOCALICON = "DROP TABLE IF EXISTS " + LocalIconCache.TABLE_NAME;
	private final String SQL_CREATE_TABLE_LOCALICON =
			"CREATE TABLE " + LocalIconCache.TABLE_NAME + " (" +
					LocalIconCache._ID + " INTEGER PRIMARY KEY," +
					LocalIconCache.COLUMN_NAME_SRCURL + " TEXT," +
					LocalIconCache.COLUMN_NAME_CREATETIME + " TEXT," +
					LocalIconCache.COLUMN_NAME_UPDATATIME + " TEXT," +
					LocalIconCache.COLUMN_NAME_COVERPATH + " TEXT )";

	private final String SQL_DELETE_TABLE_LOCALLEADCONTENT = "DROP TABLE IF EXISTS " + LeadContentCache.TABLE_NAME;
	private final String SQL_CREATE_TABLE_LOCALLEADCONTENT =
			"CREATE TABLE " + LeadContentCache.TABLE_NAME + " (" +
					LeadContentCache._ID + " INTEGER PRIMARY KEY," +
					LeadContentCache.COLUMN_NAME_SRCURL + " TEXT," +
					LeadContentCache.COLUMN_NAME_CREATETIME + " TEXT," +
					LeadContentCache.COLUMN_NAME_UPDATATIME + " TEXT," +
					LeadContentCache.COLUMN_NAME_LEADCONTENTPATH + " TEXT )";
	
	private final String SQL_DELETE_TABLE_LOCALENDCARD = "DROP TABLE IF EXISTS " + LocalEndcardCache.TABLE_NAME;
	private final String SQL_CREATE_TABLE_LOCALENDCARD =
			"CREATE TABLE " + LocalEndcardCache.TABLE_NAME + " (" +
					LocalEndcardCache._ID + " INTEGER PRIMARY KEY," +
					LocalEndcardCache.COLUMN_NAME_SRCURL + " TEXT," +
					LocalEndcardCache.COLUMN_NAME_CREATETIME + " TEXT," +
					LocalEndcardCache.COLUMN_NAME_UPDATATIME + " TEXT," +
					LocalEndcardCache.COLUMN_NAME_COVERPATH + " TEXT )";
	
	
	private final String SQL_DELETE_TABLE_REWARD = "DROP TABLE IF EXISTS " + BestOfferEntry.TABLE_NAME;
	private final String SQL_CREATE_TABLE_REWARD =
			"CREATE TABLE " + BestOfferEntry.TABLE_NAME + " (" +
					BestOfferEntry._ID + " INTEGER PRIMARY KEY," +
					BestOfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					BestOfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					BestOfferEntry.COLUMN_NAME_MD5 + " TEXT," +
					BestOfferEntry.COLUMN_NAME_SRCURL + " TEXT," +
					BestOfferEntry.COLUMN_NAME_VERSION + " TEXT," +
					BestOfferEntry.COLUMN_NAME_TYPE + " INTEGER," +
					BestOfferEntry.COLUMN_NAME_APPSIZE + " TEXT, " +
					BestOfferEntry.COLUMN_NAME_LEADVIDEO_SIZE + " TEXT)";

	private final String SQL_DELETE_TABLE_AllCAMPAIGNIDS = "DROP TABLE IF EXISTS " + AllCampaigIdsEntry.TABLE_NAME;
	private final String SQL_CREATE_TABLE_AllCAMPAIGNIDS =
			"CREATE TABLE " + AllCampaigIdsEntry.TABLE_NAME + " (" +
					AllCampaigIdsEntry._ID + " INTEGER PRIMARY KEY," +
					AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT," +
					AllCampaigIdsEntry.COLUMN_NAME_CREATIVE_ID + " TEXT," +
					AllCampaigIdsEntry.COLUMN_NAME_MD5 + " TEXT," +
					AllCampaigIdsEntry.COLUMN_NAME_SRCURL + " TEXT," +
					AllCampaigIdsEntry.COLUMN_NAME_VERSION + " TEXT," +
					AllCampaigIdsEntry.COLUMN_NAME_TYPE + " INTEGER," +
					AllCampaigIdsEntry.COLUMN_NAME_APPSIZE + " TEXT, " +
					AllCampaigIdsEntry.COLUMN_NAME_LEADVIDEO_SIZE + " TEXT)";

	private final String SQL_DELETE_TABLE_ABADVERT = "DROP TABLE IF EXISTS " + ABAdvertEntry.TABLE_NAME;
	/**
	 * The unique constraint on appid is what turns insertWithOnConflict with CONFLICT_REPLACE into
	 * an upsert keyed by app id.
	 */
	private final String SQL_CREATE_TABLE_ABADVERT =
			"CREATE TABLE " + ABAdvertEntry.TABLE_NAME + " (" +
					ABAdvertEntry._ID + " INTEGER PRIMARY KEY," +
					ABAdvertEntry.COLUMN_NAME_APPID + " TEXT unique," +
					ABAdvertEntry.COLUMN_NAME_IMP_URLS + " TEXT," +
					ABAdvertEntry.COLUMN_NAME_CLICK_EVENT + " TEXT," +
					ABAdvertEntry.COLUMN_NAME_DELAY_TIME + " TEXT," +
					ABAdvertEntry.COLUMN_NAME_UPDATE_TIME + " LONG )";

	/**
	 * Passes a null CursorFactory, so cursors are the platform default; getInstance uses the fixed
	 * name and version, and other callers of this constructor get a separate helper.
	 */
	public DataBaseStorage(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * A null argument falls back to AdSdkController's static context; if both are null and no
	 * helper exists yet, null is returned, so callers must check the result.
	 */
	public static synchronized DataBaseStorage getInstance(Context mContext) {
		if (mContext == null) {
			mContext = AdSdkController.getStaticContext();
		}
		context = mContext;
		if (mInstance == null) {
			if(context != null){
				mInstance = new DataBaseStorage(context, DATABASE_NAME, DATABASE_VERSION);
			}
		}
		return mInstance;
	}
	
	@Override
	public synchronized void saveEvents(List<EventData> events ,  String eventType) {
		if(context == null)
			return;
		if (events == null || events.isEmpty()){
			return;
		}

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			for (EventData event : events) {
				ContentValues values = getContentValuesForEvent(event, eventType);
				if(db != null && values != null){
					db.insert(EventEntry.TABLE_NAME, null, values);
				}
			}
		} catch (Throwable e){
		}
	}

	/**
	 * 增加日志信息缓存功能
	 * 
	 * @param errorData
	 */
	public synchronized void saveError(Context context , ErrorData errorData) {
		// The context parameter shadows the static field, so this check and the JSON conversion
		// use the caller's Context, not the one recorded by getInstance.
		if(context == null)
			return;
		if(errorData == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = getContentValuesForError(context, errorData);
			if(db != null && values != null){
				db.insert(ErrorEntry.TABLE_NAME, null, values);
			}
		} catch (Throwable e){
		}
	}

	/**
	 * 添加事件分析缓存
	 * 
	 * @param analyzeData
	 */
	public synchronized void saveEventAnylize(EventAnalyzeData analyzeData) {
		if(context == null)
			return;
		if(analyzeData == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = getContentValuesForEventAnylize(analyzeData);
			if(db != null && values != null){
				db.insert(EventAnalyzeEntry.TABLE_NAME, null, values);
			}
		} catch (Throwable e){
		}
	}

	/**
	 * 添加IgE事件分析缓存
	 *
	 * @param analyzeData
	 */
	public synchronized void saveIveAnylize(EventAnalyzeData analyzeData) {
		// Uses the EventAnalyze builder; its column keys are the same strings as the iveAnylize
		// columns, so the row lands correctly in the second table.
		if (context == null)
			return;
		if (analyzeData == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = getContentValuesForEventAnylize(analyzeData);
			if (db != null && values != null) {
				db.insert(IveEAnalyzeEntry.TABLE_NAME, null, values);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 增加TGA 的event缓存
	 *
	 * @param analyzeData
	 */
	public synchronized void saveTgaEvent(ThinkingEventData analyzeData) {
		// The row gets its _id from SQLite, and loadTgaEvent later copies that _id into each
		// ThinkingEventData.
		if(context == null)
			return;
		if(analyzeData == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = getContentValuesForTgaEvent(analyzeData);
			if(db != null && values != null){
				db.insert(TgaEventEntry.TABLE_NAME, null, values);
			}
		} catch (Throwable e){
		}
	}
			
	/**
	 * 加载事件流水
	 * 
	 * @return
	 */
	@Override
	public synchronized ArrayList<EventData> loadEvents(String eventType) {
		// A null context returns an empty, non-null list, so callers can iterate without a null
		// check.
		ArrayList<EventData> events = new ArrayList<>();
		if(context == null)
			return events;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			String orderBy = EventEntry.COLUMN_NAME_TIMESTAMP + " ASC";
			// Rows are filtered by the type string and sorted by their stored timestamp, oldest
			// first; a null eventType matches nothing, since "type = NULL" is never true in SQL.
			c = db.query(EventEntry.TABLE_NAME, null,
					EventEntry.COLUMN_NAME_TYPE + " = ?", new String[]{eventType}, null, null,
					orderBy);

			if (c.getCount() > 0) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					int eventId = c.getInt(c.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_ID));
					long timestamp = c.getLong(c.getColumnIndex(EventEntry.COLUMN_NAME_TIMESTAMP));
					String data = c.getString(c.getColumnIndex(EventEntry.COLUMN_NAME_DATA));
					// A data string that is not valid JSON throws here; the catch below ends the
					// scan, so the list holds only the events read before the bad row.
					EventData event = new EventData(eventId, timestamp, new JSONObject(data));
					events.add(event);
				}
			}
		} catch (Throwable e){
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return events;
	}

	/**
	 * 查询日志信息
	 * 
	 * @return
	 */
	public synchronized ArrayList<String> loadErrors() {
		// Returns the stored JSON strings as they are, in the order SQLite returns them, since the
		// query has no ORDER BY.
		ArrayList<String> errorDatas = new ArrayList<>();
		if(context == null)
			return errorDatas;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(ErrorEntry.TABLE_NAME, null, null, null, null, null, null);

			if (c.getCount() > 0) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String data = c.getString(c.getColumnIndex(ErrorEntry.COLUMN_NAME_EXTRA));
					errorDatas.add(data);
				}
			}
		} catch (Throwable e){
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return errorDatas;
	}

	/**
	 * 查询所有之前未存入TGA的event
	 *
	 * @return
	 */
	public synchronized ArrayList<ThinkingEventData> loadTgaEvent() {
		// Each event carries its row _id through setId, so a caller can tell exactly which rows it
		// read before trimming them with clearTgaEvent.
		ArrayList<ThinkingEventData> eventDataList = new ArrayList<>();
		if (context == null)
			return eventDataList;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(TgaEventEntry.TABLE_NAME, null, null, null, null, null, null);
			if (!db.isOpen()) {
				db = getDataBaseWithRetries(false);
			}

			if (c.getCount() > 0) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String eventName = c.getString(c.getColumnIndex(TgaEventEntry.COLUMN_NAME_EVENT_NAME));
					String eventExtra = c.getString(c.getColumnIndex(TgaEventEntry.COLUMN_NAME_EXTRA));
					int dataIndex = c.getInt(c.getColumnIndex(TgaEventEntry._ID));
					// A bad extra_params string throws and the catch returns the events parsed so
					// far; the rows stay in the table.
					JSONObject extra = new JSONObject(eventExtra);

					ThinkingEventData eventData;
					eventData = new ThinkingEventData(eventName, extra);
					eventData.setId(dataIndex);
					eventDataList.add(eventData);
				}
				c.close();
			}
		} catch (Throwable e) {
		}
		return eventDataList;
	}

	/**
	 * 查询所有未存入服务器的事件库
	 * 
	 * @return
	 */
	public synchronized ArrayList<EventAnalyzeData> loadEventAnylizes() {
		// Each entry keeps its row _id through set_id; clearEventAnylizes removes the lowest _id
		// rows by count, not by these ids.
		ArrayList<EventAnalyzeData> eventAnalyzes = new ArrayList<>();
		if(context == null)
			return eventAnalyzes;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(EventAnalyzeEntry.TABLE_NAME, null, null, null, null,
					null, null);

			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String event_name = c.getString(c.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME));
					int event_id = c.getInt(c.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID));
					String extra_params = c.getString(c.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EXTRA));
					int _id = c.getInt(c.getColumnIndex(EventAnalyzeEntry._ID));

					JSONObject extra = new JSONObject(extra_params);
					EventAnalyzeData eventAnylize = new EventAnalyzeData(
							event_name, event_id, extra);
					eventAnylize.set_id(_id);
					eventAnalyzes.add(eventAnylize);

				}
				c.close();
			}
		} catch (Throwable e){
		}

		return eventAnalyzes;
	}

	//频控加查询所有未存入服务器的事件库
	public synchronized ArrayList<EventAnalyzeData> loadIveAnylizes() {
		// Reads the iveAnylize table with the same parsing as loadEventAnylizes; the column
		// constants are interchangeable because the strings are equal.
		ArrayList<EventAnalyzeData> eventAnalyzes = new ArrayList<>();
		if (context == null)
			return eventAnalyzes;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(IveEAnalyzeEntry.TABLE_NAME, null, null, null, null,
					null, null);

			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String event_name = c.getString(c.getColumnIndex(IveEAnalyzeEntry.COLUMN_NAME_EVENT_NAME));
					int event_id = c.getInt(c.getColumnIndex(IveEAnalyzeEntry.COLUMN_NAME_EVENT_ID));
					String extra_params = c.getString(c.getColumnIndex(IveEAnalyzeEntry.COLUMN_NAME_EXTRA));
					int _id = c.getInt(c.getColumnIndex(IveEAnalyzeEntry._ID));

					JSONObject extra = new JSONObject(extra_params);
					EventAnalyzeData eventAnylize = new EventAnalyzeData(
							event_name, event_id, extra);
					eventAnylize.set_id(_id);
					eventAnalyzes.add(eventAnylize);

				}
				c.close();
			}
		} catch (Throwable e) {
		}

		return eventAnalyzes;
	}

	/**
	 * 清空事件流水
	 */
	@Override
	public synchronized void clearEvents(String eventType) {
		if(context == null)
			return;
		SQLiteDatabase db = null;
		// Deletes every row of the type, including rows saved after the last loadEvents; the
		// count-based overload below removes only the oldest ones.
		String where = EventEntry.COLUMN_NAME_TYPE + " = ?";
		String[] whereargs = {eventType};
		try {
			db = getDataBaseWithRetries(true);
			db.delete(EventEntry.TABLE_NAME, where, whereargs);
		} catch (Throwable e){
		}
	}
	/**
	 * 清空日志信息
	 */
	public synchronized void clearErrors() {
		if(context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// Empties the errors table in one statement; a null where clause deletes all rows.
			db.delete(ErrorEntry.TABLE_NAME, null, null);
		} catch (Throwable e){
		}
	}

	/**
	 * Deletes the count oldest events of the type: the ones a loadEvents before had read, and not
	 * those saved since.
	 */
	public synchronized void clearEvents(String eventType, int count) {
		clearOldest(EventEntry.TABLE_NAME, EventEntry.COLUMN_NAME_TYPE + " = ?", new String[]{eventType, String.valueOf(count)});
	}

	/** Deletes the count oldest error reports, the ones a loadErrors before had read. */
	public synchronized void clearErrors(int count) {
		clearOldest(ErrorEntry.TABLE_NAME, "1", new String[]{String.valueOf(count)});
	}

	/**
	 * The first ? belongs to the caller's where clause and the second to LIMIT. For eventType
	 * "click" and count 20 this runs delete from events where _id in (select _id from events where
	 * type = 'click' order by _id limit 20). The error overload passes "1" as an always-true
	 * filter with only the limit argument. A count of 0 deletes nothing, and a negative count
	 * means no limit in SQLite, so every matching row goes.
	 */
	private void clearOldest(String table, String where, String[] args) {
		if (context == null)
			return;
		try {
			getDataBaseWithRetries(true).delete(table, BaseColumns._ID + " in (select " + BaseColumns._ID + " from "
					+ table + " where " + where + " order by " + BaseColumns._ID + " limit ?)", args);
		} catch (Throwable e) {
			SenLogger.e(TAG, "Exception while clearing " + table + ": ", e);
		}
	}

	public synchronized void clearTgaEvent(int number) {
		if(context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// "limit 0," + number means offset 0 and at most number rows, so number 50 removes the
			// 50 lowest _id rows; 0 removes none, and a negative number lifts the limit and
			// empties the table.
			String sqlClear = "delete from " + TgaEventEntry.TABLE_NAME + " where " + TgaEventEntry._ID + " in (select " + TgaEventEntry._ID + " from " + TgaEventEntry.TABLE_NAME + " order by " + TgaEventEntry._ID + " limit 0," + number + ")";
			if (!db.isOpen()) {
				db = getDataBaseWithRetries(true);
			}
			db.execSQL(sqlClear);
		} catch (Throwable e) {
			SenLogger.e(TAG, "Exception while clearing events: ", e);
		}
	}

	/**
	 * 清空事件分析
	 */
	public synchronized void clearEventAnylizes(int number) {
		if(context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// Same oldest-first trim as clearTgaEvent, applied to eventAnylize; the built SQL
			// string is then logged at error level.
			String sqlClear = "delete from " + EventAnalyzeEntry.TABLE_NAME
					+ " where " + EventAnalyzeEntry._ID
					+ " in (select " + EventAnalyzeEntry._ID + " from " + EventAnalyzeEntry.TABLE_NAME
					+ " order by " + EventAnalyzeEntry._ID + " limit 0," + number
					+ ")";
			db.execSQL(sqlClear);
			SenLogger.e(TAG, "sql : " + sqlClear.toString());
		} catch (Throwable e) {
			SenLogger.e(TAG, "Exception while clearing events: ", e);
		}
	}

	//频控加清空事件分析
	public synchronized void clearIveAnylizes(int number) {
		if (context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// Trims iveAnylize by the same rule: the number rows with the lowest _id are deleted.
			String sqlClear = "delete from " + IveEAnalyzeEntry.TABLE_NAME
					+ " where " + IveEAnalyzeEntry._ID
					+ " in (select " + IveEAnalyzeEntry._ID + " from " + IveEAnalyzeEntry.TABLE_NAME
					+ " order by " + IveEAnalyzeEntry._ID + " limit 0," + number
					+ ")";
			db.execSQL(sqlClear);
			SenLogger.e(TAG, "sql : " + sqlClear.toString());
		} catch (Throwable e) {
			SenLogger.e(TAG, "Exception while clearing events: ", e);
		}
	}

	/**
	 * 数据库键值对方法
	 * @param event
	 * @param eventType
	 * @return
	 */
	private ContentValues getContentValuesForEvent(EventData event, String eventType){
		// Returns null for a null event, which saveEvents uses to skip the insert; the event type
		// comes from the caller, not from EventData.
		ContentValues values = null;
		if (event != null) {
			values = new ContentValues(DataBaseStorage.EventEntry.NUMBER_OF_COLUMNS);
			values.put(DataBaseStorage.EventEntry.COLUMN_NAME_EVENT_ID, event.getEventId());
			values.put(DataBaseStorage.EventEntry.COLUMN_NAME_TIMESTAMP, event.getTimeStamp());
			values.put(DataBaseStorage.EventEntry.COLUMN_NAME_TYPE, eventType);
			values.put(DataBaseStorage.EventEntry.COLUMN_NAME_DATA, event.getAdditionalData());
		}
		return values;
	}

	/**
	 * 日志保存格式
	 * 
	 * @param errorData
	 * @return
	 */
	private ContentValues getContentValuesForError(Context context , ErrorData errorData) {
		ContentValues values = null;
		if (errorData != null) {
			values = new ContentValues();
			// The whole report is stored as one JSON string built with the given Context; this is
			// what loadErrors hands back unparsed.
			values.put(ErrorEntry.COLUMN_NAME_EXTRA, errorData.toJsonObj(context).toString());
		}
		return values;
	}
	
	/**
	 * 事件分析保存格式
	 * 
	 * @param analyzeData
	 * @return
	 */
	private ContentValues getContentValuesForEventAnylize(EventAnalyzeData analyzeData) {
		ContentValues values = null;
		if (analyzeData != null) {
			// Capacity 3 matches the three values put; _id is left out so SQLite assigns it.
			values = new ContentValues(3);
			values.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID,
					analyzeData.getEvent_id());
			values.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME,
					analyzeData.getEvent_name());
			values.put(EventAnalyzeEntry.COLUMN_NAME_EXTRA, analyzeData
							.toJsonObj().toString());
		}
		return values;
	}

	//频控加事件分析保存格式
	private ContentValues getContentValuesForIveAnylize(EventAnalyzeData analyzeData) {
		// Builds the same three values as getContentValuesForEventAnylize, keyed by the iveAnylize
		// constants, which are the same strings.
		ContentValues values = null;
		if (analyzeData != null) {
			values = new ContentValues(3);
			values.put(IveEAnalyzeEntry.COLUMN_NAME_EVENT_ID,
					analyzeData.getEvent_id());
			values.put(IveEAnalyzeEntry.COLUMN_NAME_EVENT_NAME,
					analyzeData.getEvent_name());
			values.put(IveEAnalyzeEntry.COLUMN_NAME_EXTRA, analyzeData
					.toJsonObj().toString());
		}
		return values;
	}

	private ContentValues getContentValuesForTgaEvent(ThinkingEventData eventData) {
		ContentValues values = null;
		if (eventData != null) {
			// Stores the event name in its own column and the full event as JSON in extra_params,
			// which loadTgaEvent parses back.
			values = new ContentValues(2);
			values.put(TgaEventEntry.COLUMN_NAME_EVENT_NAME, eventData.getEvent_name());
			values.put(TgaEventEntry.COLUMN_NAME_EXTRA, eventData.toJsonObj().toString());
		}
		return values;
	}

	/**
	 * 广告信息保存格式
	 * 
	 * @param offer
	 * @return
	 */
	private ContentValues getContentValuesForOffer(Offer offer) {
		ContentValues values = null;
		if (offer != null) {
			// The keys are OfferEntry names, but because the five offer tables share column
			// strings, these values are inserted unchanged into playIcon, recoverList, rewardOffer
			// and AllOfferCampaigIds too.
			values = new ContentValues();
			values.put(OfferEntry.COLUMN_NAME_COMPAIGN_ID, offer.getCampaignid());
			values.put(OfferEntry.COLUMN_NAME_SRCURL, offer.getResourceUrl());
			values.put(OfferEntry.COLUMN_NAME_TYPE, offer.getOfferType());
			values.put(OfferEntry.COLUMN_NAME_MD5, offer.getMdfive());
			values.put(OfferEntry.COLUMN_NAME_VERSION, offer.getVersion());
			values.put(OfferEntry.COLUMN_NAME_CREATIVE_ID, offer.getCreativeid());
			values.put(OfferEntry.COLUMN_NAME_APPSIZE, offer.getApp_size());
			values.put(OfferEntry.COLUMN_NAME_LEADVIDEO_SIZE, offer.getIge_leadvideo_filesize());

		}
		return values;
	}

	/**
	 * 保存的字段类型和CacheResource中一致
	 *
	 * @param cacheResource
	 * @return
	 */
	private ContentValues getContentValuesForCacheResouce(CacheResource cacheResource) {
		ContentValues values = null;
		if (cacheResource != null) {
			values = new ContentValues();
			values.put(ResourceEntry.COLUMN_NAME_COMPAIGN_ID, cacheResource.getCampaignid());
			values.put(ResourceEntry.COLUMN_NAME_CREATIVE_ID, cacheResource.getCreativeid());
			values.put(ResourceEntry.COLUMN_NAME_SRCURL, cacheResource.getSrcUrl());
			// The download status is written into the status_available column, and every query
			// that looks for finished files tests this column for 0.
			values.put(ResourceEntry.COLUMN_NAME_AVAILABLE, cacheResource.getStatusDownload());
			values.put(ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO, cacheResource.getStatusDownloadLeadVideo());
			values.put(ResourceEntry.COLUMN_NAME_CACHE_PATH, cacheResource.getCachePath());
			values.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE, cacheResource.getStampCreate());

			// Set to the current time on every insert or update, so ORDER BY timestamp_update ASC
			// lists the least recently written rows first, and those are trimmed first.
			values.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE, System.currentTimeMillis());

			values.put(ResourceEntry.COLUMN_NAME_VERSION, cacheResource.getVersion());

			values.put(ResourceEntry.COLUMN_NAME_OFFERTYPE,cacheResource.getOfferType());
			//下载完成状态（也就是数据库中可用置为0）时，才在数据库中保存大小
			String appSize;
			// Only a finished download (status 0) records its size; any other status stores "0". A
			// download in progress with app_size "12.5" is saved as "0", so it adds nothing to the
			// cache total until it finishes.
			if (cacheResource.getStatusDownload() == 0){
				appSize = cacheResource.getApp_size();
			} else {
				appSize = "0";
			}
			values.put(ResourceEntry.COLUMN_NAME_APPSIZE, appSize);
			values.put(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH, cacheResource.getLeadVideoPath());
			//pid
			values.put(ResourceEntry.COLUMN_NAME_PID, cacheResource.getPid());
			//头部视频大小
			String headVideoFileSize;
			// The lead video size follows the same rule and is keyed on the main download status,
			// not on getStatusDownloadLeadVideo.
			if (cacheResource.getStatusDownload() == 0){
				headVideoFileSize = cacheResource.getIge_leadvideo_filesize();
			} else {
				headVideoFileSize = "0";
			}

			values.put(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE, headVideoFileSize);
		}
		return values;
	}


	/**
	 * 本地icon缓存保存格式
	 *
	 * @param cacheRecord
	 * @param type 1:新增 其他:更新
	 * @return
	 */
	private ContentValues getContentValuesForCacheCover(CacheRecord cacheRecord, int type) {
		// With type 1 the create time is written too; for other types it is left out, so an update
		// keeps the stored create_time.
		ContentValues values = null;
		if (cacheRecord != null) {
			values = new ContentValues();
			values.put(LocalIconCache.COLUMN_NAME_SRCURL, cacheRecord.getSrcUrl());
			values.put(LocalIconCache.COLUMN_NAME_COVERPATH, cacheRecord.getCoverPath());
			if (type == 1) {
				values.put(LocalIconCache.COLUMN_NAME_CREATETIME, cacheRecord.getCreateTime());
			}
			values.put(LocalIconCache.COLUMN_NAME_UPDATATIME, cacheRecord.getUpdateTime());
		}
		return values;
	}

	private ContentValues getContentValuesForCacheLeadContent(CacheLeadContentBean cacheLeadContent, int type) {
		ContentValues values = null;
		if (cacheLeadContent != null) {
			values = new ContentValues();
			values.put(LeadContentCache.COLUMN_NAME_SRCURL, cacheLeadContent.getSrcUrl());
			values.put(LeadContentCache.COLUMN_NAME_LEADCONTENTPATH, cacheLeadContent.getLeadContentPath());
			// On insert (type 1) both timestamps take the create time, so a new row starts with
			// updata_time equal to create_time; other types refresh only updata_time.
			if (type == 1) {
				values.put(LeadContentCache.COLUMN_NAME_CREATETIME, cacheLeadContent.getCreateTime());
				values.put(LeadContentCache.COLUMN_NAME_UPDATATIME, cacheLeadContent.getCreateTime());
			} else {
				values.put(LeadContentCache.COLUMN_NAME_UPDATATIME, cacheLeadContent.getUpdateTime());
			}
		}
		return values;
	}
	
	private ContentValues getContentValuesForCacheEndcard(CacheEndcardBean cacheEndcard, int type) {
		ContentValues values = null;
		if (cacheEndcard != null) {
			values = new ContentValues();
			values.put(LocalEndcardCache.COLUMN_NAME_SRCURL, cacheEndcard.getSrcUrl());
			values.put(LocalEndcardCache.COLUMN_NAME_COVERPATH, cacheEndcard.getCoverPath());
			// Same timestamp rule as for lead content: insert sets both times from the create
			// time, update sets only updata_time.
			if (type == 1) {
				values.put(LocalEndcardCache.COLUMN_NAME_CREATETIME, cacheEndcard.getCreateTime());
				values.put(LocalEndcardCache.COLUMN_NAME_UPDATATIME, cacheEndcard.getCreateTime());
			} else {
				values.put(LocalEndcardCache.COLUMN_NAME_UPDATATIME, cacheEndcard.getUpdateTime());
			}
		}
		return values;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all sixteen tables; onUpgrade drops the same sixteen and calls this again, so a
		// new table must be added to both lists.
		db.execSQL(SQL_CREATE_TABLE_EVENT);
		db.execSQL(SQL_CREATE_TABLE_ERROR);
		db.execSQL(SQL_CREATE_TABLE_RESOURCE);
		db.execSQL(SQL_CREATE_TABLE_OFFER);
		db.execSQL(SQL_CREATE_TABLE_PLAYICON);
		db.execSQL(SQL_CREATE_TABLE_REWARD);
		db.execSQL(SQL_CREATE_TABLE_EVENTANYLY); // 事件分析
		db.execSQL(SQL_CREATE_TABLE_IGETANYLY); //Iv频控加
		db.execSQL(SQL_CREATE_TABLE_LOCALICON);
		db.execSQL(SQL_CREATE_TABLE_LOCALLEADCONTENT);
		db.execSQL(SQL_CREATE_TABLE_LOCALENDCARD);
		db.execSQL(SQL_CREATE_TABLE_TGA_EVENT); //创建TGA的Event缓存table
		db.execSQL(SQL_CREATE_TABLE_AllCAMPAIGNIDS);
		db.execSQL(SQL_CREATE_TABLE_ABADVERT);
		db.execSQL(SQL_CREATE_TABLE_RESOURCE_RECOVERLIST); //频控表 localReCoverVideo
		db.execSQL(SQL_CREATE_TABLE_RECOVERLIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级到25时清理老版本缓存
		if (newVersion == 25) {
			deletedOldCache();
		}
		// Every version change drops all tables and their rows, and then onCreate rebuilds them
		// empty; queued events, errors and cache rows are not carried over.
		db.execSQL(SQL_DELETE_TABLE_EVENT);
		db.execSQL(SQL_DELETE_TABLE_EVENTANYLY);
		db.execSQL(SQL_DELETE_TABLE_IGEANYLY);
		db.execSQL(SQL_DELETE_TABLE_ERROR);
		db.execSQL(SQL_DELETE_TABLE_RESOURCE);
		db.execSQL(SQL_DELETE_TABLE_OFFER);
		db.execSQL(SQL_DELETE_TABLE_PLAYICON);
		db.execSQL(SQL_DELETE_TABLE_REWARD);
		db.execSQL(SQL_DELETE_TABLE_LOCALICON);
		db.execSQL(SQL_DELETE_TABLE_LOCALLEADCONTENT);
		db.execSQL(SQL_DELETE_TABLE_LOCALENDCARD);
		db.execSQL(SQL_DELETE_TABLE_TGA_EVENT);
		db.execSQL(SQL_DELETE_TABLE_AllCAMPAIGNIDS);
		db.execSQL(SQL_DELETE_TABLE_ABADVERT);
		db.execSQL(SQL_DELETE_TABLE_RESOURCE_RECOVERLIST);
		db.execSQL(SQL_DELETE_TABLE_RECOVERLIST);
		onCreate(db);
	}

	/**
	 * 删除老版本所有缓存资源
	 */
	private void deletedOldCache() {
		// Runs on a new thread so that clearing the file directories does not hold up the open
		// inside onUpgrade; the static context is read when the thread runs, not when it is
		// started.
		new Thread(){
			@Override
			public void run() {
				if (null != context) {
					StorageUtils.clearDirectory(StorageUtils.getStoragePath(context, "localZip"));
					StorageUtils.clearDirectory(StorageUtils.getStoragePath(context, "localVideo"));
					StorageUtils.clearDirectory(StorageUtils.getStoragePath(context, "localIGEHeadVideo"));
					StorageUtils.clearDirectory(StorageUtils.getStoragePath(context, "localIGEVideo"));
					StorageUtils.clearDirectory(StorageUtils.getStoragePath(context, "localRecoverVideo"));
					StorageUtils.clearDirectory(StorageUtils.getStoragePath(context, "localPlayIconH5"));
				}
			}
		}.start();


	}


	/**
	 * Tries up to DB_RETRY_NUM (4) times and sleeps i * DB_OPEN_BACKOFF_TIME ms after failure i:
	 * 400, 800 and 1200 ms. The fourth failure is rethrown; every caller catches Throwable, so it
	 * shows up as an empty result or a skipped write.
	 */
	private synchronized SQLiteDatabase getDataBaseWithRetries(boolean openForEdit) {
		SQLiteDatabase db = null;
		for (int i = 1; ; i++) {
			try {
				if (openForEdit) {
					db = this.getWritableDatabase();
				} else {
					db = this.getReadableDatabase();
				}
				break;
			} catch (Throwable e) {
				if (i >= DB_RETRY_NUM)
					throw e;
				SystemClock.sleep(i * DB_OPEN_BACKOFF_TIME);
			}
		}
		return db;
	}

	/**
	 * Replaces the whole offers table with the given list; an empty or null list returns before
	 * the delete, so the old rows stay.
	 */
	public void refreshAvailableOffers(List<Offer> offers, String adType) {
		if(context == null)
			return;
		if (offers == null || offers.isEmpty())
			return;

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// The delete and the inserts run without a transaction, so a Throwable in the loop
			// leaves the table holding only the offers inserted before it.
			db.delete(OfferEntry.TABLE_NAME, null, null);
			for (Offer offer : offers) {
				ContentValues values = getContentValuesForOffer(offer);
				if(db != null && values != null  && db.isOpen()){
					db.insert(OfferEntry.TABLE_NAME, null, values);
				}
			}
		} catch (Throwable e){
		}
	}

	/**
	 * Unlike most methods, this one has no context check. When remark is not JSON, json stays null
	 * and the values are empty; a missing key makes getString or getJSONArray throw, and the catch
	 * then drops the whole record.
	 */
	public void insertAvailableABAdvert(String remark) {
		JSONObject json = null;
		try {
			json = new JSONObject(remark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = new ContentValues();
			if (null != json) {
				values.put(ABAdvertEntry.COLUMN_NAME_APPID, json.getString("appid"));
				values.put(ABAdvertEntry.COLUMN_NAME_CLICK_EVENT, json.getJSONArray("clickevents").toString());
				values.put(ABAdvertEntry.COLUMN_NAME_IMP_URLS, json.getJSONArray("impurls").toString());
				values.put(ABAdvertEntry.COLUMN_NAME_DELAY_TIME, json.getString("delaytime"));
				values.put(ABAdvertEntry.COLUMN_NAME_UPDATE_TIME, System.currentTimeMillis());
			}
			if (null != db && db.isOpen()) {
				// CONFLICT_REPLACE deletes any row with the same appid before inserting, so the
				// record for an app is replaced whole and gets a new _id and a fresh update_time.
				db.insertWithOnConflict(ABAdvertEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Purges expired records first, so the count covers only records younger than the age limit;
	 * any failure returns 0.
	 */
	public int getAvailableABAdvertNum() {
		if (context == null)
			return 0;
		int count = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			deleteAbAdvertAboveAgeTime();
			db = getDataBaseWithRetries(false);
			c = db.query(ABAdvertEntry.TABLE_NAME, null, null, null, null, null, null);
			count = c.getCount();
			c.close();
		} catch (Throwable e){
		}
		return count;
	}
	
	private void deleteAbAdvertAboveAgeTime() {
		if (context == null)
			return;
		try {
			// The default age is 1000 * 60 * 30 = 1,800,000 ms (30 minutes); a ready config
			// replaces it with its own value, which is treated as milliseconds as well.
			int aboveAgeTime = 1000 * 60 * 30;
			if (AdSdkController.getInstance().isConfigReady()) {
				aboveAgeTime = AdSdkController.getInstance().getSdkConfig().getSettings().getAbAdvertAgeTime();
			}
			SQLiteDatabase db = null;
			db = getDataBaseWithRetries(true);
			// Builds the cutoff from now minus the age. With now = 10,000,000 and the default age,
			// rows whose update_time is below 8,200,000 are deleted.
			final String sql = "delete from " + ABAdvertEntry.TABLE_NAME + " where " + ABAdvertEntry.COLUMN_NAME_UPDATE_TIME 
					+ "<'" + (System.currentTimeMillis() - aboveAgeTime) + "'";
			if (db != null && !db.isOpen()) {
				db = this.getDataBaseWithRetries(true);
			}
			db.execSQL(sql);
		} catch (Throwable e){
		}
	}
	
	public void deleteAbAdvertWithAppId(String appId) {
		if (context == null)
			return;
		try {
			SQLiteDatabase db = null;
			db = getDataBaseWithRetries(true);
			// The app id is bound as an argument rather than joined into the SQL, so any string
			// can be passed; a null appId matches no row.
			final String sql = "delete from " + ABAdvertEntry.TABLE_NAME + " where " + ABAdvertEntry.COLUMN_NAME_APPID 
					+ "=?";
			if (db != null && !db.isOpen()) {
				db = this.getDataBaseWithRetries(true);
			}
			db.execSQL(sql, new Object[]{appId});
		} catch (Throwable e){
		}
	}
	
	public void deleteAllAbAdvert() {
		if (context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// Deletes every AB advert row; a null where clause matches all rows.
			db.delete(ABAdvertEntry.TABLE_NAME, null, null);
		} catch (Throwable e){
		}
	}
	
	public ArrayList<String> getAllABAdvertAppId(){
		ArrayList<String> appIds = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor c = null;
		if (context == null)
			return appIds;
		try {
			db = getDataBaseWithRetries(false);
			// Returns app ids in the order SQLite yields them; expired records are not purged
			// first, unlike getAvailableABAdvertNum.
			c = db.rawQuery("select " + ABAdvertEntry.COLUMN_NAME_APPID + " from " 
					+ ABAdvertEntry.TABLE_NAME, null);
			while (c.moveToNext()) {
				appIds.add(c.getString(c.getColumnIndex(ABAdvertEntry.COLUMN_NAME_APPID)));
			}
			c.close();
		} catch (Throwable e){
		}
		return appIds;
	}
	
	/**
	 * 更新PlayIcon的数据库
	 *
	 * @param offers
	 * @param adType
	 */
	public void refreshAvailablePlayIcon(List<Offer> offers, String adType) {
		// An empty or null list returns before any change, so stored rows for other placements
		// stay untouched.
		if (offers == null || offers.isEmpty())
			return;
		if (context == null)
			return;

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			// Each offer replaces the row of its campaign, so a refresh stores it once and keeps
			// the other placements' rows.
			for (Offer offer : offers) {
				ContentValues values = getContentValuesForOffer(offer);
				if(db != null && values != null  && db.isOpen()){
					db.delete(PlayIconEntry.TABLE_NAME, PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offer.getCampaignid()});
					db.insert(PlayIconEntry.TABLE_NAME, null, values);
				}
			}
		} catch (Throwable e){
		}
	}

	/**
	 * 频控加 自己定义的recoverList
	 *
	 * @param offers
	 * @param adType
	 */
	public void refreshAvailableReCoverList(List<Offer> offers, String adType) {
		// Replaces the whole recoverList table; insertRecoverOrUpdateCacheStatus reads this table
		// to decide which cached videos are still listed.
		if (offers == null || offers.isEmpty())
			return;
		if (context == null)
			return;

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			db.delete(ReCoverListEntry.TABLE_NAME, null, null);
			for (Offer offer : offers) {
				ContentValues values = getContentValuesForOffer(offer);
				if(db != null && values != null  && db.isOpen()){
					db.insert(ReCoverListEntry.TABLE_NAME, null, values);
				}
			}
		} catch (Throwable e){
		}
	}
	
	/**
	 * Replaces the whole rewardOffer table with the given offers; as with the offers table, an
	 * empty list changes nothing.
	 */
	public void refreshAvailableBestOffer(List<Offer> offers, String adType) {
		if (offers == null || offers.isEmpty())
			return;
		if (context == null)
			return;

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			db.delete(BestOfferEntry.TABLE_NAME, null, null);
			for (Offer offer : offers) {
				ContentValues values = getContentValuesForOffer(offer);
				if(db != null && values != null  && db.isOpen()){
					db.insert(BestOfferEntry.TABLE_NAME, null, values);
				}
			}
		} catch (Throwable e){
		}
	}
	
	//获取最佳广告的数据库
	public ArrayList<Offer> getAllBestOffer() {
		// Rebuilds each Offer from six columns with an empty sixth argument; unlike getAllOffers,
		// app_size and the lead video size are not read back.
		ArrayList<Offer> offers = new ArrayList<>();
		if(context == null)
			return offers;
		synchronized (offers){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(BestOfferEntry.TABLE_NAME, null, null, null, null, null, null);

			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String compaignId = c.getString(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID));
					String src = c.getString(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_SRCURL));
					String version = c.getString(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_VERSION));
					String md5 = c.getString(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_MD5));
					int type = c.getInt(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_TYPE));
					String creativeId = c.getString(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_CREATIVE_ID));

					offers.add(new Offer(compaignId, src, version, md5, type, "",creativeId));

				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return offers;
	}

	/**
	 * 获取PlayIcon的数据库中所有info
	 *
	 * @return
	 */
	public ArrayList<Offer> getAllPlayIcon() {
		// Returns the playIcon rows in the same reduced form; insertOrUpdateCacheStatus uses their
		// creative ids as the still-listed set for type 4.
		ArrayList<Offer> offers = new ArrayList<>();
		if(context == null)
			return offers;
		
		synchronized (offers){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(PlayIconEntry.TABLE_NAME, null, null, null, null, null, null);

			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String compaignId = c.getString(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID));
					String src = c.getString(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_SRCURL));
					String version = c.getString(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_VERSION));
					String md5 = c.getString(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_MD5));
					int type = c.getInt(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_TYPE));
					String creativeId = c.getString(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_CREATIVE_ID));

					offers.add(new Offer(compaignId, src, version, md5, type, "",creativeId));

				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return offers;
	}

	/**
	 * Only the creative ids of these offers are used by insertRecoverOrUpdateCacheStatus, to split
	 * cached rows into kept and removable ones.
	 */
	public ArrayList<Offer> getAllReCoverList() {
		ArrayList<Offer> offers = new ArrayList<>();
		if(context == null)
			return offers;
		synchronized (offers){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.query(ReCoverListEntry.TABLE_NAME, null, null, null, null, null, null);
			
			if (c.getCount() > 0) {

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String compaignId = c.getString(c.getColumnIndex(ReCoverListEntry.COLUMN_NAME_COMPAIGN_ID));
					String src = c.getString(c.getColumnIndex(ReCoverListEntry.COLUMN_NAME_SRCURL));
					String version = c.getString(c.getColumnIndex(ReCoverListEntry.COLUMN_NAME_VERSION));
					String md5 = c.getString(c.getColumnIndex(ReCoverListEntry.COLUMN_NAME_MD5));
					int type = c.getInt(c.getColumnIndex(ReCoverListEntry.COLUMN_NAME_TYPE));
					String creativeId = c.getString(c.getColumnIndex(ReCoverListEntry.COLUMN_NAME_CREATIVE_ID));

					offers.add(new Offer(compaignId, src, version, md5, type, "",creativeId));

				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return offers;
	}
	
	/**
	 * Upserts by campaign id: an update that changes no row is followed by an insert. When two
	 * offers in the list share a campaign id, the second updates the row the first created.
	 */
	public void initOffers(List<Offer> offers, String adType) {
		if(context == null)
			return;
		if (offers == null || offers.isEmpty())
			return;

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			for (Offer offer : offers) {
				ContentValues values = getContentValuesForOffer(offer);
				if(db != null && values != null  && db.isOpen()){
					int status = db.update(OfferEntry.TABLE_NAME, values,
							OfferEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offer.getCampaignid()});
					if (status <= 0){
						db.insert(OfferEntry.TABLE_NAME, null, values);
					}
				}
			}
		} catch (Throwable e){
		}
	}
	
	/**
	 * Always returns null, never an empty list, so callers must handle null.
	 */
	public ArrayList<Offer> getCachedOffers(String mraidContainerId) {
		return null;
	}
	
	//查询资源缓存的creativeid
	public ArrayList<String> getCachedCreativeIds() {
		// Selects rows whose status_available is '0', the value written for a finished download,
		// so only completed resources are listed.
		ArrayList<String> offers = new ArrayList<>();
		if(context == null)
			return offers;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.rawQuery("select " + ResourceEntry.COLUMN_NAME_CREATIVE_ID + " from " + ResourceEntry.TABLE_NAME + " where "
					+ ResourceEntry.COLUMN_NAME_AVAILABLE + "='0'", null);
			if (!db.isOpen()) {
				db = getDataBaseWithRetries(false);
			}
			while (c.moveToNext()) {
				offers.add(c.getString(c.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID)));
			}
			c.close();
		} catch (Throwable e){
		}
		return offers;
	}
	
	/**
	 * 频控加 查询reCover缓存的creativeids；
	 */
	public ArrayList<String> getCachedReCoverListCreativeIds() {
		// Same query as getCachedCreativeIds against localReCoverVideo, listing creatives whose
		// recover video finished downloading.
		ArrayList<String> creativeIds = new ArrayList<>();
		if(context == null)
			return creativeIds;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.rawQuery("select " + LocalReCoverVideoCache.COLUMN_NAME_CREATIVE_ID + " from " + LocalReCoverVideoCache.TABLE_NAME + " where "
					+ LocalReCoverVideoCache.COLUMN_NAME_AVAILABLE + "='0'", null);
			if (!db.isOpen()) {
				db = getDataBaseWithRetries(false);
			}
			while (c.moveToNext()) {
				creativeIds.add(c.getString(c.getColumnIndex(LocalReCoverVideoCache.COLUMN_NAME_CREATIVE_ID)));
			}
			c.close();
		} catch (Throwable e){
		}
		return creativeIds;
	}
	
	/**
	 * 所有下载错误的creativeids
	 * @return
	 */
	public ArrayList<String> getErrorCreativeIds() {
		// Reads and deletes at once: it returns the creative ids of rows with status 4, and then
		// removes those rows, so a second call returns an empty list until new failures are
		// stored.
		ArrayList<String> offers = new ArrayList<>();
		if(context == null)
			return offers;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			c = db.rawQuery("select " + ResourceEntry.COLUMN_NAME_CREATIVE_ID + " from " + ResourceEntry.TABLE_NAME + " where "
					+ ResourceEntry.COLUMN_NAME_AVAILABLE + "='4' or " + ResourceEntry.COLUMN_NAME_AVAILABLE + "='4'",
					null);
			while (c.moveToNext()) {
				offers.add(c.getString(c.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID)));
			}
			c.close();
			
			if (offers != null && offers.size() > 0) {
				for (int i = 0; i < offers.size(); i++) {
					if (!db.isOpen()) {
						db = getDataBaseWithRetries(true);
					}
					if (offers.get(i) == null) {
						continue;
					}
					// Deletes every resource row with that creative id, whatever its offer type,
					// and removes no files from disk; null ids are skipped because the bound
					// argument cannot be null.
					db.delete(ResourceEntry.TABLE_NAME, ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=?", new String[]{offers.get(i)});
				}
			}
		} catch (Throwable e){
		}
		return offers;
	}

	/**
	 * Lists campaign ids from the resources table with duplicates kept, since one campaign can
	 * have rows for several offer types.
	 */
	public ArrayList<String> getAllResouceCampaignIds() {
		ArrayList<String> campaignids = new ArrayList<>();
		if(context == null)
			return campaignids;
		synchronized (campaignids) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = getDataBaseWithRetries(false);
				c = db.rawQuery("select " + ResourceEntry.COLUMN_NAME_COMPAIGN_ID + " from " + ResourceEntry.TABLE_NAME, null);
				if (!db.isOpen()) {
					db = getDataBaseWithRetries(false);
				}
				if (c.getCount() > 0) {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						campaignids.add(c.getString(c.getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID)));
					}
					c.close();
				}
			} catch (Throwable e){
			}
		}

		return campaignids;
	}
	
	/**
	 * Reads campaign ids from the offers table, that is, the set last written by
	 * refreshAvailableOffers or initOffers.
	 */
	public ArrayList<String> getAllInitOfferOrAppWallCampaignIds() {
		ArrayList<String> campaignids = new ArrayList<>();
		if(context == null)
			return campaignids;
		synchronized (campaignids) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = getDataBaseWithRetries(false);
				c = db.rawQuery("select " + OfferEntry.COLUMN_NAME_COMPAIGN_ID + " from " + OfferEntry.TABLE_NAME, null);
				if (!db.isOpen()) {
					db = getDataBaseWithRetries(false);
				}
				if (c.getCount() > 0) {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						campaignids.add(c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID)));
					}
					c.close();
				}
			} catch (Throwable e){
			}
		}

		return campaignids;
	}
	
	/**
	 * Campaign ids of the rewardOffer table, as written by refreshAvailableBestOffer.
	 */
	public ArrayList<String> getAllBestOfferCampaignIds() {
		ArrayList<String> campaignids = new ArrayList<>();
		if(context == null)
			return campaignids;
		synchronized (campaignids) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = getDataBaseWithRetries(false);
				c = db.rawQuery("select " + BestOfferEntry.COLUMN_NAME_COMPAIGN_ID + " from " + BestOfferEntry.TABLE_NAME, null);
				if (!db.isOpen()) {
					db = getDataBaseWithRetries(false);
				}
				if (c.getCount() > 0) {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						campaignids.add(c.getString(c.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID)));
					}
					c.close();
				}
			} catch (Throwable e){
			}
		}

		return campaignids;
	}
	
	/**
	 * 获取PlayIcon的数据库中所有组的ids
	 *
	 * @return
	 */
	
	public ArrayList<String> getAllPlayIconCampaignIds() {
		// Campaign ids of the playIcon table; a campaign appears once, because
		// refreshAvailablePlayIcon deletes a campaign's row before inserting it again.
		ArrayList<String> campaignids = new ArrayList<>();
		if(context == null)
			return campaignids;
		synchronized (campaignids) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = getDataBaseWithRetries(false);
				c = db.rawQuery("select " + PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + " from " + PlayIconEntry.TABLE_NAME, null);
				if (!db.isOpen()) {
					db = getDataBaseWithRetries(false);
				}
				if (c.getCount() > 0) {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						campaignids.add(c.getString(c.getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID)));
					}
					c.close();
				}
			} catch (Throwable e){
			}
		}

		return campaignids;
	}
	
	//获取所有的广告组的ids
	public ArrayList<String> getAllCampaignIds() {
		// Campaign ids from AllOfferCampaigIds, the table that insertOrUpdateAllCampaignIds only
		// upserts and never clears.
		ArrayList<String> campaignids = new ArrayList<>();
		if(context == null)
			return campaignids;
		synchronized (campaignids) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = getDataBaseWithRetries(false);
				c = db.rawQuery("select " + AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + " from " + AllCampaigIdsEntry.TABLE_NAME, null);
				if (!db.isOpen()) {
					db = getDataBaseWithRetries(false);
				}
				if (c.getCount() > 0) {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						campaignids.add(c.getString(c.getColumnIndex(AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID)));
					}
					c.close();
				}
			} catch (Throwable e){
			}
		}

		return campaignids;
	}
	
	/**
	 * 查找offers表中的广告
	 * queryType: 1: 全部 2: offerType不为4的
	 * @return
	 */
	public ArrayList<Offer> getAllOffers(int queryType) {
		// queryType 1 returns all rows and 2 returns rows whose offerType is not 4. Any other
		// value leaves the cursor null, the next call throws, and the catch returns an empty list.
		ArrayList<Offer> offers = new ArrayList<>();
		if(context == null)
			return offers;
		synchronized (offers){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			if (queryType == 1) {
				c = db.query(OfferEntry.TABLE_NAME, null, null, null, null, null, null);
			} else if (queryType == 2) {
				c = db.query(OfferEntry.TABLE_NAME, null, OfferEntry.COLUMN_NAME_TYPE + " != ?", new String[]{"4"}, null, null, null);
			}
			if (!db.isOpen()) {
				db = getDataBaseWithRetries(false);
			}
			if (c.getCount() > 0) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String compaignId = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
					String src = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));
					String version = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));
					String md5 = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_MD5));
					int type = c.getInt(c.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
					String creativeId = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_CREATIVE_ID));
					String app_size = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_APPSIZE));
					String ige_leadvideo_filesize = c.getString(c.getColumnIndex(OfferEntry.COLUMN_NAME_LEADVIDEO_SIZE));

					// Unlike the other readers, this one restores app_size and the lead video size
					// on each Offer.
					Offer offer = new Offer(compaignId, src, version, md5, type, "", creativeId);
					offer.setApp_size(app_size);
					offer.setIge_leadvideo_filesize(ige_leadvideo_filesize);
					offers.add(offer);
				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return offers;
	}
	
	public int getOffersSize() {
		int count = 0;
		if(context == null)
			return count;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			// count(*) always yields one row, so count is the number of offer rows, or 0 when the
			// open or the query fails.
			c = db.rawQuery("select count(*) from " + OfferEntry.TABLE_NAME, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
				c.close();
			}
		} catch (Throwable e){
		}
		
		return count;
	}
	
	public void insertOrUpdateAllCampaignIds(List<Offer> offers) {
		if(context == null)
			return;
		if (offers == null || offers.isEmpty())
			return;

		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			for (Offer offer : offers) {
				ContentValues values = getContentValuesForOffer(offer);
				// Upserts each offer by campaign id; the update runs first, and the insert only
				// when it changed no row, so this table keeps one row per campaign id.
				int status = db.update(AllCampaigIdsEntry.TABLE_NAME, values,
						AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + "=?", new String[]{offer.getCampaignid()});
				if(db != null && values != null  && db.isOpen() && status <= 0){
					db.insert(AllCampaigIdsEntry.TABLE_NAME, null, values);
				}
			}
		} catch (Throwable e){
		}
	}
	
	/**
	 * Upserts the resource into localReCoverVideo and, when its download has finished, trims
	 * cached rows of the same offer type down toward the size limit, deleting their files too.
	 */
	public void insertRecoverOrUpdateCacheStatus(CacheResource cacheResource, int type) {
		if(context == null)
			return;
		if (cacheResource == null)
			return;

		// Locks on the passed object, so two calls exclude each other only when they pass the same
		// CacheResource instance.
		synchronized (cacheResource) {
			SQLiteDatabase db = null;
			try {
				db = getDataBaseWithRetries(true);

				ContentValues values = getContentValuesForCacheResouce(cacheResource);
				if (db == null || values == null) {
					return;
				}
				// A row is identified by creative id plus offer type, so one creative can have
				// separate rows, for example a main video and a lead video.
				int status = db.update(LocalReCoverVideoCache.TABLE_NAME, values,
						LocalReCoverVideoCache.COLUMN_NAME_CREATIVE_ID + "=? and " + LocalReCoverVideoCache.COLUMN_NAME_OFFERTYPE + "=?",
						new String[]{cacheResource.getCreativeid(),cacheResource.getOfferType()+""});
				if (status <= 0) {
					db.insert(LocalReCoverVideoCache.TABLE_NAME, null, values);
				}
				
				//缓存上限：有配置时取配置中的值，没有则使用默认值
				double afterCacheSize = 30;
				double leadAfterCacheSize = 10;
				if (AdSdkController.getInstance().isConfigReady()) {
					if (null != AdSdkController.getInstance().getSdkConfig().getSettings()) {
						if (cacheResource.getOfferType() == 1 || cacheResource.getOfferType() == 2) {
							String cacheSize = AdSdkController.getInstance().getSdkConfig().getSettings().getVideoCacheSize();
							String ratio = AdSdkController.getInstance().getSdkConfig().getSettings().getCacheRatio();
							afterCacheSize = FileUtils.add(Double.parseDouble(cacheSize), Double.parseDouble(ratio));
						} else if (cacheResource.getOfferType() == 3) { //头部视频
							String cacheSize = AdSdkController.getInstance().getSdkConfig().getSettings().getLeadVideoCacheSize();
							String ratio = AdSdkController.getInstance().getSdkConfig().getSettings().getCacheRatio();
							leadAfterCacheSize = FileUtils.add(Double.parseDouble(cacheSize), Double.parseDouble(ratio));
						}
					}
				}
				
				
				// Collects the creative ids still in recoverList; cached rows outside this set are
				// the first candidates for deletion.
				ArrayList<String> reCoverlistCreativeIds = new ArrayList<>();
				ArrayList<Offer> reCoverlistOffers = getAllReCoverList();
				if (reCoverlistOffers != null && reCoverlistOffers.size() > 0) {
					for (Offer offer : reCoverlistOffers) {
						reCoverlistCreativeIds.add(offer.getCreativeid());
					}
				}
				if (!db.isOpen()) {
					db = getDataBaseWithRetries(true);
				}
				
				// Selects rows of the same offer type only, oldest update first, so the trim walks
				// the least recently written files first.
				Cursor delCursor = db.rawQuery("select " + ResourceEntry._ID + ", " + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", " + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
						+ ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", " + ResourceEntry.COLUMN_NAME_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_OFFERTYPE 
						+ ", " + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH
						+ " from " + LocalReCoverVideoCache.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = " + cacheResource.getOfferType()
						+ " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
				
				ArrayList<ResourceCacheBean> datas = new ArrayList<>();
				ArrayList<ResourceCacheBean> deletedDatas = new ArrayList<>();
				//ctaResource加头部视频
				double allCachedSize = 0;
				double accumulativeSize = 0;
				if (null != delCursor  && delCursor.moveToFirst()) {
					do {
						ResourceCacheBean resourceData = new ResourceCacheBean();
						int index = delCursor.getInt(delCursor.getColumnIndex(ResourceEntry._ID));
						String creativeId = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
						String paths = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
						String timeUpdata = delCursor.getLong(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE)) + "";
						String app_size = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_APPSIZE));
						String leadPath = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH));
						String leadSize = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE));
						// An empty lead size counts as 0; a null or non-numeric app_size makes
						// parseDouble throw, and the catch then returns after the upsert without
						// trimming.
						if (leadSize == null || TextUtils.isEmpty(leadSize)) {
							leadSize = "0";
						}
						int offertype = delCursor.getInt(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_OFFERTYPE));

						// allCachedSize sums main file sizes and accumulativeSize sums lead video
						// sizes over every selected row; the branch below picks one of them by
						// offer type.
						allCachedSize = FileUtils.add(allCachedSize, Double.parseDouble(app_size));
						accumulativeSize = FileUtils.add(accumulativeSize, Double.parseDouble(leadSize));

						resourceData.setOfferType(offertype);
						resourceData.setUpdateTime(timeUpdata);
						resourceData.setId(index);
						resourceData.setCreativeId(creativeId);
						resourceData.setCachePath(paths);
						resourceData.setAppSize(app_size);
						resourceData.setLeadVideoPath(leadPath);
						resourceData.setLeadVideoSize(leadSize);

						// Rows still listed in recoverList go to datas, the rest to deletedDatas;
						// the trim uses the unlisted group first and falls back to listed rows
						// only when none are unlisted.
						if (reCoverlistCreativeIds.contains(creativeId)) {
							datas.add(resourceData);
						} else {
							deletedDatas.add(resourceData);
						}
					} while (delCursor.moveToNext());
				}
				if (null != delCursor) {
					delCursor.close();
				}

				/**
				 * 类型3为头部视频，进行头部视频的缓存逻辑
				 * 逻辑和ctaVideo缓存的逻辑基本一样
				 */
				if (cacheResource.getOfferType() == 3) {
					if (cacheResource.getStatusDownload() == 0) {
						if (deletedDatas.size() > 0) {
							if (FileUtils.compare(accumulativeSize, leadAfterCacheSize) > 0) {
								deletedCleanResouceBean(db, cacheResource, deletedDatas, accumulativeSize, leadAfterCacheSize, 3, LocalReCoverVideoCache.TABLE_NAME);
							} else {
								//accum cache size < after cache size
							}
						} else {
							if (datas.size() > 0) {
								if (FileUtils.compare(accumulativeSize, leadAfterCacheSize) > 0) {
									deletedCleanResouceBean(db, cacheResource, datas, accumulativeSize, leadAfterCacheSize, 3, LocalReCoverVideoCache.TABLE_NAME);
								} else {
									//accum cache size < after cache size
								}
							} else {
								//no cache;
							}
						}
					} else {
						//头部视频下载失败或下载中状态不清理老素材
					}
				} else {
					// Types other than 3 are measured against afterCacheSize using app sizes;
					// deletedCleanResouceBean with type 1 deletes only rows of type 1 or 2.
					if (cacheResource.getStatusDownload() == 0) {
						if (deletedDatas.size() > 0) {
							if (FileUtils.compare(allCachedSize, afterCacheSize) > 0) {
								deletedCleanResouceBean(db, cacheResource, deletedDatas, allCachedSize, afterCacheSize, 1, LocalReCoverVideoCache.TABLE_NAME);
							} else {
								//accum cache size < after cache size
							}
						} else {
							if (datas.size() > 0) {
								if (FileUtils.compare(allCachedSize, afterCacheSize) > 0) {
									deletedCleanResouceBean(db, cacheResource, datas, allCachedSize, afterCacheSize, 1, LocalReCoverVideoCache.TABLE_NAME);
								} else {
									//accum cache size < after cache size
								}
							} else {
								//no cache;
							}
						}
					} else {
						//下载失败或下载中状态不清理老素材
					}
				}
			} catch (Throwable e) {
				return;
			}
		}
	}
	
	/**
	 * 1.先更新本素材的下载完成情况
	 * 2.更新完本素材的下载完成情况后判断是否有老素材，有则再执行删除老素材的方法
	 * @param cacheResource
	 * @param type
	 */
	public void insertOrUpdateCacheStatus(CacheResource cacheResource, int type) {
		if(cacheResource.getOfferType() == 1){

		}
		if(context == null)
			return;
		if (cacheResource == null)
			return;

		// Locks only on this CacheResource instance, like the recover variant, so calls with
		// different objects can run at the same time.
		synchronized (cacheResource) {
			SQLiteDatabase db = null;
			try {
				db = getDataBaseWithRetries(true);

				ContentValues values = getContentValuesForCacheResouce(cacheResource);
				if (db == null || values == null) {
					return;
				}
				// Same upsert key as the recover table: creative id plus offer type, with the type
				// bound as a string to match the TEXT column.
				int status = db.update(ResourceEntry.TABLE_NAME, values,
						ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=? and " + ResourceEntry.COLUMN_NAME_OFFERTYPE + "=?",
						new String[]{cacheResource.getCreativeid(),cacheResource.getOfferType()+""});
				if (status <= 0) {
					db.insert(ResourceEntry.TABLE_NAME, null, values);
				}
				
				double afterCacheSize = 30;
				double leadAfterCacheSize = 10;

				if (AdSdkController.getInstance().isConfigReady()) {	//根据线上配置情况赋值
					if (null != AdSdkController.getInstance().getSdkConfig().getSettings()) {
						// For type 4 both limits keep their defaults, and the type-4 branch below
						// deletes by placement and pid, not by size.
						if (cacheResource.getOfferType() == 4) {
							AdSdkController.getInstance().getSdkConfig().getSettings().getPlayIconCacheSize();
						} else if (cacheResource.getOfferType() == 1 || cacheResource.getOfferType() == 2) {
							String cacheSize = AdSdkController.getInstance().getSdkConfig().getSettings().getVideoCacheSize();
							String ratio = AdSdkController.getInstance().getSdkConfig().getSettings().getCacheRatio();
							afterCacheSize = FileUtils.add(Double.parseDouble(cacheSize), Double.parseDouble(ratio));
						} else if (cacheResource.getOfferType() == 3) { //头部视频
							String cacheSize = AdSdkController.getInstance().getSdkConfig().getSettings().getLeadVideoCacheSize();
							String ratio = AdSdkController.getInstance().getSdkConfig().getSettings().getCacheRatio();
							leadAfterCacheSize = FileUtils.add(Double.parseDouble(cacheSize), Double.parseDouble(ratio));
						}
					}
				}

				ArrayList<String> CampaignIds = new ArrayList<>();
				ArrayList<Offer> offers;
				// Despite its name, CampaignIds is filled with creative ids: from playIcon rows
				// for type 4 and from all offers otherwise.
				if (cacheResource.getOfferType() == 4) {
					offers = getAllPlayIcon();
				} else {
					offers = getAllOffers(1);
				}

				if (offers != null && offers.size() > 0) {
					for (Offer offer : offers) {
						CampaignIds.add(offer.getCreativeid());
					}
				}


				// pids collects the values of creativeIdByPlacement, that is, creative ids
				// currently mapped to a placement, and is compared against each row's creative id.
				ArrayList<String> pids = new ArrayList<>();
				if (AdSdkController.getInstance().adHelper != null && AdSdkController.getInstance().adHelper.creativeIdByPlacement != null) {
					for (String setStr : AdSdkController.getInstance().adHelper.creativeIdByPlacement.keySet()) {
						pids.add(AdSdkController.getInstance().adHelper.creativeIdByPlacement.get(setStr));
					}
				}



				if (!db.isOpen()) {
					db = getDataBaseWithRetries(true);
				}
				Cursor delCursor;
				// Types 4 and 3 select only rows of their own type. Any other type selects every
				// row except type 4, so the totals below also include type-3 rows.
				if (cacheResource.getOfferType() == 4) {
					delCursor = db.rawQuery("select " + ResourceEntry._ID + ", " + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", " + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
							+ ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", " + ResourceEntry.COLUMN_NAME_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_OFFERTYPE
							+ ", " + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + ", " + ResourceEntry.COLUMN_NAME_PID
							+ " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = " + cacheResource.getOfferType()
							+ " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
				} else if (cacheResource.getOfferType() == 3) {
					delCursor = db.rawQuery("select " + ResourceEntry._ID + ", " + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", " + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
							+ ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", " + ResourceEntry.COLUMN_NAME_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_OFFERTYPE
							+ ", " + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + ", " + ResourceEntry.COLUMN_NAME_PID
							+ " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = " + cacheResource.getOfferType()
							+ " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
				} else {
					delCursor = db.rawQuery("select " + ResourceEntry._ID + ", " + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", " + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
							+ ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", " + ResourceEntry.COLUMN_NAME_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_OFFERTYPE
							+ ", " + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", " + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + ", " + ResourceEntry.COLUMN_NAME_PID
							+ " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " != 4" // 排除类型为4的资源
							+ " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC", null);
				}



				ArrayList<ResourceCacheBean> datas = new ArrayList<>();
				ArrayList<ResourceCacheBean> deletedDatas = new ArrayList<>();

				ArrayList<ResourceCacheBean> PidDatas = new ArrayList<>();
				ArrayList<ResourceCacheBean> PidDeletedDatas = new ArrayList<>();
				//ctaResource加头部视频
				double allCachedSize = 0;
				double accumulativeSize = 0;

				if (null != delCursor  && delCursor.moveToFirst()) {
					do {
						ResourceCacheBean resourceData = new ResourceCacheBean();
						int index = delCursor.getInt(delCursor.getColumnIndex(ResourceEntry._ID));
						String creativeId = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
						String paths = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
						String timeUpdata = delCursor.getLong(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE)) + "";
						String app_size = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_APPSIZE));
						String leadPath = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH));
						String leadSize = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE));
						String pid = delCursor.getString(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_PID));
						if (leadSize == null || TextUtils.isEmpty(leadSize)) {
							leadSize = "0";
						}
						int offertype = delCursor.getInt(delCursor.getColumnIndex(ResourceEntry.COLUMN_NAME_OFFERTYPE));

						allCachedSize = FileUtils.add(allCachedSize, Double.parseDouble(app_size));
						accumulativeSize = FileUtils.add(accumulativeSize, Double.parseDouble(leadSize));

						resourceData.setOfferType(offertype);
						resourceData.setUpdateTime(timeUpdata);
						resourceData.setId(index);
						resourceData.setPid(pid);
						resourceData.setCreativeId(creativeId);
						resourceData.setCachePath(paths);
						resourceData.setAppSize(app_size);
						resourceData.setLeadVideoPath(leadPath);
						resourceData.setLeadVideoSize(leadSize);

						// Each row is sorted twice: by whether a placement still maps to it
						// (PidDatas) and by whether an offer still lists it (datas); each branch
						// below uses one of the two splits.
						if (pids.contains(creativeId)) {
							PidDatas.add(resourceData);
						} else {
							PidDeletedDatas.add(resourceData);
						}

						if (CampaignIds.contains(creativeId)) {
							datas.add(resourceData);
						} else {
							deletedDatas.add(resourceData);
						}
					} while (delCursor.moveToNext());
				}
				if (null != delCursor) {
					delCursor.close();
				}

				// For a finished type-4 download, and only if some placement maps to a cached row,
				// each unmapped row is removed when it has no pid or the same pid as the new
				// resource.
				if (cacheResource.getOfferType() == 4) {
					if (cacheResource.getStatusDownload() == 0) {
						if (PidDatas.size() > 0) {
							//删除同pid或没有pid的老素材
							for (ResourceCacheBean p : PidDeletedDatas) {
								String n_pid = p.getPid();
								p.getCreativeId();
								// An unmapped row with a different, non-empty pid is kept, so a
								// finished download for one placement never evicts another
								// placement's files.
								if (!TextUtils.isEmpty(n_pid)) {
									if (TextUtils.equals(n_pid, cacheResource.getPid())) {
										deletedFile(db, p, ResourceEntry.TABLE_NAME);
									}
								} else {
									deletedFile(db, p, ResourceEntry.TABLE_NAME);
								}
							}
						}
					} else {
						//失败或下载中状态不清理老素材
					}
				} else if (cacheResource.getOfferType() == 3) {
					/**
					 * 类型3为头部视频，进行头部视频的缓存逻辑
					 * 逻辑和ctaVideo缓存的逻辑基本一样
					 */
					if (cacheResource.getStatusDownload() == 0) {
						// Same lead-video rule as the recover variant: unlisted rows are trimmed
						// first, and listed ones only when every cached row is still listed.
						if (deletedDatas.size() > 0) {
							if (FileUtils.compare(accumulativeSize, leadAfterCacheSize) > 0) {
								deletedCleanResouceBean(db, cacheResource, deletedDatas, accumulativeSize, leadAfterCacheSize, 3, ResourceEntry.TABLE_NAME);
							} else {
								; //accum cache size < after cache size
							}
						} else {
							if (datas.size() > 0) {
								if (FileUtils.compare(accumulativeSize, leadAfterCacheSize) > 0) {
									deletedCleanResouceBean(db, cacheResource, datas, accumulativeSize, leadAfterCacheSize, 3, ResourceEntry.TABLE_NAME);
								} else {
									; //accum cache size < after cache size
								}
							} else {
								; //no cache;
							}
						}
					} else {
						//头部视频下载失败或下载中状态不清理老素材
					}
				} else {
					// allCachedSize here also counts app sizes of type-3 rows, since the query
					// excluded only type 4, while the deletion below touches types 1 and 2 only.
					if (cacheResource.getStatusDownload() == 0) {
						if (deletedDatas.size() > 0) {
							if (FileUtils.compare(allCachedSize, afterCacheSize) > 0) {
								deletedCleanResouceBean(db, cacheResource, deletedDatas, allCachedSize, afterCacheSize, 1, ResourceEntry.TABLE_NAME);
							} else {
								; //accum cache size < after cache size
							}
						} else {
							if (datas.size() > 0) {
								if (FileUtils.compare(allCachedSize, afterCacheSize) > 0) {
									deletedCleanResouceBean(db, cacheResource, datas, allCachedSize, afterCacheSize, 1, ResourceEntry.TABLE_NAME);
								} else {
									; //accum cache size < after cache size
								}
							} else {
								; //no cache;
							}
						}
					} else {
						//下载失败或下载中状态不清理老素材
					}
				}
			} catch (Throwable e) {
				return;
			}
		}
	}

	/**
	 * 删除datas中类型匹配的素材，只要剩余总量仍大于最大缓存量afterCacheSize
	 * @param db
	 * @param cacheResource
	 * @param datas
	 * @param allCachedSize
	 * @param afterCacheSize 参数配置的缓存大小
	 * @param type 1时同时处理类型1和2
	 */
	private void deletedCleanResouceBean(SQLiteDatabase db, CacheResource cacheResource, ArrayList<ResourceCacheBean> datas, double allCachedSize, double afterCacheSize, int type, String table) {
		// Walks datas in the caller's order, oldest first, keeps a running sum of the sizes of
		// matching rows, and deletes a row only while the total minus that running sum stays above
		// the limit.
		double newCachedSize = 0;
		if (context == null) {
			return;
		}
		for (ResourceCacheBean p : datas) {
			// With type 1, rows of type 1 or 2 are considered; with type 3, only type 3. Any other
			// row is skipped and adds nothing to the running sum.
			if (type == 1 ? p.getOfferType() != type && p.getOfferType() != 2 : p.getOfferType() != type) {
				continue;
			}
			// Lead video rows are counted by their lead size and all other rows by app_size,
			// matching how the caller summed the total for that type.
			if (p.getOfferType() == 3) { //type为3为头部视频；
				newCachedSize += Double.parseDouble(p.getLeadVideoSize());
			} else {
				newCachedSize += Double.parseDouble(p.getAppSize());
			}
			// Example: total 60, limit 30, matching sizes 10, 10, 10, 30. The running sum reaches
			// 10 and 20, leaving 50 and 40 above 30, so those two rows are deleted. At 30 the
			// remainder is 30, not above the limit, so that row and the last one stay.
			double currentCachedSize = FileUtils.subtract(allCachedSize, newCachedSize);
			if (FileUtils.compare(currentCachedSize , afterCacheSize) > 0) {
				deletedFile(db, p, table);
			}
		}
	}

	/**
	 * 本地icon缓存（插入/更新）
	 * @param cacheCover
	 * @param type 1:插入 2:更新
	 */
	public void insertOrUpdateCacheStatus(CacheRecord cacheCover, int type) {
		// Type 1 inserts a new row and type 2 updates the rows with the same cover path; any other
		// type builds the values but writes nothing.
		if(cacheCover == null )
			return;
		if(context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);

			ContentValues values = getContentValuesForCacheCover(cacheCover, type);
			if (db == null || values == null) {
				return;
			}

			if (type == 1) {
				db.insert(LocalIconCache.TABLE_NAME, null, values);
			} else if (type == 2) {
				db.update(LocalIconCache.TABLE_NAME, values,
						LocalIconCache.COLUMN_NAME_COVERPATH + "=?",
						new String[] { cacheCover.getCoverPath() });
			}

		} catch (Throwable e) {
		}
	}

	public void insertOrUpdateCacheStatus(CacheLeadContentBean cacheLeadContent, int type) {
		if(cacheLeadContent == null )
			return;
		if(context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = getContentValuesForCacheLeadContent(cacheLeadContent, type);
			if (db == null || values == null) {
				return;
			}
			// A type-2 update matches on the content path, so a record whose path changed updates
			// no row.
			if (type == 1) {
				db.insert(LeadContentCache.TABLE_NAME, null, values);
			} else if (type == 2) {
				db.update(LeadContentCache.TABLE_NAME, values,
						LeadContentCache.COLUMN_NAME_LEADCONTENTPATH + "=?",
						new String[] { cacheLeadContent.getLeadContentPath() });
			}

		} catch (Throwable e) {
		}
	}
	
	//endcard的Cache操作
	public void inserOrUpdateEndcardCache(CacheEndcardBean cacheEndcard, int type) {
		if(cacheEndcard == null )
			return;
		if(context == null)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDataBaseWithRetries(true);
			ContentValues values = getContentValuesForCacheEndcard(cacheEndcard, type);
			if (db == null || values == null) {
				return;
			}
			// Insert for type 1, update by cover path for type 2, and nothing for any other type.
			if (type == 1) {
				db.insert(LocalEndcardCache.TABLE_NAME, null, values);
			} else if (type == 2) {
				db.update(LocalEndcardCache.TABLE_NAME, values,
						LocalEndcardCache.COLUMN_NAME_COVERPATH + "=?",
						new String[] { cacheEndcard.getCoverPath() });
			}

		} catch (Throwable e) {
		}
	}

	/**
	 * Removes the row by _id, then clears the directory that holds the file. The whole parent
	 * directory is emptied, so every file that shares it is removed too.
	 */
	private void deletedFile(SQLiteDatabase db , ResourceCacheBean bean, String table){

		if(context == null)
			return;

		// The file is touched only if this delete removed a row, so a second call for the same
		// bean leaves the disk alone.
		int status = db.delete(table,
				ResourceEntry._ID + "=?", new String[] { "" + bean.getId() });

		String path = bean.getCachePath();
		//类型3对应头部视频缓存
		if (bean.getOfferType() == 3) {
			// Lead video rows keep their file in leadvideopath, so that path decides which
			// directory is cleared.
			path = bean.getLeadVideoPath();
		}

		if (status <= 0 || TextUtils.isEmpty(path))
			return;


		File file = new File(path);
		// A bare file name has no parent and getParentFile returns null; the call then throws, and
		// the exception reaches the caller's catch after the row is already gone.
		String cacheDir = file.getParentFile().getAbsolutePath();
		// 删除文件
		StorageUtils.clearDirectory(cacheDir);
		// 删除父目录
		StorageUtils.deleteEmptyDirectory(cacheDir);
	}

	/**
	 * #特别说明：此方法返回为null 请勿删除
	 * @return
	 */
	public ArrayList<CacheResource> getCacheResouces() {
		// Always returns null, as the note above requires; callers must check for null.
		ArrayList<CacheResource> result = null;
		return result;
	}
	/**
	 * #特别说明：此方法返回为0 请勿删除
	 * @return
	 */
	public int removeUnusedCache() {
		// Always returns 0 and removes nothing.
		int status = 0;
		return status;
	}

	public CacheResource getCacheResouceByOffer(Offer offer) {
		CacheResource result = null;
		// A null context gives an empty CacheResource, while a missing row gives null, so callers
		// see two different results for "nothing cached".
		if(context == null)
			return new CacheResource();
		synchronized (offer){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			// Looks up a row by creative id and version; when several offer types match, only the
			// first row is used, and only its version and cache path are copied.
			c = db.query(ResourceEntry.TABLE_NAME, null,
					ResourceEntry.COLUMN_NAME_CREATIVE_ID + " = ? and "
							+ ResourceEntry.COLUMN_NAME_VERSION + " = ?",
					new String[] { offer.getCreativeid(), offer.getVersion() }, null, null, null);
			if (!db.isOpen()) {
				db = getDataBaseWithRetries(true);
			}
			if (c.getCount() > 0) {
				c.moveToFirst();
				String version = c.getString(c
						.getColumnIndex(ResourceEntry.COLUMN_NAME_VERSION));
				String cachePath = c.getString(c
						.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));

				result = new CacheResource();
				result.setVersion(version);
				result.setCachePath(cachePath);

				c.close();
			}
		} catch (Throwable e){
		}
		}
		return result;
	}

	public ArrayList<CacheRecord> getCacheCoverBeans(){
		ArrayList<CacheRecord> coverList = new ArrayList<>();
		if(context == null)
			return coverList;
		synchronized (coverList){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			// The valid time is read in seconds and any failure, including a config that is not
			// ready, ends in the catch with an empty or partial list.
			long valideTime = Long.parseLong(AdSdkController.getInstance().getSdkConfig().getSettings().getCacheValidTime());
			c = db.query(LocalIconCache.TABLE_NAME, null,null, null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()){
					String cover_path = c.getString(c.getColumnIndex(LocalIconCache.COLUMN_NAME_COVERPATH));
					String create_time = c.getString(c.getColumnIndex(LocalIconCache.COLUMN_NAME_CREATETIME));
					String updata_time = c.getString(c.getColumnIndex(LocalIconCache.COLUMN_NAME_UPDATATIME));

					CacheRecord cover = new CacheRecord();
					cover.setCoverPath(cover_path);
					cover.setCreateTime(create_time);
					cover.setUpdateTime(updata_time);

					coverList.add(cover);
					// updata_time is in milliseconds and is compared in whole seconds: with a
					// valid time of 86400 and a row updated 172,800,000 ms ago, 172800 > 86400, so
					// the row and its directory are deleted.
					long periodTime = System.currentTimeMillis() - Long.parseLong(updata_time);
					if(periodTime/1000 > valideTime){
						// Expired records are still added to the returned list before they are
						// deleted, so callers also receive entries whose files are gone.
						deletedCoverFile(db , cover);
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return coverList;
	}
	
	public ArrayList<CacheLeadContentBean> getCacheLeadContentBeans(){
		ArrayList<CacheLeadContentBean> leadcontentList = new ArrayList<>();
		if(context == null)
			return leadcontentList;
		synchronized (leadcontentList){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			// Uses the same valid time and the same expiry test as the icon cache, here on the
			// lead content table.
			long valideTime = Long.parseLong(AdSdkController.getInstance().getSdkConfig().getSettings().getCacheValidTime());
			c = db.query(LeadContentCache.TABLE_NAME, null,null, null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()){
					String cover_path = c.getString(c.getColumnIndex(LeadContentCache.COLUMN_NAME_LEADCONTENTPATH));
					String create_time = c.getString(c.getColumnIndex(LeadContentCache.COLUMN_NAME_CREATETIME));
					String updata_time = c.getString(c.getColumnIndex(LeadContentCache.COLUMN_NAME_UPDATATIME));

					CacheLeadContentBean leadcontent = new CacheLeadContentBean();
					leadcontent.setLeadContentPath(cover_path);
					leadcontent.setCreateTime(create_time);
					leadcontent.setUpdateTime(updata_time);

					leadcontentList.add(leadcontent);
					long periodTime = System.currentTimeMillis() - Long.parseLong(updata_time);
					if(periodTime/1000 > valideTime){
						deletedLeadContentFile(db , leadcontent);
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return leadcontentList;
	}
	
	public List<CacheEndcardBean> getCachedEndcardBeans(){
		ArrayList<CacheEndcardBean> endcardList = new ArrayList<>();
		if(context == null)
			return endcardList;
		synchronized (endcardList){
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDataBaseWithRetries(false);
			// Endcards expire by the same rule; an unparsable updata_time throws and stops the
			// scan at that row.
			long valideTime = Long.parseLong(AdSdkController.getInstance().getSdkConfig().getSettings().getCacheValidTime());
			c = db.query(LocalEndcardCache.TABLE_NAME, null,null, null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				while(!c.isAfterLast()){
					String cover_path = c.getString(c.getColumnIndex(LocalEndcardCache.COLUMN_NAME_COVERPATH));
					String create_time = c.getString(c.getColumnIndex(LocalEndcardCache.COLUMN_NAME_CREATETIME));
					String updata_time = c.getString(c.getColumnIndex(LocalEndcardCache.COLUMN_NAME_UPDATATIME));

					CacheEndcardBean endcard = new CacheEndcardBean();
					endcard.setCoverPath(cover_path);
					endcard.setCreateTime(create_time);
					endcard.setUpdateTime(updata_time);

					endcardList.add(endcard);
					long periodTime = System.currentTimeMillis() - Long.parseLong(updata_time);
					if(periodTime/1000 > valideTime){
						deletedEndcardFile(db , endcard);
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Throwable e){
		}
		}
		return endcardList;
	}


	/**
	 * Deletes by cover path; "" + path turns a null path into the string "null", which matches no
	 * real path, and the empty check below keeps the file step from running.
	 */
	private void deletedCoverFile(SQLiteDatabase db , CacheRecord bean){

		if(context == null)
			return;
		String path = bean.getCoverPath();

		int status = db.delete(LocalIconCache.TABLE_NAME,
				LocalIconCache.COLUMN_NAME_COVERPATH + "=?", new String[] { "" + path });

		// Only when a row was actually deleted and the path is non-empty is the parent directory
		// emptied and then removed if empty.
		if (status <= 0 || TextUtils.isEmpty(path))
			return;

		File file = new File(path);
		String cacheDir = file.getParentFile().getAbsolutePath();
		// 删除文件
		StorageUtils.clearDirectory(cacheDir);
		// 删除父目录
		StorageUtils.deleteEmptyDirectory(cacheDir);
	}
	
	/**
	 * Same row and directory removal as deletedCoverFile, keyed by leadcontent_path in the lead
	 * content table.
	 */
	private void deletedLeadContentFile(SQLiteDatabase db , CacheLeadContentBean bean){

		if(context == null)
			return;
		String path = bean.getLeadContentPath();

		int status = db.delete(LeadContentCache.TABLE_NAME,
				LeadContentCache.COLUMN_NAME_LEADCONTENTPATH + "=?", new String[] { "" + path });

		if (status <= 0 || TextUtils.isEmpty(path))
			return;

		File file = new File(path);
		String cacheDir = file.getParentFile().getAbsolutePath();
		// 删除文件
		StorageUtils.clearDirectory(cacheDir);
		// 删除父目录
		StorageUtils.deleteEmptyDirectory(cacheDir);
	}
	
	/**
	 * Same removal for endcards, keyed by cover_path in the LocalEndcard table.
	 */
	private void deletedEndcardFile(SQLiteDatabase db , CacheEndcardBean bean){

		if(context == null)
			return;
		String path = bean.getCoverPath();

		int status = db.delete(LocalEndcardCache.TABLE_NAME,
				LocalEndcardCache.COLUMN_NAME_COVERPATH + "=?", new String[] { "" + path });

		if (status <= 0 || TextUtils.isEmpty(path))
			return;

		File file = new File(path);
		String cacheDir = file.getParentFile().getAbsolutePath();
		// 删除文件
		StorageUtils.clearDirectory(cacheDir);
		// 删除父目录
		StorageUtils.deleteEmptyDirectory(cacheDir);
	}
}
