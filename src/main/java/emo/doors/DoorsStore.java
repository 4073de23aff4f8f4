package emo.doors;

/** Type of SlideXmlReader's unused field doorsStore; nothing calls any member. */
public class DoorsStore {
}
