/*
 * Recovers the API keys held in encodedKeys. getKey runs decrypt twice: first with the key built
 * by buildXorKey, then with the one built by buildSalt. Each pass Base64-decodes its input and
 * XORs the bytes with a repeating key, so the text from the first pass must itself be Base64 for
 * the second pass to work. Nothing is cached, and both keys are rebuilt on every call.
 */
package unnamed;

import android.util.Base64;

public class ApiKeyDecoder {
    /**
     * Seven entries, so getKey accepts indexes 0 to 6; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] encodedKeys = {
            "cisBRWwXDGwjAWhdCR9JCxl/ZTkFUTsgSg84G3wdNER3FH5AOSBBDSUGDiEUUAkDCH4SByM=",
            "cisBRWwXDGwjZnh1CRpjMx1qZUIHfT8BfX4GJXNYOGpYPxRsPgR8bSYKDiA1e1RaCkM4PyM=",
            "cisBRWwXDGwjZkJMLzR/CR5HchcAC18Ef1I8fm0ob2JeB3ZqOQVjDCQNSTgcaAkmCE04EyM=",
            "cisBRWwXDGwgFUJaLh1KHwduT10FfFoic38dfH8SPwZdBwRrORRRRSV9ezk1G3pUDH4GbiM=",
            "cisBRWwXDGwjO0INDDd3Ew58DFQIb1ohfn9dKX8uERh3GhdRCxZjdSI0Dh8YUGoYDX4SbiM=",
            "cisBRWwXDGwgFWQMDiZjLB0bZSEIVytkfGRVKWw5LxloL359PT9rZSIKaDwNa1AeFEAwGyM=",
            "cisBRWwXDGwgEkEICyRsGRR/DB8CClsPf0QCfnQ4FRBYKi1pOQZZDSIcdx0HQW0eBEM8PyM=",
    };

    /**
     * Shifts each character of the literal up by 3 code points to build the first-pass key.
     */
    private String buildXorKey() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < "7gT&9jK".length(); i++) {
            result.append((char) ("7gT&9jK".charAt(i) + 3));
        }

        return result.toString();
    }

    private String decrypt(String encoded, String key) {
        byte[] decryptedString = xor(base64Decode(encoded), key.getBytes());

        return new String(decryptedString);
    }

    private byte[] base64Decode(String source) {
        // Base64 decode
        return Base64.decode(source, Base64.DEFAULT);
    }

    /**
     * The key repeats cyclically through i % key.length; with a 3-byte key, source byte 4 uses key
     * byte 1. The key must be non-empty.
     */
    private byte[] xor(byte[] source, byte[] key) {
        final byte[] encrypted = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            encrypted[i] = (byte) (source[i] ^ key[i % key.length]);
        }

        return encrypted;
    }

    private String buildSalt() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < "aP#bg0d$PJd".length(); i++) {
            result.append((char) ("aP#bg0d$PJd".charAt(i) - 4));
        }

        return result.toString();
    }

    /**
     * The inner decrypt result is converted to a String and then Base64-decoded again in the outer
     * call.
     */
    public String getKey(int i) {
        return decrypt(decrypt(encodedKeys[i], buildXorKey()), buildSalt());
    }
}
