/*
 * Reads a position's ad id, button style and enabled flag straight from AdConfig and stores
 * nothing itself.
 */
package unnamed

object AdPositionManager {
    fun getNativeAdPositionId(position: Int) = AdConfig.getAdId(position)
    fun getBtnUiType(position: Int) = AdConfig.getAdButtonStatus(position)
    fun getAdEnableStatus(position: Int) = AdConfig.isShow(position)
}
