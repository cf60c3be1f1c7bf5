/*
 * Holds one GIF frame as either a ready Bitmap or encoded bytes, plus its delay; getImage returns
 * the Bitmap or decodes the bytes as ARGB_8888.
 */
package com.velrivex.common.gifview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GifDecoderFrame
{
	public Bitmap image;
	public byte[] imgBytes;
    public int delay;
    public GifDecoderFrame nextFrame = null;
    
    public GifDecoderFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
    public GifDecoderFrame(byte[] b, int del) {
        imgBytes = b;
        delay = del;
    }
    
    public Bitmap getImage(){
    	if(image != null){
    		return image;
    	}else if(imgBytes != null){
    		BitmapFactory.Options opts=new BitmapFactory.Options();
    		opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
    		// Nothing is cached here, so each call on a byte-backed frame decodes the bytes again.
    		return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);
    	}
    	return null;
    }
}
