/*
 * Decodes a whole GIF held in memory into a chain of full-canvas frames. run() reads the stream
 * into mData, and decode() walks the blocks with the mPos cursor, so u8, u16, colorTable and
 * skipBlocks must run in file order. Each image is drawn onto one shared canvas, and addFrame
 * snapshots it. addFrame links the snapshots through nextFrame and reports each one to GifAction.
 * Once run() ends, the last frame points back to mHead and next() cycles through the ring.
 */
package com.velrivex.common.gifview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF 解码（GIF87a/89a）：run() 把流里的帧全部解出，每解出一帧回调 GifAction.parseOk。
 * 解完后 next() 从第一帧开始循环返回各帧（最后一帧的 nextFrame 指回第一帧）。
 */
public class GifDecoder
{
	/** 帧保存为 Bitmap */
	public static final int DATA_TYPE_BITMAP = 1;
	/** 帧保存为 PNG 字节，画的时候再解（省内存） */
	public static final int DATA_TYPE_BYTES = 2;

	/**
	 * Logical screen size from the header; every frame bitmap has this size, whatever the image's
	 * own rectangle.
	 */
	public int width;
	public int height;

	private InputStream mIn;
	private GifAction mAction;
	private int mDataType = DATA_TYPE_BITMAP;
	/**
	 * The whole file; mPos is the read cursor into it, shared by every reader method.
	 */
	private byte[] mData;
	private int mPos;
	private GifDecoderFrame mHead;
	private GifDecoderFrame mLatest;
	/**
	 * Position of next(); null means the next call starts at mHead.
	 */
	private GifDecoderFrame mCursor;
	private int mFrameCount;

	public GifDecoder(InputStream is, GifAction action)
	{
		mIn = is;
		mAction = action;
	}

	public void setDataType(int type)
	{
		mDataType = type;
	}

	/** 最近解出的一帧 */
	public GifDecoderFrame getCurrentFrame()
	{
		return mLatest;
	}

	public int getFrameCount()
	{
		return mFrameCount;
	}

	/** 第一次调用返回第一帧，之后依次返回下一帧，到最后一帧后回到第一帧；没有帧时返回 null */
	public GifDecoderFrame next()
	{
		if(mHead == null){
			return null;
		}
		// Before run() links the ring, the last frame's nextFrame is null, so next() returns null
		// there and the call after that restarts at the head.
		mCursor = mCursor == null ? mHead : mCursor.nextFrame;
		return mCursor;
	}

