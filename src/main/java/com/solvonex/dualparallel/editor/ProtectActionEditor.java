/*
 * Registers receiver, intent-filter and action strings plus a new action value in a binary
 * manifest's string block. commit runs registration, editNode and replaceValue in that order, but
 * only registration changes anything: it stores the indices in fields and leaves the node tree as
 * it is.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.StringBlock;

public class ProtectActionEditor {
    private final String RECEIVER = "receiver";
    private final String NAME = "NAME";
    private final String INTENT_FILTER = "intent-filter";
    private final String ACTION = "action";

    private String newActionValue;
    private int new_action_value = -1;
    private int receiver;
    private int name;
    private int intent_filter;
    private int action;

    private AXMLDoc doc;

    public ProtectActionEditor(AXMLDoc doc) {
        this.doc = doc;
    }

    public void setNewAuthValue(String newActionValue) {
        this.newActionValue = newActionValue;
    }

    private void registStringBlock(StringBlock encodeSB) {
        receiver = encodeSB.putString(RECEIVER);
        name = encodeSB.putString(NAME);
        intent_filter = encodeSB.putString(INTENT_FILTER);
        action = encodeSB.putString(ACTION);

        // The value is added once; commit passes whatever setNewAuthValue stored, which is null if
        // it was never called.
        if (new_action_value == -1) {
            new_action_value = encodeSB.addString(newActionValue);
        }
    }

    private void editNode(AXMLDoc doc) {

    }

    private void replaceValue(StringBlock encodeSB) {
    }

    public void commit() {
        StringBlock sb = doc.getStringBlock();
        registStringBlock(sb);
        editNode(doc);
        replaceValue(doc.getStringBlock());
    }
}
