/*
 * Checks ProductKeyValidator against one sample key and against synthetic keys in which only the
 * six counter digits matter. The tests cover the checksum check, counter extraction, the free
 * range and the text printed by main.
 */
package com.tortarix.productkey;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ProductKeyValidatorTest
{
    /**
     * This key has counter 684130, version digits 1, 0 and 6, and a passing checksum.
     */
    private static final String SAMPLE = "06811341051001313065";
    private final ProductKeyValidator validator = new ProductKeyValidator();

    // A key whose counter pairs (positions 1-2, 6-7, 16-17) hold the six digits given.
    private static String keyWithCounter(String counter)
    {
        // For example, "000042" gives "10000100001000014200".
        return "1" + counter.substring(0, 2) + "00" + "1" + counter.substring(2, 4) + "00" + "10000"
            + "1" + counter.substring(4, 6) + "00";
    }

    @Test
    void mainPrintsValidProductKey()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            ProductKeyValidator.main(new String[0]);
        }
        finally
        {
            // Restored in finally so later tests print normally even if main throws.
            System.setOut(out);
        }
        assertEquals("Valid ProductKey", printed.toString().trim());
    }

    @Test
    void verifyChecksumRefusesAChangedDigitAndThrowsOnNonDigits()
    {
        assertTrue(validator.verifyChecksum(SAMPLE));
        // Only the digit at 18 differs, 6 becoming 7, and that alone fails the check.
        assertFalse(validator.verifyChecksum("06811341051001313075"));
        assertThrows(NumberFormatException.class, () -> validator.verifyChecksum("06811341051001313x65"));
    }

    @Test
    void getCounterJoinsThePairsAndDropsLeadingZeros()
    {
        assertEquals(684130, validator.getCounter(SAMPLE));
        assertEquals(42, validator.getCounter(keyWithCounter("000042")));
    }

    @Test
    void isFreeVersionOnlyForCountersTwoTo99998()
    {
        // The free range is 2 to 99998 inclusive, so 1 and 99999 lie just outside it.
        assertFalse(validator.isFreeVersion(keyWithCounter("000001")));
        assertTrue(validator.isFreeVersion(keyWithCounter("000002")));
        assertTrue(validator.isFreeVersion(keyWithCounter("099998")));
        assertFalse(validator.isFreeVersion(keyWithCounter("099999")));
    }
}
