/*
 * Builds modal confirmation dialogs from resource ids or strings, each with an optional negative
 * and positive button and its click listener. String overloads go through createDialog and the
 * int-title overload goes through the all-id createAlertDialog, with the title set afterwards. A
 * button is left out when its label is empty or null, or when its id is not above zero. The
 * builder variants return an unbuilt AlertDialog.Builder, so the caller still creates and shows
 * it.
 */
package cn.jb.ts.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtils
{
	public static ZqkhDialog createAlertDialog(Activity activity, int title, int message, int negative, DialogInterface.OnClickListener noListener, int positive, DialogInterface.OnClickListener yesListener)
	{
		// Reuses the all-id overload below, so a 0 negative or positive id leaves out that button;
		// getString throws Resources.NotFoundException for an unknown title id.
		ZqkhDialog dialog = createAlertDialog(activity, message,negative,noListener,positive,yesListener);
		dialog.setTitle(activity.getResources().getString(title));
		return dialog;
	}

    public static ZqkhDialog createAlertDialog(Activity activity, String title, String message, String negative, DialogInterface.OnClickListener noListener, String positive, DialogInterface.OnClickListener yesListener)
    {
        ZqkhDialog dialog = createDialog(activity, message,negative,noListener,positive,yesListener);
        dialog.setTitle(title);
        return dialog;
    }

    public static ZqkhDialog createAlertDialog(Activity activity, int title, String message, String negative, DialogInterface.OnClickListener noListener, String positive, DialogInterface.OnClickListener yesListener)
    {
        ZqkhDialog dialog = createDialog(activity, message,negative,noListener,positive,yesListener);
        dialog.setTitle(activity.getResources().getString(title));
        return dialog;
    }

    public static ZqkhDialog createAlertDialog(Activity activity, String message, String negative, DialogInterface.OnClickListener noListener, String positive, DialogInterface.OnClickListener yesListener)
    {
        return createDialog(activity, message,negative,noListener,positive,yesListener);
    }

    /**
     * Shared body of the string overloads. TextUtils.isEmpty treats null and "" alike, so passing
     * null for a label drops that button and its listener is never attached.
     */
    private static ZqkhDialog createDialog(Activity activity, String message, String negative, DialogInterface.OnClickListener noListener, String positive, DialogInterface.OnClickListener yesListener)
    {
        ZqkhDialog dialog = new ZqkhDialog(activity);
        dialog.setMessage(message);
        if (!TextUtils.isEmpty(negative))
        {
            dialog.setNegativeButton(negative,noListener);
        }
        if (!TextUtils.isEmpty(positive))
        {
            dialog.setPositiveButton(positive,yesListener);
        }
        // Both flags are set so back and an outside touch don't dismiss the dialog, leaving the
        // buttons as the way to answer.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

	public static ZqkhDialog createAlertDialog(Activity activity, int message, int negative, DialogInterface.OnClickListener noListener, int positive, DialogInterface.OnClickListener yesListener)
	{
		ZqkhDialog dialog = new ZqkhDialog(activity);
		dialog.setMessage(message);
		// Valid resource ids are positive, so 0 or any negative value stands for no button here.
		if (negative>0)
		{
			dialog.setNegativeButton(negative,noListener);
		}
		if (positive>0)
		{
			dialog.setPositiveButton(positive,yesListener);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Only setCancelable(false) is applied here, with no outside-touch setting, and the title is
	 * set even when its id is 0.
	 */
	public static AlertDialog.Builder createAlertDialogBuilder(Activity activity, int title, int message, int negative, DialogInterface.OnClickListener noListener, int positive, DialogInterface.OnClickListener yesListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		if (negative>0)
		{
			builder.setNegativeButton(negative,noListener);
		}
		if (positive>0)
		{
			builder.setPositiveButton(positive,yesListener);
		}
		return builder;
	}

    public static AlertDialog.Builder createAlertDialogBuilder(Activity activity, String title, String message, String negative, DialogInterface.OnClickListener noListener, String positive, DialogInterface.OnClickListener yesListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        // Same empty-or-null rule as createDialog: a blank label drops that button.
        if (!TextUtils.isEmpty(negative))
        {
            builder.setNegativeButton(negative,noListener);
        }
        if (!TextUtils.isEmpty(positive))
        {
            builder.setPositiveButton(positive,yesListener);
        }
        return builder;
    }
}
