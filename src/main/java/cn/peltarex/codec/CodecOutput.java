/*
 * Encodes tagged int and String fields into an in-memory buffer that CodecInput decodes. Fields
 * are appended in call order, and toByteArray returns everything written so far. An int takes four
 * big-endian bytes; a String is modified UTF-8 with a two-byte length prefix.
 */
package cn.peltarex.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes tagged fields: one tag byte, one type byte, then the value.
 */
public class CodecOutput
{
    static final int TYPE_INT = 0;
    static final int TYPE_STRING = 1;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void write(int value, int tag)
    {
        try
        {
            out.writeByte(tag);
            out.writeByte(TYPE_INT);
            out.writeInt(value);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void write(String value, int tag)
    {
        // A null String writes nothing, so CodecInput's read gives its default for that tag.
        if (value == null)
            return;
        try
        {
            out.writeByte(tag);
            out.writeByte(TYPE_STRING);
            out.writeUTF(value);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }
}
