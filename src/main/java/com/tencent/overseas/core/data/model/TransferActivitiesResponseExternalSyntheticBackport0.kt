/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.tencent.overseas.core.data.model

class `TransferActivitiesResponse$$ExternalSyntheticBackport0` {
}
