// Stand-in for the engine server's session interface, which cannot be had.
package ejbsplus;

import com.insightful.splus.SplusDataResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SplusEngine extends Remote {

    /** Evaluates the expression; the server may call client back for login data first. */
    SplusDataResult eval(String expression, SplusEngineClient client) throws RemoteException;
}
