// Stand-in for Firebase Installations' persisted entry (outside code, renamed): the values
// InstallationStore reads from and writes to the state file.
package local;

public final class InstallationEntry {
    public final String firebaseInstallationId;
    public final InstallationStatus registrationStatus;
    public final String authToken;
    public final String refreshToken;
    public final long tokenCreationEpochInSecs;
    public final long expiresInSecs;
    public final String fisError;

    public InstallationEntry(String firebaseInstallationId, InstallationStatus registrationStatus,
            String authToken, String refreshToken, long tokenCreationEpochInSecs, long expiresInSecs,
            String fisError) {
        this.firebaseInstallationId = firebaseInstallationId;
        this.registrationStatus = registrationStatus;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
        this.expiresInSecs = expiresInSecs;
        this.fisError = fisError;
    }
}
