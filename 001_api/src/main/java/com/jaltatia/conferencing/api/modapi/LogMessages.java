/*
 * Declares the package's log message handles as constants, each made once by LogMessage.make with
 * a key string that spells out the constant's own name. Code in the package names a message by its
 * field, which the compiler checks, instead of retyping the key. An interface field is implicitly
 * public, static and final, and this interface has package access, so only classes in this package
 * can reach the fields, either by qualified name or by implementing the interface. A make call is
 * not a constant expression, so none of these values is inlined: the calls run when the interface
 * is first initialized, which happens on the first read of any of its fields.
 */
package com.jaltatia.conferencing.api.modapi;

import com.jaltatia.conferencing.logging.LogMessage;

/**
 *
 * The log messages.
 *
 */
interface LogMessages {
  /**
   * The static and final modifiers add nothing here, since every interface field has them already.
   * Initializers run top to bottom, so make is called for SP0001 first and for ACQT0001 last. Only
   * convention ties a key to its field name: renaming one without the other leaves a logged key
   * that no longer matches the field that produced it.
   */
  static final LogMessage SP0001 = LogMessage.make("SP0001") ;
  static final LogMessage SOC0005 = LogMessage.make("SOC0005") ;
  static final LogMessage SOC0004 = LogMessage.make("SOC0004") ;
  static final LogMessage SOC0003 = LogMessage.make("SOC0003") ;
  static final LogMessage SOC0002 = LogMessage.make("SOC0002") ;
  static final LogMessage SOC0001 = LogMessage.make("SOC0001") ;
  static final LogMessage SNATT0005 = LogMessage.make("SNATT0005") ;
  static final LogMessage SNATT0004 = LogMessage.make("SNATT0004") ;
  static final LogMessage SNATT0003 = LogMessage.make("SNATT0003") ;
  static final LogMessage SNATT0002 = LogMessage.make("SNATT0002") ;
  static final LogMessage SNATT0001 = LogMessage.make("SNATT0001") ;
  static final LogMessage SIT0003 = LogMessage.make("SIT0003") ;
  static final LogMessage SIT0002 = LogMessage.make("SIT0002") ;
  static final LogMessage SIT0001 = LogMessage.make("SIT0001") ;
  static final LogMessage SCT0003 = LogMessage.make("SCT0003") ;
  static final LogMessage SCT0002 = LogMessage.make("SCT0002") ;
  static final LogMessage SCT0001 = LogMessage.make("SCT0001") ;
  /**
   * Within each prefix group the numbered entries run from the highest number down to 0001, and a
   * new entry in a group goes at the top of that group.
   */
  static final LogMessage SC0004 = LogMessage.make("SC0004") ;
  static final LogMessage SC0003 = LogMessage.make("SC0003") ;
  static final LogMessage SC0002 = LogMessage.make("SC0002") ;
  static final LogMessage SC0001 = LogMessage.make("SC0001") ;
  static final LogMessage EDT0008 = LogMessage.make("EDT0008") ;
  static final LogMessage EDT0007 = LogMessage.make("EDT0007") ;
  static final LogMessage EDT0006 = LogMessage.make("EDT0006") ;
  static final LogMessage EDT0005 = LogMessage.make("EDT0005") ;
  static final LogMessage EDT0004 = LogMessage.make("EDT0004") ;
  static final LogMessage EDT0003 = LogMessage.make("EDT0003") ;
  static final LogMessage EDT0002 = LogMessage.make("EDT0002") ;
  static final LogMessage EDT0001 = LogMessage.make("EDT0001") ;
  static final LogMessage DOT0003 = LogMessage.make("DOT0003") ;
  static final LogMessage DOT0002 = LogMessage.make("DOT0002") ;
  static final LogMessage DOT0001 = LogMessage.make("DOT0001") ;
  static final LogMessage DIT0006 = LogMessage.make("DIT0006") ;
  static final LogMessage DIT0005 = LogMessage.make("DIT0005") ;
  static final LogMessage DIT0004 = LogMessage.make("DIT0004") ;
  static final LogMessage DIT0003 = LogMessage.make("DIT0003") ;
  static final LogMessage DIT0002 = LogMessage.make("DIT0002") ;
  static final LogMessage DIT0001 = LogMessage.make("DIT0001") ;
  static final LogMessage CPT0003 = LogMessage.make("CPT0003") ;
  static final LogMessage CPT0002 = LogMessage.make("CPT0002") ;
  static final LogMessage CPT0001 = LogMessage.make("CPT0001") ;
  /**
   * This key is a phrase rather than a prefix and number, and it sits between the CPT and CCT
   * groups. Its position changes only the order in which make is called during initialization;
   * lookups by field name do not depend on it.
   */
  static final LogMessage SETTING_PROTOCOL_VERSION_TO = LogMessage.make("SETTING_PROTOCOL_VERSION_TO") ;
  /**
   * CCT has fifteen entries and CC has thirty-seven, the two largest groups here. Each entry still
   * builds its handle from a literal equal to its field name.
   */
  static final LogMessage CCT0015 = LogMessage.make("CCT0015") ;
  static final LogMessage CCT0014 = LogMessage.make("CCT0014") ;
  static final LogMessage CCT0013 = LogMessage.make("CCT0013") ;
  static final LogMessage CCT0012 = LogMessage.make("CCT0012") ;
  static final LogMessage CCT0011 = LogMessage.make("CCT0011") ;
  static final LogMessage CCT0010 = LogMessage.make("CCT0010") ;
  static final LogMessage CCT0009 = LogMessage.make("CCT0009") ;
  static final LogMessage CCT0008 = LogMessage.make("CCT0008") ;
  static final LogMessage CCT0007 = LogMessage.make("CCT0007") ;
  static final LogMessage CCT0006 = LogMessage.make("CCT0006") ;
  static final LogMessage CCT0005 = LogMessage.make("CCT0005") ;
  static final LogMessage CCT0004 = LogMessage.make("CCT0004") ;
  static final LogMessage CCT0003 = LogMessage.make("CCT0003") ;
  static final LogMessage CCT0002 = LogMessage.make("CCT0002") ;
  static final LogMessage CCT0001 = LogMessage.make("CCT0001") ;
  static final LogMessage CC0037 = LogMessage.make("CC0037") ;
  static final LogMessage CC0036 = LogMessage.make("CC0036") ;
  static final LogMessage CC0035 = LogMessage.make("CC0035") ;
  static final LogMessage CC0034 = LogMessage.make("CC0034") ;
  static final LogMessage CC0033 = LogMessage.make("CC0033") ;
  static final LogMessage CC0032 = LogMessage.make("CC0032") ;
  static final LogMessage CC0031 = LogMessage.make("CC0031") ;
  static final LogMessage CC0030 = LogMessage.make("CC0030") ;
  static final LogMessage CC0029 = LogMessage.make("CC0029") ;
  static final LogMessage CC0028 = LogMessage.make("CC0028") ;
  static final LogMessage CC0027 = LogMessage.make("CC0027") ;
  static final LogMessage CC0026 = LogMessage.make("CC0026") ;
  static final LogMessage CC0025 = LogMessage.make("CC0025") ;
  static final LogMessage CC0024 = LogMessage.make("CC0024") ;
  static final LogMessage CC0023 = LogMessage.make("CC0023") ;
  static final LogMessage CC0022 = LogMessage.make("CC0022") ;
  static final LogMessage CC0021 = LogMessage.make("CC0021") ;
  static final LogMessage CC0020 = LogMessage.make("CC0020") ;
  static final LogMessage CC0019 = LogMessage.make("CC0019") ;
  static final LogMessage CC0018 = LogMessage.make("CC0018") ;
  static final LogMessage CC0017 = LogMessage.make("CC0017") ;
  static final LogMessage CC0016 = LogMessage.make("CC0016") ;
  static final LogMessage CC0015 = LogMessage.make("CC0015") ;
  static final LogMessage CC0014 = LogMessage.make("CC0014") ;
  static final LogMessage CC0013 = LogMessage.make("CC0013") ;
  static final LogMessage CC0012 = LogMessage.make("CC0012") ;
  static final LogMessage CC0011 = LogMessage.make("CC0011") ;
  static final LogMessage CC0010 = LogMessage.make("CC0010") ;
  static final LogMessage CC0009 = LogMessage.make("CC0009") ;
  static final LogMessage CC0008 = LogMessage.make("CC0008") ;
  static final LogMessage CC0007 = LogMessage.make("CC0007") ;
  static final LogMessage CC0006 = LogMessage.make("CC0006") ;
  static final LogMessage CC0005 = LogMessage.make("CC0005") ;
  static final LogMessage CC0004 = LogMessage.make("CC0004") ;
  static final LogMessage CC0003 = LogMessage.make("CC0003") ;
  static final LogMessage CC0002 = LogMessage.make("CC0002") ;
  static final LogMessage CC0001 = LogMessage.make("CC0001") ;
  static final LogMessage ASLT0009 = LogMessage.make("ASLT0009") ;
  static final LogMessage ASLT0008 = LogMessage.make("ASLT0008") ;
  static final LogMessage ASLT0007 = LogMessage.make("ASLT0007") ;
  static final LogMessage ASLT0006 = LogMessage.make("ASLT0006") ;
  static final LogMessage ASLT0005 = LogMessage.make("ASLT0005") ;
  static final LogMessage ASLT0004 = LogMessage.make("ASLT0004") ;
  static final LogMessage ASLT0003 = LogMessage.make("ASLT0003") ;
  static final LogMessage ASLT0002 = LogMessage.make("ASLT0002") ;
  static final LogMessage ASLT0001 = LogMessage.make("ASLT0001") ;
  static final LogMessage ACQT0009 = LogMessage.make("ACQT0009") ;
  static final LogMessage ACQT0008 = LogMessage.make("ACQT0008") ;
  static final LogMessage ACQT0007 = LogMessage.make("ACQT0007") ;
  static final LogMessage ACQT0006 = LogMessage.make("ACQT0006") ;
  /**
   * INTERRUPTED and IOEXCEPTION use descriptive keys and sit between ACQT0006 and ACQT0004. Like
   * every other field, each key string matches its field name exactly.
   */
  static final LogMessage INTERRUPTED = LogMessage.make("INTERRUPTED") ;
  static final LogMessage IOEXCEPTION = LogMessage.make("IOEXCEPTION") ;
  static final LogMessage ACQT0004 = LogMessage.make("ACQT0004") ;
  static final LogMessage ACQT0003 = LogMessage.make("ACQT0003") ;
  static final LogMessage ACQT0002 = LogMessage.make("ACQT0002") ;
  static final LogMessage ACQT0001 = LogMessage.make("ACQT0001") ;
}
