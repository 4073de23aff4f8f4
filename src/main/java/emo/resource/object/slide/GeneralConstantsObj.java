package emo.resource.object.slide;

/**
 * Placeholder texts of a template preview: entry 0 is the title, entries 1 to 5 the body text of
 * outline levels 1 to 5.
 */
public interface GeneralConstantsObj {
    String[] TEMPLATE_PREVIEW_TEXT = {"Click to edit title style", "Click to edit text style",
            "Second level", "Third level", "Fourth level", "Fifth level"};
}
