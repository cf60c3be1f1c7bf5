/*
 * Serializable holder pairing a topic name with a numeric id, both public fields set directly by
 * the constructor.
 */
package com.velrivex.common.linktextview;

import java.io.Serializable;

public class TopicEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String topicName;

	public int topicId;

	public TopicEntity(String bookName, int bookId) {
		this.topicName = bookName;
		this.topicId = bookId;
	}

	public TopicEntity() {

	}
}
