package com.hcl.products.onetest.datasets;

/**
 * Implement to create a new row access algorithm. They work for reading and writing, so there is one instance for each
 * call requiring rows.
 */
public interface IRowAccessAlgorithm
{

   /**
    * Retrieves the next row in the sequence
    * 
    * @return a row index to access the row
    */
   public int next();

   /**
    * Resets the algorithm to its initial state
    */
   public void reset();
}
