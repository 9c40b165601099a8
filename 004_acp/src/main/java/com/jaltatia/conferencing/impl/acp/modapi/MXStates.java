package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.State;

/**
 * Possible states of the Modapi MX server
 *
 */
public enum MXStates implements State {
    /**
     * Night time mode
     */
    NIGHTTIME_MODE
}
