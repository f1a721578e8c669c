/*
 * Draws a tab bar: titles come from a comma-separated string, each centred in an equal-width slot,
 * and sit over a bitmap cursor stretched to one slot, either a padded full-height block or a thin
 * bottom line. Layout runs on window focus, on size change and in setTitles, in the order
 * baseline, titles, cursor: titles take their y from baseLine, and the cursor width divides by the
 * title count. An attached ViewPager's scroll fraction moves the cursor, picks the white title
 * and, with two tabs, fades the text. A short tap switches the pager to the slot under the finger,
 * and tabs flagged unread get a red dot.
 */
package com.drabenix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltetor.R;
import com.raltetor.util.DensityUtil;

public class ScrollTabView extends View {
	/**
	 * Distance in pixels, on either axis, beyond which a touch no longer counts as a tap.
	 */
	private static final int MOVE_LIMIT = 4;
	/**
	 * Maximum down-to-up time in milliseconds for a tap.
	 */
	private static final long TIME_CLICK = 500;// 判断点击事件
	private int textColor; // 字体颜色

	public enum SelectMode {
		Block, Line;

		/**
		 * 0 gives Block; 1 and every other value give Line.
		 */
		static SelectMode parseValue(int selectMode) {
			SelectMode result;

			switch (selectMode) {
			case 0:
				result = SelectMode.Block;
				break;
			case 1:
				result = SelectMode.Line;
				break;
			default:
				result = SelectMode.Line;
				break;
			}

			return result;
		}
	}

	/**
	 * One tab label: x is its left edge and y its baseline, and textWidth places both the centring
	 * and the unread dot.
	 */
	class Title {
		public String content = "";
		public int textWidth;
		public int color = Color.parseColor("#FFFFFF");
		public float x;
		public float y;
		/**
		 * Starts read, so no dot is drawn until setHasRead(index, false).
		 */
		public boolean hasRead = true;

		public Title(String content) {
			this.content = content;
		}

		public void location(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private Paint mPaint;
	private Matrix matrix = null;
	private Bitmap bmp;

	private float bmpWidth;// 选中游标宽度
	private float bmpHeight;// 选中游标高度
	/**
	 * Factors that stretch the cursor bitmap to bmpWidth by bmpHeight through matrix.
	 */
	private float widthScale;
	private float heightScale;
	private float baseLine;

	private static final int POINT_MAGIN = 3;
	/**
	 * Cursor offset right of padding, driven by the pager scroll fraction.
	 */
	private float marginLeft = 0f;
	/**
	 * Line mode sets this to 0 in initBmpSize.
	 */
	private int padding = 4;// 游标的边距大小
	private int textSize = 28;
	private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#575757");
	private static String DEFAULT_TITLE = "标题1,标题2";
	private static final String SPLIT = ",";
	/**
	 * Text alpha; only setTransPercentAndAlpha changes it, and only when there are two tabs.
	 */
	private int mAlpha = 255;
	private String titlesStr = "";
	/**
	 * Until buildTitle runs, these three null slots are skipped when drawing, but the length 3
	 * still sets the cursor width and the tap slots.
	 */
	private Title[] titles = new Title[3];
	private int selection = 0;
	private static int VALUE_NONE = -1;
	/**
	 * The pager's measured width is read once and stays VALUE_NONE until then; it turns scrollX
	 * into a fraction.
	 */
	private float mViewpagerWidth = VALUE_NONE;
	private SelectMode mMode = SelectMode.Line;
	private ViewPager viewpager;
	private float lastX;
	private float lastY;
	private int topDrawing;// 绘制选中移动的标签的top位置
	private long mDownTime;

	public ScrollTabView(Context context) {
		super(context);
		init(context, null);
	}

	public ScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ScrollTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Attributes are read only when attrs is given: text size defaults to 16dp and mode to 1
	 * (Line). With the one-argument constructor mPaint stays null until focus arrives, so onDraw
	 * draws nothing and onSizeChanged skips layout.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.scrollTab);
			titlesStr = array.getString(R.styleable.scrollTab_tabTitles);
			textSize = array.getDimensionPixelSize(
					R.styleable.scrollTab_tabTextSize,
					DensityUtil.dip2px(context, 16));
			textColor = array.getColor(R.styleable.scrollTab_tabTextColor,
					DEFAULT_TEXT_COLOR);

