/*
 * Server-side RMI dispatcher for a QueryTesterProxy that exposes one remote operation,
 * getLoginData. dispatch validates the incoming hash, casts the server object, runs the operation
 * and writes the returned String array to the call's result stream. getOperations reports the
 * single operation.
 */
import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/* servers with exactly one interface */
public final class QueryTesterProxy_Skel implements Skeleton {

    private static final Operation[] operations = {
        new Operation("java.lang.String getLoginData()[]")
    };
    private static final long interfaceHash = 3995336128113096298L;

    /**
     * Constructs skeleton object of class QueryTesterProxy_Skel
     */
    public QueryTesterProxy_Skel() {}

    /**
     * Dispatches a remote call to the server object.
     */
    public void dispatch(Remote server, RemoteCall call, int opnum, long hash) throws Exception {
        // A negative opnum means the caller names the method by its hash alone; just one hash is
        // accepted, and it maps to operation 0.
        if (opnum < 0) {
            if (hash != 5428964287992787155L) {
                throw new UnmarshalException("invalid method hash");
            }
            opnum = 0;
        } else if (hash != interfaceHash) {
            throw new SkeletonMismatchException("interface hash mismatch");
        }

        QueryTesterProxy ___server = (QueryTesterProxy) server;
        switch (opnum) {
            case 0: // getLoginData()
            {
                // The operation takes no arguments, so input is released before the call, which
                // can block while the login dialog is open.
                call.releaseInputStream();
                String[] result = ___server.getLoginData();
                try {
                    // true marks a normal return; any write failure is rethrown as
                    // MarshalException.
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * return a copy of the operations array
     */
    public Operation[] getOperations() {
        // Returns a clone, so callers cannot alter the shared static array.
        return operations.clone();
    }
}
