/*
 * Holds a motif as a matrix with one row per position and one column per alphabet index, each
 * entry the preference for that base there. The matrix is filled by randomize, uniformPreferences,
 * setPureMotif, set or winAll. Optimizers see it as a flat vector through params and set. The
 * consensus base of each position is cached in consensusBaseIndices, and consensusBaseIndex
 * recalculates it lazily when consensusStored is false. Scoring against a sequence is delegated to
 * Features.
 */
package org.vallafen.rnaselect.motifreg;

import it.unimi.dsi.fastutil.PriorityQueue;
import it.unimi.dsi.fastutil.objects.ObjectHeapPriorityQueue;
import it.unimi.dsi.lang.MutableString;

import java.util.Random;

/**
 * A motif with base preference at each position.
 *
 */
public class Motif {

    private int length;
    private double[][] basePreference;
    private Alphabet alphabet;
    /**
     * True while consensusBaseIndices matches the matrix; randomize, set and the three-argument
     * baseScore clear it, and consensus and recalculateConsensusIndices set it.
     */
    private boolean consensusStored;

    public Motif(int length, Alphabet alphabet) {
        this.length = length;
        this.alphabet = alphabet;
        basePreference = new double[length][];
        consensusBaseIndices = new int[length];
        for (int i = 0; i < basePreference.length; i++) {
            basePreference[i] = new double[alphabet.size()];

        }
    }

    Random randomEngine = new Random();

