/*
 * Each cursor sits at one node of a MatchTree path: changes whose keypath ends here go into
 * pending, and longer keypaths are handed to the child tree. create builds a cursor and runs
 * advance from keypath index 0. Versions decide whether new changes replace or join pending ones,
 * and applyVersion later drops pending changes from other versions and has the child tree prune as
 * well.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-node updater state: the current version, the changes pending for it and the subtree below the node.
 */
class NodeCursor {
    private static final String[] strings = decode();
    PropertyBag source = null;
    List<ValueChange> pending = null;
    MatchTree child = null;
    /**
     * Starts at 0 from the constructor; advance and applyVersion set it.
     */
    int version;

    public NodeCursor(PropertyBag source) {
        this.source = source;
        this.pending = new ArrayList<>();
        this.child = MatchTree.empty();
    }

    public static NodeCursor create(List<PropertyBag> keypath, List<ValueChange> changes, PropertyBag source, int version) {
        NodeCursor node = new NodeCursor(source);
        node.advance(keypath, changes, 0, version);
        return node;
    }

    private void appendItems(List<ValueChange> items, int version) {
        boolean debug = MatchTree.debug;
        FileLogger.logTrace(strings[0], version);
        for (ValueChange item: items) {
            FileLogger.logTrace(strings[1], item.getDescription());
            if (debug) {
                break;
            }
        }

        // A newer version discards older pending changes: with version 3 and pending [a], adding
        // [b] at 4 leaves [b], and advance then sets version 4 so adding [c] at 4 gives [b, c].
        if (this.version < version) {
            pending = new ArrayList<>(items);
            if (!debug) {
                return;
            }
        }
        pending.addAll(items);
    }

    public void advance(List<PropertyBag> keypath, List<ValueChange> changes, int startIndex, int version) {
        // A start index equal to the keypath length means this node is the target; otherwise the
        // child tree continues from the same index.
        if (startIndex == keypath.size()) {
            this.appendItems(changes, version);
            // Set after appendItems, which compares against the old version.
            this.version = version;
            if (!MatchTree.debug) {
                return;
            }
        }

        this.child.addPath(keypath, changes, startIndex, version);
    }

    public boolean applyVersion(int version) {
        boolean debug = MatchTree.debug;
        boolean changed = false;

        if (version == this.version) {
            changed = true;

            if (debug) {
                LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
            }
        }

        // pending changes are only kept when the version stays the same
        if ((!changed || debug) && !pending.isEmpty()) {
            pending = new ArrayList<>();
        }

        // pruneByIndex is called first so the subtree is always pruned, even when this node
        // already changed.
        changed = child.pruneByIndex(version) || changed;

        // Example: stored version 2 and applyVersion(2) keeps pending and returns true;
        // applyVersion(5) clears pending and moves to 5 only if the child tree reports a change.
        if (changed) {
            this.version = version;
        }

        return changed;
    }

    /**
     * Builds the two log messages at class load, XOR-ing each character with a five-character key
     * cycled by index mod 5.
     */
    private static String[] decode() {
        char[] chars;
        int length;
        int index;
        char key;
        String[] strings = new String[2];
        int strIndex = 0;
        chars = "".toCharArray();
        length = chars.length;
        for (index = 0; length > index; index++) {
            switch (index % 5) {
                case 0:
                    key = '@';
                    break;
                case 1:
                    key = 'b';
                    break;
                case 2:
                    key = '\\';
                    break;
                case 3:
                    key = 'p';
                    break;
                default:
                    key = 'W';
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[strIndex] = new String(chars).intern();
        strIndex = 1;
        chars = "".toCharArray();
        length = chars.length;
        for (index = 0; length > index; index++) {
            switch (index % 5) {
                case 0:
                    key = '@';
                    break;
                case 1:
                    key = 'b';
                    break;
                case 2:
                    key = '\\';
                    break;
                case 3:
                    key = 'p';
                    break;
                default:
                    key = 'W';
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[strIndex] = new String(chars).intern();
        return strings;
    }
}
