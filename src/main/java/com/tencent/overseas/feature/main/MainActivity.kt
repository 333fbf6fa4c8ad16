/*
 * Builds the in-app review manager by hand through its factory classes, starts its work on the
 * activity's lifecycle scope, then shows the themed main screen.
 */
package com.tencent.overseas.feature.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.tencent.overseas.core.inappreview.manager.InappReviewManager_Factory
import com.tencent.overseas.core.inappreview.manager.ReviewEventsHolder_Factory
import com.tencent.overseas.core.inappreview.manager.di.InappReviewManagerModule
import com.tencent.overseas.core.inappreview.manager.di.InappReviewManagerModule_ProvideDummyInappReviewHelperFactory
import javax.inject.Provider
import kotlinx.coroutines.launch

/**
 * The game activity that PermissionGrantActivity opens: the play screen, with in-app review at
 * work for the activity's lifetime.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dummyHelper = InappReviewManagerModule_ProvideDummyInappReviewHelperFactory.create(InappReviewManagerModule())
        // The helper map has a single entry, "dummyHelper". The Provider resolves it only when the
        // manager asks, not at this line.
        val reviewManager = InappReviewManager_Factory.create(
            Provider { mapOf("dummyHelper" to dummyHelper.get()) },
            ReviewEventsHolder_Factory.create(),
        ).get()
        // launch returns at once, so setContent does not wait for startWork.
        lifecycleScope.launch { reviewManager.startWork() }
        setContent(content = MainActivityContent.themedMainScreen)
    }
}
