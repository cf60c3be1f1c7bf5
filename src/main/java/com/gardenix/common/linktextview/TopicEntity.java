/*
 * Serializable holder pairing a topic name with a numeric id; the no-argument constructor leaves
 * both at defaults.
 */
package com.gardenix.common.linktextview;

import java.io.Serializable;

public class TopicEntity implements Serializable{
	public String topicName;
	public int topicId;
	
	public TopicEntity(String bookName,int bookId)
	{
		this.topicName = bookName;
		this.topicId = bookId;
	}
	
	public TopicEntity()
	{}
	
	private static final long serialVersionUID = 1L;
}
