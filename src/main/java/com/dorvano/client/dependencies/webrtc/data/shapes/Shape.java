/*
 * Holds the styling and identity that every drawable shape shares: colors, border width, unique
 * ID, a 3D anchor and a conversion type. It also records whether the shape's geometry is relative
 * or absolute. Subclasses supply geometry, drawing and the newInstanceOfThisClass factory.
 * getAbsolute and getRelative use that factory and copyProperties to build a copy of the other
 * kind, which the subclass then fills with geometry mapped through the protected percentage
 * helpers. A redraw listener is held weakly and called through notifyDelegateRedraw.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvano.roots.AppObject;
import com.syvonia.jfkit.data.Copying;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public abstract class Shape extends AppObject implements Copying {

    /**
     * Weakly held so the shape does not keep its listener alive; notifyDelegateRedraw checks for
     * null before calling it.
     */
    private WeakReference<Delegate> _delegate;
    private String _uniqueID;
    /**
     * Null means no color set; the drawing code substitutes a default through replaceIfNull.
     */
    private Integer _borderColor;
    private Integer _color;
    private float _borderWidth;
    private Geometry.Point3D _anchor3D;
    private ConversionType _conversionType;
    /**
     * Created on first use by getPaint and reused across draws, so drawInCanvas must set every
     * Paint attribute it relies on.
     */
    private Paint _paint;
    /**
     * Fixed at construction with no setter, so changing kind means building a new instance through
     * getAbsolute or getRelative.
     */
    private boolean _relative;

    public interface Delegate {
        void onRedraw(Shape shape);
    }

    public String getUniqueID() {
        return _uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        _uniqueID = uniqueID;
    }

    public boolean isRelative() {
        return _relative;
    }

    public boolean isAbsolute() {
        return !_relative;
    }

    public Integer getBorderColor() {
        return _borderColor;
    }

    public void setBorderColor(Integer borderColor) {
        _borderColor = borderColor;
    }

    public float getBorderWidth() {
        return _borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        _borderWidth = borderWidth;
    }

    public Geometry.Point3D getAnchor3D() {
        return _anchor3D;
    }

    public void setAnchor3D(Geometry.Point3D anchor3D) {
        _anchor3D = anchor3D;
    }

    public abstract Geometry.Point anchorForShape();

    public Integer getColor() {
        return _color;
    }

    public void setColor(Integer color) {
        _color = color;
    }

    public ConversionType getConversionType() {
        return _conversionType;
    }

    public void setConversionType(ConversionType conversionType) {
        _conversionType = conversionType;
    }

    public Delegate getDelegate() {
        return Utilities.unwrapObject(_delegate);
    }

    public void setDelegate(Delegate delegate) {
        _delegate = Utilities.weakWrapObject(delegate);
    }

    public abstract void drawInCanvas(Context context, Canvas canvas);

    protected Paint getPaint() {
        Paint value = _paint;
        if (value == null) {
            value = preparePaint();
            _paint = value;
        }
        return value;
    }

    protected abstract Shape newInstanceOfThisClass(boolean relative);

    public enum ConversionType {
        CONVERSION_TYPE_NONE, CONVERSION_TYPE_REQUEST, CONVERSION_TYPE_RESPONSE
    }

    /**
     * Border width starts at 1 point; colors start null.
     */
    protected Shape(boolean relative) {
        super(false);
        _relative = relative;
        _borderWidth = 1f;
    }

    /**
     * An absolute shape returns a copy of itself. A relative one yields a new absolute instance
     * with only the shared properties copied, as a duplicate so that subclasses skip their
     * geometry; the overriding subclass method then stores the converted geometry.
     */
    public Shape getAbsolute(Geometry.Rect relativeBounds) {
        if (isAbsolute()) {
            return this.copy();
        }
        else {
            Shape shape = newInstanceOfThisClass(false);
            copyProperties(this, shape, true);
            return shape;
        }
    }

    public Shape getRelative(Geometry.Rect absoluteBounds) {
        if (isRelative()) {
            return this.copy();
        }
        else {
            Shape shape = newInstanceOfThisClass(true);
            copyProperties(this, shape, true);
            return shape;
        }
    }

    public void notifyDelegateRedraw() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onRedraw(this);
        }
    }

    protected Paint preparePaint() {
        // Prepare the basic Paint object
        // Dashing options, etc. can be applied in subclass
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Copies style and identity fields only; the relative flag, delegate and Paint are not copied,
     * the flag because the constructor sets it. Subclasses extend this and copy geometry only when
     * copyAsDuplicate is false.
     */
    public void copyProperties(Shape originalObj, Shape newObj, boolean copyAsDuplicate) {
        newObj.setAnchor3D(originalObj.getAnchor3D());
        newObj.setConversionType(originalObj.getConversionType());
        newObj.setBorderColor(originalObj.getBorderColor());
        newObj.setBorderWidth(originalObj.getBorderWidth());
        newObj.setColor(originalObj.getColor());
        newObj.setUniqueID(originalObj.getUniqueID());
    }

    @Override
    public Shape copy() {
        Shape newShape;

        // First, attempt to use default copy; will only work if class implements Cloneable
        try {
            newShape = (Shape) super.clone();
        }

        // Else, we need to create the new Shape ourselves and copy over all of the properties
        catch (CloneNotSupportedException e) {
            // The fallback copy keeps the same kind and, with copyAsDuplicate false, carries the
            // geometry across unchanged.
            newShape = newInstanceOfThisClass(isRelative());
            copyProperties(this, newShape, false);
        }

        return newShape;
    }

    protected Geometry.Point getAbsolutePoint(Geometry.Point point, Geometry.Rect relativeBounds) {
        return getPoint(point, true, relativeBounds);
    }

    protected Geometry.Rect getAbsoluteRect(Geometry.Rect rect, Geometry.Rect relativeBounds) {
        return getRect(rect, true, relativeBounds);
    }

    protected Geometry.Size getAbsoluteSize(Geometry.Size size, Geometry.Rect relativeBounds) {
        return getSize(size, true, relativeBounds);
    }

    /**
     * Relative coordinates are percentages of relativeBounds: with bounds origin (10,20) size
     * (200,100), relative (50,25) maps to absolute (110,45), and the else branch maps (110,45)
     * back to (50,25).
     */
    private Geometry.Point getPoint(Geometry.Point point, boolean toAbsolute, Geometry.Rect relativeBounds) {

        Geometry.Point rectOrigin = relativeBounds.getOrigin();
        Geometry.Size rectSize = relativeBounds.getSize();

        float x;
        float y;

        if (toAbsolute) {
            x = rectOrigin.getX() + ((point.getX() / 100) * rectSize.getWidth());
            y = rectOrigin.getY() + ((point.getY() / 100) * rectSize.getHeight());
        }
        else {
            x = ((point.getX() - rectOrigin.getX()) * 100) / rectSize.getWidth();
            y = ((point.getY() - rectOrigin.getY()) * 100) / rectSize.getHeight();
        }

        return new Geometry.Point(x, y);
    }

    private Geometry.Rect getRect(Geometry.Rect rect, boolean toAbsolute, Geometry.Rect relativeBounds) {
        Geometry.Point origin = getPoint(rect.getOrigin(), toAbsolute, relativeBounds);
        Geometry.Size size = getSize(rect.getSize(), toAbsolute, relativeBounds);
        return new Geometry.Rect(origin, size);
    }

    private Geometry.Size getSize(Geometry.Size size, boolean toAbsolute, Geometry.Rect relativeBounds) {

        float width = size.getWidth();
        float height = size.getHeight();

        // Sizes are scaled against a zero-origin rectangle so the bounds' origin is neither added
        // nor subtracted: size (50,50) in percent, in bounds of size (200,100), becomes (100,50)
        // whatever the origin.
        Geometry.Rect sizeBounds = new Geometry.Rect(new Geometry.Point(0, 0), relativeBounds.getSize());
        Geometry.Point computedPoint = getPoint(new Geometry.Point(width, height), toAbsolute, sizeBounds);
        return new Geometry.Size(computedPoint.getX(), computedPoint.getY());
    }

    protected Geometry.Point getRelativePoint(Geometry.Point point, Geometry.Rect relativeBounds) {
        return getPoint(point, false, relativeBounds);
    }

    protected Geometry.Rect getRelativeRect(Geometry.Rect rect, Geometry.Rect relativeBounds) {
        return getRect(rect, false, relativeBounds);
    }

    protected Geometry.Size getRelativeSize(Geometry.Size size, Geometry.Rect relativeBounds) {
        return getSize(size, false, relativeBounds);
    }
}
