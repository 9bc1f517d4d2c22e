// Stand-in for Firebase encoders' protobuf int encoding (outside code, renamed).
package x3;

public enum RequestData {
    DEFAULT,
    SIGNED,
    FIXED
}
