package org.vallafen.rnaselect.motifreg;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MotifRegressionTest {
    // the sequence holding ACG scores highest.
    private final List<ScoredSequence> sequences = List.of(
            new ScoredSequenceImpl(9, "TTACGTT"),
            new ScoredSequenceImpl(5, "TTTCGTT"),
            new ScoredSequenceImpl(3, "TTTAATT"),
            new ScoredSequenceImpl(1, "TTTTTTT"));

    @Test
    public void regressesFromAGivenMotif() {
        // The seed ACG appears only in the top-scoring sequence, so the fit keeps it as consensus.
        Motif motif = new MotifRegression().regress(sequences, 3, "ACG");
        assertEquals(3, motif.length());
        assertEquals("ACG", motif.consensus());
        // Start above any score so the first comparison holds; the strict check makes a tie fail.
        double previous = Double.MAX_VALUE;
        for (ScoredSequence s : sequences) {
            // the fitted motif ranks the sequences as their scores do.
            double score = motif.score(new Features(s.sequence(), s.score(), new Alphabet()));
            assertTrue(score < previous);
            previous = score;
        }
    }

    @Test
    public void regressesFromARandomMotifOrAsLongAsTheLongestSequence() {
        // With no seed the start is random, but the requested length is kept.
        assertEquals(3, new MotifRegression().regress(sequences, 3).length());
        // With no length, the motif is as long as the longest sequence, 7.
        assertEquals(7, new MotifRegression().regress(sequences).length());
    }

    @Test
    public void fitIsKendallTauOfMotifScoresAgainstSequenceScores() {
        Alphabet alphabet = new Alphabet();
        Motif motif = new Motif(3, alphabet);
        motif.setPureMotif("ACG");
        List<Features> features = new ObjectArrayList<>();
        List<Features> equalScores = new ObjectArrayList<>();
        for (ScoredSequence s : sequences) {
            features.add(new Features(s.sequence(), s.score(), alphabet));
            equalScores.add(new Features(s.sequence(), 1, alphabet));
        }
        // ACG ties TTTCGTT with TTTAATT: 5 concordant pairs of 6, one tied in the fit.
        assertEquals(5 / Math.sqrt(5 * 6), new MotifFitFunction(alphabet, motif, features).value(motif), 1e-4);
        // Kendall tau is not a number when all scores are equal.
        assertEquals(0.0, new MotifFitFunction(alphabet, motif, equalScores).value(motif), 0);
        // fit estimates with normalized parameters and leaves the shared motif as it was.
        double[] parameters = {2, 2, 0, 0, 0};
        Motif shared = new Motif(1, alphabet);
        // Shared holds unnormalized parameters, so the equality check at the end would catch any
        // in-place normalizing.
        shared.set(parameters);
        // {2, 2, 0, 0, 0} normalizes to 0.5 each for A and C, giving 0.5 on AC.
        assertEquals(0.5, new MotifFitFunction(alphabet, shared, features).fit(new Features("AC", 1, alphabet), parameters), 1e-9);
        assertArrayEquals(parameters, shared.params(), 0);
    }
}
