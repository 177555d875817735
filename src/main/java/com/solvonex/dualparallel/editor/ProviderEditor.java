/*
 * Renames provider authorities under the application tag of a binary manifest, mapping a fixed
 * list of nine old authority strings to caller-supplied new ones by position. commit first
 * resolves every old and new string to a string-block index, then repoints each provider's
 * authorities attribute from an old index to the new index at the same position, then writes the
 * new texts into their slots.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

import java.util.ArrayList;
import java.util.List;

public class ProviderEditor {
    private final String PROVIDER = "provider";
    private final String AUTHORITIES = "authorities";

    /**
     * Shared by every instance; its order defines the positions the new list must follow.
     */
    private static List<String> mAuthOldValueList = new ArrayList<String>();
    private List<String> mAuthNewValueList;
    private String mAuthNewValue;
    /**
     * These index lists keep the same order as the old and new string lists they were resolved
     * from.
     */
    private List<Integer> auth_value_old_list;
    private List<Integer> auth_value_new_list;
    private int provider;
    private int attr_auth;

    private AXMLDoc doc;

    static {
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P00");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P01");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P02");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P03");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P04");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P05");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P06");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P07");
        mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P08");
    }

    public ProviderEditor(AXMLDoc doc) {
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

        // The index lists are refilled on every commit, so a second commit pairs them anew.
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
                // Each provider's attribute is compared with every old index; a match at position
                // i takes new index i. Example: with only two new values, a provider holding old
                // entry 5 asks for auth_value_new_list.get(5) and throws
                // IndexOutOfBoundsException, so the new list should cover each position that can
                // match.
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
        // Texts are written at the indices putString returned for the same strings, in matching
        // order.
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
