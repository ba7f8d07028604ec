/*
 * Reprojects Geometry points and Rectangle2D extents between PrjCoordSys values with GeoTools.
 * Each system is resolved to a CoordinateReferenceSystem from its WKT first and its EPSG code
 * second. A lenient transform is then stored with both axis orders in a TransformParameter, and
 * points are transformed one by one, with x and y swapped wherever a system is north-east ordered.
 * If a system is missing, non-earth or cannot be resolved, the input comes back unchanged.
 * Rectangles are converted as four corners and their bounds are taken.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.geometry.DirectPosition2D;
import org.geotools.referencing.CRS;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.geometry.Envelope;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 几何对象坐标转换工具类。
 * 
 */
public final class CoordinateConversionTool {
// {{ 下面是工具使用的一些变量
    private static final String epsgPatternText = "epsg:.*4326";// $NON-NLS-1$
    /**
     * Message resources and a cal10n logger for the default locale are created once at class load
     * and shared by all calls; every message here is logged at debug level.
     */
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.commons");// $NON-NLS-1$
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(CoordinateConversionTool.class);
    /**
     * Case-insensitive and used with find, so it matches anywhere in the text, for example both
     * "EPSG:4326" and "urn:ogc:def:crs:EPSG::4326".
     */
    private static final Pattern epsgPattern = Pattern.compile(epsgPatternText, Pattern.CASE_INSENSITIVE);
// }}

    /**
     * 私有化构造函数。
     */
    private CoordinateConversionTool() {

    }

    /**
     * Keeps a transform together with the axis orders of its source and target CRS, since
     * transformPoint needs all three to put x and y in the right slots.
     */
    private static class TransformParameter {
        MathTransform transform;
        CRS.AxisOrder sourceAxisOrder;
        CRS.AxisOrder targetAxisOrder;
    }

    /**
     * Returns null when either system cannot be resolved or GeoTools finds no transform; convert
     * treats null as "leave the geometry as it is".
     */
    private static TransformParameter createTransformParameter(PrjCoordSys sourcePrjCoordSys,
                                                               PrjCoordSys targetPrjCoordSys) {
        try {
            CoordinateReferenceSystem sourceCRS = findCrs(sourcePrjCoordSys);
            CoordinateReferenceSystem targetCRS = findCrs(targetPrjCoordSys);
            if (sourceCRS == null || targetCRS == null) {
                String msg = resources.getMessage(
                        "CoordinateConversionTool.getMathTransform",//$NON-NLS-1$
                        PrjCoordSysConversionTool.toWKT(sourcePrjCoordSys),
                        PrjCoordSysConversionTool.toWKT(targetPrjCoordSys));
                logger.debug(msg);
                return null;
            }
            try {
                // Lenient mode lets GeoTools build a transform when datum-shift information is
                // missing instead of throwing.
                MathTransform transform = CRS.findMathTransform(sourceCRS, targetCRS, true);
                TransformParameter para = new TransformParameter();
                para.transform = transform;
                para.sourceAxisOrder = CRS.getAxisOrder(sourceCRS);
                para.targetAxisOrder = CRS.getAxisOrder(targetCRS);
                return para;
            } catch (FactoryException e) {
                String msg = resources.getMessage(
                        "CoordinateConversionTool.getMathTransform",//$NON-NLS-1$
                        PrjCoordSysConversionTool.toWKT(sourcePrjCoordSys),
                        PrjCoordSysConversionTool.toWKT(targetPrjCoordSys));
                logger.debug(msg);
                return null;
            }
        } finally {
            // Runs on every exit, including the null returns, to drop the thread-local state
            // GeoTools keeps for CRS work.
            CRS.cleanupThreadLocals();
        }
    }

    private static Point2D transformPoint(Point2D point, TransformParameter para)
            throws MismatchedDimensionException, TransformException {
        DirectPosition2D spointSrc;
        // Point2D holds x as east and y as north. A NORTH_EAST source expects latitude first, so
        // the values are swapped going in: (116, 40) is passed as (40, 116). They are swapped back
        // if the target is NORTH_EAST too. Any other order, INAPPLICABLE included, is passed as
        // is.
        if (CRS.AxisOrder.NORTH_EAST.equals(para.sourceAxisOrder)) {
            spointSrc = new DirectPosition2D(point.y, point.x);
        } else {
            spointSrc = new DirectPosition2D(point.x, point.y);
        }
        DirectPosition2D spointDest = new DirectPosition2D();
        para.transform.transform(spointSrc, spointDest);
        if (CRS.AxisOrder.NORTH_EAST.equals(para.targetAxisOrder)) {
            return new Point2D(spointDest.y, spointDest.x);
        } else {
            return new Point2D(spointDest.x, spointDest.y);
        }
    }

