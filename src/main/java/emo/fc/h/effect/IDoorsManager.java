package emo.fc.h.effect;

/** A doors manager: SlideShapeParser declares a field of this type (never assigned or read); nothing calls any member of it. */
public interface IDoorsManager {
}