	public void run()
	{
		boolean ok;
		try{
			// A truncated file makes the readers run past mData and throw, which lands in the
			// catch as a failure. Frames decoded before that point are kept.
			mData = readAll(mIn);
			ok = decode();
		}catch(Exception e){
			ok = false;
		}finally{
			try{
				if(mIn != null) mIn.close();
			}catch(IOException e){
			}
		}
		// Closing the ring also happens after a failure, so whatever frames were decoded can still
		// be looped.
		if(mLatest != null){
			mLatest.nextFrame = mHead;
		}
		// Failure is reported once with -1, possibly after parseOk(true, n) calls for frames that
		// did decode.
		if(!ok && mAction != null){
			mAction.parseOk(false, -1);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		if(in == null){
			throw new IOException("no input");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The loop ends when read returns -1 at end of stream.
		while((n = in.read(buf)) > 0){
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private int u8()
	{
		return mData[mPos++] & 0xff;
	}

	private int u16()
	{
		// Little-endian, and Java evaluates the left u8() first, so the bytes 0x34, 0x12 give
		// 0x1234.
		return u8() | (u8() << 8);
	}

	private int[] colorTable(int size)
	{
		int[] table = new int[size];
		for(int i = 0; i < size; i++){
			// Each entry is three bytes, R, G, B, made opaque; for example FF 80 00 gives
			// 0xFFFF8000.
			table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
		}
		return table;
	}

	private void skipBlocks()
	{
		int n;
		// Sub-blocks are length-prefixed and end at a zero length byte, which this loop also
		// consumes.
		while((n = u8()) > 0){
			mPos += n;
		}
	}

	private boolean decode()
	{
		// Only the "GIF" part of the six signature bytes is checked, and the version is accepted
		// as is.
		String sig = new String(mData, 0, 6);
		if(!sig.startsWith("GIF")){
			return false;
		}
		mPos = 6;
		width = u16();
		height = u16();
		int packed = u8();
		int bgIndex = u8();
		u8(); // aspect
		// The table size is 2 << n, so n = 7 gives 256 entries and n = 0 gives 2.
		int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
		// The persistent canvas: pixels a frame leaves untouched or transparent keep what earlier
		// frames drew.
		int[] canvas = new int[width * height];
		int delay = 0, dispose = 0, transIndex = -1;
		while(mPos < mData.length){
			int code = u8();
			if(code == 0x21){
				int label = u8();
				if(label == 0xF9){
					u8(); // block size 4
					int p = u8();
					dispose = (p >> 2) & 7;
					// The delay is stored in hundredths of a second and converted to milliseconds,
					// so 5 becomes 50.
					delay = u16() * 10;
					int t = u8();
					// The transparent index applies only when bit 0 of the packed byte is set; -1
					// never equals a 0..255 index.
					transIndex = (p & 1) != 0 ? t : -1;
					skipBlocks();
				}else{
					skipBlocks();
				}
			}else if(code == 0x2C){
				int ix = u16(), iy = u16(), iw = u16(), ih = u16();
				int p = u8();
				// A local table replaces the global one for this image only; with neither,
				// decoding stops as failed.
				int[] table = (p & 0x80) != 0 ? colorTable(2 << (p & 7)) : global;
				boolean interlace = (p & 0x40) != 0;
				if(table == null){
					return false;
				}
				int minCodeSize = u8();
				ByteArrayOutputStream lzw = new ByteArrayOutputStream();
				int n;
				// The LZW data is split into sub-blocks, which are joined here before decoding.
				while((n = u8()) > 0){
					lzw.write(mData, mPos, n);
					mPos += n;
				}
				byte[] indices = lzwDecode(lzw.toByteArray(), minCodeSize, iw * ih);
				// Disposal 3 restores the canvas as it was before this frame, so a copy is taken
				// before drawing.
				int[] saved = dispose == 3 ? canvas.clone() : null;
				for(int row = 0; row < ih; row++){
					int y = iy + interlacedRow(row, ih, interlace);
					// Image pixels outside the logical screen are skipped rather than wrapped.
					if(y >= height) continue;
					for(int col = 0; col < iw; col++){
						int x = ix + col;
						if(x >= width) continue;
						int idx = indices[row * iw + col] & 0xff;
						// The idx < table.length check stops out-of-range indices from a short
						// table being read.
						if(idx != transIndex && idx < table.length){
							canvas[y * width + x] = table[idx];
						}
					}
				}
				// The bitmap holds the canvas after drawing but before this frame's disposal,
				// which only affects later frames.
				addFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay);
				if(dispose == 2){
					// Disposal 2 clears the frame's rectangle to the global background colour, or
					// to fully transparent 0 when the frame had transparency or no usable
					// background entry.
					int bg = (transIndex == -1 && global != null && bgIndex < global.length) ? global[bgIndex] : 0;
					for(int y = iy; y < Math.min(height, iy + ih); y++){
						for(int x = ix; x < Math.min(width, ix + iw); x++){
							canvas[y * width + x] = bg;
						}
					}
				}else if(saved != null){
					canvas = saved;
				}
				// Graphic-control values apply to one image only, so they are reset before the
				// next block.
				delay = 0;
				dispose = 0;
				transIndex = -1;
			}else if(code == 0x3B){
				break;
			}else{
				break;
			}
		}
		// The result counts as success if at least one image was decoded, even if later data was
		// broken.
		return mFrameCount > 0;
	}

	/** 隔行存储的第 row 行在图里是第几行 */
	private static int interlacedRow(int row, int h, boolean interlace)
	{
		if(!interlace){
			return row;
		}
		int[] start = {0, 4, 2, 1};
		int[] step = {8, 8, 4, 2};
		for(int pass = 0; pass < 4; pass++){
			// The pass sizes are ceil((h - start) / step). For h = 10 the passes hold 2, 1, 2 and
			// 5 rows, so stored row 3 falls in pass 2 at image row 2.
			int rows = (h - start[pass] + step[pass] - 1) / step[pass];
			if(rows < 0) rows = 0;
			if(row < rows){
				return start[pass] + row * step[pass];
			}
			row -= rows;
		}
		// Only reached for a row number at or beyond the rows counted by all passes.
		return 0;
	}

	/**
	 * Decodes GIF variable-width LZW codes, packed least-significant bit first, into at most npix
	 * palette indices. Pixels past the end of the data stay 0.
	 */
	private static byte[] lzwDecode(byte[] data, int minCodeSize, int npix)
	{
		byte[] out = new byte[npix];
		// With minCodeSize 8, the clear code is 256, end-of-information is 257, the first new code
		// is 258, and codes start at 9 bits.
		int clear = 1 << minCodeSize, eoi = clear + 1;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		// Holds one string in reverse while it is unwound from the prefix chain; a string is at
		// most 4096 entries long, plus one for the KwKwK first byte.
		byte[] stack = new byte[4097];
		for(int c = 0; c < clear; c++){
			suffix[c] = (byte)c;
		}
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, available = clear + 2;
		int oldCode = -1, first = 0, datum = 0, bits = 0, pos = 0, pi = 0;
		while(pi < npix){
			// Pulls in whole bytes until a full code is available; running out of data ends
			// decoding.
			while(bits < codeSize && pos < data.length){
				datum |= (data[pos++] & 0xff) << bits;
				bits += 8;
			}
			if(bits < codeSize){
				break;
			}
			int code = datum & mask;
			datum >>>= codeSize;
			bits -= codeSize;
			// A clear code resets the width and the dictionary, and the next code is then output
			// literally.
			if(code == clear){
				codeSize = minCodeSize + 1;
				mask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if(code == eoi){
				break;
			}
			if(oldCode == -1){
				out[pi++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code, sp = 0;
			// A code not yet in the dictionary (the KwKwK case) is the previous string followed by
			// its own first byte.
			if(code >= available){
				stack[sp++] = (byte)first;
				code = oldCode;
			}
			while(code >= clear){
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			// After unwinding, code is a root below clear, so its byte is the first byte of the
			// current string.
			first = suffix[code] & 0xff;
			stack[sp++] = (byte)first;
			if(available < 4096){
				prefix[available] = oldCode;
				suffix[available] = (byte)first;
				available++;
				// The width grows when the next free code needs another bit: with 9-bit codes,
				// available reaching 512 switches to 10 bits. Growth stops at 12 bits, and a full
				// table is no longer extended.
				if((available & mask) == 0 && available < 4096){
					codeSize++;
					mask = (1 << codeSize) - 1;
				}
			}
			oldCode = inCode;
			// Pops the stack, so the string comes out in forward order, cut off at npix.
			while(sp > 0 && pi < npix){
				out[pi++] = stack[--sp];
			}
		}
		return out;
	}

	private void addFrame(Bitmap bmp, int delay)
	{
		GifDecoderFrame frame;
		if(mDataType == DATA_TYPE_BYTES){
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality value. The frame then keeps only the
			// compressed bytes, and the bitmap is recycled.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
			bmp.recycle();
			frame = new GifDecoderFrame(png.toByteArray(), delay);
		}else{
			frame = new GifDecoderFrame(bmp, delay);
		}
		if(mHead == null){
			mHead = frame;
		}else{
			// Appends to the tail; mLatest is the tail, so the append takes constant time.
			mLatest.nextFrame = frame;
		}
		mLatest = frame;
		mFrameCount++;
		if(mAction != null){
			mAction.parseOk(true, mFrameCount);
		}
	}
}
