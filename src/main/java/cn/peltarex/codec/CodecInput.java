/*
 * Decodes the bytes that CodecOutput produces into a map from tag to value, then serves typed
 * reads from that map. The constructor parses all of the input up front. read returns the stored
 * value only when its type matches the type of the default, so a tag written as an int and read as
 * a String gives the default. A repeated tag keeps its last value.
 */
package cn.peltarex.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the tagged fields that CodecOutput wrote; a tag that is absent gives the caller's default.
 */
public class CodecInput
{
    private final Map<Integer, Object> fields = new HashMap<>();

    public CodecInput(byte[] data)
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try
        {
            while (in.available() > 0)
            {
                int tag = in.readUnsignedByte();
                fields.put(tag, in.readUnsignedByte() == CodecOutput.TYPE_INT ? (Object) in.readInt() : in.readUTF());
            }
        }
        catch (IOException e)
        {
            // Truncated or malformed input surfaces here.
            throw new IllegalArgumentException(e);
        }
    }

    public int read(int defaultValue, int tag)
    {
        Object value = fields.get(tag);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String read(String defaultValue, int tag)
    {
        Object value = fields.get(tag);
        return value instanceof String ? (String) value : defaultValue;
    }
}
