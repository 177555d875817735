/*
 * Reads the whole stream into memory and walks its chunks into a StringBlock, a resource id array
 * and a tree of BTagNode and TextNode objects. build later serialises that tree again. Callers
 * edit through getStringBlock, getManifestNode and getApplicationNode between parse and build.
 * build then gives framework ids to new android: attributes, sorts attributes by id and writes
 * fresh sizes and offsets. parse must succeed first, because build uses the string pool and root
 * without checks. Namespace declarations are stored on the element that follows them and are
 * written back around it.
 */
package com.solvonex.dualparallel.editor.decode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Android binary XML (as in a compiled AndroidManifest.xml): parse, edit through the node tree
 * and string pool, and build again. Chunk sizes and offsets are recomputed on build.
 */
public class AXMLDoc {
    /**
     * Chunk type codes. Each chunk opens with a 16-bit type, a 16-bit header size and a 32-bit
     * total size.
     */
    private static final int XML = 0x0003;
    static final int STRING_POOL = 0x0001;
    private static final int RESOURCE_MAP = 0x0180;
    private static final int START_NAMESPACE = 0x0100;
    private static final int END_NAMESPACE = 0x0101;
    private static final int START_TAG = 0x0102;
    private static final int END_TAG = 0x0103;
    private static final int TEXT = 0x0104;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private StringBlock mStringBlock;
    /**
     * Resource id per string index: entry i is the framework id for string i, or 0 for none. It
     * stays empty until a map chunk is read.
     */
    private int[] mResIds = new int[0];
    /**
     * The first top-level element only. A later top-level element is pushed on the stack but
     * attached nowhere, so build does not write it.
     */
    private BTagNode mRoot;

    // a CDATA node: string index plus typed value
    static class TextNode extends BXMLNode {
        /**
         * mData is the text's string index. mType and mValue are the type byte and data word of
         * its typed value, written back unchanged.
         */
        int mData;
        int mType;
        int mValue;
    }

