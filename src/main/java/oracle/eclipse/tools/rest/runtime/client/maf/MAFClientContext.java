/*
 * Sends REST requests through a MAF service adapter and turns the adapter's reply into a response
 * object. doSend first runs the client-credentials flow, which may fetch a token and store it in
 * access_token. If that flow ran, the request goes through a second adapter that adds the token as
 * a bearer Authorization header; otherwise it goes through the regular adapter. Both adapters are
 * built lazily, once per context, with a retry limit of 1, and are reused across sends, so
 * per-request settings such as URI, method, headers and forced end point are set again on each
 * send. Connection definitions come from a design-time stream supplier when one is set, else from
 * the framework.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.dc.ws.WebServiceTransportLayer;
import oracle.adfmf.dc.ws.rest.RestServiceAdapterImpl;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;
import oracle.eclipse.tools.impl.rest.runtime.client.BaseClientContext;
import oracle.eclipse.tools.impl.rest.runtime.client.BasicResponseObject;
import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ClientException;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;
import oracle.eclipse.tools.rest.runtime.util.ConnectionURIUtil;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * Instances come from MAFClientContextFactory, whose Properties flags (design time, connections
 * supplier, MCS adapter) are stored in this context's initialization properties and decide which
 * adapter type is built and where connections are read from.
 */
class MAFClientContext extends BaseClientContext {

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------

	private static final Logger LOGGER = Logger.getLogger(MAFClientContext.class.getName());
	/**
	 * Grant type that, when found on the auth connection behind a connection's credential store
	 * key, makes executeSecurityFlow request a token.
	 */
	private static final String CLIENT_CREDENTIAL_TYPE = "client_credentials";
	

	// -------------------------------------------------------------------------
	// Instance data
	// -------------------------------------------------------------------------

	private RestServiceAdapter restServiceAdapter;
	/**
	 * Used only for sends where executeSecurityFlow returned true; kept apart from
	 * restServiceAdapter because its setCustomHeaders adds the stored bearer token.
	 */
	private RestServiceAdapter securityOverrideRestServiceAdapter;
	/**
	 * Set only by invokeACS; it stays null until a client-credentials flow runs and then keeps its
	 * last value for later sends.
	 */
	private String access_token = null;

	

	// -------------------------------------------------------------------------
	// Client context implementation
	// -------------------------------------------------------------------------

	/**
	 *  Releases the resources held by the service adapter.
	 *  
	 *  @throws ClientException In case of failure
	 */
	@Override
	protected void doClose() throws ClientException {
		// Only the design-time adapter type is disposed; other adapter types are left as they are.
		if (this.restServiceAdapter instanceof OEPERestServiceAdapter) {
			((OEPERestServiceAdapter)this.restServiceAdapter).dispose();
		}		
	}

	/**
	 *  Returns a <code>RestServiceAdapter</code> instance.
	 *  
	 *  @return A <code>RestServiceAdapter</code> instance. Never <code>null</code>.
	 */
	private RestServiceAdapter getRestServiceAdapter() {
		// Created on first use and cached; the retry limit is set before the field is assigned, so
		// every later caller gets the configured adapter.
		if (this.restServiceAdapter == null) {
			RestServiceAdapter restServiceAdapter = createRestServiceAdapter();
			restServiceAdapter.setRetryLimit(1);
			this.restServiceAdapter = restServiceAdapter;
		}		
		return this.restServiceAdapter;
	}
	
	/**
	 * Same lazy, cached pattern as getRestServiceAdapter, for the adapter that adds the bearer
	 * token.
	 */
	private RestServiceAdapter getSecurityOverrideRestServiceAdapter() {
		if (securityOverrideRestServiceAdapter == null) {
			RestServiceAdapter restServiceAdapter = createSecurityOverrideRestServiceAdapter();
			restServiceAdapter.setRetryLimit(1);
			securityOverrideRestServiceAdapter = restServiceAdapter;
		}		
		return securityOverrideRestServiceAdapter;
	}
	
	/**
	 * Design time gives an OEPERestServiceAdapter fed by the connections supplier; otherwise the
	 * framework factory builds its MCS adapter when the McsAdapter flag is true, else its plain
	 * REST adapter.
	 */
	public RestServiceAdapter createRestServiceAdapter() {
		if (MAFClientContextFactory.Properties.isDesignTime(this)) {
			OEPERestServiceAdapter adapter = new OEPERestServiceAdapter();
			adapter.setConnectionsSupplier(MAFClientContextFactory.Properties.getConnectionsSupplier(this));
			return adapter;		
		} else {
			if (MAFClientContextFactory.Properties.isMcsAdapter(this)) {
				return RestServiceAdapterFactory.newFactory().createMcsRestServiceAdapter();
			}
			else {
				return RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
			}
		}
	}

