package org.vallafen.rnaselect.motifreg;

/**
 * Represents one DNA sequence and its score.
 *
 */
public interface ScoredSequence {

    /**
     * Characters are mapped through Alphabet, and anything outside it counts as N.
     */
    CharSequence sequence();

    /**
     * This is the observed value that motif scores are ranked against.
     */
    double score();
}