			int selectMode = array
					.getInt(R.styleable.scrollTab_tabSelectMode, 1);
			array.recycle();
			mMode = SelectMode.parseValue(selectMode);
			initPaint();
		}
	}

	/**
	 * Centres the text box vertically: half the view height, plus half the font height, minus the
	 * descent. Height 100, top -30, bottom 8 gives 50 + 19 - 8 = 61, so the glyphs span 31 to 69.
	 */
	private void initBaseLine() {
		Paint.FontMetrics p = mPaint.getFontMetrics();
		baseLine = getMeasuredHeight() / 2 + (p.bottom - p.top) / 2
				- p.bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null != mPaint) {
			if (bmp == null || bmp.isRecycled()) {
				initBmpSize();
			}
			// drawTitlesAndPoint leaves mAlpha on the paint, so it is reset to opaque before the
			// cursor is drawn.
			mPaint.setAlpha(255);
			canvas.drawBitmap(bmp, matrix, mPaint);// 画选中移动的游标
			drawTitlesAndPoint(canvas);// 绘制标题
		}
	}

	/**
	 * Setting Color.RED also resets alpha, so the dot stays opaque whatever mAlpha is; it has
	 * radius 8 at y 16.
	 */
	private void drawTitlesAndPoint(Canvas canvas) {
		for (int i = 0; i < titles.length; i++) {
			Title title = titles[i];
			if (null != title) {
				mPaint.setTextSize(textSize);
				mPaint.setColor(selection == i ? Color.WHITE : textColor);
				mPaint.setAlpha(mAlpha);
				canvas.drawText(title.content, title.x, title.y, mPaint);
				mPaint.setColor(Color.RED);
				if (!title.hasRead) {// 绘制小红点
					// 8 / 2 + 4 is 8, so the dot centre sits 11px past the end of the text.
					canvas.drawCircle(title.x + title.textWidth + POINT_MAGIN
							+ 8 / 2 + 4, 16, 8, mPaint);
				}
			}
		}
	}

	/**
	 * Must run after buildTitle because the slot width divides by titles.length. Block fills the
	 * height less padding above and below; Line is 4dp tall and flush with the bottom.
	 */
	private void initBmpSize() {
		int width = getWidth();
		int height = getHeight();

		switch (mMode) {
		case Block:
			bmp = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.umeng_socialize_nav_bar_bg_pad)).getBitmap();// 设置选中的位图图片
			bmpHeight = (height - padding * 2);
			topDrawing = padding;
			break;

		case Line:
			padding = 0;
			bmp = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.tab_line_icon)).getBitmap();// 设置选中的位图图片
			bmpHeight = DensityUtil.dip2px(getContext(), 4);
			topDrawing = (int) (getHeight() - bmpHeight);
			break;

		default:
			bmp = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.tab_line_icon)).getBitmap();// 设置选中的位图图片
			bmpHeight = DensityUtil.dip2px(getContext(), 4);
			break;
		}

		// The division is on ints: width 301, padding 0 and 3 titles give 100, not 100.33.
		bmpWidth = (width - padding * 2) / titles.length;
		matrix = new Matrix();
		widthScale = bmpWidth / (float) bmp.getWidth();// 缩放位图
		heightScale = (float) bmpHeight / bmp.getHeight();
		initMatrix();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setTextSize(textSize);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Scaling comes before the translation, so the offset (marginLeft + padding, topDrawing) is
	 * not itself scaled. Nothing happens before initBmpSize has created matrix.
	 */
	private void initMatrix() {
		if (null != matrix) {
			matrix.reset();
			matrix.preScale(widthScale, heightScale);
			matrix.postTranslate(marginLeft + padding, topDrawing);
		}
	}

	/**
	 * For n tabs the selection is floor(p * n), capped at n - 1, and marginLeft is bmpWidth * (n -
	 * 1) * p. With n 3 and p 0.5: selection 1 and marginLeft one slot, the middle. With two tabs
	 * alpha is 255 at either end and 0 at p 0.5, and p 0.25 gives 127.
	 */
	public void setTransPercentAndAlpha(float transPercent) {
		// 跟viewpager相关的参数
		selection = (int) (transPercent / (1 / ((float) titles.length)));
		if (selection >= titles.length) {
			selection = titles.length - 1;
		}
		marginLeft = bmpWidth * (titles.length - 1) * transPercent;
		if (titles.length == 2) {// 两个menu的时候，用alpha方式
			mAlpha = (int) (255 * (Math.abs(0.5 - transPercent) / 0.5));
		}
		initMatrix();
		invalidate();
	}

	/**
	 * All events are consumed. The slot comes from the down x: width 300, three tabs and x 250
	 * give 2.5, truncated to slot 2.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mDownTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			long upTime = System.currentTimeMillis();
			if (upTime - mDownTime <= TIME_CLICK) {// 判断点击Click事件

				onMenuClick((int) (lastX / ((float) getWidth() / titles.length)));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float nowX = event.getX();
			float nowY = event.getY();
			if (Math.abs(nowX - lastX) > MOVE_LIMIT
					|| Math.abs(nowY - lastY) > MOVE_LIMIT) {
				// Pushing the down time back makes the up test fail; each later move pushes it
				// further back.
				mDownTime -= TIME_CLICK;// 如果滑动超过临界值也一定不可能是点击事件
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (hasWindowFocus) {
			super.onAttachedToWindow();
			initPaint();
			initBaseLine();
			buildTitle(titlesStr);
			initBmpSize();
			initMatrix();
		}

		if (mViewpagerWidth == VALUE_NONE && null != viewpager) {
			mViewpagerWidth = viewpager.getMeasuredWidth();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A tab bar added after its window took focus gets no focus change, so it is sized here too.
		if (null != mPaint) {
			initBaseLine();
			buildTitle(titlesStr);
			initBmpSize();
		}
		if (mViewpagerWidth == VALUE_NONE && null != viewpager) {
			mViewpagerWidth = viewpager.getMeasuredWidth();
		}
	}

	/**
	 * A null or empty string gives the two DEFAULT_TITLE tabs. Each text is centred in its block:
	 * width 300, padding 0, two titles and text width 40 give blocks of 150, so x is 55 and 205.
	 * Text wider than a block gets a negative offset. String.split drops trailing empty pieces, so
	 * "a,b," gives two titles.
	 */
	private void buildTitle(String titles) {
		initPaint();
		titles = TextUtils.isEmpty(titles) ? DEFAULT_TITLE : titles;
		String[] titleList = titles.split(SPLIT);
		Title[] old = this.titles;
		this.titles = new Title[titleList.length];
		int blockWidth = (getWidth() - padding * 2) / titleList.length;
		int textWidth;
		for (int i = 0; i < titleList.length; i++) {
			textWidth = (int) mPaint.measureText(titleList[i]);
			Title title = new Title(titleList[i]);
			// A tab marked unread (setHasRead) stays so when the titles are laid out again.
			if (old != null && i < old.length && old[i] != null) {
				title.hasRead = old[i].hasRead;
			}
			title.location(blockWidth * i + (blockWidth - textWidth) / 2,
					baseLine);
			title.textWidth = textWidth;
			this.titles[i] = title;
		}
	}

	/**
	 * The argument is dereferenced at once, and each call adds another listener.
	 */
	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
		registerViewpagerListener();
	}

	public void setSelectMode(SelectMode mode) {
		mMode = mode;
		initBmpSize();
		invalidate();
	}

	/**
	 * The string is stored so that later focus or size changes rebuild the same titles.
	 */
	public void setTitles(String titlesStr) {
		this.titlesStr = titlesStr;
		buildTitle(titlesStr);
		initBmpSize();
		invalidate();
	}

	/**
	 * Only a tap on a slot other than the selected one scrolls the pager. Any exception, including
	 * the one raised when no pager is set, is ignored.
	 */
	private void onMenuClick(int menuIndex) {
		if (selection != menuIndex) {
			try {
				viewpager.setCurrentItem(menuIndex, true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Out-of-range indexes and null slots are ignored. The repaint area runs from the title's x to
	 * 50px past its text end, which covers the dot: its right edge is at 19px.
	 */
	public void setHasRead(int index, boolean hasRead) {
		if (index >= 0 && index < titles.length) {
			Title t = titles[index];
			if (t != null) {
				titles[index].hasRead = hasRead;
				invalidate(new Rect((int) titles[index].x, 0,
						(int) (titles[index].x + titles[index].textWidth + 50),
						getHeight()));
			}
		}

	}

	private void registerViewpagerListener() {
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// A pager handed over after the window took focus and was sized is measured here.
				if (mViewpagerWidth == VALUE_NONE) {
					mViewpagerWidth = viewpager.getMeasuredWidth();
				}
				// The fraction is scrollX / ((count - 1) * pager width): 3 pages of width 1080
				// with scrollX 1080 give 0.5, the middle tab.
				setTransPercentAndAlpha(viewpager.getScrollX()
						/ ((viewpager.getAdapter().getCount() - 1) * mViewpagerWidth));
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

}
