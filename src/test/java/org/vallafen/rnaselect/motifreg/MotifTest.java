/*
 * Tests motifs against hand-computed values: the scores of a pure motif over a sequence, reading
 * and reshaping per-base parameters, the consensus after changes, and base indexing. Each test
 * builds its motifs on one shared alphabet, whose base order fixes the layout of the parameters.
 */
package org.vallafen.rnaselect.motifreg;

import org.junit.Test;

import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MotifTest {
    private final Alphabet alphabet = new Alphabet();

    @Test
    public void scoresASequenceAgainstAPureMotif() {
        Motif motif = new Motif(3, alphabet);
        motif.setPureMotif("ACG");
        Features f = new Features("ACG", 1, alphabet);
        // 3 matches over 6 (offset, position) pairs.
        assertEquals(0.5, motif.score(f), 1e-9);
        // offset 0: ((1 + 2) * 1.5 + 1 + 2 + 2 + 1) * 1.5 / 3; offsets 1 and 2 match nothing.
        assertEquals(5.25, motif.weightedScore(f), 1e-9);
        Motif ca = new Motif(2, alphabet);
        ca.setPureMotif("CA");
        // the following A weighs its preference 1, not its index 0: ((1 + 2) * 1.5 + 1) * 1.5 / 2.
        assertEquals(4.125, ca.weightedScore(new Features("CA", 1, alphabet)), 1e-9);
        // each of the 3 matches weighs 1 over 6 (offset, position) pairs.
        assertEquals(0.5, f.getSmoothWeightedScore(motif), 1e-9);
        // lowercase bases read as uppercase, a base outside the alphabet as N.
        assertEquals(0.5, motif.score(new Features("acg", 1, alphabet)), 1e-9);
        assertEquals(1, new Features("ACGU", 1, alphabet).getCumulativeMotifMatchingBaseCounts(4));
    }

    @Test
    public void readsAndShapesAMotif() {
        Motif motif = new Motif(1, alphabet);
        // Parameters follow the alphabet's order A, C, T, G, N, as the indices below show.
        motif.set(new double[]{0.1, 0.5, 0.2, 0.15, 0.05});
        assertEquals("C", motif.consensus());
        assertEquals("C [0.500 ]", motif.consensusDetails());
        // The preference lists bases by falling fraction: C 0.5, T 0.2, G 0.15, A 0.1, N 0.05. The
        // regex strips each parenthesized part.
        assertEquals("CTGAN\n", motif.preference().replaceAll("\\(.*?\\), ", ""));

        // All weight goes to the highest base, C, and every other base drops to 0.
        motif.winAll();
        assertArrayEquals(new double[]{0, 1, 0, 0, 0}, motif.params(), 0);

        motif.set(new double[]{-1, 2, 1, 1, 0});
        // The negative -1 becomes 0 and the rest divide by their sum 4: 2/4, 1/4, 1/4.
        motif.normalize();
        assertArrayEquals(new double[]{0, 0.5, 0.25, 0.25, 0}, motif.params(), 0);
        Motif two = new Motif(2, alphabet);
        two.uniformPreferences();
        // the largest of the positions' sums of fractions.
        assertEquals(1, two.sumPreferences(), 1e-9);
    }

    @Test
    public void consensusIndicesFollowChangedPreferences() {
        Motif motif = new Motif(1, alphabet);
        motif.setPureMotif("A");
        assertEquals("A", motif.consensus());
        motif.setPureMotif("T");
        // The pure T replaces the earlier A; T sits at index 2.
        assertEquals(2, motif.consensusBaseIndex(0));
        motif.set(new double[]{0, 0, 0, 1, 0});
        assertEquals(3, motif.consensusBaseIndex(0));
        // The seeded Random makes randomize repeatable; the check ties the cached index to the
        // consensus letter.
        motif.randomEngine = new Random(1);
        motif.randomize();
        int randomized = motif.consensusBaseIndex(0);
        assertEquals(alphabet.baseIndex(motif.consensus().charAt(0)), randomized);
    }

    @Test
    public void baseOutsideTheAlphabetHasNoIndex() {
        // N is the fifth base, at index 4.
        assertEquals(4, alphabet.baseIndex('N'));
        assertEquals(-1, alphabet.baseIndex('U'));
    }
}
