/*
 * Lazily created shared holder of the credit detail list. getDetails hands out the live list, so
 * callers fill and read the same one until release empties it and drops the instance.
 */
package com.elnenor.integration.manager;

import com.elnenor.integration.bean.DetailIntegrationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分页的数据：当前的积分明细列表。积分页关闭时 release。
 */
public class IntegrationManager
{
	private static IntegrationManager sInstance;

	private final List<DetailIntegrationBean.DataBean> mDetails = new ArrayList<DetailIntegrationBean.DataBean>();

	public static synchronized IntegrationManager getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new IntegrationManager();
		}
		return sInstance;
	}

	public List<DetailIntegrationBean.DataBean> getDetails()
	{
		return mDetails;
	}

	/**
	 * 清空明细并丢弃实例，下次 getInstance 重新创建。
	 */
	public void release()
	{
		synchronized(IntegrationManager.class)
		{
			mDetails.clear();
			// Clears the shared reference only if it still points here, so releasing an older
			// instance cannot drop one created since.
			if(sInstance == this)
			{
				sInstance = null;
			}
		}
	}
}
