package com.meltevia.util;

import com.meltevia.model.Font;

import java.util.Comparator;

/**
 * Orders fonts by the pinyin of their names, ignoring case.
 */
public class ObjectComparator implements Comparator<Font> {
	@Override
	public int compare(Font f1, Font f2) {
		return f1.getFontNamePinYin().compareToIgnoreCase(f2.getFontNamePinYin());
	}
}
