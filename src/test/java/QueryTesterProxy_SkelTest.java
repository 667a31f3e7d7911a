/*
 * Checks that QueryTesterProxy_Skel.dispatch refuses calls it cannot map to a method, for each way
 * a call can be wrong, before it uses the null call and object it is given.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.rmi.UnmarshalException;
import java.rmi.server.SkeletonMismatchException;

import org.junit.Test;

public class QueryTesterProxy_SkelTest {

    @Test
    public void dispatchRefusesCallsItDoesNotKnow() {
        QueryTesterProxy_Skel skel = new QueryTesterProxy_Skel();
        // An operation number of -1 asks for dispatch by method hash, and hash 1 matches no
        // method.
        UnmarshalException wrongHash = assertThrows(UnmarshalException.class,
            () -> skel.dispatch(null, null, -1, 1L));
        assertEquals("invalid method hash", wrongHash.getMessage());
        assertThrows(SkeletonMismatchException.class, () -> skel.dispatch(null, null, 0, 1L));
        // With this hash the test expects the hash check to pass and only operation number 1 to be
        // refused.
        UnmarshalException wrongOperation = assertThrows(UnmarshalException.class,
            () -> skel.dispatch(null, null, 1, 3995336128113096298L));
        assertEquals("invalid method number", wrongOperation.getMessage());
    }
}
