/*
 * Holds a flat table of LogMessage constants, each built once by LogMessage.make from a literal
 * key spelled exactly like the field that holds it. Every initializer is a method call, so none of
 * these fields is a compile-time constant. Reading any one of them from another class initializes
 * the whole interface, which runs all 437 make calls in textual order before the read returns.
 * Only types in this package can name the interface, and it declares no methods and keeps no state
 * beyond these fields. Entries are listed in descending lexicographic order of their key strings.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.logging.LogMessage;

/**
 * Having no access modifier, the interface can only be referenced or implemented by types in
 * com.jaltatia.conferencing.impl.acp.modapi. Because it declares nothing but fields, a type there
 * that implements it gains these constants by simple name and takes on no method obligations. The
 * final static written on each field repeats what the language already implies, since every
 * interface field is implicitly public, static and final.
 */
interface LogMessages {
   /**
    * URLF0001 opens the file because its key sorts highest: compared with UCI0144, both start with
    * U, and at the second character R comes after C. The make argument is a separate string
    * literal, not derived from the field, so renaming this field leaves the key unchanged. Keep
    * the two spelled the same when editing any entry in this file.
    */
   final static LogMessage URLF0001 = LogMessage.make("URLF0001");

   /**
    * The UCI series runs without gaps from UCI0144 down to UCI0001, 144 entries in all, each on
    * its own line with the highest number first. A further UCI key would be UCI0145, placed
    * directly above this line to keep the order that holds throughout the file.
    */
   final static LogMessage UCI0144 = LogMessage.make("UCI0144");

   final static LogMessage UCI0143 = LogMessage.make("UCI0143");

   final static LogMessage UCI0142 = LogMessage.make("UCI0142");

   final static LogMessage UCI0141 = LogMessage.make("UCI0141");

   final static LogMessage UCI0140 = LogMessage.make("UCI0140");

   final static LogMessage UCI0139 = LogMessage.make("UCI0139");

   final static LogMessage UCI0138 = LogMessage.make("UCI0138");

   final static LogMessage UCI0137 = LogMessage.make("UCI0137");

   final static LogMessage UCI0136 = LogMessage.make("UCI0136");

   final static LogMessage UCI0135 = LogMessage.make("UCI0135");

   final static LogMessage UCI0134 = LogMessage.make("UCI0134");

   final static LogMessage UCI0133 = LogMessage.make("UCI0133");

   final static LogMessage UCI0132 = LogMessage.make("UCI0132");

   final static LogMessage UCI0131 = LogMessage.make("UCI0131");

   final static LogMessage UCI0130 = LogMessage.make("UCI0130");

   final static LogMessage UCI0129 = LogMessage.make("UCI0129");

   final static LogMessage UCI0128 = LogMessage.make("UCI0128");

   final static LogMessage UCI0127 = LogMessage.make("UCI0127");

   final static LogMessage UCI0126 = LogMessage.make("UCI0126");

   final static LogMessage UCI0125 = LogMessage.make("UCI0125");

   final static LogMessage UCI0124 = LogMessage.make("UCI0124");

   final static LogMessage UCI0123 = LogMessage.make("UCI0123");

   final static LogMessage UCI0122 = LogMessage.make("UCI0122");

   final static LogMessage UCI0121 = LogMessage.make("UCI0121");

   final static LogMessage UCI0120 = LogMessage.make("UCI0120");

   final static LogMessage UCI0119 = LogMessage.make("UCI0119");

   final static LogMessage UCI0118 = LogMessage.make("UCI0118");

   final static LogMessage UCI0117 = LogMessage.make("UCI0117");

   final static LogMessage UCI0116 = LogMessage.make("UCI0116");

   final static LogMessage UCI0115 = LogMessage.make("UCI0115");

   final static LogMessage UCI0114 = LogMessage.make("UCI0114");

   final static LogMessage UCI0113 = LogMessage.make("UCI0113");

   final static LogMessage UCI0112 = LogMessage.make("UCI0112");

   final static LogMessage UCI0111 = LogMessage.make("UCI0111");

   final static LogMessage UCI0110 = LogMessage.make("UCI0110");

   final static LogMessage UCI0109 = LogMessage.make("UCI0109");

   final static LogMessage UCI0108 = LogMessage.make("UCI0108");

   final static LogMessage UCI0107 = LogMessage.make("UCI0107");

   final static LogMessage UCI0106 = LogMessage.make("UCI0106");

   final static LogMessage UCI0105 = LogMessage.make("UCI0105");

   final static LogMessage UCI0104 = LogMessage.make("UCI0104");

   final static LogMessage UCI0103 = LogMessage.make("UCI0103");

