// Stand-in for the mobile framework's adapter factory: both adapters are plain HTTP adapters here.
package oracle.maf.api.dc.ws.rest;

import oracle.adfmf.dc.ws.rest.RestServiceAdapterImpl;

public class RestServiceAdapterFactory {

    public static RestServiceAdapterFactory newFactory() {
        return new RestServiceAdapterFactory();
    }

    public RestServiceAdapter createRestServiceAdapter() {
        return new RestServiceAdapterImpl("", "", "");
    }

    public RestServiceAdapter createMcsRestServiceAdapter() {
        return new RestServiceAdapterImpl("", "", "");
    }
}
