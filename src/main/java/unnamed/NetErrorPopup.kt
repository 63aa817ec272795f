/*
 * Makes NetErrorPopup another name for AdPopupWindow, so both refer to one type.
 */
package unnamed

typealias NetErrorPopup = AdPopupWindow
