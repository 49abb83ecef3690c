/*
 * Growable byte buffer that tracks a logical size separate from the capacity of its backing array.
 * Appends and setLength grow the array through ensureCapacity, which reallocates with 16 spare
 * bytes. Readers such as asInteger, asShort and asBytes see only the bytes below size. Hex text
 * comes in through HexUtils.parseArrayofByte and goes out through HexUtils.bytesToString.
 */
package com.miravex.vpos.util;

/**
 * ByteArray provides a wrapper for manipulating byte arrays efficiently.
 *
 * Internally, ByteArray stores an expanding array of bytes with an associated
 * length. The internal array will only be expanded as needed and the data will
 * be appended to the "end".
 */
public class ByteArray
{
    /**
     * Backing storage; only indices below size hold data, and the rest is spare capacity.
     */
    private byte[] internal;
    private int size;

    public ByteArray()
    {
        this(32);
    }

    public ByteArray(final int initialBuffer)
    {
        this.internal = new byte[initialBuffer];
        this.size = 0;
    }

    public ByteArray(final byte[] source)
    {
        // The source is copied, with 16 bytes of headroom for later appends.
        internal = new byte[source.length + 16];
        System.arraycopy(source, 0, internal, 0, source.length);
        size = source.length;
    }

    public ByteArray(final byte[] source, final int offset, final int length)
    {
        // Capacity equals length exactly, so asBytes can later return this array itself.
        internal = new byte[length];
        System.arraycopy(source, offset, internal, 0, length);
        size = length;
    }

    public ByteArray(final String hex)
    {
        internal = HexUtils.parseArrayofByte(hex);
        size = internal.length;
    }

    public ByteArray duplicate()
    {
        // The copy holds only the used bytes, not the spare capacity.
        return new ByteArray(internal, 0, size);
    }

    public ByteArray sub(final int offset, final int length)
    {
        return new ByteArray(internal, offset, length);
    }

    public int length()
    {
        return size;
    }

    public void setLength(final int length)
    {
        // A negative length clears the buffer, a shorter one truncates without erasing bytes, and
        // a longer one pads with zeros.
        if (length < 0)
        {
            size = 0;
        }
        else if (length < size)
        {
            size = length;
        }
        else if (length > size)
        {
            ensureCapacity(length);
            while (size != length)
            {
                internal[size++] = 0;
            }
        }
    }

    public byte[] asBytes()
    {
        // When the array is exactly full, the backing array itself is returned, so later writes
        // through either reference are shared; otherwise a trimmed copy is made.
        if (internal.length == size)
            return internal;
        byte[] res = new byte[size];
        if (size > 0)
            System.arraycopy(internal, 0, res, 0, size);
        return res;
    }

    public byte[] asBytes(final int offset, final int length)
    {
        // Only a request covering the whole of an exactly full buffer returns the backing array;
        // any other range is copied.
        if (internal.length == size && offset == 0 && length == size)
            return internal;
        byte[] res = new byte[length];
        if (length > 0)
            System.arraycopy(internal, offset, res, 0, length);
        return res;
    }

    /**
     * Reads four bytes at the offset as a big-endian integer.
     */
    public Integer asInteger(int offset)
    {
        // Null means fewer than four bytes remain at offset.
        if (offset < 0 || offset > size - 4)
            return null;

        // Shift binds looser than addition, so each step adds the next byte and then shifts; 00 00
        // 01 02 gives 258.
        int result =      ((0xff & internal[offset++]) << 8);
        result = (result + (0xff & internal[offset++]) << 8);
        final int internalTemp = internal[offset++];
        result = (result + (0xff & internalTemp) << 8);
        result = (result + (0xff & internal[offset++]));

        return result;
    }

    /**
     * Little Endian function. Use only where necessary.
     */
    public Integer asLEInteger(int offset)
    {
        if (offset < 0 || (offset > (size - 4)))
            return null;

        // Bytes are read from offset+3 down to offset, so 02 01 00 00 gives 258.
        int result = ((0xff & internal[offset + 3]) << 8);
        result = (result + (0xff & internal[offset + 2]) << 8);
        result = (result + (0xff & internal[offset + 1]) << 8);
        result = (result + (0xff & internal[offset + 0]));

        return result;
    }

    /**
     * Reverse the bytes in the ByteArray
     */
    public void reverse()
    {
        if (size > 1)
        {
            int j = size - 1;
            // Swaps from both ends inward; the middle byte of an odd size stays in place.
            for (int i = 0; i < size/2; i++)
            {
                byte temp = internal[i];
                internal[i] = internal[j];
                internal[j--] = temp;
            }
        }
    }

    /**
     * Big endian function (most significant byte first).
     */
    public Short asShort(final int offset)
    {
        if (offset < 0 || offset > size - 2)
            return null;
        // The sum is cast to short, so FF FF gives -1 rather than 65535.
        return (short) (((0xff & internal[offset])	<< 8) +
                        (0xff & internal[offset + 1]));
    }


    public void appendInt(final int value)
    {
        ensureCapacity(size + 4);
        // Most significant byte first, matching asInteger.
        internal[size++] = (byte) (value >> 24);
        internal[size++] = (byte) (value >> 16);
        internal[size++] = (byte) (value >> 8);
        internal[size++] = (byte) (value);
    }

    public void appendWord(final int value)
    {
        ensureCapacity(size + 2);
        internal[size++] = (byte) (value >> 8);
        internal[size++] = (byte) (value);
    }

    public void appendByte(final int value)
    {
        ensureCapacity(this.size + 1);
        internal[this.size++] = (byte) value;
    }

    public void append(final byte[] value)
    {
        append(value, 0, value.length);
    }

    public void append(final byte[] value, final int offset, final int length)
    {
        if (length == 0)
            return;
        ensureCapacity(size + length);
        System.arraycopy(value, offset, internal, this.size, length);
        size += length;
    }

    private void ensureCapacity(final int size)
    {
        if (internal.length >= size)
            return;
        // Grows to the requested size plus 16 spare bytes, copying only the used bytes.
        final byte[] a = new byte[size + 16];
        System.arraycopy(internal, 0, a, 0, this.size);
        internal = a;
    }

    @Override
    public String toString()
    {
        return "ByteArray[" + HexUtils.bytesToString(this.asBytes()) + "]";
    }

    public String asHexString()
    {
        return HexUtils.bytesToString(this.asBytes());
    }
}
