package com.solvania.pgpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the finger joins them into a pattern. Cells are numbered '1' to '9', row by row.
 */
public class LockPatternView extends View {

    /**
     * Told of each pattern the finger draws, when it leaves the screen.
     */
    public interface OnPatternListener {
        void onPatternDetected(char[] pattern);
    }

    private static final float DOT_FACTOR = 0.08f;
    private static final float HIT_FACTOR = 0.35f;

    private final List<Integer> mPattern = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private boolean mDrawing;
    private float mTouchX, mTouchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(0xFF9E9E9E);
        mSelectedPaint.setColor(0xFF2196F3);
        mLinePaint.setColor(0xFF2196F3);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void clearPattern() {
        mPattern.clear();
        mDrawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mDrawing = true;
                addCellsOf(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellsOf(event);
                return true;
            case MotionEvent.ACTION_UP:
                addCellsOf(event);
                mDrawing = false;
                invalidate();
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onPatternDetected(getPattern());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void addCellsOf(MotionEvent event) {
        for (int i = 0; i < event.getHistorySize(); i++) {
            addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        addCellAt(event.getX(), event.getY());
        mTouchX = event.getX();
        mTouchY = event.getY();
        invalidate();
    }

    private void addCellAt(float x, float y) {
        int cell = cellAt(x, y);
        if (cell < 0 || mPattern.contains(cell)) {
            return;
        }
        if (!mPattern.isEmpty()) {
            // a line passing over a dot between two dots takes it in too
            int last = mPattern.get(mPattern.size() - 1);
            int rows = last / 3 + cell / 3;
            int cols = last % 3 + cell % 3;
            if (rows % 2 == 0 && cols % 2 == 0) {
                int middle = rows / 2 * 3 + cols / 2;
                if (!mPattern.contains(middle)) {
                    mPattern.add(middle);
                }
            }
        }
        mPattern.add(cell);
    }

    private int cellAt(float x, float y) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        int col = (int) Math.floor((x - getPaddingLeft()) / cellWidth);
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - centerX(col);
        float dy = y - centerY(row);
        float hit = Math.min(cellWidth, cellHeight) * HIT_FACTOR;
        return dx * dx + dy * dy <= hit * hit ? row * 3 + col : -1;
    }

    private char[] getPattern() {
        char[] pattern = new char[mPattern.size()];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = (char) ('1' + mPattern.get(i));
        }
        return pattern;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int col) {
        return getPaddingLeft() + (col + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) * DOT_FACTOR;
        mLinePaint.setStrokeWidth(radius);
        for (int i = 1; i < mPattern.size(); i++) {
            int from = mPattern.get(i - 1);
            int to = mPattern.get(i);
            canvas.drawLine(centerX(from % 3), centerY(from / 3), centerX(to % 3), centerY(to / 3), mLinePaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            int last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last % 3), centerY(last / 3), mTouchX, mTouchY, mLinePaint);
        }
        for (int cell = 0; cell < 9; cell++) {
            boolean selected = mPattern.contains(cell);
            canvas.drawCircle(centerX(cell % 3), centerY(cell / 3), selected ? radius * 1.5f : radius,
                    selected ? mSelectedPaint : mDotPaint);
        }
    }
}
