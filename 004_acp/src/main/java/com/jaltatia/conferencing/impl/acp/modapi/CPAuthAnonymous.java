/*
 * Authenticates as a bare endpoint: it holds only an endpoint id, and identity and hashing depend
 * on that id alone.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPEndPointAuthentication;

class CPAuthAnonymous implements CPEndPointAuthentication
{
   private final EndPointId endPoint;

   public CPAuthAnonymous(EndPointId endPoint)
   {
      // Rejects a null endpoint id with NullPointerException at construction.
      endPoint.getClass();
      this.endPoint = endPoint;
   }

   @Override
   public EndPointId getEndPointId()
   {
      return endPoint;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      // The exact class must match, so a conferee or moderator authentication with the same
      // endpoint is never equal to this one.
      if (o == null || getClass() != o.getClass())
         return false;

      CPAuthAnonymous that = (CPAuthAnonymous)o;

      if (!endPoint.equals(that.endPoint))
         return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      return endPoint.hashCode();
   }

   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer("CPAuthAnonymous");
      buf.append('[');
      buf.append(endPoint);
      buf.append(']');
      return buf.toString();
   }
}
