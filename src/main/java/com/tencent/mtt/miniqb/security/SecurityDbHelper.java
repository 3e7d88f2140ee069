/*
 * SQLite helper for the security info database. Its single table is named after the database and
 * holds an integer id, a url text column and an extend text column. Schema creation goes through
 * migrate, which creates the table at version 1. openDatabase runs onCreate again whenever the
 * table is missing.
 */
package com.tencent.mtt.miniqb.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlabex.tencent.common.utils.DbUtils;

public class SecurityDbHelper extends SQLiteOpenHelper{
	
	public static int VERSION = 1;
    public static String DB_NAME = "miniqb_security_info_db";

    public static String COL_URL = "url";
    public static String COL_EXTEND = "extend";
    
    private String logTag = "SecurityInfoDBHelper";
    private String tableName = null;
    private String idColumn = "id";

	public SecurityDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, VERSION);

		// The table shares the database's name, so getTableName and DB_NAME name the same table.
		tableName = DB_NAME;
	}

	 private void createTable(SQLiteDatabase db){

	        try {

	            StringBuffer buf = new StringBuffer();
	            // IF NOT EXISTS lets openDatabase run this again without error; any failure is
	            // swallowed.
	            buf.append("CREATE TABLE IF NOT EXISTS ").append(DB_NAME)
	                    .append(" (").append(idColumn).append(" INTEGER PRIMARY KEY, ")
	                    .append(COL_URL).append(" TEXT, ")
	                    .append(COL_EXTEND).append(" TEXT")
	                    .append(");");
	            
	            DbUtils.execSQL(db, buf.toString());

	        } catch (Exception e) {
	        }
	    }
	    
	    private void migrate(SQLiteDatabase db, int version){
	        // Versions other than 1 change nothing.
	        switch (version) {
	            case 1:
	                createTable(db);
	                break;
	        }
	    }
	    
	    public String getTableName(){
	        return tableName;
	    }
	    
	    public SQLiteDatabase openDatabase(){

	        SQLiteDatabase db = getWritableDatabase();
	        
	        if(!DbUtils.tableExists(db, DB_NAME)){
	            onCreate(db);
	        }
	        
	        return db;
	    }

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			migrate(db, VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	        for (int i = oldVersion + 1; i <= newVersion; i++){
	            migrate(db, newVersion);
	        }
		}

}
