/*
 * Drives a Camel transport from a plug-in end to end and then shows its configuration panes. main
 * takes the transport template and GUI factory from the plug-in's extensions and creates a
 * transport whose producer and consumer use the same seda queue, so each published message can be
 * received back. It sends text and bytes that way, then builds panes from the same config and
 * transport. message() and receiveConfig() both use the "msgType" key, which is what ties a sent
 * message type to the one a receive asks for. show() and titled() lay the panes out, display them
 * and optionally paint them to a file.
 */
package com.hcl.products.suite.examples.camel;

import com.hcl.products.test.it.camel.CamelConstants;
import com.hcl.products.test.it.camel.CamelPlugin;
import com.hcl.products.test.it.camel.CamelTransportMessageFormatter;
import com.hcl.products.test.it.camel.CamelTransportTemplate;
import com.hcl.products.test.it.camel.gui.CamelConsumerConfigPane;
import com.hcl.products.test.it.camel.gui.CamelProducerConfigPane;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The desktop tester's part for the Camel transport (014): takes the plug-in's extensions, creates a
 * transport on a Camel seda: queue (Camel is on the class path, so no OSGi Activator has to start
 * its bundles), tests it, publishes a text and a byte-array message and receives each back, is
 * refused a message without headers, then shows the transport, producer and consumer panes in a
 * window for a few seconds. An argument names a PNG file to which the window is also painted.
 */
public class CamelExample {

    public static void main(String[] args) throws Exception {
        CamelPlugin plugin = new CamelPlugin();
        TransportTemplate template = null;
        A3GUIFactory guiFactory = null;
        // If the plug-in yields more than one template or factory, the last one wins. Both are
        // needed later and stay null when none is found.
        for (A3Extension extension : plugin.getExtensions()) {
            Object instance = plugin.getInstance(extension.getID());
            System.out.println("extension " + extension.getID() + ": " + instance);
            if (instance instanceof TransportTemplate) {
                template = (TransportTemplate) instance;
            } else if (instance instanceof A3GUIFactory) {
                guiFactory = (A3GUIFactory) instance;
            }
        }

        Config config = new SimpleXMLConfig();
        // Producer and consumer use the same URI, so receive reads back what publish just wrote.
        config.set(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_URI, "seda:orders");
        config.set(CamelTransportTemplate.CAMEL_TRANSPORT_CONSUMER_URI, "seda:orders");
        Transport transport = template.create(config);
        System.out.println("transport: " + transport.getDescription());
        StringBuilder result = new StringBuilder();
        // testTransport writes its details into result, which is printed next to the returned
        // status.
        System.out.println("testTransport: " + transport.testTransport(result) + " (" + result + ")");
        System.out.println("available: " + transport.isAvailable());

        MessageFormatter formatter = CamelTransportMessageFormatter.INSTANCE;
        DefaultMessage textBody = new DefaultMessage();
        textBody.add("text", "order 42: two camels");
        A3Message text = message(CamelConstants.TEXT_MSG_TYPE, textBody, "orderId", "42");
        transport.publish(null, text, formatter, null);
        A3Message received = transport.receive(null, receiveConfig(CamelConstants.TEXT_MSG_TYPE), formatter, new Wait(5000));
        System.out.println("text received: " + received.getBody().getChildString("text") + ", header " + received.getHeader());

        // The bytes 0xCA and 0xFE are above 127, so they need the cast to fit Java's signed byte.
        byte[] bytes = { (byte) 0xCA, (byte) 0xFE, 'O', 'K' };
        A3Message binary = message(CamelConstants.BYTE_ARRAY_MSG_TYPE, CamelTransportMessageFormatter.createMessageFromBytes(bytes),
                "kind", "binary");
        transport.publish(null, binary, formatter, null);
        received = transport.receive(null, receiveConfig(CamelConstants.BYTE_ARRAY_MSG_TYPE), formatter, new Wait(5000));
        // For a byte-array message, the body's "value" child holds the raw byte[], hence the cast.
        System.out.println("bytes received: " + Arrays.toString((byte[]) received.getBody().getChildValue("value"))
                + ", header " + received.getHeader());

        try {
            // This message has no header pairs, so its Headers child is empty. A refusal arrives
            // as GHException; if the transport accepts it, nothing is printed.
            transport.publish(null, message(CamelConstants.TEXT_MSG_TYPE, textBody), formatter, null);
        } catch (GHException e) {
            System.out.println("publish without headers refused: " + e.getMessage());
        }
        // The transport is deleted before the panes are built, but the same object is still handed
        // to the producer and consumer panes below.
        transport.delete();

        TagSupport tags = new TagSupport();
        A3GUIPane transportPane = guiFactory.getTransportConfigPane(tags);
        // Restoring from the config used to create the transport makes the pane show the same seda
        // URIs.
        transportPane.restoreState(config);
        CamelProducerConfigPane producerPane = (CamelProducerConfigPane) guiFactory.getProducerPane(transport, tags);
        // The listener casts the event's new value to MessageType, so it relies on the pane only
        // firing events whose new value is a message type.
        producerPane.addPropertyChangeListener(e -> System.out.println("producer message type: " + ((MessageType) e.getNewValue()).getDisplayName()));
        producerPane.setMessage(binary.getHeader());
        CamelConsumerConfigPane consumerPane = (CamelConsumerConfigPane) guiFactory.getConsumerPane(transport, tags);
        consumerPane.restoreState(receiveConfig(CamelConstants.TEXT_MSG_TYPE));
        show(transportPane, producerPane, consumerPane, args.length > 0 ? new File(args[0]) : null);
    }

