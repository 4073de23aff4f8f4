/*
 * Splits a text into tokens with a shared WordBreaker and records the marked ranges in spans. It
 * then looks the whole text up in a shared dictionary and marks the offsets of the returned
 * entries. check drives the flow: tokenize walks tokens through processToken, and if spelling is
 * enabled, lookupCandidates swaps the tokenizer for a Segmenter and walks the candidates through
 * processCandidates. Marking happens only while enabled is true, and both walks wait on this
 * object's monitor while suspended is true. Results are read back through the ItemGroup getters
 * and getSpans.
 */
package emo.commonkit.spellcheck;

import app.selection.ItemGroup;
import emo.commonkit.spell.wintertree.ssce.WordBreaker;
import emo.commonkit.spell.wintertree.ssce.WordIterator;
import emo.commonkit.spell.wintertree.ssce.WordTokenizer;
import emo.commonkit.spell.ignore.SpellIgnoreList;
import emo.doors.info.SheetOptions;
import emo.simpletext.model.ElementFactory;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.TreeSet;

public class WordChecker extends Thread implements ItemGroup {

	/**
	 * Shared by all instances and created on first use by getDictionary or getBreaker.
	 */
	public static SpellEngineFactory factory;

	/**
	 * 存放匹配位置信息和匹配类型
	 */
	private int[] spans;

	/**
	 * 查到的拼写建议
	 */
	private ArrayList<emo.commonkit.lexicon.dict.MatchEntry> candidates;

	/**
	 * 当前匹配的位置
	 */
	private int position;

	private String word;

	private boolean found;

	/**
	 * Set once a non-ignored token has reached the marking step; hasItems reports it.
	 */
	private boolean pending;

	/**
	 * Gate for every mark method: while false, they add no span and return false.
	 */
	private boolean enabled;

	/**
	 * While true, processToken and processCandidates wait on this object's monitor after each
	 * handled word.
	 */
	private boolean suspended;

	/**
	 * 待匹配的字符串
	 */
	protected Object source;

	protected WordBreaker breaker;

	private Segmenter matcher;

	private emo.commonkit.lexicon.match.CandidateSet candidateSet;
	
	/**
	 * 词典
	 */
	private emo.commonkit.lexicon.dict.Dictionary dictionary;

	private boolean spellEnabled;

	/**
	 * Read only when a wait is interrupted: true ends the walk, false resumes it.
	 */
	private boolean cancelled;

	/**
	 * Holds a WordTokenizer during tokenize; lookupCandidates replaces it with the Segmenter.
	 */
	protected WordIterator tokenizer;

	public WordChecker() {

		breaker = getBreaker();
		// The option is read once, so later changes to it do not affect this checker.
		spellEnabled = SheetOptions.isAppTypeChecked();
		dictionary = getDictionary();
	}

	/**
	 * Keeps spans as flat (start, length, type) triples ordered by start. Example: with {4,3,1},
	 * adding (9,2,1) appends to give {4,3,1,9,2,1}, and adding (1,2,2) prepends to give
	 * {1,2,2,4,3,1}. A start equal to the last start is appended after it.
	 */
	private void addSpan(int start, int len, int type) {
		int[] t = this.spans;
		if (t == null) {
			t = new int[] { start, len, type };
			this.spans = t;

		} else {
			int l = t.length;
			if (start >= t[t.length - 3]) {

				final int[] nr = new int[l + 3];
				System.arraycopy(t, 0, nr, 0, l);
				nr[l] = start;
				nr[l + 1] = len;
				nr[l + 2] = type;
				this.spans = nr;

				
			} else if (start < t[0]) {
				int[] nr = new int[l + 3];
				nr[0] = start;
				nr[1] = len;
				nr[2] = type;
				System.arraycopy(t, 0, nr, 3, l);
				this.spans = nr;

			} else {
				int[] nr = new int[l + 3];
				// The returned value is used as a triple index and multiplied by 3 to get the
				// array offset of the insertion point.
				int index = ElementFactory.findSpanIndex(t, start);

				System.arraycopy(spans, 0, nr, 0, index * 3);
				nr[index * 3] = start;
				nr[index * 3 + 1] = len;
				nr[index * 3 + 2] = type;
				System.arraycopy(spans, index * 3, nr, index * 3 + 3, l - index
						* 3);
				this.spans = nr;

			}

		}
	}

	private synchronized void waitWhileSuspended() throws InterruptedException {
		while (suspended) {
			wait();
		}
	}

	/**
	 * 返回词典
	 */
	public static emo.commonkit.lexicon.dict.Dictionary getDictionary() {

		if (factory == null) {
			factory = new SpellEngineFactory();
		}

		return factory.getDictionary();
	}

