// Stand-in for Firebase Crashlytics' report model (outside code, renamed): the files payload's base type.
package app.install;

public abstract class Payload {
}
