/*
 * Registers, for an MX communication server connection, a URI template and a second string for
 * each of seven resource types. The templates use %host%, %protocol% and %location% placeholders,
 * and the second string is a server path for some types and empty for others.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceProperties;
import com.jaltatia.conferencing.impl.acp.modapi.types.URIResourceTypes;

public class Mx51URLFactory extends URLFactory
   {

   /**
    * Construct URI factory for an MX communication server
    * @param conn MO server connection
    */
   public Mx51URLFactory(final Connection conn)
      {
      super(conn);
      // Recordings on the bridge use an sftp template with a %location% segment, paired with a
      // directory path.
      addResourceType(URIResourceTypes.ONBRIDGE_RECORDING,
            new URIResourceProperties("sftp://%host%%location%/", "/usr3/confrp"));
      addResourceType(URIResourceTypes.OFFBRIDGE_RECORDING, new URIResourceProperties(
            "mx-offbridge://%host%/", ""));
      addResourceType(URIResourceTypes.ANALOG_RECORDING, new URIResourceProperties(
            "acp:%protocol%@%host%//analog-recording/channel_", ""));
      addResourceType(URIResourceTypes.ANNUN_MSGS, new URIResourceProperties(
            "mx-annunciator://%host%/", "/usr3/confannun"));
      addResourceType(URIResourceTypes.CALL_LIST, new URIResourceProperties(
            "acp:%protocol%@%host%//call-list/", ""));
      addResourceType(URIResourceTypes.OUTBOUND_MEDIA_RESOURCE,
            new URIResourceProperties("acp:%protocol%@%host%//media-resource/",
                  "/usr/dcb/dbase/admin/PortGroupsOB.txt"));
      // Inbound and outbound media resources share one template and differ only in their port
      // group file path.
      addResourceType(URIResourceTypes.INBOUND_MEDIA_RESOURCE,
            new URIResourceProperties("acp:%protocol%@%host%//media-resource/",
                  "/usr/dcb/dbase/admin/PortGroupsIB.txt"));
      }

   }
