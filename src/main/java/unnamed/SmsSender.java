package unnamed;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

/**
 * Sends an SMS message on a background thread.
 *
 * Status codes (in {@link #status}):
 *   0 = in progress
 *   1 = success
 *   2 = invalid address or I/O error
 *   3 = security exception
 */
public final class SmsSender implements Runnable {

	/** Recipient phone number to include in the sms:// URI. */
	private String phoneNumber = "";

	/** Text body to send. */
	private String message = "";

	// ── State ─────────────────────────────────────────────────────────────────
	/** Result code. */
	public int status;

	/** Background thread running run(). */
	Thread worker;

	/** Open connection — closed inside run()'s finally block. */
	private MessageConnection connection;

	/**
	 * @param phone   phone number (without "sms://" prefix)
	 * @param message text to send
	 */
	public SmsSender(String phone, String message) {
		this.phoneNumber = phone;
		this.message     = message;
	}

	/**
	 * Runs on a background thread.
	 * Opens a WMA connection, sends the message, and updates {@link #status}.
	 */
	public final void run() {
		try {
			status     = 0;   // in progress
			connection = (MessageConnection) Connector.open("sms://" + phoneNumber);
			// A null connection leaves the status at 0, so callers cannot tell it apart from a
			// send still in progress.
			if (connection != null) {
				TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				sms.setPayloadText(message);
				connection.send(sms);
				status = 1;   // success
			}
		} catch (SecurityException e) {
			// Permission refusal gets its own code, kept separate from address and I/O failures.
			status = 3;
		} catch (IllegalArgumentException e) {
			status = 2;
		} catch (IOException e) {
			status = 2;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ignored) {
				}
			}
			// Clearing the worker after every outcome marks the sender as finished.
			connection = null;
			worker     = null;
		}
	}
}
