/*
 * Runnable that carries an owner, three untyped arguments and a timestamp, and whose run casts
 * them according to kind. kind 0 updates screen state on the zzlh reached through a zzgv: a null
 * first value may clear the stored zzir, and a non-null one stores a new zzir built from time,
 * third and first. kind 1 forwards the values to zzik.D. Every other kind strips screen_name and
 * screen_class from a Bundle, turns it into a screen_view through zzlp.u0, and hands the result to
 * zziz.r together with the current and previous zzir.
 */
package app.measurement.tasks;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.gms.measurement.internal.zzgv;
import com.google.android.gms.measurement.internal.zzik;
import com.google.android.gms.measurement.internal.zzir;
import com.google.android.gms.measurement.internal.zziz;
import com.google.android.gms.measurement.internal.zzlh;
import com.google.android.gms.measurement.internal.zzlp;

public final class DispatchTask implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final long time;

    public DispatchTask(Object owner, Object first, Object second, Object third, long time, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String screenName = (String)this.first;
                // With no screen name, D and C are reset only when D is null or already equals the
                // key; a different stored key leaves both fields untouched.
                if (screenName == null) {
                    zzlh service = ((zzgv)this.owner).b;
                    String key = (String)this.second;
                    // d().n() runs before D or C is read or written, in both branches.
                    service.d().n();
                    String previousScreenName = service.D;
                    if (previousScreenName == null || previousScreenName.equals(key)) {
                        service.D = key;
                        service.C = null;
                    }
                } else {
                    String screenClass = (String)this.third;
                    long timestamp = this.time;
                    // Constructor arguments go in the order time, third, first.
                    zzir screen = new zzir(timestamp, screenClass, screenName);
                    zzlh service = ((zzgv)this.owner).b;
                    String key = (String)this.second;
                    service.d().n();
                    String previousScreenName2 = service.D;
                    if (previousScreenName2 != null) {
                        previousScreenName2.equals(key);
                    }
                    // In this branch D and C are overwritten whatever D held before.
                    service.D = key;
                    service.C = screen;
                }
                break;
            case 1:
                String name;
                zzik tracker = (zzik)this.owner;
                name = (String)this.first;
                String value = (String)this.second;
                // The argument order differs from the fields: time first, then third as an Object,
                // then first and second as strings.
                tracker.D(this.time, this.third, name, value);
                break;
            default:
                zziz screenTracker = (zziz)this.owner;
                Bundle bundle = (Bundle)this.first;
                zzir current = (zzir)this.second;
                zzir previous = (zzir)this.third;
                long eventTime = this.time;
                // Bundle.remove changes the caller's bundle itself, so any other holder of that
                // bundle also loses both keys.
                bundle.remove("screen_name");
                bundle.remove("screen_class");
                zzlp utils = ((zzgd) screenTracker.handler).l;
                zzgd.i(utils);

                screenTracker.r(current, previous, eventTime, true, utils.u0("screen_view", bundle, null, false));

                break;
        }
    }
}
