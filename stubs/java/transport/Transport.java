// Stand-in for the ad SDK's outside transport type (outside code, renamed): the project names only the type.
package transport;

public final class Transport {
}
