// Stand-in for the outside bridge API's com.spectel.bcapi.BridgeProvider, written from how 003 implements it.
package com.spectel.bcapi;

import java.util.Hashtable;

public interface BridgeProvider {

    boolean isProviderFor(String implementationType);

    Bridge createBridge(Hashtable parameters) throws BridgeException;
}
