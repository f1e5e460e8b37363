/*
 * Hit-tests each touch against nine circles centred in equal thirds of the view and records each
 * cell once, in the order reached. It draws lines between the cells beneath the dots and reports a
 * copy of the list when the finger lifts. The pattern stays drawn until the next press or
 * clearPattern.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen-lock pattern: a 3x3 grid of dots; a finger drawn over them gives the cells it went
 * through, in order, to the listener when it is lifted.
 */
public class LockPatternView extends View {
	/**
	 * A cell of the grid.
	 */
	public static class Cell {
		private final int row;
		private final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public interface OnPatternListener {
		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void clearPattern() {
		pattern.clear();
		invalidate();
	}

	/**
	 * The pattern as the digits of its cells (row * 3 + column), in order.
	 */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder text = new StringBuilder();
		for (Cell cell : pattern) {
			// Cells (0,0), (1,1) and (2,2) give "048"; an empty pattern gives an empty string.
			text.append(cell.getRow() * 3 + cell.getColumn());
		}
		return text.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break here: a press starts a new pattern and is then hit-tested like a
			// move.
			pattern.clear();
		case MotionEvent.ACTION_MOVE:
			// A cell counts when the finger comes within a third of a cell of its centre.
			int column = (int) (event.getX() * 3 / getWidth());
			// In a 900-pixel-square view, x = 480 gives column 1, centred at 450 with radius 100,
			// so the cell counts. The range check drops points past an edge; x = 900, for example,
			// gives column 3.
			int row = (int) (event.getY() * 3 / getHeight());
			float dx = event.getX() - centreX(column), dy = event.getY() - centreY(row);
			if (row >= 0 && row < 3 && column >= 0 && column < 3 && dx * dx + dy * dy < radius() * radius()
					&& !isSelected(row, column)) {
				// isSelected keeps each cell to one entry, so a pattern has at most nine cells; a
				// cell the finger skips over is not added.
				pattern.add(new Cell(row, column));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty() && listener != null) {
				// The listener gets a copy, so clearing or a new press does not change the list it
				// holds; an empty pattern is not reported.
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		// Lines are drawn first so the dots sit over them; the paint's default fill style makes
		// the dots solid.
		for (int i = 1; i < pattern.size(); i++) {
			Cell from = pattern.get(i - 1), to = pattern.get(i);
			canvas.drawLine(centreX(from.column), centreY(from.row), centreX(to.column), centreY(to.row), paint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setColor(isSelected(row, column) ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
				canvas.drawCircle(centreX(column), centreY(row), radius(), paint);
			}
		}
	}

	private boolean isSelected(int row, int column) {
		for (Cell cell : pattern) {
			if (cell.row == row && cell.column == column) {
				return true;
			}
		}
		return false;
	}

	private float centreX(int column) {
		return (column + 0.5f) * getWidth() / 3;
	}

	private float centreY(int row) {
		return (row + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 9f;
	}
}
