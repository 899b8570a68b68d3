/*
 * Builds one request from the command line, sends it through a context from
 * MAFClientContextFactory, and prints the status line, media type, headers, Location and entity.
 * Options are read until the first argument that does not start with "--". The arguments after
 * them must be METHOD, URI and an optional BODY. Bad arguments print the usage and exit with 2. A
 * ClientException from the send prints its message and exits with 1. Headers go onto the request,
 * while the other options only configure the context.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ClientException;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.client.maf.MAFClientContextFactory;
import oracle.eclipse.tools.rest.runtime.client.maf.MAFClientContextFactory.Properties;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;

/**
 * Sends one request through a MAF client context, as a caller does, and prints the response.
 */
public class SendRequest {

    private static final String USAGE = "usage: [--design CONNECTIONS_XML] [--connection NAME] [--mcs] "
            + "[--header NAME:VALUE]... METHOD URI [BODY]";

    public static void main(String[] args) throws ClientException {
        String design = null;
        String connection = null;
        boolean mcs = false;
        List<NameValuePair> headers = new ArrayList<>();
        RequestObject request;
        int i = 0;
        try {
            // Each option that takes a value reads it with ++i, so such an option given last
            // indexes past the end and falls into the usage handler below.
            for (; i < args.length && args[i].startsWith("--"); i++) {
                switch (args[i]) {
                case "--design":
                    design = args[++i];
                    break;
                case "--connection":
                    connection = args[++i];
                    break;
                case "--mcs":
                    mcs = true;
                    break;
                case "--header":
                    // Splits on the first colon only: "X-A: b:c" gives name "X-A" and value "b:c".
                    // An argument with no colon leaves header[1] out of range, and the usage is
                    // shown.
                    String[] header = args[++i].split(":", 2);
                    headers.add(new NameValuePair(header[0].trim(), header[1].trim()));
                    break;
                default:
                    throw new IllegalArgumentException(args[i]);
                }
            }
            if (args.length - i < 2 || args.length - i > 3) {
                throw new IllegalArgumentException();
            }
            // Upper-casing lets "get" match GET; an unknown method or a malformed URI throws
            // IllegalArgumentException, which is caught below.
            request = new RequestObject(HTTPMethod.valueOf(args[i].toUpperCase()), URI.create(args[i + 1]));
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            System.err.println(USAGE);
            System.exit(2);
            // This return lets the compiler treat request as assigned on every later path.
            return;
        }
        request.getHeaders().addAll(headers);
        // The body, when given, becomes a single string input.
        InputObject[] inputs = (args.length - i == 3) ? new InputObject[] { new InputObject(args[i + 2]) }
                : new InputObject[0];

        ClientContext context = (connection == null) ? MAFClientContextFactory.INSTANCE.create()
                : MAFClientContextFactory.INSTANCE.create(connection);
        if (design != null) {
            // Copied to a local because design is reassigned in the loop and so cannot be captured
            // by the lambda.
            String file = design;
            Properties.setDesignTime(context, true);
            // The supplier opens the file anew on each call; Supplier cannot throw checked
            // exceptions, so a missing file surfaces unchecked only when the context reads it.
            Properties.setConnectionsSupplier(context, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        if (mcs) {
            Properties.setMcsAdapter(context, true);
        }
        try {
            ResponseObject response = context.send(request, inputs);
            System.out.println(response.getStatusCode() + " " + response.getStatusReason());
            System.out.println("Media type: " + response.getMediaType());
            response.getHeaders().forEach(h -> System.out.println(h.getName() + ": " + h.getValue()));
            if (response.getLocation() != null) {
                System.out.println("Location: " + response.getLocation());
            }
            if (response.getEntity() != null) {
                System.out.println();
                System.out.println(response.getEntity());
            }
        } catch (ClientException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        } finally {
            context.close();
        }
    }
}
