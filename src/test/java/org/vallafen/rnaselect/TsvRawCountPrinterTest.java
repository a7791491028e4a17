/*
 * Checks that the printer writes a key's counts, tab-separated and followed by the key, only when
 * enough samples count it.
 */
package org.vallafen.rnaselect;

import it.unimi.dsi.lang.MutableString;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

public class TsvRawCountPrinterTest {

    @Test
    public void printsOnlyKeysSeenInEnoughSamples() {
        StringWriter out = new StringWriter();
        CallbackInterface printer = new TsvRawCountPrinter(2, new PrintWriter(out, true));
        printer.action(new MutableString("ACGU"), new int[]{1, 0, 7});
        // This key has one nonzero count of three, below 2, so it adds nothing.
        printer.action(new MutableString("UUUU"), new int[]{0, 0, 1});
        assertEquals("1\t0\t7\tACGU" + System.lineSeparator(), out.toString());
    }
}
