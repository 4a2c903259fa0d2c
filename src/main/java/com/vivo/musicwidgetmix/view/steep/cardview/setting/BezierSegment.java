/*
 * Approximates one circular arc with a cubic Bézier curve. The constructor turns the start and end
 * angles (degrees) into radians and puts both endpoints on the circle. It then pushes each
 * endpoint along its tangent by a shared factor to get the two control points, and keeps the arc's
 * middle angle. clone copies every field, or returns null if cloning fails.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import com.vivo.musicwidgetmix.utils.LogUtils;

public class BezierSegment implements Cloneable{

	//相对坐标的起点
	float x1 = 0f, y1 = 0f;
	//相对坐标的终点
	float x2 = 0f, y2 = 0f;

	//点2参数
	float controlX1 = 0f,controlY1 = 0f;
	//点3参数
	float controlX2 = 0f,controlY2 = 0f;

	//圆弧中点相对角度(弧度)
	double midAngle = 0f;

	//将角度转换为两个贝塞尔点
	/**
	 *
	 * @param radius 半径
	 * @param centerX 圆心x
	 * @param centerY 圆心y
	 * @param startAngle 角度
	 * @param endAngle 角度
	 */
    BezierSegment(float radius, float centerX, float centerY,
             double startAngle, double endAngle) {
        //将角度转换为弧度
		double a1 = Math.toRadians(startAngle);
		double a2 = Math.toRadians(endAngle);
		// Middle of the arc in radians; for example, 0° to 90° gives π/4.
		midAngle = (a1 + a2) / 2f;
		x1 = (float) (Math.cos(a1) * radius + centerX);
		y1 = (float) (Math.sin(a1) * radius + centerY);
		x2 = (float) (Math.cos(a2) * radius + centerX);
		y2 = (float) (Math.sin(a2) * radius + centerY);
		// Handle length as a fraction of the radius: tan(Δ/4)·4/3. For a 90° arc that is
		// tan(π/8)·4/3 ≈ 0.552, so each control point sits about 0.552·radius along the tangent.
		double l = Math.tan((a2 - a1) / 4.0) * 4.0 / 3.0;
		// (−(y−cy), x−cx) is the tangent at the start point; the end control point steps the
		// opposite way along the tangent at the end point.
		controlX1 = (float) (x1 - (y1 - centerY) * l);
		controlY1 = (float) (y1 + (x1 - centerX) * l);
		controlX2 = (float) (x2 + (y2 - centerY) * l);
		controlY2 = (float) (y2 - (x2 - centerX) * l);
	}

	@Override
	protected Object clone() {
    	BezierSegment bezierSegment = null;
		try {
			bezierSegment = (BezierSegment) super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtils.logError("PointData", "clone error:", e);
		}

		return bezierSegment;
	}
}
