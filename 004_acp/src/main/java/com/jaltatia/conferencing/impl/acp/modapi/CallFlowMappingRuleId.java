/*
 * Identifies a call flow mapping rule by its connection and its DNIS filter string, which serves
 * as the key within that connection. Equality and hashing use both, and toString builds a
 * path-like text with the filter URL-encoded. The live connection is resolved through the stored
 * connection id on each call.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.CallFlowMappingRule;
import com.jaltatia.conferencing.impl.acp.common.AbstractReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class CallFlowMappingRuleId extends AbstractReference<CallFlowMappingRule, CallFlowMappingRuleId>
{
   private static final long serialVersionUID = 1L;

   private final ConnectionId connectionId;

   /** the unique key within the context of the connection */
   private final String dnisFilter;


   CallFlowMappingRuleId( ConnectionImpl connection, String dnisFilter )
   {
      connection.getClass();
      // Both arguments must be non-null, otherwise NullPointerException is thrown here, so equals
      // and hashCode can dereference the fields freely.
      dnisFilter.getClass();

      this.connectionId = connection.getId();
      this.dnisFilter = dnisFilter;
   }

   String getDNISFilter() {
      return dnisFilter;
   }

   
   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CallFlowMappingRuleId that = (CallFlowMappingRuleId) o;

      if ( !dnisFilter.equals(that.dnisFilter) ) return false;
      if ( !connectionId.equals(that.connectionId) ) return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = connectionId.hashCode();
      result = 31 * result + dnisFilter.hashCode();
      return result;
   }

   /**
    * The filter is URL-encoded as UTF-8; for example "+1 800" becomes "%2B1+800", giving
    * "<connection>/cfmr/%2B1+800".
    */
   @Override
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append(connectionId).append("/cfmr/");
      try {
         buf.append(URLEncoder.encode(dnisFilter,"UTF-8"));
      }
      catch ( UnsupportedEncodingException e ) {
         // UTF-8 is always supported
      }
      return buf.toString();
   }

   @Override
   public ConnectionImpl getConnection()
   {
      return connectionId.getConnection();
   }

   public Class<CallFlowMappingRule> getReferencedClass()
   {
      return CallFlowMappingRule.class;
   }

   @Override
   public boolean isValid()
   {
      // A rule id is valid only while its connection id exists and reports itself valid.
      return connectionId!=null && connectionId.isValid();
   }
}
