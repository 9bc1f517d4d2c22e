/*
 * A Comparator whose type field picks what it orders. Type 0 compares Scope objects by their j
 * string. Type 3 orders ActivityTransition by i, then by j. Any other value orders DisplayLimit
 * objects by ascending priority. Passing objects of the wrong class for the chosen type throws
 * ClassCastException.
 */
package app.play;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.ActivityTransition;

import java.util.Comparator;

import app.ad.DisplayLimit;

public final class OrderingComparator implements Comparator {

    public final int type;


    public OrderingComparator(int type) {
        super();
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.type) {
            case 0 -> {
                Scope scope = (Scope) first;
                Scope other = (Scope) second;
                return scope.j.compareTo(other.j);
            }
            case 3 -> {
                ActivityTransition transition = (ActivityTransition) first;
                ActivityTransition other = (ActivityTransition) second;
                Preconditions.checkNotNull(transition);
                Preconditions.checkNotNull(other);
                // For example, i of 1 against 2 gives -1; equal i with j of 0 against 1 also gives
                // -1.
                return transition.i != other.i
                        ? (transition.i < other.i ? -1 : 1)
                        : (transition.j == other.j ? 0 : (transition.j < other.j ? -1 : 1));
            }
            default -> {
                return Integer.compare(((DisplayLimit) first).priority, ((DisplayLimit) second).priority);
            }
        }
    }
}
