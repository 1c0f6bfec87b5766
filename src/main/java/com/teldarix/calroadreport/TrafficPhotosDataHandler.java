/*
 * Builds two fixed lists of titled map points, each carrying a web address, and keeps a separate
 * list of chosen point names that can be saved and reloaded. The constructor fills both public
 * OverlayItem lists by passing decimal degrees through getPoint, storing the place name as the
 * item title and the address as the item snippet. addPhoto, removePhoto, the save and restore
 * methods and getMyPhotosList all share the one chosen-name list, and getURLFromName turns a
 * chosen name back into an address by searching the two point lists. Saving writes the names as
 * one comma-separated string to the Util store, and to SharedPreferences only when Util reports
 * failure. Restoring reads the SharedPreferences copy first and falls back to Util only when that
 * copy is empty.
 */
package com.teldarix.calroadreport;

import android.content.SharedPreferences;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in instance fields. Each new instance therefore rebuilds both point lists in its
 * constructor and starts with an empty chosen-name list until restoreMyPhotosList or addPhoto
 * fills it. None of the methods synchronize, so callers that share one instance across threads
 * must coordinate access to the lists themselves.
 */
public class TrafficPhotosDataHandler {
	
	/**
	 * Filled only by addPoint, in the order of the constructor's calls. The title holds the place
	 * name and the snippet holds the address, and getURLFromName relies on that pairing. The list
	 * is public and mutable, so any caller that adds, removes or reorders items changes what
	 * getURLFromName returns for a name.
	 */
	public ArrayList<OverlayItem> photoPoints = new ArrayList<OverlayItem>();
	/**
	 * Filled only by addTravelPoint, with the same title and snippet pairing as photoPoints.
	 * getURLFromName searches this list only after photoPoints has no match, so an entry here is
	 * returned only for a name that photoPoints lacks.
	 */
	public ArrayList<OverlayItem> travelPoints = new ArrayList<OverlayItem>();
	public boolean followOn = true;
	public int zoomLevel = 8;
	/**
	 * Assigned in the constructor to the microdegree form of 38.5816667, -121.4933333, which is
	 * (38581666, -121493333). The field is public, so a caller may replace it; this class does not
	 * read it again after that assignment.
	 */
	public GeoPoint centerPoint;
	/**
	 * Holds the chosen point names in the order they were first added. addPhoto keeps it free of
	 * duplicates, and restoreMyPhotosList clears it before refilling it. The capacity of 2 only
	 * sizes the first backing array; the list grows as needed. getMyPhotosList hands out this same
	 * object rather than a copy.
	 */
	protected List<String> myPhotos = new ArrayList<String>(2);
	protected List<String> travelPhotos;
	
	/**
	 * A plain holder for one point's latitude, longitude, title and address, with public mutable
	 * fields. Because the class is not static, creating one needs an enclosing handler instance,
	 * written as handler.new TrafficPhotoPoint(...). The constructor overwrites all four field
	 * defaults.
	 */
	public class TrafficPhotoPoint
	{
		public double latitude = 0;
		public double longitude= 0;
		public String title = "";
		public String url = "";

		/**
		 * The arguments are stored exactly as given, with no range or null check. A null title or
		 * address therefore replaces the empty-string default with null.
		 */
		public TrafficPhotoPoint(double LAT, double LON, String T, String URL)
		{
			latitude = LAT;
			longitude = LON;
			title = T;
			url = URL;
		}
	}

	/**
	 * Appends one item to photoPoints, converting the degrees through getPoint. The address is
	 * passed in the snippet position, which is where getURLFromName reads it back with getSnippet.
	 * Calls append and never replace, so the constructor's call order is the list order, and a
	 * repeated title yields two separate items.
	 */
	private void addPoint(double LAT, double LON, String T, String URL)
	{
		photoPoints.add(new OverlayItem(getPoint(LAT,LON), T, URL));
	}
	/**
	 * Works the same way as addPoint but appends to travelPoints. This keeps the two catalogues
	 * apart, so getURLFromName can search photoPoints first and travelPoints second.
	 */
	private void addTravelPoint(double LAT, double LON, String T, String URL)
	{
		travelPoints.add(new OverlayItem(getPoint(LAT,LON), T, URL));
	}

