/*
 * Creates and opens the SQLite file user.db at schema version 1 for the DAO classes in this
 * package. The first time the file is opened, onCreate builds four tables: record, message,
 * category and cart. Each table has an autoincrement integer key and text columns. Its unique
 * constraints decide which rows the DAOs' insert or replace statements overwrite: record's ID and
 * the CityId plus Name pair, message's messageid, category's tid and cart's did.
 */
package com.cyleno.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class busHistoryHelper extends SQLiteOpenHelper{

	 /**
	  * With version 1, onCreate runs only when user.db does not exist yet, so later edits to the
	  * CREATE statements reach only fresh installs unless the version number rises.
	  */
	 public busHistoryHelper(Context context) {  
		    super(context, "user.db", null, 1);  
		 }  
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		  // The table-level unique on CityId and Name lets a line name repeat across cities but
		  // not within one city.
		  String bushistoryTable="CREATE TABLE 'record' ('bid' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ," +
		  											    "'ID' VARCHAR(50) unique, " +
		  											    "'Name' VARCHAR(50), " +
		  											    "'BeginStationName' VARCHAR(50)," +
		  											    "'EndStationName' VARCHAR(50)," +
		  											    "'BeginTime' VARCHAR(50)," +
		  											    "'EndTime' VARCHAR(50)," +
		  											    "'CityId' VARCHAR(50)," +
		  											    "'Interval' VARCHAR(50)," +
		  											    "'istop' VARCHAR(10)," +
		  											    "'UpdateDate' VARCHAR(50), unique('CityId','Name'))";
		 
		  String messageHistoryTable="CREATE TABLE 'message' ('sid' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ," +
			   											    "'content' VARCHAR(300)," +
			   											    "'isread' VARCHAR(0)," +
			   											    "'pushdate' VARCHAR(20)," +
			   											    "'messageid' VARCHAR(10) unique," +
			   											    "'messagetype' VARCHAR(1))";
			   											    

		  String categoryTable="CREATE TABLE 'category' ('sid' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ," +
	   											    "'tid' VARCHAR(10) unique," +
	   											    "'mid' VARCHAR(10)," +
	   											    "'topid' VARCHAR(10)," +
	   											    "'upid' VARCHAR(10)," +
	   											    "'typepic' VARCHAR(30)," +
	   											    "'typename' VARCHAR(20))";
		  
		  // bprice is last here, but every insert names its columns, so the order of columns in
		  // the table does not matter.
		  String cartTable="CREATE TABLE 'cart' ('sid' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL ," +
						  											    "'tid' VARCHAR(10)," +
						  											    "'did' VARCHAR(10) unique," +
						  											    "'pic' VARCHAR(50)," +
						  											    "'title' VARCHAR(50)," +
						  											    "'oprice' VARCHAR(20)," +
						  											    "'addtime' VARCHAR(20)," +
						  											    "'amount' VARCHAR(20)," +
		  											                    "'tsn' VARCHAR(30)," +
		  											                    "'source' VARCHAR(20)," +
		  											                    "'protype' VARCHAR(20)," +
		  											                    "'promo' VARCHAR(20)," +
		  											                    "'bprice' VARCHAR(20))";
		  // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, none
		  // of the four tables is kept.
		  db.execSQL(bushistoryTable);
		  db.execSQL(messageHistoryTable);
		  db.execSQL(categoryTable);
		  db.execSQL(cartTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
