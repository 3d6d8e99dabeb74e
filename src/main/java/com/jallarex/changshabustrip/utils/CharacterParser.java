package com.jallarex.changshabustrip.utils;

/**
 * 汉字转拼音的解析器（单例）
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}
}
