package utils;

/**
 * The card lists bundled in the native library are hidden from a reader. Their key is not part of
 * this source, so nothing is decoded: every call throws, and the callers fall back as they do for
 * a list that fails to load.
 */
public class Decryptor {

    public byte[] decrypt(String encrypted) {
        throw new UnsupportedOperationException("The card key is not part of this source");
    }
}
