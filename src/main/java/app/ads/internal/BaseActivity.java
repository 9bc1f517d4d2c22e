/*
 * Abstract Activity subclass with no members of its own.
 */
package app.ads.internal;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
