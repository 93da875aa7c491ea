/*
 * Holds the SQLite database name, the schema version, and the table and column names, along with
 * the CREATE statements for three tables: containers, items and resources. SkyDatabaseOpenHelper
 * uses the name and version to open the database and runs the three statements when it is created.
 * Column names are plain strings that are reused in the SQL, so renaming a constant changes the
 * schema.
 */
package com.obbetia.dcling.mediaserver.database;

public class DBConstant {
   
    /**
     * The file name used by SkyDatabaseOpenHelper's one-argument constructor.
     */
    public static final String DB_NAME = "dcling.db";
    
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A new file gets
     * onCreate, and an existing file with a lower stored version gets onUpgrade.
     */
    public static final int DB_VERSION = 1;
    
    public static final String TB_CONTAINER = "tb_container";
    
    public static final String TB_ITEM = "tb_item";
    
    public static final String TB_RESOURCE = "tb_resource";
    
    /**
     * All three tables name their integer key "_id". The text identifier is kept separately in
     * string_id.
     */
    public static final String F_CONTAINER_ID = "_id";
    
    public static final String F_CONTAINER_STRING_ID = "string_id";
    
    /**
     * parent_id is declared TEXT, the same type as string_id, not INTEGER like _id.
     */
    public static final String F_CONTAINER_PARENT_ID = "parent_id";
    
    public static final String F_CONTAINER_TITLE = "title";
    
    public static final String F_CONTAINER_CREATOR = "creator";
    
    /**
     * Only the container table has a child count column, and it is stored as INTEGER.
     */
    public static final String F_CONTAINER_CHILD_COUNT = "child_count";
    
    public static final String F_CONTAINER_CLAZZ = "clazz";
    
    public static final String F_ITEM_ID = "_id";
    
    public static final String F_ITEM_STRING_ID = "string_id";
    
    public static final String F_ITEM_PARENT_ID = "parent_id";
    
    public static final String F_ITEM_TITLE = "title";
    
    public static final String F_ITEM_CREATOR = "creator";
    
    public static final String F_ITEM_CLAZZ = "clazz";
    
    public static final String F_RESOURCE_ID = "_id";
    
    public static final String F_RESOURCE_STRING_ID = "string_id";
    
    public static final String F_RESOURCE_LOCAL_FILE = "local_file";
    
    public static final String F_RESOURCE_MIME = "mime";
    
    public static final String F_RESOURCE_SIZE = "size";
    
    public static final String F_RESOURCE_DURATION = "duration";
    
    public static final String F_RESOURCE_BITRATE = "bitrate";
    
    public static final String F_RESOURCE_SAMPLE_FREQUENCY = "sample_frequency";
    
    public static final String F_RESOURCE_BIT_PER_SAMPLE = "bit_per_sample";
    
    public static final String F_RESOURCE_NR_AUDIO_CHANNELS = "nr_audio_channels";
    
    public static final String F_RESOURCE_COLOR_DEPTH = "color_depth";
    
    public static final String F_RESOURCE_PROTECTION = "protection";
    
    public static final String F_RESOURCE_RESOLUTION = "resolution";
    
    public static final String F_RESOURCE_VALUE = "value";
    
    /**
     * The column name string is used exactly as written in CREATE_TB_RESOURCE. Any query must
     * spell it the same way.
     */
    public static final String F_RESOURCE_OWNER_ID = "ower_id";
    
    
    /**
     * Because of IF NOT EXISTS, running this again on a database that already has the table does
     * nothing. AUTOINCREMENT gives each row a new integer _id.
     */
    public static final String CREATE_TB_CONTAINER = "CREATE TABLE IF NOT EXISTS " + TB_CONTAINER
            + " ( " + F_CONTAINER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" 
            + ", " + F_CONTAINER_STRING_ID + " TEXT" 
            + ", " + F_CONTAINER_PARENT_ID + " TEXT"
            + ", " + F_CONTAINER_TITLE + " TEXT"
            + ", " + F_CONTAINER_CREATOR + " TEXT"
            + ", " + F_CONTAINER_CHILD_COUNT + " INTEGER"
            + ", " + F_CONTAINER_CLAZZ + " TEXT )";
    
    /**
     * Has the same columns as the container table except child_count.
     */
    public static final String CREATE_TB_ITEM = "CREATE TABLE IF NOT EXISTS " + TB_ITEM
            + " ( " + F_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" 
            + ", " + F_ITEM_STRING_ID + " TEXT" 
            + ", " + F_ITEM_PARENT_ID + " TEXT"
            + ", " + F_ITEM_TITLE + " TEXT"
            + ", " + F_ITEM_CREATOR + " TEXT"
            + ", " + F_ITEM_CLAZZ + " TEXT )";
    
    /**
     * Numeric media properties are stored as INTEGER. Duration, protection, resolution, value and
     * the owner column are stored as TEXT.
     */
    public static final String CREATE_TB_RESOURCE = "CREATE TABLE IF NOT EXISTS " + TB_RESOURCE
            + " ( " + F_RESOURCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" 
            + ", " + F_RESOURCE_STRING_ID + " TEXT" 
            + ", " + F_RESOURCE_LOCAL_FILE + " TEXT" 
            + ", " + F_RESOURCE_MIME + " TEXT"
            + ", " + F_RESOURCE_SIZE + " INTEGER"
            + ", " + F_RESOURCE_DURATION + " TEXT"
            + ", " + F_RESOURCE_BITRATE + " INTEGER"
            + ", " + F_RESOURCE_SAMPLE_FREQUENCY + " INTEGER"
            + ", " + F_RESOURCE_BIT_PER_SAMPLE + " INTEGER"
            + ", " + F_RESOURCE_NR_AUDIO_CHANNELS + " INTEGER"
            + ", " + F_RESOURCE_COLOR_DEPTH + " INTEGER"
            + ", " + F_RESOURCE_PROTECTION + " TEXT"
            + ", " + F_RESOURCE_RESOLUTION + " TEXT"
            + ", " + F_RESOURCE_VALUE + " TEXT"
            + ", " + F_RESOURCE_OWNER_ID + " TEXT )";
    
}
