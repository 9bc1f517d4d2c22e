// Stand-in for Firebase Installations' registration status (outside code, renamed). The state file
// stores the ordinal, so the order is fixed.
package local;

public enum InstallationStatus {
    ATTEMPT_MIGRATION,
    NOT_GENERATED,
    UNREGISTERED,
    REGISTERED,
    REGISTER_ERROR
}
