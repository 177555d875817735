/*
 * Renames the action and category of one activity's intent filter in a binary manifest to names
 * built from a given package prefix. commit registers the key and new value strings, repoints the
 * two name attributes at the new indices, then writes the text into those slots; editNode stops at
 * the first lookup that finds nothing.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

public class IntentFilterEditor {
    private final String ACTION = "name";
    private final String CATEGORY = "name";

    private int ACTION_NAME = -1;
    private int CATEGORY_NAME = -1;
    private int ACTION_LABEL = -1;
    private int CATEGORY_LABEL = -1;

    private String mPackageName;

    private AXMLDoc doc;

    public IntentFilterEditor(AXMLDoc doc) {
        this.doc = doc;
    }

    public void setNewAuthValue(String newAuthValue) {
        this.mPackageName = newAuthValue;
    }

    private void registStringBlock(StringBlock encodeSB) {
        // Both keys are the same string, so both fields hold the index putString gives for it.
        ACTION_LABEL = encodeSB.putString(ACTION);
        CATEGORY_LABEL = encodeSB.putString(CATEGORY);

        // There is no -1 guard here, so each commit calls addString again; for prefix p the stored
        // texts are p.action and p.category.
        ACTION_NAME = encodeSB.addString(mPackageName + ".action");
        CATEGORY_NAME = encodeSB.addString(mPackageName + ".category");
    }

    private void editNode(AXMLDoc doc) {
        BXMLNode appNode = doc.getApplicationNode();
        appNode.getChildren();
        BXMLNode activityNode = appNode.getChild(doc, "activity", ACTION, "com.huihui.newmultplugin.MainActivity2");
        if (activityNode == null)
            return;
        // The activity's first child is searched for both the action and the category, so a
        // missing action returns before the category is touched.
        BXMLNode node = activityNode.getChildren().get(0);
        node = node.getChild(doc, "action", ACTION, "com.huihu.multplugin00.action");
        if (node == null)
            return;
        BTagNode actionNode = (BTagNode) node;
        actionNode.setAttrStringForKey(ACTION_LABEL, ACTION_NAME);

        BXMLNode node2 = activityNode.getChildren().get(0);
        node2 = node2.getChild(doc, "category", CATEGORY, "com.huihu.multplugin00.category");
        if (node2 == null)
            return;
        BTagNode cateNode = (BTagNode) node2;
        cateNode.setAttrStringForKey(CATEGORY_LABEL, CATEGORY_NAME);
    }

    //替换string pool中对应的字符串
    private void replaceValue(StringBlock encodeSB) {
        encodeSB.setString(ACTION_NAME, mPackageName + ".action");
        encodeSB.setString(CATEGORY_NAME, mPackageName + ".category");
    }

    public void commit() {
        StringBlock sb = doc.getStringBlock();
        registStringBlock(sb);
        editNode(doc);
        replaceValue(doc.getStringBlock());
    }
}
