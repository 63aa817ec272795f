/*
 * Makes AppStatusHelper another name for NetworkUtils, so both refer to one type.
 */
package unnamed

typealias AppStatusHelper = NetworkUtils
