// Stand-in for the EJB container and the statistics engine behind the SplusEngine session bean,
// which cannot be had here. It runs the real JBoss naming server and binds a SplusEngineHome under
// "SplusEngine". Sign-in is not rebuilt: any full login answer is accepted. The engine is not
// rebuilt either: each line is evaluated as arithmetic by exp4j.
package ejbsplus;

import com.insightful.splus.SplusDataResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.naming.InitialContext;

import net.objecthunter.exp4j.ExpressionBuilder;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;

public class SplusEngineServer {

    // Held here so the exported home is not collected while no client refers to it.
    static Home home = null;

    /**
     * Starts the naming server at hostname:port and binds the home under "SplusEngine"; the RMI
     * runtime keeps the program running until it is stopped.
     */
    public static void main(String[] args) throws Exception {
        String host = args[0].substring(0, args[0].lastIndexOf(':'));
        int port = Integer.parseInt(args[0].substring(args[0].lastIndexOf(':') + 1));
        System.setProperty("java.rmi.server.hostname", host);
        System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        System.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming");
        NamingBeanImpl naming = new NamingBeanImpl();
        naming.start();
        Main server = new Main();
        server.setNamingInfo(naming);
        server.setBindAddress(host);
        server.setPort(port);
        server.setRmiPort(0);
        server.start();
        home = new Home();
        new InitialContext().bind("SplusEngine", home);
        System.out.println("SplusEngine bound at " + args[0]);
    }

    /** The home: each create() exports a new session. */
    static class Home extends UnicastRemoteObject implements SplusEngineHome {

        Home() throws RemoteException {
            super();
        }

        public SplusEngine create() throws RemoteException {
            return new Session();
        }
    }

    /** A session: asks its first caller for login data, then evaluates each line. */
    static class Session extends UnicastRemoteObject implements SplusEngine {

        String[] login = null;

        Session() throws RemoteException {
            super();
        }

        public SplusDataResult eval(String expression, SplusEngineClient client) throws RemoteException {
            if (login == null) {
                String[] vals = client.getLoginData();
                for (String val : vals) {
                    if (val == null || val.length() == 0) {
                        return new SplusDataResult(null, "Error: login was cancelled");
                    }
                }
                login = vals;
            }
            StringBuilder output = new StringBuilder();
            for (String line : expression.split("\n")) {
                if (line.trim().length() == 0) {
                    continue;
                }
                try {
                    String value = new BigDecimal(new ExpressionBuilder(line).build().evaluate())
                        .round(new MathContext(7)).stripTrailingZeros().toPlainString();
                    output.append(output.length() > 0 ? "\n[1] " : "[1] ").append(value);
                } catch (RuntimeException e) {
                    // The first line that cannot be evaluated ends the evaluation; the lines before it stay.
                    return new SplusDataResult(output.toString(), e.getMessage());
                }
            }
            return new SplusDataResult(output.toString(), null);
        }
    }
}
