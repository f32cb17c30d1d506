package torberia.storierak;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;

/**
 * Downloads one S3 object to a local file off the main thread. localPath and key must be set
 * before execute(). When done, every in-progress entry with the same key is cleared and the next
 * queued download starts.
 */
class S3DownloadTask extends AsyncTask<String, Void, Boolean> {
    final StoryCaseApi manager;
    File file;
    Boolean succeeded = false;
    String localPath, key;

    S3DownloadTask(StoryCaseApi m) {
        manager = m;
    }

    /**
     * The object under key in bucket "storycase_books" is written to localPath. succeeded becomes
     * true only if getObject returns, and it stays false after an AmazonClientException (an S3
     * error reply, or no network).
     */
    protected Boolean downloadFile(String... urls) {
        try {
            this.file = new File(this.localPath);
            BasicAWSCredentials myCredentials = new BasicAWSCredentials(StoryCaseApi.s3AccessKeyId, StoryCaseApi.s3SecretKey);
            AmazonS3Client s3 = new AmazonS3Client(myCredentials);
            s3.setEndpoint(StoryCaseApi.s3Endpoint);
            s3.getObject(new GetObjectRequest("storycase_books", this.key),file);
            this.succeeded = true;
            Log.d(StoryCaseApi.LOGTAG, "Downloaded from Amazon: " + this.key);
        }catch(AmazonClientException amazon)
        {
            amazon.printStackTrace();
            Log.d(StoryCaseApi.LOGTAG, "issue downloading: " + this.key + " from amazon: " + amazon.getMessage());
        }
        return this.succeeded;

    }//end method downloadFile

    /**
     * The next download starts whether or not this one succeeded.
     */
    protected void onDownloadFinished(Boolean result)
    {
        for(int index = 0; index < manager.s3ImageRequestsInProgress.size(); index++)
        {
            // Every entry with the same key is removed, including duplicates queued for the same
            // object.
            if(((S3DownloadTask) manager.s3ImageRequestsInProgress.get(index)).key.equals(this.key))
            {
                manager.s3ImageRequestsInProgress.remove(index);
                // Stepping back keeps the element that shifted into the removed slot from being
                // skipped.
                index--;
            }//end if the keys are the same
        }//end going through requests in progress
        manager.startNextS3Request();
    }//end method onDownloadFinished

    @Override
    protected Boolean doInBackground(String... urls) {
        return downloadFile(urls);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDownloadFinished(result);
    }

}
