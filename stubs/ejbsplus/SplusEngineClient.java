// Stand-in for the engine server's client interface, which cannot be had: the callback that the
// server calls on the client during evaluation.
package ejbsplus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SplusEngineClient extends Remote {

    /** Returns server name, user name and password; an empty value means the login was cancelled. */
    String[] getLoginData() throws RemoteException;
}
