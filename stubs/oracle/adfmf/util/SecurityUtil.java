// Stand-in for the mobile framework's security utilities: a credential store key here is the name of
// its login connection.
package oracle.adfmf.util;

public class SecurityUtil {

    public static String getConnectionId(String credentialStoreKey) {
        return credentialStoreKey;
    }
}
