// Stand-in for the native game engine's start (outside code): runs Engine under Robolectric, the
// host here, outside surefire (mvn -B -q -Pstart test).
package engine;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Engine.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves non-daemon threads behind, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
