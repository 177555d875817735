package com.solvonex.dualparallel.editor.decode;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the binary XML tree: an element (BTagNode) or, rarely, a text node.
 */
public class BXMLNode {
    int mLine;
    /**
     * -1 means no comment string.
     */
    int mComment = -1;
    final List<BXMLNode> mChildren = new ArrayList<>();

    /** The live child list; nodes added to it are written by AXMLDoc.build. */
    public List<BXMLNode> getChildren() {
        return mChildren;
    }

    /**
     * First child element named tag whose attribute attrName (any namespace) has the string value
     * attrValue; a null attrName matches on the tag name alone.
     */
    public BXMLNode getChild(AXMLDoc doc, String tag, String attrName, String attrValue) {
        StringBlock sb = doc.getStringBlock();
        for (BXMLNode child : mChildren) {
            // Text nodes are skipped. Tag names are compared as text, not by index.
            if (!(child instanceof BTagNode)) {
                continue;
            }
            BTagNode node = (BTagNode) child;
            if (tag.equals(sb.getStringFor(node.getName()))
                    && (attrName == null || node.hasAttr(sb, attrName, attrValue))) {
                return node;
            }
        }
        return null;
    }
}
