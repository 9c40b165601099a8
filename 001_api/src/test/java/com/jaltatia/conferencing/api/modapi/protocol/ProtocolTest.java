/*
 * Checks the modapi protocol layer with JUnit. It tests that protocol versions order by major and
 * then minor number, and that sent message variants survive a write and read round trip through
 * the message streams as equal objects. It also tests that a string cut to a fixed byte field
 * keeps only whole characters, and that a text file chunk writes its full length first. Each test
 * builds its own in-memory streams, so the tests share no state and can run in any order.
 */
package com.jaltatia.conferencing.api.modapi.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.conferencing.api.modapi.protocol.messages.DialPlace52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.ModifyPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.OnBridgeTextFile;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlaceChannelInConference52;
import com.jaltatia.conferencing.api.modapi.protocol.messages.PlayPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.RecordPrompt;
import com.jaltatia.conferencing.api.modapi.protocol.messages.StopPromptPlayRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProtocolTest {

    @Test
    public void versionsOrderByNumberAndEqualByValue() {
        final ProtocolVersion v53 = ProtocolVersion.valueOf(5, 3);
        // Version 5.10 must sort after 5.3, so minor numbers compare as numbers; compared as text,
        // "10" would come before "3".
        final ProtocolVersion v510 = ProtocolVersion.valueOf(5, 10);
        final ProtocolVersion v520 = ProtocolVersion.valueOf(5, 20);
        assertTrue(v53.compareTo(v510) < 0);
        assertTrue(v510.compareTo(v520) < 0);
        // The major number decides first: 4.20 is older than 5.1 even though its minor number is
        // larger.
        assertTrue(ProtocolVersion.valueOf(4, 20).compareTo(ProtocolVersion.valueOf(5, 1)) < 0);
        assertEquals(0, ProtocolVersion.valueOf(5, 1).compareTo(ProtocolVersion.valueOf(5, 1)));
        // Two separate valueOf calls must give equal versions, so equality rests on the numbers
        // and not on identity.
        assertEquals(ProtocolVersion.valueOf(5, 1), ProtocolVersion.valueOf(5, 1));
    }

    /** What 004 sends must come out of a server's message stream as itself, not as Unknown. */
    @Test
    public void variantsThatAcpSendsDecodeAsTheirOwnClasses() throws Exception {
        final List<Message> sent = Arrays.<Message>asList(new DialPlace52(), new PlaceChannelInConference52(),
                new PlayPrompt(), new RecordPrompt(), new ModifyPrompt(), new StopPromptPlayRecord());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final MessageOutputStream writer = MessageOutputStream.newInstance(out);
        for (final Message message : sent) {
            writer.writeMessage(message);
        }
        // Flushing makes any bytes the writer still holds reach out before toByteArray copies it.
        writer.flush();
        final MessageInputStream reader = MessageInputStream.newInstance(new ByteArrayInputStream(out.toByteArray()));
        // Messages come back in the order they were written, and each readMessages call is
        // expected to return the next one first.
        for (final Message message : sent) {
            assertEquals(message, reader.readMessages().get(0));
        }
    }

    @Test
    public void aStringCutToItsFieldEndsOnAWholeCharacter() {
        final byte[] field = new byte[9];
        // Nine bytes cannot hold all five characters, so the test expects the last é to be dropped
        // whole rather than split.
        Message.injectString(field, "a\u00e9\u00e9\u00e9\u00e9");
        assertEquals("a\u00e9\u00e9\u00e9", Message.extractString(field));
    }

    @Test
    public void aTextFileChunkCarriesItsWholeLength() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new OnBridgeTextFile("notes.txt", "x".repeat(300), true).writeModApi(new ModApiOutputStream(bytes), null);
        // The first short of the output must read 300, the full text length, which is more than a
        // single byte could hold.
        assertEquals(300, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())).readShort());
    }
}
