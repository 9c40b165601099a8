/*
 * Holds a primitive tag whose content is an int. ASN1EventReaderImpl builds one when the high byte
 * of a tag number is 0x01, 0x03 or 0x06. The content bytes are decoded once at construction, and
 * every as* accessor derives its result from that single value. The identifier is rebuilt from
 * class and number when it is asked for.
 */
package com.jaltatia.conferencing.api.asn1.stream.btber;

import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.util.Conversions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * ASN tag to handle BridgeTalk specific integer primitives.
 * Encoded to an ASN tag based on the tag Number, Value and Class 
 */
class BTIntegerTag implements PrimitiveTag
{
    private final int tagNumber;
	private final int tagClass;
	private final int value;

	BTIntegerTag(int tagClass, int tagNumber, byte[] content) {
        this.tagNumber = tagNumber;
        this.tagClass = tagClass;
        // Only the decoded int is kept, so asByteArray re-encodes it with Conversions.intToBytes
        // rather than returning the bytes that were read.
        this.value = Conversions.bytesToInt(content);
	}
	
	BTIntegerTag(int tagClass, int tagNumber, int value) {
        this.tagNumber = tagNumber;
        this.tagClass = tagClass;
        this.value = value;

	}
	
	@Override
	public BigInteger asBigInteger() {
		return BigInteger.valueOf(this.value);
	}
	
	@Override
	public boolean asBoolean() {
		// Any non-zero value, negative ones included, reads as true.
		return (this.value == 0)? false : true;
	}
	
	@Override
	public byte[] asByteArray() {
		return Conversions.intToBytes(this.value);
	}
	
	@Override
	public int asInteger() {
		return this.value;
	}
	
	@Override
	public long asLong() {
		return this.value;
	}
	
	@Override
	public Object asObject() {
		return Integer.valueOf(this.value);
	}
	
	@Override
	public String asString() {
        try {
            // The integer's encoded bytes are read as UTF-8 text, rather than the number being
            // formatted as decimal digits.
            return new String(this.asByteArray(), "UTF-8").intern();
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(new ASN1StreamException(e));
        }
	}
	
    public boolean hasContents() {
        return true;
    }
    
    public byte[] getTag() {
        // The constructed flag is passed as false, matching isConstructed. ASN1EventWriterImpl
        // hands this identifier to writePrimitive.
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
        // Because the classes are compared with getClass, this never equals a different
        // PrimitiveTag type with the same class, number and value.
        if (o == null || this.getClass() != o.getClass()) { return false; }

        PrimitiveTag that = (PrimitiveTag) o;

        if (this.tagClass != that.getTagClass()) { return false; }
        if (this.tagNumber != that.getTagNumber()) { return false; }
        if (this.value != that.asInteger()) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal tags hash alike.
        int result = this.tagNumber;
        result = 31 * result + this.tagClass;
        result = 31 * result + this.value;
        return result;
    }
    
    @Override
    public String toString() {
        return "[MODAPI "+this.tagNumber+"] "+this.value;
    }
}
