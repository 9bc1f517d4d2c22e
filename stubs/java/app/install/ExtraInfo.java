// Stand-in for Firebase Crashlytics' report model (outside code, renamed): the project names only the type.
package app.install;

public abstract class ExtraInfo {
}
