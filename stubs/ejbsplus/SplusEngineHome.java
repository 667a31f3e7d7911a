// Stand-in for the engine server's home interface, which cannot be had: what the naming lookup of
// "SplusEngine" returns.
package ejbsplus;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SplusEngineHome extends Remote {

    SplusEngine create() throws RemoteException;
}
