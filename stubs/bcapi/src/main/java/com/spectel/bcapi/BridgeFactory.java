// Stand-in for the outside bridge API's com.spectel.bcapi.BridgeFactory, written from how 003 and 010 use it.
package com.spectel.bcapi;

import java.util.Hashtable;
import java.util.ServiceLoader;

public class BridgeFactory {

    /** Implementation type of a MODAPI bridge, used when the parameters name no IMPL_TYPE. */
    public static final String IMPL_MODAPI_FOR_BCAPI_1_6_OR_HIGHER = "MODAPI_FOR_BCAPI_1_6_OR_HIGHER";

    private BridgeFactory() {
    }

    /**
     * Creates a bridge with the first BridgeProvider registered under META-INF/services that is a
     * provider for the parameters' IMPL_TYPE. The provider gets a copy of the parameters, with
     * IMPL_TYPE set to the type that was looked up.
     *
     * @param parameters bridge parameters such as BRIDGE_NAME, USER_NAME, PASSWORD and IMPL_TYPE
     * @return the bridge the provider created
     * @throws BridgeException when no provider accepts the type, or the provider fails
     */
    public static Bridge createBridge(Hashtable parameters) throws BridgeException {
        Hashtable bridgeParameters = parameters == null ? new Hashtable() : new Hashtable(parameters);
        Object implementationType = bridgeParameters.get("IMPL_TYPE");
        if (implementationType == null) {
            implementationType = IMPL_MODAPI_FOR_BCAPI_1_6_OR_HIGHER;
            bridgeParameters.put("IMPL_TYPE", implementationType);
        }
        for (BridgeProvider provider : ServiceLoader.load(BridgeProvider.class)) {
            if (provider.isProviderFor(implementationType.toString())) {
                return provider.createBridge(bridgeParameters);
            }
        }
        throw new BridgeException("No bridge provider for implementation type " + implementationType);
    }
}
