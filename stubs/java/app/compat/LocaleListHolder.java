// Stand-in for androidx.core's LocaleListCompat (outside code, renamed): the project names only the type.
package app.compat;

public final class LocaleListHolder {
}
