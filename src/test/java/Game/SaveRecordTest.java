/*
 * Writes "savLT" records straight to storage and calls loadSave. A bad signature or checksum makes
 * it return false and rewrite defaults, language 0 and payload 1, keeping the flags and the bytes
 * outside the header. A good record sets the language and the save data.
 */
package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveRecordTest {
    /** A "savLT" record with a good signature. */
    static byte[] record(int flags, int language, int payload, int checksum) {
        // The 10-byte header sits at offset 18 of 28: three signature bytes, flags, language, two
        // zeros, the checksum's high then low byte, then the first payload byte.
        byte[] record = new byte[28];
        byte[] header = {6, -111, 9, (byte) flags, (byte) language, 0, 0, (byte) (checksum >> 8), (byte) checksum, (byte) payload};
        System.arraycopy(header, 0, record, 18, header.length);
        return record;
    }

    @Test
    public void aRecordWithABadSignatureOrChecksumIsRewrittenWithDefaults() {
        Host.start();
        Host.waitLevel(1);
        byte[] badSignature = record(0xA5, 3, 7, 7);
        badSignature[19] = 0;
        // Bytes outside the header keep their stored values; the flags byte is carried over.
        badSignature[0] = (byte) 0xFF;
        RecordStorage.writeRecord("savLT", badSignature);
        assertFalse(GameLogic.loadSave());
        byte[] defaults = record(0xA5, 0, 1, 1);
        defaults[0] = (byte) 0xFF;
        assertArrayEquals(defaults, RecordStorage.readRecord("savLT"));
        assertEquals(0, TextRenderer.language);

        // Checksum 8 against payload 7 fails even though the signature is good.
        RecordStorage.writeRecord("savLT", record(0, 3, 7, 8));
        assertFalse(GameLogic.loadSave());
        assertArrayEquals(record(0, 0, 1, 1), RecordStorage.readRecord("savLT"));

        // A checksum above 16 bits is read back from its two halves.
        byte[] valid = record(0, 4, 0xF0, 0xF0);
        RecordStorage.writeRecord("savLT", valid);
        assertTrue(GameLogic.loadSave());
        assertEquals(4, TextRenderer.language);
        assertEquals((byte) 0xF0, GameLogic.saveData[0]);
    }
}
