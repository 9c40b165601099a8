// Stand-in for the outside bridge API's com.spectel.bcapi.BridgeListener, written from how 003 and 010 use it.
package com.spectel.bcapi;

import java.util.Hashtable;

public interface BridgeListener {

    void onEvent(Hashtable event);
}
