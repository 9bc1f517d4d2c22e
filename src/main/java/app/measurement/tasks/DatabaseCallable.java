/*
 * Runs one of two lookups against the AppDatabase held by the zzlh reached through owner.b,
 * returning the query result from call so the work can be handed to an executor. Every branch
 * first calls b on that zzlh and then passes the database to zzlh.H before querying, so that pair
 * must stay ahead of the query. first, second and third are passed unchanged, in that order.
 */
package app.measurement.tasks;

import com.google.android.gms.measurement.internal.zzgv;
import com.google.android.gms.measurement.internal.zzlh;

import java.util.concurrent.Callable;

public final class DatabaseCallable implements Callable {

    public final int kind;
    public final zzgv owner;
    public final String first;
    public final String second;
    public final String third;

    public DatabaseCallable(zzgv appMeasurementDynamiteService, String first, String second, String third, int kind) {
        this.kind = kind;
        this.owner = appMeasurementDynamiteService;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object call() {
        // Only kinds 0 and 1 reach selectRows; for example kind 2 and kind 7 both fall through to
        // selectEntries.
        switch (this.kind) {
            case 0: {
                this.owner.b.b();
                zzlh service = this.owner.b;
                AppDatabase appDatabase = service.c;
                zzlh.H(appDatabase);
                return appDatabase.selectRows(this.first, this.second, this.third);
            }
            case 1: {
                this.owner.b.b();
                zzlh service = this.owner.b;
                AppDatabase appDatabase = service.c;
                zzlh.H(appDatabase);
                return appDatabase.selectRows(this.first, this.second, this.third);
            }
            case 2: {
                this.owner.b.b();
                zzlh service = this.owner.b;
                AppDatabase appDatabase = service.c;
                zzlh.H(appDatabase);
                return appDatabase.selectEntries(this.first, this.second, this.third);
            }
            default: {
                this.owner.b.b();
                zzlh service = this.owner.b;
                AppDatabase appDatabase = service.c;
                zzlh.H(appDatabase);
                return appDatabase.selectEntries(this.first, this.second, this.third);
            }
        }
    }
}
