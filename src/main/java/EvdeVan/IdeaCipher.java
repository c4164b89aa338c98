/*
 * Implements the IDEA block cipher on 16-bit words: 52 subkeys drive eight rounds and an output
 * step over each 8-byte block. expandKey builds the encryption subkeys from the key,
 * computeDecryptKey derives the decryption subkeys from those, and cipherBlock runs either set, so
 * one block routine both encrypts and decrypts. Values are masked with 0xFFFF throughout so that
 * the signed shorts behave as unsigned 16-bit words.
 */
package EvdeVan;

public class IdeaCipher extends CipherBase
{
    /**
     * Reads two bytes big-endian; the masks stop the signed bytes from sign-extending into the
     * other half.
     */
    private static short readWord(final byte[] data, final int offset) {
        return (short)(((data[offset] << 8) & 0xFF00) | (data[offset + 1] & 0xFF));
    }
    
    private static void writeWord(final short word, final byte[] data, final int offset) {
        data[offset] = (byte)(word >>> 8);
        data[offset + 1] = (byte)word;
    }
    
    // Fills the subkeys from the key words, then by 25-bit rotations of earlier subkeys
    static void expandKey(final byte[] key, final short[] subkeys) {
        // Needs at least 16 key bytes: with fewer, the rotation step reaches a negative index and
        // throws.
        for (int i = 0; i < subkeys.length; ++i) {
            if (i < key.length / 2) {
                subkeys[i] = readWord(key, i * 2);
            }
            else {
                // Each derived word takes the low 7 bits of one earlier subkey and the high 9 bits
                // of the next, e.g. subkeys[8] = subkeys[1] << 9 | subkeys[2] >>> 7, while at i =
                // 14 the second index wraps back to subkeys[0].
                subkeys[i] = (short)(((subkeys[((i + 1) % 8 != 0) ? (i - 7) : (i - 15)] & 0xFFFF) << 9 | (subkeys[((i + 2) % 8 >= 2) ? (i - 6) : (i - 14)] & 0xFFFF) >>> 7) & 0xFFFF);
            }
        }
    }
    
    // Builds the decryption subkeys by inverting the encryption subkeys in reverse order
    static void computeDecryptKey(final byte[] key, final short[] subkeys) {
        final short[] encryptKeys = new short[52];
        expandKey(key, encryptKeys);
        // Encryption subkeys are read forwards while decryption subkeys are filled from the last
        // group backwards; subkeys must hold at least 52 entries.
        int index = 0;
        subkeys[48] = mulInverse(encryptKeys[index++]);
        subkeys[49] = (short)(-encryptKeys[index++] & 0xFFFF);
        subkeys[50] = (short)(-encryptKeys[index++] & 0xFFFF);
        subkeys[51] = mulInverse(encryptKeys[index++]);
        for (int i = 42; i >= 0; i -= 6) {
            subkeys[i + 4] = encryptKeys[index++];
            subkeys[i + 5] = encryptKeys[index++];
            subkeys[i] = mulInverse(encryptKeys[index++]);
            // The two additive subkeys trade places in the middle groups but not in the first one,
            // matching cipherBlock, which swaps x2 and x3 every round and undoes that in the
            // output step.
            if (i > 0) {
                subkeys[i + 2] = (short)(-encryptKeys[index++] & 0xFFFF);
                subkeys[i + 1] = (short)(-encryptKeys[index++] & 0xFFFF);
            }
            else {
                subkeys[1] = (short)(-encryptKeys[index++] & 0xFFFF);
                subkeys[2] = (short)(-encryptKeys[index++] & 0xFFFF);
            }
            subkeys[i + 3] = mulInverse(encryptKeys[index++]);
        }
    }
    
    // Processes one 8-byte block in place: eight rounds and the output transformation
    static void cipherBlock(final byte[] block, final short[] subkeys) {
        short x1 = readWord(block, 0);
        short x2 = readWord(block, 2);
        short x3 = readWord(block, 4);
        short x4 = readWord(block, 6);
        int keyIndex = 0;
        // Each round consumes six subkeys, so 48 are used here and the remaining four feed the
        // output step.
        for (int i = 8; i > 0; --i) {
            final short t1 = mulModulo(x1, subkeys[keyIndex++]);
            final short t2 = (short)(x2 + subkeys[keyIndex++] & 0xFFFF);
            final short t3 = (short)(x3 + subkeys[keyIndex++] & 0xFFFF);
            final short t4 = mulModulo(x4, subkeys[keyIndex++]);
            final short t5 = mulModulo((short)(t1 ^ t3), subkeys[keyIndex++]);
            final short t6 = mulModulo((short)(t5 + (t2 ^ t4) & 0xFFFF), subkeys[keyIndex++]);
            final short t7 = (short)(t6 + t5 & 0xFFFF);
            x1 = (short)(t1 ^ t6);
            x4 = (short)(t4 ^ t7);
            final short swapped = (short)(t7 ^ t2);
            x2 = (short)(t3 ^ t6);
            x3 = swapped;
        }
        // x3 and x2 are written in swapped positions to cancel the swap made by the final round.
        writeWord(mulModulo(x1, subkeys[keyIndex++]), block, 0);
        writeWord((short)(x3 + subkeys[keyIndex++] & 0xFFFF), block, 2);
        writeWord((short)(x2 + subkeys[keyIndex++] & 0xFFFF), block, 4);
        writeWord(mulModulo(x4, subkeys[keyIndex]), block, 6);
    }
    
    // Multiplication modulo 65537, where 0 stands for 65536
    private static short mulModulo(final short first, final short second) {
        final short a = (short)((first & 0xFFFF) - 1 & 0xFFFF);
        final short b = (short)((second & 0xFFFF) - 1 & 0xFFFF);
        // a + 1 and b + 1 are the operands with 0 read as 65536, so product is their true product;
        // for 65536 times 65536 it wraps to 0 in int, which still yields the right result of 1.
        final int product = (a & 0xFFFF) * (b & 0xFFFF) + (a & 0xFFFF) + (b & 0xFFFF) + 1;
        final short low = (short)(product & 0xFFFF);
        final short high = (short)(product >>> 16 & 0xFFFF);
        // Since 65536 is congruent to -1 modulo 65537, high * 65536 + low reduces to low - high,
        // plus 65537 (which is +1 after masking) when that is negative. Example: 0 (meaning 65536)
        // times 2 gives product 131072, low 0, high 2, result 65535, which equals 131072 mod
        // 65537.
        return (short)((low & 0xFFFF) - (high & 0xFFFF) + (((low & 0xFFFF) <= (high & 0xFFFF)) ? 1 : 0) & 0xFFFF);
    }
    
    // Multiplicative inverse modulo 65537 by the extended Euclidean algorithm
    private static short mulInverse(final short value) {
        int dividend = 65537;
        int divisor = value & 0xFFFF;
        int previous = 0;
        int current = 1;
        // 0 and 1 are their own inverses, since 0 stands for 65536, which is -1 modulo 65537.
        if (divisor <= 1) {
            return value;
        }
        while (true) {
            final int remainder = dividend % divisor;
            final int quotient = dividend / divisor;
            if (remainder == 0) {
                // Example: value 2 takes quotient 32768 and ends with current -32768, which
                // becomes 32769; 2 * 32769 = 65538, which is 1 modulo 65537.
                if (current < 0) {
                    current += 65537;
                }
                return (short)(current & 0xFFFF);
            }
            dividend = divisor;
            divisor = remainder;
            final int saved = current;
            current = previous - quotient * current;
            previous = saved;
        }
    }
}
