// Stand-in for androidx.core's API 26 typeface impl (outside code, renamed): builds as BaseImpl does.
package app.font;

public class Api26Impl extends BaseImpl {
}