   final static LogMessage UCI0102 = LogMessage.make("UCI0102");

   final static LogMessage UCI0101 = LogMessage.make("UCI0101");

   /**
    * The four-digit zero padding is what makes string order agree with numeric order. UCI0100
    * sorts above UCI0099 because, at the first digit, 1 beats 0. Unpadded keys such as UCI100 and
    * UCI99 would compare 1 against 9 at that position and fall out of numeric order.
    */
   final static LogMessage UCI0100 = LogMessage.make("UCI0100");

   final static LogMessage UCI0099 = LogMessage.make("UCI0099");

   final static LogMessage UCI0098 = LogMessage.make("UCI0098");

   final static LogMessage UCI0097 = LogMessage.make("UCI0097");

   final static LogMessage UCI0096 = LogMessage.make("UCI0096");

   final static LogMessage UCI0095 = LogMessage.make("UCI0095");

   final static LogMessage UCI0094 = LogMessage.make("UCI0094");

   final static LogMessage UCI0093 = LogMessage.make("UCI0093");

   final static LogMessage UCI0092 = LogMessage.make("UCI0092");

   final static LogMessage UCI0091 = LogMessage.make("UCI0091");

   final static LogMessage UCI0090 = LogMessage.make("UCI0090");

   final static LogMessage UCI0089 = LogMessage.make("UCI0089");

   final static LogMessage UCI0088 = LogMessage.make("UCI0088");

   final static LogMessage UCI0087 = LogMessage.make("UCI0087");

   final static LogMessage UCI0086 = LogMessage.make("UCI0086");

   final static LogMessage UCI0085 = LogMessage.make("UCI0085");

   final static LogMessage UCI0084 = LogMessage.make("UCI0084");

   final static LogMessage UCI0083 = LogMessage.make("UCI0083");

   final static LogMessage UCI0082 = LogMessage.make("UCI0082");

   final static LogMessage UCI0081 = LogMessage.make("UCI0081");

   final static LogMessage UCI0080 = LogMessage.make("UCI0080");

   final static LogMessage UCI0079 = LogMessage.make("UCI0079");

   final static LogMessage UCI0078 = LogMessage.make("UCI0078");

   final static LogMessage UCI0077 = LogMessage.make("UCI0077");

   final static LogMessage UCI0076 = LogMessage.make("UCI0076");

   final static LogMessage UCI0075 = LogMessage.make("UCI0075");

   final static LogMessage UCI0074 = LogMessage.make("UCI0074");

   final static LogMessage UCI0073 = LogMessage.make("UCI0073");

   /**
    * Each make call runs during interface initialization in the order written, so UCI0144's object
    * is created before this one and UCI0001's after it. If any make call throws, that first access
    * fails with ExceptionInInitializerError and the interface is left unusable. Every later read
    * of any field here then fails with NoClassDefFoundError, not just the field whose key caused
    * the failure.
    */
   final static LogMessage UCI0072 = LogMessage.make("UCI0072");

   final static LogMessage UCI0071 = LogMessage.make("UCI0071");

   final static LogMessage UCI0070 = LogMessage.make("UCI0070");

   final static LogMessage UCI0069 = LogMessage.make("UCI0069");

   final static LogMessage UCI0068 = LogMessage.make("UCI0068");

   final static LogMessage UCI0067 = LogMessage.make("UCI0067");

   final static LogMessage UCI0066 = LogMessage.make("UCI0066");

   final static LogMessage UCI0065 = LogMessage.make("UCI0065");

   final static LogMessage UCI0064 = LogMessage.make("UCI0064");

   final static LogMessage UCI0063 = LogMessage.make("UCI0063");

   final static LogMessage UCI0062 = LogMessage.make("UCI0062");

   final static LogMessage UCI0061 = LogMessage.make("UCI0061");

   final static LogMessage UCI0060 = LogMessage.make("UCI0060");

   final static LogMessage UCI0059 = LogMessage.make("UCI0059");

   final static LogMessage UCI0058 = LogMessage.make("UCI0058");

   final static LogMessage UCI0057 = LogMessage.make("UCI0057");

   final static LogMessage UCI0056 = LogMessage.make("UCI0056");

   final static LogMessage UCI0055 = LogMessage.make("UCI0055");

   final static LogMessage UCI0054 = LogMessage.make("UCI0054");

   final static LogMessage UCI0053 = LogMessage.make("UCI0053");

   final static LogMessage UCI0052 = LogMessage.make("UCI0052");

   final static LogMessage UCI0051 = LogMessage.make("UCI0051");

   final static LogMessage UCI0050 = LogMessage.make("UCI0050");

   final static LogMessage UCI0049 = LogMessage.make("UCI0049");

