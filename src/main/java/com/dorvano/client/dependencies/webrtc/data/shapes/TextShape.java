/*
 * Text label shape that draws a string centred on an anchor point, inside a padded box with an
 * outline and a fill, on an Android canvas. The anchor, padding and background setters ignore
 * equal values and otherwise ask the delegate to redraw. getAbsolute and getRelative let the base
 * class build the copy, then convert the anchor only when this shape is in the other coordinate
 * mode. copyProperties adds the text-specific fields to the base copy, and drawInCanvas reads them
 * all, converting point units to pixels first.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorvano.client.R;
import com.dorvano.client.application.AppResources;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.utilities.Utilities;

public class TextShape extends Shape
{
	//region Properties
	private String _text;
	private Geometry.Point _anchor;
	/**
	 * Never null: the constructor starts it at DEFAULT_PADDING, and setPadding swaps a null
	 * argument for that default, which drawInCanvas relies on.
	 */
	private Geometry.EdgeInsets _padding;
	/**
	 * Null is allowed; drawInCanvas then fills the box with black.
	 */
	private Integer _backgroundColor;
	//endregion

	//region Getters / Setters
	@Override
	public Geometry.Point anchorForShape()
	{
		return getAnchor();
	}

	public Geometry.Point getAnchor()
	{
		return _anchor;
	}

	public void setAnchor(Geometry.Point anchor)
	{
		// An equal value returns early, so no redraw is requested; the other setters follow the
		// same pattern.
		if (Utilities.areObjectsEqual(_anchor, anchor))
			return; //Do nothing.

		_anchor = anchor;
		notifyDelegateRedraw();
	}

	public Integer getBackgroundColor()
	{
		return _backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor)
	{
		if (Utilities.areObjectsEqual(_backgroundColor, backgroundColor))
			return; //Do nothing.

		_backgroundColor = backgroundColor;
		notifyDelegateRedraw();
	}

	//endregion

	//region Padding Can Be Null
	private static final Geometry.EdgeInsets DEFAULT_PADDING = new Geometry.EdgeInsets(5.0f);

	public Geometry.EdgeInsets getPadding()
	{
		return _padding;
	}

	public void setPadding(Geometry.EdgeInsets padding)
	{
		if (Utilities.areObjectsEqual(_padding, padding))
			return; //Do nothing.

		_padding = Utilities.replaceIfNull(padding, DEFAULT_PADDING);
		notifyDelegateRedraw();
	}
	//endregion

	//region Text Can Be Null
	public String getText()
	{
		return _text;
	}

	protected void setText(String text)
	{
		_text = text;
	}
	//endregion

	//region Static Generators
	public static TextShape newAbsolute(Geometry.Point anchor, String text)
	{
		return new TextShape(false, anchor, text);
	}

	public static TextShape newRelative(Geometry.Point anchor, String text)
	{
		return new TextShape(true, anchor, text);
	}
	//endregion

	//region Protected Constructors
	@Override
	protected TextShape newInstanceOfThisClass(boolean isRelative)
	{
		return new TextShape(isRelative);
	}

	protected TextShape(boolean isRelative)
	{
		// Starts at the zero point with empty text, so drawInCanvas draws nothing until text is
		// set.
		this(isRelative, Geometry.POINT_ZERO, "");
	}

	protected TextShape(boolean isRelative, Geometry.Point anchor, String text)
	{
		super(isRelative);

		_anchor = anchor;
		_padding = DEFAULT_PADDING;
		_text = text;
	}
	//endregion

	//region Absolute / Relative
	@Override
	public TextShape getAbsolute(Geometry.Rect bounds)
	{
		// The anchor is converted against bounds only when this shape is relative; otherwise the
		// copy keeps the anchor the base class gave it.
		TextShape result = (TextShape)super.getAbsolute(bounds);
		if (isRelative())
		{
			result.setAnchor(getAbsolutePoint(getAnchor(), bounds));
		}
		return result;
	}

	@Override
	public TextShape getRelative(Geometry.Rect bounds)
	{
		TextShape result = (TextShape)super.getRelative(bounds);
		if (isAbsolute())
		{
			result.setAnchor(getRelativePoint(getAnchor(), bounds));
		}
		return result;
	}
	//endregion

	//region Drawing
	@Override
	public void drawInCanvas(Context context, Canvas canvas)
	{
		String text = getText();
		if (Strings.isEmptyString(text))
			return; //Nothing to do.

		Geometry.Point anchor = getAnchor();
		float x = Utilities.getPixelsFromPoints(context, anchor.getX());
		float y = Utilities.getPixelsFromPoints(context, anchor.getY());

		Paint p = getPaint();
		p.setTextAlign(Paint.Align.LEFT);
		// The text size is set only when the dimension resource resolves; otherwise the paint
		// keeps its current size.
		Float textSize = AppResources.getDimension(context, R.dimen.assistance_drawing_text_size);
		if (textSize != null)
		{
			p.setTextSize(textSize);
		}
		Rect boundary = new Rect();
		p.getTextBounds(text, 0, text.length(), boundary);
		// Centres the text on the anchor. For bounds with left 2 and width 40, x moves left by 20
		// + 2 = 22. y moves down by half the height less the bottom, so the glyphs sit around the
		// anchor vertically. The halves use integer division, so an odd width of 41 also gives 20.
		x -= (boundary.width() / 2) + boundary.left;
		y += (boundary.height() / 2) - boundary.bottom;

		//Draw the Outline and Background.
		boundary.offset(Math.round(x), Math.round(y));
		// Each side of the measured text box is pushed outward by its padding, converted to
		// pixels.
		Geometry.EdgeInsets padding = getPadding();
		boundary.bottom += Utilities.getPixelsFromPoints(context, padding.getBottom());
		boundary.left -= Utilities.getPixelsFromPoints(context, padding.getLeft());
		boundary.right += Utilities.getPixelsFromPoints(context, padding.getRight());
		boundary.top -= Utilities.getPixelsFromPoints(context, padding.getTop());


		float borderWidth = Utilities.getPixelsFromPoints(context, getBorderWidth());
		// Null colours fall back to a black background with a white border and white text.
		int bgColor = Utilities.replaceIfNull(getBackgroundColor(), Color.BLACK);
		int borderColor= Utilities.replaceIfNull(getBorderColor(), Color.WHITE);
		int textColor= Utilities.replaceIfNull(getColor(), Color.WHITE);

		//Outline.
		p.setColor(borderColor);
		// The stroke straddles the box edge, so it is drawn at double width and the fill then
		// covers its inner half, leaving a border of borderWidth outside the box.
		p.setStrokeWidth(borderWidth * 2.0f);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRect(boundary, p);

		//Fill.
		p.setColor(bgColor);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(boundary, p);
		p.setColor(textColor);

		canvas.drawText(text, x, y, p);
	}
	//endregion

	//region Copying
	@Override
	public void copyProperties(Shape source, Shape target, boolean toRelative)
	{
		super.copyProperties(source, target, toRelative);

		if (!(source instanceof TextShape) || !(target instanceof TextShape))
			return; //Nothing to do.


		TextShape t = (TextShape)target;
		TextShape s = (TextShape)source;

		t.setBackgroundColor(s.getBackgroundColor());
		t.setPadding(s.getPadding());
		t.setText(s.getText());
		if (!toRelative)
		{
			t.setAnchor(s.getAnchor());
		}
	}
	//endregion
}
