/*
 * Reads and writes the category, cart and record tables of the shared database, turning each row
 * into a map of strings keyed by column name. Each method gets the database from dbHelper and runs
 * a single statement or query. Writes pass bound arguments whose order must match the column list
 * written in the SQL text. Inserts into category and record use insert or replace, so a new row
 * that clashes with a unique column takes the place of the old row.
 */
package com.cyleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class appDao {

	/**
	 * Opens user.db, the database behind every table this class touches; it is created once in the
	 * constructor and reused by each method.
	 */
	private busHistoryHelper dbHelper;

	// 创建dbHelper
	public appDao(Context context) {
		dbHelper = new busHistoryHelper(context);
	}
	
	/**
	 * Writes each map as one category row, reading six values by key; a missing key binds null.
	 * Because tid is unique, two maps with the same tid leave only the later one in the table.
	 */
	public void insertToCategory(List<Map<String, Object>> tempList){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for(int i=0;i<tempList.size();i++){
			Map<String, Object> tempMap=tempList.get(i);
			// The order here must match the column list in the insert below, and each value must
			// be a String or null, or the cast throws ClassCastException.
			Object[] arg = { (String)tempMap.get("tid"), (String)tempMap.get("mid"), (String)tempMap.get("topid"),(String)tempMap.get("upid"),(String)tempMap.get("typename"), (String)tempMap.get("typepic") };
			db.execSQL("insert or replace into category (tid,mid,topid,upid,typename,typepic) values(?,?,?,?,?,?)", arg);
		}
		// The database is closed only after the whole list is written; an empty list opens and
		// closes it without changing anything.
		db.close();
	}
	
	/**
	 * Returns every category row whose upid equals the argument, including the generated sid, or
	 * an empty list when no row matches.
	 */
	public List<Map<String, Object>> getCartGoryRecord(String upid) {  
		   List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();  
		   SQLiteDatabase db = dbHelper.getReadableDatabase();  
		   Cursor cursor = db.rawQuery("SELECT * FROM category where upid=?", new String[]{ upid });  
		   while (cursor.moveToNext()) {  
		    Map<String, Object> map = new HashMap<String, Object>();  
		    map.put("sid", cursor.getString(cursor.getColumnIndex("sid")));  
		    map.put("tid", cursor.getString(cursor.getColumnIndex("tid")));  
		    map.put("mid", cursor.getString(cursor.getColumnIndex("mid")));  
		    map.put("topid", cursor.getString(cursor.getColumnIndex("topid"))); 
		    map.put("upid", cursor.getString(cursor.getColumnIndex("upid"))); 
		    map.put("typepic", cursor.getString(cursor.getColumnIndex("typepic")));
		    map.put("typename", cursor.getString(cursor.getColumnIndex("typename")));
		    newList.add(map);  
		   } 
		   cursor.close();
		   db.close();  
		   return newList;  
	} 
	
	/**
	 * Empties category with a plain delete, which in SQLite does not reset the AUTOINCREMENT
	 * counter, so new sid values keep counting up from the highest used.
	 */
	public void deleteAllCategory(){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.execSQL("delete from category", new Object[]{ });  
	    db.close();
	}
	
	/**
	 * A count(*) query always yields exactly one row, so moveToFirst followed by getInt(0) reads
	 * the total directly.
	 */
	public int getCategoryNumber(String arg[]){
		 SQLiteDatabase db = dbHelper.getWritableDatabase();  
		    Cursor mCount= db.rawQuery("select count(*) from category", new String[]{}); 
		    mCount.moveToFirst();
		    int count= mCount.getInt(0);
		    mCount.close();
		    return count;
	}

	
	/**
	 * Adds one cart row from twelve values in the column order below. Since did is unique in cart,
	 * a plain insert with an existing did makes execSQL throw rather than replace, so callers can
	 * check hasAddInCART first.
	 */
	public void insertToMyCart(String[] arg){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.execSQL("insert into cart (tid,did,pic,title,oprice,bprice,addtime,amount,tsn,source,protype,promo) values(?,?,?,?,?,?,?,?,?,?,?,?)", arg);  
	    db.close(); 
	}
	
	
	/**
	 * Counts cart rows, which is the number of distinct did items, not the sum of the amount
	 * column.
	 */
	public int getCartNumber(String arg[]){
		 SQLiteDatabase db = dbHelper.getWritableDatabase();  
		    Cursor mCount= db.rawQuery("select count(*) from cart", new String[]{}); 
		    mCount.moveToFirst();
		    int count= mCount.getInt(0);
		    mCount.close();
		    return count;
	}
	
	/**
	 * True when a cart row with this did exists; because did is unique, the count here can only be
	 * 0 or 1.
	 */
	public boolean hasAddInCART(String did) {  
	    // a null id never matches a row
	    if (did == null) return false;
	    SQLiteDatabase db = dbHelper.getWritableDatabase();  
	    Cursor mCount= db.rawQuery("select count(*) from cart where did=?", new String[]{ did }); 
	    mCount.moveToFirst();
	    int count= mCount.getInt(0);
	    mCount.close();
	    if(count>0) return true; else return false;
	}
	
	 public void deleteAllCart(){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.execSQL("delete from cart", new Object[]{ });  
	    db.close(); 
	 }
	
	 /**
	  * Both arguments are pasted into the SQL text as given, with nothing bound. For example,
	  * "amount='2'" and "did='7'" give update cart set amount='2' where did='7', so the caller
	  * must quote the values.
	  */
	 public void updateCart(String setString,String whereSring){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.execSQL("update cart set "+setString+" where "+whereSring, new Object[]{});  
	    db.close();
	 }
	 
	 
	 /**
	  * Removes the single cart item with this did; if no row matches, the table is left unchanged.
	  */
	 public void deleteRowInCart(String did){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    db.execSQL("delete from cart where did=?", new Object[]{ did });  
	    db.close(); 
	 }
	 
	 /**
	  * Returns every cart row as a map of the twelve data columns, leaving out the generated sid.
	  */
	 public List<Map<String, Object>> getCartRecord() {  
		   List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();  
		   SQLiteDatabase db = dbHelper.getReadableDatabase();  
		   Cursor cursor = db.rawQuery("SELECT * FROM cart", null);  
		   while (cursor.moveToNext()) {  
		    Map<String, Object> map = new HashMap<String, Object>();  
		    map.put("tid", cursor.getString(cursor.getColumnIndex("tid")));  
		    map.put("did", cursor.getString(cursor.getColumnIndex("did")));  
		    map.put("pic", cursor.getString(cursor.getColumnIndex("pic")));  
		    map.put("title", cursor.getString(cursor.getColumnIndex("title"))); 
		    map.put("oprice", cursor.getString(cursor.getColumnIndex("oprice"))); 
		    map.put("bprice", cursor.getString(cursor.getColumnIndex("bprice"))); 
		    map.put("addtime", cursor.getString(cursor.getColumnIndex("addtime")));
		    map.put("amount", cursor.getString(cursor.getColumnIndex("amount")));
		    map.put("tsn", cursor.getString(cursor.getColumnIndex("tsn")));
		    map.put("source", cursor.getString(cursor.getColumnIndex("source")));
		    map.put("protype", cursor.getString(cursor.getColumnIndex("protype")));
		    map.put("promo", cursor.getString(cursor.getColumnIndex("promo")));
		    newList.add(map);  
		   }  
		   cursor.close();
		    db.close();
		   return newList;  
		 } 
	 
	

	
	 /**
	  * Saves one line into record from ten values ordered as in the column list. A clash on the
	  * unique ID, or on the CityId and Name pair, deletes the old row and inserts this one with a
	  * new bid.
	  */
	 public void addRowForBusHistory(String[] arg){
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    db.execSQL("insert or replace into record (ID,Name,BeginStationName,EndStationName,BeginTime,EndTime,CityId,Interval,istop,UpdateDate) values(?,?,?,?,?,?,?,?,?,?)", arg);  
		    db.close(); 
	 }
	 
	 
	 /**
	  * A fresh cursor's first moveToNext reports whether at least one row exists, so this is true
	  * when any line is stored for the city.
	  */
	 public boolean findRowForBusHistory(String currentCtype) {  
		    SQLiteDatabase db = dbHelper.getReadableDatabase();  
		    Cursor cursor = db.rawQuery("select * from record where CityId=?", new String[]{ currentCtype });  
		    boolean result = cursor.moveToNext();  
		    cursor.close();  
		    db.close();  
		    return result;  
		 }
	 
	 public boolean findRowForBusHistoryByName(String currentCtype,String busName) {  
		    SQLiteDatabase db = dbHelper.getReadableDatabase();  
		    Cursor cursor = db.rawQuery("select * from record where CityId=? and Name=?", new String[]{ currentCtype,busName });  
		    boolean result = cursor.moveToNext();  
		    cursor.close();  
		    db.close();  
		    return result;  
		 }
	 
	 /**
	  * True only when the named line in this city is stored with istop equal to 1.
	  */
	 public boolean findNeedDealRowForBusHistory(String currentCtype,String busName) {  
		    SQLiteDatabase db = dbHelper.getReadableDatabase();  
		    Cursor cursor = db.rawQuery("select * from record where CityId=? and istop=1 and Name=?", new String[]{ currentCtype,busName });  
		    boolean result = cursor.moveToNext();  
		    cursor.close();  
		    db.close();  
		    return result;  
	 }
	 
	 /**
	  * Sets istop and UpdateDate on the row picked by CityId and Name; because that pair is
	  * unique, at most one row changes.
	  */
	 public void updateRowForBusHistory(String istop,String UpdateDate,String CityId,String Name){
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    db.execSQL("update record set istop=?,UpdateDate=? where CityId=? and Name=?", new Object[]{istop,UpdateDate,CityId,Name});  
		    db.close();
		 }
	 
	 
	 public void deleteRowForBusHistory(String CityId,String Name){
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    db.execSQL("delete from record where CityId=? and Name=?", new Object[]{ CityId,Name });  
		    db.close(); 
		 }
	 
	 
	 /**
	  * Rows with istop 1 come first, then within each group the largest UpdateDate comes first.
	  * The casts make these text columns sort as numbers: as text "9" would sort above "10" in
	  * descending order, but cast to integers 10 comes first.
	  */
	 public List<Map<String, Object>> getRecord() {  
		   List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();  
		   SQLiteDatabase db = dbHelper.getReadableDatabase();  
		   Cursor cursor = db.rawQuery("SELECT * FROM record ORDER BY CAST(istop AS INTEGER) DESC,CAST(UpdateDate AS INTEGER) DESC", null);  
		   while (cursor.moveToNext()) {  
		    Map<String, Object> map = new HashMap<String, Object>();  
		    map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));  
		    map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));  
		    map.put("BeginStationName", cursor.getString(cursor.getColumnIndex("BeginStationName")));  
		    map.put("EndStationName", cursor.getString(cursor.getColumnIndex("EndStationName"))); 
		    map.put("BeginTime", cursor.getString(cursor.getColumnIndex("BeginTime"))); 
		    map.put("EndTime", cursor.getString(cursor.getColumnIndex("EndTime"))); 
		    map.put("CityId", cursor.getString(cursor.getColumnIndex("CityId")));
		    map.put("Interval", cursor.getString(cursor.getColumnIndex("Interval")));
		    map.put("istop", cursor.getString(cursor.getColumnIndex("istop")));
		    map.put("UpdateDate", cursor.getString(cursor.getColumnIndex("UpdateDate")));
		    // islocal is not a stored column; each map from this method carries it, fixed at "1".
		    map.put("islocal", "1");
		    newList.add(map);  
		   } 
		   cursor.close();
		    db.close();
		   return newList;  
		 } 
	 
	 
	 
	 
}
