// Stand-in for Firebase Crashlytics' report model (outside code, renamed): the project names only the type.
package l3;

public abstract class Timestamp {
}
