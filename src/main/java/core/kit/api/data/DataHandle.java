package core.kit.api.data;

/** Type of SlideXmlReader's unused field dataHandle; nothing calls any member. */
public class DataHandle {
}
