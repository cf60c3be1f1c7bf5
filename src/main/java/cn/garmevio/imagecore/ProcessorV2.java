/*
 * Builds a Matrix from the nine values produced by Matrix.getValues and inverts it. It then maps
 * the touch point back into image space and checks it against 0..w and 0..h, edges included.
 * Example: with scale 2, translate (10, 10) and a 20 × 20 image, point (30, 30) maps back to (10,
 * 10), which is inside, while (60, 60) maps to (25, 25), which is outside.
 */
package cn.garmevio.imagecore;

import android.graphics.Matrix;

public class ProcessorV2
{
	/**
	 * 点 (x, y) 是否落在经 matrixValue（Matrix.getValues 的9个值）变换后的 w x h 图内。
	 * 把点逆变换回图坐标再比较边界；矩阵不可逆（缩放为0）时为 false。
	 */
	public static boolean IsSelectTarget(float[] matrixValue, int w, int h, float x, float y)
	{
		Matrix m = new Matrix();
		m.setValues(matrixValue);
		Matrix inverse = new Matrix();
		if(!m.invert(inverse))
		{
			return false;
		}
		float[] pt = {x, y};
		inverse.mapPoints(pt);
		return pt[0] >= 0 && pt[0] <= w && pt[1] >= 0 && pt[1] <= h;
	}
}