    /**
     * Fills each row with values in [0,1) and normalizes it so the row sums to 1.
     */
    public void randomize() {
        consensusStored = false;
        for (int i = 0; i < basePreference.length; i++) {
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                basePreference[i][j] = randomEngine.nextFloat();
            }
            normalizeBasePreference(i);
        }
    }

    /**
     * Clamps negative entries to zero, then divides by the row sum; for an all-zero row the
     * divisor becomes 1, so the zeros stay. Example: 1, 1, 2, 0, 0 sums to 4 and becomes 0.25,
     * 0.25, 0.5, 0, 0.
     */
    private void normalizeBasePreference(int i) {
        double sum = 0.0d;
        for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
            if (basePreference[i][j] < 0) {
                basePreference[i][j] = 0.0d;
            }
            sum += basePreference[i][j];
        }
        if (sum==0.0d) sum=1.0d;
        for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
            basePreference[i][j] /= sum;
        }
    }

    public String toString() {
        return consensus();
    }

    public double score(Features f) {
               return f.getScoreFromBases(this);
    }
    public double weightedScore(Features f) {
        return f.getWeightedScore(this);
    }
    /**
     * Truncates toward zero through the int cast rather than rounding: 0.12789 with c=2 gives
     * (int) 12.789 = 12, so 0.12.
     */
    public static double roundToDecimals(double d, int c) {
        double pow = Math.pow(10d, c);
        return (int) (d * pow) / pow;
    }

    /**
     * Flattens position by position: base j at position i lands at i*size+j, so with five bases,
     * position 1 with base C (index 1) is entry 6. set reads values back in this order.
     */
    public double[] params() {
        final double[] params = new double[alphabet.size()*length];
        int k=0;
        for (int i = 0; i < basePreference.length; i++) {
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                params[k++] = basePreference[i][j];
            }
        }
        return params;
    }
    public int length(){
        return length;
    }

    /**
     * point needs at least length*size values; they are stored as given, without normalizing, and
     * the consensus cache is cleared.
     */
    public void set (double[] point) {
        consensusStored = false;
        int k=0;
        for (int i = 0; i < basePreference.length; i++) {
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                basePreference[i][j] = point[k++];
            }
        }
    }
    MutableString buffer = new MutableString();
    /**
     * Takes per position the base with the largest strictly positive preference, the lower index
     * winning ties; if no entry is above zero the letter is A and that position's cached index
     * keeps its earlier value.
     */
    public String consensus() {
        buffer.setLength(0);
        for (int i = 0; i < basePreference.length; i++) {
            int maxBase = 0;
             double maxBasePref = 0.0;
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                double v = basePreference[i][j];
                if (v > maxBasePref) {
                    maxBase = j;
                    maxBasePref = v;
                    consensusBaseIndices[i]=j;

                }
            }
            buffer.append(alphabet.base(maxBase));
        }
        consensusStored=true;
        return buffer.toString();
    }
    public void recalculateConsensusIndices() {
        for (int i = 0; i < basePreference.length; i++) {
            double maxBasePref = 0.0;
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                double v = basePreference[i][j];
                if (v > maxBasePref) {
                    maxBasePref = v;
                    consensusBaseIndices[i]=j;

                }
            }
        }
        consensusStored=true;
    }

    /**
     * Chooses bases the same way as consensus and appends each winning preference to three
     * significant digits, e.g. 0.6 and 0.45 give "AC [0.600 0.450 ]".
     */
    public Object consensusDetails() {
        MutableString consensusBuffer = new MutableString();
        MutableString preferenceBuffer = new MutableString();
        for (int i = 0; i < basePreference.length; i++) {
            int maxBase = 0;
            double maxBasePref = 0.0;
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                double v = basePreference[i][j];
                if (v > maxBasePref) {
                    maxBase = j;
                    maxBasePref = v;

                }
            }
            consensusBuffer.append(alphabet.base(maxBase));
            preferenceBuffer.append(String.format("%2.3g ", maxBasePref));
        }
        return consensusBuffer.toString()+ " [" +preferenceBuffer.toString() + "]"  ;
    }

    /**
     * Lists every base of each position with its value, largest first: BasePreference.compareTo
     * ranks a larger preference as smaller, so the heap dequeues it first.
     */
    public String preference() {
        MutableString buffer = new MutableString();
        for (int i = 0; i < basePreference.length; i++) {
            PriorityQueue<BasePreference> queue = new ObjectHeapPriorityQueue<>();
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                queue.enqueue(new BasePreference(alphabet.base(j), basePreference[i][j]));
            }
            while (!queue.isEmpty()){
                BasePreference basePref= queue.dequeue();
                buffer.append(basePref.base);
                buffer.append(String.format("(%g), ", basePref.preference));
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public void normalize() {
        for (int i = 0; i < length; i++) {
            normalizeBasePreference(i);
        }
    }

    /**
     * Makes each row one-hot at its largest positive entry; if no entry is above zero, maxBase
     * stays -1 and the whole row becomes zero.
     */
    public void winAll(){
        for (int i = 0; i < length; i++) {
            double maxBasePref = 0.0;
            int maxBase =-1;
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                double v = basePreference[i][j];
                if (v > maxBasePref) {
                    maxBase = j;
                    maxBasePref = v;

                }
            }

            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                if (maxBase!=j) {
                    basePreference[i][j]=0.0;
                } else {
                    basePreference[i][j]=1.0;
                }

            }


        }

    }
    public double baseScore(int k, int baseIndex) {
        return basePreference[k][baseIndex];
    }

    /**
     * Sets every entry to 1/end, which is 0.2 with five bases.
     */
    public void uniformPreferences() {
        for (int i = 0; i < length; i++) {
            double uniform = 1.0 / alphabet.end();
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                basePreference[i][j] =  uniform;
            }

        }
    }
    public void baseScore(int k, int baseIndex, double preference) {
        consensusStored = false;
        basePreference[k][baseIndex]=preference;
    }

    /**
     * A character outside the alphabet gives index -1, which matches no column, so that position
     * becomes all zeros.
     */
    public void setPureMotif(String motif) {
        // sets a motif with 100% confidence for the motif bases:
        assert motif.length() == length : "motif length must match length provided to constructor";
        for (int k = 0; k < motif.length(); k++) {

            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                char base = motif.charAt(k);
                int baseIndex = alphabet.baseIndex(base);
                baseScore(k, j, j == baseIndex ? 1.0d : 0.0d);
            }
        }
    }

    /**
     * Square root of the largest row sum; rows normalized to 1 give 1.
     */
    public double sumPreferences() {
        double maxSum=0d;
        for (int i = 0; i < length; i++) {
            double sum=0;
            for (int j = alphabet.firstBaseIndex(); j < alphabet.end(); j++) {
                sum+=basePreference[i][j];
            }
            maxSum=Math.max(maxSum, sum);
        }
        return Math.sqrt(maxSum);
    }
    private int[] consensusBaseIndices;

    public int consensusBaseIndex(int k) {
        if (!consensusStored) {
            // recompute when the stored indices are out of date.
            recalculateConsensusIndices();
        }
        return consensusBaseIndices[k];
    }
}
