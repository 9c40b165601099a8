/*
 * Event raised on an endpoint that carries a DTMF string, a sequence number and an optional
 * signal-to-noise ratio.
 */
package com.jaltatia.conferencing.api.acp.control.events;

import com.jaltatia.conferencing.api.acp.control.EndPoint;

import java.util.EventObject;

public class DTMFEvent extends EventObject {
	private static final long serialVersionUID = 2L;

	private final String dtmf;
	/**
	 * Boxed so that null can mean no ratio was supplied. The three-argument constructor leaves it
	 * null.
	 */
	private final Double signalToNoiseRatio;

	private final long sequenceNumber;

	public DTMFEvent(final EndPoint source, final String dtmf, final long sequence_number) {
		super(source);
		this.dtmf = dtmf;
		this.sequenceNumber = sequence_number;
		signalToNoiseRatio = null;
	}

	/**
	 * The primitive snr is autoboxed, so an event built with this constructor always has a
	 * non-null ratio.
	 */
	public DTMFEvent(final EndPoint source, final String dtmf, final long sequence_number, final double snr) {
		super(source);
		this.dtmf = dtmf;
		this.sequenceNumber = sequence_number;
		this.signalToNoiseRatio = snr;
	}

	public String getDtmf() {
		return dtmf;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public Double getSignalToNoiseRatio() {
		return signalToNoiseRatio;
	}

	/**
	 * For example, seq 5, dtmf "12" and ratio 3.5 give DTMFEvent[seq = 5, dtmf = '12',
	 * signalToNoiseRatio = 3.5]-> followed by EventObject's own text. The ratio part is left out
	 * when the ratio is null.
	 */
	public String toString() {
		final StringBuffer buf = new StringBuffer("DTMFEvent");

		buf.append("[seq = ");
		buf.append(sequenceNumber);

		buf.append(", dtmf = ");
		buf.append('\'');
		buf.append(dtmf);
		buf.append('\'');

		if (signalToNoiseRatio != null) {
			buf.append(", signalToNoiseRatio = ");
			buf.append(signalToNoiseRatio);
		}
		buf.append(']');

		buf.append("->");
		buf.append(super.toString());

		return buf.toString();
	}

	@Override
	public EndPoint getSource() {
		return (EndPoint) super.getSource();
	}
}
