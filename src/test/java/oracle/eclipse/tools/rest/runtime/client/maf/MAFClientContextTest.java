/*
 * Drives MAF client contexts against an HttpServer on a loopback port that records every request
 * it receives. Design-time contexts read connections from in-memory XML through a supplier, with
 * Rest under /api and Alt under /alt. Run-time contexts use a temporary connections file named by
 * the adfmf.connections system property, which puts every connection under /runtime and adds two
 * OAuth login entries. The tests check what reaches the server (method, URI, headers, body) and
 * what the ResponseObject reports. They cover redirects, error statuses, token flows, the
 * interceptor, the monitor, cancellation and closing.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import oracle.adfmf.util.Utility;
import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ClientException;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.client.maf.MAFClientContextFactory.Properties;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;

class MAFClientContextTest {

    /**
     * One request as the server saw it; the body is decoded as ISO-8859-1.
     */
    record Received(String method, String uri, Headers headers, String body) {
    }

    /**
     * The handler runs on server threads while tests read on their own thread, hence a concurrent
     * list. It is cleared before each test and inside loops so indexes count from the current
     * request.
     */
    private static final List<Received> received = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    private static String base;

    private static String designConnections;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 takes any free port, and backlog 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), body));
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            byte[] out = new byte[0];
            // /token returns a JSON token "tok42"; paths ending in /moved give a 302 with a
            // relative Location; paths ending in /missing give a 404 with body "gone". Every other
            // path echoes "café METHOD BODY" with an ISO-8859-1 content type and an X-Echo header.
            if (path.equals("/token")) {
                out = "{\"access_token\":\"tok42\"}".getBytes(ISO_8859_1);
            } else if (path.endsWith("/moved")) {
                status = 302;
                exchange.getResponseHeaders().set("Location", "/api/there");
            } else if (path.endsWith("/missing")) {
                status = 404;
                out = "gone".getBytes(ISO_8859_1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
                exchange.getResponseHeaders().set("X-Echo", "yes");
                out = ("café " + exchange.getRequestMethod() + " " + body).getBytes(ISO_8859_1);
            }
            // Length -1 tells HttpServer no body follows; 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // Built from the bound port, so the connection URLs below point at this server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Empty attributes give these design connections no credential key.
        designConnections = "<References>" + rest("Rest", "/api", "") + rest("Alt", "/alt", "") + "</References>";
        Path file = Files.createTempFile("connections", ".xml");
        // Secured points at login Login (client_credentials grant), Other points at OtherLogin
        // (password grant), and Rest points at no login.
        Files.writeString(file, "<References>" + rest("Rest", "/runtime", "")
                + rest("Secured", "/runtime", "adfCredentialStoreKey='Login'")
                + rest("Other", "/runtime", "adfCredentialStoreKey='OtherLogin'")
                + login("Login", "client_credentials") + login("OtherLogin", "password") + "</References>");
        file.toFile().deleteOnExit();
        // The run-time tests expect their requests under /runtime, which only this file gives.
        System.setProperty("adfmf.connections", file.toString());
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        // Cleared so later test classes do not pick up this file.
        System.clearProperty("adfmf.connections");
    }

    @BeforeEach
    void clear() {
        received.clear();
    }

    /**
     * For example reference("Rest", "", "Rest", c) gives "<Reference name='Rest'
     * ><RefAddresses><XmlRefAddr addrType='Rest'><Contents>c</Contents>...".
     */
    private static String reference(String name, String attributes, String addrType, String contents) {
        return "<Reference name='" + name + "' " + attributes + "><RefAddresses><XmlRefAddr addrType='" + addrType
                + "'><Contents>" + contents + "</Contents></XmlRefAddr></RefAddresses></Reference>";
    }

    private static String rest(String name, String path, String attributes) {
        // The address type equals the connection name.
        return reference(name, attributes, name, "<urlconnection url='" + base + path + "'/>");
    }

    private static String login(String name, String grant) {
        // The login uses client "id" with secret "secret", the /token endpoint, scopes a and b,
        // and a custom X-Tenant: t header.
        return reference(name, "", "adfmfLogin", "<oauthAuthorizationGrantType value='" + grant + "'/>"
                + "<oauthClientId value='id'/><oauthClientSecret value='secret'/>"
                + "<oauthTokenEndpoint url='" + base + "/token'/>"
                + "<oauthScopes><oauthScope url='a'/><oauthScope url='b'/></oauthScopes>"
                + "<customAuthHeaders><header name='X-Tenant' value='t'/></customAuthHeaders>");
    }

    private static ClientContext designContext(String connectionName) {
        ClientContext context = (connectionName == null) ? MAFClientContextFactory.INSTANCE.create()
                : MAFClientContextFactory.INSTANCE.create(connectionName);
        Properties.setDesignTime(context, true);
        // A new stream per call, so each read of the connections starts at the beginning.
        Properties.setConnectionsSupplier(context, () -> new ByteArrayInputStream(designConnections.getBytes()));
        return context;
    }

    private static RequestObject request(HTTPMethod method, String uri, NameValuePair... headers) {
        RequestObject request = new RequestObject(method, URI.create(uri));
        request.getHeaders().addAll(List.of(headers));
        return request;
    }

    private static Received only() {
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    void designTimeRequestThroughNamedConnection() throws Exception {
        ClientContext context = designContext("Rest");
        // All four methods share one context, so state left by one send must not leak into the
        // next.
        for (HTTPMethod method : List.of(HTTPMethod.GET, HTTPMethod.POST, HTTPMethod.PUT, HTTPMethod.DELETE)) {
            received.clear();
            ResponseObject response = context.send(
                    request(method, base + "/api/items", new NameValuePair("X-" + method.name().toLowerCase(), "1")),
                    new InputObject("a"), new InputObject(2));
            // Inputs "a" and 2 join to "a2"; GET carries no body.
            String body = (method == HTTPMethod.GET) ? "" : "a2";
            Received request = only();
            assertEquals(method.name(), request.method());
            // The absolute request URI reaches the server as its path only.
            assertEquals("/api/items", request.uri());
            // The adapter is reused, so only this request's header may reach the server.
            assertEquals(List.of("X-" + method.name().toLowerCase()), request.headers().keySet().stream()
                    .filter(name -> name.startsWith("X-")).toList());
            assertEquals(body, request.body());
            assertEquals(URI.create(base + "/api/items"), response.getRequestURI());
            assertEquals(method, response.getRequestMethod());
            assertEquals(200, response.getStatusCode());
            assertEquals("OK", response.getStatusReason());
            assertEquals("text/plain; charset=ISO-8859-1", response.getMediaType());
            assertEquals("ISO-8859-1", response.getCharset());
            assertTrue(response.getHeaders().stream()
                    .anyMatch(h -> "X-Echo".equalsIgnoreCase(h.getName()) && "yes".equals(h.getValue())));
            // The server encodes "café" as ISO-8859-1, and the entity must decode it with the
            // advertised charset; the bytes must match that encoding.
            assertEquals("café " + method + " " + body, response.getEntity());
            assertArrayEquals(response.getEntity().getBytes(ISO_8859_1), response.getEntityBytes());
        }
        // A method without a case of its own is sent under its name, not the previous DELETE's.
        received.clear();
        // A relative "/items" on the Rest context; the server must see method HEAD.
        assertEquals(HTTPMethod.HEAD, context.send(request(HTTPMethod.HEAD, "/items")).getRequestMethod());
        assertEquals("HEAD", only().method());
    }

    @Test
    void designTimeAbsoluteURIDoesNotFollowRedirect() throws Exception {
        // A context with no connection sends an absolute URI as given; one request received means
        // the 302 was not followed.
        ResponseObject response = designContext(null).send(request(HTTPMethod.GET, base + "/moved?x=1"));
        assertEquals("/moved?x=1", only().uri());
        assertEquals(302, response.getStatusCode());
        assertEquals(URI.create("/api/there"), response.getLocation());
        // The server sent no body (length -1), so the entity text and bytes are both null.
        assertNull(response.getEntity());
        assertNull(response.getEntityBytes());
    }

    @Test
    void connectionURISendsToNamedConnection() throws Exception {
        designContext("Rest").send(request(HTTPMethod.GET, "connection://Alt/items?q=1"));
        assertEquals("/alt/items?q=1", only().uri());
        // An absolute URI sent earlier on a context without a connection does not redirect it.
        ClientContext context = designContext(null);
        context.send(request(HTTPMethod.GET, base + "/items"));
        context.send(request(HTTPMethod.GET, "connection://Alt/items"));
        // Index 2 is the third request since the last clear: 964 sent index 0, 968 index 1, and
        // 969 index 2.
        assertEquals("/alt/items", received.get(2).uri());
    }

    @Test
    void designTimeFailuresComeBackAsStatus() throws Exception {
        // A 404 comes back as a response, not an exception, and the server's "gone" body is not
        // exposed.
        ResponseObject response = designContext("Rest").send(request(HTTPMethod.GET, "/missing"));
        assertEquals(404, response.getStatusCode());
        assertEquals("Not Found", response.getStatusReason());
        assertNull(response.getEntity());

        int closedPort;
        // The socket is closed before use, so nothing listens on that port and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        response = designContext(null).send(request(HTTPMethod.GET, "http://127.0.0.1:" + closedPort + "/x"));
        // The refused connection surfaces as status 400, not as a ClientException.
        assertEquals(400, response.getStatusCode());
        assertEquals("Bad Request", response.getStatusReason());
    }

    @Test
    void runTimeRequestUsesFrameworkConnections() throws Exception {
        // Run time with and without the MCS adapter must both reach /runtime/items and decode the
        // entity.
        for (boolean mcs : new boolean[] { false, true }) {
            received.clear();
            ClientContext context = MAFClientContextFactory.INSTANCE.create("Rest");
            Properties.setMcsAdapter(context, mcs);
            ResponseObject response = context.send(request(HTTPMethod.PUT, "/items"), new InputObject("x"));
            assertEquals("/runtime/items", only().uri());
            assertEquals("OK", response.getStatusReason());
            assertEquals("café PUT x", response.getEntity());
        }
    }

    @Test
    void clientCredentialsFlowSendsBearerToken() throws Exception {
        // The lower-case "authorization" header given here must appear on the token request under
        // Authorization.
        MAFClientContextFactory.INSTANCE.create("Secured")
                .send(request(HTTPMethod.GET, "/items", new NameValuePair("authorization", "Basic preset")));
        // Two requests: the token POST first, then the actual GET.
        assertEquals(2, received.size());
        Received token = received.get(0);
        assertEquals("POST /token", token.method() + " " + token.uri());
        assertEquals("Basic preset", token.headers().getFirst("Authorization"));
        assertEquals("t", token.headers().getFirst("X-Tenant"));
        // The form body holds the grant type and one scope parameter per configured scope, in
        // order.
        assertEquals("grant_type=client_credentials&scope=a&scope=b", token.body());
        assertEquals("/runtime/items", received.get(1).uri());
        // The token from the /token response becomes a Bearer header on the actual request.
        assertEquals("Bearer tok42", received.get(1).headers().getFirst("Authorization"));
    }

    @Test
    void noSecurityFlowForOtherGrantOrNoKey() throws Exception {
        // Other's login uses the password grant and Rest has no login key; neither may add an
        // Authorization header.
        for (String connection : new String[] { "Other", "Rest" }) {
            received.clear();
            MAFClientContextFactory.INSTANCE.create(connection).send(request(HTTPMethod.GET, "/items"));
            assertNull(only().headers().getFirst("Authorization"));
        }
    }

    @Test
    void tokenRequestorUsesClientIdAndSecret() throws Exception {
        MCSTokenRequestor requestor = new MCSTokenRequestor(
                new MCSTokenRequestor.AuthConnection(Utility.getConnection("Login")));
        assertEquals("tok42", requestor.call());
        // Client id and secret "id:secret" in Base64 form the Basic header of the token request.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("id:secret".getBytes()),
                only().headers().getFirst("Authorization"));
    }

    @Test
    void interceptorReplacesPayloadAndMonitorLogs() throws Exception {
        List<String> log = new ArrayList<>();
        List<Class<?>> payloadTypes = new ArrayList<>();
        ClientContext context = designContext("Rest");
        context.setMonitor(new ClientContext.Monitor() {
            public void log(String message) {
                log.add(message);
            }

            public boolean isCanceled() {
                return false;
            }
        });
        // Returns null to keep the payload when there is none; otherwise the payload is suffixed
        // with the input count.
        context.setRequestInterceptor((request, inputs, payloadType, payload) -> {
            payloadTypes.add(payloadType);
            return (payloadType == null) ? null : payload + "+" + inputs.size();
        });
        context.send(request(HTTPMethod.POST, "/items"), new InputObject("a"));
        // The POST payload "a" with one input becomes "a+1".
        assertEquals("a+1", only().body());
        context.send(request(HTTPMethod.GET, "/items"));
        assertEquals(List.of(String.class), payloadTypes.subList(0, 1));
        // The GET takes no payload, so the interceptor sees a null payload type.
        assertNull(payloadTypes.get(1));
        assertTrue(log.contains("Connection end point: " + base + "/api"));
    }

    @Test
    void cancelledMonitorSendsNothing() {
        ClientContext context = designContext("Rest");
        context.setMonitor(new ClientContext.Monitor() {
            public void log(String message) {
            }

            public boolean isCanceled() {
                return true;
            }
        });
        // The cancelled monitor must stop the send with a ClientException before anything reaches
        // the server.
        assertThrows(ClientException.class, () -> context.send(request(HTTPMethod.GET, "/items")));
        assertTrue(received.isEmpty());
    }

    @Test
    void connectionPathAndClose() throws Exception {
        ClientContext context = designContext("Rest");
        // Design time resolves Rest from the supplier's XML to base plus /api.
        assertEquals(base + "/api", context.getConnectionPath());
        context.close();
        // The disposed design-time adapter no longer reads the supplier's connections.
        assertEquals(base + "/runtime", context.getConnectionPath());
    }
}