   final static LogMessage UCI0048 = LogMessage.make("UCI0048");

   final static LogMessage UCI0047 = LogMessage.make("UCI0047");

   final static LogMessage UCI0046 = LogMessage.make("UCI0046");

   final static LogMessage UCI0045 = LogMessage.make("UCI0045");

   final static LogMessage UCI0044 = LogMessage.make("UCI0044");

   final static LogMessage UCI0043 = LogMessage.make("UCI0043");

   final static LogMessage UCI0042 = LogMessage.make("UCI0042");

   final static LogMessage UCI0041 = LogMessage.make("UCI0041");

   final static LogMessage UCI0040 = LogMessage.make("UCI0040");

   final static LogMessage UCI0039 = LogMessage.make("UCI0039");

   final static LogMessage UCI0038 = LogMessage.make("UCI0038");

   final static LogMessage UCI0037 = LogMessage.make("UCI0037");

   final static LogMessage UCI0036 = LogMessage.make("UCI0036");

   final static LogMessage UCI0035 = LogMessage.make("UCI0035");

   final static LogMessage UCI0034 = LogMessage.make("UCI0034");

   final static LogMessage UCI0033 = LogMessage.make("UCI0033");

   final static LogMessage UCI0032 = LogMessage.make("UCI0032");

   final static LogMessage UCI0031 = LogMessage.make("UCI0031");

   final static LogMessage UCI0030 = LogMessage.make("UCI0030");

   final static LogMessage UCI0029 = LogMessage.make("UCI0029");

   final static LogMessage UCI0028 = LogMessage.make("UCI0028");

   final static LogMessage UCI0027 = LogMessage.make("UCI0027");

   final static LogMessage UCI0026 = LogMessage.make("UCI0026");

   final static LogMessage UCI0025 = LogMessage.make("UCI0025");

   final static LogMessage UCI0024 = LogMessage.make("UCI0024");

   final static LogMessage UCI0023 = LogMessage.make("UCI0023");

   final static LogMessage UCI0022 = LogMessage.make("UCI0022");

   /**
    * No initializer in this file reads another field; each depends only on its own literal.
    * Reordering entries therefore changes only the order in which make runs, not which key any
    * field receives.
    */
   final static LogMessage UCI0021 = LogMessage.make("UCI0021");

   final static LogMessage UCI0020 = LogMessage.make("UCI0020");

   final static LogMessage UCI0019 = LogMessage.make("UCI0019");

   final static LogMessage UCI0018 = LogMessage.make("UCI0018");

   final static LogMessage UCI0017 = LogMessage.make("UCI0017");

   final static LogMessage UCI0016 = LogMessage.make("UCI0016");

   final static LogMessage UCI0015 = LogMessage.make("UCI0015");

   final static LogMessage UCI0014 = LogMessage.make("UCI0014");

   final static LogMessage UCI0013 = LogMessage.make("UCI0013");

   final static LogMessage UCI0012 = LogMessage.make("UCI0012");

   final static LogMessage UCI0011 = LogMessage.make("UCI0011");

   final static LogMessage UCI0010 = LogMessage.make("UCI0010");

   final static LogMessage UCI0009 = LogMessage.make("UCI0009");

   final static LogMessage UCI0008 = LogMessage.make("UCI0008");

   final static LogMessage UCI0007 = LogMessage.make("UCI0007");

   final static LogMessage UCI0006 = LogMessage.make("UCI0006");

   final static LogMessage UCI0005 = LogMessage.make("UCI0005");

   final static LogMessage UCI0004 = LogMessage.make("UCI0004");

   final static LogMessage UCI0003 = LogMessage.make("UCI0003");

   final static LogMessage UCI0002 = LogMessage.make("UCI0002");

   /**
    * UCI0001 is the lowest number in its series. A key past 9999 would need a fifth digit, and
    * UCI10000 would then sort below UCI9999, because 1 precedes 9 at the first digit.
    */
   final static LogMessage UCI0001 = LogMessage.make("UCI0001");

   /**
    * SOCAC0001 is the only key with this prefix in the file. It sits between the UCI and RPSI
    * series because S falls between U and R in the descending order.
    */
   final static LogMessage SOCAC0001 = LogMessage.make("SOCAC0001");

   /**
    * RPSI runs contiguously from 0011 to 0001, eleven entries. As everywhere in this file, the
    * highest number comes first, so a new RPSI0012 would go directly above this line.
    */
   final static LogMessage RPSI0011 = LogMessage.make("RPSI0011");

   final static LogMessage RPSI0010 = LogMessage.make("RPSI0010");

   final static LogMessage RPSI0009 = LogMessage.make("RPSI0009");

