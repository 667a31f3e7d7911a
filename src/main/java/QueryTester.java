import com.insightful.splus.SplusDataResult;

import ejbsplus.SplusEngine;
import ejbsplus.SplusEngineHome;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * This class is a UI front end that displays an S-PLUS command prompt, and
 * sends commands to S-PLUS over RMI (via an EJB session bean, SplusEngine, in
 * this case).
 *
 * It demonstrates how to set up an RMI server object to handle callbacks, and
 * supply that server as a parameter to EJB and RMI methods that will call
 * back to the client (proxy object).
 *
 * S-PLUS command execution over RMI is demonstrated by the doSplusExpression()
 * method.
 *
 * S-PLUS login over RMI is then demonstrated by (1) using Thread.sleep(), and
 * (2) getting login data over RMI as returned by the getLoginData()
 * method. This forces the EJB/S-PLUS side to wait until the login dialog is
 * finished.
 */ 
public class QueryTester extends JFrame{

    String ejbHost = null;
    QueryTesterProxy proxy = null;
    SplusEngine engine = null;

    JFrame m_helpFrame = null;
    JTextArea m_splusInput = new JTextArea();
    JTextArea m_splusOutput = new JTextArea();

    // help text used to initialize help text area
    String m_helpText =
        "Type an S-PLUS expression in the \"S-PLUS input\" field, and" +
        " click the \"send to S-PLUS\" button to evaluate the expression," +
        " showing the output in the \"S-PLUS output\" window.\n\n";


