// Stand-in for androidx.core's font fetch result (outside code, renamed): a typeface, or a failure code.
package fetch;

import android.graphics.Typeface;

public final class FetchResult {
    public final Typeface typeface;
    /** 0 on success, else the reason (see g_2). */
    public final int result;

    public FetchResult(Typeface typeface) {
        this.typeface = typeface;
        this.result = 0;
    }

    public FetchResult(int result) {
        this.typeface = null;
        this.result = result;
    }
}
