// Stand-in for androidx.collection's SimpleArrayMap (outside code, renamed), on a plain map.
package collection;

import java.util.HashMap;

public class SimpleMap extends HashMap<Object, Object> {
}
