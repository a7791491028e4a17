/*
 * Receives each key with its per-sample counts through action and writes one line to the given
 * writer: the counts separated by tabs, then the key. It writes only when at least
 * minSamplesWithObservation counts are above zero.
 */
package org.vallafen.rnaselect;

import it.unimi.dsi.lang.MutableString;

import java.io.PrintWriter;

/**
 * Print raw counts.
 *
 */
public class TsvRawCountPrinter implements CallbackInterface {
    int minSamplesWithObservation;

    public TsvRawCountPrinter(int minSamplesWithObservation, PrintWriter output) {
        this.minSamplesWithObservation = minSamplesWithObservation;
        this.output = output;
    }

    private final PrintWriter output;

    @Override
    public void action(MutableString key, int[] counts) {
        if (numSamplesWithObservations(counts) >= minSamplesWithObservation) {
            output.printf("%s\t%s%n", toTabs(counts), key);
        }
    }

    private String toTabs(int[] counts) {
        MutableString sb = new MutableString();
        for (int count : counts) {
            sb.append(String.format("%d\t", count));
        }
        // Cuts the tab appended after the last count, so exactly one tab separates neighbouring
        // fields.
        return sb.substring(0, sb.length()-1).toString();
    }

    private int numSamplesWithObservations(int[] counts) {
        int num = 0;
        for (int count : counts) {
            num += count>0 ? 1: 0;
        }
        return num;
    }
}
