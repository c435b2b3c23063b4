/*
 * Runs ProductKeyGenerator through its main entry, its batch and free modes, and its
 * field-by-field building, then checks each key with ProductKeyValidator and by reading fixed
 * digit positions. In a twenty-digit key, the date digits sit at 0, 5, 10 and 15, the counter
 * pairs at 1-2, 6-7 and 16-17, and the version digits at 3, 8 and 18. Each generating test reads
 * the key file right after generating and expects only that batch in it.
 */
package com.tortarix.productkey;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Surefire runs these in target/, so the folder C: standing in for drive C: is target/C:.
class ProductKeyGeneratorTest
{
    /**
     * The path is relative, so it resolves against the working directory, and every test that
     * reads keys from disk uses this one file.
     */
    private static final Path KEY_FILE = Path.of("C:", "ProductKey.txt");
    private final ProductKeyValidator validator = new ProductKeyValidator();

    @BeforeAll
    static void makeDriveFolder() throws Exception
    {
        // Creates the C: folder once before any test, because a fresh working directory lacks it
        // and the key file cannot be written into a missing folder.
        Files.createDirectories(KEY_FILE.getParent());
    }

    // Asserts the version's digits at 3, 8 and 18 and the build number at 11 to 13.
    private static void assertVersionAndBuild(String key, String version, String build)
    {
        // "1.0.6" becomes "106" and is compared with the characters at 3, 8 and 18 in that order;
        // the key is the failure message.
        assertEquals(version.replace(".", ""), "" + key.charAt(3) + key.charAt(8) + key.charAt(18), key);
        assertEquals(build, key.substring(11, 14), key);
    }

    @Test
    void mainWritesFiftyCheckedPaidKeysDatedToday() throws Exception
    {
        ProductKeyGenerator.main(new String[0]);

        // Formats today as day then month, so 5 March gives "0503", and each digit must appear at
        // 0, 5, 10 and 15.
        String ddmm = LocalDate.now().format(DateTimeFormatter.ofPattern("ddMM"));
        List<String> keys = Files.readAllLines(KEY_FILE);
        assertEquals(50, keys.size());
        for (String key : keys)
        {
            assertTrue(key.matches("\\d{20}"), key);
            assertTrue(validator.verifyChecksum(key), key);
            assertVersionAndBuild(key, "1.0.6", "198");
            assertEquals(ddmm, "" + key.charAt(0) + key.charAt(5) + key.charAt(10) + key.charAt(15), key);
            assertTrue(validator.getCounter(key) >= 100000, key);
            assertFalse(validator.isFreeVersion(key), key);
        }
    }

    @Test
    void paidBatchOverExactlyFiftyCountersUsesEachOnce() throws Exception
    {
        ProductKeyGenerator gen = new ProductKeyGenerator("2.3.4", "567");
        // The range 100001 to 100050 holds exactly fifty counters, so fifty distinct keys force
        // each counter to be used once.
        gen.setLowerRange(100001);
        gen.setUpperRange(100050);
        gen.generateProductKey();

        List<String> keys = Files.readAllLines(KEY_FILE);

        assertEquals(50, keys.size());
        assertEquals(50, new HashSet<>(keys).size());
        Set<Integer> counters = new HashSet<>();
        for (String key : keys)
        {
            assertTrue(validator.verifyChecksum(key), key);
            assertVersionAndBuild(key, "2.3.4", "567");
            counters.add(validator.getCounter(key));
        }
        assertEquals(50, counters.size());
        assertTrue(counters.stream().allMatch(c -> c >= 100001 && c <= 100050), counters.toString());
    }

    @Test
    void freeVersionKeepsOneCheckedFreeKeyInMemory() throws Exception
    {
        ProductKeyGenerator gen = new ProductKeyGenerator("1.0.6", "198", true);
        gen.setLowerRange(2);
        gen.setUpperRange(99998);
        gen.generateProductKey();

        String key = gen.getFreeProdKey();
        assertTrue(key.matches("\\d{20}"), key);
        assertTrue(validator.verifyChecksum(key), key);
        assertTrue(validator.isFreeVersion(key), key);
        // In free mode the key stays in memory and the key file is left empty.
        assertEquals(0, Files.size(KEY_FILE));
    }

    @Test
    void keyBuiltFieldByField()
    {
        ProductKeyGenerator gen = new ProductKeyGenerator();
        gen.generateDate();
        gen.generateVersion("2.3.4");
        gen.generateBuildNumber("567");
        // The counter "684130" is split into 68, 41 and 30 at positions 1-2, 6-7 and 16-17.
        gen.generateCounter("684130");
        gen.generateChecksum();

        String key = gen.getProductKey();
        assertEquals("68", key.substring(1, 3));
        assertEquals("41", key.substring(6, 8));
        assertEquals("30", key.substring(16, 18));
        assertVersionAndBuild(key, "2.3.4", "567");
        assertTrue(validator.verifyChecksum(key), key);
        assertEquals(684130, validator.getCounter(key));
    }

    @Test
    void malformedFieldsThrow()
    {
        ProductKeyGenerator gen = new ProductKeyGenerator();
        // A two-part version ends in NoSuchElementException and a two-digit build in
        // StringIndexOutOfBoundsException, so callers must pass three-part versions and
        // three-digit builds.
        assertThrows(NoSuchElementException.class, () -> gen.generateVersion("1.0"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> gen.generateBuildNumber("19"));
    }

    @Test
    void rangeBoundsAcceptedOnlyAbove100000ForPaidAndAbove1ForFree() throws Exception
    {
        ProductKeyGenerator free = new ProductKeyGenerator("1.0.6", "198", true);
        free.setLowerRange(40);
        free.setUpperRange(40);
        // Bound 40 was accepted and bound 1 is ignored, so the free key's counter stays 40.
        free.setLowerRange(1);
        free.setUpperRange(1);
        free.generateProductKey();
        assertEquals(40, validator.getCounter(free.getFreeProdKey()));

        ProductKeyGenerator paid = new ProductKeyGenerator("1.0.6", "198");
        paid.setLowerRange(100051);
        paid.setUpperRange(100100);
        // Bounds 100051 to 100100 stick and 100000 is refused, so every written counter stays
        // inside them.
        paid.setLowerRange(100000);
        paid.setUpperRange(100000);
        paid.generateProductKey();
        for (String key : Files.readAllLines(KEY_FILE))
        {
            int counter = validator.getCounter(key);
            assertTrue(counter >= 100051 && counter <= 100100, key);
        }
    }
}
