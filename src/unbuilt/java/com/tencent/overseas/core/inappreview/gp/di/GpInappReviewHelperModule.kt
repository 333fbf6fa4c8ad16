/*
 * Binds GpInappReviewHelper into the helper map under ReviewType.TYPE_GP, so InappReviewManager
 * runs it alongside any other helpers.
 */
package com.tencent.overseas.core.inappreview.gp.di

import com.tencent.overseas.core.inappreview.gp.GpInappReviewHelper
import com.tencent.overseas.core.inappreview.helper.InappReviewHelper
import com.tencent.overseas.core.inappreview.helper.ReviewType
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey

@Module
internal abstract class GpInappReviewHelperModule {
    @Binds
    @IntoMap
    @StringKey(ReviewType.TYPE_GP)
    abstract fun bindGpInappReviewHelper(gpInappReviewHelper: GpInappReviewHelper): InappReviewHelper
}
