// Stand-in for com.talnoro.a3.messagetype.MessageTypeModel of the desktop tester's API (a host
// program, not served): the choice of message types behind a combo. Written from its callers
// (014_camel).
package com.talnoro.a3.messagetype;

import javax.swing.ComboBoxModel;

public interface MessageTypeModel extends ComboBoxModel<Object> {

    MessageType getSelected();
}
