/*
 * Decodes an HPACK header block into name/value String arrays and updates the caller's Owner table
 * by adding entries or changing its maximum size. A static block first rebuilds the canonical
 * Huffman codes from the packed lengths. parse then walks the block one representation at a time,
 * and the helpers share a one-element position array as the cursor they all advance.
 */
package EvdeVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

class EntryParser {
    // Code lengths of the HPACK Huffman code (RFC 7541, Appendix B) for symbols 0..256, as 'A' + length - 5; the code is canonical.
    private static final String CODE_LENGTHS = "ISXXXXXXXTZXXZXXXXXXXXZXXXXXXXXXBFFHIBDGFFDGDBBBAAABBBBBBBCDKBHFIBCCCCCCCCCCCCCCCCCCCCCCDCDIOIJBKABABABBBACCBBBABCBAABCCCCCKGJIXPRPPRRRSRSSSSSTSTTRSTSSSSQRSRSSTRQPRRSSQSRRTQRSSQQRQSRSSPRRRSRRSVVPORSRUVVVWWVTUOQVWWVWTQQVVXWWWPTPQRQQSRRUUTTVSVWVVWWWWWXWWWWWVZ";
    private static final int[] CODES = new int[257];
    private static final int[] LENGTHS = new int[257];

    static {
        // Lengths are visited from short to long, and symbols in order within each length. Each
        // code is the previous one plus one, shifted left by the growth in length, so after n
        // codes of 5 bits the first 6-bit code is 2n. The packed string must hold 257 characters.
        int code = 0;
        int length = 5;
        for (int bits = 5; bits <= 30; bits++) {
            for (int symbol = 0; symbol < 257; symbol++) {
                if (CODE_LENGTHS.charAt(symbol) - 'A' + 5 == bits) {
                    code <<= bits - length;
                    length = bits;
                    CODES[symbol] = code++;
                    LENGTHS[symbol] = bits;
                }
            }
        }
    }

    public static Vector parse(byte[] block, int offset, int length, Owner table) {
        Vector<String[]> result = new Vector<String[]>();
        int[] position = { offset };
        int end = offset + length;
        // The top bits of each first byte pick the form. 1 is an indexed entry, 01 a literal that
        // is also added to the table, 001 a size change that adds nothing to the result, and
        // anything else an unstored literal.
        while (position[0] < end) {
            int first = block[position[0]] & 255;
            if ((first & 0x80) != 0) {
                result.add(table.getEntry(readInteger(block, position, 7)));
            } else if ((first & 0x40) != 0) {
                String[] entry = readLiteral(block, position, 6, table);
                table.addEntry(entry[0], entry[1]);
                result.add(entry);
            } else if ((first & 0x20) != 0) {
                table.setMaxSize(readInteger(block, position, 5));
            } else {
                result.add(readLiteral(block, position, 4, table));
            }
        }
        return result;
    }

    private static String[] readLiteral(byte[] block, int[] position, int prefixBits, Owner table) {
        int nameIndex = readInteger(block, position, prefixBits);
        String name = nameIndex == 0 ? readString(block, position) : table.getEntry(nameIndex)[0];
        return new String[] { name, readString(block, position) };
    }

    /**
     * The value is the low prefixBits of the first byte. When those are all ones, further 7-bit
     * groups are added, least significant first, until a byte without its top bit. With a 7-bit
     * prefix, bytes 0xFF 0x05 give 127 + 5 = 132.
     */
    private static int readInteger(byte[] block, int[] position, int prefixBits) {
        int max = (1 << prefixBits) - 1;
        int value = block[position[0]++] & max;
        if (value < max) {
            return value;
        }
        int shift = 0;
        int next;
        do {
            next = block[position[0]++] & 255;
            value += (next & 127) << shift;
            shift += 7;
        } while ((next & 128) != 0);
        return value;
    }

    private static String readString(byte[] block, int[] position) {
        // The Huffman flag is the top bit of the length byte, which the 7-bit prefix read then
        // masks out of the length.
        boolean huffman = (block[position[0]] & 0x80) != 0;
        int length = readInteger(block, position, 7);
        int start = position[0];
        position[0] += length;
        if (!huffman) {
            return new String(block, start, length, StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int code = 0;
        int bits = 0;
        // Reads bits from the most significant end and, after each bit, searches the 256 byte
        // symbols for a code of exactly that length. Symbol 256 is never matched, and unmatched
        // bits left at the end are dropped.
        for (int i = 0; i < length * 8; i++) {
            code = code << 1 | (block[start + i / 8] >> (7 - i % 8)) & 1;
            bits++;
            for (int symbol = 0; symbol < 256; symbol++) {
                if (LENGTHS[symbol] == bits && CODES[symbol] == code) {
                    out.write(symbol);
                    code = 0;
                    bits = 0;
                    break;
                }
            }
            if (bits > 30) {
                throw new Http2Exception(9, "COMPRESSION_ERROR: bad Huffman code.");
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