   final static LogMessage RPSI0008 = LogMessage.make("RPSI0008");

   final static LogMessage RPSI0007 = LogMessage.make("RPSI0007");

   final static LogMessage RPSI0006 = LogMessage.make("RPSI0006");

   final static LogMessage RPSI0005 = LogMessage.make("RPSI0005");

   final static LogMessage RPSI0004 = LogMessage.make("RPSI0004");

   final static LogMessage RPSI0003 = LogMessage.make("RPSI0003");

   final static LogMessage RPSI0002 = LogMessage.make("RPSI0002");

   final static LogMessage RPSI0001 = LogMessage.make("RPSI0001");

   /**
    * QASQI holds nine keys, 0009 down to 0001. Its position follows from the first character
    * alone, since Q lies between R and O.
    */
   final static LogMessage QASQI0009 = LogMessage.make("QASQI0009");

   final static LogMessage QASQI0008 = LogMessage.make("QASQI0008");

   final static LogMessage QASQI0007 = LogMessage.make("QASQI0007");

   final static LogMessage QASQI0006 = LogMessage.make("QASQI0006");

   final static LogMessage QASQI0005 = LogMessage.make("QASQI0005");

   final static LogMessage QASQI0004 = LogMessage.make("QASQI0004");

   final static LogMessage QASQI0003 = LogMessage.make("QASQI0003");

   final static LogMessage QASQI0002 = LogMessage.make("QASQI0002");

   final static LogMessage QASQI0001 = LogMessage.make("QASQI0001");

   final static LogMessage OI0011 = LogMessage.make("OI0011");

   final static LogMessage OI0010 = LogMessage.make("OI0010");

   final static LogMessage OI0009 = LogMessage.make("OI0009");

   final static LogMessage OI0008 = LogMessage.make("OI0008");

   final static LogMessage OI0007 = LogMessage.make("OI0007");

   final static LogMessage OI0006 = LogMessage.make("OI0006");

   final static LogMessage OI0005 = LogMessage.make("OI0005");

   final static LogMessage OI0004 = LogMessage.make("OI0004");

   final static LogMessage OI0003 = LogMessage.make("OI0003");

   final static LogMessage OI0002 = LogMessage.make("OI0002");

   final static LogMessage OI0001 = LogMessage.make("OI0001");

   /**
    * OCI0011 through OCI0001 form the second O-prefixed series. OI0011 and OCI0011 share a number
    * but differ in prefix, so their key strings are distinct.
    */
   final static LogMessage OCI0011 = LogMessage.make("OCI0011");

   final static LogMessage OCI0010 = LogMessage.make("OCI0010");

   final static LogMessage OCI0009 = LogMessage.make("OCI0009");

   final static LogMessage OCI0008 = LogMessage.make("OCI0008");

   final static LogMessage OCI0007 = LogMessage.make("OCI0007");

   final static LogMessage OCI0006 = LogMessage.make("OCI0006");

   final static LogMessage OCI0005 = LogMessage.make("OCI0005");

   final static LogMessage OCI0004 = LogMessage.make("OCI0004");

   final static LogMessage OCI0003 = LogMessage.make("OCI0003");

   final static LogMessage OCI0002 = LogMessage.make("OCI0002");

   final static LogMessage OCI0001 = LogMessage.make("OCI0001");

   /**
    * MSI has twelve entries, MSI0012 down to MSI0001. It opens the M-prefixed keys because S is
    * the highest second letter among MSI, MRPI, MRPF and MI.
    */
   final static LogMessage MSI0012 = LogMessage.make("MSI0012");

   final static LogMessage MSI0011 = LogMessage.make("MSI0011");

   final static LogMessage MSI0010 = LogMessage.make("MSI0010");

   final static LogMessage MSI0009 = LogMessage.make("MSI0009");

   final static LogMessage MSI0008 = LogMessage.make("MSI0008");

   final static LogMessage MSI0007 = LogMessage.make("MSI0007");

   final static LogMessage MSI0006 = LogMessage.make("MSI0006");

   final static LogMessage MSI0005 = LogMessage.make("MSI0005");

   final static LogMessage MSI0004 = LogMessage.make("MSI0004");

   final static LogMessage MSI0003 = LogMessage.make("MSI0003");

   final static LogMessage MSI0002 = LogMessage.make("MSI0002");

   final static LogMessage MSI0001 = LogMessage.make("MSI0001");

   final static LogMessage MRPI0001 = LogMessage.make("MRPI0001");

   /**
    * MRPF runs contiguously from 0012 down to 0001, matching MSI in size but keyed under its own
    * prefix.
    */
   final static LogMessage MRPF0012 = LogMessage.make("MRPF0012");

