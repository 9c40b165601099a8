/*
 * Gathers the program's log message identifiers as constants, each made once by passing a fixed
 * code string to LogMessage.make, so callers log through a field instead of repeating the string.
 * Because the fields live in an interface, they are implicitly public, static and final. A class
 * can reach them by qualified name or, by implementing the interface, by simple name. Java builds
 * every field when the interface is initialized, which happens on the first read of any of them,
 * since none is a compile-time constant. The constants fall into five prefix groups, each listed
 * from its highest number down to 1, and four fields carry a code that differs from their own
 * name.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.jaltatia.conferencing.logging.LogMessage;

/**
 * Holds only field declarations and no methods, so an implementing class has nothing to provide
 * and only gains the constant names in scope. A new constant is one more line with its code
 * string. The field name and the string are matched by hand and are not derived from each other,
 * so a typo in either goes unnoticed by the compiler.
 */
public interface LogMessages
{
	/**
	 * The ACPP group runs from 0048 down to 0001 with no gaps, 48 fields in all, and each field
	 * name equals the string passed to make. Because the group counts down, a new code in this
	 * group goes above this line to keep the order.
	 */
	public static final LogMessage ACPP0048 = LogMessage.make("ACPP0048");
	public static final LogMessage ACPP0047 = LogMessage.make("ACPP0047");
	public static final LogMessage ACPP0046 = LogMessage.make("ACPP0046");
	public static final LogMessage ACPP0045 = LogMessage.make("ACPP0045");
	public static final LogMessage ACPP0044 = LogMessage.make("ACPP0044");
	public static final LogMessage ACPP0043 = LogMessage.make("ACPP0043");
	public static final LogMessage ACPP0042 = LogMessage.make("ACPP0042");
	public static final LogMessage ACPP0041 = LogMessage.make("ACPP0041");
	public static final LogMessage ACPP0040 = LogMessage.make("ACPP0040");
	public static final LogMessage ACPP0039 = LogMessage.make("ACPP0039");
	public static final LogMessage ACPP0038 = LogMessage.make("ACPP0038");
	public static final LogMessage ACPP0037 = LogMessage.make("ACPP0037");
	public static final LogMessage ACPP0036 = LogMessage.make("ACPP0036");
	public static final LogMessage ACPP0035 = LogMessage.make("ACPP0035");
	public static final LogMessage ACPP0034 = LogMessage.make("ACPP0034");
	public static final LogMessage ACPP0033 = LogMessage.make("ACPP0033");
	public static final LogMessage ACPP0032 = LogMessage.make("ACPP0032");
	public static final LogMessage ACPP0031 = LogMessage.make("ACPP0031");
	public static final LogMessage ACPP0030 = LogMessage.make("ACPP0030");
	public static final LogMessage ACPP0029 = LogMessage.make("ACPP0029");
	public static final LogMessage ACPP0028 = LogMessage.make("ACPP0028");
	public static final LogMessage ACPP0027 = LogMessage.make("ACPP0027");
	public static final LogMessage ACPP0026 = LogMessage.make("ACPP0026");
	public static final LogMessage ACPP0025 = LogMessage.make("ACPP0025");
	public static final LogMessage ACPP0024 = LogMessage.make("ACPP0024");
	public static final LogMessage ACPP0023 = LogMessage.make("ACPP0023");
	public static final LogMessage ACPP0022 = LogMessage.make("ACPP0022");
	public static final LogMessage ACPP0021 = LogMessage.make("ACPP0021");
	public static final LogMessage ACPP0020 = LogMessage.make("ACPP0020");
	public static final LogMessage ACPP0019 = LogMessage.make("ACPP0019");
	public static final LogMessage ACPP0018 = LogMessage.make("ACPP0018");
	public static final LogMessage ACPP0017 = LogMessage.make("ACPP0017");
	public static final LogMessage ACPP0016 = LogMessage.make("ACPP0016");
	public static final LogMessage ACPP0015 = LogMessage.make("ACPP0015");
	public static final LogMessage ACPP0014 = LogMessage.make("ACPP0014");
	public static final LogMessage ACPP0013 = LogMessage.make("ACPP0013");
	public static final LogMessage ACPP0012 = LogMessage.make("ACPP0012");
	public static final LogMessage ACPP0011 = LogMessage.make("ACPP0011");
	public static final LogMessage ACPP0010 = LogMessage.make("ACPP0010");
	public static final LogMessage ACPP0009 = LogMessage.make("ACPP0009");
	public static final LogMessage ACPP0008 = LogMessage.make("ACPP0008");
	public static final LogMessage ACPP0007 = LogMessage.make("ACPP0007");
	public static final LogMessage ACPP0006 = LogMessage.make("ACPP0006");
	public static final LogMessage ACPP0005 = LogMessage.make("ACPP0005");
	public static final LogMessage ACPP0004 = LogMessage.make("ACPP0004");
	public static final LogMessage ACPP0003 = LogMessage.make("ACPP0003");
	public static final LogMessage ACPP0002 = LogMessage.make("ACPP0002");
	public static final LogMessage ACPP0001 = LogMessage.make("ACPP0001");
	/**
	 * The ACPC group holds codes 0104 down to 0001, 104 codes in all. Four of them are held by
	 * fields with the ACPGEN prefix instead of their own code name, so searching for a field named
	 * ACPC0084, ACPC0009, ACPC0008 or ACPC0003 finds nothing. The other 100 fields are named the
	 * same as their code string.
	 */
	public static final LogMessage ACPC0104 = LogMessage.make("ACPC0104");
	public static final LogMessage ACPC0103 = LogMessage.make("ACPC0103");
	public static final LogMessage ACPC0102 = LogMessage.make("ACPC0102");
	public static final LogMessage ACPC0101 = LogMessage.make("ACPC0101");
	public static final LogMessage ACPC0100 = LogMessage.make("ACPC0100");
	public static final LogMessage ACPC0099 = LogMessage.make("ACPC0099");
	public static final LogMessage ACPC0098 = LogMessage.make("ACPC0098");
	public static final LogMessage ACPC0097 = LogMessage.make("ACPC0097");
	public static final LogMessage ACPC0096 = LogMessage.make("ACPC0096");
	public static final LogMessage ACPC0095 = LogMessage.make("ACPC0095");
	public static final LogMessage ACPC0094 = LogMessage.make("ACPC0094");
	public static final LogMessage ACPC0093 = LogMessage.make("ACPC0093");
	public static final LogMessage ACPC0092 = LogMessage.make("ACPC0092");
	public static final LogMessage ACPC0091 = LogMessage.make("ACPC0091");
	public static final LogMessage ACPC0090 = LogMessage.make("ACPC0090");
	public static final LogMessage ACPC0089 = LogMessage.make("ACPC0089");
	public static final LogMessage ACPC0088 = LogMessage.make("ACPC0088");
	public static final LogMessage ACPC0087 = LogMessage.make("ACPC0087");
	public static final LogMessage ACPC0086 = LogMessage.make("ACPC0086");
	public static final LogMessage ACPC0085 = LogMessage.make("ACPC0085");
	/**
	 * ACPGEN0004 is built from the code string ACPC0084, so the identifier handed to
	 * LogMessage.make is ACPC0084, not the field's name. It sits in the position where ACPC0084
	 * would fall in the descending run. Code that needs that message must use this field name.
	 */
	public static final LogMessage ACPGEN0004 = LogMessage.make("ACPC0084");
	public static final LogMessage ACPC0083 = LogMessage.make("ACPC0083");
	public static final LogMessage ACPC0082 = LogMessage.make("ACPC0082");
	public static final LogMessage ACPC0081 = LogMessage.make("ACPC0081");
	public static final LogMessage ACPC0080 = LogMessage.make("ACPC0080");
	public static final LogMessage ACPC0079 = LogMessage.make("ACPC0079");
	public static final LogMessage ACPC0078 = LogMessage.make("ACPC0078");
	public static final LogMessage ACPC0077 = LogMessage.make("ACPC0077");
	public static final LogMessage ACPC0076 = LogMessage.make("ACPC0076");
	public static final LogMessage ACPC0075 = LogMessage.make("ACPC0075");
	public static final LogMessage ACPC0074 = LogMessage.make("ACPC0074");
	public static final LogMessage ACPC0073 = LogMessage.make("ACPC0073");
	public static final LogMessage ACPC0072 = LogMessage.make("ACPC0072");
	public static final LogMessage ACPC0071 = LogMessage.make("ACPC0071");
	public static final LogMessage ACPC0070 = LogMessage.make("ACPC0070");
	public static final LogMessage ACPC0069 = LogMessage.make("ACPC0069");
	public static final LogMessage ACPC0068 = LogMessage.make("ACPC0068");
	public static final LogMessage ACPC0067 = LogMessage.make("ACPC0067");
	public static final LogMessage ACPC0066 = LogMessage.make("ACPC0066");
	public static final LogMessage ACPC0065 = LogMessage.make("ACPC0065");
	public static final LogMessage ACPC0064 = LogMessage.make("ACPC0064");
	public static final LogMessage ACPC0063 = LogMessage.make("ACPC0063");
	public static final LogMessage ACPC0062 = LogMessage.make("ACPC0062");
	public static final LogMessage ACPC0061 = LogMessage.make("ACPC0061");
	public static final LogMessage ACPC0060 = LogMessage.make("ACPC0060");
	public static final LogMessage ACPC0059 = LogMessage.make("ACPC0059");
	public static final LogMessage ACPC0058 = LogMessage.make("ACPC0058");
	public static final LogMessage ACPC0057 = LogMessage.make("ACPC0057");
	public static final LogMessage ACPC0056 = LogMessage.make("ACPC0056");
	public static final LogMessage ACPC0055 = LogMessage.make("ACPC0055");
	public static final LogMessage ACPC0054 = LogMessage.make("ACPC0054");
	public static final LogMessage ACPC0053 = LogMessage.make("ACPC0053");
	public static final LogMessage ACPC0052 = LogMessage.make("ACPC0052");
	public static final LogMessage ACPC0051 = LogMessage.make("ACPC0051");
	public static final LogMessage ACPC0050 = LogMessage.make("ACPC0050");
	public static final LogMessage ACPC0049 = LogMessage.make("ACPC0049");
	public static final LogMessage ACPC0048 = LogMessage.make("ACPC0048");
	public static final LogMessage ACPC0047 = LogMessage.make("ACPC0047");
	public static final LogMessage ACPC0046 = LogMessage.make("ACPC0046");
	public static final LogMessage ACPC0045 = LogMessage.make("ACPC0045");
	public static final LogMessage ACPC0044 = LogMessage.make("ACPC0044");
	public static final LogMessage ACPC0043 = LogMessage.make("ACPC0043");
	public static final LogMessage ACPC0042 = LogMessage.make("ACPC0042");
	public static final LogMessage ACPC0041 = LogMessage.make("ACPC0041");
	public static final LogMessage ACPC0040 = LogMessage.make("ACPC0040");
	public static final LogMessage ACPC0039 = LogMessage.make("ACPC0039");
	public static final LogMessage ACPC0038 = LogMessage.make("ACPC0038");
	public static final LogMessage ACPC0037 = LogMessage.make("ACPC0037");
	public static final LogMessage ACPC0036 = LogMessage.make("ACPC0036");
	public static final LogMessage ACPC0035 = LogMessage.make("ACPC0035");
	public static final LogMessage ACPC0034 = LogMessage.make("ACPC0034");
	public static final LogMessage ACPC0033 = LogMessage.make("ACPC0033");
	public static final LogMessage ACPC0032 = LogMessage.make("ACPC0032");
	public static final LogMessage ACPC0031 = LogMessage.make("ACPC0031");
	public static final LogMessage ACPC0030 = LogMessage.make("ACPC0030");
	public static final LogMessage ACPC0029 = LogMessage.make("ACPC0029");
	public static final LogMessage ACPC0028 = LogMessage.make("ACPC0028");
	public static final LogMessage ACPC0027 = LogMessage.make("ACPC0027");
	public static final LogMessage ACPC0026 = LogMessage.make("ACPC0026");
	public static final LogMessage ACPC0025 = LogMessage.make("ACPC0025");
	public static final LogMessage ACPC0024 = LogMessage.make("ACPC0024");
	public static final LogMessage ACPC0023 = LogMessage.make("ACPC0023");
	public static final LogMessage ACPC0022 = LogMessage.make("ACPC0022");
	public static final LogMessage ACPC0021 = LogMessage.make("ACPC0021");
	public static final LogMessage ACPC0020 = LogMessage.make("ACPC0020");
	public static final LogMessage ACPC0019 = LogMessage.make("ACPC0019");
	public static final LogMessage ACPC0018 = LogMessage.make("ACPC0018");
	public static final LogMessage ACPC0017 = LogMessage.make("ACPC0017");
	public static final LogMessage ACPC0016 = LogMessage.make("ACPC0016");
	public static final LogMessage ACPC0015 = LogMessage.make("ACPC0015");
	public static final LogMessage ACPC0014 = LogMessage.make("ACPC0014");
	public static final LogMessage ACPC0013 = LogMessage.make("ACPC0013");
	public static final LogMessage ACPC0012 = LogMessage.make("ACPC0012");
	public static final LogMessage ACPC0011 = LogMessage.make("ACPC0011");
	public static final LogMessage ACPC0010 = LogMessage.make("ACPC0010");
	/**
	 * ACPGEN0003 and ACPGEN0002 hold ACPC0009 and ACPC0008. They keep their places in the ACPC
	 * countdown, between ACPC0010 above and ACPC0007 below, even though their names belong to the
	 * separate ACPGEN numbering.
	 */
	public static final LogMessage ACPGEN0003 = LogMessage.make("ACPC0009");
	public static final LogMessage ACPGEN0002 = LogMessage.make("ACPC0008");
	public static final LogMessage ACPC0007 = LogMessage.make("ACPC0007");
	public static final LogMessage ACPC0006 = LogMessage.make("ACPC0006");
	public static final LogMessage ACPC0005 = LogMessage.make("ACPC0005");
	public static final LogMessage ACPC0004 = LogMessage.make("ACPC0004");
	/**
	 * ACPGEN0001 holds ACPC0003, the lowest of the four renamed codes. The full mapping is
	 * ACPGEN0001 to ACPC0003, ACPGEN0002 to ACPC0008, ACPGEN0003 to ACPC0009 and ACPGEN0004 to
	 * ACPC0084. The ACPGEN numbers therefore rise in the same order as the codes they hold,
	 * counting from the bottom of this group upward.
	 */
	public static final LogMessage ACPGEN0001 = LogMessage.make("ACPC0003");
	public static final LogMessage ACPC0002 = LogMessage.make("ACPC0002");
	public static final LogMessage ACPC0001 = LogMessage.make("ACPC0001");
	/**
	 * The ACPBP group has 11 fields, 0011 down to 0001, and sits apart from the ACPB group below.
	 * The extra letter makes these distinct strings, so ACPBP0001 and ACPB0001 are different codes
	 * and different fields.
	 */
	public static final LogMessage ACPBP0011 = LogMessage.make("ACPBP0011");
	public static final LogMessage ACPBP0010 = LogMessage.make("ACPBP0010");
	public static final LogMessage ACPBP0009 = LogMessage.make("ACPBP0009");
	public static final LogMessage ACPBP0008 = LogMessage.make("ACPBP0008");
	public static final LogMessage ACPBP0007 = LogMessage.make("ACPBP0007");
	public static final LogMessage ACPBP0006 = LogMessage.make("ACPBP0006");
	public static final LogMessage ACPBP0005 = LogMessage.make("ACPBP0005");
	public static final LogMessage ACPBP0004 = LogMessage.make("ACPBP0004");
	public static final LogMessage ACPBP0003 = LogMessage.make("ACPBP0003");
	public static final LogMessage ACPBP0002 = LogMessage.make("ACPBP0002");
	public static final LogMessage ACPBP0001 = LogMessage.make("ACPBP0001");
	/**
	 * The ACPB group has 41 fields, 0041 down to 0001, each named the same as its code string.
	 * Like the other groups, it is kept in descending order, so a new highest code goes above this
	 * line.
	 */
	public static final LogMessage ACPB0041 = LogMessage.make("ACPB0041");
	public static final LogMessage ACPB0040 = LogMessage.make("ACPB0040");
	public static final LogMessage ACPB0039 = LogMessage.make("ACPB0039");
	public static final LogMessage ACPB0038 = LogMessage.make("ACPB0038");
	public static final LogMessage ACPB0037 = LogMessage.make("ACPB0037");
	public static final LogMessage ACPB0036 = LogMessage.make("ACPB0036");
	public static final LogMessage ACPB0035 = LogMessage.make("ACPB0035");
	public static final LogMessage ACPB0034 = LogMessage.make("ACPB0034");
	public static final LogMessage ACPB0033 = LogMessage.make("ACPB0033");
	public static final LogMessage ACPB0032 = LogMessage.make("ACPB0032");
	public static final LogMessage ACPB0031 = LogMessage.make("ACPB0031");
	public static final LogMessage ACPB0030 = LogMessage.make("ACPB0030");
	public static final LogMessage ACPB0029 = LogMessage.make("ACPB0029");
	public static final LogMessage ACPB0028 = LogMessage.make("ACPB0028");
	public static final LogMessage ACPB0027 = LogMessage.make("ACPB0027");
	public static final LogMessage ACPB0026 = LogMessage.make("ACPB0026");
	public static final LogMessage ACPB0025 = LogMessage.make("ACPB0025");
	public static final LogMessage ACPB0024 = LogMessage.make("ACPB0024");
	public static final LogMessage ACPB0023 = LogMessage.make("ACPB0023");
	public static final LogMessage ACPB0022 = LogMessage.make("ACPB0022");
	public static final LogMessage ACPB0021 = LogMessage.make("ACPB0021");
	public static final LogMessage ACPB0020 = LogMessage.make("ACPB0020");
	public static final LogMessage ACPB0019 = LogMessage.make("ACPB0019");
	public static final LogMessage ACPB0018 = LogMessage.make("ACPB0018");
	public static final LogMessage ACPB0017 = LogMessage.make("ACPB0017");
	public static final LogMessage ACPB0016 = LogMessage.make("ACPB0016");
	public static final LogMessage ACPB0015 = LogMessage.make("ACPB0015");
	public static final LogMessage ACPB0014 = LogMessage.make("ACPB0014");
	public static final LogMessage ACPB0013 = LogMessage.make("ACPB0013");
	public static final LogMessage ACPB0012 = LogMessage.make("ACPB0012");
	public static final LogMessage ACPB0011 = LogMessage.make("ACPB0011");
	public static final LogMessage ACPB0010 = LogMessage.make("ACPB0010");
	public static final LogMessage ACPB0009 = LogMessage.make("ACPB0009");
	public static final LogMessage ACPB0008 = LogMessage.make("ACPB0008");
	public static final LogMessage ACPB0007 = LogMessage.make("ACPB0007");
	public static final LogMessage ACPB0006 = LogMessage.make("ACPB0006");
	public static final LogMessage ACPB0005 = LogMessage.make("ACPB0005");
	public static final LogMessage ACPB0004 = LogMessage.make("ACPB0004");
	public static final LogMessage ACPB0003 = LogMessage.make("ACPB0003");
	public static final LogMessage ACPB0002 = LogMessage.make("ACPB0002");
	public static final LogMessage ACPB0001 = LogMessage.make("ACPB0001");
	/**
	 * The two ED codes are the only ones here without the ACP prefix. They are made the same way
	 * as every other field, and this pair ends the list, so the interface holds 206 constants in
	 * total: 48, 104, 11, 41 and 2 across the five groups.
	 */
	public static final LogMessage ED0002 = LogMessage.make("ED0002");
	public static final LogMessage ED0001 = LogMessage.make("ED0001");
}
