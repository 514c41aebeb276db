package com.norlarix.delhimetroroutes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * This class Creates, opens, closes and upgrades the Database
 * The database contains sqlite tables to store data about the delhi metro stations, lines and connections
 * This Database class has the logic which search for the line details and line inclusion
 * This Database class  has the logic which search for all the possible routes from Source to Destination
 * This Database class  has the logic which fetches the Station details inbetween one route
 * This Database class  has the logic to Fetch the User Settings
 * This Database class  has the logic to Update the User Settings
 * This Database class  has the logic to fetch Near By Stations
 * This Database class  has the logic to Fetch the All the lines
 * This Database class  has the logic to fetch and Update the Line Inclusion settings
 */

public class DBOps extends SQLiteOpenHelper {

	/**
	 * The literal is only a starting value: checkDataBase, copyDataBase and openDataBase each
	 * replace it with the path from getDatabasePath before using it. Being static, it is shared by
	 * all instances.
	 */
	private static String DB_PATH = "/data/data/com.norlarix.delhimetroroutes/databases/"; 
	/**
	 * The same name serves as the helper's database name and as the asset file name that
	 * copyDataBase copies over it.
	 */
	private static String DB_NAME = "delhi11";
	/**
	 * Passed to the helper, which calls onUpgrade from getWritableDatabase when the file on disk
	 * carries a lower version, so raising this number makes the bundled copy replace the installed
	 * one.
	 */
	private static int DB_VERSION = 1;
	/**
	 * Connection set by openDataBase and used by every query method; it stays null until then. The
	 * temporary route tables live on this connection only.
	 */
	private SQLiteDatabase DB; 	
	/**
	 * Used for the asset stream, the database path, deleteDatabase and the string resources of the
	 * result rows.
	 */
	private final Context myContext; 

	//To save Source/Destination names/lines to display in Main screen
	String dirlinnam = "";
	/**
	 * Current from-line code for indirectRoute, set by searchRoutes before each call.
	 * indirectRoute may swap it to an interchange line and restores it before returning.
	 */
	String fline = "";
	/**
	 * Current to-line code, handled like fline.
	 */
	String tline = "";
	String  flinnam = "", tlinnam = "" , dirline= "" , constnname = "" , constn = "" ;
	/**
	 * Positions of source and destination on the direct line, read by directRoute; each is the
	 * value of the station's column named after the line.
	 */
	String  sstnr = "" , dstnr = ""  ;
	/**
	 * Display names for the ends of a route, taken from Global and replaced by a via-station name
	 * when Global.vialist lists the station for that line.
	 */
	String  sname = "" , dname = "" ;
	/**
	 * Route id used as the key joining routelist and routelistdet rows during a search.
	 * directRoute and indirectRoute increment it for each route they record, and searchRoutes
	 * reuses it afterwards to count the routes it reads back.
	 */
	int counter = 0;
	/**
	 * Total stations ridden over all legs of the route being recorded, written by
	 * updateRouteListHeader.
	 */
	int stops=0;
	/**
	 * Number of line changes of the route being recorded: 0 for direct routes, 1 or 2 plus one for
	 * each interchange leg.
	 */
	int changes=0;
	/**
	 * Keys of routes already recorded. Direct routes use the first letter of the line, one-change
	 * routes use both line letters plus the interchange station, and two-change routes use a
	 * five-part key. Nothing in this class clears it, so keys stay for the life of the object.
	 */
	List<String> dupCheck = new ArrayList<String>();
	/**
	 * Line codes of the legs recorded so far for the current route, each prepended with a trailing
	 * comma by updateRouteListDet and emptied by updateRouteListHeader; legs y1 then b1 give
	 * "b1,y1,".
	 */
	String routeLines=""; 

	/**
	 * Rows returned by searchRoutes, each a map with keys "1" to "6" and "rL".
	 */
	ArrayList<HashMap<String, String>> mylist2; 
	HashMap<String, String> map;

	/**
	 * Constructor
	 * DBOps Class, parent Sqlite openHelper
	 */
	public DBOps(Context context) {

		// No cursor factory is passed; the name and version drive the helper's create and upgrade
		// checks.
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}

