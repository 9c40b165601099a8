/*
 * Ties a moderator's authentication to one endpoint and one conference, with the same equality,
 * hashing and checks as CPAuthConferee. Because equality compares exact classes, a moderator and a
 * conferee authentication with the same ids are never equal.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CPEndPointAuthentication;
import com.jaltatia.conferencing.impl.acp.common.TiedCPAuthentication;

class CPAuthModerator implements TiedCPAuthentication, CPEndPointAuthentication
{
   private final EndPointId endPoint;
   private final ConferenceId conference;

   public CPAuthModerator(EndPointId endPoint, ConferenceId conference)
   {
      // Both ids must be non-null; either null throws NullPointerException before any field is
      // set.
      endPoint.getClass();
      conference.getClass();
      this.endPoint = endPoint;
      this.conference = conference;
   }

   @Override
   public EndPointId getEndPointId()
   {
      return endPoint;
   }

   @Override
   public  ConferenceId getConferenceId()
   {
      return conference;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      // Requiring the exact class keeps this apart from CPAuthConferee even when both ids match.
      if (o == null || getClass() != o.getClass())
         return false;

      CPAuthModerator that = (CPAuthModerator) o;

      if (!conference.equals(that.conference))
         return false;
      if (!endPoint.equals(that.endPoint))
         return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = endPoint.hashCode();
      result = 31 * result + conference.hashCode();
      return result;
   }

   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer("CPAuthModerator");
      buf.append('[');
      buf.append("conference = ");
      buf.append(conference);
      buf.append(", ");
      buf.append("endPoint = ");
      buf.append(endPoint);
      buf.append(']');
      return buf.toString();
   }

   /**
    * An endpoint passes only if its id equals this endpoint id. A conference passes if it is this
    * conference or its direct parent is; deeper nesting is not checked. An object of any other
    * type passes.
    */
   @Override
   public boolean isCheckOk(Object instance)
   {
      if (instance instanceof EndPointImpl) {
         return endPoint.equals((((EndPointImpl)instance).getId()));
      } else
      if ( instance instanceof BaseConferenceImpl )
      {
         BaseConferenceImpl conf = (BaseConferenceImpl) instance;
         return conference.equals( conf.getId() ) ||
               (conf.getParentConference()!=null && conference.equals(conf.getParentConference().getId()));
      } else
      {
         return true;
      }
   }
}
