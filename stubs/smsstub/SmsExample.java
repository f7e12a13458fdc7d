package smsstub;

import unnamed.SmsSender;

/**
 * Sends a text with SmsSender through the SMS stand-in ({@link SmsNetwork}) and prints the
 * status and what the stand-in recorded. Run: java -cp &lt;classes&gt;:&lt;emulator jars&gt; smsstub.SmsExample
 */
public final class SmsExample {

    public static void main(String[] args) throws InterruptedException {
        SmsNetwork.register();
        String number = args.length > 0 ? args[0] : "5550100";
        String text = args.length > 1 ? args[1] : "Hello from SmsSender";
        SmsSender sender = new SmsSender(number, text);
        Thread worker = new Thread(sender);
        worker.start();
        worker.join();
        System.out.println("status " + sender.status);
        for (int i = 0; i < SmsNetwork.sent.size(); i++) {
            System.out.println("recorded " + SmsNetwork.sent.elementAt(i));
        }
    }
}
