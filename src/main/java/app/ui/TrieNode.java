/*
 * A single trie node: a sorted array of words plus up to eight children, kept in a packed array
 * sized to the children present. childMask records which child indices exist, with index 0 at bit
 * 0x80 and index 7 at bit 0x01, and childSlot turns an index into its position in the array.
 */
package app.ui;

public final class TrieNode
{
    private byte childMask = 0;
    private TrieNode[] children = null;
    private String[] keys = null;

    public final TrieNode getChild(int idx)
    {
        if ((idx < 0) || (idx > 7))
        {
            throw new IndexOutOfBoundsException("child idx must have values between 0 and 7");
        }

        if ((this.children == null) || ((this.childMask & (1 << (7 - idx))) == 0))
        {
            return null;
        }

        return this.children[this.childSlot(idx)];
    }

    public final void setChild(TrieNode node, int idx)
    {
        if ((idx < 0) || (idx > 7))
        {
            throw new IndexOutOfBoundsException("child idx must have values between 0 and 7");
        }

        int len = (this.children == null) ? 0 : this.children.length;
        int slot = this.childSlot(idx);

        // A new child grows the array by one and shifts later children right; e.g. with children 1
        // and 5 present, adding 3 gives slot 1 and moves child 5 from slot 1 to slot 2. An
        // existing child is simply replaced.
        if ((this.childMask & (1 << (7 - idx))) == 0)
        {
            // The result is stored back into a byte, so bit 0x80 reads as negative, but the &
            // tests still see the same bits after sign extension.
            this.childMask |= (1 << (7 - idx));

            TrieNode[] tmp = new TrieNode[len + 1];

            for (int i = 0; i < slot; ++i)
            {
                tmp[i] = this.children[i];
            }

            for (int i = slot; i < len; ++i)
            {
                tmp[i + 1] = this.children[i];
            }

            this.children = tmp;
        }

        this.children[slot] = node;
    }

    public final void addKey(String key)
    {
        if ((key == null) || (key.length() == 0))
        {
            return;
        }

        int len = this.keyCount();
        // slot starts at the last key and the loop below scans toward the start with
        // String.compareTo; e.g. adding "car" to {"bat", "cat"} stops at "bat" and gives {"bat",
        // "car", "cat"}.
        int slot = len - 1;

        int res;

        // keys are kept sorted and free of duplicates
        while (slot >= 0 && (res = key.compareTo(this.keys[slot])) <= 0)
        {
            if (res == 0)
            {
                return;
            }

            slot--;
        }

        ++slot;

        String[] tmp = new String[len + 1];

        for (int i = 0; i < slot; ++i)
        {
            tmp[i] = this.keys[i];
        }

        tmp[slot] = key;

        for (int i = len; i > slot; --i)
        {
            tmp[i] = this.keys[i - 1];
        }

        this.keys = tmp;
    }

    public final int keyCount()
    {
        return (this.keys == null ? 0 : this.keys.length);
    }

    public final String getKey(int idx)
    {
        // idx must be below keyCount; a node with no keys returns null for any idx.
        return (this.keys == null ? null : this.keys[idx]);
    }

    // number of children present before child idx, i.e. its index in the packed array
    private int childSlot(int idx)
    {
        int mask = 0x80;
        int slot = 0;

        for (int i = 0; i < idx; ++i)
        {
            if ((this.childMask & mask) != 0)
            {
                slot += 1;
            }

            mask >>>= 1;
        }

        return slot;
    }
}
