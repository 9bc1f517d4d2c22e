// Stand-in for the ad SDK's outside kind type (outside code, renamed): the project names only the type.
package common;

public interface Kind {
}
