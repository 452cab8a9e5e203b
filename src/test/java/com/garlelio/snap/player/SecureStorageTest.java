/*
 * Tests SecureStorage against the key store stub that is installed before each test. encode gives
 * two Base64 parts joined by a colon. A second instance decodes that value, which shows the key
 * comes from the key store and not from the instance. decode rejects values without exactly one
 * colon, and a changed character fails authentication with AEADBadTagException.
 */
package com.garlelio.snap.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.AEADBadTagException;

import stub.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    @Before
    public void installDeviceKeyStore() {
        // Installed before each test so that SecureStorage finds an "AndroidKeyStore" provider;
        // the stub's keys sit in a static map, so they outlive each provider instance.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void encodedValuesDecodeAgainWithTheStoredKey() throws Exception {
        String encoded = new SecureStorage().encode("token ✓ 42");

        // Each part may contain newlines, as line-wrapped Base64 output does.
        assertTrue(encoded, encoded.matches("[A-Za-z0-9+/=\\n]+:[A-Za-z0-9+/=\\n]+"));
        assertEquals("token ✓ 42", new SecureStorage().decode(encoded));
    }

    @Test
    public void decodeRejectsBadFormatAndAlteredData() throws Exception {
        SecureStorage storage = new SecureStorage();
        assertEquals("encoded string has invalid format",
                assertThrows(RuntimeException.class, () -> storage.decode("no-separator")).getMessage());
        assertEquals("encoded string has invalid format",
                assertThrows(RuntimeException.class, () -> storage.decode("a:b:c")).getMessage());

        String encoded = storage.encode("value");
        // Trimming drops a trailing newline, and going back three characters steps past up to two
        // '=' padding characters; for "...xyz==" the index lands on 'z', so a real data character
        // is changed.
        int last = encoded.trim().length() - 3;
        char flipped = encoded.charAt(last) == 'A' ? 'B' : 'A';
        String altered = encoded.substring(0, last) + flipped + encoded.substring(last + 1);
        assertThrows(AEADBadTagException.class, () -> storage.decode(altered));
    }
}
