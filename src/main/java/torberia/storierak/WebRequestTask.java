/*
 * Performs one HTTP request to the content server for StoryCaseApi on an AsyncTask worker thread
 * and reports the outcome through broadcasts. StoryCaseApi sets the url, requestName, requestType,
 * postMap, userInfo, processResponse and expectArray fields before execution. doInBackground then
 * goes through executeRequest to sendRequest, which writes postMap as a form body, reads the reply
 * and branches on requestName. A "StoreBooks" array reply becomes Book objects that are merged
 * into BookLibrary's shared list and saved to a file, and other object replies are kept in
 * BookLibrary's sessionMap. When the task ends, onPostExecute removes it from the manager's
 * cmsRequestsInProgress queue and asks the manager to start the next request.
 */
package torberia.storierak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import torberia.storierak.Services.BookDownloadService;
import torberia.storierak.rest.Book;
import torberia.storierak.rest.BookDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask can be executed once, so each queued request needs its own instance with its fields
 * filled in before execute is called.
 */
class WebRequestTask extends AsyncTask<String, Void, String>
{
    /**
     * The manager supplies the Context used for broadcasts, preferences and the files directory,
     * as well as the queue of pending requests that this task leaves when it finishes.
     */
    final StoryCaseApi manager;
    /**
     * Chooses the parsing branch ("StoreBooks" for arrays, "PushToken" for objects). It is also
     * the sessionMap key and the "RequestName" extra on every broadcast, so listeners can tell
     * replies apart.
     */
    String requestName;
    /**
     * The HTTP method. sendRequest rewrites "PATCH" to "POST", so after a PATCH request the field
     * and any "RequestType" extra read "POST". A null value makes the equals call throw, and that
     * ends as a failure broadcast.
     */
    String requestType;
    /**
     * Handed back untouched as the "UserInfo" extra, which lets the caller match a broadcast to
     * its own request. It must be Serializable to go into the Intent, and LinkedHashMap is
     * Serializable.
     */
    LinkedHashMap userInfo;
    /**
     * When false, even a 2xx reply skips parsing and goes to the error scan. That scan sends a
     * failure only if the body yields a message, and otherwise nothing is broadcast.
     */
    boolean processResponse = true;
    /**
     * Selects JSONArray over JSONObject parsing. Only "StoreBooks" acts on an array; any other
     * array request is logged and sends no broadcast.
     */
    boolean expectArray;
    /**
     * The address actually used: executeRequest passes this field to sendRequest, not the execute
     * arguments.
     */
    String url;
    /**
     * A null map means no request body. Otherwise its values may be String, Integer, Float,
     * Boolean, Double or an ArrayList of strings, as encodeParams handles them.
     */
    LinkedHashMap postMap;

    /**
     * Only the manager is set here. Every other field is assigned by the caller after
     * construction.
     */
    WebRequestTask(StoryCaseApi m) {
        manager = m;
    }