    /** A message with its type and the given header name/value pairs in its "Headers" child. */
    private static A3Message message(String msgType, Message body, String... headerPairs) {
        // headerPairs are read two at a time as name then value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        DefaultMessage header = new DefaultMessage();
        header.add("msgType", msgType);
        Message headers = header.addChildMessage(CamelConstants.CAMEL_HEADERS, null);
        for (int i = 0; i < headerPairs.length; i += 2) {
            headers.add(headerPairs[i], headerPairs[i + 1]);
        }
        A3Message message = new A3Message();
        message.setHeader(header);
        message.setBody(body);
        return message;
    }

    private static Config receiveConfig(String msgType) {
        Config config = new SimpleXMLConfig();
        // "msgType" is the same key that message() puts in the header, which is how a receive
        // selects the message type it wants.
        config.set("msgType", msgType);
        return config;
    }

    private static void show(A3GUIPane transportPane, CamelProducerConfigPane producerPane,
            CamelConsumerConfigPane consumerPane, File png) throws Exception {
        JFrame frame = new JFrame("Camel transport");
        // invokeAndWait builds and shows the window on the event thread and blocks main until that
        // is done.
        SwingUtilities.invokeAndWait(() -> {
            JPanel messaging = new JPanel(new GridLayout(2, 1));
            messaging.add(titled("Producer", producerPane.getMessageTypeComboBox("camel_formatter"), producerPane.getComponent()));
            messaging.add(titled("Consumer", consumerPane.getMessageTypeComboBox("camel_formatter"), consumerPane.getComponent()));
            JPanel content = new JPanel(new GridLayout(1, 2, 10, 0));
            content.add(titled("Transport", null, transportPane.getComponent()));
            content.add(messaging);
            frame.setContentPane(content);
            frame.setSize(1100, 620);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        });
        // The window stays up for three seconds before it is painted and disposed.
        Thread.sleep(3000);
        SwingUtilities.invokeAndWait(() -> {
            if (png != null) {
                // The image matches the frame's size, and TYPE_INT_RGB has no alpha, so the PNG is
                // opaque.
                BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                frame.paint(image.getGraphics());
                try {
                    ImageIO.write(image, "png", png);
                } catch (java.io.IOException e) {
                    // The lambda cannot throw the checked IOException, so it is wrapped.
                    // invokeAndWait then reports it as an InvocationTargetException, which main
                    // lets propagate.
                    throw new java.io.UncheckedIOException(e);
                }
                System.out.println("window painted to " + png);
            }
            frame.dispose();
        });
    }

    /**
     * top is optional and sits above component with a 5 px gap, all inside a titled border.
     */
    private static JPanel titled(String title, JComponent top, JComponent component) {
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        if (top != null) {
            panel.add(top, BorderLayout.NORTH);
        }
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }
}
