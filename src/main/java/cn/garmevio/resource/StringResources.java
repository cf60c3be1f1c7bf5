/*
 * Holds the dialog string ids under a nested class named string, each equal to the R.string field
 * of the same name.
 */
package cn.garmevio.resource;

/**
 * 对话框等用到的字符串资源，取本包 R 的同名值。
 */
public final class StringResources
{
	/**
	 * Callers reach the ids as StringResources.string.dialog_factory_ok and so on.
	 */
	public static final class string
	{
		public static final int dialog_factory_cancel = R.string.dialog_factory_cancel;
		public static final int dialog_factory_msg = R.string.dialog_factory_msg;
		public static final int dialog_factory_ok = R.string.dialog_factory_ok;
		public static final int dialog_factory_title = R.string.dialog_factory_title;
	}
}
