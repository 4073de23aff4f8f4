package emo.fc;

/**
 * Fixed values of the HTML the document exporters write.
 */
public final class HtmlConstants {

    private HtmlConstants() {
    }

    /**
     * The clear attribute of a line break by its text-wrapping clear type: 1 left, 2 right, 3
     * both margins (0, a plain break, has none).
     */
    public static final String[] clearValues = {"none", "left", "right", "all"};
}
