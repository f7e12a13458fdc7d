package smsstub;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/** A text message of the SMS stand-in (see {@link SmsNetwork}): an address and a text. */
public final class SmsText implements TextMessage {

    private String address;

    private String text;

    private final Date timestamp;

    /** @param timestamp null for a new message, the sending time for a recorded copy */
    SmsText(String address, String text, Date timestamp) {
        this.address = address;
        this.text = text;
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }

    public String toString() {
        return address + " \"" + text + "\"";
    }
}
