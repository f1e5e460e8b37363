/*
 * Shows a department tree as a flat list in which each row carries indentation spacers, an
 * expand/collapse icon, a caption and a radio button for picking one department. The LinkedList
 * passed to the constructor is shared with TreeElementIconClickListener, which expands or
 * collapses a branch by inserting or removing descendant rows in that same list and renumbering
 * their stored positions before refreshing the adapter. Tapping a row's background toggles its
 * branch, while tapping its box layout reports the choice to the OnElementCheckListener and clears
 * the check on every other row. Each refresh also tells the optional OnNotifyDataListener.
 */
package com.jh.ccp.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.DeptPositionListener;
import com.jh.ccp.org.activity.DeptListApplyOrgActivity;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.util.DensityUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class DeptListApproveApplyAdapter extends BaseAdapter {
    public boolean isScroll = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private TreeElementIconClickListener itemListener;
    private DeptListApplyOrgActivity.OnElementCheckListener elementCheckListener;
    /**
     * Flattened tree in display order: a node's visible descendants follow it directly, each at a
     * higher level, and the click listener edits this same list.
     */
    private LinkedList<DeptListElement> treeElementList;

    private int img_leaf = R.drawable.ic_contact_picture;// 人员默认头像

    private int img_expand = R.drawable.ic_tree_list_expand_classic;// 展开状态图标

    private int img_collapse = R.drawable.ic_tree_list_collapse_classic;// 未被展开状态图标

    private DeptPositionListener positionListener;

    private CCPMessageLisener.OnNotifyDataListener onDataListener;

    private boolean isShowCheckBox;

    /**
     * One LayoutParams object is given to the icon of every collapsed or leaf row, and
     * paramsExpaned to every expanded row; each setHeadImageLayoutParams call rewrites the size
     * and margins before assigning the object.
     */
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    RelativeLayout.LayoutParams paramsExpaned = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    public DeptListApproveApplyAdapter(Context context, LinkedList<DeptListElement> objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        treeElementList = objects;

        /**
         * 这里可根据需要自定义 展开图标与未被展开的图标
         */
        img_expand = ThemeUtils.getThemeDrawable(R.drawable.ic_tree_list_expand_classic, mContext);
        img_collapse = ThemeUtils.getThemeDrawable(R.drawable.ic_tree_list_collapse_classic, mContext);

        // A single click listener is shared by all rows; it finds which row was tapped from the
        // tag set in setDeptElementData.
        itemListener = new TreeElementIconClickListener(mContext, treeElementList, this, positionListener);

    }

    public void setElementCheckListener(DeptListApplyOrgActivity.OnElementCheckListener elementCheckListener) {
        this.elementCheckListener = elementCheckListener;
    }

    public void setPositionListener(DeptPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setOnDataListener(CCPMessageLisener.OnNotifyDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onDataListener != null) {
            onDataListener.onDataNotify();
        }
    }

    @Override
    public int getCount() {
        return treeElementList.size();
    }

    @Override
    public Object getItem(int position) {
        return treeElementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_list_dept_applyorg, null);
            holder = new ViewHolder();
            holder.caption = (TextView) convertView.findViewById(R.id.caption);
            holder.icon = (HeaderView) convertView.findViewById(R.id.header_view);
            holder.space = (LinearLayout) convertView.findViewById(R.id.space);
            holder.itemBG = (RelativeLayout) convertView.findViewById(R.id.ll_bg);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.dept_chb_select);
            holder.boxLayout = convertView.findViewById(R.id.box_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeptListElement treeElement = treeElementList.get(position);
        if (treeElement != null) {
            setElementData(holder, treeElement , position);
        }

        return convertView;
    }

    private void setElementData(final ViewHolder holder, final DeptListElement treeElement, final int position) {
        int level = treeElement.getLevel();
        // Non-root rows rebuild their indentation from spaceList, one ImageView per drawable
        // resource id, clearing first so that a recycled row does not keep the spacers of its
        // previous element; root rows only clear.
        if (level != 0) {
            ArrayList<Integer> spaceList = treeElement.getSpaceList();
            holder.space.removeAllViews();
            for (int i = 0; i < spaceList.size(); i++) {
                ImageView img = new ImageView(mContext);
                img.setImageResource(spaceList.get(i));
                holder.space.addView(img);
            }
        } else {
            holder.space.removeAllViews();
        }
        // Every row sets its own icon (blank for a row without children), caption, click handlers
        // and tag, since the view may be recycled.
        setDeptElementData(holder, treeElement);
        setCheckBoxListener(holder, treeElement,position);
        holder.radioButton.setChecked(treeElement.isChecked());
    }

    private void setCheckBoxListener(final ViewHolder holder, final DeptListElement treeElement, final int position) {
        holder.boxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // elementCheckListener must be set before the first tap on a box, because it is
                // called without a null check.
                elementCheckListener.OnElementCheck(holder.icon, treeElement, holder.radioButton);
                isCheck(position);
            }
        });
    }

    /**
     * Unchecks every row except the one at position and leaves that row's flag as the check
     * listener set it, so after the refresh at most one row is checked.
     */
    protected void isCheck(int position) {
        for(int i = 0; i < treeElementList.size(); i++){
            if(i != position){
                treeElementList.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    private void setDeptElementData(final ViewHolder holder, final DeptListElement treeElement) {
        // There are three icon states. An expanded branch gets the expand icon, 48 dip wide with
        // 16 dip side padding and 22 dip top and bottom padding. A collapsed branch gets the
        // collapse icon and a leaf a transparent one, both 48 by 48 dip with 16 dip of inner
        // padding.
        if (treeElement.isExpanded() && treeElement.getChildList().size() > 0) {
            holder.icon.setImageResource(img_expand, false);
            setHeadImageLayoutParams(holder, 48, 16, 22);
        } else if (treeElement.getChildList().size() > 0) {
            holder.icon.setImageResource(img_collapse, false);
            setHeadImageLayoutParams(holder, 48, 48, 16 , true);
        } else {
            holder.icon.setImageResource(R.color.transparent, false);
            setHeadImageLayoutParams(holder, 48, 48, 16 , true);
        }
        // The element's own stored position, not the adapter position, is tagged under the key
        // Integer.MAX_VALUE, and TreeElementIconClickListener reads it back to learn which row was
        // tapped.
        holder.itemBG.setTag(Integer.MAX_VALUE, treeElement.getPosition());
        holder.itemBG.setOnClickListener(itemListener);
        holder.caption.setText(treeElement.getCaption());
    }

    private void setHeadImageLayoutParams(ViewHolder holder, float width, float height, float distance,
            boolean isPadding) {
        int widthPx = DensityUtil.dip2px(mContext, width);
        int heightPx = DensityUtil.dip2px(mContext, height);
        int padding = DensityUtil.dip2px(mContext, distance);
        params.width = widthPx;
        params.height = heightPx;
        // With isPadding the distance becomes inner padding and the margins are zeroed; otherwise
        // it becomes margins and the padding is cleared. Both are reset because the shared params
        // object and recycled icons may still hold the other setting.
        if (isPadding) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(padding, padding, padding, padding);
        }
        params.addRule(RelativeLayout.RIGHT_OF, holder.space.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        holder.icon.setLayoutParams(params);
        if(isPadding){
            holder.icon.setPadding(padding, padding, padding, padding);
        } else {
            holder.icon.setPadding(0, 0, 0, 0);
        }
        
    }
    
    /**
     * This expanded-icon variant sets only the width, so the height stays WRAP_CONTENT and no
     * CENTER_VERTICAL rule is added. distance gives the horizontal padding and TopDistance the
     * vertical padding.
     */
    private void setHeadImageLayoutParams(ViewHolder holder, float width, float distance, float TopDistance) {
        int widthPx = DensityUtil.dip2px(mContext, width);
        int padding = DensityUtil.dip2px(mContext, distance);
        int TopPadding = DensityUtil.dip2px(mContext, TopDistance);
        paramsExpaned.width = widthPx;
        paramsExpaned.setMargins(0, 0, 0, 0);
        paramsExpaned.addRule(RelativeLayout.RIGHT_OF, holder.space.getId());
        holder.icon.setLayoutParams(paramsExpaned);
        holder.icon.setPadding(padding, TopPadding, padding, TopPadding);
    }

    class ViewHolder {
        TextView caption;
        LinearLayout space;
        HeaderView icon;
        RelativeLayout itemBG;
        RadioButton radioButton;
        View boxLayout;
    }

    /**
     * 
     * @ClassName: TreeElementIconClickListener 
     * @Description: 图标监听
     */
    public class TreeElementIconClickListener implements View.OnClickListener {

        private LinkedList<DeptListElement> treeElementList;

        private Context context;

        /**
         * Insertion cursor shared by the recursive addElement calls; it starts at the expanded row
         * and advances once for each inserted element.
         */
        private int tempPosition;

        private DeptListApproveApplyAdapter treeViewAdapter;

        private DeptPositionListener positionListener;

        /**
         * Last tapped row, kept between clicks and used unchanged when the clicked view carries no
         * position tag.
         */
        private int position = 0;

        /**
         * Gates the report of the user's department position after an expand; it starts false.
         */
        private boolean isFirstStroll = false;

        public TreeElementIconClickListener(Context mContext, LinkedList<DeptListElement> mTreeElementList,
                DeptListApproveApplyAdapter mTreeViewAdapter, DeptPositionListener positionListener) {
            this.context = mContext;
            this.treeElementList = mTreeElementList;
            this.treeViewAdapter = mTreeViewAdapter;
            this.positionListener = positionListener;
        }

        @Override
        public void onClick(View v) {
            if (v != null && v.getTag(Integer.MAX_VALUE) != null) {
                position = (Integer) v.getTag(Integer.MAX_VALUE);
            }
            // A leaf row only shows its caption in a toast, while a row with children toggles
            // between collapsed and expanded.
            if (!this.treeElementList.get(position).isHasChild())// 不存在下级
            {
                Toast.makeText(context, treeElementList.get(position).getCaption(), Toast.LENGTH_SHORT).show();
            } else {
                DeptListElement obj = treeElementList.get(position);
                if (obj.isExpanded()) {
                    obj.setExpanded(false);
                    ArrayList<DeptListElement> temp = new ArrayList<>();
                    // Descendants are the consecutive rows after position whose level is greater
                    // than the collapsed row's, and the first row at the same or a shallower level
                    // ends the run. For example, a row at index 2 with level 1, followed by levels
                    // 2, 3 and 1, loses indices 3 and 4, and the old index 5 moves to 3.
                    int i = position + 1;
                    for (; i < treeElementList.size(); i++) {
                        if (obj.getLevel() >= treeElementList.get(i).getLevel()) {
                            break;
                        }
                        temp.add(treeElementList.get(i));
                    }
                    treeElementList.removeAll(temp);
                    // Rows before position keep their indices, so only the rows after it are
                    // renumbered to match their new index.
                    for (i = position + 1; i < treeElementList.size(); i++) {
                        treeElementList.get(i).setPosition(i);
                    }

                    treeViewAdapter.notifyDataSetChanged();
                } else {
                    obj.setExpanded(true);
                    int level = obj.getLevel();
                    int nextLevel = level + 1;
                    LinkedList<DeptListElement> tempList = obj.getChildList();
                    tempPosition = position;
                    // Children are inserted directly after the row at successive indices, with
                    // recursion into children that were left expanded, so a reopened branch shows
                    // its previously open sub-branches.
                    addElement(tempList, nextLevel);
                    DeptListElement element = null;
                    for (int i = position + 1; i < treeElementList.size(); i++) {
                        treeElementList.get(i).setPosition(i);
                        // While renumbering, the parent of any row whose id equals the current
                        // user's id is remembered so that its position can be reported after the
                        // refresh.
                        if (treeElementList.get(i).getId()
                                .equals(OrgUserInfoDTO.getInstance().getUserId())) {
                            element = treeElementList.get(i).getParent();
                        }
                    }
                    treeViewAdapter.notifyDataSetChanged();
                    if(isFirstStroll && positionListener != null){
                        if(null != element && element.getPosition() > -1){
                            positionListener.onMyPositionChange(element.getPosition());
                        }
                    }
                }
            }
        }

        private void addElement(LinkedList<DeptListElement> tempList, int nextLevel) {
            for (int i = 0; i < tempList.size(); i++) {
                DeptListElement element = tempList.get(i);
                // Each inserted child's level is overwritten with nextLevel, so levels follow the
                // expansion depth. For example, expanding the row at index 4 with children A
                // (expanded, holding A1) and B inserts A at 5, A1 at 6 and B at 7.
                element.setLevel(nextLevel);
                tempPosition++;
                treeElementList.add(tempPosition, element);
                if (element.isHasChild() && element.isExpanded()) {
                    addElement(element.getChildList(), nextLevel + 1);
                }
            }
        }
    }
}
