package com.mivorio.dev604137.app611144;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView that sizes itself from the drawable's aspect ratio, within the measure spec and
 * optionally within a fraction of one ancestor's size.
 */
public class AspectRatioImageView extends ImageView {

	private final boolean fitWidth;
	private final boolean fitHeight;
	private final int targetViewId;
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// The fit attribute is a bit set: 1 fits width, 2 fits height, 3 fits both, and the default 0
		// leaves measuring to ImageView.
		fitWidth = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 1) == 1;
		fitHeight = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 2) == 2;
		// -1 means no target ancestor, so the ancestor lookup is skipped.
		targetViewId = a.getResourceId(R.styleable.AspectRatioImageView_targetView, -1);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		// Content box available for the drawable. It can go negative when padding exceeds the spec
		// size, and is unbounded (infinite) on a side whose spec is UNSPECIFIED.
		double maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Double.POSITIVE_INFINITY : widthSize - horizontalPadding;
		double maxHeight = heightMode == MeasureSpec.UNSPECIFIED ? Double.POSITIVE_INFINITY : heightSize - verticalPadding;

		// A target with both ratios at 1.0 is ignored, so no walk happens in that case.
		if(targetViewId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
			ViewParent parent = getParent();
			while (parent instanceof View) {
				View parentView = (View)parent;
				if(parentView.getId() == targetViewId) {

					// found target view, get its dimensions
					ViewGroup.LayoutParams lp = parentView.getLayoutParams();
					if(lp != null) {

						// scale target view
						double targetWidth = lp.width > 0 ? lp.width : parentView.getMeasuredWidth();
						// Example: target 400 px wide, widthRatio 0.5, padding 20 gives 400 * 0.5
						// - 20 = 180.
						targetWidth = targetWidth * widthRatio - horizontalPadding;
						double targetHeight = lp.height > 0 ? lp.height : parentView.getMeasuredHeight();
						targetHeight = targetHeight * heightRatio - verticalPadding;

						// adjust bounds if smaller than target view
						if(targetWidth > 0 && maxWidth > targetWidth) {
							maxWidth = targetWidth;
						}
						if(targetHeight > 0 && maxHeight > targetHeight) {
							maxHeight = targetHeight;
						}
					}
					// Stops at the nearest ancestor with the id, even when it has no layout
					// params.
					break;
				}
				parent = parentView.getParent();
			}
		}//if(targetView)

		Drawable drawable = getDrawable();
		if(drawable != null) {
			if(fitWidth && fitHeight) {

				// scale drawing to fit maximum area while maintaining the aspect ratio
				double w = drawable.getIntrinsicWidth();
				double h = drawable.getIntrinsicHeight();
				// Drawables without an intrinsic size report -1, and with both sides unbounded there
				// is no area to fill, so normal measuring is used instead.
				if(w > 0 && h > 0 && !Double.isInfinite(Math.min(maxWidth, maxHeight))) {

					// we want to scale such that we fill the available area
					double scaleW = maxWidth / w;
					double scaleH = maxHeight / h;
					// Taking the smaller scale keeps the whole drawable inside the box. abs keeps
					// the scale non-negative when padding made a bound negative. Example: a
					// 200x100 drawable in a 300x300 box gives scales 1.5 and 3, so 1.5, which
					// yields 300x150.
					double scale = Math.min(Math.abs(scaleW), Math.abs(scaleH));
					w *= scale;
					h *= scale;

					// Adding .5 before the cast rounds to the nearest pixel. Padding is added back
					// because an EXACTLY spec sets the outer size.
					super.onMeasure(
							MeasureSpec.makeMeasureSpec((int)(w + .5) + horizontalPadding, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec((int)(h + .5) + verticalPadding, MeasureSpec.EXACTLY)
					);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}

			}
			else if(fitWidth) {

				// scale drawing to fit available width and maintain aspect ratio
				double w = drawable.getIntrinsicWidth();
				if(w > 0 && !Double.isInfinite(maxWidth)) {
					double h = drawable.getIntrinsicHeight();
					// h / w = x / maxWidth
					double x = maxWidth * h / w;

					// Only the height is forced. The width spec passes through unchanged even when
					// a target ancestor reduced maxWidth.
					super.onMeasure(
							widthMeasureSpec,
							MeasureSpec.makeMeasureSpec((int)(.5 + x) + verticalPadding, MeasureSpec.EXACTLY)
					);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}

			}
			else if(fitHeight) {

				// scale drawing to fit available height and maintain aspect ratio
				double h = drawable.getIntrinsicHeight();
				if(h > 0 && !Double.isInfinite(maxHeight)) {
					double w = drawable.getIntrinsicWidth();
					// h / w = maxHeight / x
					double x = maxHeight * w / h;

					super.onMeasure(
							MeasureSpec.makeMeasureSpec((int)(.5 + x) + horizontalPadding, MeasureSpec.EXACTLY),
							heightMeasureSpec
					);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}

			}
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}

		}//if(drawable)
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
