/*
 * Declares one operation that folds two int dimensions into a single index.
 */
package emo.interfaces.ss;

public interface IndexCombiner {
	
	int combineIndex( int dim1, int dim2);

}
