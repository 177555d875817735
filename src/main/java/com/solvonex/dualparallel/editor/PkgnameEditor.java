/*
 * Sets the package attribute on the root manifest tag of a binary manifest. commit registers the
 * key and value strings to get their indices, points the attribute at the value index, then writes
 * the current package name into that slot.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

public class PkgnameEditor {
    private final String NAME = "package";

    private String mPkgName = "com.ljq.test";
    private int pkgname_value = -1;
    private int attr_name;

    private AXMLDoc doc;

    public PkgnameEditor(AXMLDoc doc) {
        this.doc = doc;
    }

    public void setPkgname(String pkgName) {
        this.mPkgName = pkgName;
    }

    private void registStringBlock(StringBlock encodeSB) {
        attr_name = encodeSB.putString(NAME);
        // Only the first commit adds a slot; later commits reuse it and just rewrite its text.
        if (pkgname_value == -1)
            pkgname_value = encodeSB.addString(mPkgName);
    }

    private void editNode(AXMLDoc doc) {
        BTagNode mfTag = doc.getManifestNode();
        mfTag.setAttrStringForKey(attr_name, pkgname_value);
    }

    //替换string pool中对应的字符串
    private void replaceValue(StringBlock encodeSB) {
        encodeSB.setString(pkgname_value, mPkgName);
    }

    public void commit() {
        StringBlock sb = doc.getStringBlock();
        registStringBlock(sb);
        editNode(doc);
        replaceValue(doc.getStringBlock());
    }

}
