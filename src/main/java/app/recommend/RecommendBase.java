/*
 * Gives every subclass one shared AdLoader, created eagerly, through the static core field.
 */
package app.recommend;

import java.io.Serializable;

public abstract class RecommendBase
implements Serializable {
    public static final AdLoader core = new AdLoader();
}
