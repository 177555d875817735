/*
 * Renames provider authorities in a binary manifest from a fixed prefix to a caller-chosen one.
 * The old list and the list built by setNewAuthValue both hold 52 entries in the same order, two
 * named providers then stubs 0 to 49, so position i of one pairs with position i of the other.
 * commit resolves all strings to string-block indices, repoints matching authorities attributes,
 * then writes the new texts.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

import java.util.ArrayList;
import java.util.List;

public class ProviderEditor3 {
    private final String PROVIDER = "provider";
    private final String AUTHORITIES = "authorities";

    private static List<String> mAuthOldValueList = new ArrayList<String>();
    private List<String> mAuthNewValueList;
    private String mAuthNewValue;
    private List<Integer> auth_value_old_list;
    private List<Integer> auth_value_new_list;
    private int provider;
    private int attr_auth;

    private AXMLDoc doc;

    static {
        mAuthOldValueList.add("com.huihu.multplugin00.virtual.service.BinderProvider");
        mAuthOldValueList.add("com.huihu.multplugin00.fileProvider");
        for (int i = 0; i < 50; i++) {
            mAuthOldValueList.add("com.huihu.multplugin00.virtual_stub_"+i);
        }
    }

    public ProviderEditor3(AXMLDoc doc) {
        this.doc = doc;
        mAuthNewValueList = new ArrayList<String>();
        auth_value_old_list = new ArrayList<Integer>();
        auth_value_new_list = new ArrayList<Integer>();
    }

    public void setNewAuthValue(String newAuthValue) {

        List<String> list = new ArrayList<String>();
        // Built in the old list's order; for prefix p, position 1 is p.fileProvider and position 5
        // is p.virtual_stub_3.
        list.add(newAuthValue + ".virtual.service.BinderProvider");
        list.add(newAuthValue + ".fileProvider");
        for (int i = 0; i < 50; i++) {
            list.add(newAuthValue + ".virtual_stub_" + i);
        }
        // Replaces the previous list, so the latest call before commit alone decides the new
        // names.
        mAuthNewValueList.clear();
        mAuthNewValueList.addAll(list);
    }

    private void registStringBlock(StringBlock encodeSB) {
        provider = encodeSB.putString(PROVIDER);
        attr_auth = encodeSB.putString(AUTHORITIES);

        // Refilled on every commit so both index lists line up with the current string lists.
        auth_value_old_list.clear();
        auth_value_new_list.clear();
        for (String oldvalue : mAuthOldValueList) {
            auth_value_old_list.add(encodeSB.putString(oldvalue));
        }

        for (String newvalue : mAuthNewValueList) {
            auth_value_new_list.add(encodeSB.putString(newvalue));
        }

    }

    private void editNode(AXMLDoc doc) {
        BXMLNode appNode = doc.getApplicationNode();
        List<BXMLNode> applicationList = appNode.getChildren();
        for (BXMLNode child : applicationList) {
            BTagNode tagNode = (BTagNode) child;
            if (provider == tagNode.getName()) {
                // Old position i maps to new position i. If setNewAuthValue was never called the
                // new list is empty, and any matching provider makes get(i) throw
                // IndexOutOfBoundsException.
                for (int i = 0; i < auth_value_old_list.size(); ++i) {
                    int t = tagNode.getAttrStringForKey(attr_auth);
                    if (t == auth_value_old_list.get(i)) {
                        tagNode.setAttrStringForKey(attr_auth, auth_value_new_list.get(i));
                    }
                }
            }
        }
    }

    //替换string pool中对应的字符串
    private void replaceValue(StringBlock encodeSB) {
        // Writes each new authority text at the index registered for it.
        for (int i = 0; i < auth_value_new_list.size(); ++i) {
            encodeSB.setString(auth_value_new_list.get(i), mAuthNewValueList.get(i));
        }
    }

    public void commit() {
        StringBlock sb = doc.getStringBlock();
        registStringBlock(sb);
        editNode(doc);
        replaceValue(doc.getStringBlock());
    }

}
