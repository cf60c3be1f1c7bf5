/*
 * A first-in first-out queue whose offer and poll lock the instance, so threads on either side see
 * one order.
 */
package cn.garmevio.tianutils;

import java.util.LinkedList;

/**
 * 线程安全的先进先出队列：一个线程 offer，另一个线程 poll。
 */
public class SimpleQueue
{
	protected final LinkedList<Object> list = new LinkedList<Object>();

	public synchronized void offer(Object obj)
	{
		list.addLast(obj);
	}

	/**
	 * 队列为空时返回 null。
	 */
	public synchronized Object poll()
	{
		// An offered null comes back as null, the same as an empty queue.
		return list.isEmpty() ? null : list.removeFirst();
	}
}
