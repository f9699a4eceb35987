/**
 * Stand-in for the unserved com.zwj.customview library: a 3x3 gesture pattern view drawn in code. A finger
 * going down on a cell starts a pattern, every cell it passes (and a cell jumped over in a straight line)
 * is added, and lifting the finger reports the pattern. Cells are laid out in equal squares inside the padding.
 */
package com.zwj.customview.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternView extends View {

    public static final int SIZE = 3;

    /** How the pattern is shown: Correct and Animate in the normal colour, Wrong in red. */
    public enum DisplayMode {Correct, Animate, Wrong}

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        /** The pattern so far (a copy), after a cell was added. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The finished pattern (a copy), when the finger is lifted. */
        void onPatternDetected(List<Cell> pattern);
    }

    public static class Cell {
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int r = 0; r < SIZE; r++) {
                for (int c = 0; c < SIZE; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    private static final int COLOR_IDLE = 0xFFBDBDBD;
    private static final int COLOR_CORRECT = 0xFFEF6C00;
    private static final int COLOR_WRONG = 0xFFE53935;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress;
    private boolean inStealthMode;
    private float fingerX;
    private float fingerY;
    private OnPatternListener listener;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** In stealth mode the path is not shown (except in Wrong mode). */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** Removes the drawn pattern and goes back to Correct mode (the listener is not called). */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    private float radius() {
        return Math.min(cellWidth(), cellHeight()) * 0.35f;
    }

    /** The cell whose circle contains the point, or null. */
    private Cell cellAt(float x, float y) {
        float r = radius();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= r * r) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A cell jumped over in a straight line (e.g. 0,0 -> 0,2) is added first.
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                if (!selected[middle.row][middle.column]) {
                    addOne(middle);
                }
            }
        }
        addOne(cell);
    }

    private void addOne(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    /** Starts a pattern when the point hits a cell; returns whether it did. */
    private boolean tryStart(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null) {
            return false;
        }
        inProgress = true;
        displayMode = DisplayMode.Correct;
        if (listener != null) {
            listener.onPatternStart();
        }
        addCell(cell);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        fingerX = x;
        fingerY = y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (!tryStart(x, y) && listener != null) {
                    listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) {
                    tryStart(x, y);
                } else {
                    Cell cell = cellAt(x, y);
                    if (cell != null && !selected[cell.row][cell.column]) {
                        addCell(cell);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int pathColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float r = radius();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.1f);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean on = showPath && selected[row][column];
                paint.setColor(on ? pathColor : COLOR_IDLE);
                canvas.drawCircle(centerX(column), centerY(row), r, paint);
                if (on) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), r * 0.3f, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
            }
        }
        if (!showPath || pattern.isEmpty()) {
            return;
        }
        paint.setColor(pathColor);
        paint.setAlpha(160);
        paint.setStrokeWidth(r * 0.2f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, paint);
        }
        paint.setAlpha(255);
    }
}
