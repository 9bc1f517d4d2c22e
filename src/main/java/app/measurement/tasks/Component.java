package app.measurement.tasks;

import android.content.Context;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzet;
import com.google.android.gms.measurement.internal.zzga;

/** The services every measurement component reaches through its owner. */
public interface Component {
    zzet logger();

    zzab config();

    zzga scheduler();

    Clock clock();

    Context context();
}
