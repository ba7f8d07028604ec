/*
 * Finds which tiles of a regular grid a polygon touches by rasterizing it, with one pixel standing
 * for one tile. caculate turns the polygon's bounding box into an inclusive column and row range
 * and splits it into sections of at most TILE_SIZE by TILE_SIZE tiles. For each section,
 * renderTile draws and fills the polygon on an image. It then scans the red pixels in raster order
 * and passes each run to the handler in Parameter as a TileBoundle. Parameter must be fully set
 * before caculate is called.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileBoundle;
import com.torrerio.services.components.commontypes.TileIndex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 根据一个面的范围和分辨率计算颗粒范围 计算方法，根据面的范围计算面的行列号范围，需要根据面的行列号范围，遍历每个颗粒
 * 计算每个颗粒是否和面对象有相交关系，有则计算行列号范围
 */
public class PolygonTileCaculator {
	private Parameter parameter;
	// 颗粒范围被划分为1W*1W的范围，避免内存溢出
	private static final int TILE_SIZE = 10000;

	public PolygonTileCaculator(Parameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * <p>
	 * 开始计算
	 * </p>
	 * <p>
	 * 计算大面的红色颗粒范围
	 * </p>
	 */
	public void caculate() {
		// 获取带填充面多边形的范围
		Rectangle2D geometryRectangle = parameter.polygon.getBounds();
		double tileWidth = parameter.tileWidth;
		double tileHeight = parameter.tileHeight;
		// 计算面的行列号范围
		TileIndex begin = toTileIndex(parameter.tileOrigin, tileWidth, tileHeight,
				new Point2D(geometryRectangle.getLeft(), geometryRectangle.getTop()));
		// The top-left corner gives the lowest column and row and the bottom-right the highest,
		// because rows grow as y decreases from tileOrigin.
		TileIndex end = toTileIndex(parameter.tileOrigin, tileWidth, tileHeight,
				new Point2D(geometryRectangle.getRight(), geometryRectangle.getBottom()));
		// Ranges are inclusive: begin column 2 and end column 5 give 4 columns.
		int columnCount = end.columnIndex - begin.columnIndex + 1;
		int rowCount = end.rowIndex - begin.rowIndex + 1;

		// 计算每次遍历的颗粒范围，设为1W * 1W
		int xSections = (int) Math.ceil((columnCount + 0.0) / TILE_SIZE);
		// E.g. 25000 columns give ceil(2.5) = 3 sections across.
		int ySections = (int) Math.ceil((rowCount + 0.0) / TILE_SIZE);

		// 遍历每个颗粒计算每个大颗粒中行列号范围
		for (int i = 0; i < xSections; i++) {
			for (int j = 0; j < ySections; j++) {
				TraverseImage img = new TraverseImage();
				// Each section step moves TILE_SIZE tiles; with begin column 7, section i = 2
				// starts at column 20007.
				TileIndex tileIndex = new TileIndex(begin.columnIndex + i * TILE_SIZE, begin.rowIndex + j * TILE_SIZE);
				// This is the top-left corner of the section's first tile in map units. y is
				// subtracted because row indices increase downward.
				img.origin = new Point2D(parameter.tileOrigin.x + tileIndex.columnIndex * tileWidth,
						parameter.tileOrigin.y - tileIndex.rowIndex * tileHeight);
				img.tileIndex = tileIndex;
				// Gives the pixel size along x only; the y conversion in renderTile divides by
				// parameter.tileHeight instead.
				img.resolution = tileWidth;
				// The last section gets only the remaining tiles: 25000 columns leave 25000 -
				// 20000 = 5000 for i = 2.
				if (i * TILE_SIZE + TILE_SIZE > columnCount) {
					img.width = columnCount - i * TILE_SIZE;
				} else {
					img.width = TILE_SIZE;
				}
				if (j * TILE_SIZE + TILE_SIZE > rowCount) {
					img.height = rowCount - j * TILE_SIZE;
				} else {
					img.height = TILE_SIZE;
				}

				// 将面多边形绘制到大颗粒图片上并计算范围
				renderTile(img);
			}
		}
	}

	/**
	 * <p>
	 * 实际计算颗粒的大方法
	 * </p>
	 * <p>
	 * 将面多边形绘制到大颗粒图片上，再由红色像素得到颗粒范围
	 * </p>
	 * 
	 * @param img
	 *            切图传过来的大颗粒范围
	 */
	private void renderTile(TraverseImage img) {
		// 生成颗粒图片
		BufferedImage image = new BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB);
		// A new TYPE_INT_RGB image starts black, so only drawn pixels match red in the scan below.
		Graphics graphics = image.getGraphics();
		// 设置填充面的颜色
		graphics.setColor(Color.RED);

		// 临时变量
		int index = 0;
		int preX = -1, preY = -1;
		// The outline is drawn with a 2-pixel stroke as well as filled, so tiles the boundary
		// passes through are marked even where the fill would not cover them.
		BasicStroke stroke = new BasicStroke(2);
		((Graphics2D) graphics).setStroke(stroke);
		// 按子对象遍历多边形的每一个点
		for (int p = 0; p < parameter.polygon.parts.length; p++) {
			// Reset for each part, so a part's first point is added even if it lands on the same
			// pixel as the previous part's last point.
			preX = -1;
			preY = -1;
			// 生成面对象
			java.awt.Polygon poly = new java.awt.Polygon();
			// Part段, 遍历所有的点
			for (int i = 0; i < parameter.polygon.parts[p]; i++) {
				// 点集合从0不断累加
				int pointIndex = i + index;
				// parts[p] is the point count of part p, and index is where that part starts in
				// the shared points array.
				Point2D point = parameter.polygon.points[pointIndex];
				// 换算像素点
				int x = (int) ((point.x - img.origin.x) / img.resolution);
				// The cast truncates: a point 2.7 tile widths right of the section origin maps to
				// pixel 2.
				int y = (int) ((img.origin.y - point.y) / parameter.tileHeight);
				// Consecutive points falling in the same pixel are added only once.
				if (x != preX || y != preY) {
					// 绘制点，每段的第一个点之前没有点可连
					if (poly.npoints > 0) {
						graphics.drawLine(preX, preY, x, y);
					}
					poly.addPoint(x, y);
					preY = y;
					preX = x;
				}
			}
			index += parameter.polygon.parts[p];
			// Each part is filled as its own polygon.
			graphics.fillPolygon(poly);
		}

		// 为加快速度直接遍历像素方式获取填充的区域范围
		// The RGB raster holds no alpha bits, so the alpha of getRGB is masked off.
		int red = Color.RED.getRGB() & 0xFFFFFF;
		// For TYPE_INT_RGB this is one int per pixel, row after row, in 0xRRGGBB form.
		int[] pixels = (int[]) image.getRaster().getDataElements(0, 0, img.width, img.height, null);
		TileIndex start = null;
		TileIndex previous = null;
		// Scans runs of consecutive red pixels in raster order. Each run, from start to its last
		// red pixel (previous), goes to the handler once. A run may continue past a row end into the next
		// row.
		for (int i = 0; i < pixels.length; i++) {
			TileIndex current;
			if (red == pixels[i]) {
				int x = i % img.width;
				// Example: with width 5000, i = 5003 gives x 3 and y 1, which are then offset by
				// the section's first tile index.
				int y = i / img.width;
				current = new TileIndex(x + img.tileIndex.columnIndex, y + img.tileIndex.rowIndex);
				// A red pixel following a non-red one starts a new run.
				if (previous == null) {
					start = current;
				}
			} else {
				current = null;
				// The first non-red pixel after a run closes it. The bundle also gets the
				// section's first column and width.
				if (previous != null) {
					// 处理计算好的颗粒范围
					parameter.matrixHanlder.handle(new TileBoundle(start, previous, img.tileIndex.columnIndex, img.width));
				}
			}
			previous = current;
		}
		// Flushes a run that reaches the image's last pixel, since no later non-red pixel closes
		// it inside the loop.
		if (previous != null) {
			TileIndex first = start == null ? previous : start;
			// 处理计算好的颗粒范围
			parameter.matrixHanlder.handle(new TileBoundle(first, previous, img.tileIndex.columnIndex, img.width));
		}
	}

