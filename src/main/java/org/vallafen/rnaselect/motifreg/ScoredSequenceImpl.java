/*
 * Pairs a sequence with its score; toString prints the score with %g, a space, the sequence and a
 * line separator, e.g. "1.50000 ACGT".
 */
package org.vallafen.rnaselect.motifreg;

public class ScoredSequenceImpl implements ScoredSequence{
    CharSequence sequence;
    double score;

    public String toString() {
        return String.format("%g %s%n", score, sequence);
    }

    public ScoredSequenceImpl(double score, CharSequence sequence) {
        this.score = score;
        this.sequence = sequence;
    }

    @Override
    public CharSequence sequence() {
        return sequence;
    }

    @Override
    public double score() {
        return score;
    }
}
