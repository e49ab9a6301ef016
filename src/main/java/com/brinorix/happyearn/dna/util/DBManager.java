/*
 * Keeps one user's navigation settings, saved places and search history in a local SQLite database
 * and mirrors them in memory. Call open with a Context first, then load with a user id; load
 * creates that user's two tables, named by appending the id to fixed prefixes, and fills the cache
 * from them. Favorites and history share one table: rows with an empty title are history entries
 * that hold only an address. Adding, removing and saving settings touch the cache only after the
 * database call succeeds; close releases the helper.
 */
package com.brinorix.happyearn.dna.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinorix.happyearn.dna.info.NavAddress;
import com.brinorix.happyearn.dna.info.NavSetting;

import java.util.ArrayList;
import java.util.Iterator;

public class DBManager {
	private static DBManager manager = null;
	private static final int DB_VERSION		= 1;		//初始1 
	private static final String DB_NAME = "kcnzq_native.db";
	/**
	 * Per-user table prefix: load appends uid, so uid "42" gives kcnzq_dna_setting_42.
	 */
	private static final String TABLE_NAME_SETTING	= "kcnzq_dna_setting_";
	private static final String TABLE_NAME_COLLECT	= "kcnzq_dna_collect_";
	
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;
	/**
	 * Suffix for both table names; it stays empty until load sets it.
	 */
	private String uid = "";
	
	// 设置
	private NavSetting setting = null;
	// 收藏列表
	private ArrayList<NavAddress> collectList = null;
	// 搜索历史列表
	private ArrayList<String> historyList = null;
    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static DBManager getInstance() {
    	if(manager == null){
    		manager = new DBManager();
    	}
    	
        return manager;
    }
    
    /**
     * 私有构造函数
     */
    private DBManager(){
    	setting = new NavSetting();
    	collectList = new ArrayList<NavAddress>();
    	historyList = new ArrayList<String>();
    }
    
