/*
 * Extends the document loader's callback with three build hooks: a build-all query, a yes-or-no
 * query for a part by index, and a disposal step.
 */
package app.convert;

import emo.fc.f.writer.DocumentLoader;

public interface BuildPolicy extends DocumentLoader.Callback {
    boolean isBuildAll();
    boolean buildFilePart(int index);
    void buildDispos();
}
