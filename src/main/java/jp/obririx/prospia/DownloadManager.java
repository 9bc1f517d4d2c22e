package jp.obririx.prospia;

import java.util.ArrayList;

/**
 * The engine's file downloads. The engine adds files to items and starts a FileDownloadTask over
 * them; it polls running and the progress (doneBytes of totalBytes), then reads state (0 done,
 * 1 stopped, 2 failed) and result (0, 1 or an error code from -100 to -110).
 */
public final class DownloadManager {
	public ArrayList<DownloadItem> items = new ArrayList<>();
	public int result = 0;
	public int state = 0;
	/**
	 * True while the task runs; state and result are read only once it is false again.
	 */
	public boolean running = false;
	public FileDownloadTask task;
	/**
	 * Longs, because the sizes of all items are added together and can pass the int range.
	 */
	public long totalBytes = 0L;
	public long doneBytes = 0L;
	// Set by the engine's stop; the task reads it at its next progress update.
	public boolean stopRequested = false;
}
