package torberia.storierak.games;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the Timer's thread. It posts message 0, naming its game's card listener, to the handler,
 * under the same lock as card taps, and then cancels its timer, which ends that thread.
 */
class ResumeTimerTask extends TimerTask {
	private final  CardClickListener listener;
	private final  Timer timer;
	ResumeTimerTask(CardClickListener listener, Timer timer)
	{
		this.listener = listener;
		this.timer = timer;
	}
	@Override
	public void run()
	{
		try{
			synchronized (GameSetupFragment.lock){
				listener.owner.handler.obtainMessage(0, listener).sendToTarget();
			}
		}
		catch(Exception ex)
		{
			Log.e("E1", ex.getMessage());
		}
		timer.cancel();
	}
}
