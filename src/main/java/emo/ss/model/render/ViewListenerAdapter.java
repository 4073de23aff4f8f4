/*
 * Base for view-change callbacks. Six change callbacks are abstract and must be implemented. Five
 * more have empty bodies, so a subclass overrides only the ones it needs, and the rest ignore
 * their events.
 */
package emo.ss.model.render;

import java.util.Vector;

public abstract class ViewListenerAdapter {
    public abstract void onItemsChanged(final Vector<String> vector);

    public abstract void onPageChanged(int i);

    public abstract void onIndexesChanged(final int[] a);

    public abstract void onLevelChanged(int i);

    public abstract void onRowChanged(final int n);

    public abstract void onIndexRemoved(int i);
    
    public void onTitleChanged(String titles) {
        
    }
    
    public void onSizeChanged(int start, boolean titleInclude) {
        
    }
    
    public void onVisibilityChanged(boolean visiable) {
        
    }
    
    public void onFlagChanged(boolean titleInclude) {
        
    }
    
    public void onNamesChanged(String[] titles) {
        
    }
}
