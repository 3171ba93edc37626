/*
 * Drives the MongoDB transport against an in-memory server on a port the system picks. main takes
 * the transport template and the GUI factory from the plug-in's extensions. It runs the typed
 * settings through the transport pane and builds the transport from what the pane saves. It then
 * runs a fixed sequence of operations on collection "fruit" through publish and receive, deletes
 * the transport and shuts the server down. Only after that does show() build producer and consumer
 * panes from the deleted transport and open a JSON editor dialog, painting both to PNG files when
 * a path is given.
 */
package com.hcl.products.suite.examples.mongo;

import com.hcl.products.test.it.mongo.MongoPlugin;
import com.hcl.products.test.it.mongo.gui.operation.JSonEditorDialog;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.throwable.GHException;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The desktop tester's part for the MongoDB transport (020): starts an in-memory MongoDB server
 * (mongo-java-server) on 127.0.0.1, takes the plug-in's extensions, configures a transport through
 * its config pane, tests it, inserts three documents, updates one, finds by id and by query,
 * counts, removes, runs a command, and finds in a collection that does not exist. Then it shows the
 * transport pane and the messaging panes (one per operation editor) and the JSON editor dialog for
 * a few seconds; an argument names a PNG file the window is painted to (the dialog goes to a
 * second file, "-json" added to the name).
 */
public class MongoExample {

    public static void main(String[] args) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Binding to port 0 lets the system pick a free port, which the next line reads back.
        server.bind("127.0.0.1", 0);
        int port = server.getLocalAddress().getPort();
        System.out.println("MongoDB (in memory) on 127.0.0.1:" + port);

        MongoPlugin plugin = new MongoPlugin();
        TransportTemplate template = null;
        A3GUIFactory guiFactory = null;
        for (A3Extension extension : plugin.getExtensions()) {
            Object instance = plugin.getInstance(extension.getID());
            System.out.println("extension " + extension.getID() + ": " + instance);
            if (instance instanceof TransportTemplate) {
                template = (TransportTemplate) instance;
            } else if (instance instanceof A3GUIFactory) {
                guiFactory = (A3GUIFactory) instance;
            }
        }

        // configure: the host restores the transport pane from what the user typed and saves it
        TagSupport tags = new TagSupport();
        Config typed = new SimpleXMLConfig();
        typed.set("Host", "127.0.0.1");
        // Port is set as an int; the other settings are strings.
        typed.set("Port", port);
        typed.set("DB", "shop");
        typed.set("appName", "mongo-example");
        A3GUIPane transportPane = guiFactory.getTransportConfigPane(tags);
        // Restoring and then saving into a fresh config means the transport receives only what the
        // pane writes back, not the typed config itself.
        transportPane.restoreState(typed);
        Config config = new SimpleXMLConfig();
        transportPane.saveState(config);
        System.out.println("settings: " + config.getParameters());

        Transport transport = template.create(config);
        System.out.println("transport: " + transport.getDescription());
        StringBuilder result = new StringBuilder();
        System.out.println("testTransport: " + transport.testTransport(result) + " (" + result + ")");
        System.out.println("available: " + transport.isAvailable());

        publish(transport, "insert", null, "{_id: 1, name: 'apple', qty: 5}");
        publish(transport, "insert", null, "{_id: 2, name: 'pear', qty: 3}");
        // After the three inserts, fruit holds _id 1, 2 and 3 with qty 5, 3 and 7.
        publish(transport, "insert", null, "{_id: 3, name: 'fig', qty: 7}");
        // The update sets qty 9 on _id 2, so both pear (9) and fig (7) match the later query qty >
        // 6.
        publish(transport, "update", "{_id: 2}", "{$set: {qty: 9}}");
        receive(transport, "findById", "fruit", "2");
        receive(transport, "findOneByQuery", "fruit", "{qty: {$gt: 6}}");
        // Counts 3 documents here; after the remove of apple, the second count gives 2.
        receive(transport, "count", "fruit", null);
        publish(transport, "remove", null, "{name: 'apple'}");
        receive(transport, "count", "fruit", null);
        // A command has no collection, so receive leaves collection null and the count target sits
        // inside the command document.
        receive(transport, "command", null, "{count: 'fruit'}");
        // "vegetables" was never written to, so this find runs against a collection that does not
        // exist.
        receive(transport, "findOneByQuery", "vegetables", "{name: 'leek'}");
        transport.delete();
        server.shutdownNow();

