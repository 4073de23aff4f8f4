/*
 * Gives DocBuilder implementations fixed answers for the build-policy and loader-callback methods.
 * It leaves the binder, the prepare, build and finish steps, the part count and disposal to
 * subclasses.
 */
package app.convert;

import emo.fc.f.writer.DocumentLoader;

public abstract class DocBuilderAdapter implements DocBuilder {

    @Override
    public boolean buildFilePart(int index) {
        return true;
    }

    @Override
    public boolean isBuildAll() {
        return true;
    }

    @Override
    public DocumentLoader.Dos getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void buildDispos() {

    }
}
