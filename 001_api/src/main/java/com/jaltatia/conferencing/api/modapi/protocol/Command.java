package com.jaltatia.conferencing.api.modapi.protocol;

/**
 * A received command message together with the source it came from, as handed to a
 * CommandFilter and a CommandProcessor.
 */
public class Command<T extends Message, S> {

    private final T command;
    private final S source;

    public Command(T command, S source) {
        this.command = command;
        this.source = source;
    }

    public T getCommand() {
        return command;
    }

    public S getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "Command[" + command + " from " + source + "]";
    }
}
