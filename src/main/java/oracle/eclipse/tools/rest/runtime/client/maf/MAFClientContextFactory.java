/*
 * Creates MAFClientContext instances and keeps their per-context settings. The nested Properties
 * class reads and writes three entries in a context's initialization properties: the design-time
 * flag, a connections stream supplier, and the MCS adapter flag. MAFClientContext reads the flags
 * when it first builds its adapter, which it then caches, and reads the supplier each time it
 * loads connections, so set them before the first send. Setters cast to MAFClientContext and throw
 * ClassCastException for other contexts, while getters return false or null for them.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ClientContextFactory;

public final class MAFClientContextFactory implements ClientContextFactory {

	// -------------------------------------------------------------------------
	// Custom initialization properties
	// -------------------------------------------------------------------------
	
	public static final class Properties {
		
		private final static String DESIGN_TIME = "DesignTime";

		private final static String CONNECTIONS_SUPPLIER = "ConnectionsSupplier";
		
		private final static String MCS_ADAPTER = "McsAdapter";
		
		private Properties() {
		}
		
		public static void setDesignTime(ClientContext context, boolean value) throws RuntimeException {
			((MAFClientContext)context).getInitializationProperties().put(DESIGN_TIME, value);
		}
		
		/**
		 * Only a stored Boolean TRUE counts; a missing key or any other value reads as false.
		 */
		public static boolean isDesignTime(ClientContext context) {
			if (context instanceof MAFClientContext) {
				if (Boolean.TRUE.equals(context.getInitializationProperties().get(DESIGN_TIME))) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A null supplier removes the entry, so getConnectionsSupplier then returns null and
		 * connections come from the framework.
		 */
		public static void setConnectionsSupplier(ClientContext context, InputStreamSupplier supplier) throws RuntimeException {
			if (supplier != null) {
				((MAFClientContext)context).getInitializationProperties().put(CONNECTIONS_SUPPLIER, supplier);
			} else {
				((MAFClientContext)context).getInitializationProperties().remove(CONNECTIONS_SUPPLIER);
			}
		}
		
		public static InputStreamSupplier getConnectionsSupplier(ClientContext context) {
			return (context instanceof MAFClientContext) 
					? (InputStreamSupplier)context.getInitializationProperties().get(CONNECTIONS_SUPPLIER) 
					: null;
		}
		
		public static void setMcsAdapter(ClientContext context, boolean value) throws RuntimeException {
			((MAFClientContext)context).getInitializationProperties().put(MCS_ADAPTER, value);
		}
		
		/**
		 * Same rule as isDesignTime: only a stored Boolean TRUE selects the MCS adapter.
		 */
		public static boolean isMcsAdapter(ClientContext context) {
			if (context instanceof MAFClientContext) {
				if (Boolean.TRUE.equals(context.getInitializationProperties().get(MCS_ADAPTER))) {
					return true;
				}
			}
			return false;
		}
	}

	
	
	// -------------------------------------------------------------------------
	// Instance data
	// -------------------------------------------------------------------------

	public final static MAFClientContextFactory INSTANCE = new MAFClientContextFactory();
	
	
	
	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	private MAFClientContextFactory() {
	}
	
	
	
	// -------------------------------------------------------------------------
	// Implementation of oracle.eclipse.tools.rest.runtime.client.ClientContextFactory
	// -------------------------------------------------------------------------

	/**
	 *  Implementation of method defined in <code>ClientContextFactory</code>.
	 *  
	 *  @return A client context without any connection assigned
	 */
	@Override
	public ClientContext create() {
		// Each call returns a new context, so adapters, tokens and properties are never shared
		// between contexts.
		return new MAFClientContext();
	}

	/**
	 *  Implementation of method defined in <code>ClientContextFactory</code>.
	 *  
	 *  @param connectionName The connection name
	 *  
	 *  @return A client context with the specified connection 
	 */
	@Override
	public ClientContext create(String connectionName) {
		MAFClientContext clientContext = new MAFClientContext();
		// This connection name is used by doSend unless the request URI names its own connection.
		clientContext.setConnectionName(connectionName);
		return clientContext;
	}

}
