/*
 * Shows ColorCardData as a three-column grid of plain TextViews built by the inner adapter, from
 * the view's own copy of the data. While isFolded holds, the adapter reports nine cells and the
 * ninth is "more". Tapping "more" sets expanded, which nothing clears, not even setData, and asks
 * the listener to remeasure. Other taps report the card's index.
 */
package com.ixririo.category.view.colorcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of coloured cards, three a line, each showing a name. With the expand function on, a long
 * list first shows its first cards and a "more" card that shows the rest.
 */
public class ColorCardView extends GridView {

	/** Cards shown before the "more" card while the view is folded. */
	private static final int FOLDED_COUNT = 8;

	/**
	 * Callbacks to the host; with no listener set, taps on cards are dropped, but the "more" card
	 * still expands the grid.
	 */
	public interface IItemClickListener {
		/** @param pos the index of the tapped card in the data that was set */
		void onItemClickListener(int pos);

		/** The grid changed its number of cards, so its host should measure it again. */
		void refresh();
	}

	/**
	 * A private copy, so later changes to the caller's list do not show until setData is called
	 * again.
	 */
	private final List<ColorCardData> datas = new ArrayList<ColorCardData>();
	private boolean hasExpandFunction;
	private boolean expanded;
	private IItemClickListener itemClickListener;
	private final CardAdapter adapter = new CardAdapter();

	public ColorCardView(Context context) {
		this(context, null);
	}

	public ColorCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(3);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When folded, position 8 is the "more" card; every other position is the card's
				// own index in datas, because the first eight cards keep their places.
				if (isFolded() && position == FOLDED_COUNT) {
					expanded = true;
					adapter.notifyDataSetChanged();
					if (itemClickListener != null) {
						itemClickListener.refresh();
					}
				} else if (itemClickListener != null) {
					itemClickListener.onItemClickListener(position);
				}
			}
		});
	}

	public void setData(List<ColorCardData> data) {
		datas.clear();
		if (data != null) {
			datas.addAll(data);
		}
		adapter.notifyDataSetChanged();
	}

	public void setHasExpandFunction(boolean hasExpandFunction) {
		this.hasExpandFunction = hasExpandFunction;
		adapter.notifyDataSetChanged();
	}

	public void setItemClickListener(IItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Folds only above nine cards, since nine fit the nine cells anyway: 9 cards show all nine,
	 * while 12 show eight plus "more".
	 */
	private boolean isFolded() {
		return hasExpandFunction && !expanded && datas.size() > FOLDED_COUNT + 1;
	}

	private class CardAdapter extends BaseAdapter {
		/**
		 * Backgrounds cycle by position, so card 7 takes colors[1], the same colour as card 1.
		 */
		private final int[] colors = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};

		@Override
		public int getCount() {
			return isFolded() ? FOLDED_COUNT + 1 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position < datas.size() ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are always TextViews made here, so the cast holds; the fixed look is
			// set once and only the text and colour change per position.
			TextView card = (TextView) convertView;
			if (card == null) {
				card = new TextView(getContext());
				card.setGravity(Gravity.CENTER);
				card.setSingleLine(true);
				card.setTextColor(0xFFFFFFFF);
				card.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.colorcarditemheight)));
			}
			if (isFolded() && position == FOLDED_COUNT) {
				card.setText(R.string.colorcard_more);
			} else {
				card.setText(datas.get(position).getName());
			}
			card.setBackgroundColor(colors[position % colors.length]);
			return card;
		}
	}
}
