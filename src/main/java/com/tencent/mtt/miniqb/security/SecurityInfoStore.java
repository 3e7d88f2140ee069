/*
 * Stores security records in the SQLite table through a background HandlerThread. insert and
 * update post messages that the handler applies. queryAll posts a read and blocks the caller until
 * it finishes or the wait runs out, while contains queries on the calling thread. Records are
 * ContentValues with url and extend keys, as built by SecurityController. The handler closes the
 * helper after every message, and the next openDatabase reopens it.
 */
package com.tencent.mtt.miniqb.security;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.DbUtils;

import java.util.ArrayList;

public class SecurityInfoStore {
	
	SecurityDbHelper dbHelper;
	
    String tableName = null;
    
    /**
     * Selection used by update, delete and contains; KEY_URL and the url column have the same
     * name.
     */
    public static final String WHERE_URL = SecurityConfig.KEY_URL + "=?";
    
    private String threadName = "rwSecurityInfoDbThread";
    
    private Handler handler = null;

	public SecurityInfoStore(SecurityDbHelper helper) {
		dbHelper = helper;
		tableName = dbHelper.getTableName();
	
		// Background-priority thread that serializes every handler message and the queryAll read.
		HandlerThread thread = new HandlerThread(threadName,
				Process.THREAD_PRIORITY_BACKGROUND);

		thread.start();

		handler = new Handler(thread.getLooper()) {
			// Codes: 101 inserts msg.obj, 102 updates rows whose url equals the url in msg.obj,
			// 103 deletes those rows, 105 empties the table, and other codes are ignored. Of
			// these, insert sends only 101 and update only 102.
			public void handleMessage(Message msg) {
				try {

					switch (msg.what) {
					
					case 101: {

                        if(msg.obj != null){
                            DbUtils.insert(dbHelper.openDatabase(),
                                    tableName, (ContentValues) msg.obj);
                        }
						break;
					}
					case 102: {

						if(msg.obj != null){
						    // The url inside the values is the match key, so the row's url column
						    // is rewritten to the same value.
						    String url = ((ContentValues)msg.obj).getAsString(SecurityConfig.KEY_URL);
						    
						    String[] whereArgs = new String[]{url};
						    
						    DbUtils.update(dbHelper.openDatabase(),
	                                tableName, (ContentValues) msg.obj, WHERE_URL, whereArgs);
						}
						break;
					}
					
					case 103:
                    {

                        if (msg.obj != null)
                        {
                            String url = ((ContentValues) msg.obj).getAsString(SecurityConfig.KEY_URL);

                            String[] whereArgs = new String[] { url };

                            DbUtils.delete(dbHelper.openDatabase(),
                            		tableName, WHERE_URL, whereArgs);
                                      
                        }
                        break;
                       
                    }
					
					case 105:
                    {
                       
                        DbUtils.clearTable(dbHelper.openDatabase(),
                        		tableName);
                        
                        break;
                    }
					
					default:
						break;
					}
				} catch (Exception e) {

				} finally {
					// Runs after every message, including failed ones; because errors are
					// swallowed, a failed write leaves no trace.
					dbHelper.close();
				}

			}

		};
	}
	
	// 获取数据库表中所有的安全数据
	public ArrayList<ContentValues> queryAll(){
		
		// The caller holds this monitor until wait releases it, so the posted task cannot enter
		// its synchronized block before the caller is waiting, and its notifyAll cannot be missed.
		synchronized (this) {
            // 阻塞调用线程，最多等待2秒
            final ArrayList<ContentValues> list = new ArrayList<ContentValues>();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SecurityInfoStore.this) {
                        Cursor cursor = null;
                        
						try {
                            cursor = DbUtils.query(
                                    dbHelper.openDatabase(),
                                    tableName, null,
                                    null, null, null);
                          
                          if (cursor != null)
                          {
                              while (cursor.moveToNext()){
                            	  ContentValues values = new ContentValues();
                            	  
                            	  int urlIndex = cursor.getColumnIndex(SecurityDbHelper.COL_URL);
                            	  
                            	  int extendIndex = cursor.getColumnIndex(SecurityDbHelper.COL_EXTEND);
                            	  
                            	  String url = cursor.getString(urlIndex);
                            	  
                            	  String extend = cursor.getString(extendIndex);
                            	  
                            	  // Rows with an empty url or extend are skipped, so
                            	  // fromContentValues never sees them.
                            	  if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(extend)){
                            		  
                            		  values.put(SecurityController.urlKey, url);
                            		  values.put(SecurityController.extendKey, extend);
                            		  list.add(values);
                            	  }
                              }
                          }
                          
						} catch (Exception e) {

						}
						
                        if (cursor != null) {
                            cursor.close();
                        }
                        SecurityInfoStore.this.notifyAll();
                    }
                }
            });
            
            try
            {
                synchronized (SecurityInfoStore.this)
                {
                    // After a timeout the list is returned as it is, and may be empty if the
                    // handler thread had not begun the read.
                    wait(2000);
                }
            }
            catch (Exception e)
            {
            }
            
            return list;
        }
	}

	public void insert(ContentValues values) {
		// Message.obtain binds the message to handler; sendToTarget queues it, so the caller
		// returns before the write happens.
		Message msg = Message.obtain(handler, 101);
        msg.obj = values;
        msg.sendToTarget();
	}
	
	public boolean contains(String url){
		
		// Any query error reads as not stored, which makes saveTask insert.
		String[] selectionArgs = new String[]{url};
		
		try {
			Cursor cursor = DbUtils.query(dbHelper.openDatabase(),
	                tableName, new String[]{"*"},
	                WHERE_URL, selectionArgs, null);
			try {
				if(cursor != null && cursor.moveToNext()){
					return true;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			
		}
		
		return false;
	}
	
	public void closeDatabase(){
		try {
            // getWritableDatabase may open the database only for it to be closed here; any error
            // is swallowed.
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null)
            {
                database.close();
            }
        } catch (Throwable e) {
           
        }
	}

	public void update(ContentValues cv){
		Message msg = Message.obtain(handler, 102);
        msg.obj = cv;
        msg.sendToTarget();
	}
}
