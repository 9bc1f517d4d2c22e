package androidx.activity.result;

import android.graphics.Typeface;

/**
 * Font side: the callback TypefaceCompat reports a font request to. It keeps the typeface, or the
 * reason code of a failure (-1 provider not found, -2 wrong certificates, -3 font load error,
 * 1 font not found, 2 font unavailable, 3 malformed query).
 */
public class g_2 {
    public Typeface typeface;
    public int failReason;

    /** The font was retrieved. */
    public void b(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The font could not be loaded. */
    public void a() {
        a(-3);
    }

    /** The font request failed with a reason code. */
    public void a(int reason) {
        this.failReason = reason;
    }
}
