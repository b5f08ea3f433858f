package cn.britevan.hme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of the six-digit pay password: six boxes in a row, a dot in each box typed so far; the
 * digits themselves are never drawn.
 */
public class PasswordInputView extends EditText {

	private static final int LENGTH = 6;
	private Paint mBorderPaint;
	private Paint mDotPaint;
	private final RectF mRect = new RectF();

	public PasswordInputView(Context context) {
		super(context);
		init();
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PasswordInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
		float density = getResources().getDisplayMetrics().density;
		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(density);
		mBorderPaint.setColor(0xffcccccc);
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setColor(0xff333333);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float box = width / LENGTH;
		float inset = mBorderPaint.getStrokeWidth() / 2;
		mRect.set(inset, inset, width - inset, height - inset);
		canvas.drawRect(mRect, mBorderPaint);
		for (int i = 1; i < LENGTH; i++) {
			canvas.drawLine(box * i, 0, box * i, height, mBorderPaint);
		}
		float radius = Math.min(box, height) / 8;
		for (int i = 0; i < length(); i++) {
			canvas.drawCircle(box * i + box / 2, height / 2, radius, mDotPaint);
		}
	}
}
