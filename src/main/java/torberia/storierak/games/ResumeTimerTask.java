package torberia.storierak.games;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on the Timer's thread. It posts message 0, naming its game's card listener, to the handler,
 * under the same lock as card taps, and then cancels its timer, which ends that thread.
 */
class ResumeTimerTask extends TimerTask {
	private final  CardClickListener baseClass;
	private final  Timer timer;
	ResumeTimerTask(CardClickListener base_object, Timer resume_timer)
	{
		baseClass = base_object;
		timer = resume_timer;
	}
	@Override
	public void run()
	{
		try{
			synchronized (GameSetupFragment.lock){
				baseClass.baseClass.handler.obtainMessage(0, baseClass).sendToTarget();
			}
		}
		catch(Exception ex)
		{
			Log.e("E1", ex.getMessage());
		}
		timer.cancel();
	}
}
