/*
 * Callback that receives the response matching an awaited sequence.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

interface ModapiSequenceListener<T>
   {

   void onSequenceMatch(final T response);

   }
