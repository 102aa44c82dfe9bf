/*
 * Checks that SettingsCrypto output, turned into hex by bytesToHex and fed to decrypt, comes back
 * as the input padded with spaces to 16 bytes: "wifi-pass" is 9 bytes and comes back with 7
 * spaces.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SettingsCryptoTest {

    @Test
    public void encryptsAndDecryptsBackThroughHex() {
        SettingsCrypto crypto = new SettingsCrypto();
        byte[] cipher = crypto.encrypt("wifi-pass");
        assertEquals(16, cipher.length);
        String hex = SettingsCrypto.bytesToHex(cipher);
        assertEquals("wifi-pass       ", new String(crypto.decrypt(hex)));
    }

    @Test
    public void encryptsTextOfManyByteCharacters() {
        SettingsCrypto crypto = new SettingsCrypto();
        // The accented letter takes more bytes than characters, and trim drops the space padding
        // before comparing.
        byte[] cipher = crypto.encrypt("mot de passe é");
        assertNotNull(cipher);
        assertEquals("mot de passe é", new String(crypto.decrypt(SettingsCrypto.bytesToHex(cipher))).trim());
    }
}
