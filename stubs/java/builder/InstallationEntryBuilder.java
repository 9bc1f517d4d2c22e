// Stand-in for Firebase Installations' entry builder (outside code, renamed).
package builder;

import local.InstallationEntry;
import local.InstallationStatus;

public final class InstallationEntryBuilder {
    public String firebaseInstallationId;
    public InstallationStatus registrationStatus;
    public String authToken;
    public String refreshToken;
    public long tokenCreationEpochInSecs;
    public long expiresInSecs;
    public String fisError;

    public InstallationEntryBuilder setRegistrationStatus(InstallationStatus status) {
        if (status == null) {
            throw new NullPointerException("Null registrationStatus");
        }
        this.registrationStatus = status;
        return this;
    }

    public InstallationEntry build() {
        if (registrationStatus == null) {
            throw new IllegalStateException("Missing required properties: registrationStatus");
        }
        return new InstallationEntry(firebaseInstallationId, registrationStatus, authToken,
                refreshToken, tokenCreationEpochInSecs, expiresInSecs, fisError);
    }
}
