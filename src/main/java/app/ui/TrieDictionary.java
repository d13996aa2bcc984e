/*
 * A predictive-text dictionary that files each word under a sequence of digit keys in a trie of
 * TrieNode objects, with up to eight children per node. add takes the key from an explicit digit
 * prefix or derives it from the word, passes it through CodecUtils.shiftBytes, and walks or
 * creates the path. findSymbols follows a digit pattern down the trie and collects the words
 * stored at and below the node it reaches.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class TrieDictionary extends Dictionary
{
    private TrieNode root;

    public TrieDictionary(String[] words)
    {
        this.root = new TrieNode();
        this.addAll(words);
    }

    public TrieDictionary()
    {
        this.root = new TrieNode();
    }

    public final void addAll(String[] words)
    {
        if (words == null)
        {
            return;
        }

        for (int i = 0; i < words.length; i++)
        {
            this.add(words[i]);
        }
    }

    public final void add(String word)
    {
        if ((word == null) || (word.length() == 0))
        {
            return;
        }

        int count = 0;

        byte[] key;

        // Counts the leading ASCII digits; e.g. "12 ab" gives count 2 and key {1, 2}, and skipping
        // the separator at index 2 leaves the word "ab".
        while (count < word.length() && word.charAt(count) >= '0' &&
                        word.charAt(count) <= '9')
        {
            ++count;
        }

        // a leading run of digits gives the key explicitly, followed by one separator
        if (count > 0)
        {
            String ms = word.substring(0, count);

            key = new byte[ms.length()];

            for (int i = 0; i < key.length; ++i)
            {
                key[i] = (byte) (ms.charAt(i) - '0');
            }

            word = word.substring(count + 1);
        }
        else
        {
            key = CodecUtils.toT9Bytes(word);
        }

        this.insert(CodecUtils.shiftBytes(key), word);
    }

    /**
     * Creates missing nodes along the key and adds the word at the last one; an empty key stores
     * the word at the root.
     */
    private void insert(byte[] key, String word)
    {
        TrieNode node = this.root;

        for (int i = 0; i < key.length; ++i)
        {
            TrieNode child = node.getChild(key[i]);

            if (child == null)
            {
                child = new TrieNode();
                node.setChild(child, key[i]);
            }

            node = child;
        }

        node.addKey(word);
    }

    /**
     * Returns null for an empty pattern or when the path breaks off. Each pattern character c
     * picks child c - '0', and a character outside '0' to '7' makes getChild throw.
     */
    public final String[] findSymbols(String pattern, int max)
    {
        if ((pattern == null) || (pattern.length() == 0))
        {
            return null;
        }

        Vector results = new Vector();
        Hashtable dups = new Hashtable();

        TrieNode node = this.root;
        TrieNode child;

        for (int i = 0; i < pattern.length(); ++i)
        {
            child = node.getChild((byte) (pattern.charAt(i) - '0'));

            if (child == null)
            {
                return null;
            }

            node = child;
        }

        // breadth-first walk below the matched prefix
        Vector nodes = new Vector();
        nodes.addElement(node);

        // Words at shallower nodes come first, so completions with shorter keys come before longer
        // ones, and each node's words come out in sorted order.
        while (nodes.size() > 0)
        {
            node = (TrieNode) nodes.firstElement();
            nodes.removeElementAt(0);

            for (int i = 0; i < node.keyCount(); ++i)
            {
                String word = node.getKey(i);

                // A word stored under two different keys is returned only once.
                if (!dups.containsKey(word))
                {
                    dups.put(word, " ");
                    results.addElement(word);

                    // Stops as soon as max words are collected; a max of 0 or less is never
                    // reached, so every word below the prefix is returned.
                    if (results.size() == max)
                    {
                        String[] suggestions = new String[results.size()];

                        results.copyInto(suggestions);

                        return suggestions;
                    }
                }
            }

            for (int i = 0; i < 8; ++i)
            {
                child = node.getChild(i);

                if (child != null)
                {
                    nodes.addElement(child);
                }
            }
        }

        String[] auxarr = new String[results.size()];

        results.copyInto(auxarr);

        return auxarr;
    }
}
