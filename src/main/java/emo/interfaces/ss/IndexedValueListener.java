/*
 * Event listener that receives a value together with its int index.
 */
package emo.interfaces.ss;

import java.util.EventListener;

public interface IndexedValueListener extends EventListener {

    void onIndexedValue(Object value, int index);

}
