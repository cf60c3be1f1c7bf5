/*
 * An ImageView that flips between an "out" and an "over" image, tracked by a boolean state that
 * starts false. SetData stores both images and shows the out one, and SetOut and SetOver reload
 * only when the state actually changes.
 */
package com.velrivex.common.intropage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressWarnings("unused")
public class StatusButton extends ImageView
{
	public StatusButton(Context context) 
	{
		super(context);
		Init();
	}

	public StatusButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Init();
	}

	public StatusButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		Init();
	}
	
	protected void Init()
	{
		m_state = false;
	}
	
	/**
	 * Always resets to out, even if the view was showing over.
	 */
	public void SetData(Object out, Object over, ScaleType type)
	{
		setScaleType(type);
		m_resOut = out;
		m_resOver = over;
		SetImage(m_resOut);
		m_state = false;
	}
	
	public void SetOut()
	{
		if (m_state)
		{
			SetImage(m_resOut);
			m_state = false;
		}
	}
	
	public void SetOver()
	{
		if (!m_state)
		{
			SetImage(m_resOver);
			m_state = true;
		}
	}
	
	public boolean GetState()
	{
		return m_state;
	}
	
	// Accepts either a resource id (Integer) or a file path (String)
	protected boolean SetImage(Object img)
	{
		// Null or any type other than Integer or String leaves the current image and returns
		// false. A String path is decoded from its file on every call.
		if (img != null)
		{
			if (img instanceof Integer)
			{
				setImageResource((Integer)img);
				return true;
			}
			else if (img instanceof String)
			{
				Bitmap bit_map = BitmapFactory.decodeFile((String)img);
				setImageBitmap(bit_map);
				return true;
			}
		}
		return false;
	}
	
	protected boolean m_state;
	protected Object m_resOut;
	protected Object m_resOver;
}
