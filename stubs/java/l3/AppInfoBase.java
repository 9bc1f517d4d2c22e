// Stand-in for Firebase Crashlytics' report model (outside code, renamed): the report's base type.
package l3;

public abstract class AppInfoBase {
}