    /**
     * Runs on the worker thread, so every broadcast is posted to the main looper. Exceptions
     * inside the try are logged, turn the result into "" and are broadcast as a failure. Only an
     * IOException from building the URL or from closing the stream reaches the caller.
     */
    private String sendRequest(String theurl, boolean processResponse, boolean isArray) throws IOException {
        // Declared outside the try so the finally block can close whichever stream was opened.
        InputStream is = null;
        URL url = new URL(theurl);
        String response = "";

        long mseconds = System.currentTimeMillis();
        String fullBoundary = "*****" + Long.toString(mseconds)+"*****";
        if(this.url.contains("route_share")) {
        }

        try {
            Log.d(StoryCaseApi.LOGTAG, "the url which will be used " + theurl);

            // openConnection does not contact the server yet. Method, timeouts and streaming mode
            // must all be set before getOutputStream or connect, or HttpURLConnection rejects
            // them.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // HttpURLConnection's setRequestMethod accepts only the standard methods, and PATCH is
            // not among them. So PATCH travels as POST, with the override header naming the real
            // method.
            if(requestType.equals("PATCH"))
            {
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                requestType = "POST";
            }

            // Starts the query
            conn.setDoInput(true);
            conn.setRequestMethod(requestType);
            // Either 20-second limit throws a SocketTimeoutException. The outer catch turns it
            // into a "WebServiceFailed" broadcast carrying the exception's message.
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(20000 /* milliseconds */);
            if (postMap != null) {
                conn.setDoOutput(true);

                // For example, {"email":"a b"} encodes to "email=a+b".
                String postString = encodeParams(postMap);
                // The header needs a byte count, not a character count. URLEncoder output is
                // ASCII, so "email=a+b" measures 9 either way.
                int postLength = postString.getBytes("UTF-8").length;
                // Sends a Content-Length header and streams the body unbuffered. Writing a
                // different number of bytes than declared makes the connection throw, which ends
                // in the outer catch.
                conn.setFixedLengthStreamingMode(postLength);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postString);
                // Closing the writer flushes the buffered text. The whole body must be sent before
                // getResponseCode reads the reply.
                writer.close();
                os.close();
            }

            // Once getOutputStream has opened the connection, this call has no further effect.
            conn.connect();
            // Sends the request if needed and reads the status. getInputStream throws for statuses
            // of 400 and above, so those replies, and 399, are read from getErrorStream. If there
            // is no error body that stream is null and readStream fails, which ends in a failure
            // broadcast.
            int responseCode = conn.getResponseCode();
            //if it is an error then we would use a different input stream
            if (responseCode < 399) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }

            // Convert the InputStream into a string
            response = readStream(is, 50000);
            // readStream has already joined the body's lines without line breaks, so the logged
            // string is on one line.
            Log.d(StoryCaseApi.LOGTAG, "Response code: " + responseCode + " string: " + response);

