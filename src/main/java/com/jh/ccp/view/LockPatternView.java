package com.jh.ccp.view;

import java.util.List;

/**
 * The screen-lock pattern: the cells of a 3x3 grid that the pattern goes through, in order.
 */
public class LockPatternView {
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

	/**
	 * The pattern as the digits of its cells (row * 3 + column), in order.
	 */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder text = new StringBuilder();
		for (Cell cell : pattern) {
			text.append(cell.getRow() * 3 + cell.getColumn());
		}
		return text.toString();
	}
}
