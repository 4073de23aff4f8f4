/*
 * Wraps picture bytes in a record with an eight-byte header, puts it after some prefix bytes and
 * lets ShapeParser read it at its offset and length. The parser writes the picture to a file whose
 * path getShape returns, and each test compares that file's bytes with the picture it stored.
 */
package emo.frame.shape;

import static org.junit.Assert.assertArrayEquals;

import emo.commonobj.RandomFile;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.Deflater;
import org.junit.Test;

public class ShapeParserTest {

    /**
     * The header is little-endian: two bytes of the instance shifted left four, two of the type,
     * four of the body length. ByteArrayOutputStream keeps only the low eight bits of each write,
     * so instance 0x6E1 gives 0x10, 0x6E.
     */
    private static byte[] record(int instance, int type, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int verInst = instance << 4;
        out.write(verInst);
        out.write(verInst >> 8);
        out.write(type);
        out.write(type >> 8);
        for (int i = 0; i < 4; i++) {
            out.write(body.length >> (8 * i));
        }
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] parse(byte[] prefix, byte[] blip) throws Exception {
        byte[] all = new byte[prefix.length + blip.length];
        System.arraycopy(prefix, 0, all, 0, prefix.length);
        System.arraycopy(blip, 0, all, prefix.length, blip.length);
        ShapeParser parser = new ShapeParser();
        // The record's offset is the prefix length, so bytes before it must be skipped.
        parser.parse(new RandomFile(all, "r", all.length), prefix.length, blip.length, null);
        return Files.readAllBytes(Paths.get(parser.getShape()));
    }

    @Test
    public void pngWithTwoIdsKeepsOnlyThePictureBytes() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[32], 0, 32); // odd instance: two 16-byte ids
        body.write(0xFF);                // tag
        body.write(png, 0, png.length);
        // The prefix of two bytes puts the record at offset 2, and only the PNG comes back,
        // without ids or tag.
        assertArrayEquals(png, parse(new byte[]{7, 7}, record(0x6E1, 0xF01E, body.toByteArray())));
    }

    @Test
    public void compressedMetafileIsInflated() throws Exception {
        byte[] emf = new byte[300];
        for (int i = 0; i < emf.length; i++) {
            emf[i] = (byte) (i % 7);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(emf);
        deflater.finish();
        // The 300 repeating bytes pack well under 600; deflate returns the length used.
        byte[] packed = new byte[600];
        int packedLength = deflater.deflate(packed);
        deflater.end();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[16], 0, 16); // even instance: one id
        byte[] header = new byte[34];    // compression byte 32 = 0: deflate
        header[33] = (byte) 0xFE;
        body.write(header, 0, header.length);
        body.write(packed, 0, packedLength);
        assertArrayEquals(emf, parse(new byte[0], record(0x3D4, 0xF01A, body.toByteArray())));
    }
}
