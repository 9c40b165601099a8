/*
 * Builds and parses the type-39 command that carries three timer values, A, B and C, followed by
 * two rfu bytes. Setters narrow int arguments to shorts, and getters widen them back as unsigned
 * values, so each timer holds 0 to 65535. The no-argument constructor fills in 30, 20 and 1800.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;

public class SetTimers extends AbstractCommand {
    public static final short MESSAGE = 39;

    private short timerA;
    private short timerB;
    private short timerC;
    
    private byte [] rfu = new byte[2];
    
    public SetTimers() {
        this(30, 20, 1800);
    }

    public SetTimers(int timerA, int timerB, int timerC) {
        setTimerA(timerA);
        setTimerB(timerB);
        setTimerC(timerC);
    }

    public void setTimerA(int timerA) {
        // The cast keeps only the low 16 bits. For example, setTimerA(70000) stores 4464 (70000
        // minus 65536).
        this.timerA = (short) timerA;
    }

    public void setTimerB(int timerB) {
        this.timerB = (short) timerB;
    }

    public void setTimerC(int timerC) {
        this.timerC = (short) timerC;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SetTimers setTimers = (SetTimers) o;

        if (timerA != setTimers.timerA) return false;
        if (timerB != setTimers.timerB) return false;
        if (timerC != setTimers.timerC) return false;

        return true;
    }

    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same three fields that equals
        // compares.
        int result = (int) timerA;
        result = 31 * result + (int) timerB;
        result = 31 * result + (int) timerC;
        return result;
    }
    
    @Override
    public String toString(){
    	StringBuffer buf = new StringBuffer("SetTimers");
    	buf.append('[');
    	buf.append("timerA = ");
    	// The raw signed short is printed, so a timer set to 40000 shows here as -25536, while
    	// getTimerA returns 40000.
    	buf.append(timerA);
    	buf.append(", ");
    	buf.append("timerB = ");
    	buf.append(timerB);
    	buf.append(", ");
    	buf.append("timerC = ");
    	buf.append(timerC);
    	buf.append(']');		
		return buf.toString();
    }
    
    public int getModApiType() {
        return MESSAGE;
    }

    public void readModApi(ModApiInput in, ProtocolVersion version) throws IOException {
        // The wire order is A, B, C, then the rfu bytes, and writeModApi writes them in the same
        // order.
        timerA = in.readShort();
        timerB = in.readShort();
        timerC = in.readShort();
        in.readArray(rfu);
    }

    public void writeModApi(ModApiOutput out, ProtocolVersion version) throws IOException {
        out.writeShort(timerA);
        out.writeShort(timerB);
        out.writeShort(timerC);
        out.writeArray(rfu);
    }
    
    public int getTimerA() {
        // Masking undoes the sign extension, so a stored -1 returns 65535.
        return timerA & 0xffff;
    }
        
    public int getTimerB() {
        return timerB & 0xffff;
    }
    
    public int getTimerC() {
        return timerC & 0xffff;
    }
}