    private static CoordinateReferenceSystem findCrs(PrjCoordSys prjCoordSys) {
        // The WKT is used when it parses; the EPSG code is tried only after that fails, and a code
        // of zero or less means there is none.
        CoordinateReferenceSystem crs = parseWktCrs(PrjCoordSysConversionTool.toWKT(prjCoordSys));
        if (crs == null) {
            int epsgCode = prjCoordSys.epsgCode;
            if (epsgCode <= 0) {
                crs = null;
            } else {
                crs = decodeEpsgCrs(epsgCode);
            }

        }
        return crs;
    }

    private static CoordinateReferenceSystem decodeEpsgCrs(int epsgCode) {
        CoordinateReferenceSystem crs;
        try {
            // The one-argument decode does not force longitude-first order, so the axis order
            // follows GeoTools' own settings; transformPoint reads it instead of assuming one.
            crs = CRS.decode("EPSG:" + epsgCode);// $NON-NLS-1$
        } catch (FactoryException ignore) {
            // 无法解析时返回 null
            crs = null;
        }
        return crs;
    }

    private static CoordinateReferenceSystem parseWktCrs(String wkt) {
        CoordinateReferenceSystem crs = null;
        if (wkt != null) {
            try {
                String upperCaseWKT = wkt.toUpperCase();
                // 未指定 TOWGS84 时，在 DATUM 中补充默认的转换参数。
                if (upperCaseWKT.indexOf("TOWGS84") < 0) {//$NON-NLS-1$
                    // The index comes from the upper-cased copy but the bracket is searched in the
                    // original; for ASCII WKT both have the same indices. For example,
                    // DATUM["D",SPHEROID[...]] becomes
                    // DATUM[TOWGS84[0,0,0,0,0,0,0],"D",SPHEROID[...]], where seven zero parameters
                    // mean no shift to WGS84.
                    int datumIndex = upperCaseWKT.indexOf("DATUM");//$NON-NLS-1$
                    if (datumIndex > 0) {
                        int bracketIndex = wkt.indexOf('[', datumIndex);
                        wkt = wkt.substring(0, bracketIndex + 1)
                                + "TOWGS84[0,0,0,0,0,0,0],"//$NON-NLS-1$
                                + wkt.substring(bracketIndex + 1);
                    }
                }
                // A parse error of either kind yields null, so findCrs falls back to the EPSG
                // code.
                crs = CRS.parseWKT(wkt);
            } catch (NoSuchAuthorityCodeException ignore) {
                // 因为 crs 在上面置为了 null
                crs = null;
            } catch (FactoryException ignore) {
                // 因为 crs 在上面置为了 null
                crs = null;
            }
        }
        return crs;
    }

    private static void disableGeotoolsLogging() {
        // Set on every convert call, so GeoTools' operation factory logs only SEVERE messages.
        DefaultCoordinateOperationFactory.LOGGER.setLevel(Level.SEVERE);
    }

    /**
     * 对几何对象做坐标转换。
     * 
     * @param geometry 要进行坐标转换的几何对象。
     * @param sourcePrjCoordSys 几何对象的原空间坐标系。
     * @param targetPrjCoordSys 目标空间坐标系。
     * @return 转换后的几何对象。
     */
    public static Geometry convert(Geometry geometry, PrjCoordSys sourcePrjCoordSys,
            PrjCoordSys targetPrjCoordSys) {
        disableGeotoolsLogging();
        if (geometry == null) {
            return null;
        }
        // A missing or non-earth system rules out conversion, so the caller gets its own object
        // back, not a copy.
        if (sourcePrjCoordSys == null
                || sourcePrjCoordSys.coordSystem == null
                || sourcePrjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)
                || targetPrjCoordSys == null
                || targetPrjCoordSys.coordSystem == null
                || targetPrjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return geometry;
        }

        // Equal positive EPSG codes mean the same system; codes of zero or less are never treated
        // as equal and go on to a real conversion.
        if (sourcePrjCoordSys.epsgCode == targetPrjCoordSys.epsgCode && sourcePrjCoordSys.epsgCode > 0) {
            return geometry;
        }