   final static LogMessage MRPF0011 = LogMessage.make("MRPF0011");

   final static LogMessage MRPF0010 = LogMessage.make("MRPF0010");

   final static LogMessage MRPF0009 = LogMessage.make("MRPF0009");

   final static LogMessage MRPF0008 = LogMessage.make("MRPF0008");

   final static LogMessage MRPF0007 = LogMessage.make("MRPF0007");

   final static LogMessage MRPF0006 = LogMessage.make("MRPF0006");

   final static LogMessage MRPF0005 = LogMessage.make("MRPF0005");

   final static LogMessage MRPF0004 = LogMessage.make("MRPF0004");

   final static LogMessage MRPF0003 = LogMessage.make("MRPF0003");

   final static LogMessage MRPF0002 = LogMessage.make("MRPF0002");

   final static LogMessage MRPF0001 = LogMessage.make("MRPF0001");

   /**
    * MI0010 through MI0001 follow the MR series because, at the second character, R outranks I. MI
    * has ten entries.
    */
   final static LogMessage MI0010 = LogMessage.make("MI0010");

   final static LogMessage MI0009 = LogMessage.make("MI0009");

   final static LogMessage MI0008 = LogMessage.make("MI0008");

   final static LogMessage MI0007 = LogMessage.make("MI0007");

   final static LogMessage MI0006 = LogMessage.make("MI0006");

   final static LogMessage MI0005 = LogMessage.make("MI0005");

   final static LogMessage MI0004 = LogMessage.make("MI0004");

   final static LogMessage MI0003 = LogMessage.make("MI0003");

   final static LogMessage MI0002 = LogMessage.make("MI0002");

   final static LogMessage MI0001 = LogMessage.make("MI0001");

   final static LogMessage INTERRUPTED = LogMessage.make("INTERRUPTED");

   /**
    * EPI is the largest series after UCI and CI, with thirty-four contiguous entries from EPI0034
    * down to EPI0001.
    */
   final static LogMessage EPI0034 = LogMessage.make("EPI0034");

   final static LogMessage EPI0033 = LogMessage.make("EPI0033");

   final static LogMessage EPI0032 = LogMessage.make("EPI0032");

   final static LogMessage EPI0031 = LogMessage.make("EPI0031");

   final static LogMessage EPI0030 = LogMessage.make("EPI0030");

   final static LogMessage EPI0029 = LogMessage.make("EPI0029");

   final static LogMessage EPI0028 = LogMessage.make("EPI0028");

   final static LogMessage EPI0027 = LogMessage.make("EPI0027");

   final static LogMessage EPI0026 = LogMessage.make("EPI0026");

   final static LogMessage EPI0025 = LogMessage.make("EPI0025");

   final static LogMessage EPI0024 = LogMessage.make("EPI0024");

   final static LogMessage EPI0023 = LogMessage.make("EPI0023");

   final static LogMessage EPI0022 = LogMessage.make("EPI0022");

   final static LogMessage EPI0021 = LogMessage.make("EPI0021");

   final static LogMessage EPI0020 = LogMessage.make("EPI0020");

   final static LogMessage EPI0019 = LogMessage.make("EPI0019");

   final static LogMessage EPI0018 = LogMessage.make("EPI0018");

   /**
    * Each field holds one reference fixed at initialization. Being final prevents reassigning the
    * field, but it does not freeze whatever the referenced LogMessage object contains.
    */
   final static LogMessage EPI0017 = LogMessage.make("EPI0017");

   final static LogMessage EPI0016 = LogMessage.make("EPI0016");

   final static LogMessage EPI0015 = LogMessage.make("EPI0015");

   final static LogMessage EPI0014 = LogMessage.make("EPI0014");

   final static LogMessage EPI0013 = LogMessage.make("EPI0013");

   final static LogMessage EPI0012 = LogMessage.make("EPI0012");

   final static LogMessage EPI0011 = LogMessage.make("EPI0011");

   final static LogMessage EPI0010 = LogMessage.make("EPI0010");

   final static LogMessage EPI0009 = LogMessage.make("EPI0009");

   final static LogMessage EPI0008 = LogMessage.make("EPI0008");

   final static LogMessage EPI0007 = LogMessage.make("EPI0007");

   final static LogMessage EPI0006 = LogMessage.make("EPI0006");

   final static LogMessage EPI0005 = LogMessage.make("EPI0005");

   final static LogMessage EPI0004 = LogMessage.make("EPI0004");

   final static LogMessage EPI0003 = LogMessage.make("EPI0003");

   final static LogMessage EPI0002 = LogMessage.make("EPI0002");

