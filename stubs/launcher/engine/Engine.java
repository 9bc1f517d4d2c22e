// Stand-in for the native game engine (outside code, not rebuilt): starts BerettaJNI and then does
// what the engine does through JNI, reading lines from standard input:
//   call PATH.method arg...   get PATH.field   idle MS   # comment
// PATH is a class (a simple name in jp.obririx.prospia or a full name) then static/instance fields.
// ${server} in a line stands for the stand-in server's address.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obririx.prospia.BerettaJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Engine {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        // On LOCALDOCK the ad SDK calls this machine's port 20080.
        StandInServer server = StandInServer.start("LOCALDOCK".equals(System.getProperty("valdelix.environment")) ? 20080 : 0);
        System.out.println("[engine] server " + server.baseUrl() + " files " + server.files);
        Robolectric.buildActivity(BerettaJNI.class).setup();
        System.out.println("[engine] started " + BerettaJNI.get().getLocalClassName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim().replace("${server}", server.baseUrl());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                System.out.println(execute(line));
            } catch (Throwable e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        server.stop();
    }

    static String execute(String line) throws Exception {
        List<String> words = new ArrayList<>();
        for (Matcher m = WORD.matcher(line); m.find(); ) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String verb = words.get(0);
        if (verb.equals("idle")) {
            long end = System.currentTimeMillis() + Long.parseLong(words.get(1));
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            return "idle " + words.get(1);
        }
        String[] path = words.get(1).split("\\.");
        Object[] owner = resolve(Arrays.copyOf(path, path.length - 1));
        String member = path[path.length - 1];
        Class<?> type = (Class<?>) owner[0];
        if (verb.equals("get")) {
            return words.get(1) + " = " + describe(field(type, member).get(owner[1]));
        }
        List<String> args = words.subList(2, words.size());
        for (Method method : type.getMethods()) {
            if (method.getName().equals(member) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null : owner[1];
                return words.get(1) + " -> " + describe(method.invoke(target, values));
            }
        }
        throw new NoSuchMethodException(words.get(1) + " with " + args.size() + " args");
    }

    /** The class named by the first segments, then each field after it: {type, value}. */
    static Object[] resolve(String[] path) throws Exception {
        for (int i = 1; i <= path.length; i++) {
            String name = String.join(".", Arrays.copyOf(path, i));
            Class<?> type = find(i == 1 ? "jp.obririx.prospia." + name : name);
            if (type == null && i == 1) {
                type = find(name);
            }
            if (type != null) {
                Object value = null;
                for (String fieldName : Arrays.copyOfRange(path, i, path.length)) {
                    value = field(type, fieldName).get(value);
                    type = value.getClass();
                }
                return new Object[] {type, value};
            }
        }
        throw new ClassNotFoundException(String.join(".", path));
    }

    /** A project object is shown by its public fields; anything else as itself. */
    static String describe(Object value) throws IllegalAccessException {
        if (value == null || value.getClass().getName().startsWith("java") || value.getClass().getName().startsWith("android")) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append(" {");
        for (Field f : value.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                text.append(' ').append(f.getName()).append('=').append(f.get(value));
            }
        }
        return text.append(" }").toString();
    }

    static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(String text, Class<?> type) {
        if (text.equals("null")) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, text);
        }
        return text;
    }
}
