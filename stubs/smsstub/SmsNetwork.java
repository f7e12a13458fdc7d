package smsstub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Stand-in for the SMS network connection: there is no SMS network here, and the sms:// handler of
 * microemu-jsr-120 returns no connection. Registered with MicroEmulator's connector for the scheme
 * "sms" (by {@link #register()}, or by the launcher's --impl smsstub.SmsNetwork), it opens
 * {@link SmsConnection}s whose send records each text message in {@link #sent}.
 */
public final class SmsNetwork implements ConnectorDelegate, ImplementationInitialization {

    /** Every message sent so far, oldest first: TextMessage copies holding the address and the text. */
    public static final Vector sent = new Vector();

    /** Makes Connector.open("sms://...") open a stand-in connection. */
    public static void register() {
        ImplFactory.registerGCF("sms", new SmsNetwork());
    }

    public void registerImplementation(Map parameters) {
        register();
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name) throws IOException {
        return new SmsConnection(name);
    }

    public Connection open(String name, int mode) throws IOException {
        return open(name);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return open(name);
    }

    /** A message connection has no streams: the stream calls are refused as Connector refuses them. */
    public DataInputStream openDataInputStream(String name) {
        throw new IllegalArgumentException("not a stream connection: " + name);
    }

    public DataOutputStream openDataOutputStream(String name) {
        throw new IllegalArgumentException("not a stream connection: " + name);
    }

    public InputStream openInputStream(String name) {
        return openDataInputStream(name);
    }

    public OutputStream openOutputStream(String name) {
        return openDataOutputStream(name);
    }
}
