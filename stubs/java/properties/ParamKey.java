// Stand-in for Firebase encoders' protobuf property annotation (outside code, renamed): the key
// under which EventBuilder keeps a field's ParamValue.
package properties;

public @interface ParamKey {
}
