// Stand-in for androidx.startup's StartupException (outside code): only what the project calls.
package androidx.startup;

public final class StartupException extends RuntimeException {
    public StartupException(String message) {
        super(message);
    }

    public StartupException(Throwable cause) {
        super(cause);
    }
}
