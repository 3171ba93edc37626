/*
 * Dialog that edits a JSON string in an RSyntaxTextArea with JSON highlighting and code folding,
 * and adds a tag submenu to the text area's right-click menu. Picking a tag inserts its reference
 * at the caret, replacing any selection. editJSonString builds and shows the dialog, then returns
 * the edited text, or null if the dialog reports it was cancelled.
 */
package com.hcl.products.test.it.mongo.gui.operation;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.tags.gui.components.TagMenuListener;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

public class JSonEditorDialog extends GHGenericDialog {
    private static final long serialVersionUID = 1L;
    
    private final RSyntaxTextArea textArea;
    
    public JSonEditorDialog(Component parent, TagDataStore ts, String title, String text) {
        super(parent, title, 0, true);
        setSize(640, 480);
        
        JPanel cp = new JPanel(new BorderLayout());
        
        textArea = new RSyntaxTextArea(20, 60);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setCodeFoldingEnabled(true);
        textArea.setText(text);
        extendPopup(ts);

        RTextScrollPane sp = new RTextScrollPane(textArea);
        cp.add(sp);

        // This is a static switch, so it turns templates on for every RSyntaxTextArea in the
        // application, not only this one.
        RSyntaxTextArea.setTemplatesEnabled(true);

        setContentPane(cp);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }
    
    private void extendPopup(TagDataStore ts) {
        // The text area's existing popup is reused, and the separator divides its built-in editing
        // items from the tag menu added below.
        JPopupMenu popup = textArea.getPopupMenu();
        popup.addSeparator();
        
        TagMenu menu = new TagMenu(ts);
        menu.addTagMenuListener( new TagMenuListener() {
            @Override
            public void tagSelected( String tagName)
            {
                insertTag (tagName);
            }
            
            @Override
            public void dynamicTagSelected( String tagName, String startReferenceCharacters, String endReferenceCharacters ) {
                insertText (startReferenceCharacters + tagName + endReferenceCharacters);
            }
        });
        popup.add(menu);
    }
      
    public void insertTag( String tagName) {
        // A tag named host, for example, is inserted as %%host%%.
        insertText ("%%" + tagName + "%%");     //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void insertText( String text) {
        try {
            // The selection is removed first so the new text replaces it rather than landing
            // beside it; a BadLocationException ends the edit with nothing reported to the caller.
            removeSelection();
            textArea.getDocument().insertString(textArea.getCaretPosition(), text, null);
        }
        catch( BadLocationException ble) {
        }
    }
    
    public void removeSelection() throws BadLocationException {
        final int selectionStart = textArea.getSelectionStart();
        final int selectionEnd = textArea.getSelectionEnd();

        if (selectionStart != selectionEnd) {
            // Removes end minus start characters: a selection from 4 to 9 removes 5, and an empty
            // selection (start equal to end) removes nothing.
            textArea.getDocument().remove(selectionStart, selectionEnd - selectionStart);
        }
    }

    public String getText() {
        return textArea.getText();
    }
    
    public static String editJSonString(Component parent, TagDataStore ts, String title, String text) {
        JSonEditorDialog dlg = new JSonEditorDialog(parent, ts, title, text);
        
        dlg.setVisible(true);
        
        // A null result tells the caller to keep its previous value.
        if (!dlg.wasCancelled()) {
            return dlg.getText();
        }
        return null;
    }
}
