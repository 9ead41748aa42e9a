/*
 * Checks the ROM error types: each RomErrorException constructor exposes its message through both
 * getMessage and getInfo or its cause, a RomErrorInfo passed in is kept as the same object, and
 * RomException carries its message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RomErrorExceptionTest {

    @Test
    public void carriesTheMessageAndInfoAndChainsAGivenCause() {
        RomErrorException plain = new RomErrorException(404, "ROM not found");
        assertEquals("ROM not found", plain.getMessage());
        assertEquals("ROM not found", plain.getInfo().getMessage());
        // The two-argument constructor sets no cause.
        assertNull(plain.getCause());

        IllegalStateException cause = new IllegalStateException("disk");
        RomErrorException chained = new RomErrorException(500, "ROM unreadable", cause);
        assertEquals("ROM unreadable", chained.getMessage());
        assertSame(cause, chained.getCause());

        // The info's message becomes the exception's message.
        RomErrorInfo info = new RomErrorInfo(1, "bad header");
        RomErrorException fromInfo = new RomErrorException(info);
        assertSame(info, fromInfo.getInfo());
        assertEquals("bad header", fromInfo.getMessage());
        assertEquals("no ROM", new RomException("no ROM").getMessage());
    }
}