	/**
	 * onUpgrade
	 * To upgrade the database, copy the database which is amended in the new app version, replaces the existing one
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The installed file is deleted and replaced with the bundled asset, so any rows written
		// to it are lost on upgrade, including userparams and the include flags in lines.
		Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade");
		myContext.deleteDatabase(DB_NAME); 
		Log.i(this.getClass().getSimpleName(), "Existing Database Deleted");
		try {
			Log.i(DBOps.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
			Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
			copyDataBase();
		}catch (IOException e) {
			// The IOException is rethrown as an Error, which is unchecked and not caught by
			// handlers for Exception.
			throw new Error("Error copying database");
		}
	}
	/**
	 * Left empty because the schema and data come from the copied asset, not from SQL run here.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * createDataBase
	 * To create the Database from the bundled copy if it does not exist yet, otherwise let the helper check the Database version
	 */
	public void createDataBase() throws IOException{
		// Both branches call getWritableDatabase: with an existing file it runs the helper's
		// version check, which may end in onUpgrade; without one it only makes the empty file the
		// copy then overwrites.
		Log.i(this.getClass().getSimpleName(), "Check if DB already exists");
		boolean dbExist = checkDataBase(); 
		if(dbExist){
			Log.i(this.getClass().getSimpleName(), "DB Already exists");
			Log.i(this.getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
			this.getWritableDatabase();
		}else{
			Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
			Log.i(this.getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
			this.getWritableDatabase();
			// The helper's connection is closed so the copy writes over a file no connection holds
			// open; this is the overridden close, which also closes DB if it is already set.
			this.close();
			try {
				Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
				// Failures here are turned into Error as in onUpgrade, even though the method
				// itself declares IOException.
				copyDataBase();
			}catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * checkDataBase
	 * To check whether the existing Database can be opened
	 */
	private boolean checkDataBase(){

		// Resolves the real database path from the context before the open attempt.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		SQLiteDatabase checkDB = null;
		try{
			// Opening read-only only tests that the file exists and is a database SQLite can open;
			// the exception is swallowed so any failure returns false, leading createDataBase to
			// copy.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null;
	}
	/**
	 * copyDataBase
	 * To copy the Database bundled in the assets over the Database file of the app
	 */
	private void copyDataBase() throws IOException{
		Log.i(this.getClass().getSimpleName(), "Inside copyDatabase");
		// The asset file has the same name as the database.
		InputStream myInput = myContext.getAssets().open(DB_NAME); //open the bundled db in assets as inputstream
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		OutputStream myOutput = new FileOutputStream(DB_PATH); // open the blank db at the destination as outputstream 
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream; a 2500-byte
		// asset takes writes of 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0){
			myOutput.write(buffer, 0, length);  //write from input file to output file
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		Log.i(this.getClass().getSimpleName(), "Copy Database completed");
	}

	/**
	 * openDataBase
	 * To open the database in SQL
	 */
	public void openDataBase() throws SQLException{

		Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		// Read-write is needed because later methods create temporary tables, insert routes and
		// write userparams and lines.
		DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		Log.i(this.getClass().getSimpleName(), "DB opened");
	}

	/**
	 * close
	 * To close the database in SQL
	 */
	public synchronized void close() {

		Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
		// Closes the connection this class opened before letting the helper close its own.
		if (DB != null)
			DB.close();
		super.close();
		Log.i(this.getClass().getSimpleName(), "Database Closed"); 
	}

	/**
	 * spinnerStationSelect
	 * To populate the Source/Destination station details for the station selected in the dropdown
	 */
	public void spinnerStationSelect() {

		List<String> sPinnerLine = new ArrayList<String>();
		String stn="", sPinnerName = "" , latitude = "" , longitude = "" , zone = "" , x = "" , y= "" ;

		// Global.spinner selects which end is being set: "S" for source, "D" for destination; any
		// other value leaves the name empty and writes nothing at the end.
		if (Global.spinner.equals("S")) {
			sPinnerName  = Global.sname;
		}
		if (Global.spinner.equals("D")) {
			sPinnerName  = Global.dname;
		}

		// The name is matched against both the English and the Hindi column, so either display
		// language finds the row.
		String query = "SELECT * FROM stations where name = '" + sPinnerName + "' OR namehi = '" + sPinnerName + "'"; 
		Cursor c = DB.rawQuery(query, null);

		if (c != null) {
			if  (c.moveToFirst()) {
				stn = c.getString(c.getColumnIndex("stn"));
				latitude = c.getString(c.getColumnIndex("latitude"));
				longitude = c.getString(c.getColumnIndex("longitude"));
				zone = c.getString(c.getColumnIndex("zone"));
				x = c.getString(c.getColumnIndex("x"));
				y = c.getString(c.getColumnIndex("y"));
				String lineChar = "";
				// Each code in Global.linesAll is also a column of stations holding the station's
				// position on that line, empty when the line does not serve it. The list is filled
				// by fetchLineInclusion, which must run first.
				int linCnt = Global.linesAll.size();
				for (int i = 0 ; i < linCnt ; i++) {
					lineChar = Global.linesAll.get(i);					
					String lineStnNo = c.getString(c.getColumnIndex(lineChar));
					// A line is kept when it serves the station and is not excluded; with y1 =
					// "6", b1 = "" and y1 not excluded, the list becomes [y1].
					if (!(lineStnNo.equals(""))) {
						if (!(Global.linesExcluded).contains(lineChar)) {
							sPinnerLine.add(lineChar);
						}
					}
				}

			}
			c.close();
		}

		// When no station row matched, empty strings and an empty line list are stored for that
		// end.
		if (Global.spinner.equals("S")) {
			Global.sstn  = stn;
			Global.sline = sPinnerLine;
			Global.slat  = latitude;
			Global.slon  = longitude;
			Global.szone = zone;
			Global.sx = x;
			Global.sy = y;
		}
		if (Global.spinner.equals("D")) {
			Global.dstn  = stn;
			Global.dline = sPinnerLine;
			Global.dlat  = latitude;
			Global.dlon  = longitude;
			Global.dzone = zone;
			Global.dx = x;
			Global.dy = y;
		}
	}

	/**
	 * searchRoutes
	 * To search the right routes between Source and Destination
	 */
	public ArrayList<HashMap<String, String>> searchRoutes() {

		// Every search starts with a new result list and new route line lists in Global.
		mylist2 = new ArrayList<HashMap<String, String>>();
		List<String> sline = new ArrayList<String>();
		List<String> dline = new ArrayList<String>();
		map = new HashMap<String, String>();
		Global.routesLines = new ArrayList<String>();
		Global.routesLinesExcl = new ArrayList<String>();
		Global.linefiltration = new ArrayList<HashMap<String, String>>();

		int scount = 0 , dcount = 0 ;

		// A null line list leaves the count at 0, so no direct or indirect search runs, yet the
		// header row is still produced and the route table is still read.
		if (Global.sline != null) {
			sline = Global.sline;
			scount = sline.size();
		}
		if (Global.dline != null) {
			dline = Global.dline;	
			dcount = dline.size();
		}

		//Preparation for Excluded lines
		String excludeLinesStr = Global.linesExcluded.toString();
		// The exclusion list is turned into an SQL IN list by editing its toString: "[r1, y1]"
		// becomes "('r1, y1')", then "('r1',' y1')", then with spaces removed "('r1','y1')". An
		// empty list gives "('')", which excludes no line.
		String excludeLines = "(' ')";
		if (excludeLinesStr != null && !excludeLinesStr.equals("")){
			excludeLinesStr=excludeLinesStr.replace("[", "('");
			excludeLinesStr=excludeLinesStr.replace("]", "')");
			excludeLinesStr=excludeLinesStr.replace(",", "','");
			excludeLines=excludeLinesStr.replace(" ", "");	
		}
		//Create temporary fconnections table by excluding excluded lines
		String sLinStr = sline.toString();
		String sLin = "(' ')";
		if (sLinStr != null && !sLinStr.equals("")){
			sLinStr=sLinStr.replace("[", "('");
			sLinStr=sLinStr.replace("]", "')");
			sLinStr=sLinStr.replace(",", "','");
			sLin=sLinStr.replace(" ", "");	
		}
		// fconnections keeps the connections leaving any line of the source station, minus those
		// touching excluded lines; the two-change join in indirectRoute reads it. The CREATE has
		// no IF NOT EXISTS, so the table must not already exist on this connection.
		String fConnectionsStr = "CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in "+ sLin + " AND fline NOT IN " + excludeLines + " AND tline NOT IN " + excludeLines; 
		DB.execSQL(fConnectionsStr);

		//Create temporary tconnections table by excluding excluded lines
		String dLinStr = dline.toString();
		String dLin = "(' ')";
		if (dLinStr != null && !dLinStr.equals("")){
			dLinStr=dLinStr.replace("[", "('");
			dLinStr=dLinStr.replace("]", "')");
			dLinStr=dLinStr.replace(",", "','");
			dLin=dLinStr.replace(" ", "");	
		}
		// tconnections keeps the connections arriving on any line of the destination station, with
		// the same exclusions; it is the second half of the two-change join.
		String tConnectionsStr = "CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in "+ dLin + " AND fline NOT IN " + excludeLines + " AND tline NOT IN " + excludeLines; 
		DB.execSQL(tConnectionsStr);

		//Search direct routes
		dirline="";
		// Each pair of equal source and destination line codes is a direct route; directRoute
		// reads dirline, so it is set just before the call.
		for (int s = 0 ; s < scount ; s++) {
			if (!(sline.get(s) == null) && !(sline.get(s).equals(""))) {
				for (int d = 0 ; d < dcount ; d++) {
					if (!(dline.get(d) == null) && !(dline.get(d).equals(""))) {
						if (sline.get(s).equals(dline.get(d))) {
							dirline = sline.get(s);
							if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "line: " + dirline);
							directRoute();	
						}
					}
				}
			}
		}		
		//Search Indirect Routes
		for (int s = 0 ; s < scount ; s++) {
			if (!(sline.get(s) == null) && !(sline.get(s).equals(""))) {
				for (int d = 0 ; d < dcount ; d++) {
					if (!(dline.get(d) == null) && !(dline.get(d).equals(""))) {
						fline = "";
						tline = "";
						if (!(sline.get(s).equals(dline.get(d)))) {
							fline = sline.get(s);
							tline = dline.get(d);		
							if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
							indirectRoute();
						}
					}
				}
			}
		}

		//Write Response in List HashMap, header row
		map = new HashMap<String, String>();
		map.put("1", myContext.getResources().getString(R.string.sRline));
		map.put("2", myContext.getResources().getString(R.string.sRfrom));
		map.put("3", myContext.getResources().getString(R.string.sRto));
		map.put("4", "");
		map.put("5", "");
		map.put("6", "");
		map.put("rL", "");
		mylist2.add(map);

		//Output Routes based on the sort option set
		counter=0;
		String query="";
		if (Global.sortByStops.equals("Y")) query = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit;
		// When both sort flags are "Y" this later assignment wins, so routes are sorted by
		// changes. The casts make "10" sort after "9", since the columns were created without
		// types. LIMIT caps the number of routes read back.
		if (Global.sortByChanges.equals("Y")) query = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit;

		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");
		Cursor c = DB.rawQuery(query, null);
		if (c != null) {
			while (c.moveToNext()) {
				counter = counter + 1;
				// The stored id links this route to its leg rows in routelistdet; it can differ
				// from the display number in counter.
				String tbCounter = c.getString(c.getColumnIndex("counter"));
				String stringChanges = c.getString(c.getColumnIndex("changes"));
				String stringStops = c.getString(c.getColumnIndex("stops"));
				String tbRouteLines = c.getString(c.getColumnIndex("routeLines"));
				// These values were written from int fields by updateRouteListHeader, so they
				// parse back to numbers.
				int tbChanges = Integer.parseInt(stringChanges);
				int tbStops = Integer.parseInt(stringStops);

				//Write Route Heading
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", tbRouteLines);
				mylist2.add(map);

				//Write Route Lines		
				Cursor c2 = DB.rawQuery("SELECT * FROM routelistdet WHERE counter = '" + tbCounter + "'", null);
				if (c2 != null) {
					while (c2.moveToNext()) {

						String tblinnam  = c2.getString(c2.getColumnIndex("linnam"));
						String tbsname   = c2.getString(c2.getColumnIndex("sname"));
						String tbdname   = c2.getString(c2.getColumnIndex("dname"));
						String tbsstnr   = c2.getString(c2.getColumnIndex("sstnr"));
						String tbdstnr   = c2.getString(c2.getColumnIndex("dstnr"));
						String tbline    = c2.getString(c2.getColumnIndex("line"));

						map = new HashMap<String, String>();
						map.put("1", tblinnam);
						map.put("2", tbsname);
						map.put("3", tbdname);
						map.put("4", tbsstnr);
						map.put("5", tbdstnr);
						map.put("6", tbline);
						map.put("rL", tbRouteLines);
						mylist2.add(map);
					}
					c2.close();
				}								

				//Write route changes and stops
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), tbChanges));
				map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), tbStops));
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", tbRouteLines);
				mylist2.add(map);

				//Write blank line
				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", "");
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", tbRouteLines);
				mylist2.add(map);
			}
			c.close();	
		}	
		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");

		// The number of routes read back is published as a string.
		Global.counter = Integer.toString(counter);
		return mylist2;	
	}

	/**
	 * indirectRoute
	 * To search the routes with one or two line changes from fline to tline and update the Temp Tables
	 */
	private void indirectRoute() {
		// Looks for routes from fline to tline, first through one interchange station from
		// connections and then through two from the fconnections and tconnections join. It records
		// each one through updateRouteListDet and updateRouteListHeader, and before the search it
		// may shift the source or destination to a fixed interchange station.
		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Start Indirect Route class");

		// The originals are saved because the interchange cases below overwrite the source fields
		// and fline; they are restored at the end so the next line pair in searchRoutes starts
		// from the real source again.
		String srcSname = Global.sname;
		String srcSstn = Global.sstn;
		String srcFline = fline;

		//Source on Rapid Metro / Aqua / Grey line: first leg up to the interchange station, search continues from there
		Cursor cRMstn = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		String srcLineNr = "", srcSwitchLinnam = "", srcSwitchSname = "", srcSwitchDname = "", srcSwitchDstnr = "", srcSwitchLine = "";
		int srcSwitch = 0;
		int srcSwitchStops = 0;
		if (cRMstn != null) {
			if (cRMstn.moveToFirst()) {
				// Position of the source on its own from-line, used for the stop count of the
				// interchange leg.
				srcLineNr = cRMstn.getString(cRMstn.getColumnIndex(fline));
				// Source on p1 with destination on g1 or g2: a first leg on p1 runs from the
				// source to position 6, and the search goes on as if it started at station "51" on
				// y1. fline becomes y1, which none of the later source checks test, so at most one
				// source case can apply.
				if (fline.equals("p1") && (tline.equals("g1") || tline.equals("g2"))) {
					srcSwitchSname = Global.sname;
					if (Global.language.equals("hi")) {
						srcSwitchLinnam = "रैपिड मेट्रो";
						srcSwitchDname = "सिकंदरपुर";
					} else {
						srcSwitchLinnam = "Rapid Metro";
						srcSwitchDname = "Sikanderpur";
					}
					srcSwitchLine = fline;
					// Stops of the interchange leg are the distance to position 6; a source at
					// position 2 gives 4.
					srcSwitchStops = Math.abs(Integer.parseInt(srcLineNr) - 6);
					Global.sname = srcSwitchDname;
					fline = "y1";
					Global.sstn = "51";
					srcSwitchDstnr = "6";
					srcSwitch = 1;
				}
				// Source on n1 with destination on r1, g1 or p1: the leg ends at position 1 and
				// the search continues from station "241" on b1; a source at position 9 gives 8
				// stops.
				if (fline.equals("n1") && (tline.equals("r1") || tline.equals("g1") || tline.equals("p1"))) {
					srcSwitchSname = Global.sname;
					if (Global.language.equals("hi")) {
						srcSwitchLinnam = "एक्वा";
						srcSwitchDname = "नोएडा सेक्टर 51";
					} else {
						srcSwitchLinnam = "Aqua";
						srcSwitchDname = "Noida Sec 51";
					}
					srcSwitchLine = fline;
					srcSwitchStops = Math.abs(Integer.parseInt(srcLineNr) - 1);
					Global.sname = srcSwitchDname;
					fline = "b1";
					Global.sstn = "241";
					srcSwitchDstnr = "1";
					srcSwitch = 1;
				}
				// Source on e1 with destination on r1, g1 or p1: the leg ends at position 1 and
				// the search continues from station "63" on b1.
				if (fline.equals("e1") && (tline.equals("r1") || tline.equals("g1") || tline.equals("p1"))) {
					srcSwitchSname = Global.sname;
					if (Global.language.equals("hi")) {
						srcSwitchLinnam = "ग्रे";
						srcSwitchDname = "द्वारका";
					} else {
						srcSwitchLinnam = "Grey";
						srcSwitchDname = "Dwarka";
					}
					srcSwitchLine = fline;
					srcSwitchStops = Math.abs(Integer.parseInt(srcLineNr) - 1);
					Global.sname = srcSwitchDname;
					fline = "b1";
					Global.sstn = "63";
					srcSwitch = 1;
					srcSwitchDstnr = "1";
				}
			}
			cRMstn.close();
		}

		String destDname = Global.dname;
		String destDstn = Global.dstn;
		String destTline = tline;

		//Destination on Rapid Metro / Aqua / Grey line: last leg from the interchange station, search ends there
		cRMstn = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
		String dstLineNr = "", dstSwitchLinnam = "", dstSwitchSname = "", dstSwitchDname = "", dstSwitchSstnr = "", dstSwitchLine = "";
		int dstSwitch = 0;
		int dstSwitchStops = 0;
		if (cRMstn != null) {
			if (cRMstn.moveToFirst()) {
				// Position of the destination on its to-line, the far end of a final interchange
				// leg.
				dstLineNr = cRMstn.getString(cRMstn.getColumnIndex(tline));
				// Destination cases test fline after any source swap. A swap leaves fline as y1 or
				// b1, which none of these cases accept, so a source leg and a destination leg
				// never both occur in one call.
				if (tline.equals("p1") && (fline.equals("g1") || fline.equals("g2"))) {
					dstSwitchDname = Global.dname;
					if (Global.language.equals("hi")) {
						dstSwitchLinnam = "रैपिड मेट्रो";
						dstSwitchSname = "सिकंदरपुर";
					} else {
						dstSwitchLinnam = "Rapid Metro";
						dstSwitchSname = "Sikanderpur";
					}
					dstSwitchLine = tline;
					// A destination at position 10 on p1 gives a final leg of 4 stops from
					// position 6.
					dstSwitchStops = Math.abs(6 - Integer.parseInt(dstLineNr));
					Global.dname = dstSwitchSname;
					tline = "y1";
					Global.dstn = "51";
					dstSwitchSstnr = "6";
					dstSwitch = 1;
				}
				// Destination on n1 reached from r1, g1 or p1: the search ends at station "166" on
				// b1 and a final leg runs from position 1 on n1.
				if (tline.equals("n1") && (fline.equals("r1") || fline.equals("g1") || fline.equals("p1"))) {
					dstSwitchDname = Global.dname;
					if (Global.language.equals("hi")) {
						dstSwitchLinnam = "एक्वा";
						dstSwitchSname = "नोएडा सेक्टर 52";
					} else {
						dstSwitchLinnam = "Aqua";
						dstSwitchSname = "Noida Sec 52";
					}
					dstSwitchLine = tline;
					dstSwitchStops = Math.abs(1 - Integer.parseInt(dstLineNr));
					Global.dname = dstSwitchSname;
					tline = "b1";
					Global.dstn = "166";
					dstSwitchSstnr = "1";
					dstSwitch = 1;
				}
				// Destination on e1 reached from r1, g1 or p1: the search ends at station "63" on
				// b1 and a final leg runs from position 1 on e1.
				if (tline.equals("e1") && (fline.equals("r1") || fline.equals("g1") || fline.equals("p1"))) {
					dstSwitchDname = Global.dname;
					if (Global.language.equals("hi")) {
						dstSwitchLinnam = "ग्रे";
						dstSwitchSname = "द्वारका";
					} else {
						dstSwitchLinnam = "Grey";
						dstSwitchSname = "Dwarka";
					}
					dstSwitchLine = tline;
					dstSwitchStops = Math.abs(1 - Integer.parseInt(dstLineNr));
					Global.dname = dstSwitchSname;
					tline = "b1";
					Global.dstn = "63";
					dstSwitchSstnr = "1";
					dstSwitch = 1;
				}
			}
			cRMstn.close();
		}

		String excludeLinesStr = Global.linesExcluded.toString();
		String excludeLines = "(' ')";
		if (excludeLinesStr != null && !excludeLinesStr.equals("")){
			excludeLinesStr=excludeLinesStr.replace("[", "('");
			excludeLinesStr=excludeLinesStr.replace("]", "')");
			excludeLinesStr=excludeLinesStr.replace(",", "','");
			excludeLines=excludeLinesStr.replace(" ", "");	
		}
		//Add the connections of the interchange line to the temp connection tables
		if (srcSwitchLine != "") DB.execSQL("INSERT INTO fconnections SELECT * FROM connections WHERE fline = '"+fline+"' AND fline NOT IN " + excludeLines + " AND tline NOT IN " + excludeLines);
		if (dstSwitchLine != "") DB.execSQL("INSERT INTO tconnections SELECT * FROM connections WHERE tline = '"+tline+"' AND fline NOT IN " + excludeLines + " AND tline NOT IN " + excludeLines);

		//Read station numbers of source and destination on the from line and the to line
		String srcFromNr = "" , srcToNr = "" , dstFromNr = "" , dstToNr = "";
		// For each end this reads its position on both fline and tline; a position stays empty
		// when that line does not serve the station, and the direction checks below test for that.
		Cursor cNr = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'", null);
		if (cNr != null) {
			while (cNr.moveToNext()) {
				String nrStn = cNr.getString(cNr.getColumnIndex("stn"));
				if (nrStn.equals(Global.sstn)) {
					srcFromNr = cNr.getString(cNr.getColumnIndex(fline));
					srcToNr = cNr.getString(cNr.getColumnIndex(tline));
				}
				if (nrStn.equals(Global.dstn)) {
					dstToNr = cNr.getString(cNr.getColumnIndex(tline));
					dstFromNr = cNr.getString(cNr.getColumnIndex(fline));
				}
			}
			cNr.close();
		}

		//Read line names of the from line and the to line
		String fromLinnam = "" , toLinnam = "";
		// Line names for the legs, in Hindi when Global.language is "hi".
		Cursor cLin = DB.rawQuery("SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'", null);
		if (cLin != null) {
			while (cLin.moveToNext()) {
				String lin = cLin.getString(cLin.getColumnIndex("line"));
				if (lin.equals(fline)) {
					fromLinnam = cLin.getString(cLin.getColumnIndex("name"));
					if (Global.language.equals("hi"))  fromLinnam = cLin.getString(cLin.getColumnIndex("namehi"));
				}
				if (lin.equals(tline)) {
					toLinnam = cLin.getString(cLin.getColumnIndex("name"));
					if (Global.language.equals("hi"))  toLinnam = cLin.getString(cLin.getColumnIndex("namehi"));
				}
			}
			cLin.close();
		}

		//Read connections/Routes with One Change	
		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Reading One Change Connection");

		//Preparation for Excluded lines
		excludeLinesStr = Global.linesExcluded.toString();
		excludeLines = "(' ')";
		if (excludeLinesStr != null && !excludeLinesStr.equals("")){
			excludeLinesStr=excludeLinesStr.replace("[", "('");
			excludeLinesStr=excludeLinesStr.replace("]", "')");
			excludeLinesStr=excludeLinesStr.replace(",", "','");
			excludeLines=excludeLinesStr.replace(" ", "");	
		}
		// Each connection row from fline to tline names, in constn, a station where the two lines
		// meet, and each one is a candidate one-change route.
		String sqlOneChange = "SELECT * FROM connections where fline = '" + fline + "' AND tline ='" + tline + "' AND fline NOT IN " + excludeLines + " AND tline NOT IN " + excludeLines;
		Cursor c = DB.rawQuery(sqlOneChange, null);
		if (c != null) {
			String viaFromNr = "", viaToNr = "", vianam = "";
			while (c.moveToNext()) {

				String cnst = c.getString(c.getColumnIndex("constn"));
				// An interchange at the source or destination itself is skipped, since that route
				// would have a leg of no stations.
				if (cnst.equals(Global.sstn) || cnst.equals(Global.dstn)) {
					if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + cnst);
					continue;
				}
				// Name and positions of the interchange on both lines; the stop counts are taken
				// from these positions.
				Cursor c2 = DB.rawQuery("SELECT * FROM stations where stn = '" + cnst + "'", null);
				if (c2 != null) {
					if (c2.moveToFirst()) {
						vianam = c2.getString(c2.getColumnIndex("name"));
						if (Global.language.equals("hi"))  vianam = c2.getString(c2.getColumnIndex("namehi"));
						viaFromNr = c2.getString(c2.getColumnIndex(fline));
						viaToNr = c2.getString(c2.getColumnIndex(tline));
					}
					c2.close();
				}

				//For routes not to come backwards
				if (!dstFromNr.equals("")) {
					// When the destination also lies on fline strictly between the source and the
					// interchange, the route would ride past its destination, so it is dropped;
					// source 3, destination 6, interchange 10 meets 6 > 3 and 6 < 10.
					int s = Integer.parseInt(srcFromNr);
					int d = Integer.parseInt(dstFromNr);
					int v = Integer.parseInt(viaFromNr);
					if (d > s && d < v || d > v && d < s) {
						if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + fline +" - " + tline);
						continue;
					}
				}

				if (!srcToNr.equals("")) {
					// Same test on tline for the source: interchange 2, source 5, destination 9
					// means the second leg passes back through the source, so the route is
					// dropped.
					int s = Integer.parseInt(srcToNr);
					int d = Integer.parseInt(dstToNr);
					int v = Integer.parseInt(viaToNr);
					if (s > v && s < d || s > d && s < v) {
						if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " +tline);
						continue;
					}
				}

				// Key from the first letters of both lines plus the station: y1 to b1 via "20"
				// gives "yb20". Lines sharing a first letter, such as g1 and g2, give the same
				// key, so only the first of them is recorded.
				String oneChangeId = fline.substring(0, 1)+ tline.substring(0, 1) + cnst;	
				if (!dupCheck.contains(oneChangeId)) {
					dupCheck.add(oneChangeId);
				} else {
					if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + cnst);		
					continue;
				}

				//Update RouteListDet table and RouteList table with the routes to show real time in results
				counter = counter + 1;
				changes = 0;
				stops = 0;
				sname = Global.sname;
				dname = Global.dname;
				// A source or destination that Global.vialist lists for this line is shown under
				// its via name instead; the loop stops once both ends are found. Global.vialist is
				// filled by lineDetails.
				int cLis = Global.vialist.size();
				int viaFound = 0;
				for (int xl = 0; xl < cLis; xl++) {
					HashMap<String, String> map = Global.vialist.get(xl);
					String strSstn = map.get("stn");
					String strSfline = map.get("line");
					if (strSstn.equals(Global.sstn) && strSfline.equals(fline)) {
						sname = map.get("vianame");
						viaFound++;
					}

					String strDstn = map.get("stn");
					String strTfline = map.get("line");
					if (strDstn.equals(Global.dstn) && strTfline.equals(tline)) {
						dname = map.get("vianame");
						viaFound++;
					}
					if (viaFound == 2) break;
				}

				//Leg from the original source to the interchange station
				if (srcSwitch != 0) {
					updateRouteListDet(Integer.toString(counter), srcSwitchLinnam, srcSwitchSname, srcSwitchDname, srcLineNr, srcSwitchDstnr, srcSwitchLine);
				}

				//Update temp route details table with source through - viastn (direct station)
				updateRouteListDet(Integer.toString(counter), fromLinnam, sname, vianam, srcFromNr, viaFromNr, fline);
				if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "InDir "+ Integer.toString(counter) + "', '" + fromLinnam + "', '" + sname + "', '" + vianam + "', '" + srcFromNr + "', '" + viaFromNr + "', '" + fline);
				// One change between the two main legs, plus one for each interchange leg added.
				changes = changes + 1 + srcSwitch + dstSwitch;

				// The interchange name is looked up for tline only after the first leg has used
				// the plain name, so each leg shows the name that fits its own line.
				cLis = Global.vialist.size();
				for (int xl = 0 ; xl < cLis; xl++) {
					HashMap<String, String> map = Global.vialist.get(xl);
					String strSstn = map.get("stn");
					String strSfline = map.get("line");
					if (strSstn.equals(cnst) && strSfline.equals(tline)) 
					{
						vianam = map.get("vianame");
						break;
					}
				}

				//Update temp route details table with viastn - destination
				updateRouteListDet(Integer.toString(counter), toLinnam, vianam, dname, viaToNr, dstToNr, tline);
				if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "InDir "+ Integer.toString(counter) + "', '" + toLinnam + "', '" + vianam + "', '" + dname + "', '" + viaToNr + "', '" + dstToNr + "', '" + tline);

				//Leg from the interchange station to the original destination
				if (dstSwitch != 0) updateRouteListDet(Integer.toString(counter), dstSwitchLinnam, dstSwitchSname, dstSwitchDname, dstSwitchSstnr, dstLineNr, dstSwitchLine);

				// Sum of the stations ridden on each leg; source 3, interchange 8 on fline and 12
				// on tline, destination 15 and no extra legs give 5 + 3 = 8 stops.
				stops = Math.abs(Integer.parseInt(srcFromNr) - Integer.parseInt(viaFromNr)) + Math.abs(Integer.parseInt(viaToNr) - Integer.parseInt(dstToNr)) + srcSwitchStops + dstSwitchStops;

				updateRouteListHeader(Integer.toString(counter), changes, stops);	
			}
			c.close();
		} else {
			if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "No One Change Connection found");
		}

		//Read connections with Two Changes	
		if (Global.limit > 20 || counter < 20) {
			if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections");
			// Each row pairs a connection from fline onto a middle line with one from that middle
			// line onto tline, giving the two interchanges fconstn and tconstn.
			String sqlTwoChange = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline WHERE ffline = '" + fline + "' AND ttline = '" + tline + "'";

			c = DB.rawQuery(sqlTwoChange, null);
			if (c != null) {
				String fLName = "", vianam1 = "",  viaNr1 = "" , viaNr2 = "" , fncst = "" , srcLinNr = "", dstLinNr = "",  vianam2 = "",viaNr3 = "" , viaNr4="" ;
				while (c.moveToNext()) {							
					fncst = c.getString(c.getColumnIndex("fconstn"));
					String midLine = c.getString(c.getColumnIndex("ftline"));			 
					String tcnst = c.getString(c.getColumnIndex("tconstn"));

					Cursor c3 = DB.rawQuery("SELECT * FROM lines where line = '" + midLine + "'", null);
					if (c3 != null) {
						if (c3.moveToFirst()) {
							fLName = c3.getString(c3.getColumnIndex("name"));
							if (Global.language.equals("hi"))  fLName = c3.getString(c3.getColumnIndex("namehi"));
						}
						c3.close();
					}	
					// Rows whose interchanges touch the source or destination, or coincide, are
					// skipped because one leg would be empty.
					if (fncst.equals(Global.sstn) || fncst.equals(Global.dstn) || tcnst.equals(Global.sstn) || tcnst.equals(Global.dstn) || fncst.equals(tcnst)) {
						if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + fncst + "-" + midLine + "-" + tcnst + "-" + tline);
						continue;
					}

					// One query reads the four stations. viaNr3 and viaNr1 are the first
					// interchange's positions on fline and the middle line, viaNr2 and viaNr4 the
					// second interchange's on the middle line and tline, and srcLinNr and dstLinNr
					// the ends' positions on the middle line, if it serves them.
					Cursor c2 = DB.rawQuery("SELECT * FROM stations where stn = '" + fncst + "' OR stn = '" + tcnst + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'", null);
					if (c2 != null) {
						while (c2.moveToNext()) {						
							String cstn = c2.getString(c2.getColumnIndex("stn"));
							if (cstn.equals(fncst)) {
								vianam1  = c2.getString(c2.getColumnIndex("name"));
								if (Global.language.equals("hi"))  vianam1  = c2.getString(c2.getColumnIndex("namehi"));
								viaNr3 = c2.getString(c2.getColumnIndex(fline));
								viaNr1   = c2.getString(c2.getColumnIndex(midLine));
							}
							if (cstn.equals(tcnst)) {
								vianam2  = c2.getString(c2.getColumnIndex("name"));
								if (Global.language.equals("hi"))  vianam2  = c2.getString(c2.getColumnIndex("namehi"));
								viaNr2   = c2.getString(c2.getColumnIndex(midLine));
								viaNr4 = c2.getString(c2.getColumnIndex(tline));
							}
							if (cstn.equals(Global.sstn)) {
								srcLinNr = c2.getString(c2.getColumnIndex(midLine));
							}
							if (cstn.equals(Global.dstn)) {
								dstLinNr = c2.getString(c2.getColumnIndex(midLine));
							}
						}
						c2.close();
					}

					//For routes not to come backwards
					if (!dstFromNr.equals("")) {
						int s = Integer.parseInt(srcFromNr);
						int d = Integer.parseInt(dstFromNr);
						int v = Integer.parseInt(viaNr3);
						if (d > s && d < v || d > v && d < s) {
							if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + fromLinnam + Global.sname + vianam1 +  srcFromNr + viaNr3 + fline);
							continue;
						}
					}

					if (!srcToNr.equals("")) {
						int s = Integer.parseInt(srcToNr);
						int d = Integer.parseInt(dstToNr);
						int v = Integer.parseInt(viaNr4);
						if (s > v && s < d || s > d && s < v) {
							if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: " + toLinnam + vianam2 + Global.dname + viaNr4 +  dstToNr + tline);
							continue;
						}
					}

					//For same journey via stations
					if (!srcLinNr.equals("")) {
						int s = 0 , v1  = 0 , v2 = 0 ;
						v1 = Integer.parseInt(viaNr1);
						s = Integer.parseInt(srcLinNr);
						v2 = Integer.parseInt(viaNr2);

						if (s > v1 && s < v2 || s > v2 && s < v1) {
							if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: S " + fLName + vianam1 + vianam2 + viaNr1 + viaNr2 + midLine);
							continue;
						}
					}

					// The same test for the destination on the middle line.
					if (!dstLinNr.equals("")) {
						int d = 0 , v1  = 0 , v2 = 0 ;
						v1 = Integer.parseInt(viaNr1);
						d = Integer.parseInt(dstLinNr);
						v2 = Integer.parseInt(viaNr2);

						if (d > v1 && d < v2 || d > v2 && d < v1) {
							if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Skip: D " + fLName + vianam1 + vianam2 + viaNr1 +  viaNr2 + midLine);
							continue;
						}
					}

					// Key from line initials and both interchanges: y1 via "20" on b1 via "40" to
					// r1 gives "y20b40r".
					String twoChangeId = fline.substring(0, 1)+ fncst + midLine.substring(0, 1) + tcnst +  tline.substring(0, 1); 	
					if (!dupCheck.contains(twoChangeId)) {
						dupCheck.add(twoChangeId);
					} else {
						if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + fncst + midLine + tcnst + tline);
						continue;
					}

					//Update RouteListDet table and RouteList table with the routes to show real time in results
					counter = counter + 1;
					changes = 0;
					stops = 0;

					sname = Global.sname;
					dname = Global.dname;
					int cLis = Global.vialist.size();
					int viaFound = 0;
					for (int xl = 0; xl < cLis; xl++) {
						HashMap<String, String> map = Global.vialist.get(xl);
						String strSstn = map.get("stn");
						String strSfline = map.get("line");
						if (strSstn.equals(Global.sstn) && strSfline.equals(fline)) {
							sname = map.get("vianame");
							viaFound++;
						}

						String strDstn = map.get("stn");
						String strTfline = map.get("line");
						if (strDstn.equals(Global.dstn) && strTfline.equals(tline)) {
							dname = map.get("vianame");
							viaFound++;
						}
						if (viaFound == 2) break;
					}

					if (srcSwitch != 0) {
						updateRouteListDet(Integer.toString(counter), srcSwitchLinnam, srcSwitchSname, srcSwitchDname, srcLineNr, srcSwitchDstnr, srcSwitchLine);
					}
					//Update temp route details table with source through - viastn (first leg)
					updateRouteListDet(Integer.toString(counter), fromLinnam, sname, vianam1, srcFromNr, viaNr3, fline);								
					if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "InDir "+ Integer.toString(counter) + "', '" + fromLinnam + "', '" + sname + "', '" + vianam1 + "', '" + srcFromNr + "', '" + viaNr3 + "', '" + fline);

					// Changes become 1 plus interchange legs here and 2 plus interchange legs
					// after the middle leg.
					changes = changes + 1 + srcSwitch + dstSwitch;

					cLis = Global.vialist.size();
					for (int xl = 0 ; xl < cLis; xl++) {
						HashMap<String, String> map = Global.vialist.get(xl);
						String strSstn = map.get("stn");
						String strSfline = map.get("line");
						// As in the one-change case, the first interchange takes its via name for
						// the middle line only after the first leg used the plain name.
						if (strSstn.equals(fncst) && strSfline.equals(midLine)) 
						{
							vianam1 = map.get("vianame");
							break;
						}
					}

					//Update temp route details table with viastn - viastn (second leg)
					updateRouteListDet(Integer.toString(counter), fLName, vianam1, vianam2, viaNr1, viaNr2, midLine);
					if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "InDir "+ Integer.toString(counter) + "', '" + fLName + "', '" + vianam1 + "', '" + vianam2 + "', '" + viaNr1 + "', '" + viaNr2 + "', '" + midLine);

					changes = changes + 1;

					cLis = Global.vialist.size();
					for (int xl = 0; xl < cLis; xl++) {
						HashMap<String, String> map = Global.vialist.get(xl);
						String strSstn = map.get("stn");
						String strSfline = map.get("line");
						if (strSstn.equals(tcnst) && strSfline.equals(tline)) 
						{
							vianam2 = map.get("vianame");
							break;
						}
					}

					//Update temp route details table with viastn - viastn (third leg/dest leg)
					updateRouteListDet(Integer.toString(counter), toLinnam, vianam2, dname, viaNr4, dstToNr, tline);
					if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "InDir "+ Integer.toString(counter) + "', '" + toLinnam + "', '" + vianam2 + "', '" + dname + "', '" + viaNr4 + "', '" + dstToNr + "', '" + tline);

					if (dstSwitch != 0) updateRouteListDet(Integer.toString(counter), dstSwitchLinnam, dstSwitchSname, dstSwitchDname, dstSwitchSstnr, dstLineNr, dstSwitchLine);
					// Sum over the three legs plus any interchange legs; positions 2 to 7, 4 to 12
					// and 3 to 9 give 5 + 8 + 6 = 19 stops.
					stops = Math.abs(Integer.parseInt(srcFromNr) - Integer.parseInt(viaNr3)) + Math.abs(Integer.parseInt(viaNr1) - Integer.parseInt(viaNr2)) + Math.abs(Integer.parseInt(viaNr4) - Integer.parseInt(dstToNr)) + srcSwitchStops + dstSwitchStops;

					updateRouteListHeader(Integer.toString(counter), changes, stops);	
				}
				c.close();
			}
		}
		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "End Indirect Route class");

		// Restores the values saved at the start, undoing any interchange swap.
		Global.sname    = srcSname;
		Global.sstn     = srcSstn;
		fline	    = srcFline;
		Global.dname    = destDname;
		Global.dstn     = destDstn;
		tline		= destTline;	
	}

	/**
	 * Writes one leg row for the given route id, prepends its line to routeLines and adds the line
	 * to Global.routesLines the first time it appears.
	 */
	private void updateRouteListDet(String counter, String linnam, String sname, String dname, String sstnr, String dstnr, String line) {
		String sqlInsRouteListDet = "INSERT INTO routelistdet VALUES ('" + counter + "', '" + linnam + "', '" +sname+ "', '" +dname + "', '" + sstnr + "', '" + dstnr + "', '" + line + "' )"; 
		DB.execSQL(sqlInsRouteListDet);
		routeLines = line + "," + routeLines;
		if (!Global.routesLines.contains(line)) {
			Global.routesLines.add(line); 
		}
	}		

	/**
	 * Writes the header row with the line list gathered from the leg calls and empties it; it must
	 * run once per route, after all that route's legs.
	 */
	private void updateRouteListHeader(String counter, int changes, int stops) {
		String sqlInsRouteList = "INSERT INTO routelist VALUES ('" + counter + "', '" + changes + "', '" +stops + "', '" + routeLines + "' )"; 
		DB.execSQL(sqlInsRouteList);
		routeLines ="";
	}		

	/**
	 * directRoute
	 * To search for the details of the Direct Route and update the Temp Tables
	 */
	private void directRoute() {
		// Records the route along dirline: its positions give the stop count and the changes are
		// always 0.
		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Start Direct Route class");

		//Check if same direct route is already recorded (avoid duplicates)
		if (dupCheck.contains(dirline.substring(0, 1))) { 
			if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);
			return;
		} else {
			dupCheck.add(dirline.substring(0, 1));
		}

		//Read Station numbers of source and destination Station for the Direct Route line
		Cursor c = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		if (c != null) {
			if  (c.moveToFirst()) {
				sstnr = c.getString(c.getColumnIndex(dirline));
			}
			c.close();
		}
		c = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
		if (c != null) {
			if  (c.moveToFirst()) {
				dstnr = c.getString(c.getColumnIndex(dirline));
			}
			c.close();
		}

		//Update RouteListDet table with the routes to show real time in results
		counter = counter + 1;
		//Read Line Name from lines table for String concatenation
		c = DB.rawQuery("SELECT name, namehi FROM lines where line = '" + dirline + "'", null);
		if (c != null) {
			if  (c.moveToFirst()) {
				dirlinnam  = c.getString(c.getColumnIndex("name"));
				if (Global.language.equals("hi"))  dirlinnam  = c.getString(c.getColumnIndex("namehi"));
			}
			c.close();
		}

		sname = Global.sname;
		dname = Global.dname;
		int cLis = Global.vialist.size();
		int viaFound = 0;
		for (int xl = 0; xl < cLis; xl++) {
			HashMap<String, String> map = Global.vialist.get(xl);
			String strSstn = map.get("stn");
			String strSfline = map.get("line");
			if (strSstn.equals(Global.sstn) && strSfline.equals(dirline)) {
				sname = map.get("vianame");
				viaFound++;
			}

			String strDstn = map.get("stn");
			String strTfline = map.get("line");
			if (strDstn.equals(Global.dstn) && strTfline.equals(dirline)) {
				dname = map.get("vianame");
				viaFound++;
			}
			if (viaFound == 2) break;
		}

		updateRouteListDet(Integer.toString(counter), dirlinnam, sname, dname, sstnr, dstnr, dirline);
		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "Dir "+ Integer.toString(counter) + "', '" + dirlinnam + "', '" + sname + "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )"); 
		changes = 0;
		stops = 0;
		// Stops are the distance between the two positions; positions 4 and 11 give 7.
		stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));

		updateRouteListHeader(Integer.toString(counter), changes, stops);	

		if (Global.log == 1) Log.i(this.getClass().getSimpleName(), "End Direct Route class");
	}

	/**
	 * lineDetails
	 * To fetch the Line details of the metro line
	 */
	public void lineDetails(){

		// What is built depends on Global.lineDetailsCallingActivity. "Main" and "RouteList" build
		// the title and station list of Global.line, while "MainSpinnerTouch" or an empty value
		// builds the list of live stations for the pickers. Rows are appended to
		// Global.stnlineslist, which is not emptied here.
		int stc = 0;
		Global.linemap = new HashMap<String, String>();
		if ((Global.lineDetailsCallingActivity.equals("Main")) || (Global.lineDetailsCallingActivity.equals("RouteList"))) {
			// The two joins turn the line's branch end codes into station names for the title.
			String sql = "SELECT a.line AS 'line', a.name AS 'linename', a.namehi AS 'linenamehi', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom', b.name AS 'branfromname', b.namehi AS 'branfromnamehi',  a.branto AS 'branto', c.name AS 'brantoname', c.namehi AS 'brantonamehi' FROM lines AS a " +
					"INNER JOIN stations AS b ON b.stn = a.branfrom " +
					"INNER JOIN stations AS c ON c.stn = a.branto " +
					"WHERE a.line = '" + Global.line + "'"; 
			Cursor cbf = DB.rawQuery(sql, null);
			String linenam="", bfrom="", bto="";
			if (cbf != null) {
				if  (cbf.moveToFirst()) {
					linenam   = cbf.getString(cbf.getColumnIndex("linename"));
					bfrom     = cbf.getString(cbf.getColumnIndex("branfromname"));
					bto      = cbf.getString(cbf.getColumnIndex("brantoname"));
					if (Global.language.equals("hi")) {
						linenam   = cbf.getString(cbf.getColumnIndex("linenamehi"));
						bfrom    = cbf.getString(cbf.getColumnIndex("branfromnamehi"));
						bto  = cbf.getString(cbf.getColumnIndex("brantonamehi"));
					}
				}
				cbf.close();
			}

			// The arrow follows the sort direction, so a descending list shows the branch ends
			// swapped.
			if ((Global.ascdesc.equals("ASC")) || (Global.ascdesc.equals("")))
				Global.linenam = linenam + " " + myContext.getResources().getString(R.string.sRline) + " (" + bfrom + " -> " + bto + ")";
			else 
				Global.linenam = linenam + " " + myContext.getResources().getString(R.string.sRline) + " (" + bto + " -> " + bfrom + ")";

			// Leading blank row before the station rows; a trailing one is added after them.
			Global.linemap.put("name", ""); 
			Global.linemap.put("lat", ""); 
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);								

		}

		//Read through stations line on the selected line
		Global.vialist = new ArrayList<HashMap<String, String>>();
		// Rebuilt on every call, whatever the caller; each entry pairs a station and line with the
		// display name of its via station.
		Cursor cv = DB.rawQuery("SELECT a.stn, a.line, a.viastn, b.name AS 'vianame', b.namehi AS 'vianamehi' FROM viastn AS a JOIN stations AS b ON b.stn = a.viastn", null);
		if (cv != null) {
			while (cv.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("stn", cv.getString(cv.getColumnIndex("stn")));
				map.put("line", cv.getString(cv.getColumnIndex("line")));
				map.put("vianame", cv.getString(cv.getColumnIndex("vianame")));
				if (Global.language.equals("hi")) {
					map.put("vianame", cv.getString(cv.getColumnIndex("vianamehi")));
				}
				Global.vialist.add(map);
			}
			cv.close();
		}

		String query = "SELECT * FROM stations";
		// The line code is used as a column name; stations off the line have an empty value and
		// are left out, and the rest are sorted by position as a number.
		if (Global.lineDetailsCallingActivity.equals("Main")) query = "SELECT * FROM stations where " + Global.line + " <> ''  ORDER BY CAST(" + Global.line + " AS INTEGER) ";
		// Limits the list to positions Global.stnrf to Global.stnrt inclusive, in the order given
		// by Global.ascdesc.
		if (Global.lineDetailsCallingActivity.equals("RouteList")) query = "SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) >= " + Global.stnrf + " AND CAST(" + Global.line + " AS INTEGER) <= " + Global.stnrt + " ORDER BY CAST(" + Global.line + " AS INTEGER) " + Global.ascdesc;

		if ((Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) || (Global.lineDetailsCallingActivity.equals("")))  {
			if (Global.language.equals("hi"))
				query = "SELECT * FROM stations where live = 'Y' order by namehi";
			else
				query = "SELECT * FROM stations where live = 'Y' order by name";
			// The picker list is rebuilt with the placeholder "select" as its first entry.
			Global.stations.clear();
			Global.stations.add("select");
		}

		Cursor c = DB.rawQuery(query, null);
		if (c != null) {
			while (c.moveToNext()) {
				Global.linemap = new HashMap<String, String>();

				String tbname = c.getString(c.getColumnIndex("name"));
				if (Global.language.equals("hi"))  tbname = c.getString(c.getColumnIndex("namehi"));
				String tbStn  = c.getString(c.getColumnIndex("stn"));

				// On a line view, stations that vialist pairs with that line are skipped.
				boolean tbStnHide = false;  //Hide stations that are only via stations on the selected line
				if ((Global.lineDetailsCallingActivity.equals("Main")) || (Global.lineDetailsCallingActivity.equals("RouteList"))) {
					stc = Global.vialist.size();
					for (int xl = 0; xl < stc; xl++) {
						HashMap<String, String> map = Global.vialist.get(xl);

						String strStn = map.get("stn");
						String strLine = map.get("line");
						if (strStn.equals(tbStn) && strLine.equals(Global.line)) { 
							tbStnHide = true;
							break;
						}
					}			
					if (tbStnHide) continue;						
				}
				Global.linemap.put("stn", tbStn);
				Global.linemap.put("name",tbname);

				int linCnt = Global.linesAll.size();
				String lChar = "" , lChar2 = "" , live = "";
				List<String> lCharSet = new ArrayList<String>();
				// Collects the first letters of the lines serving the station; live becomes "Y"
				// when at least one serving line is not excluded.
				for (int i = 0 ; i < linCnt ; i++) {
					lChar = Global.linesAll.get(i);
					String lineStnNo = c.getString(c.getColumnIndex(lChar));
					if (!(lineStnNo.equals(""))) {
						lChar2 = lChar.substring(0,1);
						lCharSet.add(lChar2);
						if (!(Global.linesExcluded).contains(lChar))
							live = "Y";
					}
				}
				// One column per letter holds the padded short name when a line with that letter
				// serves the station, otherwise empty; letters not tested here get no column.
				if (lCharSet.contains("r")) Global.linemap.put("R", " " + Global.shortnameMap.get("r") + " "); else Global.linemap.put("R", ""); 
				if (lCharSet.contains("y")) Global.linemap.put("Y", " " + Global.shortnameMap.get("y") + " "); else Global.linemap.put("Y", ""); 
				if (lCharSet.contains("b")) Global.linemap.put("B", " " + Global.shortnameMap.get("b") + " "); else Global.linemap.put("B", ""); 
				if (lCharSet.contains("g")) Global.linemap.put("G", " " + Global.shortnameMap.get("g") + " "); else Global.linemap.put("G", ""); 
				if (lCharSet.contains("v")) Global.linemap.put("V", " " + Global.shortnameMap.get("v") + " "); else Global.linemap.put("V", ""); 
				if (lCharSet.contains("o")) Global.linemap.put("O", " " + Global.shortnameMap.get("o") + " "); else Global.linemap.put("O", ""); 
				if (lCharSet.contains("p")) Global.linemap.put("P", " " + Global.shortnameMap.get("p") + " "); else Global.linemap.put("P", ""); 
				if (lCharSet.contains("m")) Global.linemap.put("M", " " + Global.shortnameMap.get("m") + " "); else Global.linemap.put("M", ""); 
				if (lCharSet.contains("i")) Global.linemap.put("I", " " + Global.shortnameMap.get("i") + " "); else Global.linemap.put("I", ""); 
				if (lCharSet.contains("e")) Global.linemap.put("E", " " + Global.shortnameMap.get("e") + " "); else Global.linemap.put("E", ""); 
				if (lCharSet.contains("n")) Global.linemap.put("N", " " + Global.shortnameMap.get("n") + " "); else Global.linemap.put("N", ""); 

				Global.linemap.put("lat", c.getString(c.getColumnIndex("latitude")));
				Global.linemap.put("lon", c.getString(c.getColumnIndex("longitude")));
				Global.linemap.put("xcoord", c.getString(c.getColumnIndex("x")));
				Global.linemap.put("ycoord", c.getString(c.getColumnIndex("y")));
				Global.linemap.put("live", c.getString(c.getColumnIndex("live")));
				// The line views add every station not skipped, while the picker mode adds only
				// stations with a non-excluded line, using the computed flag, not the live column.
				if ((Global.lineDetailsCallingActivity.equals("RouteList")) || (Global.lineDetailsCallingActivity.equals("Main")))
					Global.stnlineslist.add(Global.linemap);								
				if ((Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) || (Global.lineDetailsCallingActivity.equals(""))) {
					if (live.equals("Y")) {
						Global.stnlineslist.add(Global.linemap);								
						Global.stations.add(tbname);
					}
				}	
			}
			//Last Hashmap blank
			Global.linemap = new HashMap<String, String>();
			Global.linemap.put("name", ""); 
			Global.linemap.put("lat", ""); 
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);								

			c.close();
		}	
	}

	/**
	 * searchStationNearby
	 * To find the station nearest to the last known location
	 */
	public void searchStationNearby() {

		// Ranks stations by the sum of the absolute latitude and longitude differences from the
		// last known position; offsets of 0.01 and 0.02 give 0.03. The table must not already
		// exist on this connection.
		DB.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum)");
		Cursor cStn = DB.rawQuery("SELECT * FROM stations where live = 'Y'", null);
		String stn = "";
		double diff = 0;
		if (cStn != null) {
			if  (cStn.moveToFirst()) {
				do {
					stn = cStn.getString(cStn.getColumnIndex("name"));
					if (Global.language.equals("hi"))  stn   = cStn.getString(cStn.getColumnIndex("namehi"));


					// Only names in the current picker list are ranked, so stations served only by
					// excluded lines are left out.
					if  (Global.stations.contains(stn)) {
						diff = Math.abs(cStn.getDouble(cStn.getColumnIndex("latitude")) - Global.lastKnownLat) + Math.abs(cStn.getDouble(cStn.getColumnIndex("longitude")) - Global.lastKnownLon);
						// diffsum is bound as a number, so the ORDER BY below sorts by value.
						DB.execSQL("INSERT into nearstation(name,diffsum) VALUES(?,?)", new Object[] { stn, diff });
					}						
				}
				while (cStn.moveToNext());
			}
			cStn.close();					
		}			
		// Ascending order puts the smallest sum first; with no rows the previous nearby station
		// stays.
		Cursor cNearStns = DB.rawQuery("SELECT * FROM nearstation ORDER by diffsum", null);
		if (cNearStns != null) {
			if  (cNearStns.moveToFirst()) {
				Global.nearbystation	= cNearStns.getString(cNearStns.getColumnIndex("name"));	
			}
			cNearStns.close();
		}	

	}

	/**
	 * createEmptyRoutetables
	 * To create the temp tables for storing the routes list details and update them with the routes details
	 */
	public void createEmptyRoutetables(){

		// Must run before searchRoutes, whose route methods insert into these tables. The columns
		// are untyped, which is why searchRoutes casts them when sorting.
		DB.execSQL("CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)");
		DB.execSQL("CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)");
	}

	/**
	 * saveUserSettings
	 * To update the user settings within the database
	 */
	public void saveUserSettings(){

		// Settings are stored as ids 10 to 14; INSERT OR REPLACE on the primary key overwrites the
		// earlier value of each id.
		DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)"); 
		String sqlUsers = "INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')"; 
		DB.execSQL(sqlUsers);
		sqlUsers = "INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')"; 
		DB.execSQL(sqlUsers);
		sqlUsers = "INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')"; 
		DB.execSQL(sqlUsers);
		sqlUsers = "INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')"; 
		DB.execSQL(sqlUsers);
		sqlUsers = "INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')"; 
		DB.execSQL(sqlUsers);

	}

	/**
	 * getUserSettings
	 * To fetch the user settings from the database to pre populate in the view
	 */
	public void getUserSettings(){

		// The table is created on first use so the select works on a new database. An id with no
		// row leaves its Global value unchanged.
		DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)"); 
		Cursor cSettings = DB.rawQuery("SELECT * FROM userparams", null);
		if (cSettings != null) {
			if  (cSettings.moveToFirst()) {
				do {
					if (cSettings.getInt(cSettings.getColumnIndex("_id")) == 10) Global.toggleVibration = cSettings.getString(cSettings.getColumnIndex("value")); 
					if (cSettings.getInt(cSettings.getColumnIndex("_id")) == 11) Global.toggleToast = cSettings.getString(cSettings.getColumnIndex("value"));
					if (cSettings.getInt(cSettings.getColumnIndex("_id")) == 12) Global.langset = cSettings.getString(cSettings.getColumnIndex("value"));
					if (cSettings.getInt(cSettings.getColumnIndex("_id")) == 13) {
						String strTooltip = cSettings.getString(cSettings.getColumnIndex("value"));
						// An empty stored tooltip value is skipped rather than parsed.
						if (strTooltip != null && !strTooltip.equals("")) Global.tooltip = Integer.parseInt(strTooltip);	
					}
					if (cSettings.getInt(cSettings.getColumnIndex("_id")) == 14) Global.toggleEnhStationSearch = cSettings.getString(cSettings.getColumnIndex("value"));

				} 
				while (cSettings.moveToNext());	
			}
			cSettings.close();
		}
	}

	/**
	 * fetchLines
	 * To fetch the details and return the details of all the available lines in the app
	 */
	public ArrayList<HashMap<String, String>> fetchLines() {

		// One entry per first letter of a line code, upper-cased with a fixed locale; g1 and g2
		// give one "G" entry named after the first of them read.
		ArrayList<HashMap<String, String>> mAllLinesList = new ArrayList<HashMap<String, String>>();

		List<String> mAllLinesLoop = new ArrayList<String>();
		String line="", linam="" , lin="";
		String strSql = "SELECT * from lines";
		Cursor c = DB.rawQuery(strSql, null);

		if (c != null) {
			while (c.moveToNext()) {
				line   = c.getString(c.getColumnIndex("line"));
				linam  = c.getString(c.getColumnIndex("name"));
				if (Global.language.equals("hi"))  linam  = c.getString(c.getColumnIndex("namehi"));

				lin = line.substring(0,1);
				if (mAllLinesLoop.contains(lin)) continue;

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("lincode", lin.toUpperCase(Locale.UK));
				map.put("name", linam);
				mAllLinesList.add(map);
				mAllLinesLoop.add(lin);
			}
			c.close();	
		}	
		return mAllLinesList;

	}

	/**
	 * fetchLineInclusion
	 * To fetch the details and return the details of all the lines in the app along with the line inclusion options
	 */
	public void fetchLineInclusion() {

		// Builds the list shown in the inclusion settings and fills the line tables used
		// elsewhere: Global.linesAll gets every line code appended, shortnameMap maps each first
		// letter to a short name, with later rows of the same letter winning, and linesExcluded
		// follows each line's include flag.
		ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();

		String strSql = "SELECT a.line AS 'line', a.name AS 'linename', a.namehi AS 'linenamehi', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom', b.name AS 'branfromname', b.namehi AS 'branfromnamehi', a.branto AS 'branto', c.name AS 'brantoname', c.namehi AS 'brantonamehi', a.include AS 'include' FROM lines AS a " +
				"INNER JOIN stations AS b ON b.stn = a.branfrom " +
				"INNER JOIN stations AS c ON c.stn = a.branto"; 
		Cursor c = DB.rawQuery(strSql, null);

		if (c != null) {
			while (c.moveToNext()) {
				String line   = c.getString(c.getColumnIndex("line"));
				String linam  = c.getString(c.getColumnIndex("linename"));
				String bfrom  = c.getString(c.getColumnIndex("branfromname"));
				String bto    = c.getString(c.getColumnIndex("brantoname"));
				String incl   = c.getString(c.getColumnIndex("include"));
				String lineshortname   = c.getString(c.getColumnIndex("lineshortname"));
				if (Global.language.equals("hi")) {
					linam   = c.getString(c.getColumnIndex("linenamehi"));
					bfrom  = c.getString(c.getColumnIndex("branfromnamehi"));
					bto    = c.getString(c.getColumnIndex("brantonamehi"));
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("line", line);
				map.put("linename", linam);
				map.put("branch", bfrom + " -> " + bto);
				map.put("include", incl);
				// Starts empty; updateLineInclusion writes back only entries whose value is "Y".
				map.put("changed", "");
				lineinclusion.add(map);
				Global.linesAll.add(line);

				Global.shortnameMap.put(line.substring(0,1), lineshortname);
				// "OFF" adds the line to the exclusions and "ON" removes it; any other value
				// leaves the exclusions as they are.
				if (incl.equals("OFF") && !Global.linesExcluded.contains(line))
					Global.linesExcluded.add(line);
				if (incl.equals("ON") && Global.linesExcluded.contains(line))
					Global.linesExcluded.remove(line);
			}
			c.close();	
		}	
		Global.lineinclusion = lineinclusion;
	}


	/**
	 * updateLineInclusion
	 * To save the user amended Line inclusion settings in the lines table
	 */
	public void updateLineInclusion() {

		// A null or empty list writes nothing.
		if (!(Global.lineinclusion == null || Global.lineinclusion.size()<=0)) {
			String line, incl, changed;
			int linCnt = Global.lineinclusion.size();
			for (int x = 0; x < linCnt; x++) {
				HashMap<String, String> map = Global.lineinclusion.get(x);
				changed = map.get("changed");
				// Only changed entries are written, and the flag is then reset so a second save
				// does not write them again.
				if (changed.equals("Y")){
					line = map.get("line");
					incl = map.get("include");
					DB.execSQL("UPDATE lines SET include = '" + incl + "' WHERE line = '" + line + "'");
					map.put("changed", "");
				} 
			}
		}

	}


}
