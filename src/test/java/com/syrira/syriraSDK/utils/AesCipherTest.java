/*
 * Checks AesCipher's round trip, its padding of short keys, and how it handles text that is not
 * cipher text.
 */
package com.syrira.syriraSDK.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    @Test
    public void encryptedTextDecryptsBackAndShortKeysArePaddedWithZeros() {
        AesCipher cipher = new AesCipher("app-key");
        String encrypted = cipher.encrypt("{\"event\":\"OPEN\"}");

        assertNotEquals("{\"event\":\"OPEN\"}", encrypted);
        assertEquals("{\"event\":\"OPEN\"}", cipher.decrypt(encrypted));
        // "app-key" has 7 characters, and nine '0' characters bring it to 16; the equal outputs
        // show that a short key is padded this way and that encryption gives the same output for
        // the same text and key.
        assertEquals(encrypted, new AesCipher("app-key000000000").encrypt("{\"event\":\"OPEN\"}"));
    }

    @Test
    public void textThatIsNotCipherTextComesBackUnchanged() {
        // decrypt returns input that is not cipher text unchanged rather than failing.
        assertEquals("plain", new AesCipher("app-key").decrypt("plain"));
    }
}
