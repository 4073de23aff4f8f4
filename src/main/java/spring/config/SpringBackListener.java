package spring.config;

/**
 * Single-method callback that lets a paused spring back continue.
 */
public interface SpringBackListener {

    /**
     * Called to let the spring back continue.
     * */
    void continueToSpringBack();
}
