package app.autosave;

/**
 * Picks the handler that brings a document source (a binder File or its bytes) into the form the
 * saver reads and writes (FormatHandler).
 */
public final class FormatResolver {

    private final FormatHandler converter;

    private FormatResolver(FormatHandler converter) {
        this.converter = converter;
    }

    /** The resolver for source (a File or a byte[]). */
    public static FormatResolver resolve(Object source) {
        return new FormatResolver(new FormatHandler());
    }

    public FormatHandler getConverter() {
        return converter;
    }
}
