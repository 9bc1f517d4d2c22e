// Stand-in for Firebase Crashlytics' report model (outside code, renamed): the report's base type.
package app.install;

public abstract class AppInfoBase {
}
