package com.jaltatia.conferencing.logging;

/**
 * A logger manager.  Implement this class to provide Logger instances to this
 * framework.
 *
 */
public interface LoggerManager {

    //==================================================================
    // Constants.
    //==================================================================

    //==================================================================
    // Methods.
    //==================================================================

    /**
     * Get a logger for a class.
     *
     * @param sourceClass the source class to get the logger for
     * @return the logger instance for that class
     */
    Logger getLogger(Class sourceClass);

}
