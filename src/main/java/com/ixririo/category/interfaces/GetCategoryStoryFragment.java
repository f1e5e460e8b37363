/*
 * Supplies the category module's story screens through IGetCategoryStoryFragment, from one lazily
 * created shared instance. One call builds a StoryStyleTwoFragment already set up with a
 * category's id and name, the default sort order and the category playlist type. The other call
 * wraps an activity and two category ids in a CategoryStoryView.
 */
package com.ixririo.category.interfaces;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixririo.category.fragment.StoryBaseFragment;
import com.ixririo.category.fragment.StoryStyleTwoFragment;
import com.ixririo.category.view.CategoryStoryView;
import com.ixririo.publiccomponent.util.PlayListUtil;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.pelmedor.categoryinterface.interfaces.ICategoryStoryView;
import com.pelmedor.categoryinterface.interfaces.IGetCategoryStoryFragment;

public class GetCategoryStoryFragment implements IGetCategoryStoryFragment {

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static GetCategoryStoryFragment inst;

    /**
     * 单例方法，获取该类对象
     */
    public static GetCategoryStoryFragment getInstance() {
        if (inst == null) {
            inst = new GetCategoryStoryFragment();
        }
        return inst;
    }

    @Override
    public Fragment getCategoryStoryFragment(FragmentActivity context, String categoryId, String categoryName) {

        String className = StoryStyleTwoFragment.class.getName();

        // Fragment.instantiate creates the fragment from its class name. The result is cast to
        // StoryBaseFragment so the list settings below can be applied before it is returned.
        StoryBaseFragment storyFragemnt = (StoryBaseFragment) Fragment.instantiate(context,
                className);
        // 设置栏目列表故事加载条件
        storyFragemnt.setStoryListInfo(categoryId, categoryName, StoryUtil.StorySortID.defaultOrder.value(),
                PlayListUtil.PlayListType.categoryPlaylist, "");
        return storyFragemnt;
    }

    @Override
    public ICategoryStoryView getCategoryStoryView(Activity context, final String parentCategoryId,
            final String categoryId) {
        // The constructor takes categoryId before parentCategoryId, which is the reverse of this
        // method's parameter order.
        ICategoryStoryView categoryStoryView = new CategoryStoryView(context, categoryId, parentCategoryId);
        return categoryStoryView;
    }

}
