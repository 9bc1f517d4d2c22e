// Stand-in for the ad SDK's outside default kind (outside code, renamed): the project names only the type.
package common;

public final class DefaultKind implements Kind {
}
