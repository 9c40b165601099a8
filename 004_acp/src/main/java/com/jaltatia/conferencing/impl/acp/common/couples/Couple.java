/*
 * Read-only pair of a left and a right value, each with its own type.
 */
package com.jaltatia.conferencing.impl.acp.common.couples;

public interface Couple<LEFT, RIGHT> {
    public LEFT getLeft();
    public RIGHT getRight(); 
}