        // The copy is returned only when there are no points or at least one point converts;
        // otherwise the original instance is returned.
        Geometry result = new Geometry(geometry);
        TransformParameter para = createTransformParameter(sourcePrjCoordSys, targetPrjCoordSys);
        if (para == null) {
            //无法获取坐标转换参数时，不进行坐标转换。
            return geometry;
        }else if (geometry.points == null) {
            return result;
        } else {
            List<Point2D> points = new ArrayList<Point2D>();
            for (Point2D point2d : geometry.points) {
                try {
                    if (sourcePrjCoordSys.epsgCode == 4326 && targetPrjCoordSys.epsgCode == 3857) {
                        //3857坐标值域有限制，在副本上截取，不改动传入的点。
                        point2d = new Point2D(point2d.x, point2d.y);
                        // 85.05112877980659 degrees is the latitude at which Web Mercator reaches
                        // the ±20037508.342789244 metre square that getEnvelope uses; a latitude
                        // of 90 would project to infinity.
                        if (point2d.y > 85.05112877980659) {
                            point2d.y = 85.05112877980659;
                        }
                        if (point2d.y < -85.05112877980659) {
                            point2d.y = -85.05112877980659;
                        }
                    }
                    points.add(transformPoint(point2d, para));
                } catch (MismatchedDimensionException e) {
                    String msg = resources.getMessage(
                            "CoordinateConversionTool.convert.tranFormPoint",//$NON-NLS-1$
                            point2d.x, point2d.y);
                    msg = Tool.getExceptionMsg(msg, e);
                    logger.debug(msg);
                } catch (TransformException e) {
                    String msg = resources.getMessage(
                            "CoordinateConversionTool.convert.tranFormPoint",//$NON-NLS-1$
                            point2d.x, point2d.y);
                    msg = Tool.getExceptionMsg(msg, e);
                    logger.debug(msg);
                }
            }
            // If every point failed, the original, unconverted geometry is returned.
            if (points.size() == 0) {
                return geometry;
            } else {
                result.points = points.toArray(new Point2D[points.size()]);
                return result;
            }
        }

    }

    /**
     * 对矩形范围做坐标转换。
     * 
     * <p>
     * 需要注意的是矩形范围反算会存在一定的误差。
     * 
     * 
     * @param bounds 要进行转换的矩形范围。
     * @param sourcePrjCoordSys 矩形范围的原坐标系。
     * @param targetPrjCoordSys 目标坐标系。
     * 
     * @return 坐标转换后的矩形范围。
     */
    public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys sourcePrjCoordSys,
            PrjCoordSys targetPrjCoordSys) {
        if (bounds == null) {
            throw new IllegalArgumentException("bounds null");// $NON-NLS-1$
        }

        // The corners go counter-clockwise from bottom-left; convert never returns null here
        // because regionGeometry is non-null.
        Geometry regionGeometry = new Geometry();
        regionGeometry.type = GeometryType.REGION;
        regionGeometry.points = new Point2D[4];
        regionGeometry.points[0] = new Point2D(bounds.getLeft(), bounds.getBottom());
        regionGeometry.points[1] = new Point2D(bounds.getRight(), bounds.getBottom());
        regionGeometry.points[2] = new Point2D(bounds.getRight(), bounds.getTop());
        regionGeometry.points[3] = new Point2D(bounds.getLeft(), bounds.getTop());
        Geometry targetGeo = convert(regionGeometry, sourcePrjCoordSys, targetPrjCoordSys);
        if (targetGeo.points != null && targetGeo.points.length > 0) {
            // Only the four transformed corners set the new bounds, so edges that bend under the
            // projection can reach past them; when convert skipped the conversion, these are the
            // bounds of the original corners.
            bounds = targetGeo.getBounds();
            //目标为地理坐标系且右边界落在-180经度上时，将右边界改为180。
            if (PrjCoordSysConversionTool.isGCS(targetPrjCoordSys)
                    && bounds.getRight() <= -180.0 + 1e-10) {
                // The 1e-10 tolerance also catches right edges that land a rounding error above
                // -180.
                bounds.setRight(180);
            }
        }
        return bounds;
    }

    /**
     * 如果是EPSG:4326的话，需要将点的x,y进行对调
     * 
     * @param point 带校正的点
     * @param crsString 坐标参照系的描述
     */
    public static void rectifyPointIfEPSG4326(Point2D point, String crsString) {
        // Swaps in place and returns nothing, so the caller's point changes: (40, 116) with
        // "EPSG:4326" becomes (116, 40), while text without a match leaves the point alone.
        Matcher matcher = epsgPattern.matcher(crsString);
        if (matcher.find()) {
            double tmp = point.x;
            point.x = point.y;
            point.y = tmp;
        }
    }

    /**
     * @return 根据EPSG代码获取得到对应的范围。
     * */
    public static Rectangle2D getEnvelope(final int epsgCode) {
        try {
            // These codes get fixed extents without a GeoTools lookup; 3857 and the three codes
            // grouped with it share one square extent.
            if (epsgCode == 4326) {
                return new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
            } else if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113
                    || epsgCode == 900913) {
                return new Rectangle2D(-2.0037508342789244E07,
                        -2.0037508342789244E07,
                        2.0037508342789244E07,
                        2.0037508342789244E07);
            } else {
                // Passing true forces longitude-first axis order, so dimension 0 becomes x and
                // dimension 1 becomes y in the Rectangle2D built below.
                CoordinateReferenceSystem crs = CRS.decode("EPSG:" + epsgCode, true);// $NON-NLS-1$
                Envelope envelope = CRS.getEnvelope(crs);
                return new Rectangle2D(envelope.getMinimum(0),
                        envelope.getMinimum(1),
                        envelope.getMaximum(0),
                        envelope.getMaximum(1));
            }
        } catch (NoSuchAuthorityCodeException e) {
            logger.debug(e.getMessage());
        } catch (FactoryException e) {
            logger.debug(e.getMessage());
        }
        return null;
    }
}
