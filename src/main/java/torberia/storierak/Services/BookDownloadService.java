/*
 * Takes one book id per queued intent and either downloads its archive or unpacks an archive
 * already on the device, then extracts it, builds page thumbnails and records the book as
 * downloaded. enqueue marks the id as downloading, stores the application context and starts the
 * service; onHandleIntent then runs downloadBook on the IntentService worker thread. Synchronous
 * download callbacks lead to unzipBook and then finishBook, and every failure path goes to
 * showFailureNotification. Meanwhile a ticker on the handler rebroadcasts progress and refreshes
 * the ongoing notification by reading the shared fields progress, progressStatus and completed,
 * which the worker writes.
 */
package torberia.storierak.Services;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import cz.msebera.android.httpclient.Header;
import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.StorierakActivity;
import torberia.storierak.rest.Book;
import torberia.storierak.settings.BookUnzipper;
import torberia.storierak.settings.FontUtils;

public class BookDownloadService extends IntentService {

	
	/** The application of the activity that started the download; the activity itself would be kept past its destruction. */
	private static Context _appContext;
	
	private static final String LOGTAG = BookDownloadService.class
			.getSimpleName();
	/**
	 * Public so that broadcast receivers can read the completed flag under this key.
	 */
	public static String progressDoneKey = "torberia.storierak.DOWNLOAD_PROGRESS_DONE";
	/** The book archives' host; settable so that a stand-in on this machine can take its place. */
	public static String downloadsUrl = "http://downloads.example/";

	private static final String ACTION_BOOKDOWNLOAD = "torberia.storierak.Services.action.BookDownload";
	private static final String EXTRA_BOOK_ID = "torberia.storierak.Services.extra.BOOK_ID";

	/**
	 * The id is added and persisted under "DownloadingBookIDS" before the service starts, so it
	 * counts as downloading even while it waits in the queue. Duplicate ids are not rejected, but
	 * the removals later in this class clear every copy.
	 */
	public static void enqueue(Context context, int bookId, Activity activity) {
		
		
		BookLibrary
		.getInstance().downloadingBookIds.add(new Integer(bookId));
		BookLibrary.getInstance().saveBookList("DownloadingBookIDS");
		
		Intent i = new Intent(context, BookDownloadService.class);
		i.setAction(ACTION_BOOKDOWNLOAD);
		i.putExtra(EXTRA_BOOK_ID, bookId);
		_appContext = activity.getApplicationContext();
		context.startService(i);
	}

	/**
	 * Created when the service is constructed, so the ticker runs on that thread's looper rather
	 * than on the worker thread doing the download.
	 */
	final Handler handler = new Handler();

	public BookDownloadService() {
		super("BookDownloadService");
		
	}

	/**
	 * One intent, created in onCreate, is reused for every broadcast; each call to
	 * broadcastProgress overwrites its extras.
	 */
	Intent progressIntent;

	/**
	 * A percentage from 0 to 100, reset at the start of each phase (download, then thumbnails).
	 */
	public int progress = 0;

	public Book book;
	private String progressStatus;
	/**
	 * Becomes true only at the very end of finishBook; onHandleIntent and onDestroy both read it.
	 */
	private boolean success = false;
	
	NotificationManager manager;

	Boolean completed = false;
	// Re-posts itself every second until the book is done.
	Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			broadcastProgress();
			// The check comes after the broadcast, so the final run still sends completed=true and
			// then cancels the notification that broadcast just posted.
			if (completed)
				
