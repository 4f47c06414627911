/*
 * Stand-in for the SMS network, a billing service that is not rebuilt here. MicroEmulator's
 * Connector loads it for "sms://" addresses. It answers unpaid: send fails with an IOException,
 * unless a test's own call to allow lets it send; then it keeps each message it sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    public static final List<Text> sent = new ArrayList<Text>();
    public static int refused;
    private static int allowed;

    /** Lets the next given number of messages through; only tests call it. */
    public static void allow(int messages) {
        allowed = messages;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (allowed <= 0) {
            refused++;
            throw new IOException("unpaid");
        }
        allowed--;
        sent.add((Text) message);
    }

    public void close() {
    }

    public static final class Text implements TextMessage {
        public String address;
        public String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
