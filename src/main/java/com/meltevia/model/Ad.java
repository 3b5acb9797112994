package com.meltevia.model;

/**
 * One recommended app: its name and the link that a tap opens.
 */
public class Ad {
	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
