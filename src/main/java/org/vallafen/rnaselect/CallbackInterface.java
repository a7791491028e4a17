package org.vallafen.rnaselect;

import it.unimi.dsi.lang.MutableString;

/**
 * Receives a key and its counts, one per sample.
 *
 */
public interface CallbackInterface {

    /**
     * Counts come one per sample, in sample order.
     */
    void action(MutableString key, int[] counts);
}
