package emo.fc.f.writer;

/**
 * Character properties that come with an embedded object's picture descriptor
 * (PictureDescriptor.textStyle): a list of character sprms, as a CHPX holds them. RunReader
 * applies them to the object's run (ParagraphReader.applyCharStyle). No reader in the tree fills
 * one yet: the descriptor is read from the object's "\3PIC" stream, whose layout past the PICF no
 * line shows.
 */
public class SheetView {

    /** The sprms (grpprl), or null. */
    public byte[] grpprl;
}
