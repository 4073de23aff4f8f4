package emo.frame.shape;

/** Entry type of ShapeDataStore.records (the .doc store's record list); nothing adds or reads one yet. */
public class ObjectOps {
}
