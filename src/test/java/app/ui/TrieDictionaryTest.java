/*
 * Builds dictionaries from word lists and checks lookups by key-digit prefix, including result
 * order, limits and no-match cases. Also checks TrieNode's sorted key list and its eight indexed
 * child slots.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** TrieDictionary and TrieNode: key paths, suggestion order and limits. */
public class TrieDictionaryTest {

	@Test
	public void wordsAreSuggestedForTheirKeyPrefixShorterKeysFirst() {
		TrieDictionary dictionary = new TrieDictionary(new String[] { "then", "the", "tie", "they", "good" });
		// "62" matches every word with that key prefix except "good": three-letter words come
		// before four-letter ones, and a limit of 0 here returns all four.
		assertArrayEquals(new String[] { "the", "tie", "then", "they" }, dictionary.findSymbols("62", 0));
		assertArrayEquals(new String[] { "the", "tie" }, dictionary.findSymbols("621", 2));
		assertNull(dictionary.findSymbols("7", 6));
		// No matching word, and an empty key, both give null.
		assertNull(dictionary.findSymbols("", 6));
	}

	@Test
	public void aLeadingDigitRunIsTheExplicitKeyAndAWordIsOfferedOnce() {
		TrieDictionary dictionary = new TrieDictionary();
		// The leading digits "46" are taken as this entry's key for "go".
		dictionary.add("46 go");
		dictionary.add("go");
		dictionary.add("go");
		dictionary.addAll(null);
		// "go" is offered once under each key even though it was added three times.
		assertArrayEquals(new String[] { "go" }, dictionary.findSymbols("4", 6));
		assertArrayEquals(new String[] { "go" }, dictionary.findSymbols("24", 6));
	}

	@Test
	public void nodesKeepKeysSortedAndUniqueAndChildrenInTheirSlots() {
		TrieNode node = new TrieNode();
		node.addKey("c");
		node.addKey("a");
		node.addKey("b");
		node.addKey("a");
		// The repeated "a" is not added, and keys come out sorted whatever the insertion order.
		assertEquals(3, node.keyCount());
		assertEquals("a", node.getKey(0));
		assertEquals("c", node.getKey(2));
		TrieNode five = new TrieNode(), two = new TrieNode(), other = new TrieNode();
		node.setChild(five, 5);
		node.setChild(two, 2);
		assertSame(five, node.getChild(5));
		assertSame(two, node.getChild(2));
		// Setting slot 5 again replaces the child already there.
		node.setChild(other, 5);
		assertSame(other, node.getChild(5));
		assertNull(node.getChild(3));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void aChildIndexOutsideTheEightKeysIsRefused() {
		// Child slots run from 0 to 7.
		new TrieNode().getChild(8);
	}
}
