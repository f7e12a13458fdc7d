package unnamed;

import static org.junit.Assert.assertEquals;

import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;

import smsstub.SmsNetwork;

/** SmsSender over the SMS stand-in of stubs/. */
public class SmsSenderTest {

    @Before
    public void network() {
        SmsNetwork.register();
        SmsNetwork.sent.removeAllElements();
    }

    private static int send(String phone, String text) throws InterruptedException {
        SmsSender sender = new SmsSender(phone, text);
        Thread worker = new Thread(sender);
        worker.start();
        // Without the join, status could be read before the sender has finished.
        worker.join();
        return sender.status;
    }

    @Test
    public void sendsTheTextToTheNumber() throws Exception {
        assertEquals(1, send("5550100", "level 3 cleared"));
        assertEquals(1, SmsNetwork.sent.size());
        TextMessage msg = (TextMessage) SmsNetwork.sent.elementAt(0);
        assertEquals("sms://5550100", msg.getAddress());
        assertEquals("level 3 cleared", msg.getPayloadText());
    }

    @Test
    public void emptyNumberIsABadAddress() throws Exception {
        assertEquals(2, send("", "level 3 cleared"));
        assertEquals(0, SmsNetwork.sent.size());
    }
}
