package com.jallarex.changshabustrip.utils;

import java.util.ArrayList;

/**
 * 将字符串切分为拼音标记：汉字为PINYIN，其余字符原样保留（类型0）
 */
public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();

	public static class Token {
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		for (char c : input.toCharArray()) {
			String source = String.valueOf(c);
			String pinyin = c < 128 ? null : Pinyin4j.charPinyin(c);
			tokens.add(pinyin != null ? new Token(Token.PINYIN, source, pinyin) : new Token(0, source, source));
		}
		return tokens;
	}
}
