/*
 * Loads resource bitmaps through a cache and edits bitmap pixels directly through int buffers.
 * GetBmp keeps decoded bitmaps in parallel id and bitmap arrays that grow by 100. DrawBmp
 * alpha-blends one bitmap onto another, and FillBmp and DrawLine overwrite every pixel. All three
 * copy pixels into pooled buffers and share src_pre, which lets the bitmap loaded last skip being
 * read again. Buffers are pooled by int count, separately for source and destination use.
 */
package com.BraveTor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class ImageHW
{
	static int		_m_cntImg = 0;						//--图片总数
	/**
	 * Entries 0.._m_cntImg-1 pair a resource id with its bitmap at the same index.
	 */
	static int		_m_aId[] = new int[100];			//--图片编号
	static Bitmap	_m_aBmp[] = new Bitmap[100];	//--图片本体

	//-------------------------------------
	//--图片（若已经读取了，自动从列表返回）
	//-------------------------------------
	public static Bitmap GetBmp(int id, boolean mustNew)
	{
		//--返回图片
		if (id < 0) return null;

		//--解码选项：ARGB_8888，不按密度缩放
		if (ots == null)
		{
			ots = new BitmapFactory.Options();
			ots.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Equal densities keep each decoded bitmap at the image's own pixel size, without
			// screen-density scaling.
			ots.inDensity = 1;
			ots.inTargetDensity = 1;
		}

		// This path returns a fresh bitmap and stores nothing, so the caller can change it without
		// touching the cached one.
		if (mustNew)
		{
			//--必须新建的情况下
			return BitmapFactory.decodeResource(CGV.res, id, ots);
		}

		//--搜索图片并返回
		for (int i = 0; i < _m_cntImg; i ++)
		{
			if (_m_aId[i] == id)
			{
				return _m_aBmp[i];
			}
		}

		//--不存在的情况下新建图片
		if (_m_aBmp.length <= _m_cntImg)
		{
			// Full arrays are replaced by ones 100 entries longer, copied entry by entry.
			int cntImg = _m_aBmp.length;
			int[] aId = new int[cntImg+100];
			Bitmap[] aBmp = new Bitmap[cntImg+100];
			for (int i = 0; i < cntImg; i ++)
			{
				aId[i] = _m_aId[i];
				aBmp[i] = _m_aBmp[i];
			}
			_m_aId = aId;
			_m_aBmp = aBmp;
		}
		_m_aId[_m_cntImg] = id;
		// Id 0 is cached as null without decoding, so later lookups of 0 also return null.
		_m_aBmp[_m_cntImg] = (id == 0 ? null : BitmapFactory.decodeResource(CGV.res, id, ots));
		_m_cntImg ++;
		return _m_aBmp[_m_cntImg-1];
	}
	
	//-------------------------------------
	//--单纯的图片读取
	//-------------------------------------
	public static Bitmap GetBmp(int id)
	{
		return GetBmp(id, false);
	}

	//-------------------------------------
	//--自定义画图函数
	//-------------------------------------
	static BitmapFactory.Options ots = null;
	static IntBuffer	bufSrc = null, bufDst = null;
	static int		nBufSizeSrc = 0, nBufSizeDst = 0;
	/**
	 * The bitmaps last read into the buffers; a call with the same src skips the read and relies
	 * on the buffer still holding its pixels.
	 */
	static Bitmap		src_pre = null, dst_pre = null;
	static boolean	isStopCopyPixels = false;

	public static void DrawBmp(Bitmap src, Bitmap dst, int px, int py)
	{
		//--画图
		int xs, ys, xe, ye;
		int xsA2;
		int wSrc = src.getWidth(), wDst = dst.getWidth();
		int rowsSrc, rowsDst;
		int rowBytes4Src = src.getRowBytes()/4, rowBytes4Dst = dst.getRowBytes()/4;
		rowsSrc = src.getHeight();
		rowsDst = dst.getHeight();

		// Source and destination come from separate pools, so a source and a destination of equal
		// size never share an array.
		bufSrc = _GetIntSrcBuff(rowsSrc*rowBytes4Src);
		bufDst = _GetIntDstBuff(rowsDst*rowBytes4Dst);
		((Buffer) bufSrc).rewind();
		((Buffer) bufDst).rewind();

		//--计算图
		if (src_pre != src)
		{
			src_pre = src;
			src.copyPixelsToBuffer(bufSrc);
		}
		if (dst_pre != dst || isStopCopyPixels == false)
		{
			dst_pre = dst;
			dst.copyPixelsToBuffer(bufDst);
		}
		((Buffer) bufSrc).rewind();
		((Buffer) bufDst).rewind();
		int[] s = bufSrc.array();
		int[] d = bufDst.array();
		int ns, nd;
		int as, ad;

		// The blended area is limited by all four edges of dst.
		ye = (rowsSrc < rowsDst-py ? rowsSrc : rowsDst-py);
		xe = (wSrc < wDst-px ? wSrc : wDst-px);
		// Starting at -py or -px skips the src rows and columns that fall above or left of dst.
		for (ys = (py < 0 ? -py : 0); ys < ye; ys ++)
		{
			for (xs = (px < 0 ? -px : 0); xs < xe; xs ++)
			{
				ns = s[ys*rowBytes4Src+xs];
				nd = d[(xsA2=(py+ys)*rowBytes4Dst+(px+xs))];
				as = ns>>>24;						//--a+
				ad = nd>>>24;					//--a-

				//a = max(a+, a-)
				//r-g-b = (rgb-*(255-a+)+rgb+*a+)>>8
				d[xsA2] = ((as >= ad ? as : ad) << 24)
					+ ((((((nd >>> 16) & 0xff)*(255-as))+(((ns >>> 16) & 0xff)*as)))>>8<<16)	//--red
					+ ((((((nd >>> 8) & 0xff)*(255-as))+(((ns >>> 8) & 0xff)*as)))>>8<<8)		//--green
					+ (((((nd) & 0xff)*(255-as))+(((ns) & 0xff)*as))>>8);							//--blue
			}
		}
		((Buffer) bufDst).rewind();
		// While isStopCopyPixels is true the result stays only in the buffer. Later calls on the
		// same dst keep blending there, because dst_pre still matches. Once the result is copied
		// back, the next call reads dst again, as it may have been drawn on in between.
		if (isStopCopyPixels == false) { dst.copyPixelsFromBuffer(bufDst); dst_pre = null; }
	}
	
	//-------------------------------------
	//--缓冲区
	//-------------------------------------
	static IntBuffer[] _aIntSrcBufSave = new IntBuffer[1000];
	static int[] _aCntIntSrcBuff = new int[1000];
	static int _cntIntSrcBuffer = 0;
	static IntBuffer[] _aIntDstBufSave = new IntBuffer[1000];
	static int[] _aCntIntDstBuff = new int[1000];
	static int _cntIntDstBuffer = 0;
	/**
	 * Searches linearly for a buffer of exactly n ints; each new size allocates one that is kept
	 * in a pool of 1000 slots.
	 */
	public static IntBuffer	_GetIntSrcBuff(int n)
	{
		for (int i = 0; i < _cntIntSrcBuffer; i ++) if (_aCntIntSrcBuff[i] == n) return _aIntSrcBufSave[i];
		_aCntIntSrcBuff[_cntIntSrcBuffer] = n;
		_aIntSrcBufSave[_cntIntSrcBuffer++] = IntBuffer.allocate(n);
		return _aIntSrcBufSave[_cntIntSrcBuffer-1];
	}
	public static IntBuffer	_GetIntDstBuff(int n)
	{
		for (int i = 0; i < _cntIntDstBuffer; i ++) if (_aCntIntDstBuff[i] == n) return _aIntDstBufSave[i];
		_aCntIntDstBuff[_cntIntDstBuffer] = n;
		_aIntDstBufSave[_cntIntDstBuffer++] = IntBuffer.allocate(n);
		return _aIntDstBufSave[_cntIntDstBuffer-1];
	}
	
	//-------------------------------------
	//--填充位图
	//-------------------------------------
	public static void FillBmp(Bitmap src, int color)
	{
		//--画图
		int xs, ys;
		int rowBytes4Src = src.getRowBytes()/4;
		int rowsSrc;
		rowsSrc = src.getHeight();

		bufSrc = _GetIntSrcBuff(rowsSrc*rowBytes4Src);
		((Buffer) bufSrc).rewind();

		//--计算图
		if (src_pre != src)
		{
			src_pre = src;
			src.copyPixelsToBuffer(bufSrc);
		}
		int[] s = bufSrc.array();
		// copyPixelsFromBuffer takes the bitmap's own memory form, channel order and premultiplied
		// alpha, so the ARGB color is put into that form by a one-pixel bitmap first.
		IntBuffer bufColor = IntBuffer.allocate(1);
		Bitmap.createBitmap(new int[] { color }, 1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(bufColor);
		color = bufColor.get(0);

		for (ys = 0; ys < rowsSrc; ys ++)
		{
			for (xs = 0; xs < rowBytes4Src; xs ++)
			{
				// Every int of every row is overwritten, including any row padding, so the earlier
				// read only serves to update src_pre.
				s[ys*rowBytes4Src+xs] = color;
			}
		}
		((Buffer) bufSrc).rewind();
		// Afterwards both src_pre and the buffer match the filled bitmap, so a following DrawBmp
		// with it as source skips the read.
		src.copyPixelsFromBuffer(bufSrc);
	}
	
	//-------------------------------------
	//--填充位图（坐标参数未使用）
	//-------------------------------------
	public static void DrawLine(Bitmap src, int color, int xA, int yA, int xB, int yB)
	{
		//--画图
		int xs, ys;
		int rowBytes4Src = src.getRowBytes()/4;
		int rowsSrc;
		rowsSrc = src.getHeight();

		bufSrc = _GetIntSrcBuff(rowsSrc*rowBytes4Src);
		((Buffer) bufSrc).rewind();

		//--计算图
		if (src_pre != src)
		{
			src_pre = src;
			src.copyPixelsToBuffer(bufSrc);
		}
		int[] s = bufSrc.array();

		for (ys = 0; ys < rowsSrc; ys ++)
		{
			for (xs = 0; xs < rowBytes4Src; xs ++)
			{
				// The color goes in unconverted, unlike in FillBmp, and the coordinate arguments
				// have no effect, so every pixel gets the same value.
				s[ys*rowBytes4Src+xs] = color;
			}
		}
		((Buffer) bufSrc).rewind();
		src.copyPixelsFromBuffer(bufSrc);
	}
	
	//-------------------------------------
	//--创建图片
	//-------------------------------------
	public static Bitmap CreateBmp(int w, int h)
	{
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}
}
