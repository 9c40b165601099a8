package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.concurrent.TimeUnit;

/**
 * Measures the noise attributes of the call between the DM and MS
 */
public class MeasureSignalToNoiseRatio
extends AbstractOperationImpl<Double, MeasureSignalToNoiseRatio>
{
	/**
	 * Default 5000 with the unit fixed to milliseconds gives a five-second interval unless
	 * setMeasurementDuration changes it.
	 */
	private long measurementDuration  = 5000;
	/**
	 * Final and never reassigned, so the duration is always read as milliseconds; 2000 means two
	 * seconds.
	 */
	private final TimeUnit measurementDurationUnit = TimeUnit.MILLISECONDS;

	/**
	 * Package protected to enable explicit instantiation.
	 */
	MeasureSignalToNoiseRatio() {}


	/**
	 * Returns the duration, in {@code measurementDurationUnit} units,
	 * of the measurement interval.
	 * Default value is 5000 msecs
	 *
	 * @see #getMeasurementDurationUnit()
	 */
	public long getMeasurementDuration()
	{
		return measurementDuration;
	}


    /**
     * Sets the duration of the measurement interval.
     * Units are specified by {@link #getMeasurementDurationUnit()}.
     *
     *
     * @param duration the measurement duration
     *
     * @throws IllegalStateException if {@link #isSubmitted()} returns true
     *
     */
    @Required
	public void setMeasurementDuration(long duration)
	{
		checkNotSubmitted();
		// No range check: zero or negative values are stored as given.
		this.measurementDuration = duration;
	}

	/**
	 * Returns the units to be used with {@link #getMeasurementDuration()}.
	 * Always {@link TimeUnit#MILLISECONDS}.
	 */
	public TimeUnit getMeasurementDurationUnit()
	{
		return measurementDurationUnit;
	}


    public Impact getImpact()
    {
        return Impact.INFO;
    }


    public Verb getVerb()
    {
        return Verb.MEASURE_SIGNAL_TO_NOISE_RATIO;
    }


    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer("MeasureSignalToNoiseRatio");
        buf.append('[');
        buf.append("measurementDuration = ");
        buf.append(measurementDuration);
        buf.append(", ");
        buf.append("measurementDurationUnit = ");
        buf.append(measurementDurationUnit);
        buf.append(']');
		return buf.toString();
    }

}
