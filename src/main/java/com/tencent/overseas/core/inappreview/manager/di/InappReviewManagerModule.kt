/*
 * Dagger module that adds a review helper that does nothing to the helper map.
 */
package com.tencent.overseas.core.inappreview.manager.di

import com.tencent.overseas.core.inappreview.helper.InappReviewHelper
import com.tencent.overseas.core.inappreview.helper.ReviewEvent
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

@Module
class InappReviewManagerModule {

    // Placeholder entry so the helper map is never empty
    @Provides
    @IntoMap
    @StringKey("dummyHelper")
    fun provideDummyInappReviewHelper(): InappReviewHelper {
        // emptyFlow completes at once, so in the manager's merge this helper adds no events and
        // does not keep startWork suspended.
        return object : InappReviewHelper {
            override fun startWork(): Flow<ReviewEvent> = emptyFlow()
        }
    }

}
