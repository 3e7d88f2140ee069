/*
 * Keeps download task rows in an SQLite "download" table and, when download data sharing is
 * enabled, mirrors them to a shared file database. DownloadWriter is a lazily created singleton
 * that owns an in-memory DatabaseSession for its local reads, updates and id allocation. Each
 * DatabaseSession routes its calls through DbUtils to the writable database of a SchemaHelper,
 * which creates or migrates the schema. The shared file at dbPath is only opened in short-lived
 * sessions guarded by a tryLock on a sibling ".lock" file, and deletions there run later on a
 * background HandlerThread. ReceiveRecords separately keeps, per task id, a small in-process
 * history of received data sizes and times and exposes it as a one-row MatrixCursor.
 */
package com.tencent.mtt.miniqb.download.engine.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evlabex.tencent.common.utils.DbUtils;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.evlabex.tencent.context.ContextHolder;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.TaskDbMapper;
import com.tencent.mtt.miniqb.download.engine.task.model.entity.ReceiveRecord;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadDatabase 
{  
		/**
		 * Every operation asks the helper for its writable database on each call, so the first
		 * call on a new session is what triggers onCreate or onUpgrade; SQLiteOpenHelper reuses
		 * the open connection after that.
		 */
		public static class DatabaseSession
		{
			 SchemaHelper helper = null;
			
			 /**
			  * A null fileName makes SQLiteOpenHelper open an in-memory database that exists only
			  * while it stays open; a path opens or creates that file, and dbversion decides
			  * whether onCreate or onUpgrade runs.
			  */
			 public DatabaseSession(String fileName , int dbversion,boolean forceCreate)
		        {
		            helper = new SchemaHelper(fileName,null,dbversion,forceCreate);
		        }

		        public int insert(String table, ContentValues values) throws Exception {
		            return DbUtils.insert(this.getWritableDb(), table, values);
		        }

		        public int update(String table, ContentValues values,
		                String whereClause, String[] whereArgs) throws Exception {
		            return DbUtils.update(this.getWritableDb(), table, values,
		                    whereClause, whereArgs);
		        }

		        public int delete(String table, String whereClause, String[] whereArgs) throws Exception {
		            return DbUtils.delete(this.getWritableDb(), table, whereClause, whereArgs);
		        }

		        public Cursor rawQuery(String sql) throws Exception {
		            return DbUtils.rawQuery(this.getWritableDb(), sql);
		        }

		        public Cursor query(String table,String whereClause,String orderBy)throws Exception
		        {
		        	return DbUtils.query(this.getWritableDb(), table,whereClause, orderBy);
		        }
		        
		        public Cursor queryWithArgs(String table,String[] columns,String selection,String[] selectionArgs,String orderBy)throws Exception
		        {
		        	return DbUtils.queryWithArgs(this.getWritableDb(), table,columns,selection,selectionArgs, orderBy);
		        }
		        
		        public SQLiteDatabase getWritableDb() throws Exception
		        {
		        	 return helper.getWritableDatabase();
		        }
		        
		        /**
		         * For an in-memory session, closing discards every row it held; a file session is
		         * simply reopened by the next call.
		         */
		        public void close()
				 {
					 helper.close();
				 }

		        /**
		         * The transaction is on the same cached connection the other methods use, so
		         * inserts and updates made before endTransaction join it; callers pair the two, as
		         * DownloadWriter does in finally blocks.
		         */
		        public void beginTransaction() throws Exception {
		            DbUtils.beginTransaction(this.getWritableDb());
		        }

		        public void endTransaction() throws Exception {
		            DbUtils.endTransaction(this.getWritableDb());
		        }

		        
		}
	
	
	/**
	 * Creates the download table on first open and migrates it on a version increase; every SQL
	 * failure in these callbacks is swallowed, so a schema error shows up only when later queries
	 * fail.
	 */
	public static class SchemaHelper extends SQLiteOpenHelper {
		//True to create the table without first checking whether it exists
		boolean forceCreate = false;
		
    	public SchemaHelper(String name, SQLiteDatabase.CursorFactory factory, int version, boolean forceCreate) {
            super(ContextHolder.getContext(), name, factory, version);
            this.forceCreate = forceCreate;
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	// With forceCreate the CREATE runs directly, and IF NOT EXISTS keeps it harmless on an
        	// existing table; otherwise the table is probed first, and if the probe throws,
        	// tableExist stays false and creation is still attempted.
        	if(forceCreate)
        	{
        		try {
                    StringBuffer sBuf = new StringBuffer();
                    sBuf.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
                            .append("id").append(" INTEGER PRIMARY KEY, ")
                            .append("url").append(" TEXT, ")
                            .append("filename").append(" TEXT, ")
                            .append("filefolderpath").append(" TEXT, ")
                            .append("totalsize").append(" LONG, ")
                            .append("downloadsize").append(" LONG, ")
                            .append("downloadedsize").append(" LONG, ")
                            .append("status").append(" BYTE, ")
                            .append("supportresume").append(" INTEGER, ")
                            .append("createdate").append(" INTEGER, ")
                            .append("donedate").append(" INTEGER, ")
                            .append("referer").append(" TEXT DEFAULT '', ")
                            .append("flag").append(" INTEGER DEFAULT 0,")
                            .append("costtime").append(" INTEGER, ")
                            .append("etag").append(" TEXT, ")
                            .append("threadnum").append(" INTEGER DEFAULT 0,")
                            .append("annotation").append(" TEXT, ")
                            .append("annotationext").append(" TEXT, ")
                            .append("extend_1").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_2").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_3").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_4").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_5").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_6").append(" INTEGER DEFAULT 0,  ")
                            .append("versionname").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_7").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_8").append(" INTEGER DEFAULT 0,  ")
                            .append("extend_9").append(" TEXT DEFAULT 0, ")
                            .append("startpos1").append(" TEXT DEFAULT 0,  ")
                            .append("endpos1").append(" TEXT DEFAULT -1,  ")
                            .append("writepos1").append(" TEXT DEFAULT 0,  ")
                            .append("startpos2").append(" TEXT DEFAULT 0,  ")
                            .append("endpos2").append(" TEXT DEFAULT -1,  ")
                            .append("writepos2").append(" TEXT DEFAULT 0,  ")
                            .append("startpos3").append(" TEXT DEFAULT 0,  ")
                            .append("endpos3").append(" TEXT DEFAULT -1,  ")
                            .append("writepos3").append(" INTEGER DEFAULT 0,  ")
                            .append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
                            .append("second_extend_5").append(" INTEGER DEFAULT -1, ")
                            .append("second_extend_6").append(" TEXT, ")
                            .append("second_extend_7").append(" TEXT, ")
                            .append("second_extend_8").append(" TEXT, ")
                            .append("second_extend_9").append(" TEXT, ")
                            .append("second_extend_10").append(" TEXT,")
                            .append("ext_flag").append("  LONG DEFAULT 0,")//扩展flag量  
                            .append("download_operations").append("  TEXT ")
                            .append(");");
                    DbUtils.execSQL(db, sBuf.toString());
    			} catch (Exception e) {
    			}
    			
    			try {
        			DbUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
    			} catch (Exception e) {
    			}    			
        	}
        	else
        	{
        		boolean tableExist = false;
            	try {
            		tableExist = DbUtils.tableExists(db, "download");
				} catch (Exception e) {
				}
				if(!tableExist)		//判断download表是否存在，如不存在则创建。
				{
					
					try {
	                    StringBuffer sBuf = new StringBuffer();
	                    sBuf.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
	                            .append("id").append(" INTEGER PRIMARY KEY, ")
	                            .append("url").append(" TEXT, ")
	                            .append("filename").append(" TEXT, ")
	                            .append("filefolderpath").append(" TEXT, ")
	                            .append("totalsize").append(" LONG, ")
	                            .append("downloadsize").append(" LONG, ")
	                            .append("downloadedsize").append(" LONG, ")
	                            .append("status").append(" BYTE, ")
	                            .append("supportresume").append(" INTEGER, ")
	                            .append("createdate").append(" INTEGER, ")
	                            .append("donedate").append(" INTEGER, ")
	                            .append("referer").append(" TEXT DEFAULT '', ")
	                            .append("flag").append(" INTEGER DEFAULT 0,")
	                            .append("costtime").append(" INTEGER, ")
	                            .append("etag").append(" TEXT, ")
	                            .append("threadnum").append(" INTEGER DEFAULT 0,")
	                            .append("annotation").append(" TEXT, ")
	                            .append("annotationext").append(" TEXT, ")
	                            .append("extend_1").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_2").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_3").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_4").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_5").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_6").append(" INTEGER DEFAULT 0,  ")
	                            .append("versionname").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_7").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_8").append(" INTEGER DEFAULT 0,  ")
	                            .append("extend_9").append(" TEXT DEFAULT 0, ")
	                            .append("startpos1").append(" TEXT DEFAULT 0,  ")
	                            .append("endpos1").append(" TEXT DEFAULT -1,  ")
	                            .append("writepos1").append(" TEXT DEFAULT 0,  ")
	                            .append("startpos2").append(" TEXT DEFAULT 0,  ")
	                            .append("endpos2").append(" TEXT DEFAULT -1,  ")
	                            .append("writepos2").append(" TEXT DEFAULT 0,  ")
	                            .append("startpos3").append(" TEXT DEFAULT 0,  ")
	                            .append("endpos3").append(" TEXT DEFAULT -1,  ")
	                            .append("writepos3").append(" INTEGER DEFAULT 0,  ")
	                            .append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
	                            .append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
	                            .append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
	                            .append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
	                            .append("second_extend_5").append(" INTEGER DEFAULT -1, ")
	                            .append("second_extend_6").append(" TEXT, ")
	                            .append("second_extend_7").append(" TEXT, ")
	                            .append("second_extend_8").append(" TEXT, ")
	                            .append("second_extend_9").append(" TEXT, ")
	                            .append("second_extend_10").append(" TEXT,")
	                            .append("ext_flag").append("  LONG DEFAULT 0,")//扩展flag量  
	                            .append("download_operations").append("  TEXT ")
	                            .append(");");
	                    DbUtils.execSQL(db, sBuf.toString());
	    			} catch (Exception e) {
	    			}
    			}
    			
    			try {
        			DbUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
    			} catch (Exception e) {
    			}    			
        	}
        	
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
       {

        	// Migration is rename, create, copy, drop: the old table becomes download_temp, the
        	// current schema is created under "download", each old row is copied through
        	// TaskDbMapper.fromCursor, then download_temp is dropped, so edits to the CREATE text
        	// reach existing data on a version bump.
        	try {
        		Cursor cursor = null;
                //1.在创建新的表结构
                StringBuffer sBuf = new StringBuffer();
                sBuf.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
                        .append("id").append(" INTEGER PRIMARY KEY, ")
                        .append("url").append(" TEXT, ")
                        .append("filename").append(" TEXT, ")
                        .append("filefolderpath").append(" TEXT, ")
                        .append("totalsize").append(" LONG, ")
                        .append("downloadsize").append(" LONG, ")
                        .append("downloadedsize").append(" LONG, ")
                        .append("status").append(" BYTE, ")
                        .append("supportresume").append(" INTEGER, ")
                        .append("createdate").append(" INTEGER, ")
                        .append("donedate").append(" INTEGER, ")
                        .append("referer").append(" TEXT DEFAULT '', ")
                        .append("flag").append(" INTEGER DEFAULT 0,")
                        .append("costtime").append(" INTEGER, ")
                        .append("etag").append(" TEXT, ")
                        .append("threadnum").append(" INTEGER DEFAULT 0,")
                        .append("annotation").append(" TEXT, ")
                        .append("annotationext").append(" TEXT, ")
                        .append("extend_1").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_2").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_3").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_4").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_5").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_6").append(" INTEGER DEFAULT 0,  ")
                        .append("versionname").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_7").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_8").append(" INTEGER DEFAULT 0,  ")
                        .append("extend_9").append(" TEXT DEFAULT 0, ")
                        .append("startpos1").append(" TEXT DEFAULT 0,  ")
                        .append("endpos1").append(" TEXT DEFAULT -1,  ")
                        .append("writepos1").append(" TEXT DEFAULT 0,  ")
                        .append("startpos2").append(" TEXT DEFAULT 0,  ")
                        .append("endpos2").append(" TEXT DEFAULT -1,  ")
                        .append("writepos2").append(" TEXT DEFAULT 0,  ")
                        .append("startpos3").append(" TEXT DEFAULT 0,  ")
                        .append("endpos3").append(" TEXT DEFAULT -1,  ")
                        .append("writepos3").append(" INTEGER DEFAULT 0,  ")
                        .append("second_extend_1").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_2").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_3").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_4").append(" INTEGER DEFAULT -1,  ")
                        .append("second_extend_5").append(" INTEGER DEFAULT -1, ")
                        .append("second_extend_6").append(" TEXT, ")
                        .append("second_extend_7").append(" TEXT, ")
                        .append("second_extend_8").append(" TEXT, ")
                        .append("second_extend_9").append(" TEXT, ")
                        .append("second_extend_10").append(" TEXT,")
                        .append("ext_flag").append("  LONG DEFAULT 0,")//扩展flag量  
                        .append("download_operations").append("  TEXT ")
                        .append(");");
                // The rename must come first; otherwise IF NOT EXISTS would find the old table and
                // keep its old columns.
                DbUtils.execSQL(db, "ALTER TABLE download RENAME TO download_temp;");
                DbUtils.execSQL(db, sBuf.toString());
                try {
					//2.将原表的数据转入到新表
					cursor = DbUtils.query(db, "download_temp",null,null);
					if(cursor != null)
					{
						// The transaction opens only when the cursor is non-null, yet the finally
						// block always calls endTransaction and ignores its failure.
						DbUtils.beginTransaction(db);
						while(cursor.moveToNext())
						{
							// insertOrThrow stops the copy at the first failing row; the exception
							// rethrown below lands in the outer catch, which skips the DROP, so
							// download_temp stays with the original rows.
							db.insertOrThrow("download", null, TaskDbMapper.fromCursor(cursor));
						}
					}
				} catch (Exception e) {
					throw e;
				}
                finally
				{
					if(cursor !=null)
						cursor.close();
					try {
						DbUtils.endTransaction(db);
					} catch (Exception e) {
					} 
				}
                //3.删除原表
                DbUtils.execSQL(db, "DROP TABLE download_temp;");    		
        	} catch (Exception e) {
			}
        	try {
    			DbUtils.execSQL(db, "PRAGMA default_cache_size=4096;");
			} catch (Exception e) 
			{
			}          
        }

        /**
         * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so
         * opening with a lower version leaves the table as it is.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }


  
    }
	
	/**
	 * Owns the process-local task table, hands out ids, and forwards url-based changes to the
	 * shared file when sharing is enabled.
	 */
	public static class DownloadWriter
	{
		/**
		 * Opened with a null name, so it is an in-memory database; rows from earlier runs appear
		 * here only through syncTempRecords.
		 */
		public DatabaseSession dbHelper = null;
		/**
		 * dbPath and lockPath stay null unless resolvePaths has run.
		 */
		String dbPath;
		String lockPath;
		static DownloadWriter instance = null;
		
		/**
		 * Cache of the highest id handed out; 0 means it has not yet been read from the table.
		 */
		int maxId = 0;
		
		DownloadWriter()
		{
			// resolvePaths must run before syncTempRecords, because the sync opens lockPath and
			// dbPath.
			if(MiniQbConfig.getInstance().isDownloadDataShareEnabled())
			{
				resolvePaths();
			}
			dbHelper = new DatabaseSession(null,1,true);
			if(MiniQbConfig.getInstance().isDownloadDataShareEnabled())
			{
				syncTempRecords();
			}			
			// The second argument is the thread priority; the callback field is already set at
			// this point because field initializers run before the constructor body.
			final HandlerThread handlerThread = new HandlerThread("WriteToFileDbThread",10);
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper(), callback);
		}
		
		/**
		 * Synchronized so concurrent first callers share one instance; the constructor's import
		 * from the shared file runs on whichever thread gets here first.
		 */
		public static synchronized DownloadWriter getInstance()
		{
			if(instance == null)
				instance = new DownloadWriter();
			return instance;
		}
		
		 Handler.Callback callback = new Handler.Callback() {
				@Override
			    public boolean handleMessage(Message message) 
				{
					switch(message.what)
					{
					// what 1 is posted only by saveAndNotify, with the DownloadTask as obj; its
					// url selects the shared rows to delete, and any other what value is ignored
					// but still reported as handled.
					case 1:
					{
						FileChannel fileChannel = null;
						FileLock fileLock = null;
						
						try 
						{
							DownloadTask task = (DownloadTask)message.obj;
							if(MiniQbConfig.getInstance(ContextHolder.getContext()).isDownloadDataShareEnabled())
							{
								DatabaseSession	sharedDb = null;  
								FileOutputStream lockOutputStream = new FileOutputStream(lockPath);
								fileChannel = lockOutputStream.getChannel();
	 							// tryLock returns null when another process holds the lock; the
	 							// session is opened anyway, but the delete is skipped and the
	 							// shared row remains.
	 							fileLock = fileChannel.tryLock();
								sharedDb = new DatabaseSession(dbPath,1,false);
								try {
									if(fileLock != null)
									{
										sharedDb.delete("download", "url=?", new String[]{task.getUrl()});	//根据url删除数据库中已有的任务记录
									}
								}catch (Exception e) {
								}
								finally
								{
									sharedDb.close();
								}	
							}
						}
						catch(FileNotFoundException e)
						{
						}
						catch (IOException e) 
						{
						}
						catch (Exception e) 
						{
						}
						finally
						{
							if(fileLock != null)
							{
								try {
									fileLock.release();
								} catch (IOException e) {
								}
							}
						}						
					}
						break;
					
					}
					
					return true;
				}
			};
			
		Handler handler;
		
		/**
		 * Takes an id from nextId, writes it into the caller's values and inserts them; the id is
		 * returned even when the insert throws, so -1 appears only for null values. Example: with
		 * maxId at 5 the call returns 6 whether or not the row was stored.
		 */
		public int insertValues(ContentValues values)
		{
			int result = -1;
			if(values == null)
				return result;
			
			int id = nextId();
			try 
			{
				values.put("id",id);
				
				dbHelper.insert("download", values);
				EngineInitializer.listener.notifyChanged();
			} catch (Exception e) {
			}
					
			return id;
		}

		/**
		 * Returns the row count from DbUtils.update, 0 for null values, or -1 if the update
		 * throws; notify false lets batchUpdate skip per-row listener calls.
		 */
		int updateById(ContentValues values,int id, boolean notify)
		{
			if(values == null)
				return 0;
			
			int result = -1;
			
			try 
			{
				result = dbHelper.update("download", values, "id=?", new String[]{String.valueOf(id)});
				
				if(notify){
					EngineInitializer.listener.notifyChanged();
				}
			}
			catch (Exception e) 
			{
			}
			
			return result;		
		}

 		/**
 		 * Deletes the task's row by id from the in-memory table at once, then queues what 1 so the
 		 * shared file loses rows with the same url later on the background thread; returns the
 		 * local delete count, or -1 if that delete throws.
 		 */
 		public int saveAndNotify(DownloadTask task)
		{
			int result = -1;
			
			try 
			{
				
				result = dbHelper.delete("download", "id=?", new String[]{String.valueOf(task.getId())});
				// Sent only after the local delete succeeds; if it throws, neither the message nor
				// the listener notification happens.
				Message message = new Message();
				message.what = 1;
				message.obj = task;
				handler.sendMessage(message);				

				EngineInitializer.listener.notifyChanged();
			} 
			catch (Exception e)
			{
				
			}
			return result;		
		}
		
		public Cursor query(String table,String[] columns,String selection,String[] selectionArgs,String orderBy) throws Exception
		{
			return dbHelper.queryWithArgs(table, columns, selection,selectionArgs, orderBy);
		}
		
		/**
		 * Writes to the shared file, not the in-memory session: the url check always reads the
		 * "download" table whatever tableName is, and the insert into tableName happens only when
		 * no row matches. Without the lock nothing is written; if paths were never resolved,
		 * opening the null lock path throws and the catch-all returns silently.
		 */
		public void insertIfAbsent(String tableName,ContentValues values)
		{
			DatabaseSession	sharedDb = null;
			FileChannel fileChannel = null;
			FileLock fileLock = null;
			
			try 
			{
				FileOutputStream lockOutputStream = new FileOutputStream(lockPath);
				fileChannel = lockOutputStream.getChannel();
				fileLock = fileChannel.tryLock();
				sharedDb = new DatabaseSession(dbPath, 1,false);
				if(fileLock != null)
				{
					Cursor cursor = sharedDb.queryWithArgs("download", null, "url=?", new String[]{values.getAsString("url")}, null);
					// A null cursor counts as no match, so the insert is attempted.
					if(cursor == null || !cursor.moveToFirst())
					{
						try {
							sharedDb.insert(tableName, values);	
						} catch (Exception e) 
						{
						}
					}				
					if(cursor != null)
						cursor.close();
				}
			} 
			catch(FileNotFoundException e)
			{
			}
			catch (IOException e) 
			{
			}
			catch (Throwable e) 
			{
			}
			finally
			{
				// The session is closed before the lock is released, so its writes are finished
				// before another process can take the lock.
				if(sharedDb !=null)
					sharedDb.close();
				if(fileLock != null)
				{
					try {
						fileLock.release();
					} catch (IOException e) {
					}
				}
			}

			
		}
		
		/**
		 * Runs updateById for every entry in one transaction with notify false, so no listener
		 * notification happens and the caller must notify. Each entry needs an "id" key: a missing
		 * one unboxes null and throws, ending the loop while the finally still ends the batch.
		 */
		void batchUpdate(ArrayList<ContentValues> list)
		{
			beginBatch();
			try{
				int id = 0;
				ContentValues values = null;
				for(Iterator<ContentValues> iter = list.iterator(); iter.hasNext();)
				{
					values = iter.next();
					id = values.getAsInteger("id");
					updateById(values, id, false);
				}
			}
			finally
			{
				endBatch();				
			}

		}
		
		void resolvePaths()
		{
			// The shared database sits in a fixed subfolder of the download directory, and the
			// lock file is the same path with ".lock" appended.
			dbPath = DownloadFileUtils.getDownloadDir().getAbsolutePath()+ File.separatorChar +"QQBrowser"+File.separatorChar+".db"+File.separatorChar+"download_database";
			lockPath = dbPath.concat(".lock");
			File dbDir = new File(DownloadFileUtils.getDownloadDir().getAbsolutePath()+ File.separatorChar +"QQBrowser"+File.separatorChar+".db");
			// Failures to create the folder or lock file are ignored; they surface later as
			// exceptions when a lock is attempted, and each caller catches those.
			if(!dbDir.exists())
			{
				try 
				{
					dbDir.mkdirs();
				} catch (Exception e) {
				}	
			}

			File lockFile = new File(lockPath);
			if(!lockFile.exists())
			{
				try 
				{
					lockFile.createNewFile();
				} catch (Exception e) {
				}	
			}
			
		}
		
		/**
		 * Replaces the in-memory session with a new empty one and resets maxId, so the next nextId
		 * rereads MAX(id) after the shared rows are imported again; unlike the constructor it
		 * resolves paths without checking the sharing setting.
		 */
		public void reopen()
		{
			resolvePaths();
			dbHelper = new DatabaseSession(null,1,true);
			maxId = 0;
			syncTempRecords();	
		}
		
		/**
		 * Imports shared rows into the in-memory table inside one local transaction, skipping any
		 * url already present; if the lock cannot be taken, nothing is imported.
		 */
		void syncTempRecords()
		{  
			Cursor cursor = null;
			DatabaseSession	sharedDb = null;
			FileChannel fileChannel = null;
			FileLock fileLock = null;
			
			try 
			{
				FileOutputStream lockOutputStream = new FileOutputStream(lockPath);
				fileChannel = lockOutputStream.getChannel();
				fileLock = fileChannel.tryLock();
				if(fileLock != null)
				{
					sharedDb = new DatabaseSession(dbPath, 1,false);
					try 
					{
						cursor = sharedDb.query("download", null, null);
						if(cursor != null)
						{
							dbHelper.beginTransaction();
							while(cursor.moveToNext())
							{
								ContentValues values = TaskDbMapper.fromCursor(cursor);
								// Rows inserted earlier in this loop are visible to this lookup,
								// so duplicate urls in the shared file collapse to their first
								// row.
								Cursor existing = dbHelper.queryWithArgs("download", null, "url=?", new String[]{values.getAsString("url")}, null);
								if(existing == null || !existing.moveToFirst())
								{
									try {
									// Dropping id lets the INTEGER PRIMARY KEY column take
									// SQLite's next rowid, so imported rows cannot collide with
									// ids already in the table.
									values.remove("id");
									dbHelper.insert("download", values);	
									} catch (Exception e) {
									}
								}
								if(existing != null)
									existing.close();
							}
						}
					} 
					catch (Exception e) {
					}
					finally
					{
						// The shared session closes here, before the outer finally releases the
						// lock.
						sharedDb.close();
						if(cursor !=null)
							cursor.close();
						try {
							dbHelper.endTransaction();
						} catch (Exception e) {
						}
					}
				}
			} 
			catch(FileNotFoundException e)
			{
			}
			catch (IOException e) 
			{
			}
			catch (Throwable e) 
			{
			}
			finally
			{
				if(fileLock != null)
				{
					try {
						fileLock.release();
					} catch (IOException e) {
					}
				}
			}
			

		}
		
		/**
		 * Any failure is swallowed; each beginBatch must be matched by one endBatch on the same
		 * session.
		 */
		public void endBatch()
		{
			try
			{
				dbHelper.endTransaction();
			}
			catch(Exception e){}
			
		}
		public void beginBatch()
		{
			try
			{
				dbHelper.beginTransaction();
			}
			catch(Exception e){}
		}
		/**
		 * Reads MAX(id) only while maxId is 0, then counts up in memory. Example: if the largest
		 * stored id is 7, calls return 8, then 9, with no further queries; if the query fails,
		 * maxId stays 0 and the first id is 1.
		 */
		int nextId()
		{
			if(maxId == 0)
			{
				Cursor cursor = null;			
				try 
				{
					cursor = dbHelper.rawQuery("SELECT MAX(id) FROM download;");
					if(null !=cursor && cursor.moveToFirst())
					{
						maxId = cursor.getInt(0);
					}
				} 
				catch (Exception e) {
				}
				finally
				{
					if(null != cursor)
						cursor.close();
				}
			}

			maxId +=1;
			return maxId;
		}
		
	}
	
	/**
	 * In-process receive history per task id, separate from the database tables.
	 */
	public static class ReceiveRecords{
	    /**
	     * Maps task id to its recent records; each list is guarded by synchronizing on the list
	     * object itself.
	     */
	    static ConcurrentHashMap<Integer, LinkedList<ReceiveRecord>> temp = new ConcurrentHashMap<Integer, LinkedList<ReceiveRecord>>();
	    /**
	     * Adds an empty list for a task id that has none, so addRecord can always look one up.
	     */
	    static void ensureList(int taskid) {
            LinkedList<ReceiveRecord> list = null;
            if(!temp.containsKey(taskid))
            {
                    list = new LinkedList<ReceiveRecord>();
                    temp.put(taskid, list);
            }
        }

	       /**
	        * Keeps at most four records: only when a list already holds four is the oldest removed
	        * before appending. Example: sizes 3, 4, 4, 4 after the fourth, fifth and sixth calls.
	        */
	       static void addRecord(int taskid,long datasize){
	            ensureList(taskid);
	            LinkedList<ReceiveRecord> list = temp.get(taskid);
	           
	            if(list != null)
	            {
	                synchronized (list)
	                {
	                    if(list.size() > 3){
	                        list.poll();
	                    }
	                    list.offer(new ReceiveRecord(datasize, System.currentTimeMillis()));
	                }
	 
	            }
	        }
		    /**
		     * Empties the list but keeps its map entry, so later addRecord calls reuse the same
		     * list; remove drops the entry itself.
		     */
		    public static void clear(int taskid)
		    {
		    	 LinkedList<ReceiveRecord> list = temp.get(taskid);// 移除临时接收数据
		            if(null != list)
		            {
		    	         synchronized (list)
		                 {
		    		         if(list != null)
		    			     list.clear();
		            	 }
		            }
		    }
		    static void remove(int taskid)
		    {
		    	 temp.remove(taskid);
		    }
	       /**
	        * Returns a cursor with one row of task id plus up to three size and time pairs, taken
	        * oldest first from the list, with null in unused slots; a task with no list gives a
	        * cursor with no rows.
	        */
	       public static Cursor queryRecords(int id)
           {
            String[] cols = null;
            cols = new String[]{
            		"taskid",
            		"datasize1","receivetime1",
            		"datasize2","receivetime2",
            		"datasize3","receivetime3",
            };
            MatrixCursor c = new MatrixCursor(cols);
            LinkedList<ReceiveRecord> list = temp.get(id);
            if(list != null)
            {
                        synchronized (list)
                        {
                            Object[] vals = new Object[7];
                            vals[0] = id;
                            if(list != null){
                                if(list.size() > 0 && list.get(0) != null){
                                	vals[1] = list.get(0).dataSize;
                                    vals[2] = list.get(0).receiveTime;
                                }
                                if(list.size() > 1 && list.get(1) != null){
                                    vals[3] = list.get(1).dataSize;
                                    vals[4] = list.get(1).receiveTime;
                                }
                                if(list.size() > 2 && list.get(2) != null){
                                    vals[5] = list.get(2).dataSize;
                                    vals[6] = list.get(2).receiveTime;
                                }
                            }
                            c.addRow(vals);
                }
            }
            return  c;
        }
        
	}
	
}
