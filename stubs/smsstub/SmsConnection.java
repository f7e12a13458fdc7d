package smsstub;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Stand-in for a client-mode SMS connection "sms://&lt;number&gt;[:port]" (see {@link SmsNetwork}):
 * it makes text messages addressed to its number and records each one it sends.
 */
public final class SmsConnection implements MessageConnection {

    private final String address;

    private boolean closed;

    /** @throws IllegalArgumentException if the address holds no phone number */
    SmsConnection(String address) {
        checkAddress(address);
        this.address = address;
    }

    /** An address is "sms://" followed by an optional '+', at least one digit and an optional ":port". */
    static void checkAddress(String address) {
        if (address == null || !address.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms address: " + address);
        }
        int end = address.indexOf(':', 6);
        String number = address.substring(address.startsWith("+", 6) ? 7 : 6, end < 0 ? address.length() : end);
        for (int i = 0; i < number.length(); i++) {
            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                number = "";
            }
        }
        if (number.length() == 0) {
            throw new IllegalArgumentException("no phone number in " + address);
        }
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /** Only text messages are carried by this stand-in. */
    public Message newMessage(String type, String to) {
        // Binary messages are refused here, unlike JSR 120, where BINARY_MESSAGE is also an
        // accepted type.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new SmsText(to, null, null);
    }

    public int numberOfSegments(Message msg) {
        String text = ((TextMessage) msg).getPayloadText();
        int n = text == null ? 0 : text.length();
        return n <= 160 ? 1 : (n + 152) / 153;
    }

    /** Records a copy of the message (its address and text) in {@link SmsNetwork#sent}. */
    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(msg instanceof TextMessage)) {
            throw new IllegalArgumentException("only text messages");
        }
        checkAddress(msg.getAddress());
        SmsNetwork.sent.addElement(new SmsText(msg.getAddress(), ((TextMessage) msg).getPayloadText(), new Date()));
    }

    /** A client connection receives nothing. */
    public Message receive() throws IOException {
        throw new IOException("client connection cannot receive");
    }

    public void setMessageListener(MessageListener l) throws IOException {
        throw new IOException("client connection cannot receive");
    }

    public void close() {
        closed = true;
    }
}