    /**
     * Main constructor. Creates the RMI proxy that handles callbacks from the
     * EJB/S-PLUS server, then creates the UI with the S-PLUS command and
     * output fields, as well as some buttons.
     */
    public QueryTester( String _ejbHost ){
        // Frame title; the window is built and shown entirely inside this constructor, so main
        // only needs to construct it.
        super("Query Tester Example");
        ejbHost = _ejbHost;
        // we must create the proxy that receives the callbacks
        try{
            // Exporting the callback object can fail with RemoteException; without it no login
            // callback could reach this client, so the program exits with status 1.
            proxy = new QueryTesterProxy( this );
        }catch( Exception e ){
            e.printStackTrace();
            System.exit(1);
        }
        // scroll panes for input and output text areas
        JComponent splusInputSP = new JScrollPane( m_splusInput,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JComponent splusOutputSP = new JScrollPane( m_splusOutput,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // titled borders around each scroll pane
        splusInputSP.setBorder(BorderFactory.createTitledBorder("S-PLUS input"));
        splusOutputSP.setBorder(BorderFactory.createTitledBorder("S-PLUS output"));
        JPanel centerPanel = new JPanel();
        BoxLayout centerLayout = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
        centerPanel.setLayout(centerLayout);
        centerPanel.add(splusInputSP);
        centerPanel.add(Box.createVerticalStrut(5));
        centerPanel.add(splusOutputSP);
        // create some buttons used by the UI
        JPanel southPanel = new JPanel(new FlowLayout());
        southPanel.add( newButton( "send to S-PLUS",
            new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    // Placeholder shown until the worker thread replaces it with the result.
                    m_splusOutput.setText( "sending command to splus..." );
                    // run the command in a separate thread, so the UI window
                    // stays active to respond to events while it runs
                    new Thread() {
                        public void run() {
                            // eval may block while the server calls back for login data, so it
                            // runs off the event thread and the button handler returns at once.
                            doSplusExpression();
                        }
                    }.start();
                }
            }
        ));
        southPanel.add( newButton( "clear input",
            new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    m_splusInput.setText( "" );
                }
            }
        ));
        southPanel.add( newButton( "help",
            new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    // Only one help window exists at a time; an earlier one is disposed before a
                    // fresh one is built.
                    if( m_helpFrame != null ){
                        m_helpFrame.dispose();
                        m_helpFrame = null;
                    }
                    m_helpFrame = new JFrame("Help");
                    m_helpFrame.getContentPane().setLayout( new BorderLayout() );
                    JTextArea helpText = new JTextArea( m_helpText );
                    helpText.setLineWrap( true );
                    helpText.setWrapStyleWord( true );
                    JScrollPane helpTextSP = new JScrollPane(helpText,
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    m_helpFrame.getContentPane().add( helpTextSP, BorderLayout.CENTER );
                    m_helpFrame.setSize( 300,200 );
                    m_helpFrame.setVisible( true );
                    // Scrolls the help text to the top after showing, so the first lines are in
                    // view.
                    helpTextSP.getViewport().setViewPosition( new Point(0,0) );
                }
            }
        ));
        southPanel.add( newButton( "quit",
            new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    System.exit(0);
                }
            }
        ));
        // main window
        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout(5,5) );
        contentPane.add( centerPanel, BorderLayout.CENTER );
        contentPane.add( southPanel, BorderLayout.SOUTH );
        // Initial window size in pixels, 600 wide by 400 high.
        setSize( 600,400 );
        show();
    }


    /**
     * Convenience function for creating buttons and setting their actions.
     */
    public JButton newButton( String label, ActionListener action ){
        JButton b = new JButton( label );
        b.addActionListener( action );
        return b;
    }


    /**
     * Execute an S-PLUS command, place the result in the output text area. If
     * there is an error, then it will appear in the output text
     */
    public void doSplusExpression(){
        String splusOutputText = "";
        // The expression is the input text exactly as typed.
        String expression = m_splusInput.getText();
        try{
            // The proxy is passed so the server can call getLoginData on this client during
            // evaluation.
            SplusDataResult result = getSession().eval( expression, proxy );
            if( result != null ){
                // get the output
                if( result.hasOutput() ){
                    // Output and error are not exclusive; when both exist, the output comes first,
                    // followed by a blank line and then the error.
                    splusOutputText += result.getOutput() + "\n\n";
                }
                // or get the error
                if( result.hasError() ){
                    splusOutputText += result.getError();
                }
            }
        }catch(Exception e){
            // Any failure, including a session that could not be created, is printed and shown
            // in the output area.
            e.printStackTrace();
            splusOutputText += e.toString();
        }
        // Reached with an empty string when nothing came back.
        if( splusOutputText.length() < 1 ){
            splusOutputText += "no output";
        }
        m_splusOutput.setText( splusOutputText );
    }


    /**
     * Gets a session bean, creating it on first use.
     */
    public synchronized SplusEngine getSession(){
        // The bean is created once and cached, synchronized so two sends at once share it; if
        // creation fails, engine stays null and the next call tries again.
        if( engine == null ){
            try {
                Properties props = new Properties();
                // ejbHost is the hostname:port argument from the command line, such as the RMI
                // port of the container.
                props.setProperty( "java.naming.provider.url", ejbHost );
                // JBoss naming client classes; these must be on the classpath for the lookup to
                // work.
                props.setProperty( "java.naming.factory.initial",
                    "org.jnp.interfaces.NamingContextFactory");
                props.setProperty( "java.naming.factory.url.pkgs",
                    "org.jboss.naming");
                InitialContext context = new InitialContext( props );
                // The name must match the JNDI name the SplusEngine home is bound under in the
                // container.
                SplusEngineHome home = (SplusEngineHome) context.lookup("SplusEngine");
                engine = home.create();
            }catch( Exception e ){
                e.printStackTrace();
            }
        }
        return engine;
    }


    /**
     * Show a login dialog that gets login data (server, username, password).
     * Since this method is called from the proxy, use String arrays
     * instead of GUI components as return types.
     */
    public String[] getLoginData(){
        // vals[0] = serverName
        // vals[1] = username
        // vals[2] = password
        final String[] vals = { "", "", "" };
        final JDialog login = new JDialog();
        login.setTitle("Login");
        // Modal, so the rest of the UI cannot be used until login is finished.
        login.setModal(true);
        JPanel fieldsPanel = new JPanel();
        // Three rows of label and field pairs; the add order below fills the grid row by row.
        fieldsPanel.setLayout(new GridLayout(3, 2, 10, 10));
        fieldsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        fieldsPanel.add(new JLabel("S-PLUS Host:"));
        final JTextField serverNameTF = new JTextField();
        fieldsPanel.add(serverNameTF);
        fieldsPanel.add(new JLabel("User Name:"));
        final JTextField userNameTF = new JTextField();
        fieldsPanel.add(userNameTF);
        fieldsPanel.add(new JLabel("Password:"));
        final JPasswordField passwordTF = new JPasswordField();
        fieldsPanel.add(passwordTF);
        final JButton okButton = new JButton("Login");
        final JButton cancelButton = new JButton("Cancel");
        JPanel btPanel = new JPanel();
        // action listener for the ok and cancel buttons
        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Object source = ae.getSource();
                if (source == okButton) {
                    vals[0] = serverNameTF.getText();
                    vals[1] = userNameTF.getText();
                    // getPassword returns a copy; it is turned into a String only when non-empty,
                    // and its characters are then overwritten with zeros.
                    char[] pw = passwordTF.getPassword();
                    if (pw != null && pw.length > 0)
                        vals[2] = new String(pw);
                    for (int i = 0; i < pw.length; ++i) pw[i] = 0;
                    // Any empty field keeps the dialog open with a warning, so Login returns only
                    // after all three values are filled in.
                    if( vals[0] == null || vals[0].length() == 0 || 
                    vals[1] == null || vals[1].length() == 0 ||
                    vals[2] == null || vals[2].length() == 0 ){
                        JOptionPane.showMessageDialog( login, 
                            "All entries are required.",
                            "Required Field Error",
                            JOptionPane.WARNING_MESSAGE
                        );
                    }
                    else {
                        login.dispose();
                    }
                }
                else if (source == cancelButton) {
                    login.dispose();
                }
            }
        };
        okButton.addActionListener(buttonListener);
        btPanel.add(okButton);
        cancelButton.addActionListener(buttonListener);
        btPanel.add(cancelButton);
        login.getContentPane().add(fieldsPanel, BorderLayout.CENTER);
        login.getContentPane().add(btPanel, BorderLayout.SOUTH);
        // pack must come before getSize so the centering below uses the real size.
        login.pack();

        Dimension size = login.getSize();
        Dimension ssize = login.getToolkit().getScreenSize();
        // Centers the dialog; for example, a 1024x768 screen and a 300x150 dialog give location
        // (362, 309).
        login.setLocation((ssize.width-size.width)/2, 
        (ssize.height-size.height)/2);

        // show the dialog
        login.setResizable( false );
        login.show();
        // The call from the EJB waits here while the dialog is showing, then
        // returns the data collected in vals[].
        while(login.isShowing()){
            try{
                Thread.sleep( 200 );
            }catch(Exception e){}
        }
        return vals;
    }


    static String usage =
        "Usage: $JAVA_HOME/bin/java QueryTester hostname:port\n" +
        "\n" +
        "where:\n" +
        "  hostname = the host running the EJB container (jboss)\n" +
        "  port = RMI port that the EJB container is running on\n" +
        "\n" +
        "example:  /usr/bin/java QueryTester ejbhost.example:1099";


    /**
     * Main function.
     */
    public static void main(String[] args) {
        // Without the host:port argument, the usage text is printed and the program exits with
        // status 0.
        if( args.length < 1 ){
            System.out.println( "Argument is required:\n\n" );
            System.out.println( usage );
            System.exit(0);
        }
        new QueryTester( args[0] );
    }
}
