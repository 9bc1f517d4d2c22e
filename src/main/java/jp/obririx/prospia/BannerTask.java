/*
 * Background worker that drains BannerController's request queue one request at a time. It hands
 * each request to the UI thread as a BannerRunnable and busy-waits until that runnable clears
 * waiting. It returns when the queue is empty, and onPostExecute then starts a new task if
 * requests arrived meanwhile.
 */
package jp.obririx.prospia;

import android.os.AsyncTask;

public final class BannerTask extends AsyncTask {
    public final BannerController controller;
    /**
     * volatile because the UI thread writes it and the background loop polls it.
     */
    public volatile boolean waiting = false;

    public BannerTask(BannerController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        while (true) {
            BannerRequest request = (BannerRequest) controller.requestQueue.poll();
            if (request == null) {
                return null;
            }
            // A request equal to the last handled one is skipped, so two opens in a row open only
            // once.
            if (controller.request == request) {
                continue;
            }
            controller.state = BannerState.BANNER_BUSY;
            controller.request = request;
            request.toString();
            int ordinal = request.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    waiting = true;
                    controller.activity.runOnUiThread(new BannerRunnable(this, 1));
                }
            } else if (controller.visible) {
                waiting = true;
                controller.activity.runOnUiThread(new BannerRunnable(this, 0));
            }
            // Polls every 10 ms; interruptions are ignored and polling goes on.
            while (waiting) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {}
            }
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        // Uses the same lock as enqueueRequest, so a request offered after the last poll still
        // gets a task.
        synchronized(controller) {
            controller.task = null;
            if (controller.requestQueue.size() > 0) {
                controller.task = new BannerTask(controller).execute(new Void[]{null, null, null});
            }
            return;
        }
    }

    @Override
    public final void onPreExecute() {}
}
