/*
 * Plugs the category module into app startup as an AppInit whose initApp does nothing.
 */
package com.ixririo.category.interfaces;

import android.app.Application;

import com.jh.component.AppInit;

public class MVPCategoryApp implements AppInit {


    @Override
    public void initApp(Application application, String id) {
    }
}
