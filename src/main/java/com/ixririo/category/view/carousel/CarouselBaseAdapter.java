/*
 * Builds list rows for an adapter whose optional first row is a carousel fed with the adapter's
 * CarouselData list. getView asks showTurnADs whether that row is shown, then returns the carousel
 * row or calls getMainView with the index shifted past it. Both hooks are protected, and by
 * default they return false and the recycled view unchanged. Carousel rows keep their CarouselView
 * in a holder stored as a keyed view tag.
 */
package com.ixririo.category.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class CarouselBaseAdapter extends MVPBaseAdapter {

    private List<CarouselData> mDatas;

    private Context mContext;

    private LayoutInflater inflater;

    public CarouselBaseAdapter(List<CarouselData> mTurns, Context context) {

        if (mDatas == null) {
            mDatas = new ArrayList<CarouselData>();
        }
        mDatas.clear();
        // Copies the items into the adapter's own list, so later changes to the caller's list do
        // not reach it; a null list throws from addAll.
        mDatas.addAll(mTurns);

        mContext = context;

        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Defaults to false, so getView passes each position unchanged to getMainView unless a
     * subclass overrides this.
     */
    protected boolean showTurnADs() {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setCarouselDatas(List<CarouselData> mTurns) {

        if (mDatas == null) {
            mDatas = new ArrayList<CarouselData>();
        }
        // Clearing first replaces rather than appends, so two calls with three items each leave
        // three, not six.
        mDatas.clear();
        mDatas.addAll(mTurns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // When the carousel is shown it takes the first row, shifting the main items by one
        if (showTurnADs() && position == 0) {
            return getCarouselView(convertView);
        } else if (showTurnADs()) {
            // For example, position 3 becomes main item 2.
            return getMainView(position - 1, convertView);
        } else {
            return getMainView(position, convertView);
        }
    }

    protected View getMainView(int position, View convertView) {
        return convertView;
    }

    public View getCarouselView(View convertView) {
        View view = convertView;
        CarouselViewHolder holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.carousellayout, null);

            holder = CarouselViewHolder.findAndCacheViews(view);

            // A keyed tag lets a recycled view be checked for a carousel holder without using the
            // view's plain tag.
            view.setTag(R.id.view_turn, holder);
        } else {
            holder = (CarouselViewHolder) view.getTag(R.id.view_turn);
        }

        // A recycled view that is not a carousel row has no holder; inflate a fresh one
        if (holder == null) {
            view = inflater.inflate(R.layout.carousellayout, null);

            holder = CarouselViewHolder.findAndCacheViews(view);

            view.setTag(R.id.view_turn, holder);
        }

        // Each bind passes the current list to the carousel, so data from setCarouselDatas shows
        // on the next getView.
        holder.carouselView.addDatas(mDatas);

        return view;
    }


    private static class CarouselViewHolder {

        private CarouselView carouselView;

        /**
         * Looks up the carousel view once per inflated row so rebinds skip findViewById.
         */
        private static CarouselViewHolder findAndCacheViews(View view) {

            CarouselViewHolder holder = new CarouselViewHolder();

            holder.carouselView = (CarouselView) view.findViewById(R.id.carouselview);

            return holder;

        }

    }


}
