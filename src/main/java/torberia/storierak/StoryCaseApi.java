/*
 * Runs every CMS request and every S3 download of the app in strict order, through one shared
 * singleton that holds the application context and the trimmed user id. Callers add a task to a
 * list, and the task at index 0 is started only if it has not run yet. A task that ends removes
 * itself and calls the matching startNext method, so the next one runs.
 */
package torberia.storierak;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Process-wide queues for the CMS requests (WebRequestTask) and the S3 downloads (S3DownloadTask).
 * Each queue runs only its first task; a task removes itself when it ends and starts the next one.
 * Both queues are used on the main thread only.
 */
public class StoryCaseApi {
    public static final String LOGTAG = StoryCaseApi.class.getSimpleName();
    /** The CMS API; settable so that a stand-in on this machine can take its place. */
    public static String cmsUrl = "https://www.service.example/api/";
    /** The S3 endpoint of bucket "storycase_books"; settable like cmsUrl. */
    public static String s3Endpoint = "https://s3.amazonaws.com";
    static String s3AccessKeyId = "YOUR_AWS_ACCESS_KEY";
    static String s3SecretKey = "YOUR_AWS_SECRET_KEY";

    /**
     * Created eagerly, so getInstance never returns null; initialize must run before any request
     * uses context or userId.
     */
    private static StoryCaseApi anInstance = new StoryCaseApi();
    Context context;
    /**
     * The profile id, trimmed; null before registration.
     */
    String userId;
    /**
     * Index 0 holds the running or next task, and the tasks after it wait in the order they were
     * added.
     */
    final List cmsRequestsInProgress = new ArrayList();
    final List s3ImageRequestsInProgress = new ArrayList();

    public static StoryCaseApi getInstance() {
        return anInstance;
    }

    public void initialize(Context context, String userId) {
        this.context = context.getApplicationContext();
        // Storing the application context means the singleton does not hold on to the calling
        // activity.
        this.userId = (userId == null) ? null : userId.trim();
    }

    /**
     * GET books/: the catalogue, answered by "WebServiceSucceeded" with RequestName "StoreBooks".
     */
    public void requestStoreBooks() {
        WebRequestTask task = new WebRequestTask(this);
        task.requestName = "StoreBooks";
        task.requestType = "GET";
        task.url = cmsUrl + "books/";
        task.expectArray = true;
        queueCmsRequest(task);
    }

    /**
     * Stores the push token in the profile (PATCH profiles/<id>/).
     */
    void sendPushToken(String token) {
        WebRequestTask task = new WebRequestTask(this);
        task.requestName = "PushToken";
        task.requestType = "PATCH";
        // The URL is built from the stored userId, so this is sent only after initialize has
        // received a registered id.
        task.url = cmsUrl + "profiles/" + userId + "/";
        task.postMap = new LinkedHashMap();
        task.postMap.put("push_device_ids", token);
        queueCmsRequest(task);
    }

    private void queueCmsRequest(WebRequestTask task) {
        cmsRequestsInProgress.add(task);
        startNextCmsRequest();
    }

    void startNextCmsRequest() {
        if (!cmsRequestsInProgress.isEmpty()) {
            WebRequestTask next = (WebRequestTask) cmsRequestsInProgress.get(0);
            // Suppose task A is running and B is added: the head is still A and no longer PENDING,
            // so nothing starts until A removes itself and B becomes the head.
            if (next.getStatus() == AsyncTask.Status.PENDING)
                next.execute();
        }
    }

    /**
     * Downloads the object key of the bucket to localPath, after the downloads queued before it.
     */
    public void requestImage(String key, String localPath) {
        S3DownloadTask task = new S3DownloadTask(this);
        task.key = key;
        task.localPath = localPath;
        s3ImageRequestsInProgress.add(task);
        startNextS3Request();
    }

    void startNextS3Request() {
        if (!s3ImageRequestsInProgress.isEmpty()) {
            S3DownloadTask next = (S3DownloadTask) s3ImageRequestsInProgress.get(0);
            if (next.getStatus() == AsyncTask.Status.PENDING)
                next.execute();
        }
    }
}
