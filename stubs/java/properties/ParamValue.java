// Stand-in for Firebase encoders' protobuf property value (outside code, renamed): a field's tag and
// its int encoding.
package properties;

public final class ParamValue {
    public final int tag;
    public final RequestData encoding;

    public ParamValue(int tag, RequestData encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }
}