    /**
     * Must run before load or any read or write, since every database method dereferences
     * mDatabaseHelper, which is null until here.
     */
    public void open(Context context){
    	try{ 
    		mContext = context;
            mDatabaseHelper = new DatabaseHelper(mContext);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * After close the helper is null again, so open must be called before the next load; the
     * cached setting and lists keep their contents.
     */
    public void close(){
    	try{
    		if(mDatabaseHelper != null){
    			mDatabaseHelper.close();
    			mDatabaseHelper = null;
    		}
            
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * The create and upgrade hooks are empty because tables are made per user in load with "create
     * if not exists", not when the database file is created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
                int newVersion) {
        }
    
    }
    
    /**
     * Switches the manager to the given user. Flags are reset to false rather than to NavSetting's
     * default true, so a new user whose setting table is still empty reads false/false. If the
     * second create statement throws, setTransactionSuccessful is skipped and endTransaction rolls
     * back the first.
     */
    public void load(String uid){
    	// 先清空设置、收藏列表以及搜索历史
    	setting.setCameraFlag(false);
		setting.setTrafficFlag(false);
		collectList.clear();
		historyList.clear();
    	
    	this.uid = uid;
    	String strSettingCreateSQL = "create table if not exists " + TABLE_NAME_SETTING + uid + "(trafficflag text, cameraflag text)";
    	String strCollectCreateSQL = "create table if not exists " + TABLE_NAME_COLLECT + uid + "(title text, address text, longitude text, latitude text)";
		// getWritableDatabase sits outside the try, so calling load before open throws to the
		// caller.
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();

		try{
			db.execSQL(strSettingCreateSQL);
			db.execSQL(strCollectCreateSQL);
            db.setTransactionSuccessful();
		}
		catch(Exception e){
			e.printStackTrace();
		}
    	db.endTransaction();
    	
    	// 加载设置、收藏列表
    	loadSetting();
    	loadCollectList();
    }
    
    /**
     * Each row overwrites the flags, so the last row read wins; Boolean.parseBoolean turns null or
     * any text other than "true" (ignoring case) into false.
     */
    public void loadSetting(){
    	Cursor mCursor = null;
    	try{
        	SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        	mCursor = db.query(TABLE_NAME_SETTING + uid, null, null, null, null, null, null);
            
            while(mCursor != null && mCursor.moveToNext()){
            	String trafficflag	= mCursor.getString(mCursor.getColumnIndex("trafficflag"));
            	String cameraflag	= mCursor.getString(mCursor.getColumnIndex("cameraflag"));
            	
            	setting.setTrafficFlag(Boolean.parseBoolean(trafficflag));
            	setting.setCameraFlag(Boolean.parseBoolean(cameraflag));
            } 
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	finally{
			if(mCursor != null && !mCursor.isClosed()){
				mCursor.close();
			}
    	}
    }
    
    /**
     * Updates every row, since there is no where clause; if none changed, the table was empty and
     * one row is inserted, so the table holds at most one row when written only here. Example: on
     * a user's first save, update returns 0, insert returns row id 1, and the cache takes the new
     * values; insert returns -1 on failure, which leaves the cache unchanged.
     */
    public void updataSetting(NavSetting value) {
    	try{
        	ContentValues cv = new ContentValues();
            cv.put("trafficflag", 	String.valueOf(value.isTrafficFlag()));
            cv.put("cameraflag", 	String.valueOf(value.isCameraFlag()));
            
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            int result = db.update(TABLE_NAME_SETTING + uid, cv, null, null);
            
            if(0 == result){
            	result = (int) db.insert(TABLE_NAME_SETTING + uid, null, cv);
            	if(result != -1){
            		setting.setTrafficFlag(value.isTrafficFlag());
                	setting.setCameraFlag(value.isCameraFlag());
            	}
            }
            
            // result is either the updated row count or the new row id, and both are positive on
            // success.
            if(result > 0) {
            	setting.setTrafficFlag(value.isTrafficFlag());
            	setting.setCameraFlag(value.isCameraFlag());
            }
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Appends to collectList and historyList without clearing them; load clears both first. A row
     * with an empty title is kept as its address string; any other row becomes a NavAddress with
     * coordinates parsed from text. A null title or unparsable coordinates throw, ending the loop
     * while the rows already read stay.
     */
    public void loadCollectList(){
    	Cursor mCursor = null;
    	try{
        	SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        	
        	mCursor = db.query(TABLE_NAME_COLLECT + uid, null, null, null, null, null, null);
            
            while(mCursor != null && mCursor.moveToNext()){
            	String title	= mCursor.getString(mCursor.getColumnIndex("title"));
				if(title.isEmpty()){
					//进入历史列表
					historyList.add(mCursor.getString(mCursor.getColumnIndex("address")));
				}else{
					NavAddress collect = new NavAddress();
					
					String longitude	= mCursor.getString(mCursor.getColumnIndex("longitude"));
					String latitude		= mCursor.getString(mCursor.getColumnIndex("latitude"));
					collect.setLongitude(Double.parseDouble(longitude));
					collect.setLatitude(Double.parseDouble(latitude));
					
					collect.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
					collect.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
					
					collectList.add(collect);
				}
            } 
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	finally{
			if(mCursor != null && !mCursor.isClosed()){
				mCursor.close();
			}
    	}
    }

	/**
	 * Matches on title and address text only, so the same place saved with other coordinates still
	 * counts as present.
	 */
	public boolean isHasCollect(NavAddress address){
		for(NavAddress collect: collectList){
			if(collect.getTitle().equals(address.getTitle()) && collect.getAddress().equals(address.getAddress())){
				return true;
			}
		}
		return false;
	}

    /**
     * Routes by title: an empty title writes a history row deduplicated by address; otherwise it
     * writes a favorite deduplicated by title and address. A duplicate inserts nothing yet returns
     * true, so false means only a failed insert or an exception.
     */
    public boolean addCollect(NavAddress address) {
		boolean isTrue = true;
		if(address.getTitle().isEmpty()){
			if(isHasHistory(address.getAddress()) == false){
				ContentValues cv = new ContentValues();
				cv.put("title", 	address.getTitle());
				cv.put("address", 	address.getAddress());
				// Coordinates are stored as text and parsed back with Double.parseDouble in
				// loadCollectList.
				cv.put("longitude", 	String.valueOf(address.getLongitude()));
				cv.put("latitude", 	String.valueOf(address.getLatitude()));

				try{
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					if (db.insert(TABLE_NAME_COLLECT + uid, null, cv) == -1) {
						isTrue = false;
					}else{
						historyList.add(address.getAddress());
					}

				}catch(Exception e){
					e.printStackTrace();
					isTrue = false;
				}
			}
		}else{
			if(isHasCollect(address) == false){

				ContentValues cv = new ContentValues();
				cv.put("title", 	address.getTitle());
				cv.put("address", 	address.getAddress());
				cv.put("longitude", 	String.valueOf(address.getLongitude()));
				cv.put("latitude", 	String.valueOf(address.getLatitude()));

				try{
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					if (db.insert(TABLE_NAME_COLLECT + uid, null, cv) == -1) {
						isTrue = false;
					}else{
						collectList.add(address);
					}
				}catch(Exception e){
					e.printStackTrace();
					isTrue = false;
				}
			}
		}
		return isTrue;
    }
    
    /**
     * Returns true without touching the database when the place isn't cached. The delete matches
     * every row with that title and address, and the cache changes only when exactly one row went,
     * so deleting two duplicate rows returns false and leaves the list as it was.
     */
    public boolean removeCollect(NavAddress address){
    	boolean isTrue = true;
    	if(isHasCollect(address)){
        	String select ="title=? and address=?";
        	String[] selectArgs = {address.getTitle(),address.getAddress()};

        	try{
            	SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        		int result = db.delete(TABLE_NAME_COLLECT + uid, select, selectArgs);
        		if(result == 1){
					Iterator<NavAddress> iterator = collectList.iterator();
					while(iterator.hasNext()){
						NavAddress temp = iterator.next();
						if(temp.getTitle().equals(address.getTitle()) && temp.getAddress().equals(address.getAddress())){
							collectList.remove(temp);
							// Leaving right after the remove keeps the iterator from advancing
							// over a changed list, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
					isTrue = true;
        		}else{
        			isTrue = false;
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        		isTrue = false;
        	}
    	}
    	
    	return isTrue;
    }

	/**
	 * Exact, case-sensitive match against the cached history strings.
	 */
	public boolean isHasHistory(String address){
		for(String str: historyList){
			if(str.equals(address)){
				return true;
			}
		}
		return false;
	}

	/**
	 * History rows are the ones with an empty title, as addCollect writes them; the in-memory list
	 * is emptied whatever count delete returns and is kept only if a call throws.
	 */
	public void clearHistory(){
		String select ="title=?";
		String[] selectArgs = {""};

		try{
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			int result = db.delete(TABLE_NAME_COLLECT + uid, select, selectArgs);
			if(result == 1){
				historyList.clear();
			}else{
				historyList.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached object itself; changing it alters memory but not the table, which only
	 * updataSetting writes.
	 */
	public NavSetting getSetting(){
    	return setting;
    }
    
    /**
     * Returns the live list, so callers see later adds and removes; getHistoryList instead builds
     * a copy.
     */
    public ArrayList<NavAddress> getCollectList() {
    	return collectList;
    }

	public ArrayList<String> getHistoryList(){
		ArrayList<String> tempList = new ArrayList<String>();
		for(int cou = 0;cou < historyList.size();cou++){
			tempList.add(historyList.get(cou));
		}
		return tempList;
	}
}
