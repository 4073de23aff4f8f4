/*
 * Stand-in: the OFD document pane. OFD is not among the program's jobs and the program has
 * none of its logic; nothing creates this pane, so the callers' OFD branches are never taken.
 */
package emo.ofd.control;

public class OFDApp {

    public OFDContext getContext() {
        return null;
    }
}
