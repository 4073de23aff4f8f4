/*
 * Declares a callback told that an item's index changed from oldIndex to newIndex.
 */
package emo.interfaces.ss;

public interface PairCallback {

    public void onChanged(int oldIndex, int newIndex);


}
