package cn.garmevio.recycleview;

/**
 * 自身也是一行、同时包含若干行的分组（BaseGroup）。
 */
public interface RecycleGroup extends RecycleItem
{
}
