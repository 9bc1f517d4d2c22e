// Stand-in for Firebase encoders' protobuf int encoding (outside code, renamed).
package properties;

public enum RequestData {
    DEFAULT,
    SIGNED,
    FIXED
}
