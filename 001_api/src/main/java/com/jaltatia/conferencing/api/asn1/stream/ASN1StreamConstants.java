/*
 * Named int values for building and reading BER identifiers: the four tag-class values sit in the
 * two high bits of an identifier byte, and the rest are universal type numbers.
 */
package com.jaltatia.conferencing.api.asn1.stream;

/**
 * Utility class with constants useful to manage ASN.1 stream 
 */
public interface ASN1StreamConstants {
    
	/**
	 * Class values step by 0x40, so they never overlap the small type numbers listed below.
	 */
	public static final int TAG_CONTEXT_UNIVERSAL = 0x00;
	public static final int TAG_CONTEXT_APPLICATION = 0x40;
	public static final int TAG_CONTEXT_SPECIFIC = 0x80;
	public static final int TAG_CONTEXT_PRIVATE = 0xc0;

	public static final int BOOLEAN_TAG = 0x01;
	public static final int INTEGER_TAG = 0x02;
	public static final int BIT_STRING_TAG = 0x03;
	public static final int OCTET_STRING_TAG = 0x04;
	public static final int NULL_TAG = 0x05;
	public static final int OBJECT_IDENTIFIER_TAG = 0x06;

	public static final int REAL_TAG = 0x09;
	public static final int ENUMERATED_TAG = 0x0a;

	public static final int SEQUENCE_TAG = 0x10;
	public static final int SET_TAG = 0x11;

	public static final int VISIBLE_STRING_TAG = 0x1a;
    
}
