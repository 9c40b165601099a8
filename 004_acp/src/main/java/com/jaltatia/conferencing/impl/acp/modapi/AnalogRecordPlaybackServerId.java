/*
 * Identifies one analog record/playback channel on a connection. Equality combines the connection
 * id with the absolute channel number. The command channel number and the name instead count from
 * the connection config's first record/playback channel, starting at 1.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

class AnalogRecordPlaybackServerId extends BaseRecordPlaybackServerId {

    
    private static final long serialVersionUID = 1L;
    private final int channelNumber;
    private final int startAnalogRPChannel;
    
    
    AnalogRecordPlaybackServerId(ConnectionImpl connection, int channelNumber) {
        super(connection, RecordPlaybackServerType.ANALOG);
        this.channelNumber = channelNumber;
        // The start channel is read once here, so later lookups use this captured value.
        startAnalogRPChannel = connection.getConfig().getRecordPlayChannelStart();
    }
    
    @Override
    public String toString() {
        return super.toString() + "/" + this.channelNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof AnalogRecordPlaybackServerId) {
            AnalogRecordPlaybackServerId id = (AnalogRecordPlaybackServerId)obj;
            return this.connectionId.equals(id.connectionId) && (this.channelNumber == id.channelNumber);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Connection id hash times the server type's string hash, plus the channel number, so ids
        // that are equal under equals get equal hashes.
        int result = this.connectionId.hashCode() * this.getServerType().toString().hashCode();
        result += this.channelNumber;
        return result;
    }

    int getChannelNumber() {
        return this.channelNumber;
    }

    int getCmdChannelNumber() {
        // Example: with a start channel of 5, channel 7 gives 7 - 5 + 1 = 3.
        return channelNumber - startAnalogRPChannel + 1;
    }

    @Override
    String getName() {
         return super.getName() + padOut(this.channelNumber - startAnalogRPChannel + 1);
    }
    
    /**
     * Pads values below 10 with a leading "0", so 3 becomes "03", while 12 stays "12".
     */
    private String padOut(int numberToPad) {
        if(numberToPad >= 10) {
            return Integer.toString(numberToPad);
        } else {
            return "0" + Integer.toString(numberToPad);
        }
    }
}
