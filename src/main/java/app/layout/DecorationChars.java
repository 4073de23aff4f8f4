package app.layout;

/**
 * The symbols DecorationView paints before and after its text, in pairs: entry 2i is the head
 * symbol and entry 2i+1 the tail symbol of enclosure i (0 round brackets, the view's default,
 * 1 square brackets, 2 angle brackets, 3 braces).
 */
final class DecorationChars {

    static final char[][] symbols = {
            {'('}, {')'},
            {'['}, {']'},
            {'<'}, {'>'},
            {'{'}, {'}'},
    };

    private DecorationChars() {
    }
}
