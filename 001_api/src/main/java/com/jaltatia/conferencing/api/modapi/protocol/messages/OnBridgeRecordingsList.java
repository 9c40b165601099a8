/*
 * Carries up to MAX_RECORDINGS_PER_MSG recordings per ModApi message, each as a fixed-layout
 * OnBridgeRecordingImpl record, and keeps them keyed by file name. readModApi always reads five
 * records and keeps only those with a non-empty name. writeModApi writes the stored records and
 * then new blank records until five have gone out. The inner class sizes its name buffer through
 * the outer getMaxFilenameLen, so a subclass that overrides it changes the record layout for both
 * reading and writing.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;
import com.jaltatia.conferencing.api.modapi.protocol.types.OnBridgeRecording;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OnBridgeRecordingsList
    extends AbstractCommand
{
    public static final short MESSAGE = 0x0f;

    /**
     * Pattern matching the day/month/year string built by getRecordingDateString.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    private static final int MAX_RECORDINGS_PER_MSG = 5;

    /**
     * Keyed by file name, so two records with the same name leave only the one read last; the
     * map's value iteration order decides the order in which writeModApi sends them.
     */
    private final Map<String, OnBridgeRecordingImpl> map = new ConcurrentHashMap<String, OnBridgeRecordingImpl>();

    /**
     * The returned width plus one byte sizes the name buffer of every record this instance
     * creates.
     */
    protected int getMaxFilenameLen()
    {
        return Constants.MODAPI_MAX_FILENAME;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof OnBridgeRecordingsList))
        {
            return false;
        }

        OnBridgeRecordingsList obj = (OnBridgeRecordingsList) o;

        return (map.equals(obj.map));
    }

    @Override
    public int hashCode()
    {
        // Both factors come from the map, so equal maps still give equal hashes.
        return (map.hashCode() * map.size());
    }

    @Override
    public String toString()
    {
        StringBuilder tmp = new StringBuilder("<OnBridgeRecordingsList ("+map.size()+")> - [Modapi message - "+getModApiType()+"]");

        for( OnBridgeRecordingImpl rec : map.values() )
            tmp.append("\n\t"+rec.toString());

        return (tmp.toString());
    }

    /********************************************************************
     * ModApi
     *******************************************************************/
    public int getModApiType()
    {
        return (MESSAGE);
    }

    public void readModApi(ModApiInput in, ProtocolVersion version)
        throws IOException
    {
        // Five records are read whatever their content, so the input always advances by five full
        // records.
        for( int i = 0; i < MAX_RECORDINGS_PER_MSG; i++ )
        {
            OnBridgeRecordingImpl rec = new OnBridgeRecordingImpl();
            rec.readModApi(in);

            String fileName = rec.getRecordingFileName();
            // Records without a name are not kept, so blank slots leave the map unchanged.
            if (fileName != null && !"".equals(fileName))
            {
                map.put(fileName, rec);
            }
        }
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        int i = 0;
        for( OnBridgeRecordingImpl rec : map.values() )
        {
            rec.writeModApi(out, version);

            i++;
        }

        // Fills the remaining slots with new records, e.g. two stored recordings are followed by
        // three blank ones.
        while( i < MAX_RECORDINGS_PER_MSG )
        {
            OnBridgeRecordingImpl recDummy = new OnBridgeRecordingImpl();
            recDummy.writeModApi(out, version);
            i++;
        }
    }

    /**
     * Returns the number of recordings in the map.
     */
    public int getNumberOfMessages()
    {
        return (this.map.size());
    }

    public Collection<OnBridgeRecordingImpl> getRecordingsList()
    {
        // Returns the map's live values view, so it reflects records added by later reads.
        return (map.values());
    }

    /**
     * One recording entry laid out as the name buffer, one rfu byte, month, day, a 16-bit year, a
     * 16-bit size and eight rfu bytes. As an inner class each instance belongs to an outer list,
     * whose getMaxFilenameLen sets the name width.
     */
    public class OnBridgeRecordingImpl
        implements OnBridgeRecording
    {
        private byte[] recordingFileName = null;
        private final byte[] rfu1 = new byte[1];

        private byte month = 0;
        private byte dayOfMonth = 0;
        private short year = 0;

        private short recordingFileSize = 0;
        private final byte[] rfu2 = new byte[8];



        public OnBridgeRecordingImpl()
        {
            recordingFileName = new byte[getMaxFilenameLen()+1]; // +1 for null byte
        }

        /********************************************************************
         * Local  impl
         *******************************************************************/
        public String getRecordingFileName()
        {
            return (extractString(recordingFileName));
        }

        public int getRecordingFileSize()
        {
            // The size is a signed short widened to int, so a stored value above 32767 comes back
            // negative.
            return (recordingFileSize);
        }

        public Date getRecordingDate()
        {
            try
            {
                // Parses the formatted string rather than the raw fields; a string the pattern
                // cannot parse gives null.
                return df.parse(getRecordingDateString());
            }
            catch( ParseException e)
            {
                return null;
            }
        }

        /**
         * Example: day 3, month 7 and year 15 give 03/07/2015.
         */
        public String getRecordingDateString()
        {
            // The year is prefixed with "20" until it has at least four characters, so 5 becomes
            // 2005, 15 becomes 2015 and 2015 stays 2015.
            return (padLeft(dayOfMonth, 2)+"/"+padLeft(month, 2)+"/"+(year >= 0 && year < 10 ? "200"+year : padLeft(year, 4, "20")));
        }

        private String padLeft(int num, int len)
        {
            return (padLeft(num, len, "0"));
        }

        private String padLeft(int num, int len, String padChar)
        {
            // A multi-character pad can overshoot the length: padLeft(5, 4, "20") gives 20205, so
            // single-digit years take the "200" branch instead.
            StringBuilder tmp = new StringBuilder(""+num);

            while( tmp.length() < len )
                tmp.insert(0, padChar);

            return (tmp.toString());
        }

        public void readModApi(ModApiInput in)
            throws IOException
        {
            // The field order here has to match writeModApi exactly, since both define the record
            // layout; the name buffer's length decides how many bytes are read for the name.
            in.readArray(recordingFileName);
            in.readArray(rfu1);

            month = in.readByte();
            dayOfMonth = in.readByte();
            year = in.readShort();

            recordingFileSize = in.readShort();
            in.readArray(rfu2);
        }

        public void writeModApi(ModApiOutput out, ProtocolVersion version)
            throws IOException
        {
            out.writeArray(recordingFileName);
            out.writeArray(rfu1);

            out.writeByte(month);
            out.writeByte(dayOfMonth);
            out.writeShort(year);

            out.writeShort(recordingFileSize);
            out.writeArray(rfu2);
        }

        /********************************************************************
         * Object impl
         *******************************************************************/
        @Override
        public String toString()
        {
            return ("<OnBridgeRecording ("+extractString(recordingFileName)+") - [Created: "+getRecordingDateString()+"] [Size: "+recordingFileSize+"]>");
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
            {
                return true;
            }

            if (!(o instanceof OnBridgeRecordingImpl))
            {
                return false;
            }

            OnBridgeRecordingImpl obj = (OnBridgeRecordingImpl) o;

            // Compares the raw name bytes, including any after the terminator, rather than the
            // extracted name.
            return ( Arrays.equals(recordingFileName, obj.recordingFileName)    &&
                   recordingFileSize == obj.recordingFileSize                   &&
                   dayOfMonth        == obj.dayOfMonth                          &&
                   month             == obj.month                               &&
                   year              == obj.year
                    );
        }

        @Override
        public int hashCode()
        {
            int h = Arrays.hashCode(recordingFileName);
            h = 31 * h + recordingFileSize;
            h = 31 * h + dayOfMonth;
            h = 31 * h + month;
            h = 31 * h + year;
            return (h);
        }
    }
}
