// Stand-in for Firebase encoders' protobuf property value (outside code, renamed; also named
// x3.RequestValue): a field's tag and its int encoding.
package properties;

import x3.RequestData;

public final class ParamValue {
    public final int tag;
    public final RequestData encoding;

    public ParamValue(int tag, RequestData encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }
}
