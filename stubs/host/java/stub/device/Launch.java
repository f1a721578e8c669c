/*
 * Stand-in for the phone's launcher: starts the backend stand-in, then the app's MAIN/LAUNCHER
 * activity under Robolectric (LaunchScreen), prints the visible texts and saves a PNG.
 * Run: mvn -q test-compile exec:exec [-Dscreenshot=FILE.png|none] [-Duser=ID]
 */
package stub.device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stub.server.BackendServer;

public class Launch {
    public static void main(String[] args) {
        String shot = System.getProperty("screenshot", "target/screen.png");
        System.setProperty("screenshot", shot);
        // NATIVE graphics draws real pixels (with the fonts of nativeruntime-dist-compat, CJK included)
        System.setProperty("robolectric.graphicsMode", shot.equals("none") ? "LEGACY" : "NATIVE");
        BackendServer.start();
        Result r = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
