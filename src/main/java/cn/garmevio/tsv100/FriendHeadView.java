package cn.garmevio.tsv100;

/**
 * FastItemList100.ListItem 带的数据，列表本身不读它，由使用列表的一方放入和取出。
 */
public class FriendHeadView
{
}
