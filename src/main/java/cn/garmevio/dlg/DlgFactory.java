/*
 * Shows a dialog that back or an outside touch cannot dismiss and that ends the process whichever
 * button is pressed; the confirm button first tries to open the market details page for the
 * package id held in MPN.
 */
package cn.garmevio.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.garmevio.resource.StringResources;

public class DlgFactory
{
	/**
	 * Read only when the confirm button is tapped, so it must be set before then.
	 */
	public static String MPN = null;
	
	public static void CreateDlg1(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringResources.string.dialog_factory_title);
		builder.setMessage(StringResources.string.dialog_factory_msg);
		
		builder.setCancelable(false);
		
		builder.setPositiveButton(StringResources.string.dialog_factory_ok, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				try
				{
    				Uri uri = Uri.parse("market://details?id=" + MPN);
    	            Intent i = new Intent(Intent.ACTION_VIEW, uri);
    	            // NEW_TASK lets the view intent start from a context that is not an activity.
    	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            context.startActivity(i);
				}
				catch(Throwable t)
				{
					// If no app handles the market link, the error is printed and the process
					// still exits.
					t.printStackTrace();
				}
				
				System.exit(0);
			}
		});
		
		builder.setNegativeButton(StringResources.string.dialog_factory_cancel, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				System.exit(0);
			}
		});
		
		builder.create().show();
	}
}
