/*
 * Tests QueryTester end to end: one naming server is started in this JVM for the whole class, and
 * each test opens the client through its main, finds its window by title and drives the Swing
 * components on the event thread. Results are read by polling the output area, because evaluation
 * and the login callback run asynchronously. The two tests that need the JVM to exit run it in a
 * child process started by java(). After each test every window is disposed, so that the title
 * search in showing() cannot pick up a window from an earlier test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ejbsplus.SplusEngineServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs QueryTester as its main starts it, against the SplusEngineServer stand-in. */
public class QueryTesterTest {

    /**
     * The host:port of the naming server, in the same form QueryTester takes as its argument; it
     * is shared by every test that needs a reachable server.
     */
    static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = "localhost:" + freePort();
        // main returns once the home is bound, leaving the naming server running in this JVM for
        // all tests.
        SplusEngineServer.main(new String[] { server });
    }

    @After
    public void closeWindows() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void withoutArgumentPrintsUsageAndExitsZero() throws Exception {
        Process p = java("QueryTester");
        // The output is read to its end before waitFor, so the child cannot block on a full pipe
        // buffer while the test waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // stderr is merged into stdout by java(), so the message is found whichever stream it was
        // written to.
        assertTrue(out, out.startsWith("Argument is required:"));
        assertTrue(out, out.contains(QueryTester.usage));
    }

    @Test
    public void opensWindowWithInputOutputAndButtons() throws Exception {
        QueryTester q = start(server);
        assertTrue(SwingUtilities.isDescendingFrom(q.m_splusInput, q));
        assertTrue(SwingUtilities.isDescendingFrom(q.m_splusOutput, q));
        for (String label : new String[] { "send to S-PLUS", "clear input", "help", "quit" }) {
            assertTrue(label, button(q, label).isShowing());
        }
    }

    @Test
    public void clearInputEmptiesInput() throws Exception {
        QueryTester q = start(server);
        q.m_splusInput.setText("1+2");
        // invokeAndWait returns only after the click's listeners have run, so the assertion sees
        // their effect.
        SwingUtilities.invokeAndWait(() -> button(q, "clear input").doClick());
        assertEquals("", q.m_splusInput.getText());
    }

    @Test
    public void helpReplacesEarlierHelpWindow() throws Exception {
        QueryTester q = start(server);
        SwingUtilities.invokeAndWait(() -> button(q, "help").doClick());
        JFrame first = showing(JFrame.class, "Help");
        assertEquals(q.m_helpText, find(first, JTextArea.class, 0).getText());
        SwingUtilities.invokeAndWait(() -> button(q, "help").doClick());
        JFrame second = showing(JFrame.class, "Help");
        assertNotSame(first, second);
        // A disposed frame is no longer displayable, which shows that the second click closed the
        // first window.
        assertFalse(first.isDisplayable());
    }

    @Test
    public void quitExitsZero() throws Exception {
        // quit ends the JVM, so the client runs in a child JVM through main below, pointed at a
        // free port with no server behind it.
        Process p = java("QueryTesterTest", "localhost:" + freePort());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /** The child JVM of quitExitsZero: starts the client and presses quit. */
    public static void main(String[] args) throws Exception {
        QueryTester q = start(args[0]);
        SwingUtilities.invokeLater(() -> button(q, "quit").doClick());
        // If quit does not exit within 30 seconds, exit code 2 fails the parent's check for 0.
        Thread.sleep(30000);
        System.exit(2);
    }

    @Test
    public void sendAsksLoginOnceAndShowsResult() throws Exception {
        QueryTester q = start(server);
        // The login callback reaches the client through QueryTesterProxy_Stub and its skeleton.
        assertTrue(RemoteObject.toStub(q.proxy) instanceof QueryTesterProxy_Stub);
        // This first send brings the server's getLoginData callback to the client, and that
        // callback opens the Login dialog.
        send(q, "2*(3+4)");
        login(showing(JDialog.class, "Login"), "localhost", "user", "secret");
        awaitOutput(q, "[1] 14\n\n");
        // No login is answered for this second send; the server rounds 1/3 to seven significant
        // digits, which gives 0.3333333.
        send(q, "1/3");
        awaitOutput(q, "[1] 0.3333333\n\n");
    }

    @Test
    public void loginNeedsAllEntriesAndCancelGivesError() throws Exception {
        QueryTester q = start(server);
        send(q, "1+2");
        JDialog login = showing(JDialog.class, "Login");
        // The password is left empty, so the dialog is expected to refuse the login with a
        // warning.
        login(login, "localhost", "user", "");
        JDialog warning = showing(JDialog.class, "Required Field Error");
        assertEquals("All entries are required.", find(warning, JOptionPane.class, 0).getMessage());
        SwingUtilities.invokeAndWait(() -> button(warning, "OK").doClick());
        assertTrue(login.isShowing());
        // The server gives this error only when an entry of the login answer is null or empty, so
        // Cancel must produce such an entry.
        SwingUtilities.invokeLater(() -> button(login, "Cancel").doClick());
        awaitOutput(q, "Error: login was cancelled");
    }

    @Test
    public void failingLineEndsEvaluationAndBlankInputGivesNoOutput() throws Exception {
        QueryTester q = start(server);
        // The server evaluates 1+2, stops at 1/0 with the exception's message and never reaches 4,
        // keeping [1] 3 ahead of the error.
        send(q, "1+2\n1/0\n4");
        login(showing(JDialog.class, "Login"), "localhost", "user", "secret");
        awaitOutput(q, "[1] 3\n\nDivision by zero!");
        // The server skips the whitespace-only line, so neither output nor error is returned.
        send(q, "  \n");
        awaitOutput(q, "no output");
    }

    @Test
    public void unreachableServerShowsError() throws Exception {
        QueryTester q = start("localhost:" + freePort());
        send(q, "1+2");
        // Polls for up to 20 seconds (200 × 100 ms) while the client still shows its sending text.
        for (int i = 0; i < 200 && q.m_splusOutput.getText().startsWith("sending"); i++) {
            Thread.sleep(100);
        }
        // No session could be created, so the failed call is shown.
        assertTrue(q.m_splusOutput.getText(), q.m_splusOutput.getText().startsWith("java.lang.NullPointerException"));
    }

    static QueryTester start(String hostPort) throws Exception {
        QueryTester.main(new String[] { hostPort });
        return showing(QueryTester.class, "Query Tester Example");
    }

    static void send(QueryTester q, String expression) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The text is set and the button clicked in one event-thread task, so the click always
            // sends this expression.
            q.m_splusInput.setText(expression);
            button(q, "send to S-PLUS").doClick();
        });
    }

    static void login(JDialog login, String... vals) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < vals.length; i++) {
                find(login, JTextField.class, i).setText(vals[i]);
            }
        });
        // Login may open a modal warning, so the click is not waited for.
        SwingUtilities.invokeLater(() -> button(login, "Login").doClick());
    }

    static void awaitOutput(QueryTester q, String text) throws Exception {
        // Polls for up to 20 seconds; the assertEquals after it reports the text actually shown if
        // it never matched.
        for (int i = 0; i < 200 && !q.m_splusOutput.getText().equals(text); i++) {
            Thread.sleep(100);
        }
        assertEquals(text, q.m_splusOutput.getText());
    }

    static <T extends Window> T showing(Class<T> type, String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // The type is checked before the title cast, so the cast handles only JFrame or
                // JDialog windows; any other requested Window type would fail the JDialog cast.
                if (type.isInstance(w) && w.isShowing()
                        && title.equals(w instanceof JFrame ? ((JFrame) w).getTitle() : ((JDialog) w).getTitle())) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    static AbstractButton button(Container c, String label) {
        // The index grows until a button's text matches; if none matches, find throws its
        // AssertionError.
        for (int i = 0; ; i++) {
            AbstractButton b = find(c, AbstractButton.class, i);
            if (label.equals(b.getText())) {
                return b;
            }
        }
    }

    /** The index-th component of the type under c, in depth-first order. */
    static <T> T find(Container c, Class<T> type, int index) {
        List<Component> all = new ArrayList<>();
        collect(c, all);
        // skip(index) counts only components of the requested type, so index 0 is the first match
        // in depth-first order.
        return type.cast(all.stream().filter(type::isInstance).skip(index).findFirst()
            .orElseThrow(() -> new AssertionError("no " + type.getSimpleName())));
    }

    static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            // Each parent is added before its children, which gives the pre-order that find's
            // index relies on.
            all.add(child);
            if (child instanceof Container) {
                collect((Container) child, all);
            }
        }
    }

    static Process java(String... args) throws Exception {
        // The child uses the same java binary and classpath as this JVM, so it can run any class
        // under test.
        List<String> cmd = new ArrayList<>(List.of(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Djava.rmi.server.hostname=localhost", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, and the socket is closed on return so the
        // port can be bound again.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
