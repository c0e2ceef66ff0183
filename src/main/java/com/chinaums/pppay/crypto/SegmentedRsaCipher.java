/*
 * Encrypts byte arrays of any length with RSA and PKCS#1 padding through Spongy Castle, from a raw
 * modulus and exponent. encryptLong cuts input longer than 100 bytes into 100-byte chunks and
 * passes each one to encryptBlock. It then joins the resulting ciphertexts in input order.
 * encryptBlock builds a new engine on every call and returns null when encryption fails.
 */
package com.chinaums.pppay.crypto;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.RSAKeyParameters;

public final class SegmentedRsaCipher {
    public static final byte[] encryptLong(byte[] data, byte[] modulus, byte[] exponent) {
        byte[] encryptedData;

        // PKCS#1 padding allows at most the modulus length minus 11 bytes per block. A chunk of
        // 100 therefore needs a modulus of at least 111 bytes, or processBlock throws. Empty input
        // also takes this path.
        if (data.length <= 100) {
            encryptedData = encryptBlock(data, modulus, exponent);
        } else {
            int blockCount;

            // This is ceiling division: 200 bytes gives 2 blocks and 201 bytes gives 3, the last
            // holding 1 byte.
            if (data.length % 100 == 0) {
                blockCount = data.length / 100;
            } else {
                blockCount = data.length / 100 + 1;
            }

            byte[][] dataBlocks = new byte[blockCount][];
            ByteBuffer buffer = ByteBuffer.wrap(data);
            for (int i = 0; i < blockCount; i++) {
                int blockSize;
                if (i == (blockCount - 1)) {
                    if (data.length % 100 == 0) {
                        blockSize = 100;
                    } else {
                        blockSize = data.length % 100;
                    }
                } else {
                    blockSize = 100;
                }
                dataBlocks[i] = new byte[blockSize];
                buffer.get(dataBlocks[i]);
            }
            buffer.clear();

            // 使用RSA加密每一块数据
            byte[][] bytesEncrypted = new byte[dataBlocks.length][];
            for (int i = 0; i < dataBlocks.length; i++) {
                bytesEncrypted[i] = encryptBlock(dataBlocks[i], modulus, exponent);
            }

            // 确定加密后总共数据的长度
            int outputLength = 0;
            for (int i = 0; i < bytesEncrypted.length; i++) {
                // A null entry is a block whose encryption failed. Both loops skip it, so the
                // output holds only the blocks that succeeded.
                if (bytesEncrypted[i] != null) {
                    outputLength += bytesEncrypted[i].length;
                }
            }

            // 将每块加密后的数据拼接起来
            ByteBuffer bbout = ByteBuffer.allocate(outputLength);
            for (int i = 0; i < bytesEncrypted.length; i++) {
                if (bytesEncrypted[i] != null) {
                    bbout.put(bytesEncrypted[i]);
                }
            }

            bbout.flip();
            // The buffer was allocated at exactly outputLength bytes, so array() returns precisely
            // the joined ciphertext.
            encryptedData = bbout.array();
            bbout.clear();
        }

        return encryptedData;
    }

    /**
     * 使用RSA算法加密单个数据块
     *
     * @param srcData   待加密的数据块数组
     * @param modulus   模数
     * @param exponent  指数
     * @return 返回加密后的数据块数组
     */
    private static final byte[] encryptBlock(byte[] srcData, byte[] modulus, byte[] exponent) {
        byte[] cipherTxt = null;

        try {
            // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte of 0x80
            // or above does not make it negative.
            BigInteger modulusBigInt = new BigInteger(1, modulus);
            BigInteger exponentBigInt = new BigInteger(1, exponent);

            RSAKeyParameters publicKeyParm
                = new RSAKeyParameters(false, modulusBigInt, exponentBigInt);

            RSAEngine engine = new RSAEngine();
            AsymmetricBlockCipher cipher = new PKCS1Encoding(engine);
            cipher.init(true, publicKeyParm);
            cipherTxt = cipher.processBlock(srcData, 0, srcData.length);
        } catch (Exception ex) {
            // Any failure, such as an oversized block, yields null instead of an exception.
            cipherTxt = null;
        }

        return cipherTxt;
    }
}
