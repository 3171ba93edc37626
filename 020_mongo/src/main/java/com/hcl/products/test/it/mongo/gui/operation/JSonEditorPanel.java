/*
 * Row with a label, a scrolling tag-aware text pane and a "..." button that opens JSonEditorDialog
 * on the pane's current text, titled with the field name. If the dialog returns text, that text
 * replaces the pane's contents; if it returns null, the pane is left as it was. Owners read and
 * write the text through getText/setText and watch edits through addDocumentListener.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.TagAwareTextPane;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

public class JSonEditorPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    
    private final TagAwareTextPane queryTF;
    private final JLabel queryLab;
    private final JButton browseB;
    
    private final String fieldName;
    private final TagSupport ts;
    
    public JSonEditorPanel(TagSupport ts, String fieldName) {
        this.ts = ts;
        this.fieldName = fieldName;
        queryLab = new JLabel(fieldName);
        queryTF = new TagAwareTextPane(ts.getTagDataStore());
        browseB = new JButton("..."); //$NON-NLS-1$
        browseB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editValue();
            }
        });
        
        JScrollPane scrollPane = new JScrollPane(queryTF);
        // Pinning the scroll pane's preferred size to the still-empty pane's size keeps long JSON
        // scrolling inside it instead of widening the row.
        scrollPane.setPreferredSize(queryTF.getPreferredSize());
        
        double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 1, TableLayout.PREFERRED},
                           {TableLayout.PREFERRED}};
        setLayout(new TableLayout(size));
        
        add(queryLab, "0,0");
        add(scrollPane, "2,0");
        add(browseB, "4,0");
    }

    public String getText() {
        return queryTF.getText();
    }

    public void setText(String text) {
        queryTF.setText(text);
        // Moves the caret to the start so the beginning of long text is what shows.
        queryTF.setCaretPosition(0);
    }
    
    private void editValue() {
        String value = JSonEditorDialog.editJSonString(SwingUtilities.getWindowAncestor(this), ts.getTagDataStore(),
                fieldName, queryTF.getText());
        if (value != null) {
            queryTF.setText(value);
            queryTF.setCaretPosition(0);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // super is called so the panel's own enabled flag matches the state of its children.
        super.setEnabled(enabled);
        queryLab.setEnabled(enabled);
        queryTF.setEnabled(enabled);
        browseB.setEnabled(enabled);
    }
    
    public void addDocumentListener(DocumentListener documentListener) {
        queryTF.getDocument().addDocumentListener(documentListener);
    }
}
