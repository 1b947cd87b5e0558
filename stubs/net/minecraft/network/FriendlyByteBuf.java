// Stand-in for the game's FriendlyByteBuf: a growable byte buffer with the game's int, VarInt and string encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] bytes = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public int readableBytes() {
        return this.writerIndex - this.readerIndex;
    }

    /** Big-endian, four bytes. */
    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | readByte();
        }
        return value;
    }

    /** Seven bits a byte, low group first, the high bit set on every byte but the last (1 to 5 bytes). */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            int b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** UTF-8 bytes after their count as a VarInt; at most 32767 characters. */
    public FriendlyByteBuf writeUtf(String string) {
        checkStringLength(string);
        byte[] utf8 = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) {
            writeByte(b);
        }
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("String length " + length + " out of bounds");
        }
        checkReadable(length);
        String string = new String(this.bytes, this.readerIndex, length, StandardCharsets.UTF_8);
        this.readerIndex += length;
        checkStringLength(string);
        return string;
    }

    /**
     * On a bad length or an over-long string, this stub throws IllegalStateException whether
     * reading or writing, while the game's buffer throws DecoderException on read and
     * EncoderException in writeUtf.
     */
    private static void checkStringLength(String string) {
        if (string.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("String too big (was " + string.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
    }

    private void writeByte(int value) {
        if (this.writerIndex == this.bytes.length) {
            this.bytes = Arrays.copyOf(this.bytes, this.bytes.length * 2);
        }
        this.bytes[this.writerIndex++] = (byte) value;
    }

    private int readByte() {
        checkReadable(1);
        return this.bytes[this.readerIndex++] & 0xFF;
    }

    private void checkReadable(int length) {
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("Reading " + length + " bytes with " + readableBytes() + " left");
        }
    }
}
