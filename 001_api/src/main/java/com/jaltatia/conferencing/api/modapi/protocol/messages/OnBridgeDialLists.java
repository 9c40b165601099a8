/*
 * Holds a list of dial list names and moves it over ModApi as a 16-bit count followed by fixed
 * 10-byte entries, each 9 name bytes plus a zero byte. The entries are padded up to a multiple of
 * MODAPI_MAX_DIALLIST_FILES, so 3 names occupy 50 slots and 51 names occupy 100, and eight rfu
 * bytes close the body. readModApi appends to the same list that getDialLists returns, so reading
 * into an instance that already holds names keeps them.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OnBridgeDialLists
    extends AbstractCommand
{
    public static final short MESSAGE = 0xd9;

    /**
     * Block size for the entry padding used by both readModApi and writeModApi.
     */
    private static final int MODAPI_MAX_DIALLIST_FILES = 50;

    private final List<String> dialLists = new ArrayList<String>();
    private final byte[] rfu = new byte[8];



    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof OnBridgeDialLists))
        {
            return false;
        }

        OnBridgeDialLists obj = (OnBridgeDialLists) o;

        // Equality and hash cover only the names and their order; rfu is ignored.
        return (dialLists.equals(obj.dialLists));
    }

    @Override
    public int hashCode()
    {
        return (dialLists.hashCode());
    }

    @Override
    public String toString()
    {
        StringBuilder tmp = new StringBuilder("<OnBridgeDialLists ("+dialLists.size()+")> - [Modapi message - "+MESSAGE+"]");

        for( String dl : dialLists )
            tmp.append("\n\t"+dl);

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
        // The count gives how many entries carry names; the rest of the block is padding.
        int fileCount = in.readShort();

        // One buffer is reused for the 9 name bytes of every entry; the zero byte after each is
        // read separately.
        byte[] tmp = new byte[9];

        for( int i = 0; i < fileCount; i++ )
        {
            in.readArray(tmp);
            in.readByte();    // zero byte
            dialLists.add(extractString(tmp));
        }
        // skip the padding entries up to a multiple of the maximum file count
        for( int i = fileCount; i % MODAPI_MAX_DIALLIST_FILES != 0; i++ )
        {
            // Example: a fileCount of 3 leaves 47 padding entries to skip, while a count of 0 or
            // 50 skips none.
            in.readArray(tmp);
            in.readByte();    // zero byte
        }
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version)
        throws IOException
    {
        byte[] tmp = new byte[9];

        // The size is cast to short, so the count field holds the low 16 bits of the list size.
        out.writeShort((short) dialLists.size());
        // i counts written entries so the padding loop can fill up to the next multiple of 50;
        // with an empty list it stays 0, 0 % 50 is 0, and only the count and rfu are written.
        int i =0;

        for( String dl : dialLists )
        {
            injectString(tmp, dl);
            out.writeArray(tmp);
            out.writeByte(0);
            i++;
        }

        injectString(tmp, "");

        // pad with empty entries up to a multiple of the maximum file count
        while( i % MODAPI_MAX_DIALLIST_FILES != 0 )
        {
            out.writeArray(tmp);
            out.writeByte(0);
            i++;
        }
        out.writeArray(rfu);
    }

    public List<String> getDialLists()
    {
        // Returns the live list, so callers add the names to be written here and see the names
        // appended by readModApi.
        return (dialLists);
    }
}
