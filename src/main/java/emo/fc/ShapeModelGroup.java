package emo.fc;

/** A shape model group: ShapeImporter declares a field of this type (never assigned or read); nothing calls any member of it. */
public class ShapeModelGroup {
}
