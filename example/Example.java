/*
 * Fits a three-position motif to four scored sequences, starting from ACG, and prints its
 * consensus and preference table. It then passes two keys with per-sample counts to a
 * tab-separated count printer built with 2.
 */
import it.unimi.dsi.lang.MutableString;
import org.vallafen.rnaselect.CallbackInterface;
import org.vallafen.rnaselect.TsvRawCountPrinter;
import org.vallafen.rnaselect.motifreg.Motif;
import org.vallafen.rnaselect.motifreg.MotifRegression;
import org.vallafen.rnaselect.motifreg.ScoredSequence;
import org.vallafen.rnaselect.motifreg.ScoredSequenceImpl;

import java.io.PrintWriter;
import java.util.List;

public class Example {
    public static void main(String[] args) {
        List<ScoredSequence> sequences = List.of(
                new ScoredSequenceImpl(9.0, "TTACGTT"),
                new ScoredSequenceImpl(5.0, "TTTCGTT"),
                new ScoredSequenceImpl(3.0, "TTTAATT"),
                new ScoredSequenceImpl(1.0, "TTTTTTT"));
        // Length 3 matches the starting motif ACG.
        Motif motif = new MotifRegression().regress(sequences, 3, "ACG");
        System.out.println("consensus: " + motif.consensus());
        System.out.print(motif.preference());

        PrintWriter output = new PrintWriter(System.out, true);
        CallbackInterface printer = new TsvRawCountPrinter(2, output);
        // This key has two nonzero counts, so it is written as its counts, tab-separated, and then
        // the key.
        printer.action(new MutableString("ACGUA"), new int[]{3, 0, 5});
        // This key has only one nonzero count, so it is not written.
        printer.action(new MutableString("UUUUU"), new int[]{0, 0, 1});
        output.flush();
    }
}
