package org.vallafen.rnaselect.motifreg;

/**
 * Counts of previous motifs for a sequence
 * with labeled fitScore.
 *
 */
public class Features  {

    /**
     * Gives how often the base occurs in the first maxOffset positions passed to the constructor.
     */
    public int getCumulativeMotifMatchingBaseCounts(int baseIndex) {
        return cumulativeMotifMatchingBaseCounts[baseIndex];
    }

    /**
     * Get a score for the motif, based on base counts. For
     * motifs with a length > 1, the total score is taken as average over
     * the possible offsets.
     * @param motif motif for which to compute a score.
     * @return a score for the motif.
     */
    public double getScoreFromBases(Motif motif) {

        // Averages baseScore over every pair of start position and motif position that stays
        // inside the sequence. With a sequence of length 3 and a motif of length 2, that is 5
        // pairs. An empty sequence leaves count at 0, which makes the result NaN.
        double score = 0;
        int count=0;
        for (int i = 0; i < length; i++) {

            for (int k = 0; k < motif.length(); k++) {
                int baseOffset = i+k;
                if (baseOffset < length) {
                    score += motif.baseScore(k, bases[baseOffset]);
                    count++;
                }

            }

        }
        return  score / count ;
    }

    /**
     * Get a score for the motif, based on a weighted average at all positions. For
     * motifs with a length > 1, the total score is the sum adjusted by a correction factor
     * smaller than 1.
     * @param motif motif for which to compute a score.
     * @return a score for the motif.
     */
    public double getWeightedScore(Motif motif) {
        // Sums motifMatchWeight over every start position without dividing, so longer sequences
        // tend to score higher.
        double score = 0;

        for (int i = 0; i < length; i++) {
            double weight = motifMatchWeight(motif, i);
            score+=weight;
        }
        return  score ;
    }

    /**
     * Get a score for the motif, based on a weighted average at all positions. For
     * motifs with a length > 1, the total score is the sum adjusted by a correction factor
     * smaller than 1.
     * @param motif motif for which to compute a score.
     * @return a score for the motif.
     */
    public double getSmoothWeightedScore(Motif motif) {
        double score = 0;
        double count=0;
        for (int i = 0; i < length; i++) {
            for (int k = 0; k < motif.length(); k++) {
                int baseOffset = i+k;
                if (baseOffset < length) {
                    // Only positions whose base equals the consensus base add to the score. Their
                    // weight comes from the other bases in the same window.
                    double weight = motifSmoothMatchWeight(motif, i, k);
                    score+=weight*(bases[baseOffset] == motif.consensusBaseIndex(k) ? 1.0d : 0.0d);
                    count++;
                }

            }

        }
        if (count==0) return 0.0d;
        return  score / count ;
    }

    /**
     * Gives the average preference of the window bases starting at i, leaving out the base at i+k.
     * Here l is the motif position and x is the sequence position. It returns 0 when the window
     * holds only the excluded base.
     */
    public double motifSmoothMatchWeight(Motif motif, int i, int k) {
        double weight = 0d;
        int count=0;
        int baseOffset = i+k;
        // Windows near the end of the sequence are cut short rather than skipped.
        int end = Math.min(length, i+motif.length());
        int l = 0;
        for (int x =i;x<end; x++) {

            if (x!= baseOffset) {
                // do not count the base at position k, which is the base we are trying to predict.
                weight += motif.baseScore(l, bases[x]);
                count++;
            }
            l++;
        }
        if (count==0) return 0.0d;
        return weight / count;
    }

    protected double motifMatchWeight(Motif motif, int i) {
        return motifMatchWeight(motif, i, -1);

    }
    /**
     * A base that matches the consensus adds its preference. A matching neighbour on either side
     * adds twice the smaller of the two preferences. The result is averaged over the positions in
     * the window.
     */
    protected double motifMatchWeight(Motif motif, int i, int k) {
        int count=0;
        double weight = 0.0;
        int end = Math.min(length, i + motif.length());
        int l = 0;
        for (int x =i;x<end; x++) {
            int baseIndex = bases[x];
            if (baseIndex == motif.consensusBaseIndex(l)) {

                double currentPosition = motif.baseScore(l, baseIndex);
                weight += currentPosition;

                // The check x<end-1 keeps x+1 inside the window.
                if (l<motif.length()-1 && x<end-1) {
                    // consider the following position.
                    int plus1 = motif.consensusBaseIndex(l + 1);
                    if (bases[x+1] == plus1) {
                        weight += 2 * Math.min(motif.baseScore(l + 1, plus1), currentPosition);
                    }
                }
                // Because l>0, x is greater than i, so x-1 stays inside the window.
                if (l>0&& x<end-1) {
                    // consider the previous position.
                    int minus1 = motif.consensusBaseIndex(l - 1);
                    if (bases[x-1] == minus1) {
                        weight += 2 * Math.min(motif.baseScore(l - 1, minus1), currentPosition);
                    }
                }
                // This multiplies the whole running total, so matches counted earlier are boosted
                // too.
                if (l==0 || l==motif.length()-1) {
                    // reward motif matches at the beginning/end.
                    weight *= 1.5;
                }

            } else {
                // A mismatch shrinks everything accumulated so far, not only this position.
                weight *= 0.95;
            }
            l++;

            count++;
        }

        if (count==0) return 0.0d;
        return weight / count;
    }

    private final int length;

    public int length() {
        return length;
    }

    private int[] bases;

    private int[][] motifMatchingBaseCounts;
    private int[] cumulativeMotifMatchingBaseCounts;

    private double score;

    public Features(CharSequence sequence, double score, Alphabet alphabet) {
        // Counts bases over the whole sequence.
        this(sequence, score, alphabet, sequence.length());
    }

    public Features(CharSequence sequence, double score, Alphabet alphabet, int maxOffset) {
        length = sequence.length();
        this.score = score;
        bases = new int[sequence.length()];
        for (int i = 0; i < sequence.length(); i++) {
            char base = sequence.charAt(i);
            int baseIndex = alphabet.baseIndex(base);
            // a base outside the alphabet counts as N.
            bases[i] = baseIndex == -1 ? alphabet.baseIndex('N') : baseIndex;
        }

        // Stores a one-hot mark for each base, indexed as [baseIndex][position].
        motifMatchingBaseCounts = new int[alphabet.size()][length];
        for (int i = 0; i < sequence.length(); i++) {
            int base = bases[i];
            motifMatchingBaseCounts[base][i]++;
        }
       cumulativeMotifMatchingBaseCounts = new int[alphabet.size()];
         // maxOffset may be larger than the sequence. Offsets past the end are skipped by the
         // length check. The net effect is that each bases[i] is counted once.
         for (int i = 0; i < maxOffset; i++) {
           for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
               if (i<sequence.length()) {
                   int base = bases[i];
                   if (base == j) {
                       cumulativeMotifMatchingBaseCounts[base]++;
                   }
               }
            }
         }

    }

    public double score() {
        return  score;
    }
}
