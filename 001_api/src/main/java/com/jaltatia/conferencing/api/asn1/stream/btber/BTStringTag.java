/*
 * Holds a primitive tag whose content is UTF-8 text. ASN1EventReaderImpl builds one when the high
 * byte of a tag number is 0x02, 0x04 or 0x05. The text is kept as a String. Each numeric or byte
 * accessor first re-encodes that String to UTF-8 and then converts the bytes, so those results
 * follow the text's encoded bytes.
 */
package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * ASN tag to handle BridgeTalk specific string primitives.
 * Encoded to an ASN tag based on the tag Number, Value and Class 
 */
class BTStringTag implements PrimitiveTag
{
    private final int tagNumber;
	private final int tagClass;
	private final String value;

	BTStringTag(int tagClass, int tagNumber, byte[] content) {
        this.tagNumber = tagNumber;
        this.tagClass = tagClass;
		try {
            // Decoding replaces malformed UTF-8 sequences rather than rejecting them. Interning
            // lets equal strings that are read share one instance.
            this.value = new String(content, "UTF-8").intern();
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }

	}
	
	BTStringTag(int tagClass, int tagNumber, String value) {
        this.tagNumber = tagNumber;
        this.tagClass = tagClass;
        this.value = value;
	}
	
	@Override
	public BigInteger asBigInteger() {
        try {
            // BigInteger(byte[]) reads the UTF-8 bytes as a big-endian two's-complement number,
            // and it throws NumberFormatException for an empty string.
            return new BigInteger(this.value.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
	}
	
	@Override
	public boolean asBoolean() {
        try {
            // Only the first encoded byte is tested, and an empty string has no first byte to
            // index.
            return (this.value.getBytes("UTF-8")[0] == 0)? false : true;
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
	}
	
	@Override
	public byte[] asByteArray() {
        try {
            return this.value.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
	}
	
	@Override
	public int asInteger() {
        try {
            // Passes the text's UTF-8 bytes through the same bytesToInt conversion that
            // BTIntegerTag applies to its raw content.
            return Conversions.bytesToInt(this.value.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
	}
	
	@Override
	public long asLong() {
        try {
            return Conversions.bytesToLong(this.value.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
	}
	
	@Override
	public Object asObject() {
		return this.value;
	}
	
	@Override
	public String asString() {
		return this.value;
	}
	
    public boolean hasContents() {
        return true;
    }
    
    public byte[] getTag() {
        return Conversions.asn1TagEncode(this.tagClass, this.tagNumber, false);
    }

    public int getTagClass() {
        return this.tagClass;
    }

    public int getTagNumber() {
        return this.tagNumber;
    }

    public boolean isConstructed() {
        return false;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // getClass keeps a BTStringTag from equaling a BTIntegerTag, even when both carry the same
        // class and number.
        if (o == null || this.getClass() != o.getClass()) { return false; }

        PrimitiveTag that = (PrimitiveTag) o;

        if (this.tagClass != that.getTagClass()) { return false; }
        if (this.tagNumber != that.getTagNumber()) { return false; }
        if (!this.value.equals(that.asString())) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.tagNumber;
        result = 31 * result + this.tagClass;
        // Mixes the string's hash with class and number, consistent with equals.
        result = 31 * result + this.value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "[MODAPI "+this.tagNumber+"] "+this.value;
    }
}
