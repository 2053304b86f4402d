package standin;

import java.security.Permission;

/** Test helper: runs an action and tells what System.exit it called ("exit N"), or "no exit". */
public final class ProcessExit {

    public interface Action {
        void run() throws Exception;
    }

    private ProcessExit() {
    }

    /** The security manager stays until the test's own clean-up removes it. */
    public static String during(Action action) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // during() returns this message, e.g. "exit 1".
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return "no exit";
        } catch (SecurityException exit) {
            return exit.getMessage();
        }
    }
}