   final static LogMessage EPI0001 = LogMessage.make("EPI0001");

   final static LogMessage EPHQI0003 = LogMessage.make("EPHQI0003");

   final static LogMessage EPHQI0002 = LogMessage.make("EPHQI0002");

   final static LogMessage EPHQI0001 = LogMessage.make("EPHQI0001");

   final static LogMessage CPI0002 = LogMessage.make("CPI0002");

   final static LogMessage CPI0001 = LogMessage.make("CPI0001");

   /**
    * CPASI has twenty-one entries, 0021 down to 0001, without gaps.
    */
   final static LogMessage CPASI0021 = LogMessage.make("CPASI0021");

   final static LogMessage CPASI0020 = LogMessage.make("CPASI0020");

   final static LogMessage CPASI0019 = LogMessage.make("CPASI0019");

   final static LogMessage CPASI0018 = LogMessage.make("CPASI0018");

   final static LogMessage CPASI0017 = LogMessage.make("CPASI0017");

   final static LogMessage CPASI0016 = LogMessage.make("CPASI0016");

   final static LogMessage CPASI0015 = LogMessage.make("CPASI0015");

   final static LogMessage CPASI0014 = LogMessage.make("CPASI0014");

   final static LogMessage CPASI0013 = LogMessage.make("CPASI0013");

   final static LogMessage CPASI0012 = LogMessage.make("CPASI0012");

   final static LogMessage CPASI0011 = LogMessage.make("CPASI0011");

   final static LogMessage CPASI0010 = LogMessage.make("CPASI0010");

   final static LogMessage CPASI0009 = LogMessage.make("CPASI0009");

   final static LogMessage CPASI0008 = LogMessage.make("CPASI0008");

   final static LogMessage CPASI0007 = LogMessage.make("CPASI0007");

   final static LogMessage CPASI0006 = LogMessage.make("CPASI0006");

   final static LogMessage CPASI0005 = LogMessage.make("CPASI0005");

   final static LogMessage CPASI0004 = LogMessage.make("CPASI0004");

   final static LogMessage CPASI0003 = LogMessage.make("CPASI0003");

   final static LogMessage CPASI0002 = LogMessage.make("CPASI0002");

   final static LogMessage CPASI0001 = LogMessage.make("CPASI0001");

   final static LogMessage CI0144 = LogMessage.make("CI0144");

   final static LogMessage CI0143 = LogMessage.make("CI0143");

   final static LogMessage CI0142 = LogMessage.make("CI0142");

   final static LogMessage CI0141 = LogMessage.make("CI0141");

   final static LogMessage CI0140 = LogMessage.make("CI0140");

   final static LogMessage CI0139 = LogMessage.make("CI0139");

   final static LogMessage CI0138 = LogMessage.make("CI0138");

   final static LogMessage CI0137 = LogMessage.make("CI0137");

   final static LogMessage CI0136 = LogMessage.make("CI0136");

   final static LogMessage CI0135 = LogMessage.make("CI0135");

   final static LogMessage CI0134 = LogMessage.make("CI0134");

   final static LogMessage CI0133 = LogMessage.make("CI0133");

   final static LogMessage CI0132 = LogMessage.make("CI0132");

   final static LogMessage CI0131 = LogMessage.make("CI0131");

   final static LogMessage CI0130 = LogMessage.make("CI0130");

   /**
    * Between CI0130 just above and CI0127 here, the numbering skips two values, so the CI series
    * holds 142 entries rather than 144. The descending order still holds across the skip, since
    * 0130 compares above 0127 at the third digit, where 3 beats 2.
    */
   final static LogMessage CI0127 = LogMessage.make("CI0127");

   final static LogMessage CI0126 = LogMessage.make("CI0126");

   final static LogMessage CI0125 = LogMessage.make("CI0125");

   final static LogMessage CI0124 = LogMessage.make("CI0124");

   final static LogMessage CI0123 = LogMessage.make("CI0123");

   final static LogMessage CI0122 = LogMessage.make("CI0122");

   final static LogMessage CI0121 = LogMessage.make("CI0121");

   final static LogMessage CI0120 = LogMessage.make("CI0120");

   final static LogMessage CI0119 = LogMessage.make("CI0119");

   final static LogMessage CI0118 = LogMessage.make("CI0118");

   final static LogMessage CI0117 = LogMessage.make("CI0117");

   final static LogMessage CI0116 = LogMessage.make("CI0116");

   final static LogMessage CI0115 = LogMessage.make("CI0115");

   final static LogMessage CI0114 = LogMessage.make("CI0114");

   final static LogMessage CI0113 = LogMessage.make("CI0113");

   final static LogMessage CI0112 = LogMessage.make("CI0112");

