// Stand-in for Play Games' Player (outside code, renamed): only what the project calls.
package com.google.android.gms.games;

public class Player {
    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    /** The player's display name. */
    public String h() {
        return displayName;
    }
}
