/*
 * Runs one action chosen by mode: 0 starts an HTTP request on the HttpClientManager picked by
 * index, using the url, post body and header left in BerettaJNI's static fields; 1 turns
 * keep-screen-on off or on; any other mode passes index to the target's f. BerettaJNI's fields
 * must be set before run is called.
 */
package jp.obririx.prospia;

import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.api.internal.zabq;

/**
 * デフォルトの動作をまとめておく
 *
 */
public final class ActionRunnable implements Runnable {
	public final Object target;
	public final int mode;
	public final int index;
	
	public ActionRunnable(Object target, int index, int mode) {
		this.mode	= mode;
		this.target	= target;
		this.index	= index;
	}
	
	@Override
	public final void run() {
		switch(mode) {
			//HTTP Request
			case 0:
				HttpClientManager manager = HttpClientManager.getInstance(index);
				// A null post selects the branch without a body; its task gets false and a
				// two-value first row {url, header}, while the other branch passes true and {url,
				// post, header}.
				if (BerettaJNI.post == null) {
					String downURL = BerettaJNI.url; String dHeader = BerettaJNI.customHeader;
					synchronized (manager)
					{
						// Bumped under the manager's lock; at Integer.MAX_VALUE it restarts at 0
						// rather than overflowing to a negative id.
						if (manager.requestId == Integer.MAX_VALUE)
						{
							manager.requestId = 0;
						} else {
							manager.requestId += 1;
						}
					}
					manager.reset();
					manager.busy = true;
					manager.task = new HttpRequestTask(manager, false, manager.requestId);
					manager.task.execute(new String[][]{{downURL,dHeader},null,null});
				} else {
					String noticeURL = BerettaJNI.url; String post = BerettaJNI.post; String noticeHeader = BerettaJNI.customHeader;
					synchronized (manager)
					{
						if (manager.requestId == Integer.MAX_VALUE)
						{
							manager.requestId = 0;
						} else {
							manager.requestId += 1;
						}
					}
					manager.reset();
					manager.busy = true;
					manager.task = new HttpRequestTask(manager, true, manager.requestId);
					manager.task.execute(new String[][]{{noticeURL, post, noticeHeader}, null, null});
				}
				break;
			//ScreenMode
			case 1:
				Window w = BerettaJNI.instance.getWindow();
				// Index 0 clears the flag; any other value sets it.
				if(index == 0)
					w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			default:
				((zabq) target).f(index);
				break;
		}
	}
}