				manager.cancel(325794154);
			else
				handler.postDelayed(sendUpdatesToUI, 1000);
		}
	};

	/**
	 * Requires book to be set and _appContext to be non-null. Each call rebuilds a determinate
	 * notification under the same id, replacing the previous one, and sends the current state.
	 */
	final void broadcastProgress() {
		
		progressIntent.putExtra("BOOK_ID", book.bookId);
		progressIntent.putExtra("torberia.storierak.DOWNLOAD_PROGRESS", progress);
		progressIntent.putExtra(progressDoneKey, completed);
		progressIntent.putExtra("torberia.storierak.DOWNLOAD_PROGRESS_INFO",
				progressStatus);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				_appContext)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(progressStatus)
				.setProgress(100, progress, false);
		
		this.manager = (NotificationManager) _appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.setOngoing(true).build();

		manager.notify(325794154, notification);
		sendBroadcast(progressIntent);
	}

	/**
	 * Any exception, including a book that cannot be resolved, ends in the failure notification.
	 * Bundled books skip the network and read their archive from the files directory.
	 */
	private void downloadBook(int bookId) {
		try {
			book = BookLibrary.getInstance().findBook(bookId, null);
			boolean isBundled = false;
			
			// These books are already on the device and only need unpacking.
			if ((BookLibrary.getInstance().hasOHondAudio) && ((bookId == 5)||(bookId == 25)))
				isBundled = true;
			if ((BookLibrary.getInstance().hasDrieVarkiesAudio) && ((bookId == 14)||(bookId==24)))
				isBundled = true;
			
			// These fields survive from any earlier intent handled by this instance, so they are
			// reset before the ticker starts. removeCallbacks ensures only one ticker chain runs.
			completed = false;
			progress = 0;
			progressStatus = book.title + " - Besig om boek af te laai...";
			handler.removeCallbacks(sendUpdatesToUI);
			handler.post(sendUpdatesToUI);

			String Ticker = book.title + " - Besig om boek te laai ...";

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					_appContext).setSmallIcon(R.drawable.icon)
					.setContentTitle(Ticker)
					.setProgress(100, 0, true);

			NotificationManager manager = (NotificationManager) _appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = mBuilder.setOngoing(true).build();

			// Bundled books get no indeterminate notification here, but the ticker still posts its
			// progress notification.
			if (!isBundled)
				manager.notify(325794154, notification);
			

			// For example, fileName "abc" becomes "abc_Retina.zip" on high-density devices and
			// "abc.zip" otherwise. Bundled books always use "abc.zip", set below.
			String zipFileName = book.fileName
					+ (BookLibrary.getInstance().isHighDensity ? "_Retina.zip"
							: ".zip");
			String unzipToPath = _appContext.getFilesDir() + "/" + book.fileName
					+ "/";
			String tempCacheFile = "";
			if (isBundled){
				
				unzipToPath = _appContext.getFilesDir() + "/" + book.fileName
						+ "/";
				zipFileName = book.fileName+".zip";
				tempCacheFile = _appContext.getFilesDir() + "/" + zipFileName;
			}else {
				unzipToPath = _appContext.getFilesDir() + "/" + book.fileName
						+ "/";
				// Downloaded archives are cached in the cache directory; in both branches they
				// extract to filesDir/abc/.
				tempCacheFile = _appContext.getCacheDir() + "/" + zipFileName;
			}
			if (isBundled)
			{
				// Unlike unzipBook, this path does not delete the archive after extraction.
				BookUnzipper unzipper = new BookUnzipper(zipFileName, unzipToPath, false, getApplicationContext(), tempCacheFile, this);
				if (unzipper.extract())
					finishBook();
				else
					showFailureNotification();
			} else
				downloadZip(zipFileName, tempCacheFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			showFailureNotification();
		}
	}

	/**
	 * Runs inside the download's onSuccess, so it is still on the worker thread within
	 * onHandleIntent. The temporary zip is deleted whether or not extraction succeeded.
	 */
	final void unzipBook(final String zipFileName, final String tempZipFile) {
		String unzipTo = _appContext.getFilesDir() + "/" + book.fileName + "/";
		BookUnzipper unzipper = new BookUnzipper(zipFileName, unzipTo,
				false, getApplicationContext(), tempZipFile, this);
		Log.d(LOGTAG, "unzipto: " + unzipTo);
		boolean extracted = unzipper.extract();
		File fileToDelete = new File(tempZipFile);
		fileToDelete.delete();
		if (extracted)
			finishBook();
		else
			showFailureNotification();
	}

	/**
	 * Builds the page thumbnails of an extracted book and marks it downloaded.
	 */
	final void finishBook() {
		// Restarting at 0 lets the ticker show the thumbnail phase as its own progress run.
		progress = 0;
		progressStatus = book.title +" - Besig om boek te skep ...";
		String filesDir = _appContext.getApplicationContext()
				.getFilesDir().getAbsolutePath();
		 String densitySuffix = "";
		 if (BookLibrary.getInstance().isHighDensity)
		 {
		 densitySuffix = "@2x";
		 }
		
		// The thumbnail height in pixels; width keeps the page's aspect ratio. For example,
		// density 2 gives 308, and a 1024x768 page gets width 1024*308/768 ≈ 410.7.
		float imageHeight = BookLibrary.getInstance().density * 154;
		
		// Build a thumbnail for every page.
		if (book.pageIndexes.size() < book.pageCount) {
			
			
			ArrayList<LinkedHashMap> pageindex = book.pageIndexes;
			
			for (int i = 0; i < pageindex.size(); i++) {
				String Page_Url = "";
				long ItemNumber = Math.round(Double.parseDouble(pageindex.get(i)
						.get("page_number").toString()));
				
					Page_Url = "/" + book.fileName + "/" + book.fileName + "/Pages/" + book.fileName + ItemNumber + "@e" + densitySuffix + ".png";

				 Bitmap immagex = BitmapFactory.decodeFile(filesDir+Page_Url);
				 // A page missing from the book, or not an image, gets no thumbnail.
				 if (immagex == null)
					 continue;
				 float imageWidth = immagex.getWidth() * imageHeight / immagex.getHeight();
				 Bitmap resizedbitmap = FontUtils.getBitmapCenterCrop(imageWidth, imageHeight, immagex);
				
				 String Page_Indexed_Url = "/" + book.fileName + "/" +
				 book.fileName + "/Pages/" + book.fileName + "Index" + ItemNumber + "@e" + densitySuffix +
				 "index.png";
				
				 // A failed save is logged, and the loop and its progress carry on.
				 try {
				 FontUtils.saveBitmap(resizedbitmap, filesDir+Page_Indexed_Url);
				 } catch (FileNotFoundException e) {
				 e.printStackTrace();
				 }
				
				 // For example, after entry i=4 of 10 this gives (5/10)*100 = 50.
				 progress =  (int) ((float)(i+1) / (float)pageindex.size() * 100.0f);
			}
		} else {
			
			
			
			// The number of files in the Pages folder sets how many indexes 0..n-1 are tried.
			// Names are built from the index, and any failure on one page, including a file that
			// does not decode, is logged and skipped.
			File srcFolder = new File(filesDir + "/" + book.fileName+ "/"+ book.fileName + "/Pages/") ;
			File[] fList = srcFolder.listFiles();
			for (int i = 0; i < fList.length; i++) {
				try {
					String Page_Url = "/" + book.fileName + "/" + book.fileName + "/Pages/" + book.fileName + i + "@e" + densitySuffix + ".png";

					 Bitmap immagex = BitmapFactory.decodeFile(filesDir+Page_Url);
					 float imageWidth = immagex.getWidth() * imageHeight / immagex.getHeight();
					 Bitmap resizedbitmap = FontUtils.getBitmapCenterCrop(imageWidth, imageHeight, immagex);
					 String Page_Indexed_Url = "/" + book.fileName + "/" +
					 book.fileName + "/Pages/" + book.fileName + "Index" + i + "@e" + densitySuffix +
							 "index.png";
				
					 FontUtils.saveBitmap(resizedbitmap, filesDir+Page_Indexed_Url);
				 progress =  (int) ((float)(i+1) / (float)fList.length * 100.0f);
				} catch (Exception ex) {
					Log.d("Exception", "Thumbnail creation exception "+ex);
				}
			}
		}
		// Removes every copy of the id. The i-- keeps the loop on the element that shifted into
		// slot i, so [7,3,7] with id 7 ends as [3].
		for (int i = 0; i < BookLibrary.getInstance().downloadingBookIds.size(); i++) {
			if (BookLibrary.getInstance().downloadingBookIds.get(i).intValue() == book.bookId){
				BookLibrary
				.getInstance().downloadingBookIds.remove(i);
				i--;
			}
		}
		BookLibrary.getInstance().saveBookList("DownloadingBookIDS");
		
		// Added without checking whether the id is already listed.
		BookLibrary
		.getInstance().downloadedBookIds.add(new Integer(book.bookId));
		BookLibrary.getInstance().saveBookList("DownloadedBookIDs");
		progress = 100;
		// Once this is true, the ticker's next run broadcasts completion and cancels the progress
		// notification; success is set only after the result notification is posted.
		completed = true;
		progressStatus = book.title + " - Klaar geskep.";
		
		manager.cancel(325794154);
		NotificationCompat.Builder b=new NotificationCompat.Builder(this);
		
	    b.setSmallIcon(R.drawable.icon);
	    b.setContentTitle(book.title + " klaar geskep");
	    b.setContentText("Raak om Storierak oop te maak.");
		
		
	    Intent i=new Intent(this, StorierakActivity.class);
	    
	    // The result notification uses a second id, so it stays visible after the progress id is
	    // cancelled; tapping it opens StorierakActivity.
	    PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    b.setContentIntent(pendingIntent);
	    Notification notification = b.setAutoCancel(true).build();
		manager.notify(321974154, notification);

		success = true;
	}

	/**
	 * Reached from downloadBook's catch, from a failed extraction, or from the HTTP onFailure.
	 * Setting completed stops the ticker, while success stays false so onHandleIntent drops the
	 * id.
	 */
	final void showFailureNotification() {
		success = false;
		// Stops the ticker, whose last run takes the ongoing notification away.
		completed = true;
		manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		manager.cancel(325794154);

		NotificationCompat.Builder b=new NotificationCompat.Builder(this);
		
	    b.setSmallIcon(R.drawable.icon);
	    b.setContentTitle("Storierak");
	    b.setContentText("Boek aflaai onsuksesvol. Maak seker jy is aan die internet gekoppel en skakel jou tablet weer aan.");
		
		
	    Intent i=new Intent(this, StorierakActivity.class);
	    
	    PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    b.setContentIntent(pendingIntent);
	    Notification notification = b.setAutoCancel(true).build();
		manager.notify(321974154, notification);
	}

	/**
	 * Fetches downloadsUrl + zipFileName. Because the client is synchronous, all callbacks,
	 * including unzipBook and finishBook, finish before this method returns.
	 */
	private void downloadZip(final String zipFileName,
			final String localPath) {
		// Synchronous, so the service stays alive until the book is done or has failed.
		SyncHttpClient client = new SyncHttpClient();
		String URL = downloadsUrl + zipFileName;

		client.get(URL, new FileAsyncHttpResponseHandler(
				getApplicationContext()) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// For example, 2,500,000 of 10,000,000 bytes gives 25.
				progress = (int) ((float) bytesWritten / (float) totalSize * 100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				showFailureNotification();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {

				// Moves the handler's file to the cache path that unzipBook reads and then
				// deletes.
				file.renameTo(new File(localPath));

				unzipBook(zipFileName, localPath);

			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onStart() {
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every progress broadcast uses this single action; receivers tell books apart by the
		// "BOOK_ID" extra.
		progressIntent = new Intent(
				"torberia.storierak.bookdownloaddone");
		this.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// NOT_STICKY means a killed process is not restarted to redeliver this intent.
		return START_NOT_STICKY;
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			// downloadBook runs the whole chain synchronously, so success is final when it
			// returns.
			int bookId = intent.getIntExtra(EXTRA_BOOK_ID, -1);
			downloadBook(bookId);
			if (!success) {
				// Collections.singleton autoboxes to Integer, so removeAll matches the boxed ids
				// and clears every copy. On success, finishBook has already removed them.
				BookLibrary.getInstance().downloadingBookIds.removeAll(Collections.singleton(bookId));
				BookLibrary.getInstance().saveBookList("DownloadingBookIDS");
			}
		}
	}

	/**
	 * IntentService destroys the service after its queue empties, so success and completed here
	 * describe the last book handled.
	 */
	@Override
	public void onDestroy() {
		
		// Only a download stopped before its end; a failed one keeps its failure notification.
		if (!success && !completed) {
			NotificationManager manager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			manager.cancel(325794154);
			
			NotificationCompat.Builder b=new NotificationCompat.Builder(this);
			
		    b.setSmallIcon(R.drawable.icon);
		    b.setContentTitle("Storierak");
		    b.setContentText("Boek aflaai gestop. Probeer weer...");
			
			
		    Intent i=new Intent(this, StorierakActivity.class);
		    
		    PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    b.setContentIntent(pendingIntent);
		    Notification notification = b.setAutoCancel(true).build();
			manager.notify(321974154, notification);
		}
		super.onDestroy();
	}
}
