// Stand-in for androidx.core's API 28 typeface impl (outside code, renamed): builds as BaseImpl does.
package app.font;

public class Api28Impl extends Api26Impl {
}
