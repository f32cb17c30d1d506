/*
 * Keeps the app's process-wide book state in one eagerly created instance: the book catalogue, the
 * purchased, downloading and downloaded id lists, the display density and the audio flags.
 * initialize must run first with an Activity, because it stores the Context and Activity that the
 * file, preference, network and service helpers use, and it loads each list from a Java-serialized
 * file in the internal files directory. The other methods reach those lists through getInstance.
 * They filter them into downloaded, not downloaded and recommended books, prune stale download ids
 * and write the lists back through saveBookList. The class also offers lenient JSON field readers
 * and S3 presigned URL creation.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import torberia.storierak.rest.Book;
import torberia.storierak.rest.BookDetails;
import torberia.storierak.rest.Profile;
import torberia.storierak.settings.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookLibrary
{	
	/**
	 * Created when the class loads; the private constructor keeps this the only instance, and its
	 * fields stay unset until initialize is called.
	 */
	private static BookLibrary anInstance = new BookLibrary();
	private Activity activity;
	private Context context;
	public Typeface boldFont;
	private static final String LOGTAG = BookLibrary.class.getSimpleName();
	/**
	 * These lists are loaded by initialize from files under the same names that saveBookList uses;
	 * after changing one, a caller must call saveBookList to keep its file in step.
	 */
	public ArrayList<Book> books;
	public ArrayList<Integer> purchasedBookIds;
	public ArrayList<Integer> downloadedBookIds;
	public ArrayList<Integer> downloadingBookIds;
	
	public boolean hasDrieVarkiesAudio;
	public boolean hasOHondAudio;
	public boolean isHighDensity;
	public float density;
	public float densityDpi;

	/**
	 * Created by the first call to initialize and kept across later calls.
	 */
	public LinkedHashMap sessionMap;
	
	private BookLibrary ()
	{
		super ();
	}
	
	public static BookLibrary getInstance ()
	{
		return anInstance;
	}
	
	public int dpToPx (int dp)
	{
		// Converts dp to pixels using the stored densityDpi against the 160 baseline, truncating
		// the result; for example, 10 dp at 320 dpi gives 10*320/160 = 20. It returns 0 until
		// initialize sets densityDpi.
		return (int) (dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
	
	public int randomInRange (int Min, int Max) 
	{
	    // Returns a value from Min inclusive to Max exclusive, so (0, 3) yields 0, 1 or 2; Max
	    // must be greater than Min, because nextInt throws for a bound that is not positive.
	    return new Random ().nextInt (Max-Min) + Min;
	}

	public Uri getPresignedUrl(String key, String bucketName, AmazonS3Client s3) 
	{
		Uri url = null;
		
		try
		{
	        ResponseHeaderOverrides override = new ResponseHeaderOverrides();
	        
	        // Keys containing .zip get a zip content-type override in the signed response headers;
	        // other keys get no override.
	        if (key.contains (".zip"))
	        	override.setContentType ("application/x-zip-compressed");
	        
	        // Set the pre-signed URL to expire after two hours.
	        java.util.Date expiration = new java.util.Date();
	        long msec = expiration.getTime();
	        msec += 1000 * 60 * 120; // 2 hours.
	        expiration.setTime(msec);

	        // Generate the pre-signed URL.
	        GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(bucketName, key);
	        generatePresignedUrlRequest.setExpiration(expiration);
	        generatePresignedUrlRequest.setResponseHeaders(override);

	        // The signed URL goes through java.net.URI into an Android Uri; any exception along
	        // the way, including one thrown while signing, leaves url null, so callers must check
	        // for null.
	        url = Uri.parse (s3.generatePresignedUrl(generatePresignedUrlRequest).toURI().toString());
		}
		catch (Exception e)
		{
		}
        
        return url;
	}
	
	public Object readObjectFile (File file)
	{
		ObjectInputStream input = null;
		Object object = null;
		
		try 
		{
			// Reads a single serialized object; on any failure the stack trace is printed and null
			// is returned, which initialize replaces with an empty list.
			input = new ObjectInputStream (new FileInputStream (file));
			object = input.readObject ();
			input.close ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		return object;
	}	
	
	// prefers the external files directory when the file exists there
	public String getFilePath (String path)
	{
		// Adds a leading slash so the path can be appended to a directory path; an empty path
		// makes substring throw.
		if (!path.substring (0, 1).equals ("/"))
			path = "/" + path;
		
		String filePath = null;
		
		if (FontUtils.isExternalStorageAvailable ())
		{
			filePath = context.getExternalFilesDir (null) + path;
			if (!new File (filePath).exists ())
				filePath = null;
		}
		
		// The internal path is used without checking that it exists, so a path is returned even
		// when the file is in neither place.
		if (filePath == null)
			filePath = context.getFilesDir () + path;
		
		return filePath;
	}

	/**
	 * Returns zero to two books not yet downloaded, preferring ones that share lastPlayedBook's
	 * age group. The first pick is stored, so the next call skips it and suggestions rotate between
	 * calls.
	 */
	public ArrayList<Book> getRecommendedBooks (Book lastPlayedBook)
	{
		ArrayList<Book> Recommendations = new ArrayList<Book> ();
		
		ArrayList<Book> notDownloadedBooks = getBooksNotDownloaded ();
    	
		if ((notDownloadedBooks == null) || (notDownloadedBooks.size () == 0) || (lastPlayedBook == null))
        {
            // In case there are no downloadables 
            // (or the user downloaded all of them) 
            // Or there has been no books played yet
    		
    		return Recommendations;
        }
        
		// remove the last played book from the recommendables list
        for (int i = 0; i < notDownloadedBooks.size (); i++)
        {
        	// Removes only the first entry with that id.
        	if (notDownloadedBooks.get (i).bookId == lastPlayedBook.bookId)
        	{
        		notDownloadedBooks.remove (i);
        		break;
        	}
        }
		
		// the last recommended book is stored in the preferences and is not recommended again
        SharedPreferences settings = context.getSharedPreferences ("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);
        // Zero stands for no earlier recommendation, and in that case the exclusion step below is
        // skipped.
        int lastRecommendedBookId = settings.getInt("LastRecommendedBookID", 0);
        
        if (lastRecommendedBookId != 0)
        {
        	// remove the last recommended book from the recommendables
        	for (int i = 0; i < notDownloadedBooks.size (); i++)
        	{
        		if (notDownloadedBooks.get (i).bookId == lastRecommendedBookId)
        		{
        			notDownloadedBooks.remove (i);
        			break;
        		}
        	}
        }
    	
		// fill the temp list with the books that have the same age group as the last played book
    	String ageGroup = lastPlayedBook.ageGroup;
    	
		ArrayList<Book> SameAgeGroupBooks = new ArrayList<Book> ();
    	        
    	// Every book's age group must be non-null, or equals is called on null.
    	for (Book book : notDownloadedBooks)
			if (book.ageGroup.equals (ageGroup))
				SameAgeGroupBooks.add (book);
    	
		// pick up to two random books with the same age group
    	if (SameAgeGroupBooks.size () > 0)
    	{
	    	// fill first book from selection
			int recommendedBook = randomInRange (0, SameAgeGroupBooks.size ());
	    	// randomInRange(0, size) always gives a valid index, and removing the pick keeps the
	    	// second draw from repeating it; for example, with three matches, taking index 2
	    	// leaves two, and the second draw is 0 or 1.
	    	Recommendations.add (SameAgeGroupBooks.get (recommendedBook));
	    	SameAgeGroupBooks.remove (recommendedBook);
	    	
	    	if (SameAgeGroupBooks.size () > 0)
	    	{
	    		// fill second book from selection
	    		recommendedBook = randomInRange (0, SameAgeGroupBooks.size ());
	    		Recommendations.add (SameAgeGroupBooks.get (recommendedBook));
	    		SameAgeGroupBooks.remove (recommendedBook);
	    	}
    	}
    	
    	// fill up the recommendation list with random books from the rest
    	
    	if (Recommendations.size () < 2)
    	{
    		// exclude the books already recommended and random from the rest
        	for (int i = 0; i < notDownloadedBooks.size (); i++)
        	{
        		Book book = notDownloadedBooks.get (i);
        		
        		for (int j = 0; j < Recommendations.size (); j++)
        		{
        			if (Recommendations.get (j).bookId == book.bookId)
        			{
        				notDownloadedBooks.remove (i);
        				// Stepping i back after a removal keeps the element that shifted into slot
        				// i from being skipped.
        				i--;
        				break;        				
        			}
        		}
        	}

        	// This is reached only with fewer than two picks; for example, one same-age pick
        	// leaves room for one more, and the guard on the second draw stops the list at two.
        	if (notDownloadedBooks.size () > 0)
        	{
            	// fill a book from the remaining ones
    			int recommendedBook = randomInRange (0, notDownloadedBooks.size ());
    	    	Recommendations.add (notDownloadedBooks.get (recommendedBook));
    	    	notDownloadedBooks.remove (recommendedBook);
    	    	
    	    	if ((Recommendations.size () < 2) && (notDownloadedBooks.size () > 0))
    	    	{
            		// fill another book from the remaining ones (only if the list still has fewer than 2)
        			recommendedBook = randomInRange (0, notDownloadedBooks.size ());
        	    	// The last pick is not removed, because no further draw follows it.
        	    	Recommendations.add (notDownloadedBooks.get (recommendedBook));
    	    	}
        	}
    	}
    	
    	// switch the preference to the first book ID in the recommendation list
    	if (Recommendations.size () > 0)
    	{
    		// Only the first recommendation is stored, so the second one can be offered again on
    		// the next call.
    		int nonPlayedBookID = Recommendations.get (0).bookId;
	        
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt("LastRecommendedBookID", nonPlayedBookID);
	        // commit writes the preference synchronously before it returns.
	        editor.commit();
    	}       
    	
    	return Recommendations;
	}
	
	public Book findBook (int bookId, String fileName)
	{
		Book foundBook = null;
		boolean match = false;
		
		for (Book book : BookLibrary.getInstance ().books)
		{
			// Matches by id first and, when a file name is given, by file name next; the first
			// book in catalogue order that matches either way is returned, and null is returned
			// when none matches.
			match = book.bookId == bookId;
			
			if (!match && (fileName != null))
				match = book.fileName.equals (fileName);
						
			if (match)
			{
				foundBook = book;
				break;
			}
		}
		
		return foundBook;
	}

	public void initialize (Context context)
	{
		// The cast requires an Activity; passing any other Context throws ClassCastException.
		activity = (Activity) context;
		this.context = context;
		boolean hasOHond = false;
		boolean hasDrieVarkies = false;
		
		if (sessionMap == null)
			sessionMap = new LinkedHashMap ();
		
		boldFont = Typeface.createFromAsset (this.context.getAssets (), "fonts/Cochin_Bold.otf");
		
		AssetManager assets = context.getAssets ();
		String[] list;
		
		try 
		{
			// Only the top level of the assets folder is listed, so the audio files are detected
			// only there.
			list = assets.list ("");

			   for (String asset : list) 
			   {
				   if (asset.equals ("OHond.mp3"))
					   hasOHond = true;
				   else if (asset.equals ("DrieVarkies.mp3"))
					   hasDrieVarkies = true;
			   }
		} 
		catch (IOException e) 
		{
			e.printStackTrace ();
		}
		
		// An audio flag is set only when its asset is present and the device manufacturer matches
		// a fixed name, ignoring case; when both assets exist, only the first flag is set because
		// of the else. Neither flag is ever reset to false.
		if ((hasOHond) && (android.os.Build.MANUFACTURER.equalsIgnoreCase ("Rockchip")))
			hasOHondAudio = true;
		else if ((hasDrieVarkies) && (android.os.Build.MANUFACTURER.equalsIgnoreCase ("Rockchip")))
			 hasDrieVarkiesAudio = true;
		
		DisplayMetrics homeMetrics = new DisplayMetrics ();    
	       
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics (homeMetrics);

	       // Only the exact xhigh, xxhigh and xxxhigh constants set the flag; every other value,
	       // including in-between densities, leaves it unchanged.
	       switch (homeMetrics.densityDpi) 
	       { 
            case DisplayMetrics.DENSITY_XHIGH: 
	            isHighDensity = true; 
	            break; 
            case DisplayMetrics.DENSITY_XXHIGH: 
            	isHighDensity = true; 
            	break; 
            case DisplayMetrics.DENSITY_XXXHIGH: 
            	isHighDensity = true; 
            	break; 
            default: 
                break; 
         }

        // density comes from the resources' metrics, while densityDpi comes from the display
        // metrics read above.
        density = context.getResources ().getDisplayMetrics ().density;
	    densityDpi = homeMetrics.densityDpi;

	    // Each list is replaced with an empty list when its file is unreadable, or when the file
	    // is missing and no earlier call loaded it; a list loaded by an earlier call is kept when
	    // its file is absent.
	    File file = new File (this.context.getFilesDir (), "Books");
		if (file.exists ())
			books = (ArrayList<Book>) readObjectFile (file);
		
		if (books == null)
			books = new ArrayList<Book> ();		

		file = new File (this.context.getFilesDir (), "PurchasedBookIDs");
		if (file.exists ())
			purchasedBookIds = (ArrayList<Integer>) readObjectFile (file);
		
		if (purchasedBookIds == null)
			purchasedBookIds = new ArrayList<Integer> ();

		// This name differs in case from the others and must match the key that saveBookList uses.
		file = new File (this.context.getFilesDir (), "DownloadingBookIDS");
		if (file.exists ())
			downloadingBookIds = (ArrayList<Integer>) readObjectFile (file);
		
		if (downloadingBookIds == null)
			downloadingBookIds = new ArrayList<Integer> ();

		file = new File (this.context.getFilesDir (), "DownloadedBookIDs");
		if (file.exists ())
			downloadedBookIds = (ArrayList<Integer>) readObjectFile (file);
		
		if (downloadedBookIds == null)
			downloadedBookIds = new ArrayList<Integer> ();
	}
	
	public boolean optBoolean (JSONObject jsonObject, String field)
	{
		boolean result = false;
		Object member;
		
		if (jsonObject.has (field))
		{
			try 
			{
				member = jsonObject.get (field);
				
				// Numbers count as true at 1 or above, so 0.5 gives false and 2 gives true.
				// Strings go through Boolean.valueOf, so only "true" in any case gives true. A
				// missing field, or a type such as Long, gives false.
				if (member instanceof Double)
					result = !((double) member < 1.0);
				else if (member instanceof String)
					result = Boolean.valueOf ((String) member);
				else if (member instanceof Float)
					result = !((float) member < 1.0f);
				else if (member instanceof Boolean)
					result = (Boolean) member;
				else if (member instanceof Integer)
					result = !((int) member < 1);
								
			} 
			catch (JSONException e) 
			{
				e.printStackTrace ();
			}
		}
		
		return result;
	}
	
	public float optFloat (JSONObject jsonObject, String field)
	{
		float result = 0;
		Object member;
		
		if (jsonObject.has (field))
		{
			try 
			{
				member = jsonObject.get (field);
				
				// Converts whichever type the JSON parser produced, with booleans mapped to 1 or
				// 0. A missing field or an unhandled type gives 0. A non-numeric string throws
				// NumberFormatException, which reaches the caller because only JSONException is
				// caught.
				if (member instanceof Double)
					result = ((Double) member).floatValue ();
				else if (member instanceof String)
					result = Float.valueOf ((String) member);
				else if (member instanceof Float)
					result = (float) member;
				else if (member instanceof Boolean)
					result = ((Boolean) member) ? 1.0f : 0.0f;
				else if (member instanceof Integer)
					result = ((Integer) member).floatValue ();
								
			} 
			catch (JSONException e) 
			{
				e.printStackTrace ();
			}
		}
		
		return result;
	}
	
	public ArrayList<Book> getBooksNotDownloaded()
	{
		// Returns the catalogue books whose id is not in downloadedBookIds, in catalogue order,
		// without checking the disk.
		ArrayList<Book> results = new ArrayList<Book> ();
		
		// filter all
		ArrayList<Book> books = BookLibrary.getInstance ().books;
		
		// filter selection
		ArrayList<Integer> exclusions = BookLibrary.getInstance ().downloadedBookIds;
		boolean excluded;
		
		for (Book book : books)
		{
			excluded = false;
			
			for (Integer exclusion : exclusions)
			{
				if (book.bookId == exclusion)
				{
					excluded = true;
					break;
				}
			}
			
			if (!excluded)
				results.add (book);
		}
		
		return results;
	}
	
	public boolean isBookDownloaded (String fileName)
	{
		boolean result = false;
		// Goes through getAvailableDownloadedBooks, so each call checks files on disk and may
		// prune and save the downloaded id list as a side effect.
		ArrayList<Book> books = getAvailableDownloadedBooks ();
		
		for (Book b: books)
		{
			if (b.fileName.equals (fileName))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public int optInt (JSONObject jsonObject, String field)
	{
		int result = 0;
		Object member;
		
		if (jsonObject.has (field))
		{
			try 
			{
				member = jsonObject.get (field);
				
				// Doubles and Floats are truncated toward zero, so 2.9 gives 2. Booleans give 1 or
				// 0. A missing field or a Long gives 0. A non-numeric string throws
				// NumberFormatException to the caller.
				if (member instanceof Double)
					result = ((Double) member).intValue ();
				else if (member instanceof String)
					result = Integer.valueOf ((String) member);
				else if (member instanceof Float)
					result = ((Float) member).intValue ();
				else if (member instanceof Boolean)
					result = ((Boolean) member)? 1 : 0;
				else if (member instanceof Integer)
					result = (int) member;
								
			} 
			catch (JSONException e) 
			{
				e.printStackTrace ();
			}
		}
		
		return result;
	}
	
	public ArrayList<Book> getAvailableDownloadedBooks ()
	{
		ArrayList<Book> results = new ArrayList<Book> ();
		
		// filter all
		ArrayList<Book> books = BookLibrary.getInstance ().books;
		
		// filter selection
		boolean found;
		String zipTest;
		
		ArrayList<Integer> bookIdsToDelete = new ArrayList<Integer> ();
		
		// Results follow catalogue order, not the order of the download list.
		for (Book book : books)
		{
			for (Integer bookId : downloadedBookIds)
			{
				if (book.bookId == bookId)
				{
					found = false;
					
					// a downloaded book counts as present when its first memory game image exists
					zipTest = BookLibrary.getInstance ().isHighDensity ? "@2x" : "";
					zipTest = "/" + book.fileName + "/" + book.fileName + "/Memory/" + book.fileName + "GameMemory4Piece1" + zipTest + ".png";
					found = (new File (context.getFilesDir () + zipTest).exists ());
					if (!found)
					{
						if (FontUtils.isExternalStorageAvailable ())
							found = (new File (context.getExternalFilesDir (null) + zipTest).exists ());
					}
					
					if (found)
						results.add (book);
					else
						bookIdsToDelete.add (bookId);
					
					// Stops at the first matching id, so each catalogue entry is either added or
					// flagged once.
					break;
				}
			}
		}
			
		// we need to delete the ones not found on the disk that are still listed as downloaded
		int bookIdToDelete;
		
		// Removal waits for this second pass because downloadedBookIds is iterated above, and
		// changing it inside that for-each loop would throw ConcurrentModificationException.
		for (Integer bookId : bookIdsToDelete)
		{
			for (int i = 0; i < downloadedBookIds.size (); i++)
			{
				bookIdToDelete = downloadedBookIds.get (i);
				
				// bookIdToDelete is an int, so == unboxes bookId and compares values rather than
				// Integer references.
				if (bookId == bookIdToDelete)
				{
					downloadedBookIds.remove (i);
					break;
				}
			}
		}
		
		// The list is rewritten only when something was pruned.
		if (bookIdsToDelete.size () > 0)
			saveBookList ("DownloadedBookIDs");
		
		return results;
	}
	
	public boolean isServiceRunning (String serviceClassName)
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		boolean isServiceFound = false;

		for (int i = 0; i < services.size (); i++) 
		{
		    // Compares each running service's fully qualified class name with the given name.
		    if (serviceClassName.equals(services.get(i).service.getClassName())) 
		    {
		        isServiceFound = true;
		        break;
		    }
		}

		return isServiceFound;
	}

	public int getVersionCode ()
	{
		int result = 0;
		
		try 
		{
			// Returns 0 when the package lookup fails.
			result = context.getPackageManager ().getPackageInfo (context.getPackageName (), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) 
		{
		}
		
		return result;
	}
	
	public String optString (JSONObject jsonObject, String field)
	{
		String result = null;
		Object member;
		
		if (jsonObject.has (field))
		{
			try 
			{
				member = jsonObject.get (field);
				
				// Doubles and Longs are not converted; they end as the empty string, as do missing
				// fields and JSON null, so the result is never null.
				if (member instanceof String)
					result = (String) member;
				else if (member instanceof Integer)
					result = String.valueOf ((int) member);
				else if (member instanceof Float)
					result = String.valueOf ((float) member);
				else if (member instanceof Boolean)
					result = String.valueOf ((boolean) member);								
			} 
			catch (JSONException e) 
			{
				e.printStackTrace ();
			}
		}
		
		if (result == null)
			result = "";
		
		return result;
	}
	
	public void saveBookList (String fileName)
	{
		ArrayList<?> list = null;
		
		// The file name selects which list is written. An unknown name leaves list null, so a
		// serialized null is written, and that reads back as null.
		if (fileName.equals ("Books"))
			list = BookLibrary.getInstance ().books;
		else if (fileName.equals ("DownloadingBookIDS"))
			list = BookLibrary.getInstance ().downloadingBookIds;
		else if (fileName.equals ("DownloadedBookIDs"))
			list = BookLibrary.getInstance ().downloadedBookIds;
		else if (fileName.equals ("PurchasedBookIDs"))
			list = BookLibrary.getInstance ().purchasedBookIds;
		
		try 
		{
			File file = new File (context.getFilesDir (), fileName);
			
  	        // The whole list is rewritten on each call; on IOException the trace is printed and
  	        // nothing is returned to the caller.
  	        ObjectOutputStream oos = new ObjectOutputStream  (new FileOutputStream (file));   

  	        oos.writeObject (list);
  	        oos.flush ();
  	        oos.close ();
		} catch (IOException e) 
		{
			e.printStackTrace ();
		}
	}
	
	public boolean isNetworkAvailable ()
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo ();
	    // Requires an active network that is connected; null means no network is active.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected ();
	}

	public ArrayList<BookDetails> getBooksFromPrefs()
	{
		// Use this to get the books from the shared preferences
		ArrayList<BookDetails> returnVal = new ArrayList<BookDetails>();
		SharedPreferences settings = context.getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);
		// The empty default makes a missing entry give an empty list; a stored value that is not a
		// JSON array makes getAsJsonArray throw.
		String TempBooks = settings.getString("BOOKS_PREF","");
		
		// if the json string exists, obtain JSON array from shared preferences, add each object to the global list
		if (!TempBooks.isEmpty())
		{
			Gson gson = new Gson ();
			JsonParser jParser = new JsonParser();
			JsonArray jsonArray = jParser.parse(TempBooks).getAsJsonArray();

			for (JsonElement jsonElement : jsonArray)
				returnVal.add(gson.fromJson(jsonElement, BookDetails.class));
		}
		
		return returnVal;
	}
	
	public ArrayList<BookDetails> getProfileBooks()
	{
		ArrayList<BookDetails> returnVal = new ArrayList<BookDetails>();
		ArrayList<Integer> ProfilePurchases = new ArrayList<Integer>();
		// Use this to get the books from the shared preferences that have been purchased and are listed in your profile
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		String profileString = settings.getString("profile_PREF", null);
		Gson ProfileJson = new Gson();
		
		if ((profileString != null) && (!profileString.isEmpty()))
		{
			Profile profile = ProfileJson.fromJson(profileString, Profile.class);
			
			// 1 copy the list of books listed in profile.purchasedBooks and add to a temp list.
			ArrayList<Double> temp = (ArrayList<Double>)profile.getPurchasedBooks();
			
			if (temp != null)
				for (int i = 0; i < temp.size(); i++)
					ProfilePurchases.add(temp.get(i).intValue());
			
			// 2 copy profile.purchases to temp list.
			if (profile.getPurchases() != null)
				ProfilePurchases.add(Integer.parseInt(profile.getPurchases()));
		}
		
		//iterate through the list of books, pick every book that is listed in the prifle and add to a separate list
		ArrayList<BookDetails> BookList = getBooksFromPrefs();
		
		// iterate through all books and select those that are listed in ProfilePurchases
		for (int TempProfile = 0; TempProfile < ProfilePurchases.size(); TempProfile++)
			for (int TempBooksFromPref = 0; TempBooksFromPref < BookList.size(); TempBooksFromPref++)
				if (BookList.get(TempBooksFromPref).getId().intValue() == ProfilePurchases.get(TempProfile).intValue())
				{
					returnVal.add(BookList.get(TempBooksFromPref));
					break;
				}
		
		return returnVal;
	}
}
