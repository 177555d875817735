/*
 * Sets the application tag's label in a binary manifest held by an AXMLDoc. commit must run its
 * steps in order: registration yields string-block indices, editNode points the label attribute at
 * the value index, and replaceValue writes the current name into that slot.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

public class AppNameEditor {
    private final String LABEL = "label";

    private String mAppName = "微信分身";
    private int label_value = -1;
    private int attr_label;

    private AXMLDoc doc;

    public AppNameEditor(AXMLDoc doc) {
        this.doc = doc;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    private void registStringBlock(StringBlock encodeSB) {
        attr_label = encodeSB.putString(LABEL);
        // -1 means no slot yet, so only the first commit adds one; later commits reuse that index
        // and replaceValue just overwrites its text with whatever setAppName last stored.
        if (label_value == -1)
            label_value = encodeSB.addString(mAppName);
    }

    private void editNode(AXMLDoc doc) {
        BXMLNode appNode = doc.getApplicationNode();

        BTagNode appTag = (BTagNode) appNode;
        appTag.setAttrStringForKey(attr_label, label_value);
    }

    //替换string pool中对应的字符串
    private void replaceValue(StringBlock encodeSB) {
        encodeSB.setString(label_value, mAppName);
    }

    public void commit() {
        StringBlock sb = doc.getStringBlock();
        registStringBlock(sb);
        editNode(doc);
        replaceValue(doc.getStringBlock());
    }

}
