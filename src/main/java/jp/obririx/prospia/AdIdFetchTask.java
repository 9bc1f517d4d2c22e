/*
 * Runs the advertising-ID lookup on a background thread and passes the resulting flag to the
 * wrapper's AnalyticsCollectionEnabledCallBack on the main thread, after logging it through jni.
 * The jni field must be assigned after construction and before execute, because both steps
 * dereference it.
 */
package jp.obririx.prospia;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Reads in the background whether analytics may be collected: not while the user limits ad
 * tracking. A failure or a null info yields TRUE.
 */
public final class AdIdFetchTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * jni starts null. A null jni at run time throws a NullPointerException, and none of the three
     * catch blocks handles it.
     */
    public BerettaJNI jni;public final GoogleMobileServiceWrapper wrapper;

    public AdIdFetchTask(GoogleMobileServiceWrapper wrapper) {
        jni = null;
        this.wrapper = wrapper;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(jni.getApplicationContext());
            if (adInfo != null) {
                return !adInfo.isLimitAdTrackingEnabled();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        jni.PrintLog("AnalyticsCollectionEnabled:"+result);
        wrapper.AnalyticsCollectionEnabledCallBack(result);
    }
}