   final static LogMessage CI0111 = LogMessage.make("CI0111");

   final static LogMessage CI0110 = LogMessage.make("CI0110");

   final static LogMessage CI0109 = LogMessage.make("CI0109");

   final static LogMessage CI0108 = LogMessage.make("CI0108");

   final static LogMessage CI0107 = LogMessage.make("CI0107");

   final static LogMessage CI0106 = LogMessage.make("CI0106");

   final static LogMessage CI0105 = LogMessage.make("CI0105");

   final static LogMessage CI0104 = LogMessage.make("CI0104");

   final static LogMessage CI0103 = LogMessage.make("CI0103");

   final static LogMessage CI0102 = LogMessage.make("CI0102");

   final static LogMessage CI0101 = LogMessage.make("CI0101");

   /**
    * CI0100 sits above CI0099 for the same padded-digit reason as in UCI: at the first digit, 1
    * compares above 0.
    */
   final static LogMessage CI0100 = LogMessage.make("CI0100");

   final static LogMessage CI0099 = LogMessage.make("CI0099");

   final static LogMessage CI0098 = LogMessage.make("CI0098");

   final static LogMessage CI0097 = LogMessage.make("CI0097");

   final static LogMessage CI0096 = LogMessage.make("CI0096");

   final static LogMessage CI0095 = LogMessage.make("CI0095");

   final static LogMessage CI0094 = LogMessage.make("CI0094");

   final static LogMessage CI0093 = LogMessage.make("CI0093");

   final static LogMessage CI0092 = LogMessage.make("CI0092");

   final static LogMessage CI0091 = LogMessage.make("CI0091");

   final static LogMessage CI0090 = LogMessage.make("CI0090");

   final static LogMessage CI0089 = LogMessage.make("CI0089");

   final static LogMessage CI0088 = LogMessage.make("CI0088");

   final static LogMessage CI0087 = LogMessage.make("CI0087");

   final static LogMessage CI0086 = LogMessage.make("CI0086");

   final static LogMessage CI0085 = LogMessage.make("CI0085");

   final static LogMessage CI0084 = LogMessage.make("CI0084");

   final static LogMessage CI0083 = LogMessage.make("CI0083");

   final static LogMessage CI0082 = LogMessage.make("CI0082");

   final static LogMessage CI0081 = LogMessage.make("CI0081");

   final static LogMessage CI0080 = LogMessage.make("CI0080");

   final static LogMessage CI0079 = LogMessage.make("CI0079");

   final static LogMessage CI0078 = LogMessage.make("CI0078");

   final static LogMessage CI0077 = LogMessage.make("CI0077");

   final static LogMessage CI0076 = LogMessage.make("CI0076");

   final static LogMessage CI0075 = LogMessage.make("CI0075");

   final static LogMessage CI0074 = LogMessage.make("CI0074");

   final static LogMessage CI0073 = LogMessage.make("CI0073");

   final static LogMessage CI0072 = LogMessage.make("CI0072");

   final static LogMessage CI0071 = LogMessage.make("CI0071");

   final static LogMessage CI0070 = LogMessage.make("CI0070");

   final static LogMessage CI0069 = LogMessage.make("CI0069");

   final static LogMessage CI0068 = LogMessage.make("CI0068");

   final static LogMessage CI0067 = LogMessage.make("CI0067");

   final static LogMessage CI0066 = LogMessage.make("CI0066");

   final static LogMessage CI0065 = LogMessage.make("CI0065");

   final static LogMessage CI0064 = LogMessage.make("CI0064");

   final static LogMessage CI0063 = LogMessage.make("CI0063");

   final static LogMessage CI0062 = LogMessage.make("CI0062");

   final static LogMessage CI0061 = LogMessage.make("CI0061");

   final static LogMessage CI0060 = LogMessage.make("CI0060");

   final static LogMessage CI0059 = LogMessage.make("CI0059");

   final static LogMessage CI0058 = LogMessage.make("CI0058");

   final static LogMessage CI0057 = LogMessage.make("CI0057");

   final static LogMessage CI0056 = LogMessage.make("CI0056");

   final static LogMessage CI0055 = LogMessage.make("CI0055");

   final static LogMessage CI0054 = LogMessage.make("CI0054");

   final static LogMessage CI0053 = LogMessage.make("CI0053");

   final static LogMessage CI0052 = LogMessage.make("CI0052");

   final static LogMessage CI0051 = LogMessage.make("CI0051");

   final static LogMessage CI0050 = LogMessage.make("CI0050");

   final static LogMessage CI0049 = LogMessage.make("CI0049");

   final static LogMessage CI0048 = LogMessage.make("CI0048");

