/*
 * Declares an empty package-private interface with no members.
 */
package com.jaltatia.conferencing.api.modapi.protocol.types;

interface LogMessages {
}
