package com.solvonex.dualparallel.editor.decode;

import java.util.ArrayList;
import java.util.List;

/**
 * An element. Names and values are string pool indexes; -1 means none.
 */
public class BTagNode extends BXMLNode {
    /**
     * Typed-value type for a string reference.
     */
    private static final int TYPE_STRING = 0x03;

    final int mNs;
    final int mName;
    int mEndLine;
    /**
     * -1 means no comment string.
     */
    int mEndComment = -1;
    final List<Attribute> mAttrs = new ArrayList<>();
    // namespaces declared just before this element: {prefix, uri, line, comment, endLine, endComment}
    final List<int[]> mNamespaces = new ArrayList<>();

    public BTagNode(int ns, int name) {
        this.mNs = ns;
        this.mName = name;
    }

    public int getName() {
        return mName;
    }

    /**
     * Matches by string pool index, not text, and ignores the namespace. Returns the first match.
     */
    private Attribute find(int key) {
        for (Attribute a : mAttrs) {
            if (a.mName == key) {
                return a;
            }
        }
        return null;
    }

    /** String index of the value of the attribute named key, or -1. */
    public int getAttrStringForKey(int key) {
        Attribute a = find(key);
        // The raw string index, which is -1 for an attribute without a raw string.
        return a == null ? -1 : a.mRaw;
    }

    /** Makes the attribute named key a string; false if the element has no such attribute. */
    public boolean setAttrStringForKey(int key, int stringIndex) {
        Attribute a = find(key);
        if (a == null) {
            return false;
        }
        // setString puts the index in both raw and data, as a string value needs.
        a.mType = TYPE_STRING;
        a.setString(stringIndex);
        return true;
    }

    /** Adds the attribute, or replaces the one with the same name. */
    public void setAttribute(Attribute attr) {
        for (int i = 0; i < mAttrs.size(); i++) {
            // Only the name index is compared, so an attribute with the same name in another
            // namespace is replaced too.
            if (mAttrs.get(i).mName == attr.mName) {
                mAttrs.set(i, attr);
                return;
            }
        }
        mAttrs.add(attr);
    }

    /**
     * Any namespace counts. A null value never matches.
     */
    boolean hasAttr(StringBlock sb, String name, String value) {
        for (Attribute a : mAttrs) {
            if (name.equals(sb.getStringFor(a.mName)) && value != null
                    && value.equals(sb.getStringFor(a.mRaw))) {
                return true;
            }
        }
        return false;
    }

    public static class Attribute {
        final int mNs;
        final int mName;
        int mType;
        /**
         * -1 means no raw string value.
         */
        int mRaw = -1;
        int mData;

        public Attribute(int ns, int name, int type) {
            this.mNs = ns;
            this.mName = name;
            this.mType = type;
        }

        public void setString(int index) {
            mRaw = index;
            mData = index;
        }
    }
}
