package torberia.storierak.games;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.NotificationCompat;

import torberia.storierak.R;
import torberia.storierak.Services.BookDownloadService;

/**
 * Yes button of the missing-book dialog. It queues a download of the fragment's _book and posts a
 * notification.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private final  GameSetupFragment owner;
	DownloadConfirmListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}


	public void onClick(DialogInterface dialog, int which) {

		//Start the download
		// The fragment is already popped when this runs, so its activity is taken from context.
		BookDownloadService.enqueue(owner.context, owner._book.bookId, (Activity) owner.context);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(owner.context)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle("Besig om boek te skep ...")
			.setProgress(100, 0, true);

		NotificationManager mNotificationManager = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.

		int mId = 325794154;
		mNotificationManager.notify(mId, mBuilder.setOngoing(true).build());
	}
}
