// Replacement for the game's NBT: reads and writes a compound as an uncompressed binary NBT file.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes to a temporary file beside path, then moves it over path. */
    public static void write(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temporary)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF(""); // the root's name
            writePayload(tag, out);
        } catch (IOException | RuntimeException exception) {
            Files.deleteIfExists(temporary);
            throw exception;
        }
        Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
    }

    /** The compound saved at path, or null when there is no such file. */
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound: " + path);
            }
            in.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, 0);
        }
    }

    // Strings use writeUTF (modified UTF-8), so any character round-trips; one string is limited
    // to 65535 encoded bytes, as in the game's format.
    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag number) {
            out.writeByte(number.getAsByte());
        } else if (tag instanceof IntTag number) {
            out.writeInt(number.getAsInt());
        } else if (tag instanceof LongTag number) {
            out.writeLong(number.getAsLong());
        } else if (tag instanceof StringTag string) {
            out.writeUTF(string.getAsString());
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag element : list) {
                writePayload(element, out);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(value, out);
            }
            out.writeByte(0); // end of compound
        } else {
            throw new IOException("Cannot write tag " + tag);
        }
    }

    /**
     * Only byte, int, long, string, list and compound payloads are read here, and any other type
     * id, such as a short, a double or an array, ends in IOException, whereas the game's NbtIo
     * reads every tag type.
     */
    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("NBT nested too deeply");
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (size < 0 || size > 0 && elementType == 0) {
                    throw new IOException("Bad NBT list of " + size + " elements of type " + elementType);
                }
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(elementType, in, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = in.readByte(); entryType != 0; entryType = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
