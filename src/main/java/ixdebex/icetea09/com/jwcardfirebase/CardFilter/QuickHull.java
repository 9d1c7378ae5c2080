package ixdebex.icetea09.com.jwcardfirebase.CardFilter;

import java.util.ArrayList;
import java.util.List;

//목적 : 카드그룹 중심 좌표 계산 (볼록껍질)
public class QuickHull
{
	public static class Point
	{
		public double x;
		public double y;

		public Point(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
	}

	// Hull points in order around the hull, starting from the point with the smallest x.
	// Points on an edge are left out.
	public static List<Point> quickHull(List<Point> points)
	{
		List<Point> hull = new ArrayList<Point>();
		if (points.size() == 0)
		{
			return hull;
		}
		Point min = points.get(0), max = points.get(0);
		for (Point p : points)
		{
			if (p.x < min.x || (p.x == min.x && p.y < min.y)) min = p;
			if (p.x > max.x || (p.x == max.x && p.y > max.y)) max = p;
		}
		hull.add(min);
		if (min == max)
		{
			return hull;
		}
		addHull(min, max, leftOf(min, max, points), hull);
		hull.add(max);
		addHull(max, min, leftOf(max, min, points), hull);
		return hull;
	}

	// Adds, in order, the hull points that lie between a and b on the left of the line a->b.
	static void addHull(Point a, Point b, List<Point> set, List<Point> hull)
	{
		if (set.size() == 0)
		{
			return;
		}
		Point far = set.get(0);
		for (Point p : set)
		{
			if (cross(a, b, p) > cross(a, b, far)) far = p;
		}
		addHull(a, far, leftOf(a, far, set), hull);
		hull.add(far);
		addHull(far, b, leftOf(far, b, set), hull);
	}

	static List<Point> leftOf(Point a, Point b, List<Point> points)
	{
		List<Point> left = new ArrayList<Point>();
		for (Point p : points)
		{
			if (cross(a, b, p) > 0) left.add(p);
		}
		return left;
	}

	// Twice the signed area of the triangle a, b, p: positive when p is left of a->b.
	static double cross(Point a, Point b, Point p)
	{
		return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
	}

	public static Point getCenterOfTwoPoint(Point a, Point b)
	{
		return new Point((a.x + b.x) / 2.0, (a.y + b.y) / 2.0);
	}

	// The average of the hull points.
	public static Point getCentroidOfHull(List<Point> hull)
	{
		double x = 0, y = 0;
		for (Point p : hull)
		{
			x += p.x;
			y += p.y;
		}
		return new Point(x / hull.size(), y / hull.size());
	}
}
