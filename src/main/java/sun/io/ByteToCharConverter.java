package sun.io;

/**
 * Superclass of converters from bytes to characters.
 */
@Deprecated
public abstract class ByteToCharConverter {

    /**
     * Number of bytes consumed in input array
     */
    protected int     byteOffset = 0;
    /**
     * Number of chars already converted
     */
    protected int     charOffset = 0;

    /**
     * Returns canonical name of this encoding
     *
     * @return  Character-encoding name
     */
    public abstract String getCharacterEncoding();

    /**
     * Returns a representation of this converter
     */
    @Override
    public String toString() {
        // Delegates to the subclass's getCharacterEncoding; if that returns null, string
        // concatenation prints the word null instead of throwing.
        return "ByteToCharConverter: " + getCharacterEncoding();
    }

}
