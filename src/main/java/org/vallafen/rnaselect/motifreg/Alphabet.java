/*
 * Maps a base letter, in either case, to an index from 0 to 4 in the order A, C, T, G, N, and maps
 * an index back to its letter; any other character gives -1. Indices run from firstBaseIndex up to
 * end, which equals size.
 */
package org.vallafen.rnaselect.motifreg;

/**
 * Class to build the alphabet for counting motif occurrence.
 *
 */
public class Alphabet {
    private char[] alphabet= {'A','C','T','G','N'};

    public int baseIndex(char base) {
        switch(Character.toUpperCase(base)) {
            case 'A':
                return 0;
            case 'C':
                return 1;
            case 'T':
                return 2;
            case 'G':
                return 3;

            case 'N':
                return 4;
            default:
                return -1;

        }
    }

    public char base(int baseIndex) {
        return alphabet[baseIndex];
    }

    public int firstBaseIndex() {
        return 0;
    }

    public int end() {
        return alphabet.length;
    }

    public int size() {
        return alphabet.length;
    }
}