	/**
	 * 简化颗粒号计算方法
	 * 
	 * @param tileOrigin 切片原点
	 * @param tileWidth 切片宽度
	 * @param tileHeight 切片高度
	 * @param point 待计算的点
	 * @return 点所在的行列号
	 */
	private static TileIndex toTileIndex(Point2D tileOrigin, double tileWidth, double tileHeight, Point2D point) {
		// The cast truncates: origin x 0, tileWidth 10 and x 35 give column 3. Rows are measured
		// downward from the origin.
		int columnIndex = (int) ((point.x - tileOrigin.x) / tileWidth);
		int rowIndex = (int) ((tileOrigin.y - point.y) / tileHeight);
		return new TileIndex(columnIndex, rowIndex);
	}

	/**
	 * Describes one section of the grid: its first tile index, map-space top-left corner, size in
	 * tiles (equal to pixels) and tile width.
	 */
	private static class TraverseImage {
		TileIndex tileIndex;
		Point2D origin;
		int width;
		int height;
		double resolution;
	}

	/**
	 * Called synchronously from renderTile, once per run of touched tiles, and possibly many times
	 * per section.
	 */
	public interface TileBoundHandler {
		void handle(TileBoundle bundle);
	}

	/**
	 * Input for one calculation. polygon needs parts and points, and tileOrigin is the grid's
	 * top-left corner.
	 */
	public static class Parameter {
		public Geometry polygon;
		public Point2D tileOrigin;
		public double tileWidth;
		public double tileHeight;
		public double resolution;
		public TileBoundHandler matrixHanlder;

	}

}
