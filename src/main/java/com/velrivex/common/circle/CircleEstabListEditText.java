/*
 * Text box for a circle introduction: it sets a hint, padding and line spacing, caps input at 60
 * characters and consumes the Enter key. After a paste, it rewrites the whole text through
 * Utils.filteLineBreak and puts the cursor at the end.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class CircleEstabListEditText extends EditText
{
	
	public CircleEstabListEditText(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public CircleEstabListEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CircleEstabListEditText(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		setHint("输入圈子简介");
		setPadding(Utils.getRealPixel(20), Utils.getRealPixel(14), Utils.getRealPixel(20), Utils.getRealPixel(20));
		// LengthFilter(60) drops characters beyond 60, whether typed or pasted.
		InputFilter[] filters = {new InputFilter.LengthFilter(60)};
		setFilters(filters);
		setLineSpacing(Utils.getRealPixel(12), 1);
		setOnEditorActionListener(new OnEditorActionListener() 
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// swallow the enter key so no line break is inserted
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					return true;
				}
				// Editor actions without a key event, such as IME action buttons, fall through to
				// default handling.
				return false;
			}
		});
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		// super performs the paste first, so the clipboard text is already in the field; then the
		// whole text, not just the pasted part, is rewritten.
		boolean result = super.onTextContextMenuItem(id);
		if(id == android.R.id.paste)
		{
			String str = getText().toString();
			str = Utils.filteLineBreak(str);
			setText(str);
			// setText resets the cursor, so it is placed after the last character.
			setSelection(str.length());
		}
		return result;
	}
	
	private OnTextContextMenuItemListener menuItemListener;
	
	public void setMenuItemListener(OnTextContextMenuItemListener menuItemListener)
	{
		this.menuItemListener = menuItemListener;
	}
	
	public interface  OnTextContextMenuItemListener
	{
		public void filter();
	}
}
