/*
 * Holds a drawn Path, the touched points in order, and a column by row boolean grid of visited
 * cells, all reset together by clearCanvas. onTouchEvent adds to all three, and onDraw paints the
 * path on white. getSign renders that drawing into a bitmap. Cell sizes depend on the view's size,
 * so they are recomputed in onSizeChanged, and that recompute also wipes the grid.
 */
package com.pelvedor.signmatch.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Records one continuous ink path and the points it touched, and marks which cells of a 12 by 12
 * grid the touch passed through.
 */
public class Board extends View {

    private Paint blackPaint;

    /**
     * Fixed at 12 by 12, so getCounter ranges from 0 to 144.
     */
    private int numColumns = 12;
    private int numRows = 12;
    private int cellWidth;
    private int cellHeight;
    /**
     * Indexed [column][row], where column comes from x and row comes from y.
     */
    private boolean[][] cellChecked;

    private Path path;
    private ArrayList<Point> points = new ArrayList<>();

    public Board(Context context) {
        this(context, null);
    }

    public Board(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackPaint = new Paint();
        path = new Path();
        blackPaint.setAntiAlias(true);
        blackPaint.setStrokeWidth(10f);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setStrokeJoin(Paint.Join.ROUND);
        // The view has no size yet here, so the cell sizes computed now are replaced when
        // onSizeChanged runs.
        calculateDimensions();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        calculateDimensions();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    private void calculateDimensions() {
        if (numColumns < 1 || numRows < 1) {
            return;
        }

        // Rounded up, so that the last cell reaches the edge: a width of 1000 gives 84 per cell,
        // and x 999 maps to column 11.
        cellWidth = (getWidth() + numColumns - 1) / numColumns;
        cellHeight = (getHeight() + numRows - 1) / numRows;

        // Reallocating the grid clears every mark, but the path and points are kept, so a resize
        // leaves them out of step with the grid.
        cellChecked = new boolean[numColumns][numRows];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, blackPaint);
    }

    public void clearCanvas() {
        path = new Path();
        points = new ArrayList<>();
        // New objects are assigned rather than cleared in place, so lists and arrays handed out
        // earlier keep their old contents.
        cellChecked = new boolean[numColumns][numRows];
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int column, row;
        float x = event.getX();
        float y = event.getY();
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    points.add(new Point((int) x, (int) y));
                    column = (int) (event.getX() / cellWidth);
                    // Example: a height of 600 gives a cellHeight of 50, so y 125 maps to row 2.
                    row = (int) (event.getY() / cellHeight);
                    // The path and point are recorded before this index, so a touch outside the
                    // grid still extends the drawing and the list. Only the cell mark is skipped.
                    cellChecked[column][row] = true;
                    // Returning true for the down event is what makes Android deliver the
                    // following move and up events to this view.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    points.add(new Point((int) x, (int) y));
                    column = (int) (event.getX() / cellWidth);
                    row = (int) (event.getY() / cellHeight);
                    cellChecked[column][row] = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // moveTo adds no drawn segment, so the up position is stored as a point and a
                    // cell mark only.
                    path.moveTo(x, y);
                    points.add(new Point((int) x, (int) y));
                    column = (int) (event.getX() / cellWidth);
                    row = (int) (event.getY() / cellHeight);
                    cellChecked[column][row] = true;
                    break;

                default:
                    return false;
            }

        } catch (Exception e) {
            // touches outside the grid are ignored
        }

        // This runs for move, up and out-of-grid touches. A down event returns early without
        // redrawing.
        invalidate();
        return true;
    }

    public boolean[][] getCellChecked() {
        return cellChecked;
    }

    public int getCounter() {
        int counter = 0;
        for (int i = 0; i < numColumns; i++) {
            for (int j = 0; j < numRows; j++) {
                // Each visited cell counts once, however many points fell inside it.
                if (cellChecked[i][j]) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * The points touched since the last clearCanvas, in the order they were drawn.
     */
    public ArrayList<Point> getPoints() {
        // The live list is returned, so callers see points added later until clearCanvas replaces
        // it.
        return points;
    }

    /**
     * Function to create captured signature
     */
    public Bitmap getSign() {
        // The bitmap uses the current view size, which must be non-zero for createBitmap. draw
        // paints the white background and the path, as onDraw does.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

}
