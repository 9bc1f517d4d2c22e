// Stand-in for androidx.startup's Initializer (outside code, renamed): only what the project calls.
// A component AppInitializer creates once, after the components it depends on.
package app.startup;

import android.content.Context;

import java.util.List;

public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