	// Converts degrees to the microdegrees used by GeoPoint
	private GeoPoint getPoint(double lat, double lon) {
		// The int cast truncates toward zero instead of rounding. For the center point, 38.5816667
		// gives 38581666.7 and becomes 38581666, while -121.4933333 gives -121493333.3 and becomes
		// -121493333. Negative longitudes therefore move toward zero and positive latitudes move
		// down. If the double product lands a hair below a whole number, the result can lose one
		// microdegree. Any longitude within ±180 gives at most 180,000,000, which fits easily in
		// an int.
		return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0)));
	}

	/**
	 * Sets the center point first, then appends every camera entry to photoPoints, then every
	 * entry to travelPoints, all in source order. Nothing here reads a file or the network;
	 * addresses are stored only as text. Every new instance repeats this whole build. The
	 * chosen-name list stays empty until a restore or addPhoto call fills it.
	 */
	public TrafficPhotosDataHandler()
	{
		// Goes through the same truncating conversion as the list entries, giving
		// GeoPoint(38581666, -121493333) rather than a rounded value.
		centerPoint = getPoint(38.5816667, -121.4933333);

		// This first entry's snippet ends in .jpg, while most later entries end in .htm. The class
		// treats every snippet as opaque text, so getURLFromName returns whichever form the
		// matching entry holds.
		addPoint(38.775599,-121.265845,"Hwy 65 @ Galleria", "http://traffic.roseville.ca.us:90/video/144/1/index.jpg");
		addPoint(38.776877,-121.264372,"Hwy 65 @ Pleasant Grove Blvd", "http://www.dot.ca.gov/research/its/cctv/d03/PleasantGrv_65.htm");
		addPoint(39.122956,-121.574550,"Hwy 70 S/O Feather River Blvd","http://www.dot.ca.gov/research/its/cctv/d03/Feather_70.htm");

		// Each line is a separate append. The blank lines between groups only space the source out
		// and do not split the list, so every one of these items lands in photoPoints in one
		// continuous sequence.
		addPoint(38.786372,-121.224990,"I-80 @ Rocklin", "http://www.dot.ca.gov/research/its/cctv/d03/Rocklin_80.htm");
		addPoint(38.744886,-121.270208,"I-80 @ Douglas Blvd","http://www.dot.ca.gov/research/its/cctv/d03/Douglas_80.htm");
		addPoint(39.018522,-120.982651,"I-80 @ Applegate Rd","http://www.dot.ca.gov/research/its/cctv/d03/Applegate_80.htm");
		addPoint(39.097234,-120.949434,"I-80 @ SR-174","http://www.dot.ca.gov/research/its/cctv/d03/Colfax_80.htm");
		// Titles are matched by getURLFromName with exact, case-sensitive equality. A saved name
		// must reproduce a title character for character, such as "I-80 @ Gold Run", spaces and
		// punctuation included, or the lookup yields "".
		addPoint(39.188636,-120.832965,"I-80 @ Gold Run", "http://www.dot.ca.gov/research/its/cctv/d03/Dutch_Flat_80.htm");

		addPoint(39.209356,-120.786402,"I-80 @ Crystal Springs Rd","http://www.dot.ca.gov/research/its/cctv/d03/Crystal_Springs_80.htm");
		addPoint(39.269251,-120.720527,"I-80 @ Whitmore Grade", "http://www.dot.ca.gov/research/its/cctv/d03/Whitmore_Grade_80.htm");
		addPoint(39.313857,-120.449388,"I-80 E/B @ Kingvale","http://www.dot.ca.gov/research/its/cctv/d03/Kingvale_eb_80.htm");

		addPoint(39.315717,-120.438917,"I-80 W/B @ Kingvale","http://www.dot.ca.gov/research/its/cctv/d03/Kingvale_wb_80.htm");
		addPoint(39.325876,-120.391023,"I-80 E/B @ Soda Springs","http://www.dot.ca.gov/research/its/cctv/d03/Soda_Springs_EB_80.htm");
		addPoint(39.327735,-120.388834,"I-80 W/B @ Soda Springs","http://www.dot.ca.gov/research/its/cctv/d03/Soda_Springs_WB_80.htm");
		addPoint(39.323813,-120.219530,"I-80 @ Truckee Inspection Station","http://www.dot.ca.gov/research/its/cctv/d03/Ag_Sta_80.htm");
		addPoint(39.323115,-120.207728,"I-80 @ Hwy 89","http://www.dot.ca.gov/research/its/cctv/d03/Jct89_80.htm");

		addPoint(39.287119,-120.103873,"Hwy 267 @ Northstar Drive","http://www.dot.ca.gov/research/its/cctv/d03/Northstar_267.htm");
		addPoint(39.362393,-120.128732,"Truckee Scales","http://www.dot.ca.gov/research/its/cctv/d03/Truckee_Scales_80.htm");
		addPoint(39.395433,-120.024533,"I-80 @ Floriston","http://www.dot.ca.gov/research/its/cctv/d03/Floriston_80.htm");
		addPoint(38.735359,-121.279120,"I-80 E/O Cirby Way","http://www.dot.ca.gov/research/its/cctv/d03/Darling_80.htm");
		addPoint(38.724914,-121.290278,"I-80 @ Riverside Ave","http://www.dot.ca.gov/research/its/cctv/d03/Riverside_80.htm");
		addPoint(38.680160,-121.339495,"I-80 W/O Greenback Ln","http://www.dot.ca.gov/research/its/cctv/d03/Foothill_80.htm");
		addPoint(38.653957,-121.368034,"I-80 E/O The Split","http://www.dot.ca.gov/research/its/cctv/d03/Split_80.htm");
		addPoint(38.645611,-121.382797,"I-80 @ Watt Ave","http://www.dot.ca.gov/research/its/cctv/d03/Watt_80.htm");
		addPoint(38.633808,-121.500406,"I-80 @ Truxel Rd","http://www.dot.ca.gov/research/its/cctv/d03/Truxel_80.htm");
		addPoint(38.625226,-121.517229,"I-80 @ San Juan Rd","http://www.dot.ca.gov/research/its/cctv/d03/SanJuan_I5.htm");
		addPoint(38.573612,-121.582310,"I-80 @ West Capital Ave","http://www.dot.ca.gov/research/its/cctv/d03/W_Capitol_80.htm");
		addPoint(38.563643,-121.637564,"I-80 @ Chiles","http://www.dot.ca.gov/research/its/cctv/d03/Chiles_80.htm");
		addPoint(39.204679,-120.199467,"Hwy 89 @ Squaw", "http://www.dot.ca.gov/research/its/cctv/d03/Squaw_89.htm");
		addPoint(39.165415,-120.177562,"Hwy 89 @ Rampart","http://www.dot.ca.gov/research/its/cctv/d03/Rampart_89.htm");
		addPoint(39.167844,-120.145204,"Hwy 89 @ SR 28", "http://www.dot.ca.gov/research/its/cctv/d03/Jct28_89.htm");
		addPoint(38.913504,-120.004533,"Hwy 89 @ hwy 50", "http://www.dot.ca.gov/research/its/cctv/d03/Jct89_50.htm");
		addPoint(38.948573,-119.957492,"Hwy 50 @ Skirun", "http://www.dot.ca.gov/research/its/cctv/d03/Ski_Run_50.htm");
		addPoint(38.851246,-120.022230,"Hwy 89 @ Luthar Pass","http://www.dot.ca.gov/research/its/cctv/d03/Meyers_50.htm");
		addPoint(38.728252,-120.805585,"Hwy 50 @ Spring ST", "http://www.dot.ca.gov/research/its/cctv/d03/Spring_50.htm");
		addPoint(38.631039,-121.217237,"Hwy 50 @ Hazel", "http://www.dot.ca.gov/research/its/cctv/d03/Hazel_50.htm");
		addPoint(38.609111,-121.270452,"Hwy 50 @ Sunrise", "http://www.dot.ca.gov/research/its/cctv/d03/Sunrise_50.htm");
		addPoint(38.566173,-121.336370,"Hwy 50 @ bradshaw", "http://www.dot.ca.gov/research/its/cctv/d03/Bradshaw_50.htm");
		addPoint(38.560939,-121.359630,"Hwy 50 @ La Riv","http://www.dot.ca.gov/research/its/cctv/d03/Mayhew_50.htm");
		addPoint(38.553780,-121.409318,"Hwy 50 @ Howe", "http://www.dot.ca.gov/research/its/cctv/d03/Howe_50.htm");
		addPoint(38.550693,-121.427858,"Hwy 50 @ 65th", "http://www.dot.ca.gov/research/its/cctv/d03/65th_50.htm");

		addPoint(38.558982,-121.475794,"Hwy 50 @ 28th St - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/28th_50.htm");
		addPoint(38.561868,-121.486351,"Hwy 50 @ 20th St - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/20th_50.htm");
		addPoint(38.567606,-121.50768,"Hwy 50 @ W and 4th St - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/4th_50.htm");

		addPoint(38.556801,-121.444595,"Hwy 50 @ 51st St", "http://www.dot.ca.gov/research/its/cctv/d03/51st_50.htm");
		addPoint(38.560526,-121.458070,"Hwy 50 @ 39th", "http://www.dot.ca.gov/research/its/cctv/d03/39th_50.htm");
		addPoint(38.577246,-121.525025,"Hwy 50 @ Jefferson", "http://www.dot.ca.gov/research/its/cctv/d03/Jefferson_50.htm");
		addPoint(38.576105,-121.530604,"Hwy 50 @ Harbor", "http://www.dot.ca.gov/research/its/cctv/d03/Harbor_50.htm");

		// The order of appends sets the search priority: getURLFromName walks photoPoints from
		// index 0 and stops at the first title match. Moving an entry earlier in this sequence
		// makes it win over any later entry with the same title.
		addPoint(39.012668,-122.603917,"Hwy 20 E/O SR-53", "http://www.dot.ca.gov/research/its/cctv/d01/l20p32.htm");
		addPoint(39.013135,-122.632070,"Hwy 20 W/O SR-53", "http://www.dot.ca.gov/research/its/cctv/d01/l20p30.htm");

		addPoint(38.980449,-122.612844,"Hwy 53 S/O SR-20", "http://www.dot.ca.gov/research/its/cctv/d01/l53p5.htm");

		addPoint(39.168154,-122.931619,"Hwy 20 W/O SR-29", "http://www.dot.ca.gov/research/its/cctv/d01/l20p8.htm");
		addPoint(39.237980,-123.168118,"Hwy 20 E/O 101", "http://www.dot.ca.gov/research/its/cctv/d01/m20p36.htm");

		addPoint(39.171854,-123.212337,"Hwy 101 @ State St", "http://www.dot.ca.gov/research/its/cctv/d01/m101p25.htm");
		addPoint(39.224629,-123.207382,"Hwy 101 S/O Hwy 20", "http://www.dot.ca.gov/research/its/cctv/d01/m101p29.htm");
		addPoint(39.251906,-123.211977,"Hwy 101 N/O Hwy 20", "http://www.dot.ca.gov/research/its/cctv/d01/m101p31.htm");
		addPoint(39.328565,-123.302228,"Hwy 101 S/O Ridgewood Summit", "http://www.dot.ca.gov/research/its/cctv/d01/m101p38.htm");
		addPoint(39.335132,-123.304778,"Hwy 101 N/O Ridgewood Summit", "http://www.dot.ca.gov/research/its/cctv/d01/m101p39.htm");
		addPoint(39.405914,-123.369280,"Hwy 20 W/O HWY 101", "http://www.dot.ca.gov/research/its/cctv/d01/m20p21.htm");
		addPoint(39.433419,-123.358018,"Hwy 101 N/O Willits", "http://www.dot.ca.gov/research/its/cctv/d01/m101p49.htm");
		addPoint(39.420434,-123.807778,"Hwy 20 @ Hwy 1", "http://www.dot.ca.gov/research/its/cctv/d01/m20p1.htm");

		addPoint(39.549566,-123.762796,"Hwy 1 @ Ten Mile River Bridge", "http://www.dot.ca.gov/research/its/cctv/d01/m1p70n.htm");

		addPoint(39.927289,-123.760736,"Hwy 101 N/O Confusion Hill", "http://www.dot.ca.gov/research/its/cctv/d01/m101p101.htm");
		addPoint(39.939366,-123.776572,"Hwy 101 S/O Hwy 271", "http://www.dot.ca.gov/research/its/cctv/d01/m101p105.htm");

		addPoint(40.524585,-124.149814,"Hwy 101 S/O Hwy 36", "http://www.dot.ca.gov/research/its/cctv/d01/h101p56.htm");
		addPoint(40.563066,-124.147840,"Hwy 101 N/O Hwy 36", "http://www.dot.ca.gov/research/its/cctv/d01/h101p59.htm");

		addPoint(40.744601,-124.198558,"Hwy 101 @ Spruce Point", "http://www.dot.ca.gov/research/its/cctv/d01/h101p70.htm");

		addPoint(40.791562,-124.177741,"Hwy 101 @ Wabash", "http://www.dot.ca.gov/research/its/cctv/d01/h101p77.htm");

		addPoint(40.803972,-124.153579,"Hwy 101 @ R Street", "http://www.dot.ca.gov/research/its/cctv/d01/h101p80n.htm");

		addPoint(40.889190,-124.079465,"Hwy 101 S/O Hwy 299", "http://www.dot.ca.gov/research/its/cctv/d01/h101p87.htm");
		addPoint(40.913193,-124.091266,"Hwy 101 N/O Hwy 299", "http://www.dot.ca.gov/research/its/cctv/d01/h101p89.htm");

		addPoint(41.700483,-124.121268,"Hwy 101 S/O Cushing Creek", "http://www.dot.ca.gov/research/its/cctv/d01/d101p21.htm");
		addPoint(41.719645,-124.137669,"Hwy 101 N/O Cusing Creek", "http://www.dot.ca.gov/research/its/cctv/d01/d101p22.htm");

		addPoint(41.780091,-124.179547,"Hwy 101 S/O Hwy 199", "http://www.dot.ca.gov/research/its/cctv/d01/d101p28.htm");

		addPoint(41.902168,-124.136767,"Hwy 101 N/O Hwy 197", "http://www.dot.ca.gov/research/its/cctv/d01/d101p37.htm");
		addPoint(41.994731,-123.720489,"Hwy 199 S/O Oregon State Line", "http://www.dot.ca.gov/research/its/cctv/d01/d199p36.htm");
		addPoint(40.897574,-123.768382,"Hwy 299 @ Berry Summit", "http://www.dot.ca.gov/research/its/cctv/d01/h299p29.htm");

		addPoint(40.739106,-122.990749,"Hwy 299 @ Oregon Mountain Summit", "http://www.dot.ca.gov/research/its/cctv/d02/oregonmt.htm");
		addPoint(40.654291,-122.760730,"Hwy 299 @ Buckhorn", "http://www.dot.ca.gov/research/its/cctv/d02/buckhorn.htm");

		addPoint(40.583798,-122.426934,"Hwy 299 @ Eureka Way", "http://www.dot.ca.gov/research/its/cctv/d02/eurway.htm");
		addPoint(40.609457,-122.376709,"Hwy 299 Lake Blvd", "http://www.dot.ca.gov/research/its/cctv/d02/lake.htm");

		addPoint(40.852384,-121.762161,"Hwy 299 @ Hatchet Mountain", "http://www.dot.ca.gov/research/its/cctv/d02/hatchet.htm");

		addPoint(40.938415,-121.606979,"Hwy 299 @ Hwy 89", "http://www.dot.ca.gov/research/its/cctv/d02/sr299sr89.htm");
		addPoint(41.560523,-120.288448,"Hwy 299 @ Cedar Pass", "http://www.dot.ca.gov/research/its/cctv/d02/cedrpass.htm");

		addPoint(40.492197,-121.888847,"Hwy 44 @ Shingletown", "http://www.dot.ca.gov/research/its/cctv/d02/shinglet.htm");
		addPoint(40.544526,-121.577711,"Hwy 44 @ Lassen Park", "http://www.dot.ca.gov/research/its/cctv/d02/lassen.htm");
		addPoint(40.585799,-121.088219,"Hwy 44 @ Bogard", "http://www.dot.ca.gov/research/its/cctv/d02/bogard.htm");
		addPoint(39.784466,-120.620141,"Hwy 70 @ Hwy 89", "http://www.dot.ca.gov/research/its/cctv/d02/sr70sr89.htm");
		addPoint(40.001517,-120.086231,"Hwy 395 @ Doyle", "http://www.dot.ca.gov/research/its/cctv/d02/doyle.htm");
		addPoint(40.360411,-120.865939,"Hwy 36 @ Fredonyer", "http://www.dot.ca.gov/research/its/cctv/d02/fredonyr.htm");
		addPoint(40.411372,-120.755196,"Hwy 36 @ Hwy 44", "http://www.dot.ca.gov/research/its/cctv/d02/sr36sr44.htm");
		addPoint(40.418638,-120.670786,"Hwy 36 @ Town Hill", "http://www.dot.ca.gov/research/its/cctv/d02/townhill.htm");
		addPoint(40.405997,-120.632941,"Hwy 36 @ East Riverside", "http://www.dot.ca.gov/research/its/cctv/d02/ervrside.htm");
		addPoint(40.380731,-120.591774,"Hwy 36 @ Hwy 395", "http://www.dot.ca.gov/research/its/cctv/d02/sr36us395.htm");
		addPoint(40.294454,-120.508561,"Hwy 395 @ Janesville", "http://www.dot.ca.gov/research/its/cctv/d02/janesvil.htm");
		addPoint(40.663582,-122.355638,"I-5 @ Pine Grove", "http://www.dot.ca.gov/research/its/cctv/d02/pinegrov.htm");
		addPoint(40.732852,-122.367783,"I-5 @ Bass Mountain", "http://www.dot.ca.gov/research/its/cctv/d02/bassmtn.htm");
		addPoint(40.730950,-122.320104,"I-5 @ Fawndale", "http://www.dot.ca.gov/research/its/cctv/d02/fawndale.htm");
		addPoint(40.758635,-122.318945,"I-5 @ Pit River Bridge", "http://www.dot.ca.gov/research/its/cctv/d02/pitriver.htm");
		addPoint(40.780996,-122.321091,"I-5 @ Sidehill Viaduct", "http://www.dot.ca.gov/research/its/cctv/d02/sidehill.htm");
		addPoint(40.810756,-122.323494,"I-5 @ Obrien", "http://www.dot.ca.gov/research/its/cctv/d02/obrien.htm");
		addPoint(40.856539,-122.344866,"I-5 @ Saltcreek", "http://www.dot.ca.gov/research/its/cctv/d02/saltcrk.htm");
		addPoint(40.871209,-122.367697,"I-5 @ Sacramento Hill", "http://www.dot.ca.gov/research/its/cctv/d02/sachill.htm");
		addPoint(40.885876,-122.383661,"I-5 @ Antlers Bridge", "http://www.dot.ca.gov/research/its/cctv/d02/antlers.htm");
		addPoint(40.910788,-122.385378,"I-5 @ Lakehead", "http://www.dot.ca.gov/research/its/cctv/d02/lakehead.htm");
		addPoint(40.940684,-122.426319,"I-5 @ Vollmers", "http://www.dot.ca.gov/research/its/cctv/d02/vollmers.htm");
		addPoint(40.975038,-122.432585,"I-5 @ La Moine", "http://www.dot.ca.gov/research/its/cctv/d02/lamoine.htm");
		addPoint(41.078898,-122.355938,"I-5 @ Sims Rd", "http://www.dot.ca.gov/research/its/cctv/d02/simsroad.htm");
		addPoint(41.219340,-122.274914,"I-5 @ Dunsmuir", "http://www.dot.ca.gov/research/its/cctv/d02/dunsmuir.htm");
		addPoint(41.257969,-122.271180,"I-5 @ Mott Rd", "http://www.dot.ca.gov/research/its/cctv/d02/mottrd.htm");
		addPoint(41.285030,-122.302079,"I-5 @ Hwy 89", "http://www.dot.ca.gov/research/its/cctv/d02/i5sr89.htm");
		addPoint(41.345339,-122.342505,"I-5 @ Abrams Lake", "http://www.dot.ca.gov/research/its/cctv/d02/abralake.htm");
		addPoint(41.355358,-122.357225,"I-5 @ Black Butte", "http://www.dot.ca.gov/research/its/cctv/d02/blkbutte.htm");
		addPoint(41.373427,-122.374864,"I-5 @ Summit Drive", "http://www.dot.ca.gov/research/its/cctv/d02/summitdr.htm");
		addPoint(41.409390,-122.379584,"I-5 @ S Weed", "http://www.dot.ca.gov/research/its/cctv/d02/sweed.htm");
		addPoint(41.269033,-122.212558,"Hwy 89 @ Snowman Hill", "http://www.dot.ca.gov/research/its/cctv/d02/snowman.htm");
		addPoint(41.429857,-122.403831,"I-5 @ N. Weed", "http://www.dot.ca.gov/research/its/cctv/d02/weed.htm");
		addPoint(41.439638,-122.433271,"I-5 @ Shasta River Bridge", "http://www.dot.ca.gov/research/its/cctv/d02/shariver.htm");
		addPoint(41.474374,-122.453613,"I-5 @ Weed Airport", "http://www.dot.ca.gov/research/its/cctv/d02/weedair.htm");
		addPoint(41.697910,-122.640810,"I-5 @ Walters", "http://www.dot.ca.gov/research/its/cctv/d02/waltersrd.htm");
		addPoint(41.735518,-122.631111,"I-5 @ Yreka", "http://www.dot.ca.gov/research/its/cctv/d02/cyreka.htm");
		addPoint(41.992415,-122.609482,"I-5 @ Hilt Sandhouse", "http://www.dot.ca.gov/research/its/cctv/d02/hilt.htm");
		addPoint(41.996817,-122.610083,"I-5 @ N Hilt", "http://www.dot.ca.gov/research/its/cctv/d02/nhilt.htm");
		addPoint(41.634947,-122.192001,"Hwy 97 @ Grass Lake", "http://www.dot.ca.gov/research/its/cctv/d02/graslake.htm");
		addPoint(41.760813,-122.062912,"Hwy 97 @ Mt Hebron", "http://www.dot.ca.gov/research/its/cctv/d02/mthebron.htm");
		addPoint(41.973147,-121.908932,"Hwy 97 @ Dorris", "http://www.dot.ca.gov/research/its/cctv/d02/dorris.htm");

		addPoint(38.614765,-121.512251,"I-5 @ W El Camino Ave", "http://www.dot.ca.gov/research/its/cctv/d03/W_El_Camino_I5.htm");
		addPoint(38.568881,-121.510470,"I-5 @ Hwy 50 - Sacramento", "http://www.dot.ca.gov/research/its/cctv/d03/Jct50_I5.htm");
		addPoint(38.436151,-121.489248,"I-5 @ Laguna Northbound", "http://www.dot.ca.gov/research/its/cctv/d03/Laguna_NB_I5.htm");
		addPoint(38.440992,-121.490622,"I-5 @ Laguna Southbound", "http://www.dot.ca.gov/research/its/cctv/d03/Laguna_SB_I5.htm");
		addPoint(38.495539,-121.516614,"I-5 @ Florin", "http://www.dot.ca.gov/research/its/cctv/d03/Florin_I5.htm");
		addPoint(38.509332,-121.521971,"I-5 @ Gloria", "http://www.dot.ca.gov/research/its/cctv/d03/Gloria_I5.htm");
		addPoint(38.516216,-121.522014,"I-5 @ 43rd", "http://www.dot.ca.gov/research/its/cctv/d03/43rd_I5.htm");
		addPoint(38.525617,-121.521285,"I-5 @ Seamas", "http://www.dot.ca.gov/research/its/cctv/d03/Seamas_I5.htm");
		addPoint(38.534178,-121.517122,"I-5 @ 25th Ave", "http://www.dot.ca.gov/research/its/cctv/d03/25th_I5.htm");
		addPoint(38.540825,-121.510856,"I-5 @ Sutterville Rd", "http://www.dot.ca.gov/research/its/cctv/d03/Sutterville_I5.htm");
		addPoint(38.551644,-121.511153,"I-5 @ 6th", "http://www.dot.ca.gov/research/its/cctv/d03/6th_I5.htm");
		addPoint(38.567036,-121.512487,"I-5 @ Broadway", "http://www.dot.ca.gov/research/its/cctv/d03/Broadway_I5.htm");
		addPoint(37.741348,-121.513402,"205 @ Hansen","http://www.dot.ca.gov/research/its/cctv/d10/205-00333-Hanson-Road.htm");
		addPoint(37.718251,-121.668777,"580 W/O Flynn","http://www.dot.ca.gov/research/its/cctv/d10/580-02256-Flynn-Road.htm");
		addPoint(39.931854,-122.033129,"Hwy 99 @ Vina", "http://www.dot.ca.gov/research/its/cctv/d02/vina.htm");
		addPoint(37.781145,-121.312838,"I-5 S/O 120","http://www.dot.ca.gov/research/its/cctv/d10/005-45944-Mossdale-Road-South-Of-Junction-SR120.htm");
		addPoint(37.790839,-121.300914,"120 Westbound @ I-5","http://www.dot.ca.gov/research/its/cctv/d10/120-00010-East-Of-I5.htm");
		addPoint(37.790562,-121.301340,"120 South @ I-5","http://www.dot.ca.gov/research/its/cctv/d10/005-46039-Junction-SR120.htm");
		addPoint(37.770359,-121.327879,"SB I-5 @ 205","http://www.dot.ca.gov/research/its/cctv/d10/005-45837-Junction-I205.htm");
		addPoint(40.180841,-122.225003,"I-5 @ Red Bluff","http://www.dot.ca.gov/research/its/cctv/d02/redbluff.htm");

		addPoint(40.219093,-122.251396,"I-5 @ Wilcox North","http://www.dot.ca.gov/research/its/cctv/d02/wilcoxnb.htm");
		addPoint(40.219650,-122.252169,"I-5 @ Wilcox South","http://www.dot.ca.gov/research/its/cctv/d02/wilcoxsb.htm");
		addPoint(40.437606,-122.286737,"I-5 @ Deschutes","http://www.dot.ca.gov/research/its/cctv/d02/deschutes.htm");
		addPoint(40.468368,-122.307787,"I-5 @ Riverside", "http://www.dot.ca.gov/research/its/cctv/d02/riverside.htm");

		addPoint(40.538428,-122.350874,"I-5 @ S Bonnyview","http://www.dot.ca.gov/research/its/cctv/d02/sbonn.htm");

		addPoint(40.585343,-122.360444,"I-5 @ SR44","http://www.dot.ca.gov/research/its/cctv/d02/centrlrdg.htm");
		addPoint(40.586745,-122.378726,"Hwy 44 @ Sundial Bridge","http://www.dot.ca.gov/research/its/cctv/d02/auditor.htm");

		addPoint(35.586989,-119.627824,"NB I-5 @ lost Hills","http://www.dot.ca.gov/research/its/cctv/d06/a-5rte46-00.htm");
		addPoint(36.330937,-120.300257,"NB I-5 @ 33","http://www.dot.ca.gov/research/its/cctv/d06/a-5rte33-00.htm");
		addPoint(36.641654,-120.624576,"SB I-5 @ Panoche Rd","http://www.dot.ca.gov/research/its/cctv/d06/a-5panoche-00.htm");
		addPoint(34.941955,-118.930779,"SB 5 @ Grapevine", "http://www.dot.ca.gov/research/its/cctv/d06/a-5grapevine-00.htm");
		addPoint(34.923660,-118.922710,"NB 5 @ Median", "http://www.dot.ca.gov/research/its/cctv/d06/a-5medramp-00.htm");
		addPoint(34.908317,-118.923740,"NB 5 @ Shoulder","http://www.dot.ca.gov/research/its/cctv/d06/a-5shldramp-00.htm");

		addPoint(32.999544,-117.257438,"I-5 @ Lomas Santa Fe", "http://www.dot.ca.gov/research/its/cctv/d11/cam9_2.htm");
		addPoint(32.979015,-117.252710,"I-5 @ Via De La Valle", "http://www.dot.ca.gov/research/its/cctv/d11/cam8_2.htm");
		addPoint(32.949994,-117.243612,"I-5 @ Del Mar Heights", "http://www.dot.ca.gov/research/its/cctv/d11/cam7_2.htm");
		addPoint(32.933715,-117.240736,"I-5 @ Carmel Valley", "http://www.dot.ca.gov/research/its/cctv/d11/cam6_2.htm");
		addPoint(32.920819,-117.237647,"I-5 N/O Carmel Mt", "http://www.dot.ca.gov/research/its/cctv/d11/cam5.htm");
		addPoint(32.906192,-117.224386,"I-5 @ I-805", "http://www.dot.ca.gov/research/its/cctv/d11/cam4.htm");
		addPoint(32.895419,-117.215502,"I-805 N/O Mira Mesa", "http://www.dot.ca.gov/research/its/cctv/d11/cam2.htm");
		addPoint(32.887851,-117.227647,"I-5 @ Genessee", "http://www.dot.ca.gov/research/its/cctv/d11/cam3.htm");

		addPoint(34.145872,-117.313900,"Hwy 210 @ Miramonte","http://www.dot.ca.gov/research/its/cctv/d08/814188.htm");
		addPoint(34.135288,-117.331109,"Hwy 210 @ California", "http://www.dot.ca.gov/research/its/cctv/d08/814182.htm");
		addPoint(34.134719,-117.348576,"Hwy 210 N/O Riverside", "http://www.dot.ca.gov/research/its/cctv/d08/814180.htm");
		addPoint(34.136105,-117.392435,"Hwy 210 @ Ayala", "http://www.dot.ca.gov/research/its/cctv/d08/814177.htm");
		addPoint(34.136389,-117.405310,"Hwy 210 W/O Linden", "http://www.dot.ca.gov/research/its/cctv/d08/814176.htm");
		addPoint(34.136637,-117.436209,"Hwy 210 @ Sierra", "http://www.dot.ca.gov/research/its/cctv/d08/814173.htm");
		addPoint(34.136708,-117.462215,"Hwy 210 @ Knox", "http://www.dot.ca.gov/research/its/cctv/d08/814171.htm");
		addPoint(34.136637,-117.475476,"Hwy 210 W/O Beech", "http://www.dot.ca.gov/research/its/cctv/d08/809423.htm");
		addPoint(34.136495,-117.509937,"Hwy 210 E/O East", "http://www.dot.ca.gov/research/its/cctv/d08/809419.htm");
		addPoint(34.136708,-117.529721,"Hwy 210 @ Etiwanda", "http://www.dot.ca.gov/research/its/cctv/d08/809418.htm");
		addPoint(34.136744,-117.545342,"Hwy 210 E/O Milliken", "http://www.dot.ca.gov/research/its/cctv/d08/809416.htm");
		addPoint(34.136851,-117.565084,"Hwy 210 W/O Milliken", "http://www.dot.ca.gov/research/its/cctv/d08/809414.htm");
		addPoint(34.135252,-117.593536,"Hwy 210 @ Archibold", "http://www.dot.ca.gov/research/its/cctv/d08/809427.htm");
		addPoint(34.135039,-117.620788,"Hwy 210 W/O Carnelion", "http://www.dot.ca.gov/research/its/cctv/d08/809425.htm");
		addPoint(34.134826,-117.651472,"Hwy 210 @ Euclid", "http://www.dot.ca.gov/research/its/cctv/d08/809411.htm");
		addPoint(34.134897,-117.660999,"Hwy 210 @ San Antonio", "http://www.dot.ca.gov/research/its/cctv/d08/809410.htm");
		addPoint(34.134861,-117.670355,"Hwy 210 @ Mountain", "http://www.dot.ca.gov/research/its/cctv/d08/809409.htm");
		addPoint(34.126229,-117.689667,"Hwy 210 E/O County Line", "http://www.dot.ca.gov/research/its/cctv/d08/809408.htm");

		addPoint(34.087426,-117.301884,"Hwy 215 N/O Inland Center", "http://www.dot.ca.gov/research/its/cctv/d08/807627.htm");
		addPoint(34.075555,-117.295575,"Hwy 215 S/O Orange Show", "http://www.dot.ca.gov/research/its/cctv/d08/800064.htm");
		addPoint(34.066525,-117.295232,"Hwy 215 N/O Washington", "http://www.dot.ca.gov/research/its/cctv/d08/800100.htm");
		addPoint(34.041921,-117.315831,"Hwy 215 S/O Washington", "http://www.dot.ca.gov/research/its/cctv/d08/800099.htm");
		addPoint(34.039005,-117.319307,"Hwy 215 N/O Barton", "http://www.dot.ca.gov/research/its/cctv/d08/800098.htm");
		addPoint(34.031821,-117.327118,"Hwy 215 S/O Barton", "http://www.dot.ca.gov/research/its/cctv/d08/800097.htm");
		addPoint(34.027197,-117.332525,"Hwy 215 N/O Iowa", "http://www.dot.ca.gov/research/its/cctv/d08/800096.htm");
		addPoint(34.005001,-117.349520,"Hwy 215 N/O Columbia", "http://www.dot.ca.gov/research/its/cctv/d08/800094.htm");
		addPoint(33.994612,-117.360249,"Hwy 60 W/O 215", "http://www.dot.ca.gov/research/its/cctv/d08/800075.htm");
		addPoint(33.988705,-117.348490,"Hwy 215 @ Chicago", "http://www.dot.ca.gov/research/its/cctv/d08/817216.htm");
		addPoint(33.983154,-117.342567,"Hwy 215 @ Blaine", "http://www.dot.ca.gov/research/its/cctv/d08/817217.htm");
		addPoint(33.970342,-117.330036,"Hwy 215 N/O MLK", "http://www.dot.ca.gov/research/its/cctv/d08/817220.htm");
		addPoint(33.960162,-117.311497,"Hwy 215 N/O Central", "http://www.dot.ca.gov/research/its/cctv/d08/800074.htm");
		addPoint(33.944926,-117.295618,"Hwy 215 @ Hwy 60", "http://www.dot.ca.gov/research/its/cctv/d08/817221.htm");
		addPoint(33.940298,-117.291327,"Hwy 215 S/O Hwy 60", "http://www.dot.ca.gov/research/its/cctv/d08/817224.htm");
		// This title also appears on the next line with a different address. getURLFromName stops
		// at the first match, so the name "Hwy 60 W/O Day" always resolves to this entry's
		// address. The next entry's address can only be reached by walking photoPoints directly.
		addPoint(33.944784,-117.290812,"Hwy 60 W/O Day", "http://www.dot.ca.gov/research/its/cctv/d08/817223.htm");
		// Shares its title with the previous entry. Since addPhoto refuses duplicate names, the
		// chosen list can hold this title only once, and a lookup by that title returns the
		// earlier entry's address.
		addPoint(33.942007,-117.275834,"Hwy 60 W/O Day", "http://www.dot.ca.gov/research/its/cctv/d08/810318.htm");
		addPoint(33.940975,-117.252746,"Hwy 60 E/O Frederick", "http://www.dot.ca.gov/research/its/cctv/d08/810320.htm");
		addPoint(33.939444,-117.224293,"Hwy 60 W/O Perris", "http://www.dot.ca.gov/research/its/cctv/d08/810322.htm");

		addPoint(34.063468,-117.195282,"Hwy 10 @ Hwy 210", "http://www.dot.ca.gov/research/its/cctv/d08/817158.htm");
		addPoint(34.067165,-117.208328,"Hwy 10 E/O Alabama", "http://www.dot.ca.gov/research/its/cctv/d08/817157.htm");
		addPoint(34.066739,-117.217512,"Hwy 10 @ Nevada", "http://www.dot.ca.gov/research/its/cctv/d08/817162.htm");
		// This title is repeated on the next line with a different address. A name lookup returns
		// this entry's address because it comes first in photoPoints.
		addPoint(34.065743,-117.255964,"Hwy 10 E/O Tippecanoe", "http://www.dot.ca.gov/research/its/cctv/d08/817160.htm");
		// Same title as the entry above. getURLFromName never reaches this entry by name, because
		// the search ends at the earlier match.
		addPoint(34.063966,-117.267981,"Hwy 10 E/O Tippecanoe", "http://www.dot.ca.gov/research/its/cctv/d08/800066.htm");
		addPoint(34.064250,-117.277164,"Hwy 10 E/O Waterman", "http://www.dot.ca.gov/research/its/cctv/d08/800065.htm");
		addPoint(34.064854,-117.313685,"Hwy 10 @ Mt. Vernon", "http://www.dot.ca.gov/research/its/cctv/d08/800061.htm");
		addPoint(34.065636,-117.321367,"Hwy 10 W/O 9th", "http://www.dot.ca.gov/research/its/cctv/d08/800060.htm");
		addPoint(34.067592,-117.335916,"Hwy 10 W/O Rancho", "http://www.dot.ca.gov/research/its/cctv/d08/800058.htm");
		addPoint(34.069085,-117.352953,"Hwy 10 @ Pepper", "http://www.dot.ca.gov/research/its/cctv/d08/800057.htm");
		addPoint(34.068836,-117.370248,"Hwy 10 @ S. Riverside", "http://www.dot.ca.gov/research/its/cctv/d08/800056.htm");
		addPoint(34.068303,-117.392049,"Hwy 10 E/O Cedar", "http://www.dot.ca.gov/research/its/cctv/d08/800055.htm");
		addPoint(34.068232,-117.400718,"Hwy 10 W/O Cedar", "http://www.dot.ca.gov/research/its/cctv/d08/800054.htm");
		addPoint(34.067378,-117.435608,"Hwy 10 W/O Sierra", "http://www.dot.ca.gov/research/its/cctv/d08/800053.htm");
		addPoint(34.066170,-117.488823,"Hwy 10 @ Cherry", "http://www.dot.ca.gov/research/its/cctv/d08/Cam12.htm");
		addPoint(34.065779,-117.506676,"Hwy 10 W/O Cherry", "http://www.dot.ca.gov/research/its/cctv/d08/800050.htm");
		addPoint(34.067450,-117.549548,"Hwy 10 W/O I-15", "http://www.dot.ca.gov/research/its/cctv/d08/800048.htm");
		addPoint(34.067556,-117.556844,"Hwy 10 E/O Milliken", "http://www.dot.ca.gov/research/its/cctv/d08/800046.htm");
		addPoint(34.067450,-117.567487,"Hwy 10 W/O Milliken", "http://www.dot.ca.gov/research/its/cctv/d08/800045.htm");
		addPoint(34.067627,-117.584481,"Hwy 10 W/O Haven", "http://www.dot.ca.gov/research/its/cctv/d08/800044.htm");
		addPoint(34.068196,-117.601390,"Hwy 10 @ Holt", "http://www.dot.ca.gov/research/its/cctv/d08/800043.htm");
		addPoint(34.069440,-117.608428,"Hwy 10 E/O Vineyard", "http://www.dot.ca.gov/research/its/cctv/d08/800042.htm");
		addPoint(34.077758,-117.623577,"Hwy 10 @ 4th", "http://www.dot.ca.gov/research/its/cctv/d08/800041.htm");
		addPoint(34.083481,-117.633405,"Hwy 10 W/O Grove", "http://www.dot.ca.gov/research/its/cctv/d08/800040.htm");
		addPoint(34.087355,-117.648597,"Hwy 10 E/O Euclid", "http://www.dot.ca.gov/research/its/cctv/d08/800039.htm");
		addPoint(34.087320,-117.669411,"Hwy 10 @ Mountain", "http://www.dot.ca.gov/research/its/cctv/d08/800037.htm");
		addPoint(34.081882,-117.704043,"Hwy 10 W/O Monte Vista", "http://www.dot.ca.gov/research/its/cctv/d08/Cam02.htm");

		addPoint(34.028051,-117.572336,"Hwy 60 E/O Haven", "http://www.dot.ca.gov/research/its/cctv/d08/809849.htm");
		addPoint(34.030327,-117.580833,"Hwy 60 W/O Haven", "http://www.dot.ca.gov/research/its/cctv/d08/809848.htm");
		addPoint(34.030540,-117.593107,"Hwy 60 W/O Archibald", "http://www.dot.ca.gov/research/its/cctv/d08/809846.htm");
		addPoint(34.030754,-117.618599,"Hwy 60 W/O Vineyard", "http://www.dot.ca.gov/research/its/cctv/d08/809845.htm");
		addPoint(34.030469,-117.650871,"Hwy 60 @ Euclid", "http://www.dot.ca.gov/research/its/cctv/d08/809832.htm");
		addPoint(34.030469,-117.677479,"Hwy 60 E/O Benson", "http://www.dot.ca.gov/research/its/cctv/d08/809830.htm");
		addPoint(34.030327,-117.706833,"Hwy 60 @ Ramona", "http://www.dot.ca.gov/research/its/cctv/d08/809827.htm");
		addPoint(34.029331,-117.715759,"Hwy 60 @ Pipeline", "http://www.dot.ca.gov/research/its/cctv/d08/809826.htm");
		addPoint(34.025205,-117.728891,"Hwy 60 E/O Reservior", "http://www.dot.ca.gov/research/its/cctv/d08/809825.htm");

		addPoint(33.991552,-117.358618,"Hwy 91 S/O Hwy 60", "http://www.dot.ca.gov/research/its/cctv/d08/817215.htm");
		addPoint(33.981695,-117.368059,"Hwy 91 N/O Mission", "http://www.dot.ca.gov/research/its/cctv/d08/817182.htm");
		addPoint(33.973830,-117.373209,"Hwy 91 @ 14th", "http://www.dot.ca.gov/research/its/cctv/d08/810291.htm");
		addPoint(33.946386,-117.388744,"Hwy 91 @ Arlington", "http://www.dot.ca.gov/research/its/cctv/d08/810287.htm");
		addPoint(33.927516,-117.419772,"Hwy 91 @ Addams", "http://www.dot.ca.gov/research/its/cctv/d08/809673.htm");
		addPoint(33.920999,-117.431231,"Hwy 91 S/O Monroe", "http://www.dot.ca.gov/research/its/cctv/d08/809672.htm");
		addPoint(33.909638,-117.451229,"Hwy 91 N/O Tyler", "http://www.dot.ca.gov/research/its/cctv/d08/809670.htm");
		addPoint(33.904224,-117.460585,"Hwy 91 S/O Tyler", "http://www.dot.ca.gov/research/its/cctv/d08/809669.htm");
		addPoint(33.897492,-117.490110,"Hwy 91 @ Magnolia", "http://www.dot.ca.gov/research/its/cctv/d08/Cam14.htm");
		addPoint(33.883492,-117.536888,"Hwy 91 @ Prominade", "http://www.dot.ca.gov/research/its/cctv/d08/800089.htm");
		addPoint(33.881318,-117.576971,"Hwy 91 W/O Buena Vista", "http://www.dot.ca.gov/research/its/cctv/d08/800087.htm");
		addPoint(33.881924,-117.582550,"Hwy 91 S/O Lincoln", "http://www.dot.ca.gov/research/its/cctv/d08/800086.htm");
		addPoint(33.881746,-117.593966,"Hwy 91 @ Smith", "http://www.dot.ca.gov/research/its/cctv/d08/800085.htm");
		addPoint(33.880178,-117.603579,"Hwy 91 @ Maple", "http://www.dot.ca.gov/research/its/cctv/d08/800084.htm");
		addPoint(33.881782,-117.621174,"Hwy 91 S/O Serfas Club", "http://www.dot.ca.gov/research/its/cctv/d08/800082.htm");
		addPoint(33.884276,-117.637439,"Hwy 91 @ Hwy 71", "http://www.dot.ca.gov/research/its/cctv/d08/800080.htm");
		addPoint(33.881853,-117.647653,"Hwy 91 N/O Green River", "http://www.dot.ca.gov/research/its/cctv/d08/800079.htm");
		addPoint(33.878539,-117.657824,"Hwy 91 @ Green River", "http://www.dot.ca.gov/research/its/cctv/d08/800078.htm");
		addPoint(33.872589,-117.664905,"Hwy 91 S/O Green River", "http://www.dot.ca.gov/research/its/cctv/d08/800077.htm");
		addPoint(33.869774,-117.671471,"Hwy 91 E/O County Line", "http://www.dot.ca.gov/research/its/cctv/d08/800076.htm");

		addPoint(34.349814,-117.446938,"Hwy 15 S/O Oakhill", "http://www.dot.ca.gov/research/its/cctv/d08/806688.htm");
		addPoint(34.344428,-117.462044,"Hwy 15 Mid Pass", "http://www.dot.ca.gov/research/its/cctv/d08/806687.htm");
		addPoint(34.315651,-117.478867,"Hwy 15 N/O 138", "http://www.dot.ca.gov/research/its/cctv/d08/806686.htm");

		addPoint(34.245581,-117.435780,"Hwy 15 N/O Kenwood", "http://www.dot.ca.gov/research/its/cctv/d08/810025.htm");
		addPoint(34.225287,-117.409172,"Hwy 15 @ 215", "http://www.dot.ca.gov/research/its/cctv/d08/808025.htm");
		addPoint(34.212086,-117.412434,"Hwy 15 N/O Glen Helen Prkwy", "http://www.dot.ca.gov/research/its/cctv/d08/807996.htm");
		addPoint(34.203568,-117.415180,"Hwy 15 @ Glen Helen Prkwy", "http://www.dot.ca.gov/research/its/cctv/d08/807995.htm");
		addPoint(34.193772,-117.421703,"Hwy 15 S/O Glen Helen Prkwy", "http://www.dot.ca.gov/research/its/cctv/d08/807994.htm");
		addPoint(34.188021,-117.429514,"Hwy 15 @ Sycamore Creek", "http://www.dot.ca.gov/research/its/cctv/d08/807993.htm");
		addPoint(34.181915,-117.436895,"Hwy 15 @ Sierra Ave", "http://www.dot.ca.gov/research/its/cctv/d08/807992.htm");
		addPoint(34.176873,-117.443419,"Hwy 15 S/O Sierra Ave", "http://www.dot.ca.gov/research/its/cctv/d08/807991.htm");
		addPoint(34.170695,-117.453890,"Hwy 15 N/O Duncan Canyon", "http://www.dot.ca.gov/research/its/cctv/d08/807990.htm");
		addPoint(34.165085,-117.461529,"Hwy 15 @ Duncan Canyon", "http://www.dot.ca.gov/research/its/cctv/d08/807989.htm");
		addPoint(34.157557,-117.470627,"Hwy 15 N/O Summit", "http://www.dot.ca.gov/research/its/cctv/d08/807988.htm");
		// The title's capitalisation is stored exactly as written. Because the lookup uses equals,
		// a name saved as "Hwy 15 @ Cherry" would not match this entry.
		addPoint(34.142321,-117.488437,"HWy 15 @ Cherry", "http://www.dot.ca.gov/research/its/cctv/d08/807986.htm");
		addPoint(34.132410,-117.501354,"Hwy 15 S/O 210", "http://www.dot.ca.gov/research/its/cctv/d08/807985.htm");
		addPoint(34.128929,-117.505560,"Hwy 15 N/O Victoria", "http://www.dot.ca.gov/research/its/cctv/d08/807933.htm");
		addPoint(34.115713,-117.520580,"Hwy 15 N/O Miller", "http://www.dot.ca.gov/research/its/cctv/d08/Cam32.htm");
		addPoint(34.106404,-117.531996,"Hwy 15 @ Foothill", "http://www.dot.ca.gov/research/its/cctv/d08/807931.htm");
		addPoint(34.094108,-117.543497,"Hwy 15 S/O Arrow", "http://www.dot.ca.gov/research/its/cctv/d08/807930.htm");
		addPoint(34.083303,-117.544613,"Hwy 15 N/O 4th", "http://www.dot.ca.gov/research/its/cctv/d08/807929.htm");
		addPoint(34.065530,-117.544098,"Hwy 15 S/O Hwy 10", "http://www.dot.ca.gov/research/its/cctv/d08/800047.htm");
		addPoint(34.048250,-117.550106,"Hwy 15 @ Jurupa", "http://www.dot.ca.gov/research/its/cctv/d08/807926.htm");
		addPoint(34.025348,-117.551136,"Hwy 15 N/O Hwy 60", "http://www.dot.ca.gov/research/its/cctv/d08/807145.htm");
		addPoint(34.008843,-117.550364,"Hwy 15 S/O Hwy 60", "http://www.dot.ca.gov/research/its/cctv/d08/806871.htm");
		addPoint(33.977318,-117.548389,"Hwy 15 @ Limonite", "http://www.dot.ca.gov/research/its/cctv/d08/806870.htm");
		addPoint(33.964719,-117.549076,"Hwy 15 @ 68th", "http://www.dot.ca.gov/research/its/cctv/d08/806869.htm");
		addPoint(33.905400,-117.559891,"Hwy 15 S/O 2nd", "http://www.dot.ca.gov/research/its/cctv/d08/806865.htm");
		addPoint(33.893360,-117.556629,"Hwy 15 S/O Hidden Valley", "http://www.dot.ca.gov/research/its/cctv/d08/806866.htm");
		addPoint(33.879608,-117.546244,"Hwy 15 S/O Hwy 91", "http://www.dot.ca.gov/research/its/cctv/d08/800071.htm");
		addPoint(33.865926,-117.542210,"Hwy 15 @ Magnolia", "http://www.dot.ca.gov/research/its/cctv/d08/800070.htm");
		addPoint(33.854094,-117.535172,"Hwy 15 @ Old Temescal", "http://www.dot.ca.gov/research/its/cctv/d08/800069.htm");
		addPoint(33.844043,-117.534742,"Hwy 15 @ Ontario Bridge", "http://www.dot.ca.gov/research/its/cctv/d08/800068.htm");

		addPoint(34.228285,-117.251565,"Hwy 18 @ Lake Gregory", "http://www.dot.ca.gov/research/its/cctv/d08/hwy18_lkgreg.htm");
		addPoint(36.743307,-119.777255,"NB 41 @ Tulare Ave", "http://www.dot.ca.gov/research/its/cctv/d06/a-41tulare-00.htm");
		addPoint(36.754379,-119.776483,"180 W/O 41", "http://www.dot.ca.gov/research/its/cctv/d06/a-180jwo41-00.htm");
		addPoint(36.765106,-119.777169,"41 @ McKinley Ave", "http://www.dot.ca.gov/research/its/cctv/d06/a-41mckinley-00.htm");
		addPoint(36.779706,-119.784586,"NB 41 @ Shields", "http://www.dot.ca.gov/research/its/cctv/d06/a-41shields-00.htm");
		addPoint(36.794107,-119.785058,"SB 41 @ Ashlan", "http://www.dot.ca.gov/research/its/cctv/d06/a-41ashlan-00.htm");
		addPoint(36.808573,-119.785488,"SB 41 @ Shaw", "http://www.dot.ca.gov/research/its/cctv/d06/a-41shaw-00.htm");
		addPoint(36.823003,-119.785359,"SB 41 @ Bullard", "http://www.dot.ca.gov/research/its/cctv/d06/a-41bullard-00.htm");
		addPoint(36.837533,-119.785230,"HWY 41 @ Herndon", "http://www.dot.ca.gov/research/its/cctv/d06/a-41herndon-00.htm");
		addPoint(36.854602,-119.789221,"Hwy 41 @ Friant", "http://www.dot.ca.gov/research/its/cctv/d06/a-41friant-00.htm");
		addPoint(37.331106,-119.655712,"Hwy 41 @ Hwy 49", "http://www.dot.ca.gov/research/its/cctv/d06/a-41rte49-00.htm");

		addPoint(37.641297,-118.917224,"Hwy 395 @ 205", "http://www.dot.ca.gov/research/its/cctv/d09/preset4.htm");

		addPoint(38.541261,-121.473949,"Hwy 99 @ 12th", "http://www.dot.ca.gov/research/its/cctv/d03/12th_99.htm");
		addPoint(38.525047,-121.467597,"Hwy 99 @ Fruitridge", "http://www.dot.ca.gov/research/its/cctv/d03/Fruitridge_99.htm");
		addPoint(38.510474,-121.459916,"Hwy 99 @ 47th", "http://www.dot.ca.gov/research/its/cctv/d03/47th_99.htm");
		addPoint(38.474308,-121.422973,"Hwy 99 @ Mack Rd", "http://www.dot.ca.gov/research/its/cctv/d03/Mack_99.htm");
		// The lowercase first letter is part of the title, so only the exact string "hwy 99 @
		// Sheldon" finds this entry through getURLFromName.
		addPoint(38.437879,-121.401944,"hwy 99 @ Sheldon", "http://www.dot.ca.gov/research/its/cctv/d03/Sheldon_99.htm");
		addPoint(38.376472,-121.362033,"Hwy 99 @ Grant Line", "http://www.dot.ca.gov/research/its/cctv/d03/Grantline_99.htm");
		addPoint(38.291126,-121.312244,"Hwy 99 @ Twin Cities", "http://www.dot.ca.gov/research/its/cctv/d03/Twin_Cities_99.htm");

		addPoint(38.084490,-121.260016,"Hwy 99 S/O Armstrong", "http://www.dot.ca.gov/research/its/cctv/d10/099-26310-Armstrong-Road.htm");
		addPoint(38.045746,-121.258779,"Hwy 99 N/O Morada", "http://www.dot.ca.gov/research/its/cctv/d10/099-26035-Morada.htm");
		addPoint(38.010115,-121.258092,"Hwy 99 S/O Hammer", "http://www.dot.ca.gov/research/its/cctv/d10/099-25795-Hammer-Lane.htm");
		addPoint(37.979745,-121.249852,"Hwy 99 S/O Waterloo", "http://www.dot.ca.gov/research/its/cctv/d10/099-25579-Waterloo.htm");
		addPoint(37.973588,-121.247449,"Hwy 99 N/O Freemont", "http://www.dot.ca.gov/research/its/cctv/d10/099-25534-Fremont.htm");
		addPoint(37.965807,-121.243758,"Hwy 99 @ SR 4", "http://www.dot.ca.gov/research/its/cctv/d10/099-25480-North-Of-SR4.htm");
		addPoint(37.947693,-121.236455,"Hwy 99 N/O Farmington", "http://www.dot.ca.gov/research/its/cctv/d10/099-25350-Farmington-Road.htm");
		addPoint(37.848311,-121.218352,"Hwy 99 S/O French Camp", "http://www.dot.ca.gov/research/its/cctv/d10/099-24644-French-Camp-Road.htm");
		addPoint(37.794206,-121.190543,"Hwy 99 N/O 120", "http://www.dot.ca.gov/research/its/cctv/d10/099-24219-North-Of-SR120.htm");
		addPoint(37.746646,-121.133294,"Hwy 99 @ Milgeo", "http://www.dot.ca.gov/research/its/cctv/d10/099-23748-Milgeo-Avenue.htm");
		addPoint(37.555895,-120.916024,"Hwy 99 S/O Faith Home Rd", "http://www.dot.ca.gov/research/its/cctv/d10/099-21936-Faith-Home-Road.htm");
		addPoint(37.463638,-120.822673,"Hwy 99 S/O Merced CO", "http://www.dot.ca.gov/research/its/cctv/d10/099-21068-Stan-Merced-County-Line.htm");
		addPoint(37.373846,-120.681428,"Hwy 99 S/O Sultana", "http://www.dot.ca.gov/research/its/cctv/d10/099-20040-Sultana-Dive.htm");
		addPoint(37.298988,-120.489128,"Hwy 99 @ 59 Merced", "http://www.dot.ca.gov/research/its/cctv/d10/099-18843-SR59-Martin-Luther-King-Jr-Way.htm");
		addPoint(37.084304,-120.210013,"Hwy 99 @ 152", "http://www.dot.ca.gov/research/its/cctv/d06/a-99rte152-00.htm");
		addPoint(37.065564,-120.186145,"Hwy 99 @ Ave 21.5", "http://www.dot.ca.gov/research/its/cctv/d06/a-99ave21h-00.htm");
		addPoint(36.974591,-120.076411,"Hwy 99 @ Cleveland", "http://www.dot.ca.gov/research/its/cctv/d06/a-99cleveland-00.htm");
		addPoint(36.923661,-120.021951,"Hwy 99 @ Ave 12", "http://www.dot.ca.gov/research/its/cctv/d06/a-99ave12-00.htm");
		addPoint(36.808092,-119.886854,"Hwy 99 South @ Shaw", "http://www.dot.ca.gov/research/its/cctv/d06/a-99shaw-00.htm");
		addPoint(36.793625,-119.865568,"SB 99 @ Ashlan", "http://www.dot.ca.gov/research/its/cctv/d06/a-99ashlan-00.htm");
		addPoint(36.771903,-119.838746,"NB 99 @ Clinton", "http://www.dot.ca.gov/research/its/cctv/d06/a-99clinton-00.htm");
		addPoint(36.757498,-119.829862,"NB 99 @ Olive", "http://www.dot.ca.gov/research/its/cctv/d06/a-99olive-00.htm");
		addPoint(36.750277,-119.824970,"SB 99 @ Belmont", "http://www.dot.ca.gov/research/its/cctv/d06/a-99belmont-00.htm");
		addPoint(36.718257,-119.784887,"SB 41 @ 99", "http://www.dot.ca.gov/research/its/cctv/d06/a-41rte99-00.htm");
		addPoint(36.706973,-119.774115,"NB 99 @ Jensen", "http://www.dot.ca.gov/research/its/cctv/d06/a-99jensen-00.htm");
		addPoint(36.674109,-119.736779,"NB 99 @ Chestnut", "http://www.dot.ca.gov/research/its/cctv/d06/a-99chestnut-00.htm");
		addPoint(36.640921,-119.700086,"SB 99 @ Clovis", "http://www.dot.ca.gov/research/its/cctv/d06/a-99clovis-00.htm");
		addPoint(36.607787,-119.663866,"SB 99 N/O Manning", "http://www.dot.ca.gov/research/its/cctv/d06/a-99manning-00.htm");
		addPoint(36.576811,-119.629877,"99 @ Floral", "http://www.dot.ca.gov/research/its/cctv/d06/a-99floral-00.htm");
		addPoint(36.517993,-119.561470,"NB 99 @ 201", "http://www.dot.ca.gov/research/its/cctv/d06/a-99rte201-00.htm");
		addPoint(36.326349,-119.407239,"99 @ 198", "http://www.dot.ca.gov/research/its/cctv/d06/a-99rte198-00.htm");
		addPoint(36.210634,-119.328482,"99 @ 137", "http://www.dot.ca.gov/research/its/cctv/d06/a-99rte137-00.htm");
		addPoint(35.399346,-119.044812,"99 @ Airport", "http://www.dot.ca.gov/research/its/cctv/d06/a-99airport-00.htm");
		addPoint(35.317727,-119.036357,"Hwy 99 @ White Ln", "http://www.dot.ca.gov/research/its/cctv/d06/a-99whiteln-00.htm");
		addPoint(35.018585,-118.955591,"Hwy 99 @ I-5", "http://www.dot.ca.gov/research/its/cctv/d06/a-5rte99-00.htm");

		addPoint(36.741474,-119.814155,"SR 180 E/O 99", "http://www.dot.ca.gov/research/its/cctv/d06/a-180jeo99-00.htm");
		addPoint(36.739513,-119.818232,"SR 180 W/O 99", "http://www.dot.ca.gov/research/its/cctv/d06/a-180jwo99-00.htm");
		addPoint(36.738585,-119.844410,"SR 180 @ Marks", "http://www.dot.ca.gov/research/its/cctv/d06/a-180marks-00.htm");
		addPoint(36.735524,-119.862435,"SR 180 @ Brawley", "http://www.dot.ca.gov/research/its/cctv/d06/a-180brawley-00.htm");
		addPoint(36.752914,-119.700336,"WB 180 @ Clovis", "http://www.dot.ca.gov/research/its/cctv/d06/a-180clovis-00.htm");
		addPoint(36.753602,-119.718189,"WB 180 @ Peach", "http://www.dot.ca.gov/research/its/cctv/d06/a-180peach-00.htm");
		addPoint(36.754977,-119.736300,"WB 180 @ Chestnut", "http://www.dot.ca.gov/research/its/cctv/d06/a-180chestnut-00.htm");
		addPoint(36.755665,-119.746857,"WB 180 @ 168", "http://www.dot.ca.gov/research/its/cctv/d06/a-180rte168-00.htm");
		addPoint(36.761579,-119.749088,"168 @ Floridora", "http://www.dot.ca.gov/research/its/cctv/d06/a-168floradora-00.htm");
		addPoint(36.779627,-119.749002,"168 @ Shields", "http://www.dot.ca.gov/research/its/cctv/d06/a-168shields-00.htm");
		addPoint(36.794474,-119.746685,"WB 168 @ Ashlan", "http://www.dot.ca.gov/research/its/cctv/d06/a-168ashlan-00.htm");
		addPoint(36.808563,-119.733725,"WB 168 @ Shaw", "http://www.dot.ca.gov/research/its/cctv/d06/a-168shaw-00.htm");
		addPoint(36.841095,-119.684200,"WB 168 @ Fowler", "http://www.dot.ca.gov/research/its/cctv/d06/a-168fowler-00.htm");
		addPoint(36.327365,-119.390059,"198 @ Plaza", "http://www.dot.ca.gov/research/its/cctv/d06/a-198plaza-00.htm");
		addPoint(36.327193,-119.349761,"198 @ Akers", "http://www.dot.ca.gov/research/its/cctv/d06/a-198akers-00.htm");
		addPoint(36.327158,-119.314098,"198 @ Mooney", "http://www.dot.ca.gov/research/its/cctv/d06/a-198mooney-00.htm");

		addPoint(38.639980,-121.383054,"Capital City Freeway @ Watt Ave - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/Watt_51.htm");
		addPoint(38.630862,-121.401422,"Capital City Freeway @ Fulton Ave - Sacramento", "http://www.dot.ca.gov/research/its/cctv/d03/Fulton_51.htm");
		addPoint(38.622480,-121.419318,"Capital City Freeway North of Marconi Ave - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/Marconi_51.htm");
		addPoint(38.611180,-121.426699,"Capital City Freeway @ El Camino Ave - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/El_Camino_51.htm");
		addPoint(38.604875,-121.433523,"Capital City Freeway @ Arden Way - Sacramento", "http://www.dot.ca.gov/research/its/cctv/d03/Arden_51.htm");
		addPoint(38.597329,-121.443393,"Capital City Freeway @ Exposition Blvd - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/Exposition_51.htm?");
		addPoint(38.585488,-121.450946,"Capital City Freeway @ American River - Sacramento","http://www.dot.ca.gov/research/its/cctv/d03/Elvas_51.htm");
		addPoint(38.578745,-121.464894,"Capital City Freeway @ E St - Sacramento", "http://www.dot.ca.gov/research/its/cctv/d03/Est_51.htm");
		addPoint(38.568982,-121.469100,"Capital City Freeway @ N St - Sacramento", "http://www.dot.ca.gov/research/its/cctv/d03/Nst_51.htm");
		addPoint(38.562304,-121.472018,"Capital City Freeway @ T St - Sacramento", "http://www.dot.ca.gov/research/its/cctv/d03/Tst_51.htm?");

		// This snippet and the next end in .jpg rather than .htm. Nothing in the class
		// distinguishes the two kinds; it stores and returns them the same way.
		addPoint(37.603121,-121.871881,"Sunol Grade", "http://images.ibsys.com/fran/images/weather/auto/sunol_grade_640x480.jpg");
		addPoint(37.317445,-121.940389,"Hwy 880 @ Hwy 280", "http://images.ibsys.com/fran/images/weather/auto/hwy280_880_640x480.jpg");
		addPoint(37.701547,-121.872067,"580 @ Tassajara", "http://www.dot.ca.gov/research/its/cctv/d04/TVA49_W580AtTassajara.htm");
		addPoint(37.735477,-121.949422,"680 S/O Pine Valley", "http://www.dot.ca.gov/research/its/cctv/d04/TVF05_S680AtPineValley.htm");
		addPoint(37.845816,-122.298088,"I-80 E/O Ashby", "http://www.dot.ca.gov/research/its/cctv/d04/TV516_E80AtAshby.htm");
		addPoint(37.776889,-122.403660,"I-80 E @ 6th", "http://www.dot.ca.gov/research/its/cctv/d04/TV316_E80At6th.htm");
		addPoint(37.962200,-122.510262,"101 @ 580", "http://www.dot.ca.gov/research/its/cctv/d04/TVE83_N101AtJCT580.htm");

		addPoint(34.420434,-119.677377,"Hwy 101 @ Milpas St", "http://www.dot.ca.gov/research/its/cctv/d05/Milpas-Street.htm");
		addPoint(34.416451,-119.707289,"Hwy 101 @ Carillo St", "http://www.dot.ca.gov/research/its/cctv/d05/Carrillo-Street.htm");
		addPoint(34.428010,-119.733703,"Hwy 101 @ Las Positas", "http://www.dot.ca.gov/research/its/cctv/d05/Las-Positas-Road.htm");
		addPoint(34.441991,-119.808505,"Hwy 101 @ Patterson", "http://www.dot.ca.gov/research/its/cctv/d05/Patterson-Avenue.htm");
		addPoint(34.439549,-119.832301,"Hwy 101 @ Fairview", "http://www.dot.ca.gov/research/its/cctv/d05/Fairview-Avenue.htm");
		addPoint(35.136247,-120.621965,"Hwy 101 @ 4th St", "http://www.dot.ca.gov/research/its/cctv/d05/4th-Street.htm");
		addPoint(35.146986,-120.644903,"Hwy 101 @ SR 1", "http://www.dot.ca.gov/research/its/cctv/d05/Dolliver.htm");
		addPoint(35.154442,-120.662735,"Hwy 101 @ Mattie", "http://www.dot.ca.gov/research/its/cctv/d05/Mattie-Road.htm");
		addPoint(35.164126,-120.687132,"Hwy 101 @ Spyglass", "http://www.dot.ca.gov/research/its/cctv/d05/Spyglass.htm");
		addPoint(35.179859,-120.699534,"Hwy 101 @ Avila Beach", "http://www.dot.ca.gov/research/its/cctv/d05/Avila-Beach-Drive.htm");
		addPoint(35.244673,-120.682175,"Hwy 101 @ Los Osos Valley", "http://www.dot.ca.gov/research/its/cctv/d05/Los-Osos-Valley-Road.htm");
		addPoint(35.266242,-120.673528,"Hwy 101 @ Madonna", "http://www.dot.ca.gov/research/its/cctv/d05/Madonna-Road.htm");
		addPoint(35.274371,-120.671318,"Hwy 101 @ Marsh", "http://www.dot.ca.gov/research/its/cctv/d05/Marsh-Street.htm");
		addPoint(35.283357,-120.667562,"Hwy 101 @ Broad", "http://www.dot.ca.gov/research/its/cctv/d05/Broad-Street.htm");
		addPoint(35.291835,-120.648723,"Hwy 101 @ Monterey", "http://www.dot.ca.gov/research/its/cctv/d05/Monterey-Street.htm");
		addPoint(35.383452,-120.630226,"Hwy 101 @ SR 58", "http://www.dot.ca.gov/research/its/cctv/d05/SR-58.htm");
		addPoint(35.476608,-120.658336,"Hwy 101 @ Curbaril", "http://www.dot.ca.gov/research/its/cctv/d05/Curbaril.htm");
		addPoint(35.642615,-120.685201,"Hwy 101 @ SR 46", "http://www.dot.ca.gov/research/its/cctv/d05/SR-46-East.htm");
		addPoint(36.687057,-121.652770,"Hwy 101 @ Main Salinas", "http://www.dot.ca.gov/research/its/cctv/d05/North-Main-Street.htm");

		addPoint(34.293388,-118.836451,"SR-118 @ Collins", "http://www.dot.ca.gov/research/its/cctv/d07/696.htm");
		addPoint(34.281687,-118.687963,"SR-118 @ Stearns", "http://www.dot.ca.gov/research/its/cctv/d07/697.htm");
		addPoint(34.200729,-118.339148,"I-5 @ Buena Vista", "http://www.dot.ca.gov/research/its/cctv/d07/42.htm");
		addPoint(34.160682,-118.829842,"101 N @ Westlake", "http://www.dot.ca.gov/research/its/cctv/d07/712.htm");
		addPoint(34.148749,-118.803406,"101 N @ Lindero Canyon", "http://www.dot.ca.gov/research/its/cctv/d07/711.htm");
		addPoint(34.146192,-118.761692,"101 N @ Canan Rd", "http://www.dot.ca.gov/research/its/cctv/d07/709.htm");
		addPoint(34.138129,-118.724613,"101 S @ Liberty Canyon", "http://www.dot.ca.gov/research/its/cctv/d07/707.htm");
		addPoint(34.148572,-118.697834,"101 S @ Las Virgenes", "http://www.dot.ca.gov/research/its/cctv/d07/705.htm");
		addPoint(34.159510,-118.637323,"101 N @ Valley Circle", "http://www.dot.ca.gov/research/its/cctv/d07/702.htm");
		addPoint(34.172293,-118.570890,"101 N @ Winnetka", "http://www.dot.ca.gov/research/its/cctv/d07/635.htm");
		addPoint(34.170482,-118.501110,"101 N @ Balboa", "http://www.dot.ca.gov/research/its/cctv/d07/631.htm");
		addPoint(34.165121,-118.474932,"101 N @ Haskell", "http://www.dot.ca.gov/research/its/cctv/d07/629.htm");
		addPoint(34.153189,-118.361549,"SR-134 E At Cahuenga", "http://www.dot.ca.gov/research/its/cctv/d07/649.htm");
		addPoint(34.153757,-118.325887,"SR-134 E At Buena Vista", "http://www.dot.ca.gov/research/its/cctv/d07/653.htm");
		addPoint(34.155462,-118.289151,"I-5 N At Zoo", "http://www.dot.ca.gov/research/its/cctv/d07/31.htm");
		addPoint(34.155781,-118.242159,"SR-134 W At Glendale", "http://www.dot.ca.gov/research/its/cctv/d07/662.htm");
		addPoint(34.146867,-118.226280,"SR-134 W At SR-2", "http://www.dot.ca.gov/research/its/cctv/d07/664.htm");
		addPoint(34.152230,-118.224649,"SR-2 N At Glenoaks", "http://www.dot.ca.gov/research/its/cctv/d07/585.htm");
		addPoint(34.142818,-118.227396,"SR-2 E At Colorado", "http://www.dot.ca.gov/research/its/cctv/d07/584.htm");
		addPoint(34.146867,-118.161092,"SR-134 E At Orange", "http://www.dot.ca.gov/research/its/cctv/d07/668.htm");
		addPoint(34.151644,-118.145964,"I-210 E At Marengo", "http://www.dot.ca.gov/research/its/cctv/d07/448.htm");
		addPoint(34.135465,-117.986298,"I-210 W At Mountain", "http://www.dot.ca.gov/research/its/cctv/d07/460.htm");
		addPoint(34.119870,-117.807126,"I-210 E At San Dimas", "http://www.dot.ca.gov/research/its/cctv/d07/471.htm");
		addPoint(34.120190,-117.787042,"I-210 W At Foothill", "http://www.dot.ca.gov/research/its/cctv/d07/473.htm");
		addPoint(34.137810,-118.363008,"101 S @ Lankershim", "http://www.dot.ca.gov/research/its/cctv/d07/616.htm");
		addPoint(34.124595,-118.272972,"I-5 S @ Griffith", "http://www.dot.ca.gov/research/its/cctv/d07/29.htm");
		addPoint(34.117871,-118.234917,"SR-2 S @ Ave 36", "http://www.dot.ca.gov/research/its/cctv/d07/583.htm");
		addPoint(34.110454,-118.248811,"SR-2 S @ Fletcher", "http://www.dot.ca.gov/research/its/cctv/d07/582.htm");
		addPoint(34.102424,-118.249626,"I-5 S @ Rte 2", "http://www.dot.ca.gov/research/its/cctv/d07/26.htm");
		addPoint(34.083321,-118.221731,"110 S @ Ave 26", "http://www.dot.ca.gov/research/its/cctv/d07/196.htm");
		addPoint(34.081953,-118.223984,"I-5 N @ 110", "http://www.dot.ca.gov/research/its/cctv/d07/23.htm");
		addPoint(34.077830,-118.228920,"110 N Btwn 3rd and 4th Tunnel", "http://www.dot.ca.gov/research/its/cctv/d07/194.htm");
		addPoint(34.063894,-118.248940,"101 N/O 110", "http://www.dot.ca.gov/research/its/cctv/d07/595.htm");
		addPoint(34.050259,-118.262715,"110 N @ 7th St", "http://www.dot.ca.gov/research/its/cctv/d07/185.htm");
		addPoint(34.054295,-118.214049,"I-5 N @ I-10", "http://www.dot.ca.gov/research/its/cctv/d07/17.htm");
		addPoint(34.065174,-118.000202,"605 S @ I-10", "http://www.dot.ca.gov/research/its/cctv/d07/439.htm");
		addPoint(34.024583,-118.469267,"I-10 W @ Cloverfield", "http://www.dot.ca.gov/research/its/cctv/d07/105.htm");
		addPoint(34.018874,-118.423777,"405 S @ Palms", "http://www.dot.ca.gov/research/its/cctv/d07/364.htm");
		addPoint(34.000233,-118.408885,"405 N @ Braddock", "http://www.dot.ca.gov/research/its/cctv/d07/362.htm");
		addPoint(33.971979,-118.377900,"405 N @ La Tijera", "http://www.dot.ca.gov/research/its/cctv/d07/359.htm");
		addPoint(34.030754,-118.410988,"I-10 E @ Motor", "http://www.dot.ca.gov/research/its/cctv/d07/109.htm");
		addPoint(34.031003,-118.390818,"I-10 W @ Robertson", "http://www.dot.ca.gov/research/its/cctv/d07/112.htm");
		addPoint(34.035057,-118.368030,"I-10 E @ Washington", "http://www.dot.ca.gov/research/its/cctv/d07/115.htm");
		addPoint(34.037155,-118.309021,"I-10 W @ Western", "http://www.dot.ca.gov/research/its/cctv/d07/121.htm");
		addPoint(34.036942,-118.274689,"I-10 S @ 110", "http://www.dot.ca.gov/research/its/cctv/d07/123.htm");
		addPoint(33.989203,-118.280740,"I-110 S @ Slauson", "http://www.dot.ca.gov/research/its/cctv/d07/175.htm");
		addPoint(34.018518,-118.280053,"I-110 S @ Exposition", "http://www.dot.ca.gov/research/its/cctv/d07/178.htm");
		addPoint(34.029687,-118.256192,"I-10 W @ San Pedro", "http://www.dot.ca.gov/research/its/cctv/d07/125.htm");
		addPoint(34.033599,-118.221002,"I-5 S @ I-10", "http://www.dot.ca.gov/research/its/cctv/d07/14.htm");
		addPoint(34.031323,-118.192463,"SR-60 E @ 4th", "http://www.dot.ca.gov/research/its/cctv/d07/140.htm");
		addPoint(34.035093,-118.173537,"SR-60 W @ Eastern", "http://www.dot.ca.gov/research/its/cctv/d07/142.htm");
		addPoint(34.034168,-118.108478,"SR-60 E @ Greenwood", "http://www.dot.ca.gov/research/its/cctv/images/d07/146.htm");
		addPoint(34.036160,-118.093028,"SR-60 E @ Paramount", "http://www.dot.ca.gov/research/its/cctv/d07/147.htm");
		addPoint(34.041352,-118.064275,"SR-60 E @ Rosemead", "http://www.dot.ca.gov/research/its/cctv/d07/149.htm");
		addPoint(34.014819,-118.169460,"I-5 S/O 710", "http://www.dot.ca.gov/research/its/cctv/d07/8.htm");
		addPoint(33.964576,-118.120193,"I-5 S @ Paramount", "http://www.dot.ca.gov/research/its/cctv/d07/578.htm");
		addPoint(33.948024,-118.101139,"I-5 N/O 605", "http://www.dot.ca.gov/research/its/cctv/d07/576.htm");
		addPoint(34.027197,-118.037710,"I-605 N @ Peck", "http://www.dot.ca.gov/research/its/cctv/d07/522.htm");
		addPoint(33.993615,-118.069553,"I-605 N @ Whittier", "http://www.dot.ca.gov/research/its/cctv/d07/519.htm");
		addPoint(33.927872,-118.341165,"I-105 E @ 118", "http://www.dot.ca.gov/research/its/cctv/d07/305.htm");
		addPoint(33.925415,-118.326573,"I-105 W @ Crenshaw", "http://www.dot.ca.gov/research/its/cctv/d07/307.htm");
		addPoint(33.931041,-118.280997,"I-110 N @ Imperial", "http://www.dot.ca.gov/research/its/cctv/d07/169.htm");
		addPoint(33.927978,-118.273959,"I-105 W @ Main", "http://www.dot.ca.gov/research/its/cctv/d07/310.htm");
		addPoint(33.917082,-118.104572,"I-605 S @ 105", "http://www.dot.ca.gov/research/its/cctv/d07/513.htm");
		addPoint(33.902051,-118.105173,"I-605 N @ Rosecrans", "http://www.dot.ca.gov/research/its/cctv/d07/511.htm");
		addPoint(33.890367,-118.040199,"I-5 N/O Alondra", "http://www.dot.ca.gov/research/its/cctv/d07/569.htm");
		addPoint(33.884667,-118.352623,"I-405 S @ Hawthorne", "http://www.dot.ca.gov/research/its/cctv/d07/349.htm");
		addPoint(33.892683,-118.285847,"I-110 S @ Redondo Beach", "http://www.dot.ca.gov/research/its/cctv/d07/165.htm");
		addPoint(33.839410,-118.263488,"I-405 N @ Avalon", "http://www.dot.ca.gov/research/its/cctv/d07/339.htm");
		addPoint(33.873622,-118.236151,"SR-91 E @ Wilmington", "http://www.dot.ca.gov/research/its/cctv/d07/254.htm");
		addPoint(33.872803,-118.202291,"SR-91 E @ Long Beach", "http://www.dot.ca.gov/research/its/cctv/d07/256.htm");
		addPoint(33.876972,-118.151307,"SR-91 W @ Downey", "http://www.dot.ca.gov/research/its/cctv/d07/259.htm");
		addPoint(33.881105,-118.103714,"I-605 N/O 91", "http://www.dot.ca.gov/research/its/cctv/d07/509.htm");
		addPoint(33.858371,-118.096032,"I-605 N @ South St", "http://www.dot.ca.gov/research/its/cctv/d07/507.htm");
		addPoint(33.825614,-118.215723,"I-405 S @ Santa Fe", "http://www.dot.ca.gov/research/its/cctv/d07/333.htm");
		addPoint(33.829250,-118.208170,"I-710 N @ 405", "http://www.dot.ca.gov/research/its/cctv/d07/265.htm");
		addPoint(33.804434,-118.207440,"I-710 N @ Willow", "http://www.dot.ca.gov/research/its/cctv/d07/264.htm");
		addPoint(33.800761,-118.207011,"I-710 S/O Willow", "http://www.dot.ca.gov/research/its/cctv/d07/263.htm");
		addPoint(33.790026,-118.207870,"I-710 N @ Pacific Coast", "http://www.dot.ca.gov/research/its/cctv/d07/262.htm");
		addPoint(33.814347,-118.176327,"I-405 S @ Orange", "http://www.dot.ca.gov/research/its/cctv/d07/329.htm");
		addPoint(33.797052,-118.107963,"I-405 N @ Palo Verde", "http://www.dot.ca.gov/research/its/cctv/d07/324.htm");
		addPoint(33.831389,-118.084016,"I-605 N @ Carson", "http://www.dot.ca.gov/research/its/cctv/d07/504.htm");
		addPoint(33.818947,-118.081355,"I-605 N @ Wardlow", "http://www.dot.ca.gov/research/its/cctv/d07/503.htm");

		addPoint(33.803436,-117.901711,"I-5 N @ Katella", "http://www.dot.ca.gov/research/its/cctv/d12/1212985.htm");
		addPoint(33.818162,-117.876520,"57 @ Ball Rd", "http://www.dot.ca.gov/research/its/cctv/d12/1200080.htm");
		addPoint(33.795804,-117.878022,"57 @ Orangewood", "http://www.dot.ca.gov/research/its/cctv/d12/1212989.htm");
		addPoint(33.810282,-117.832103,"55 N @ Katella", "http://www.dot.ca.gov/research/its/cctv/d12/1212800.htm");
		addPoint(33.802437,-117.831802,"55 N @ Collins", "http://www.dot.ca.gov/research/its/cctv/d12/1212799.htm");
		addPoint(33.774581,-117.904587,"22 E @ Fairview", "http://www.dot.ca.gov/research/its/cctv/d12/1200070.htm");
		addPoint(33.778648,-117.873688,"W 22 E/O 5", "http://www.dot.ca.gov/research/its/cctv/d12/1209648.htm");
		addPoint(33.775259,-117.849441,"22 W @ Grand", "http://www.dot.ca.gov/research/its/cctv/d12/1208602.htm");
		addPoint(33.776686,-117.840171,"22 W @ Cambridge", "http://www.dot.ca.gov/research/its/cctv/d12/1208601.htm");
		addPoint(33.676926,-117.843518,"405 S @ Jamboree", "http://www.dot.ca.gov/research/its/cctv/d12/1200086.htm");
		// This entry and the one added as "I-5 @ Newport" a few lines below carry the same address
		// and nearly the same coordinates. Both titles, though different, resolve to that one
		// address through getURLFromName.
		addPoint(33.737331,-117.823026,"I-5 N @ Newport", "http://www.dot.ca.gov/research/its/cctv/d12/1208060.htm");
		addPoint(33.548452,-117.672722,"I-5 @ Avery", "http://www.dot.ca.gov/research/its/cctv/d12/1212965.htm");
		addPoint(33.589645,-117.671607,"I-5 @ Oso", "http://www.dot.ca.gov/research/its/cctv/d12/1213484.htm");
		addPoint(33.690110,-117.768316,"I-5 @ Jeffrey", "http://www.dot.ca.gov/research/its/cctv/d12/1208067.htm");
		// Has a different title from the "I-5 N @ Newport" entry above but the same snippet.
		// Choosing either name therefore yields the same address.
		addPoint(33.737163,-117.823184,"I-5 @ Newport", "http://www.dot.ca.gov/research/its/cctv/d12/1208060.htm");
		addPoint(33.754909,-117.851901,"I-5 @ N Grand", "http://www.dot.ca.gov/research/its/cctv/d12/1200061.htm");
		addPoint(33.855185,-117.976270,"N/B I-5 @ Magnolia", "http://www.dot.ca.gov/research/its/cctv/d12/1213024.htm");
		addPoint(33.855958,-117.978365,"S/B I-5 @ Magnolia", "http://www.dot.ca.gov/research/its/cctv/d12/1200068.htm");
		
		travelPhotos = new ArrayList<String>(2);
		// From here on, entries go to travelPoints instead of photoPoints. They are still searched
		// by getURLFromName, but only after every photoPoints title has failed to match.
		addTravelPoint(37.435244,-121.888704,"Milpitas","http://images.webcams.travel/webcam/1183553621.jpg");
		addTravelPoint(37.863243,-122.314618,"Golden Gate Bridge","http://images.webcams.travel/webcam/1297639012.jpg");
		addTravelPoint(37.859987,-122.582045,"Muir Beach","http://images.webcams.travel/webcam/1185292026.jpg");
		addTravelPoint(36.955194,-121.973233,"Pleasure Point","http://images.webcams.travel/webcam/1248106482.jpg");
		addTravelPoint(37.502076,-122.475507,"Half Moon Bay South","http://images.webcams.travel/webcam/1301064466.jpg");
		addTravelPoint(38.036356,-122.887688,"Point Reyes","http://images.webcams.travel/webcam/1249044275.jpg");
		addTravelPoint(38.586860,-121.494055,"Sacramento Skyline","http://images.webcams.travel/webcam/1177748378.jpg");
		// The title "Long Beach" is added again further down with a different address. Because
		// this entry is earlier in travelPoints, a lookup by that name returns this address.
		addTravelPoint(33.763251,-118.188915,"Long Beach","http://images.webcams.travel/webcam/1177669905.jpg");
		addTravelPoint(36.591356,-118.220844,"Mt Witney","http://images.webcams.travel/webcam/1280647091.jpg");
		addTravelPoint(33.655659,-118.002191,"Huntington Beach Pier","http://images.webcams.travel/webcam/1288218776.jpg");
		addTravelPoint(33.659967,-117.998171,"Huntington Beach","http://images.webcams.travel/webcam/1183475614.jpg");
		addTravelPoint(37.461411,-122.271852,"Redwood City","http://www.tcomeng.com/webcams/emeraldhills.jpg");
		addTravelPoint(37.338715,-121.643936,"San Jose","http://images.webcams.travel/webcam/1252128916.jpg");
		addTravelPoint(37.328488,-119.554954,"Bass Lake Station","http://images.webcams.travel/webcam/1301808948.jpg");
		addTravelPoint(37.312721,-119.554782,"Bass Lake","http://images.webcams.travel/webcam/1237831311.jpg");
		// The next line adds the same title "CSU LA" with a different address. A name lookup
		// returns this entry's address, and the chosen list can hold the name only once.
		addTravelPoint(34.071691,-118.442323,"CSU LA","http://webcam.calstatela.edu/oneshotimage.jpg");
		addTravelPoint(34.071477,-118.443525,"CSU LA","http://images.webcams.travel/webcam/1249936767.jpg");
		addTravelPoint(34.049815,-118.241386,"Downtown LA","http://abclocal.go.com/three/kabc/webcam/web2-1.jpg");
		addTravelPoint(39.182453,-120.130921,"North Shore Lake Tahoe","http://images.webcams.travel/webcam/1225496443.jpg");
		addTravelPoint(39.382292,-123.811340,"Caspar Beach, Mendocino","http://images.webcams.travel/webcam/1296065084.jpg");
		// Repeats the "Long Beach" title already used earlier in travelPoints. getURLFromName
		// returns the earlier entry's address for this name, so this one is reachable only by
		// walking the list.
		addTravelPoint(33.772198,-118.189917,"Long Beach","http://abclocal.go.com/three/kabc/webcam/web1-1.jpg");
		addTravelPoint(38.374608,-120.734711,"Jackson Rancheria","http://images.webcams.travel/webcam/1241419116.jpg");
		addTravelPoint(39.241401,-120.031586,"Kings Beach, Lake Tahoe","http://images.webcams.travel/webcam/1285523440.jpg");
		addTravelPoint(32.734631, -117.145936,"SD ZOO Pandas","http://images.webcams.travel/webcam/1233723272.jpg");
		// The snippet contains a query string with "?" and "&". It is stored verbatim and never
		// parsed or split. Only titles, not addresses, pass through the comma-joined save format,
		// so these characters never reach that string.
		addTravelPoint(32.765354, -117.227468,"SeaWorld Shamu","http://os9.prod.camzone.com/frame?name=Shamu&.jpg");
		addTravelPoint(32.762738, -117.217405,"SeaWorld Penguins","http://os9.prod.camzone.com/frame?name=penguin&.jpg");
		addTravelPoint(34.052041, -118.241401,"Cargo City, Los Angeles","http://images.webcams.travel/webcam/1285253760.jpg");
		addTravelPoint(33.946322, -117.221832,"Laguna Niguel Skate Park","http://images.webcams.travel/webcam/1285251046.jpg");
		addTravelPoint(38.696872, -122.857819,"Sonoma County Vineyards","http://images.webcams.travel/webcam/1241723486.jpg");
		addTravelPoint(37.842977,-121.959686,"Mt Diablo","http://images.webcams.travel/webcam/1269038137.jpg");
		addTravelPoint(36.587525,-121.959686,"Pebble Beach","http://images.webcams.travel/webcam/1296343777.jpg");
		addTravelPoint(33.347279,-118.331451,"Santa Catalina Island","http://images.webcams.travel/webcam/1249044901.jpg");
		addTravelPoint(33.836886,-116.395111,"Coachella Valley","http://images.webcams.travel/webcam/1302976313.jpg");
		addTravelPoint(34.051066,-116.098480,"Joshua Tree National Park","http://images.webcams.travel/webcam/1249043751.jpg");
		addTravelPoint(36.841383,-118.219299,"Mt Williamson","http://images.webcams.travel/webcam/1280647697.jpg");
		addTravelPoint(36.563924,-118.779602,"Giant Forest","http://images.webcams.travel/webcam/1186678578.jpg");
		addTravelPoint(36.797409,-118.927918,"Hume Lake","http://images.webcams.travel/webcam/1249518269.jpg");
		addTravelPoint(41.313300,-122.312622,"Mt Shasta","http://images.webcams.travel/webcam/1186676489.jpg");
		addTravelPoint(37.861465, -122.435188,"Angel Island","http://images.webcams.travel/webcam/1183550873.jpg");
		addTravelPoint(37.581752, -122.517586,"Vaca Mountains","http://images.webcams.travel/webcam/1183553657.jpg");
		addTravelPoint(34.416143, -119.838982,"Goleta","http://images.webcams.travel/webcam/1185651807.jpg");
		addTravelPoint(34.416710, -119.720879,"Santa Barbara","http://images.webcams.travel/webcam/1299611483.jpg");
		addTravelPoint(34.156875, -118.336601,"Burbank","http://images.webcams.travel/webcam/1177669961.jpg");
		addTravelPoint(34.228438, -118.055763,"Mt Wilson Observatory","http://images.webcams.travel/webcam/1177593409.jpg");
		addTravelPoint(37.763441, -122.456589,"San Francisco","http://images.webcams.travel/webcam/1183553486.jpg");
		addTravelPoint(37.366119, -121.962204,"Santa Clara University - Mission Gardens","http://images.webcams.travel/webcam/1285089002.jpg");
		addTravelPoint(39.195704, -120.263329,"Squaw Valley","http://images.webcams.travel/webcam/1186678463.jpg");
		addTravelPoint(37.713485, -119.707260,"Yosemite","http://images.webcams.travel/webcam/1272132726.jpg");
		addTravelPoint(35.172237, -120.707245,"Pismo Beach","http://images.webcams.travel/webcam/1239232123.jpg");
		addTravelPoint(34.282865, -119.295502,"Ventura Beach","http://images.webcams.travel/webcam/1230597969.jpg");
		addTravelPoint(34.037411, -118.674774,"Malibu Surfcam","http://images.webcams.travel/webcam/1248106507.jpg");
		addTravelPoint(34.041963, -118.575897,"Topanga Surfcam","http://images.webcams.travel/webcam/1248106510.jpg");
		addTravelPoint(33.848292, -118.397369,"Redondo Beach","http://images.webcams.travel/webcam/1234915964.jpg");
		addTravelPoint(33.731878, -118.092499,"Anderson Surfcam","http://images.webcams.travel/webcam/1248106555.jpg");
		addTravelPoint(33.204912, -117.392120,"Oceanside Surfcam","http://images.webcams.travel/webcam/1248106598.jpg");		
		addTravelPoint(32.751016, -117.249298,"Ocean Beach San Diego","http://images.webcams.travel/webcam/1192072962.jpg");
		addTravelPoint(32.575286, -117.133942,"Imperial Surfcam","http://images.webcams.travel/webcam/1248106631.jpg");
		addTravelPoint(37.742105, -122.510033,"S Ocean Beach Surfcam","http://images.webcams.travel/webcam/1248106276.jpg");
		addTravelPoint(35.374046, -120.863800,"Morro Bay Surfcam","http://images.webcams.travel/webcam/1248106492.jpg");
		addTravelPoint(36.952251, -122.023888,"Steamer Lane Surfcam","http://images.webcams.travel/webcam/1248106475.jpg");
		addTravelPoint(36.972003, -121.949043,"Capitola Surfcam","http://images.webcams.travel/webcam/1248106488.jpg");
		addTravelPoint(34.054537, -118.965569,"County Line Surfcam","http://images.webcams.travel/webcam/1248106501.jpg");
	}

	/**
	 * Returns true only when the name was absent and has been appended; a name already present
	 * returns false and leaves the list unchanged. contains compares with equals, so matching is
	 * exact and case-sensitive. ArrayList accepts null, so one null can be added and a second is
	 * refused. Example: with [A], addPhoto("A") returns false, then addPhoto("B") returns true and
	 * the list becomes [A, B].
	 */
	public boolean addPhoto(String name)
	{
		if ( myPhotos.contains(name) )
		{
			return false;
		}
		else {
			// Appending at the end keeps the list in first-added order. saveMyPhotosList writes
			// that order into the stored string, and a later restore reproduces it.
			myPhotos.add(name);
			return true;
		}
	}

	/**
	 * Returns true when the name was present and has been removed, and false when it was not
	 * found, in which case nothing changes. The check and the removal each scan the list, so the
	 * cost grows with the number of chosen names.
	 */
	public boolean removePhoto(String name)
	{
		if ( myPhotos.contains(name) )
		{
			// A String argument selects remove(Object), not the index-based remove(int), so this
			// deletes by value. Only the first equal element is removed. Duplicates cannot arise
			// through addPhoto, but they can through the live list that getMyPhotosList returns.
			myPhotos.remove(name);
			return true;
		} else {		
			return false;
		}
	}

	/**
	 * Writes the chosen names as one string. The Util store is tried first; SharedPreferences
	 * keeps a copy only when Util reports failure and is cleared otherwise. Afterwards at most one
	 * of the two stores holds a fresh copy, which is the precondition restoreMyPhotosList depends
	 * on when it prefers the local copy.
	 */
	public int saveMyPhotosList(SharedPreferences settings)
	{
		// ArrayList.toString joins the elements as "[A, B]", and removing the brackets leaves "A,
		// B". An empty list gives "". Every bracket is removed, including any inside a name, and
		// restore splits on ", ". A name must therefore contain neither brackets nor ", " to come
		// back unchanged; for example, one name "x, y" is restored as two names, "x" and "y".
		String tStr = myPhotos.toString().replace("[","").replace("]","");
        // A negative result from Util.saveData is treated as failure and any other value as
        // success. The string is handed over even when it is empty, so saving an empty list also
        // writes an empty value to Util.
        if ( Util.saveData("myPhotosList",tStr) < 0 )
		{
        	// Saving through Util failed, keep list in local storage
    		SharedPreferences.Editor editor = settings.edit();
    		// Stored under the same key that restoreMyPhotosList reads first. The local copy
    		// therefore takes priority over the Util copy at the next restore.
    		editor.putString("myPhotosList", tStr);
    		// commit writes synchronously and returns a success flag that is ignored here, so a
    		// failed local write goes unreported to the caller.
    		editor.commit();
		} else {
        	// Purge list
    		SharedPreferences.Editor editor = settings.edit();
    		// Clearing the local key after a successful Util save matters because restore prefers
    		// the local copy. A stale local string left in place would override the newer Util
    		// data at the next restore.
    		editor.remove("myPhotosList");
    		editor.commit();
		}
		// The result is 0 whichever branch ran. Callers cannot tell from it whether the names
		// reached Util or only local storage.
		return 0;	
	}
	
	/**
	 * Rebuilds the chosen-name list from storage and returns how many distinct names it now holds.
	 * The SharedPreferences copy wins whenever it is non-empty; Util is read only when the local
	 * copy is empty or absent. When a local copy exists, it is also pushed to Util, and removed
	 * locally only if that push returns 0.
	 */
	public int restoreMyPhotosList(SharedPreferences settings)
	{
		int i;
		// Clearing first means a restore replaces the current choices rather than merging with
		// them. If both stores are empty, the list ends empty and the method returns 0.
		myPhotos.clear();
		// see if list has been saved to local storage
		String strList = settings.getString("myPhotosList", "");
		// The length check matters because "".split(", ") yields a single empty element. Without
		// the check, an empty stored value would add "" as a chosen name.
		if ( strList.length() > 0 )
		{
			// The split pattern ", " matches the separator produced by ArrayList.toString in
			// saveMyPhotosList. For example, "A, B, A" splits into [A, B, A], and the addPhoto
			// calls drop the repeat, leaving [A, B] and a return value of 2.
			String[] tParse = strList.split(", ");
			for (i = 0; i < tParse.length; i++)
			{
				// Going through addPhoto rather than adding directly means duplicates in the
				// stored string are dropped, and each name keeps the position of its first
				// appearance.
				addPhoto(tParse[i]);
			}
			// Pushes the raw local string to Util, duplicates included, not the de-duplicated
			// list. The local copy is removed only when saveData returns exactly 0, whereas
			// saveMyPhotosList purges on any non-negative result. A positive return here therefore
			// leaves the local copy in place, and the next restore reads it again and repeats this
			// push.
			if ( Util.saveData("myPhotosList",strList) == 0 )
			{
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.remove("myPhotosList");
	    		editor.commit();
			}
		}
		else
		{
			// no local storage, try the Util data store
			strList = Util.getData("myPhotosList", "");
			if ( strList.length() > 0 )
			{
				// Parsed the same way as the local copy, so the same format rules apply. Nothing
				// is written back to either store on this path.
				String[] tParse = strList.split(", ");
				for (i = 0; i < tParse.length; i++)
				{
					addPhoto(tParse[i]);
				}
			}
		}
		// The count reflects the list after addPhoto has dropped duplicates, so it can be smaller
		// than the number of pieces in the stored string.
		return myPhotos.size();
	}
	/**
	 * Returns the live list, not a copy. Changes made through it bypass addPhoto's duplicate check
	 * and are picked up by the next saveMyPhotosList.
	 */
	public List<String> getMyPhotosList()
	{
		return myPhotos;
	}
	/**
	 * Maps a point title to its stored address with a linear scan: photoPoints first, then
	 * travelPoints. It returns the snippet of the first exact title match, or "" when neither list
	 * has one. Callers should test for an empty result, because null is never returned for a
	 * missing name.
	 */
	public String getURLFromName(String name)
	{
		int i;
		// Searching photoPoints first means a title present in both lists resolves to the
		// photoPoints entry. The search walks each list from index 0, so the constructor's call
		// order decides which of several same-titled entries wins.
		for (i = 0; i < photoPoints.size(); i++ )
		{
			// The comparison is exact and case-sensitive. A null name makes equals return false
			// for every entry, so the method falls through and returns "".
			if ( photoPoints.get(i).getTitle().equals(name) )
			{
				// The snippet is the address string that addPoint stored, returned unchanged,
				// whether it ends in .htm, .jpg or a query string.
				return photoPoints.get(i).getSnippet();
			}
		}
		for (i = 0; i < travelPoints.size(); i++ )
		{
			if ( travelPoints.get(i).getTitle().equals(name) )
			{
				// Reached only when no photoPoints title matched. The same first-match rule
				// applies, so for a repeated title such as "Long Beach" the earlier travelPoints
				// entry is returned.
				return travelPoints.get(i).getSnippet();
			}
		}
		// The empty string is the only signal that no entry carries this title, for example a
		// saved name whose point is no longer in either list.
		return "";
	}
}
