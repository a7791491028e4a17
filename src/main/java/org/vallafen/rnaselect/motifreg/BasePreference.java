package org.vallafen.rnaselect.motifreg;

/**
 * Preference for a base at a position in a motif.
 *
 */
public class BasePreference implements Comparable<BasePreference> {

    char base;
    double preference;

    public BasePreference(char base, double preference) {
        this.base = base;
        this.preference = preference;
    }



    /**
     * Sorts by descending preference, so a priority queue dequeues the highest preference first.
     * Equal preferences compare as 0.
     */
    @Override
    public int compareTo(BasePreference basePreference) {
        if (basePreference.preference==preference) return 0;
        return basePreference.preference - preference > 0 ? 1 : -1;
    }
}
