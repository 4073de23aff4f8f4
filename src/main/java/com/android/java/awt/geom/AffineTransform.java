/*
 * Holds a 2x3 affine matrix and offers factories, in-place composition, inversion and point
 * mapping. translate, scale, shear and rotate compose their operation before the current mapping.
 * concatenate and preConcatenate combine with another instance on either side. The transform
 * overloads apply x' and y' point by point, and createTransformedShape runs a shape's path through
 * this matrix.
 */
package com.android.java.awt.geom;

import com.android.java.awt.Shape;

/**
 * A 2D affine transform: x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12.
 */
public class AffineTransform implements Cloneable {
    /**
     * Fields follow the column order m00, m10, m01, m11, m02, m12, the same order used by the
     * six-argument constructor, setTransform and getMatrix.
     */
    private double m00;
    private double m10;
    private double m01;
    private double m11;
    private double m02;
    private double m12;

    public AffineTransform() {
        // The other four entries keep their default of 0, giving the identity.
        m00 = m11 = 1.0;
    }

    public AffineTransform(AffineTransform tx) {
        setTransform(tx);
    }

    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        setTransform(m00, m10, m01, m11, m02, m12);
    }

    public static AffineTransform getTranslateInstance(double tx, double ty) {
        AffineTransform at = new AffineTransform();
        at.setToTranslation(tx, ty);
        return at;
    }

    public static AffineTransform getScaleInstance(double sx, double sy) {
        AffineTransform at = new AffineTransform();
        at.setToScale(sx, sy);
        return at;
    }

    public static AffineTransform getRotateInstance(double theta) {
        AffineTransform at = new AffineTransform();
        at.setToRotation(theta);
        return at;
    }

    public static AffineTransform getRotateInstance(double theta, double anchorx, double anchory) {
        AffineTransform at = new AffineTransform();
        at.setToRotation(theta, anchorx, anchory);
        return at;
    }

    public double getScaleX() {
        return m00;
    }

    public double getScaleY() {
        return m11;
    }

    public double getShearX() {
        return m01;
    }

    public double getShearY() {
        return m10;
    }

    public double getTranslateX() {
        return m02;
    }

    public double getTranslateY() {
        return m12;
    }

    public double getDeterminant() {
        return m00 * m11 - m01 * m10;
    }

    /** Copies the matrix as {m00, m10, m01, m11} or, for 6 or more slots, {m00, m10, m01, m11, m02, m12}. */
    public void getMatrix(double[] flatmatrix) {
        // An array shorter than four slots throws; four or five slots receive only the linear
        // part.
        flatmatrix[0] = m00;
        flatmatrix[1] = m10;
        flatmatrix[2] = m01;
        flatmatrix[3] = m11;
        if (flatmatrix.length > 5) {
            flatmatrix[4] = m02;
            flatmatrix[5] = m12;
        }
    }

    public boolean isIdentity() {
        return m00 == 1 && m11 == 1 && m01 == 0 && m10 == 0 && m02 == 0 && m12 == 0;
    }

    public void translate(double tx, double ty) {
        // The translation is applied before the current mapping, so it passes through the linear
        // part: after a scale of 2, translate(3, 0) adds 6 to m02.
        m02 += tx * m00 + ty * m01;
        m12 += tx * m10 + ty * m11;
    }

    public void scale(double sx, double sy) {
        m00 *= sx;
        m10 *= sx;
        m01 *= sy;
        m11 *= sy;
    }

    public void shear(double shx, double shy) {
        // m00 and m10 are saved because they are overwritten before m01 and m11 need their old
        // values.
        double a = m00;
        double b = m10;
        m00 += m01 * shy;
        m10 += m11 * shy;
        m01 += a * shx;
        m11 += b * shx;
    }

    public void rotate(double theta) {
        // Snapping makes a quarter turn exact: Math.cos(PI / 2) is about 6e-17 and becomes 0. The
        // old m00 and m10 are saved for the same overwrite reason as in shear.
        double sin = snap(Math.sin(theta));
        double cos = snap(Math.cos(theta));
        double a = m00;
        double b = m10;
        m00 = cos * a + sin * m01;
        m10 = cos * b + sin * m11;
        m01 = -sin * a + cos * m01;
        m11 = -sin * b + cos * m11;
    }

    public void rotate(double theta, double anchorx, double anchory) {
        // Though called last, the translation by minus the anchor is applied to points first,
        // because each call composes before the existing mapping. The rotation then pivots about
        // the origin, and the first translation puts the anchor back in place.
        translate(anchorx, anchory);
        rotate(theta);
        translate(-anchorx, -anchory);
    }

    /** Drops rounding noise so that quarter turns give exact 0 and 1. */
    private static double snap(double v) {
        return Math.abs(v) < 1e-15 ? 0.0 : v;
    }

    public void setToIdentity() {
        setTransform(1, 0, 0, 1, 0, 0);
    }

    public void setToTranslation(double tx, double ty) {
        setTransform(1, 0, 0, 1, tx, ty);
    }

    public void setToScale(double sx, double sy) {
        setTransform(sx, 0, 0, sy, 0, 0);
    }

    public void setToShear(double shx, double shy) {
        setTransform(1, shy, shx, 1, 0, 0);
    }

    public void setToRotation(double theta) {
        double sin = snap(Math.sin(theta));
        double cos = snap(Math.cos(theta));
        setTransform(cos, sin, -sin, cos, 0, 0);
    }

    public void setToRotation(double theta, double anchorx, double anchory) {
        setToRotation(theta);
        // Closed form of translating to the anchor, rotating and translating back. With a quarter
        // turn and anchor (1, 0), m02 becomes 1 and m12 becomes -1, so (1, 0) maps to itself.
        m02 = anchorx * (1 - m00) + anchory * m10;
        m12 = anchory * (1 - m00) - anchorx * m10;
    }

    public void setTransform(AffineTransform tx) {
        setTransform(tx.m00, tx.m10, tx.m01, tx.m11, tx.m02, tx.m12);
    }

    public void setTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /** this = this x tx: tx is applied first, then this transform. */
    public void concatenate(AffineTransform tx) {
        // All six values are computed from the old fields before setTransform writes any of them,
        // so passing this same instance yields its square.
        setTransform(m00 * tx.m00 + m01 * tx.m10, m10 * tx.m00 + m11 * tx.m10,
                m00 * tx.m01 + m01 * tx.m11, m10 * tx.m01 + m11 * tx.m11,
                m00 * tx.m02 + m01 * tx.m12 + m02, m10 * tx.m02 + m11 * tx.m12 + m12);
    }

    /** this = tx x this: this transform is applied first, then tx. */
    public void preConcatenate(AffineTransform tx) {
        setTransform(tx.m00 * m00 + tx.m01 * m10, tx.m10 * m00 + tx.m11 * m10,
                tx.m00 * m01 + tx.m01 * m11, tx.m10 * m01 + tx.m11 * m11,
                tx.m00 * m02 + tx.m01 * m12 + tx.m02, tx.m10 * m02 + tx.m11 * m12 + tx.m12);
    }

    public AffineTransform createInverse() throws NoninvertibleTransformException {
        double det = getDeterminant();
        // Only a determinant of exactly zero, or of the smallest subnormal magnitude, is refused;
        // a nearly singular matrix still inverts, with very large entries.
        if (Math.abs(det) <= Double.MIN_VALUE) {
            throw new NoninvertibleTransformException("Determinant is " + det);
        }
        // Adjugate divided by the determinant: scale(2, 4) has determinant 8 and inverts to m00
        // 0.5 and m11 0.25. The new translation column is the old one negated and run through the
        // inverse linear part.
        return new AffineTransform(m11 / det, -m10 / det, -m01 / det, m00 / det,
                (m01 * m12 - m11 * m02) / det, (m10 * m02 - m00 * m12) / det);
    }

    /** Transforms ptSrc into ptDst (a new Point2D.Double when ptDst is null) and returns it. */
    public Point2D transform(Point2D ptSrc, Point2D ptDst) {
        if (ptDst == null) {
            ptDst = new Point2D.Double();
        }
        double x = ptSrc.getX();
        double y = ptSrc.getY();
        ptDst.setLocation(x * m00 + y * m01 + m02, x * m10 + y * m11 + m12);
        return ptDst;
    }

    public Point2D inverseTransform(Point2D ptSrc, Point2D ptDst) throws NoninvertibleTransformException {
        // Builds a fresh inverse on every call, and throws for a singular matrix before ptDst is
        // touched.
        return createInverse().transform(ptSrc, ptDst);
    }

    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
        // Widening into a double buffer keeps the arithmetic in double precision. Because the
        // double overload reads all points before writing, src and dst may also be the same array
        // with overlapping ranges.
        double[] tmp = new double[numPts * 2];
        for (int i = 0; i < numPts * 2; i++) {
            tmp[i] = src[srcOff + i];
        }
        transform(tmp, 0, tmp, 0, numPts);
        for (int i = 0; i < numPts * 2; i++) {
            dst[dstOff + i] = (float) tmp[i];
        }
    }

    public void transform(float[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        // Writes each result straight into dst as it goes; the arrays differ in element type, so
        // they cannot be the same array.
        for (int i = 0; i < numPts; i++) {
            double x = src[srcOff + 2 * i];
            double y = src[srcOff + 2 * i + 1];
            dst[dstOff + 2 * i] = x * m00 + y * m01 + m02;
            dst[dstOff + 2 * i + 1] = x * m10 + y * m11 + m12;
        }
    }

    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
        // All results go to tmp first, so a source and destination range that overlap in one array
        // have every input read before any output lands.
        double[] tmp = new double[numPts * 2];
        for (int i = 0; i < numPts; i++) {
            double x = src[srcOff + 2 * i];
            double y = src[srcOff + 2 * i + 1];
            tmp[2 * i] = x * m00 + y * m01 + m02;
            tmp[2 * i + 1] = x * m10 + y * m11 + m12;
        }
        System.arraycopy(tmp, 0, dst, dstOff, numPts * 2);
    }

    /** The shape's outline mapped through this transform, or null for a null shape. */
    public Shape createTransformedShape(Shape s) {
        if (s == null) {
            return null;
        }
        // The winding rule is read from an untransformed iterator because a transform moves points
        // but leaves the fill rule as it is.
        GeneralPath p = new GeneralPath(s.getPathIterator(null).getWindingRule());
        p.append(s.getPathIterator(this), false);
        return p;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies all six double fields, which is the whole state. The catch
            // cannot run because the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public int hashCode() {
        // Mixes the bit patterns of all six entries with factor 31, then folds the 64-bit result
        // into 32 bits by XOR of its halves.
        long bits = Double.doubleToLongBits(m00);
        bits = bits * 31 + Double.doubleToLongBits(m01);
        bits = bits * 31 + Double.doubleToLongBits(m02);
        bits = bits * 31 + Double.doubleToLongBits(m10);
        bits = bits * 31 + Double.doubleToLongBits(m11);
        bits = bits * 31 + Double.doubleToLongBits(m12);
        return ((int) bits) ^ ((int) (bits >> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AffineTransform)) {
            return false;
        }
        AffineTransform a = (AffineTransform) obj;
        // Exact == on each entry, so two transforms that differ only by rounding are unequal.
        return m00 == a.m00 && m01 == a.m01 && m02 == a.m02 && m10 == a.m10 && m11 == a.m11 && m12 == a.m12;
    }

    @Override
    public String toString() {
        // Prints the matrix row by row: first row m00, m01, m02, then m10, m11, m12.
        return "AffineTransform[[" + m00 + ", " + m01 + ", " + m02 + "], [" + m10 + ", " + m11 + ", " + m12 + "]]";
    }
}
