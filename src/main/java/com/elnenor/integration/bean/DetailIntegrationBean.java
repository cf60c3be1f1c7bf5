/*
 * Holds a parsed credit-detail response: an error value, a numeric code, a success flag and a list
 * of DataBean records. Both classes are plain accessor holders whose toString prints every field.
 * @Keep stops code shrinking from removing or renaming these members, so anything that reads or
 * writes them by name still finds them.
 */
package com.elnenor.integration.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 这是积分明细bean
 */
@Keep
public class DetailIntegrationBean
{

	/**
	 * Typed as Object, so it holds whatever value is assigned, and toString prints it through that
	 * value's own toString.
	 */
	private Object error;
	private int code;
	private boolean success;
	/**
	 * Stays null until setData is called, and toString then prints "data=null".
	 */
	private List<DataBean> data;

	public Object getError()
	{
		return error;
	}

	public void setError(Object error)
	{
		this.error = error;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public List<DataBean> getData()
	{
		return data;
	}

	public void setData(List<DataBean> data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return "DetailIntegrationBean{" +
				"error=" + error +
				", code=" + code +
				", success=" + success +
				", data=" + data +
				'}';
	}

	@Keep
	public static class DataBean
	{

		private int actionId;
		private int addTime;
		private int changeCreditType;
		/**
		 * The change is an int, while the two current credit balances below are kept as strings
		 * and are passed through without being parsed.
		 */
		private int changeCreditValue;
		private String common;
		private String currentFreeCredit;
		private String currentTotalCredit;
		private String formatAddTime;
		private int logId;
		private String showCommon;
		private int userId;

		public int getActionId()
		{
			return actionId;
		}

		public void setActionId(int actionId)
		{
			this.actionId = actionId;
		}

		public int getAddTime()
		{
			return addTime;
		}

		public void setAddTime(int addTime)
		{
			this.addTime = addTime;
		}

		public int getChangeCreditType()
		{
			return changeCreditType;
		}

		public void setChangeCreditType(int changeCreditType)
		{
			this.changeCreditType = changeCreditType;
		}

		public int getChangeCreditValue()
		{
			return changeCreditValue;
		}

		public void setChangeCreditValue(int changeCreditValue)
		{
			this.changeCreditValue = changeCreditValue;
		}

		public String getCommon()
		{
			return common;
		}

		public void setCommon(String common)
		{
			this.common = common;
		}

		public String getCurrentFreeCredit()
		{
			return currentFreeCredit;
		}

		public void setCurrentFreeCredit(String currentFreeCredit)
		{
			this.currentFreeCredit = currentFreeCredit;
		}

		public String getCurrentTotalCredit()
		{
			return currentTotalCredit;
		}

		public void setCurrentTotalCredit(String currentTotalCredit)
		{
			this.currentTotalCredit = currentTotalCredit;
		}

		public String getFormatAddTime()
		{
			return formatAddTime;
		}

		public void setFormatAddTime(String formatAddTime)
		{
			this.formatAddTime = formatAddTime;
		}

		public int getLogId()
		{
			return logId;
		}

		public void setLogId(int logId)
		{
			this.logId = logId;
		}

		public String getShowCommon()
		{
			return showCommon;
		}

		public void setShowCommon(String showCommon)
		{
			this.showCommon = showCommon;
		}

		public int getUserId()
		{
			return userId;
		}

		public void setUserId(int userId)
		{
			this.userId = userId;
		}

		@Override
		public String toString()
		{
			// String fields are wrapped in single quotes and numbers are printed bare; a null
			// common prints as common='null'.
			return "DataBean{" +
					"actionId=" + actionId +
					", addTime=" + addTime +
					", changeCreditType=" + changeCreditType +
					", changeCreditValue=" + changeCreditValue +
					", common='" + common + '\'' +
					", currentFreeCredit='" + currentFreeCredit + '\'' +
					", currentTotalCredit='" + currentTotalCredit + '\'' +
					", formatAddTime='" + formatAddTime + '\'' +
					", logId=" + logId +
					", showCommon='" + showCommon + '\'' +
					", userId=" + userId +
					'}';
		}
	}
}
