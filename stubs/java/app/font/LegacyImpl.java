// Stand-in for androidx.core's API 24 typeface impl (outside code, renamed). It is chosen below API 26
// where the platform's hidden FontFamily.addFontWeightStyle exists; it builds as BaseImpl does.
package app.font;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;

public class LegacyImpl extends BaseImpl {
    public static final Method reflectedMember = lookup();

    private static Method lookup() {
        try {
            return Class.forName("android.graphics.FontFamily").getMethod("addFontWeightStyle",
                    ByteBuffer.class, int.class, List.class, int.class, boolean.class);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
