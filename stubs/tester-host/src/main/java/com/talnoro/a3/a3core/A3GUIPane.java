// Stand-in for com.talnoro.a3.a3core.A3GUIPane of the desktop tester's API (a host program, not
// served): an editor pane. The pane gives the host its Swing component (panes declare a private
// layout(), so the base can't itself be a Swing container); it saves to and restores from a
// Config, fills and reads a message template, and tells the host of a message type selection.
// Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

public abstract class A3GUIPane implements MapChangeListener {

    /** The property under which a message type selection is told. */
    public static final String MESSAGE_TYPE = "messageType";

    /** The property under which an edit of the pane's contents is told. */
    public static final String CONTENTS = "contents";

    protected final TagSupport m_tagSupport;

    private final PropertyChangeSupport m_changes = new PropertyChangeSupport(this);

    public A3GUIPane(TagSupport tagSupport) {
        m_tagSupport = tagSupport;
    }

    public TagSupport getTagSupport() {
        return m_tagSupport;
    }

    /** What the host places in its editor. */
    public final JComponent getComponent() {
        return getEditorComponent();
    }

    protected abstract JComponent getEditorComponent();

    public abstract void setEnabled(boolean enabled);

    public abstract void setListeners(ListenerFactory listenerFactory);

    /** A pane without saved settings saves nothing. */
    public void saveState(Config config) {
    }

    public void restoreState(Config config) {
    }

    /** A pane that edits no message template leaves it as it is. */
    public void setMessage(Message template) {
    }

    public void getMessage(Message template) {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        m_changes.addPropertyChangeListener(listener);
    }

    /** Tells the listeners of every selection, a repeated one too. */
    protected void fireMessageTypeSelected(MessageType type) {
        m_changes.firePropertyChange(MESSAGE_TYPE, null, type);
    }

    /** Tells the listeners that the pane's contents changed (the host marks the resource edited). */
    protected void fireContentsChanged() {
        m_changes.firePropertyChange(CONTENTS, null, this);
    }
}
