/*
 * Opens a SQLite database file and, when the file is first created, builds the one table whose
 * name matches the file name. A caller passes a table-name constant plus ".db" as the database
 * name. onCreate compares that name with each known constant and runs the matching CREATE TABLE IF
 * NOT EXISTS, so each database file holds a single table named after it. A name that matches none
 * of them gives a database with no tables.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Each constant serves as both a table name and, with ".db" added, the database file name that
	 * selects it.
	 */
	public static String LOCALNOTIFICATION = "localnotification";
	public static String DAILYSCHEDULE = "dailyschedule";
	public static String DAILYCOURSE = "dailycourse";
	public static String SPOKENSTUDY = "spokenstudy";
	public static String SPOKENTEST = "spokentest";
	/**
	 * The old and new category tables live in separate files; the new one adds the bShowAll
	 * column.
	 */
	public static String WORDSCATEGORYOLD = "wordscategory";
	public static String WORDSCATEGORY = "wordscategory1";
	public static String WORDSCOURSE = "wordscourse";
	
	public static String WORDSWORD = "wordsword";
	public static String WORDSNEWWORD = "wordsnewword";

	public static String COUPON = "coupon";
	public static String IDENTITY = "identity";
	
	private String mDBName;
	
	/**
	 * name is the database file name; the schema version is fixed at 1.
	 */
	public DBHelper(Context context, String name) 
	{
		super(context, name, null, 1);
		mDBName = name;
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// A null name gives SQLiteOpenHelper an in-memory database, and here no table is made for
		// it.
		if(mDBName != null){
			if(mDBName.equals(LOCALNOTIFICATION + ".db")){
				// localnotification stores its key and time as integers, unlike dailycourse, whose
				// key is text.
				String sql="create table if not exists" +
				" localnotification(_id integer PRIMARY KEY AUTOINCREMENT,key integer, message text,time integer, timeindex integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(DAILYSCHEDULE + ".db")){
				String sql="create table if not exists" +
					" dailyschedule(_id integer PRIMARY KEY AUTOINCREMENT,name text, time integer,category text,message text,top integer,timeindex integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(DAILYCOURSE + ".db")){
				String sql="create table if not exists" +
					" dailycourse(_id integer PRIMARY KEY AUTOINCREMENT,key text, message text,timeindex integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(SPOKENSTUDY + ".db")){
				String sql="create table if not exists" +
					" spokenstudy(_id integer PRIMARY KEY AUTOINCREMENT,courseID text, title text, video text, preface text, testContent text, lastTime text, testAudio text)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(SPOKENTEST + ".db")){
				String sql="create table if not exists" +
					" spokentest(_id integer PRIMARY KEY AUTOINCREMENT,courseID text, title text, video text, preface text, testContent text, testAudio text)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(WORDSCATEGORYOLD + ".db")){
				String sql="create table if not exists" +
					" " + WORDSCATEGORYOLD + "(_id integer PRIMARY KEY AUTOINCREMENT,categoryID text, title text, type integer, coursesCount integer, coursesCompleteCount integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(WORDSCATEGORY + ".db")){
				String sql="create table if not exists" +
					" " + WORDSCATEGORY + "(_id integer PRIMARY KEY AUTOINCREMENT,categoryID text, title text, type integer, coursesCount integer, bShowAll integer, coursesCompleteCount integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(WORDSCOURSE + ".db")){
				String sql="create table if not exists" +
					" " + WORDSCOURSE + "(_id integer PRIMARY KEY AUTOINCREMENT,categoryID text, courseID text, title text, nRightCount integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(WORDSWORD + ".db")){
				// wordsword and wordsnewword share their columns, except that only wordsword links
				// each word to a courseID.
				String sql="create table if not exists" +
					" " + WORDSWORD + "(_id integer PRIMARY KEY AUTOINCREMENT,wordsID text, courseID text, english text, chinese text, " +
					"audio text, phonetic text, sentenceEnglish text, sentenceChinese text, option0 text, option1 text, option2 text, option3 text, answer integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(WORDSNEWWORD + ".db")){
				String sql="create table if not exists" +
					" " + WORDSNEWWORD + "(_id integer PRIMARY KEY AUTOINCREMENT,wordsID text, english text, chinese text, " +
					"audio text, phonetic text, sentenceEnglish text, sentenceChinese text, option0 text, option1 text, option2 text, option3 text, answer integer)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(COUPON + ".db")){
				// Coupon prices are stored as real numbers, while its begin and end times are
				// text.
				String sql="create table if not exists" +
					" " + COUPON + "(_id integer PRIMARY KEY AUTOINCREMENT,code text, timeBegin text, timeEnd text, classBegin text, classEnd text, " +
					"title text, content text, mid integer, action integer, price real, minPrice real)";
				db.execSQL(sql);
			}
			else if(mDBName.equals(IDENTITY + ".db")){
				String sql="create table if not exists" +
					" " + IDENTITY + "(_id integer PRIMARY KEY AUTOINCREMENT,categoryID integer, title text, type integer, pictype integer)";
				db.execSQL(sql);
			}
		}
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}

}
