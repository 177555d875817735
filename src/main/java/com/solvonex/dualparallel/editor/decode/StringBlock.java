/*
 * Decodes a string pool chunk into a list of Java strings. write puts it back in the encoding it
 * was read in, UTF-8 or UTF-16, with offsets and sizes computed again. Indexes are positions in
 * mStrings: putString and addString only append, so indexes held by nodes stay valid, while
 * setString changes text in place. Style spans are copied as raw bytes with their offsets and
 * written again after the strings.
 */
package com.solvonex.dualparallel.editor.decode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The string pool chunk (type 0x0001). Strings are held decoded; styles are kept as raw bytes.
 */
public class StringBlock {
    private static final int UTF8_FLAG = 0x100;

    private final List<String> mStrings = new ArrayList<>();
    private final boolean mUtf8;
    private int[] mStyleOffsets = new int[0];
    private byte[] mStyleData = new byte[0];

    /**
     * Header fields sit at fixed offsets from pos: total size at 4, string count at 8, style count
     * at 12, flags at 16, string data start at 20 and style data start at 24. The offset table
     * follows the header.
     */
    StringBlock(ByteBuffer b, int pos) {
        int headerSize = b.getShort(pos + 2) & 0xffff;
        int size = b.getInt(pos + 4);
        int count = b.getInt(pos + 8);
        int styleCount = b.getInt(pos + 12);
        mUtf8 = (b.getInt(pos + 16) & UTF8_FLAG) != 0;
        int stringsStart = pos + b.getInt(pos + 20);
        int stylesStart = b.getInt(pos + 24);
        for (int i = 0; i < count; i++) {
            // Each table entry is relative to the start of the string data.
            mStrings.add(read(b, stringsStart + b.getInt(pos + headerSize + i * 4)));
        }
        if (styleCount > 0 && stylesStart > 0) {
            mStyleOffsets = new int[styleCount];
            for (int i = 0; i < styleCount; i++) {
                // Style offsets follow the string offsets in the same table.
                mStyleOffsets[i] = b.getInt(pos + headerSize + (count + i) * 4);
            }
            // Style data runs from its start to the chunk end, so any trailing padding is kept.
            mStyleData = Arrays.copyOfRange(b.array(), pos + stylesStart, pos + size);
        }
    }

    private String read(ByteBuffer b, int p) {
        if (mUtf8) {
            // UTF-16 length (skipped), then UTF-8 byte length, each 1 or 2 bytes
            p += (b.get(p) & 0x80) != 0 ? 2 : 1;
            // A length byte with its top bit set holds the high 7 bits of a 15-bit length.
            // Example: 0x81 0x05 gives 0x105, which is 261 bytes.
            int len = b.get(p) & 0xff;
            if ((len & 0x80) != 0) {
                len = ((len & 0x7f) << 8) | (b.get(++p) & 0xff);
            }
            // Positions index the backing array directly. This matches because AXMLDoc wraps the
            // whole byte array starting at 0.
            return new String(b.array(), p + 1, len, StandardCharsets.UTF_8);
        }
        // UTF-16 length in chars. With the top bit set, it is the high half of a 31-bit length,
        // and the low half follows in the next word.
        int len = b.getShort(p) & 0xffff;
        if ((len & 0x8000) != 0) {
            len = ((len & 0x7fff) << 16) | (b.getShort(p += 2) & 0xffff);
        }
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // Characters start right after the last length word.
            chars[i] = b.getChar(p + 2 + i * 2);
        }
        return new String(chars);
    }

    String getStringFor(int index) {
        // Out of range, including -1, gives null. Callers call equals on their literal, so null
        // simply does not match.
        return index >= 0 && index < mStrings.size() ? mStrings.get(index) : null;
    }

    /** Index of the first equal string, appending it if absent. */
    public int putString(String s) {
        // A linear search. When the pool already holds duplicates, the lowest index wins.
        int i = mStrings.indexOf(s);
        return i >= 0 ? i : addString(s);
    }

    /** Always appends a new entry. */
    public int addString(String s) {
        mStrings.add(s);
        return mStrings.size() - 1;
    }

    public void setString(int index, String s) {
        // Every node that refers to this index sees the new text. List.set throws on an index out
        // of range.
        mStrings.set(index, s);
    }

    void write(ByteArrayOutputStream out) {
        int count = mStrings.size();
        int[] offsets = new int[count];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            // Offsets are relative to the start of the string data.
            offsets[i] = data.size();
            String s = mStrings.get(i);
            if (mUtf8) {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                // A UTF-8 entry stores the UTF-16 char count and then the byte count. Example: "é"
                // stores 1 and 2.
                writeLen8(data, s.length());
                writeLen8(data, bytes.length);
                data.write(bytes, 0, bytes.length);
                // A 0 byte terminates the entry; the UTF-16 branch uses a 0 word.
                data.write(0);
            } else {
                // Above 0x7fff chars, a high word with its top bit set goes before the low word.
                if (s.length() > 0x7fff) {
                    AXMLDoc.w16(data, (s.length() >> 16) | 0x8000);
                }
                AXMLDoc.w16(data, s.length());
                for (int c = 0; c < s.length(); c++) {
                    AXMLDoc.w16(data, s.charAt(c));
                }
                AXMLDoc.w16(data, 0);
            }
        }
        // The string data is padded to a multiple of 4 bytes.
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        int styleCount = mStyleOffsets.length;
        // A 28-byte header, then one 4-byte offset per string and per style. Example: 10 strings
        // and no styles put the strings at 68.
        int stringsStart = 28 + (count + styleCount) * 4;
        AXMLDoc.w16(out, AXMLDoc.STRING_POOL);
        AXMLDoc.w16(out, 28);
        AXMLDoc.w32(out, stringsStart + data.size() + mStyleData.length);
        AXMLDoc.w32(out, count);
        AXMLDoc.w32(out, styleCount);
        AXMLDoc.w32(out, mUtf8 ? UTF8_FLAG : 0);
        AXMLDoc.w32(out, stringsStart);
        // The style start is 0 when there are no styles.
        AXMLDoc.w32(out, styleCount > 0 ? stringsStart + data.size() : 0);
        for (int o : offsets) {
            AXMLDoc.w32(out, o);
        }
        for (int o : mStyleOffsets) {
            AXMLDoc.w32(out, o);
        }
        byte[] bytes = data.toByteArray();
        out.write(bytes, 0, bytes.length);
        out.write(mStyleData, 0, mStyleData.length);
    }

    private static void writeLen8(ByteArrayOutputStream out, int len) {
        // Lengths above 0x7f use two bytes, with the top bit set on the first. Example: 300
        // becomes 0x81 0x2C.
        if (len > 0x7f) {
            out.write((len >> 8) | 0x80);
        }
        out.write(len);
    }
}
