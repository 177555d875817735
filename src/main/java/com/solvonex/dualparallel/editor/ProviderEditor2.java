/*
 * Renames provider authorities in a binary manifest, mapping 51 fixed old authority strings to
 * caller-supplied new ones by position. commit resolves every string to a string-block index,
 * repoints each matching provider's authorities attribute to the new index at the same position,
 * then writes the new texts into their slots.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

import java.util.ArrayList;
import java.util.List;

public class ProviderEditor2 {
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
        mAuthOldValueList.add("virtual.service.BinderProvider00_1");
        // Position 0 holds the single fixed entry and positions 1 to 50 hold suffixes 0 to 49, so
        // suffix 7 sits at position 8; the new list passed in must follow the same order.
        for (int i = 0; i < 50; i++) {
            mAuthOldValueList.add("com.morgoo.droidplugin_stub00_" + i);
        }
    }

    public ProviderEditor2(AXMLDoc doc) {
        this.doc = doc;
        mAuthNewValueList = new ArrayList<String>();
        auth_value_old_list = new ArrayList<Integer>();
        auth_value_new_list = new ArrayList<Integer>();
    }

    public void setNewAuthValue(List<String> newAuthValue) {
        mAuthNewValueList.clear();
        mAuthNewValueList.addAll(newAuthValue);
    }

    private void registStringBlock(StringBlock encodeSB) {
        provider = encodeSB.putString(PROVIDER);
        attr_auth = encodeSB.putString(AUTHORITIES);

        // Both index lists are refilled on each commit so their order always tracks the current
        // string lists.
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
                // A provider whose authority matches old position i gets new index i; if the new
                // list has fewer than i+1 entries, get(i) throws IndexOutOfBoundsException.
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
        // Each new text is written back at the index putString gave for it.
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