	/**
	 * Replaces each one-char substring that CharChecker does not count as a word character with a
	 * comma; the length is kept, and null gives an empty string.
	 */
	public static String toCommaSeparated(String word) {
		int length = word != null ? word.length() : 0;

		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			String ch = word.substring(i, i + 1);
			if (!emo.commonkit.CharChecker.isWordChar(ch)) {
				ch = ",";
			}
			sb.append(ch);

		}
		return sb.toString();
	}

	/**
	 * Maps each char to exactly one char, so offsets in the result line up with the input.
	 * Example: "中a。" becomes ",a!". ASCII 91–96 and 123–127 fall into the space branch.
	 */
	public static String normalizePunctuation(String word) {
		int length = word != null ? word.length() : 0;

		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			char ch = word.charAt(i);
			if ((ch >= 32 && ch <= 90) || (ch >= 97 && ch <= 122)
					|| (ch >= 344 && ch <= 346)) {
				sb.append(ch);
			} else if ((ch >= 0x4E00 && ch <= 0x9FA5) || ch == 0xFF0C) {
				sb.append(',');
			} else if (ch == 0x3002 || ch == 0xFF0E || ch == 0xFF01) {
				sb.append('!');
			} else if (ch == 0x2018 || ch == 0x2019) {
				sb.append('\'');
			} else {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * 返回破词器
	 */
	public static WordBreaker getBreaker() {
		if (factory == null) {
			factory = new SpellEngineFactory();
		}
		return factory.getBreaker();
	}

	private void lookupCandidates(String word) {
		found = false;
		if (word == null) {
			return;
		}

		// The dictionary lookup takes the whole checked text, not a single token.
		candidates = dictionary.lookup(word);

		found = (candidates != null && candidates.size() >= 1 );
		// 查到的建议为空直接返回
		if (!found) {
			return;
		}

		if (candidateSet == null)
			candidateSet = new emo.commonkit.lexicon.match.CandidateSet(candidates);
		else
			candidateSet.setEntries(candidates);

		candidateSet.setEntries(candidates);

		if (matcher == null) {
			matcher = new Segmenter();
		}

		// When reached from check, tokenize has just installed a fresh WordTokenizer, so the
		// Segmenter is reset with this text and the new candidate set on each check.
		if (!(tokenizer instanceof Segmenter)) {
			tokenizer = matcher;
			tokenizer.reset(word, !breaker.isOptionSet(4096), candidateSet);
		}

		int candNumber = 0;

		// processCandidates scans every remaining candidate in one call, so the loop runs once.
		while (candidates != null && candNumber < candidates.size()) {

			if (!processCandidates(candNumber)) {
				break;
			}
			candNumber = candidates.size();

		}
	}

	/**
	 * 将传入的文本分词并存放到tokenizer中
	 * 
	 * @param word
	 *            待匹配的文本
	 */
	private void tokenize(String word) {
		pending = false;
		if (word == null) {
			return;
		}

		// Normalizing keeps the length, so token cursors still index the caller's text.
		word = normalizePunctuation(word);

		tokenizer = new WordTokenizer();
		tokenizer.reset(word, !breaker.isOptionSet(4096), null);

		int flags;
		StringBuffer buff = new StringBuffer(word.length());

		// 位 8 表示文本已结束
		do {
			// With marking disabled, the loop also stops after the first token that is not on the
			// ignore list, because processToken then returns false.
			flags = breaker.check(tokenizer, buff);
		} while ((flags & 8) == 0 && processToken(flags));
	}

	protected boolean markCandidateSpan(int pos, String word) {
		if (enabled) {
			addSpan(pos, word.length(), 1);
			return true;
		}

		return false;
	}

	@Override
	public boolean hasItems() {
		return pending;
	}

	@Override
	public ArrayList<emo.commonkit.lexicon.dict.MatchEntry> getItems() {
		return candidates;
	}

	@Override
	public int getCount() {
		return position;
	}

	@Override
	public void check(String name) {
		spans = null;
		tokenize(name);

		// 已有分词结果但未启用标记时直接返回
		if (pending && !enabled) {
			return;
		}
		
		// The lookup therefore runs only when marking is enabled or no token was reached.
		if(spellEnabled){
				lookupCandidates(name);
		}

	}

	@Override
	public boolean isLoaded() {
		return found;
	}

	@Override
	public String getWord() {
		return word;
	}

	protected boolean markWordSpan(int pos, String word) {
		if (enabled) {
			addSpan(pos, word.length(), 1);
			return true;
		}

		return false;
	}

	protected boolean markPhraseSpan(int pos, String word) {
		if (enabled) {
			addSpan(pos, word.length(), 1);
			return true;
		}

		return false;
	}

	protected boolean markCompoundSpan(int pos, String word) {
		if (enabled) {
			addSpan(pos, word.length(), 2);
			return true;
		}

		return false;
	}

	public int[] getSpans() {
		return spans;
	}

	/**
	 * Reads the token at the cursor and marks it by the first set flag bit in the order 0x1, 0x2,
	 * 0x4, 0x10, 0x20, 0x40, 0x80, where only 0x4 gives type 2; it then advances. Example: flags
	 * 0x6 marks a phrase span of type 1. A NoSuchElementException ends the step with the result so
	 * far.
	 */
	protected boolean processToken(int flags) {
		position = 0;
		word = null;

		// This local shadows the found field that isLoaded reports.
		boolean found = false;
		try {
			position = tokenizer.getCursor();
			word = tokenizer.getWord();

			// 跳过无需校验的关键字，只做标记，不查系统词典。
			TreeSet<String> sets = SpellIgnoreList.getIgnoredWords();
			if (sets != null && sets.contains(tokenizer.getWord())) {
				word = null;
				position = 0;
				// An ignored word counts as success, so tokenizing continues, yet nothing is
				// marked and pending is not set.
				found = true;
			}

			// 进行效验
			if (word != null) {
				// 按照效验的结果，决定是否标注。
				if ((flags & 0x1) != 0) {
					found = markWordSpan(position, word);
				} else if ((flags & 0x2) != 0)
					found = markPhraseSpan(position, word);
				else if ((flags & 0x4) != 0)
					found = markCompoundSpan(position, word);
				else if ((flags & 0x10) != 0)
					found = markTokenSpan(position, word);
				else if ((flags & 0x20) != 0)
					found = markSuffixSpan(position, word);
				else if ((flags & 0x40) != 0)
					found = markPrefixSpan(position, word);
				else if ((flags & 0x80) != 0)
					found = markCandidateSpan(position, word);

				this.pending = true;

				try {
					waitWhileSuspended();
				} catch (InterruptedException ie) {
					if (cancelled) {
						return false;
					}
				}
			}

			// 让分词器走向下一个词
			tokenizer.nextToken();

		} catch (NoSuchElementException nse) {
		}
		return found;
	}

	/**
	 * Walks candidates from candNumber to the end. It moves the cursor to each entry's offset and
	 * marks the word there, with tokenizer.getLastIndex() as the type. Null entries only advance
	 * the tokenizer. The return value becomes true only through the ignore-list branch; marked
	 * candidates set the found field instead.
	 */
	protected boolean processCandidates(final int candNumber) {
		position = 0;
		word = null;
		boolean found = false;
		try {
			WordIterator matcher;
			int index = candNumber;
			while (candidates != null && index < candidates.size()) {

				if (candidates.get(index) == null) {
					matcher = tokenizer;
				} else {
					// 定位到该候选的位置，并获取该词
					tokenizer.setCursor(candidates.get(index).getOffset());
					position = tokenizer.getCursor();
					word = tokenizer.getWord();

					// 跳过无需校验的关键字，只做标记，不查系统词典。
					TreeSet<String> sets = SpellIgnoreList.getIgnoredWords();
					if (sets != null && sets.contains(tokenizer.getWord())) {
						word = null;
						position = 0;
						found = true;
					}

					if (word != null) {
						this.found = true;
						markSpan(position, word, tokenizer.getLastIndex());

						try {
							waitWhileSuspended();
						} catch (InterruptedException ie) {
							if (cancelled) {
								return false;
							}
						}
					}

					matcher = tokenizer;

				}
				matcher.nextToken();
				index++;
			}
		} catch (NoSuchElementException nse) {
		}
		
		return found;

	}

	@Override
	public void run() {
		if (breaker != null)
			checkSource(source);
	}

	protected boolean markTokenSpan(int pos, String word) {
		return markSpan(pos, word, 1);
	}

	protected boolean markSpan(int pos, String word, int flags) {
		if (enabled) {
			// A type of -1 is stored as 1.
			if (flags == -1)
				flags = 1;
			addSpan(pos, word.length(), flags);
			return true;
		}
		return false;
	}

	protected boolean markSuffixSpan(int pos, String word) {
		if (enabled) {
			addSpan(pos, word.length(), 1);
			return true;
		}
		return false;
	}

	protected boolean markPrefixSpan(int pos, String word) {
		if (enabled) {
			addSpan(pos, word.length(), 1);
			return true;
		}

		return false;
	}

	/**
	 * Only String sources are checked; anything else leaves spans and the results as they were.
	 */
	protected void checkSource(Object source) {
		if (source instanceof String) {
			check((String) this.source);
		}
	}

	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