	/**
	 * The connection lookup below clears the credential store key and secure flag so the framework
	 * adds no credential headers of its own, and setCustomHeaders then adds "Bearer <token>" from
	 * this context after the regular custom headers.
	 */
	private RestServiceAdapter createSecurityOverrideRestServiceAdapter() {
		RestServiceAdapterImpl adapter = new RestServiceAdapterImpl("", "", "") {
			protected XmlAnyDefinition getConnectionRefAndSetSecurity(String name) {
				XmlAnyDefinition ref = Utility.getConnection(name);
				if (ref != null) {
					try { 
						//clear this so in case it's reused we won't append ACS headers from previous calls
						setCredStoreKey(null);
						setSecureConnection(false);
						if (Utility.FrameworkLogger.isLoggable(Level.FINE))
							Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
									  "getConnectionRefAndSetSecurity",
									  "in getConnectionRefAndSetSecurity {0}", new Object[]{
											 name
										  });
						// The credential store key is read here only to be logged; both branches
						// leave the key and secure flag cleared.
						String sCredStoreKey = (String)ref.getAttributeValue("adfCredentialStoreKey");

						if (Utility.isNotEmpty(sCredStoreKey)) {
							setCredStoreKey(null); // don't forward ACS headers for this connection                        
							setSecureConnection(false);
							if (Utility.FrameworkLogger.isLoggable(Level.FINE))
								Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
										  "getConnectionRefAndSetSecurity",
										  "in getConnectionRefAndSetSecurity set sCredStoreKey={0}", new Object[]{
											  sCredStoreKey
										  });
						}
					} catch (Exception e) {
						// Any failure while clearing the security settings is logged and turned
						// into an AdfException, so the send stops.
						Trace.log(Utility.FrameworkLogger, Level.SEVERE, this.getClass(),
								  "getConnectionRefAndSetSecurity",
								  "oracle.eclipse.tools.rest.runtime.client.maf", 
								  "ADF-MF-11085", 
								  new Object[]{
									   name
								  });
						
						throw new AdfException("ERROR", 
						                       "oracle.eclipse.tools.rest.runtime.client.maf", 
						                       "ADF-MF-11069", 
						                       null);
						
						
					}

				}
				return ref;
			}	
			
