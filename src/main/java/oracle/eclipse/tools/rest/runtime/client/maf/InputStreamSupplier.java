package oracle.eclipse.tools.rest.runtime.client.maf;

import java.io.InputStream;
import java.util.function.Supplier;

/**
 * Supplies a new stream over a connections XML document each time it is called.
 */
public interface InputStreamSupplier extends Supplier<InputStream> {
}
