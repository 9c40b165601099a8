/*
 * Lists bridge feature flags, each located by an index and a subindex, with no integer code or
 * decoding method of its own. Index 0 uses subindexes 0 to 31, and index 1 starts again at 0. A
 * feature is therefore identified only by the pair of numbers, not by either number alone.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

/**
 * Enum defining Bridge Feature flags, each addressed by an index and a subindex.
 */
public enum BridgeFeature {
    CONFERENCE_SCHEDULER(0, 0),
    LAN(0, 1),
    FLEXIBLE_ANNUNCIATORS(0, 2),
    DIGITAL_CONFERENCE_RECORD_PLAYBACK(0, 3),
    STATE_OF_TEXAS_ODO(0, 4),
    DEPRECATED_0(0, 5),
    WARNING_MESSAGES(0, 6),
    PINCODES(0, 7),
    LINE_OVERBOOKING(0, 8),
    SCHEDULER_API(0, 9),
    ALT_TERMINATION_TONE(0, 10),
    GAIN_MODIFICATION(0, 11),
    A_LAW_AUDIO_ENCODING(0, 12),
    DEPRECATED_1(0, 13),
    DEPRECATED_2(0, 14),
    LOGINS_TO_THE_MAX(0, 15),
    MODERATOR_API(0, 16),
    BRIDGE_NAME_IN_CDR(0, 17),
    Q_AND_A(0, 18),
    POLLING(0, 19),
    MULTI_BRIDGE_CONTROL_SYSTEM(0, 20),
    LINE_FAULTING(0, 21),
    DISCONNECT_MODE(0, 22),
    CDR_END_DATE_FILENAME(0, 23),
    UNUSED_0(0, 24),
    EXTERNAL_PASSCODE_VALIDATION(0, 25),
    UNATTENDED_BLAST(0, 26),
    SNMP(0, 27),
    HIDE_SCHEDULER_REQUESTED(0, 28),
    DEPRECATED_3(0, 29),
    PSTN_TRANSPORT(0, 30),
    FLEX_CALL_FLOW(0, 31),

    /**
     * Subindex numbering restarts here, so NRP_MEMORY_FILE_FEATURE_BT and CONFERENCE_SCHEDULER
     * share subindex 0 and differ only by index.
     */
    NRP_MEMORY_FILE_FEATURE_BT(1, 0),
    NRP_OPER_DISABLE_FEATURE_BT(1, 1),
    DEPRECATED_4(1, 2),
    T3_TRANSPORT(1, 3)
    ;

    /**
     * Both coordinates are final and set once per constant by the constructor.
     */
    private final int index;
    private final int subindex;

    private BridgeFeature(int index, int subindex) {
        this.index = index;
        this.subindex = subindex;
    }

    public int getIndex() {
        return this.index;
    }

    public int getSubindex() {
        return this.subindex;
    }

}
