package torberia.storierak.games;

import android.util.Log;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread. It only posts message 0 to the handler, under the same lock as card
 * taps.
 */
class ResumeTimerTask extends TimerTask {
	private final  CardClickListener baseClass;
	ResumeTimerTask(CardClickListener base_object)
	{
		baseClass = base_object;
	}
	@Override
	public void run()
	{
		try{
			synchronized (GameSetupFragment.lock){
				baseClass.baseClass.handler.sendEmptyMessage(0);
			}
		}
		catch(Exception ex)
		{
			Log.e("E1", ex.getMessage());
		}
	}
}