   final static LogMessage CI0047 = LogMessage.make("CI0047");

   final static LogMessage CI0046 = LogMessage.make("CI0046");

   final static LogMessage CI0045 = LogMessage.make("CI0045");

   final static LogMessage CI0044 = LogMessage.make("CI0044");

   final static LogMessage CI0043 = LogMessage.make("CI0043");

   final static LogMessage CI0042 = LogMessage.make("CI0042");

   final static LogMessage CI0041 = LogMessage.make("CI0041");

   final static LogMessage CI0040 = LogMessage.make("CI0040");

   final static LogMessage CI0039 = LogMessage.make("CI0039");

   final static LogMessage CI0038 = LogMessage.make("CI0038");

   final static LogMessage CI0037 = LogMessage.make("CI0037");

   final static LogMessage CI0036 = LogMessage.make("CI0036");

   final static LogMessage CI0035 = LogMessage.make("CI0035");

   final static LogMessage CI0034 = LogMessage.make("CI0034");

   final static LogMessage CI0033 = LogMessage.make("CI0033");

   final static LogMessage CI0032 = LogMessage.make("CI0032");

   final static LogMessage CI0031 = LogMessage.make("CI0031");

   final static LogMessage CI0030 = LogMessage.make("CI0030");

   final static LogMessage CI0029 = LogMessage.make("CI0029");

   final static LogMessage CI0028 = LogMessage.make("CI0028");

   final static LogMessage CI0027 = LogMessage.make("CI0027");

   final static LogMessage CI0026 = LogMessage.make("CI0026");

   final static LogMessage CI0025 = LogMessage.make("CI0025");

   final static LogMessage CI0024 = LogMessage.make("CI0024");

   final static LogMessage CI0023 = LogMessage.make("CI0023");

   final static LogMessage CI0022 = LogMessage.make("CI0022");

   final static LogMessage CI0021 = LogMessage.make("CI0021");

   final static LogMessage CI0020 = LogMessage.make("CI0020");

   final static LogMessage CI0019 = LogMessage.make("CI0019");

   final static LogMessage CI0018 = LogMessage.make("CI0018");

   final static LogMessage CI0017 = LogMessage.make("CI0017");

   final static LogMessage CI0016 = LogMessage.make("CI0016");

   final static LogMessage CI0015 = LogMessage.make("CI0015");

   final static LogMessage CI0014 = LogMessage.make("CI0014");

   final static LogMessage CI0013 = LogMessage.make("CI0013");

   final static LogMessage CI0012 = LogMessage.make("CI0012");

   final static LogMessage CI0011 = LogMessage.make("CI0011");

   final static LogMessage CI0010 = LogMessage.make("CI0010");

   final static LogMessage CI0009 = LogMessage.make("CI0009");

   final static LogMessage CI0008 = LogMessage.make("CI0008");

   final static LogMessage CI0007 = LogMessage.make("CI0007");

   final static LogMessage CI0006 = LogMessage.make("CI0006");

   final static LogMessage CI0005 = LogMessage.make("CI0005");

   final static LogMessage CI0004 = LogMessage.make("CI0004");

   final static LogMessage CI0003 = LogMessage.make("CI0003");

   final static LogMessage CI0002 = LogMessage.make("CI0002");

   /**
    * CI0001 ends the CI series. CHQI follows it because, at the second character, H comes before
    * I.
    */
   final static LogMessage CI0001 = LogMessage.make("CI0001");

   /**
    * CHQI has five entries, 0005 down to 0001.
    */
   final static LogMessage CHQI0005 = LogMessage.make("CHQI0005");

   final static LogMessage CHQI0004 = LogMessage.make("CHQI0004");

   final static LogMessage CHQI0003 = LogMessage.make("CHQI0003");

   final static LogMessage CHQI0002 = LogMessage.make("CHQI0002");

   final static LogMessage CHQI0001 = LogMessage.make("CHQI0001");

   /**
    * ACS0006 through ACS0001 close the file as the lowest keys, since A precedes every other
    * leading letter used here.
    */
   final static LogMessage ACS0006 = LogMessage.make("ACS0006");

   final static LogMessage ACS0005 = LogMessage.make("ACS0005");

   final static LogMessage ACS0004 = LogMessage.make("ACS0004");

   final static LogMessage ACS0003 = LogMessage.make("ACS0003");

   final static LogMessage ACS0002 = LogMessage.make("ACS0002");

   /**
    * ACS0001 is the last field and therefore the last make call run when the interface is
    * initialized. With 437 entries in total, the first field read triggers 437 calls before it
    * returns.
    */
   final static LogMessage ACS0001 = LogMessage.make("ACS0001");
}
