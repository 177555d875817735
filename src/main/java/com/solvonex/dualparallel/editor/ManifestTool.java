/*
 * Static helpers that each find tags in a binary manifest by chained getChild lookups and point
 * one attribute at a newly added string. Each takes the attribute-key index from putString and the
 * value index from addString on the document's string block. Any exception, including the one a
 * null lookup causes at the next call, is swallowed, so a method returns quietly and keeps
 * whatever edits it made before the failure.
 */
package com.solvonex.dualparallel.editor;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BTagNode;

public class ManifestTool {

    public static void changeProtectReceiverAction(AXMLDoc doc, String actionVal) {
        try {
            BTagNode node = (BTagNode) doc
                    .getApplicationNode()
                    .getChild(doc, "receiver", "name", "com.huihu.multplugin.testrec")
                    .getChild(doc, "intent-filter", null, null)
                    .getChild(doc, "action", null, null);
            node.setAttrStringForKey(doc.getStringBlock().putString("name"),
                    doc.getStringBlock().addString(actionVal));
        } catch (Exception e) {
        }
    }


    public static void changePermission(AXMLDoc doc, String value) {

        try {
            BTagNode node = (BTagNode) doc
                    .getManifestNode()
                    .getChild(doc, "permission", "name", "com.tencent.mm.permission.MM_MESSAGE00");
            // If this permission edit succeeds but the uses-permission lookup then fails, the
            // first change stays and the second is skipped.
            node.setAttrStringForKey(doc.getStringBlock().putString("name"),
                    doc.getStringBlock().addString("com.tencent.mm.permission.MM_MESSAGE" + value));
            BTagNode usesNode = (BTagNode) doc
                    .getManifestNode()
                    .getChild(doc, "uses-permission", "name", "com.tencent.mm.permission.MM_MESSAGE00");
            usesNode.setAttrStringForKey(doc.getStringBlock().putString("name"),
                    doc.getStringBlock().addString("com.tencent.mm.permission.MM_MESSAGE" + value));
        } catch (Exception e) {
        }
    }

    public static void changeMetaData(AXMLDoc doc, String value) {
        try {
            BTagNode node = (BTagNode) doc
                    .getApplicationNode()
                    .getChild(doc, "meta-data", "name", "providerstub");
            // The value is spliced into three templates; for value 05 the broadcast entry becomes
            // _VA05_%s_%s and the first entry's new text ends in 05_.
            node.setAttrStringForKey(doc.getStringBlock().putString("value"),
                    doc.getStringBlock().addString("com.morgoo.droidplugin_stub" + value + "_"));
            BTagNode serviceNode =  (BTagNode) doc
                    .getApplicationNode()
                    .getChild(doc, "meta-data", "name", "servicestub");
            // Each meta-data entry is looked up again from the application node, so a missing one
            // stops every edit after it.
            serviceNode.setAttrStringForKey(doc.getStringBlock().putString("value"),
                    doc.getStringBlock().addString("virtual.service.BinderProvider" + value + "_1"));
            BTagNode broadcastNode =  (BTagNode) doc
                    .getApplicationNode()
                    .getChild(doc, "meta-data", "name", "broadcastaction");
            broadcastNode.setAttrStringForKey(doc.getStringBlock().putString("value"),
                    doc.getStringBlock().addString("_VA" + value + "_%s_%s"));
        } catch (Exception e) {
        }
    }

}
