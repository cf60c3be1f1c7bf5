package cn.garmevio.recycleview;

/**
 * 可回收复用的行（BaseItem）。
 */
public interface RecycleItem
{
}
