package emo.commonkit;

/**
 * An object an ObjectPool hands out and takes back, so that views and tables made for every
 * layout pass are reused: the pool copies a template to make new ones and keeps each in a block
 * at an index.
 */
public interface Poolable {

    /** A new object of the same kind, ready to be filled. */
    Object getCopy();

    int getIndexInBlock();

    void setIndexInBlock(int index);

    MemBlock getMemBlock();

    void setMemBlock(MemBlock block);

    /** Set by the pool: true while the object waits in the pool. */
    void setFreeFlag(boolean free);
}
