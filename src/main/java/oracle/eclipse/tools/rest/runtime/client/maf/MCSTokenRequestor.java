/*
 * Fetches an OAuth access token by POSTing a form-encoded grant request to a connection's token
 * endpoint and returning the access_token from the JSON reply. AuthConnection reads the endpoint,
 * client id and secret, grant type, scopes and extra headers from a connection's XML under
 * RefAddresses, then the XmlRefAddr whose addrType is adfmfLogin, then Contents. call() builds an
 * adapter fixed to that endpoint through createRestServiceAdapter and adds Basic client
 * authentication, preferring a value preset through setBasicClientTokenRequestValue. It then adds
 * any custom headers, sends the grant form and maps the reply onto TokenResult.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import oracle.adfmf.dc.ws.rest.RestServiceAdapterImpl;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.eclipse.tools.impl.rest.runtime.util.JSONUtil;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;

public class MCSTokenRequestor implements Callable<String> {

    private AuthConnection ac;

    /**
     * When non-null, this is sent verbatim as the Authorization header, and call() does not read
     * the client id or secret; it stays null unless the setter is used.
     */
    private String basicClientTokenRequestValue = null;

    /**
     * Constructor.
     * 
     * @param ac the OAuth connection to request a token for
     */
    public MCSTokenRequestor(AuthConnection ac) {
        this.ac = ac;

    }

    @Override
    /**
     * Requests an OAuth access token from the connection's token endpoint and returns it.
     */
    public String call() throws Exception {

        // instantiate
        RestServiceAdapter restServiceAdapter = createRestServiceAdapter(ac.getOauthTokenEndpoint());

        // Configure it
        restServiceAdapter.clearRequestProperties();
        restServiceAdapter.setRetryLimit(0);
        restServiceAdapter.setRequestMethod("POST");
        restServiceAdapter.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        restServiceAdapter.addRequestProperty("Accept", "application/json");
        String authentication = getBasicClientTokenRequestValue();
        // With no preset value, the header is built from client id and secret, e.g. id "app" and
        // secret "s3" give "app:s3", which encodes to "Basic YXBwOnMz".
        if (authentication == null) {
            String clientSecret = ac.getOauthClientSecret();
            String clientPublic = ac.getOauthClientId();
            String credentials = new StringBuilder(clientPublic).append(":").append(clientSecret).toString();
            // getBytes() uses the platform default charset, so ids or secrets with non-ASCII
            // characters are encoded according to that charset.
            byte[] encodedBytes = Base64.getEncoder().encode(credentials.getBytes());
            authentication = new StringBuilder("Basic ").append(new String(encodedBytes)).toString();
        }

        restServiceAdapter.addRequestProperty("Authorization", authentication);
        // getCustomAuthHeaders never returns null and rebuilds its map from the XML on each call.
        // These headers are added after Authorization.
        if (ac.getCustomAuthHeaders() != null && !ac.getCustomAuthHeaders().isEmpty()) {
            ac.getCustomAuthHeaders().entrySet().stream()
                    .forEach(e -> restServiceAdapter.addRequestProperty(e.getKey(), e.getValue()));
        }

        StringBuilder form = new StringBuilder();
        // getAttribute defaults to an empty string, so an unconfigured grant type yields
        // "grant_type=" with no value.
        form.append("grant_type=").append(ac.getOauthAuthorizationGrant());
        // getOauthScope returns null when the connection has no oauthScopes node, so both the null
        // and the empty case skip the scope part.
        if (ac.getOauthScope() != null && !ac.getOauthScope().isEmpty()) {
            List<String> scopes = ac.getOauthScope().stream().map(e -> new StringBuilder("scope=").append(e).toString())
                    .collect(Collectors.toList());
            // Each scope becomes its own parameter, e.g. grant "client_credentials" with scopes
            // [a, b] gives "grant_type=client_credentials&scope=a&scope=b".
            form.append("&").append(String.join("&", scopes));
        }

        String response = restServiceAdapter.send(form.toString()); // invoke
        // parse access_token
        TokenResult token_result = JSONUtil.deserialize(response, TokenResult.class);
        return token_result.getAccess_token(); // result
    }

    public String getBasicClientTokenRequestValue() {
        return basicClientTokenRequestValue;
    }

    public void setBasicClientTokenRequestValue(String basicClientTokenRequestValue) {
        this.basicClientTokenRequestValue = basicClientTokenRequestValue;
    }

    /**
     * Creates and returns new ADF Mobile REST Client.
     *
     * @param baseURI Service BaseURL
     * @return REST Client
     */
    public static RestServiceAdapter createRestServiceAdapter(String baseURI) {
        // The anonymous subclass pins the endpoint to baseURI, whatever connection name the
        // framework asks for.
        RestServiceAdapter adapterInterface = new RestServiceAdapterImpl("", "", "") {

            @Override
            public String getConnectionEndPoint(String connName) {
                // A null baseURI falls back to the framework's lookup by connection name. From
                // call() the value is never null, since getAttribute defaults to an empty string.
                if (baseURI != null) {
                    return baseURI;
                } else {
                    return super.getConnectionEndPoint(connName);
                }
            }
        };

        return adapterInterface;
    }

    /**
     * Representation the JSON response to OAuth token request and allows access to the Access Token value.
     */
    public static class TokenResult {
        /**
         * Named after the access_token key of an OAuth token response, so the JSON reply maps onto
         * this field through its setter.
         */
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }

    /**
     * Wrapper around the REST/OAuth fields in a connection's XML and adapter that allows direct retrieval of them.
     */
    public static class AuthConnection extends XmlAnyDefinition {

        private static final String ADDR_TYPE = "addrType";

        private static final String ADFMF_LOGIN = "adfmfLogin";

        private static final String CONTENTS = "Contents";

        private static final String OAUTH_SCOPE = "oauthScope";

        private static final String OAUTH_SCOPES = "oauthScopes";

        private static final String REF_ADDRESSES = "RefAddresses";

        private static final String URL = "url";

        private static final String VALUE = "value";

        private static final String XML_REF_ADDR = "XmlRefAddr";

        private static final String ELEMENT_CUSTOM_AUTH_HEADERS = "customAuthHeaders";

        private static final String ELEMENT_CUSTOM_AUTH_HEADER = "header";
        
        public AuthConnection(XmlAnyDefinition xad) {
            super(xad);
        }

        /**
         * Walks RefAddresses, then the XmlRefAddr with addrType adfmfLogin, then Contents, then
         * the named child. It returns null as soon as any level is missing.
         */
        private XmlAnyDefinition getConnectionNode(String nodeName) {

            XmlAnyDefinition refAddresses = getChildDefinition(REF_ADDRESSES);
            if (refAddresses != null) {
                XmlAnyDefinition xmlRefAddr = refAddresses.getChildDefinition(XML_REF_ADDR, ADDR_TYPE, ADFMF_LOGIN);
                if (xmlRefAddr != null) {
                    XmlAnyDefinition contents = xmlRefAddr.getChildDefinition(CONTENTS);
                    if (contents != null) {
                        return contents.getChildDefinition(nodeName);
                    }
                }
            }

            return null;
        }

        private String getAttribute(String node, String attribute) {
            return getAttribute(node, attribute, "");
        }

        /**
         * The value is trimmed before the emptiness check, so "  abc " gives "abc", while a blank
         * "   ", an absent attribute or an absent node gives defaultValue.
         */
        private String getAttribute(String node, String attribute, String defaultValue) {

            XmlAnyDefinition def;
            String value = null;
            if ((def = getConnectionNode(node)) != null && (value = (String) def.getAttributeValue(attribute)) != null) {
                value = value.trim();
            }

            return Utility.isEmpty(value) ? defaultValue : value;
        }

        public String getOauthAuthorizationGrant() {
            return getAttribute("oauthAuthorizationGrantType", VALUE);
        }

        public String getOauthClientId() {
            return getAttribute("oauthClientId", VALUE);
        }

        public String getOauthClientSecret() {
            // A missing secret reaches the Utility conversion as an empty char array, because
            // getAttribute returns an empty string rather than null.
            return new String(Utility.unobfuscate(getAttribute("oauthClientSecret", VALUE).toCharArray()));
        }

        public String getOauthRedirectEndpoint() {
            return getAttribute("oauthRedirectEndpoint", URL);
        }

        /**
         * Returns null when there is no oauthScopes node. Otherwise it returns the url attribute
         * of each oauthScope child in document order, and an entry is null when that child has no
         * url.
         */
        public ArrayList<String> getOauthScope() {
            XmlAnyDefinition scopesDef = getConnectionNode(OAUTH_SCOPES);
            if (scopesDef != null) {
                List<?> l = scopesDef.getChildDefinitions(OAUTH_SCOPE);
                Iterator<?> it = l.iterator();
                ArrayList<String> nameList = new ArrayList<String>();
                while (it.hasNext()) {
                    XmlAnyDefinition aScope = (XmlAnyDefinition) it.next();
                    nameList.add((String) aScope.getAttributeValue(URL));
                }
                return nameList;
            }
            return null;
        }

        public String getOauthTokenEndpoint() {
            return getAttribute("oauthTokenEndpoint", URL);
        }
        
        /**
         * Always returns a map, empty when the node or its header children are absent. Each header
         * needs a non-empty name attribute, and a missing value is stored as an empty string.
         */
        public HashMap<String, String> getCustomAuthHeaders() {
            HashMap<String, String> headers = new HashMap<String, String>();
            XmlAnyDefinition headersElem = getConnectionNode(ELEMENT_CUSTOM_AUTH_HEADERS);
            if (headersElem != null) {
                List<?> l = headersElem.getChildDefinitions(ELEMENT_CUSTOM_AUTH_HEADER);
                if (l != null) {
                    Iterator<?> i = l.iterator();
                    while (i.hasNext()) {
                        XmlAnyDefinition header = (XmlAnyDefinition) i.next();
                        String headerName = header.getAttributeStringValue("name");
                        if (!Utility.isEmpty(headerName)) {
                            String headerValue = header.getAttributeStringValue(VALUE);
                            if (headerValue == null)
                                headerValue = "";
                            // With duplicate header names, the later element overwrites the
                            // earlier one in the map.
                            headers.put(headerName, headerValue);
                        }
                    }
                } else 
                    return headers;
            }
            return headers;
        }
    }
}
