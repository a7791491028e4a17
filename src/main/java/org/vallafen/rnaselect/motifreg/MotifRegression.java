/*
 * Fits a motif to scored sequences: each input becomes a Features object, and the motif starts
 * from random preferences or from a given exact motif. A Commons Math optimizer then maximizes
 * MotifFitFunction over the flattened preference vector. The best point is written back into the
 * motif and printed. Each regress call rebuilds the features field before optimizing.
 */
package org.vallafen.rnaselect.motifreg;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optimization.ConvergenceChecker;
import org.apache.commons.math3.optimization.GoalType;
import org.apache.commons.math3.optimization.PointValuePair;
import org.apache.commons.math3.optimization.SimpleValueChecker;
import org.apache.commons.math3.optimization.direct.BOBYQAOptimizer;
import org.apache.commons.math3.optimization.direct.BaseAbstractMultivariateOptimizer;
import org.apache.commons.math3.optimization.direct.NelderMeadSimplex;
import org.apache.commons.math3.optimization.direct.SimplexOptimizer;

/**
 * Class to manage regressions for motifs.
 *
 */
public class MotifRegression {
    private Alphabet alphabet = new Alphabet();
    private List<Features> features;

    private enum OptimizerChoice {BOBYQA, SIMPLEX}

    /**
     * With this setting createOptimizer builds the Nelder-Mead simplex optimizer; the BOBYQA
     * branch runs only when this is BOBYQA.
     */
    private OptimizerChoice optimizerChoice = OptimizerChoice.SIMPLEX;

    public Motif regress(Collection<ScoredSequence> input) {
        // Uses the longest input sequence as motif length; an empty collection gives 0.
        return regress(input, maxLength(input));
    }

    public Motif regress(Collection<ScoredSequence> input, int motifLength) {
        return regress(input, motifLength, null);
    }

    public Motif regress(final Collection<ScoredSequence> input, final int motifLength, String initialMotif) {
        Motif result = new Motif(motifLength, alphabet);
        buildFeatures(input);
        initializeUniformMotif(result);
        if (initialMotif==null) {
            result.randomize();
            System.out.println("Starting with random preferences: "+ result.consensusDetails());
        } else {
            // The given motif must have motifLength characters; its bases get preference 1 and all
            // others 0.
            result.setPureMotif(initialMotif);
        }

        optimize(result, features);
        return result;
    }

    private void optimize(Motif motif, List<Features> features) {
        // One parameter per position and base: a motif of length 6 over five bases gives 30, and
        // BOBYQA then uses 2*30+1 = 61 interpolation points.
        final int dim = motif.length() * alphabet.size();
        final int additionalInterpolationPoints = 0;
        final int numInterpolationPoints = 2 * dim + 1 + additionalInterpolationPoints;
        final MotifFitFunction func = new MotifFitFunction(alphabet, motif, features);


        BaseAbstractMultivariateOptimizer<MultivariateFunction> optim = createOptimizer(numInterpolationPoints, motif);
        final int maxEvaluations = 10000;

        // Starts from the motif's current preferences and stops after at most 10000 evaluations of
        // the Kendall tau objective.
        final PointValuePair pointValuePair = optim.optimize(maxEvaluations, func, GoalType.MAXIMIZE, motif.params());
        System.out.println(pointValuePair);
        // The best point is stored as found, without normalizing its rows.
        motif.set(pointValuePair.getPoint());
        System.out.printf("motif=%s value=%g%n", motif.consensus(), pointValuePair.getValue());
        System.out.printf("motif=%n%s value=%g%n", motif.preference(), pointValuePair.getValue());
        System.out.flush();

    }


    private BaseAbstractMultivariateOptimizer<MultivariateFunction> createOptimizer(int numInterpolationPoints, final Motif motif) {
        final int dimension = motif.length() * alphabet.size();
        final double relativeThreshold = 0.0001;

        switch (optimizerChoice) {
            case BOBYQA:
                // Reports bounds 0 and 1 for every parameter and the motif's preferences as start
                // point.
                return new BOBYQAOptimizer(numInterpolationPoints) {
                    public double[] zeroes = new double[motif.length() * alphabet.size()];
                    public double[] ones = new double[motif.length() * alphabet.size()];

                    {
                        Arrays.fill(ones, 1.0d);
                    }
                    @Override
                    public double[] getLowerBound() {
                        return zeroes;
                    }

                    @Override
                    public double[] getUpperBound() {
                        return ones;
                    }

                    @Override
                    public double[] getStartPoint() {
                        return motif.params();
                    }

                    public ConvergenceChecker<PointValuePair> getConvergenceChecker() {
                        // Stops when successive values differ by at most 0.0001 times the larger
                        // of the two magnitudes; the negative absolute threshold can never be met.
                        return new SimpleValueChecker(relativeThreshold, -1);
                    }

                };
            default:
                SimplexOptimizer optimizer = new SimplexOptimizer() {
                    public ConvergenceChecker<PointValuePair> getConvergenceChecker() {
                        return new SimpleValueChecker(relativeThreshold, -1);
                    }
                };
               // Nelder-Mead needs a starting simplex with one dimension per parameter.
               optimizer.setSimplex(new NelderMeadSimplex(dimension));
                return optimizer;
        }
    }


    private void initializeUniformMotif(Motif result) {
        result.uniformPreferences();
    }

    private void buildFeatures(Collection<ScoredSequence> input) {
        features = new ObjectArrayList<>();
        for (Iterator<ScoredSequence> iterator = input.iterator(); iterator.hasNext(); ) {
            ScoredSequence next = iterator.next();
            // Passing the full length makes the cumulative base counts cover every position of the
            // sequence.
            features.add(new Features(next.sequence(), next.score(), alphabet, next.sequence().length()));
        }
    }

    private int maxLength(Collection<ScoredSequence> input) {
        int maxLength = 0;
        for (ScoredSequence a : input) {
            maxLength = Math.max(maxLength, a.sequence().length());
        }
        return maxLength;

    }

    public Alphabet getAlphabet() {
        return alphabet;
    }
}
