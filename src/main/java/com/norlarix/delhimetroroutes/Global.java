/*
 * Holds process-wide static state that the activities read and write directly instead of passing
 * it in intents. The values last as long as the process. Several lists are changed in place by one
 * screen and read by another, so replacing a list object instead of editing it changes what every
 * other screen sees.
 */
package com.norlarix.delhimetroroutes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {

    static String ignoreSunset;
    public static double lastKnownLat = 0.0;
    public static double lastKnownLon = 0.0;
    public static HashMap<String, String> linemap;
    static String sname = "";
    static String sstn = "";
    static List<String> sline = new ArrayList<String>();
    static String slat = "";
    static String slon = "";
    static String szone = "";
    static String sx = "";
    static String sy = "";
    static String spinner = "";
    static String dname = "";
    static String dstn = "";
    public static int sspinnerpos = 0;
    public static int dspinnerpos = 0;
    static List<String> dline = new ArrayList<String>();
    static String dlat = "";
    static String dlon = "";
    static String dzone = "";
    static String dx = "";
    static String dy = "";
    static String line = "  ";
    static String linenam ="";
    static String lineDetailsCallingActivity = "";
    static String stnrf = "";
    static String stnrt = "";
    static String ascdesc = "";
    static String stnrfnam = "";
    static String stnrtnam = "";
    public static String nearbystation = "";
    public static String counter = "";
    public static String sortByStops = "N";
    public static String sortByChanges = "Y";
    public static ArrayList<String> stations = new ArrayList<String>();
    /**
     * Holds the row maps shown by LineDetails; FilterLines clears it when the line exclusions
     * change.
     */
    public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
    public static int limit = 99;
    public static int log = 0;
    static String webservice = "";
    public static String toggleVibration = "OFF";
    public static String toggleToast = "ON";
    public static String toggleEnhStationSearch = "E";
    static HashMap<String, String> stationMap = new HashMap<String, String>();
    static String station = "";
    static ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();
    static ArrayList<HashMap<String, String>> vialist = new ArrayList<HashMap<String, String>>();
    /**
     * Each row has the keys "line", "linename", "branch", "include" and "changed"; FilterLines
     * edits these rows and InPlaceFilterLines copies from them.
     */
    static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the line codes whose "include" is OFF in lineinclusion; the filter screens add and
     * remove codes so that none appears twice.
     */
    static List<String> linesExcluded = new ArrayList<String>();
    static List<String> linesAll = new ArrayList<String>();
    static HashMap<String, String> shortnameMap = new HashMap<String, String>();
    /**
     * Stays empty until the filter hint toast has been shown once, then holds "done".
     */
    static String toastFilterOnce = "";
    static String SpAdapterCallingActivity = "";
    static String FilterLineCallingActivity = "";
    static List<String> routesLines = new ArrayList<String>();
    static List<String> routesLinesExcl = new ArrayList<String>();
    /**
     * A per-route copy that InPlaceFilterLines builds from the lineinclusion rows whose line is in
     * routesLines; editing it never changes lineinclusion.
     */
    static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();
    static String tmpsx = "";
    static String tmpsy = "";
    static String tmpdx = "";
    static String tmpdy = "";
    static String language = "en";
    static String langset = "Default";
    public static int tooltip = 1;
    public static int maxtips = 18;
}
