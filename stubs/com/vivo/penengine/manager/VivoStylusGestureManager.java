package com.vivo.penengine.manager;

/**
 * Stand-in for the phone maker's pen engine stylus gesture service. The service is the maker's and is not on this system: there is
 * no instance to reach, only the callback type that the pen SDK hands it.
 */
public final class VivoStylusGestureManager {

    private VivoStylusGestureManager() {
    }

    /** A stylus gesture; the answer goes back to the engine. */
    public interface OnGestureCallback {
        boolean onGesture(int gestureType);
    }
}
