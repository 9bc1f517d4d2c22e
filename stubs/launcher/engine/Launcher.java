// Stand-in for the native game engine's start (outside code): runs Engine under Robolectric, the
// host here, outside surefire (mvn -B -q -Pstart test).
package engine;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Launcher {
    public static void main(String[] args) throws InterruptedException {
        // As the runtime does on a device, a default handler is in place: it prints the exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.print("[engine] uncaught on " + thread.getName() + ": ");
            e.printStackTrace(System.out);
        });
        // Run outside exec:java's thread group, which keeps uncaught exceptions for itself.
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Result[] results = new Result[1];
        Thread engine = new Thread(root, () -> results[0] = new JUnitCore().run(Engine.class), "engine");
        engine.start();
        engine.join();
        Result result = results[0];
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves non-daemon threads behind, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
