/*
 * Measures how well a motif ranks sequences: value scores each Features with the motif, rescales
 * the fits and returns the Kendall tau between the fits and the sequences' own scores. Optimizers
 * maximize this through value(double[]). That entry point loads the parameters into the scratch
 * tempMotif, and every call reuses the fit and y arrays.
 */
package org.vallafen.rnaselect.motifreg;

import it.unimi.dsi.law.stat.KendallTau;

import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;

/**
 * Function that estimates fit of a motif.
 *
 */
public class MotifFitFunction implements MultivariateFunction {
    private final Motif motif;
    private final List<Features> features;
    private final Alphabet alphabet;
    private double sumScoreOverFeatures = 0;
    private double[] fit;
    private double[] y;
    private int length;
    private Motif tempMotif;

    MotifFitFunction(Alphabet alphabet, Motif motif, List<Features> features) {

        this.motif = motif;
        this.features = features;
        this.alphabet = alphabet;
        fit = new double[features.size()];
        y = new double[features.size()];

        length = motif.length();
        tempMotif = new Motif(length, alphabet);
        for (Features f : features) {
            sumScoreOverFeatures += f.score();
        }
    }

    /**
     * Normalizes each position of the parameter vector before passing it to estimateY, so raw
     * optimizer values need not sum to 1.
     */
    public double fit(Features f, double[] parameters) {
        tempMotif.set(parameters);
        // normalize params:
        tempMotif.normalize();
        return estimateY(f, tempMotif.params());
    }

    public double value(Motif motif) {
        return value(motif,false);
    }

    public double value(Motif motif, boolean debug) {
        int index = 0;
        double sumOverMotifScore = 0;
        for (Features f : features) {
            y[index] = f.score();
            fit[index] = motif.score(f);
            sumOverMotifScore += fit[index];
            index++;
        }
        // normalize:
        index=0;
        // Scales the fits so they sum to the total of the measured scores, e.g. fits summing to 2
        // against scores summing to 10 give a factor of 5; a positive factor leaves the ranks, and
        // so tau, unchanged.
        double normalizationFactor =  1/sumOverMotifScore *sumScoreOverFeatures;
        for (Features f : features) {
            fit[index] = fit[index] *normalizationFactor;
            index++;
        }

        double computed = KendallTau.INSTANCE.compute(fit, y);
        if (debug) {
            print(motif, computed, y, fit);
        }
        computed= round4(computed);
        System.out.printf("computed kendall tau: %g motif: %s normalizationFactor=%g %n", computed, motif.consensus(), normalizationFactor);
        // Only NaN differs from itself; it is returned as 0 so the optimizer always receives a
        // number.
        if (computed!=computed) {
            return 0;
        }
        return  computed;

    }

    private double round4(double computed) {
        return Math.round(computed*10000)/10000.0d;
    }

    private void print(Motif motif, double tau, double[] y, double[] fit) {
        System.out.printf("-- motif=%s Kendall tau=%g%n", motif.consensusDetails(), tau);
        for (int i = 0; i < y.length; i++) {
            System.out.printf("y=%g fit=%g%n", y[i], fit[i]);
        }
    }

    @Override
    public double value(double[] parameters) {
        tempMotif.set(parameters);
        return value(tempMotif);
    }



    /**
     * For every position, multiplies each base's whole-sequence count by its parameter, then
     * divides the sum by the sequence length.
     */
    private double estimateY(Features f, final double[] parameters) {

        double estimate = 0;
        int paramIndex = 0;
        for (int l = 0; l < length; l++) {

            for (int j = 0; j < alphabet.end(); j++) {
               estimate += f.getCumulativeMotifMatchingBaseCounts(j) * parameters[paramIndex++];

            }
        }
        return estimate / f.length();
    }

}
