package com.chinaums.pppay.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class CipherTest {
    @Test
    public void tripleDesRoundTripWithConfiguredKeys() throws Exception {
        byte[] text = "订单 20261210-0001".getBytes(CryptoConfig.charsetName);
        // The second key is cut to 16 bytes, or padded with zeros if shorter, so both keys are
        // tried at one length.
        for (byte[] key : new byte[][] {CryptoConfig.primaryKey, Arrays.copyOf(CryptoConfig.secondaryKey, 16)}) {
            byte[] sealed = TripleDesCipher.encrypt(text, key);
            assertFalse(Arrays.equals(text, sealed));
            assertArrayEquals(text, TripleDesCipher.decrypt(sealed, key));
        }
    }

    @Test
    public void rsaEncryptsLongTextBlockByBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        char[] chars = new char[250];
        Arrays.fill(chars, 'x');
        byte[] text = new String(chars).getBytes(StandardCharsets.UTF_8);

        byte[] sealed = SegmentedRsaCipher.encryptLong(text, pub.getModulus().toByteArray(), CryptoConfig.tertiaryKey);

        // The blocks open only if tertiaryKey, read as an unsigned number, is this key pair's
        // public exponent.
        assertEquals(new BigInteger(1, CryptoConfig.tertiaryKey), pub.getPublicExponent());
        // A 1024-bit key gives 128-byte blocks; PKCS#1 padding leaves 117 bytes of text in each,
        // so 250 bytes need 3 blocks (384 bytes).
        assertEquals(3 * 128, sealed.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < sealed.length; i += 128) {
            // Decoding each block on its own works only because 'x' is one UTF-8 byte; a
            // multi-byte character could straddle a block boundary.
            opened.append(new String(rsa.doFinal(sealed, i, 128), StandardCharsets.UTF_8));
        }
        assertEquals(new String(chars), opened.toString());
    }
}
