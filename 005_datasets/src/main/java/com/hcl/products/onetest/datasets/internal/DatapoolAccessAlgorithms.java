/*
 * Creates the row-index iterators a cursor walks: sequential, uniform random and shuffled, each
 * yielding 0-based indexes offset by a first row. getRowIterator picks one from the cursor's fetch
 * mode and sizes the random ones from the metadata's total row count. The sequential and shuffle
 * iterators return -1 once exhausted, which DataSetCursor treats as its cue to reset when
 * wrapping; the uniform one never ends.
 */
package com.hcl.products.onetest.datasets.internal;

import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.options.CursorOptions;

public class DatapoolAccessAlgorithms {

    private DatapoolAccessAlgorithms() {
    }
    ;

    public static IRowAccessAlgorithm createSequentialAccess(int firstRowIdx, int numberRows) {
        // A count of -1 is kept as an unbounded end. Otherwise a first row of 2 and a count of 3
        // give an end of 5, producing 2, 3, 4 and then -1.
        return new SequentialAlgorithm(firstRowIdx, (numberRows == -1) ? numberRows : firstRowIdx + numberRows);
    }

    public static IRowAccessAlgorithm createUniformRandomAccess(int firstRowIdx, int numberRows, DPRandom rand) {
        return new UniformAlgorithm(firstRowIdx, firstRowIdx + numberRows, rand);
    }

    public static IRowAccessAlgorithm createShuffleRandomAccess(int firstRowIdx, int numberRows, DPRandom rand) {
        return new ShuffleAlgorithm(firstRowIdx, firstRowIdx + numberRows, rand);
    }

    private static class ShuffleAlgorithm implements IRowAccessAlgorithm, ILocalRowAccessAlgotithm {

        private int rowStart;
        private RandomPermutation randSequence;

        /**
         * The permutation covers 0 to end-start-1, and next adds rowStart back on.
         */
        private ShuffleAlgorithm(int start, int end, DPRandom rand) {
            this.rowStart = start;

            int numberRows = end - start;
            randSequence = RandomPermutation.createRandomPermutation(numberRows, rand);
        }

        public boolean hasNext() {
            return randSequence.hasNext();
        }

        @Override
        public int next() {

            int retIndex;
            if (this.hasNext()) {
                retIndex = this.rowStart + randSequence.next();
            } else {
                retIndex = -1;
            }

            return retIndex;
        }

        @Override
        public void reset() {
            randSequence.reset();
        }

    };

    private static class UniformAlgorithm implements IRowAccessAlgorithm, ILocalRowAccessAlgotithm {

        private int rowStart;
        private int rowEnd;
        private DPRandom randGenerator;

        private UniformAlgorithm(int start, int end, DPRandom rand) {
            rowStart = start;
            rowEnd = end;
            randGenerator = rand;
        }

        @Override
        public int next() {

            // Random.nextInt requires a positive bound, so an empty range, where end equals start,
            // throws IllegalArgumentException.
            int diff = rowEnd - rowStart;
            return rowStart + randGenerator.nextInt(diff);
        }

        @Override
        public void reset() {
        }

    };

    private static class SequentialAlgorithm implements IRowAccessAlgorithm, ILocalRowAccessAlgotithm {

        private int rowStart;
        private int rowEnd;
        private int currentIndex;

        private SequentialAlgorithm(int start, int end) {
            this.rowStart = start;
            this.rowEnd = end;
            this.currentIndex = rowStart;
        }

        public boolean hasNext() {

            if (this.rowEnd == -1) {
                return true;
            } else {
                return currentIndex < rowEnd;
            }
        }

        @Override
        public int next() {

            int retIndex;
            if (this.hasNext()) {
                retIndex = currentIndex++;
            } else {
                retIndex = -1;
            }

            return retIndex;
        }

        @Override
        public void reset() {
            // Rewinds to index 0 rather than to rowStart, so a wrap after a resumed start begins
            // at the first row.
            currentIndex = 0;
        }

    };

    public static IRowAccessAlgorithm getRowIterator(CursorOptions co) {
        IRowAccessAlgorithm rowIterator = null;

        switch (co.getDsFetchMode()) {
            case RANDOM:
                rowIterator = DatapoolAccessAlgorithms
                        .createUniformRandomAccess(0, (int) co.getMetadata().getTotalRows(), new DPRandom());
                break;
            case SEQUENTIAL:
                // The metadata's currentRow is 1-based, so a stored 5 resumes at index 4. The
                // unbounded end leaves stopping to the cursor's own row-count check.
                rowIterator = DatapoolAccessAlgorithms.createSequentialAccess(
                        (co.getMetadata() != null) && co.getMetadata().getCurrentRow() > 0 ? co.getMetadata().getCurrentRow() - 1 : 0, -1);
                break;
            case SHUFFLED:
                rowIterator = DatapoolAccessAlgorithms
                        .createShuffleRandomAccess(0, (int) co.getMetadata().getTotalRows(), new DPRandom());
                break;
            case SPECIFIC_ROWS:
                // Specific-rows mode walks every index from 0 with no end.
                rowIterator = DatapoolAccessAlgorithms.createSequentialAccess(0,
                        -1);
                break;
            // Any other fetch mode leaves the result null.
            default:
                break;

        }

        return rowIterator;
    }

}
