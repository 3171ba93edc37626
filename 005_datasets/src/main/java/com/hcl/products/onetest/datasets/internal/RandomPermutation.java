/*
 * Holds a shuffled ordering of 0 to size-1 and hands it out one value at a time.
 * createRandomPermutation fills the identity sequence and swaps each position with one picked by
 * DPRandom. reset rewinds to the start of the same ordering rather than reshuffling. Exactly one
 * of the char and int arrays is set, chosen by size.
 */
package com.hcl.products.onetest.datasets.internal;

public class RandomPermutation {

    private RandomPermutation(int[] intSeq) {
        permSequenceInt = intSeq;
        permSize = intSeq.length;
    }

    private RandomPermutation(char[] charSeq) {
        permSequenceChar = charSeq;
        permSize = charSeq.length;
    }

    private char[] permSequenceChar = null;
    private int[] permSequenceInt = null;
    private int curIndex = 0;
    private int permSize;

    /**
     * Callers must check hasNext first; reading past permSize throws
     * ArrayIndexOutOfBoundsException.
     */
    public int next() {
        if (permSequenceChar != null) {
            return permSequenceChar[curIndex++];
        } else {
            return permSequenceInt[curIndex++];
        }
    }

    public boolean hasNext() {
        return curIndex < permSize;
    }

    public void reset() {
        curIndex = 0;
    }

    public static RandomPermutation createRandomPermutation(int size, DPRandom rand) {
        RandomPermutation perm = null;

        // small permutations are stored as chars to save memory
        if (size < (1 << 16) - 1) {

            // Sizes up to 65534 take this branch. For example, size 3 starts as 0,1,2, and each of
            // the three positions swaps with a random index below 3.
            char[] permSequence = new char[size];

            for (int i = 0; i < size; i++) {
                permSequence[i] = (char) i;
            }

            for (int i = 0; i < size; i++) {
                char swapPos = (char) rand.nextInt(size);
                char tempVal = permSequence[i];
                permSequence[i] = permSequence[swapPos];
                permSequence[swapPos] = tempVal;
            }

            perm = new RandomPermutation(permSequence);
        } else {

            int[] permSequence = new int[size];

            for (int i = 0; i < size; i++) {
                permSequence[i] = i;
            }

            for (int i = 0; i < size; i++) {
                int swapPos = rand.nextInt(size);
                int tempVal = permSequence[i];
                permSequence[i] = permSequence[swapPos];
                permSequence[swapPos] = tempVal;
            }

            perm = new RandomPermutation(permSequence);
        }

        return perm;
    }
}