            // Statuses 300 to 398 are read from the normal stream but still go to the error scan
            // below, just as 4xx and 5xx replies do.
            if (processResponse && responseCode < 300) {
                    try {
                        if (isArray) {

                            // A body that is not a JSON array throws a JSONException here.
                            final JSONArray jsonArray = new JSONArray(response);
                            Log.d(StoryCaseApi.LOGTAG, "request completed: " + requestName);
                            Log.d(StoryCaseApi.LOGTAG, "with response: " + jsonArray.toString());
                            // Array replies for other request names stop after logging, and no
                            // success or failure broadcast is sent for them.
                            if (requestName.equals("StoreBooks")) {
                                ArrayList<Book> books = new ArrayList<Book>();
                                for(int bookIndex = 0; bookIndex < jsonArray.length(); bookIndex++)
                                {
                                    // A non-object element throws ClassCastException, which the
                                    // outer catch turns into a failure. Because merging happens
                                    // after this loop, nothing from that reply is stored.
                                    JSONObject jsonBook =  (JSONObject)jsonArray.get(bookIndex);
                                    Book book = new Book();
                                    book.illustrator = BookLibrary.getInstance().optString(jsonBook, "illustrator");
                                    book.bookId = BookLibrary.getInstance().optInt(jsonBook, "id");
                                    book.teaser = BookLibrary.getInstance().optString(jsonBook, "teaser");
                                    book.author = BookLibrary.getInstance().optString(jsonBook, "author");
                                    book.language = BookLibrary.getInstance().optString(jsonBook, "language");
                                    // readCount and favouriteCount take the values under the
                                    // "dedication_photo_grid" and "dedication_text_grid" keys.
                                    book.readCount = BookLibrary.getInstance().optInt(jsonBook, "dedication_photo_grid");
                                    book.favouriteCount = BookLibrary.getInstance().optInt(jsonBook, "dedication_text_grid");
                                    book.fileName = BookLibrary.getInstance().optString(jsonBook, "file_name");
                                    book.hasAudio = BookLibrary.getInstance().optBoolean(jsonBook, "has_audio");
                                    book.hasAnimation = BookLibrary.getInstance().optBoolean(jsonBook, "has_animation");
                                    book.hasEducationalGames = BookLibrary.getInstance().optBoolean(jsonBook, "has_educational_games");
                                    book.hasGames= BookLibrary.getInstance().optBoolean(jsonBook, "has_games");
                                    book.type = BookLibrary.getInstance().optString(jsonBook, "type");
                                    book.orientation = BookLibrary.getInstance().optString(jsonBook, "orientation");
                                    book.translation = BookLibrary.getInstance().optString(jsonBook, "translation");
                                    book.pageCount = BookLibrary.getInstance().optInt(jsonBook, "page_count");
                                    book.price = BookLibrary.getInstance().optFloat(jsonBook, "price");
                                    book.promoNew = BookLibrary.getInstance().optBoolean(jsonBook, "promo_new");
                                    book.promoSale = BookLibrary.getInstance().optBoolean(jsonBook, "promo_sale");
                                    book.singlePageLandscape = BookLibrary.getInstance().optBoolean(jsonBook, "single_page_landscape");
                                    book.ageGroup = BookLibrary.getInstance().optString(jsonBook, "age_group");
                                    book.title = BookLibrary.getInstance().optString(jsonBook, "title");
                                    book.appStoreIdentifier = BookLibrary.getInstance().optString(jsonBook, "app_store_identifier");
                                    book.acknowledgements = BookLibrary.getInstance().optString(jsonBook, "acknowledgements");
                                    book.withdrawn = BookLibrary.getInstance().optBoolean(jsonBook, "withdrawn");
                                    ArrayList<LinkedHashMap> pageIndexes = new ArrayList<LinkedHashMap>();

                                    // "pageindex_set" may be absent. If it is present but not an
                                    // array, getJSONArray throws a JSONException and the whole
                                    // reply fails.
                                    if(jsonBook.has("pageindex_set"))
                                    {
                                        JSONArray pageIndexesJson = jsonBook.getJSONArray("pageindex_set");
                                        for(int pageIndex = 0; pageIndex < pageIndexesJson.length(); pageIndex++)
                                        {
                                            JSONObject page =  (JSONObject)pageIndexesJson.get(pageIndex);
                                            LinkedHashMap<String, String> pageMap = new LinkedHashMap<String, String>();
                                            pageMap.put("page_number", BookLibrary.getInstance().optString(page, "page_number"));
                                            pageMap.put("page_description", BookLibrary.getInstance().optString(page, "page_description"));
                                            pageIndexes.add(pageMap);
                                        }
                                    }

                                    // With no page index from the server, one entry per page is
                                    // generated: page_number zero-based, description one-based.
                                    // For example, pageCount 3 gives ("0","Bladsy 1"),
                                    // ("1","Bladsy 2") and ("2","Bladsy 3"). A pageCount of 0 or
                                    // less leaves the list empty.
                                    if(pageIndexes.size() == 0)
                                    {
                                        for(int pageIndex = 0; pageIndex < book.pageCount; pageIndex++)
                                        {
                                            LinkedHashMap<String, String> pageMap = new LinkedHashMap<String, String>();
                                            pageMap.put("page_number", String.valueOf(pageIndex));
                                            pageMap.put("page_description", "Bladsy " + String.valueOf(pageIndex + 1));
                                            pageIndexes.add(pageMap);
                                        }
                                    }
                                    book.pageIndexes = pageIndexes;
                                    books.add(book);
                                }
                                // An empty reply array changes nothing: no timestamp, no merge, no
                                // file write and no broadcast.
                                if(books.size() > 0)
                                {
                                    // The update time is committed before the merge, so it records
                                    // when the reply arrived, not when the file was written.
                                    SharedPreferences prefs = manager.context.getSharedPreferences("STORIERAK_STORED_PREF_DB", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putLong("BooksUpdateDate", new Date().getTime());
                                    prefsEditor.commit();

                                    // Books are matched by bookId. A matched book is removed and
                                    // its replacement appended, so it moves to the end. For
                                    // example, library ids [1,2,3] plus an incoming book 2 give
                                    // [1,3,2]. A later duplicate in the same reply replaces the
                                    // earlier one.
                                    for(int i = 0; i < books.size();  i++)
                                    {
                                        Book book = books.get(i);
                                        boolean replaced = false;

                                        // The break stops after the first match, so only one
                                        // stored copy with that id is replaced per incoming book.
                                        for(int bookIndex = 0; bookIndex < BookLibrary.getInstance().books.size(); bookIndex++)
                                        {
                                            if(BookLibrary.getInstance().books.get(bookIndex).bookId == book.bookId)
                                            {
                                                replaced = true;
                                                BookLibrary.getInstance().books.remove(bookIndex);
                                                BookLibrary.getInstance().books.add(book);
                                                break;

                                            }//end if the book is already stored
                                        }//end going through stored books

                                        if(replaced == false)
                                        {
                                            BookLibrary.getInstance().books.add(book);
                                        }//end if the book was not stored yet

                                    }//end going through the books

                                    try
                                    {
                                        // The whole in-memory list overwrites the "Books" file in
                                        // the app's private files directory, so each Book must be
                                        // Serializable. A write failure, including
                                        // NotSerializableException, is only printed, and the
                                        // success broadcast below is still sent.
                                        File booksFile = new File(manager.context.getFilesDir(), "Books");
                                        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(booksFile));
                                        os.writeObject(BookLibrary.getInstance().books);
                                        os.flush();
                                        os.close();
                                    } catch(IOException io)
                                    {
                                        io.printStackTrace();
                                    }

                                    // The broadcast carries just the request name. Listeners read
                                    // the books from BookLibrary's shared list, which was updated
                                    // before this post.
                                    Handler h = new Handler(this.manager.context.getMainLooper());
                                    h.post(new Runnable() {
                                        public void run() {
                                            Intent i = new Intent("WebServiceSucceeded");
                                            i.putExtra("RequestName", requestName);
                                            LocalBroadcastManager.getInstance(manager.context).sendBroadcast(i);
                                        }
                                    });
                                    // A one-time migration guarded by the "BookStorageUpgraded"
                                    // flag. It runs after the success broadcast has been posted.
                                    if(!prefs.getBoolean("BookStorageUpgraded", false))
                                    {
                                        // Every profile book id is added to both the downloaded
                                        // and the purchased id lists.
                                        ArrayList<BookDetails> profile_books = BookLibrary.getInstance().getProfileBooks();
                                        for(int bookIndex = 0; bookIndex < profile_books.size(); bookIndex++)
                                        {
                                            int thisbookId = profile_books.get(bookIndex).getId().intValue();
                                            BookLibrary.getInstance().downloadedBookIds.add(new Integer(thisbookId));
                                            BookLibrary.getInstance().purchasedBookIds.add(new Integer(thisbookId));
                                        }//end going through profile books
                                        BookLibrary.getInstance().saveBookList("DownloadedBookIDs");
                                        BookLibrary.getInstance().saveBookList("PurchasedBookIDs");
                                        // The flag goes into the same editor used for the
                                        // timestamp and is written by the commit below, together
                                        // with any trimmed user id.
                                        prefsEditor.putBoolean("BookStorageUpgraded", true);
                                        if(this.manager.userId != null)
                                        {
                                            this.manager.userId = this.manager.userId.trim();
                                            prefsEditor.putString("user_id", this.manager.userId);
                                        }//end if userId != null
                                        prefsEditor.commit();
                                        // Unlike the other broadcasts, this one goes through
                                        // Context.sendBroadcast, so receivers registered with the
                                        // system see it. It fires whenever the downloaded list is
                                        // non-empty after the migration, including ids stored
                                        // before it.
                                        if(BookLibrary.getInstance().downloadedBookIds.size() > 0)
                                        {
                                            Handler h1 = new Handler(this.manager.context.getMainLooper());
                                            h1.post(new Runnable() {
                                                public void run() {
                                                    Intent i = new Intent("torberia.storierak.bookdownloaddone");
                                                    i.putExtra(BookDownloadService.progressDoneKey, true);
                                                    manager.context.sendBroadcast(i);
                                                }
                                            });
                                        }//end if we have books that we must download
                                    }//end if the update has not gone through

                                }

                            }//end if this is for retreiving books
                        }//end if the request is expected to be an array
                        else {
                            // A body that is not a JSON object throws a JSONException here.
                            final JSONObject jsonObject = new JSONObject(response);
                            Log.d(StoryCaseApi.LOGTAG, "request completed: " + requestName);
                            Log.d(StoryCaseApi.LOGTAG, "with response: " + jsonObject.toString());

                            // The push token reply also carries "PostMap". RequestType, UserInfo
                            // and PostMap are added only when non-null.
                            if (requestName.equals("PushToken")) {
                                Handler h = new Handler(this.manager.context.getMainLooper());
                                h.post(new Runnable() {
                                    public void run() {
                                        if(jsonObject != null)
                                            BookLibrary.getInstance().sessionMap.put(requestName, jsonObject);
                                        Intent i = new Intent("WebServiceSucceeded");
                                        i.putExtra("RequestName", requestName);
                                        if (requestType != null)
                                            i.putExtra("RequestType", requestType);
                                        if (userInfo != null)
                                            i.putExtra("UserInfo", userInfo);
                                        if (postMap != null)
                                            i.putExtra("PostMap", postMap);
                                        LocalBroadcastManager.getInstance(manager.context).sendBroadcast(i);
                                    }
                                });
                            }//end if its for the push token
                            else {
                                // The parsed reply replaces any earlier one stored under the same
                                // request name. Here UserInfo is put even when null.
                                Handler h = new Handler(this.manager.context.getMainLooper());
                                h.post(new Runnable() {
                                    public void run() {
                                        if (jsonObject != null)
                                            BookLibrary.getInstance().sessionMap.put(requestName, jsonObject);
                                        Intent i = new Intent("WebServiceSucceeded");
                                        i.putExtra("UserInfo", userInfo);
                                        i.putExtra("RequestName", requestName);
                                        if (requestType != null)
                                            i.putExtra("RequestType", requestType);
                                        LocalBroadcastManager.getInstance(manager.context).sendBroadcast(i);
                                    }
                                });
                            }
                        }//end if the request is expected to be an object
                    }
                    catch (JSONException jse) {
                        // A body that fails to parse goes on to the failure broadcast below.
                        Log.d(StoryCaseApi.LOGTAG, "json exception for request " + requestName + ": " + jse.getMessage());
                        Log.getStackTraceString(jse.getCause());
                        throw jse;
                    }

                    // Reached only after a successful parse in the branch above.
                    Log.d(StoryCaseApi.LOGTAG, "the json data " + response);
            } else {//request failed or its result is not processed: look for an error message
                    // Only a JSON object body is scanned. A string value or the first element of
                    // an array value becomes the message, and a later key overwrites an earlier
                    // one. For example, {"email":["taken","x"]} gives "taken". With no such value,
                    // only an error status sends the failure broadcast, without a message.
                    String error = null;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        Iterator<?> keys = jsonResponse.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            Object value = jsonResponse.get(key);
                            if (value instanceof JSONArray) {
                                // An empty array makes get(0) throw a JSONException, and the value
                                // kept from an earlier key remains. A non-string first element
                                // throws ClassCastException, which is not caught here and ends in
                                // the outer failure broadcast.
                                error = (String) ((JSONArray) value).get(0);
                            } else if (value instanceof String) {
                                error = (String) value;
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object, such as an HTML error page, leaves
                        // error null.
                        e.printStackTrace();
                    }

                    // For example, status 200 with processResponse false and body {} sends
                    // nothing, while status 404 with a plain-text body sends a failure whose Error
                    // extra is null.
                    if (error != null || responseCode >= 300) {
                        // The Runnable can only capture effectively final locals, hence the copy.
                        final String finalError = error;
                        Handler h = new Handler(this.manager.context.getMainLooper());
                        h.post(new Runnable() {
                            public void run() {
                                Intent i = new Intent("WebServiceFailed");
                                i.putExtra("RequestName", requestName);
                                i.putExtra("UserInfo", userInfo);
                                i.putExtra("Error", finalError);
                                LocalBroadcastManager.getInstance(manager.context).sendBroadcast(i);
                            }
                        });
                    }//end if error != null

            }
        } catch (final Exception e) {
            e.printStackTrace();
            // The caller receives an empty string for every failure caught here.
            response = "";
            // An unreachable server, a timeout or a body that is not the expected JSON: listeners
            // hear of it as of any other failure.
            Handler h = new Handler(this.manager.context.getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    Intent i = new Intent("WebServiceFailed");
                    i.putExtra("RequestName", requestName);
                    i.putExtra("UserInfo", userInfo);
                    // getMessage can be null, for example for a NullPointerException, in which
                    // case the Error extra is null.
                    i.putExtra("Error", e.getMessage());
                    LocalBroadcastManager.getInstance(manager.context).sendBroadcast(i);
                }
            });
        } finally {
            // An IOException from close escapes sendRequest. executeRequest then drops the request
            // from the queue even though a broadcast may already have been posted.
            if (is != null) {
                is.close();
            }
        }
        // Holds the raw reply body, including error bodies, or "" after a caught exception.
        return response;
    }//end method sendRequest

    /**
     * Builds an application/x-www-form-urlencoded body in the map's insertion order. For example,
     * {"name":"Ann Lee","tags":["a","b"],"age":5} gives "name=Ann+Lee&tags=a&tags=b&age=5".
     */
    private String encodeParams(LinkedHashMap postMap) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator it = postMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            String key = (String)pairs.getKey();
            Object value = pairs.getValue();

            // The separator is written before every entry except the first, whatever the entry
            // produces.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            // A list repeats the key once per element. An empty list adds nothing after the
            // separator, so {"a":[],"b":"1"} encodes as "&b=1".
            if (value instanceof ArrayList) {
                ArrayList<String> templist = (ArrayList) value;
                for (int index = 0; index < templist.size(); index++) {
                    String str = templist.get(index);
                    result.append(URLEncoder.encode(key, "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(str, "UTF-8"));
                    if (index < templist.size() - 1) {
                        result.append("&");
                    }//end if not last seen
                }//end going through the array list
            }//end if it is an array list
            else {
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");

                // A null value, or a type outside the listed ones such as Long, is sent as an
                // empty value, for example "key=".
                String output = null;
                if (value != null) {
                    if (value instanceof String)
                        output = (String) value;
                    else if (value instanceof Integer)
                        output = String.valueOf((Integer) value);
                    else if (value instanceof Float)
                        output = String.valueOf((Float) value);
                    else if (value instanceof Boolean)
                        output = String.valueOf((Boolean) value);
                    else if (value instanceof Double)
                        output = String.valueOf((Double) value);
                }//end if it is not null
                if (output == null) {
                    output = "";
                }
                result.append(URLEncoder.encode(output, "UTF-8"));
            }
        }//end going through the map



        // Returns an empty string for an empty map, giving a zero-length body.
        return result.toString();
    }//end method encodeParams


    /**
     * Reads until end of stream and drops the line terminators, so "{\n\"a\":1\n}" becomes
     * "{\"a\":1}". The reader is not closed here; sendRequest's finally block closes the stream
     * underneath.
     */
    public String readStream(InputStream stream, int maxReadSize)
            throws IOException {
        Reader reader = null;
        // Replies are decoded as UTF-8 whatever charset the server declares.
        reader = new InputStreamReader(stream, "UTF-8");
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(reader);
        String readLine;

        // readLine returns null only at end of stream, which ends the loop.
        while (true) {

            readLine = bufferedReader.readLine();

            if (readLine == null)
                break;

            builder.append(readLine);
        }

        return builder.toString();
    }

    /**
     * Sends the request. If it fails with an I/O error the request is
     * dropped from the queue and the next one is started.
     */
    protected String executeRequest(String... urls) {

        // Stays null only until one of the two paths below assigns it.
        String response = null;
        try {
            // All request settings come from the fields.
            response = sendRequest(url, processResponse, expectArray);
        } catch (IOException e) {
            manager.cmsRequestsInProgress.remove(this);
            manager.startNextCmsRequest();
            // This fixed text is returned in place of a body. onPostExecute still runs afterwards.
            response = "Unable to retrieve web page. URL may be invalid.";
        }
        return response;

    }

    /**
     * Runs on the main thread after every request, successful or not, so the queue keeps moving.
     */
    protected void finishRequest(String result) {

        // Removing this task first lets startNextCmsRequest see the queue without it.
        manager.cmsRequestsInProgress.remove(this);
        manager.startNextCmsRequest();

    }

    /**
     * Runs on the AsyncTask worker thread, so network I/O is kept off the main thread.
     */
    @Override
    protected String doInBackground(String... urls) {

        return executeRequest(urls);

    }

    /**
     * Called on the main thread with doInBackground's return value.
     */
    @Override
    protected void onPostExecute(String result) {

        finishRequest(result);

    }

}
