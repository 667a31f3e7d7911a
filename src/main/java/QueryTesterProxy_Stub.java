import ejbsplus.SplusEngineClient;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/* servers with exactly one interface */
public final class QueryTesterProxy_Stub extends RemoteStub implements SplusEngineClient {

    private static final long serialVersionUID = 2;

    private static Method $method_getLoginData_0;

    static {
        try {
            $method_getLoginData_0 = SplusEngineClient.class.getMethod("getLoginData", new Class[] {});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Constructs a stub for the remote object that ref refers to; RMI calls this when it exports
     * QueryTesterProxy, and then installs QueryTesterProxy_Skel for the incoming calls.
     */
    public QueryTesterProxy_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Calls getLoginData on the remote QueryTesterProxy, named by the method hash that
     * QueryTesterProxy_Skel checks.
     */
    public String[] getLoginData() throws RemoteException {
        try {
            return (String[]) ref.invoke(this, $method_getLoginData_0, null, 5428964287992787155L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
