// Stand-in for the native game engine (outside code, not rebuilt): starts BerettaJNI and then does
// what the engine does through JNI, reading lines from standard input:
//   call PATH.method arg...   get PATH.field   idle MS   # comment
// and, for what the system does on a device: open, result, broadcast, throw (see README).
// PATH is a class (a simple name in jp.obririx.prospia or a full name) then static/instance fields,
// a Map's key, a List's or array's index, or name() for a public no-argument method; an argument
// @PATH passes the object at PATH.
// ${server} in a line stands for the stand-in server's address, ${files} for the app's files folder.
// It also does what Firebase's init does (the messaging stand-in's token sync, once) and prints what
// the device shows: a screen that finished, each new notification.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.SyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obririx.prospia.BerettaJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Engine {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    // Firebase Messaging's token sync task
    public static SyncTask tokenSync;
    static StandInServer server;
    static Application app;
    static NetworkInfo network;
    static ActivityController<? extends Activity> screen;
    static final Set<Notification> shown = new HashSet<>();

    @Test
    public void run() throws Exception {
        // On LOCALDOCK the ad SDK calls this machine's port 20080.
        server = StandInServer.start("LOCALDOCK".equals(System.getProperty("valdelix.environment")) ? 20080 : 0);
        System.out.println("[engine] server " + server.baseUrl() + " files " + server.files);
        app = RuntimeEnvironment.getApplication();
        // -Dgms.version=N installs the Play services package at version N
        if (System.getProperty("gms.version") != null) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            gms.versionCode = Integer.parseInt(System.getProperty("gms.version"));
            gms.applicationInfo = new ApplicationInfo();
            gms.applicationInfo.packageName = gms.packageName;
            shadowOf(app.getPackageManager()).installPackage(gms);
        }
        network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        tokenSync = new SyncTask(new FirebaseMessaging(app));
        tokenSync.run();
        Robolectric.buildActivity(BerettaJNI.class).setup();
        System.out.println("[engine] started " + BerettaJNI.get().getLocalClassName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim().replace("${server}", server.baseUrl()).replace("${files}", app.getFilesDir().getPath());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                System.out.println(execute(line));
            } catch (Throwable e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            showDevice();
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
        if (verb.equals("open")) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            return "opened " + intent;
        } else if (verb.equals("result")) {
            Intent data = words.size() < 5 ? null : new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, new GoogleSignInAccount(words.get(4), words.get(3)));
            shadowOf(BerettaJNI.get()).callOnActivityResult(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), data);
            return line;
        } else if (verb.equals("broadcast")) {
            Intent intent = new Intent(words.get(1));
            for (String extra : words.subList(2, words.size())) {
                String[] pair = extra.split("=", 2);
                if (pair[1].matches("-?\\d+")) {
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else if (pair[1].matches("true|false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
            // The device's state is what the broadcast tells of: ringer mode, headset, network.
            AudioManager audio = BerettaJNI.get().getSystemService(AudioManager.class);
            if (intent.hasExtra(AudioManager.EXTRA_RINGER_MODE)) {
                audio.setRingerMode(intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
            }
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                audio.setWiredHeadsetOn(intent.getIntExtra("state", 0) == 1);
            }
            if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                shadowOf(app.getSystemService(ConnectivityManager.class))
                        .setActiveNetworkInfo(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? null : network);
            }
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            return "broadcast " + intent.getAction() + " " + intent.getExtras();
        } else if (verb.equals("throw")) {
            String message = String.join(" ", words.subList(1, words.size()));
            Thread thread = new Thread(() -> {
                throw new RuntimeException(message);
            });
            thread.start();
            thread.join();
            return "thrown on thread " + thread.getId();
        }
        String[] path = words.get(1).split("\\.");
        Object[] owner = resolve(Arrays.copyOf(path, path.length - 1));
        String member = path[path.length - 1];
        Class<?> type = (Class<?>) owner[0];
        if (verb.equals("get")) {
            return words.get(1) + " = " + describe(step(type, owner[1], member));
        }
        List<String> args = words.subList(2, words.size());
        for (Method method : type.getMethods()) {
            if (method.getName().equals(member) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                Object target = Modifier.isStatic(method.getModifiers()) ? null : owner[1];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                    }
                    return words.get(1) + " -> " + describe(method.invoke(target, values));
                } catch (IllegalArgumentException e) {
                    // the arguments don't fit this overload: the next one is tried
                }
            }
        }
        throw new NoSuchMethodException(words.get(1) + " with " + args.size() + " args");
    }

    /** What the device shows: the opened screen once it finished (it is then ended), each new notification. */
    static void showDevice() {
        if (screen != null && screen.get().isFinishing()) {
            screen.pause().stop().destroy();
            System.out.println("[engine] finished " + screen.get().getLocalClassName());
            screen = null;
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (shown.add(n)) {
                System.out.println("[engine] notification " + posted.getId() + " on channel " + n.getChannelId() + ": "
                        + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }

    /** The class named by the first segments, then each step after it: {type, value}. */
    static Object[] resolve(String[] path) throws Exception {
        for (int i = 1; i <= path.length; i++) {
            String name = String.join(".", Arrays.copyOf(path, i));
            Class<?> type = find(i == 1 ? "jp.obririx.prospia." + name : name);
            if (type == null && i == 1) {
                type = find(name);
            }
            if (type != null) {
                Object value = null;
                for (String stepName : Arrays.copyOfRange(path, i, path.length)) {
                    value = step(type, value, stepName);
                    type = value.getClass();
                }
                return new Object[] {type, value};
            }
        }
        throw new ClassNotFoundException(String.join(".", path));
    }

    /** One step of a path: name() calls a method, a Map's key (by its text) or a List's or array's index picks an element, else a field. */
    static Object step(Class<?> type, Object value, String name) throws Exception {
        if (name.endsWith("()")) {
            return type.getMethod(name.substring(0, name.length() - 2)).invoke(value);
        } else if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(name)) {
                    return entry.getValue();
                }
            }
        } else if (value instanceof List<?> list && name.matches("\\d+")) {
            return list.get(Integer.parseInt(name));
        } else if (value != null && value.getClass().isArray() && name.matches("\\d+")) {
            return Array.get(value, Integer.parseInt(name));
        }
        return field(type, name).get(value);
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
    static Object convert(String text, Class<?> type) throws Exception {
        if (text.equals("null")) {
            return null;
        } else if (text.startsWith("@")) {
            return resolve(text.substring(1).split("\\."))[1];
        } else if (text.equals("activity") && type.isInstance(BerettaJNI.get())) {
            return BerettaJNI.get();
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
        } else if (type == Path.class) {
            return Path.of(text);
        }
        return text;
    }
}
