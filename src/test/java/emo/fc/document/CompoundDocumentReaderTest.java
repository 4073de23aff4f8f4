/*
 * Checks that an RTF text given as bytes, which is not a compound file, still loads and reports
 * document type 7.
 */
package emo.fc.document;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Loading files that are not compound files. */
public class CompoundDocumentReaderTest {

    @Test
    public void aRichTextFileLoadsAsType7() throws Exception {
        CompoundDocumentReader reader = new CompoundDocumentReader();
        reader.load("{\\rtf1\\ansi Hello}".getBytes(StandardCharsets.US_ASCII), "a.rtf", false);
        assertEquals(7, reader.getDocumentType());
    }
}
