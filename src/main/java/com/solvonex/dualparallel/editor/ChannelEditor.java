/*
 * Sets the value of a channel meta-data entry under the application tag of a binary manifest, and
 * appends such an entry when none matches. commit registers every string it needs in the
 * document's string block, then edits or appends the node using those indices, then writes the
 * chosen channel text into the value slot; each step reads fields the previous one set.
 */
package com.solvonex.dualparallel.editor;

import android.util.TypedValue;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

import java.util.List;

public class ChannelEditor {
    private final String NAME_SPACE = "http://schemas.android.com/apk/res/android";
    private final String META_DATA = "meta-data";
    private final String NAME = "name";
    private final String VALUE = "value";

    private String mChannelName = "UMENG_CHANNEL";
    private String mChannelValue = "placeholder";
    private int namespace;
    private int meta_data;
    private int attr_name;
    private int attr_value;
    private int channel_name;
    private int channel_value = -1;

    private AXMLDoc doc;

    public ChannelEditor(AXMLDoc doc) {
        this.doc = doc;
    }

    public void setChannel(String channelValue) {
        this.mChannelValue = channelValue;
    }

    private void registStringBlock(StringBlock encodeSB) {
        namespace = encodeSB.putString(NAME_SPACE);
        meta_data = encodeSB.putString(META_DATA);
        attr_name = encodeSB.putString(NAME);
        attr_value = encodeSB.putString(VALUE);
        channel_name = encodeSB.putString(mChannelName);
        // Only the first commit adds the value string; its index is reused afterwards and
        // replaceValue rewrites the text.
        if(channel_value==-1)
            channel_value = encodeSB.addString(mChannelValue);
    }

    private void editNode(AXMLDoc doc){
        BXMLNode appNode = doc.getApplicationNode();
        List<BXMLNode> applicationList = appNode.getChildren();
        BTagNode metaNode = null;
        // Tag names and attribute values are compared as string-block indices, not text. metaNode
        // is cleared at the end of each pass that does not break, so after the loop it is non-null
        // only when a meta-data child whose name equals channel_name was found.
        for (BXMLNode child : applicationList) {
            metaNode = (BTagNode) child;
            if (meta_data == metaNode.getName()) {
                int t = metaNode.getAttrStringForKey(attr_name);
                if (t == channel_name) {
                    break;
                }
            }
            metaNode = null;
        }
        if (metaNode != null) {
            metaNode.setAttrStringForKey(attr_value, channel_value);
        }else{
            // No match: build a meta-data tag with name and value attributes of string type in the
            // android namespace and append it to the children list.
            BTagNode.Attribute nameAttr = new BTagNode.Attribute(namespace, attr_name, TypedValue.TYPE_STRING);
            nameAttr.setString(channel_name);

            BTagNode.Attribute valueAttr = new BTagNode.Attribute(namespace, attr_value, TypedValue.TYPE_STRING);
            valueAttr.setString(channel_value);

            BTagNode node = new BTagNode(-1, meta_data);
            node.setAttribute(nameAttr);
            node.setAttribute(valueAttr);

            applicationList.add(node);
        }
    }

    //替换string pool中对应的字符串
    private void replaceValue(StringBlock encodeSB) {
        encodeSB.setString(channel_value, mChannelValue);
    }

    public void commit(){
        StringBlock sb = doc.getStringBlock();
        registStringBlock(sb);
        editNode(doc);
        replaceValue(doc.getStringBlock());
    }
}