			@Override
			protected void setCustomHeaders(HttpConnection connection, Object httpHeadersValue) throws IOException {
				super.setCustomHeaders(connection, httpHeadersValue);
				// The token is read when headers are set, so the value from the latest invokeACS
				// call is used; with no token the header is not added.
				if (MAFClientContext.this.getAccessToken() != null) {
					connection.setRequestProperty("Authorization", new StringBuilder("Bearer ").append(MAFClientContext.this.getAccessToken()).toString());
				}
			}
		};
		return adapter;
	}

	String getAccessToken() {
		return access_token;
	}

	/**
	 *  Returns the end point of the specified connection.
	 *  
	 *  @param connectionName The connection name
	 *  
	 *  @return The connection path
	 *  
	 *  @throws Exception In case of failure
	 */
	@Override
	protected String getConnectionPath(String connectionName) throws Exception {
		return getRestServiceAdapter().getConnectionEndPoint(connectionName);
	}

	/**
	 *  Sends the request through the service adapter and builds the response object.
	 *  
	 *  @param requestObject The request object
	 *  
	 *  @param inputObjects The input objects
	 *  
	 *  @return The response object
	 *  
	 *  @throws Exception In case of failure
	 */
	@Override
	protected ResponseObject doSend(RequestObject requestObject, InputObject[] inputObjects) throws Exception {
		String connectionName = getConnectionName();
		// The security flow uses the context's own connection name, before any name parsed from
		// the URI replaces it.
		boolean securityOverride = executeSecurityFlow(requestObject, connectionName);
		String uriString = requestObject.getURI().toString();
		log(Level.INFO, null, "Request URI: " + uriString);
		// A URI that names a connection yields that name and a path; an empty array means a plain
		// URI, which is kept as it is.
		String[] parsed = ConnectionURIUtil.parseConnectionURI(uriString);
		if (parsed.length > 0) {
			connectionName = parsed[0];
			uriString = parsed[1];
		}
		RestServiceAdapter restServiceAdapter;
		
		if (!securityOverride) {
			restServiceAdapter = getRestServiceAdapter();
		} else {
			restServiceAdapter = getSecurityOverrideRestServiceAdapter();
		}
		String baseURI;
		if (connectionName != null) {
			if (restServiceAdapter instanceof OEPERestServiceAdapter) {
				// An end point forced by an earlier absolute URI must not override the connection's.
				((OEPERestServiceAdapter)restServiceAdapter).setForcedEndPoint(null);
			}
			log(Level.INFO, null, "Connection name: " + connectionName);
			restServiceAdapter.setConnectionName(connectionName);
			baseURI = restServiceAdapter.getConnectionEndPoint(connectionName);
			log(Level.INFO, null, "Connection end point: " + baseURI);
		} else {
			if (restServiceAdapter instanceof OEPERestServiceAdapter) {
				baseURI = AddressUtil.getSchemeAuthority(uriString);
				((OEPERestServiceAdapter)restServiceAdapter).setForcedEndPoint(baseURI);
				((OEPERestServiceAdapter)restServiceAdapter).setAccess_token(access_token);
			} else {
				baseURI = null;
			}
		}
		if (baseURI != null && uriString.startsWith(baseURI)) {
			uriString = uriString.substring(baseURI.length());
		}
		restServiceAdapter.setRequestURI(uriString);
		log(Level.INFO, null, "ServiceAdapter request URI: " + uriString);
		// Methods other than GET, POST, PUT and DELETE are sent under their own name.
		switch (requestObject.getMethod()) {
		case GET:
			restServiceAdapter.setRequestMethod("GET");
			break;
		case POST:
			restServiceAdapter.setRequestMethod("POST");
			break;
		case PUT:
			restServiceAdapter.setRequestMethod("PUT");
			break;
		case DELETE:
			restServiceAdapter.setRequestMethod("DELETE");
			break;
		default:
			restServiceAdapter.setRequestMethod(requestObject.getMethod().name());
			break;
		}
        // The adapter is reused across sends, so headers left from the previous request are
        // cleared before this request's headers are added.
        restServiceAdapter.clearRequestProperties();
		requestObject.getHeaders().forEach(h -> restServiceAdapter.addRequestProperty(h.getName(), h.getValue()));
		String payload = computeBody(requestObject, inputObjects);
	    ClientContext.RequestInterceptor requestInterceptor = getRequestInterceptor();
	    if (requestInterceptor != null) {
	    	// The interceptor is told that GET has no body type (null) and other methods a String
	    	// body; a non-null result replaces the payload and is cast to String.
	    	Class<?> payloadType = (requestObject.getMethod() == HTTPMethod.GET) ? null : String.class;
	        Object newPayload = requestInterceptor.handlePayload(requestObject, Collections.unmodifiableList(Arrays.asList(inputObjects)), payloadType, payload);
	        if (newPayload != null){
	        	payload = (String)newPayload;
	        }
	    }
		// Cancellation is checked just before and just after the blocking send, so a cancel during
		// the send stops the work before the response is built.
		checkMonitorCanceled();
		byte[] response = restServiceAdapter.sendReceive(payload);
		log(Level.INFO, null, "Request sent: status=" + restServiceAdapter.getResponseStatus());
		checkMonitorCanceled();
		BasicResponseObject responseObject = new BasicResponseObject();
		// The reported request URI is rebuilt by joining the end point and the relative path that
		// was actually sent.
		responseObject.setRequestURI(URI.create(AdfmfJavaUtilitiesInternal.concatenateServerEndpointAndRequestURI(baseURI, uriString)));
		responseObject.setRequestMethod(requestObject.getMethod());
		responseObject.setMediaType(restServiceAdapter.getResponseContentType());
		BasicResponseObject.putHeaders(responseObject, restServiceAdapter.getResponseHeaders());
		responseObject.setStatusCode(restServiceAdapter.getResponseStatus());
		// The design-time adapter fills in the remaining response details itself; for other
		// adapters the reason phrase is looked up from the status code.
		if (restServiceAdapter instanceof OEPERestServiceAdapter) {
			((OEPERestServiceAdapter)restServiceAdapter).populateResponseObject(responseObject);
		} else {
			responseObject.setStatusReason(WebServiceTransportLayer.getCustomHttpStatusMessage(responseObject.getStatusCode()));
		}
		String stringResponse;
		// An empty byte array is turned into null, so the entity is either absent or holds at
		// least one byte.
		if (response == null || response.length == 0) {
			response = null;
			stringResponse = null;
			log(Level.INFO, null, "Request got an empty response");
		} else {
			// A body that cannot be decoded keeps its bytes in the entity; only its string form is
			// null.
			stringResponse = responseToString(responseObject, response);
			if (stringResponse != null) {
				log(Level.INFO, null, "Request got a string response");
				log(Level.FINE, null, "Response:\n" + stringResponse);
			} else {
				log(Level.INFO, null, "Request got a response that cannot be converted to a string");
			}
		}
		responseObject.setEntity(stringResponse, response);
		return responseObject;
	}

	/**
	 *  Convert the given response to a string.
	 *  
	 *  @param responseObject The response object
	 *  
	 *  @param response The response
	 *  
	 *  @return A string made from the specified byte array. <code>null</code> if the byte array cannot be converted.
	 */
	private String responseToString(ResponseObject responseObject, byte[] response) {
		// Uses the response's declared charset when present, else the framework's byte-to-string
		// conversion; any decoding failure yields null.
		try {
			return (responseObject.getCharset() != null)
					? new String(response, responseObject.getCharset())
					: Utility.bytesToString(response);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 *  Execute the security flow in order to comply with client credentials requirements.
	 *  
	 *  @param requestObject The request object
	 *  
	 *  @param connectionName The connection name
	 *  
	 *  @return <code>true</code> if the flow has been execute, <code>false</code> otherwise
	 *  
	 *  @throws Exception In case of failure 
	 */
	private boolean executeSecurityFlow(RequestObject requestObject, String connectionName) throws Exception {
		// Runs only when the connection has a credential store key and the auth connection it
		// points to uses the client_credentials grant; in every other case the regular adapter is
		// used.
		if (connectionName == null) {
			return false;
		}
		XmlAnyDefinition ref = getConnection(connectionName);
		String credStoreKey = (ref == null) ? null : (String)ref.getAttributeValue("adfCredentialStoreKey");
		if (credStoreKey == null) {
			return false;
		}
		// The credential store key identifies the auth connection whose settings drive the token
		// request.
		String id = SecurityUtil.getConnectionId(credStoreKey);
		XmlAnyDefinition xad = Utility.getConnection(id);
		MCSTokenRequestor.AuthConnection ac = new MCSTokenRequestor.AuthConnection(xad);
		if (CLIENT_CREDENTIAL_TYPE.equals(ac.getOauthAuthorizationGrant())) {
			MCSTokenRequestor tokenRequest = new MCSTokenRequestor(ac);
			// The first non-empty Authorization header of the request, matched case-insensitively,
			// is passed to the token request as its basic client value.
			NameValuePair header = requestObject.getHeaders()
				.stream()
				.filter(h -> "Authorization".equalsIgnoreCase(h.getName()))
				.filter(h -> StringUtil.isNotEmpty(h.getValue()))
				.findFirst().orElse(null);
			if (header != null) {
				tokenRequest.setBasicClientTokenRequestValue(header.getValue());
			}
			String tokenReturn = tokenRequest.call();
			// The token request's result becomes access_token, which the security-override adapter
			// then sends as the bearer token.
			invokeACS(credStoreKey, tokenReturn, true);
			return true;
		}
		return false;
	}

	/**
	 *  Get the connection with the specified name.
	 *  
	 *  @param connectionName The connection name
	 *  
	 *  @return The connection or <code>null</code> if no such connection exists,
	 */
	public XmlAnyDefinition getConnection(String connectionName) {
		try {
			return getConnections().getChildDefinition("Reference", "name", connectionName);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 *  Get all connections.
	 *  
	 *  @return All connections
	 */
	protected XmlAnyDefinition getConnections() {
		// At design time with a supplier, connections are parsed from its stream under a
		// "References" root; otherwise, or with no supplier, the framework's connections are used.
		if (MAFClientContextFactory.Properties.isDesignTime(this)) {
			Supplier<? extends InputStream> supplier = MAFClientContextFactory.Properties.getConnectionsSupplier(this);
			if (supplier != null) {
				// This silences the framework logger for this parse only, and closes the stream.
				Level level = Utility.FrameworkLogger.getLevel();
				// The previous level is restored in finally even when parsing fails; an
				// IOException from opening or closing the stream is rethrown unchecked.
				Utility.FrameworkLogger.setLevel(Level.OFF);
				try (InputStream stream = supplier.get()) {
					return (XmlAnyDefinition)KXmlUtil.getInstance().loadFromXml(stream, XmlAnyDefinition.class, "References");
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				} finally {
					Utility.FrameworkLogger.setLevel(level);
				}
			}
		}
		return Utility.getConnections();
	}

	/**
	 *  Stores the token returned by the token request.
	 *  
	 *  @param credStoreKey The credential store key
	 *  
	 *  @param tokenReturn The token return
	 *  
	 *  @param refreshState Not used
	 */
	public void invokeACS(String credStoreKey, String tokenReturn, boolean refreshState) {
		this.access_token = tokenReturn;
	}

	/**
	 *  Perform logging.
	 *  
	 *  @param level The log level
	 *  
	 *  @param methodName The method name
	 *  
	 *  @param msg The message 
	 */
	private void log(Level level, String methodName, String msg) {
		// Each message goes to the monitor if there is one, with monitor errors ignored, then to
		// this class's logger, then to the framework logger when it accepts the level.
		ClientContext.Monitor monitor = getMonitor();
		if (monitor != null) {
			RuntimeUtil.executeAndIgnoreException(() -> monitor.log(msg));				
		}
		LOGGER.log(level, msg);
		if (Utility.FrameworkLogger.isLoggable(level)) {
			Trace.log(Utility.FrameworkLogger, level, this.getClass(), methodName, msg);
		}
	}

}
