/*
 * Stand-in: the state of an open OFD document. OFD is not among the program's jobs and the first
 * commit has none of its logic; no OFD document is ever open, so it holds no document.
 */
package emo.ofd.control;

import emo.graphics.function.CanvasMediator;

public class OFDContext {

    /** The open OFD document: none. */
    public Key getKey() {
        return null;
    }

    /** An OFD document's pages. */
    public static class Key {

        public CanvasMediator[] getPages() {
            return new CanvasMediator[0];
        }
    }
}