        show(transportPane, guiFactory, transport, tags, args.length > 0 ? new File(args[0]) : null);
    }

    private static void publish(Transport transport, String operation, String query, String document) throws GHException {
        DefaultMessage header = new DefaultMessage();
        header.add("operation", operation);
        header.add("collection", "fruit");
        if (query != null) {
            header.add("query", query);
        }
        // The document text becomes the message body; formatter and the last argument are passed
        // as null.
        transport.publish(null, new A3Message(header, TextMessageFormatter.createMessageFromText(document)), null, null);
        System.out.println(operation + " " + (query == null ? "" : query + " ") + document + " -> " + header);
    }

    private static void receive(Transport transport, String operation, String collection, String query) throws GHException {
        Config config = new SimpleXMLConfig();
        config.set("operation", operation);
        config.set("collection", collection);
        // A null collection or query is set as given, for the command and count calls.
        config.set("query", query);
        // No formatter and no wait are given, and the result's body is read through its "text"
        // child.
        A3Message received = transport.receive(null, config, null, null);
        System.out.println(operation + (collection == null ? "" : " in " + collection) + (query == null ? "" : " " + query)
                + " -> \"" + received.getBody().getChildString("text") + "\"");
    }

    private static void show(A3GUIPane transportPane, A3GUIFactory guiFactory, Transport transport, TagSupport tags,
            File png) throws Exception {
        // The FRUIT_ID tag gives the update pane's query placeholder %%FRUIT_ID%% a value, 2, the
        // id updated above.
        tags.getTagDataStore().setValue("FRUIT_ID", "2");
        JFrame frame = new JFrame("MongoDB transport");
        // A one-element array lets the event-thread lambda store the dialog for the second
        // invokeAndWait to paint and dispose.
        JSonEditorDialog[] dialog = new JSonEditorDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            JPanel messaging = new JPanel(new GridLayout(4, 1, 0, 5));
            messaging.add(titled("Producer: update", guiFactory.getProducerPane(transport, tags), "update", "{_id: %%FRUIT_ID%%}"));
            messaging.add(titled("Producer: remove", guiFactory.getProducerPane(transport, tags), "remove", null));
            messaging.add(titled("Consumer: findOneByQuery", guiFactory.getConsumerPane(transport, tags), "findOneByQuery", "{qty: {$gt: 6}}"));
            messaging.add(titled("Consumer: findAll", guiFactory.getConsumerPane(transport, tags), "findAll", null));
            JPanel content = new JPanel(new BorderLayout(10, 0));
            JPanel transportPanel = titled("Transport", transportPane, null, null);
            // In BorderLayout.WEST only the preferred width, 520, counts; the height stretches to
            // the frame.
            transportPanel.setPreferredSize(new Dimension(520, 0));
            content.add(transportPanel, BorderLayout.WEST);
            content.add(messaging, BorderLayout.CENTER);
            frame.setContentPane(content);
            frame.setSize(1400, 720);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
            dialog[0] = new JSonEditorDialog(frame, tags.getTagDataStore(), "Query", "{\n  \"qty\": { \"$gt\": 6 }\n}");
            // A modal dialog would block inside setVisible on the event thread, so invokeAndWait
            // would not return until it was closed.
            dialog[0].setModal(false);
            dialog[0].setLocation(frame.getX() + 300, frame.getY() + 200);
            dialog[0].setVisible(true);
        });
        Thread.sleep(3000);
        SwingUtilities.invokeAndWait(() -> {
            if (png != null) {
                paint(frame, png);
                // The regex adds "-json" before a trailing ".png" or at the end: "shot.png" and
                // "shot" both become "shot-json.png".
                paint(dialog[0], new File(png.getPath().replaceFirst("(\\.png)?$", "-json.png")));
            }
            dialog[0].dispose();
            frame.dispose();
        });
    }

    /** The pane in a titled panel; a messaging pane first shows the operation on "fruit" with its query (findAll a limit of 10). */
    private static JPanel titled(String title, A3GUIPane pane, String operation, String query) {
        // With no operation, as for the transport pane, the pane keeps whatever state it already
        // has.
        if (operation != null) {
            Config state = new SimpleXMLConfig();
            state.set("operation", operation);
            state.set("collection", "fruit");
            state.set("query", query);
            // docLimit and multiUpdate are set for every messaging pane; each operation's editor
            // picks up what it shows.
            state.set("docLimit", "10");
            state.set("multiUpdate", true);
            pane.restoreState(state);
        }
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.add(pane.getComponent());
        return panel;
    }

    private static void paint(Component component, File file) {
        // The component must already be laid out: a zero width or height makes the BufferedImage
        // constructor throw IllegalArgumentException.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("painted to " + file);
    }
}
