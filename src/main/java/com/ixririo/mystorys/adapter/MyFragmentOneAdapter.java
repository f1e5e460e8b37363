/*
 * Lays out a list of story playlists two per row. Row r shows list entries 2r and 2r+1, and the
 * right half is hidden when the last row has only one entry. Each half's layout is tagged with its
 * list index, and onClick uses that index to open the matching MyStoryActivity list type or ask
 * the fragment to make a new list. Icons depend on each entry's getIsSystem value and on the row
 * number.
 */
package com.ixririo.mystorys.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixririo.mystorys.activity.MyStoryActivity;
import com.ixririo.mystorys.fragment.MyOneFragment;
import com.ixririo.publiccomponent.adapter.MVPBaseAdapter;
import com.ixririo.publiccomponent.entity.ExtPlayList;
import com.pelmedor.commonlib.R;

import java.util.List;

public class MyFragmentOneAdapter extends MVPBaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Activity mContext;
    private List<ExtPlayList> myStoryTypes;
    private MyOneFragment fragment;

    public MyFragmentOneAdapter(Activity context, MyOneFragment fragment, List<ExtPlayList> list) {
        mContext = context;
        myStoryTypes = list;
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Rows are the item count halved and rounded up; e.g. 5 playlists give 5 / 2 + 1 = 3 rows,
        // and 4 give 2.
        int count;
        if(myStoryTypes.size()%2==1) {
            count = myStoryTypes.size() / 2 + 1;
        }
        else {
            count = myStoryTypes.size() / 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return myStoryTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        View view = v;
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_myfragment1_item, null);
            holder = ViewHolder.findAndCacheViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A left entry always exists because getCount never creates a row past the rounded-up
        // half; a right entry exists only when 2r+1 < size, e.g. row 2 of 5 items shows index 4
        // alone.
        ExtPlayList typeLeft = myStoryTypes.get(position * 2);
        ExtPlayList typeRight = null;
        if(position * 2+1<myStoryTypes.size()) {
            typeRight = myStoryTypes.get(position * 2+1);
        }

        holder.itemLLLeft.setOnClickListener(this);
        // The tag holds the list index, not the row number, and onClick reads it back.
        holder.itemLLLeft.setTag(position * 2);


        holder.itemIconLeft.setVisibility(View.VISIBLE);
        // The row position, not the list index, is passed, and the icon methods pick their fixed
        // drawables from it.
        initLeftIcon(typeLeft, holder, position);
        holder.itemNameLeft.setText(typeLeft.getName());
        holder.itemNumberLeft.setText(typeLeft.getCount() + "");

        if(typeRight!=null) {
        // Visibility is restored because a recycled row may have had its right half hidden for an
        // odd final entry.
        holder.itemLLRight.setVisibility(View.VISIBLE);
        holder.splitView.setVisibility(View.VISIBLE);

        holder.itemLLRight.setOnClickListener(this);
        holder.itemLLRight.setTag(position * 2+1);

            initRightIcon(typeRight, holder, position);
            holder.itemNameRight.setText(typeRight.getName());
            holder.itemNumberRight.setText(typeRight.getCount() + "");
        }
        else {
            // Hiding both the right half and the divider leaves the final odd entry alone in its
            // row.
            holder.itemLLRight.setVisibility(View.GONE);
            holder.splitView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Taps are routed by list index. Indices 0 to 3 open the fixed story lists, the last index
     * calls makeList, and any other index opens a custom list.
     */
    @Override
    public void onClick(View v) {
        // Indices 0 to 3 are tested before the last index, so when the list has four or fewer
        // items the last one opens its fixed list instead of calling makeList.
        int postion = (Integer)v.getTag();
        if (myStoryTypes != null && myStoryTypes.size() >= postion) {
            ExtPlayList ext = myStoryTypes.get(postion);

            if (postion == 0) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myPublish, ext.getId(), ext.getName());
            } else if (postion == 1) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCollect, ext.getId(), ext.getName());
            } else if (postion == 2) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myDownload, ext.getId(), ext.getName());
            } else if (postion == 3) {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myRecentPlay, ext.getId(), ext.getName());
            } else if (postion == myStoryTypes.size()-1) {
               fragment.makeList();
            } else {
                MyStoryActivity.startActivity(mContext, MyStoryActivity.MyStoryListType.myCustom, ext.getId(), ext.getName());
            }
        }
    }



    /**
     * For the right half, isSystem 2 shows the add icon and hides the count, brackets and arrow,
     * while 1 picks the collect drawable in row 0 and the new-play drawable in row 1, and any
     * other value picks the new-list icon; the else branch makes the hidden views visible again
     * because rows are recycled.
     */
    private void initRightIcon(ExtPlayList typeLeft, ViewHolder holder,int position) {
        if (typeLeft.getIsSystem()==2) {
            holder.itemIconRight.setImageResource(R.drawable.icon_my_add);
            holder.itemNumberRight.setVisibility(View.GONE);
            holder.itemBracketNextRight.setVisibility(View.GONE);
            holder.itemBracketPreRight.setVisibility(View.GONE);
            holder.itemArrowRight.setVisibility(View.GONE);
        } else {

            holder.itemNumberRight.setVisibility(View.VISIBLE);
            holder.itemBracketNextRight.setVisibility(View.VISIBLE);
            holder.itemBracketPreRight.setVisibility(View.VISIBLE);
            holder.itemArrowRight.setVisibility(View.VISIBLE);

            if (typeLeft.getIsSystem() == 1) {
                if (position == 0) {
                    holder.itemIconRight.setImageResource(R.drawable.icon_my_collect);
                }else if (position == 1) {
                    holder.itemIconRight.setImageResource(R.drawable.icon_my_newplay);
                }
            }
            else {
                holder.itemIconRight.setImageResource(R.drawable.icon_my_new);
            }
        }
    }
    /**
     * Applies the same rules to the left half, where row 0 and row 1 with isSystem 1 get the speak
     * and download drawables.
     */
    private void initLeftIcon(ExtPlayList typeLeft, ViewHolder holder,int position) {
        if (typeLeft.getIsSystem()==2) {
            holder.itemIconLeft.setImageResource(R.drawable.icon_my_add);
            holder.itemNumberLeft.setVisibility(View.GONE);
            holder.itemBracketNextLeft.setVisibility(View.GONE);
            holder.itemBracketPreLeft.setVisibility(View.GONE);
            holder.itemArrowLeft.setVisibility(View.GONE);
        } else {

            holder.itemNumberLeft.setVisibility(View.VISIBLE);
            holder.itemBracketNextLeft.setVisibility(View.VISIBLE);
            holder.itemBracketPreLeft.setVisibility(View.VISIBLE);
            holder.itemArrowLeft.setVisibility(View.VISIBLE);

            if (typeLeft.getIsSystem() == 1) {
                if (position == 0) {
                    holder.itemIconLeft.setImageResource(R.drawable.icon_my_speak);
                }else if (position == 1) {
                    holder.itemIconLeft.setImageResource(R.drawable.icon_my_dowload);
                }
            }
            else {
                holder.itemIconLeft.setImageResource(R.drawable.icon_my_new);
            }
        }

    }

    private static class ViewHolder {
        private ImageView itemIconLeft;
        private TextView itemNameLeft;
        private TextView itemBracketPreLeft;
        private TextView itemBracketNextLeft;
        private TextView itemNumberLeft;
        private LinearLayout itemLLLeft;

        private ImageView itemIconRight;
        private TextView itemNameRight;
        private TextView itemBracketPreRight;
        private TextView itemBracketNextRight;
        private TextView itemNumberRight;
        private LinearLayout itemLLRight;

        private ImageView itemArrowLeft;
        private ImageView itemArrowRight;

        private View splitView;

        /**
         * Each child is found once per inflated row, so getView and the icon methods reuse the
         * same views when the row is recycled.
         */
        private static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.itemIconLeft = (ImageView) view.findViewById(R.id.tab_my_item_icon_left);
            holder.itemNameLeft = (TextView) view.findViewById(R.id.tab_my_item_name_left);
            holder.itemBracketPreLeft = (TextView) view.findViewById(R.id.tab_my_item_bracket_pre_left);
            holder.itemBracketNextLeft = (TextView) view.findViewById(R.id.tab_my_item_bracket_next_left);
            holder.itemNumberLeft = (TextView) view.findViewById(R.id.tab_my_item_number_left);
            holder.itemLLLeft = (LinearLayout) view.findViewById(R.id.leftll);

            holder.itemIconRight = (ImageView) view.findViewById(R.id.tab_my_item_icon_right);
            holder.itemNameRight = (TextView) view.findViewById(R.id.tab_my_item_name_right);
            holder.itemBracketPreRight = (TextView) view.findViewById(R.id.tab_my_item_bracket_pre_right);
            holder.itemBracketNextRight = (TextView) view.findViewById(R.id.tab_my_item_bracket_next_right);
            holder.itemNumberRight = (TextView) view.findViewById(R.id.tab_my_item_number_right);
            holder.itemLLRight = (LinearLayout) view.findViewById(R.id.rightll);

            holder.itemArrowLeft = (ImageView) view.findViewById(R.id.tab_my_item_goto_left);
            holder.itemArrowRight = (ImageView) view.findViewById(R.id.tab_my_item_goto_right);

            holder.splitView = view.findViewById(R.id.category_item_split);
            return holder;
        }
    }

}
