package cn.peltarex.codec;

/**
 * A structure that writes its fields to a CodecOutput and reads them back from a CodecInput, each
 * field under its own tag.
 */
public abstract class CodecStruct
{
    public abstract void writeTo(CodecOutput output);

    public abstract void readFrom(CodecInput input);
}
