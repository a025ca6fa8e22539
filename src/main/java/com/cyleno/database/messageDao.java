/*
 * Stores and reads push messages in the message table of the shared user.db, one row per
 * messageid. Each method opens the database through its own helper, runs one statement or query
 * and closes the database before returning. Read state lives in isread: getCountUnReadMessage
 * counts 0 as unread and updateMessageToRead sets it to 1. getRecord hands the rows back as maps
 * keyed by column name.
 */
package com.cyleno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class messageDao {

	private busHistoryHelper dbHelper;

	// 创建dbHelper
	public messageDao(Context context) {
		dbHelper = new busHistoryHelper(context);
	}
	
	 /**
	  * Saves one message from five values in the order content, pushdate, isread, messageid,
	  * messagetype. An existing messageid is replaced, which also resets isread to the value
	  * passed in.
	  */
	 public void addRowForBusHistory(String[] arg){
	    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    db.execSQL("insert or replace into message (content,pushdate,isread,messageid,messagetype) values(?,?,?,?,?)", arg);  
		    db.close(); 
	 }
	 
	 /**
	  * True when the message table holds any row at all, since nothing narrows the query.
	  */
	 public boolean findRowForBusHistory() {  
		    SQLiteDatabase db = dbHelper.getReadableDatabase();  
		    Cursor cursor = db.rawQuery("select * from message", null);  
		    boolean result = cursor.moveToNext();  
		    cursor.close();  
		    db.close();  
		    return result;  
		 }
	 
	 /**
	  * Loads every unread row into a cursor and returns its getCount; three rows with isread 0
	  * give 3.
	  */
	 public int getCountUnReadMessage() {  
		    SQLiteDatabase db = dbHelper.getReadableDatabase();  
		    Cursor cursor = db.rawQuery("select * from message where isread=0", null);  
		    int result = cursor.getCount();  
		    cursor.close();  
		    db.close();  
		    return result;  
		 }
	 
	 /**
	  * True when a message with this id is already stored; messageid is unique, so at most one row
	  * matches.
	  */
	 public boolean findNeedDealRowForBusHistory(String messageid) {  
		    SQLiteDatabase db = dbHelper.getReadableDatabase();  
		    Cursor cursor = db.rawQuery("select * from message where messageid=?", new String[]{ messageid });  
		    boolean result = cursor.moveToNext();  
		    cursor.close();  
		    db.close();  
		    return result;  
	 }
	 
	 public void updateMessageToRead(String messageid){
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    db.execSQL("update message set isread=1 where messageid=?", new String[]{messageid});  
		    db.close();
	 }
	 
	 public void deleteRowForBusHistory(String messageid){
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    db.execSQL("delete from message where messageid=?", new Object[]{ messageid });  
		    db.close(); 
	 }
	 
	 
	 /**
	  * pushdate is text, so desc compares characters, and rows sort by date only when every
	  * pushdate is written in the same fixed-width form.
	  */
	 public List<Map<String, Object>> getRecord() {  
		   List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();  
		   SQLiteDatabase db = dbHelper.getReadableDatabase();  
		   Cursor cursor = db.rawQuery("select * from message order by pushdate desc", null);  
		   while (cursor.moveToNext()) {  
		    Map<String, Object> map = new HashMap<String, Object>();  
		    map.put("content", cursor.getString(cursor.getColumnIndex("content")));  
		    map.put("pushdate", cursor.getString(cursor.getColumnIndex("pushdate")));  
		    map.put("isread", cursor.getString(cursor.getColumnIndex("isread")));  
		    map.put("messageid", cursor.getString(cursor.getColumnIndex("messageid"))); 
		    map.put("messagetype", cursor.getString(cursor.getColumnIndex("messagetype"))); 
		    newList.add(map);  
		   } 
		   cursor.close();
		    db.close();
		   return newList;  
		 }
	 
}