    public void parse(InputStream is) throws IOException {
        // The whole input is buffered so that chunks can be read at absolute offsets. The stream
        // is not closed here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        ByteBuffer b = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // Needs at least the 8-byte file header, and the first chunk must have the XML type.
        if (b.limit() < 8 || b.getShort(0) != XML) {
            throw new IOException("Not a binary XML file");
        }
        // Clamping to the buffer length stops a declared size larger than the data from sending
        // reads past the end.
        int end = Math.min(b.getInt(4), b.limit());
        Deque<BTagNode> open = new ArrayDeque<>();
        Deque<int[]> namespaces = new ArrayDeque<>();
        List<int[]> pending = new ArrayList<>();
        // Chunks start right after the file header, at its own header size, and each pass needs 16
        // bytes for a node header. Example: header size 8 plus a 0x200-byte string pool puts the
        // next chunk at 0x208.
        for (int pos = b.getShort(2); pos + 16 <= end; ) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            int line = b.getInt(pos + 8);
            int comment = b.getInt(pos + 12);
            // ext skips this chunk's declared header size to reach its type-specific body.
            int ext = pos + (b.getShort(pos + 2) & 0xffff);
            if (type == STRING_POOL) {
                mStringBlock = new StringBlock(b, pos);
            } else if (type == RESOURCE_MAP) {
                // A map chunk is an 8-byte header followed by 4-byte ids, so a size of 24 gives 4
                // ids.
                mResIds = new int[(size - 8) / 4];
                for (int i = 0; i < mResIds.length; i++) {
                    mResIds[i] = b.getInt(pos + 8 + i * 4);
                }
            } else if (type == START_NAMESPACE) {
                // Same layout as BTagNode.mNamespaces. The end line and end comment default to the
                // start line and -1, and they are overwritten when the matching END_NAMESPACE
                // arrives.
                int[] ns = {b.getInt(ext), b.getInt(ext + 4), line, comment, line, -1};
                // pending hands the declaration to the next element, and the stack pairs it with
                // its end chunk.
                pending.add(ns);
                namespaces.push(ns);
            } else if (type == END_NAMESPACE && !namespaces.isEmpty()) {
                int[] ns = namespaces.pop();
                ns[4] = line;
                ns[5] = comment;
            } else if (type == START_TAG) {
                BTagNode node = new BTagNode(b.getInt(ext), b.getInt(ext + 4));
                node.mLine = line;
                node.mComment = comment;
                // Every namespace started since the previous element belongs to this element.
                node.mNamespaces.addAll(pending);
                pending.clear();
                // The attribute start is relative to the tag body, and each record is attrSize
                // bytes long, which build writes as 20.
                int attrStart = ext + (b.getShort(ext + 8) & 0xffff);
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) {
                    int p = attrStart + i * attrSize;
                    // Record layout: namespace, name, raw string, then a typed value with its type
                    // byte at offset 15 and its data at 16.
                    BTagNode.Attribute a = new BTagNode.Attribute(b.getInt(p), b.getInt(p + 4),
                            b.get(p + 15) & 0xff);
                    a.mRaw = b.getInt(p + 8);
                    a.mData = b.getInt(p + 16);
                    node.mAttrs.add(a);
                }
                if (open.isEmpty()) {
                    if (mRoot == null) {
                        mRoot = node;
                    }
                } else {
                    // A nested element becomes a child of the element currently open.
                    open.peek().mChildren.add(node);
                }
                open.push(node);
            } else if (type == END_TAG && !open.isEmpty()) {
                BTagNode node = open.pop();
                node.mEndLine = line;
                node.mEndComment = comment;
            } else if (type == TEXT && !open.isEmpty()) {
                TextNode node = new TextNode();
                node.mLine = line;
                node.mComment = comment;
                node.mData = b.getInt(ext);
                node.mType = b.get(ext + 7) & 0xff;
                node.mValue = b.getInt(ext + 8);
                open.peek().mChildren.add(node);
            }
            // A size under 8 would not move past the header, so the loop stops instead of spinning
            // on a corrupt chunk.
            if (size < 8) {
                break;
            }
            pos += size;
        }
        // Without a string pool and an element, nothing can be edited or rebuilt.
        if (mStringBlock == null || mRoot == null) {
            throw new IOException("Incomplete binary XML file");
        }
    }

    public void build(OutputStream os) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Type 3 in the low half and header size 8 in the high half. The total size at offset 4 is
        // patched once everything is written.
        w32(out, 0x00080000 | XML);
        w32(out, 0);
        mStringBlock.write(out);
        // Must run before the map is written, because it can grow mResIds.
        addFrameworkIds(mRoot);
        // The map chunk is left out entirely when no string has an id.
        if (mResIds.length > 0) {
            w16(out, RESOURCE_MAP);
            w16(out, 8);
            w32(out, 8 + mResIds.length * 4);
            for (int id : mResIds) {
                w32(out, id);
            }
        }
        writeNode(out, mRoot);
        byte[] data = out.toByteArray();
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(4, data.length);
        os.write(data);
        os.flush();
    }

    private void writeNode(ByteArrayOutputStream out, BXMLNode node) {
        if (node instanceof TextNode) {
            TextNode text = (TextNode) node;
            // A text chunk is the 16-byte header plus a 12-byte body, 28 bytes.
            writeNodeHeader(out, TEXT, 28, text.mLine, text.mComment);
            w32(out, text.mData);
            // Typed value word: size 8 in the low 16 bits, a zero byte, then the type in the top
            // byte.
            w32(out, 0x00000008 | text.mType << 24);
            w32(out, text.mValue);
            return;
        }
        BTagNode tag = (BTagNode) node;
        // Namespace starts come before the element, and their ends follow its end tag in reverse
        // order, so the nesting matches what parse read.
        for (int[] ns : tag.mNamespaces) {
            writeNodeHeader(out, START_NAMESPACE, 24, ns[2], ns[3]);
            w32(out, ns[0]);
            w32(out, ns[1]);
        }
        List<BTagNode.Attribute> attrs = sortedAttributes(tag);
        // 16-byte header, 20-byte body and 20 bytes per attribute. Example: 3 attributes give 96.
        writeNodeHeader(out, START_TAG, 36 + attrs.size() * 20, tag.mLine, tag.mComment);
        w32(out, tag.mNs);
        w32(out, tag.mName);
        // Attribute start offset and attribute record size, both 20.
        w16(out, 0x14);
        w16(out, 0x14);
        w16(out, attrs.size());
        // 1-based positions of the no-namespace id, class and style attributes, 0 when absent.
        // When names repeat, the last match wins.
        int[] special = new int[3];
        String[] names = {"id", "class", "style"};
        for (int i = 0; i < attrs.size(); i++) {
            for (int j = 0; j < 3; j++) {
                if (attrs.get(i).mNs == -1
                        && names[j].equals(mStringBlock.getStringFor(attrs.get(i).mName))) {
                    special[j] = i + 1;
                }
            }
        }
        for (int s : special) {
            w16(out, s);
        }
        for (BTagNode.Attribute a : attrs) {
            w32(out, a.mNs);
            w32(out, a.mName);
            w32(out, a.mRaw);
            w32(out, 0x00000008 | a.mType << 24);
            w32(out, a.mData);
        }
        for (BXMLNode child : tag.mChildren) {
            writeNode(out, child);
        }
        writeNodeHeader(out, END_TAG, 24, tag.mEndLine, tag.mEndComment);
        w32(out, tag.mNs);
        w32(out, tag.mName);
        // Namespace ends are closed in reverse order of declaration.
        for (int i = tag.mNamespaces.size() - 1; i >= 0; i--) {
            int[] ns = tag.mNamespaces.get(i);
            writeNodeHeader(out, END_NAMESPACE, 24, ns[4], ns[5]);
            w32(out, ns[0]);
            w32(out, ns[1]);
        }
    }

    // Android knows an android: attribute only by its resource id: a name that the pool gained
    // after parsing gets its framework id, the map growing up to that name's string index.
    private void addFrameworkIds(BXMLNode node) {
        for (BXMLNode child : node.mChildren) {
            addFrameworkIds(child);
        }
        // Text nodes have no attributes.
        if (!(node instanceof BTagNode)) {
            return;
        }
        for (BTagNode.Attribute a : ((BTagNode) node).mAttrs) {
            // Only attributes without an id are looked up, so ids from the parsed map are kept.
            if (resId(a) == 0 && ANDROID_NS.equals(mStringBlock.getStringFor(a.mNs))) {
                try {
                    // The local name is read as a static field of android.R.attr. Example: "label"
                    // yields android.R.attr.label.
                    int id = android.R.attr.class.getField(mStringBlock.getStringFor(a.mName))
                            .getInt(null);
                    // Growing to index + 1 keeps the existing ids and fills the gap with 0,
                    // meaning no id. Example: a map of 10 and a name at index 14 gives 15 entries.
                    mResIds = Arrays.copyOf(mResIds, Math.max(mResIds.length, a.mName + 1));
                    mResIds[a.mName] = id;
                } catch (ReflectiveOperationException e) {
                    // not a framework attribute: it stays without an id
                }
            }
        }
    }

    // Android matches attributes against resource ids in ascending order, so attributes with an
    // id are sorted among themselves; the others keep their positions.
    private List<BTagNode.Attribute> sortedAttributes(BTagNode tag) {
        // A copy, so the node's own attribute order is left untouched.
        List<BTagNode.Attribute> attrs = new ArrayList<>(tag.mAttrs);
        List<BTagNode.Attribute> withId = new ArrayList<>();
        for (BTagNode.Attribute a : attrs) {
            if (resId(a) != 0) {
                withId.add(a);
            }
        }
        withId.sort((x, y) -> Integer.compare(resId(x), resId(y)));
        // Each slot that held an id attribute takes the next one in sorted order. Example: ids [C,
        // none, A] become [A, none, C].
        for (int i = 0, j = 0; i < attrs.size(); i++) {
            if (resId(attrs.get(i)) != 0) {
                attrs.set(i, withId.get(j++));
            }
        }
        return attrs;
    }

    private int resId(BTagNode.Attribute a) {
        // A name outside the map, or a -1 name, counts as having no id.
        return a.mName >= 0 && a.mName < mResIds.length ? mResIds[a.mName] : 0;
    }

    private static void writeNodeHeader(ByteArrayOutputStream out, int type, int size, int line,
                                        int comment) {
        w16(out, type);
        // Node chunks always have a 16-byte header.
        w16(out, 16);
        w32(out, size);
        w32(out, line);
        w32(out, comment);
    }

    /**
     * Little-endian, low byte first. ByteArrayOutputStream.write keeps only the low 8 bits of its
     * argument.
     */
    static void w16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    static void w32(ByteArrayOutputStream out, int v) {
        w16(out, v);
        w16(out, v >> 16);
    }

    public StringBlock getStringBlock() {
        return mStringBlock;
    }

    public BTagNode getManifestNode() {
        return mRoot;
    }

    public BXMLNode getApplicationNode() {
        // Null when the root has no "application" child element.
        return mRoot.getChild(this, "application", null, null);
    }
}
