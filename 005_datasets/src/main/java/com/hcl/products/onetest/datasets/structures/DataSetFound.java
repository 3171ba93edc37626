package com.hcl.products.onetest.datasets.structures;

/**
 * Holds the result of a find action against a DataSetCursor
 *
 *
 */
public class DataSetFound {
    /**
     * The index and row are only meaningful once found is true; until then both stay 0.
     */
    int foundColumnIndex;
    int foundRow;
    /**
     * Defaults to false, so a new instance reports not found until a search sets it.
     */
    boolean found = false;

    /**
     * @param foundColumnIndex the foundColumnIndex to set
     */
    public void setFoundColumnIndex(int foundColumnIndex) {
        this.foundColumnIndex = foundColumnIndex;
    }

    /**
     * @param foundRow the foundRow to set
     */
    public void setFoundRow(int foundRow) {
        this.foundRow = foundRow;
    }

    /**
     * @return the foundColumnIndex
     */
    public int getFoundColumnIndex() {
        return foundColumnIndex;
    }

    /**
     * @return the foundRow
     */
    public int getFoundRow() {
        return foundRow;
    }

    /**
     * @return the found
     */
    public boolean isFound() {
        return found;
    }

    /**
     * @param found the found to set
     */
    public void setFound(boolean found) {
        this.found = found;
    }
}
