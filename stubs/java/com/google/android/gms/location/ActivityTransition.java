// Stand-in for Play services' ActivityTransition (outside code, renamed): i is the activity type,
// j the transition type.
package com.google.android.gms.location;

public class ActivityTransition {
    public final int i;
    public final int j;

    public ActivityTransition(int activityType, int transitionType) {
        this.i = activityType;
        this.j = transitionType;
    }
}
